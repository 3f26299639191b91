/*
 * Collects and checks the header data of a commission or picking document (customer, department,
 * source and destination warehouse, expected delivery date, cost unit, reason, payment method,
 * notes, discounts) before the user goes on to the document positions. The activity hosts one
 * retained PlaceholderFragment under the tag "PICKING_DOC_ADD_INFO". That fragment owns the Head
 * and DocInfo taken from the intent, fills the views, and writes every change back through DbComm.
 * Going forward runs in a fixed order: customer blockade check, then the warehouse and GPS checks
 * in continueToPositions, then the obligatory-value and fiscal checks in onForwardClick, then the
 * insert or update in saveHeadData, and finally PickingDocPositionList is started for a result.
 * Two static fields carry the system-password state between the activity, its fragment and the
 * intent extras.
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

public class PickingDocAddInfo extends AppCompatActivity{
    /**
     * Static so that the static nested fragment can read and write it without holding the
     * activity. It is set from the intent extras in the fragment's onCreate, from the customer
     * search result, and from the password dialog. continueToPositions copies it onto the head.
     * Because it is static, it keeps its value across instances of this activity in the same
     * process until it is overwritten.
     */
    static String systemPasswordReason="";
    /**
     * Once true, a blocked customer passes checkCustomerBlockageBeforeContinue without the
     * password dialog, and saveHeadData sets the customer's system password to 1 before inserting
     * a new head. It is also static and is overwritten from the intent extras each time a fragment
     * is created fresh.
     */
    static boolean systemPasswordEntered=false;
    /**
     * Holds this activity so that dialogs built inside anonymous click listeners can use it as
     * their context, where "this" would refer to the listener.
     */
    Activity mActivity;
    @Override
    protected void attachBaseContext(Context base) {
        // The language wrapper has to be applied before super.attachBaseContext, so that resources
        // resolved later (for example the getString calls for dialogs) use the wrapped locale.
        // MultiDex is installed at this early point so that classes from secondary dex files can
        // be loaded when onCreate runs.
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picking_doc_add_info);
        mActivity=this;
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        // The menu is inflated into the toolbar only when the support action bar exists.
        // onCreateOptionsMenu inflates the same menu resource again for the options menu path.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.picking_doc_add_info);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The fragment is added only on a first launch. After recreation the FragmentManager
        // restores the retained fragment under the same tag, and adding it again here would create
        // a second instance that findFragmentByTag might return instead.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment(), "PICKING_DOC_ADD_INFO").commit();
        }
        // Keeps the soft keyboard hidden on entry. None of the header fields are typed in
        // directly; they open dialogs or search screens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.picking_doc_add_info, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PICKING_DOC_ADD_INFO");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch looks the fragment up by tag because the activity keeps no field pointing to
        // it. Except for home, every branch falls through to super.onOptionsItemSelected and
        // returns that result.
        int id = item.getItemId();

        if(id == R.id.action_forward) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PICKING_DOC_ADD_INFO");
            if (fragment != null) {
                // The forward action always starts with the blockade check. The continue button in
                // the fragment uses the same entry point, so both paths apply the same rules.
                checkCustomerBlockageBeforeContinue();
            }
        } else if(id == R.id.action_about){
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PICKING_DOC_ADD_INFO");
            if (fragment != null) {
                fragment.showDocumentInfo();
            }
        } else if (id == android.R.id.home) {
            // Up navigation reuses onBackPressed, so it gets the same prompt about returning
            // linked picking documents that the hardware back key shows.
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_navigation) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PICKING_DOC_ADD_INFO");
            if (fragment != null) {
                // Builds navigation to the address of the head's current customer. This relies on
                // fragment.head, which is set by the time the menu can be used.
                CommonFunctions.ShowAlertDialogNavigationToCustomerAddress(this, fragment.head.get_customer());
            }
        } else if (id == R.id.action_customer_contacts) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PICKING_DOC_ADD_INFO");
            if (fragment != null) {
                fragment.showCustomerDetails();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Final gate before the positions screen. It refreshes the head status from the database,
     * stamps the system-password reason, and checks that the warehouses required by the document
     * type are set. It then either proceeds directly or goes through the GPS checks.
     */
    public void continueToPositions(PlaceholderFragment fragment) {
        // The status is read again here rather than taken from onActivityCreated, because the
        // positions screen may have changed it since then (see the PICKING_DOC_POSITION_LIST
        // branch in onActivityResult).
        fragment.head.set_status(fragment.db.getHeadStatus(fragment.head,null));
        fragment.head.set_systemPasswordReason(systemPasswordReason);
        // Warehouse requirements by type: KOMISION_IZDAJE needs a source warehouse,
        // KOMISION_PREVZEMA needs a destination warehouse, and KOMISION_MEDSKLAD needs both. For
        // example, a MEDSKLAD head with only a source code set matches the third clause and shows
        // the "both" message.
        if ((fragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE
                && (fragment.head.get_sourceWarehouseCode()==null)) ||
            (fragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_PREVZEMA
                && (fragment.head.get_destinationWarehouseCode()==null)) ||
            (fragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_MEDSKLAD
                && (fragment.head.get_destinationWarehouseCode()==null || fragment.head.get_sourceWarehouseCode()==null))){
            // The status is cleared on this path. In onBackPressed, a null status together with
            // linked picking heads is the condition that offers to return those documents.
            fragment.head.set_status(null);
            String warningMessage = "";
            if (fragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE
                    && (fragment.head.get_sourceWarehouseCode() == null)) {
                warningMessage = getString(R.string.alert_box_picking_order_source_empty_warehouse_message);
            } else if (fragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_PREVZEMA
                    && (fragment.head.get_destinationWarehouseCode() == null)) {
                warningMessage = getString(R.string.alert_box_picking_order_destination_empty_warehouse_message);
            } else if (fragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_MEDSKLAD
                    && (fragment.head.get_destinationWarehouseCode() == null || fragment.head.get_sourceWarehouseCode() == null)) {
                warningMessage = getString(R.string.alert_box_picking_order_both_empty_warehouse_message);
            }
            CommonFunctions.ShowAlertDialogMissingWarehouse(this, warningMessage);
        }
        else {
            // A status above 1 skips the GPS handling and goes straight to onForwardClick. The
            // same threshold also makes the whole form read-only in onActivityCreated.
            if (fragment.head.get_status() != null && fragment.head.get_status()>1) {
                fragment.onForwardClick();
            } else {
                // When the head has no acceptable GPS fix according to checkHeadForGPSFix, the
                // flow tries turnGPSOn. It only continues forward when that call returns true;
                // otherwise it stops here and leaves any follow-up to turnGPSOn.
                if(fragment.db.checkHeadForGPSFix(fragment.head,fragment.docInfo, null, this)) {
                    fragment.onForwardClick();
                }
                else {
                    if(CommonFunctions.turnGPSOn(this, fragment.db, fragment.docInfo, fragment.head)){
                        fragment.onForwardClick();
                    }
                }
            }
        }
    }
    /**
     * Decides whether the current customer may be used. The credit check is skipped when the
     * blockade was already confirmed by picking a customer through search, when there is no head
     * or customer, or when the head already has a creation date (that is, it was already saved).
     * Otherwise it applies checkCreditInfo, and for a blocked customer it either asks for a
     * password or refuses.
     */
    private void checkCustomerBlockageBeforeContinue(){
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PICKING_DOC_ADD_INFO");
        if(fragment!=null) {
            if (fragment._customerBlockageConfirmed ||
                    (fragment.head==null || fragment.head.get_customer()==null || fragment.head.get_dTCreation()!=null)){
                continueToPositions(fragment);
            }
            else{
                BlockadeInfo blockadeInfo = checkCreditInfo(fragment.head.get_customer());
                // A null result means the fragment or its docInfo was missing. A result flagged as
                // an online check also ends the method here, without a message and without
                // continuing.
                if(blockadeInfo==null || blockadeInfo.is_onlineCheck()){
                    return;
                }
                else if(!blockadeInfo.is_blocked() || systemPasswordEntered){

                    continueToPositions(fragment);
                }
                else {
                    // The password override is offered only for these five document types. For any
                    // other type, a blocked customer is stopped by the short toast in the else
                    // branch.
                    if(fragment.docInfo.get_docType()==IFC.TYPES.DOC_TYPES.IZDAJA
                            || fragment.docInfo.get_docType()==IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE
                            || fragment.docInfo.get_docType()==IFC.TYPES.DOC_TYPES.NAROCILO
                            || fragment.docInfo.get_docType()==IFC.TYPES.DOC_TYPES.NAROCILA_ATL
                            || fragment.docInfo.get_docType()==IFC.TYPES.DOC_TYPES.MALOPRODAJA) {
                        // This EditText is created but not attached to the dialog. The password
                        // and reason fields used by the dialog come from the inflated layout
                        // below.
                        EditText edittext = new EditText(this);
                        // The setting value 1 adds a line with the customer's debt and limit to
                        // the dialog message; any other value leaves it out.
                        boolean show_customer_blockage_data_in_dialog = fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_CUSTOMER_DEBT_AND_LIMIT_IF_BLOCK_ENABLED, fragment.docInfo).getIValue() == 1;

                        // Builds a line of the form debt label, amount, space, limit label,
                        // amount. A missing value is shown as "/". For example, a debt of 1200.50
                        // with no limit gives the debt label + "1200.50 " + the limit label + "/".
                        String debtAndLimitInfoString = getString(R.string.customer_debt_info) +
                                (blockadeInfo.get_debt() != null ? blockadeInfo.get_debt().toString() : "/") + " " +
                                getString(R.string.customer_limit_info) +
                                (blockadeInfo.get_limit() != null ? blockadeInfo.get_limit().toString() : "/");
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        LayoutInflater inflater = mActivity.getLayoutInflater();
                        View v = inflater.inflate(R.layout.system_password_alert_dialog_custom_layout, null);
                        TextView title = (TextView) v.findViewById(R.id.system_password_alert_dialog_custom_layout_title);
                        TextView message = (TextView) v.findViewById(R.id.system_password_alert_dialog_custom_layout_message);
                        EditText password = (EditText) v.findViewById(R.id.system_password_alert_dialog_custom_layout_password);
                        EditText reason = (EditText) v.findViewById(R.id.system_password_alert_dialog_custom_layout_reason);
                        // The title and message depend on the kind of block: one pair of texts for
                        // a general blockade, another for a debt greater than the limit. The
                        // message always ends with the prompt to enter a password.
                        title.setText(getResources().getString(blockadeInfo.is_generalBlockade() ? R.string.customer_general_blockade_title
                                : R.string.customer_blocked_debt_greater_than_limit_title));
                        message.setText(getResources().getString(blockadeInfo.is_generalBlockade() ? R.string.customer_general_blockade_message
                                : R.string.customer_blocked_debt_greater_than_limit_message) +
                                (show_customer_blockage_data_in_dialog ? "\n" + debtAndLimitInfoString : "") +
                                "\n" + getResources().getString(R.string.customer_blocked_enter_password_to_continue));
                        builder.setView(v)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // accepted: one of the master passwords or the terminal settings password
                                        if (new CommonFunctions().getMd5(password.getText().toString().trim()).equals("A14EDCABEC92294F1EB1F3E5791CCABF") ||
                                                new CommonFunctions().getMd5(password.getText().toString().trim()).equals("B26875EC27F8D4FD40D41FBAAFB6346E") ||
                                                new CommonFunctions().checkIfGodModePassword(password.getText().toString().trim()) ||
                                                password.getText().toString().trim().equals(new CommonFunctions().calculateTerminalSettingsPassword('N', fragment.docInfo.get_terminalIdx(), fragment.docInfo.get_userIdx(), 0))) {
                                            // On a match, the reason is stored before
                                            // continueToPositions runs, because that method copies
                                            // systemPasswordReason onto the head.
                                            systemPasswordReason = reason.getText().toString();
                                            systemPasswordEntered = true;
                                            continueToPositions(fragment);

                                        } else {
                                            // A wrong password gives a sound and an alert with an
                                            // OK button. The password dialog itself has already
                                            // closed, so the user has to press forward again to
                                            // retry.
                                            CommonFunctions.playDeviceSound(mActivity, IFC.SOUND_TYPES.NOTIFICATION);
                                            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                                            alert.setIcon(android.R.drawable.ic_dialog_alert);
                                            alert.setMessage(getString(R.string.customer_blocked_enter_password_to_continue_incorrect_password));
                                            alert.setNeutralButton(getString(R.string.ok), (dialogInterface, i) -> {
                                            });
                                            alert.show();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    // Cancel does nothing beyond closing the dialog, so the
                                    // document stays on this screen.
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        builder.create();
                        builder.show();
                    }
                    else {
                        // Blocked customers on document types that cannot be overridden get this
                        // toast, and the flow stops.
                        Toast.makeText(getApplicationContext(), getString(R.string.credit_policy_info_customer_blocked_offline), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns null when there is no fragment or docInfo. Otherwise it returns a BlockadeInfo,
     * which is filled from the database only when CHECK_CUSTOMERS_BLOCKADE is 1 and
     * ONLINE_CREDIT_INFORMATION_CHECK is 0. In every other setting combination the caller receives
     * a freshly constructed BlockadeInfo with its default flags. A separate DbComm is opened here
     * instead of using the fragment's one.
     */
    private BlockadeInfo checkCreditInfo(Customer customer){
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PICKING_DOC_ADD_INFO");
        if (fragment!=null && fragment.docInfo!=null) {
            BlockadeInfo blockadeInfo = new BlockadeInfo();
            DbComm db= new DbComm(this);
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.CHECK_CUSTOMERS_BLOCKADE, fragment.docInfo).getIValue()==1 &&
                    db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, fragment.docInfo).getIValue()==0){
                blockadeInfo = db.isCustomerBlocked(customer);
                if(blockadeInfo.is_success()==true){
                    // blocked on a general blockade, or on a negative saldo when a limit is set
                    blockadeInfo.set_blocked(blockadeInfo.is_generalBlockade() || (blockadeInfo.get_saldo().compareTo(BigDecimal.ZERO) == -1 && blockadeInfo.get_limit() != null && blockadeInfo.get_limit().compareTo(BigDecimal.ZERO) != 0));
                }
            }
            return blockadeInfo;
        }
        else{
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PICKING_DOC_ADD_INFO");
        // A null status with linked picking heads means the database reports no status for the
        // head that was built from those documents. Leaving then asks whether to return them. The
        // dialog cannot be dismissed by tapping outside, so only OK or Cancel closes it.
        if (fragment.head.get_status()==null && fragment.pickingHeads!=null) {
            CommonFunctions.playDeviceSound(this, IFC.SOUND_TYPES.WARNING);
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert_box_picking_order_return_title))
                    .setMessage(getString(R.string.alert_box_picking_order_return_message))
                    .setPositiveButton(R.string.ok, (dialog, which) ->
                            fragment.deletePickingDocument(fragment.pickingHeads))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setCancelable(false)
                    .show();
        }
        else
            finish();
    }

    public class ResponseReceiver extends BroadcastReceiver {
        public static final String ACTION_RESP = "si.GARLENO.MOBOS.intent.action.MESSAGE_PROCESSED";
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("GPS_OUTSIDE:","NOT IMPLEMENTED");
        }
    }

    /**
     * Retained fragment that holds all document state for the screen. It reads the extras once,
     * fills the views in onActivityCreated, reacts to results from the search and positions
     * screens, and saves the head. Because it is static, it reaches the activity's state only
     * through the static password fields or by casting requireActivity().
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * The header being edited. Click listeners and activity results change it in place, and
         * most of them persist it at once with db.updateHead. saveHeadData decides whether it is
         * inserted or updated.
         */
        private Head head;
        private DocInfo docInfo;
        /**
         * True only when onActivityCreated built a new Head. The first successful insert in
         * saveHeadData sets it to false, so later forward presses update the same head instead of
         * inserting another one.
         */
        private Boolean isInsert = false;
        /**
         * Kept in the same order as the spinner adapter built from it, so spinner positions index
         * directly into this list.
         */
        private ArrayList<PaymentMethod> paymentMethods;
        /**
         * Set to true after a customer is picked through SearchCustomer. The blockade check is
         * then skipped, because the search result is treated as already confirmed.
         */
        private boolean _customerBlockageConfirmed=false;

        private CustomItemInfoView iiMobosOrderNumber;
        private CustomItemInfoView iiErpOrderNumber;
        private CustomItemInfoView iiCustomer;
        private CustomItemInfoView iiDepartment;
        private CustomItemInfoView iiNote;
        private CustomItemInfoView iiSourceWarehouse;
        private CustomItemInfoView iiDestinationWarehouse;
        private CustomItemInfoView iiExpectedDate;
        private CustomItemInfoView iiCostUnit;
        private ScrollView svRoot;
        private Button btnCancel;
        private Button btnContinue;

        private CustomItemSpinnerView spnPaymentMethod;
        private CustomItemSpinnerView spnReason;
        /**
         * Each entry pairs a reason code (key) with its display text (value). Spinner positions
         * map one-to-one to list indexes, because the adapter is built from this list.
         */
        private LinkedList<AbstractMap.SimpleEntry<String, String>> reasonList;
        /**
         * This field and the next four hold the values from the end of onActivityCreated.
         * saveHeadData compares them with the head to decide whether an existing head needs an
         * update.
         */
        private String _sourceWarehouseCode;
        private String _destinationWarehouseCode;
        private String _reasonCode;
        /**
         * -1 stands for "no payment method". It is boxed as Integer -1 when compared with the
         * head's value in saveHeadData.
         */
        private int _paymentMethod = -1;
        private String _costUnitCode;
        private TextView tvDiscount1, tvDiscount2, tvDiscount3, tvDiscount4, tvDiscount5;

        /**
         * The note dialog currently shown, if any. The note listeners check isShowing so that a
         * second dialog does not open over the first one.
         */
        private MultiInput multiInput;
        DbComm db;
        private Context activity;
        /**
         * The linked picking documents passed in as LINKED_DOCUMENT. The first element supplies
         * the defaults for a new head (date, notes, customer, warehouses, discounts). While this
         * list is non-null, the customer cannot be changed from this screen. It is replaced with
         * the current linked heads after the positions screen returns.
         */
        private List<Head> pickingHeads;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With a retained instance, the fields survive configuration changes. The head == null
            // check below therefore reads the extras only on first creation and keeps any edits
            // made since.
            setRetainInstance(true);

            if(head==null && getActivity()!=null) {
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    head = (Head) extras.getSerializable("HEAD");
                    pickingHeads = (List<Head>) extras.getSerializable("LINKED_DOCUMENT");
                    // These extras overwrite the activity's static fields. A missing reason
                    // becomes null, and a missing flag becomes false.
                    systemPasswordReason = extras.getString("SYSTEM_PASSWORD_REASON");
                    systemPasswordEntered = extras.getBoolean("SYSTEM_PASSWORD_ENTERED");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                }
            }

            if (getActivity() != null && docInfo != null) {
                ActionBar toolBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (toolBar != null) {
                    GarlenoToolbar myToolbar = getActivity().findViewById(R.id.top_toolbar);
                    // The toolbar title is the document title from DocInfo. The subtitle, which
                    // shows the head number, is set later in onActivityCreated.
                    myToolbar.setTitle((TextView) getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));

                }
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Creates the DbComm used by the rest of the fragment, binds the views, and attaches
            // listeners. Most data filling waits until onActivityCreated, when head and docInfo
            // are certain to be resolved.
            View view = inflater.inflate(R.layout.fragment_picking_doc_add_info, container, false);
            activity = getActivity();
            db = new DbComm(activity);
            iiMobosOrderNumber = (CustomItemInfoView) view.findViewById(R.id.picking_doc_add_info_ii_mobos_order);
            iiErpOrderNumber = (CustomItemInfoView) view.findViewById(R.id.picking_doc_add_info_ii_erp_order);
            iiCustomer = (CustomItemInfoView) view.findViewById(R.id.picking_doc_add_info_ii_document_customer);
            iiDepartment = (CustomItemInfoView) view.findViewById(R.id.picking_doc_add_info_ii_document_department);
            tvDiscount1 = (TextView) view.findViewById(R.id.picking_doc_add_info_tv_head_discount_1);
            tvDiscount2 = (TextView) view.findViewById(R.id.picking_doc_add_info_tv_head_discount_2);
            tvDiscount3 = (TextView) view.findViewById(R.id.picking_doc_add_info_tv_head_discount_3);
            tvDiscount4 = (TextView) view.findViewById(R.id.picking_doc_add_info_tv_head_discount_4);
            tvDiscount5 = (TextView) view.findViewById(R.id.picking_doc_add_info_tv_head_discount_5);
            iiSourceWarehouse = (CustomItemInfoView) view.findViewById(R.id.picking_doc_add_info_issuing_warehouse);
            iiDestinationWarehouse = (CustomItemInfoView) view.findViewById(R.id.picking_doc_add_info_receiving_warehouse);
            iiCostUnit = (CustomItemInfoView) view.findViewById(R.id.picking_doc_add_info_cost_unit);
            iiNote = (CustomItemInfoView) view.findViewById(R.id.picking_doc_add_info_ii_note);
            iiExpectedDate = (CustomItemInfoView) view.findViewById(R.id.picking_doc_add_info_expected_delivery_date);
            spnPaymentMethod = (CustomItemSpinnerView) view.findViewById(R.id.picking_doc_add_info_spn_payment_method);
            spnReason= (CustomItemSpinnerView)view.findViewById(R.id.picking_doc_add_info_tv_reason);
            svRoot = (ScrollView)view.findViewById(R.id.picking_doc_add_info_root);
            btnCancel = (Button)view.findViewById(R.id.add_info_position_details_btn_cancel);
            btnContinue = (Button)view.findViewById(R.id.add_info_position_details_btn_close);
            // Each head discount view is hidden when its own display setting is 0 and otherwise
            // keeps its layout visibility.
            setHeadDiscountVisibility(tvDiscount1, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_1);
            setHeadDiscountVisibility(tvDiscount2, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_2);
            setHeadDiscountVisibility(tvDiscount3, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_3);
            setHeadDiscountVisibility(tvDiscount4, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_4);
            setHeadDiscountVisibility(tvDiscount5, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_5);
            // The customer row only opens the search when there are no linked picking documents,
            // because the customer then comes from the first linked head.
            if(pickingHeads == null) {
                iiCustomer.setOnClickListener(v -> btnSdaiCustSearchOnClick());
            }
            iiCustomer.setOnActionClickedListener(this::showCustomerDetails);
            iiDepartment.setOnClickListener(v -> btnOdaiDepartmentSearchOnClick());
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_DEPARTMENT, docInfo).getIValue() == 0)
                iiDepartment.setVisibility(View.GONE);
            iiSourceWarehouse.setOnClickListener(v -> btnSdaiSourceStockSearchOnClick());
            iiDestinationWarehouse.setOnClickListener(v -> btnSdaiDestinationStockSearchOnClick());
            iiExpectedDate.setOnClickListener(view1 -> showDateDialog());
            // The action button on the date row clears the expected delivery date and persists the
            // cleared value at once.
            iiExpectedDate.setOnActionClickedListener(() -> setDtAdd1(null));
            iiCostUnit.setOnClickListener(v -> btnCostUnitSearchOnClick());
            // The action button on the cost unit row removes the cost unit from the head and saves
            // the head.
            iiCostUnit.setOnActionClickedListener(() -> changeCostUnit(null));
            iiNote.setOnClickListener(v -> {
                // The existing note is passed in only when the row shows real text and not its
                // hint. The confirmed value is cut to the HEAD_NOTES column length before it is
                // shown. It reaches the head only in saveHeadData.
                if (multiInput == null || !multiInput.isShowing()){
                    String text = "";
                    if(iiNote.getText() != null && !iiNote.isHintShown())
                        text = iiNote.getText();
                    multiInput = new MultiInput(requireActivity(), getString(R.string.DocumentNoteHint), text, Integer.valueOf(IFC.COLUMN_LENGTH.HEAD_NOTES), value -> iiNote.setText(CommonFunctions.substringString(value, IFC.COLUMN_LENGTH.HEAD_NOTES)));
                    multiInput.show();
                }
            });
            spnReason.setOnClickListener(v-> spnReason.performClick());

            // The selected index is looked up in reasonList to store both the code and the text on
            // the head. This change is not persisted here; saveHeadData picks it up through the
            // _reasonCode comparison.
            spnReason.setOnItemSelectedListener(index -> {
                if (reasonList != null) {
                    head.set_reason(reasonList.get(index).getKey());
                    head.set_reasonText(reasonList.get(index).getValue());
                }
            });
            spnReason.setOnActionClickedListener(() -> {
                spnReason.clearSelection();
                head.set_reason(null);
                head.set_reasonText(null);
            });
            // Cancel uses the activity's back handling, including the prompt about linked
            // documents.
            btnCancel.setOnClickListener(v-> requireActivity().onBackPressed());
            // The continue button starts the same chain as the forward menu item, through a cast
            // to the hosting activity.
            btnContinue.setOnClickListener(v-> ((PickingDocAddInfo)requireActivity()).checkCustomerBlockageBeforeContinue());
            return view;
        }

        /**
         * Shows the head's five discounts through the discount_percent pattern, with a missing
         * value shown as 0. For example, a discount of 5 is passed as "5" into MessageFormat. The
         * discounts of a selected customer are shown directly in onActivityResult instead.
         */
        private void setCustomerDiscountViews(Head head)
        {
            tvDiscount1.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(head.get_discount() == null ? BigDecimal.ZERO : head.get_discount())));
            tvDiscount2.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(head.get_discount2() == null ? BigDecimal.ZERO : head.get_discount2())));
            tvDiscount3.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(head.get_discount3() == null ? BigDecimal.ZERO : head.get_discount3())));
            tvDiscount4.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(head.get_discount4() == null ? BigDecimal.ZERO : head.get_discount4())));
            tvDiscount5.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(head.get_discount5() == null ? BigDecimal.ZERO : head.get_discount5())));
        }

        /**
         * Hides a discount view when the given document setting is 0. It never makes a view
         * visible, so a view hidden in the layout stays hidden.
         */
        private void setHeadDiscountVisibility(TextView discountView, int showRabateSettingId)
        {
            if(db.getDocSetting(showRabateSettingId, docInfo).getIValue() == 0)
            {
                discountView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
            if(getActivity().getSupportFragmentManager() == null){
            } else {
                // After recreation, an open date picker is found by its "datePicker" tag and given
                // this fragment's listener, so that a date picked after rotation still reaches
                // mOds.
                DatePickerFragmentSupport dpf = (DatePickerFragmentSupport) getActivity().getSupportFragmentManager().findFragmentByTag("datePicker");
                if(dpf != null) {
                    dpf.setListener(mOds);
                }
            }

            // The warehouse rows shown depend on the type: source only, destination only, or both.
            // For other types, the rows keep their layout visibility. The VISIBLE checks further
            // down use the values set here.
            if(docInfo.get_docType()==IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE){
                iiSourceWarehouse.setVisibility(View.VISIBLE);
                iiDestinationWarehouse.setVisibility(View.GONE);
            }
            else if(docInfo.get_docType()==IFC.TYPES.DOC_TYPES.KOMISION_PREVZEMA){
                iiSourceWarehouse.setVisibility(View.GONE);
                iiDestinationWarehouse.setVisibility(View.VISIBLE);
            }
            else if(docInfo.get_docType()==IFC.TYPES.DOC_TYPES.KOMISION_MEDSKLAD){
                iiSourceWarehouse.setVisibility(View.VISIBLE);
                iiDestinationWarehouse.setVisibility(View.VISIBLE);
            }

            // For an existing head, the status is refreshed, the view texts are filled, and the
            // warehouse names are looked up again from their codes. The customer is assumed to be
            // set on an existing head.
            if (head!=null) {
                head.set_status(db.getHeadStatus(head,null));

                iiMobosOrderNumber.setText(head.get_headLinkMobos() != null ? head.get_headLinkMobos() : "");
                iiErpOrderNumber.setText(head.get_headLink() != null ? head.get_headLink() : "");
                iiCustomer.setCode(head.get_customer().get_code());
                iiCustomer.setText(String.format("%s\n%s", head.get_customer().get_name_full().trim(), CommonFunctions.getReadableAddress(head.get_customer()).trim()));

                if (head.get_customerDepartment() != null && head.get_customerDepartment().get_name_full() != null)
                    iiDepartment.setText(head.get_customerDepartment().get_name_full());

                iiNote.setText(head.get_notes());

                if (head.get_sourceWarehouseCode() != null) {
                    head.set_sourceWarehouseName(db.getNameFromCustomerCode(head.get_sourceWarehouseCode(), head.get_firm(), head.get_sourceWarehouseType()));
                    iiSourceWarehouse.setText(head.get_sourceWarehouseName());
                }
                if (head.get_destinationWarehouseCode() != null) {
                    head.set_destinationWarehouseName(db.getNameFromCustomerCode(head.get_destinationWarehouseCode(), head.get_firm(), head.get_destinationWarehouseType()));
                    iiDestinationWarehouse.setText(head.get_destinationWarehouseName());
                }

                // An existing date is formatted with DATE_MASK_UI. Without one, the default from
                // the settings is shown and then parsed back onto the head, so the head and the
                // view agree. A text that cannot be parsed leaves the date null.
                if (head.get_dTAdd1() != null) {
                    iiExpectedDate.setText(IFC.DATE_MASK_UI.format(head.get_dTAdd1()));
                } else {
                    iiExpectedDate.setText(db.getExpectedDeliveryDateDependingOnSettings(docInfo, IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT));
                    try {
                        head.set_dTAdd1(iiExpectedDate.getText() == null || iiExpectedDate.getText().isEmpty() ? null : IFC.DATE_MASK_UI.parse(iiExpectedDate.getText()));
                    }
                    catch (ParseException e){
                        head.set_dTAdd1(null);
                    }
                }
                if (head.get_costUnit() != null){
                    iiCostUnit.setCode(head.get_costUnit());
                    if (head.get_costUnitObject() != null && head.get_costUnitObject().get_name() != null )
                        iiCostUnit.setText(head.get_costUnitObject().get_name());
                }
            } else {
                // A new head gets its next document numbers, its head identifier, the ERP document
                // id, the type, the firm and the user from DocInfo, and only then the defaults
                // from linked documents, settings or routes.
                head = new Head();
                head.set_nextId(db.getNextDocNumber(docInfo));
                head.set_nextErpId(db.getNextErpDocNumber(docInfo));
                head.set_head(db.getNewHead(docInfo, head.get_nextId()));
                head.set_erpDocIdd(docInfo.get_erpDocIdd());
                head.set_docType(docInfo.get_docType());
                head.set_firm(docInfo.get_firm());
                head.set_userIdx(docInfo.get_userIdx());
                if(pickingHeads != null){
                    // Joins the linked head identifiers with commas and removes the trailing
                    // comma. For heads "A1" and "A2" this gives "A1,A2". The ERP links are quoted
                    // in the same way: links E1 and E2 give "'E1','E2'".
                    StringBuilder pickingMobosHeadsString = new StringBuilder();
                    for(Head currPickingHead : pickingHeads){
                        pickingMobosHeadsString.append(currPickingHead.get_head()).append(",");
                    }
                    pickingMobosHeadsString.deleteCharAt(pickingMobosHeadsString.lastIndexOf(","));

                    StringBuilder pickingERPHeadsString = new StringBuilder();
                    for(Head currPickingHead : pickingHeads){
                        pickingERPHeadsString.append("'").append(currPickingHead.get_headLink()).append("'").append(",");
                    }
                    pickingERPHeadsString.deleteCharAt(pickingERPHeadsString.lastIndexOf(","));

                    head.set_headLinkMobos(pickingMobosHeadsString.toString());
                    head.set_headLink(pickingERPHeadsString.toString());
                    // Only the first linked document supplies the date, notes, customer and
                    // acDoc1. Values from the other linked documents are not merged in.
                    if(pickingHeads.get(0).get_dTAdd1() != null){
                        head.set_dTAdd1(pickingHeads.get(0).get_dTAdd1());
                    }
                    if(pickingHeads.get(0).get_notes() != null){
                        head.set_notes(pickingHeads.get(0).get_notes());
                    }
                    head.set_customer(pickingHeads.get(0).get_customer());
                    if(pickingHeads.get(0).get_customer() != null)
                    {
                        iiCustomer.setCode(head.get_customer().get_code());
                        iiCustomer.setText(String.format("%s\n%s", head.get_customer().get_name_full().trim(), CommonFunctions.getReadableAddress(head.get_customer()).trim()));
                    }
                    head.set_acDoc1(pickingHeads.get(0).get_acDoc1());
                }
                if(head.get_notes() != null){
                    iiNote.setText(head.get_notes());
                }
                iiMobosOrderNumber.setText(head.get_headLinkMobos() != null ? head.get_headLinkMobos() : "");
                iiErpOrderNumber.setText(head.get_headLink() != null ? head.get_headLink() : "");

                if (head.get_dTAdd1() != null) {
                    iiExpectedDate.setText(IFC.DATE_MASK_UI.format(head.get_dTAdd1()));
                } else {
                    iiExpectedDate.setText(db.getExpectedDeliveryDateDependingOnSettings(docInfo, IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT));
                    try {
                        head.set_dTAdd1(iiExpectedDate.getText() == null || iiExpectedDate.getText().isEmpty() ? null : IFC.DATE_MASK_UI.parse(iiExpectedDate.getText()));
                    } catch (ParseException e) {
                        head.set_dTAdd1(null);
                    }
                }

                // Source warehouse priority: the first linked head's code when it is non-empty,
                // then the DEFAULT_SOURCE warehouse from the settings, then the linked customer
                // itself when its warehouse flag is 1. Nothing is set when none of these applies.
                // The visibility set earlier in this method limits this to the document types that
                // use a source warehouse.
                if(iiSourceWarehouse.getVisibility() == View.VISIBLE){
                    if(pickingHeads != null && pickingHeads.get(0).get_sourceWarehouseCode() != null
                            && !pickingHeads.get(0).get_sourceWarehouseCode().isEmpty()){
                        head.set_sourceWarehouseCode(pickingHeads.get(0).get_sourceWarehouseCode());
                        head.set_sourceWarehouseType(pickingHeads.get(0).get_sourceWarehouseType());
                        head.set_sourceWarehouseName(pickingHeads.get(0).get_sourceWarehouseName());
                        iiSourceWarehouse.setText(head.get_sourceWarehouseName());
                    }
                    else {
                        Warehouse sourceWarehouse = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE, head, docInfo, getActivity());
                        if (sourceWarehouse != null && sourceWarehouse.get_code() != null) {
                            head.set_sourceWarehouseCode(sourceWarehouse.get_code());
                            head.set_sourceWarehouseType(sourceWarehouse.get_type());
                            head.set_sourceWarehouseName(sourceWarehouse.get_nameFull());
                            iiSourceWarehouse.setText(sourceWarehouse.get_nameFull());
                        }
                        else if(pickingHeads != null && pickingHeads.get(0).get_customer() != null
                                && pickingHeads.get(0).get_customer().get_warehouse() == 1){
                            head.set_sourceWarehouseCode(pickingHeads.get(0).get_customer().get_code());
                            head.set_sourceWarehouseType(pickingHeads.get(0).get_customer().get_type());
                            head.set_sourceWarehouseName(pickingHeads.get(0).get_customer().get_name_full());
                            iiSourceWarehouse.setText(pickingHeads.get(0).get_customer().get_name_full());
                        }
                    }
                }

                // The same priority applies to the destination warehouse: the linked head's code,
                // then the DEFAULT_DESTINATION setting, then the linked customer when its
                // warehouse flag is 1.
                if(iiDestinationWarehouse.getVisibility() == View.VISIBLE){
                    if(pickingHeads != null && pickingHeads.get(0).get_destinationWarehouseCode() != null
                            && !pickingHeads.get(0).get_destinationWarehouseCode().isEmpty()){
                        head.set_destinationWarehouseCode(pickingHeads.get(0).get_destinationWarehouseCode());
                        head.set_destinationWarehouseType(pickingHeads.get(0).get_destinationWarehouseType());
                        head.set_destinationWarehouseName(pickingHeads.get(0).get_destinationWarehouseName());
                        iiDestinationWarehouse.setText(head.get_destinationWarehouseName());
                    }
                    else {
                        Warehouse destinationWarehouse = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION, head, docInfo, getActivity());
                        if (destinationWarehouse != null && destinationWarehouse.get_code() != null) {
                            head.set_destinationWarehouseCode(destinationWarehouse.get_code());
                            head.set_destinationWarehouseType(destinationWarehouse.get_type());
                            head.set_destinationWarehouseName(destinationWarehouse.get_nameFull());
                            iiDestinationWarehouse.setText(destinationWarehouse.get_nameFull());
                        }
                        else if(pickingHeads != null && pickingHeads.get(0).get_customer() != null
                                && pickingHeads.get(0).get_customer().get_warehouse() == 1){
                            head.set_destinationWarehouseCode(pickingHeads.get(0).get_customer().get_code());
                            head.set_destinationWarehouseType(pickingHeads.get(0).get_customer().get_type());
                            head.set_destinationWarehouseName(pickingHeads.get(0).get_customer().get_name_full());
                            iiDestinationWarehouse.setText(pickingHeads.get(0).get_customer().get_name_full());
                        }
                    }
                }

                if (head.get_customer() == null) {
                    // When both the route-obligatory and the jump-to-next-subject settings are 1,
                    // the first unvisited customer on the route stored under "selected_route" is
                    // preselected. In any other case, the configured default customer for this
                    // user and document is used, if there is one.
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ROUTE_OBLIGATORY, docInfo).getIValue() == 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.JUMP_TO_NEXT_SUBJECT_ON_ROUTE, docInfo).getIValue() == 1) {
                        // first customer on the selected route that has not been visited yet
                        List<Customer> tempCustomerList = db.getCustomerByRoute(null, CommonFunctions.PreferencesGetString(getActivity().getApplicationContext(), "selected_route", null), docInfo);
                        if (tempCustomerList != null) {
                            for (Customer tempCustomer : tempCustomerList) {
                                if (!tempCustomer.is_visited()) {
                                    head.set_customer(tempCustomer);
                                    iiCustomer.setCode(tempCustomer.get_code());
                                    iiCustomer.setText(String.format("%s\n%s", tempCustomer.get_name_full().trim(), CommonFunctions.getReadableAddress(tempCustomer).trim()));
                                    break;
                                }
                            }
                        }
                    } else {
                        Customer defaultCustomerForUserDocument = db.getCustomerForUserAndDocument(docInfo);
                        if (defaultCustomerForUserDocument != null) {
                            head.set_customer(defaultCustomerForUserDocument);
                            iiCustomer.setCode(defaultCustomerForUserDocument.get_code());
                            iiCustomer.setText(String.format("%s\n%s", defaultCustomerForUserDocument.get_name_full().trim(), CommonFunctions.getReadableAddress(defaultCustomerForUserDocument).trim()));
                        }
                    }
                }
                // Marks the head for insertion; saveHeadData inserts it on the first successful
                // forward.
                isInsert=true;
            }
            if (getActivity() != null && docInfo != null) {
                ActionBar toolBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (toolBar != null) {
                    GarlenoToolbar myToolbar = getActivity().findViewById(R.id.top_toolbar);
                    // The subtitle shows the head identifier, or a placeholder text when the head
                    // has none.
                    myToolbar.setSubtitle((TextView) getActivity().findViewById(R.id.toolbar_subtitle), head.get_head() != null ? head.get_head() : getString(R.string.doc_add_info_toolbar_empty_head_title));
                }
            }
            // These values are taken after all defaults are applied, so defaults chosen above do
            // not count as user changes in saveHeadData.
            _sourceWarehouseCode = head.get_sourceWarehouseCode();
            _destinationWarehouseCode = head.get_destinationWarehouseCode();
            _reasonCode = head.get_reason();
            _costUnitCode = head.get_costUnit();
            // With the reason setting at 0 the spinner is hidden and reasonList stays null, which
            // also turns off the reason selection listener and the preselection below.
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.REASON_ON_HEAD_INPUT_ENABLED, docInfo).getIValue()==0){
                spnReason.setVisibility(View.GONE);
            }
            else {
                fillReasons();
            }
            // Sets the warehouse used for stock viewing: the source warehouse for KOMISION_IZDAJE
            // and KOMISION_MEDSKLAD, the destination warehouse for KOMISION_PREVZEMA. Only the
            // code is set on the Warehouse object built here.
            if(head != null && (head.get_sourceWarehouseCode() != null) && (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE || docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_MEDSKLAD )){
                Warehouse warehouse = new Warehouse();
                warehouse.set_code(head.get_sourceWarehouseCode());
                docInfo.set_warehouseForViewStock(warehouse);
            }
            if(head != null && (head.get_destinationWarehouseCode() != null) && (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_PREVZEMA  )){
                Warehouse warehouse = new Warehouse();
                warehouse.set_code(head.get_destinationWarehouseCode());
                docInfo.set_warehouseForViewStock(warehouse);
            }
            // Selects the spinner row whose key matches the head's reason code, using the first
            // match.
            if (reasonList != null && head.get_reason() != null) {
                for (int i = 0; i < reasonList.size(); i++) {
                    if (head.get_reason().equals(reasonList.get(i).getKey())) {
                        spnReason.setSelection(i);
                        break;
                    }
                }
            }
            spnPaymentMethod.setOnActionClickedListener(()->{
                spnPaymentMethod.clearSelection();
                head.set_paymentMethod(null);
                head.set_paymentMethodName(null);
            });
            // Each warehouse row stays enabled only when its change setting is exactly 1.
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_ISSUE_WAREHOUSE_CODE, docInfo).getIValue() != 1)
                iiSourceWarehouse.setEnabled(false);
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RECEIVE_WAREHOUSE_CODE, docInfo).getIValue() != 1)
                iiDestinationWarehouse.setEnabled(false);
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_COST_UNIT, docInfo).getIValue() == 0)
                iiCostUnit.setVisibility(View.GONE);
            // The payment method spinner is shown when payment display, Slovenian fiscalization or
            // Croatian fiscalization is enabled. The same three settings make a payment method
            // obligatory in areAllObligatoryValuesFilled.
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_PAYMENT_METHOD, docInfo).getIValue() == 1
                    || db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1
                    || db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1)
                spnPaymentMethod.setVisibility(View.VISIBLE);
            else
                spnPaymentMethod.setVisibility(View.GONE);

            // A status above 1 disables every view inside the scroll view, so the header becomes
            // read-only.
            if(head.get_status() != null && head.get_status() > 1)
                CommonFunctions.setViewGroupEnabled(svRoot, false);
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_COST_UNIT, docInfo).getIValue() == 0 )
                iiCostUnit.setVisibility(View.GONE);

            paymentMethods = db.getPaymentMethodsForDocument(docInfo);
            fillPaymentMethodsSpinner(spnPaymentMethod, paymentMethods);

            // The customer's default payment method is applied before the payment snapshot is
            // taken. For an existing head, this can replace the stored method whenever the
            // customer has a default and one of the three payment settings is on.
            if (head.get_customer() != null && head.get_customer().get_defaultPaymentMethod() != null)
                fillDefaultPaymentCode(head.get_customer());

            // Selects the spinner row whose method index equals the head's method and copies that
            // name onto the head. With -1, no row matches and nothing is selected.
            _paymentMethod = (head.get_paymentMethod() == null ? -1 : head.get_paymentMethod());
            if(paymentMethods != null){

                int i = 0;
                for (PaymentMethod pm : paymentMethods)
                {
                    if(pm.get_methodIdx() == _paymentMethod)
                    {
                        spnPaymentMethod.setSelection(i);
                        head.set_paymentMethodName(pm.get_methodName());
                        break;
                    }
                    i++;
                }
            }

            iiNote.setOnActionClickedListener(()->{
                if (multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if (iiNote.getText() != null && !iiNote.isHintShown())
                        text = iiNote.getText();
                    // The action button offers the predefined notes from the database. A chosen
                    // note is appended on a new line after the existing text, or becomes the text
                    // when the row is empty. Without predefined notes, the button does nothing.
                    List<Notes> notesList = db.getNotes(true);
                    if(notesList != null && notesList.size() > 0) {
                        multiInput = new MultiInput(requireActivity(), getString(R.string.add_input_info_input_note_hint), notesList, (MultiInput.OnConfirmTextClickListener) value -> {
                            if (iiNote.getText() != null && !iiNote.getText().equals(""))
                                iiNote.setText(iiNote.getText() + "\n" + value);
                            else
                                iiNote.setText(value);
                        });
                        multiInput.show();
                    }
                }
            });
            // The selected position indexes into paymentMethods, the list the spinner adapter was
            // built from.
            spnPaymentMethod.setOnItemSelectedListener(position -> {
                head.set_paymentMethod(paymentMethods.get(position).get_methodIdx());
                head.set_paymentMethodName(paymentMethods.get(position).get_methodName());
            });
            // With SHOW_DOCUMENT_NOTE at 1, a non-empty note is shown in a popup when the screen
            // opens. Its confirm callback does nothing, so nothing typed there reaches the note.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_DOCUMENT_NOTE, docInfo).getIValue() == 1){
                if (iiNote != null && !iiNote.getText().equals("")){
                    multiInput = new MultiInput(requireActivity(), getString(R.string.note_title), iiNote.getText() , Integer.valueOf(IFC.COLUMN_LENGTH.HEAD_NOTES), value -> {});
                    multiInput.show();
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // With linked documents, the first linked head's five discounts are copied onto the
            // head on every resume before they are shown. Without linked documents, the head's own
            // discounts are shown.
            if(pickingHeads != null && pickingHeads.size() > 0){
                head.set_discount(pickingHeads.get(0).get_discount());
                head.set_discount2(pickingHeads.get(0).get_discount2());
                head.set_discount3(pickingHeads.get(0).get_discount3());
                head.set_discount4(pickingHeads.get(0).get_discount4());
                head.set_discount5(pickingHeads.get(0).get_discount5());
                setCustomerDiscountViews(head);
            }
            else
                setCustomerDiscountViews(head);

        }

        /**
         * Opens the date picker at the date currently shown. A text that cannot be parsed as
         * dd.MM.yyyy is logged, and the picker opens at today's date.
         */
        private void showDateDialog(){
            Calendar calendar = Calendar.getInstance();
            if(iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty()){
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
                try {
                    Date date = sdf.parse(iiExpectedDate.getText());
                    calendar.setTime(date);
                }
                catch(ParseException e){
                    Log.e("SDAddInfo.showDateDi", e.getMessage());
                }
            }
            DialogFragment newFragment = DatePickerFragmentSupport.newInstance(mOds, calendar);
            newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        }
        /**
         * Handles a picked date. The dialog is created with this listener and reattached to it in
         * onActivityCreated.
         */
        private DatePickerDialog.OnDateSetListener mOds = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.set(year, monthOfYear, dayOfMonth);
                Date setDate = tempCalendar.getTime();
                // Dates before today, compared by date part only, are rejected unless
                // ALLOW_NEGATIVE_EXPECTED_DELIVERY_DATE is 1.
                if(CommonFunctions.compareDatePart(setDate, new Date()) < 0 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_EXPECTED_DELIVERY_DATE,docInfo).getIValue() != 1 ){
                    Toast.makeText(view.getContext(), getString(R.string.validate_delivery_date_invalid_date),Toast.LENGTH_SHORT).show();
                    return;
                }
                // monthOfYear is zero-based, hence the +1. The text has no zero padding, so day 5
                // with monthOfYear 2 shows as "5.3." followed by the year. setDtAdd1 then rewrites
                // it in padded dd.MM.yyyy form.
                iiExpectedDate.setText(String.format("%s.%s.%s", String.valueOf(dayOfMonth), String.valueOf(monthOfYear + 1), String.valueOf(year)));
                setDtAdd1(setDate);
            }
        };

        /**
         * Sets the date text and the head's date together and persists the head at once. Null
         * clears both the text and the date.
         */
        private void setDtAdd1(Date dtAdd1){
            if(dtAdd1 == null)
                iiExpectedDate.setText("");
            else
                iiExpectedDate.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(dtAdd1));
            head.set_dTAdd1(dtAdd1);
            db.updateHead(head);
        }

        /**
         * The customer can only be changed while the document is empty according to
         * isDocumentEmpty. Otherwise a warning toast is shown. The result arrives in the
         * GET_CUSTOMER branch of onActivityResult.
         */
        private void btnSdaiCustSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }

            if (db.isDocumentEmpty(head, getActivity())) {
                Intent intent = new Intent(getActivity(), SearchCustomer.class);
                intent.putExtra("DOCINFO", docInfo);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_CUSTOMER);
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.doc_add_info_change_customer_warning), Toast.LENGTH_LONG).show();
            }
        }

        private void btnOdaiDepartmentSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }
            // Reuses the customer search limited to departments. The chosen entry is stored as the
            // head's customer department.
            Intent intent = new Intent(getActivity(), SearchCustomer.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("SHOW_ONLY_DEPARTMENTS", true);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_DEPARTMENT);
        }
        private void btnCostUnitSearchOnClick() {
            Intent intent = new Intent(getActivity(), SearchCostUnit.class);
            intent.putExtra("DOCINFO", docInfo);
            // The head is passed along so that the cost unit search has the document context.
            intent.putExtra("HEAD", head);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_COST_UNIT);
        }
        private void btnSdaiSourceStockSearchOnClick(){
            if(db==null){
                db = new DbComm(getActivity());
            }

            // As with the customer, the source warehouse can only be changed while the document is
            // empty. WAREHOUSE_TYPE tells the search which default to use.
            if(db.isDocumentEmpty(head, getActivity())) {
                Intent intent = new Intent(getActivity(), SearchWarehouse.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("WAREHOUSE_TYPE", IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE);
            }
            else if(getActivity()!=null) {
                Toast.makeText(getActivity(), getString(R.string.doc_add_info_change_source_warehouse_warning), Toast.LENGTH_LONG).show();
            }
        }
        private void btnSdaiDestinationStockSearchOnClick(){
            if(db==null){
                db = new DbComm(getActivity());
            }
            // The destination warehouse follows the same empty-document rule as the source.
            if(db.isDocumentEmpty(head, getActivity())) {
                Intent intent = new Intent(getActivity(), SearchWarehouse.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("WAREHOUSE_TYPE", IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE);
            }
            else if(getActivity()!=null) {
                Toast.makeText(getActivity(), getString(R.string.doc_add_info_change_destination_warehouse_warning), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (requestCode == IFC.ACTIVITY_RESULT.GET_CUSTOMER)
            {
                // Handles a picked customer. It copies the customer's five discounts onto the head
                // and shows them, applies the customer's default payment method, persists the
                // head, and marks the blockade as confirmed so that forward skips the credit
                // check.
                if (resultCode == Activity.RESULT_OK)
                {
                    Customer customer = (Customer) intent.getExtras().getSerializable("CUSTOMER");
                    // The reason from the search result overwrites the static field even when it
                    // is null. Only a non-null reason is copied onto the head.
                    systemPasswordReason = (String)intent.getExtras().getSerializable("SYSTEM_PASSWORD_REASON");

                    if(customer != null)
                    {
                        iiCustomer.setCode(customer.get_code());
                        iiCustomer.setText(String.format("%s\n%s", customer.get_name_full().trim(), CommonFunctions.getReadableAddress(customer).trim()));
                        head.set_customer(customer);
                        head.set_discount(customer.get_discount());
                        head.set_discount2(customer.get_discount2());
                        head.set_discount3(customer.get_discount3());
                        head.set_discount4(customer.get_discount4());
                        head.set_discount5(customer.get_discount5());
                        if(systemPasswordReason!=null){
                            head.set_systemPasswordReason(systemPasswordReason);
                        }

                        tvDiscount1.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(customer.get_discount() == null ? BigDecimal.ZERO : customer.get_discount())));
                        tvDiscount2.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(customer.get_discount2() == null ? BigDecimal.ZERO : customer.get_discount2())));
                        tvDiscount3.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(customer.get_discount3() == null ? BigDecimal.ZERO : customer.get_discount3())));
                        tvDiscount4.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(customer.get_discount4() == null ? BigDecimal.ZERO : customer.get_discount4())));
                        tvDiscount5.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(customer.get_discount5() == null ? BigDecimal.ZERO : customer.get_discount5())));

                        fillDefaultPaymentCode(customer);

                        db.updateHead(head);
                        _customerBlockageConfirmed = true;
                    }
                }
            }
            else if (requestCode == IFC.ACTIVITY_RESULT.GET_COST_UNIT)
            {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent.getExtras() != null) {
                        CostUnit costUnit = (CostUnit) intent.getExtras().getSerializable("COST_UNIT");
                        if(costUnit != null)
                            changeCostUnit(costUnit);
                    }
                }
            }
            else if(requestCode == IFC.ACTIVITY_RESULT.GET_DEPARTMENT)
            {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent.getExtras() != null) {
                        Customer customer = (Customer) intent.getExtras().getSerializable("CUSTOMER");

                        if(customer != null)
                        {
                            iiDepartment.setText(customer.get_name_full());
                            head.set_customerDepartment(customer);
                            db.updateHead(head);
                        }
                    }
                }
            }
            else if (requestCode == IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE) {
                if (resultCode == Activity.RESULT_OK) {
                    Warehouse stock = (Warehouse) intent.getExtras().getSerializable("WAREHOUSE");

                    if(stock != null) {
                        // A source warehouse that equals the current destination is accepted only
                        // when the destination may be changed; the destination is then cleared.
                        // Otherwise the choice is rejected with a toast and nothing changes. For
                        // example, picking warehouse W1 as source while W1 is the destination
                        // empties the destination row.
                        if(stock.get_code().equals(head.get_destinationWarehouseCode())){
                            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RECEIVE_WAREHOUSE_CODE, docInfo).getIValue() == 1){
                                iiDestinationWarehouse.setText("");
                                head.set_destinationWarehouseCode(null);
                                head.set_destinationWarehouseName(null);
                                head.set_destinationWarehouseType(null);
                            }
                            else{
                                Toast.makeText(getActivity(), getString(R.string.doc_add_info_warehouse_distinct_values_requirement1),Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        iiSourceWarehouse.setText(stock.get_nameFull());
                        head.set_sourceWarehouseCode(stock.get_code());
                        head.set_sourceWarehouseType(stock.get_type());
                        head.set_sourceWarehouseName(stock.get_nameFull());
                        db.updateHead(head);
                        // The newly chosen warehouse also becomes the warehouse used for stock
                        // viewing, whatever the document type.
                        docInfo.set_warehouseForViewStock(stock);
                    }
                }
            }
            else if (requestCode == IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE) {
                if (resultCode == Activity.RESULT_OK) {
                    Warehouse stock = (Warehouse) intent.getExtras().getSerializable("WAREHOUSE");

                    if(stock != null) {
                        // The same distinct-warehouse rule applies the other way round. A
                        // destination equal to the source clears the source only when the issue
                        // warehouse may be changed.
                        if(stock.get_code().equals(head.get_sourceWarehouseCode())){
                            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_ISSUE_WAREHOUSE_CODE, docInfo).getIValue() == 1){
                                iiSourceWarehouse.setText("");
                                head.set_sourceWarehouseCode(null);
                                head.set_sourceWarehouseName(null);
                                head.set_sourceWarehouseType(null);
                            }
                            else{
                                Toast.makeText(getActivity(), getString(R.string.doc_add_info_warehouse_distinct_values_requirement1),Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        iiDestinationWarehouse.setText(stock.get_nameFull());
                        head.set_destinationWarehouseCode(stock.get_code());
                        head.set_destinationWarehouseType(stock.get_type());
                        head.set_destinationWarehouseName(stock.get_nameFull());
                        db.updateHead(head);
                        docInfo.set_warehouseForViewStock(stock);
                    }
                }
            }
            else if (requestCode == IFC.ACTIVITY_RESULT.PICKING_DOC_POSITION_LIST) {
                if (resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {
                    // The positions screen may return an updated head; a missing one leaves the
                    // current head in place. Either way the status is read again and, above 1, the
                    // form is disabled.
                    Head temp = (Head) intent.getExtras().getSerializable("HEAD");
                    if(temp != null)
                        head = temp;
                }
                head.set_status(db.getHeadStatus(head,null));
                if (head.get_status() != null && head.get_status() > 1)
                    CommonFunctions.setViewGroupEnabled(svRoot, false);

                // The linked documents are read again from the database. The MOBOS order row is
                // rebuilt as a comma-joined list, for example "A1,A2". Any exception is only
                // logged, so the screen stays usable.
                List<String> linkedHeads = db.getLinkedHeads(head);
                try {
                    pickingHeads = db.getPicking().getPickingDocumentHeads(linkedHeads);
                    StringBuilder sb = new StringBuilder();
                    for(String s: linkedHeads){
                        sb.append(s).append(",");
                    }
                    if(sb.lastIndexOf(",")>-1){
                        sb.deleteCharAt(sb.lastIndexOf(","));
                    }
                    iiMobosOrderNumber.setText(sb.toString());
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e,"PickingDocAddInfo->OnActivityResult");
                }
            }
        }

        /**
         * Runs after the blockade, warehouse and GPS checks. The first missing obligatory value is
         * shown as a toast. With Slovenian or Croatian fiscalization on, the flow also needs valid
         * certificate data, a valid tax number for the current user, and at least one print
         * template before saveHeadData runs. Slovenia is checked first, so Croatian checks run
         * only when the Slovenian setting is not 1.
         */
        private void onForwardClick(){
            String obligatoryValuesMessage = areAllObligatoryValuesFilled();
            if(obligatoryValuesMessage == null) {
                if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue()==1){
                    User currentUser = db.getUser(docInfo.get_userIdx());
                    boolean isCertAvailable = UtilFiscalSI.isCertDataValid(getActivity());
                    if(!isCertAvailable){
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                        // Without certificate data, the dialog's "set" button opens the fiscal
                        // settings for the connection set stored in preferences, with -1 when none
                        // is stored. The head is not saved on this path.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.fiscal_si_no_cert_data_title)
                                .setMessage(R.string.fiscal_si_no_cert_data_message)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.set, (dialog, which) -> {
                                    Intent intent = new Intent(getActivity(), SettingsFiscalActivityDetailsSI.class);
                                    intent.putExtra("SETTINGS_SET_ID", CommonFunctions.PreferencesGetInt(getActivity(), "SELECTED_CONNECTION_SETTINGS_ID", -1));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                })
                                .show();
                    }
                    else if(currentUser != null && UtilFiscalSI.isUserTaxNumberValid(currentUser.get_taxNumber())){
                        List<PrintTemplates> tempPT = db.getPrintTemplates(docInfo, head);
                        if(tempPT == null || tempPT.size() <= 0)
                            CommonFunctions.ShowAlertDialogMissingPrintTemplate(getActivity());
                        else
                            saveHeadData();
                    }
                    else
                        CommonFunctions.ShowAlertDialogMissingTaxNumber(getActivity());
                }
                else if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1){
                    User currentUser = db.getUser(docInfo.get_userIdx());
                    boolean isCertAvailable = UtilFiscalHR.isCertDataValid(getActivity());
                    if(!isCertAvailable){
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.fiscal_hr_no_cert_data_title)
                                .setMessage(R.string.fiscal_hr_no_cert_data_message)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.set, (dialog, which) -> {
                                    Intent intent = new Intent(getActivity(), SettingsFiscalActivityDetailsCRO.class);
                                    intent.putExtra("SETTINGS_SET_ID", CommonFunctions.PreferencesGetInt(getActivity(), "SELECTED_CONNECTION_SETTINGS_ID", -1));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                })
                                .show();
                    }
                    else if(currentUser != null && UtilFiscalHR.isUserTaxNumberValid(currentUser.get_taxNumber())){
                        List<PrintTemplates> tempPT = db.getPrintTemplates(docInfo, head);
                        if(tempPT == null || tempPT.size() <= 0)
                            CommonFunctions.ShowAlertDialogMissingPrintTemplate(getActivity());
                        else
                            saveHeadData();
                    }
                    else
                        CommonFunctions.ShowAlertDialogMissingTaxNumber(getActivity());
                }
                else{
                    saveHeadData();
                }
            }
            else{
                Toast.makeText(getActivity(), obligatoryValuesMessage, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Inserts a new head or updates an existing one, then opens the positions screen on
         * success. Failures end in a toast that includes any exception message.
         */
        private void saveHeadData(){
            String error = "";
            boolean success = false;
            if (isInsert){
                try {
                    // A new head cannot be inserted without a customer. This toast returns before
                    // any field is changed.
                    if(head.get_customer() == null){
                        Toast.makeText(getActivity(), getString(R.string.picking_doc_add_info_select_customer_toast), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(systemPasswordEntered)
                        head.get_customer().set_systemPassword(BigDecimal.valueOf(1));
                    head.set_notes(iiNote.getText() != null ? iiNote.getText() : "");
                    // The creation date is set here. checkCustomerBlockageBeforeContinue skips the
                    // credit check for heads that have one, so after the insert the blockade is
                    // not checked again.
                    head.set_dTCreation(new Date());
                    head.set_userIdx(docInfo.get_userIdx());
                    if(iiExpectedDate.getText() == null || iiExpectedDate.getText().isEmpty())
                        head.set_dTAdd1(null);
                    else
                        head.set_dTAdd1(IFC.DATE_MASK_UI.parse(iiExpectedDate.getText()));
                    head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
                    head.set_dt2_idd(docInfo.get_dt2Idd());
                    // The system password and e-mail are taken from the customer only when the
                    // head has none of its own.
                    if (head.get_systemPassword() == null && head.get_customer().get_systemPassword() != null) {
                        head.set_systemPassword(head.get_customer().get_systemPassword());
                    }
                    if (head.get_email() == null && head.get_customer().get_email() != null) {
                        head.set_email(head.get_customer().get_email());
                    }
                    success = db.insertNewHead(docInfo,head);
                    if(success)
                        isInsert = false;

                }
                catch (Exception exc)
                {
                    error = getString(R.string.doc_add_info_new_head_save_error) + exc.getMessage();
                    success = false;
                }
            }
            else {
                try {
                    // An update is written only when something differs from the snapshot or the
                    // stored head: notes, expected date (both sides normalized through
                    // DATE_MASK_UI, so "5.3.yyyy" and "05.03.yyyy" compare equal), warehouses,
                    // reason, payment method or cost unit. When nothing differs, the result counts
                    // as success without a database write.
                    if (((head.get_notes() != null && !head.get_notes().equals(String.valueOf(iiNote.getText()))) ||
                            !(head.get_dTAdd1() == null ? "" : IFC.DATE_MASK_UI.format(head.get_dTAdd1())).equals((iiExpectedDate.getText() != null && !iiExpectedDate.getText().toString().isEmpty() ? IFC.DATE_MASK_UI.format(IFC.DATE_MASK_UI.parse(iiExpectedDate.getText().toString())) : ""))) ||
                            (head.get_sourceWarehouseCode() != null && !head.get_sourceWarehouseCode().equals(_sourceWarehouseCode)) ||
                            (head.get_destinationWarehouseCode() != null && !head.get_destinationWarehouseCode().equals(_destinationWarehouseCode)) ||
                            (!CommonFunctions.equals(_reasonCode, head.get_reason())) ||
                            (!CommonFunctions.equals(Integer.valueOf(_paymentMethod), head.get_paymentMethod())) ||
                            (!CommonFunctions.equals(_costUnitCode, head.get_costUnit()))
                    )
                    {
                        head.set_notes(iiNote.getText() != null ? iiNote.getText() : "");
                        int rowsUpdated = db.updateHead(head);
                        // An update that touches no rows counts as failure and shows the save
                        // error toast.
                        if(rowsUpdated > 0) {
                            success = true;
                        }
                    }
                    else {
                        success = true;
                    }
                } catch (Exception exc) {
                    error = getString(R.string.doc_add_info_existing_head_save_error) + exc.getMessage();
                    success = false;
                }
            }
            if (success) {
                // The customer's default assortment is loaded onto the head before it is passed to
                // the positions screen.
                head.get_customer().set_defaultAssortment(db.getDefaultAssortmentForCustomer(head.get_customer().get_code(),head.get_customer().get_firm(),head.get_customer().get_type(), docInfo));

                 Intent pickingDocPositionList = new Intent(getActivity(), PickingDocPositionList.class);
                    pickingDocPositionList.putExtra("DOCINFO", docInfo);
                    pickingDocPositionList.putExtra("HEAD", head);
                    pickingDocPositionList.putExtra("LINKED_DOCUMENT", (Serializable) pickingHeads);
                    // Started for a result so that the PICKING_DOC_POSITION_LIST branch of
                    // onActivityResult can take back the updated head and linked documents.
                    startActivityForResult(pickingDocPositionList, IFC.ACTIVITY_RESULT.PICKING_DOC_POSITION_LIST);
            } else {
                Toast.makeText(getActivity(), getString(R.string.doc_add_info_save_head_error) + error, Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Returns the message for the first missing obligatory value, checked in this order: cost
         * unit, payment method (also required under either fiscalization), customer department.
         * Returns null when all required values are present.
         */
        private String areAllObligatoryValuesFilled() {
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.COST_UNIT_OBLIGATORY, docInfo).getIValue() == 1
                    && head.get_costUnit() == null)
                return getString(R.string.doc_add_info_cost_unit_obligatory);
            else if ((db.getDocSetting(IFC.TYPES.DOCSETTINGS.PAYMENT_METHOD_OBLIGATORY, docInfo).getIValue() == 1 ||
                    db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1 ||
                    db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1)
                    && spnPaymentMethod.getSelectedItemText() == null)
                return getString(R.string.order_doc_add_info_payment_method_obligatory);
            else if ((db.getDocSetting(IFC.TYPES.DOCSETTINGS.DEPARTMENT_OBLIGATORY, docInfo).getIValue() == 1 ) && head.get_customerDepartment() == null){
                return getString(R.string.add_info_department_obligatory);
            }
            return null;
        }

        private void fillReasons() {
            // Loads the reasons for this document and builds the spinner adapter from them. Their
            // order fixes the index mapping used by the reason listeners.
            reasonList = db.getReasons(docInfo);

            ArrayAdapter<Object> reasonAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, reasonList.toArray());
            spnReason.setItems(reasonAdapter);
        }

        public void showDocumentInfo(){
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);

            if(db==null){
                db = new DbComm(getActivity());
            }

            // The detail lines come from CommonFunctions.showDocumentInfo and are handed to
            // ViewDocumentInfo as a string list. db is created here if onCreateView has not run
            // yet.
            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, null);
            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);
        }

        /**
         * Starts one AsyncReturnPickingOrderDocument per linked head. Each callback records its
         * head as succeeded or failed. Only the callback that brings the two counts up to the list
         * size acts: with three heads, the first two return early and the third finishes the
         * activity or shows the failed heads.
         */
        public void deletePickingDocument(List<Head> pickingHeads){
            List<String> successfullyChangedHeads = new ArrayList<>();
            List<String> notSuccessfullyChangedHeads = new ArrayList<>();
            for(Head currHead : pickingHeads){
                AsyncReturnPickingOrderDocument.ReturnPickingOrderDocumentListener listener = response -> {
                    if(!response.is_error()){
                        successfullyChangedHeads.add(currHead.get_head());
                    }
                    else{
                        notSuccessfullyChangedHeads.add(currHead.get_head());
                    }
                    if(successfullyChangedHeads.size() + notSuccessfullyChangedHeads.size() < pickingHeads.size())
                        return;
                    if(notSuccessfullyChangedHeads.size() > 0){
                        // Failed head identifiers are joined with a trailing comma, for example
                        // "A1,A3,", and put into the error message. Closing that dialog finishes
                        // the activity as well.
                        String unsuccessfulList = "";
                        for(String unsent : notSuccessfullyChangedHeads)
                            unsuccessfulList += unsent +",";
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.alert_box_picking_order_return_document_error_title)
                                .setMessage(MessageFormat.format(getString(R.string.alert_box_picking_order_return_document_error_message), unsuccessfulList))
                                .setNeutralButton(R.string.ok, (dialog, which) -> getActivity().finish())
                                .show();
                    }
                    else
                        getActivity().finish();
                };

                AsyncReturnPickingOrderDocument asyncGetPickingOrderDocument = new AsyncReturnPickingOrderDocument(getActivity(), listener, docInfo);
                asyncGetPickingOrderDocument.execute(currHead);
            }
        }

        /**
         * Sets or clears the cost unit on both the view and the head, keeping the code and the
         * object in step, and persists the head at once.
         */
        private void changeCostUnit(CostUnit costUnit){
            if (costUnit != null) {
                iiCostUnit.setCode(costUnit.get_code());
                iiCostUnit.setText(costUnit.get_name());
                head.set_costUnit(costUnit.get_code());
                head.set_costUnitObject(costUnit);
            }
            else {
                iiCostUnit.setCode(null);
                iiCostUnit.setText(null);
                head.set_costUnit(null);
                head.set_costUnitObject(null);
            }
            db.updateHead(head);
        }
        
        /**
         * Applies the customer's default payment method only when payment display or either
         * fiscalization is on. The default is stored as text and compared with each method index
         * as a string, so "3" matches method index 3. If nothing matches, the loop ends with i
         * equal to the list size and the selection is cleared. A missing default or method list
         * also clears it.
         */
        public void fillDefaultPaymentCode(Customer customer){
            if( db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_PAYMENT_METHOD, docInfo).getIValue() == 1 ||
                    db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1 ||
                    db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1) {
                if (customer.get_defaultPaymentMethod() != null && paymentMethods != null) {
                    int i = 0;
                    for (PaymentMethod pm : paymentMethods)
                    {
                        if(String.valueOf(pm.get_methodIdx()).equals(customer.get_defaultPaymentMethod())){
                            spnPaymentMethod.setSelection(i);
                            head.set_paymentMethod(pm.get_methodIdx());
                            head.set_paymentMethodName(pm.get_methodName());
                            break;
                        }
                        i++;
                    }
                    if(i >= paymentMethods.size()){
                        spnPaymentMethod.clearSelection();
                        head.set_paymentMethod(null);
                        head.set_paymentMethodName(null);
                    }
                }else{
                    spnPaymentMethod.clearSelection();
                    head.set_paymentMethod(null);
                    head.set_paymentMethodName(null);
                }
            }
        }

        private void fillPaymentMethodsSpinner(CustomItemSpinnerView _spinr, List<PaymentMethod> _paymentMethodsList){
            if (getActivity() == null)
                return;
            // A null method list gives an empty adapter, so the spinner still gets items set.
            if (_paymentMethodsList == null)
                _paymentMethodsList = new ArrayList<>();

            ArrayAdapter<Object> paymentAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, _paymentMethodsList.toArray());
            _spinr.setItems(paymentAdapter);
        }

        public void showCustomerDetails(){
            // Opens the customer details for the head's customer, or shows a toast when no
            // customer has been chosen yet.
            if(head.get_customer() != null)
            {
                Intent intent = new Intent(getActivity(), CustomerDetails.class);
                intent.putExtra("CUSTOMER", head.get_customer());
                intent.putExtra("DOCINFO", docInfo);
                startActivity(intent);
            }
            else
                Toast.makeText(getActivity(), getString(R.string.document_add_info_customer_info_no_customer_selected), Toast.LENGTH_LONG).show();
        }

    }
}
