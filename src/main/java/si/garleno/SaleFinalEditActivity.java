package si.garleno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import si.garleno.adapter.CustomButtonSpinnerArrayAdapter;
import si.garleno.customviews.CustomButtonSpinnerView;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.customviews.CustomItemSpinnerView;
import si.garleno.database.DbComm;
import si.garleno.database.DbCommCashRegister;
import si.garleno.database.DbCommCustomerContact;
import si.garleno.database.WebService;
import si.garleno.domain.BlockadeInfo;
import si.garleno.domain.CreditPolicyInfo;
import si.garleno.domain.CustomButtonSpinnerRowItem;
import si.garleno.domain.Customer;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.ErpHeads;
import si.garleno.domain.EsotronDocument;
import si.garleno.domain.Head;
import si.garleno.domain.PaymentMethod;
import si.garleno.domain.Position;
import si.garleno.domain.PrintParams;
import si.garleno.domain.PrintTemplates;
import si.garleno.domain.PrinterInfo;
import si.garleno.domain.Settings;
import si.garleno.domain.SettingsERPDoc;
import si.garleno.fiscalhr.FiscalHR;
import si.garleno.fiscalhr.FiscalSchemaHR;
import si.garleno.fiscalsi.FiscalSI;
import si.garleno.fiscalsi.FiscalSchemaSI;
import si.garleno.fiscalsi.UtilFiscalSI;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.FinalEditFinishSettings;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.MultiInput;
import si.garleno.supportclasses.MultipleCustomerContactSender;
import si.garleno.supportclasses.MultipleDocumentSender;
import si.garleno.supportclasses.PrintTemplateDialogSupport;

/**
 * Final edit of a sale document: it is opened with HEAD and DOCINFO (and ESOTRON_DOKO for firm
 * 411, from EsotronAddInfo, request 32). Closing stores the document (status 2) after the credit
 * check of a sale (10003), fiscalises it when doc setting 15141 (SI) or 15124 (HR) is on and
 * prints or sends as the final edit settings say. "Back to documents" returns to SaleDocList, or
 * for firm 412 to CvarParcelDeliveryDocList. Back gives HEAD to the caller.
 */
public class SaleFinalEditActivity extends AppCompatActivity {
    static Context originalContext;
    public static boolean showZOIError = true;

