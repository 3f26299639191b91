/*
 * Edits the header of a document that moves stock from an issuing warehouse to a receiving
 * warehouse for a customer, with a cost unit, a date and notes, and then opens the list of its
 * positions. The activity hosts one fragment, found by tag in every menu and continue action. The
 * fragment reads the Head and DocInfo from the intent extras in onCreateView. In onActivityCreated
 * it either shows an existing head or builds a new one with defaults taken from DbComm settings.
 * Picker activities report back through onActivityResult, which updates the head and writes it.
 * Continuing goes through continueToPositions, then saveHeadData, then the positions list, whose
 * return refreshes the status and locks the inputs.
 */
package si.garleno;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.CostUnit;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Notes;
import si.garleno.domain.Warehouse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;

/**
 * Activity shell: it sets up the toolbar and menu, hosts PlaceholderFragment under the tag
 * "REPLACEMENT_DOC_ADD_INFO", and routes toolbar actions to that fragment.
 */
public class ReplacementDocAddInfo extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrapper is applied before super.attachBaseContext, so resources resolved by
        // this activity use the wrapped configuration.
        Context context = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(context);
    }

    /**
     * Sets up the toolbar and adds the fragment, then sets the enter animation and keeps the soft
     * keyboard hidden while the screen opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replacement_doc_add_info);

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        // The title is left to the fragment, which writes the document title and head number into
        // its own toolbar text views.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.replacement_doc_add_info);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it under the same tag, so the tag lookups below still find it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "REPLACEMENT_DOC_ADD_INFO")
                    .commit();
        }

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.replacement_doc_add_info, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("REPLACEMENT_DOC_ADD_INFO");
        return true;
    }

    /**
     * Each fragment-backed action looks the fragment up again by tag and does nothing if it is
     * absent; only the home action returns true directly, the others fall through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_forward) {
            continueToPositions();
        } else if (id == R.id.action_about) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("REPLACEMENT_DOC_ADD_INFO");
            if (fragment != null)
                fragment.showDocumentInfo();
        } else if (id == android.R.id.home) {
            // Up navigation behaves like the back button, so it leaves without saving.
            onBackPressed();
            return true;
        } else if (id == R.id.action_navigation) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("REPLACEMENT_DOC_ADD_INFO");
            if (fragment != null)
                CommonFunctions.ShowAlertDialogNavigationToCustomerAddress(this, fragment.head.get_customer());
        } else if (id == R.id.action_customer_contacts) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("REPLACEMENT_DOC_ADD_INFO");
            if (fragment != null)
                fragment.showCustomerDetails();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by the forward menu item and the fragment's continue button. The status is re-read
     * from the database first, so a document closed on the positions screen is not checked again.
     */
    public void continueToPositions() {
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("REPLACEMENT_DOC_ADD_INFO");

        if (fragment != null) {
            fragment.head.set_status(fragment.db.getHeadStatus(fragment.head));

            // Status 0 or 1 needs a GPS fix before saving; if checkHeadForGPSFix fails, saving
            // happens only when turnGPSOn returns true, otherwise nothing is saved. A status above
            // 1 skips the check and saves directly.
            if(fragment.head.get_status() <= 1) {
                if (fragment.db.checkHeadForGPSFix(fragment.head, fragment.docInfo, null, this)) {
                    fragment.saveHeadData();
                } else {
                    if (CommonFunctions.turnGPSOn(this, fragment.db, fragment.docInfo, fragment.head)) {
                        fragment.saveHeadData();
                    }
                }
            } else {
                fragment.saveHeadData();
            }
        }
    }

    /**
     * Holds the head being edited and every input view. Fields are filled across onCreateView
     * (views, head, docInfo) and onActivityCreated (db, defaults, listeners), so code that runs
     * earlier cannot rely on db.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Package-visible so that continueToPositions in the activity can use the same connection.
         * It is created in onActivityCreated and lazily by the search handlers.
         */
        DbComm db;
        private Button btnCancel, btnContinue;

        private ScrollView svRoot;

        private CustomItemInfoView iiCustomer;
        private CustomItemInfoView iiSourceWarehouse;
        private CustomItemInfoView iiDestinationWarehouse;
        private DocInfo docInfo;
        private Head head;
        private CustomItemInfoView iiCostUnit;

        private CustomItemInfoView iiNote;
        private CustomItemInfoView iiDate;
        /**
         * True only for a head built in this screen that is not yet in the database. saveHeadData
         * clears it after a successful insert, so a second continue takes the update path instead
         * of inserting again.
         */
        private Boolean isInsert = false;

        private String _sourceWarehouseCode;
        private String _destinationWarehouseCode;
        private String _costUnitCode;
        private Date _dTAdd1;
        private MultiInput multiInput;

        public PlaceholderFragment() {
        }

        /**
         * Runs after onCreateView, so the item views it uses are already bound. Clicks open
         * pickers or dialogs, and their results go back into head.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            svRoot = view.findViewById(R.id.replacement_doc_add_info_root);

            iiSourceWarehouse.setVisibility(View.VISIBLE);
            iiDestinationWarehouse.setVisibility(View.VISIBLE);

            iiCustomer.setOnClickListener(view1 -> btnSdaiCustSearchOnClick());
            iiCustomer.setOnActionClickedListener(this::showCustomerDetails);
            iiSourceWarehouse.setOnClickListener(view1 -> btnSdaiSourceStockSearchOnClick());
            iiDestinationWarehouse.setOnClickListener(view12 -> btnSdaiDestinationStockSearchOnClick());
            iiCostUnit.setOnClickListener(v -> btnCostUnitSearchOnClick());
            // The cost unit action button clears the cost unit, and the clear is written to the
            // database at once.
            iiCostUnit.setOnActionClickedListener(() -> changeCostUnit(null));

            // The chosen date goes both to the field text, in UI format, and to head.dTAdd1. It is
            // only written when saveHeadData sees that it differs from the loaded snapshot.
            iiDate.setOnClickListener(view13 -> {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View dialoglayout = inflater.inflate(R.layout.alert_box_date_picker, (ViewGroup) getActivity().findViewById(R.id.custom_alert_box_date_input_layout_root));
                final DatePicker dpDate = dialoglayout.findViewById(R.id.custom_alert_box_date_input_picker);
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setTitle(getString(R.string.filter_title));
                alert.setView(dialoglayout);
                alert.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                    iiDate.setText(IFC.DATE_MASK_UI.format(CommonFunctions.getDateFromDatePicker(dpDate)));
                    head.set_dTAdd1(CommonFunctions.getDateFromDatePicker(dpDate));
                });
                alert.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> { });
                alert.show();
            });

            iiNote.setOnClickListener(view14 -> {
                // The check keeps a second note dialog from opening while one is already showing.
                if (multiInput == null || !multiInput.isShowing()) {
                    String text = "";

                    // When the hint is shown the field holds no real note, so the dialog starts
                    // empty rather than with the hint text.
                    if (iiNote.getText() != null && !iiNote.isHintShown()) {
                        text = iiNote.getText();
                    }

                    // The result is cut to the HEAD_NOTES column length before it is shown, so the
                    // stored note cannot exceed that column.
                    multiInput = new MultiInput(requireActivity(), getString(R.string.DocumentNoteHint), text, IFC.COLUMN_LENGTH.HEAD_NOTES,
                            value -> iiNote.setText(CommonFunctions.substringString(value, IFC.COLUMN_LENGTH.HEAD_NOTES)));
                    multiInput.show();
                }
            });
        }

        /**
         * Inflates the layout, binds the views and reads HEAD and DOCINFO from the activity's
         * intent. head stays null when no HEAD extra is given, and onActivityCreated treats that
         * as a new document.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view;
            view = inflater.inflate(R.layout.fragment_replacement_doc_add_info, container, false);

            iiCustomer = view.findViewById(R.id.replacement_doc_add_info_ii_document_customer);
            iiSourceWarehouse = view.findViewById(R.id.replacement_doc_add_info_issuing_warehouse);
            iiDestinationWarehouse = view.findViewById(R.id.replacement_doc_add_info_receiving_warehouse);
            iiCostUnit = view.findViewById(R.id.replacement_doc_add_info_cost_unit);
            iiNote = view.findViewById(R.id.replacement_doc_add_info_note);
            iiDate = view.findViewById(R.id.replacement_doc_add_info_date);

            btnCancel = view.findViewById(R.id.add_info_position_details_btn_cancel);
            btnContinue = view.findViewById(R.id.add_info_position_details_btn_close);

            head = null;
            if (getActivity() != null) {
                Bundle b = getActivity().getIntent().getExtras();

                if (b != null) {
                    head = (Head) b.getSerializable("HEAD");
                    docInfo = (DocInfo) b.getSerializable("DOCINFO");
                }
            }

            // The document title goes into the toolbar here; the subtitle with the head number is
            // set later, once the head is known.
            if (getActivity() != null && docInfo != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                    TextView toolBarTextView = getActivity().findViewById(R.id.toolbar_title);
                    toolbar.setTitle(toolBarTextView, String.valueOf(docInfo.get_docTitle()));
                }
            }

            return view;
        }

        /**
         * Creates db and either shows the existing head or fills a new one with defaults. It then
         * snapshots the values used for change detection, applies the settings for each field and
         * wires the two buttons.
         */
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            db = new DbComm(getActivity());

            if (head != null) {
                // The status in the intent extra may be stale, so it is reloaded from the database
                // before it decides whether the inputs are locked below.
                head.set_status(db.getHeadStatus(head));

                if (getActivity() != null && docInfo != null) {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                        TextView toolBarTextView = getActivity().findViewById(R.id.toolbar_subtitle);
                        toolbar.setSubtitle(toolBarTextView, head.get_head() != null ? head.get_head() : getString(R.string.doc_add_info_toolbar_empty_head_title));
                    }
                }

                // The customer line is the trimmed full name, a line break, then the trimmed
                // readable address.
                iiCustomer.setCode(head.get_customer().get_code());
                iiCustomer.setText(String.format("%s\n%s", head.get_customer().get_name_full().trim(), CommonFunctions.getReadableAddress(head.get_customer()).trim()));

                iiNote.setText(head.get_notes());

                // The warehouse names are looked up again by code, firm and type, so the display
                // does not depend on names carried in the extra.
                head.set_sourceWarehouseName(db.getNameFromCustomerCode(head.get_sourceWarehouseCode(), head.get_firm(), head.get_sourceWarehouseType()));
                head.set_destinationWarehouseName(db.getNameFromCustomerCode(head.get_destinationWarehouseCode(), head.get_firm(), head.get_destinationWarehouseType()));

                iiSourceWarehouse.setText(head.get_sourceWarehouseName());
                iiDestinationWarehouse.setText(head.get_destinationWarehouseName());

                head.set_dTAdd1(head.get_dTAdd1());

                if(head.get_costUnit() != null) {
                    iiCostUnit.setCode(head.get_costUnit());
                    if (head.get_costUnitObject() != null && head.get_costUnitObject().get_name() != null) {
                        iiCostUnit.setText(head.get_costUnitObject().get_name());
                    }
                }
            } else {
                // New head: the next local and ERP document numbers are reserved and the head
                // label is built from the local number before the identifiers are copied from
                // docInfo.
                head = new Head();
                head.set_nextId(db.getNextDocNumber(docInfo));
                head.set_nextErpId(db.getNextErpDocNumber(docInfo));
                head.set_head(db.getNewHead(docInfo, head.get_nextId()));

                head.set_erpDocIdd(docInfo.get_erpDocIdd());
                head.set_docType(docInfo.get_docType());
                head.set_firm(docInfo.get_firm());
                head.set_userIdx(docInfo.get_userIdx());

                head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);

                if (getActivity() != null && docInfo != null) {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                        TextView toolBarTextView = getActivity().findViewById(R.id.toolbar_subtitle);
                        toolbar.setSubtitle(toolBarTextView, head.get_head() != null ? head.get_head() : getString(R.string.doc_add_info_toolbar_empty_head_title));
                    }
                }

                // The expected date arrives as text in the UI format. It is parsed back into
                // head.dTAdd1; an empty text or a parse failure leaves the date null.
                iiDate.setText(db.getExpectedDeliveryDateDependingOnSettings(docInfo, 15_032));

                try {
                    head.set_dTAdd1((iiDate.getText() != null && !iiDate.getText().isEmpty()) ? IFC.DATE_MASK_UI.parse(iiDate.getText()) : null);
                } catch (ParseException ex) {
                    head.set_dTAdd1(null);
                }

                // Default warehouses come from settings. A warehouse is applied only when it has a
                // code, otherwise the field stays empty and saveHeadData will ask for it.
                Warehouse sourceWarehouseFromSettings = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE, head, docInfo, getActivity());

                if (sourceWarehouseFromSettings != null && sourceWarehouseFromSettings.get_code() != null) {
                    head.set_sourceWarehouseCode(sourceWarehouseFromSettings.get_code());
                    head.set_sourceWarehouseType(sourceWarehouseFromSettings.get_type());
                    head.set_sourceWarehouseName(sourceWarehouseFromSettings.get_nameFull());
                    iiSourceWarehouse.setText(sourceWarehouseFromSettings.get_nameFull());
                }

                Warehouse destinationWarehouseFromSettings = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION, head, docInfo, getActivity());

                if (destinationWarehouseFromSettings != null && destinationWarehouseFromSettings.get_code() != null) {
                    head.set_destinationWarehouseCode(destinationWarehouseFromSettings.get_code());
                    head.set_destinationWarehouseType(destinationWarehouseFromSettings.get_type());
                    head.set_destinationWarehouseName(destinationWarehouseFromSettings.get_nameFull());
                    iiDestinationWarehouse.setText(destinationWarehouseFromSettings.get_nameFull());
                }

                // With routing and automatic customer choice on, take the first unvisited customer on the route
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ROUTE_OBLIGATORY, docInfo).getIValue() == 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.JUMP_TO_NEXT_SUBJECT_ON_ROUTE, docInfo).getIValue() == 1) {
                    CommonFunctions comm = new CommonFunctions();
                    List<Customer> tempCustomerList = db.getCustomerByRoute(null, comm.PreferencesGetString(getActivity().getApplicationContext(), "selected_route", null), docInfo);
                    for (Customer tempCustomer: tempCustomerList) {
                        if (!tempCustomer.is_visited()) {
                            head.set_customer(tempCustomer);
                            iiCustomer.setCode(tempCustomer.get_code());
                            iiCustomer.setText(String.format("%s\n%s", tempCustomer.get_name_full().trim(), CommonFunctions.getReadableAddress(tempCustomer).trim()));
                            break;
                        }
                    }
                } else {
                    // Without automatic route choice, the default customer for this user and
                    // document is used when one exists.
                    Customer defaultCustomer = db.getCustomerForUserAndDocument(docInfo);
                    if (defaultCustomer != null) {
                        head.set_customer(defaultCustomer);
                        iiCustomer.setCode(defaultCustomer.get_code());
                        iiCustomer.setText(String.format("%s\n%s", defaultCustomer.get_name_full().trim(), CommonFunctions.getReadableAddress(defaultCustomer).trim()));
                    }
                }

                // Only new heads get this action, which offers saved notes. A picked note is added
                // as a new line, so "A" plus a pick of "B" gives "A\nB"; on an empty field it
                // becomes the whole text. Nothing opens when the list is empty.
                iiNote.setOnActionClickedListener(() -> {
                    if (multiInput == null || !multiInput.isShowing()) {
                        String text = "";
                        if (iiNote.getText() != null && !iiNote.isHintShown()) {
                            text = iiNote.getText();
                        }

                        List<Notes> lista = db.getNotes(true);
                        if (lista != null && lista.size() > 0) {
                            multiInput = new MultiInput(requireActivity(), getString(R.string.capture_signature_input_name_hint), lista, value -> {
                                if (iiNote.getText() != null && !iiNote.getText().equals(""))
                                    iiNote.setText(iiNote.getText() + "\n" + value);
                                else
                                    iiNote.setText(value);
                            });
                            multiInput.show();
                        }
                    }
                });

                isInsert = true;
            }

            // Snapshot of the codes and date as loaded or defaulted. saveHeadData compares against
            // these to decide whether an existing head needs an update.
            _sourceWarehouseCode = head.get_sourceWarehouseCode();
            _destinationWarehouseCode = head.get_destinationWarehouseCode();
            _costUnitCode = head.get_costUnit();
            _dTAdd1 = head.get_dTAdd1();

            // Both branches end here, so the date field always shows head.dTAdd1 in UI format when
            // it is set, overriding the text that came from settings.
            if(head.get_dTAdd1() != null) {
                iiDate.setText(IFC.DATE_MASK_UI.format(head.get_dTAdd1()));
            }

            // The source warehouse code is stored on docInfo as the warehouse to view stock from;
            // docInfo is passed on to the picker and positions activities.
            if(head != null && head.get_sourceWarehouseCode() != null) {
                Warehouse selectedWareHouse = new Warehouse();
                selectedWareHouse.set_code(head.get_sourceWarehouseCode());
                docInfo.set_warehouseForViewStock(selectedWareHouse);
            }

            // The warehouse fields stay editable only when their setting equals 1; any other value
            // disables them. The cost unit is hidden only when its setting is exactly 0.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_ISSUE_WAREHOUSE_CODE, docInfo).getIValue() != 1) iiSourceWarehouse.setEnabled(false);
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RECEIVE_WAREHOUSE_CODE, docInfo).getIValue() != 1) iiDestinationWarehouse.setEnabled(false);
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_COST_UNIT, docInfo).getIValue() == 0) iiCostUnit.setVisibility(View.GONE);

            // A status above 1 disables every input inside the scroll view, so the head becomes
            // read-only and continuing only opens the positions.
            if (head.get_status() > 1) {
                CommonFunctions.setViewGroupEnabled(svRoot, false);
            }

            btnCancel.setOnClickListener(view -> requireActivity().onBackPressed());

            btnContinue.setOnClickListener(v -> ((ReplacementDocAddInfo) requireActivity()).continueToPositions());
        }

        /**
         * The customer can be changed only while the document has no positions; otherwise a long
         * toast explains why and no picker opens.
         */
        private void btnSdaiCustSearchOnClick() {
            if(db == null)
                db = new DbComm(getActivity());

            if(db.isDocumentEmpty(head, getActivity())) {
                Intent i;
                i = new Intent(getActivity(), SearchCustomer.class);
                i.putExtra("DOCINFO", docInfo);

                startActivityForResult(i, IFC.ACTIVITY_RESULT.GET_CUSTOMER);
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.doc_add_info_change_customer_warning), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Opens the warehouse picker with the source type, under the same rule as the customer:
         * only while the document is empty.
         */
        private void btnSdaiSourceStockSearchOnClick() {
            if(db == null)
                db = new DbComm(getActivity());

            if(db.isDocumentEmpty(head, getActivity())) {
                Intent i;
                i = new Intent(getActivity(), SearchWarehouse.class);
                i.putExtra("DOCINFO", docInfo);
                i.putExtra("WAREHOUSE_TYPE", IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE);

                startActivityForResult(i, IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE);
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.doc_add_info_change_source_warehouse_warning), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Same as the source picker, but it asks for the destination type and uses its own request
         * code and warning.
         */
        private void btnSdaiDestinationStockSearchOnClick() {
            if(db == null)
                db = new DbComm(getActivity());

            if(db.isDocumentEmpty(head, getActivity())){
                Intent i;
                i = new Intent(getActivity(), SearchWarehouse.class);
                i.putExtra("DOCINFO", docInfo);
                i.putExtra("WAREHOUSE_TYPE", IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION);

                startActivityForResult(i, IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE);
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.doc_add_info_change_destination_warehouse_warning), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Handles the picker results and the return from the positions list. Each picker result is
         * applied to head and written with updateHead at once, not at saveHeadData.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if(requestCode == IFC.ACTIVITY_RESULT.GET_CUSTOMER) {
                if (resultCode == RESULT_OK) {
                    Customer customer = (Customer) data.getExtras().getSerializable("CUSTOMER");

                    if (customer != null) {
                        iiCustomer.setCode(customer.get_code());
                        iiCustomer.setText(String.format("%s\n%s", customer.get_name_full().trim(), CommonFunctions.getReadableAddress(customer).trim()));

                        head.set_customer(customer);
                        db.updateHead(head);
                    }
                }
            }
            else if(requestCode == IFC.ACTIVITY_RESULT.GET_COST_UNIT) {
                if(resultCode == RESULT_OK) {
                    if(data.getExtras() != null) {
                        CostUnit costUnit = (CostUnit) data.getExtras().getSerializable("COST_UNIT");
                        if(costUnit != null)
                            changeCostUnit(costUnit);
                    }
                }
            }
            else if(requestCode == IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE) {
                if (resultCode == RESULT_OK) {
                    Warehouse warehouse = (Warehouse) data.getExtras().getSerializable("WAREHOUSE");

                    if (warehouse != null) {
                        // Source and destination must differ. Example: source A and destination B,
                        // then B is picked as source: the destination is cleared and the source
                        // becomes B, so the user has to choose a destination again.
                        if(warehouse.get_code().equals(head.get_destinationWarehouseCode())) {
                            iiDestinationWarehouse.setText("");
                            head.set_destinationWarehouseCode(null);
                            head.set_destinationWarehouseName(null);
                            head.set_destinationWarehouseType(null);
                        }

                        iiSourceWarehouse.setText(warehouse.get_nameFull());
                        head.set_sourceWarehouseCode(warehouse.get_code());
                        head.set_sourceWarehouseType(warehouse.get_type());
                        head.set_sourceWarehouseName(warehouse.get_nameFull());

                        db.updateHead(head);
                    }
                }
            }
            else if(requestCode == IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE) {
                if (resultCode == RESULT_OK) {
                    Warehouse warehouse = (Warehouse) data.getExtras().getSerializable("WAREHOUSE");

                    if (warehouse != null) {
                        // Mirror of the source case: picking the current source as destination
                        // clears the source.
                        if(warehouse.get_code().equals(head.get_sourceWarehouseCode())) {
                            iiSourceWarehouse.setText("");
                            head.set_sourceWarehouseCode(null);
                            head.set_sourceWarehouseName(null);
                            head.set_sourceWarehouseType(null);
                        }

                        iiDestinationWarehouse.setText(warehouse.get_nameFull());
                        head.set_destinationWarehouseCode(warehouse.get_code());
                        head.set_destinationWarehouseType(warehouse.get_type());
                        head.set_destinationWarehouseName(warehouse.get_nameFull());

                        db.updateHead(head);
                    }
                }
            }
            else if(requestCode == 10) {
                head.set_status(db.getHeadStatus(head));

                if(head.get_status() > 1) {
                    CommonFunctions.setViewGroupEnabled(svRoot, false);
                }
            }
        }

        /**
         * Checks the required settings and fields, then inserts a new head or updates a changed
         * one. After any successful save it opens the positions list with request code 10; a
         * failure shows a toast with the error text.
         */
        protected void saveHeadData() {
            boolean didSave = false;
            String exceptionMessage = "";

            String oAV = areAllObligatoryValuesFilled();
            if(oAV == null) {
                if (isInsert) {
                    try {
                        // The checks run in order customer, source warehouse, destination
                        // warehouse; the first one missing shows its toast and stops without
                        // saving.
                        if(head.get_customer() == null) {
                            Toast.makeText(getActivity(), getString(R.string.sale_doc_add_info_select_customer_toast), Toast.LENGTH_LONG).show();
                            return;
                        }

                        if(head.get_sourceWarehouseCode() == null) {
                            Toast.makeText(getActivity(), getString(R.string.sale_doc_add_info_select_source_warehouse_toast), Toast.LENGTH_LONG).show();
                            return;
                        }

                        if(head.get_destinationWarehouseCode() == null) {
                            Toast.makeText(getActivity(), getString(R.string.sale_doc_add_info_select_destination_warehouse_toast), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // At insert time the head gets the creation time, the user, the active
                        // status and dt2 from docInfo, and the five discounts are copied from the
                        // chosen customer.
                        head.set_notes((iiNote.getText() != null) ? iiNote.getText() : "");
                        head.set_dTCreation(new Date());
                        head.set_userIdx(docInfo.get_userIdx());
                        head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
                        head.set_dt2_idd(docInfo.get_dt2Idd());
                        head.set_discount(head.get_customer().get_discount());
                        head.set_discount2(head.get_customer().get_discount2());
                        head.set_discount3(head.get_customer().get_discount3());
                        head.set_discount4(head.get_customer().get_discount4());
                        head.set_discount5(head.get_customer().get_discount5());

                        // isInsert is cleared only when insertNewHead reports success, so a failed
                        // insert is tried again as an insert on the next continue.
                        didSave = db.insertNewHead(docInfo, head);

                        if (didSave) {
                            isInsert = false;
                        }
                    } catch (Exception e) {
                        exceptionMessage = getString(R.string.doc_add_info_new_head_save_error) + e.getMessage();
                        didSave = false;
                    }
                } else {
                    try {
                        // On an existing head the database write is skipped when notes, both
                        // warehouse codes, the cost unit and the date match the values snapshotted at load.
                        // That still counts as a successful save, so the positions list opens. A
                        // null warehouse code counts as unchanged.
                        if (head.get_notes().equals(String.valueOf(iiNote.getText())) &&
                                (head.get_sourceWarehouseCode() == null || head.get_sourceWarehouseCode().equals(_sourceWarehouseCode)) &&
                                (head.get_destinationWarehouseCode() == null || head.get_destinationWarehouseCode().equals(_destinationWarehouseCode)) &&
                                CommonFunctions.equals(_costUnitCode, head.get_costUnit()) &&
                                Objects.equals(_dTAdd1, head.get_dTAdd1())
                        ) {
                            didSave = true;
                        } else {
                            head.set_notes((iiNote.getText() != null) ? iiNote.getText() : "");

                            // The save counts as done only when at least one row was updated.
                            int rowsUpdated = db.updateHead(head);

                            if (rowsUpdated > 0) {
                                didSave = true;
                            }
                        }
                    } catch (Exception e) {
                        exceptionMessage = getString(R.string.doc_add_info_existing_head_save_error) + e.getMessage();
                        didSave = false;
                    }
                }

                if (didSave) {
                    // The customer's default assortment is loaded before the head goes to the
                    // positions list inside the intent.
                    head.get_customer().set_defaultAssortment(db.getDefaultAssortmentForCustomer(head.get_customer().get_code(), head.get_customer().get_firm(), head.get_customer().get_type(), docInfo));

                    Intent positionsList = new Intent(getActivity(), ReplacementDocPositionList.class);
                    positionsList.putExtra("DOCINFO", docInfo);
                    positionsList.putExtra("HEAD", head);
                    startActivityForResult(positionsList, 10);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.doc_add_info_save_head_error) + exceptionMessage, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), oAV, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Returns null when every required value is present, otherwise the message to show. The
         * only check is the cost unit, and only when the document setting marks it as required.
         */
        private String areAllObligatoryValuesFilled() {
            String returnMessage = null;

            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.COST_UNIT_OBLIGATORY, docInfo).getIValue() == 1 && head.get_costUnit() == null) {
                returnMessage = getString(R.string.doc_add_info_cost_unit_obligatory);
            }

            return returnMessage;
        }

        /**
         * Unlike the customer and warehouse pickers, the cost unit picker opens even when the
         * document already has positions, and it also receives the current head.
         */
        private void btnCostUnitSearchOnClick() {
            Intent i;
            i = new Intent(getActivity(), SearchCostUnit.class);
            i.putExtra("DOCINFO", docInfo);
            i.putExtra("HEAD", head);

            startActivityForResult(i, IFC.ACTIVITY_RESULT.GET_COST_UNIT);
        }

        /**
         * The detail lines are built from docInfo, db and head and passed as the "DETAILS" string
         * list to the view activity.
         */
        public void showDocumentInfo() {
            Intent i = new Intent(getActivity(), ViewDocumentInfo.class);

            if(db == null) db = new DbComm(getActivity());

            ArrayList<String> lines = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, null);

            i.putStringArrayListExtra("DETAILS", lines);

            startActivity(i);
        }

        /**
         * A non-null cost unit sets the code, the name and the object on both the view and the
         * head; null clears all of them. Both cases write the head at once.
         */
        private void changeCostUnit(CostUnit costUnit) {
            if (costUnit != null) {
                iiCostUnit.setCode(costUnit.get_code());
                iiCostUnit.setText(costUnit.get_name());

                head.set_costUnit(costUnit.get_code());
                head.set_costUnitObject(costUnit);
            } else {
                iiCostUnit.setCode(null);
                iiCostUnit.setText(null);

                head.set_costUnit(null);
                head.set_costUnitObject(null);
            }

            db.updateHead(head);
        }

        /**
         * Opens the customer details only when the head has a customer; otherwise a toast says
         * none is selected.
         */
        public void showCustomerDetails() {
            if(head.get_customer() != null) {
                Intent i = new Intent(getActivity(), CustomerDetails.class);
                i.putExtra("CUSTOMER", head.get_customer());
                i.putExtra("DOCINFO", docInfo);
                startActivity(i);
            } else {
                Toast.makeText(getActivity(), getString(R.string.document_add_info_customer_info_no_customer_selected), Toast.LENGTH_LONG).show();
            }
        }

    }

    public class ResponseReceiver extends BroadcastReceiver {
        /** Action identifier that allows receiver to filter broadcast messages  */
        public static final String ACTION_RESP = "si.GARLENO.MOBOS.intent.action.MESSAGE_PROCESSED";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("GPS_OUTSIDE:", "NOT IMPLEMENTED");
        }
    }
}
