/*
 * Lists the document heads of one document type, taken as a serialized DocInfo from the launching
 * intent's "DOCINFO" extra, and lets the user open, create or delete them. The activity hosts a
 * retained PlaceholderFragment tagged "POS_DOC_LIST" and keeps it in a static field, which the
 * static HeadDocArrayAdapter also reads to decide whether price columns are hidden. The fragment
 * loads heads through DbComm in refreshDocumentList when its activity is created and on every
 * resume, binds them with HeadDocArrayAdapter and totals their tax base and payable sums into the
 * footer. Creating a document or tapping a row starts PosDocAddInfo with the DocInfo, and a tap
 * also passes the chosen Head.
 */
package si.garleno;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.database.DbCommCashRegister;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

public class PosDocList extends AppCompatActivity {
    /**
     * Shared between the activity and the static adapter class; it is set on creation, recovered
     * by tag after recreation or when null, and cleared in onDestroy only by the activity that
     * owns it.
     */
    private static PlaceholderFragment mainFragment;

    @Override
    protected void attachBaseContext(Context base) {
        // The language-wrapped context is the one attached, so string and layout lookups made by
        // this activity, such as getString for dialog texts, resolve against it.
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_doc_list);
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        // The menu is inflated into the toolbar and the built-in title is hidden only when an
        // action bar exists; the fragment writes the document title into the toolbar_title
        // TextView instead.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.pos_doc_list);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The first creation adds a new fragment; after recreation the retained instance is looked
        // up by tag, so a second fragment is never added to the container.
        if (savedInstanceState == null) {
            mainFragment = new PlaceholderFragment();
            mainFragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mainFragment, "POS_DOC_LIST")
                    .commit();
        } else {
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_LIST");
        }
    }

    @Override
    protected void onDestroy() {
        // Only this activity's own fragment is released; a newer instance may already have set
        // the field.
        if (mainFragment != null && mainFragment.getActivity() == this)
            mainFragment = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the list becomes visible again, for example on return from PosDocAddInfo,
        // so a tracking service left running there is stopped here.
        turnGPSOff();
    }

    public void turnGPSOff() {
        // Falls back to a lookup by tag because onDestroy may have cleared the static field while
        // the fragment is still attached.
        DbComm db = new DbComm(this);
        if (mainFragment == null)
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_LIST");
        // doc setting 15136: GPS tracking enabled for this document type
        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.GPS_DOCUMENT_TAGGING, mainFragment.docInfo).getIValue() == 1) {
            // The service is stopped only when the setting's integer value is exactly 1 and an
            // intent for it has been stored in IFC.intentGPS.
            if (IFC.intentGPS != null)
                stopService(IFC.intentGPS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pos_doc_list, menu);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_create) {
            // The fragment is re-read by tag so the current activity's instance is used, not one a
            // destroyed activity left in the static field.
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_LIST");
            // document type 10009 requires an opened cash register
            if (mainFragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.MALOPRODAJA) {
                DbCommCashRegister dbCashRegister = new DbCommCashRegister(this, mainFragment.db);
                // Without an opened cash register no document is created; the user only hears a
                // notification sound and sees an alert.
                if (dbCashRegister.isCashRegisterOpened()) {
                    if (mainFragment != null)
                        mainFragment.CreateNewDocument();
                } else {
                    CommonFunctions.playDeviceSound(this, IFC.SOUND_TYPES.NOTIFICATION);
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.cash_register_closed_title))
                            .setMessage(getString(R.string.cash_register_closed_message))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                // The handler is empty, so the OK button only dismisses the
                                // dialog.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }

            } else {
                if (mainFragment != null)
                    mainFragment.CreateNewDocument();
            }
        } else if (id == android.R.id.home) {
            // GPS is stopped before leaving, and returning true keeps the home press from reaching
            // super.
            turnGPSOff();
            onBackPressed();
            return true;
        } else if (id == R.id.action_about) {
            // A separate local lookup is used here, so the info screen opens only when the tagged
            // fragment exists.
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_LIST");
            if (fragment != null)
                fragment.showDocumentInfo();
        }

        // The create and about actions also fall through to here and return whatever super
        // returns.
        return super.onOptionsItemSelected(item);
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Created in onActivityCreated; showDocumentInfo creates it itself when called earlier,
         * and the activity passes it to DbCommCashRegister.
         */
        DbComm db;
        /**
         * Stays null when the launching intent has no extras; every later database query and the
         * adapter's type check read it.
         */
        public DocInfo docInfo;

        public ListView lvDocuments;
        public TextView tvSumPrice;
        public TextView tvSumPriceWithTax;
        public TextView tvSumPriceTitle;
        private TextView tvPosEmptyListMessage;

        private PlaceholderFragment fragment = null;
        /**
         * Replaced by a new adapter on each refreshDocumentList call; the context menu reads its
         * head by the long-pressed position from it.
         */
        private ArrayAdapter<Head> listAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Because the instance is retained across configuration changes, onCreate runs only
            // when it is first created, so docInfo is read from the intent once.
            setRetainInstance(true);
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                docInfo = (DocInfo) extras.getSerializable("DOCINFO");
            }
            // The title is set only when the activity, the DocInfo and the action bar all exist;
            // String.valueOf turns a null title into the text "null".
            if (getActivity() != null)
                if (docInfo != null)
                    if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                        GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                        toolbar.setTitle((TextView) getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
                    }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_pos_doc_list, container, false);

            lvDocuments = (ListView) v.findViewById(R.id.pos_doc_list_lv_documents);
            tvSumPrice = v.findViewById(R.id.pos_doc_list_tv_sum_price);
            tvSumPriceWithTax = v.findViewById(R.id.pos_doc_list_tv_sum_price_with_tax);
            tvSumPriceTitle = v.findViewById(R.id.pos_doc_list_tv_summary);
            tvPosEmptyListMessage = v.findViewById(R.id.pos_doc_list_tv_empty_list_message);

            // Taps pass the row view and its position on, so the click handler can read the Head
            // from the list and use the row's context for the intent.
            lvDocuments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    lvDocumentsItemsClick(myView, myItemInt);
                }
            });

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            fragment = (PlaceholderFragment) getActivity().getSupportFragmentManager().findFragmentByTag("POS_DOC_LIST");
            // This must come after onCreateView has set the views, because refreshDocumentList
            // below needs both db and lvDocuments.
            db = new DbComm(getActivity());

            // document type 10001 shows no price sums
            if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM) {
                // Hiding tvSumPrice before the refresh also skips calculateHeadsSumPrice, which
                // runs only while that view is not GONE.
                tvSumPrice.setVisibility(View.GONE);
                tvSumPriceWithTax.setVisibility(View.GONE);
                tvSumPriceTitle.setVisibility(View.GONE);
            }
            // Long-pressing a row then opens the menu built in onCreateContextMenu.
            registerForContextMenu(lvDocuments);
            refreshDocumentList();
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {

            super.onCreateContextMenu(menu, v, menuInfo);
            menu.setHeaderTitle(getString(R.string.doc_head_list_menu_select_action));
            // The item id 1 given here is the case handled in onContextItemSelected.
            menu.add(1, 1, 0, getString(R.string.order_doc_head_list_menu_delete_head));
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            super.onContextItemSelected(item);
            switch (item.getItemId()) {
                case 1:
                    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    // Without menu info or an attached view there is no row to act on and no
                    // context for dialogs, so the event is reported as not handled.
                    if (menuInfo == null || getView() == null || getView().getContext() == null)
                        return false;
                    final Head head = listAdapter.getItem(menuInfo.position);
                    ArrayList<Head> headList = new ArrayList<Head>();
                    // All current adapter items are copied so the head at position 0 can be
                    // compared with the selected one.
                    for (int i = 0; i < lvDocuments.getCount(); i++)
                        headList.add((Head) lvDocuments.getAdapter().getItem(i));

                    // only the latest, active head may be deleted
                    if (head.get_head().equals(headList.get(0).get_head())) {
                        if (head.get_status() == IFC.DOCUMENT_STATUS.ACTIVE) {
                            if (db != null) {
                                // A head with no positions is deleted after a single confirmation;
                                // otherwise the second dialog must first remove its positions.
                                if (db.getPositionsCountForHead(head) == 0) {
                                    CommonFunctions.playDeviceSound(this.getActivity(), IFC.SOUND_TYPES.WARNING);
                                    // Show dialog
                                    new AlertDialog.Builder(getView().getContext())
                                            .setTitle(getString(R.string.doc_head_list_context_menu_delete_head_title))
                                            .setMessage(getString(R.string.doc_head_list_context_menu_delete_head_message) + head.get_head() + "?")
                                            .setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    deleteHead(head);
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.cancel), null)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                } else {
                                    CommonFunctions.playDeviceSound(this.getActivity(), IFC.SOUND_TYPES.WARNING);
                                    // Show dialog
                                    new AlertDialog.Builder(getView().getContext())
                                            .setTitle(getString(R.string.doc_head_list_context_menu_delete_head_title))
                                            .setMessage(getString(R.string.doc_head_list_context_menu_delete_head_message_positions) + head.get_head() + "?")
                                            .setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    PosDocPositionCommon posCommon = new PosDocPositionCommon(getActivity(), head, docInfo);
                                                    // Positions are deleted only after these permission
                                                    // checks pass, and the head is deleted only if
                                                    // deleteAllPosPositions reports success, so a
                                                    // failure leaves both in place.
                                                    if (posCommon.deleteAllPositionsPermissionChecks()) {
                                                        DbReturnObject dbReturnObject = db.deleteAllPosPositions(head, docInfo);
                                                        if (dbReturnObject.is_success())
                                                            deleteHead(head);
                                                    }
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.cancel), null)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                }
                            }
                        } else
                            showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_not_active_message));
                    } else
                        showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_not_latest_message));

                    // The event counts as handled even when a refusal dialog was shown or db was
                    // null.
                    return true;
            }
            return false;
        }

        /**
         * The list is rebuilt whether or not the delete succeeded, so it always shows what the
         * database now holds.
         */
        private void deleteHead(Head head) {
            boolean isHeadDeleted = db.deleteHead(head, docInfo);
            if (!isHeadDeleted) {
                CommonFunctions.ShowAlertDialogDeletingHeadUnsuccessful(getActivity());
            }
            refreshDocumentList();
        }

        private void showAlertDialogOnCantDeleteHead(String reason) {
            CommonFunctions.ShowAlertDialogDeletingHeadNotAllowed(getActivity(), reason);
        }

        protected void CreateNewDocument() {
            // Unlike lvDocumentsItemsClick, no HEAD extra is put, so PosDocAddInfo receives only
            // the DocInfo.
            Intent posDocAddInfo = new Intent(getActivity(), PosDocAddInfo.class);
            posDocAddInfo.putExtra("DOCINFO", docInfo);
            startActivity(posDocAddInfo);
        }

        private void lvDocumentsItemsClick(View myView, int myItemInt) {
            if (lvDocuments != null) {
                // getItemAtPosition reads from the adapter currently set on the list, which
                // refreshDocumentList replaces.
                Head head = (Head) lvDocuments.getItemAtPosition(myItemInt);
                if (head != null) {
                    // check if commission doc and change status to new
                    if (head.get_status().compareTo(7) == 0) {
                        // activateCommissionDocument runs before the viewer starts, so it has
                        // already run when PosDocAddInfo receives this head.
                        db.activateCommissionDocument(head);
                    }

                    Intent posDocumentViewer = new Intent(myView.getContext(), PosDocAddInfo.class);
                    posDocumentViewer.putExtra("HEAD", head);
                    posDocumentViewer.putExtra("DOCINFO", docInfo);
                    startActivity(posDocumentViewer);
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Together with the call in onActivityCreated the list loads twice on first display;
            // later resumes pick up changes made in other screens.
            refreshDocumentList();
        }


        /**
         * Metoda refreshira listo aktivnih dokumentov (osvežuje seznam aktivnih dokumentov, za prikaz uporabi aktivni DocInfo objekt trenutne forme).
         */
        public void refreshDocumentList() {
            // A new adapter is built from a fresh query each time instead of updating the old one.
            List<Head> headList = db.getAllDocuments(docInfo);
            listAdapter = new HeadDocArrayAdapter(getActivity(), headList);
            lvDocuments.setAdapter(listAdapter);
            // With no heads the message is shown and set as the list's empty view; otherwise it is
            // hidden and the list background resource is cleared.
            if (listAdapter.isEmpty()) {
                tvPosEmptyListMessage.setVisibility(View.VISIBLE);
                lvDocuments.setEmptyView(tvPosEmptyListMessage);
            } else {
                tvPosEmptyListMessage.setVisibility(View.GONE);
                lvDocuments.setBackgroundResource(0);
            }
            // The totals follow the footer's visibility, so document types whose sums were hidden
            // in onActivityCreated never calculate them.
            if (tvSumPrice.getVisibility() != View.GONE)
                calculateHeadsSumPrice(headList);
        }

        public void calculateHeadsSumPrice(List<Head> headList) {
            // kalkulacija skupne vrednosti glav
            if (headList != null && headList.size() > 0) {
                BigDecimal sum = BigDecimal.ZERO;
                BigDecimal sumWithTax = BigDecimal.ZERO;
                for (Head tempHead : headList) {
                    // The same Head objects back the adapter built in refreshDocumentList, so the
                    // sum values set here are the ones the rows read.
                    CommonFunctions.recalculatePrices(db, docInfo, tempHead, db.getPosDocPositions(tempHead));
                    if (tempHead.getPriceSumValues() != null && tempHead.getPriceSumValues().get_sumPriceForPay() != null) {
                        sum = sum.add(tempHead.getPriceSumValues().get_sumTaxBase());
                        sumWithTax = sumWithTax.add(tempHead.getPriceSumValues().get_sumPriceForPay());
                    }
                }
                tvSumPrice.setText(String.valueOf(sum));
                tvSumPriceWithTax.setText(String.valueOf(sumWithTax));
            } else {
                // A null or empty list shows zero in both totals.
                tvSumPrice.setText(String.valueOf(BigDecimal.ZERO));
                tvSumPriceWithTax.setText(String.valueOf(BigDecimal.ZERO));
            }
        }

        public void showDocumentInfo() {
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);
            if (db == null)
                db = new DbComm(getActivity());
            // The document details are passed to ViewDocumentInfo as a string list under the
            // "DETAILS" key.
            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, null, null);
            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);
        }
    }



    /*
     * **************************** POSDOCARRAYADAPTER **************************************
     */

    private static class HeadDocViewHolder {
        /**
         * Holds a row's child views so a recycled row can be rebound without calling findViewById
         * again.
         */
        private TextView _tvHead;
        private TextView _tvCustomerCode;
        private TextView _tvCustomerTitle;
        private TextView _tvDtCreation;
        private TextView _tvPriceSum;
        private TextView _tvPriceSumWithTax;

        public HeadDocViewHolder() { }

        /******** Setters & Getters ********/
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

        public TextView get_tvPriceSumWithTax() {
            return _tvPriceSumWithTax;
        }

        public void set_tvPriceSumWithTax(TextView _tvPriceSumWithTax) {
            this._tvPriceSumWithTax = _tvPriceSumWithTax;
        }

        /******** Setters & Getters (END) ********/
    }

    private static class HeadDocArrayAdapter extends ArrayAdapter<Head> {
        private LayoutInflater inflater;

        public HeadDocArrayAdapter(Context context, List<Head> stockList) {
            // The layout and text view ids satisfy the ArrayAdapter constructor, but getView is
            // overridden, so the base class never binds rows itself.
            super(context, R.layout.lv_pos_doc_list, R.id.lv_pos_doc_list_tv_head, stockList);
            // Cache the LayoutInflate to avoid asking for a new
            // one each time.
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Glava dokumenta na dani poziciji
            Head head = getItem(position);

            // Only tvPriceSumTitle starts as null; it is found only when a row is inflated and is
            // not kept in the holder, so on recycled rows it stays null.
            TextView tvHead, tvCustomerCode, tvCustomerTitle, tvDtCreation, tvPriceSum, tvPriceSumWithTax, tvPriceSumTitle = null;

            // Check if an existing view is being reused, otherwise inflate the
            // view
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_pos_doc_list,
                        parent, false);

                tvHead = (TextView) convertView.findViewById(R.id.lv_pos_doc_list_tv_head);
                tvCustomerCode = (TextView) convertView.findViewById(R.id.lv_pos_doc_list_tv_customer_code);
                tvCustomerTitle = (TextView) convertView.findViewById(R.id.lv_pos_doc_list_tv_customer_title);
                tvDtCreation = (TextView) convertView.findViewById(R.id.lv_pos_doc_list_tv_dt_creation);
                tvPriceSum = (TextView) convertView.findViewById(R.id.lv_pos_doc_list_tv_price_sum_value);
                tvPriceSumWithTax = (TextView) convertView.findViewById(R.id.lv_pos_doc_list_tv_price_sum_with_tax_value);
                tvPriceSumTitle = (TextView) convertView.findViewById(R.id.lv_pos_doc_list_tv_price_sum_text);

                HeadDocViewHolder headDocVH = new HeadDocViewHolder();
                headDocVH.set_tvCustomerCode(tvCustomerCode);
                headDocVH.set_tvCustomerTitle(tvCustomerTitle);
                headDocVH.set_tvPriceSum(tvPriceSum);
                headDocVH.set_tvPriceSumWithTax(tvPriceSumWithTax);
                headDocVH.set_tvDtCreation(tvDtCreation);
                headDocVH.set_tvHead(tvHead);

                // The holder is attached to the row so the else branch can take the views back
                // when the row is reused.
                convertView.setTag(headDocVH);
            } else {
                HeadDocViewHolder viewHolder = (HeadDocViewHolder) convertView.getTag();

                tvHead = viewHolder.get_tvHead();
                tvCustomerCode = viewHolder.get_tvCustomerCode();
                tvCustomerTitle = viewHolder.get_tvCustomerTitle();
                tvDtCreation = viewHolder.get_tvDtCreation();
                tvPriceSum = viewHolder.get_tvPriceSum();
                tvPriceSumWithTax = viewHolder.get_tvPriceSumWithTax();
            }

            tvHead.setText(head.get_head());
            // set color for status
            if (head.get_status() == IFC.DOCUMENT_STATUS.CLOSED)
                tvHead.setTextColor(Color.parseColor("#E5335C")); // RED
            else if (head.get_status() == IFC.DOCUMENT_STATUS.SENT) {
                tvHead.setTextColor(Color.parseColor("#44BB00")); // GREEN
            } else
                tvHead.setTextColor(Color.parseColor("#1592e6")); // BLUE

            tvCustomerCode.setText(head.get_customer().get_code());
            tvCustomerTitle.setText(head.get_customer().get_name_full());
            // The creation time is formatted with the shared IFC.DATE_MASK_UI format.
            tvDtCreation.setText(IFC.DATE_MASK_UI.format(head.get_dTCreation()));
            // A missing sum object or value is shown as zero rather than leaving the previous
            // row's text in a recycled view.
            tvPriceSum.setText(String.valueOf(head.getPriceSumValues() != null && head.getPriceSumValues().get_sumTaxBase() != null
                    ? head.getPriceSumValues().get_sumTaxBase() : BigDecimal.ZERO));
            tvPriceSumWithTax.setText(String.valueOf(head.getPriceSumValues() != null && head.getPriceSumValues().get_sumPriceForPay() != null
                    ? head.getPriceSumValues().get_sumPriceForPay() : BigDecimal.ZERO));
            // The document type is read through the static mainFragment. Views are never set back
            // to VISIBLE, which relies on every row of one list sharing the same type.
            if (mainFragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM) {
                tvPriceSum.setVisibility(View.GONE);
                tvPriceSumWithTax.setVisibility(View.GONE);
                if (tvPriceSumTitle != null)
                    tvPriceSumTitle.setVisibility(View.GONE);
            }

            // The reused or newly inflated row is returned with all of its fields rebound for this
            // position.
            return convertView;
        }
    }
}
