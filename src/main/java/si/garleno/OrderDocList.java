/*
 * Shows the list of order document heads for one document type and lets the user open, create or
 * delete them. The document type arrives as a serialized DocInfo in the intent's DOCINFO extra.
 * The activity hosts one fragment under the tag ORDERDOCLIST and looks it up by that tag whenever
 * it needs the fragment's docInfo or actions. The fragment reads document settings through DbComm
 * and builds a new HeadDocArrayAdapter on each refresh. When the total view is shown, it also sums
 * the tax base of every head. Tapping a row or the create action starts OrderDocAddInfo, and a
 * long press offers deleting the newest active head.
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
import android.view.WindowManager;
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
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * This is an activity of order list
 */
public class OrderDocList extends AppCompatActivity {

    /**
     * Cached reference to the hosted fragment. It is assigned in onCreate only on a fresh start,
     * so turnGPSOff and the menu handler fall back to a lookup by the ORDERDOCLIST tag.
     */
    PlaceholderFragment mainFragment;

    Boolean test = Boolean.valueOf(true);

    @Override
    protected void attachBaseContext(Context base) {
        // The language-wrapped context is the one handed to super, so resources of this activity
        // resolve through it.
        base = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_doc_list);

        // The same GarlenoToolbar serves as the support action bar here, and the fragment later
        // uses it to set the document title text.
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.order_doc_list);
            //no title on actionbar, only logo
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // On recreation the framework restores the fragment itself, so adding it again would put a
        // second copy in the container. In that case mainFragment stays null until it is looked up
        // by tag.
        if (savedInstanceState == null) {
            mainFragment = new PlaceholderFragment();
            // Lets the fragment take part in the options menu of the activity.
            mainFragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mainFragment, "ORDERDOCLIST")
                    .commit();
        }
        // Slide animations for entering this screen, followed by keeping the soft keyboard hidden
        // when it opens.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example when coming back from OrderDocAddInfo.
        // The GPS service is therefore checked each time the list becomes visible again.
        turnGPSOff();
    }

    // ustavi GPS service
    public void turnGPSOff(){
        DbComm db = new DbComm(this);
        // The GPS setting is read per document type from mainFragment.docInfo. The fragment must
        // be found, by tag if the field is empty, and its onCreateView must already have read
        // DOCINFO from the intent.
        if (mainFragment==null){
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDERDOCLIST");
        }
        // The service is stopped only when GPS tagging is on for this document type (setting value
        // 1) and IFC.intentGPS holds an intent; otherwise nothing happens.
        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.GPS_DOCUMENT_TAGGING, mainFragment.docInfo).getIValue() == 1 && IFC.intentGPS != null){
            // Ustavi GPS
            stopService(IFC.intentGPS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_doc_list, menu);
        // Inflates the same menu resource that onCreate also inflated into the toolbar; returning
        // true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The create action is handed to the fragment, which owns docInfo. It does not return
        // early, so the result comes from super.
        if (id == R.id.action_create){
            mainFragment =
                    (PlaceholderFragment)getSupportFragmentManager().findFragmentByTag("ORDERDOCLIST");
            if (mainFragment != null) {
                mainFragment.btnOdlOrderDocNewOnClick();
            }
        }else if (id == R.id.action_about){
            // Document info is built by the fragment, which is found by tag because mainFragment
            // may be unset after recreation.
            PlaceholderFragment fragment = (PlaceholderFragment)
                    getSupportFragmentManager().findFragmentByTag("ORDERDOCLIST");
            fragment.ShowDocumentInfo();
            return true;
        }else if (id == android.R.id.home) {
            turnGPSOff();
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Database connection replaced on every refreshDocumentList. onContextItemSelected
         * requires it to be set before deleting, and ShowDocumentInfo creates one if no refresh
         * has run yet.
         */
        public DbComm db;
        private ArrayAdapter<Head> listAdapter;
        private ListView lvOdlHeadItems;
        private TextView tvOdlEmptyListMessage;
        public TextView tvSumPrice, tvSumPriceTitle;
        /**
         * Heads of the current document type as returned by getAllDocuments; the adapter is built
         * on this list.
         */
        private List<Head> headList;

        /**
         * Document type taken from the activity intent's DOCINFO extra, or null when the intent
         * has no extras. Every database query in the fragment is scoped by it.
         */
        public DocInfo docInfo;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_order_doc_list, container, false);
            Intent intent = getActivity().getIntent();
            Bundle extras = intent.getExtras();
            // Reset before reading, so a recreated view whose intent has no extras does not keep
            // an earlier value.
            this.docInfo = null;
            if (extras != null) {
                this.docInfo = (DocInfo) extras.getSerializable("DOCINFO");
            }
            // The toolbar title shows the document title only when there is both an activity with
            // an action bar and a document type.
            if (getActivity() != null && this.docInfo != null){
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar))
                            .setTitle((TextView) getActivity().findViewById(R.id.toolbar_title),
                                    String.valueOf(this.docInfo.get_docTitle()));
                }
            }

            return rootView;
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            // These views are needed by refreshDocumentList, so it may only run after this method
            // has found them.
            lvOdlHeadItems = (ListView) v.findViewById((R.id.lvOdlHeadItems));
            tvOdlEmptyListMessage = (TextView) v.findViewById(R.id.order_doc_list_tv_empty_list_message);
            tvSumPrice = (TextView)v.findViewById(R.id.order_doc_list_tv_sum_price);
            tvSumPriceTitle = (TextView)v.findViewById(R.id.order_doc_list_tv_summary);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // First fill of the list. onResume refreshes it again once the fragment resumes.
            refreshDocumentList();

            // A plain tap opens the head in OrderDocAddInfo through lvOdlHeadItemsItemsClick.
            lvOdlHeadItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    // glej metodo spodaj
                    lvOdlHeadItemsItemsClick(myAdapter, myView, myItemInt, mylng);
                }
            });

            // Add item for context menu
            registerForContextMenu(lvOdlHeadItems);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);

            // Header in context menu
            menu.setHeaderTitle(getString(R.string.doc_head_list_menu_select_action));

            // Add context menu
            menu.add(1, 1, 0, getString(R.string.order_doc_head_list_menu_delete_head));
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            super.onContextItemSelected(item);
            switch (item.getItemId()) {
                case 1: // Delete head
                    // The long-pressed row position comes from the menu info. Without it, or
                    // without a view to build dialogs on, the method breaks out and returns false.
                    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    if (info != null && getView() != null && getView().getContext() != null) {
                        final Head head = listAdapter.getItem(info.position); // Get selected head

                        // Set list of heads
                        ArrayList<Head> headList = new ArrayList<>();
                        for (int i = 0; i < lvOdlHeadItems.getCount(); i++) {
                            headList.add((Head) lvOdlHeadItems.getAdapter().getItem(i));
                        }

                        // Check if this is latest head
                        if (head.get_head().equals(headList.get(0).get_head())) {

                            // Check if head is active
                            if (head.get_status()== IFC.DOCUMENT_STATUS.ACTIVE) {
                                // Check if db is set
                                if (db != null) {

                                    // Head has no positions - delete it
                                    if (db.getPositionsCountForHead(head) == 0) {
                                        // Alert sound
                                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);

                                        // Create dialog
                                        new AlertDialog.Builder(getView().getContext())
                                                .setTitle(getString(R.string.doc_head_list_context_menu_delete_head_title))
                                                .setMessage(getString(R.string.doc_head_list_context_menu_delete_head_message) +
                                                        head.get_head() + "?")
                                                .setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Runs only after the user accepts; cancel closes
                                                                // the dialog without changes.
                                                                deleteHead(head);
                                                            }
                                                        }).setNegativeButton(getString(R.string.cancel), null)
                                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                                    }
                                    // Head has positions
                                    else {
                                        // Alert sound
                                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);

                                        new AlertDialog.Builder(getView().getContext())
                                                .setTitle(getString(R.string.doc_head_list_context_menu_delete_head_title))
                                                .setMessage(getString(R.string.doc_head_list_context_menu_delete_head_message_positions) + head.get_head() + "?")
                                                .setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Delete positions
                                                                if (db.getOrder().deleteOrderAllPosition(head)) {

                                                                    // Delete head
                                                                    deleteHead(head);
                                                                }
                                                            }
                                                        }).setNegativeButton(getString(R.string.cancel), null)
                                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                                    }
                                }
                            }

                            // Inactive head
                            else {
                                showAlertDialogOnCantDeleteHead(
                                        getString(R.string.doc_head_cant_delete_reason_not_active_message));
                            }
                        }

                        // Not latest head
                        else {
                            showAlertDialogOnCantDeleteHead(
                                    getString(R.string.doc_head_cant_delete_reason_not_latest_message));
                        }
                        // The menu event counts as handled whenever a row was found, even when
                        // deletion was refused or db was missing.
                        return true;
                    }
                    break;
            }
            return false;
        }

        /**
         * Delete head
         */
        private void deleteHead(Head head) {
            // Uses its own DbComm rather than the field. The list is refreshed whether or not the
            // delete succeeded, with a failure alert shown first if it did not.
            DbComm db = new DbComm(getActivity());
            if (!db.deleteHead(head, docInfo)) {
                // Show alert dialog
                CommonFunctions.ShowAlertDialogDeletingHeadUnsuccessful(getActivity());
            }

            // Fill list of heads
            refreshDocumentList();
        }

        /**
         * Show alert dialog on can't delete head
         */
        private void showAlertDialogOnCantDeleteHead(String reason) {
            CommonFunctions.ShowAlertDialogDeletingHeadNotAllowed(getActivity(), reason);
        }

        protected void btnOdlOrderDocNewOnClick() {
            // Opens OrderDocAddInfo with only the document type and no HEAD extra, unlike a row
            // tap.
            Intent orderDocAddInfo = new Intent(getActivity(), OrderDocAddInfo.class);
            orderDocAddInfo.putExtra("DOCINFO", this.docInfo);
            startActivity(orderDocAddInfo);
        }

        private void lvOdlHeadItemsItemsClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
            // The chosen Head and docInfo are both passed as extras; a row with no item starts
            // nothing.
            Head head = (Head) this.lvOdlHeadItems.getItemAtPosition(myItemInt);
            Intent in;
            if (head != null) {
                in = new Intent(myView.getContext(), OrderDocAddInfo.class);
                in.putExtra("HEAD", head);
                in.putExtra("DOCINFO", docInfo);
                startActivity(in);
            }
        }

        /**
         * Helps to change data when activity restart
         */
        @Override
        public void onResume() {
            super.onResume();

            // Reloads on every resume, so heads added, changed or deleted on other screens show up
            // here.
            refreshDocumentList();
        }

        /**
         * Creates head list.
         */
        public void refreshDocumentList() {
            this.db = new DbComm(getActivity());
            this.headList = this.db.getAllDocuments(this.docInfo);

            // Per-row price sums are shown only when SHOW_RETAIL_PRICE is 1 for this document
            // type; any other value hides them.
            boolean showPriceSum = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, this.docInfo).getIValue() == 1 ? true : false;
            // A new adapter is built on every refresh rather than updating the old one, so rows
            // always reflect the latest query.
            this.listAdapter = new HeadDocArrayAdapter(getActivity(), this.headList, showPriceSum);

            this.lvOdlHeadItems.setAdapter(this.listAdapter);
            // View visibility 0 is VISIBLE and 8 is GONE. With no heads, the message view is shown
            // and also registered as the list's empty view.
            if (this.listAdapter.isEmpty()) {
                this.tvOdlEmptyListMessage.setVisibility(0);
                this.lvOdlHeadItems.setEmptyView(this.tvOdlEmptyListMessage);
            } else {
                this.tvOdlEmptyListMessage.setVisibility(8);
                lvOdlHeadItems.setBackgroundResource(0);
            }

            // Calculate sum price of heads
            if (tvSumPrice.getVisibility() != View.GONE) {
                calculateHeadsSumPrice(this.headList);
            }
        }

        /**
         * Calculate sum of tax base prices of all heads
         */
        public void calculateHeadsSumPrice(List<Head> headList) {

            DbComm db = new DbComm(getActivity());

            // Init variables
            PriceCalculation priceCalculation = new PriceCalculation();

            // Each head gets getPositionPrices with its sale positions, itself and the ERP id of
            // docInfo's firm, and its tax base is then read from getPriceSumValues. Heads lacking
            // sum values or a tax base add nothing; for example, tax bases 10.50, null and 4.25
            // give 14.75.
            if (headList != null && headList.size() > 0) {

                BigDecimal sum = BigDecimal.ZERO;

                for (Head tempHead : headList) {

                    priceCalculation.getPositionPrices(db.getSale().getSaleDocPositions(tempHead), tempHead, db.getERPId(docInfo.get_firm()),
                        getActivity().getApplicationContext());

                    // Add sum to price total
                    if (tempHead.getPriceSumValues() != null && tempHead.getPriceSumValues().get_sumTaxBase() != null) {
                        sum = sum.add(tempHead.getPriceSumValues().get_sumTaxBase());
                    }
                }
                // Set sum to text view Sum
                tvSumPrice.setText(CommonFunctions.getFormatedValue(sum));
            } else {
                // A null or empty list shows a formatted zero.
                tvSumPrice.setText(CommonFunctions.getFormatedValue(BigDecimal.ZERO));
            }
        }


        public void ShowDocumentInfo(){
            Intent in = new Intent(getActivity(), ViewDocumentInfo.class);

            // db is normally set by refreshDocumentList; this covers a call made before the first
            // refresh.
            if (db == null) {
                db = new DbComm(getActivity());
            }
            ArrayList<String> data = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, null, null);

            // The built lines reach ViewDocumentInfo as the DETAILS string list extra.
            in.putStringArrayListExtra("DETAILS", data);
            startActivity(in);
        }
    }

    /**
     * ViewHolder implementation
     */
    private static class HeadDocViewHolder {

        /**
         * Row views kept together so a recycled row skips findViewById. An instance is stored as
         * the row view's tag.
         */
        private TextView tvOdlHead;
        private TextView tvOdlCustCode;
        private TextView tvOdlCustTitle;
        private TextView tvOdlDtCreation;
        private TextView tvOdlDtAdd1;

        /**
         * Price sum value view; the matching title view is not kept in this holder.
         */
        private TextView _tvPriceSum;

        public HeadDocViewHolder() {
        }

        public TextView getTvOdlHead() {
            return tvOdlHead;
        }

        public void setTvOdlHead(TextView tvOdlHead) {
            this.tvOdlHead = tvOdlHead;
        }

        public TextView getTvOdlCustCode() {
            return tvOdlCustCode;
        }

        public void setTvOdlCustCode(TextView tvOdlCustCode) {
            this.tvOdlCustCode = tvOdlCustCode;
        }

        public TextView getTvOdlCustTitle() {
            return tvOdlCustTitle;
        }

        public void setTvOdlCustTitle(TextView tvOdlCustTitle) {
            this.tvOdlCustTitle = tvOdlCustTitle;
        }

        public TextView getTvOdlDtCreation() {
            return tvOdlDtCreation;
        }

        public void setTvOdlDtCreation(TextView tvOdlDtCreation) {
            this.tvOdlDtCreation = tvOdlDtCreation;
        }

        public TextView getTvOdlDtAdd1() {
            return tvOdlDtAdd1;
        }

        public void setTvOdlDtAdd1(TextView tvOdlDtAdd1) {
            this.tvOdlDtAdd1 = tvOdlDtAdd1;
        }

        public TextView get_tvPriceSum() {
            return _tvPriceSum;
        }

        public void set_tvPriceSum(TextView _tvPriceSum) {
            this._tvPriceSum = _tvPriceSum;
        }
    }

    /**
     * ArrayAdapter implementation
     */
    private static class HeadDocArrayAdapter extends ArrayAdapter<Head> {

        private LayoutInflater inflater;

        /**
         * if true shows price sum of head items
         */
        private boolean mShowPriceSum;

        public HeadDocArrayAdapter(Context context, List<Head> stockList, boolean showPriceSum) {
            // The layout and tvOdlHead id given to super serve ArrayAdapter's default getView,
            // which the override below replaces.
            super(context, R.layout.lv_order_doc_list, R.id.tvOdlHead, stockList);

            this.inflater = LayoutInflater.from(context);
            this.mShowPriceSum = showPriceSum;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HeadDocViewHolder top;
            // get_customer and get_dTCreation are read without null checks, so each head shown
            // must carry a customer and a creation date.
            Head head = getItem(position);
            TextView tvOdlHead;
            TextView tvOdlCustCode;
            TextView tvOdlCustTitle;
            TextView tvOdlDtCreation;
            TextView tvOdlDtAdd1;

            // Items price
            TextView tvPriceSum = null;
            // The title is looked up only when a row is inflated. On a recycled row it stays null,
            // which is why it is null-checked before hiding.
            TextView tvPriceSumTitle = null;

            // if the View is not recycled, initialize some attributes
            if (convertView == null) {

                //Inflate a new view
                convertView = inflater.inflate(R.layout.lv_order_doc_list, parent, false);

                // Init views
                tvOdlHead = (TextView) convertView.findViewById(R.id.tvOdlHead);
                tvOdlCustCode = (TextView) convertView.findViewById(R.id.tvOdlCustCode);
                tvOdlCustTitle = (TextView) convertView.findViewById(R.id.tvOdlCustTitle);
                tvOdlDtCreation = (TextView) convertView.findViewById(R.id.tvOdlDtCreation);
                tvOdlDtAdd1 = (TextView) convertView.findViewById(R.id.tvOdlDtAdd1);

                // Views for display items sum price
                tvPriceSum = (TextView) convertView.findViewById(R.id.lv_order_doc_list_tv_price_sum_value);
                tvPriceSumTitle = (TextView) convertView.findViewById(R.id.lv_order_doc_list_tv_price_sum_text);

                top = new HeadDocViewHolder();
                top.setTvOdlCustCode(tvOdlCustCode);
                top.setTvOdlCustTitle(tvOdlCustTitle);
                top.setTvOdlDtAdd1(tvOdlDtAdd1);
                top.setTvOdlDtCreation(tvOdlDtCreation);
                top.setTvOdlHead(tvOdlHead);

                top.set_tvPriceSum(tvPriceSum);
                // The holder is stored on the row, so later calls that receive this convertView
                // take the else branch.
                convertView.setTag(top);
            } else {
                // holder pattern implementation
                top = (HeadDocViewHolder) convertView.getTag();
                tvOdlHead = top.getTvOdlHead();
                tvOdlCustCode = top.getTvOdlCustCode();
                tvOdlCustTitle = top.getTvOdlCustTitle();
                tvOdlDtCreation = top.getTvOdlDtCreation();
                tvOdlDtAdd1 = top.getTvOdlDtAdd1();

                // View for display sum of items as text view
                tvPriceSum = top.get_tvPriceSum();
            }

            // set contents for views
            tvOdlHead.setText(head.get_head());

            // Set different color to head depending on its status
            if (head.get_status() == IFC.DOCUMENT_STATUS.CLOSED) {
                // Head number color depends on status: CLOSED and SENT each get their own color,
                // and every other status shares a third.
                tvOdlHead.setTextColor(Color.parseColor("#E5335C"));
            } else if (head.get_status() == IFC.DOCUMENT_STATUS.SENT) {
                tvOdlHead.setTextColor(Color.parseColor("#44BB00"));
            } else {
                tvOdlHead.setTextColor(Color.parseColor("#1592e6"));
            }

            tvOdlCustCode.setText(head.get_customer().get_code());
            tvOdlCustTitle.setText(head.get_customer().get_name_full());

            tvOdlDtCreation.setText(IFC.DATE_MASK_UI.format(head.get_dTCreation()));
            // A missing second date sets null text, which empties any date left over from a
            // recycled row.
            tvOdlDtAdd1.setText(
                    head.get_dTAdd1() != null ? IFC.DATE_MASK_UI.format(head.get_dTAdd1()) : null);

            // mShowPriceSum is fixed for the adapter's life, taken from the setting at refresh
            // time. A missing sum or tax base displays as a formatted zero.
            if (mShowPriceSum) {
                // Set sum value to text view
                tvPriceSum.setText(head.getPriceSumValues() != null && head.getPriceSumValues().get_sumTaxBase() != null ?
                        CommonFunctions.getFormatedValue(head.getPriceSumValues().get_sumTaxBase()) :
                        CommonFunctions.getFormatedValue(BigDecimal.ZERO));
            } else {
                // Hide prices
                tvPriceSum.setVisibility(View.GONE);
                if (tvPriceSumTitle != null) {
                    tvPriceSumTitle.setVisibility(View.GONE);
                }
            }

            // return the view
            return convertView;
        }
    }
}
