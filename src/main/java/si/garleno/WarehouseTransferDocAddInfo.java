/*
 * Edits the header of a warehouse transfer document (a Head with its DocInfo) before the user
 * moves on to the document's positions. A retained PlaceholderFragment holds the head. It either
 * loads the head from the launching intent or builds a new one with numbers, default warehouses,
 * an optional default customer and an expected date. Search activities return their picks through
 * onActivityResult, and each pick is written back at once with db.updateHead. Document settings
 * read through db.getDocSetting decide which rows are shown, editable or obligatory. The Continue
 * button runs the activity's customer blockade check, then continueToPositions (which may require
 * a GPS fix), then saveHeadData, which inserts or updates the head and opens the position list;
 * the activity finds the fragment each time by the tag "WAREHOUSE_TRANSFER_DOC_ADD_INFO".
 */
package si.garleno;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.BlockadeInfo;
import si.garleno.domain.CostUnit;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Notes;
import si.garleno.domain.Product;
import si.garleno.domain.Warehouse;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;

/**
 * Hosts the toolbar, the options menu and the flow from blockade check to save. All document state
 * lives in the tagged PlaceholderFragment, which every action looks up again through the fragment
 * manager instead of keeping a reference.
 */
public class WarehouseTransferDocAddInfo extends AppCompatActivity {

