/*
 * Collects the header data of a service document (customer, source warehouse, expected delivery
 * date, note, reason, payment method and cost unit) and then opens the position list for that
 * document. The activity hosts one retained fragment, looked up everywhere by the tag
 * "SERVICE_DOC_ADD_INFO". The fragment holds the Head and DocInfo read from the intent and writes
 * most edits into the Head, often saving them to the database at once through DbComm. Moving
 * forward runs checkCustomerBlockageBeforeContinue, then continueToPositions, then the fragment's
 * onForwardClick and then saveHeadData, which inserts or updates the head and starts
 * ServiceDocPositionList for a result. On return the head and its status are reloaded. Going back
 * while linked picking documents exist and the head has no status offers to return those documents
 * first.
 */
package si.garleno;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import si.garleno.asynctask.AsyncReturnPickingOrderDocument;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.customviews.CustomItemSpinnerView;
import si.garleno.database.DbComm;
import si.garleno.domain.BlockadeInfo;
import si.garleno.domain.CostUnit;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Notes;
import si.garleno.domain.PaymentMethod;
import si.garleno.domain.PrintTemplates;
import si.garleno.domain.User;
import si.garleno.domain.Warehouse;
import si.garleno.fiscalhr.UtilFiscalHR;
import si.garleno.fiscalsi.UtilFiscalSI;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.DatePickerFragmentSupport;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;

