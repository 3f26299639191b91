/*
 * Lists the cash in/out document heads for the document type passed as the "DOCINFO" extra of the
 * launching intent, and lets the user open, create or delete them. The activity sets up the
 * toolbar and adds a single list fragment under the tag "CASH_IN_OUT_DOC_LIST", and its menu
 * handlers find that fragment by tag to start a new document or show document info. The fragment
 * reloads heads from DbComm whenever it is created or resumed and binds them through
 * HeadDocArrayAdapter, which caches each row's TextViews in a HeadDocViewHolder. Tapping a row
 * opens CashInOutDocAddInfo with that head, and the context menu deletes only the first listed
 * head, only when it is ACTIVE and only after the user confirms.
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

import java.util.ArrayList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

public class CashInOutDocList extends AppCompatActivity {
    /**
     * Assigned only when the activity is first created, or when the create menu item looks the
     * fragment up again, so after a recreation it stays null until then.
     */
    PlaceholderFragment mainFragment;
    Boolean test = true;

    @Override
    protected void attachBaseContext(Context base) {
        // The language-wrapped context is handed to super so that resources load in the chosen
        // language from the start.
        Context context = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_in_out_doc_list);
        // Find the toolbar view inside the activity layout
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);


        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {

            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.cash_in_out_doc_list);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // On recreation the fragment manager restores the fragment under the same tag, so adding
        // it again here would put a second list in the container.
        if (savedInstanceState == null) {
            mainFragment = new PlaceholderFragment();
            mainFragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mainFragment, "CASH_IN_OUT_DOC_LIST")
                    .commit();
        }
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cash_in_out_doc_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_create) {
            // The fragment is found by tag rather than through the field, because the field is not
            // restored after a recreation.
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("CASH_IN_OUT_DOC_LIST");
            if (mainFragment != null) {
                mainFragment.btnCashInOutDocNewOnClick();
            }
        } else if (id == R.id.action_about) {
            // Delegates to the fragment because it owns docInfo and the DbComm that the info
            // screen needs.
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("CASH_IN_OUT_DOC_LIST");
            fragment.ShowDocumentInfo();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment listing the cash in/out documents.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Created in onActivityCreated; ShowDocumentInfo creates it itself if it is still null.
         */
        public DbComm db;
        private ListView lvHeadItems;
        private TextView tvEmptyListMessage;
        private ArrayAdapter<Head> listAdapter;
        /**
         * Replaced with a fresh query result on every refreshDocumentList call.
         */
        private List<Head> headList;
        /**
         * Read from the activity intent's "DOCINFO" extra, null when the intent has no extras, and
         * passed to every query, to the delete call and to each started activity.
         */
        public DocInfo docInfo;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_cash_in_out_doc_list, container, false);
            Bundle extras = getActivity().getIntent().getExtras();
            // Reset on every view creation so it always reflects the current intent, not an
            // earlier value.
            docInfo = null;
            if (extras != null) {
                docInfo = (DocInfo) extras.getSerializable("DOCINFO");
            }

            if (getActivity() != null && docInfo != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar toolbar = (GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar);
                    toolbar.setTitle((TextView) getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
                }
            }
            return rootView;
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);

            lvHeadItems = (ListView) v.findViewById(R.id.cash_in_out_doc_list_lv_head_items);
            tvEmptyListMessage = (TextView) v.findViewById(R.id.cash_in_out_doc_list_tv_empty_list_message);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Must exist before refreshDocumentList queries it; lvHeadItems is already set because
            // onViewCreated runs before onActivityCreated.
            db = new DbComm(getActivity());
            refreshDocumentList();

            lvHeadItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    lvHeadItemsItemsClick(myAdapter, myView, myItemInt, mylng);
                }
            });

            // Makes a long press on a row call onCreateContextMenu, which adds the delete item.
            registerForContextMenu(lvHeadItems);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            menu.setHeaderTitle(getString(R.string.doc_head_list_menu_select_action));
            // Group 1, item id 1 and order 0; id 1 is the value onContextItemSelected switches on.
            menu.add(1, 1, 0, getString(R.string.cash_in_out_doc_head_list_menu_delete_head));
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            super.onContextItemSelected(item);

            switch (item.getItemId()) {
                // If the menu info or the view is missing, this case falls through to default and
                // the method returns false.
                case 1:
                    AdapterView.AdapterContextMenuInfo selInfo =
                            (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    if (selInfo != null && getView() != null && getView().getContext() != null) {
                        // Copies the list's items in adapter order so that entry 0 can be treated
                        // as the latest head.
                        Head head = listAdapter.getItem(selInfo.position);
                        List<Head> headList = new ArrayList<>();
                        for (int i = 0; i < lvHeadItems.getCount(); i++) {
                            headList.add((Head) lvHeadItems.getAdapter().getItem(i));
                        }

                        // Check if the head pressed is the latest in the headList. Only the latest can be erased
                        if (head.get_head().equals(headList.get(0).get_head())) {
                            // Heads in any other status, such as CLOSED or SENT, are refused with
                            // the "not active" reason.
                            if (head.get_status() == IFC.DOCUMENT_STATUS.ACTIVE) {
                                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                                new AlertDialog.Builder(getView().getContext())
                                        .setTitle(getString(R.string.doc_head_list_context_menu_delete_head_title))
                                        .setMessage(getString(R.string.doc_head_list_context_menu_delete_head_message) + head.get_head() + "?")
                                        .setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                    // continue with delete action
                                                 deleteCashInOutDocument(head);
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Do nothing.
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } else {
                                showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_not_active_message));
                            }
                        } else {
                            showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_not_latest_message));
                        }
                        // Returns true once the item is handled, even when deletion was refused.
                        return true;
                    }
                default:
                    break;
            }
            return false;
        }

        /**
         * A failed delete only shows an alert, but the list is refreshed either way so that it
         * matches the database.
         */
        private void deleteCashInOutDocument(Head head) {
            DbComm db = new DbComm(getActivity());
            if (!db.deleteCashInOutDocument(head, docInfo)) {
                CommonFunctions.ShowAlertDialogDeletingHeadUnsuccessful(getActivity());
            }
            refreshDocumentList();
        }

        private void showAlertDialogOnCantDeleteHead(String DenyReason) {
            CommonFunctions.ShowAlertDialogDeletingHeadNotAllowed(getActivity(), DenyReason);
        }

        /**
         * Sends no "HEAD" extra, only "DOCINFO", so CashInOutDocAddInfo receives no existing head;
         * the activity's create menu item calls this method.
         */
        protected void btnCashInOutDocNewOnClick() {
            Intent cashInOutDocAddInfo =
                    new Intent(getActivity(), CashInOutDocAddInfo.class);
            cashInOutDocAddInfo.putExtra("DOCINFO", docInfo);
            startActivity(cashInOutDocAddInfo);
        }

        private void lvHeadItemsItemsClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
            // The head is read through the ListView position, and the guard skips positions that
            // hold no item.
            Head head = (Head) lvHeadItems.getItemAtPosition(myItemInt);
            if (head != null) {
                Intent cashInOutDocAddInfo =
                        new Intent(myView.getContext(), CashInOutDocAddInfo.class);
                cashInOutDocAddInfo.putExtra("HEAD", head);
                cashInOutDocAddInfo.putExtra("DOCINFO", docInfo);

                startActivity(cashInOutDocAddInfo);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloading here shows changes made in CashInOutDocAddInfo on return; on first display
            // the list is also loaded in onActivityCreated, so it is loaded twice.
            refreshDocumentList();

        }

        /**
         * Builds a new adapter on each call instead of updating the old one, so the list always
         * shows exactly what getAllDocuments returned.
         */
        public void refreshDocumentList() {
            headList = db.getAllDocuments(docInfo);
            listAdapter = new HeadDocArrayAdapter(getActivity(), headList);
            lvHeadItems.setAdapter(listAdapter);

            // With no heads the message is shown and set as the ListView's empty view; otherwise
            // it is hidden and the list background is removed.
            if (listAdapter.isEmpty()) {
                tvEmptyListMessage.setVisibility(View.VISIBLE);
                lvHeadItems.setEmptyView(tvEmptyListMessage);
            } else {
                tvEmptyListMessage.setVisibility(View.GONE);
                lvHeadItems.setBackgroundResource(0);
            }
        }

        /**
         * The last two arguments to CommonFunctions.showDocumentInfo are passed as null, and the
         * returned lines go to ViewDocumentInfo as the "DETAILS" extra.
         */
        public void ShowDocumentInfo() {
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);

            // The menu item can be used before onActivityCreated has created the database helper,
            // so one is created here if needed.
            if (db == null) {
                db = new DbComm(getActivity());
            }
            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, null, null);
            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);
        }
    }

    /**
     * Stored as a row view's tag so that a recycled row can reach its five TextViews without
     * calling findViewById again.
     */
    private static class HeadDocViewHolder {

        private TextView tvHead;
        private TextView tvCustCode;
        private TextView tvCustTitle;
        private TextView tvDtCreation;
        private TextView tvDtAdd1;

        public HeadDocViewHolder() {
        }

        public TextView getTvHead() {
            return tvHead;
        }

        public void setTvHead(TextView tvHead) {
            this.tvHead = tvHead;
        }

        public TextView getTvCustCode() {
            return tvCustCode;
        }

        public void setTvCustCode(TextView tvCustCode) {
            this.tvCustCode = tvCustCode;
        }

        public TextView getTvCustTitle() {
            return tvCustTitle;
        }

        public void setTvCustTitle(TextView tvCustTitle) {
            this.tvCustTitle = tvCustTitle;
        }

        public TextView getTvDtCreation() {
            return tvDtCreation;
        }

        public void setTvDtCreation(TextView tvDtCreation) {
            this.tvDtCreation = tvDtCreation;
        }

        public TextView getTvDtAdd1() {
            return tvDtAdd1;
        }

        public void setTvDtAdd1(TextView tvDtAdd1) {
            this.tvDtAdd1 = tvDtAdd1;
        }

    }

    private static class HeadDocArrayAdapter extends ArrayAdapter<Head> {

        private LayoutInflater inflater;

        public HeadDocArrayAdapter(Context context, List<Head> stockList) {
            // The row layout and the head TextView id are passed to ArrayAdapter, but getView
            // below fills every field itself.
            super(context, R.layout.lv_cash_in_out_doc_list, R.id.lv_cash_in_out_tv_head, stockList);

            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Head head = getItem(position);

            TextView tvHead;
            TextView tvCustomerCode;
            TextView tvCustomerTitle;
            TextView tvDtCreation;
            TextView tvDtAdd1;

            // A row is inflated and its holder built only when the ListView offers no recycled
            // view; otherwise the holder comes from the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_cash_in_out_doc_list, parent, false);
                tvHead = (TextView) convertView.findViewById(R.id.lv_cash_in_out_tv_head);
                tvCustomerCode = (TextView) convertView.findViewById(R.id.lv_cash_in_out_tv_customer_code);
                tvCustomerTitle = (TextView) convertView.findViewById(R.id.lv_cash_in_out_tv_customer_title);
                tvDtCreation = (TextView) convertView.findViewById(R.id.lv_cash_in_out_doc_list_tv_creation_date);
                tvDtAdd1 = (TextView) convertView.findViewById(R.id.lv_cash_in_out_doc_list_tv_delivery_dt_add1);
                HeadDocViewHolder headDocVH = new HeadDocViewHolder();
                headDocVH.setTvCustCode(tvCustomerCode);
                headDocVH.setTvCustTitle(tvCustomerTitle);
                headDocVH.setTvDtAdd1(tvDtAdd1);
                headDocVH.setTvDtCreation(tvDtCreation);
                headDocVH.setTvHead(tvHead);
                convertView.setTag(headDocVH);
            } else {
                HeadDocViewHolder viewHolder = (HeadDocViewHolder) convertView.getTag();
                tvHead = viewHolder.getTvHead();
                tvCustomerCode = viewHolder.getTvCustCode();
                tvCustomerTitle = viewHolder.getTvCustTitle();
                tvDtCreation = viewHolder.getTvDtCreation();
                tvDtAdd1 = viewHolder.getTvDtAdd1();
            }

            tvHead.setText(head.get_head());
            // One color for CLOSED, another for SENT and a third for every other status, ACTIVE
            // included; each branch sets a color so that a recycled row never keeps the previous
            // row's color.
            if (head.get_status() == IFC.DOCUMENT_STATUS.CLOSED) {
                tvHead.setTextColor(Color.parseColor("#E5335C"));
            } else if (head.get_status() == IFC.DOCUMENT_STATUS.SENT) {
                tvHead.setTextColor(Color.parseColor("#44BB00"));
            } else {
                tvHead.setTextColor(Color.parseColor("#1592e6"));
            }
            tvCustomerCode.setText(head.get_customer().get_code());
            tvCustomerTitle.setText(head.get_customer().get_name_full());
            tvDtCreation.setText(IFC.DATE_MASK_UI.format(head.get_dTCreation()));
            // Set even when dTAdd1 is null, which gives empty text, so a recycled row does not
            // keep the date of the head shown in it before.
            tvDtAdd1.setText(head.get_dTAdd1() != null ? IFC.DATE_MASK_UI.format(head.get_dTAdd1()) : null);

            return convertView;
        }

    }

}
