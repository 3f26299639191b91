/*
 * Shows the warehouse transfer document heads for the DocInfo passed in the launching intent. It
 * also shows the summed tax base of those heads and lets the user open a head, create a new one,
 * or delete the newest head. onCreate adds one retained PlaceholderFragment under a fixed tag. The
 * fragment reads the DOCINFO extra, loads heads through DbComm.getAllDocuments into a
 * HeadDocArrayAdapter, and recomputes the sum on every refresh. The static mainFragment is state
 * shared with the adapter, which reads the fragment's docInfo and db to decide whether each row
 * shows the customer. The db field is only set in onActivityCreated or showDocumentInfo, so until
 * then rows skip that customer check.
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
import android.widget.LinearLayout;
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
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * Hosts the toolbar and a single list fragment; toolbar actions are forwarded to the fragment
 * found by its tag.
 */
public class WarehouseTransferDocList extends AppCompatActivity {

    /**
     * Static so the static nested adapter can read the fragment's docInfo and db; set on first
     * creation, looked up by tag in turnGPSOff when null, and looked up again when create is
     * chosen.
     */
    private static PlaceholderFragment mainFragment;

    /**
     * Wraps the base context with the language setting before passing it to super, so resources
     * loaded by this activity use that language; MultiDex is installed here, before onCreate runs.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context c = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(c);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain top_toolbar, toolbar_title and the container view that the
        // fragment is added to below.
        setContentView(R.layout.activity_sale_doc_list);

        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        // The toolbar menu, up arrow and hidden default title are only set when the toolbar became
        // the support action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.warehouse_transfer_doc_list);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Only on first creation; after a configuration change the retained fragment comes back
        // under the same tag, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            mainFragment = new PlaceholderFragment();
            mainFragment.setHasOptionsMenu(true);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, mainFragment, "WAREHOUSE_TRANSFER_DOC_LIST")
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning to this list stops GPS tracking when the setting
        // asks for it.
        turnGPSOff();
    }

    /**
     * Stops the GPS service only when the GPS document tagging setting for the fragment's docInfo
     * has the integer value 1 and a GPS intent has been stored; otherwise GPS is left as it is.
     */
    private void turnGPSOff() {
        // Ce je nastavitev 15136 nastavljena na 1, izklopim GPS servis
        DbComm db = new DbComm(this);
        // The static reference can be null here, for example after the activity was recreated, so
        // it is recovered from the fragment manager by tag.
        if (mainFragment == null)
            mainFragment = (PlaceholderFragment) getSupportFragmentManager()
                    .findFragmentByTag("WAREHOUSE_TRANSFER_DOC_LIST");
        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.GPS_DOCUMENT_TAGGING, mainFragment.docInfo).getIValue() == 1) {
            if (IFC.intentGPS != null) {
                stopService(IFC.intentGPS);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.warehouse_transfer_doc_list, menu);
        return true;
    }

    /**
     * Create asks the fragment to open a new document, home stops GPS and goes back, and about
     * opens the document info screen; create and about still fall through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_create) {
            // Refreshes the static reference first, so the call reaches the fragment that is
            // currently attached.
            mainFragment = (PlaceholderFragment) getSupportFragmentManager()
                    .findFragmentByTag("WAREHOUSE_TRANSFER_DOC_LIST");
            if (mainFragment != null) {
                mainFragment.CreateNewDocument();
            }

        } else if (id == android.R.id.home) {
            turnGPSOff();
            onBackPressed();
            return true;
        }

        if (id == R.id.action_about) {
            PlaceholderFragment mRetainedFragment;
            mRetainedFragment = (PlaceholderFragment) getSupportFragmentManager()
                    .findFragmentByTag("WAREHOUSE_TRANSFER_DOC_LIST");
            if (mRetainedFragment != null) {
                mRetainedFragment.showDocumentInfo();
            }

        }

        // Reached for create, about and any other item; only home returns early with true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        private TextView tvSaleEmptyListMessage;
        /**
         * Shows the summed tax base of all listed heads; written only by calculateHeadsSumPrice.
         */
        public TextView tvSumPrice;
        public TextView tvSumPriceTitle;
        public ListView lvDocuments;
        /**
         * Read from the DOCINFO extra in onCreate; passed to every database call and forwarded to
         * each screen opened from this list.
         */
        public DocInfo docInfo;
        /**
         * Replaced on every refresh; the context menu reads the long-pressed head from it by
         * position.
         */
        private ArrayAdapter<Head> listAdapter;
        /**
         * Created in onActivityCreated, or in showDocumentInfo when still null; the adapter also
         * reads it through the static mainFragment.
         */
        DbComm db;

        public PlaceholderFragment() {
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this instance, with its docInfo and db, across configuration changes, which is
            // why the activity only adds it when there is no saved state.
            setRetainInstance(true);

            // Dobimo argumente iz intenta klicoce aktivnosti
            Bundle extras = getActivity().getIntent().getExtras();
            // Without extras docInfo stays null and the toolbar title below is not set.
            if (extras != null)
                docInfo = (DocInfo) extras.getSerializable("DOCINFO");

            if (getActivity() != null && docInfo != null) {
                ActionBar supportActionBar =
                        ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (supportActionBar != null) {
                    GarlenoToolbar toolbar =
                            (GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar);
                    TextView tvToobarTitle =
                            (TextView) getActivity().findViewById(R.id.toolbar_title);
                    // Concatenation turns the document title into a String for the custom
                    // toolbar's setTitle.
                    toolbar.setTitle(tvToobarTitle, docInfo.get_docTitle() + "");
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_warehouse_transfer_doc_list, container, false);
            lvDocuments = (ListView) v.findViewById(R.id.warehouse_transfer_doc_list_lv_documents);
            tvSaleEmptyListMessage = (TextView) v.findViewById(R.id.warehouse_transfer_doc_list_tv_empty_list_message);
            tvSumPrice = (TextView) v.findViewById(R.id.warehouse_transfer_doc_list_tv_sum_price);
            tvSumPriceTitle = (TextView) v.findViewById(R.id.warehouse_transfer_doc_list_tv_summary);

            // A tap opens the tapped head; long-press is handled separately by the context menu
            // registered later.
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
            // Created before the first refresh and before the context menu can be opened, both of
            // which use it.
            db = new DbComm(getActivity());
            registerForContextMenu(lvDocuments);
            refreshDocumentList();

        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            menu.setHeaderTitle(getString(R.string.doc_head_list_menu_select_action));
            // Group 1 and item id 1; onContextItemSelected matches this id in case 1.
            menu.add(1, 1, 0, getString(R.string.order_doc_head_list_menu_delete_head));
        }

        /**
         * Deletion is allowed only for the first head in the list with status 1. A head without
         * positions is deleted after one confirmation; otherwise the positions are deleted after
         * permission checks, and the head only if that succeeded.
         */
        @Override
        public boolean onContextItemSelected(MenuItem item) {
            // The result of super is not used; this method decides the return value itself.
            super.onContextItemSelected(item);
            switch (item.getItemId()) {
                case 1:
                    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    // Without menu info or an attached view nothing is shown and the method falls
                    // through to return false.
                    if (menuInfo != null && getView() != null && getView().getContext() != null) {
                        final Head head = listAdapter.getItem(menuInfo.position);
                        //pred klicem preverim ali je head najnovejsi.
                        ArrayList<Head> headList = new ArrayList<>();
                        // Copies every row from the list adapter so the pressed head can be
                        // compared with the first entry, which is treated as the newest.
                        for(int i = 0;i < lvDocuments.getCount(); i++){
                            headList.add((Head) lvDocuments.getAdapter().getItem(i));
                        }
                        // Example: with heads listed as A then B, long-pressing B fails this check
                        // and shows the not-latest reason; pressing A goes on to the status check.
                        if(head.get_head().equals(headList.get(0).get_head())){

                            // Any status other than 1 shows the not-active reason instead of a
                            // dialog.
                            if (head.get_status().intValue() == 1) {
                                if (db != null) {
                                    // Zero positions means only the head needs removing, so the
                                    // plain delete message is used.
                                    if (db.getPositionsCountForHead(head) == 0) {
                                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                                        new AlertDialog.Builder(getView().getContext())
                                                .setTitle(getString(R.string.doc_head_list_context_menu_delete_head_title))
                                                .setMessage(getString(R.string.doc_head_list_context_menu_delete_head_message) + head.get_head() + "?")
                                                .setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        deleteHead(head);
                                                    }
                                                })
                                                .setNegativeButton(getString(R.string.cancel),
                                                        null)
                                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                                    } else { // ce ima glava se pozicije, vprasam, ali zeli zbrisati tudi te pozicije
                                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                                        new AlertDialog.Builder(getView().getContext())
                                                .setTitle(getString(R.string.doc_head_list_context_menu_delete_head_title))
                                                .setMessage(getString(R.string.doc_head_list_context_menu_delete_head_message_positions) + head.get_head() + "?")
                                                .setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        SaleDocPositionCommon saleCommon = new SaleDocPositionCommon(getActivity(), head, docInfo);
                                                        // If the permission checks fail, or deleting the
                                                        // positions fails, the dialog closes and the head
                                                        // stays in the list.
                                                        if (saleCommon.deleteAllPositionsPermissionChecks()) {
                                                            DbReturnObject dbReturnObject = db.getSale().deleteAllSalePositions(head, docInfo);
                                                            if (dbReturnObject.is_success()) {
                                                                deleteHead(head);
                                                            }
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(getString(R.string.cancel),
                                                        null)
                                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                                    }
                                }
                            } else {
                                showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_not_active_message));
                            }
                        }else{
                            // Izpisem, da glava ni najnovejsa
                            showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_not_latest_message));
                        }
                        // The item counts as handled even when a refusal dialog was shown instead
                        // of a delete prompt.
                        return true;
                    }
                    break;
            }
            return false;
        }

        /**
         * For each head, the position prices are calculated so that the head's sum values are
         * filled, and then its tax base is added. Heads with null sums are skipped, so tax bases
         * 10.00, null and 5.50 give 15.50. A null or empty list shows zero.
         */
        public void calculateHeadsSumPrice(List<Head> headList) {
            DbComm db = new DbComm(getActivity());
            PriceCalculation priceCalculation = new PriceCalculation();
            if (headList != null && headList.size() > 0) {
                BigDecimal sum = BigDecimal.ZERO;
                for (Head tempHead : headList) {
                    //IZRACUN POZICIJ ZA HEAD DA SE PODATKI POLNIJO V GLAVO!
                    priceCalculation.getPositionPrices(db.getSale().getSaleDocPositions(tempHead), tempHead
                            ,db.getERPId(docInfo.get_firm()), getActivity().getApplicationContext());

                    if (tempHead.getPriceSumValues() != null && tempHead.getPriceSumValues().get_sumTaxBase() != null)
                        sum = sum.add(tempHead.getPriceSumValues().get_sumTaxBase());
                }
                tvSumPrice.setText(CommonFunctions.getFormatedValue(sum));
            } else {
                tvSumPrice.setText(CommonFunctions.getFormatedValue(BigDecimal.ZERO));
            }
        }

        /**
         * The list is refreshed whether or not deletion succeeded, so the screen always reflects
         * what the database holds.
         */
        private void deleteHead(Head head) {
            boolean success = db.deleteHead(head, docInfo);
            if (!success)
                CommonFunctions.ShowAlertDialogDeletingHeadUnsuccessful(getActivity());

            refreshDocumentList();
        }

        private void showAlertDialogOnCantDeleteHead(String reason) {
            CommonFunctions.ShowAlertDialogDeletingHeadNotAllowed(getActivity(), reason);
        }

        /**
         * Unlike a row tap, only DOCINFO is passed, with no HEAD extra.
         */
        void CreateNewDocument() {

            Intent warehouseTransferDocAddInfo = new Intent (getActivity(), WarehouseTransferDocAddInfo.class);
            warehouseTransferDocAddInfo.putExtra("DOCINFO", this.docInfo);

            startActivity(warehouseTransferDocAddInfo);
        }

        /**
         * A head with status 7 is first passed to activateCommissionDocument; every head is then
         * opened in the add-info screen with both HEAD and DOCINFO.
         */
        private void lvDocumentsItemsClick(View myView, int myItemInt) {

            Head head = (Head) lvDocuments.getItemAtPosition(myItemInt);
            if (head != null) {

                if (head.get_status().compareTo(Integer.valueOf(7)) == 0) {
                    DbComm db = new DbComm(this.getActivity());
                    db.activateCommissionDocument(head);
                }

                Intent warehouseTransferDocAddInfo = new Intent(myView.getContext(), WarehouseTransferDocAddInfo.class);
                warehouseTransferDocAddInfo.putExtra("HEAD", head);
                warehouseTransferDocAddInfo.putExtra("DOCINFO", this.docInfo);

                startActivity(warehouseTransferDocAddInfo);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads after returning from a launched screen, so new, changed or deleted heads
            // appear; on first display this runs right after the reload in onActivityCreated.
            refreshDocumentList();
        }

        /**
         * Builds a new adapter from the database each time instead of updating the old one, then
         * updates the empty message and the tax base sum from the same list.
         */
        public void refreshDocumentList() {
            DbComm db = new DbComm(this.getActivity());

            List<Head> headList = db.getAllDocuments(this.docInfo);
            listAdapter = new HeadDocArrayAdapter(getActivity(), headList);
            lvDocuments.setAdapter(listAdapter);

            if (listAdapter.isEmpty()) {
                tvSaleEmptyListMessage.setVisibility(View.VISIBLE);
                // With the message as empty view, the ListView hides itself and shows the message
                // whenever the adapter has no rows.
                lvDocuments.setEmptyView(tvSaleEmptyListMessage);
            } else {
                tvSaleEmptyListMessage.setVisibility(View.GONE);
                // Clears any background resource on the list while it has rows.
                lvDocuments.setBackgroundResource(0);
            }
            // Posodobimo sestevek cen, glede na aktiven list heads
            calculateHeadsSumPrice(headList);
        }


        /**
         * The details are collected as a list of strings from CommonFunctions and handed to
         * ViewDocumentInfo under the DETAILS key.
         */
        public void showDocumentInfo() {
            Intent i = new Intent(this.getActivity(), ViewDocumentInfo.class);
            // This can run before onActivityCreated has set db, so it is created here when
            // missing.
            if (db == null)
                db = new DbComm(this.getActivity());
            ArrayList<String> extraData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, null, null);
            i.putStringArrayListExtra("DETAILS", extraData);
            startActivity(i);
        }

    }

    /**
     * Stored as a recycled row's tag so that rebinding reuses the row's views without calling
     * findViewById again.
     */
    private static class HeadDocViewHolder {
        private TextView _tvHead;
        private LinearLayout _llCustomer;
        private TextView _tvCustomerCode;
        private TextView _tvCustomerTitle;
        private TextView _tvReceiveWarehouseTitle;
        private TextView _tvIssueWarehouseTitle;
        private TextView _tvDtCreation;

        public HeadDocViewHolder () {
        }

        public TextView get_tvHead() {
            return _tvHead;
        }

        public void set_tvHead(TextView _tvHead) {
            this._tvHead = _tvHead;
        }

        public LinearLayout get_llCustomer() {
            return _llCustomer;
        }

        public void set_llCustomer(LinearLayout _llCustomer) {
            this._llCustomer = _llCustomer;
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

        public TextView get_tvReceiveWarehouseTitle() {
            return _tvReceiveWarehouseTitle;
        }

        public void set_tvReceiveWarehouseTitle(TextView _tvReceiveWarehouseTitle) {
            this._tvReceiveWarehouseTitle = _tvReceiveWarehouseTitle;
        }

        public TextView get_tvIssueWarehouseTitle() {
            return _tvIssueWarehouseTitle;
        }

        public void set_tvIssueWarehouseTitle(TextView _tvIssueWarehouseTitle) {
            this._tvIssueWarehouseTitle = _tvIssueWarehouseTitle;
        }

        public TextView get_tvDtCreation() {
            return _tvDtCreation;
        }

        public void set_tvDtCreation(TextView _tvDtCreation) {
            this._tvDtCreation = _tvDtCreation;
        }
    }

    private static class HeadDocArrayAdapter extends ArrayAdapter<Head> {

        private LayoutInflater inflater;

        public HeadDocArrayAdapter(Context context, List<Head> stockList) {
            // The layout and head text id are given to ArrayAdapter, but getView below inflates
            // and binds the row itself.
            super(context, R.layout.lv_warehouse_transfer_doc_list, R.id.lv_warehouse_transfer_doc_list_tv_head, stockList);
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(context);
        }

        /**
         * Reuses a recycled row when given one. It then fills the head text, a status colour, the
         * optional customer block, both warehouse names and the creation date.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Dobim aktualen objekt
            Head head = getItem(position);
            TextView tvHead;
            LinearLayout llCustomer;
            TextView _tvCustomerCode;
            TextView _tvCustomerTitle;
            TextView _tvIssueWarehouseTitle;
            TextView _tvReceiveWarehouseTitle;
            TextView _tvDtCreation;

            // A new row: look up each view once and store them in a holder set as the row's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_warehouse_transfer_doc_list, parent, false);

                tvHead = (TextView) convertView.findViewById(R.id.lv_warehouse_transfer_doc_list_tv_head);
                llCustomer = (LinearLayout) convertView.findViewById(R.id.lv_warehouse_transfer_doc_list_ll_customer);
                _tvCustomerCode = (TextView) convertView.findViewById(R.id.lv_warehouse_transfer_doc_list_tv_customer_code);
                _tvCustomerTitle = (TextView) convertView.findViewById(R.id.lv_warehouse_transfer_doc_list_tv_customer_title);
                _tvIssueWarehouseTitle = (TextView) convertView.findViewById(R.id.lv_warehouse_transfer_doc_list_tv_issue_warehouse_title);
                _tvReceiveWarehouseTitle = (TextView) convertView.findViewById(R.id.lv_warehouse_transfer_doc_list_tv_receive_warehouse_title);
                _tvDtCreation = (TextView) convertView.findViewById(R.id.lv_warehouse_transfer_doc_list_tv_dt_creation);

                HeadDocViewHolder headDocVH = new HeadDocViewHolder();
                headDocVH.set_llCustomer(llCustomer);
                headDocVH.set_tvCustomerCode(_tvCustomerCode);
                headDocVH.set_tvCustomerTitle(_tvCustomerTitle);
                headDocVH.set_tvIssueWarehouseTitle(_tvIssueWarehouseTitle);
                headDocVH.set_tvReceiveWarehouseTitle(_tvReceiveWarehouseTitle);
                headDocVH.set_tvDtCreation(_tvDtCreation);
                headDocVH.set_tvHead(tvHead);
                convertView.setTag(headDocVH);
            } else {
                // A recycled row: take the views from the holder stored on first inflation.
                HeadDocViewHolder viewHolder = (HeadDocViewHolder) convertView.getTag();
                tvHead = viewHolder.get_tvHead();
                llCustomer = viewHolder.get_llCustomer();
                _tvCustomerCode = viewHolder.get_tvCustomerCode();
                _tvCustomerTitle = viewHolder.get_tvCustomerTitle();
                _tvIssueWarehouseTitle = viewHolder.get_tvIssueWarehouseTitle();
                _tvReceiveWarehouseTitle = viewHolder.get_tvReceiveWarehouseTitle();
                _tvDtCreation = viewHolder.get_tvDtCreation();
            }

            tvHead.setText(head.get_head());

            // Nastavim barvo teksta GLAVE glede na status
            if (head.get_status().intValue() == 2) {
                tvHead.setTextColor(Color.parseColor("#E5335C"));
            } else if (head.get_status().intValue() == 5) {
                tvHead.setTextColor(Color.parseColor("#44BB00"));
            } else {
                tvHead.setTextColor(Color.parseColor("#1592e6"));
            }

            // Nastavim vidnost layouta za partnerja in pripisem se vrednosti kode in naziva partnerja
            if (mainFragment != null && mainFragment.docInfo != null && mainFragment.db != null) {
                // The setting is read from the database for every bound row; the value 1 shows the
                // customer code and full name.
                if (mainFragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_CUSTOMER_SELECT_ON_WAREHOUSE_TRANSFER, mainFragment.docInfo).getIValue() == 1) {
                    llCustomer.setVisibility(View.VISIBLE);
                    _tvCustomerCode.setText(head.get_customer().get_code());
                    _tvCustomerTitle.setText(head.get_customer().get_name_full());
                } else {
                    llCustomer.setVisibility(View.GONE);
                }
            }

            _tvIssueWarehouseTitle.setText(head.get_sourceWarehouseName());
            _tvReceiveWarehouseTitle.setText(head.get_destinationWarehouseName());
            // The creation date is formatted with the shared UI date mask.
            _tvDtCreation.setText(IFC.DATE_MASK_UI.format(head.get_dTCreation()));

            return convertView;
        }
    }
}
