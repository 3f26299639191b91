/*
 * Lists the local picking documents for the document type passed in the launching intent. From the
 * list the user can open a document, create one from an assigned order or without an order, or
 * delete the newest one. The activity collects hardware scanner keystrokes and hands each
 * completed barcode to the fragment, which uses it to search the order-selection dialog. The
 * fragment loads heads from DbComm and sums their tax bases. It fetches orders and order documents
 * through async tasks, checks customer blockade before creating a local document, and returns
 * linked documents to the ERP before a head is deleted. A static mainFragment field is shared by
 * the activity, the fragment and the list adapter.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import si.garleno.adapter.PickingOrderRecyclerAdapter;
import si.garleno.asynctask.AsyncGetPickingOrderDocument;
import si.garleno.asynctask.AsyncReturnPickingOrderDocument;
import si.garleno.asynctask.AtGetAssignedDocuments;
import si.garleno.database.DbComm;
import si.garleno.database.DbCommCashRegister;
import si.garleno.domain.BlockadeInfo;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.PickingOrder;
import si.garleno.domain.WSPickingOrder.Document;
import si.garleno.domain.WebServiceResponse;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * Hosts a single PlaceholderFragment under the tag PICKING_DOC_LIST. Every lookup of the fragment
 * in this file uses that tag, so it must stay the same as the tag in the add call in onCreate.
 */
public class PickingDocList extends AppCompatActivity {

    /**
     * Characters typed by a keyboard-emulating scanner since the last Enter. dispatchKeyEvent
     * appends to it on key down and clears it once it has been handed on.
     */
    public String _scanBuffer = "";
    /**
     * Static so the nested static adapter and the fragment can reach it. It is replaced when
     * onCreate adds a new fragment, and it is fetched again by tag in turnGPSOff and on the create
     * action.
     */
    private static PlaceholderFragment mainFragment;

    /**
     * Assembles scanner input. For events with a nonzero device id, each key-down that has a
     * printable character is appended to _scanBuffer, and the Enter key-up passes the buffer to
     * the fragment. For example keys 1, 2, 3 and then Enter produce barcodeScannerFired("123").
     * Events with device id 0 go to the normal dispatch, and so does Enter while the buffer is
     * empty.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode;

        if (event.getDeviceId() != 0) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Swallowing the Enter key-down while a scan is pending keeps it from reaching
                    // focused widgets before the key-up completes the barcode.
                    if (!_scanBuffer.isEmpty())
                        return true;
                } else {
                    // getUnicodeChar returns 0 for keys with no character, such as shift or
                    // arrows, so those are never added to the buffer.
                    keyCode = event.getUnicodeChar(event.getMetaState());
                    if (keyCode != 0) {
                        _scanBuffer += String.valueOf((char) event.getUnicodeChar(event.getMetaState()));
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (!_scanBuffer.isEmpty()) {
                        // If the fragment is not set, the buffer is kept and its characters end up
                        // in front of the next scan, but the Enter is still consumed.
                        if (mainFragment != null) {
                            mainFragment.barcodeScannerFired(_scanBuffer);
                            _scanBuffer = "";
                        }
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picking_doc_list);

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.picking_doc_list);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The fragment is only added on a fresh start. After recreation the fragment manager
        // restores the retained fragment, and code that needs it finds it again by tag.
        if (savedInstanceState == null) {
            mainFragment = new PlaceholderFragment();
            // Lets the fragment take part in the options menu callbacks.
            mainFragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction().add(R.id.container, mainFragment, "PICKING_DOC_LIST").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a document screen, so the service in
        // IFC.intentGPS is stopped whenever this list comes to the front and the
        // GPS_DOCUMENT_TAGGING setting is 1.
        turnGPSOff();
    }

    /**
     * Stops the service held in IFC.intentGPS, but only when the GPS_DOCUMENT_TAGGING setting for
     * this document type is 1 and an intent is stored. The setting is read with the fragment's
     * docInfo, so the fragment must already be registered under its tag when this runs.
     */
    public void turnGPSOff(){
    	DbComm db = new DbComm(this);
    	// After recreation the static field may be unset, so the retained fragment is fetched by
    	// its tag.
    	if (mainFragment == null) mainFragment = (PlaceholderFragment)  getSupportFragmentManager().findFragmentByTag("PICKING_DOC_LIST");
    	int defValue = db.getDocSetting(IFC.TYPES.DOCSETTINGS.GPS_DOCUMENT_TAGGING, mainFragment.docInfo).getIValue();

    	if (defValue == 1) {
    		if (IFC.intentGPS != null) {
    			stopService(IFC.intentGPS);
    		}
    	}
    }

    /**
     * Inflates the same menu resource that onCreate already put on the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.picking_doc_list, menu);
        return true;
    }

    /**
     * Handles the three toolbar actions. Only Up returns true directly; the others fall through to
     * the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Creating a document is blocked while either fiscalization setting (SI or HR) is 1 and
        // the cash register is not opened. Otherwise the assigned orders are fetched.
        if (id == R.id.action_create) {
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PICKING_DOC_LIST");
            if (mainFragment != null) {
                // DbCommCashRegister shares the fragment's db, which is set in the fragment's
                // onActivityCreated, so that must have run before this action is used.
                DbCommCashRegister dbComm = new DbCommCashRegister(this, mainFragment.db);
                if (((mainFragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, mainFragment.docInfo)).getIValue() == 1 ||
                        (mainFragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, mainFragment.docInfo)).getIValue() == 1) &&
                        !dbComm.isCashRegisterOpened()) {
                    CommonFunctions.playDeviceSound(this, IFC.SOUND_TYPES.NOTIFICATION);
                    // The OK button only closes the alert; no document is created.
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.cash_register_closed_title))
                            .setMessage(getString(R.string.cash_register_closed_message))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    // getAssignedDocuments is private to the nested class but can be called here
                    // because Java allows access between nested and enclosing classes.
                    mainFragment.getAssignedDocuments();
                }
            }
        } else if (id == android.R.id.home) {
            // Stops the service before leaving, matching what onResume does.
            turnGPSOff();
            onBackPressed();
            return true;
        } else if (id == R.id.action_about) {
            // Shows the document-type details through the fragment's showDocumentInfo.
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PICKING_DOC_LIST");
            if (fragment != null) {
                fragment.showDocumentInfo();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the document list and every action on it. It is retained across configuration changes,
     * so its fields, including the open order dialog, survive activity recreation.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Document type settings from the DOCINFO extra of the launching intent. Most calls here
         * pass it on, including every getDocSetting.
         */
        public DocInfo docInfo;
        public ListView lvDocuments;
        private TextView tvPickingEmptyListMessage;
        /**
         * Total of the heads' tax bases. It is hidden together with its title for
         * IFC.TYPES.DOC_TYPES.PREVZEM, and refreshDocumentList checks its visibility to decide
         * whether to compute the total.
         */
        public TextView tvSumPrice;
        public TextView tvSumPriceTitle;