    /**
     * Kept so that listeners created inside dialogs can still build new dialogs and play sounds
     * with this activity as context.
     */
    Activity mActivity;
    /**
     * Reason typed in the blockade password dialog. continueToPositions copies it into the head
     * only when the head has no reason yet, so a head with a null reason receives this initial
     * empty string if no password was ever entered.
     */
    String systemPasswordReason = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language-wrapped context is handed to super, so resources resolve in the configured
        // language; MultiDex is installed here because attachBaseContext runs before onCreate.
        Context context = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_transfer_doc_add_info);

        mActivity = this;

        final GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        // The toolbar acts as the action bar; the menu is also inflated straight into it, and the
        // default title is hidden because the fragment writes the document title into its own
        // title view.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Inflate the menu; this adds items to the action bar if it is present.
            toolbar.inflateMenu(R.menu.warehouse_transfer_doc_add_info);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // On first creation only; after recreation the fragment manager restores the fragment,
        // which also retains its instance, so adding it again would put a second fragment under
        // the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "WAREHOUSE_TRANSFER_DOC_ADD_INFO")
                    .commit();
        }
        // Keeps the soft keyboard closed when the screen opens, because every field is edited
        // through dialogs or search screens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * With a fragment, detaching and attaching rebuilds only its view: onCreateView and
     * onActivityCreated run again on the retained head, so rows disabled for a closed document
     * come back enabled after a reopen. Without one, a fresh fragment replaces the container
     * content under the same tag.
     */
    private void recreateFragment(PlaceholderFragment fragment) {

        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .detach(fragment)
                    .attach(fragment)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new PlaceholderFragment(), "WAREHOUSE_TRANSFER_DOC_ADD_INFO")
                    .commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.warehouse_transfer_doc_add_info, menu);
        return true;
    }

    /**
     * Runs again whenever invalidateOptionsMenu is called, which the fragment does in onResume and
     * after the position list returns. The customer contacts item is shown only when
     * ENABLE_CUSTOMER_SELECT_ON_WAREHOUSE_TRANSFER equals 1; any other value hides it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().
                findFragmentByTag("WAREHOUSE_TRANSFER_DOC_ADD_INFO");
        if (fragment != null) {
            MenuItem actionShowCustomerContacts = menu.findItem(R.id.action_customer_contacts);
            if (actionShowCustomerContacts != null){
                int parameterSetting = fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_CUSTOMER_SELECT_ON_WAREHOUSE_TRANSFER, fragment.docInfo)
                        .getIValue();
                if (parameterSetting == 1) {
                    actionShowCustomerContacts.setVisible(true);
                } else {
                    actionShowCustomerContacts.setVisible(false);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_forward) {
            // The forward action calls continueToPositions directly, without the customer blockade
            // check that the Continue button runs first.
            continueToPositions();
        } else if (id == R.id.action_about) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().
                    findFragmentByTag("WAREHOUSE_TRANSFER_DOC_ADD_INFO");
            if (fragment != null) {
                fragment.showDocumentInfo();
            }
        } else if (id == R.id.action_reopen_document) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().
                    findFragmentByTag("WAREHOUSE_TRANSFER_DOC_ADD_INFO");

            // A closed document can be reopened only when DOCUMENT_CHANGES_AFTER_CLOSING equals 1.
            // Otherwise a message explains why, chosen by status: closed, active or sent. Any
            // other status shows nothing.
            if (fragment != null) {
                if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.CLOSED
                        && fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.DOCUMENT_CHANGES_AFTER_CLOSING, fragment.docInfo).getIValue() == 1) {
                    fragment.reopenDocument();
                } else {
                    if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.CLOSED) {
                        CommonFunctions.ShowAlertDialogWithMessage(this, IFC.SOUND_TYPES.NOTIFICATION,
                                R.string.doc_add_info_reopen_document_not_enabled);
                    } else if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.ACTIVE) {
                        CommonFunctions.ShowAlertDialogWithMessage(this, IFC.SOUND_TYPES.NOTIFICATION,
                                R.string.doc_add_info_reopen_document_document_is_active);
                    } else if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.SENT) {
                        CommonFunctions.ShowAlertDialogWithMessage(this, IFC.SOUND_TYPES.NOTIFICATION,
                                R.string.doc_add_info_reopen_document_document_already_sent);
                    }
                }
            }
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_customer_contacts) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().
                    findFragmentByTag("WAREHOUSE_TRANSFER_DOC_ADD_INFO");
            if (fragment != null) {
                fragment.showCustomerDetails();
            }
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the head status from the database before deciding anything. For status 1 or lower,
     * a head without the GPS fix that checkHeadForGPSFix looks for is saved only if
     * CommonFunctions.turnGPSOn returns true. For a higher status, the head goes straight to
     * saveHeadData, which then only checks for changes and opens the position list.
     */
    public void continueToPositions() {

        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().
                findFragmentByTag("WAREHOUSE_TRANSFER_DOC_ADD_INFO");
        if (fragment != null) {
            fragment.head.set_status(fragment.db.getHeadStatus(fragment.head));
            if (fragment.head.get_systemPasswordReason() == null) {
                fragment.head.set_systemPasswordReason(systemPasswordReason);
            }
            if (fragment.head.get_status() <= 1) {
                if (!fragment.db.checkHeadForGPSFix(fragment.head, fragment.docInfo, null, this))  {
                    if (CommonFunctions.turnGPSOn(this, fragment.db, fragment.docInfo, fragment.head)) {
                        fragment.saveHeadData();
                    }
                } else {
                    fragment.saveHeadData();
                }
            } else {
                fragment.saveHeadData();
            }
        }
    }

    /**
     * The check runs only while the user has not picked a customer through the search in this
     * session, the head has a customer, and the head has no creation date. saveHeadData sets that
     * date when it inserts the head, so an inserted document skips the check. In every other case
     * the method continues directly. When checkCreditInfo returns null or marks an online check,
     * the method ends without continuing or showing anything.
     */
    private void checkCustomerBlockageBeforeContinue() {

        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().
                findFragmentByTag("WAREHOUSE_TRANSFER_DOC_ADD_INFO");
        if (fragment != null) {
            if (!fragment._customerBlockageConfirmed && fragment.head != null
                    && fragment.head.get_customer() != null && fragment.head.get_dTCreation() == null) {
                BlockadeInfo blockadeInfo = checkCreditInfo(fragment.head.get_customer());

                if (blockadeInfo != null && !blockadeInfo.is_onlineCheck()) {
                    if (!blockadeInfo.is_blocked()) {
                        continueToPositions();
                    } else {

                        // Only MEDSKLAD documents offer the password override; any other document
                        // type with a blocked customer just shows a toast and stops.
                        if (fragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.MEDSKLAD) {


                            EditText editText = new EditText(this);
                            int isDebtAndLimitShown = fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_CUSTOMER_DEBT_AND_LIMIT_IF_BLOCK_ENABLED, fragment.docInfo).getIValue();

                            // The debt and limit line is appended to the message only when
                            // SHOW_CUSTOMER_DEBT_AND_LIMIT_IF_BLOCK_ENABLED equals 1, with "/" for
                            // a null value. For example, debt 120.50 and a null limit give the
                            // debt label, "120.50", a space, the limit label and "/".
                            boolean showDebtAndLimit = isDebtAndLimitShown == 1;
                            String debtAndLimitInfoString = "" + getString(R.string.customer_debt_info) + (blockadeInfo.get_debt() != null ? blockadeInfo.get_debt().toString() : "/") + " "
                                    + getString(R.string.customer_limit_info) + (blockadeInfo.get_limit() != null ? blockadeInfo.get_limit().toString() : "/");

                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            LayoutInflater inflater = mActivity.getLayoutInflater();

                            View v = inflater.inflate(R.layout.system_password_alert_dialog_custom_layout, null);

                            TextView title = v.findViewById(R.id.system_password_alert_dialog_custom_layout_title);
                            TextView message = v.findViewById(R.id.system_password_alert_dialog_custom_layout_message);
                            EditText password = v.findViewById(R.id.system_password_alert_dialog_custom_layout_password);
                            EditText reason = v.findViewById(R.id.system_password_alert_dialog_custom_layout_reason);

                            // The title and message name either a general blockade or a debt
                            // greater than the limit, following is_generalBlockade.
                            title.setText(getResources().getString(blockadeInfo.is_generalBlockade() ?
                                    R.string.customer_general_blockade_title : R.string.customer_blocked_debt_greater_than_limit_title));
                            message.setText(getResources().getString(blockadeInfo.is_generalBlockade() ?
                                            R.string.customer_general_blockade_message : R.string.customer_blocked_debt_greater_than_limit_message)
                                    + (showDebtAndLimit ? ("\n" + debtAndLimitInfoString) : "")
                                    + "\n" + getResources().getString(R.string.customer_blocked_enter_password_to_continue));

                            // Add the buttons
                            builder.setView(v)
                                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        // The trimmed input is accepted if its MD5 digest equals
                                        // one of two fixed digests, if checkIfGodModePassword
                                        // accepts it, or if it equals the password
                                        // calculateTerminalSettingsPassword derives from 'N', the
                                        // terminal index and the user index. On success the typed
                                        // reason is stored and the flow continues. On failure the
                                        // dialog still closes, and the user must press Continue
                                        // again.
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (new CommonFunctions().getMd5(password.getText().toString().trim()).equals("A14EDCABEC92294F1EB1F3E5791CCABF")
                                                    || new CommonFunctions().getMd5(password.getText().toString().trim()).equals("B26875EC27F8D4FD40D41FBAAFB6346E")
                                                    || new CommonFunctions().checkIfGodModePassword(password.getText().toString().trim())
                                                    || password.getText().toString().trim().equals(new CommonFunctions().calculateTerminalSettingsPassword('N', fragment.docInfo.get_terminalIdx(), fragment.docInfo.get_userIdx(), 0))) {
                                                systemPasswordReason = reason.getText().toString();
                                                continueToPositions();
                                            } else {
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
                                        public void onClick(DialogInterface dialog, int id) {
                                            // User cancelled the dialog
                                        }
                                    });
                            // Create the AlertDialog
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.credit_policy_info_customer_blocked_offline), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                continueToPositions();
            }
        }
    }

    /**
     * Returns null when the fragment or its docInfo is missing. It returns an empty BlockadeInfo
     * when the blockade check is off or the online credit check is on. Otherwise it asks the
     * database and, on success, marks the customer blocked for a general blockade or for a
     * negative saldo with a nonzero limit. For example, saldo -50 and limit 1000 give blocked;
     * saldo -50 and limit 0 do not; saldo 20 never does.
     */
    private BlockadeInfo checkCreditInfo(Customer customer) {
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().
                findFragmentByTag("WAREHOUSE_TRANSFER_DOC_ADD_INFO");
        if (fragment != null) {
            if (fragment.docInfo != null) {
                BlockadeInfo blockadeInfo = new BlockadeInfo();
                DbComm db = new DbComm(this);
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CHECK_CUSTOMERS_BLOCKADE, fragment.docInfo).getIValue() == 1
                        && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, fragment.docInfo).getIValue() == 0) {
                    //noinspection ConstantConditions
                    blockadeInfo = db.isCustomerBlocked(customer);
                    if (blockadeInfo.is_success()) {
                        // BigDecimal.compareTo returns only -1, 0 or 1, so the "== -1" test means
                        // the saldo is below zero.
                        blockadeInfo.set_blocked(blockadeInfo.is_generalBlockade() || ((blockadeInfo.get_saldo().compareTo(BigDecimal.ZERO) == -1
                                && blockadeInfo.get_limit().compareTo(BigDecimal.ZERO) != 0)));
                    }
                }
                return blockadeInfo;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Its onReceive only writes an error-level log entry; ACTION_RESP names the intent action it
     * is meant for.
     */
    public class ResponseReceiver extends BroadcastReceiver {

        public static final String ACTION_RESP = "si.GARLENO.MOBOS.intent.action.MESSAGE_PROCESSED";

        /*not needed here*/
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("GPS_OUTSIDE:", "NOT IMPLEMENTED");
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        private CustomItemInfoView iiCustomer;
        private CustomItemInfoView iiDate;
        private CustomItemInfoView iiNote;
        private CustomItemInfoView iiSourceWarehouse;
        private CustomItemInfoView iiDestinationWarehouse;
        private CustomItemInfoView iiCostUnit;
        private CustomItemInfoView iiDepartment;
        /**
         * The header being edited. It survives configuration changes because the fragment is
         * retained, and each edit is written to the database with db.updateHead as it happens.
         */
        private Head head;
        /**
         * True for a head built here and not yet stored; saveHeadData inserts while it is true and
         * clears it once insertNewHead succeeds, so later saves update instead.
         */
        private Boolean isInsert = false;
        /**
         * These three codes are snapshots taken at the end of onActivityCreated. On the update
         * path, saveHeadData compares the head against them to decide whether anything changed.
         */
        private String _sourceWarehouseCode;
        private String _destinationWarehouseCode;
        private String _costUnitCode;
        private DocInfo docInfo;

        DbComm db;
        private Activity activity;

        private ScrollView svRoot;
        /**
         * Set once a customer comes back from the customer search, after which the activity's
         * blockade check is skipped and Continue goes straight to continueToPositions.
         */
        private boolean _customerBlockageConfirmed = false;
        private LinearLayout llHeadDiscounts;
        private TextView tvDiscount1;
        private TextView tvDiscount2;
        private TextView tvDiscount3;
        private TextView tvDiscount4;
        private TextView tvDiscount5;
        private View vDivider1;
        private Button btnCancel;
        private Button btnContinue;
        /**
         * Kept so that a second tap on the note row while the input dialog is showing does not
         * open another one.
         */
        private MultiInput multiInput;

        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps head, docInfo and isInsert across rotation; because
            // head is then not null, the intent extras are read only on the first creation and
            // cannot overwrite edits made since.
            setRetainInstance(true);

            if (head == null && getActivity() != null) {
                // get the head we eventually received if we come to an existing document
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    head = (Head) extras.getSerializable("HEAD");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                }
            }

            // The toolbar title comes from docInfo and is written into the activity's own title
            // text view.
            if (getActivity() != null && docInfo != null) {
                ActionBar s = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (s != null) {
                    GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                    toolbar.setTitle((TextView) getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_warehouse_transfer_doc_add_info, container, false);

            activity = getActivity();

            // db must exist before the setHeadDiscountVisibility calls below, which read document
            // settings through it.
            db = new DbComm(activity);

            iiCustomer = rootView.findViewById(R.id.warehouse_transfer_doc_add_info_ii_customer);
            llHeadDiscounts = rootView.findViewById(R.id.warehouse_transfer_doc_add_info_rl_head_discounts);
            tvDiscount1 = rootView.findViewById(R.id.warehouse_transfer_doc_add_info_tv_head_discount_1);
            tvDiscount2 = rootView.findViewById(R.id.warehouse_transfer_doc_add_info_tv_head_discount_2);
            tvDiscount3 = rootView.findViewById(R.id.warehouse_transfer_doc_add_info_tv_head_discount_3);
            tvDiscount4 = rootView.findViewById(R.id.warehouse_transfer_doc_add_info_tv_head_discount_4);
            tvDiscount5 = rootView.findViewById(R.id.warehouse_transfer_doc_add_info_tv_head_discount_5);

            vDivider1 = rootView.findViewById(R.id.horizontal_div1);

            iiSourceWarehouse = rootView.findViewById(R.id.warehouse_transfer_doc_add_info_ii_issuing_warehouse);
            iiDestinationWarehouse = rootView.findViewById(R.id.warehouse_transfer_doc_add_info_ii_receiving_warehouse);

            iiCostUnit = rootView.findViewById(R.id.warehouse_transfer_doc_add_info_ii_cost_unit);
            iiDepartment = rootView.findViewById(R.id.warehouse_transfer_doc_add_info_ii_document_department);
            iiDate = rootView.findViewById(R.id.warehouse_transfer_doc_add_info_ii_date);

            iiNote = rootView.findViewById(R.id.warehouse_transfer_doc_add_info_ii_note);

            svRoot = rootView.findViewById(R.id.warehouse_transfer_doc_add_info_root);

            btnCancel = rootView.findViewById(R.id.add_info_position_details_btn_cancel);
            btnContinue = rootView.findViewById(R.id.add_info_position_details_btn_close);

            setHeadDiscountVisibility(tvDiscount1, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_1);
            setHeadDiscountVisibility(tvDiscount2, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_2);
            setHeadDiscountVisibility(tvDiscount3, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_3);
            setHeadDiscountVisibility(tvDiscount4, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_4);
            setHeadDiscountVisibility(tvDiscount5, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_5);

            // Tapping the customer row opens the search, while its action icon opens the details
            // of the head's current customer.
            iiCustomer.setOnClickListener(view -> btnCustomerSearchOnClick());

            iiCustomer.setOnActionClickedListener(this::showCustomerDetails);

            iiSourceWarehouse.setOnClickListener(view -> btnSourceStockSearchOnClick());

            iiDestinationWarehouse.setOnClickListener(view -> btnDestinationStockSearchOnClick());

            // The picked date updates the row text and the head's dTAdd1, and the head is written
            // to the database at once. If the date is earlier than the current moment, a warning
            // about a past date follows.
            iiDate.setOnClickListener(v -> {
                LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogLayout = inflater1.inflate(R.layout.alert_box_date_picker,
                        (ViewGroup) getActivity().findViewById(R.id.custom_alert_box_date_input_layout_root));
                final DatePicker dpDate = dialogLayout.findViewById(R.id.custom_alert_box_date_input_picker);

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(getString(R.string.filter_title));
                alert.setView(dialogLayout);
                alert.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                    iiDate.setText(IFC.DATE_MASK_UI.format(CommonFunctions.getDateFromDatePicker(dpDate)));
                    head.set_dTAdd1(CommonFunctions.getDateFromDatePicker(dpDate));
                    db.updateHead(head);

                    if (CommonFunctions.getDateFromDatePicker(dpDate).compareTo(new Date()) < 0) {
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                        AlertDialog.Builder alert1 = new AlertDialog.Builder(getActivity());
                        alert1.setTitle(getString(R.string.doc_add_info_past_date_title));
                        alert1.setMessage(getString(R.string.doc_add_info_past_date_message));
                        alert1.setNeutralButton(getString(R.string.ok), (dialogInterface1, i1) -> {
                        });
                        alert1.show();
                    }

                });
                alert.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                });
                alert.show();
            });


            iiCostUnit.setOnClickListener(v -> btnCostUnitSearchOnClick());

            // The cost unit's action icon clears it, since changeCostUnit treats null as removal.
            iiCostUnit.setOnActionClickedListener(() -> changeCostUnit(null));

            iiDepartment.setOnClickListener(v -> btnOdaiDepartmentSearchOnClick());

            // if odai department is not present in document set, remove it
            int _showOdaiDepartmentParameter = db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_DEPARTMENT, docInfo).getIValue();
            if (_showOdaiDepartmentParameter == 0) {
                iiDepartment.setVisibility(View.GONE);
            }

            return rootView;
        }

        /**
         * sets the visibility of head discount relative layout and its text view
         *
         * @param textView
         * @param showRabateSettingId
         */
        private void setHeadDiscountVisibility(TextView textView, int showRabateSettingId) {
            int showDiscount1 = db.getDocSetting(showRabateSettingId, docInfo).getIValue();
            if (showDiscount1 == 0) {
                textView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // An existing head gets its status refreshed from the database, and its stored values
            // are shown. Its customer is read without a null check, so a head passed in here is
            // expected to carry one.
            if (head != null) {
                head.set_status(db.getHeadStatus(head));
                if (getActivity() != null && docInfo != null) {
                    ActionBar s = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (s != null) {
                        GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                        toolbar.setSubtitle((TextView) getActivity().findViewById(R.id.toolbar_subtitle),
                                (head.get_head() != null ? head.get_head() : getString(R.string.doc_add_info_toolbar_empty_head_title)));
                    }
                }

                iiCustomer.setCode(head.get_customer().get_code());
                iiCustomer.setText(String.format("%s\n%s", head.get_customer().get_name_full().trim(), CommonFunctions.getReadableAddress(head.get_customer()).trim()));
                iiNote.setText(head.get_notes());

                // Warehouse names are looked up again by code, firm and warehouse type rather than
                // taken from the extras, so the rows show the names currently in the database.
                head.set_sourceWarehouseName(db.getNameFromCustomerCode(head.get_sourceWarehouseCode(), head.get_firm(), head.get_sourceWarehouseType()));
                head.set_destinationWarehouseName(db.getNameFromCustomerCode(head.get_destinationWarehouseCode(), head.get_firm(), head.get_destinationWarehouseType()));
                iiSourceWarehouse.setText(head.get_sourceWarehouseName());
                iiDestinationWarehouse.setText(head.get_destinationWarehouseName());

                // A stored date wins. Otherwise the expected delivery date from settings is shown
                // and parsed back into the head with DATE_MASK_UI; an empty text or a
                // ParseException leaves dTAdd1 null.
                if (head.get_dTAdd1() != null) {
                    iiDate.setText(IFC.DATE_MASK_UI.format(head.get_dTAdd1()));
                } else {
                    // update date
                    iiDate.setText(db.getExpectedDeliveryDateDependingOnSettings(docInfo, IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT));
                    try {
                        head.set_dTAdd1(iiDate.getText() != null && !iiDate.getText().isEmpty() ? IFC.DATE_MASK_UI.parse(iiDate.getText()) : null);
                    } catch (ParseException e) {
                        head.set_dTAdd1(null);
                    }
                }

                if (head.get_costUnit() != null) {
                    iiCostUnit.setCode(head.get_costUnit());

                    if (head.get_costUnitObject() != null && head.get_costUnitObject().get_name() != null) {
                        iiCostUnit.setText(head.get_costUnitObject().get_name());
                    }
                }

                if (head.get_customerDepartment() != null && head.get_customerDepartment().get_name_full() != null) {
                    iiDepartment.setText(head.get_customerDepartment().get_name_full());
                }

            } else {
                // new document
                head = new Head();
                // A new head takes its local and ERP numbers from the database, builds its head
                // string from the local number, copies the document type, firm and user from
                // docInfo, and starts ACTIVE.
                head.set_nextId(db.getNextDocNumber(docInfo));
                head.set_nextErpId(db.getNextErpDocNumber(docInfo));
                head.set_head(db.getNewHead(docInfo, head.get_nextId()));

                head.set_erpDocIdd(docInfo.get_erpDocIdd());
                head.set_docType(docInfo.get_docType());
                head.set_firm(docInfo.get_firm());
                head.set_userIdx(docInfo.get_userIdx());
                head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);

                if (getActivity() != null && docInfo != null) {
                    ActionBar s = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (s != null) {
                        GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                        toolbar.setSubtitle((TextView) getActivity().findViewById(R.id.toolbar_subtitle),
                                (head.get_head() != null ? head.get_head() : getString(R.string.doc_add_info_toolbar_empty_head_title)));
                    }
                }

                // update date
                iiDate.setText(db.getExpectedDeliveryDateDependingOnSettings(docInfo, IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT));
                try {
                    head.set_dTAdd1(iiDate.getText() != null && !iiDate.getText().isEmpty() ? IFC.DATE_MASK_UI.parse(iiDate.getText()) : null);
                } catch (ParseException e) {
                    head.set_dTAdd1(null);
                }

                // set default customer (suggested) if exists
                int parameterSetting = db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_CUSTOMER_SELECT_ON_WAREHOUSE_TRANSFER, docInfo).getIValue();
                if (parameterSetting == 1) {

                    Customer customerForUserDocument = db.getCustomerForUserAndDocument(docInfo);

                    if (customerForUserDocument != null) {
                        head.set_customer(customerForUserDocument);

                        iiCustomer.setCode(head.get_customer().get_code());
                        iiCustomer.setText(String.format("%s\n%s", head.get_customer().get_name_full().trim(), CommonFunctions.getReadableAddress(head.get_customer()).trim()));
                    }
                }

                // Default source and destination warehouses come from settings and are applied
                // only when their row is visible and a code was found.
                if (iiSourceWarehouse.getVisibility() == View.VISIBLE) {
                    Warehouse stock = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE, head, docInfo, getActivity());
                    if (stock != null && stock.get_code() != null) {
                        head.set_sourceWarehouseCode(stock.get_code());
                        head.set_sourceWarehouseType(stock.get_type());
                        head.set_sourceWarehouseName(stock.get_nameFull());
                        iiSourceWarehouse.setText(stock.get_nameFull());
                    }
                }

                if (iiDestinationWarehouse.getVisibility() == View.VISIBLE) {
                    Warehouse stock = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION, head, docInfo, getActivity());
                    if (stock != null && stock.get_code() != null) {
                        head.set_destinationWarehouseCode(stock.get_code());
                        head.set_destinationWarehouseType(stock.get_type());
                        head.set_destinationWarehouseName(stock.get_nameFull());
                        iiDestinationWarehouse.setText(stock.get_nameFull());
                    }
                }

                // Marks the head as not yet stored; the first successful saveHeadData inserts it.
                isInsert = true;
            }

            // Snapshots are taken after both branches, so for a new head they hold the defaults
            // just applied.
            _sourceWarehouseCode = head.get_sourceWarehouseCode();
            _destinationWarehouseCode = head.get_destinationWarehouseCode();
            _costUnitCode = head.get_costUnit();

            // The source warehouse becomes the warehouse whose stock later views show for this
            // document.
            if (head != null && head.get_sourceWarehouseCode() != null) {
                Warehouse stock = new Warehouse();
                stock.set_code(head.get_sourceWarehouseCode());
                docInfo.set_warehouseForViewStock(stock);
            }

            // The customer row, its divider and the head discount labels are shown together only
            // when customer selection is enabled with value 1.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_CUSTOMER_SELECT_ON_WAREHOUSE_TRANSFER, docInfo).getIValue() == 1) {
                iiCustomer.setVisibility(View.VISIBLE);
                vDivider1.setVisibility(View.VISIBLE);
                llHeadDiscounts.setVisibility(View.VISIBLE);
            } else {
                iiCustomer.setVisibility(View.GONE);
                vDivider1.setVisibility(View.GONE);
                llHeadDiscounts.setVisibility(View.GONE);
            }

            // Each warehouse row stays tappable only when its own ALLOW_TO_CHANGE setting equals
            // 1.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_ISSUE_WAREHOUSE_CODE, docInfo).getIValue() != 1) {
                iiSourceWarehouse.setEnabled(false);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RECEIVE_WAREHOUSE_CODE, docInfo).getIValue() != 1) {
                iiDestinationWarehouse.setEnabled(false);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_COST_UNIT, docInfo).getIValue() == 0) {
                iiCostUnit.setVisibility(View.GONE);
            }

            // A status above 1 disables every view inside the scroll view, leaving the header
            // read-only; the Cancel and Continue buttons are outside that call's reach only if
            // they sit outside svRoot.
            if (head.get_status() != null && head.get_status() > 1) {
                CommonFunctions.setViewGroupEnabled(svRoot, false);
            }

            // Opens a free-text input seeded with the current note (not the hint) and cuts the
            // result to HEAD_NOTES characters before it is shown. The note is copied into the head
            // only when saveHeadData runs.
            iiNote.setOnClickListener(v -> {
                if (multiInput == null || !multiInput.isShowing()) {
                    String iiNoteText = "";
                    if (iiNote.getText() != null && !iiNote.isHintShown()) {
                        iiNoteText = iiNote.getText();
                    }
                    multiInput = new MultiInput(requireActivity(), getString(R.string.DocumentNoteHint),
                            iiNoteText, IFC.COLUMN_LENGTH.HEAD_NOTES, value -> iiNote.setText(CommonFunctions.substringString(value, IFC.COLUMN_LENGTH.HEAD_NOTES)));
                    multiInput.show();
                }
            });

            btnCancel.setOnClickListener(v -> {
                requireActivity().onBackPressed();
            });

            // Continue goes through the activity's blockade check, unlike the menu's forward
            // action.
            btnContinue.setOnClickListener(v -> ((WarehouseTransferDocAddInfo) requireActivity()).checkCustomerBlockageBeforeContinue());

            // Offers the predefined notes from the database. A chosen note is appended on a new
            // line, or becomes the note when the row is empty. Nothing opens when the list is null
            // or empty.
            iiNote.setOnActionClickedListener(() -> {
                if (multiInput == null || !multiInput.isShowing()) {
                    String iiNoteText = "";
                    if (iiNote.getText() != null && !iiNote.isHintShown()) {
                        iiNoteText = iiNote.getText();
                    }
                    List<Notes> notes = db.getNotes(true);
                    if (notes != null && notes.size() > 0) {
                        multiInput = new MultiInput(requireActivity(), getString(R.string.capture_signature_input_name_hint), notes, value -> {
                            if (iiNote.getText() != null && !iiNote.getText().equals("")) {
                                iiNote.setText(iiNote.getText() + "\n" + value);
                            } else {
                                iiNote.setText(value);
                            }
                        });
                        multiInput.show();
                    }
                }
            });
        }

        private void btnCustomerSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }
            Intent intent = new Intent(getActivity(), SearchCustomer.class);
            intent.putExtra("DOCINFO", docInfo);

            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_CUSTOMER);
        }

        /**
         * The source warehouse can be changed only while the document has no positions; otherwise
         * a long toast explains the warning.
         */
        private void btnSourceStockSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }

            if (db.isDocumentEmpty(head, getActivity())) {
                Intent intent = new Intent(getActivity(), SearchWarehouse.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("WAREHOUSE_TYPE", IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE);

                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE);
            } else {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getString(R.string.doc_add_info_change_source_warehouse_warning), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Same rule as for the source warehouse: the receiving warehouse can change only while the
         * document is empty.
         */
        private void btnDestinationStockSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }

            if (db.isDocumentEmpty(head, getActivity())) {
                Intent intent = new Intent(getActivity(), SearchWarehouse.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("WAREHOUSE_TYPE", IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION);

                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE);
            } else {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getString(R.string.doc_add_info_change_destination_warehouse_warning), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (requestCode == IFC.ACTIVITY_RESULT.GET_CUSTOMER) {
                if (resultCode == Activity.RESULT_OK) {
                    Customer customer = (Customer) intent.getExtras().getSerializable("CUSTOMER");
                    String systemPasswordReason = (String) intent.getExtras().getSerializable("SYSTEM_PASSWORD_REASON");

                    if (customer != null) {
                        // switchCustomer is true when the returned customer has the same code as
                        // the one already shown. The repricing question below appears only when it
                        // is false and the document already has positions.
                        boolean switchCustomer = iiCustomer.getCode().equals(customer.get_code());

                        iiCustomer.setCode(customer.get_code());
                        iiCustomer.setText(String.format("%s\n%s", customer.get_name_full(), CommonFunctions.getReadableAddress(customer).trim()));

                        // The five customer discounts replace the head's discounts. The labels
                        // show a null discount as 0, so a customer with only discount 5 shows 5 on
                        // the first label and 0 on the other four.
                        head.set_discount(customer.get_discount());
                        head.set_discount2(customer.get_discount2());
                        head.set_discount3(customer.get_discount3());
                        head.set_discount4(customer.get_discount4());
                        head.set_discount5(customer.get_discount5());

                        // A reason returned from the customer search is kept only when present, so
                        // an earlier reason on the head is not erased by a null.
                        if (systemPasswordReason != null) {
                            head.set_systemPasswordReason(systemPasswordReason);
                        }

                        tvDiscount1.setText(
                                MessageFormat.format(this.activity
                                        .getString(R.string.document_position_discount_percent), String.valueOf(
                                        (customer.get_discount() == null ? BigDecimal.ZERO : customer.get_discount()))));
                        tvDiscount2.setText(
                                MessageFormat.format(this.activity
                                        .getString(R.string.document_position_discount_percent), String.valueOf(
                                        (customer.get_discount2() == null ? BigDecimal.ZERO : customer.get_discount2()))));
                        tvDiscount3.setText(
                                MessageFormat.format(this.activity
                                        .getString(R.string.document_position_discount_percent), String.valueOf(
                                        (customer.get_discount3() == null ? BigDecimal.ZERO : customer.get_discount3()))));
                        tvDiscount4.setText(
                                MessageFormat.format(this.activity
                                        .getString(R.string.document_position_discount_percent), String.valueOf(
                                        (customer.get_discount4() == null ? BigDecimal.ZERO : customer.get_discount4()))));
                        tvDiscount5.setText(
                                MessageFormat.format(this.activity
                                        .getString(R.string.document_position_discount_percent), String.valueOf(
                                        (customer.get_discount5() == null ? BigDecimal.ZERO : customer.get_discount5()))));

                        head.set_customer(customer);
                        db.updateHead(head);

                        _customerBlockageConfirmed = true;

                        if (!db.isDocumentEmpty(head, getActivity()) && !switchCustomer) {
                            if (getActivity() != null)
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.customer_change_price_conditions_title)
                                        .setMessage(R.string.customer_change_price_conditions)
                                        .setNegativeButton(R.string.no, null)
                                        .setPositiveButton(R.string.yes, (dialog, which) -> {
                                            // On yes, every product on the document's positions
                                            // gets its price list recalculated for this head and
                                            // customer and written back. For MALOPRODAJA documents
                                            // the price is replaced with the product's price1.
                                            List<Product> products = db.getProductsFromPosition(head.get_head());
                                            for (Product product : products) {
                                                PriceListTransfer priceList =
                                                        CommonFunctions.getPriceList(head, docInfo, product, null, getContext());
                                                if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.MALOPRODAJA) {
                                                    priceList.set_price(product.get_price1());
                                                }
                                                db.updatePosition(head, product, priceList);
                                            }
                                        }).show();
                        }
                    }
                }

            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE) {
                if (resultCode == Activity.RESULT_OK) {
                    Warehouse stock = (Warehouse) intent.getExtras().getSerializable("WAREHOUSE");
                    if (stock != null) {

                        // if the destination warehouse is the same as the selected warehouse and the settings don't allow this, then throw a message
                        if (stock.get_code().equals(head.get_destinationWarehouseCode())) {
                            // if the setting doesn't allow same issuing and receiving warehouses, then throw an message and return
                            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RECEIVE_WAREHOUSE_CODE, docInfo).getIValue() != 1) {
                                Toast.makeText(getActivity(), getString(R.string.doc_add_info_warehouse_distinct_values_requirement1), Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                // otherwise update the destination warehouse text view and update head data
                                iiDestinationWarehouse.setText("");
                                head.set_destinationWarehouseCode(null);
                                head.set_destinationWarehouseName(null);
                                head.set_destinationWarehouseType(null);
                            }
                        }

                        iiSourceWarehouse.setText(stock.get_nameFull());
                        head.set_sourceWarehouseCode(stock.get_code());
                        head.set_sourceWarehouseType(stock.get_type());
                        head.set_sourceWarehouseName(stock.get_nameFull());
                        db.updateHead(head);
                        // The new source also becomes the warehouse used for stock views.
                        docInfo.set_warehouseForViewStock(stock);
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_COST_UNIT) {
                if (resultCode == RESULT_OK) {
                    if (intent.getExtras() != null) {
                        CostUnit costUnit = (CostUnit) intent.getExtras().getSerializable("COST_UNIT");
                        if (costUnit != null) {
                            changeCostUnit(costUnit);
                        }
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_DEPARTMENT) {
                if (resultCode == RESULT_OK) {
                    if (intent.getExtras() != null) {
                        // The department search returns a Customer under the "CUSTOMER" key, and
                        // changeDepartment stores it as the head's department.
                        Customer costUnit = (Customer) intent.getExtras().getSerializable("CUSTOMER");
                        if (costUnit != null) {
                            changeDepartment(costUnit);
                        }
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE) {
                if (resultCode == Activity.RESULT_OK) {
                    Warehouse stock = (Warehouse) intent.getExtras().getSerializable("WAREHOUSE");
                    if (stock != null) {

                        // if the source warehouse is the same as the selected warehouse and the settings don't allow this, then throw a message
                        if (stock.get_code().equals(head.get_sourceWarehouseCode())) {
                            // if the setting doesn't allow same issuing and receiving warehouses, then throw an message and return
                            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_ISSUE_WAREHOUSE_CODE, docInfo).getIValue() != 1) {
                                Toast.makeText(getActivity(), getString(R.string.doc_add_info_warehouse_distinct_values_requirement1), Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                // otherwise update the source warehouse text view and update head data
                                iiSourceWarehouse.setText("");

                                head.set_sourceWarehouseCode(null);
                                head.set_sourceWarehouseName(null);
                                head.set_sourceWarehouseType(null);
                            }
                        }

                        iiDestinationWarehouse.setText(stock.get_nameFull());

                        head.set_destinationWarehouseCode(stock.get_code());
                        head.set_destinationWarehouseType(stock.get_type());
                        head.set_destinationWarehouseName(stock.get_nameFull());

                        // Without customer selection, the destination warehouse stands in as the
                        // head's customer: a new Customer with the warehouse's code and firm and
                        // type CUSTOMER.
                        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_CUSTOMER_SELECT_ON_WAREHOUSE_TRANSFER, docInfo).getIValue() != 1) {
                            head.set_customer(new Customer());

                            head.get_customer().set_code(stock.get_code());
                            head.get_customer().set_firm(stock.get_firm());
                            head.get_customer().set_type(IFC.TYPES.INFRASTRUCTURE.CUSTOMER);
                        }

                        db.updateHead(head);
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.WAREHOUSE_TRANSFER_DOC_POSITION_LIST) {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null && intent.getExtras() != null) {
                        // The position list hands back its version of the head, which replaces
                        // this one so later saves carry its changes.
                        Head temp = (Head) intent.getExtras().getSerializable("HEAD");
                        if (temp != null) {
                            head = temp;
                        }
                    }
                }

                // Runs for any result code, so closing the position list in any way refreshes the
                // status; above 1 the header is locked and the menu rebuilt.
                head.set_status(db.getHeadStatus(head));
                if (head.get_status() > 1) {
                    CommonFunctions.setViewGroupEnabled(svRoot, false);
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }
        }

        /**
         * Shows the head's five discounts, with null shown as 0; onResume calls it so the labels
         * follow the head after returning from other screens.
         */
        private void setCustomerDiscountViews(Head head) {
            tvDiscount1.setText(
                    MessageFormat.format(this.activity
                            .getString(R.string.document_position_discount_percent), String.valueOf(
                            (head.get_discount() == null ? BigDecimal.ZERO : head.get_discount()))));
            tvDiscount2.setText(
                    MessageFormat.format(this.activity
                            .getString(R.string.document_position_discount_percent), String.valueOf(
                            (head.get_discount2() == null ? BigDecimal.ZERO : head.get_discount2()))));
            tvDiscount3.setText(
                    MessageFormat.format(this.activity
                            .getString(R.string.document_position_discount_percent), String.valueOf(
                            (head.get_discount3() == null ? BigDecimal.ZERO : head.get_discount3()))));
            tvDiscount4.setText(
                    MessageFormat.format(this.activity
                            .getString(R.string.document_position_discount_percent), String.valueOf(
                            (head.get_discount4() == null ? BigDecimal.ZERO : head.get_discount4()))));
            tvDiscount5.setText(
                    MessageFormat.format(this.activity
                            .getString(R.string.document_position_discount_percent), String.valueOf(
                            (head.get_discount5() == null ? BigDecimal.ZERO : head.get_discount5()))));
        }

        /**
         * A missing obligatory value stops everything with its message. A new head is then
         * validated in order (customer when selection is enabled, source warehouse, destination
         * warehouse), filled in and inserted; an existing head is updated only when something
         * changed. Any successful path, including "nothing changed", opens the position list;
         * failures show the collected error in a toast.
         */
        void saveHeadData() {
            boolean success = false;
            String error = "";
            String message = areAllObligatoryValuesFilled();
            if (message == null) {
                if (isInsert) {
                    try {
                        // if all the data is filled in, then save the head and proceed to the position list
                        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_CUSTOMER_SELECT_ON_WAREHOUSE_TRANSFER, docInfo).getIValue() == 1 && head.get_customer() == null) {
                            Toast.makeText(getActivity(), getString(R.string.warehouse_transfer_doc_add_info_select_customer_toast), Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (head.get_sourceWarehouseCode() == null) {
                            Toast.makeText(getActivity(), getString(R.string.warehouse_transfer_doc_add_info_select_issuing_warehouse_toast), Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (head.get_destinationWarehouseCode() == null) {
                            Toast.makeText(getActivity(), getString(R.string.warehouse_transfer_doc_add_info_select_receiving_warehouse_toast), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Without customer selection the head may still have no customer, so an
                        // empty one is created to carry the code set below.
                        if (head.get_customer() == null) {
                            head.set_customer(new Customer());
                        }

                        // With customer selection enabled the chosen customer's code is kept.
                        // Otherwise the customer code becomes the destination warehouse code.
                        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_CUSTOMER_SELECT_ON_WAREHOUSE_TRANSFER, docInfo).getIValue() == 1 && head.get_customer() != null)
                            head.get_customer().set_code(head.get_customer().get_code());
                        else
                            head.get_customer().set_code(head.get_destinationWarehouseCode());

                        head.get_customer().set_firm(head.get_firm());
                        head.get_customer().set_type(IFC.TYPES.INFRASTRUCTURE.CUSTOMER);

                        head.set_notes(iiNote.getText() != null ? iiNote.getText() : "");

                        // The creation date set here is what later makes the activity skip the
                        // customer blockade check for this head.
                        head.set_dTCreation(new Date());
                        head.set_userIdx(docInfo.get_userIdx());

                        // A ParseException from the date text is caught by the surrounding handler
                        // and its message is appended to the save error.
                        if (iiDate.getText() != null && !iiDate.getText().isEmpty()) {
                            head.set_dTAdd1(IFC.DATE_MASK_UI.parse(iiDate.getText()));
                        } else {
                            head.set_dTAdd1(null);
                        }
                        head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
                        head.set_dt2_idd(docInfo.get_dt2Idd());

                        // Head discounts are taken from the customer at insert time; a customer
                        // built above has no discounts, so the head gets whatever a new Customer
                        // holds.
                        head.set_discount(head.get_customer().get_discount());
                        head.set_discount2(head.get_customer().get_discount2());
                        head.set_discount3(head.get_customer().get_discount3());
                        head.set_discount4(head.get_customer().get_discount4());
                        head.set_discount5(head.get_customer().get_discount5());

                        // The system password and email are copied from the customer only when the
                        // head has none, so values already on the head win.
                        if (head.get_systemPassword() == null && head.get_customer().get_systemPassword() != null) {
                            head.set_systemPassword(head.get_customer().get_systemPassword());
                        }

                        if (head.get_email() == null && head.get_customer().get_email() != null) {
                            head.set_email(head.get_customer().get_email());
                        }

                        // insert new head
                        success = db.insertNewHead(docInfo, head);
                        if (success) {
                            isInsert = false;
                        }
                    } catch (Exception exc) {

                        error = getString(R.string.doc_add_info_new_head_save_error) + exc.getMessage();
                    }
                } else {
                    try {
                        // if head is not new, update it only when any of its data changed
                        if ((((!(head.get_notes() == null ? "" : head.get_notes()).equals(iiNote.getText() != null ? iiNote.getText() : "")))
                                || !(head.get_dTAdd1() == null ? "" : IFC.DATE_MASK_UI.format(head.get_dTAdd1()))
                                .equals((iiDate.getText() != null && !iiDate.getText().isEmpty() ? IFC.DATE_MASK_UI.format(IFC.DATE_MASK_UI.parse(iiDate.getText())) : "")))
                                || (head.get_sourceWarehouseCode() != null && !head.get_sourceWarehouseCode().equals(_sourceWarehouseCode))
                                || (head.get_destinationWarehouseCode() != null && !head.get_destinationWarehouseCode().equals(_destinationWarehouseCode))
                                || !CommonFunctions.equals(_costUnitCode, head.get_costUnit())
                        ) {

                            // Only the note needs copying before the update; date, warehouses and
                            // cost unit were already written into the head when they were picked.
                            head.set_notes(iiNote.getText() != null ? iiNote.getText() : "");
                            int sqlResult = db.updateHead(head);

                            if (sqlResult > 0) {
                                success = true;
                            }
                        } else {
                            success = true;
                        }
                    } catch (Exception exc) {
                        error = getString(R.string.doc_add_info_existing_head_save_error) + exc.getMessage();
                    }
                }

                // if everything is well, change the activity
                if (success) {
                    // Started for a result so that onActivityResult receives the head back and
                    // refreshes its status.
                    Intent intent = new Intent(getActivity(), WarehouseTransferDocPositionList.class);
                    intent.putExtra("DOCINFO", docInfo);
                    intent.putExtra("HEAD", head);

                    startActivityForResult(intent, IFC.ACTIVITY_RESULT.WAREHOUSE_TRANSFER_DOC_POSITION_LIST);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.doc_add_info_save_head_error) + error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Returns the message for the first missing obligatory value, with cost unit checked
         * before department, or null when both pass.
         */
        private String areAllObligatoryValuesFilled() {
            // if the cost unit is on and it is obligatory, then check if it's not filled
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.COST_UNIT_OBLIGATORY, docInfo).getIValue() == 1 && head.get_costUnit() == null) {
                return getString(R.string.doc_add_info_cost_unit_obligatory);
            }

            // if the odai deparment is on and it is obligatory, then check if it's not filled
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DEPARTMENT_OBLIGATORY, docInfo).getIValue() == 1
                    && head.get_customerDepartment() == null) {
                return getString(R.string.add_info_department_obligatory);
            }

            return null;
        }

        private void btnCostUnitSearchOnClick() {
            Intent intent = new Intent(getActivity(), SearchCostUnit.class);
            intent.putExtra("DOCINFO", docInfo);
            // The head is passed along with docInfo so that the cost unit search can work from the
            // current header.
            intent.putExtra("HEAD", head);

            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_COST_UNIT);
        }

        private void btnOdaiDepartmentSearchOnClick() {
            if (db == null)
                db = new DbComm(getActivity());

            Intent intent = new Intent(getActivity(), SearchCustomer.class);
            intent.putExtra("DOCINFO", docInfo);
            // Reuses the customer search, with a flag asking it to list only departments; the pick
            // returns under GET_DEPARTMENT.
            intent.putExtra("SHOW_ONLY_DEPARTMENTS", true);

            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_DEPARTMENT);
        }

        /**
         * Sets the head ACTIVE and stores it. The fragment's view is rebuilt only when exactly one
         * row was updated; any other result puts the previous status back in memory, leaving the
         * screen unchanged.
         */
        public void reopenDocument() {
            int currentStatus = head.get_status();
            head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
            int result = db.updateHead(head);
            if (result == 1) {// sql succeeded
                if (getActivity() != null) {
                    ((WarehouseTransferDocAddInfo) getActivity()).recreateFragment(this);
                }
            } else {
                head.set_status(currentStatus);
            }
        }

        public void showDocumentInfo() {
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);
            if (db == null) {
                db = new DbComm(getActivity());
            }
            // Document details are built as a list of strings and handed to the info screen under
            // "DETAILS".
            ArrayList<String> details = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, null);
            intent.putStringArrayListExtra("DETAILS", details);
            startActivity(intent);
        }

        @Override
        public void onResume() {
            super.onResume();

            // Refreshes the discount labels from the head and asks for the menu to be rebuilt, so
            // the contacts item follows the current setting.
            setCustomerDiscountViews(head);

            getActivity().invalidateOptionsMenu();
        }

        /**
         * A cost unit sets both the code and the object on the head, while null clears both.
         * Either way the head is stored at once, so a cleared cost unit is also saved before
         * Continue.
         */
        private void changeCostUnit(CostUnit costUnit) {
            if (costUnit != null) {
                iiCostUnit.setCode(costUnit.get_code());
                iiCostUnit.setText(costUnit.get_name());

                head.set_costUnit(costUnit.get_code());
                head.set_costUnitObject(costUnit);
            } else {
                // the cost unit was deleted
                iiCostUnit.setCode(null);
                iiCostUnit.setText(null);

                head.set_costUnit(null);
                head.set_costUnitObject(null);
            }

            db.updateHead(head);
        }

        /**
         * Its argument, named costUnit, is the department Customer; null clears the department,
         * and the head is stored immediately in both cases.
         */
        private void changeDepartment(Customer costUnit) {
            if (costUnit != null) {
                iiDepartment.setText(costUnit.get_name_full());
                head.set_customerDepartment(costUnit);
            } else {
                iiDepartment.setText(null);
                head.set_customerDepartment(null);
            }

            db.updateHead(head);
        }

        /**
         * Opens the details of the head's current customer; a head without a customer gets a toast
         * instead.
         */
        public void showCustomerDetails() {
            if (head.get_customer() != null) {
                Intent intent = new Intent(getActivity(), CustomerDetails.class);
                intent.putExtra("CUSTOMER", head.get_customer());
                intent.putExtra("DOCINFO", docInfo);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.document_add_info_customer_info_no_customer_selected), Toast.LENGTH_LONG).show();
            }
        }
    }
}
