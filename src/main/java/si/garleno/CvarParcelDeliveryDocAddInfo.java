/*
 * Edits the header of a document (number, customer, source or destination warehouse, note and
 * expected delivery date) before the user moves on to its position list. The activity hosts one
 * retained fragment, found by the tag CVAR_PARCEL_DELIVERY_DOC_ADD_INFO. That fragment reads Head
 * and DocInfo from the launching intent, or builds a new Head from DbComm numbering and document
 * settings when none is passed. The forward menu item checks the head's status and the GPS setting
 * in the activity, then calls the fragment's saveHeadData. That method writes changed fields
 * through DbComm and opens SaleDocPositionList. The date picker and the customer and warehouse
 * results update both the screen fields and the Head, and persist it at once.
 */
package si.garleno;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.text.ParseException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Warehouse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GPSPullService;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * Activity that only sets up the toolbar and routes menu actions. All document state lives in the
 * fragment, so every menu action first looks the fragment up by its tag.
 */
public class CvarParcelDeliveryDocAddInfo extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // The language-wrapped context is what super receives, so resources and strings loaded
        // later by this activity and its fragment come from that context.
        Context context = CommonFunctions.wrapContextWithLanguage(base);
        // MultiDex.install runs before super.attachBaseContext, so secondary dex classes are
        // loadable before any other activity setup runs.
        MultiDex.install(this);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvar_parcel_delivery_doc_add_info);
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        // Menu inflation and title hiding only happen when setSupportActionBar produced an action
        // bar. The fragment later writes its own title into the toolbar's title view.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.parcel_delivery_doc_add_info);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        // On recreation the retained fragment is reattached by the fragment manager. Adding
        // another here would put two fragments under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "CVAR_PARCEL_DELIVERY_DOC_ADD_INFO")
                    .commit();
        }

        // Keeps the soft keyboard hidden when the screen opens, even though the first field is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Returns false only when the document setting GPS_DOCUMENT_TAGGING is 1 and the gps provider
     * is not enabled. In that case it shows a dialog instead of starting tracking. Callers use the
     * result to decide whether to call saveHeadData.
     */
    public boolean turnGPSOn() {

        // Reads the fragment's package-private db field and its docInfo directly, so the fragment
        // must already be attached and past onActivityCreated, where db is created.
        PlaceholderFragment placeholderFragment = (PlaceholderFragment) this.getSupportFragmentManager().findFragmentByTag("CVAR_PARCEL_DELIVERY_DOC_ADD_INFO");

        //Check if we use GPS, and if yes then ask for it
        if (placeholderFragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.GPS_DOCUMENT_TAGGING, placeholderFragment.docInfo).getIValue().intValue() == 1) {
            // The allowed-providers setting is a comma-separated string. A substring match on
            // "gps" decides whether the GPS provider is on.
            String gpsTest = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            if (!gpsTest.contains("gps")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                final String message = getString(R.string.doc_list_gps_disabled_message);
                String title = getString(R.string.doc_list_gps_disabled_message_title);

                builder.setTitle(title);

                builder.setMessage(message)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int id) {
                                        // The positive button sends the user to the system
                                        // location settings. Nothing is saved here; the user has
                                        // to press forward again after returning.
                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        d.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface d, int id) {
                                        d.cancel();
                                    }
                                });
                builder.create().show();
                // Returns false right away while the dialog is still showing, so the forward
                // action stops without saving the head.
                return false;
            } else {
                // The service intent is kept in the static IFC.intentGPS, so other code can reach
                // the same running service intent. It carries the current head and docInfo as
                // serialized extras.
                IFC.intentGPS = new Intent(this, GPSPullService.class);
                IFC.intentGPS.putExtra("HEAD", placeholderFragment.head);
                IFC.intentGPS.putExtra("DOCINFO", placeholderFragment.docInfo);
                startService(IFC.intentGPS);
                return true;
            }
        }
        // With GPS tagging not set to 1, no check is made and the caller may proceed.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.parcel_delivery_doc_add_info, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Forward chooses its path from the head status read in onActivityCreated. Status 7 is
        // turned into ACTIVE before GPS is requested. Status 0 or 1 first asks the database for an
        // existing GPS fix. Any higher status saves directly.
        if (id == R.id.action_forward){
            PlaceholderFragment placeholderFragment = (PlaceholderFragment) this.getSupportFragmentManager().findFragmentByTag("CVAR_PARCEL_DELIVERY_DOC_ADD_INFO");

            if(placeholderFragment != null) {

                //When going into a new document, we turn on GPS if we use it
                if (placeholderFragment.head.get_status().intValue() == 7) {
                    // Status and user are set on the in-memory head before turnGPSOn. They reach
                    // the database only if saveHeadData later decides to write the head.
                    placeholderFragment.head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
                    placeholderFragment.head.set_userIdx(placeholderFragment.docInfo.get_userIdx());
                    boolean gpsSuccess = turnGPSOn();

                    if(gpsSuccess) {
                        placeholderFragment.saveHeadData();
                    }
                } else if(placeholderFragment.head.get_status().intValue() <= 1) {
                    // If the head already has a GPS fix, GPS is not turned on again. Only without
                    // a fix is the user asked to enable GPS.
                    boolean gpsFix = placeholderFragment.db.checkHeadForGPSFix(placeholderFragment.head, placeholderFragment.docInfo, null, this);
                    if(gpsFix) {
                        placeholderFragment.saveHeadData();
                    } else {
                        boolean gpsSuccess = turnGPSOn();
                        if(gpsSuccess) {
                            placeholderFragment.saveHeadData();
                        }
                    }
                } else {
                    placeholderFragment.saveHeadData();
                }

            }
        } else if(id == R.id.action_about) {
            PlaceholderFragment placeholderFragment = (PlaceholderFragment) this.getSupportFragmentManager().findFragmentByTag("CVAR_PARCEL_DELIVERY_DOC_ADD_INFO");

            if(placeholderFragment != null) {
                // The about item opens the document info screen built by the fragment.
                placeholderFragment.showDocumentInfo();
            }
        } else if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like the back key and closes this screen.
            onBackPressed();
            return true;
        }

        // Forward and about fall through to the default handling, so their return value comes from
        // the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Package-private so the enclosing activity can call getDocSetting and checkHeadForGPSFix
         * on it. It is created in onActivityCreated, or lazily by the methods that check for null.
         */
        DbComm db;
        private ScrollView svRoot;
        private DocInfo docInfo;
        /**
         * The document header being edited. Because the fragment is retained, it survives
         * configuration changes and is not re-read from the intent.
         */
        private Head head;
        private LinkedList<AbstractMap.SimpleEntry<String, String>> reasonList;
        private Boolean isInsert = false;

        /**
         * Snapshots of the head's warehouse codes and reason taken at the end of
         * onActivityCreated. _reasonCode is what saveHeadData compares the current reason against.
         */
        private String _sourceWarehouseCode;
        private String _destinationWarehouseCode;
        private String _reasonCode;

        private ImageButton btnSdaiDatePicker;

        private TextView tvSdaiHead;
        private EditText etSdaiCustCode;
        private EditText etSdaiCustName;
        private EditText etSdaiNote;
        private EditText etSdaiSourceWarehouseName;
        private EditText etSdaiDestinationWarehouseName;
        private EditText etSdaiDate;

        private LinearLayout llSourceWarehouseGroup;
        private LinearLayout llDestinationWarehouseGroup;

        /**
         * Fragments need a public no-argument constructor because the framework re-creates them by
         * reflection.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Reads the intent extras only while head is still null. A retained instance keeps its
            // edited head instead of reloading the original from the intent.
            View rootView = inflater.inflate(R.layout.fragment_cvar_parcel_delivery_doc_add_info, container, false);

            if(head == null && this.getActivity() != null) {
                Bundle extras = this.getActivity().getIntent().getExtras();

                if (extras != null) {
                    head = (Head) extras.getSerializable("HEAD");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                }
            }

            if(this.getActivity() != null && docInfo != null){
                ActionBar actionBar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();

                if(actionBar != null) {
                    GarlenoToolbar toolbar = (GarlenoToolbar) this.getActivity().findViewById(R.id.top_toolbar);
                    // Builds the toolbar title from the prefix string and the document title
                    // joined by one space. For example, prefix "A" and title "B" give "A B".
                    toolbar.setTitle((TextView) this.getActivity().findViewById(R.id.toolbar_title), String.valueOf(String.format("%s %s", this.getResources().getString(R.string.title_activity_doc_add_info_prefix), docInfo.get_docTitle())));
                }
            }

            return rootView;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps head, docInfo and db across activity recreation.
            // onActivityCreated still runs again and, with head set, takes the branch for an
            // existing head.
            setRetainInstance(true);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Runs after onViewCreated, so the views used below are already bound.
            db = new DbComm(this.getActivity());

            if (head != null) {
                // The status is reloaded from the database rather than taken from the passed head.
                // The enable check at the end and the forward action both rely on this value.
                head.set_status(db.getHeadStatus(head));

                tvSdaiHead.setText(head.get_head());
                etSdaiCustCode.setText(head.get_customer().get_code());
                etSdaiCustName.setText(head.get_customer().get_name_full());
                etSdaiNote.setText(head.get_notes());

                // Warehouse names are looked up by code, firm and type each time, not taken from
                // the serialized head.
                head.set_sourceWarehouseName(db.getNameFromCustomerCode(head.get_sourceWarehouseCode(), head.get_firm(), head.get_sourceWarehouseType()));
                head.set_destinationWarehouseName(db.getNameFromCustomerCode(head.get_destinationWarehouseCode(), head.get_firm(), head.get_destinationWarehouseType()));

                etSdaiSourceWarehouseName.setText(head.get_sourceWarehouseName());
                etSdaiDestinationWarehouseName.setText(head.get_destinationWarehouseName());

                //Set expected date of delivery
                if(head.get_dTAdd1() != null) {
                    etSdaiDate.setText(IFC.DATE_MASK_UI.format(head.get_dTAdd1()));
                } else {
                    // Without a stored date, the field is filled from the settings-dependent
                    // default. That text is then parsed back into dTAdd1, so head and field agree.
                    // Empty or unparsable text leaves the date null.
                    DbComm db = new DbComm(this.getActivity());
                    etSdaiDate.setText(db.getExpectedDeliveryDateDependingOnSettings(docInfo, IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT));

                    try {
                        head.set_dTAdd1(((etSdaiDate.getText()) != null && !etSdaiDate.getText().toString().isEmpty())
                                ? IFC.DATE_MASK_UI.parse(etSdaiDate.getText().toString())
                                : null);
                    } catch (ParseException pExc) {
                        head.set_dTAdd1(null);
                    }
                }
            } else {
                // No head was passed, so a new one is built. Its number and ERP number come from
                // the database counters for this document type, and firm, type and user come from
                // docInfo.
                head = new Head();

                head.set_nextId(db.getNextDocNumber(docInfo));
                head.set_nextErpId(db.getNextErpDocNumber(docInfo));
                head.set_head(db.getNewHead(docInfo, head.get_nextId()));
                head.set_erpDocIdd(docInfo.get_erpDocIdd());
                head.set_docType(docInfo.get_docType());
                head.set_firm(docInfo.get_firm());
                head.set_userIdx(docInfo.get_userIdx());

                tvSdaiHead.setText(head.get_head());

                //Set expected date of delivery
                etSdaiDate.setText(db.getExpectedDeliveryDateDependingOnSettings(docInfo, IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT));
                try {
                    head.set_dTAdd1(((etSdaiDate.getText()) != null && !etSdaiDate.getText().toString().isEmpty())
                            ? IFC.DATE_MASK_UI.parse(etSdaiDate.getText().toString())
                            : null);
                } catch (ParseException pExc) {
                    head.set_dTAdd1(null);
                }

                // Default source and destination warehouses come from the document settings. A
                // warehouse is applied only when it has a code, so a missing default leaves the
                // fields empty.
                Warehouse warehouseSource = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE, head, docInfo, this.getActivity());

                if(warehouseSource != null && warehouseSource.get_code() != null) {
                    head.set_sourceWarehouseCode(warehouseSource.get_code());
                    head.set_sourceWarehouseType(warehouseSource.get_type());
                    head.set_sourceWarehouseName(warehouseSource.get_nameFull());
                    etSdaiSourceWarehouseName.setText(warehouseSource.get_nameFull());
                }

                Warehouse warehouseDest = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION, head, docInfo, this.getActivity());

                if(warehouseDest != null && warehouseDest.get_code() != null) {
                    head.set_destinationWarehouseCode(warehouseDest.get_code());
                    head.set_destinationWarehouseType(warehouseDest.get_type());
                    head.set_destinationWarehouseName(warehouseDest.get_nameFull());
                    etSdaiDestinationWarehouseName.setText(warehouseDest.get_nameFull());
                }

                //If the implicit customer choice by route is enabled, the first not yet visited customer of the selected route is preset
                if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.ROUTE_OBLIGATORY, docInfo).getIValue().intValue() == 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.JUMP_TO_NEXT_SUBJECT_ON_ROUTE, docInfo).getIValue().intValue() == 1) {
                    // The route code is read from the shared preference selected_route, with null
                    // as the fallback when it is not set.
                    List<Customer> tempCustomerList = db.getCustomerByRoute(null,
                            CommonFunctions.PreferencesGetString(getActivity().getApplicationContext(), "selected_route", null),
                            docInfo);

                    if(tempCustomerList != null) {
                        for (Customer tempCustomer : tempCustomerList) {
                            // Stops at the first customer in list order that is not yet visited.
                            // If every customer is visited, or the list is null, no customer is
                            // preset.
                            if(!tempCustomer.is_visited()) {
                                head.set_customer(tempCustomer);

                                etSdaiCustCode.setText(tempCustomer.get_code());
                                etSdaiCustName.setText(tempCustomer.get_name_full());
                                break;
                            }
                        }
                    }
                }

                isInsert = true;
            }

            _sourceWarehouseCode = head.get_sourceWarehouseCode();
            _destinationWarehouseCode = head.get_destinationWarehouseCode();
            _reasonCode = head.get_reason();

            // Status 0, 1, 7 or null keeps the form editable. For example, status 2 disables every
            // view under svRoot, so the head can no longer be changed.
            if(head.get_status() != null && head.get_status().intValue() > 1 && head.get_status().intValue() != 7) {
                CommonFunctions.setViewGroupEnabled(svRoot, false);
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            tvSdaiHead = (TextView) view.findViewById(R.id.parcel_delivery_doc_add_info_head);
            etSdaiCustCode = (EditText) view.findViewById(R.id.parcel_delivery_doc_add_info_et_customer_code);
            etSdaiCustName = (EditText) view.findViewById(R.id.parcel_delivery_doc_add_info_et_customer_title);
            etSdaiNote = (EditText) view.findViewById(R.id.parcel_delivery_doc_add_info_note);
            etSdaiSourceWarehouseName = (EditText) view.findViewById(R.id.parcel_delivery_doc_add_info_et_source_warehouse_title);
            etSdaiDestinationWarehouseName = (EditText) view.findViewById(R.id.parcel_delivery_doc_add_info_et_destination_warehouse_title);
            etSdaiDate = (EditText) view.findViewById(R.id.parcel_delivery_doc_add_info_et_date);
            btnSdaiDatePicker = (ImageButton) view.findViewById(R.id.parcel_delivery_doc_add_info_et_change_date);
            llSourceWarehouseGroup = (LinearLayout) view.findViewById(R.id.parcel_delivery_doc_add_info_ll_source_warehouse_container);
            llDestinationWarehouseGroup = (LinearLayout) view.findViewById(R.id.parcel_delivery_doc_add_info_ll_destination_warehouse_container);
            svRoot = (ScrollView) view.findViewById(R.id.parcel_delivery_doc_add_info_root);

            // Outgoing documents show only the source warehouse and incoming ones only the
            // destination warehouse. Other document types keep the layout's default visibility.
            if(docInfo.get_docType() == IFC.TYPES.DOC_TYPES.IZDAJA) {
                llSourceWarehouseGroup.setVisibility(View.VISIBLE);
                llDestinationWarehouseGroup.setVisibility(View.GONE);
            } else if(docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM) {
                llSourceWarehouseGroup.setVisibility(View.GONE);
                llDestinationWarehouseGroup.setVisibility(View.VISIBLE);
            }

            btnSdaiDatePicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = (LayoutInflater) PlaceholderFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The picker layout is inflated from the activity's inflater and shown as the
                    // view of an AlertDialog, with the filter title reused as the dialog title.
                    final View dialoglayout = inflater.inflate(R.layout.alert_box_date_picker, (ViewGroup) PlaceholderFragment.this.getActivity().findViewById(R.id.custom_alert_box_date_input_layout_root));
                    final DatePicker dpDate = (DatePicker) dialoglayout.findViewById(R.id.custom_alert_box_date_input_picker);

                    AlertDialog.Builder alert = new AlertDialog.Builder(PlaceholderFragment.this.getActivity());
                    alert.setTitle(PlaceholderFragment.this.getString(R.string.filter_title));
                    alert.setView(dialoglayout);

                    alert.setPositiveButton(PlaceholderFragment.this.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //Get good values from date picker
                                    etSdaiDate.setText(IFC.DATE_MASK_UI.format(CommonFunctions.getDateFromDatePicker(dpDate)));
                                    head.set_dTAdd1(CommonFunctions.getDateFromDatePicker(dpDate));
                                    // The new date is written to the database at once, not
                                    // deferred until forward is pressed.
                                    db.updateHead(head);
                                }
                            });

                    alert.setNegativeButton(PlaceholderFragment.this.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });


                    alert.show();
                }
            });

            etSdaiDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the date field opens the same dialog as the button.
                    btnSdaiDatePicker.performClick();
                }
            });

        }

        private void btnSdaiCustSearchOnClick() {
            if (db == null) {
                db = new DbComm(this.getActivity());
            }

            if (db.isDocumentEmpty(head, this.getActivity())) {
                Intent intent = new Intent(this.getActivity(), SearchCustomer.class);
                intent.putExtra("DOCINFO", docInfo);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_CUSTOMER);
            } else {
                if (this.getActivity() != null) {
                    Toast.makeText(this.getActivity(), this.getString(R.string.doc_add_info_change_customer_warning), Toast.LENGTH_LONG).show();
                }
            }
        }

        private void btnSdaiSourceStockSearchOnClick() {
            if (db == null) {
                db = new DbComm(this.getActivity());
            }

            if (db.isDocumentEmpty(head, this.getActivity())) {
                Intent intent = new Intent(this.getActivity(), SearchWarehouse.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("WAREHOUSE_TYPE", IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE);
            } else {
                if (this.getActivity() != null) {
                    Toast.makeText(this.getActivity(), this.getString(R.string.doc_add_info_change_source_warehouse_warning), Toast.LENGTH_LONG).show();
                }
            }
        }

        private void btnSdaiDestinationStockSearchOnClick() {
            if (db == null) {
                db = new DbComm(this.getActivity());
            }

            if (db.isDocumentEmpty(head, this.getActivity())) {
                Intent intent = new Intent(this.getActivity(), SearchWarehouse.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("WAREHOUSE_TYPE", IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE);
            } else {
                if (this.getActivity() != null) {
                    Toast.makeText(this.getActivity(), this.getString(R.string.doc_add_info_change_destination_warehouse_warning), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Customer and warehouse results update the form and the head, then persist the head
         * immediately. A cancelled result changes nothing. Returning from the position list
         * refreshes the status.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            if (requestCode == IFC.ACTIVITY_RESULT.GET_CUSTOMER) {
                if (resultCode  == Activity.RESULT_OK) {
                    //Get customer from activity
                    Customer customer = (Customer) data.getExtras().getSerializable("CUSTOMER");

                    if (customer != null) {
                        etSdaiCustCode.setText(customer.get_code());
                        etSdaiCustName.setText(customer.get_name_full());
                        head.set_customer(customer);

                        db.updateHead(head);
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE) {
                if (resultCode  == Activity.RESULT_OK) {
                    //Get stock from activity
                    Warehouse stock = (Warehouse) data.getExtras().getSerializable("WAREHOUSE");

                    // Only a non-null warehouse is applied, so a result without the WAREHOUSE
                    // extra leaves the head as it was.
                    if (stock != null) {

                        //If the same warehouse code is set as the destination warehouse, then it gets cleared
                        if(stock.get_code().equals(head.get_destinationWarehouseCode())) {
                            etSdaiDestinationWarehouseName.setText("");
                            head.set_destinationWarehouseCode(null);
                            head.set_destinationWarehouseName(null);
                            head.set_destinationWarehouseType(null);
                        }

                        etSdaiSourceWarehouseName.setText(stock.get_nameFull());
                        head.set_sourceWarehouseCode(stock.get_code());
                        head.set_sourceWarehouseType(stock.get_type());
                        head.set_sourceWarehouseName(stock.get_nameFull());

                        db.updateHead(head);
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE) {
                if (resultCode  == Activity.RESULT_OK) {
                    //Get stock from activity
                    Warehouse stock = (Warehouse) data.getExtras().getSerializable("WAREHOUSE");

                    if (stock != null) {

                        //If the same warehouse code is set as the source warehouse, then it gets cleared
                        if(stock.get_code().equals(head.get_sourceWarehouseCode())) {
                            etSdaiSourceWarehouseName.setText("");
                            head.set_sourceWarehouseCode(null);
                            head.set_sourceWarehouseName(null);
                            head.set_sourceWarehouseType(null);
                        }

                        etSdaiDestinationWarehouseName.setText(stock.get_nameFull());
                        head.set_destinationWarehouseCode(stock.get_code());
                        head.set_destinationWarehouseType(stock.get_type());
                        head.set_destinationWarehouseName(stock.get_nameFull());

                        db.updateHead(head);
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.SALE_DOC_POSITION_LIST) {
                // The position list may have advanced the document, so the status is read again.
                // Any status above 1, including 7 here, disables the form.
                head.set_status(db.getHeadStatus(head));
                if(head.get_status().intValue() > 1) {
                    CommonFunctions.setViewGroupEnabled(svRoot, false);
                }
            }
        }

        /**
         * Writes the head only when the note, date or reason differs from what the head holds. In
         * either case it then opens the position list, which reports back through
         * onActivityResult. A failed update or any exception shows a toast instead and stays on
         * this screen.
         */
        protected void saveHeadData() {
            boolean saveSuccess = false;
            String errorMessage = "";

            try {
                // Compares the note field text with the note stored on the head. An identical text
                // counts as unchanged.
                boolean collectionCheck = String.valueOf(etSdaiNote.getText()).equals(head.get_notes());

                // The date is only compared when the note is unchanged
                boolean docInfoCheck = false;
                if (collectionCheck) {
                    String headDocInfoText = head.get_dTAdd1() == null ? "" : IFC.DATE_MASK_UI.format(head.get_dTAdd1());

                    // The field text is parsed and formatted again with the same mask. Both sides
                    // are therefore compared in the mask's canonical form. Unparsable text throws
                    // ParseException, which the catch below turns into an error message.
                    String docInfoText = ((etSdaiDate.getText()) != null && !etSdaiDate.getText().toString().isEmpty())
                            ? IFC.DATE_MASK_UI.format(IFC.DATE_MASK_UI.parse(etSdaiDate.getText().toString()))
                            : "";

                    docInfoCheck = headDocInfoText.equals(docInfoText);
                }

                // The reason passes when the head has none or it still equals the value
                // snapshotted in onActivityCreated.
                boolean reasonCodeCheck =  head.get_reason() == null || head.get_reason().equals(_reasonCode);

                // When nothing changed, the database is not touched and the flow counts as a
                // successful save.
                if(collectionCheck && docInfoCheck && reasonCodeCheck) {
                    saveSuccess = true;
                } else {
                    // Only the note is copied from the form here; the date and warehouses were
                    // already written to the head when they were picked.
                    head.set_notes(etSdaiNote.getText() != null ? etSdaiNote.getText().toString() : "");
                    int rows = db.updateHead(head);
                    // Success requires at least one updated row. Zero rows leave saveSuccess
                    // false, which shows the generic error toast with an empty detail.
                    if (rows > 0) {
                        saveSuccess = true;
                    }
                }
            } catch (Exception exc) {
                // The exception message is appended to the localized prefix, so the toast shows
                // the underlying cause.
                errorMessage = getString(R.string.doc_add_info_existing_head_save_error) + exc.getMessage();
                saveSuccess = false;
            }

            if(saveSuccess) {
                Intent intent = new Intent(this.getActivity(), SaleDocPositionList.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("HEAD", head);

                // Started for a result so the SALE_DOC_POSITION_LIST branch of onActivityResult
                // can reload the status when the user comes back.
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.SALE_DOC_POSITION_LIST);
            } else {
                Toast.makeText(this.getActivity(), this.getString(R.string.doc_add_info_save_head_error) + errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

        public void showDocumentInfo() {
            Intent i = new Intent(this.getActivity(), ViewDocumentInfo.class);

            // db may still be unset if this runs before onActivityCreated, so it is created on
            // demand.
            if(db == null) {
                db = new DbComm(this.getActivity());
            }

            // The info lines are built by CommonFunctions from docInfo and head and passed to the
            // viewer as the DETAILS string list.
            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, this.getActivity(), db, head, null);

            i.putStringArrayListExtra("DETAILS", infoData);
            startActivity(i);
        }

        public void showCustomerDetails() {
            // Opens customer details only when a customer is set on the head; otherwise it shows a
            // toast saying none is selected.
            if(head.get_customer() != null) {
                Intent i = new Intent(this.getActivity(), CustomerDetails.class);
                i.putExtra("CUSTOMER", head.get_customer());
                i.putExtra("DOCINFO", docInfo);

                startActivity(i);
            } else {
                Toast.makeText(this.getActivity(), this.getString(R.string.document_add_info_customer_info_no_customer_selected), Toast.LENGTH_LONG).show();
            }
        }
    }

    public class ResponseReceiver extends BroadcastReceiver {
        public static final String ACTION_RESP = "si.GARLENO.MOBOS.intent.action.MESSAGE_PROCESSED";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("GPS_OUTSIDE:", "NOT IMPLEMENTED");
        }
    }
}
