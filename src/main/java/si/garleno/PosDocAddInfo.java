/*
 * Shows and edits the header of a sales or stock document before the user moves on to its
 * positions: customer, department, warehouses, cost unit, reason, note, expected delivery date and
 * up to five header discounts. The activity hosts one retained fragment under the tag
 * "POS_DOC_ADD_INFO", and every toolbar action finds that fragment by the tag and calls into it. A
 * forward press runs in a fixed order: the customer credit check (with a password override for
 * blocked customers), then a GPS check for open heads, then the mandatory-field and fiscal checks,
 * and finally an insert or update of the head. The positions list then opens with the saved head
 * and DocInfo. Most edits on the form write the head straight to the database through DbComm, and
 * the visibility, editability and validation of fields come from document settings read per
 * DocInfo.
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

import si.garleno.customviews.CustomItemInfoView;
import si.garleno.customviews.CustomItemSpinnerView;
import si.garleno.database.DbComm;
import si.garleno.domain.BlockadeInfo;
import si.garleno.domain.CostUnit;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.DocSettings;
import si.garleno.domain.Head;
import si.garleno.domain.Notes;
import si.garleno.domain.PrintTemplates;
import si.garleno.domain.Product;
import si.garleno.domain.User;
import si.garleno.domain.Warehouse;
import si.garleno.fiscalhr.UtilFiscalHR;
import si.garleno.fiscalsi.UtilFiscalSI;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.DatePickerFragmentSupport;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;

/**
 * Host activity: owns the toolbar, the menu and the credit-blockade password dialog, and leaves
 * data loading and saving to PlaceholderFragment.
 */
public class PosDocAddInfo extends AppCompatActivity {
    /**
     * Set to this activity in onCreate, so the anonymous dialog listeners have a Context for
     * building further dialogs and playing sounds.
     */
    Activity mActivity;

    /*
        SYSTEM PASSWORD REASON - this string is held, when system password is used to continue and this reason is inserted
     */
    String systemPasswordReason = "";

    /**
     * Wraps the context with the app language before the base is attached, so that every resource
     * lookup in this activity uses the chosen locale; MultiDex is installed at the same point.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    /**
     * Sets up the toolbar, adds the fragment and keeps the soft keyboard hidden when the screen
     * opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_doc_add_info);
        mActivity = this;

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            toolbar.inflateMenu(R.menu.pos_doc_add_info);

            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the retained instance, and adding it again would leave two fragments under the
        // same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "POS_DOC_ADD_INFO")
                    .commit();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pos_doc_add_info, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager()
                .findFragmentByTag("POS_DOC_ADD_INFO");
        return true;
    }

    /**
     * Forward never saves directly: it first goes through the customer blockage check. The about,
     * navigation and contacts actions need the fragment's head and do nothing while no fragment is
     * found under the tag.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_forward) {
            checkCustomerBlockageBeforeContinue();
        } else if (id == R.id.action_about) {
            PosDocAddInfo.PlaceholderFragment fragment = (PosDocAddInfo.PlaceholderFragment) getSupportFragmentManager()
                    .findFragmentByTag("POS_DOC_ADD_INFO");
            if (fragment != null) {
                fragment.showDocumentInfo();
            }
        } else if (id == android.R.id.home) {
            // Home returns true here, so it skips the super call that the other branches fall
            // through to.
            onBackPressed();
            return true;
        } else if (id == R.id.action_navigation) {
            PosDocAddInfo.PlaceholderFragment fragment = (PosDocAddInfo.PlaceholderFragment) getSupportFragmentManager()
                    .findFragmentByTag("POS_DOC_ADD_INFO");
            if (fragment != null) {
                CommonFunctions.ShowAlertDialogNavigationToCustomerAddress(this, fragment.head.get_customer());
            }
        } else if (id == R.id.action_customer_contacts) {
            PosDocAddInfo.PlaceholderFragment fragment = (PosDocAddInfo.PlaceholderFragment) getSupportFragmentManager()
                    .findFragmentByTag("POS_DOC_ADD_INFO");
            if (fragment != null) {
                fragment.showCustomerDetails();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Last step of the activity's gate before the fragment's own checks. It reloads the head
     * status from the database and passes the activity's password reason to the head only if the
     * head has no reason yet. For a head with status 1 or lower it needs a GPS fix, either one
     * already present or one obtained through turnGPSOn. If neither succeeds, nothing happens.
     * Heads with a higher status go forward without the GPS step.
     */
    public void continueToPositions(PlaceholderFragment fragment) {
        if (fragment != null) {
            fragment.head.set_status(fragment.db.getHeadStatus(fragment.head));
            if (fragment.head.get_systemPasswordReason() == null) {
                fragment.head.set_systemPasswordReason(systemPasswordReason);
            }
            if (fragment.head.get_status() <= 1) {
                if (fragment.db.checkHeadForGPSFix(fragment.head, fragment.docInfo, null, this)) {
                    fragment.onForwardClick();
                } else if (CommonFunctions.turnGPSOn(this, fragment.db, fragment.docInfo, fragment.head)) {
                    fragment.onForwardClick();
                }
            } else {
                fragment.onForwardClick();
            }
        }
    }