        /**
         * Created in onActivityCreated, or lazily in lvDocumentsItemsClick and showDocumentInfo.
         * Several methods open their own DbComm instead of using this one.
         */
        DbComm db;

        /**
         * The order-selection dialog and its content view, kept so barcodeScannerFired can reach
         * the search field while the dialog is showing.
         */
        AlertDialog mDialog;
        View mDialogView;
        /**
         * Activity captured in onActivityCreated. It is used to start the barcode service and by
         * the return-error dialog, which checks it before showing.
         */
        private Activity mActivity;

        /**
         * Rebuilt on each refreshDocumentList. The context menu reads the long-pressed head from
         * it by position.
         */
        private ArrayAdapter<Head> listAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this instance, and so the fields below, across activity recreation. For a
            // retained fragment this onCreate does not run again.
            setRetainInstance(true);

            // docInfo comes from the host activity's intent. onActivityCreated requires it, since
            // it calls get_docType without a null check.
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                docInfo = (DocInfo) extras.getSerializable("DOCINFO");
            }

            // The toolbar title is set to the document title only when both the activity and
            // docInfo exist.
            if (getActivity() != null && docInfo != null) {
                if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                    GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                    toolbar.setTitle(getActivity().findViewById(R.id.toolbar_title),
                            String.valueOf(docInfo.get_docTitle()));
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_picking_doc_list, container, false);

            lvDocuments = (ListView) rootView.findViewById(R.id.picking_doc_list_lv_documents);
            tvSumPrice = (TextView) rootView.findViewById(R.id.picking_doc_list_tv_sum_price);
            tvSumPriceTitle = (TextView) rootView.findViewById(R.id.picking_doc_list_tv_summary);
            tvPickingEmptyListMessage = (TextView) rootView.findViewById(R.id.picking_doc_list_tv_empty_list_message);

            // A tap opens the document. Long presses go to the context menu registered in
            // onActivityCreated.
            lvDocuments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    lvDocumentsItemsClick(view, position);
                }
            });

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // mActivity, db and the context menu are set up here because they need the attached
            // activity.
            mActivity = getActivity();
            db = new DbComm(getActivity());
            registerForContextMenu(lvDocuments);
            // For IFC.TYPES.DOC_TYPES.PREVZEM the total and its title are hidden.
            // refreshDocumentList then skips the price sum, and the adapter hides the price on
            // each row.
            if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM) {
                tvSumPrice.setVisibility(View.GONE);
                tvSumPriceTitle.setVisibility(View.GONE);
            }
            // On first display onResume refreshes the list again right after this.
            refreshDocumentList();
        }

        /**
         * Offers one entry, item id 1 in group 1, which onContextItemSelected matches in its
         * switch.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            menu.setHeaderTitle(getString(R.string.doc_head_list_menu_select_action));
            menu.add(1, 1, 0, getString(R.string.order_doc_head_list_menu_delete_head));
        }

        /**
         * Deletes the long-pressed head when the rules allow: it must be the first row of the
         * list, it must have status 1, and the user must confirm. A head that has positions also
         * needs the position permission checks and a successful removal of all its sale positions.
         * Returns true once the delete rules have been evaluated, and false for other items or
         * when the menu info or the view is missing.
         */
        @Override
        public boolean onContextItemSelected(final MenuItem aItem) {
            super.onContextItemSelected(aItem);
            switch (aItem.getItemId()) {
                case 1: {
                    // Context menu item for deleting a document head
                    AdapterView.AdapterContextMenuInfo vInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
                    if (vInfo != null) {
                        if (getView() != null && getView().getContext() != null) {
                            // The head is taken from the adapter at the long-pressed position.
                            final Head head = listAdapter.getItem(vInfo.position);
                            // Docs list
                            ArrayList<Head> vDocList = new ArrayList<Head>();
                            // Copies the current rows so the first one can be compared. The list
                            // cannot be empty here, because a row was long-pressed.
                            for (int i = 0; i < lvDocuments.getCount(); i++) {
                                vDocList.add((Head) lvDocuments.getAdapter().getItem(i));
                            }

                            // Only the first document in the list may be deleted, and only while it is active
                            if (head.get_head().equals(vDocList.get(0).get_head())) {
                                // Any status other than 1 is refused with the not-active reason.
                                if (head.get_status().intValue() == 1) {
                                    // The two branches differ in the wording of the confirmation,
                                    // and in that a head with positions must have all of them
                                    // removed before its linked documents are handled.
                                    if (db.getPositionsCountForHead(head) == 0) {
                                        try {
                                            // 1. Check if this document has linked docs
                                            final List<String> linkedHeads = db.getPicking().getLinkedDocuments(head.get_head());

                                            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                                            AlertDialog.Builder deleteAlert = new AlertDialog.Builder(getView().getContext())
                                                    .setTitle(getString(R.string.doc_head_list_context_menu_delete_head_title));

                                            // With linked documents the message lists all of them
                                            // in list form, for example [A, B]; without them it
                                            // names only the head.
                                            if (linkedHeads != null && linkedHeads.size() > 0) {
                                                deleteAlert.setMessage(getString(R.string.doc_head_list_context_menu_delete_picking_head_message) + linkedHeads + "?");
                                            } else {
                                                deleteAlert.setMessage(getString(R.string.doc_head_list_context_menu_delete_head_message) + head.get_head() + "?");
                                            }

                                            deleteAlert.setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                // Delete document from ERP
                                                                List<Head> linkedDocsList;
                                                                // The lookup of linked heads is wrapped so that a
                                                                // failure shows the specific get-linked-document
                                                                // message inside the return-error dialog.
                                                                try {
                                                                    linkedDocsList = db.getPicking().getPickingDocumentHeads(linkedHeads);
                                                                } catch (Exception ex) {
                                                                    throw new Exception(MessageFormat.format(getString(R.string.alert_box_picking_order_get_linked_document_error_message),
                                                                            ex.getMessage()));
                                                                }

                                                                // There are three outcomes. If linked heads are
                                                                // found, each is returned to the ERP before the
                                                                // local delete. If none are found although linked
                                                                // names exist, an error is raised. If there are no
                                                                // linked names at all, the head is only deleted
                                                                // locally.
                                                                if (linkedDocsList != null) {
                                                                    deletePickingDocument(head, linkedDocsList);
                                                                } else {
                                                                    if (linkedHeads != null) {
                                                                        throw new Exception(getString(R.string.picking_doc_list_picking_document_not_found_while_deleting));
                                                                    }
                                                                    else {
                                                                        deleteHead(head);
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                // Any failure lands here, including the two
                                                                // exceptions thrown above, and is logged and shown
                                                                // with its message.
                                                                CommonFunctions.crashlyticsLog(e, "PickingDocList->OnClick");

                                                                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                                                                new AlertDialog.Builder(getActivity())
                                                                        .setTitle(R.string.alert_box_picking_order_return_document_error_title)
                                                                        .setMessage(MessageFormat.format(getString(R.string.alert_box_picking_order_return_document_error_message),
                                                                                e.getMessage()))
                                                                        .setNeutralButton(R.string.ok, null)
                                                                        .show();
                                                            }
                                                        }
                                                    }
                                            ).setNegativeButton(getString(R.string.cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Close dialog
                                                        }
                                                    }
                                            ).setIcon(android.R.drawable.ic_dialog_alert);
                                            deleteAlert.show();
                                        } catch (Exception e) {
                                            CommonFunctions.crashlyticsLog(e, "PickingDocList->OnClick");

                                            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.alert_box_picking_order_return_document_error_title)
                                                    .setMessage(MessageFormat.format(getString(R.string.alert_box_picking_order_return_document_error_message),
                                                            e.getMessage()))
                                                    .setNeutralButton(R.string.ok, null)
                                                    .show();
                                        }
                                    } else {
                                        // Same flow for a head that still has positions, using the
                                        // message variants for that case.
                                        try {
                                            // 1. Check if this document has linked docs
                                            final List<String> linkedHeads = db.getPicking().getLinkedDocuments(head.get_head());

                                            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                                            AlertDialog.Builder deleteAlert = new AlertDialog.Builder(getView().getContext())
                                                    .setTitle(getString(R.string.doc_head_list_context_menu_delete_head_title));

                                            if (linkedHeads != null && linkedHeads.size() > 0) {
                                                deleteAlert.setMessage(getString(R.string.doc_head_list_context_menu_delete_picking_head_message_not_empty) + linkedHeads + "?");
                                            } else {
                                                deleteAlert.setMessage(getString(R.string.doc_head_list_context_menu_delete_head_message_positions) + head.get_head() + "?");
                                            }

                                            deleteAlert.setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // The permission checks and the removal of all sale
                                                            // positions must both pass. If either fails, this
                                                            // handler does nothing more, and the head and its
                                                            // linked documents are left as they were.
                                                            PickingDocPositionCommon position = new PickingDocPositionCommon(getActivity(), head, docInfo);
                                                            if (position.deleteAllPositionsPermissionChecks()) {
                                                                if (db.getSale().deleteAllSalePositions(head, docInfo).is_success()) {
                                                                    try {
                                                                        List<Head> linkedDocsList;
                                                                        try {
                                                                            linkedDocsList = db.getPicking().getPickingDocumentHeads(linkedHeads);
                                                                        } catch (Exception ex) {
                                                                            throw new Exception(MessageFormat.format(getString(R.string.alert_box_picking_order_get_linked_document_error_message),
                                                                                    ex.getMessage()));
                                                                        }

                                                                        if (linkedDocsList != null) {
                                                                            deletePickingDocument(head, linkedDocsList);
                                                                        } else {
                                                                            if (linkedHeads != null) {
                                                                                throw new Exception(getString(R.string.picking_doc_list_picking_document_not_found_while_deleting));
                                                                            }
                                                                            else {
                                                                                deleteHead(head);
                                                                            }
                                                                        }
                                                                    } catch (Exception e) {
                                                                        CommonFunctions.crashlyticsLog(e, "PickingDocList->OnClick");

                                                                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                                                                        new AlertDialog.Builder(getActivity())
                                                                                .setTitle(R.string.alert_box_picking_order_return_document_error_title)
                                                                                .setMessage(MessageFormat.format(getString(R.string.alert_box_picking_order_return_document_error_message),
                                                                                        e.getMessage()))
                                                                                .setNeutralButton(R.string.ok, null)
                                                                                .show();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                            ).setNegativeButton(getString(R.string.cancel),
                                                    null
                                            ).setIcon(android.R.drawable.ic_dialog_alert);
                                            deleteAlert.show();
                                        } catch (Exception e) {
                                            CommonFunctions.crashlyticsLog(e, "PickingDocList->OnClick");

                                            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.alert_box_picking_order_return_document_error_title)
                                                    .setMessage(MessageFormat.format(getString(R.string.alert_box_picking_order_return_document_error_message),
                                                            e.getMessage()))
                                                    .setNeutralButton(R.string.ok, null)
                                                    .show();
                                        }
                                    }
                                } else {
                                    showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_not_active_message));
                                }
                            } else {
                                showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_not_latest_message));
                            }
                            // Returned for every long-pressed head that reached the delete rules,
                            // whether the delete was allowed or refused.
                            return true;
                        }
                    }
                }
                break;
            }
            // Also reached for item 1 when the menu info or the view is missing.
            return false;
        }

        @Override
        public void onResume() {
            super.onResume();

            // The scan service is started on each resume and stopped in onPause, so scans only
            // arrive while this screen is in front. They go to the same handler as the activity's
            // keystroke scans.
            BarcodeScanService.start(mActivity, new BarcodeScanService.BarcodeScanInterface() {
                @Override
                public void onBarcodeScanned(String barcode) {
                    barcodeScannerFired(barcode);
                }
            });

            // Reloads the list so that documents changed in the screens opened from here show up
            // on return.
            refreshDocumentList();
        }

        @Override
        public void onPause() {
            super.onPause();
            BarcodeScanService.stop();
        }

        /**
         * Scans only act while the order-selection dialog is open. The code is put into its search
         * field and submitted, and the field's text listener then filters the orders; for example,
         * scanning ABC1 calls adapter.filter("ABC1"). Otherwise the scan is ignored.
         */
        public void barcodeScannerFired(String barcode) {
            if (barcode == null || barcode.isEmpty()) return;

            if (mDialog != null && mDialog.isShowing() && mDialogView != null) {
                SearchView sv = mDialogView.findViewById(R.id.alert_box_picking_select_order_sv_search);
                if (sv != null) {
                    sv.setQuery(barcode, true);
                }
            }
        }

        /**
         * Deletes the head from the local database with a fresh DbComm, shows an alert if that
         * fails, and reloads the list in either case.
         */
        private void deleteHead(Head head) {
            if (!new DbComm(getActivity()).deleteHead(head, docInfo)) {
                CommonFunctions.ShowAlertDialogDeletingHeadUnsuccessful(getActivity());
            }
            refreshDocumentList();
        }

        /**
         * Returns each linked document with its own async task and deletes the local head only
         * when all of them succeeded. The callbacks share the two result lists. Once all have
         * answered and at least one failed, an alert lists the failed heads, the head is kept, and
         * OK finishes the activity. With 3 linked documents where 2 succeed and 1 fails, the last
         * callback sees 2+1=3 and shows the alert. A null or empty list deletes the head at once.
         */
        public void deletePickingDocument(final Head head, final List<Head> linkedPickingDocument) {

            // These two lists collect the results of the asynchronous returns
            final List<String> successfullyChangedHeads = new ArrayList<>();
            final List<String> notSuccessfullyChangedHeads = new ArrayList<>();

            if (linkedPickingDocument == null || linkedPickingDocument.size() == 0) {
                deleteHead(head);
            } else {
                for (final Head currHead : linkedPickingDocument) {

                    AsyncReturnPickingOrderDocument.ReturnPickingOrderDocumentListener listener = new AsyncReturnPickingOrderDocument.ReturnPickingOrderDocumentListener() {
                        @Override
                        public void onPickingOrderDocumentReturned(WebServiceResponse response) {
                            if (!response.is_error()) {
                                successfullyChangedHeads.add(currHead.get_head());

                            } else {
                                notSuccessfullyChangedHeads.add(currHead.get_head());
                            }

                            // When you get successfully through all heads (only execute below code once)
                            if (successfullyChangedHeads.size() == linkedPickingDocument.size()) {

                                // The success count reaches the list size only in the last
                                // callback, and only when none failed, so deleteHead runs at most
                                // once.
                                deleteHead(head);
                            }
                            // If some heads could not be returned to the ERP
                            if (notSuccessfullyChangedHeads.size() > 0 && successfullyChangedHeads.size() + notSuccessfullyChangedHeads.size() == linkedPickingDocument.size()) {

                                // Failed heads are joined with a trailing comma, for example
                                // "A,B,".
                                String docs = "";
                                for (String failedDoc : notSuccessfullyChangedHeads) {
                                    docs += failedDoc + ",";
                                }

                                // The fragment may have been detached while the tasks ran; in that
                                // case no dialog is shown.
                                if (mActivity != null && isAdded()) {
                                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                                    new AlertDialog.Builder(mActivity)
                                            .setTitle(R.string.alert_box_picking_order_return_document_error_title)
                                            .setMessage(MessageFormat.format(getString(R.string.alert_box_picking_order_return_document_error_message), docs))
                                            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Closes the list screen after a failed return.
                                                    mActivity.finish();
                                                }
                                            })
                                            .show();
                                }
                            }
                        }
                    };

                    // Each task gets docInfo and one linked head.
                    AsyncReturnPickingOrderDocument task = new AsyncReturnPickingOrderDocument(getActivity(), listener, docInfo);
                    task.execute(currHead);
                }
            }
        }

        private void showAlertDialogOnCantDeleteHead(String aReason) {
            CommonFunctions.ShowAlertDialogDeletingHeadNotAllowed(getActivity(), aReason);
        }

        // Order Select
        private void getAssignedDocuments() {
            // Asks the web service for the orders assigned for docInfo. When the answer arrives it
            // shows them in the selection dialog, or shows a no-orders notice, or shows the
            // service error.
            AtGetAssignedDocuments.GetAssignedDocsListener listener = new AtGetAssignedDocuments.GetAssignedDocsListener() {
                @Override
                public void onDocListReceived(WebServiceResponse response) {

                    // The answer is dropped if the fragment no longer has an activity.
                    if (getActivity() != null) {

                        List<PickingOrder> list = null;

                        if (!response.is_error()) {

                            try {
                                // Dates in the response are parsed in the form
                                // yyyy-MM-dd'T'HH:mm:ss. A parse failure is only logged and leaves
                                // the list null, which is then handled the same as an empty list.
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                                Type listType = new TypeToken<List<PickingOrder>>(){}.getType();
                                list = gson.fromJson(response.get_response_string(), listType);
                            } catch (Exception e) {
                                CommonFunctions.crashlyticsLog(e, "onDocListReceived");
                            }

                            if (list != null && list.size() > 0) {
                                showAssignedDocuments(list);
                            } else {
                                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);

                                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                                        .setMessage(getString(R.string.picking_doc_get_assigned_documents_no_orders))
                                        .setPositiveButton(getString(R.string.ok), null);
                                // The without-order button is offered only when
                                // DISABLE_CREATE_NEW_COMMISION_DOCUMENT is 0. It calls
                                // onPickingOrderSelected(null).
                                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISABLE_CREATE_NEW_COMMISION_DOCUMENT, docInfo).getIValue() == 0) {
                                    alert.setNeutralButton(R.string.without_order, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onPickingOrderSelected(null);
                                        }
                                    });
                                }
                                alert.show();
                            }

                        } else {
                            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(String.format(getString(R.string.picking_doc_get_assigned_documents_unsuccessful_message), response.get_error_message()))
                                    .setPositiveButton(getString(R.string.ok), null)
                                    .show();
                        }
                    }
                }
            };

            AtGetAssignedDocuments task = new AtGetAssignedDocuments(getActivity(), listener);
            task.execute(docInfo);
        }

        /**
         * Opens the order-selection dialog, a searchable list where a tap dismisses the dialog and
         * continues with onPickingOrderSelected. The dialog and its view are stored so that
         * barcode scans can fill the search field.
         */
        protected void showAssignedDocuments(List<PickingOrder> orders) {

            // A null list is shown as an empty one.
            if (orders == null) orders = new ArrayList<>();

            PickingOrderRecyclerAdapter.OnItemClickListener listener = new PickingOrderRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PickingOrder item) {
                    // The dialog is dismissed before continuing so it does not stay open behind
                    // the next step.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    onPickingOrderSelected(item);
                }
            };

            mDialogView = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_box_picking_select_order,
                    (ViewGroup) getActivity().findViewById(R.id.alert_box_picking_select_order_ll_root));

            if (mDialogView != null) {
                final PickingOrderRecyclerAdapter adapter = new PickingOrderRecyclerAdapter(orders);
                adapter.setListeners(listener);

                RecyclerView recyclerView = mDialogView.findViewById(R.id.alert_box_picking_select_order_rv_list);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapter);

                // Filtering happens on every text change, including text set by a scan. Submit
                // returns false, so the SearchView keeps its default handling.
                SearchView sv = mDialogView.findViewById(R.id.alert_box_picking_select_order_sv_search);
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        adapter.filter(newText);
                        return false;
                    }
                });

                // Cancel only closes the dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.alert_box_picking_select_order_title))
                        .setView(mDialogView)
                        .setNegativeButton(getString(R.string.cancel), null);

                // Mobile client setting
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISABLE_CREATE_NEW_COMMISION_DOCUMENT, docInfo).getIValue() == 0) {
                    // Same rule as in the no-orders alert: the without-order path exists only when
                    // the setting is 0.
                    alert.setNeutralButton(R.string.without_order, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onPickingOrderSelected(null);
                        }
                    });
                }
                // show() returns the dialog, which is kept in mDialog for the scan handler and for
                // dismissing on an item tap.
                mDialog = alert.show();
            }
        }

        // A null order starts a new document without an order
        protected void onPickingOrderSelected(final PickingOrder order) {
            // For an order, the full order document is fetched asynchronously. After a blockade
            // check on its customer, it is created as a local picking document and opened in
            // PickingDocAddInfo with LINKED_DOCUMENT and DOCINFO. Errors from the fetch, the parse
            // or the creation each end in their own alert.
            if (order != null) {
                final AsyncGetPickingOrderDocument.GetPickingOrderDocumentListener listener = new AsyncGetPickingOrderDocument.GetPickingOrderDocumentListener() {
                    @Override
                    public void onPickingOrderDocumentReceived(WebServiceResponse response) {

                        // The answer is ignored if the fragment has lost its activity in the
                        // meantime.
                        Activity activity = getActivity();

                        if (activity != null) {
                            if (!response.is_error()) {
                                // No error

                                Document document = new Document();

                                // Parse errors are only logged, and the header test below then
                                // decides whether the result can be used.
                                try {
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                                    Type documentType = new TypeToken<Document>(){}.getType();
                                    document = gson.fromJson(response.get_response_string(), documentType);
                                } catch (Exception e) {
                                    CommonFunctions.crashlyticsLog(e, "onDocListReceived");
                                }

                                // Test if document is correctly parsed for headers
                                if (document != null && document.Head != null && document.Head.get(0) != null) {
                                    DbComm db = new DbComm(getActivity());

                                    try {
                                        // The customer is looked up by the first head's Code in
                                        // docInfo's firm, and checkCreditInfo decides whether that
                                        // customer is blocked.
                                        BlockadeInfo blockadeInfo = checkCreditInfo(db.getCustomer(document.Head.get(0).Code, docInfo.get_firm(), IFC.TYPES.INFRASTRUCTURE.CUSTOMER));

                                        // When is_onlineCheck is true, neither branch below runs,
                                        // so this handler creates no local document.
                                        if (!blockadeInfo.is_onlineCheck()) {
                                            if (!blockadeInfo.is_blocked()) {
                                                // Delete orphan documents with same DocType code
                                                db.getPicking().deleteOrphanDocuments(docInfo);

                                                // Create picking document in localhost
                                                boolean success = db.getPicking().createPickingDocument(document, getActivity());

                                                // If createPickingDocument returns false, no screen
                                                // opens and no message is shown here. On success the
                                                // heads are read back from the database by the first
                                                // head's number and passed on as LINKED_DOCUMENT.
                                                if (success == true) {

                                                    // Get head for create Intent
                                                    List<String> l = new ArrayList<>();
                                                    l.add(document.Head.get(0).Head);
                                                    List<Head> linked = db.getPicking().getPickingDocumentHeads(l);

                                                    if (!response.is_error()) {
                                                        Intent addInfoDocActivity = new Intent(getActivity(), PickingDocAddInfo.class);
                                                        addInfoDocActivity.putExtra("LINKED_DOCUMENT", (Serializable) linked);
                                                        addInfoDocActivity.putExtra("DOCINFO", docInfo);
                                                        startActivity(addInfoDocActivity);
                                                    }
                                                }
                                            } else {
                                                // Customer is blocked - a password is required to continue
                                                final Document selectedDocument = document;
                                                // The password field is built here and is attached
                                                // to the dialog after its editor listener is set.
                                                final EditText edittext = new EditText(getContext());
                                                // When SHOW_CUSTOMER_DEBT_AND_LIMIT_IF_BLOCK_ENABLED
                                                // is 1, the message gets an extra line with debt and
                                                // limit, and a missing value is shown as "/".
                                                final boolean showDebt = (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_CUSTOMER_DEBT_AND_LIMIT_IF_BLOCK_ENABLED, docInfo)).getIValue() == 1;
                                                String customerDebtLimitInfo = getString(R.string.customer_debt_info) +
                                                        (blockadeInfo.get_debt() != null ? blockadeInfo.get_debt().toString() : "/") +
                                                        " " + getString(R.string.customer_limit_info) + (blockadeInfo.get_limit() != null ? blockadeInfo.get_limit().toString() : "/");

                                                // Not cancelable, so the user must choose OK or
                                                // Cancel. Title and message depend on whether the
                                                // blockade is general.
                                                final AlertDialog passwordBlockedCheck = new AlertDialog.Builder(getContext())
                                                        .setTitle(getResources().getString(blockadeInfo.is_generalBlockade() ?
                                                                R.string.customer_general_blockade_title :
                                                                R.string.customer_blocked_debt_greater_than_limit_title))
                                                        .setMessage(getResources().getString(blockadeInfo.is_generalBlockade() ?
                                                                R.string.customer_general_blockade_message :
                                                                R.string.customer_blocked_debt_greater_than_limit_message) + (showDebt ? "\n" + customerDebtLimitInfo : "") + "\n" +
                                                                getResources().getString(R.string.customer_blocked_enter_password_to_continue))
                                                        .setCancelable(false)
                                                        .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                                                            // The trimmed input is accepted if its MD5 matches
                                                            // either of two fixed hashes or if
                                                            // checkIfGodModePassword accepts it. In that case
                                                            // the same delete-orphans, create and open steps run
                                                            // as for a customer who is not blocked.
                                                            if (new CommonFunctions().getMd5(edittext.getText().toString().trim()).equals("PLACEHOLDER_MD5_HASH_1") ||
                                                                    new CommonFunctions().getMd5(edittext.getText().toString().trim()).equals("PLACEHOLDER_MD5_HASH_2") ||
                                                                    new CommonFunctions().checkIfGodModePassword(edittext.getText().toString().trim())) {
                                                                try {
                                                                    // Delete orphan documents with same DocType code
                                                                    db.getPicking().deleteOrphanDocuments(docInfo);

                                                                    // Create picking document in localhost
                                                                    boolean success = db.getPicking().createPickingDocument(selectedDocument,
                                                                            getActivity());

                                                                    // As in the unblocked path, nothing opens and
                                                                    // nothing is shown when creation returns false.
                                                                    if (success == true) {

                                                                        // Get head for create Intent
                                                                        List<String> l = new ArrayList<>();
                                                                        l.add(selectedDocument.Head.get(0).Head);
                                                                        List<Head> linked = db.getPicking().getPickingDocumentHeads(l);

                                                                        if (!response.is_error()) {
                                                                            Intent addInfoDocActivity = new Intent(getActivity(), PickingDocAddInfo.class);
                                                                            addInfoDocActivity.putExtra("LINKED_DOCUMENT", (Serializable) linked);
                                                                            addInfoDocActivity.putExtra("DOCINFO", docInfo);
                                                                            startActivity(addInfoDocActivity);
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                    // Errors from the orphan cleanup, the creation or
                                                                    // the head lookup are shown with the exception text;
                                                                    // the order is not returned in this case.
                                                                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                                                                    new AlertDialog.Builder(getActivity())
                                                                            .setTitle(getString(R.string.alert_box_picking_order_error_title))
                                                                            .setMessage(String.format(
                                                                                    getString(R.string.alert_box_picking_order_generation_error_message),
                                                                                    CommonFunctions.getExceptionMessage(e)))
                                                                            .setNeutralButton(R.string.ok, null)
                                                                            .setCancelable(false)
                                                                            .show();
                                                                }
                                                            } else {
                                                                // A wrong password gives no retry. After the notice,
                                                                // the order is returned to the ERP through the
                                                                // single-head deletePickingDocument.
                                                                CommonFunctions.playDeviceSound(getContext(), IFC.SOUND_TYPES.NOTIFICATION);
                                                                AlertDialog.Builder basicPasswordAlert = new AlertDialog.Builder(getContext());
                                                                basicPasswordAlert.setIcon(android.R.drawable.ic_dialog_alert);
                                                                basicPasswordAlert.setMessage(getString(R.string.customer_blocked_enter_password_to_continue_incorrect_password));
                                                                basicPasswordAlert.setNeutralButton(getString(R.string.ok), (dialog1, which1) -> {
                                                                    // The fragment is fetched by its tag. The head
                                                                    // passed on carries only the number, document type
                                                                    // and firm of the order's first head.
                                                                    PickingDocList.PlaceholderFragment fragment = (PickingDocList.PlaceholderFragment) getActivity()
                                                                            .getSupportFragmentManager().findFragmentByTag("PICKING_DOC_LIST");

                                                                    if (fragment != null) {
                                                                        final Head head = new Head();
                                                                        head.set_head(selectedDocument.Head.get(0).Head);
                                                                        head.set_docType(selectedDocument.Head.get(0).DocType);
                                                                        head.set_firm(selectedDocument.Head.get(0).Firm);
                                                                        fragment.deletePickingDocument(head);
                                                                    }
                                                                });
                                                                basicPasswordAlert.show();
                                                            }
                                                        }).setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                                                            // Cancel also returns the order, the same as a wrong
                                                            // password.
                                                            PickingDocList.PlaceholderFragment fragment = (PickingDocList.PlaceholderFragment) getActivity()
                                                                    .getSupportFragmentManager().findFragmentByTag("PICKING_DOC_LIST");

                                                            if (fragment != null) {
                                                                Head headP = new Head();
                                                                headP.set_head(selectedDocument.Head.get(0).Head);
                                                                headP.set_docType(selectedDocument.Head.get(0).DocType);
                                                                headP.set_firm(selectedDocument.Head.get(0).Firm);
                                                                fragment.deletePickingDocument(headP);
                                                            }
                                                        }).create();
                                                // Enter or the Done action presses OK, so the
                                                // password can be confirmed from the keyboard.
                                                edittext.setOnEditorActionListener((view, actionId, event) -> {
                                                    if ((null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) || actionId == EditorInfo.IME_ACTION_DONE) {
                                                        passwordBlockedCheck.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                                                        return false;
                                                    }
                                                    return false;
                                                });
                                                edittext.setTransformationMethod(new PasswordTransformationMethod());
                                                edittext.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                                                passwordBlockedCheck.setView(edittext);
                                                passwordBlockedCheck.show();
                                                // The window only exists after show(), so the
                                                // keyboard mode is set afterwards; it keeps the
                                                // keyboard open for the password field.
                                                passwordBlockedCheck.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Errors from the customer lookup, the blockade check or
                                        // the local creation end here, shown with the exception
                                        // text.
                                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.alert_box_picking_order_error_title))
                                                .setMessage(String.format(
                                                        getString(R.string.alert_box_picking_order_generation_error_message),
                                                        CommonFunctions.getExceptionMessage(e)))
                                                .setNeutralButton(R.string.ok, null)
                                                .setCancelable(false)
                                                .show();
                                    }
                                } else {
                                    // Reached when the parsed document has no header list or its
                                    // first header is null.
                                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.alert_box_picking_order_error_title))
                                            .setMessage(String.format(
                                                    getString(R.string.alert_box_picking_order_error_message),
                                                    getString(R.string.alert_box_picking_order_error_deserialization)))
                                            .setNeutralButton(R.string.ok, null)
                                            .setCancelable(false)
                                            .show();
                                }
                            } else {
                                // Error situation
                                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.alert_box_picking_order_error_title))
                                        .setMessage(String.format(
                                                getString(R.string.alert_box_picking_order_error_message),
                                                response.get_error_message()))
                                        .setNeutralButton(R.string.ok, null)
                                        .setCancelable(false)
                                        .show();
                            }
                        }
                    }
                };

                AsyncGetPickingOrderDocument task = new AsyncGetPickingOrderDocument(getActivity(), listener, docInfo);
                task.execute(order);
            } else {
                // Without an order, PickingDocAddInfo starts with DOCINFO only, with neither HEAD
                // nor LINKED_DOCUMENT.
                Intent addInfoDocActivity = new Intent(getActivity(), PickingDocAddInfo.class);
                addInfoDocActivity.putExtra("DOCINFO", docInfo);
                startActivity(addInfoDocActivity);
            }
        }

        /**
         * Returns one head to the ERP. The lists follow the multi-head version, but with a single
         * task the one callback decides. On success nothing visible happens and no local head is
         * deleted. On failure an alert names the head, and OK finishes the activity.
         */
        public void deletePickingDocument(final Head head) {

            // These two lists collect the result of the asynchronous return
            final List<String> successfullyChangedHeads = new ArrayList<>();
            final List<String> notSuccessfullyChangedHeads = new ArrayList<>();

            AsyncReturnPickingOrderDocument.ReturnPickingOrderDocumentListener listener = new AsyncReturnPickingOrderDocument.ReturnPickingOrderDocumentListener() {
                @Override
                public void onPickingOrderDocumentReturned(WebServiceResponse response) {
                    if (!response.is_error()) {
                        successfullyChangedHeads.add(head.get_head());

                    } else {
                        notSuccessfullyChangedHeads.add(head.get_head());
                    }

                    // If the head could not be returned to the ERP
                    if (notSuccessfullyChangedHeads.size() > 0) {

                        String docs = "";
                        for (String failedDoc : notSuccessfullyChangedHeads) {
                            docs += failedDoc + ",";
                        }

                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.alert_box_picking_order_return_document_error_title)
                                .setMessage(MessageFormat.format(getString(R.string.alert_box_picking_order_return_document_error_message), docs))
                                .setNeutralButton(R.string.ok, (dialog, which) -> getActivity().finish())
                                .show();
                    }
                }
            };

            AsyncReturnPickingOrderDocument task = new AsyncReturnPickingOrderDocument(getActivity(), listener, docInfo);
            task.execute(head);
        }

        /**
         * Opens the tapped head in PickingDocAddInfo with HEAD and DOCINFO, plus LINKED_DOCUMENT
         * with their heads when it has linked documents. A head with status 7 is first passed to
         * activateCommissionDocument.
         */
        private void lvDocumentsItemsClick(View view, int position) {
            if (lvDocuments != null) {
                Head head = (Head) lvDocuments.getItemAtPosition(position);
                if (head != null) {
                    if (head.get_status().compareTo(7) == 0) {
                        // This call uses its own DbComm, separate from the fragment's db used
                        // below.
                        DbComm db = new DbComm(getActivity());
                        db.activateCommissionDocument(head);
                    }

                    try {
                        //NAJ DA NE PRIDE DO PROMLEMA
                        if(db == null){
                            db = new DbComm(getActivity());
                        }
                        Intent addInfoDocActivity = new Intent(view.getContext(), PickingDocAddInfo.class);
                        addInfoDocActivity.putExtra("HEAD", head);

                        try {
                            // A null result from getLinkedDocuments means there are no linked
                            // documents, so LINKED_DOCUMENT is left out.
                            List<String> linkedHeads = db.getPicking().getLinkedDocuments(head.get_head());

                            if (linkedHeads != null) {
                                addInfoDocActivity.putExtra("LINKED_DOCUMENT", (Serializable) db.getPicking().getPickingDocumentHeads(linkedHeads));
                            }
                        } catch (Exception ex) {
                            // The lookup error is rewrapped with its message so the outer catch
                            // shows it as the dialog text.
                            throw new Exception(MessageFormat.format(getString(R.string.alert_box_picking_order_get_linked_document_error_message),
                                    ex.getMessage()));
                        }

                        addInfoDocActivity.putExtra("DOCINFO", docInfo);
                        startActivity(addInfoDocActivity);
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "lvDocumentsItemsClick");
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.alert_box_picking_order_get_linked_document_error_title)
                                .setMessage(e.getMessage())
                                .setNeutralButton(R.string.ok, null)
                                .show();
                    }
                }
            }
        }

        /**
         * Builds the blockade answer for a customer. The local database is asked only when
         * CHECK_CUSTOMERS_BLOCKADE is 1 and ONLINE_CREDIT_INFORMATION_CHECK is 0. Otherwise a new
         * BlockadeInfo is returned as constructed.
         */
        private BlockadeInfo checkCreditInfo(Customer c) {
            BlockadeInfo answer = new BlockadeInfo();
            DbComm db = new DbComm(getActivity());

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CHECK_CUSTOMERS_BLOCKADE, docInfo).getIValue() == 1 &&
                    db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, docInfo).getIValue() == 0) {    // Ali SAP dela online preverjanje

                answer = db.isCustomerBlocked(c);

                // The blocked flag is only computed when the lookup reports success.
                if (answer.is_success()) {
                    // Blocked when there is a general blockade, or when the saldo is negative and
                    // the limit is not zero. For example, saldo -50 with limit 100 blocks, saldo
                    // -50 with limit 0 does not, and saldo 20 does not block on its own.
                    boolean isBlocked =
                            answer.is_generalBlockade() ||
                                    !(answer.get_saldo().compareTo(BigDecimal.ZERO) != -1
                                            || answer.get_limit().compareTo(BigDecimal.ZERO) == 0);

                    answer.set_blocked(isBlocked);
                }
            }
            return answer;
        }

        /**
         * Reloads the heads for docInfo, replaces the adapter, toggles the empty message, and
         * recomputes the total unless the price is hidden.
         */
        public void refreshDocumentList() {
            DbComm db = new DbComm(getActivity());
            List<Head> headList = db.getAllDocuments(docInfo);
            // The adapter gets the same Head objects that calculateHeadsSumPrice fills below, and
            // the rows read their sums from them.
            listAdapter = new HeadDocArrayAdapter(getActivity(), headList);
            lvDocuments.setAdapter(listAdapter);
            if (listAdapter.isEmpty()) {
                tvPickingEmptyListMessage.setVisibility(View.VISIBLE);
                // The message also becomes the list's empty view.
                lvDocuments.setEmptyView(tvPickingEmptyListMessage);
            } else {
                tvPickingEmptyListMessage.setVisibility(View.GONE);
                lvDocuments.setBackgroundResource(0);
            }
            if (tvSumPrice.getVisibility() != View.GONE) { // ce je prikazana cena
                calculateHeadsSumPrice(headList);
            }
        }

        /**
         * Fills each head's price sums through PriceCalculation, using its sale positions and the
         * firm's ERP id, then adds up the tax bases that are not null. Heads with 10.00, no sum
         * and 5.50 give 15.50. A null or empty list shows 0.
         */
        public void calculateHeadsSumPrice(List<Head> headList) {
            DbComm db = new DbComm(getActivity());
            PriceCalculation priceCalculation = new PriceCalculation();
            BigDecimal sumTaxBase = BigDecimal.ZERO;
            if (headList != null && headList.size() > 0) {
                for (Head head : headList) {
                    // Runs once per head and reads that head's positions, so the work grows with
                    // the number of documents.
                    priceCalculation.getPositionPrices(db.getSale().getSaleDocPositions(head), head, db.getERPId(docInfo.get_firm()), getActivity().getApplicationContext());
                    if (head.getPriceSumValues() != null && head.getPriceSumValues().get_sumTaxBase() != null) {
                        sumTaxBase = sumTaxBase.add(head.getPriceSumValues().get_sumTaxBase());
                    }
                }
                tvSumPrice.setText(CommonFunctions.getFormatedValue(sumTaxBase));
            } else {
                tvSumPrice.setText(CommonFunctions.getFormatedValue(BigDecimal.ZERO));
            }
        }

        /**
         * Opens ViewDocumentInfo with the lines that CommonFunctions.showDocumentInfo builds for
         * docInfo, passed as DETAILS.
         */
        public void showDocumentInfo() {

            Intent viewDocument = new Intent(getActivity(), ViewDocumentInfo.class);

            // db may be unset if this runs before onActivityCreated.
            if (db == null) {
                db = new DbComm(getActivity());
            }
            ArrayList<String> items = CommonFunctions.
                    showDocumentInfo(docInfo, getActivity(), db, null, null);

            viewDocument.putStringArrayListExtra("DETAILS", items);
            startActivity(viewDocument);
        }

    }

    /**
     * Shows one row per head: its number colored by status, customer code and name, creation date
     * and tax-base sum. It reads the static mainFragment for the document type, so the fragment
     * must be set while rows are drawn.
     */
    private static class HeadDocArrayAdapter extends ArrayAdapter<Head> {

        private LayoutInflater inflater;

        public HeadDocArrayAdapter(Context context, List<Head> list) {
            // The layout and text-view id tell ArrayAdapter which view it would fill by default.
            // getView below fills every field itself.
            super(context, R.layout.lv_picking_doc_list, R.id.lv_picking_doc_list_tv_head, list);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HeadDocViewHolder holder;
            Head item = getItem(position);

            TextView _tvHead;
            TextView _tvCustomerCode;
            TextView _tvCustomerTitle;
            TextView _tvDtCreation;
            TextView _tvPriceSum;
            TextView _tvPriceSumText;

            // A new row is inflated and its views are cached in a HeadDocViewHolder; a recycled
            // row takes them from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_picking_doc_list, parent, false);

                _tvHead = (TextView) convertView.findViewById(R.id.lv_picking_doc_list_tv_head);
                _tvCustomerCode = (TextView) convertView.findViewById(R.id.lv_picking_doc_list_tv_customer_code);
                _tvCustomerTitle = (TextView) convertView.findViewById(R.id.lv_picking_doc_list_tv_customer_title);
                _tvDtCreation = (TextView) convertView.findViewById(R.id.lv_picking_doc_list_tv_dt_creation);
                _tvPriceSum = (TextView) convertView.findViewById(R.id.lv_picking_doc_list_tv_price_sum_value);
                _tvPriceSumText = (TextView) convertView.findViewById(R.id.lv_picking_doc_list_tv_price_sum_text);

                holder = new HeadDocViewHolder();
                holder.set_tvCustomerCode(_tvCustomerCode);
                holder.set_tvCustomerTitle(_tvCustomerTitle);
                holder.set_tvPriceSum(_tvPriceSum);
                holder.set_tvDtCreation(_tvDtCreation);
                holder.set_tvHead(_tvHead);

                convertView.setTag(holder);
            } else {
                holder = (HeadDocViewHolder) convertView.getTag();

                _tvHead = holder.get_tvHead();
                _tvCustomerCode = holder.get_tvCustomerCode();
                _tvCustomerTitle = holder.get_tvCustomerTitle();
                _tvDtCreation = holder.get_tvDtCreation();
                _tvPriceSum = holder.get_tvPriceSum();
                // The holder does not keep the price-sum label, so on a recycled row the label
                // stays as it was set when the row was first created.
                _tvPriceSumText = null;
            }

            // Data insertion
            _tvHead.setText(item.get_head());
            // Status 2 and status 5 each get their own head color; every other status uses a third
            // one.
            if (item.get_status().intValue() == 2) {
                _tvHead.setTextColor(Color.parseColor("#E5335C"));
            } else if (item.get_status().intValue() == 5) {
                _tvHead.setTextColor(Color.parseColor("#44BB00"));
            } else {
                _tvHead.setTextColor(Color.parseColor("#1592e6"));
            }
            // Requires a customer on every head, since its code and full name are read without a
            // check.
            _tvCustomerCode.setText(item.get_customer().get_code());
            _tvCustomerTitle.setText(item.get_customer().get_name_full());
            // A missing creation date leaves the date text as it is.
            if (item.get_dTCreation() != null) {
                _tvDtCreation.setText(IFC.DATE_MASK_UI.format(item.get_dTCreation()));
            }
            // Rows without computed sums show 0.
            BigDecimal sum = BigDecimal.ZERO;

            if (item.getPriceSumValues() != null && item.getPriceSumValues().get_sumTaxBase() != null) {
                sum = item.getPriceSumValues().get_sumTaxBase();
            }

            _tvPriceSum.setText(CommonFunctions.getFormatedValue(sum));

            if (mainFragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM) { // ce je tip prikazovanja odlozeni racuni, skrijemo ceno
                _tvPriceSum.setVisibility(View.GONE);
                if (_tvPriceSumText != null) _tvPriceSumText.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Caches the five text views of a row so getView does not search the layout again when a row
     * is recycled.
     */
    private static class HeadDocViewHolder {

        private TextView _tvHead;
        private TextView _tvCustomerCode;
        private TextView _tvCustomerTitle;
        private TextView _tvDtCreation;
        private TextView _tvPriceSum;

        public HeadDocViewHolder() {

        }

        public TextView get_tvHead() {
            return _tvHead;
        }

        public void set_tvHead(TextView _tvHead) {
            this._tvHead = _tvHead;
        }

        public TextView get_tvCustomerCode() {
            return _tvCustomerCode;
        }

        public void set_tvCustomerCode(TextView _tvCustomerCode) {
            this._tvCustomerCode = _tvCustomerCode;
        }

        public TextView get_tvCustomerTitle() {
            return _tvCustomerTitle;
        }

        public void set_tvCustomerTitle(TextView _tvCustomerTitle) {
            this._tvCustomerTitle = _tvCustomerTitle;
        }

        public TextView get_tvDtCreation() {
            return _tvDtCreation;
        }

        public void set_tvDtCreation(TextView _tvDtCreation) {
            this._tvDtCreation = _tvDtCreation;
        }

        public TextView get_tvPriceSum() {
            return _tvPriceSum;
        }

        public void set_tvPriceSum(TextView _tvPriceSum) {
            this._tvPriceSum = _tvPriceSum;
        }

    }

}
