/*
 * Lists the parcel delivery document heads for the user and terminal described by a DocInfo from
 * the launching intent, filtered by the route saved in default shared preferences. The activity
 * hosts one fragment under the tag "PARCEL_DELIVERY_DOC_LIST" and keeps it in a static field, so
 * the adapter's click handlers and the send-completion receiver can call into it. Tapping a row
 * opens the detail screen with a DocInfo found by the head's ERP id, and the map button shows the
 * head's customer. The send-all menu action starts a background sender for unsent documents, then
 * reports the result and reloads the list once its broadcast arrives. Resuming the activity stops
 * the GPS service when GPS document tagging is enabled.
 */
package si.garleno;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.Head;
import si.garleno.domain.User;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultipleDocumentSender;
import si.garleno.supportclasses.Utils;

public class CvarParcelDeliveryDocList extends AppCompatActivity {

    /**
     * Shared by the activity, the static adapter and the receiver; reassigned on every onCreate
     * and looked up again by tag when it is null.
     */
    private static PlaceholderFragment mainFragment;

    @Override
    protected void attachBaseContext(Context base) {

        // The language-wrapped context, not base, is the one attached, so resources and strings
        // resolve in the chosen language.
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);

        MultiDex.install(this);

        super.attachBaseContext(newBase);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvar_parcel_delivery_doc_list);

        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        // The menu goes into the toolbar and the built-in title is hidden, because the fragment
        // writes the title into the separate toolbar_title view.
        if (getSupportActionBar() != null) {
            // Set back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.cvar_parcel_delivery_doc_list);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // After recreation the fragment manager restores the fragment itself, so only the
        // reference is fetched again; adding a new one here would put a second fragment in the
        // container.
        if (savedInstanceState == null) {
            mainFragment = new PlaceholderFragment();
            mainFragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mainFragment, "PARCEL_DELIVERY_DOC_LIST")
                    .commit();
        } else {
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PARCEL_DELIVERY_DOC_LIST");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Turn off GPS tracking
        turnGPSOff();

    }

    @Override
    protected void onDestroy() {
        // The receiver is registered only after a send is confirmed and it unregisters itself on
        // delivery, so unregistering here can fail; that failure is ignored.
        try {
            getApplicationContext().unregisterReceiver(onComplete);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void turnGPSOff()
    {

        DbComm db = new DbComm(this);

        if (mainFragment == null) {
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PARCEL_DELIVERY_DOC_LIST");
        }

        // GPS tracking is stopped only when the GPS_DOCUMENT_TAGGING setting for the fragment's
        // DocInfo is exactly 1 and a GPS service intent has been stored.
        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.GPS_DOCUMENT_TAGGING, mainFragment.docInfo).getIValue() == 1) {
            if (IFC.intentGPS != null)
                stopService(IFC.intentGPS);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cvar_parcel_delivery_doc_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // GPS is stopped before going back, as in onResume.
            turnGPSOff();
            onBackPressed();
            return true;
        }


        if (id == R.id.action_about) {

            // Document info is built by the fragment from its DocInfo; without the fragment the
            // item does nothing here and falls through to the superclass.
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PARCEL_DELIVERY_DOC_LIST");
            if (fragment != null)
                fragment.showDocumentInfo();

        } else if (id == R.id.action_send_all) {

            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PARCEL_DELIVERY_DOC_LIST");
            if (fragment != null) {

                // Send all unsent documents
                DbComm db = new DbComm(this);

                // Unsent documents come in the order of document types given by the common sending
                // order, limited to the fragment's terminal and user.
                final LinkedList<Integer> docTypes = CommonFunctions.getDocumentTypeSendingOrder();
                final LinkedList<Document> documents = db.getAllUnsentDocuments(docTypes, fragment.docInfo.get_terminalIdx(), fragment.docInfo.get_userIdx());

                if (documents != null) {

                    if (documents.size() > 0) {

                        // Head numbers of documents with status below 2 are joined with commas and
                        // block sending; for heads A1 and B2 this builds "A1,B2," and the trim
                        // below gives "A1,B2".
                        String stillActiveDocuments = "";

                        for (Document tempDoc : documents) {
                            if (tempDoc.get_head().get_status() < 2) {
                                stillActiveDocuments = stillActiveDocuments.concat(tempDoc.get_head().get_head() + ",");
                            }
                        }
                        if (stillActiveDocuments.endsWith(",")) {
                            stillActiveDocuments = stillActiveDocuments.substring(0, stillActiveDocuments.length() - 1);
                        }

                        // Only when no document blocks is the confirmation dialog shown; otherwise
                        // the blocking heads appear in a toast.
                        if (stillActiveDocuments.isEmpty())
                        {
                            CommonFunctions.playDeviceSound(this, IFC.SOUND_TYPES.NOTIFICATION);

                            // Kept because inside the anonymous listener this refers to the
                            // listener, not the activity.
                            final CvarParcelDeliveryDocList list = this;
                            AlertDialog.Builder alertAdd = new AlertDialog.Builder(this);
                            alertAdd.setTitle(this.getString(R.string.final_edit_doc_list_send_documents_title));
                            alertAdd.setMessage(this.getString(R.string.final_edit_doc_list_send_document_message));


                            alertAdd.setPositiveButton(this.getString(R.string.action_send_all), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Any earlier registration is dropped first, so one receiver
                                    // registration is live per send; it is registered before the
                                    // sender starts so the completion broadcast cannot arrive
                                    // unheard.
                                    try {
                                        try {
                                            // Unregister receiver
                                            getApplicationContext().unregisterReceiver(onComplete);
                                        } catch (Exception e) {
                                        }


                                        // Register receiver
                                        getApplicationContext().registerReceiver(onComplete,
                                                new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));

                                        // Sending started
                                        new MultipleDocumentSender((Activity) list).execute(documents);

                                    } catch (Exception ex) {
                                        // Failures from registering or starting the sender go to
                                        // the shared sending-error dialog.
                                        showSendingError(ex);
                                    }

                                }
                            });


                            alertAdd.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });

                            alertAdd.show();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), String.format(
                                this.getString(R.string.final_edit_doc_list_still_active_docs), stillActiveDocuments), Toast.LENGTH_LONG).show();

                        }

                    } else {
                        // An empty unsent list means everything was already sent.
                        Toast.makeText(getApplicationContext(), this.getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
                    }
                }

                // The item counts as handled once the fragment exists, even when the query
                // returned null and nothing was shown.
                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    private void showSendingError(Exception exception) {
        CommonFunctions.ShowAlertDialogErrorSendingDocuments(this, exception);
    }

    /**
     * Handles one completion broadcast per registration by unregistering itself first. A success
     * toast needs an empty error, a sent count other than -1 equal to the total, and an empty
     * reject list; for 5 of 5 sent with no rejects it shows the message followed by 5. With
     * rejects a dialog lists them; 3 of 5 sent shows nothing.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            context.unregisterReceiver(onComplete);

            Bundle extras = intent.getExtras();
            if (intent.getAction().equals("si.GARLENO.DocumentsSentSuccessfuly")) {
                if (extras != null) {

                    // Bundle.getInt returns 0 for a missing key, so absent counts compare as 0 and
                    // 0.
                    Integer documentsSent = extras.getInt("DOCUMENTS_SENT_NUMBER");
                    Integer allDocuments = extras.getInt("DOCUMENTS_NUMBER");

                    String rejects = extras.getString("REJECTED");

                    String error = extras.getString("DOC_ERROR");
                    if (error.length() == 0) {
                        // Both counts are boxed, so equals compares their values rather than their
                        // references.
                        if (documentsSent != -1 && documentsSent.equals(allDocuments))
                        {
                            if (rejects != null && rejects.length() == 0) {
                                Toast.makeText(context, (getString(R.string.warehouse_inventory_doc_list_sending_successful)) + documentsSent, Toast.LENGTH_LONG).show();
                            } else if (rejects != null && rejects.length() > 0) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(CvarParcelDeliveryDocList.this);
                                alert.setIcon(android.R.drawable.ic_dialog_alert);
                                alert.setTitle(getString(R.string.warehouse_inventory_doc_list_sent_reject_title));
                                alert.setMessage(getString(R.string.warehouse_inventory_doc_list_sent_reject_message) + rejects);
                                alert.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                    }
                                });
                                alert.show();
                            }
                        }
                    }

                    // The list reloads whenever extras are present, whatever the outcome, so row
                    // colours follow the new statuses.
                    mainFragment.refreshDocumentList();
                }

            }

        }
    };




    // Main fragment class
    public static class PlaceholderFragment extends Fragment {

        // Inflated UI controls
        public ListView lvDocuments;
        public TextView tvParcelCount;
        public TextView tvCurrentRoute;
        public TextView tvParcelCountTitle;

        /**
         * Read from the activity intent's "DOCINFO" extra in onCreateView; null when the extra is
         * absent. Used for the title, the list query, the GPS setting, the current user and the
         * info screen.
         */
        public DocInfo docInfo;

        public PlaceholderFragment() {
        }

        private PlaceholderFragment fragment = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Define inflater
            View rootView = inflater.inflate(R.layout.fragment_cvar_parcel_delivery_doc_list, container, false);

            fragment = (PlaceholderFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PARCEL_DELIVERY_DOC_LIST");

            // Taken again each time the view is created, so a recreated fragment gets the same
            // DocInfo from the intent.
            Bundle extras = getActivity().getIntent().getExtras();
            docInfo = null;
            if (extras != null) {
                docInfo = (DocInfo) extras.getSerializable("DOCINFO");
            }

            // The title is set only when both DocInfo and an action bar exist; GarlenoToolbar
            // places it in the toolbar_title view.
            if (getActivity() != null && null != docInfo) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (null != actionBar) {
                    ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar)).setTitle((TextView) getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
                }
            }

            return rootView;
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {

            super.onViewCreated(v, savedInstanceState);

            // Get inflated UI controls
            lvDocuments = (ListView) v.findViewById(R.id.parcel_delivery_doc_list_lv_documents);

            // Shows the number of heads loaded by refreshDocumentList.
            tvParcelCount = (TextView) v.findViewById(R.id.parcel_delivery_doc_list_tv_sum_price);
            tvCurrentRoute = (TextView) v.findViewById(R.id.parcel_delivery_doc_list_route_name);
            tvParcelCountTitle = (TextView) v.findViewById(R.id.parcel_delivery_doc_list_tv_summary);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // onResume refreshes too, so the list also reloads after returning from the detail
            // screen.
            refreshDocumentList();

        }

        /**
         * Builds a User from the DocInfo's user index and name and looks up the DocInfo for that
         * user and the head's ERP id. When found, the detail screen opens with the head and that
         * DocInfo; otherwise an alert says whether the ERP id was null or the lookup found
         * nothing.
         */
        private void headSelected (Head head)
        {

            if (head != null) {
                DbComm db = new DbComm(getActivity());

                User currUser = new User();
                currUser.set_userIdx(docInfo.get_userIdx());
                currUser.set_userName(docInfo.get_userName());

                DocInfo currDocInfo = db.getDocInfoForUserAndERPDocIdd(currUser, head.get_erpDocIdd());

                if (currDocInfo != null) {

                    Intent parcelDeliveryDocAddInfo = new Intent(getActivity(), CvarParcelDeliveryDocAddInfo.class);

                    parcelDeliveryDocAddInfo.putExtra("HEAD", head);
                    parcelDeliveryDocAddInfo.putExtra("DOCINFO", currDocInfo);

                    startActivity(parcelDeliveryDocAddInfo);
                }
                else {

                    String message;

                    if (head.get_erpDocIdd() == null)
                    { message = MessageFormat.format("DEV NOTE: Missing ErpDocIdd for document with head {0}. Check that Head has ErpHead", head.get_head()); }
                    else
                    { message = MessageFormat.format("DEV NOTE: Could not get DocInfo for document with head {0}", head.get_head()); }

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setTitle(getString(R.string.error_with_message));
                    alert.setMessage(message);
                    alert.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();

                }
            }

        }


        @Override
        public void onResume() {
            super.onResume();

            refreshDocumentList();
        }

        public void refreshDocumentList() {


            // Connect to DB and get list
            DbComm db = new DbComm(getActivity());

            // Both route values default to an empty string when no route was chosen; the id
            // filters the query and the name is only displayed.
            String selectedRoute = PreferenceManager.getDefaultSharedPreferences(getActivity()).
                    getString("selected_route", "");

            String selectedRouteName = PreferenceManager.getDefaultSharedPreferences(getActivity()).
                    getString("selected_route_name", "");

            List<Head> headList = db.getParcelDeliveryDocuments(docInfo, selectedRoute);

            // Set listview adapter
            ArrayAdapter<Head> listAdapter = new HeadDocArrayAdapter(getActivity(), headList);
            // A new adapter is built on every refresh instead of updating the old one.
            lvDocuments.setAdapter(listAdapter);

            // The count shown is the number of heads returned for the selected route.
            tvParcelCount.setText(String.valueOf(headList.size()));

            tvCurrentRoute.setText(selectedRouteName);

        }


        public void showOnMap(Customer customer) {

            final Utils utils = new Utils(getActivity());
            utils.startShowOnMap(customer);

        }

        /**
         * CommonFunctions turns the DocInfo into a list of strings that ViewDocumentInfo receives
         * under "DETAILS".
         */
        public void showDocumentInfo() {


            final DbComm db = new DbComm(getActivity());

            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);
            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, null, null);

            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);

        }
    }

    /**
     * Stored as the row view's tag so a recycled row gets its child views back without calling
     * findViewById again.
     */
    private static class HeadDocViewHolder {

        private TextView _tvHead;
        private TextView _tvCustomerCode;
        private TextView _tvCustomerTitle;
        private TextView _tvDtCreation;
        private ImageView _ivParcelDirection;
        private ImageButton _ibShowOnMap;
        private LinearLayout _llData;

        public HeadDocViewHolder() {}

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

        public ImageView get_ivParcelDirection() {
            return _ivParcelDirection;
        }

        public void set_ivParcelDirection(ImageView _ivParcelDirection) {
            this._ivParcelDirection = _ivParcelDirection;
        }

        public ImageButton get_ibShowOnMap() {
            return _ibShowOnMap;
        }

        public void set_ibShowOnMap(ImageButton _ibShowOnMap) {
            this._ibShowOnMap = _ibShowOnMap;
        }

        public LinearLayout get_llData() {
            return _llData;
        }

        public void set_llData(LinearLayout _llData) {
            this._llData = _llData;
        }
    }

    // Items adapter
    private static class HeadDocArrayAdapter extends ArrayAdapter<Head> {

        private LayoutInflater inflater;

        public HeadDocArrayAdapter(Context context, List<Head> stockList) {

            // getView is overridden, so the text view id passed here is not used for
            // ArrayAdapter's own binding; the list is the adapter's backing data.
            super(context, R.layout.lv_cvar_parcel_delivery_doc_list, R.id.lv_parcel_delivery_doc_list_data, stockList);

            inflater = LayoutInflater.from(context);

        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            final Head head = getItem(position);

            TextView tvHead;
            TextView tvCustomerCode;
            TextView tvCustomerTitle;
            TextView tvDtCreation;
            ImageView ibParcelDirection;
            ImageButton ibShowOnMap;
            LinearLayout llData;

            // A new row finds its views, saves them in a holder and attaches click listeners once.
            // The listeners read the head from the clicked view's tag, which is rewritten on every
            // bind below, so a recycled row acts on the head it shows now.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.lv_cvar_parcel_delivery_doc_list, parent, false);

                tvHead = (TextView) convertView.findViewById(R.id.lv_parcel_delivery_doc_list_tv_head);
                // The original text colours are kept so rows with an unlisted status can be
                // restored to them.
                tvHead.setTag(tvHead.getTextColors());
                tvCustomerCode = (TextView) convertView.findViewById(R.id.lv_parcel_delivery_doc_list_tv_customer_code);
                tvCustomerTitle = (TextView) convertView.findViewById(R.id.lv_parcel_delivery_doc_list_tv_customer_title);
                tvDtCreation = (TextView) convertView.findViewById(R.id.lv_parcel_delivery_doc_list_tv_dt_creation);
                ibParcelDirection = (ImageView) convertView.findViewById(R.id.lv_parcel_delivery_doc_list_img_parcel_direction);
                ibShowOnMap = (ImageButton) convertView.findViewById(R.id.lv_parcel_delivery_doc_list_ib_parcel_show_on_map);
                llData = (LinearLayout) convertView.findViewById(R.id.lv_parcel_delivery_doc_list_ll_data);

                final HeadDocViewHolder headDocVH = new HeadDocViewHolder();
                headDocVH.set_tvCustomerCode(tvCustomerCode);
                headDocVH.set_tvCustomerTitle(tvCustomerTitle);
                headDocVH.set_tvDtCreation(tvDtCreation);
                headDocVH.set_tvHead(tvHead);
                headDocVH.set_ivParcelDirection(ibParcelDirection);
                headDocVH.set_ibShowOnMap(ibShowOnMap);
                headDocVH.set_llData(llData);

                convertView.setTag(headDocVH);

                // Button click
                ibShowOnMap.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ImageButton ib = (ImageButton) v;

                        Head tempHead = (Head) ib.getTag();
                        if (tempHead != null && tempHead.get_customer() != null) {
                            // Calls go through the static fragment reference, since this static
                            // adapter holds no fragment of its own.
                            mainFragment.showOnMap(tempHead.get_customer());
                        }
                    }
                });

                // Data click
                llData.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        LinearLayout ll = (LinearLayout) v;

                        Head tempHead = (Head) ll.getTag();
                        if (tempHead != null) {
                            mainFragment.headSelected(tempHead);
                        }
                    }
                });

            } else {

                HeadDocViewHolder viewHolder = (HeadDocViewHolder) convertView.getTag();

                tvHead = viewHolder.get_tvHead();
                tvCustomerCode = viewHolder.get_tvCustomerCode();
                tvCustomerTitle = viewHolder.get_tvCustomerTitle();
                tvDtCreation = viewHolder.get_tvDtCreation();
                ibParcelDirection = viewHolder.get_ivParcelDirection();
                ibShowOnMap = viewHolder.get_ibShowOnMap();
                llData = viewHolder.get_llData();

            }

            tvHead.setText(head.get_head());

            /* - Depending on status - changing text color & background */
            if (head.get_status() == IFC.DOCUMENT_STATUS.ACTIVE) {
                convertView.setBackgroundColor(Color.parseColor("#118800"));
                tvHead.setTextColor(Color.parseColor("#1592e6"));
            } else if (head.get_status() == IFC.DOCUMENT_STATUS.CLOSED) {
                convertView.setBackgroundColor(Color.TRANSPARENT);
                tvHead.setTextColor(Color.parseColor("#E5335C"));
            } else if (head.get_status() == IFC.DOCUMENT_STATUS.SENT) {
                convertView.setBackgroundColor(Color.TRANSPARENT);
                tvHead.setTextColor(Color.parseColor("#44BB00"));
            } else if (head.get_status() == IFC.DOCUMENT_STATUS.COMMISSION) {
                convertView.setBackgroundColor(Color.TRANSPARENT);
                tvHead.setTextColor(Color.parseColor("#1592e6"));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
                // Any other status restores the colours saved in the tag when the row was
                // inflated.
                tvHead.setTextColor((ColorStateList) tvHead.getTag());
            }

            Customer customer = head.get_customer();
            // A head without a customer shows empty code and name fields instead of old values
            // from a recycled row.
            tvCustomerCode.setText(customer != null ? customer.get_code() : "");
            tvCustomerTitle.setText(customer != null ? customer.get_name_full() : "");

            // The creation time is formatted with the shared UI date mask.
            tvDtCreation.setText(IFC.DATE_MASK_UI.format(head.get_dTCreation()));

            // IZDAJA documents get the unarchive icon; every other document type gets the archive
            // icon.
            if (head.get_docType() == IFC.TYPES.DOC_TYPES.IZDAJA) {
                ibParcelDirection.setBackgroundResource(R.drawable.baseline_unarchive_black_36);
            } else {
                ibParcelDirection.setBackgroundResource(R.drawable.baseline_archive_black_36);
            }

            // Tags are set on every bind, so the click handlers always find the current head.
            ibShowOnMap.setTag(head);
            llData.setTag(head);

            return convertView;

        }
    }
}