    /**
     * Decides whether the customer needs a credit check before continuing. The check is skipped
     * when the customer was just picked from the search (that screen handles it), when there is no
     * head or customer, or when the head already has a creation date, that is, it was saved
     * before. A null BlockadeInfo or one flagged as an online check leads to no action at all
     * here.
     */
    private void checkCustomerBlockageBeforeContinue() {
        final PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager()
                .findFragmentByTag("POS_DOC_ADD_INFO");
        if (fragment != null) {
            if (fragment._customerBlockageConfirmed || fragment.head == null ||
                    fragment.head.get_customer() == null || fragment.head.get_dTCreation() != null) {
                continueToPositions(fragment);
            } else {
                BlockadeInfo blockadeInfo = checkCreditInfo(fragment.head.get_customer());
                if (blockadeInfo != null) {
                    if (!blockadeInfo.is_onlineCheck()) {
                        if (!blockadeInfo.is_blocked()) {
                            continueToPositions(fragment);
                        }
                        else {
                            // For blocked customers, only the five listed document types offer a
                            // password override. Any other type just shows a toast and stays on
                            // this screen.
                            if ((fragment.docInfo.get_docType() != IFC.TYPES.DOC_TYPES.IZDAJA &&
                                    fragment.docInfo.get_docType() != IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE &&
                                    fragment.docInfo.get_docType() != IFC.TYPES.DOC_TYPES.NAROCILO &&
                                    fragment.docInfo.get_docType() != IFC.TYPES.DOC_TYPES.NAROCILA_ATL &&
                                    fragment.docInfo.get_docType() != IFC.TYPES.DOC_TYPES.MALOPRODAJA)) {
                                Toast.makeText(getApplicationContext(), getString(R.string.credit_policy_info_customer_blocked_offline), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                EditText editText = new EditText(this);

                                // With setting value 1, the customer's debt and limit are added to
                                // the dialog message; a null debt or limit prints as "/".
                                DocSettings setting = fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_CUSTOMER_DEBT_AND_LIMIT_IF_BLOCK_ENABLED, fragment.docInfo);
                                boolean showDebtAndLimit = false;
                                if (setting.getIValue() == 1) {
                                    showDebtAndLimit = true;
                                }
                                String debtAndLimitInfoString = getString(R.string.customer_debt_info) +
                                        (blockadeInfo.get_debt() != null ? blockadeInfo.get_debt().toString() : "/") +
                                        " " + getString(R.string.customer_limit_info) +
                                        (blockadeInfo.get_limit() != null ? blockadeInfo.get_limit().toString() : "/");

                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                LayoutInflater inflater = mActivity.getLayoutInflater();
                                View v = inflater.inflate(R.layout.system_password_alert_dialog_custom_layout, null);
                                TextView title = (TextView) v.findViewById(R.id.system_password_alert_dialog_custom_layout_title);
                                TextView message = (TextView) v.findViewById(R.id.system_password_alert_dialog_custom_layout_message);
                                final EditText password = (EditText) v.findViewById(R.id.system_password_alert_dialog_custom_layout_password);
                                final EditText reason = (EditText) v.findViewById(R.id.system_password_alert_dialog_custom_layout_reason);

                                // Title and message depend on the blockade kind: a general
                                // blockade, or debt greater than limit.
                                title.setText(getResources().getString(
                                        blockadeInfo.is_generalBlockade() ?
                                                R.string.customer_general_blockade_title :
                                                R.string.customer_blocked_debt_greater_than_limit_title
                                ));
                                message.setText(
                                        getResources().getString(
                                                blockadeInfo.is_generalBlockade() ?
                                                        R.string.customer_general_blockade_message :
                                                        R.string.customer_blocked_debt_greater_than_limit_message
                                        ) + (showDebtAndLimit ? ("\n" + debtAndLimitInfoString) : "") +
                                                "\n" +
                                                getResources().getString(R.string.customer_blocked_enter_password_to_continue)
                                );

                                builder.setView(v)
                                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Four passwords are accepted: an entry whose MD5
                                                // matches either of two fixed digests, one accepted
                                                // by checkIfGodModePassword, or the value
                                                // calculateTerminalSettingsPassword gives for 'N'
                                                // with this terminal and user index. All comparisons
                                                // use the trimmed entry.
                                                if (new CommonFunctions().getMd5(password.getText().toString().trim()).equals("MD5_HASH_PLACEHOLDER_1") ||
                                                   (new CommonFunctions().getMd5(password.getText().toString().trim()).equals("MD5_HASH_PLACEHOLDER_2")) ||
                                                    new CommonFunctions().checkIfGodModePassword(password.getText().toString().trim()) ||
                                                    password.getText().toString().trim().equals(new CommonFunctions().calculateTerminalSettingsPassword('N', fragment.docInfo.get_terminalIdx(), fragment.docInfo.get_userIdx(), 0))) {
                                                    // The typed reason is kept in the activity field and
                                                    // reaches the head in continueToPositions only if
                                                    // the head has no reason yet.
                                                    systemPasswordReason = reason.getText().toString();
                                                    continueToPositions(fragment);
                                                } else {
                                                    // On a wrong password, only a sound and a notice
                                                    // appear; the password dialog is already closed, so
                                                    // the user has to press forward again to retry.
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
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                builder.create();
                                builder.show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the fragment or its DocInfo is missing. Otherwise it returns a fresh
     * BlockadeInfo, which is filled from the local database only when the blockade check setting
     * is 1 and the online credit check setting is 0.
     */
    private BlockadeInfo checkCreditInfo(Customer customer) {
        final PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager()
                .findFragmentByTag("POS_DOC_ADD_INFO");

        BlockadeInfo blockadeInfo = new BlockadeInfo();
        if (fragment == null || fragment.docInfo == null) {
            return null;
        }

        DbComm db = new DbComm(this);

        int creditPolicyByCustomerLimitDebt = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CHECK_CUSTOMERS_BLOCKADE, fragment.docInfo).getIValue();
        if (creditPolicyByCustomerLimitDebt == 1 &&
                db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, fragment.docInfo).getIValue() == 0) {
            blockadeInfo = db.isCustomerBlocked(customer);
            if (blockadeInfo.is_success()) {
                // Replaces the stored blocked flag. A customer counts as blocked with a general
                // blockade, or with a negative balance and a non-zero limit. Example: balance -150
                // with limit 1000 is blocked; balance -150 with limit 0, or balance 0 with any
                // limit, is not.
                blockadeInfo.set_blocked(blockadeInfo.is_generalBlockade() || (blockadeInfo.get_saldo().compareTo(BigDecimal.ZERO) == -1 &&
                        blockadeInfo.get_limit().compareTo(BigDecimal.ZERO) != 0));
            }
        }

        return blockadeInfo;
    }

    public class ResponseReceiver extends BroadcastReceiver {
        public static final String ACTION_RESP = "si.GARLENO.MOBOS.intent.action.MESSAGE_PROCESSED";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("GPS_OUTSIDE:", "NOT IMPLEMENTED");
        }
    }

    /**
     * Retained fragment holding the head being edited, its DocInfo and the form views. The
     * snapshot fields taken after loading let saveHeadData skip the database write when nothing
     * changed.
     */
    public static class PlaceholderFragment extends Fragment {
        private ScrollView svRoot;

        private CustomItemInfoView iiCustomer;
        private CustomItemInfoView iiDepartment;
        private CustomItemInfoView iiNote;
        private CustomItemInfoView iiExpectedDate;
        private CustomItemInfoView iiSourceWarehouse;
        private CustomItemInfoView iiDestinationWarehouse;
        private CustomItemInfoView iiCostUnit;
        private TextView tvDiscount1;
        private TextView tvDiscount2;
        private TextView tvDiscount3;
        private TextView tvDiscount4;
        private TextView tvDiscount5;

        private MultiInput multiInput;

        private Activity activity;

        private CustomItemSpinnerView spnReason;
        private LinkedList<AbstractMap.SimpleEntry<String, String>> reasonList;
        private Button btnCancel;
        private Button btnContinue;

        /**
         * True for a head built here and not yet stored; saveHeadData inserts while it is true and
         * updates once an insert has succeeded.
         */
        private Boolean isInsert = false;
        private Head head;
        private DocInfo docInfo;
        DbComm db;
        /**
         * Set after a customer is picked through the search screen, so the next forward press
         * skips the blockade check.
         */
        private boolean _customerBlockageConfirmed = false;
        /**
         * Values of the head as loaded, compared in saveHeadData to detect changes to warehouses,
         * reason and cost unit.
         */
        private String _sourceWarehouseCode;
        private String _destinationWarehouseCode;
        private String _reasonCode;
        private String _costUnitCode;

        /**
         * Retaining the instance keeps head and docInfo across configuration changes. That is why
         * the intent extras "HEAD" and "DOCINFO" are read only while head is still null. The
         * document title goes into the toolbar here, once docInfo is known.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setRetainInstance(true);

            if ( head == null) {
                if (getActivity() != null) {
                    Bundle extras = getActivity().getIntent().getExtras();
                    if (extras != null) {
                        head = (Head) extras.getSerializable("HEAD");
                        docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    }
                }
            }

            if (getActivity() != null && docInfo != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar garlenoToolbar = getActivity().findViewById(R.id.top_toolbar);
                    garlenoToolbar.setTitle(getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
                }
            }
        }

        /**
         * Binds the views and wires their listeners. It creates db, which
         * setHeadDiscountVisibility and the department setting need, so docInfo must already be
         * set by onCreate. Data is filled in later, in onActivityCreated.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_pos_doc_add_info, container, false);

            activity = getActivity();
            db = new DbComm(activity);

            svRoot = view.findViewById(R.id.pos_doc_add_info_root);

            iiCustomer = view.findViewById(R.id.pos_doc_add_info_ii_document_customer);
            tvDiscount1 = view.findViewById(R.id.pos_doc_add_info_tv_head_discount_1);
            tvDiscount2 = view.findViewById(R.id.pos_doc_add_info_tv_head_discount_2);
            tvDiscount3 = view.findViewById(R.id.pos_doc_add_info_tv_head_discount_3);
            tvDiscount4 = view.findViewById(R.id.pos_doc_add_info_tv_head_discount_4);
            tvDiscount5 = view.findViewById(R.id.pos_doc_add_info_tv_head_discount_5);
            iiSourceWarehouse = view.findViewById(R.id.pos_doc_add_info_issuing_warehouse);
            iiDestinationWarehouse = view.findViewById(R.id.pos_doc_add_info_receiving_warehouse);
            iiCostUnit = view.findViewById(R.id.pos_doc_add_info_cost_unit);
            iiDepartment = view.findViewById(R.id.pos_doc_add_info_ii_document_department);
            iiNote = view.findViewById(R.id.pos_doc_add_info_note);
            iiExpectedDate = view.findViewById(R.id.pos_doc_add_info_expected_delivery_date);
            spnReason = view.findViewById(R.id.pos_doc_add_info_tv_reason);
            btnCancel = view.findViewById(R.id.add_info_position_details_btn_cancel);
            btnContinue = view.findViewById(R.id.add_info_position_details_btn_close);

            // Each discount row is hidden when its own show setting is 0; the texts are filled in
            // onResume.
            setHeadDiscountVisibility(tvDiscount1, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_1);
            setHeadDiscountVisibility(tvDiscount2, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_2);
            setHeadDiscountVisibility(tvDiscount3, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_3);
            setHeadDiscountVisibility(tvDiscount4, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_4);
            setHeadDiscountVisibility(tvDiscount5, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_5);

            iiCustomer.setOnClickListener(view1 -> btnSdaiCustSearchOnClick());
            iiCustomer.setOnActionClickedListener(() -> showCustomerDetails());

            iiDepartment.setOnClickListener(view1 -> btnOdaiDepartmentSearchOnClick());
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_DEPARTMENT, docInfo).getIValue() == 0) {
                iiDepartment.setVisibility(View.GONE);
            }

            iiSourceWarehouse.setOnClickListener(view1 -> btnSdaiSourceStockSearchOnClick());
            iiDestinationWarehouse.setOnClickListener(view1 -> btnSdaiDestinationStockSearchOnClick());

            iiExpectedDate.setOnClickListener(view1 -> showDateDialog());
            // The action button on the date field clears the expected date and writes the head at
            // once.
            iiExpectedDate.setOnActionClickedListener(() -> setDtAdd1(null));

            spnReason.setOnClickListener(view1 -> spnReason.performClick());
            // The spinner position is used as an index into reasonList, so the adapter has to keep
            // the list's order; the key goes to the reason code and the value to its text.
            spnReason.setOnItemSelectedListener(itemPosition -> {
                if (reasonList != null) {
                    head.set_reason(reasonList.get(itemPosition).getKey());
                    head.set_reasonText(reasonList.get(itemPosition).getValue());
                }
            });
            // Clears the chosen reason both in the spinner and on the head; the change is stored
            // at the next save.
            spnReason.setOnActionClickedListener(() -> {
                spnReason.clearSelection();
                head.set_reason(null);
                head.set_reasonText(null);
            });

            iiCostUnit.setOnClickListener(view1 -> btnCostUnitSearchOnClick());
            iiCostUnit.setOnClickListener(view1 -> btnCostUnitSearchOnClick());
            iiCostUnit.setOnActionClickedListener(() -> changeCostUnit(null));

            // Opens a free-text editor seeded with the current note. The hint text is not taken as
            // a note. The result is cut to the head-notes column length. The isShowing guard stops
            // a second editor from opening over the first.
            iiNote.setOnClickListener(view1 -> {
                if (multiInput == null || !multiInput.isShowing()) {
                    String defaultText = "";
                    if (iiNote.getText() != null && !iiNote.isHintShown()) {
                        defaultText = iiNote.getText();
                    }
                    multiInput = new MultiInput(requireActivity(), getString(R.string.DocumentNoteHint),
                            defaultText, IFC.COLUMN_LENGTH.HEAD_NOTES, text -> iiNote.setText(CommonFunctions.substringString(text, IFC.COLUMN_LENGTH.HEAD_NOTES)));
                    multiInput.show();
                }
            });

            return view;
        }

        /**
         * Shows the head's five discounts through the percent string pattern; a null discount
         * shows as 0.
         */
        private void setCustomerDiscountViews(Head head) {
            tvDiscount1.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(head.get_discount() == null ? BigDecimal.ZERO : head.get_discount())));
            tvDiscount2.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(head.get_discount2() == null ? BigDecimal.ZERO : head.get_discount2())));
            tvDiscount3.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(head.get_discount3() == null ? BigDecimal.ZERO : head.get_discount3())));
            tvDiscount4.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(head.get_discount4() == null ? BigDecimal.ZERO : head.get_discount4())));
            tvDiscount5.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(head.get_discount5() == null ? BigDecimal.ZERO : head.get_discount5())));
        }

        /**
         * Hides the given discount view when the given document setting is 0 and leaves its
         * visibility unchanged otherwise.
         */
        private void setHeadDiscountVisibility(TextView discountView, int showRabateSettingId) {
            DocSettings settings = db.getDocSetting(showRabateSettingId, docInfo);
            if (settings.getIValue() == 0) {
                discountView.setVisibility(View.GONE);
            }
        }

        /**
         * Fills the form from the head, or builds a new head when none was passed. It then takes
         * the change snapshots, applies the edit permissions from settings and wires the buttons.
         * Because the snapshots are taken after loading, anything set here counts as unchanged at
         * the first save.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // A date picker that survives recreation still points at the listener of the old
            // fragment instance; rebinding it to mOds sends the chosen date to this one.
            if (getActivity().getSupportFragmentManager() != null) {
                DatePickerFragmentSupport dpf = (DatePickerFragmentSupport) getActivity().getSupportFragmentManager().findFragmentByTag("datePicker");
                if (dpf != null) {
                    dpf.setListener(mOds);
                }
            }

            // IZDAJA shows only the source warehouse, PREVZEM only the destination, and every
            // other type shows both. The later default-warehouse lookup and the save check both
            // read this visibility.
            if (docInfo.get_docType() != IFC.TYPES.DOC_TYPES.IZDAJA && docInfo.get_docType() != IFC.TYPES.DOC_TYPES.PREVZEM) {
                iiSourceWarehouse.setVisibility(View.VISIBLE);
                iiDestinationWarehouse.setVisibility(View.VISIBLE);
            } else if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.IZDAJA) {
                iiSourceWarehouse.setVisibility(View.VISIBLE);
                iiDestinationWarehouse.setVisibility(View.GONE);
            } else if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM) {
                iiSourceWarehouse.setVisibility(View.GONE);
                iiDestinationWarehouse.setVisibility(View.VISIBLE);
            }

            //fill spnReason
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.REASON_ON_HEAD_INPUT_ENABLED, docInfo).getIValue() == 0) {
                spnReason.setVisibility(View.GONE);
            } else {
                fillReasons();
            }

            //check head
            if (head != null) {
                // The status is reloaded from the database, since the copy passed in the intent
                // may be out of date.
                head.set_status(db.getHeadStatus(head));
                if (getActivity() != null && docInfo != null) {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        GarlenoToolbar garlenoToolbar = getActivity().findViewById(R.id.top_toolbar);
                        garlenoToolbar.setSubtitle(getActivity().findViewById(R.id.toolbar_subtitle), head != null ? head.get_head() : getString(R.string.doc_add_info_toolbar_empty_head_title));
                    }
                }
                if (head.get_customer() != null) {
                    iiCustomer.setCode(head.get_customer().get_code());
                    iiCustomer.setText(String.format("%s\n%s", head.get_customer().get_name_full().trim(), CommonFunctions.getReadableAddress(head.get_customer()).trim()));
                }
                if (head.get_customerDepartment() != null && head.get_customerDepartment().get_name_full() != null) {
                    iiDepartment.setText(head.get_customerDepartment().get_name_full());
                }
                iiNote.setText(head.get_notes());
                // Warehouse names are looked up again from code, firm and type rather than trusted
                // from the passed head.
                head.set_sourceWarehouseName(db.getNameFromCustomerCode(head.get_sourceWarehouseCode(), head.get_firm(), head.get_sourceWarehouseType()));
                head.set_destinationWarehouseName(db.getNameFromCustomerCode(head.get_destinationWarehouseCode(), head.get_firm(), head.get_destinationWarehouseType()));
                iiSourceWarehouse.setText(head.get_sourceWarehouseName());
                iiDestinationWarehouse.setText(head.get_destinationWarehouseName());

                if (head.get_dTAdd1() != null) {
                    iiExpectedDate.setText(IFC.DATE_MASK_UI.format(head.get_dTAdd1()));
                } else {
                    // With no date on the head, the default date from the settings is shown and
                    // then parsed back with DATE_MASK_UI. An empty or unparsable text leaves the
                    // date null.
                    DbComm db = new DbComm(getActivity());
                    iiExpectedDate.setText(db.getExpectedDeliveryDateDependingOnSettings(docInfo, IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT));

                    try {
                        head.set_dTAdd1(iiExpectedDate.getText() == null || iiExpectedDate.getText().isEmpty() ? null : IFC.DATE_MASK_UI.parse(iiExpectedDate.getText()));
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
            }
            else {  //create new head
                // A new head gets its next local and ERP numbers, its head id derived from the
                // next number, and the document type, firm and user of the DocInfo. It is only
                // held in memory until saveHeadData inserts it.
                head = new Head();
                head.set_nextId(db.getNextDocNumber(docInfo));
                head.set_nextErpId(db.getNextErpDocNumber(docInfo));
                head.set_head(db.getNewHead(docInfo, head.get_nextId()));
                head.set_erpDocIdd(docInfo.get_erpDocIdd());
                head.set_docType(docInfo.get_docType());
                head.set_firm(docInfo.get_firm());
                head.set_userIdx(docInfo.get_userIdx());
                if (getActivity() != null && docInfo != null) {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        GarlenoToolbar garlenoToolbar = getActivity().findViewById(R.id.top_toolbar);
                        garlenoToolbar.setSubtitle(getActivity().findViewById(R.id.toolbar_subtitle), head != null ? head.get_head() : getString(R.string.doc_add_info_toolbar_empty_head_title));
                    }
                }
                iiExpectedDate.setText(db.getExpectedDeliveryDateDependingOnSettings(docInfo, IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT));

                try {
                    head.set_dTAdd1(iiExpectedDate.getText() == null || iiExpectedDate.getText().isEmpty() ? null : IFC.DATE_MASK_UI.parse(iiExpectedDate.getText()));
                } catch (ParseException e) {
                    head.set_dTAdd1(null);
                }

                // Default warehouses are looked up only for visible fields, so a PREVZEM head gets
                // no default source and an IZDAJA head no default destination.
                if (iiSourceWarehouse.getVisibility() == View.VISIBLE) {
                    Warehouse warehouse = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE, head, docInfo, getActivity());
                    if (warehouse != null && warehouse.get_code() != null) {
                        head.set_sourceWarehouseCode(warehouse.get_code());
                        head.set_sourceWarehouseType(warehouse.get_type());
                        head.set_sourceWarehouseName(warehouse.get_nameFull());
                        iiSourceWarehouse.setText(warehouse.get_nameFull());
                    }
                }
                if (iiDestinationWarehouse.getVisibility() == View.VISIBLE) {
                    Warehouse warehouse = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION, head, docInfo, getActivity());
                    if (warehouse != null && warehouse.get_code() != null) {
                        head.set_destinationWarehouseCode(warehouse.get_code());
                        head.set_destinationWarehouseType(warehouse.get_type());
                        head.set_destinationWarehouseName(warehouse.get_nameFull());
                        iiDestinationWarehouse.setText(warehouse.get_nameFull());
                    }
                }

                // The customer tied to the user and document takes precedence. Failing that, the
                // customer code in the DEFAULT_CUSTOMER_ON_DOCUMENT setting is used, if it is
                // non-blank and found for the firm.
                Customer customer = db.getCustomerForUserAndDocument(docInfo);
                if (customer != null) {
                    head.set_customer(customer);
                    iiCustomer.setCode(head.get_customer().get_code());
                    iiCustomer.setText(String.format("%s\n%s", head.get_customer().get_name_full().trim(), CommonFunctions.getReadableAddress(head.get_customer()).trim()));
                } else {
                    DocSettings docSettings = db.getDocSetting(IFC.TYPES.DOCSETTINGS.DEFAULT_CUSTOMER_ON_DOCUMENT, docInfo);
                    if (docSettings != null && docSettings.getCValue() != null && !docSettings.getCValue().trim().isEmpty()) {
                        Customer temp = db.getCustomer(docSettings.getCValue(), docInfo.get_firm(), null);
                        if (temp != null) {
                            head.set_customer(temp);
                            iiCustomer.setCode(head.get_customer().get_code());
                            iiCustomer.setText(String.format("%s\n%s", head.get_customer().get_name_full().trim(), CommonFunctions.getReadableAddress(head.get_customer()).trim()));
                        }
                    }
                }

                isInsert = true;
            }

            _sourceWarehouseCode = head.get_sourceWarehouseCode();
            _destinationWarehouseCode = head.get_destinationWarehouseCode();
            _reasonCode = head.get_reason();
            _costUnitCode = head.get_costUnit();

            // The source warehouse also drives stock views opened with this DocInfo; only its code
            // is set on the placeholder Warehouse.
            if (head != null && head.get_sourceWarehouseCode() != null) {
                // set warehouse for view of stock
                Warehouse temp = new Warehouse();
                temp.set_code(head.get_sourceWarehouseCode());
                docInfo.set_warehouseForViewStock(temp);
            }

            // Puts the spinner on the head's stored reason by matching keys; if no key matches,
            // the spinner stays unselected.
            if (reasonList != null && head.get_reason() != null) {
                for (int j = 0; j < reasonList.size(); j++) {
                    if (head.get_reason().equals(reasonList.get(j).getKey())) {
                        spnReason.setSelection(j);
                        break;
                    }
                }
            }

            // Warehouse fields can be changed only when their setting is exactly 1; any other
            // value disables them.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_ISSUE_WAREHOUSE_CODE, docInfo).getIValue() != 1) {
                iiSourceWarehouse.setEnabled(false);
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RECEIVE_WAREHOUSE_CODE, docInfo).getIValue() != 1) {
                iiDestinationWarehouse.setEnabled(false);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_COST_UNIT, docInfo).getIValue() == 0) {
                iiCostUnit.setVisibility(View.GONE);
            }

            // A status above 1 disables the whole form, so the head can be viewed but not edited.
            if (head.get_status() != null && head.get_status() > 1) {
                CommonFunctions.setViewGroupEnabled(svRoot, false);
            }

            btnCancel.setOnClickListener(view -> requireActivity().onBackPressed());
            // The bottom button follows the same path as the forward menu action, credit check
            // included.
            btnContinue.setOnClickListener(view -> ((PosDocAddInfo)requireActivity()).checkCustomerBlockageBeforeContinue());

            // Picks one of the stored notes and adds it to the existing note text, on a new line
            // when the note is not empty. Nothing opens when no notes are stored.
            iiNote.setOnActionClickedListener(() -> {
                if (multiInput == null || !multiInput.isShowing()) {
                    String defaultText = "";
                    if (iiNote.getText() != null && !iiNote.isHintShown()) {
                        defaultText = iiNote.getText();
                    }
                    List<Notes> notes = db.getNotes(true);
                    if (notes != null && notes.size() > 0) {
                        multiInput = new MultiInput(requireActivity(), getString(R.string.capture_signature_input_name_hint), notes, (MultiInput.OnConfirmTextClickListener) text -> {
                           if (iiNote.getText() == null || iiNote.getText().equals("")) {
                                iiNote.setText(text);
                            } else {
                                iiNote.setText(iiNote.getText() + "\n" + text);
                            }
                        });
                        multiInput.show();
                    }
                }
            });
        }

        /**
         * Refreshes the discount texts on each return to this screen, for example after the
         * positions list has handed back an updated head.
         */
        @Override
        public void onResume() {
            super.onResume();
            setCustomerDiscountViews(head);
        }

        /**
         * The adapter renders each SimpleEntry through its toString. reasonList is kept because
         * spinner positions map back to its entries.
         */
        private void fillReasons() {
            reasonList = db.getReasons(docInfo);
            ArrayAdapter<Object> reasonAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, reasonList.toArray());
            spnReason.setItems(reasonAdapter);
        }