    @Override
    protected void attachBaseContext(Context base) {
        // The unwrapped context is kept for Wi-Fi Direct printing.
        originalContext = base;
        base = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_edit);

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.final_edit);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "SALE_FINAL_EDIT_ACTIVITY")
                    .commit();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.final_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.finish_action_settings) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SALE_FINAL_EDIT_ACTIVITY");
            if (fragment != null) {
                new FinalEditFinishSettings(this, getString(R.string.final_edit_actions_after_closing_title), fragment.optionsList, fragment.docInfo.get_erpDocIdd(), null).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SALE_FINAL_EDIT_ACTIVITY");
        if (fragment != null) {
            Intent intent = new Intent();
            intent.putExtra("HEAD", fragment.document != null ? fragment.document.get_head() : fragment.head);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        super.onBackPressed();
    }

    public static class PlaceholderFragment extends Fragment {

        private DbComm db;
        private MultiInput multiInput;
        private DbCommCustomerContact dbCommCustomerContact;

        public Head head;
        public Document document;
        public DocInfo docInfo;
        private EsotronDocument DOKO;

        private Button btnCloseDocument;
        private CustomItemInfoView iiErpHead;
        private CustomItemInfoView iiCustomer;
        private CustomItemInfoView iiNote;
        private CustomItemInfoView iiAmountToPay;
        private CustomButtonSpinnerView spnMoreOptions;
        private CustomItemSpinnerView spnPaymentMethod;

        private ArrayList<PaymentMethod> paymentMethods;
        public PrintParams printParams;
        public LinkedList<CustomButtonSpinnerRowItem> optionsList;
        public DocInfo cashInOutdocInfo;
        private Context myContext;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (document == null && getActivity() != null) {
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    head = (Head) extras.getSerializable("HEAD");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    DOKO = (EsotronDocument) extras.getSerializable("ESOTRON_DOKO");
                }
            }
            if (getActivity() != null && docInfo != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                toolbar.setTitle(getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_sale_final_edit, container, false);

            iiErpHead = v.findViewById(R.id.sale_final_edit_ii_erp_head);
            iiCustomer = v.findViewById(R.id.sale_final_edit_ii_customer);
            iiNote = v.findViewById(R.id.sale_final_edit_ii_note);
            iiAmountToPay = v.findViewById(R.id.sale_final_edit_ii_amount_to_pay);
            spnPaymentMethod = v.findViewById(R.id.sale_final_edit_spn_payment_method);
            spnMoreOptions = v.findViewById(R.id.final_edit_spn_more_options);
            btnCloseDocument = v.findViewById(R.id.final_edit_btn_finish);

            iiCustomer.setOnActionClickedListener(this::showCustomerDetails);

            btnCloseDocument.setOnClickListener(view ->
                    onDocumentCloseClick(CommonFunctions.getFinalEditSetting("2", docInfo.get_erpDocIdd(), getContext()).isEnabled()));

            iiNote.setOnClickListener(view -> {
                if (multiInput == null || !multiInput.isShowing()) {
                    String text = iiNote.getText() != null && !iiNote.isHintShown() ? iiNote.getText() : "";
                    multiInput = new MultiInput(requireActivity(), getString(R.string.DocumentNoteHint), text, IFC.COLUMN_LENGTH.HEAD_NOTES, value -> {
                        String notes = CommonFunctions.substringString(value, IFC.COLUMN_LENGTH.HEAD_NOTES);
                        iiNote.setText(notes);
                        document.get_head().set_notes(notes);
                        db.updateHead(document.get_head());
                    });
                    multiInput.show();
                }
            });

            spnMoreOptions.setOnItemSelectedListener(position -> SelectAction(optionsList.get(position).getId()));

            spnPaymentMethod.setOnItemSelectedListener(position -> {
                if (paymentMethods != null && position < paymentMethods.size() && document != null && isDocumentOpen()) {
                    document.get_head().set_paymentMethod(paymentMethods.get(position).get_methodIdx());
                    document.get_head().set_paymentMethodName(paymentMethods.get(position).get_methodName());
                    db.updateHead(document.get_head());
                }
            });
            return v;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            myContext = requireActivity().getApplicationContext();
            db = new DbComm(getActivity());

            document = db.getSale().getSaleAllDocumentInfo(docInfo, head);
            document.set_settings(new Settings());
            document.set_settingsERPDoc(new SettingsERPDoc());
            document.get_settings().set_settIdd(db.getSettIddForDocNumber(docInfo));
            document.get_settings().set_iValue(db.getLastUsedDocumentNumber(docInfo));
            document.get_settingsERPDoc().set_firm(docInfo.get_firm());
            document.get_settingsERPDoc().set_erpDocIdd(docInfo.get_erpDocIdd());
            document.get_settingsERPDoc().set_lastUsedDocumentNumber(db.getLastUsedERPDocumentNumber(docInfo));
            document.get_settingsERPDoc().set_id(db.getSettingErpDocId(head));

            calculatePrices();
            fillOptions();

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_PAYMENT_METHOD, docInfo).getIValue() == 1
                    || db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1
                    || db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1) {
                spnPaymentMethod.setVisibility(View.VISIBLE);
            } else {
                spnPaymentMethod.setVisibility(View.GONE);
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1 || db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1) {
                iiAmountToPay.setVisibility(View.VISIBLE);
                String currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
                iiAmountToPay.setText(document.get_head().getPriceSumValues().get_sumPriceForPay() + (currencySymbol != null ? currencySymbol : ""));
            } else {
                iiAmountToPay.setVisibility(View.GONE);
            }

            paymentMethods = db.getPaymentMethodsForDocument(docInfo);
            List<?> methods = paymentMethods == null ? new ArrayList<>() : paymentMethods;
            spnPaymentMethod.setItems(new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, methods.toArray()));
            if (paymentMethods != null && document.get_head().get_paymentMethod() != null) {
                for (int i = 0; i < paymentMethods.size(); i++) {
                    if (paymentMethods.get(i).get_methodIdx() == document.get_head().get_paymentMethod()) {
                        spnPaymentMethod.setSelection(i);
                        document.get_head().set_paymentMethodName(paymentMethods.get(i).get_methodName());
                        break;
                    }
                }
            }

            if (((AppCompatActivity) requireActivity()).getSupportActionBar() != null) {
                GarlenoToolbar toolbar = requireActivity().findViewById(R.id.top_toolbar);
                toolbar.setSubtitle(requireActivity().findViewById(R.id.toolbar_subtitle), document.get_head().get_head());
            }

            iiErpHead.setText("");
            if (document.get_erpHeads() != null && !document.get_erpHeads().isEmpty()) {
                List<ErpHeads> erpHeads = document.get_erpHeads(1);
                if (erpHeads != null && !erpHeads.isEmpty()) {
                    ErpHeads first = erpHeads.get(0);
                    iiErpHead.setText(String.format("%s%s%s",
                            first.get_partC() != null ? first.get_partC() : "",
                            first.get_partB() != null ? first.get_partB() : "",
                            first.get_partA() != null ? first.get_partA() : ""));
                }
            }
            iiCustomer.setText(String.format("%s\n%s", document.get_head().get_customer().get_name_full().trim(),
                    CommonFunctions.getReadableAddress(document.get_head().get_customer()).trim()));
            iiNote.setText(document.get_head().get_notes());
        }

        @Override
        public void onResume() {
            super.onResume();
            if (!isDocumentOpen()) {
                disableDocumentChanges();
            }
        }

        private boolean isDocumentOpen() {
            return document.get_head().get_status() == null || document.get_head().get_status() <= 1;
        }

        private void calculatePrices() {
            new PriceCalculation().getPositionPrices(document.get_positions(), document.get_head(),
                    db.getERPId(document.get_head().get_firm()), requireActivity().getApplicationContext());
        }

        /**
         * The list starts with one send item: "1" sends this document (doc setting 15137, or a
         * 10001 of group 16 that is not printed), "0" sends all. Print and preview need 15045,
         * cash in/out 15039 and a cash in/out document type; going back is last.
         */
        private void fillOptions() {
            optionsList = new LinkedList<>();
            if ((docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM && db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRINT_ENABLED, docInfo).getIValue() == 0 && db.getGroupIdxFromType(docInfo) == 16)
                    || db.getDocSetting(IFC.TYPES.DOCSETTINGS.SEND_SINGLE_DOCUMENT, docInfo).getIValue() == 1) {
                optionsList.add(new CustomButtonSpinnerRowItem("1", getString(R.string.final_edit_send_one)));
            } else {
                optionsList.add(new CustomButtonSpinnerRowItem("0", getString(R.string.final_edit_send_all)));
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRINT_ENABLED, docInfo).getIValue() == 1) {
                optionsList.add(new CustomButtonSpinnerRowItem("2", getString(R.string.final_edit_print)));
                optionsList.add(new CustomButtonSpinnerRowItem("3", getString(R.string.final_edit_preview)));
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CASH_RECEIPT_SCREEN_ENABLED, docInfo).getIValue() == 1) {
                cashInOutdocInfo = db.getFirstCashInOutDocInfo(docInfo);
                if (cashInOutdocInfo != null) {
                    optionsList.add(new CustomButtonSpinnerRowItem("4", getString(R.string.sale_final_edit_btn_cash_in_out)));
                }
            }
            optionsList.add(new CustomButtonSpinnerRowItem("5", getString(R.string.final_edit_back_to_documents)));

            spnMoreOptions.setItems(new CustomButtonSpinnerArrayAdapter(getActivity(), R.layout.custom_button_spinner_drop_down_item,
                    R.id.button_spinner_drop_down_item_title, optionsList));
        }

        public void SelectAction(String option) {
            switch (option) {
                case "0":
                case "1":
                    sendDocuments();
                    break;
                case "2":
                    if (!isDocumentOpen()) {
                        preparePrinting(IFC.PRINTING_ACTION.PRINT);
                    } else {
                        CommonFunctions.playDeviceSound(getContext(), IFC.SOUND_TYPES.NOTIFICATION);
                        new AlertDialog.Builder(requireActivity())
                                .setMessage(R.string.final_edit_close_document_before_printing)
                                .setPositiveButton(R.string.action_close_and_print, (dialog, which) -> onDocumentCloseClick(true))
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                    break;
                case "3":
                    preparePrinting(IFC.PRINTING_ACTION.PREVIEW);
                    break;
                case "4":
                    startNewCashInOutDocument();
                    break;
                case "5":
                    Intent intent = new Intent(getActivity(), docInfo.get_docType() == IFC.TYPES.DOC_TYPES.MEDSKLAD ? WarehouseTransferDocList.class
                            : db.getCompanyID(docInfo.get_firm()) == IFC.COMPANY.CVAR ? CvarParcelDeliveryDocList.class : SaleDocList.class);
                    intent.putExtra("DOCINFO", docInfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }

        // ---- sending

        /**
         * Sends the unsent documents of this terminal and user. When the send item is "1" (and no
         * fiscalisation) only this document goes, closed first when 15065 allows it; otherwise all
         * go, once none of them is still open.
         */
        private void sendDocuments() {
            try {
                LinkedList<Document> documents = db.getAllUnsentDocuments(CommonFunctions.getDocumentTypeSendingOrder(),
                        docInfo.get_terminalIdx(), docInfo.get_userIdx());
                if (documents == null) {
                    Toast.makeText(getActivity(), getString(R.string.dbcomm_getAllUnsentDocuments_error), Toast.LENGTH_LONG).show();
                    return;
                }
                if (documents.isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
                    return;
                }
                if ((docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM && db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRINT_ENABLED, docInfo).getIValue() == 0 && db.getGroupIdxFromType(docInfo) == 16
                        || db.getDocSetting(IFC.TYPES.DOCSETTINGS.SEND_SINGLE_DOCUMENT, docInfo).getIValue() == 1)
                        && db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 0
                        && db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 0) {
                    Document documentToSend = null;
                    for (Document currDoc : documents) {
                        if (currDoc.get_head().get_head().equals(document.get_head().get_head())) {
                            documentToSend = currDoc;
                            break;
                        }
                    }
                    if (documentToSend == null) {
                        throw new Exception("Current document not found in unsent documents!");
                    }
                    documents.clear();
                    documents.add(documentToSend);

                    if (documentToSend.get_head().get_status() < 2) {
                        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_SEND_UNCLOSED_DOCUMENTS, docInfo).getIValue() == 1) {
                            if (checkAndUpdateCustomerCredit(false) && closeDocument()) {
                                disableDocumentChanges();
                                documentToSend.get_head().set_status(IFC.DOCUMENT_STATUS.CLOSED);
                                confirmSending(documents, R.string.final_edit_doc_list_send_single_document_title,
                                        R.string.final_edit_doc_list_close_and_send_single_document_message, R.string.action_send_single);
                            }
                        } else {
                            Toast.makeText(getActivity(), String.format(getString(R.string.final_edit_doc_list_still_active_docs), documentToSend.get_head().get_head()), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        confirmSending(documents, R.string.final_edit_doc_list_send_single_document_title,
                                R.string.final_edit_doc_list_send_single_document_message, R.string.action_send_single);
                    }
                } else {
                    String stillActiveDocuments = "";
                    for (Document tempDoc : documents) {
                        if (tempDoc.get_head().get_status() < 2) {
                            stillActiveDocuments = stillActiveDocuments.concat(tempDoc.get_head().get_head() + ",");
                        }
                    }
                    if (stillActiveDocuments.isEmpty()) {
                        confirmSending(documents, R.string.final_edit_doc_list_send_documents_title,
                                R.string.final_edit_doc_list_send_document_message, R.string.action_send_all);
                    } else {
                        stillActiveDocuments = stillActiveDocuments.substring(0, stillActiveDocuments.length() - 1);
                        Toast.makeText(getActivity(), String.format(getString(R.string.final_edit_doc_list_still_active_docs), stillActiveDocuments), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception exNapaka) {
                CommonFunctions.ShowAlertDialogErrorSendingDocuments(myContext, exNapaka);
            }
        }

        private void confirmSending(LinkedList<Document> documents, int titleId, int messageId, int buttonId) {
            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(requireActivity())
                    .setTitle(getString(titleId))
                    .setMessage(getString(messageId))
                    .setPositiveButton(getString(buttonId), (dialogInterface, i) -> {
                        try {
                            requireActivity().unregisterReceiver(onComplete);
                        } catch (Exception ignored) {
                            // not registered yet
                        }
                        try {
                            requireActivity().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                            new MultipleDocumentSender(getActivity()).execute(documents);
                        } catch (Exception e) {
                            CommonFunctions.ShowAlertDialogErrorSendingDocuments(myContext, e);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();
        }

        /**
         * The result of MultipleDocumentSender. A complete send without rejections goes back to
         * the documents when final edit setting "5" is on; unsent customer contacts follow.
         */
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                Bundle extras = intent.getExtras();
                if (!"si.GARLENO.DocumentsSentSuccessfuly".equals(intent.getAction()) || extras == null || !isAdded()) {
                    return;
                }
                int documentsSent = extras.getInt("DOCUMENTS_SENT_NUMBER");
                int allDocuments = extras.getInt("DOCUMENTS_NUMBER");
                String rejects = extras.getString("REJECTED");
                String error = extras.getString("DOC_ERROR");
                if (error != null && error.length() == 0 && documentsSent != -1 && documentsSent == allDocuments) {
                    document.get_head().set_status(db.getHeadStatus(document.get_head()));
                    if (rejects != null && rejects.length() == 0) {
                        Toast.makeText(context, getString(R.string.final_edit_doc_list_sending_successful) + documentsSent, Toast.LENGTH_LONG).show();
                        if (CommonFunctions.getFinalEditSetting("5", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                            SelectAction("5");
                        }
                    } else if (rejects != null && rejects.length() > 0) {
                        CommonFunctions.ShowAlertDialogRejectedDocuments(getActivity(), rejects);
                    }
                }
                if (dbCommCustomerContact == null) {
                    dbCommCustomerContact = new DbCommCustomerContact(getActivity(), db);
                }
                LinkedList<CustomerContact> customerContacts = dbCommCustomerContact.getAllUnsentCustomerContacts();
                if (customerContacts != null && customerContacts.size() > 0 && getActivity().findViewById(android.R.id.content) != null) {
                    new MultipleCustomerContactSender(getActivity().findViewById(android.R.id.content), getActivity()).execute(customerContacts);
                }
            }
        };

        // ---- closing

        /**
         * Closing needs allowDocumentClose; a signature is taken first when doc setting 15140 is
         * on or the head asks for the system password.
         */
        public void onDocumentCloseClick(boolean printAfterClose) {
            if (new CommonFunctions().allowDocumentClose(document.get_head(), db)) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CAPTURE_SIGNATURE_ON_DOCUMENT_CLOSE, docInfo).getIValue() == 1 || db.getSystemPassword(document.get_head().get_head()) == 1) {
                    Intent intent = new Intent(getActivity(), CaptureSignature.class);
                    intent.putExtra("HEAD", document.get_head());
                    intent.putExtra("PRINT", printAfterClose);
                    startActivityForResult(intent, IFC.ACTIVITY_RESULT.CAPTURE_SIGNATURE);
                } else {
                    callCloseDocumentDialog(printAfterClose);
                }
            } else {
                CommonFunctions.ShowAlertDialogWithMessage(getActivity(), IFC.SOUND_TYPES.NOTIFICATION, R.string.close_empty_document_not_allowed);
            }
        }

        private void callCloseDocumentDialog(final boolean printAfterClose) {
            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.final_edit_doc_close_ad_title))
                    .setMessage(getString(R.string.final_edit_doc_close_ad_message))
                    .setPositiveButton(getString(R.string.action_close_document), (dialog, which) -> {
                        if (checkAndUpdateCustomerCredit(printAfterClose) && closeDocument()) {
                            onSuccessfulClose(printAfterClose);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        /**
         * After a close: fiscalisation (SI 15141, HR 15124) prints from its own answer; otherwise
         * print, send ("1"/"0") or go back ("5") as the final edit settings say.
         */
        private void onSuccessfulClose(boolean printAfterClose) {
            disableDocumentChanges();
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1) {
                showZOIError = true;
                startFiscalSi(false);
            } else if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1) {
                startFiscalHr(false);
            } else if (printAfterClose) {
                preparePrinting(IFC.PRINTING_ACTION.PRINT);
            } else if (CommonFunctions.getFinalEditSetting("1", docInfo.get_erpDocIdd(), getContext()).isEnabled()
                    || CommonFunctions.getFinalEditSetting("0", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                SelectAction("0");
            } else if (CommonFunctions.getFinalEditSetting("5", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                SelectAction("5");
            }
        }

        /**
         * Writes status 2 and the payable sum to the head (for a fiscal document also the cash
         * register head and the payment in full), then stores the whole document and its print
         * data. Returns false when GPS is refused or the head was not written.
         */
        private boolean closeDocument() {
            if (getActivity() == null) {
                return false;
            }
            calculatePrices();
            Head closingHead = document.get_head();
            BigDecimal amountToPay = closingHead.getPriceSumValues().get_sumPriceForPay();
            closingHead.set_sumPriceForPay(amountToPay);
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1 || db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1) {
                closingHead.set_cashRegisterHead(new DbCommCashRegister(getActivity(), db).getCurrentCashRegisterHead());
                closingHead.set_amountPaid(amountToPay);
                closingHead.set_amountReturned(BigDecimal.ZERO);
            }

            if (!CommonFunctions.turnGPSOn(getActivity(), db, docInfo, closingHead)) {
                return false;
            }
            Integer previousStatus = closingHead.get_status();
            closingHead.set_status(IFC.DOCUMENT_STATUS.CLOSED);
            closingHead.set_dTLastChange(Calendar.getInstance().getTime());
            if (db.updateHead(closingHead) != 1) {
                closingHead.set_status(previousStatus);
                CommonFunctions.ShowAlertDialogWithMessage(getActivity(), IFC.SOUND_TYPES.ERROR, R.string.final_edit_doc_close_unsuccessful);
                return false;
            }
            head = closingHead;
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CALCULATE_ADR, docInfo).getIValue() == 1) {
                CommonFunctions.calculateAdr(document.get_positions());
            }
            try {
                Toast.makeText(getActivity(), String.format(getString(R.string.final_edit_doc_close_success), closingHead.get_head()), Toast.LENGTH_LONG).show();
                db.storeDocumentFullData(document);
                preparePrinting(IFC.PRINTING_ACTION.BDATA);
                if (printParams != null) {
                    db.storePrintParams(printParams);
                }
            } catch (Exception e1) {
                CommonFunctions.crashlyticsLog(e1, "SaleCloseDocument");
            }
            return true;
        }

        private void disableDocumentChanges() {
            btnCloseDocument.setEnabled(false);
            iiNote.setEnabled(false);
            iiCustomer.setEnabled(false);
            spnPaymentMethod.setEnabled(false);
        }

        private void enableDocumentChanges() {
            btnCloseDocument.setEnabled(true);
            iiNote.setEnabled(true);
            iiCustomer.setEnabled(true);
            spnPaymentMethod.setEnabled(true);
        }

        // ---- credit policy of a sale

        /**
         * A sale (10003) still open books its value on the customer's credit: offline when doc
         * setting 15043 is on and 15097 off, online (answering later) when 15097 is on. Returns
         * whether closing may go on now.
         */
        private boolean checkAndUpdateCustomerCredit(boolean printAfterClose) {
            if (docInfo.get_docType() != IFC.TYPES.DOC_TYPES.IZDAJA || !isDocumentOpen()) {
                return true;
            }
            calculatePrices();
            BigDecimal receiptValue = document.get_head().getPriceSumValues().get_sumPriceForPay();
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CHECK_CUSTOMERS_BLOCKADE, docInfo).getIValue() == 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, docInfo).getIValue() == 0) {
                return updateCustomerCreditOffline(receiptValue);
            } else if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, docInfo).getIValue() == 1) {
                new AsyncUpdateCreditPolicyInfo(document.get_head().get_customer(), receiptValue, printAfterClose).execute(docInfo.get_terminalIdx());
                return false;
            }
            return true;
        }

        private boolean updateCustomerCreditOffline(BigDecimal receiptValue) {
            BlockadeInfo blockadeInfo = db.isCustomerBlocked(document.get_head().get_customer());
            boolean isBlocked = blockadeInfo.is_success() && (blockadeInfo.is_generalBlockade()
                    || (blockadeInfo.get_saldo().compareTo(BigDecimal.ZERO) < 0 && blockadeInfo.get_limit().compareTo(BigDecimal.ZERO) != 0));
            if (isBlocked) {
                Toast.makeText(myContext, getString(R.string.credit_policy_info_customer_blocked_offline), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (blockadeInfo.get_saldo().compareTo(receiptValue) < 0) {
                Toast.makeText(myContext, String.format(getString(R.string.credit_policy_info_not_enough_saldo_for_document), blockadeInfo.get_saldo(), receiptValue), Toast.LENGTH_LONG).show();
                return false;
            }
            DbReturnObject returnObject = db.updateCreditInfoOffline(document.get_head().get_customer(), receiptValue);
            if (!returnObject.is_success()) {
                Toast.makeText(myContext, String.format(getString(R.string.credit_policy_info_update_credit_info_not_changed_offline), returnObject.get_errorText()), Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

        /**
         * Reads the customer's credit policy from the web service and books the receipt on the
         * payer; the document is closed when that succeeds.
         */
        private class AsyncUpdateCreditPolicyInfo extends AsyncTask<Integer, Integer, String> {
            private final Customer customer;
            private final BigDecimal receiptValue;
            private final boolean printAfterClose;
            private ProgressDialog progressDialog;

            AsyncUpdateCreditPolicyInfo(Customer customer, BigDecimal receiptValue, boolean printAfterClose) {
                this.customer = customer;
                this.receiptValue = receiptValue;
                this.printAfterClose = printAfterClose;
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.credit_policy_info_progress_dialog_message));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Integer... params) {
                if (!isAdded() || params.length == 0) {
                    return null;
                }
                int terminalIdx = params[0];
                WebService webService = new WebService(getActivity());
                CreditPolicyInfo creditPolicyInfo = webService.getCreditPolicyInfo(terminalIdx, customer);
                if (creditPolicyInfo.is_error()) {
                    return String.format(getString(R.string.credit_policy_info_could_not_obtain_credit_policy), creditPolicyInfo.get_errorMessage());
                }
                BigDecimal available = creditPolicyInfo.get_limit().subtract(creditPolicyInfo.get_currentDebt());
                if (creditPolicyInfo.get_method() == CreditPolicyInfo.enumPayMethod.SALE_BAN
                        || (available.compareTo(BigDecimal.ZERO) < 0 && creditPolicyInfo.get_limit().compareTo(BigDecimal.ZERO) != 0)) {
                    return String.format(getString(R.string.credit_policy_info_customer_blocked_online), creditPolicyInfo.getMessage(creditPolicyInfo.get_reason(), myContext));
                }
                if (available.compareTo(receiptValue) < 0) {
                    return String.format(getString(R.string.credit_policy_info_not_enough_saldo_for_document), available, receiptValue);
                }
                if (!webService.updateCreditInfo(terminalIdx, db.getPayerForCustomer(customer), receiptValue)) {
                    return getString(R.string.credit_policy_info_update_credit_info_not_changed_online);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (isAdded()) {
                    progressDialog.dismiss();
                    if (result == null || result.isEmpty()) {
                        if (closeDocument()) {
                            onSuccessfulClose(printAfterClose);
                        }
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        // ---- fiscalisation

        private void startFiscalSi(boolean offlineMode) {
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.fiscal_si_send_invoice_dialog_message));
            FiscalSI.SendInvoice sendInvoice = new FiscalSI.SendInvoice(getActivity(), this::onFiscalSiSendInvoiceFinish,
                    docInfo, progressDialog, db, null, null, getActivity());
            sendInvoice.setUser(db.getUser(document.get_head().get_userIdx()));
            sendInvoice.setOfflineMode(offlineMode);
            sendInvoice.execute(document);
        }

        /**
         * An error reopens the document; "try again" resends, "close" resends offline. A reply
         * prints, and a document left without ZOI goes back to status 1.
         */
        private void onFiscalSiSendInvoiceFinish(FiscalSchemaSI.InvoiceResponse response) {
            if (response.Error != null) {
                onFiscalErrorResponse();
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                new AlertDialog.Builder(requireActivity())
                        .setTitle(R.string.fiscal_si_invoice_sent_not_successful_title)
                        .setMessage(response.Error.ErrorMessage.concat("\n\n").concat(getString(R.string.fiscal_si_invoice_sent_not_successful_message)))
                        .setPositiveButton(R.string.try_again, (dialog, which) -> {
                            reclose();
                            startFiscalSi(false);
                        })
                        .setNeutralButton(R.string.action_close_document, (dialog, which) -> {
                            reclose();
                            startFiscalSi(true);
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } else {
                preparePrinting(IFC.PRINTING_ACTION.PRINT);
                if (document.get_headFiscalSi() != null && (document.get_headFiscalSi().get_zoi() == null || document.get_headFiscalSi().get_zoi().equals(""))) {
                    if (showZOIError) {
                        Toast.makeText(getActivity(), getString(R.string.final_edit_fiscalization_zoi_missing), Toast.LENGTH_LONG).show();
                    }
                    document.get_head().set_status(IFC.DOCUMENT_STATUS.ACTIVE);
                    db.updateHead(document.get_head());
                    showZOIError = false;
                }
            }
        }

        private void startFiscalHr(boolean offlineMode) {
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.fiscal_hr_send_invoice_dialog_message));
            FiscalHR.SendInvoice sendInvoice = new FiscalHR.SendInvoice(getActivity(), this::onFiscalHrSendInvoiceFinish,
                    docInfo, progressDialog, db, null, null, getActivity());
            sendInvoice.setUser(db.getUser(document.get_head().get_userIdx()));
            sendInvoice.setOfflineMode(offlineMode);
            sendInvoice.execute(document);
        }

        private void onFiscalHrSendInvoiceFinish(FiscalSchemaHR.RacunOdgovor response) {
            if (response.isGreska()) {
                onFiscalErrorResponse();
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                new AlertDialog.Builder(requireActivity())
                        .setTitle(R.string.fiscal_hr_invoice_sent_not_successful_title)
                        .setMessage(response.getGreske().concat("\n\n").concat(getString(R.string.fiscal_hr_invoice_sent_not_successful_message)))
                        .setPositiveButton(R.string.try_again, (dialog, which) -> {
                            reclose();
                            startFiscalHr(false);
                        })
                        .setNeutralButton(R.string.action_close_document, (dialog, which) -> {
                            reclose();
                            startFiscalHr(true);
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } else {
                preparePrinting(IFC.PRINTING_ACTION.PRINT);
            }
        }

        private void onFiscalErrorResponse() {
            document.get_head().set_status(IFC.DOCUMENT_STATUS.ACTIVE);
            if (db.updateHead(document.get_head()) > 0) enableDocumentChanges();
        }

        private void reclose() {
            disableDocumentChanges();
            document.get_head().set_status(IFC.DOCUMENT_STATUS.CLOSED);
            document.get_head().set_userIdx(docInfo.get_userIdx());
            db.updateHead(document.get_head());
        }

        // ---- printing

        /**
         * BDATA only fills printParams with the first template; print and preview use the only
         * template or let the user pick one.
         */
        public void preparePrinting(IFC.PRINTING_ACTION actionSend) {
            try {
                if (document.get_headFiscalSi() != null)
                    UtilFiscalSI.calculatePrintCode_v2(document.get_headFiscalSi());
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CALCULATE_ADR, docInfo).getIValue() == 1) {
                    CommonFunctions.calculateAdr(document.get_positions());
                }
                List<PrintTemplates> printTemplates = db.getPrintTemplates(docInfo, document.get_head());
                if (actionSend == IFC.PRINTING_ACTION.BDATA) {
                    sendToPrinting(printTemplates != null && !printTemplates.isEmpty() ? printTemplates.get(0).get_contentString() : "", actionSend);
                } else if (printTemplates == null || printTemplates.isEmpty()) {
                    CommonFunctions.ShowAlertDialogNoPrintTemplateDefined(getActivity());
                } else if (printTemplates.size() == 1) {
                    sendToPrinting(printTemplates.get(0).get_contentString(), actionSend);
                } else {
                    PrintTemplateDialogSupport ptDialog = new PrintTemplateDialogSupport();
                    ptDialog.setItems(printTemplates);
                    ptDialog.setOnItemClick((dialog, which) -> sendToPrinting(printTemplates.get(which).get_contentString(), actionSend));
                    ptDialog.show(requireActivity().getSupportFragmentManager(), "PrintTemplateDialog");
                }
            } catch (Exception e1) {
                CommonFunctions.crashlyticsLog(e1, "SalePreparePrinting");
            }
        }

        /**
         * Builds the print data of the document. BDATA stops there; print and preview start the
         * printing screen (request 17), or print over Wi-Fi Direct. Firm 411 needs its waste
         * document (ESOTRON_DOKO) to print.
         */
        private void sendToPrinting(String printContent, IFC.PRINTING_ACTION actionSend) {
            try {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1 && document.get_headFiscalSi() != null
                        && (document.get_headFiscalSi().get_zoi() == null || document.get_headFiscalSi().get_zoi().equals(""))) {
                    if (showZOIError) {
                        Toast.makeText(getActivity(), getString(R.string.final_edit_fiscalization_zoi_missing), Toast.LENGTH_LONG).show();
                    }
                    document.get_head().set_status(IFC.DOCUMENT_STATUS.ACTIVE);
                    db.updateHead(document.get_head());
                    showZOIError = false;
                    return;
                }
                if (actionSend == IFC.PRINTING_ACTION.PRINT) {
                    document.get_head().set_dTLastPrint(Calendar.getInstance().getTime());
                    db.updateHead(document.get_head());
                }

                printParams = new PrintParams();
                printParams.set_erpHeads(document.get_erpHeads(1).get(0));
                printParams.set_head(document.get_head());
                printParams.set_docInfo(docInfo);
                printParams.set_headFiscalSi(document.get_headFiscalSi());
                if (printParams.get_headFiscalSi() != null && document.get_head().get_mWrite1() != null
                        && document.get_head().get_mWrite1().compareTo(BigInteger.ZERO) > 0) {
                    printParams.get_headFiscalSi().set_numberExtraString(String.format("KOPIJA %s", document.get_head().get_mWrite1()));
                }
                printParams.set_racun(document.get_racun());

                PrinterInfo pi = new PrinterInfo();
                pi.set_printerName(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", ""));
                pi.set_printerModel(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_printer", "APEX 4"));
                pi.set_codePage(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_code_page", "cp1250"));
                pi.set_printerIp(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printer_ip", ""));
                printParams.set_printerInfo(pi);

                printParams.set_payerInfo(db.getPayerForCustomer(document.get_head().get_customer()));
                printParams.set_userTitle(db.getUser(document.get_head().get_userIdx()).get_userName());
                printParams.set_reference(CommonFunctions.getReferenceNumber(document.get_head(), printParams.get_payerInfo(),
                        document.get_erpHeads(1).get(0), db.getERPId(document.get_head().get_firm()),
                        document.get_settingsERPDoc().get_id(), db));
                printParams.set_documentCurrency(db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue());
                if (docInfo.get_ERPId() == 301) {
                    CommonFunctions.FormatErpHeadForPantheon(printParams.get_erpHeads());
                    CommonFunctions.FormatHRFiscalNumber(db, docInfo, printParams, getActivity());
                }
                if (actionSend != IFC.PRINTING_ACTION.BDATA) {
                    printParams.set_printTemplate(printContent);
                }
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CALCULATE_ADR, docInfo).getIValue() == 1) {
                    printParams.set_adrSum(CommonFunctions.calculateSumAdr(document.get_positions()));
                }
                Head docHead = document.get_head();
                if (docHead.get_destinationWarehouseCode() != null && !docHead.get_destinationWarehouseCode().trim().isEmpty()) {
                    printParams.set_destinationWarehouseInfo(db.getCustomer(docHead.get_destinationWarehouseCode(), docHead.get_firm(), docHead.get_destinationWarehouseType()));
                }
                if (docHead.get_sourceWarehouseCode() != null && !docHead.get_sourceWarehouseCode().trim().isEmpty()) {
                    printParams.set_sourceWarehouseInfo(db.getCustomer(docHead.get_sourceWarehouseCode(), docHead.get_firm(), docHead.get_sourceWarehouseType()));
                }

                List<Position> positionList = new ArrayList<>();
                if (db.getERPId(docInfo.get_firm()) == 301) {
                    positionList.addAll(CommonFunctions.groupPositionListByProduct(document.get_positions()));
                } else {
                    positionList.addAll(document.get_positions());
                }
                printParams.set_positions(db.fillBarcodeInfoToProducts(positionList, docHead, printParams.get_payerInfo(), getActivity()));
                if (docHead.get_reference() == null) {
                    docHead.set_reference(printParams.get_reference());
                }
                printParams.set_positionCustomerCodeSum(CommonFunctions.calculatePositionCustomerCodeSum(printParams.get_positions()));
                printParams.set_upnQrData(CommonFunctions.getQrDataString(docHead, docHead.getPriceSumValues().get_sumPriceForPay(), docHead.get_head(), db));
                CommonFunctions.checkIfTaxRateZero(printParams.get_positions(), docInfo, db);
                new PriceCalculation().getPositionPrices(printParams.get_positions(), printParams.get_head(),
                        db.getERPId(docInfo.get_firm()), requireActivity().getApplicationContext());

                // A fiscal document keeps the data of its first print.
                if (actionSend == IFC.PRINTING_ACTION.PRINT && (printParams.get_headFiscalSi() != null || printParams.get_racun() != null)
                        && (docHead.get_mWrite1() == null || docHead.get_mWrite1().equals(BigInteger.ZERO))) {
                    if (!db.storePrintParams(printParams)) {
                        Toast.makeText(getActivity(), getString(R.string.store_print_params_error), Toast.LENGTH_SHORT).show();
                    }
                }
                if (actionSend == IFC.PRINTING_ACTION.BDATA) {
                    return;
                }

                if (actionSend == IFC.PRINTING_ACTION.PRINT
                        && "HP Wi-Fi Direct".equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_printer", "APEX 4"))) {
                    CommonFunctions.HPPrintWiFiDirect(printParams, originalContext);
                    return;
                }

                Gson gson = new Gson();
                int numberOfCopies = 1;
                try {
                    numberOfCopies = Integer.parseInt(CommonFunctions.getFinalEditSetting("2", docInfo.get_erpDocIdd(), getContext()).getValue());
                } catch (NumberFormatException ex) {
                    // one copy
                }
                Intent intent = CommonFunctions.getPrintingIntent(actionSend, getActivity(), gson.toJson(printParams), numberOfCopies);
                if (db.getCompanyID(docInfo.get_firm()) == IFC.COMPANY.ESOTRON) {
                    if (DOKO == null) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.sale_final_edit_doko_not_exist_message),
                                getString(R.string.final_edit_preview), getString(R.string.final_edit_print)), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.putExtra("ESOTRON_DOKO", gson.toJson(DOKO));
                }
                if (actionSend == IFC.PRINTING_ACTION.PRINT
                        && "".equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", ""))
                        && "".equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printer_ip", ""))) {
                    Toast.makeText(getActivity(), R.string.send_to_printing_printer_not_selected_message, Toast.LENGTH_LONG).show();
                } else {
                    startActivityForResult(intent, IFC.ACTIVITY_RESULT.PRINTING);
                }
            } catch (Exception e1) {
                CommonFunctions.crashlyticsLog(e1, "SaleSendToPrinting");
            }
        }

        /**
         * 17: a finished print raises the copy counter, then sends or goes back as the final edit
         * settings say. 27: the signature; the close dialog follows once it is stored (or
         * refused).
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            if (requestCode == IFC.ACTIVITY_RESULT.PRINTING && resultCode == Activity.RESULT_OK) {
                boolean prepareDataOnly = intent != null && intent.getBooleanExtra("PRINTPREPAREDATA", false);
                if (!prepareDataOnly) {
                    Head docHead = document.get_head();
                    if (docHead.get_mWrite1() == null) {
                        docHead.set_mWrite1(BigInteger.ZERO);
                    }
                    docHead.set_mWrite1(docHead.get_mWrite1().add(BigInteger.ONE));
                    if (document.get_headFiscalSi() != null) {
                        document.get_headFiscalSi().set_numberExtraString(String.format("KOPIJA %s", docHead.get_mWrite1()));
                    }
                    db.updateHead(docHead);
                }
                if (CommonFunctions.getFinalEditSetting("1", docInfo.get_erpDocIdd(), getContext()).isEnabled()
                        || CommonFunctions.getFinalEditSetting("0", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                    SelectAction("0");
                } else if (CommonFunctions.getFinalEditSetting("5", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                    SelectAction("5");
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.CAPTURE_SIGNATURE && resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {
                byte[] signatureImage = (byte[]) intent.getExtras().getSerializable("SIGNATURE");
                String signatureName = intent.getStringExtra("SIGNATURE_NAME_SET");
                String signatureMessage = intent.getStringExtra("SIGNATURE_MESSAGE");
                String signatureTel = intent.getStringExtra("SIGNATURE_TEL_SET");
                String signatureEmail = intent.getStringExtra("EMAIL");
                boolean print = intent.getExtras().getBoolean("PRINT");
                Customer customer = document.get_head().get_customer();
                if (signatureMessage != null) {
                    customer.set_contactPerson(signatureName);
                }
                if (signatureTel != null && !signatureTel.isEmpty()) {
                    customer.set_phone(signatureTel);
                }
                if (signatureEmail != null && !signatureEmail.isEmpty()) {
                    customer.set_email(signatureEmail);
                }
                if ("signature_refused".equals(signatureMessage)
                        || db.insertSignature(signatureImage, document.get_head(), docInfo, getActivity())) {
                    callCloseDocumentDialog(print);
                }
            }
        }

        /**
         * Needs a closed document; the cash in/out document linked to it is reused or created.
         */
        private void startNewCashInOutDocument() {
            if (isDocumentOpen()) {
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                new AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.final_edit_close_document_before_cash_in_out)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } else if (cashInOutdocInfo != null) {
                Head headCashInOut = db.getLinkedHead(cashInOutdocInfo, document.get_head());
                if (headCashInOut == null) {
                    headCashInOut = db.createNewCashInOutDocument(cashInOutdocInfo, document.get_head(), String.valueOf(iiErpHead.getText()), "[Kredit BlagPrej]");
                }
                Intent intent = new Intent(getActivity(), CashInOutPriceInput.class);
                intent.putExtra("DOCINFO", cashInOutdocInfo);
                intent.putExtra("HEAD", headCashInOut);
                intent.putExtra("INTENT_TRIGGER", -1);
                startActivity(intent);
            }
        }

        public void showCustomerDetails() {
            if (document == null || document.get_head() == null || document.get_head().get_customer() == null) {
                Toast.makeText(getActivity(), getString(R.string.document_add_info_customer_info_no_customer_selected), Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(getActivity(), CustomerDetails.class);
            intent.putExtra("CUSTOMER", document.get_head().get_customer());
            intent.putExtra("DOCINFO", docInfo);
            startActivity(intent);
        }
    }
}
