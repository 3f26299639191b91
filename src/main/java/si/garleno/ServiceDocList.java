package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import si.garleno.adapter.ServiceOrderRecyclerAdapter;
import si.garleno.asynctask.AsyncGetPickingOrderDocument;
import si.garleno.asynctask.AsyncReturnServiceOrderDocument;
import si.garleno.asynctask.AtGetAssignedDocuments;
import si.garleno.database.DbComm;
import si.garleno.database.DbCommCashRegister;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.PickingOrder;
import si.garleno.domain.WSPickingOrder.Document;
import si.garleno.domain.WebServiceResponse;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.IFC;

/**
 * Service documents (doc type 10035) of the terminal. A new one starts from a service order that
 * the ERP assigned to the user: the order is taken from the server, stored as a linked document
 * and handed to ServiceDocAddInfo as LINKED_DOCUMENT. Deleting a document returns its orders.
 */
public class ServiceDocList extends AppCompatActivity {

    public String _scanBuffer = "";
    private static PlaceholderFragment mainFragment;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // An external scanner types the code and ends it with ENTER
        if (event.getDeviceId() != 0) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (!_scanBuffer.isEmpty())
                        return true;
                } else {
                    int keyCode = event.getUnicodeChar(event.getMetaState());
                    if (keyCode != 0) {
                        _scanBuffer += String.valueOf((char) keyCode);
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !_scanBuffer.isEmpty()) {
                if (mainFragment != null) {
                    mainFragment.barcodeScannerFired(_scanBuffer);
                }
                _scanBuffer = "";
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_doc_list);

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (savedInstanceState == null) {
            mainFragment = new PlaceholderFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mainFragment, "SERVICE_DOC_LIST").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        turnGPSOff();
    }

    public void turnGPSOff() {
        if (mainFragment == null)
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_LIST");
        if (mainFragment != null && mainFragment.docInfo != null
                && new DbComm(this).getDocSetting(IFC.TYPES.DOCSETTINGS.GPS_DOCUMENT_TAGGING, mainFragment.docInfo).getIValue() == 1
                && IFC.intentGPS != null) {
            stopService(IFC.intentGPS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.service_doc_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_LIST");

        if (id == R.id.action_create) {
            if (fragment != null) {
                DbCommCashRegister dbCashRegister = new DbCommCashRegister(this, fragment.db);
                // A document that is paid on the spot needs an open cash register
                if ((fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, fragment.docInfo).getIValue() == 1
                        || fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, fragment.docInfo).getIValue() == 1)
                        && !dbCashRegister.isCashRegisterOpened()) {
                    CommonFunctions.playDeviceSound(this, IFC.SOUND_TYPES.NOTIFICATION);
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.cash_register_closed_title))
                            .setMessage(getString(R.string.cash_register_closed_message))
                            .setPositiveButton(getString(R.string.ok), null)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    fragment.getAssignedDocuments();
                }
            }
            return true;
        } else if (id == android.R.id.home) {
            turnGPSOff();
            onBackPressed();
            return true;
        } else if (id == R.id.action_about) {
            if (fragment != null) {
                fragment.showDocumentInfo();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static class PlaceholderFragment extends Fragment {

        public DocInfo docInfo;
        public ListView lvDocuments;
        private TextView tvEmptyListMessage;

        DbComm db;

        AlertDialog mDialog;
        View mDialogView;
        private Activity mActivity;

        private ArrayAdapter<Head> listAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);

            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                docInfo = (DocInfo) extras.getSerializable("DOCINFO");
            }

            if (docInfo != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                toolbar.setTitle(getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_service_doc_list, container, false);

            lvDocuments = rootView.findViewById(R.id.service_doc_list_lv_documents);
            tvEmptyListMessage = rootView.findViewById(R.id.service_doc_list_tv_empty_list_message);

            lvDocuments.setOnItemClickListener((parent, view, position, id) -> lvDocumentsItemsClick(view, position));

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mActivity = getActivity();
            db = new DbComm(getActivity());
            registerForContextMenu(lvDocuments);
            refreshDocumentList();
        }

        @Override
        public void onResume() {
            super.onResume();
            BarcodeScanService.start(mActivity, this::barcodeScannerFired);
            refreshDocumentList();
        }

        @Override
        public void onPause() {
            super.onPause();
            BarcodeScanService.stop();
        }

        /**
         * A scanned code searches the list of service orders while it is shown.
         */
        public void barcodeScannerFired(String barcode) {
            if (barcode == null || barcode.isEmpty()) return;

            if (mDialog != null && mDialog.isShowing() && mDialogView != null) {
                SearchView sv = mDialogView.findViewById(R.id.alert_box_service_select_order_sv_search);
                if (sv != null) {
                    sv.setQuery(barcode, true);
                }
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            menu.setHeaderTitle(getString(R.string.doc_head_list_menu_select_action));
            menu.add(1, 1, 0, getString(R.string.order_doc_head_list_menu_delete_head));
        }

        @Override
        public boolean onContextItemSelected(final MenuItem aItem) {
            if (aItem.getItemId() != 1) {
                return super.onContextItemSelected(aItem);
            }
            AdapterView.AdapterContextMenuInfo vInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
            if (vInfo == null || listAdapter == null) {
                return false;
            }
            final Head head = listAdapter.getItem(vInfo.position);

            // Only the latest document may be deleted, and only while it is active
            if (!head.get_head().equals(listAdapter.getItem(0).get_head())) {
                CommonFunctions.ShowAlertDialogDeletingHeadNotAllowed(getActivity(), getString(R.string.doc_head_cant_delete_reason_not_latest_message));
                return true;
            }
            if (head.get_status().intValue() != 1) {
                CommonFunctions.ShowAlertDialogDeletingHeadNotAllowed(getActivity(), getString(R.string.doc_head_cant_delete_reason_not_active_message));
                return true;
            }

            final List<String> linkedHeads;
            try {
                linkedHeads = db.getPicking().getLinkedDocuments(head.get_head());
            } catch (Exception e) {
                showReturnError(e.getMessage());
                return true;
            }

            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.doc_head_list_context_menu_delete_head_title))
                    .setMessage(getString(R.string.service_doc_list_delete_message, head.get_head(), linkedHeads != null ? linkedHeads.toString() : ""))
                    .setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept), (dialog, which) -> {
                        if (db.getPositionsCountForHead(head) > 0) {
                            ServiceDocPositionCommon common = new ServiceDocPositionCommon(getActivity(), head, docInfo);
                            if (!common.deleteAllPositionsPermissionChecks() || !db.getSale().deleteAllSalePositions(head, docInfo).is_success()) {
                                return;
                            }
                        }
                        try {
                            List<Head> linkedDocs = db.getPicking().getPickingDocumentHeads(linkedHeads);
                            if (linkedHeads != null && (linkedDocs == null || linkedDocs.isEmpty())) {
                                throw new Exception(getString(R.string.picking_doc_list_picking_document_not_found_while_deleting));
                            }
                            deleteServiceDocument(head, linkedDocs);
                        } catch (Exception e) {
                            CommonFunctions.crashlyticsLog(e, "ServiceDocList->delete");
                            showReturnError(e.getMessage());
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return true;
        }

        private void showReturnError(String what) {
            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.alert_box_picking_order_return_document_error_title)
                    .setMessage(MessageFormat.format(getString(R.string.service_doc_list_return_order_error_message), what))
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }

        private void deleteHead(Head head) {
            if (!db.deleteHead(head, docInfo)) {
                CommonFunctions.ShowAlertDialogDeletingHeadUnsuccessful(getActivity());
            }
            refreshDocumentList();
        }

        /**
         * Returns the service orders of the document to the ERP; once every answer is in, the
         * document is deleted if any order went back, and the orders that did not are named.
         */
        public void deleteServiceDocument(final Head head, final List<Head> serviceOrders) {
            if (serviceOrders == null || serviceOrders.isEmpty()) {
                deleteHead(head);
                return;
            }

            final List<String> returned = new ArrayList<>();
            final List<String> notReturned = new ArrayList<>();

            for (final Head order : serviceOrders) {
                AsyncReturnServiceOrderDocument.ReturnServiceOrderDocumentListener listener = response -> {
                    if (!response.is_error()) {
                        returned.add(order.get_head());
                    } else {
                        notReturned.add(order.get_head());
                    }

                    if (returned.size() + notReturned.size() < serviceOrders.size() || mActivity == null || !isAdded()) {
                        return;
                    }
                    if (!returned.isEmpty()) {
                        deleteHead(head);
                    }
                    if (!notReturned.isEmpty()) {
                        showReturnError(notReturned.toString());
                    }
                };

                new AsyncReturnServiceOrderDocument(getActivity(), listener, docInfo).execute(order);
            }
        }

        /**
         * Returns a service order that was taken but not turned into a document (for example
         * when the user leaves the dialog of a blocked customer).
         */
        private void returnServiceOrder(Head order) {
            new AsyncReturnServiceOrderDocument(getActivity(), response -> {
                if (response.is_error() && isAdded()) {
                    showReturnError(order.get_head());
                }
            }, docInfo).execute(order);
        }

        private void getAssignedDocuments() {
            AtGetAssignedDocuments.GetAssignedDocsListener listener = response -> {
                if (getActivity() == null) {
                    return;
                }

                if (response.is_error()) {
                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.service_doc_list_get_orders_error_message, response.get_error_message()))
                            .setPositiveButton(getString(R.string.ok), null)
                            .show();
                    return;
                }

                List<PickingOrder> list = null;
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                    Type listType = new TypeToken<List<PickingOrder>>() {}.getType();
                    list = gson.fromJson(response.get_response_string(), listType);
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "ServiceDocList->onDocListReceived");
                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.service_doc_list_get_orders_error_message, getString(R.string.alert_box_picking_order_error_deserialization)))
                            .setPositiveButton(getString(R.string.ok), null)
                            .show();
                    return;
                }

                if (list != null && list.size() > 0) {
                    showAssignedDocuments(list);
                } else {
                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.service_doc_list_no_orders))
                            .setPositiveButton(getString(R.string.ok), null);
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISABLE_CREATE_NEW_COMMISION_DOCUMENT, docInfo).getIValue() == 0) {
                        alert.setNeutralButton(R.string.without_order, (dialog, which) -> onServiceOrderSelected(null));
                    }
                    alert.show();
                }
            };

            new AtGetAssignedDocuments(getActivity(), listener).execute(docInfo);
        }

        protected void showAssignedDocuments(List<PickingOrder> orders) {
            mDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_box_service_select_order, null);

            final ServiceOrderRecyclerAdapter adapter = new ServiceOrderRecyclerAdapter(orders);
            adapter.setListeners(item -> {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                onServiceOrderSelected(item);
            });

            RecyclerView recyclerView = mDialogView.findViewById(R.id.alert_box_service_select_order_rv_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);

            final SearchView sv = mDialogView.findViewById(R.id.alert_box_service_select_order_sv_search);
            final CheckBox cbToday = mDialogView.findViewById(R.id.alert_box_service_select_order_cb_today);
            sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    adapter.filter(newText, cbToday.isChecked());
                    return false;
                }
            });
            cbToday.setOnCheckedChangeListener((buttonView, isChecked) -> adapter.filter(sv.getQuery().toString(), isChecked));

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.service_doc_list_select_order_title))
                    .setView(mDialogView)
                    .setNegativeButton(getString(R.string.cancel), null);

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISABLE_CREATE_NEW_COMMISION_DOCUMENT, docInfo).getIValue() == 0) {
                alert.setNeutralButton(R.string.without_order, (dialog, which) -> onServiceOrderSelected(null));
            }
            mDialog = alert.show();
        }

        /**
         * Takes the chosen order from the ERP, stores it and opens the new document on it; a null
         * order opens a new document without one.
         */
        protected void onServiceOrderSelected(final PickingOrder order) {
            if (order == null) {
                Intent addInfo = new Intent(getActivity(), ServiceDocAddInfo.class);
                addInfo.putExtra("DOCINFO", docInfo);
                startActivity(addInfo);
                return;
            }

            AsyncGetPickingOrderDocument.GetPickingOrderDocumentListener listener = response -> {
                if (getActivity() == null) {
                    return;
                }
                if (response.is_error()) {
                    showOrderError(response.get_error_message());
                    return;
                }

                Document document = null;
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                    document = gson.fromJson(response.get_response_string(), new TypeToken<Document>() {}.getType());
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "ServiceDocList->onServiceOrderDocumentReceived");
                }

                if (document == null || document.Head == null || document.Head.isEmpty() || document.Head.get(0) == null) {
                    showOrderError(getString(R.string.alert_box_picking_order_error_deserialization));
                    return;
                }

                try {
                    db.getPicking().deleteOrphanDocuments(docInfo);
                    if (db.getPicking().createPickingDocument(document, getActivity())) {
                        List<String> heads = new ArrayList<>();
                        heads.add(document.Head.get(0).Head);
                        List<Head> linked = db.getPicking().getPickingDocumentHeads(heads);

                        Intent addInfo = new Intent(getActivity(), ServiceDocAddInfo.class);
                        addInfo.putExtra("LINKED_DOCUMENT", (Serializable) linked);
                        addInfo.putExtra("DOCINFO", docInfo);
                        startActivity(addInfo);
                    } else {
                        throw new Exception(document.Head.get(0).Head);
                    }
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "ServiceDocList->createServiceOrder");
                    Head taken = new Head();
                    taken.set_head(document.Head.get(0).Head);
                    taken.set_docType(document.Head.get(0).DocType);
                    taken.set_firm(document.Head.get(0).Firm);
                    returnServiceOrder(taken);
                    showOrderError(CommonFunctions.getExceptionMessage(e));
                }
            };

            new AsyncGetPickingOrderDocument(getActivity(), listener, docInfo).execute(order);
        }

        private void showOrderError(String message) {
            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.service_doc_list_order_error_title))
                    .setMessage(getString(R.string.service_doc_list_order_error_message, message))
                    .setNeutralButton(R.string.ok, null)
                    .setCancelable(false)
                    .show();
        }

        private void lvDocumentsItemsClick(View view, int position) {
            Head head = (Head) lvDocuments.getItemAtPosition(position);
            if (head == null) {
                return;
            }
            if (head.get_status().compareTo(7) == 0) {
                db.activateCommissionDocument(head);
            }

            Intent addInfo = new Intent(view.getContext(), ServiceDocAddInfo.class);
            addInfo.putExtra("HEAD", head);
            addInfo.putExtra("DOCINFO", docInfo);
            try {
                List<String> linkedHeads = db.getPicking().getLinkedDocuments(head.get_head());
                if (linkedHeads != null) {
                    addInfo.putExtra("LINKED_DOCUMENT", (Serializable) db.getPicking().getPickingDocumentHeads(linkedHeads));
                }
                startActivity(addInfo);
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "ServiceDocList->lvDocumentsItemsClick");
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.alert_box_picking_order_get_linked_document_error_title)
                        .setMessage(MessageFormat.format(getString(R.string.alert_box_picking_order_get_linked_document_error_message), e.getMessage()))
                        .setNeutralButton(R.string.ok, null)
                        .show();
            }
        }

        public void refreshDocumentList() {
            if (db == null || lvDocuments == null) {
                return;
            }
            List<Head> headList = db.getAllDocuments(docInfo);
            listAdapter = new HeadDocArrayAdapter(getActivity(), headList != null ? headList : new ArrayList<>());
            lvDocuments.setAdapter(listAdapter);
            tvEmptyListMessage.setVisibility(listAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        }

        public void showDocumentInfo() {
            Intent viewDocument = new Intent(getActivity(), ViewDocumentInfo.class);
            viewDocument.putStringArrayListExtra("DETAILS", CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, null, null));
            startActivity(viewDocument);
        }
    }

    private static class HeadDocArrayAdapter extends ArrayAdapter<Head> {

        private final LayoutInflater inflater;

        HeadDocArrayAdapter(Context context, List<Head> list) {
            super(context, R.layout.lv_service_doc_list, R.id.lv_service_doc_list_tv_head, list);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_service_doc_list, parent, false);
            }
            Head item = getItem(position);

            TextView tvHead = convertView.findViewById(R.id.lv_service_doc_list_tv_head);
            TextView tvCustomerCode = convertView.findViewById(R.id.lv_service_doc_list_tv_customer_code);
            TextView tvCustomerTitle = convertView.findViewById(R.id.lv_service_doc_list_tv_customer_title);
            TextView tvDtCreation = convertView.findViewById(R.id.lv_service_doc_list_tv_dt_creation);

            tvHead.setText(item.get_head());
            // closed documents red, sent green, active blue
            if (item.get_status().intValue() == 2) {
                tvHead.setTextColor(Color.parseColor("#E5335C"));
            } else if (item.get_status().intValue() == 5) {
                tvHead.setTextColor(Color.parseColor("#44BB00"));
            } else {
                tvHead.setTextColor(Color.parseColor("#1592e6"));
            }
            if (item.get_customer() != null) {
                tvCustomerCode.setText(item.get_customer().get_code());
                tvCustomerTitle.setText(item.get_customer().get_name_full());
            } else {
                tvCustomerCode.setText("");
                tvCustomerTitle.setText("");
            }
            tvDtCreation.setText(item.get_dTCreation() != null ? IFC.DATE_MASK_UI.format(item.get_dTCreation()) : "");

            return convertView;
        }
    }
}
