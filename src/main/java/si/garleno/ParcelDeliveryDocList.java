/*
 * Lists the document heads of one parcel-delivery document type, read from the local database
 * through DbComm, and lets the user open, create or delete them. The activity hosts a single
 * fragment, registered and later looked up by the tag "PARCELDELIVERYDOCLIST", and forwards the
 * toolbar's create and about actions to it. The fragment takes its DocInfo from the launching
 * intent's "DOCINFO" extra and fills a ListView through HeadDocArrayAdapter, which reuses row
 * views through HeadDocViewHolder. It reloads the list on each resume and after each delete
 * attempt, and opens ParcelDeliveryDocAddInfo to create a head or to open a tapped one. A long
 * press can delete a head only when it is the first row in the list, is active and has no package
 * deliveries.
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

/**
 * Hosts the list fragment and its toolbar; all list data and database work live in the nested
 * PlaceholderFragment.
 */
public class ParcelDeliveryDocList extends AppCompatActivity {

    PlaceholderFragment mainFragment;
    Boolean test = true;

    @Override
    protected void attachBaseContext(Context base) {
        // The language-wrapped context, not the raw base, is what gets attached, so every resource
        // lookup by this activity goes through the wrapper; MultiDex is installed before
        // super.attachBaseContext runs.
        Context updateContext = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(updateContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parcel_delivery_doc_list);
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.parcel_delivery_doc_list);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The fragment is added only on a fresh start; after a recreation the fragment manager
        // restores the existing one, so mainFragment is not assigned here and menu handlers find
        // the fragment by tag instead.
        if (savedInstanceState == null) {
            mainFragment = new PlaceholderFragment();
            mainFragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction().add(R.id.container, mainFragment, "PARCELDELIVERYDOCLIST").commit();
        }

