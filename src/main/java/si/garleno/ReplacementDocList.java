/*
 * Lists the replacement document heads for the document type carried in the launching intent's
 * "DOCINFO" extra. The heads are loaded through DbComm and shown by a view-holder adapter that
 * colours each head number by status. The activity hosts one PlaceholderFragment under the tag
 * "REPLACEMENT_DOC_LIST" and passes its create and about menu actions to it. The fragment opens
 * ReplacementDocAddInfo for a new or tapped head, reloads the list whenever it resumes, and offers
 * deletion of a head only when that head is first in the list, active and has no positions. On
 * resume and on Up, the activity stops the GPS service when the document setting asks for that.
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

import java.util.ArrayList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

public class ReplacementDocList extends AppCompatActivity {

    /**
     * Set when the fragment is created in onCreate or later looked up by tag; after recreation
     * from saved state the fragment manager restores the fragment but this field starts out null.
     */
    PlaceholderFragment mainFragment;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the app language before the superclass receives it, so
        // resources resolve in that language from the start.
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_doc_list);
        //START Toolbar
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The replacement_doc_list menu is inflated into the toolbar here and also added to
            // the options menu in onCreateOptionsMenu.
            toolbar.inflateMenu(R.menu.replacement_doc_list);
            //Hide the title because the fragment sets it in the toolbar
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The fragment is added only on first creation; on recreation the fragment manager
        // restores the existing one under the same tag, and adding it again would stack a second
        // list.
        if (savedInstanceState == null) {
            mainFragment = new PlaceholderFragment();
            mainFragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mainFragment, "REPLACEMENT_DOC_LIST")
                    .commit();
        }
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the GPS service is checked again each time the user comes back
        // to this list.
        turnGPSOff();
    }

    /**
     * Stops the service held in IFC.intentGPS only when the GPS_DOCUMENT_TAGGING setting for the
     * fragment's docInfo has int value 1; any other value leaves the service running.
     */
    public void turnGPSOff() {
        DbComm db = new DbComm(this);

        // Lookup by tag covers recreation, where onCreate did not set the field; if no fragment is
        // attached yet, the method returns without touching the service.
        if (mainFragment == null) {
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("REPLACEMENT_DOC_LIST");
        }
        if (mainFragment == null) {
            return;
        }

        // docInfo comes from the fragment, which reads it from the intent extras in its
        // onCreateView.
        int setting = db.getDocSetting(IFC.TYPES.DOCSETTINGS.GPS_DOCUMENT_TAGGING, mainFragment.docInfo).getIValue();
        if (setting == 1) {
            if (IFC.intentGPS != null) {
                stopService(IFC.intentGPS);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.replacement_doc_list, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_create) {
            // Re-fetched by tag so that a restored fragment is used even when the field is null.
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("REPLACEMENT_DOC_LIST");
            if (mainFragment != null) {
                mainFragment.CreateNewDocument();
            }
        } else if (id == android.R.id.home) {
            // Up navigation stops GPS the same way onResume does before leaving, and returns true
            // so the event counts as handled.
            turnGPSOff();
            onBackPressed();
            return true;
        } else if (id == R.id.action_about) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("REPLACEMENT_DOC_LIST");
            if (fragment != null) {
                fragment.showDocumentInfo();
            }
        }

        // The create and about items fall through to here, so their result is the superclass's.
        return super.onOptionsItemSelected(item);
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public TextView tvRdlEmptyListMessage;
        public ListView lvDocuments;
        private ArrayAdapter<Head> listAdapter;
        /**
         * Document type read from the "DOCINFO" extra; passed to every DbComm query in the
         * fragment and forwarded to the activities it starts; stays null when the intent has no
         * extras.
         */
        public DocInfo docInfo;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_replacement_doc_list, container, false);

            //Retrieve dataInfo from this intent
            Bundle extras = getActivity().getIntent().getExtras();
            // Reset each time the view is built, so no earlier value remains when the extras are
            // missing.
            docInfo = null;
            if (extras != null) {
                docInfo = (DocInfo) extras.getSerializable("DOCINFO");
            }
            //Start Toolbar
            if (getActivity() != null && docInfo != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                    TextView toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
                    toolbar.setTitle(toolbarTitle, String.valueOf(docInfo.get_docTitle()));
                }
            }
            return rootView;
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);

            //Get all UI elements
            lvDocuments = v.findViewById(R.id.replacement_doc_list_lv_documents);
            // Both views must be bound here, because refreshDocumentList, called from
            // onActivityCreated and onResume, uses them without null checks.
            tvRdlEmptyListMessage = v.findViewById(R.id.replacement_doc_list_tv_empty_list_message);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // onActivityCreated runs after onViewCreated, so lvDocuments is already bound;
            // registering it for context menus makes a long press open onCreateContextMenu.
            refreshDocumentList();
            registerForContextMenu(lvDocuments);

            //set on item click listener to lvDocuments
            lvDocuments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt,
                                        long mylng) {
                    lvDocumentsItemsClick(myView, myItemInt);
                }
            });

        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            menu.setHeaderTitle(getString(R.string.doc_head_list_menu_select_action));
            // One item with group 1 and id 1; case 1 in onContextItemSelected matches this id.
            menu.add(1, 1, 0, getString(R.string.order_doc_head_list_menu_delete_head));
        }

        @Override
        public boolean onContextItemSelected(final MenuItem item) {
            super.onContextItemSelected(item);
            switch (item.getItemId()) {
                case 1:
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    if (info != null && this.getView() != null && this.getView().getContext() != null) {
                        // info.position indexes listAdapter, which refreshDocumentList keeps equal
                        // to the list's current adapter.
                        final Head head = listAdapter.getItem(info.position);
                        ArrayList<Head> headList = new ArrayList<>();
                        // All rows are copied, but only index 0 is compared, so deletion is
                        // allowed only for the head in first position as returned by
                        // getAllDocuments; for example, with heads A, B and C listed, a long press
                        // on B shows the not-latest message.
                        for (int i = 0; i < lvDocuments.getCount(); i++) {
                            headList.add((Head) lvDocuments.getAdapter().getItem(i));
                        }
                        // Heads are matched by their head value with equals, not by object
                        // identity.
                        if (head.get_head().equals(headList.get(0).get_head())) {
                            if (head.get_status() == IFC.DOCUMENT_STATUS.ACTIVE) {
                                DbComm db = new DbComm(this.getView().getContext());
                                Integer positionsCount = db.getPositionsCountForHead(head);
                                // Only an active head with zero positions gets the confirm dialog;
                                // the warning sound plays first, and the head is deleted only
                                // through the positive button.
                                if (positionsCount == 0) {
                                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);

                                    new AlertDialog.Builder(this.getView().getContext())
                                            .setTitle(this.getString(R.string.doc_head_list_context_menu_delete_head_title))
                                            .setMessage(this.getString(R.string.doc_head_list_context_menu_delete_head_message) + head.get_head() + "?")
                                            .setPositiveButton(this.getString(R.string.doc_position_list_context_menu_delete_position_accept), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    deleteHead(head);
                                                }
                                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                } else {
                                    // Each refusal shows its own reason: positions present, status
                                    // not active, or not the first head in the list.
                                    showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_positions_on_doc_message));
                                }
                            } else {
                                showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_not_active_message));
                            }
                        } else {
                            showAlertDialogOnCantDeleteHead(getString(R.string.doc_head_cant_delete_reason_not_latest_message));
                        }
                        return true;
                    }
                // When info or the view is missing, control falls through to default and the
                // method returns false, leaving the item unhandled.
                default:
            }
            return false;
        }

        private void deleteHead(Head head) {
            DbComm db = new DbComm(getActivity());
            // deleteHead reports failure with false, which shows an alert; the list is reloaded in
            // both cases so the screen matches the database.
            if (!db.deleteHead(head, this.docInfo)) {
                //If the head has not been deleted, show the alert
                CommonFunctions.ShowAlertDialogDeletingHeadUnsuccessful(getActivity());
            }
            refreshDocumentList();
        }

        private void showAlertDialogOnCantDeleteHead(String reason) {
            CommonFunctions.ShowAlertDialogDeletingHeadNotAllowed(getActivity(), reason);
        }

        /**
         * Called from the activity's create menu item; only docInfo is passed, so
         * ReplacementDocAddInfo receives no "HEAD" extra, unlike when a row is tapped.
         */
        protected void CreateNewDocument() {
            Intent intnt = new Intent(getActivity(), ReplacementDocAddInfo.class);
            intnt.putExtra("DOCINFO", docInfo);
            startActivity(intnt);
        }

        private void lvDocumentsItemsClick(View myView, int myItemInt) {
            // A row whose item is null is ignored; otherwise both the tapped head and docInfo are
            // sent to ReplacementDocAddInfo.
            Head head = (Head) this.lvDocuments.getItemAtPosition(myItemInt);
            if (head != null) {
                Intent intnt = new Intent(myView.getContext(), ReplacementDocAddInfo.class);
                intnt.putExtra("HEAD", head);
                intnt.putExtra("DOCINFO", docInfo);
                startActivity(intnt);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads on every resume, so heads added or changed in ReplacementDocAddInfo appear
            // when the user comes back.
            refreshDocumentList();
        }

        /**
         * A fresh query builds a new adapter on each call rather than updating the old one, and
         * listAdapter is replaced so that context-menu lookups read the current rows.
         */
        public void refreshDocumentList() {
            DbComm db = new DbComm(getActivity());
            List<Head> headList = db.getAllDocuments(this.docInfo);

            listAdapter = new HeadDocArrayAdapter(getActivity(), headList);
            lvDocuments.setAdapter(listAdapter);

            // An empty result shows the message view and makes it the list's empty view; otherwise
            // the message is hidden and the list background is cleared.
            if (listAdapter.isEmpty()) {
                //Set empty list message to list
                tvRdlEmptyListMessage.setVisibility(View.VISIBLE);
                lvDocuments.setEmptyView(tvRdlEmptyListMessage);
            } else {
                //Clear message
                tvRdlEmptyListMessage.setVisibility(View.GONE);
                lvDocuments.setBackgroundResource(0);
            }

        }

        /**
         * Info lines come from CommonFunctions.showDocumentInfo, with the last two arguments null,
         * and are passed to ViewDocumentInfo under "DETAILS".
         */
        public void showDocumentInfo() {
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);
            DbComm db = new DbComm(getActivity());
            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, null, null);
            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);

        }

    }

    /**
     * Adapter that fills four text views per row; the layout and text view id given to super serve
     * only the base class, since getView inflates and fills each row itself.
     */
    private static class HeadDocArrayAdapter extends ArrayAdapter<Head> {

        private LayoutInflater inflater;

        public HeadDocArrayAdapter(Context context, List<Head> stockList) {
            super(context, R.layout.lv_replacement_doc_list, R.id.lv_replacement_doc_list_tv_head, stockList);

            inflater = LayoutInflater.from(context);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Head head = getItem(position);
            TextView tvHead;
            TextView tvCustomerCode;
            TextView tvCustomerTitle;
            TextView tvDtCreation;


            // A new row inflates the layout and stores its four TextViews in a holder set as the
            // view's tag; a recycled row reads them back from the tag, so findViewById runs once
            // per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_replacement_doc_list, parent, false);

                tvHead = (TextView) convertView.findViewById(R.id.lv_replacement_doc_list_tv_head);
                tvCustomerCode = (TextView) convertView.findViewById(R.id.lv_replacement_doc_list_tv_customer_code);
                tvCustomerTitle = (TextView) convertView.findViewById(R.id.lv_replacement_doc_list_tv_customer_title);
                tvDtCreation = (TextView) convertView.findViewById(R.id.lv_replacement_doc_list_tv_dt_creation);

                HeadDocViewHolder headDocVH = new HeadDocViewHolder();

                headDocVH.set_tvCustomerCode(tvCustomerCode);
                headDocVH.set_tvCustomerTitle(tvCustomerTitle);
                headDocVH.set_tvDtCreation(tvDtCreation);
                headDocVH.set_tvHead(tvHead);

                convertView.setTag(headDocVH);
            } else {
                HeadDocViewHolder viewHolder = (HeadDocViewHolder) convertView.getTag();
                tvHead = viewHolder.get_tvHead();
                tvCustomerCode = viewHolder.get_tvCustomerCode();
                tvCustomerTitle = viewHolder.get_tvCustomerTitle();
                tvDtCreation = viewHolder.get_tvDtCreation();
            }

            tvHead.setText(head.get_head());

            // The head number gets one fixed colour for closed, another for sent, and a third for
            // any other status.
            if (head.get_status() == IFC.DOCUMENT_STATUS.CLOSED) {
                tvHead.setTextColor(Color.parseColor("#E5335C"));
            } else if (head.get_status() == IFC.DOCUMENT_STATUS.SENT) {
                tvHead.setTextColor(Color.parseColor("#44BB00"));
            } else {
                tvHead.setTextColor(Color.parseColor("#1592e6"));
            }

            // The customer code and full name both come from the head's customer object.
            tvCustomerCode.setText(head.get_customer().get_code());

            tvCustomerTitle.setText(head.get_customer().get_name_full());

            // The creation date is formatted with the shared IFC.DATE_MASK_UI format.
            tvDtCreation.setText(IFC.DATE_MASK_UI.format(head.get_dTCreation()));

            return convertView;
        }
    }

    /**
     * Holds the four TextViews of one row; HeadDocArrayAdapter.getView fills it and stores it as
     * the row view's tag for reuse when the row is recycled.
     */
    private static class HeadDocViewHolder {

        private TextView _tvHead;
        private TextView _tvCustomerCode;
        private TextView _tvCustomerTitle;
        private TextView _tvDtCreation;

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
    }

}