//        SEARCH ACTIVITY FOR CUSTOMER
        private void btnSdaiCustSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }
            final Intent intent = new Intent(getActivity(), SearchCustomer.class);
            intent.putExtra("DOCINFO", docInfo);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_CUSTOMER);
        }

//        SEARCH ACTIVITY FOR CUSTOMER DEPARTMENT
        private void btnOdaiDepartmentSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }
            final Intent intent = new Intent(getActivity(), SearchCustomer.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("SHOW_ONLY_DEPARTMENTS", true);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_DEPARTMENT);
        }

        private void btnSdaiSourceStockSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }

            // Warehouse search opens only while the document has no positions. Otherwise a warning
            // toast is shown, when the activity is still attached.
            if (db.isDocumentEmpty(head, getActivity())) { // warehouse can only change while the document is empty
                final Intent intent = new Intent(getActivity(), SearchWarehouse.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("WAREHOUSE_TYPE", IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE);
            } else if (getActivity() != null)
                Toast.makeText(getActivity(), getString(R.string.doc_add_info_change_source_warehouse_warning), Toast.LENGTH_LONG).show();
        }

        private void btnSdaiDestinationStockSearchOnClick() {
            if (db == null) {
                db = new DbComm(getActivity());
            }

            if (db.isDocumentEmpty(head, getActivity())) { // warehouse can only change while the document is empty
                final Intent intent = new Intent(getActivity(), SearchWarehouse.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("WAREHOUSE_TYPE", IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE);
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.doc_add_info_change_destination_warehouse_warning), Toast.LENGTH_LONG).show();
            }
        }