        // Applies the slide-in and slide-out animations to the transition into this screen.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        //hide software keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.parcel_delivery_doc_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; the create branch does not return, so it falls through
        // the remaining checks to the superclass call.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_create) {
            // Looked up by tag rather than trusting the field, because the field stays null when
            // the fragment was restored from saved state.
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PARCELDELIVERYDOCLIST");
            if (mainFragment != null) {
                mainFragment.btnPdlParcelDeliveryDocNewOnClick();
            }
        }

        if (id == R.id.action_about) {
            PlaceholderFragment parcelDeliveryDocList  = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PARCELDELIVERYDOCLIST");

            parcelDeliveryDocList.ShowDocumentInfo();
            return true;
        }

        // The toolbar's up arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Parcel delivery fragment
     */
    @SuppressWarnings("UnusedDeclaration") //UI components
    public static class PlaceholderFragment extends Fragment {

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them from
         * saved state.
         */
        public PlaceholderFragment() {
        }

        //Database communicator
        public DbComm db;

        //DocInfo
        public DocInfo docInfo;

        //docInfo Listview
        private ListView lvPdlHeadItems;

        //List of currently active documents
        private List<Head> headList;

        private ArrayAdapter<Head> listAdapter;

        //Message shown when list is empty
        private TextView tvPdlEmptyListMessage;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_parcel_delivery_doc_list, container, false);

            // The DocInfo comes from the host activity's intent; with no extras it stays null and
            // the toolbar title is left unchanged.
            Bundle extras = getActivity().getIntent().getExtras();
            docInfo = null;
            if (extras != null) {
                docInfo = (DocInfo) extras.getSerializable("DOCINFO");
            }

            //Set the title
            if (getActivity() != null && docInfo != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar)).setTitle((TextView) getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
                }
            }


            return rootView;
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);

            //Initialize contents
            lvPdlHeadItems = v.findViewById(R.id.parcel_delivery_doc_list_lv_head);
            // Both views are cached here because refreshDocumentList, which runs later from
            // onActivityCreated and onResume, needs them.
            tvPdlEmptyListMessage = v.findViewById(R.id.parcel_delivery_doc_list_tv_empty_list_message);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // db must be created before refreshDocumentList, which reads from it; onResume, which
            // follows this callback, loads the list a second time.
            super.onActivityCreated(savedInstanceState);

            //Database communicator
            db = new DbComm(getActivity());

            //Populate list
            refreshDocumentList();

            //lvPdlHeadItems on click
            lvPdlHeadItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                    // Forwards the tap so the selected row can be resolved by position in
                    // lvPdlHeadItemsItemsClick.
                    lvPdlHeadItemsItemsClick(adapter, v, position, arg3);
                }
            });

            //lvPdlHeadItems register for context menu
            registerForContextMenu(lvPdlHeadItems);
        }

        //Context menu
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);

            menu.setHeaderTitle(getString(R.string.doc_head_list_menu_select_action));
            // The menu has exactly one entry, item id 1, which onContextItemSelected matches in
            // its only case.
            menu.add(1, 1, 0, getString(R.string.parcel_delivery_doc_head_list_menu_delete_head));   //groupId, itemId, order, title
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            // Returns true only when the delete entry was handled with valid menu info and an
            // attached view; in every other case it returns false.
            super.onContextItemSelected(item);

            switch (item.getItemId()) {
                case 1:
                    // The position from this menu info indexes both the adapter and the copied
                    // list below, since both come from the same adapter.
                    final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    if (menuInfo != null && getView() != null && getView().getContext() != null) {

                        //Get the head corresponding to the item on which
                        //the contextMenu performed the click
                        final Head head = listAdapter.getItem(menuInfo.position);

                        //Convert lvPdlHeadItems items to an ArrayList
                        final ArrayList<Head> headList = new ArrayList<>();
                        // Copies every row from the adapter; index 0 is then treated as the latest
                        // head, so a head can be deleted only when its head value equals that of
                        // the first row. With three rows, a long press on the second or third
                        // fails this check and shows the not-latest message.
                        for (int i = 0; i < lvPdlHeadItems.getCount(); i++) {
                            headList.add((Head) lvPdlHeadItems.getAdapter().getItem(i));
                        }

                        //Document heads other than latest not allowed
                        if (head.get_head().equals(headList.get(0).get_head())) {    //latest head
                            //When status is 1 then head can be edited else show message
                            if (head.get_status() == IFC.DOCUMENT_STATUS.ACTIVE) {

                                //Check whether head is used to insert any positions
                                if (db != null && db.getPackageDelivery().getPackageDeliveryCount(head) == 0) {
                                    // Reaching this point means three checks passed: the head is
                                    // the first row, its status is ACTIVE and the database counts
                                    // zero package deliveries for it. A warning sound plays before
                                    // the confirmation dialog; if db is null the count check fails
                                    // and the positions message is shown.
                                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);

                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getView().getContext());
                                    alertDialogBuilder.setTitle(getString(R.string.doc_head_list_context_menu_delete_head_title));
                                    // The message is the localized prompt followed by the head
                                    // value and a question mark; only the positive button deletes,
                                    // and cancel just closes the dialog.
                                    alertDialogBuilder.setMessage(getString(R.string.doc_head_list_context_menu_delete_head_message) + head.get_head() + "?")
                                            .setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    //When yes is clicked, delete the selected head
                                                    deleteHead(head);
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.cancel), null)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                } else {
                                    //Cannot delete head because some positions are attached to it
                                    showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_positions_on_doc_message));
                                }
                            } else {
                                //Show message Document cannot be removed when document is not in 'Active' status
                                showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_not_active_message));
                            }
                        } else {
                            //Show message Document head can be removed only for latest active document
                            showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_not_latest_message));
                        }

                        return true;
                    }
                    break;
            }
            return false;
        }

        /**
         * @param head The Head object that is to be deleted
         */
        private void deleteHead(Head head) {
            // Opens its own DbComm instead of using the field; deleteHead returns false on
            // failure, which shows an alert, and the list is reloaded in both cases so the screen
            // matches the database.
            DbComm db = new DbComm(getActivity());
            if (!db.deleteHead(head, docInfo)) {
                CommonFunctions.ShowAlertDialogDeletingHeadUnsuccessful(getActivity());
            }

            refreshDocumentList();
        }

        /**
         * @param reason String value
         */
        private void showAlertDialogOnCantDeleteHead(String reason) {
            // Shows the given reason through the shared not-allowed dialog, so all three refusal
            // paths look the same apart from the text.
            CommonFunctions.ShowAlertDialogDeletingHeadNotAllowed(getActivity(), reason);
        }

        //Event: create menu item
        protected void btnPdlParcelDeliveryDocNewOnClick() {
            //start create new document
            Intent parcelDeliveryDocAddInfo = new Intent(getActivity(), ParcelDeliveryDocAddInfo.class);
            // Only DOCINFO is passed here, whereas a row tap also passes the selected HEAD.
            parcelDeliveryDocAddInfo.putExtra("DOCINFO", docInfo);
            startActivity(parcelDeliveryDocAddInfo);
        }

        private void lvPdlHeadItemsItemsClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {

            // The head is taken from the ListView at the tapped position; a null row does nothing.
            Head head = (Head) (lvPdlHeadItems.getItemAtPosition(myItemInt));

            if (head != null) {
                //Open intent for the currently selected head
                Intent parcelDeliveryDocAddInfo = new Intent(myView.getContext(), ParcelDeliveryDocAddInfo.class);

                //Pass the head and docInfo we are currently positioned on
                parcelDeliveryDocAddInfo.putExtra("HEAD", head);
                // Both the tapped head and the screen's DocInfo go to ParcelDeliveryDocAddInfo,
                // the same activity used to create a new document.
                parcelDeliveryDocAddInfo.putExtra("DOCINFO", docInfo);

                startActivity(parcelDeliveryDocAddInfo);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloading on every resume makes heads created or changed in ParcelDeliveryDocAddInfo
            // show up when the user returns.
            this.refreshDocumentList();
        }

        public void refreshDocumentList() {

            // Needs db and lvPdlHeadItems to be set first; headList is replaced with a fresh query
            // for this DocInfo and a new adapter is attached each time instead of updating the old
            // one.
            headList = db.getAllDocuments(docInfo);

            //Assign adapter to ListView
            listAdapter = new HeadDocArrayAdapter(getActivity(), headList);
            lvPdlHeadItems.setAdapter(listAdapter);

            //Set empty list label
            if (listAdapter.isEmpty()) {
                tvPdlEmptyListMessage.setVisibility(View.VISIBLE);
                lvPdlHeadItems.setEmptyView(tvPdlEmptyListMessage);
            } else {
                tvPdlEmptyListMessage.setVisibility(View.GONE);
                lvPdlHeadItems.setBackgroundResource(0);
            }
        }

        public void ShowDocumentInfo() {
            Intent intent = new Intent(this.getActivity(), ViewDocumentInfo.class);

            // Created on demand because this method is called from the activity's about menu and
            // does not rely on onActivityCreated having run first.
            if (db == null) {
                db = new DbComm(getActivity());
            }
            // Builds the detail lines for this DocInfo, passing null for the last two arguments,
            // and hands them to ViewDocumentInfo as the "DETAILS" string list.
            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, this.getActivity(), db, null, null);

            //Put arraylist extra - detailsInfo
            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);
        }
    }

    /**
     * The custom header view holder type
     */
    private static class HeadDocViewHolder {
        /**
         * Caches one row's text views in the row's tag so recycled rows skip findViewById.
         */
        private TextView tvPdlHead;
        private TextView tvPdlCustCode;
        private TextView tvPdlCustTitle;
        private TextView tvPdlDtCreation;
        private TextView tvPdlDtAdd1;

        public HeadDocViewHolder() {
        }

        public TextView getTvPdlHead() {
            return tvPdlHead;
        }

        public void setTvPdlHead(TextView tvPdlHead) {
            this.tvPdlHead = tvPdlHead;
        }

        public TextView getTvPdlCustCode() {
            return tvPdlCustCode;
        }

        public void setTvPdlCustCode(TextView tvPdlCustCode) {
            this.tvPdlCustCode = tvPdlCustCode;
        }

        public TextView getTvPdlCustTitle() {
            return tvPdlCustTitle;
        }

        public void setTvPdlCustTitle(TextView tvPdlCustTitle) {
            this.tvPdlCustTitle = tvPdlCustTitle;
        }

        public TextView getTvPdlDtCreation() {
            return tvPdlDtCreation;
        }

        public void setTvPdlDtCreation(TextView tvPdlDtCreation) {
            this.tvPdlDtCreation = tvPdlDtCreation;
        }

        public TextView getTvPdlDtAdd1() {
            return tvPdlDtAdd1;
        }

        public void setTvPdlDtAdd1(TextView tvPdlDtAdd1) {
            this.tvPdlDtAdd1 = tvPdlDtAdd1;
        }
    }

    /**
     * The custom header object Array adapter
     */
    private static class HeadDocArrayAdapter extends ArrayAdapter<Head> {
        private LayoutInflater inflater;

        public HeadDocArrayAdapter(Context context, List<Head> stockList) {
            //Constructor
            super(context, R.layout.lv_parcel_delivery_doc_list, R.id.parcel_delivery_doc_list_tv_delivered_on_date, stockList);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView tvPdlHead, tvPdlCustCode, tvPdlCustTitle, tvPdlDtDeliveredOn;
            Head head = this.getItem(position);

            // A new row is inflated and its views stored in a holder set as the tag; a recycled
            // row gets the same views back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_parcel_delivery_doc_list, parent, false);

                //tvHead
                tvPdlHead = convertView.findViewById(R.id.tvPdlHead);
                tvPdlCustCode = convertView.findViewById(R.id.tvPdlCustCode);
                tvPdlCustTitle = convertView.findViewById(R.id.tvPdlCustTitle);
                tvPdlDtDeliveredOn = convertView.findViewById(R.id.tvPdlDtDeliveredOn);


                HeadDocViewHolder headDocVH = new HeadDocViewHolder();
                headDocVH.setTvPdlCustCode(tvPdlCustCode);
                headDocVH.setTvPdlCustTitle(tvPdlCustTitle);
                // The delivered-on view is kept in the holder's creation-date slot, and the
                // recycled branch reads it back from that same slot.
                headDocVH.setTvPdlDtCreation(tvPdlDtDeliveredOn);
                headDocVH.setTvPdlHead(tvPdlHead);

                convertView.setTag(headDocVH);
            } else {
                HeadDocViewHolder viewHolder = (HeadDocViewHolder) convertView.getTag();

                tvPdlHead = viewHolder.getTvPdlHead();
                tvPdlCustCode = viewHolder.getTvPdlCustCode();
                tvPdlCustTitle = viewHolder.getTvPdlCustTitle();
                tvPdlDtDeliveredOn = viewHolder.getTvPdlDtCreation();
                TextView tvDtAdd1 = viewHolder.getTvPdlDtAdd1();
            }

            // Text fields are set on every call, new or recycled, so a reused row never shows an
            // earlier head's data.
            tvPdlHead.setText(head.get_head());
            //set color for value _head depending on status:
            switch (head.get_status()) {
                case 1:
                    tvPdlHead.setTextColor(Color.parseColor("#1592e6")); //blue
                    break;
                case 2:
                    tvPdlHead.setTextColor(Color.parseColor("#E5335C")); //darkred
                    break;
                case 5:
                    tvPdlHead.setTextColor(Color.parseColor("#44BB00")); //dark green
                    break;
                default:
                    tvPdlHead.setTextColor(Color.parseColor("#1592e6"));
                    break;
            }
            tvPdlCustCode.setText(head.get_customer().get_code());
            tvPdlCustTitle.setText(head.get_customer().get_name_full());
            // Shows the head's creation date formatted with IFC.DATE_MASK_UI in the view named
            // delivered-on.
            tvPdlDtDeliveredOn.setText(IFC.DATE_MASK_UI.format(head.get_dTCreation()));

            return convertView;
        }
    }
}
