package si.garleno;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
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
import si.garleno.domain.PrintTemplates;
import si.garleno.domain.User;
import si.garleno.domain.Warehouse;
import si.garleno.fiscalhr.UtilFiscalHR;
import si.garleno.fiscalsi.UtilFiscalSI;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.DatePickerFragmentSupport;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.MultiInput;

/**
 * Header data of a sale document (types 10001 and 10003). SaleDocList opens it with DOCINFO for a
 * new document, or with HEAD and DOCINFO for an existing one. Continue stores the head and opens
 * SaleDocPositionList with request code 10; the position list gives DOCINFO and HEAD back.
 */
public class SaleDocAddInfo extends AppCompatActivity {

    /**
     * The reason typed in the system password dialog; it is stored on the head when the user
     * continues past a blocked customer.
     */
    String systemPasswordReason = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_doc_add_info);

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.sale_doc_add_info);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "SALE_DOC_ADD_INFO")
                    .commit();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sale_doc_add_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SALE_DOC_ADD_INFO");

        if (id == R.id.action_forward) {
            checkCustomerBlockageBeforeContinue();
        } else if (id == R.id.action_about) {
            if (fragment != null) {
                fragment.showDocumentInfo();
            }
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_navigation) {
            if (fragment != null && fragment.head != null) {
                CommonFunctions.ShowAlertDialogNavigationToCustomerAddress(this, fragment.head.get_customer());
            }
        } else if (id == R.id.action_customer_contacts) {
            if (fragment != null) {
                fragment.showCustomerDetails();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A document still open (status 1 or lower) asks for the GPS fix its settings need before the
     * head is stored; a closed one opens its positions at once.
     */
    public void continueToPositions(PlaceholderFragment fragment) {
        if (fragment != null) {
            if (!fragment.isInsert) {
                fragment.head.set_status(fragment.db.getHeadStatus(fragment.head));
            }
            if (fragment.head.get_systemPasswordReason() == null) {
                fragment.head.set_systemPasswordReason(systemPasswordReason);
            }
            if (fragment.head.get_status() == null || fragment.head.get_status() <= 1) {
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
     * The offline credit policy (doc settings 15043 on, 15097 off) is checked once for a new head
     * with a customer. A blocked customer stops the sale (10003) unless a system password is
     * entered; other document types get the message and stop, without a password.
     */
    private void checkCustomerBlockageBeforeContinue() {
        final PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SALE_DOC_ADD_INFO");
        if (fragment == null) {
            return;
        }
        if (fragment.customerBlockageConfirmed || fragment.head == null
                || fragment.head.get_customer() == null || fragment.head.get_dTCreation() != null) {
            continueToPositions(fragment);
            return;
        }

        BlockadeInfo blockadeInfo = checkCreditInfo(fragment);
        if (blockadeInfo == null || !blockadeInfo.is_blocked()) {
            continueToPositions(fragment);
        } else if (fragment.docInfo.get_docType() != IFC.TYPES.DOC_TYPES.IZDAJA) {
            Toast.makeText(getApplicationContext(), getString(R.string.credit_policy_info_customer_blocked_offline), Toast.LENGTH_SHORT).show();
        } else {
            showSystemPasswordDialog(fragment, blockadeInfo);
        }
    }

    private BlockadeInfo checkCreditInfo(PlaceholderFragment fragment) {
        BlockadeInfo blockadeInfo = new BlockadeInfo();
        if (fragment.docInfo == null) {
            return null;
        }
        if (fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.CHECK_CUSTOMERS_BLOCKADE, fragment.docInfo).getIValue() == 1
                && fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, fragment.docInfo).getIValue() == 0) {
            blockadeInfo = fragment.db.isCustomerBlocked(fragment.head.get_customer());
            if (blockadeInfo.is_success()) {
                blockadeInfo.set_blocked(blockadeInfo.is_generalBlockade()
                        || (blockadeInfo.get_saldo().compareTo(BigDecimal.ZERO) == -1 && blockadeInfo.get_limit().compareTo(BigDecimal.ZERO) != 0));
            }
        }
        return blockadeInfo;
    }

    private void showSystemPasswordDialog(final PlaceholderFragment fragment, BlockadeInfo blockadeInfo) {
        boolean showDebtAndLimit = fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_CUSTOMER_DEBT_AND_LIMIT_IF_BLOCK_ENABLED, fragment.docInfo).getIValue() == 1;
        String debtAndLimitInfo = getString(R.string.customer_debt_info)
                + (blockadeInfo.get_debt() != null ? blockadeInfo.get_debt().toString() : "/")
                + " " + getString(R.string.customer_limit_info)
                + (blockadeInfo.get_limit() != null ? blockadeInfo.get_limit().toString() : "/");

        View v = getLayoutInflater().inflate(R.layout.system_password_alert_dialog_custom_layout, null);
        TextView title = v.findViewById(R.id.system_password_alert_dialog_custom_layout_title);
        TextView message = v.findViewById(R.id.system_password_alert_dialog_custom_layout_message);
        final EditText password = v.findViewById(R.id.system_password_alert_dialog_custom_layout_password);
        final EditText reason = v.findViewById(R.id.system_password_alert_dialog_custom_layout_reason);

        title.setText(getString(blockadeInfo.is_generalBlockade()
                ? R.string.customer_general_blockade_title
                : R.string.customer_blocked_debt_greater_than_limit_title));
        message.setText(getString(blockadeInfo.is_generalBlockade()
                ? R.string.customer_general_blockade_message
                : R.string.customer_blocked_debt_greater_than_limit_message)
                + (showDebtAndLimit ? ("\n" + debtAndLimitInfo) : "")
                + "\n" + getString(R.string.customer_blocked_enter_password_to_continue));

        new AlertDialog.Builder(this)
                .setView(v)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String typed = password.getText().toString().trim();
                    CommonFunctions commonFunctions = new CommonFunctions();
                    if (commonFunctions.checkIfGodModePassword(typed)
                            || typed.equals(commonFunctions.calculateTerminalSettingsPassword('N', fragment.docInfo.get_terminalIdx(), fragment.docInfo.get_userIdx(), 0))) {
                        systemPasswordReason = reason.getText().toString();
                        continueToPositions(fragment);
                    } else {
                        CommonFunctions.playDeviceSound(this, IFC.SOUND_TYPES.NOTIFICATION);
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(getString(R.string.customer_blocked_enter_password_to_continue_incorrect_password))
                                .setNeutralButton(getString(R.string.ok), null)
                                .show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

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
        private CustomItemSpinnerView spnReason;
        private Button btnCancel;
        private Button btnContinue;

        private MultiInput multiInput;
        private LinkedList<AbstractMap.SimpleEntry<String, String>> reasonList;

        boolean isInsert = false;
        Head head;
        DocInfo docInfo;
        DbComm db;
        private boolean customerBlockageConfirmed = false;
        private String _sourceWarehouseCode;
        private String _destinationWarehouseCode;
        private String _reasonCode;
        private String _costUnitCode;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);

            // A retained fragment keeps its edited head; the extras are read on first creation.
            if (head == null && docInfo == null && getActivity() != null) {
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    head = (Head) extras.getSerializable("HEAD");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                }
            }

            if (getActivity() != null && docInfo != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                    toolbar.setTitle(getActivity().findViewById(R.id.toolbar_title),
                            String.format("%s %s", getString(R.string.title_activity_doc_add_info_prefix), docInfo.get_docTitle()));
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_sale_doc_add_info, container, false);
            db = new DbComm(getActivity());

            svRoot = view.findViewById(R.id.sale_doc_add_info_root);
            iiCustomer = view.findViewById(R.id.sale_doc_add_info_ii_customer);
            iiDepartment = view.findViewById(R.id.sale_doc_add_info_ii_department);
            tvDiscount1 = view.findViewById(R.id.sale_doc_add_info_tv_head_discount_1);
            tvDiscount2 = view.findViewById(R.id.sale_doc_add_info_tv_head_discount_2);
            tvDiscount3 = view.findViewById(R.id.sale_doc_add_info_tv_head_discount_3);
            tvDiscount4 = view.findViewById(R.id.sale_doc_add_info_tv_head_discount_4);
            tvDiscount5 = view.findViewById(R.id.sale_doc_add_info_tv_head_discount_5);
            iiSourceWarehouse = view.findViewById(R.id.sale_doc_add_info_ii_source_warehouse);
            iiDestinationWarehouse = view.findViewById(R.id.sale_doc_add_info_ii_destination_warehouse);
            iiCostUnit = view.findViewById(R.id.sale_doc_add_info_ii_cost_unit);
            iiNote = view.findViewById(R.id.sale_doc_add_info_ii_note);
            iiExpectedDate = view.findViewById(R.id.sale_doc_add_info_ii_expected_date);
            spnReason = view.findViewById(R.id.sale_doc_add_info_spn_reason);
            btnCancel = view.findViewById(R.id.add_info_position_details_btn_cancel);
            btnContinue = view.findViewById(R.id.add_info_position_details_btn_close);

            setHeadDiscountVisibility(tvDiscount1, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_1);
            setHeadDiscountVisibility(tvDiscount2, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_2);
            setHeadDiscountVisibility(tvDiscount3, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_3);
            setHeadDiscountVisibility(tvDiscount4, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_4);
            setHeadDiscountVisibility(tvDiscount5, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_5);

            iiCustomer.setOnClickListener(v -> btnCustomerSearchOnClick());
            iiCustomer.setOnActionClickedListener(this::showCustomerDetails);

            iiDepartment.setOnClickListener(v -> btnDepartmentSearchOnClick());
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_DEPARTMENT, docInfo).getIValue() == 0) {
                iiDepartment.setVisibility(View.GONE);
            }

            iiSourceWarehouse.setOnClickListener(v -> btnWarehouseSearchOnClick(IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE, IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE));
            iiDestinationWarehouse.setOnClickListener(v -> btnWarehouseSearchOnClick(IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION, IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE));

            iiExpectedDate.setOnClickListener(v -> showDateDialog());
            iiExpectedDate.setOnActionClickedListener(() -> setDtAdd1(null));

            spnReason.setOnItemSelectedListener(itemPosition -> {
                if (reasonList != null) {
                    head.set_reason(reasonList.get(itemPosition).getKey());
                    head.set_reasonText(reasonList.get(itemPosition).getValue());
                }
            });
            spnReason.setOnActionClickedListener(() -> {
                spnReason.clearSelection();
                head.set_reason(null);
                head.set_reasonText(null);
            });

            iiCostUnit.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), SearchCostUnit.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("HEAD", head);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_COST_UNIT);
            });
            iiCostUnit.setOnActionClickedListener(() -> changeCostUnit(null));

            iiNote.setOnClickListener(v -> {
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

            btnCancel.setOnClickListener(v -> requireActivity().onBackPressed());
            btnContinue.setOnClickListener(v -> ((SaleDocAddInfo) requireActivity()).checkCustomerBlockageBeforeContinue());

            return view;
        }

        private void setHeadDiscountVisibility(TextView discountView, int showDiscountSettingId) {
            DocSettings settings = db.getDocSetting(showDiscountSettingId, docInfo);
            if (settings.getIValue() == 0) {
                discountView.setVisibility(View.GONE);
            }
        }

        private void setCustomerDiscountViews() {
            if (head == null) {
                return;
            }
            setDiscountText(tvDiscount1, head.get_discount());
            setDiscountText(tvDiscount2, head.get_discount2());
            setDiscountText(tvDiscount3, head.get_discount3());
            setDiscountText(tvDiscount4, head.get_discount4());
            setDiscountText(tvDiscount5, head.get_discount5());
        }

        private void setDiscountText(TextView discountView, BigDecimal discount) {
            discountView.setText(MessageFormat.format(getString(R.string.document_position_discount_percent),
                    String.valueOf(discount == null ? BigDecimal.ZERO : discount)));
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            DatePickerFragmentSupport dpf = (DatePickerFragmentSupport) requireActivity().getSupportFragmentManager().findFragmentByTag("datePicker");
            if (dpf != null) {
                dpf.setListener(mOds);
            }

            // A sale (10003) issues from the source warehouse, a receipt (10001) takes into the
            // destination warehouse.
            if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.IZDAJA) {
                iiSourceWarehouse.setVisibility(View.VISIBLE);
                iiDestinationWarehouse.setVisibility(View.GONE);
            } else if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM) {
                iiSourceWarehouse.setVisibility(View.GONE);
                iiDestinationWarehouse.setVisibility(View.VISIBLE);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.REASON_ON_HEAD_INPUT_ENABLED, docInfo).getIValue() == 0) {
                spnReason.setVisibility(View.GONE);
            } else {
                reasonList = db.getReasons(docInfo);
                spnReason.setItems(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, reasonList.toArray()));
            }

            if (head != null) {
                head.set_status(db.getHeadStatus(head));
                if (head.get_customer() != null) {
                    showCustomer(head.get_customer());
                }
                if (head.get_customerDepartment() != null && head.get_customerDepartment().get_name_full() != null) {
                    iiDepartment.setText(head.get_customerDepartment().get_name_full());
                }
                iiNote.setText(head.get_notes());
                head.set_sourceWarehouseName(db.getNameFromCustomerCode(head.get_sourceWarehouseCode(), head.get_firm(), head.get_sourceWarehouseType()));
                head.set_destinationWarehouseName(db.getNameFromCustomerCode(head.get_destinationWarehouseCode(), head.get_firm(), head.get_destinationWarehouseType()));
                iiSourceWarehouse.setText(head.get_sourceWarehouseName());
                iiDestinationWarehouse.setText(head.get_destinationWarehouseName());
                if (head.get_dTAdd1() != null) {
                    iiExpectedDate.setText(IFC.DATE_MASK_UI.format(head.get_dTAdd1()));
                } else {
                    setExpectedDateFromSettings();
                }
                if (head.get_costUnit() != null) {
                    iiCostUnit.setCode(head.get_costUnit());
                    if (head.get_costUnitObject() != null && head.get_costUnitObject().get_name() != null) {
                        iiCostUnit.setText(head.get_costUnitObject().get_name());
                    }
                }
            } else {
                // New head: number and head text come from the document settings.
                head = new Head();
                head.set_nextId(db.getNextDocNumber(docInfo));
                head.set_nextErpId(db.getNextErpDocNumber(docInfo));
                head.set_head(db.getNewHead(docInfo, head.get_nextId()));
                head.set_erpDocIdd(docInfo.get_erpDocIdd());
                head.set_docType(docInfo.get_docType());
                head.set_firm(docInfo.get_firm());
                head.set_userIdx(docInfo.get_userIdx());
                setExpectedDateFromSettings();

                if (iiSourceWarehouse.getVisibility() == View.VISIBLE) {
                    Warehouse warehouse = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE, head, docInfo, getActivity());
                    if (warehouse != null && warehouse.get_code() != null) {
                        setSourceWarehouse(warehouse);
                    }
                }
                if (iiDestinationWarehouse.getVisibility() == View.VISIBLE) {
                    Warehouse warehouse = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION, head, docInfo, getActivity());
                    if (warehouse != null && warehouse.get_code() != null) {
                        setDestinationWarehouse(warehouse);
                    }
                }

                // The user's customer for this document comes first, then the customer named by
                // doc setting 15139.
                Customer customer = db.getCustomerForUserAndDocument(docInfo);
                if (customer == null) {
                    DocSettings docSettings = db.getDocSetting(IFC.TYPES.DOCSETTINGS.DEFAULT_CUSTOMER_ON_DOCUMENT, docInfo);
                    if (docSettings != null && docSettings.getCValue() != null && !docSettings.getCValue().trim().isEmpty()) {
                        customer = db.getCustomer(docSettings.getCValue(), docInfo.get_firm(), null);
                    }
                }
                if (customer != null) {
                    setCustomer(customer);
                }
                isInsert = true;
            }

            if (getActivity() != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                    toolbar.setSubtitle(getActivity().findViewById(R.id.toolbar_subtitle), head.get_head());
                }
            }

            _sourceWarehouseCode = head.get_sourceWarehouseCode();
            _destinationWarehouseCode = head.get_destinationWarehouseCode();
            _reasonCode = head.get_reason();
            _costUnitCode = head.get_costUnit();

            if (head.get_sourceWarehouseCode() != null) {
                Warehouse temp = new Warehouse();
                temp.set_code(head.get_sourceWarehouseCode());
                docInfo.set_warehouseForViewStock(temp);
            }

            if (reasonList != null && head.get_reason() != null) {
                for (int j = 0; j < reasonList.size(); j++) {
                    if (head.get_reason().equals(reasonList.get(j).getKey())) {
                        spnReason.setSelection(j);
                        break;
                    }
                }
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_ISSUE_WAREHOUSE_CODE, docInfo).getIValue() != 1) {
                iiSourceWarehouse.setEnabled(false);
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RECEIVE_WAREHOUSE_CODE, docInfo).getIValue() != 1) {
                iiDestinationWarehouse.setEnabled(false);
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_COST_UNIT, docInfo).getIValue() == 0) {
                iiCostUnit.setVisibility(View.GONE);
            }

            if (head.get_status() != null && head.get_status() > 1) {
                CommonFunctions.setViewGroupEnabled(svRoot, false);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            setCustomerDiscountViews();
        }

        private void setExpectedDateFromSettings() {
            iiExpectedDate.setText(db.getExpectedDeliveryDateDependingOnSettings(docInfo, IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT));
            try {
                head.set_dTAdd1(iiExpectedDate.getText() == null || iiExpectedDate.getText().isEmpty() ? null : IFC.DATE_MASK_UI.parse(iiExpectedDate.getText()));
            } catch (ParseException e) {
                head.set_dTAdd1(null);
            }
        }

        private void showCustomer(Customer customer) {
            iiCustomer.setCode(customer.get_code());
            iiCustomer.setText(String.format("%s\n%s", customer.get_name_full().trim(), CommonFunctions.getReadableAddress(customer).trim()));
        }

        /**
         * The head takes the customer with its five discounts.
         */
        private void setCustomer(Customer customer) {
            head.set_customer(customer);
            head.set_discount(customer.get_discount());
            head.set_discount2(customer.get_discount2());
            head.set_discount3(customer.get_discount3());
            head.set_discount4(customer.get_discount4());
            head.set_discount5(customer.get_discount5());
            showCustomer(customer);
            setCustomerDiscountViews();
        }

        private void setSourceWarehouse(Warehouse warehouse) {
            head.set_sourceWarehouseCode(warehouse.get_code());
            head.set_sourceWarehouseType(warehouse.get_type());
            head.set_sourceWarehouseName(warehouse.get_nameFull());
            iiSourceWarehouse.setText(warehouse.get_nameFull());
        }

        private void setDestinationWarehouse(Warehouse warehouse) {
            head.set_destinationWarehouseCode(warehouse.get_code());
            head.set_destinationWarehouseType(warehouse.get_type());
            head.set_destinationWarehouseName(warehouse.get_nameFull());
            iiDestinationWarehouse.setText(warehouse.get_nameFull());
        }

        /**
         * Only a head that is already stored is written at once; a new head is inserted on
         * continue.
         */
        private void updateStoredHead() {
            if (!isInsert) {
                db.updateHead(head);
            }
        }

        private void btnCustomerSearchOnClick() {
            if (isInsert || db.isDocumentEmpty(head, getActivity())) {
                Intent intent = new Intent(getActivity(), SearchCustomer.class);
                intent.putExtra("DOCINFO", docInfo);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_CUSTOMER);
            } else {
                Toast.makeText(getActivity(), getString(R.string.doc_add_info_change_customer_warning), Toast.LENGTH_LONG).show();
            }
        }

        private void btnDepartmentSearchOnClick() {
            Intent intent = new Intent(getActivity(), SearchCustomer.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("SHOW_ONLY_DEPARTMENTS", true);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_DEPARTMENT);
        }

        /**
         * A warehouse can only change while the document has no positions.
         */
        private void btnWarehouseSearchOnClick(IFC.WAREHOUSE_TYPE warehouseType, int requestCode) {
            if (isInsert || db.isDocumentEmpty(head, getActivity())) {
                Intent intent = new Intent(getActivity(), SearchWarehouse.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("WAREHOUSE_TYPE", warehouseType);
                startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(getActivity(), getString(requestCode == IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE
                        ? R.string.doc_add_info_change_source_warehouse_warning
                        : R.string.doc_add_info_change_destination_warehouse_warning), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            Bundle extras = intent != null ? intent.getExtras() : null;

            if (requestCode == IFC.ACTIVITY_RESULT.GET_CUSTOMER) {
                if (resultCode == Activity.RESULT_OK && extras != null) {
                    Customer customer = (Customer) extras.getSerializable("CUSTOMER");
                    String passwordReason = (String) extras.getSerializable("SYSTEM_PASSWORD_REASON");
                    if (customer != null) {
                        setCustomer(customer);
                        if (passwordReason != null) {
                            head.set_systemPasswordReason(passwordReason);
                        }
                        // SearchCustomer has already dealt with a blocked customer.
                        customerBlockageConfirmed = true;
                        updateStoredHead();
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_DEPARTMENT) {
                if (resultCode == Activity.RESULT_OK && extras != null) {
                    Customer customer = (Customer) extras.getSerializable("CUSTOMER");
                    if (customer != null) {
                        iiDepartment.setText(customer.get_name_full());
                        head.set_customerDepartment(customer);
                        updateStoredHead();
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_COST_UNIT) {
                if (resultCode == Activity.RESULT_OK && extras != null) {
                    CostUnit costUnit = (CostUnit) extras.getSerializable("COST_UNIT");
                    if (costUnit != null) {
                        changeCostUnit(costUnit);
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE) {
                if (resultCode == Activity.RESULT_OK && extras != null) {
                    Warehouse warehouse = (Warehouse) extras.getSerializable("WAREHOUSE");
                    if (warehouse != null) {
                        setSourceWarehouse(warehouse);
                        docInfo.set_warehouseForViewStock(warehouse);
                        updateStoredHead();
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE) {
                if (resultCode == Activity.RESULT_OK && extras != null) {
                    Warehouse warehouse = (Warehouse) extras.getSerializable("WAREHOUSE");
                    if (warehouse != null) {
                        setDestinationWarehouse(warehouse);
                        updateStoredHead();
                    }
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.SALE_DOC_POSITION_LIST) {
                // The position list gives the head back; its status decides whether the form
                // stays editable.
                if (resultCode == Activity.RESULT_OK && extras != null) {
                    Head temp = (Head) extras.getSerializable("HEAD");
                    if (temp != null) {
                        head = temp;
                    }
                }
                head.set_status(db.getHeadStatus(head));
                setCustomerDiscountViews();
                if (head.get_status() != null && head.get_status() > 1) {
                    CommonFunctions.setViewGroupEnabled(svRoot, false);
                }
            }
        }

        /**
         * Fiscal documents (SI: 15141, HR: 15124) need valid certificate data, the user's tax
         * number and a print template before the head is stored.
         */
        void onForwardClick() {
            String obligatoryValuesMessage = areAllObligatoryValuesFilled();
            if (obligatoryValuesMessage != null) {
                Toast.makeText(getActivity(), obligatoryValuesMessage, Toast.LENGTH_LONG).show();
                return;
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1) {
                User user = db.getUser(docInfo.get_userIdx());
                if (!UtilFiscalSI.isCertDataValid(getActivity())) {
                    showMissingCertificate(R.string.fiscal_si_no_cert_data_title, R.string.fiscal_si_no_cert_data_message, SettingsFiscalActivityDetailsSI.class);
                } else if (user == null || !UtilFiscalSI.isUserTaxNumberValid(user.get_taxNumber())) {
                    CommonFunctions.ShowAlertDialogMissingTaxNumber(getActivity());
                } else if (hasPrintTemplates()) {
                    saveHeadData();
                } else {
                    CommonFunctions.ShowAlertDialogMissingPrintTemplate(getActivity());
                }
            } else if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1) {
                User user = db.getUser(docInfo.get_userIdx());
                if (!UtilFiscalHR.isCertDataValid(getActivity())) {
                    showMissingCertificate(R.string.fiscal_hr_no_cert_data_title, R.string.fiscal_hr_no_cert_data_message, SettingsFiscalActivityDetailsCRO.class);
                } else if (user == null || !UtilFiscalHR.isUserTaxNumberValid(user.get_taxNumber())) {
                    CommonFunctions.ShowAlertDialogUserTaxNumberMissing(getActivity());
                } else if (hasPrintTemplates()) {
                    saveHeadData();
                } else {
                    CommonFunctions.ShowAlertDialogHrNoPrintTemplate(getActivity());
                }
            } else {
                saveHeadData();
            }
        }

        private boolean hasPrintTemplates() {
            List<PrintTemplates> templates = db.getPrintTemplates(docInfo, head);
            return templates != null && templates.size() > 0;
        }

        private void showMissingCertificate(int titleId, int messageId, Class<?> settingsActivity) {
            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
            new AlertDialog.Builder(requireActivity())
                    .setTitle(titleId)
                    .setMessage(messageId)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.set, (dialog, which) -> {
                        Intent intent = new Intent(getActivity(), settingsActivity);
                        intent.putExtra("SETTINGS_SET_ID", CommonFunctions.PreferencesGetInt(getActivity(), "SELECTED_CONNECTION_SETTINGS_ID", -1));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    })
                    .show();
        }

        private String areAllObligatoryValuesFilled() {
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.COST_UNIT_OBLIGATORY, docInfo).getIValue() == 1 && head.get_costUnit() == null) {
                return getString(R.string.doc_add_info_cost_unit_obligatory);
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DEPARTMENT_OBLIGATORY, docInfo).getIValue() == 1 && head.get_customerDepartment() == null) {
                return getString(R.string.add_info_department_obligatory);
            }
            return null;
        }

        /**
         * A new head is inserted with status 1 once it has a customer and the warehouse its type
         * needs; a stored head is written only when the note, date, warehouses, reason or cost
         * unit changed. Then the positions open.
         */
        private void saveHeadData() {
            boolean success = false;
            String error = "";
            if (isInsert) {
                try {
                    if (head.get_customer() == null) {
                        Toast.makeText(getActivity(), getString(R.string.sale_doc_add_info_select_customer_toast), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (iiSourceWarehouse.getVisibility() == View.VISIBLE && head.get_sourceWarehouseCode() == null) {
                        Toast.makeText(getActivity(), getString(R.string.sale_doc_add_info_select_source_warehouse_toast), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (iiDestinationWarehouse.getVisibility() == View.VISIBLE && head.get_destinationWarehouseCode() == null) {
                        Toast.makeText(getActivity(), getString(R.string.sale_doc_add_info_select_destination_warehouse_toast), Toast.LENGTH_LONG).show();
                        return;
                    }
                    head.set_notes(iiNote.getText() != null ? iiNote.getText() : "");
                    head.set_dTCreation(new Date());
                    head.set_userIdx(docInfo.get_userIdx());
                    head.set_dTAdd1(iiExpectedDate.getText() == null || iiExpectedDate.getText().isEmpty() ? null : IFC.DATE_MASK_UI.parse(iiExpectedDate.getText()));
                    head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
                    head.set_dt2_idd(docInfo.get_dt2Idd());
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
                    String noteText = iiNote.getText() != null ? iiNote.getText() : "";
                    String headDate = head.get_dTAdd1() == null ? "" : IFC.DATE_MASK_UI.format(head.get_dTAdd1());
                    String fieldDate = iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty()
                            ? IFC.DATE_MASK_UI.format(IFC.DATE_MASK_UI.parse(iiExpectedDate.getText())) : "";
                    if (noteText.equals(head.get_notes() == null ? "" : head.get_notes())
                            && headDate.equals(fieldDate)
                            && CommonFunctions.equals(_sourceWarehouseCode, head.get_sourceWarehouseCode())
                            && CommonFunctions.equals(_destinationWarehouseCode, head.get_destinationWarehouseCode())
                            && CommonFunctions.equals(_reasonCode, head.get_reason())
                            && CommonFunctions.equals(_costUnitCode, head.get_costUnit())) {
                        success = true;
                    } else {
                        head.set_notes(noteText);
                        success = db.updateHead(head) > 0;
                    }
                } catch (Exception exc) {
                    error = getString(R.string.doc_add_info_existing_head_save_error) + exc.getMessage();
                    success = false;
                }
            }

            if (success) {
                _sourceWarehouseCode = head.get_sourceWarehouseCode();
                _destinationWarehouseCode = head.get_destinationWarehouseCode();
                _reasonCode = head.get_reason();
                _costUnitCode = head.get_costUnit();
                head.get_customer().set_defaultAssortment(db.getDefaultAssortmentForCustomer(head.get_customer().get_code(),
                        head.get_customer().get_firm(), head.get_customer().get_type(), docInfo));

                Intent intent = new Intent(getActivity(), SaleDocPositionList.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("HEAD", head);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.SALE_DOC_POSITION_LIST);
            } else {
                Toast.makeText(getActivity(), getString(R.string.doc_add_info_save_head_error) + error, Toast.LENGTH_SHORT).show();
            }
        }

        private void showDateDialog() {
            Calendar calendar = Calendar.getInstance();
            if (iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty()) {
                try {
                    calendar.setTime(new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(iiExpectedDate.getText()));
                } catch (ParseException exc) {
                    Log.e("SaleDocAddInfo", String.valueOf(exc.getMessage()));
                }
            }
            DialogFragment newFragment = DatePickerFragmentSupport.newInstance(mOds, calendar);
            newFragment.show(requireActivity().getSupportFragmentManager(), "datePicker");
        }

        /**
         * A date before today is refused unless doc setting 15143 allows it.
         */
        private final DatePickerDialog.OnDateSetListener mOds = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.set(year, monthOfYear, dayOfMonth);
                Date setDate = tempCalendar.getTime();
                if (CommonFunctions.compareDatePart(setDate, new Date()) < 0 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_EXPECTED_DELIVERY_DATE, docInfo).getIValue() != 1) {
                    Toast.makeText(view.getContext(), getString(R.string.validate_delivery_date_invalid_date), Toast.LENGTH_SHORT).show();
                } else {
                    setDtAdd1(setDate);
                }
            }
        };

        private void setDtAdd1(Date dtAdd1) {
            iiExpectedDate.setText(dtAdd1 == null ? "" : new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(dtAdd1));
            head.set_dTAdd1(dtAdd1);
            updateStoredHead();
        }

        private void changeCostUnit(CostUnit costUnit) {
            iiCostUnit.setCode(costUnit != null ? costUnit.get_code() : null);
            iiCostUnit.setText(costUnit != null ? costUnit.get_name() : null);
            head.set_costUnit(costUnit != null ? costUnit.get_code() : null);
            head.set_costUnitObject(costUnit);
            updateStoredHead();
        }

        public void showDocumentInfo() {
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);
            if (db == null) {
                db = new DbComm(getActivity());
            }
            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, null);
            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);
        }

        public void showCustomerDetails() {
            if (head != null && head.get_customer() != null) {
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
