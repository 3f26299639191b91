/*
 * Shows and edits the header of an inventory document before its positions are entered, then hands
 * that header on to the position list screen. The activity only hosts one retained fragment under
 * a fixed tag, and both its menu and the fragment's continue button reach the fragment's save step
 * through that tag. The fragment takes the header and document settings from the launching intent,
 * or builds a fresh header with the next document numbers and the default source warehouse when no
 * header was passed. Warehouse and department choices come back as activity results and are
 * written to the database at once, while the note text is copied into the header only on save.
 * Returning from the position list closes the screen once the header status is 2 or more.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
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
 * Hosts the header-entry fragment and forwards menu actions to it through the tag
 * WAREHOUSE_INVENTORY_DOC_ADD_INFO, which must match the tag used when the fragment is added in
 * onCreate.
 */
public class WarehouseInventoryDocAddInfo extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // The language wrapper is applied before the base context is attached, so every string and
        // resource of this activity resolves in the configured language.
        Context context = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_inventory_doc_add_info);
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        // The menu is put on the toolbar and the default title hidden only when an action bar
        // exists; the fragment later writes the document title into the toolbar's own title view.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.warehouse_inventory_doc_add_info);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would leave a second fragment under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "WAREHOUSE_INVENTORY_DOC_ADD_INFO")
                    .commit();
        }
        // The keyboard stays hidden on entry, since the note is edited through a dialog and the
        // other rows open search screens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.warehouse_inventory_doc_add_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Forward and about both need the fragment, and do nothing when the tag lookup finds none;
        // both then fall through to the superclass result, while home is handled as back and
        // consumed with true.
        if (id == R.id.action_forward) {
            continueToPositions();
        } else if (id == R.id.action_about) {
            WarehouseInventoryDocAddInfo.PlaceholderFragment fragment = (WarehouseInventoryDocAddInfo.PlaceholderFragment) getSupportFragmentManager()
                    .findFragmentByTag("WAREHOUSE_INVENTORY_DOC_ADD_INFO");
            if (fragment != null) fragment.showDocumentInfo();
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the forward menu item and by the fragment's continue button; validation, saving
     * and the move to the position list all happen in saveHeadData.
     */
    public void continueToPositions() {
        WarehouseInventoryDocAddInfo.PlaceholderFragment fragment = (WarehouseInventoryDocAddInfo.PlaceholderFragment) getSupportFragmentManager()
                .findFragmentByTag("WAREHOUSE_INVENTORY_DOC_ADD_INFO");
        if (fragment != null) {
            fragment.saveHeadData();
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * The header being edited, taken from the HEAD extra or built in onActivityCreated; it is
         * saved to the database and passed on to the position list.
         */
        private Head head;
        private DocInfo docInfo;
        private Activity activity;
        DbComm db;
        /**
         * Source warehouse code as it was when the screen was filled; saveHeadData compares the
         * current code against it to decide whether an update is needed.
         */
        private String _sourceWarehouseCode;
        /**
         * True while the header was built here and not yet inserted; cleared after a successful
         * insert so a second continue updates the row instead of inserting it again.
         */
        private Boolean isInsert = false;
        /**
         * The note dialog currently on screen, kept so a second tap while it is showing does not
         * open another one.
         */
        private MultiInput multiInput;
        private CustomItemInfoView iiSourceWarehouse, iiDepartment, iiNote;
        private Button btnCancel, btnContinue;
        /**
         * Stays -1 until onActivityCreated reads the company of the document's firm.
         */
        private int companyID = -1;

        public PlaceholderFragment() {
        }

        /**
         * Because the instance is retained, head and docInfo survive configuration changes; the
         * intent extras are read only while head is still null, so edits are not replaced by the
         * original extras.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // OVO JE NUZNO ZA RETAIN SAVED INSTANCE STATE !!!
            setRetainInstance(true);

            if (head == null && getActivity() != null) {
                // Get the bundle
                Bundle extras = getActivity().getIntent().getExtras();
                // Extract the data…
                if (extras != null) {
                    head = (Head) extras.getSerializable("HEAD");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                }
            }

            if (getActivity() != null && docInfo != null) {
                ActionBar supportBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (supportBar != null) {
                    GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                    TextView toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
                    // String.valueOf turns a null document title into the text "null" instead of
                    // failing.
                    toolbar.setTitle(toolbarTitle, String.valueOf(docInfo.get_docTitle()));
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Builds the view and wires the warehouse and department rows; docInfo must already be
            // set by onCreate, since the department setting is read from it here.
            View v = inflater.inflate(R.layout.fragment_warehouse_inventory_doc_add_info, container, false);
            activity = getActivity();
            db = new DbComm(activity);
            iiSourceWarehouse = v.findViewById(R.id.warehouse_inventory_doc_add_info_ii_source_warehouse);
            iiDepartment = v.findViewById(R.id.warehouse_inventory_doc_add_info_ii_document_department);
            iiNote = v.findViewById(R.id.warehouse_inventory_doc_add_info_ii_note);

            btnCancel = v.findViewById(R.id.add_info_position_details_btn_cancel);
            btnContinue = v.findViewById(R.id.add_info_position_details_btn_close);
            iiSourceWarehouse.setOnClickListener(view -> btnSdaiSourceStockSearchOnClick());
            iiDepartment.setOnClickListener(view -> btnOdaiDepartmentSearchOnClick());

            // The department row is hidden only when the DISPLAY_DEPARTMENT setting is 0; any
            // other value leaves it shown.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_DEPARTMENT, docInfo).getIValue().intValue() == 0) {
                iiDepartment.setVisibility(View.GONE);
            }
            // Tapping the note opens a free-text dialog prefilled with the current note, but empty
            // while the hint is showing so the hint is not taken as a value; the confirmed text is
            // cut by substringString to the HEAD_NOTES column length before it is shown.
            iiNote.setOnClickListener(view -> {
                if (multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if (iiNote.getText() != null && !iiNote.isHintShown()) {
                        text = iiNote.getText();
                    }

                    multiInput = new MultiInput(requireActivity(),
                            getString(R.string.DocumentNoteHint),
                            text,
                            IFC.COLUMN_LENGTH.HEAD_NOTES, value -> iiNote.setText(CommonFunctions.substringString(value, IFC.COLUMN_LENGTH.HEAD_NOTES)));
                    multiInput.show();
                }
            });

            return v;
        }

        /**
         * Fills the screen from an existing header or creates a new one, then wires the buttons
         * and the note action; the database helper is made again here so it exists even when the
         * view was restored.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            db = new DbComm(getActivity());
            companyID = db.getCompanyID(docInfo.get_firm());

            // FILL ALL DATA TO VIEW
            if (head != null) {

                if (getActivity() != null && docInfo != null) {
                    ActionBar supportBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (supportBar != null) {
                        GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                        TextView toolbarSubtitle = getActivity().findViewById(R.id.toolbar_subtitle);
                        toolbar.setSubtitle(toolbarSubtitle, (head.get_head() != null ?
                                head.get_head() :
                                getString(R.string.doc_add_info_toolbar_empty_head_title)));
                    }
                }

                iiNote.setText(head.get_notes());
                head.set_sourceWarehouseName(
                        db.getNameFromCustomerCode(
                                head.get_sourceWarehouseCode(),
                                head.get_firm(),
                                head.get_sourceWarehouseType()
                        )
                );
                iiSourceWarehouse.setText(head.get_sourceWarehouseName());
                // The department is shown only when both the department object and its full name
                // are present.
                if (head.get_customerDepartment() != null && head.get_customerDepartment().get_name_full() != null) {
                    iiDepartment.setText(head.get_customerDepartment().get_name_full());
                }
            } else {
                // New header: the next local and ERP numbers come from the database for this
                // document type, and the header text is built from the next local number.
                head = new Head();
                head.set_nextId(db.getNextDocNumber(docInfo));
                head.set_nextErpId(db.getNextErpDocNumber(docInfo));
                head.set_head(db.getNewHead(docInfo, head.get_nextId()));
                head.set_erpDocIdd(docInfo.get_erpDocIdd());
                head.set_docType(docInfo.get_docType());
                head.set_firm(docInfo.get_firm());
                head.set_userIdx(docInfo.get_userIdx());
                // The customer starts as code "0" of type CUSTOMER in the document's firm and is
                // replaced by the source warehouse below when a default one is found.
                head.set_customer(new Customer());
                head.get_customer().set_code("0");
                head.get_customer().set_type(IFC.TYPES.INFRASTRUCTURE.CUSTOMER);
                head.get_customer().set_firm(docInfo.get_firm());

                if (getActivity() != null && docInfo != null) {
                    ActionBar supportBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (supportBar != null) {
                        GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                        TextView toolbarSubtitle = getActivity().findViewById(R.id.toolbar_subtitle);
                        toolbar.setSubtitle(toolbarSubtitle, (head.get_head() != null ?
                                head.get_head() :
                                getString(R.string.doc_add_info_toolbar_empty_head_title)));
                    }
                }

                // In this document the customer mirrors the source warehouse, so code, type and
                // firm are copied to it; when no default is configured the source code stays null
                // and saveHeadData refuses to insert.
                Warehouse sourceWarehouse = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE, head, docInfo, getActivity());
                if (sourceWarehouse != null) {
                    head.set_sourceWarehouseCode(sourceWarehouse.get_code());
                    head.set_sourceWarehouseType(sourceWarehouse.get_type());
                    head.set_sourceWarehouseName(sourceWarehouse.get_nameFull());

                    iiSourceWarehouse.setText(sourceWarehouse.get_nameFull());

                    head.get_customer().set_code(head.get_sourceWarehouseCode());
                    head.get_customer().set_type(head.get_sourceWarehouseType());
                    head.get_customer().set_firm(head.get_firm());
                }

                isInsert = true;
            }

            _sourceWarehouseCode = head.get_sourceWarehouseCode();

            // docInfo carries a warehouse holding only the source code, so the stock views that
            // receive docInfo use the source warehouse.
            if (head != null && head.get_sourceWarehouseCode() != null) {
                Warehouse wh = new Warehouse();
                wh.set_code(head.get_sourceWarehouseCode());
                docInfo.set_warehouseForViewStock(wh);
            }

            // A source code of "-1" hides the warehouse row while keeping its space in the layout,
            // since INVISIBLE is used rather than GONE.
            if ("-1".equals(_sourceWarehouseCode)) {
                iiSourceWarehouse.setVisibility(View.INVISIBLE);
            }

            btnCancel.setOnClickListener(v -> requireActivity().onBackPressed());
            btnContinue.setOnClickListener(v -> ((WarehouseInventoryDocAddInfo) requireActivity()).continueToPositions());
            // The note's action button opens a picker of stored notes; nothing opens when the list
            // is null or empty. A picked value is added on a new line when a note exists, so note
            // "A" plus pick "B" gives "A\nB", and replaces the text when the note is empty.
            iiNote.setOnActionClickedListener(() -> {
                if (multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if (iiNote.getText() != null && !iiNote.isHintShown()) {
                        text = iiNote.getText();
                    }

                    List<Notes> notesList = db.getNotes(true);
                    if (notesList != null && notesList.size() > 0) {
                        multiInput = new MultiInput(requireActivity(),
                                getString(R.string.capture_signature_input_name_hint),
                                notesList,
                                (MultiInput.OnConfirmTextClickListener) value -> {
                                    if (iiNote.getText() != null && !iiNote.getText().equals("")) {
                                        String val = iiNote.getText() + "\n" + value;
                                        iiNote.setText(val);
                                    } else {
                                        iiNote.setText(value);
                                    }
                                });
                        multiInput.show();
                    }
                }
            });
        }

        /**
         * Opens customer search only while the document is still empty according to the database;
         * otherwise a toast explains the customer can no longer change. The choice returns under
         * GET_CUSTOMER.
         */
        private void btnSdaiCustSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }

            if (db.isDocumentEmpty(head, getActivity())) {
                Intent intentSdaiCustSearch = new Intent(getActivity(), SearchCustomer.class);
                intentSdaiCustSearch.putExtra("DOCINFO", docInfo);
                startActivityForResult(intentSdaiCustSearch, IFC.ACTIVITY_RESULT.GET_CUSTOMER);
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_add_info_customer_change), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * The source warehouse can be changed only while the document is still empty; the search
         * is asked for the default source type, and the choice returns under GET_SOURCE_WAREHOUSE.
         */
        private void btnSdaiSourceStockSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }

            if (db.isDocumentEmpty(head, getActivity())) {
                Intent intentSourceStockSearch = new Intent(getActivity(), SearchWarehouse.class);
                intentSourceStockSearch.putExtra("DOCINFO", docInfo);
                intentSourceStockSearch.putExtra("WAREHOUSE_TYPE", IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE);
                startActivityForResult(intentSourceStockSearch, IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE);
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_add_info_change_source_loc), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * The department can be changed at any time; it reuses customer search limited to
         * departments and returns under GET_DEPARTMENT.
         */
        private void btnOdaiDepartmentSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }

            Intent intentOdaiDepartmentSearch = new Intent(getActivity(), SearchCustomer.class);
            intentOdaiDepartmentSearch.putExtra("DOCINFO", docInfo);
            intentOdaiDepartmentSearch.putExtra("SHOW_ONLY_DEPARTMENTS", true);
            startActivityForResult(intentOdaiDepartmentSearch, IFC.ACTIVITY_RESULT.GET_DEPARTMENT);

        }

        /**
         * Same emptiness rule as the source warehouse; this search is started without the DOCINFO
         * extra and returns under GET_DESTINATION_WAREHOUSE.
         */
        private void btnSdaiDestinationStockSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }

            if (db.isDocumentEmpty(head, getActivity())) {
                Intent intentDestinationStockSearch = new Intent(getActivity(), SearchWarehouse.class);
                startActivityForResult(intentDestinationStockSearch, IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE);
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_add_info_change_destination_loc), Toast.LENGTH_LONG).show();
                }
            }

        }


        /**
         * Each accepted choice is written into the header and saved at once with updateHead, apart
         * from the note, which stays only in the view until save.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {

            if (requestCode == IFC.ACTIVITY_RESULT.GET_CUSTOMER) { // CUSTOMER IZBOR
                if (resultCode == Activity.RESULT_OK) {
                    Customer customer = (Customer) intent.getExtras().getSerializable("CUSTOMER");
                    if (customer != null) {
                        head.set_customer(customer);
                        db.updateHead(head);
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_DEPARTMENT) { // DEPARTMENT IZBOR
                if ((resultCode == Activity.RESULT_OK) && (intent.getExtras() != null)) {
                    Customer customer = (Customer) intent.getExtras().getSerializable("CUSTOMER");
                    if (customer != null) {
                        iiDepartment.setText(customer.get_name_full());
                        head.set_customerDepartment(customer);
                        db.updateHead(head);
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE) { // SOURCE STOCK IZBOR
                if (resultCode == Activity.RESULT_OK) {
                    Warehouse stock = (Warehouse) intent.getExtras().getSerializable("WAREHOUSE");
                    if (stock != null) {
                        // A source warehouse equal to the destination code is refused with a
                        // toast; otherwise the customer is made to mirror the new warehouse,
                        // created first when missing, and docInfo takes the picked warehouse for
                        // stock views.
                        if (!stock.get_code().equals(head.get_destinationWarehouseCode())) {
                            iiSourceWarehouse.setText(stock.get_nameFull());
                            head.set_sourceWarehouseCode(stock.get_code());
                            head.set_sourceWarehouseType(stock.get_type());
                            head.set_sourceWarehouseName(stock.get_nameFull());
                            if (head.get_customer() != null) {
                                head.get_customer().set_code(head.get_sourceWarehouseCode());
                                head.get_customer().set_type(head.get_sourceWarehouseType());
                                head.get_customer().set_firm(head.get_firm());
                            } else {
                                head.set_customer(new Customer());
                                head.get_customer().set_code(head.get_sourceWarehouseCode());
                                head.get_customer().set_type(head.get_sourceWarehouseType());
                                head.get_customer().set_firm(head.get_firm());
                            }
                            db.updateHead(head);
                            docInfo.set_warehouseForViewStock(stock);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_add_info_same_stock), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE) { // DESTINATION STOCK IZBOR
                if (resultCode == Activity.RESULT_OK) {
                    Warehouse stock = (Warehouse) intent.getExtras().getSerializable("WAREHOUSE");
                    if (stock != null) {
                        // The destination is refused when its code equals the current source code,
                        // the same rule as above in reverse.
                        if (!stock.get_code().equals(head.get_sourceWarehouseCode())) {
                            head.set_destinationWarehouseCode(stock.get_code());
                            head.set_destinationWarehouseType(stock.get_type());
                            head.set_destinationWarehouseName(stock.get_nameFull());
                            db.updateHead(head);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_add_info_same_stock), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.WAREHOUSE_INVENTORY_DOC_POSITION_LIST) { // Back from the position list
                // Runs for any result code: once the header status read from the database is 2 or
                // more the document is taken as done and this screen closes too; below 2 the user
                // stays to edit the header again.
                if (db.getHeadStatus(head) >= 2) {
                    getActivity().finish();
                }
            }

        }

        /**
         * Checks the obligatory values first, then inserts a new header or updates an existing
         * one, and only on success opens the position list with a request code that
         * onActivityResult watches.
         */
        protected void saveHeadData() {
            boolean saved = false;
            String errorMessage = "";

            String emptyValues = areAllObligatoryValuesFilled();
            if (emptyValues == null) {
                if (isInsert) {
                    try {
                        // A missing source warehouse stops the save with its own toast and returns
                        // before the general error toast.
                        if (head.get_sourceWarehouseCode() == null) {
                            Toast.makeText(getActivity(), getString(R.string.warehouse_transfer_doc_add_info_select_issuing_warehouse_toast), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The insert sets creation time to now, status to ACTIVE and copies the
                        // five discounts from the header's customer, which here carries the source
                        // warehouse code.
                        head.set_notes(iiNote.getText() != null ? iiNote.getText() : "");
                        head.set_dTCreation(new Date());
                        head.set_userIdx(docInfo.get_userIdx());
                        head.set_dTAdd1(null);
                        head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
                        head.set_dt2_idd(docInfo.get_dt2Idd());
                        head.set_discount(head.get_customer().get_discount());
                        head.set_discount2(head.get_customer().get_discount2());
                        head.set_discount3(head.get_customer().get_discount3());
                        head.set_discount4(head.get_customer().get_discount4());
                        head.set_discount5(head.get_customer().get_discount5());

                        saved = db.insertNewHead(docInfo, head);
                        // Any exception during insert is shown after the general error text and
                        // also recorded in Crashlytics.
                        if (saved) isInsert = false;
                    } catch (Exception ex) {
                        errorMessage = getString(R.string.warehouse_inventory_doc_add_info_data_error) + ex.getMessage();
                        saved = false;
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                } else {

                    try {
                        // The row is written only when the note differs, with null counted as
                        // empty text, or the source code differs from the snapshot; for example a
                        // stored null note and an empty field both give "" and skip the write but
                        // still count as saved.
                        if (!(head.get_notes() != null ? head.get_notes() : "").equals(iiNote.getText() != null ? iiNote.getText() : "") || !head.get_sourceWarehouseCode().equals(_sourceWarehouseCode)) {
                            head.set_notes(iiNote.getText() != null ? iiNote.getText() : "");
                            int update = db.updateHead(head);
                            // updateHead returns a row count; zero leaves saved false and shows
                            // the general error with an empty detail.
                            if (update > 0) {
                                saved = true;
                            }
                        } else {
                            saved = true;
                        }
                    } catch (Exception ex) {
                        errorMessage = getString(R.string.warehouse_inventory_doc_add_info_update_error) + ex.getMessage();
                        saved = false;
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }

                }

                if (saved) {
                    Intent warehouseInventoryDocPositionList = new Intent(getActivity(), WarehouseInventoryDocPositionList.class);
                    warehouseInventoryDocPositionList.putExtra("DOCINFO", docInfo);
                    warehouseInventoryDocPositionList.putExtra("HEAD", head);
                    startActivityForResult(warehouseInventoryDocPositionList, IFC.ACTIVITY_RESULT.WAREHOUSE_INVENTORY_DOC_POSITION_LIST);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_add_info_general_error) + errorMessage, Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getActivity(), emptyValues, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Returns the message for the first missing value, or null when everything needed is
         * present; only the department is checked, and only when DEPARTMENT_OBLIGATORY is 1.
         */
        private String areAllObligatoryValuesFilled() {

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DEPARTMENT_OBLIGATORY, docInfo).getIValue().intValue() == 1 && head.get_customerDepartment() == null) {
                return getString(R.string.add_info_department_obligatory);
            }

            return null;
        }

        /**
         * Collects the detail lines through CommonFunctions.showDocumentInfo, with the last two
         * arguments null, and opens them in the document info screen; db is made here if the menu
         * is used before the view created it.
         */
        public void showDocumentInfo() {
            Intent myIntent = new Intent(getActivity(), ViewDocumentInfo.class);
            if (db == null) {
                db = new DbComm(getActivity());
            }
            ArrayList<String> list = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, null, null);
            myIntent.putStringArrayListExtra("DETAILS", list);
            startActivity(myIntent);
        }
    }
}