public class ServiceDocAddInfo extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used as the context for the blockade dialogs, which are
     * built inside anonymous listener classes where "this" is not the activity.
     */
    Activity mActivity;
    /**
     * Holds the reason typed in the blockade password dialog. continueToPositions copies it into
     * the head only when it is non-empty, and its empty start value keeps that isEmpty call from
     * ever seeing null.
     */
    String systemPasswordReason = "";

    /**
     * Wraps the incoming context with the app's chosen language before handing it to super, so
     * every resource this activity loads resolves in that language.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before the toolbar lookup below, because findViewById searches
        // the inflated content view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_doc_add_info);

        // Show the Up button in the action bar.

        mActivity = this;

        // The custom toolbar becomes the support action bar. Its built-in title is hidden because
        // the fragment writes the title and subtitle into separate text views on the toolbar.
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            toolbar.inflateMenu(R.menu.service_doc_add_info);

            getSupportActionBar().setDisplayShowTitleEnabled(false);

        }

        // The fragment is added only on first creation. After a configuration change the retained
        // fragment is re-attached by the fragment manager, and adding it again would leave two
        // instances under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment(), "SERVICE_DOC_ADD_INFO").commit();
        }

        //Hide keyboard first time activity is open
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Inflates the same menu resource that onCreate also inflates onto the toolbar. Returning true
     * keeps the menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.service_doc_add_info, menu);
        return true;
    }

    /**
     * Returning true keeps the options menu shown. Nothing in the menu is changed per document
     * state here.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        PlaceholderFragment f = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_ADD_INFO");


        return true;

    }


    /**
     * Sends each menu action to the tagged fragment, and each branch does nothing when that
     * fragment cannot be found. Only the home branch returns directly; the others fall through to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Forward takes the same path as the fragment's continue button, so the customer credit
        // blockade check always runs before the positions open.
        if (id == R.id.action_forward) {

            PlaceholderFragment f = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_ADD_INFO");
            if (f != null) {
                checkCustomerBlockageBeforeContinue();
            }

        } else if (id == R.id.action_about) {

            PlaceholderFragment f = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_ADD_INFO");
            if (f != null) {
                f.showDocumentInfo();
            }

        } else if (id == android.R.id.home) {

            // The up arrow goes through onBackPressed so that it shows the same prompt about
            // returning picking documents as the hardware back key.
            onBackPressed();
            return true;

        } else if (id == R.id.action_navigation) {

            PlaceholderFragment f = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_ADD_INFO");
            if (f != null) {
                // Navigation targets the address of the customer currently set on the fragment's
                // head.
                CommonFunctions.ShowAlertDialogNavigationToCustomerAddress(this, f.head.get_customer());
            }
        } else if (id == R.id.action_customer_contacts) {

            PlaceholderFragment f = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_ADD_INFO");
            if (f != null) {
                f.showCustomerDetails();
            }

        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Root scroll view. setViewGroupEnabled disables all inputs under it at once when the head
         * status is greater than 1.
         */
        private ScrollView svRoot;
        private CustomItemInfoView iiMobosOrderNumber;
        private CustomItemInfoView iiErpOrderNumber;
        private CustomItemInfoView iiCustomer;
        private CustomItemInfoView iiSourceWarehouse;
        private CustomItemInfoView iiCostUnit;
        private CustomItemInfoView iiNote;
        private CustomItemInfoView iiExpectedDate;
        /**
         * Reason picker. It is hidden when the REASON_ON_HEAD_INPUT_ENABLED setting is 0, and in
         * that case fillReasons never runs and reasonList stays null.
         */
        private CustomItemSpinnerView spnReason;
        private CustomItemSpinnerView spnPaymentMethod;

        /**
         * Keeps the note input dialog currently open, so that a second tap while it is showing
         * does not stack another dialog.
         */
        private MultiInput multiInput;

        /**
         * Linked picking documents, read from the intent extra "LINKED_DOCUMENT" or rebuilt after
         * returning from the position list. When they are present, tapping the customer does not
         * open a search, and the first element supplies defaults for a new head.
         */
        private List<Head> pickingHeads;
        /**
         * Reason pairs in the same order as the spinner items. The key is stored as the head's
         * reason code and the value as its reason text.
         */
        private LinkedList<AbstractMap.SimpleEntry<String, String>> reasonList;
        /**
         * Payment methods in the same order as the spinner items, so a spinner position indexes
         * this list directly.
         */
        private ArrayList<PaymentMethod> paymentMethods;

        private Button btnCancel;
        private Button btnContinue;

        /**
         * Document type configuration passed in through the intent. Every getDocSetting lookup in
         * this class is keyed by it.
         */
        private DocInfo docInfo;
        /**
         * The document header being edited. The activity reads and changes it through the fragment
         * reference, and it is passed serialized to the position list.
         */
        private Head head;

        /**
         * Package-private so that the activity's continueToPositions can use it. It is created in
         * onActivityCreated, or lazily in handlers that may run before that.
         */
        DbComm db;

        /**
         * True only for a head created in onActivityCreated. saveHeadData then inserts instead of
         * updating and clears the flag after a successful insert, so a second forward pass updates
         * the same head.
         */
        private Boolean isInsert = false;

        /**
         * This field and the ones below hold the head's values as they were after loading. The
         * update branch of saveHeadData compares against them to decide whether a database update
         * is needed.
         */
        private String _sourceWarehouseCode;
        private String _destinationWarehouseCode;
        private String _reasonCode;
        /**
         * -1 stands for no payment method, matching how onActivityCreated maps a null head payment
         * method.
         */
        private int _paymentMethod = -1;
        private String _costUnitCode;
        /**
         * Set to true after a customer has been chosen through the customer search, which may
         * already have handled a blockade. checkCustomerBlockageBeforeContinue then skips the
         * credit check.
         */
        private boolean _customerBlockageConfirmed = false;

        public PlaceholderFragment() {
        }

        /**
         * Reads the intent extras only while head is still null. Because the instance is retained,
         * a recreated activity finds the head already set, and any edits are not replaced by the
         * original extras.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setRetainInstance(true); // Keep the fragment across configuration changes.

            if (head == null) {

                if (getActivity() != null) {
                    Bundle extras = getActivity().getIntent().getExtras();
                    if (extras != null) {
                        head = (Head) extras.getSerializable("HEAD");
                        // This is an unchecked cast of the serialized list. A missing extra yields
                        // null, which marks a document with no linked picking documents.
                        pickingHeads = (List<Head>) extras.getSerializable("LINKED_DOCUMENT");
                        docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    }
                }

            }

            // Puts the document title into the toolbar's title text view. This needs the activity
            // layout to be inflated already, which it is because the activity adds this fragment
            // only after setContentView.
            if (getActivity() != null && docInfo != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                    toolbar.setTitle((TextView) getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
                }
            }

        }

        /**
         * Binds the views and wires their listeners only. The document data is filled in
         * onActivityCreated, where the database helper is first created.
         */
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_service_doc_add_info, container, false);

            iiMobosOrderNumber = rootView.findViewById(R.id.service_doc_add_info_ii_mobos_order);
            iiErpOrderNumber = rootView.findViewById(R.id.service_doc_add_info_ii_erp_order);
            iiCustomer = rootView.findViewById(R.id.service_doc_add_info_ii_document_customer);
            iiSourceWarehouse = rootView.findViewById(R.id.service_doc_add_info_issuing_warehouse);
            iiCostUnit = rootView.findViewById(R.id.service_doc_add_info_cost_unit);
            iiNote = rootView.findViewById(R.id.service_doc_add_info_ii_note);
            iiExpectedDate = rootView.findViewById(R.id.service_doc_add_info_expected_delivery_date);
            spnPaymentMethod = rootView.findViewById(R.id.service_doc_add_info_spn_payment_method);
            spnReason = rootView.findViewById(R.id.service_doc_add_info_tv_reason);

            svRoot = rootView.findViewById(R.id.service_doc_add_info_root);
            btnCancel = rootView.findViewById(R.id.add_info_position_details_btn_cancel);
            btnContinue = rootView.findViewById(R.id.add_info_position_details_btn_close);

            // The customer can be changed by tapping only when there are no linked picking
            // documents. Otherwise the customer comes from the first picking head.
            if (pickingHeads == null) {
                iiCustomer.setOnClickListener(v -> btnSdaiCustSearchOnClick());
            }

            iiCustomer.setOnActionClickedListener(this::showCustomerDetails);
            iiSourceWarehouse.setOnClickListener(v -> btnSdaiSourceStockSearchOnClick());
            iiExpectedDate.setOnClickListener(view -> showDateDialog());
            // The action icon clears the expected date. setDtAdd1(null) empties the field, sets
            // the head date to null and saves the head at once.
            iiExpectedDate.setOnActionClickedListener(() -> setDtAdd1(null));
            iiCostUnit.setOnClickListener(v -> btnCostUnitSearchOnClick());
            // The action icon clears the cost unit from the field and the head, and changeCostUnit
            // saves the head straight away.
            iiCostUnit.setOnActionClickedListener(() -> changeCostUnit(null));

            // Opens a free-text input prefilled with the current note, unless the field is only
            // showing its hint. The result is cut to the HEAD_NOTES column length before it is
            // shown. The head's notes are taken from this field only when the head is saved.
            iiNote.setOnClickListener(v -> {
                if (multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if (iiNote.getText() != null && !iiNote.isHintShown()) {
                        text = iiNote.getText();
                    }

                    multiInput = new MultiInput(requireActivity(),
                            getString(R.string.DocumentNoteHint),
                            text,
                            IFC.COLUMN_LENGTH.HEAD_NOTES,
                            value -> iiNote.setText(CommonFunctions.substringString(value, IFC.COLUMN_LENGTH.HEAD_NOTES))
                    );

                    multiInput.show();
                }
            });

            spnReason.setOnClickListener(v -> spnReason.performClick());

            // The selected index maps into reasonList. The null guard covers the case where
            // reasons are disabled and the list was never loaded.
            spnReason.setOnItemSelectedListener(index -> {
                if (reasonList != null) {
                    head.set_reason(reasonList.get(index).getKey());
                    head.set_reasonText(reasonList.get(index).getValue());
                }
            });

            // Clearing the reason sets the head's reason to null. saveHeadData then sees a
            // difference from _reasonCode and updates the head.
            spnReason.setOnActionClickedListener(() -> {
                spnReason.clearSelection();
                head.set_reason(null);
                head.set_reasonText(null);
            });

            // Cancel goes through the activity's onBackPressed, so the prompt to return picking
            // documents also applies here.
            btnCancel.setOnClickListener(v -> requireActivity().onBackPressed());
            // The continue button starts the same blockade check as the forward menu item.
            btnContinue.setOnClickListener(v -> ((ServiceDocAddInfo) requireActivity()).checkCustomerBlockageBeforeContinue());

            return rootView;
        }

        /**
         * Date listener shared with DatePickerFragmentSupport. onActivityCreated attaches it again
         * to a date dialog that survived recreation.
         */
        private DatePickerDialog.OnDateSetListener mOds = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Calendar.getInstance keeps the current time of day. compareDatePart compares
                // only the date part, so choosing today is not treated as a past date.
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.set(year, monthOfYear, dayOfMonth);

                Date setDate = tempCalendar.getTime();

                // A past date is rejected unless ALLOW_NEGATIVE_EXPECTED_DELIVERY_DATE is 1. For
                // example, if today is the 10th and the 9th is chosen, the comparison is below 0;
                // with the setting at 0 a toast is shown and the field and head stay unchanged.
                if (CommonFunctions.compareDatePart(setDate, new Date()) < 0 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_EXPECTED_DELIVERY_DATE, docInfo).getIValue() != 1) {
                    Toast.makeText(view.getContext(), getString(R.string.validate_delivery_date_invalid_date), Toast.LENGTH_SHORT).show();
                } else {
                    // monthOfYear is zero-based, so day 5 with month index 2 gives "5.3.<year>".
                    // setDtAdd1 on the next line writes the text again in the zero-padded
                    // dd.MM.yyyy form and saves the head.
                    iiExpectedDate.setText(String.format("%s.%s.%s", String.valueOf(dayOfMonth), String.valueOf(monthOfYear + 1), String.valueOf(year)));
                    setDtAdd1(setDate);
                }
            }

        };

        /**
         * Fills the screen from the head. An existing head from the intent is shown as stored;
         * otherwise a new head is built from database numbers, linked picking documents and
         * settings-driven defaults. Setting checks and the payment method choice follow for both
         * cases.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // After recreation the date dialog fragment may still be showing without its listener,
            // so mOds is attached to it again here.
            if (getActivity().getSupportFragmentManager() != null) {
                DatePickerFragmentSupport dpf = (DatePickerFragmentSupport) getActivity().getSupportFragmentManager().findFragmentByTag("datePicker");
                if (dpf != null) {
                    dpf.setListener(mOds);
                }
            }

            // A new database helper is created every time the fragment attaches to an activity.
            db = new DbComm(getActivity());

            if (head != null) {

                // The status is reloaded from the database, because the serialized head in the
                // intent may be out of date.
                head.set_status(db.getHeadStatus(head, null));

                iiMobosOrderNumber.setText(head.get_headLinkMobos() != null ? head.get_headLinkMobos() : "");
                iiErpOrderNumber.setText(head.get_headLink() != null ? head.get_headLink() : "");

                // An existing head is expected to carry a customer here. Its name and readable
                // address are shown on two lines.
                iiCustomer.setCode(head.get_customer().get_code());
                iiCustomer.setText(String.format("%s\n%s", head.get_customer().get_name_full().trim(), CommonFunctions.getReadableAddress(head.get_customer()).trim()));
                iiNote.setText(head.get_notes());

                // The warehouse name is looked up by code, firm and type and stored back into the
                // head, so that later screens receive it.
                if (head.get_sourceWarehouseCode() != null) {

                    String sWName = db.getNameFromCustomerCode(head.get_sourceWarehouseCode(), head.get_firm(), head.get_sourceWarehouseType());
                    head.set_sourceWarehouseName(sWName);

                    iiSourceWarehouse.setText(head.get_sourceWarehouseName());
                }

                // A stored date is shown as is. Otherwise the settings-based default text is shown
                // and parsed back into the head, and an empty or unparsable default leaves the
                // head date null.
                if (head.get_dTAdd1() != null) {
                    iiExpectedDate.setText(IFC.DATE_MASK_UI.format(head.get_dTAdd1()));
                } else {

                    String strDate = db.getExpectedDeliveryDateDependingOnSettings(docInfo, IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT);
                    iiExpectedDate.setText(strDate);

                    try {

                        Date date = iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty() ? IFC.DATE_MASK_UI.parse(iiExpectedDate.getText()) : null;
                        head.set_dTAdd1(date);

                    } catch (ParseException e) {
                        head.set_dTAdd1(null);
                    }
                }

                // The cost unit code is shown even when no cost unit object or name came with the
                // head.
                if (head.get_costUnit() != null) {
                    iiCostUnit.setCode(head.get_costUnit());
                    if (head.get_costUnitObject() != null && head.get_costUnitObject().get_name() != null) {
                        iiCostUnit.setText(head.get_costUnitObject().get_name());
                    }
                }

            } else {
                // A new head gets the next local and ERP document numbers from the database, and
                // its head number is derived from the next local id.
                head = new Head();
                head.set_nextId(db.getNextDocNumber(docInfo));
                head.set_nextErpId(db.getNextErpDocNumber(docInfo));
                head.set_head(db.getNewHead(docInfo, head.get_nextId()));
                head.set_erpDocIdd(docInfo.get_erpDocIdd());
                head.set_docType(docInfo.get_docType());
                head.set_firm(docInfo.get_firm());
                head.set_userIdx(docInfo.get_userIdx());

                //Picking values get
                if (pickingHeads != null) {

                    // Joins the linked documents into two lists: local head numbers as plain text
                    // and ERP links in quotes. For example, heads A and B with links 11 and 22
                    // give "A,B" and "'11','22'". Removing the trailing comma needs at least one
                    // picking head, since with none lastIndexOf returns -1 and deleteCharAt
                    // throws.
                    StringBuilder pickingMobosHeadsString = new StringBuilder();
                    StringBuilder pickingERPHeadsString = new StringBuilder();

                    for (Head h : pickingHeads) {
                        pickingMobosHeadsString.append(h.get_head()).append(",");
                    }

                    pickingMobosHeadsString.deleteCharAt(pickingMobosHeadsString.lastIndexOf(","));

                    for (Head h : pickingHeads) {
                        pickingERPHeadsString.append("'").append(h.get_headLink()).append("'").append(",");
                    }

                    pickingERPHeadsString.deleteCharAt(pickingERPHeadsString.lastIndexOf(","));

                    head.set_headLinkMobos(pickingMobosHeadsString.toString());
                    head.set_headLink(pickingERPHeadsString.toString());

                    // The first picking head supplies the default date, notes, customer and source
                    // warehouse for the whole document.
                    if (pickingHeads.get(0).get_dTAdd1() != null) {
                        head.set_dTAdd1(pickingHeads.get(0).get_dTAdd1());
                    }

                    //Notes
                    if (pickingHeads.get(0).get_notes() != null) {
                        head.set_notes(pickingHeads.get(0).get_notes());
                    }

                    // The customer is copied even when it is null. The field is filled only when a
                    // customer is present, and the route or user lookup below then gets a chance
                    // to fill it.
                    head.set_customer(pickingHeads.get(0).get_customer());
                    if (pickingHeads.get(0).get_customer() != null) {
                        iiCustomer.setCode(head.get_customer().get_code());
                        iiCustomer.setText(String.format("%s\n%s", head.get_customer().get_name_full().trim(), CommonFunctions.getReadableAddress(head.get_customer()).trim()));
                    }

                }

                if (head.get_notes() != null) {
                    iiNote.setText(head.get_notes());
                }

                iiMobosOrderNumber.setText(head.get_headLinkMobos() != null ? head.get_headLinkMobos() : "");
                iiErpOrderNumber.setText(head.get_headLink() != null ? head.get_headLink() : "");

                // This date handling is the same as for existing heads: a taken-over date is
                // shown, otherwise the settings default is shown and parsed into the head.
                if (head.get_dTAdd1() != null) {
                    iiExpectedDate.setText(IFC.DATE_MASK_UI.format(head.get_dTAdd1()));
                } else {
                    String strDate = db.getExpectedDeliveryDateDependingOnSettings(docInfo, IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT);
                    iiExpectedDate.setText(strDate);

                    try {

                        Date date = iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty() ? IFC.DATE_MASK_UI.parse(iiExpectedDate.getText()) : null;
                        head.set_dTAdd1(date);

                    } catch (ParseException e) {
                        head.set_dTAdd1(null);
                    }
                }
                // Source warehouse priority: first the warehouse of the first picking head, then
                // the default from settings, then the first picking head's customer when that
                // customer is flagged as a warehouse (get_warehouse() == 1). If none applies, the
                // head keeps no source warehouse.
                if (iiSourceWarehouse.getVisibility() == View.VISIBLE) {
                    if (pickingHeads != null && pickingHeads.get(0).get_sourceWarehouseCode() != null && !pickingHeads.get(0).get_sourceWarehouseCode().isEmpty()) {
                        head.set_sourceWarehouseCode(pickingHeads.get(0).get_sourceWarehouseCode());
                        head.set_sourceWarehouseType(pickingHeads.get(0).get_sourceWarehouseType());
                        head.set_sourceWarehouseName(pickingHeads.get(0).get_sourceWarehouseName());
                        iiSourceWarehouse.setText(head.get_sourceWarehouseName());
                    } else {
                        // Set warehouse according to priority
                        Warehouse warehouse = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE, head, docInfo, getActivity());
                        if (warehouse != null && warehouse.get_code() != null) {
                            head.set_sourceWarehouseCode(warehouse.get_code());
                            head.set_sourceWarehouseType(warehouse.get_type());
                            head.set_sourceWarehouseName(warehouse.get_nameFull());

                            iiSourceWarehouse.setText(warehouse.get_nameFull());
                        } else if (pickingHeads != null && pickingHeads.get(0).get_customer() != null && pickingHeads.get(0).get_customer().get_warehouse() == 1) {
                            // Set only warehouse of first order customer-picking
                            head.set_sourceWarehouseCode(pickingHeads.get(0).get_customer().get_code());
                            head.set_sourceWarehouseType(pickingHeads.get(0).get_customer().get_type());
                            head.set_sourceWarehouseName(pickingHeads.get(0).get_customer().get_name_full());

                            iiSourceWarehouse.setText(pickingHeads.get(0).get_customer().get_name_full());
                        }
                    }
                }

                // With no customer yet, and both ROUTE_OBLIGATORY and
                // JUMP_TO_NEXT_SUBJECT_ON_ROUTE set to 1, the first customer not yet visited on
                // the route stored in the "selected_route" preference is chosen. If every customer
                // on the route has been visited, the head stays without a customer. Otherwise a
                // customer is taken from getCustomerForUserAndDocument when one exists.
                if (head.get_customer() == null) {

                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ROUTE_OBLIGATORY, docInfo).getIValue() == 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.JUMP_TO_NEXT_SUBJECT_ON_ROUTE, docInfo).getIValue() == 1) {
                        List<Customer> tempCustomerList = db.getCustomerByRoute(null, CommonFunctions.PreferencesGetString(getActivity().getApplicationContext(), "selected_route", null), docInfo);

                        if (tempCustomerList != null) {

                            for (Customer tempCustomer : tempCustomerList) {

                                if (tempCustomer.is_visited()) {
                                    continue;
                                }

                                head.set_customer(tempCustomer);

                                iiCustomer.setCode(tempCustomer.get_code());
                                iiCustomer.setText(String.format("%s\n%s", tempCustomer.get_name_full().trim(), CommonFunctions.getReadableAddress(tempCustomer).trim()));

                                break;
                            }
                        }
                    } else {
                        Customer tempCustomer = db.getCustomerForUserAndDocument(docInfo);

                        if (tempCustomer != null) {
                            head.set_customer(tempCustomer);
                            iiCustomer.setCode(tempCustomer.get_code());
                            iiCustomer.setText(String.format("%s\n%s", tempCustomer.get_name_full().trim(), CommonFunctions.getReadableAddress(tempCustomer).trim()));
                        }
                    }
                }

                // Marks the head as not yet in the database, so that the first forward pass
                // inserts it.
                isInsert = true;

            }

            if (getActivity() != null && docInfo != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                    // The subtitle shows the head number, or a placeholder text when the head has
                    // none.
                    toolbar.setSubtitle((TextView) getActivity().findViewById(R.id.toolbar_subtitle), head.get_head() != null ? head.get_head() : getString(R.string.doc_add_info_toolbar_empty_head_title));
                }
            }

            // The snapshot is taken after all defaults are applied, so defaults alone are not
            // treated as user changes when saveHeadData compares values.
            _sourceWarehouseCode = head.get_sourceWarehouseCode();
            _destinationWarehouseCode = head.get_destinationWarehouseCode();
            _reasonCode = head.get_reason();
            _costUnitCode = head.get_costUnit();

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.REASON_ON_HEAD_INPUT_ENABLED, docInfo).getIValue() == 0)  //hide
            {
                spnReason.setVisibility(View.GONE);
            } else {
                fillReasons();
            }

            // For field service documents the stock view is limited to the head's source
            // warehouse, with only its code filled in.
            if (head != null && head.get_sourceWarehouseCode() != null && (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.SERVIS_NA_TERENU)) {
                Warehouse wr = new Warehouse();
                wr.set_code(head.get_sourceWarehouseCode());

                docInfo.set_warehouseForViewStock(wr);
            }

            // Selects the spinner item whose key equals the stored reason code. If nothing
            // matches, no item is selected.
            if (reasonList != null && head.get_reason() != null) {
                for (int i = 0; i < reasonList.size(); i++) {
                    if (head.get_reason().equals(reasonList.get(i).getKey())) {
                        spnReason.setSelection(i);
                        break;
                    }
                }
            }

            // Clearing the payment method sets the head value to null. In saveHeadData this
            // differs from _paymentMethod when that snapshot was -1 or a method index, so the head
            // is updated.
            spnPaymentMethod.setOnActionClickedListener(() -> {
                spnPaymentMethod.clearSelection();
                head.set_paymentMethod(null);
                head.set_paymentMethodName(null);
            });

            // The action icon offers stored predefined notes (getNotes(true)). The chosen note is
            // appended on a new line, or becomes the whole note when the field is empty. Nothing
            // opens when no predefined notes exist.
            iiNote.setOnActionClickedListener(() -> {
                if (multiInput == null || !multiInput.isShowing()) {
                    String lastNote = "";
                    if (iiNote.getText() != null && !iiNote.isHintShown()) {
                        lastNote = iiNote.getText();
                    }

                    List<Notes> notesList = db.getNotes(true);
                    if (notesList != null && notesList.size() > 0) {
                        multiInput = new MultiInput(requireActivity(),
                                getString(R.string.capture_signature_input_name_hint),
                                notesList,
                                value -> {
                                    if (iiNote.getText() != null && !iiNote.getText().equals("")) {
                                        iiNote.setText(iiNote.getText() + "\n" + value);
                                    } else {
                                        iiNote.setText(value);
                                    }
                                }
                        );

                        multiInput.show();
                    }
                }
            });

            // The source warehouse can be changed only when ALLOW_TO_CHANGE_ISSUE_WAREHOUSE_CODE
            // is 1. The search it opens also needs a document with no positions.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_ISSUE_WAREHOUSE_CODE, docInfo).getIValue() != 1) {
                iiSourceWarehouse.setEnabled(false);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_COST_UNIT, docInfo).getIValue() == 0) {
                iiCostUnit.setVisibility(View.GONE);
            }

            // A payment method is shown when it is configured for display or when either Slovenian
            // or Croatian fiscalization is on. The same three settings make it required in
            // areAllObligatoryValuesFilled.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_PAYMENT_METHOD, docInfo).getIValue() != 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() != 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() != 1) {
                spnPaymentMethod.setVisibility(View.GONE);
            } else {
                spnPaymentMethod.setVisibility(View.VISIBLE);
            }

            // A status above 1 makes the whole form read-only. Going forward to the positions
            // still works through continueToPositions.
            if (head.get_status() != null && head.get_status() > 1) {
                CommonFunctions.setViewGroupEnabled(svRoot, false);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_COST_UNIT, docInfo).getIValue() == 0) {
                iiCostUnit.setVisibility(View.GONE);
            }

            // The spinner is filled before any selection is made, so the indexes chosen below
            // point at existing items.
            paymentMethods = db.getPaymentMethodsForDocument(docInfo);

            fillPaymentMethodsSpinner(spnPaymentMethod, paymentMethods);

            // The customer's default payment method, when there is one, overrides whatever payment
            // method the head carried.
            if (head.get_customer() != null && head.get_customer().get_defaultPaymentMethod() != null) {
                fillDefaultPaymentCode(head.get_customer());
            }

            // The snapshot is taken after the customer default is applied. The loop selects the
            // matching spinner item and refreshes the method name. For example, with head payment
            // method 3 and list indexes [1, 3, 5], position 1 is selected.
            _paymentMethod = head.get_paymentMethod() == null ? -1 : head.get_paymentMethod();
            int i = 0;
            if (paymentMethods != null) {
                for (PaymentMethod pm : paymentMethods) {
                    if (pm.get_methodIdx() == _paymentMethod) {
                        spnPaymentMethod.setSelection(i);
                        head.set_paymentMethodName(pm.get_methodName());
                        break;
                    }

                    i++;
                }
            }

            // The position maps straight into paymentMethods, because the spinner was filled from
            // the same list.
            spnPaymentMethod.setOnItemSelectedListener(position -> {
                head.set_paymentMethod(paymentMethods.get(position).get_methodIdx());
                head.set_paymentMethodName(paymentMethods.get(position).get_methodName());
            });
        }


        /**
         * The customer can be changed only while the document has no positions; otherwise a toast
         * explains why. The database helper is created here if this runs before onActivityCreated.
         */
        private void btnSdaiCustSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }

            if (db.isDocumentEmpty(head, getActivity())) {
                Intent intent = new Intent(getActivity(), SearchCustomer.class);
                intent.putExtra("DOCINFO", docInfo);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_CUSTOMER);
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.doc_add_info_change_customer_warning), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * The current head is passed to the cost unit search, and the choice comes back in
         * onActivityResult under GET_COST_UNIT.
         */
        private void btnCostUnitSearchOnClick() {
            Intent intent = new Intent(getActivity(), SearchCostUnit.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("HEAD", head);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_COST_UNIT);
        }

        /**
         * Like the customer search, the source warehouse can be changed only while the document
         * has no positions.
         */
        private void btnSdaiSourceStockSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }

            if (db.isDocumentEmpty(head, getActivity()))
            {
                Intent intent = new Intent(getActivity(), SearchWarehouse.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("WAREHOUSE_TYPE", IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE);
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.doc_add_info_change_source_warehouse_warning), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Opens the warehouse search for a destination warehouse, under the same no-positions rule
         * as the source warehouse.
         */
        private void btnSdaiDestinationStockSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }

            if (db.isDocumentEmpty(head, getActivity()))
            {
                Intent intent = new Intent(getActivity(), SearchWarehouse.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("WAREHOUSE_TYPE", IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE);
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.doc_add_info_change_destination_warehouse_warning), Toast.LENGTH_LONG).show();
                }
            }
        }


        /**
         * Handles results from the customer, cost unit and warehouse searches and from the
         * position list. Each picker result is written into the head and usually saved at once.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (requestCode == IFC.ACTIVITY_RESULT.GET_CUSTOMER) //When changing a customer
            {

                if (resultCode == RESULT_OK) {

                    // A RESULT_OK from the customer search is expected to carry extras; a system
                    // password reason is included only when the search asked for one.
                    Customer customer = (Customer) intent.getExtras().getSerializable("CUSTOMER");
                    String systemPasswordReason = (String) intent.getExtras().getSerializable("SYSTEM_PASSWORD_REASON");

                    if (customer != null) {

                        if (systemPasswordReason != null) {
                            head.set_systemPasswordReason(systemPasswordReason);
                        }

                        iiCustomer.setCode(customer.get_code());
                        iiCustomer.setText(String.format("%s\n%s", customer.get_name_full().trim(), CommonFunctions.getReadableAddress(customer).trim()));

                        // After the customer is set, the default payment method is applied, the
                        // head is saved, and the blockage check is marked as done so that forward
                        // does not ask again.
                        head.set_customer(customer);
                        fillDefaultPaymentCode(customer);

                        db.updateHead(head);

                        _customerBlockageConfirmed = true;
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_COST_UNIT) // Select cost unit
            {
                if (resultCode == RESULT_OK && intent.getExtras() != null) {

                    CostUnit costUnit = (CostUnit) intent.getExtras().getSerializable("COST_UNIT");
                    if (costUnit != null) {
                        changeCostUnit(costUnit);
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE) // select from where goods are moved (source warehouse)
            {
                // A new source warehouse is saved to the head at once and also becomes the
                // warehouse used when viewing stock.
                if (resultCode == RESULT_OK) {

                    Warehouse stock = (Warehouse) intent.getExtras().getSerializable("WAREHOUSE");

                    if (stock != null) {

                        iiSourceWarehouse.setText(stock.get_nameFull());

                        head.set_sourceWarehouseCode(stock.get_code());
                        head.set_sourceWarehouseType(stock.get_type());
                        head.set_sourceWarehouseName(stock.get_nameFull());

                        db.updateHead(head);

                        docInfo.set_warehouseForViewStock(stock);

                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.SERVICE_DOC_POSITION_LIST) //Returning from the position list: reload the head and its status
            {
                // The position list may return a changed head, which replaces the local one. The
                // status is reloaded even without a result, and the form is locked when the status
                // is above 1.
                if (resultCode == RESULT_OK && intent != null && intent.getExtras() != null) {

                    Head temp = (Head) intent.getExtras().getSerializable("HEAD");
                    if (temp != null) {
                        head = temp;
                    }
                }
                head.set_status(db.getHeadStatus(head, null));

                if (head.get_status() != null && head.get_status() > 1) {
                    CommonFunctions.setViewGroupEnabled(svRoot, false);
                }

                // Rebuilds the linked picking heads from the database and shows their joined head
                // numbers. The comma removal is guarded, so an empty link list gives an empty
                // field. A failure is logged and keeps the previous pickingHeads.
                List<String> linkedHeads = db.getLinkedHeads(head);
                List<Head> list;

                try {
                    list = db.getPicking().getPickingDocumentHeads(linkedHeads);
                    pickingHeads = list;

                    StringBuilder sb = new StringBuilder();
                    for (String s : linkedHeads) {
                        sb.append(s).append(",");
                    }

                    if (sb.lastIndexOf(",") > -1)
                        sb.deleteCharAt(sb.lastIndexOf(","));

                    iiMobosOrderNumber.setText(sb.toString());

                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "PickingDocAddInfo->OnActivityResult");
                }

            }
        }

        /**
         * Checks required values first. When Slovenian fiscalization is on, that check wins over
         * the Croatian one. Each fiscal path needs valid certificate data, a user with a valid tax
         * number and at least one print template before saveHeadData runs. Without fiscalization
         * the head is saved directly.
         */
        private void onForwardClick() {
            String obligatoryValuesMessage = areAllObligatoryValuesFilled();
            if (obligatoryValuesMessage == null) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1) {
                    User user = db.getUser(docInfo.get_userIdx());

                    if (!UtilFiscalSI.isCertDataValid(getActivity())) {
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                        // Offers to open the fiscal settings for the selected connection settings
                        // set. PreferencesGetInt is given -1 as its default for when no set is
                        // stored.
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.fiscal_si_no_cert_data_title)
                                .setMessage(R.string.fiscal_si_no_cert_data_message)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.set, (dialog, which) -> {

                                    Intent intent = new Intent(getActivity(), SettingsFiscalActivityDetailsSI.class);
                                    intent.putExtra("SETTINGS_SET_ID", CommonFunctions.PreferencesGetInt(getActivity(), "SELECTED_CONNECTION_SETTINGS_ID", -1));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }).show();
                    } else if (user == null || !UtilFiscalSI.isUserTaxNumberValid(user.get_taxNumber())) {
                        // A missing user is handled the same way as an invalid tax number.
                        CommonFunctions.ShowAlertDialogMissingTaxNumber(getActivity());
                    } else {

                        List<PrintTemplates> tempPT;
                        if ((tempPT = db.getPrintTemplates(docInfo, head)) != null && tempPT.size() > 0) {
                            this.saveHeadData();
                        } else {
                            CommonFunctions.ShowAlertDialogMissingPrintTemplate(getActivity());
                        }
                    }
                } else if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1) {
                    User user = db.getUser(docInfo.get_userIdx());

                    if (!UtilFiscalHR.isCertDataValid(getActivity())) {
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.fiscal_hr_no_cert_data_title)
                                .setMessage(R.string.fiscal_hr_no_cert_data_message)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.set, (dialog, which) -> {

                                    Intent intent = new Intent(getActivity(), SettingsFiscalActivityDetailsCRO.class);
                                    intent.putExtra("SETTINGS_SET_ID", CommonFunctions.PreferencesGetInt(getActivity(), "SELECTED_CONNECTION_SETTINGS_ID", -1));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }).show();
                    } else if (user == null || !UtilFiscalHR.isUserTaxNumberValid(user.get_taxNumber())) {
                        CommonFunctions.ShowAlertDialogMissingTaxNumber(getActivity());
                    } else {
                        List<PrintTemplates> tempPT;
                        if ((tempPT = db.getPrintTemplates(docInfo, head)) != null && tempPT.size() > 0) {
                            this.saveHeadData();
                        } else {
                            CommonFunctions.ShowAlertDialogMissingPrintTemplate(getActivity());
                        }
                    }
                } else {
                    this.saveHeadData();
                }
            } else {
                Toast.makeText(getActivity(), obligatoryValuesMessage, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Writes the head to the database and, on success, opens the position list. Insert and
         * update errors are caught and shown in a toast with the exception message.
         */
        private void saveHeadData() {

            boolean success = false;
            String error = "";

            if (isInsert) {

                try {
                    // Check if customer is selected
                    if (head.get_customer() == null) {
                        Toast.makeText(getActivity(), getString(R.string.picking_doc_add_info_select_customer_toast), Toast.LENGTH_LONG).show();
                        return;
                    }

                    head.set_notes(iiNote.getText() != null ? iiNote.getText() : "");
                    head.set_dTCreation(new Date());
                    head.set_userIdx(docInfo.get_userIdx());

                    // The date is parsed from the field text, not taken from head. A
                    // ParseException is caught below and reported as a save error.
                    Date date = iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty() ? IFC.DATE_MASK_UI.parse(iiExpectedDate.getText()) : null;
                    head.set_dTAdd1(date);

                    head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
                    head.set_dt2_idd(docInfo.get_dt2Idd());

                    success = db.insertNewHead(docInfo, head);

                    if (success) {
                        // Clearing the flag makes the next forward pass from this screen update
                        // the same head instead of inserting it again.
                        isInsert = false;
                    }

                } catch (Exception exc) {
                    success = false;
                    error = getString(R.string.doc_add_info_new_head_save_error) + exc.getMessage();
                }

            } else {

                try {
                    // Updates only when something changed. Notes are compared only when the head
                    // already has notes. Dates are compared after formatting both sides with
                    // DATE_MASK_UI, so two spellings of the same day count as equal. Warehouse
                    // codes are compared only when the head has one. Reason, payment method and
                    // cost unit are compared with the load-time snapshots.
                    if ((head.get_notes() != null && !head.get_notes().equals(String.valueOf(iiNote.getText())))
                            ||
                            (!(head.get_dTAdd1() == null
                                    ? ""
                                    : IFC.DATE_MASK_UI.format(head.get_dTAdd1()))
                                    .equals(iiExpectedDate.getText() != null && !iiExpectedDate.getText().toString().isEmpty()
                                            ? IFC.DATE_MASK_UI.format(IFC.DATE_MASK_UI.parse(iiExpectedDate.getText().toString()))
                                            : "")
                            )
                            ||
                            (head.get_sourceWarehouseCode() != null && !head.get_sourceWarehouseCode().equals(_sourceWarehouseCode))
                            ||
                            (head.get_destinationWarehouseCode() != null && !head.get_destinationWarehouseCode().equals(_destinationWarehouseCode))
                            ||
                            (!CommonFunctions.equals(_reasonCode, head.get_reason()))
                            ||
                            (!CommonFunctions.equals(_paymentMethod, head.get_paymentMethod()))
                            ||
                            (!CommonFunctions.equals(_costUnitCode, head.get_costUnit()))
                    ) {
                        head.set_notes(iiNote.getText() != null ? iiNote.getText() : "");
                        // No updated rows counts as a failure and shows the save error toast.
                        int rowsUpdated = db.updateHead(head);
                        if (rowsUpdated > 0) {
                            success = true;
                        }
                    } else {
                        // When nothing changed, no database write happens and the flow still goes
                        // on to the position list.
                        success = true;
                    }
                } catch (Exception exc) {
                    success = false;
                    error = getString(R.string.doc_add_info_existing_head_save_error) + exc.getMessage();
                }

            }


            if (success) {
                // The customer's default assortment is loaded before the head is serialized, so
                // that the position list receives it.
                head.get_customer().set_defaultAssortment(db.getDefaultAssortmentForCustomer(head.get_customer().get_code(), head.get_customer().get_firm(), head.get_customer().get_type(), docInfo));

                Intent intent = new Intent(getActivity(), ServiceDocPositionList.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("HEAD", head);

                // The linked picking heads go with the head, possibly null, so that the position
                // list knows the document's links.
                intent.putExtra("LINKED_DOCUMENT", (Serializable) pickingHeads);

                startActivityForResult(intent, IFC.ACTIVITY_RESULT.SERVICE_DOC_POSITION_LIST);

            } else {
                Toast.makeText(getActivity(), getString(R.string.doc_add_info_save_head_error) + error, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Returns the message for the first missing required value, or null when everything
         * required is set. The payment method check reads the spinner's selected text, not the
         * head's value.
         */
        private String areAllObligatoryValuesFilled() {
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.COST_UNIT_OBLIGATORY, docInfo).getIValue() == 1 && head.get_costUnit() == null) {
                return getString(R.string.doc_add_info_cost_unit_obligatory);
            } else if ((db.getDocSetting(IFC.TYPES.DOCSETTINGS.PAYMENT_METHOD_OBLIGATORY, docInfo).getIValue() == 1 || db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1 || db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1) && spnPaymentMethod.getSelectedItemText() == null) {
                return getString(R.string.order_doc_add_info_payment_method_obligatory);
            }
            return null;
        }

        /**
         * Loads the reasons for this document type into the spinner. The list order fixes the
         * index mapping used by the selection listener.
         */
        private void fillReasons() {
            reasonList = db.getReasons(docInfo);
            ArrayAdapter<Object> reasonAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, reasonList.toArray());
            spnReason.setItems(reasonAdapter);
        }

        /**
         * Opens the date picker at the date in the field, read as dd.MM.yyyy. An empty field, or
         * text that does not parse (which is logged), leaves the picker at today.
         */
        private void showDateDialog() {
            Calendar calendar = Calendar.getInstance();

            if (iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty()) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
                    Date date = sdf.parse(iiExpectedDate.getText());
                    calendar.setTime(date);
                } catch (ParseException e) {
                    Log.e("SDAddInfo.showDateDi", e.getMessage());
                }
            }

            // The "datePicker" tag is the name onActivityCreated uses to find this dialog again
            // and attach the listener.
            DialogFragment newFragment = DatePickerFragmentSupport.newInstance(mOds, calendar);
            newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        }

        /**
         * Shows the date as zero-padded dd.MM.yyyy, or clears the field for null, then stores it
         * in the head and saves the head to the database right away.
         */
        private void setDtAdd1(Date dtAdd1) {
            if (dtAdd1 == null) {
                iiExpectedDate.setText("");
            } else {
                SimpleDateFormat sd = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

                iiExpectedDate.setText(sd.format(dtAdd1));
            }

            head.set_dTAdd1(dtAdd1);
            db.updateHead(head);
        }

        /**
         * Builds a list of document detail lines for the current head and shows them in a separate
         * screen. The database helper is created here when it does not exist yet.
         */
        public void showDocumentInfo() {
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);

            if (db == null) {
                db = new DbComm(getActivity());
            }

            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, null);

            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);
        }

        /**
         * Sends one asynchronous return request per picking head and counts the responses. When
         * the last response arrives, any failures are listed in an error dialog whose OK closes
         * the activity; with no failures the activity closes at once. For example, with three
         * heads where two succeed and one fails, the third response shows the dialog with the
         * failed head number.
         */
        public void deletePickingDocument(List<Head> pickingHeads) {
            final List<String> successfullyChangedHeads = new ArrayList<>();
            final List<String> notSuccessfullyChangedHeads = new ArrayList<>();

            for (Head h : pickingHeads) {

                // The lambda captures the head of its own iteration, so each response is recorded
                // against the document it belongs to.
                AsyncReturnPickingOrderDocument.ReturnPickingOrderDocumentListener listener = response -> {
                    if (!response.is_error()) {
                        successfullyChangedHeads.add(h.get_head());
                    } else {
                        notSuccessfullyChangedHeads.add(h.get_head());
                    }

                    // Completion is detected by counting, not by order, so the last response to
                    // arrive, whichever head it belongs to, triggers the finish.
                    boolean allResponded = successfullyChangedHeads.size() + notSuccessfullyChangedHeads.size() == pickingHeads.size();

                    if (allResponded && notSuccessfullyChangedHeads.size() > 0) {
                        String unsuccessfulList = "";

                        for (String unsent : notSuccessfullyChangedHeads) {
                            // Each failed head number is followed by a comma, including the last
                            // one in the message.
                            unsuccessfulList += unsent + ",";
                        }

                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);

                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.alert_box_picking_order_return_document_error_title)
                                .setMessage(MessageFormat.format(getString(R.string.alert_box_picking_order_return_document_error_message), unsuccessfulList))
                                .setNeutralButton(R.string.ok, (dialog, which) -> getActivity().finish()).show();
                    } else if (allResponded) {
                        getActivity().finish();
                    }
                };

                AsyncReturnPickingOrderDocument asyncGetPickingOrderDocument = new AsyncReturnPickingOrderDocument(getActivity(), listener, docInfo);

                asyncGetPickingOrderDocument.execute(h);
            }
        }

        /**
         * Sets or clears the cost unit on both the field and the head (code and object), then
         * saves the head at once, so a later unchanged save does not need to write it again.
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
         * Runs only when the payment method is shown or fiscalization is on. The customer's
         * default is a string compared with each method index as text, so "3" matches index 3.
         * When the loop ends without a match, i equals the list size and the selection is cleared.
         * A customer with no default also clears the selection.
         */
        public void fillDefaultPaymentCode(Customer c) {
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_PAYMENT_METHOD, docInfo).getIValue() == 1 || db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1 || db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1) {
                if (c.get_defaultPaymentMethod() != null && paymentMethods != null) {
                    int i = 0;
                    for (PaymentMethod pm : paymentMethods) {
                        if (String.valueOf(pm.get_methodIdx()).equals(c.get_defaultPaymentMethod())) {
                            spnPaymentMethod.setSelection(i);

                            head.set_paymentMethod(pm.get_methodIdx());
                            head.set_paymentMethodName(pm.get_methodName());
                            break;
                        }
                        i++;
                    }

                    if (i >= paymentMethods.size()) {
                        spnPaymentMethod.clearSelection();
                        head.set_paymentMethod(null);
                        head.set_paymentMethodName(null);
                    }
                } else {
                    spnPaymentMethod.clearSelection();
                    head.set_paymentMethod(null);
                    head.set_paymentMethodName(null);
                }
            }
        }


        /**
         * A null list is replaced with an empty one, so the spinner gets an empty adapter instead
         * of failing. ArrayAdapter shows each item through its toString.
         */
        private void fillPaymentMethodsSpinner(CustomItemSpinnerView _spinr, List<PaymentMethod> _paymentMethodsList) {
            if (getActivity() != null) {

                List<PaymentMethod> list = _paymentMethodsList == null ? new ArrayList<>() : _paymentMethodsList;

                ArrayAdapter<Object> paymentAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list.toArray());
                _spinr.setItems(paymentAdapter);
            }
        }

        /**
         * This works like fillPaymentMethodsSpinner: a null list gives an empty adapter.
         */
        @SuppressWarnings("unused")
        private void fillNotesSpinner(CustomItemSpinnerView _spinr, List<PaymentMethod> _notesList) {
            if (getActivity() != null) {

                List<PaymentMethod> list = _notesList == null ? new ArrayList<>() : _notesList;

                ArrayAdapter<Object> noteAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list.toArray());
                _spinr.setItems(noteAdapter);
            }
        }

        /**
         * Opens the customer details for the head's customer, or shows a toast when no customer is
         * selected.
         */
        public void showCustomerDetails() {
            if (head.get_customer() != null) {
                Intent customerDetails = new Intent(getActivity(), CustomerDetails.class);
                customerDetails.putExtra("CUSTOMER", head.get_customer());
                customerDetails.putExtra("DOCINFO", docInfo);
                startActivity(customerDetails);
            } else {
                Toast.makeText(getActivity(), getString(R.string.document_add_info_customer_info_no_customer_selected), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reloads the head status and copies the blockade password reason into the head. Depending on
     * document type and status it then stops with a missing warehouse dialog, goes straight
     * forward, or goes forward only after the GPS requirements are met.
     */
    public void continueToPositions(PlaceholderFragment f) {
        f.head.set_status(f.db.getHeadStatus(f.head, null));

        if (!this.systemPasswordReason.isEmpty()) {
            f.head.set_systemPasswordReason(this.systemPasswordReason);
        }

        // Consignment issue needs a source warehouse, consignment receipt a destination warehouse,
        // and inter-warehouse consignment both. When one is missing the status is set to null and
        // a warning is shown instead of moving on.
        if ((f.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE && f.head.get_sourceWarehouseCode() == null) ||
                (f.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_PREVZEMA && f.head.get_destinationWarehouseCode() == null) ||
                (f.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_MEDSKLAD && (f.head.get_destinationWarehouseCode() == null || f.head.get_sourceWarehouseCode() == null))) {

            f.head.set_status(null);

            String warningMessage = "";

            if ((f.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE || f.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.SERVIS_NA_TERENU) && f.head.get_sourceWarehouseCode() == null) {
                warningMessage = getString(R.string.alert_box_picking_order_source_empty_warehouse_message);
            } else if (f.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_PREVZEMA && f.head.get_destinationWarehouseCode() == null) {
                warningMessage = getString(R.string.alert_box_picking_order_destination_empty_warehouse_message);
            } else if (f.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_MEDSKLAD && (f.head.get_destinationWarehouseCode() == null || f.head.get_sourceWarehouseCode() == null)) {
                warningMessage = getString(R.string.alert_box_picking_order_both_empty_warehouse_message);
            }

            CommonFunctions.ShowAlertDialogMissingWarehouse(this, warningMessage);

        } else if (f.head.get_status() != null && f.head.get_status() > 1) {
            f.onForwardClick();
        } else {
            // When checkHeadForGPSFix returns false, turnGPSOn gets a chance to allow entry. If it
            // also returns false, nothing more happens here.
            boolean doCheckGPS = f.db.checkHeadForGPSFix(f.head, f.docInfo, null, this);

            if (doCheckGPS) {
                f.onForwardClick();
            } else {
                boolean canEnterFromGPSSettings = CommonFunctions.turnGPSOn(this, f.db, f.docInfo, f.head);
                if (canEnterFromGPSSettings) {
                    f.onForwardClick();
                }
            }
        }
    }


    /**
     * Checks the customer credit blockade before moving on. The check is skipped when a customer
     * search already confirmed the customer, when there is no head or customer, or when the head
     * already has a creation date. A blocked customer on the listed sale and order document types
     * must pass a password dialog. On other document types a toast is shown and the flow stops.
     */
    private void checkCustomerBlockageBeforeContinue() {

        PlaceholderFragment f = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_ADD_INFO");

        if (f != null) {
            if (f._customerBlockageConfirmed || f.head == null || f.head.get_customer() == null || f.head.get_dTCreation() != null) {
                continueToPositions(f);
            } else {
                BlockadeInfo allowResult = checkCreditInfo(f.head.get_customer());
                if (allowResult == null || allowResult.is_onlineCheck()) {
                } else if (!allowResult.is_blocked()) {
                    continueToPositions(f);
                } else if (f.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.IZDAJA ||
                        f.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE ||
                        f.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.NAROCILO ||
                        f.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.NAROCILA_ATL ||
                        f.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.MALOPRODAJA) {

                    final EditText edittext = new EditText(this);

                    // Debt and limit are added to the message only when the
                    // SHOW_CUSTOMER_DEBT_AND_LIMIT_IF_BLOCK_ENABLED setting is 1, and a missing
                    // value is shown as "/".
                    boolean showDebtAndLimit = (f.db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_CUSTOMER_DEBT_AND_LIMIT_IF_BLOCK_ENABLED, f.docInfo).getIValue() == 1);

                    String debtAndLimitInfoString = getString(R.string.customer_debt_info) +
                            (allowResult.get_debt() != null ? allowResult.get_debt().toString() : "/")
                            + " " + getString(R.string.customer_limit_info) +
                            (allowResult.get_limit() != null ? allowResult.get_limit().toString() : "/");

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                    View view = mActivity.getLayoutInflater().inflate(R.layout.system_password_alert_dialog_custom_layout, null);

                    TextView title = view.findViewById(R.id.system_password_alert_dialog_custom_layout_title);
                    TextView message = view.findViewById(R.id.system_password_alert_dialog_custom_layout_message);

                    final EditText password = view.findViewById(R.id.system_password_alert_dialog_custom_layout_password);
                    final EditText reason = view.findViewById(R.id.system_password_alert_dialog_custom_layout_reason);

                    // Title and message depend on whether this is a general blockade or debt above
                    // the limit.
                    title.setText(getResources().getString(allowResult.is_generalBlockade() ? R.string.customer_general_blockade_title : R.string.customer_blocked_debt_greater_than_limit_title));
                    message.setText(getResources().getString(allowResult.is_generalBlockade() ? R.string.customer_general_blockade_message : R.string.customer_blocked_debt_greater_than_limit_message) + (showDebtAndLimit ? ("\n" + debtAndLimitInfoString) : "") + "\n" + getResources().getString(R.string.customer_blocked_enter_password_to_continue));


                    builder.setView(view)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The trimmed entry is accepted when any one of the fixed
                                    // password checks passes or when it equals the terminal
                                    // settings password calculated from 'N', the terminal index
                                    // and the user index. Otherwise a sound plays and an incorrect
                                    // password alert opens; the dialog closes anyway, so the user
                                    // has to go forward again to retry.
                                    if (!(
                                            new CommonFunctions().getMd5(password.getText().toString().trim()).equals("A14EDCABEC92294F1EB1F3E5791CCABF")
                                                    ||
                                                    new CommonFunctions().getMd5(password.getText().toString().trim()).equals("B26875EC27F8D4FD40D41FBAAFB6346E")
                                                    ||
                                                    new CommonFunctions().checkIfGodModePassword(password.getText().toString().trim())
                                                    ||
                                                    password.getText().toString().trim().equals(new CommonFunctions().calculateTerminalSettingsPassword('N', f.docInfo.get_terminalIdx(), f.docInfo.get_userIdx(), 0))
                                    )) {
                                        //Notification sound on error
                                        CommonFunctions.playDeviceSound(mActivity, IFC.SOUND_TYPES.NOTIFICATION);

                                        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                                        alert.setMessage(getString(R.string.customer_blocked_enter_password_to_continue_incorrect_password));
                                        alert.setNeutralButton(getString(R.string.ok), (dialogInterface, i) -> {
                                        });

                                        alert.show();

                                    } else {
                                        // The reason is kept in the activity field, and
                                        // continueToPositions copies it into the head.
                                        systemPasswordReason = reason.getEditableText().toString();
                                        continueToPositions(f);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                    builder.create();

                    builder.show();

                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.credit_policy_info_customer_blocked_offline), Toast.LENGTH_SHORT).show();

                }
            }
        }
    }


    /**
     * Asks whether to return linked picking documents when the head has no status and picking
     * heads exist. OK returns them and closes the activity when all have answered; cancel stays on
     * the screen. Otherwise the activity simply finishes.
     */
    @Override
    public void onBackPressed() {
        PlaceholderFragment f = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_ADD_INFO");

        //Head not saved yet but linked picking documents exist -> offer to return them
        if (f.head.get_status() == null && f.pickingHeads != null) {
            CommonFunctions.playDeviceSound(this, IFC.SOUND_TYPES.WARNING);

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert_box_picking_order_return_title))
                    .setMessage(getString(R.string.alert_box_picking_order_return_message))
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        f.deletePickingDocument(f.pickingHeads);
                    })
                    .setNegativeButton(getString(R.string.cancel), null).setCancelable(false).show();
        } else {
            finish();
        }
    }

    /**
     * Returns null when the fragment or its docInfo is missing. A local blockade check runs only
     * when CHECK_CUSTOMERS_BLOCKADE is 1 and the online credit check is 0. In every other case a
     * fresh BlockadeInfo is returned without a local check.
     */
    private BlockadeInfo checkCreditInfo(Customer c) {
        PlaceholderFragment f = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_ADD_INFO");
        BlockadeInfo blocked = null;

        if (f != null && f.docInfo != null) {
            blocked = new BlockadeInfo();

            DbComm db = new DbComm(this);

            int blockIteration = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CHECK_CUSTOMERS_BLOCKADE, f.docInfo).getIValue();

            if (blockIteration == 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, f.docInfo).getIValue() == 0) {
                blocked = db.isCustomerBlocked(c);

                if (blocked.is_success()) {
                    // Blocked means a general blockade, or a negative balance with a non-zero
                    // limit. For example, a balance of -50 with a limit of 100 is blocked, -50
                    // with a limit of 0 is not, and a balance of 20 is not.
                    blocked.set_blocked(!blocked.is_generalBlockade() && (blocked.get_saldo().compareTo(BigDecimal.ZERO) != -1 || blocked.get_limit().compareTo(BigDecimal.ZERO) == 0) ? false : true);

                }
            }
        }

        return blocked;
    }


    /**
     * Receiver for the processed message action below; on receipt it only writes an error-level
     * log line.
     */
    public class ResponseReceiver extends BroadcastReceiver {

        /**
         * Intent action string that this receiver responds to.
         */
        public static final String ACTION_RESP = "si.GARLENO.MOBOS.intent.action.MESSAGE_PROCESSED";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("GPS_OUTSIDE:", "NOT IMPLEMENTED");
        }


    }


}