//        RESPONSE TO SEARCH ACTIVITIES
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (requestCode == IFC.ACTIVITY_RESULT.GET_CUSTOMER) {
                if (resultCode == Activity.RESULT_OK) {
                    Customer customer = (Customer) intent.getExtras().getSerializable("CUSTOMER");
                    String systemPasswordReason = (String) intent.getExtras().getSerializable("SYSTEM_PASSWORD_REASON");
                    if (customer != null) {
                        // True when the picked customer has the same code as the one already
                        // shown; only a different customer leads to the repricing question below.
                        boolean switchCustomer = iiCustomer.getCode().equals(customer.get_code());
                        iiCustomer.setCode(customer.get_code());
                        iiCustomer.setText(String.format("%s\n%s", customer.get_name_full().trim(), CommonFunctions.getReadableAddress(customer).trim()));
                        head.set_customer(customer);
                        // The customer's five discounts replace the head discounts, and the texts
                        // below show them right away.
                        head.set_discount(customer.get_discount());
                        head.set_discount2(customer.get_discount2());
                        head.set_discount3(customer.get_discount3());
                        head.set_discount4(customer.get_discount4());
                        head.set_discount5(customer.get_discount5());
                        if (systemPasswordReason != null) {
                            head.set_systemPasswordReason(systemPasswordReason);
                        }
                        tvDiscount1.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(customer.get_discount() == null ? BigDecimal.ZERO : customer.get_discount())));
                        tvDiscount2.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(customer.get_discount2() == null ? BigDecimal.ZERO : customer.get_discount2())));
                        tvDiscount3.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(customer.get_discount3() == null ? BigDecimal.ZERO : customer.get_discount3())));
                        tvDiscount4.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(customer.get_discount4() == null ? BigDecimal.ZERO : customer.get_discount4())));
                        tvDiscount5.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent), String.valueOf(customer.get_discount5() == null ? BigDecimal.ZERO : customer.get_discount5())));

                        db.updateHead(head);

                        // The search screen has already handled the credit check for this
                        // customer, so forward will not repeat it.
                        _customerBlockageConfirmed = true;

                        // check for changing price conditions
                        if (!db.isDocumentEmpty(head, getActivity())) {
                            if (!switchCustomer) {
                                if (getActivity() != null) {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.customer_change_price_conditions_title)
                                            .setMessage(R.string.customer_change_price_conditions)
                                            .setNegativeButton(R.string.no, null)
                                            .setPositiveButton(R.string.yes, (dialog, which) -> {
                                                List<Product> products = db.getProductsFromPosition(head.get_head());
                                                for (Product product : products) {
                                                    PriceListTransfer priceList = CommonFunctions.getPriceList(head, docInfo, product, null, getContext());

                                                    if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.MALOPRODAJA) {
                                                        priceList.set_price(product.get_price1());
                                                    }

                                                    db.updatePosition(head, product, priceList);
                                                }
                                            })
                                            .show();
                                }
                            }
                        }
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_COST_UNIT) {
                if (resultCode == Activity.RESULT_OK && intent.getExtras() != null) {
                    CostUnit costUnit = (CostUnit) intent.getExtras().getSerializable("COST_UNIT");
                    if (costUnit != null) {
                        changeCostUnit(costUnit);
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_DEPARTMENT) {
                if (resultCode == Activity.RESULT_OK && intent.getExtras() != null) {
                    Customer customer = (Customer) intent.getExtras().getSerializable("CUSTOMER");
                    if (customer != null) {
                        iiDepartment.setText(customer.get_name_full());
                        head.set_customerDepartment(customer);
                        db.updateHead(head);
                    }
                }
            }

//        RESPONSE TO SEARCH ACTIVITY FOR WAREHOUSE (ISSUING)
            else if (requestCode == IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE) {
                if (resultCode == Activity.RESULT_OK) {
                    Warehouse sourceWarehouse = (Warehouse) intent.getExtras().getSerializable("WAREHOUSE");
                    if (sourceWarehouse != null) {
                        // Picking as source the warehouse that is already the destination clears
                        // the destination, so the two never hold the same code.
                        if (sourceWarehouse.get_code().equals(head.get_destinationWarehouseCode())) {
                            iiDestinationWarehouse.setText("");
                            head.set_destinationWarehouseCode(null);
                            head.set_destinationWarehouseName(null);
                            head.set_destinationWarehouseType(null);
                        }
                        iiSourceWarehouse.setText(sourceWarehouse.get_nameFull());
                        head.set_sourceWarehouseCode(sourceWarehouse.get_code());
                        head.set_sourceWarehouseType(sourceWarehouse.get_type());
                        head.set_sourceWarehouseName(sourceWarehouse.get_nameFull());
                        db.updateHead(head);

                        // set warehouse for view of stock
                        docInfo.set_warehouseForViewStock(sourceWarehouse);
                    }
                }
            }

//        RESPONSE TO SEARCH ACTIVITY FOR WAREHOUSE (RECEIVING)
            else if (requestCode == IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE) {
                if (resultCode == Activity.RESULT_OK) {
                    Warehouse destinationWarehouse = (Warehouse) intent.getExtras().getSerializable("WAREHOUSE");
                    if (destinationWarehouse != null) {
                        // The same rule the other way round: picking the current source as
                        // destination clears the source. Unlike the source branch, the stock view
                        // warehouse stays unchanged.
                        if (destinationWarehouse.get_code().equals(head.get_sourceWarehouseCode())) {
                            iiSourceWarehouse.setText("");
                            head.set_sourceWarehouseCode(null);
                            head.set_sourceWarehouseName(null);
                            head.set_sourceWarehouseType(null);
                        }
                        iiDestinationWarehouse.setText(destinationWarehouse.get_nameFull());
                        head.set_destinationWarehouseCode(destinationWarehouse.get_code());
                        head.set_destinationWarehouseType(destinationWarehouse.get_type());
                        head.set_destinationWarehouseName(destinationWarehouse.get_nameFull());
                        db.updateHead(head);
                    }
                }
            }

            else if (requestCode == IFC.ACTIVITY_RESULT.POS_DOC_POSITION_LIST) {
                // The head handed back by the positions list replaces the local one. The status is
                // refreshed whatever the result code is, and a status above 1 locks the form.
                if (resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {
                    Head temp = (Head) intent.getExtras().getSerializable("HEAD");
                    if (temp != null) {
                        head = temp;
                    }
                }

                head.set_status(db.getHeadStatus(head));
                if (head.get_status() > 1) {
                    CommonFunctions.setViewGroupEnabled(svRoot, false);
                }
            }
        }

        /**
         * Runs the mandatory-field check, then the fiscal checks, then saves. The SI fiscal
         * setting is tested first, so the HR checks run only when SI fiscalisation is off. Each
         * fiscal path needs valid certificate data, a valid tax number for the user and at least
         * one print template before saveHeadData runs. On any failure a dialog or toast is shown
         * and nothing is saved.
         */
        private void onForwardClick() {
            String obligatoryValuesMessage = areAllObligatoryValuesFilled();
            if (obligatoryValuesMessage == null) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1) {
                    User user = db.getUser(docInfo.get_userIdx());
                    if (!UtilFiscalSI.isCertDataValid(getActivity())) {
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.fiscal_si_no_cert_data_title)
                                .setMessage(R.string.fiscal_si_no_cert_data_message)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.set, (dialog, which) -> {
                                    Intent intent = new Intent(getActivity(), SettingsFiscalActivityDetailsSI.class);
                                    intent.putExtra("SETTINGS_SET_ID", CommonFunctions.PreferencesGetInt(getActivity(), "SELECTED_CONNECTION_SETTINGS_ID", -1));
                                    // The settings screen is started in a new task with
                                    // single-top, using the id of the connection settings set
                                    // stored in preferences, or -1 when none is stored.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                })
                                .show();
                    } else if (user == null || !UtilFiscalSI.isUserTaxNumberValid(user.get_taxNumber())) {
                        CommonFunctions.ShowAlertDialogMissingTaxNumber(getActivity());
                    } else {
                        List<PrintTemplates> tempPT;
                        if ((tempPT = db.getPrintTemplates(docInfo, head)) != null && tempPT.size() > 0) {
                            saveHeadData();
                        } else {
                            CommonFunctions.ShowAlertDialogMissingPrintTemplate(getActivity());
                        }
                    }
                } else if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1) {
                    User user = db.getUser(docInfo.get_userIdx());
                    if (!UtilFiscalHR.isCertDataValid(getActivity())) {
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
                    } else if (user == null || !UtilFiscalHR.isUserTaxNumberValid(user.get_taxNumber())) {
                        CommonFunctions.ShowAlertDialogUserTaxNumberMissing(getActivity());
                    } else {
                        List<PrintTemplates> tempPT;
                        if ((tempPT = db.getPrintTemplates(docInfo, head)) != null && tempPT.size() > 0) {
                            saveHeadData();
                        } else {
                            CommonFunctions.ShowAlertDialogHrNoPrintTemplate(getActivity());
                        }
                    }
                } else {
                    saveHeadData();
                }
            } else {
                Toast.makeText(getActivity(), obligatoryValuesMessage, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Returns the message for the first missing mandatory value, checking the cost unit before
         * the department, or null when both rules pass.
         */
        private String areAllObligatoryValuesFilled() {
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.COST_UNIT_OBLIGATORY, docInfo).getIValue() == 1 &&
                    head.get_costUnit() == null) {
                return getString(R.string.doc_add_info_cost_unit_obligatory);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DEPARTMENT_OBLIGATORY, docInfo).getIValue() == 1 &&
                    head.get_customerDepartment() == null) {
                return getString(R.string.add_info_department_obligatory);
            }

            return null;
        }

        /**
         * The head goes along with the DocInfo; the chosen unit comes back as GET_COST_UNIT.
         */
        private void btnCostUnitSearchOnClick() {
            final Intent costUnitIntent = new Intent(getActivity(), SearchCostUnit.class);
            costUnitIntent.putExtra("DOCINFO", docInfo);
            costUnitIntent.putExtra("HEAD", head);
            startActivityForResult(costUnitIntent, IFC.ACTIVITY_RESULT.GET_COST_UNIT);
        }

        /**
         * Inserts a new head or updates an existing one, then opens the positions list. On insert
         * a customer is required, and so is a source warehouse when that field is visible. The
         * date comes from the field text, so an unparsable date fails the save with the exception
         * message. After a successful insert isInsert turns false, so the next forward press takes
         * the update path.
         */
        private void saveHeadData() {
            boolean success = false;
            String error = "";
            if (isInsert) {
                try {
                    if (head.get_customer() == null) {
                        Toast.makeText(getActivity(), getString(R.string.pos_doc_add_info_select_customer_toast), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (iiSourceWarehouse.getVisibility() == View.VISIBLE) {
                        if (head.get_sourceWarehouseCode() == null) {
                            Toast.makeText(getActivity(), getString(R.string.pos_doc_add_info_select_source_warehouse_toast), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    head.set_notes(iiNote.getText() != null ? iiNote.getText() : "");
                    head.set_dTCreation(new Date());
                    head.set_userIdx(docInfo.get_userIdx());
                    head.set_dTAdd1(iiExpectedDate.getText() == null || iiExpectedDate.getText().isEmpty() ? null : IFC.DATE_MASK_UI.parse(iiExpectedDate.getText()));
                    head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
                    head.set_dt2_idd(docInfo.get_dt2Idd());
                    // On insert, the head discounts are always reset from the customer, replacing
                    // any values set earlier.
                    head.set_discount(head.get_customer().get_discount());
                    head.set_discount2(head.get_customer().get_discount2());
                    head.set_discount3(head.get_customer().get_discount3());
                    head.set_discount4(head.get_customer().get_discount4());
                    head.set_discount5(head.get_customer().get_discount5());

                    // The customer's system password and email fill the head only where the head
                    // has none yet.
                    if (head.get_systemPassword() == null && head.get_customer().get_systemPassword() != null) {
                        head.set_systemPassword(head.get_customer().get_systemPassword());
                    }

                    if (head.get_email() == null && head.get_customer().get_email() != null) {
                        head.set_email(head.get_customer().get_email());
                    }

                    success = db.insertNewHead(docInfo, head);

                    if (success) {
                        isInsert = false;
                    }
                } catch (Exception exc) {
                    error = getString(R.string.doc_add_info_new_head_save_error) + exc.getMessage();
                    success = false;
                }
            } else {
                try {
                    // The update is skipped when nothing changed. The note text must match, and
                    // the date is compared after a parse and re-format with DATE_MASK_UI, so typed
                    // and stored forms of the same day match. Null warehouse codes count as
                    // unchanged. Reason and cost unit are compared null-safely with their
                    // snapshots.
                    if ((head.get_notes() == null ? "" : head.get_notes()).equals(iiNote.getText() != null ? iiNote.getText() : "") &&
                            (head.get_dTAdd1() == null ? "" : IFC.DATE_MASK_UI.format(head.get_dTAdd1())).equals(
                                    iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty() ? IFC.DATE_MASK_UI.format(IFC.DATE_MASK_UI.parse(iiExpectedDate.getText())) : "") &&
                            (head.get_sourceWarehouseCode() == null || head.get_sourceWarehouseCode().equals(_sourceWarehouseCode)) &&
                            (head.get_destinationWarehouseCode() == null || head.get_destinationWarehouseCode().equals(_destinationWarehouseCode)) &&
                            (CommonFunctions.equals(_reasonCode, head.get_reason())) &&
                            (CommonFunctions.equals(_costUnitCode, head.get_costUnit()))
                            ) {
                        success = true;
                    } else {
                        head.set_notes(iiNote.getText() != null ? iiNote.getText() : "");
                        // A changed head counts as saved only when at least one row was updated.
                        int rowsUpdated = db.updateHead(head);
                        if (rowsUpdated > 0) {
                            success = true;
                        }
                    }
                } catch (Exception exc) {
                    error = getString(R.string.doc_add_info_existing_head_save_error) + exc.getMessage();
                    success = false;
                }
            }

            if (success) {
                // The customer's default assortment is loaded here so the positions list has it;
                // the list's result comes back as POS_DOC_POSITION_LIST.
                head.get_customer().set_defaultAssortment(db.getDefaultAssortmentForCustomer(head.get_customer().get_code(), head.get_customer().get_firm(), head.get_customer().get_type(), docInfo));

                final Intent posDocPositionList = new Intent(getActivity(), PosDocPositionList.class);
                posDocPositionList.putExtra("DOCINFO", docInfo);
                posDocPositionList.putExtra("HEAD", head);
                startActivityForResult(posDocPositionList, IFC.ACTIVITY_RESULT.POS_DOC_POSITION_LIST);
            } else {
                Toast.makeText(getActivity(), getString(R.string.doc_add_info_save_head_error) + error, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Opens the date picker at the date in the field. If the field is empty or does not parse
         * as dd.MM.yyyy, the parse error is logged and the picker starts at today.
         */
        private void showDateDialog() {
            Calendar newCalendar = Calendar.getInstance();

            if (iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty()) {
                try {
                    Date date = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(iiExpectedDate.getText());
                    newCalendar.setTime(date);
                } catch (ParseException exc) {
                    Log.e("SDAddInfo.showDateDi", exc.getMessage());
                }
            }

            DialogFragment newFragment = DatePickerFragmentSupport.newInstance(mOds, newCalendar);
            newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        }

        /**
         * Shared date listener, also rebound to a surviving picker in onActivityCreated.
         */
        private DatePickerDialog.OnDateSetListener mOds = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.set(year, monthOfYear, dayOfMonth);
                Date setDate = tempCalendar.getTime();
                // A day before today, by date part only, is rejected with a toast unless the
                // setting allowing past delivery dates is 1.
                if (CommonFunctions.compareDatePart(setDate, new Date()) < 0 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_EXPECTED_DELIVERY_DATE, docInfo).getIValue() != 1) {
                    Toast.makeText(view.getContext(), getString(R.string.validate_delivery_date_invalid_date), Toast.LENGTH_SHORT).show();
                } else {
                    // The month from the picker is zero-based, hence the +1. The text has no zero
                    // padding: day 5 in month index 2 becomes "5.3." plus the year, which
                    // dd.MM.yyyy still parses on save.
                    iiExpectedDate.setText(String.format("%s.%s.%s", String.valueOf(dayOfMonth), String.valueOf(monthOfYear + 1), String.valueOf(year)));
                    PosDocAddInfo.PlaceholderFragment.this.setDtAdd1(setDate);
                }
            }
        };

        /**
         * Sets or clears the expected date on both the field and the head and writes the head at
         * once. A null date empties the field.
         */
        private void setDtAdd1(Date dtAdd1) {
            if (dtAdd1 == null) {
                iiExpectedDate.setText("");
            } else {
                iiExpectedDate.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(dtAdd1));
            }
            head.set_dTAdd1(dtAdd1);
            db.updateHead(head);
        }

        /**
         * Shows the detail lines CommonFunctions builds for this document and head, creating db
         * first if it is still missing.
         */
        public void showDocumentInfo() {
            final Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);

            if (db == null) {
                db = new DbComm(getActivity());
            }

            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, null);
            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);
        }

        /**
         * Sets or, with null, clears the cost unit code and object on both field and head, then
         * writes the head.
         */
        private void changeCostUnit(CostUnit costUnit) {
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
         * Opens the details of the head's customer, or shows a toast when no customer is chosen
         * yet.
         */
        public void showCustomerDetails() {
            if (head.get_customer() != null) {
                final Intent intent = new Intent(getActivity(), CustomerDetails.class);
                intent.putExtra("CUSTOMER", head.get_customer());
                intent.putExtra("DOCINFO", docInfo);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.document_add_info_customer_info_no_customer_selected), Toast.LENGTH_LONG).show();
            }
        }
    }
}
