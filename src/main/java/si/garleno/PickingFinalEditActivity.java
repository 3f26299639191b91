/*
 * Final-edit screen for a picking document. The activity only hosts a retained fragment and
 * returns the head to its caller on back. The fragment does the real work. It loads the full
 * document from the local database and shows its ERP number, customer, note, payment method and
 * amount due. From there the user can close the document, which may first need a signature and a
 * customer credit check. After closing, the document can be fiscalized (SI or HR), printed, sent
 * together with other unsent documents, or the user can go back to a document list. The chain that
 * runs after a close depends on per-document settings and on the final-edit settings keyed "0",
 * "1", "2" and "5".
 */
package si.garleno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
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
import si.garleno.fiscalsi.DbCommFiscalSI;
import si.garleno.fiscalsi.FiscalSI;
import si.garleno.fiscalsi.FiscalSchemaSI;
import si.garleno.fiscalsi.UtilFiscalSI;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.FinalEditFinishSettings;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;
import si.garleno.supportclasses.MultipleCustomerContactSender;
import si.garleno.supportclasses.MultipleDocumentSender;
import si.garleno.supportclasses.PrintTemplateDialogSupport;

public class PickingFinalEditActivity extends AppCompatActivity {
    /**
     * Holds the base context as it was before the language wrapper was applied. It is static, so
     * the most recently attached activity instance wins. sendToPrinting hands it to the HP Wi-Fi
     * Direct print path instead of the fragment's application context.
     */
    static Context originalContext;
    /**
     * Controls the missing-ZOI toast. onSuccessfulClose sets it to true before starting SI
     * fiscalization. sendToPrinting and onFiscalSiSendInvoiceFinish show the toast only while it
     * is true and then clear it, so one close attempt shows the warning at most once. Because it
     * is static, the value carries over between instances of the screen.
     */
    public static boolean showZOIError = true;

    @Override
    protected void attachBaseContext(Context base) {
        // Captured before the wrapping below replaces base, so the printing path can still reach
        // the unwrapped context.
        originalContext = base;

        base = CommonFunctions.wrapContextWithLanguage(base);

        MultiDex.install(this);
        // The language-wrapped context is what the activity actually attaches, so resources and
        // strings come out in the configured language.
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_edit);

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        // The toolbar becomes the action bar. The built-in title is hidden because the fragment
        // writes the title and subtitle into its own TextViews through GarlenoToolbar.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.final_edit);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The fragment is added only on the first creation. After recreation the fragment manager
        // restores it under the same tag, and it is retained, so adding it again would create a
        // second fragment that findFragmentByTag could confuse with the first.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "PICKING_FINAL_EDIT_ACTIVITY")
                    .commit();
        }
        // Keeps the soft keyboard closed when the screen opens. Text entry happens only in the
        // note dialog.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.final_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Opens the after-close settings editor for this ERP document type, offering the
        // fragment's current option list. The values chosen there are what
        // CommonFunctions.getFinalEditSetting returns later, under the same ids that SelectAction
        // dispatches on.
        if(id == R.id.finish_action_settings){
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager()
                    .findFragmentByTag("PICKING_FINAL_EDIT_ACTIVITY");
            if (fragment != null) {
                // If the fragment is not found, nothing is shown, but the item is still reported
                // as handled.
                new FinalEditFinishSettings(this, getString(R.string.final_edit_actions_after_closing_title), fragment.optionsList, fragment.docInfo.get_erpDocIdd(), null).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hands the fragment's head field (the one read from the launching intent) back as the "HEAD"
     * extra with RESULT_OK, so the calling screen can refresh. Any exception is only logged, and
     * the default back handling still runs afterwards.
     */
    @Override
    public void onBackPressed() {
        try{
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager()
                    .findFragmentByTag("PICKING_FINAL_EDIT_ACTIVITY");
            if (fragment != null) {
                Intent intent = new Intent();
                intent.putExtra("HEAD", fragment.head);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }catch(Exception e){
            Log.e("BackPress:", e.getMessage());
        }
        super.onBackPressed();
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Created in onActivityCreated, so every method that uses it may run only after that
         * callback. preparePrinting's callers and startNewCashInOutDocument recreate it if it is
         * null.
         */
        private DbComm db;

        /**
         * Opened in onActivityCreated alongside db.
         */
        private DbCommFiscalSI dbFiscalSi;
        private ArrayList<PaymentMethod> paymentMethods;

        private MultiInput multiInput;

        /**
         * head and docInfo come from the launching intent's "HEAD" and "DOCINFO" extras. document
         * is built from them in onActivityCreated, and most methods here read through
         * document.get_head().
         */
        public Head head;
        public Document document;
        public DocInfo docInfo;
        /**
         * Optional linked issue and receive heads. closeDocument closes them together with the
         * document, and sendToPrinting prints their positions instead of the document's own when
         * either one is present.
         */
        private Head headIssue;
        private Head headReceive;
        /**
         * Read from the "ESOTRON_DOKO" extra. Printing for company ID 411 stops with a toast when
         * it is null.
         */
        private EsotronDocument DOKO;

        private Boolean dateChangeAllow = false;
        /**
         * Names of heads linked to this document, loaded in onActivityCreated and listed by option
         * "6".
         */
        private List<String> linkedHeads;

        private Button btnCloseDocument;
        private CustomItemInfoView iiErpHead;
        private CustomItemInfoView iiCustomer;
        private CustomItemInfoView iiNote;
        private CustomItemInfoView iiAmountToPay;
        private CustomButtonSpinnerView spnMoreOptions;
        private CustomItemSpinnerView spnPaymentMethod;
        private DbCommCustomerContact dbCommCustomerContact;

        /**
         * Payment method index of the head, or -1 when the head has none, so that no spinner entry
         * matches it.
         */
        private int _paymentMethod = -1;
        String currencySymbol = "";
        /**
         * Amount due as shown to the user. It is filled only when SI or HR fiscalization is
         * enabled for the document type.
         */
        BigDecimal _amountToPay = BigDecimal.ZERO;
        /**
         * Written only by the OK handler of the blocked-customer dialog.
         * updateCustomerCreditOffline_v2 resets it to false before that dialog is shown.
         */
        private boolean customerBlockedForward = false;
        private Handler timerHandler = new Handler();

        /**
         * Filled by sendToPrinting. closeDocument stores it right after the BDATA pass, and
         * closeDocument also updates its ADR sum when it already exists.
         */
        public PrintParams printParams;
        /**
         * Entries of the more-options spinner. The spinner's position is an index into this list,
         * and each entry's id ("0" to "5") is what SelectAction dispatches on.
         */
        public LinkedList<CustomButtonSpinnerRowItem> optionsList;
        /**
         * Document type used for cash in/out. It is set by fillOptions only when the cash receipt
         * screen setting is on.
         */
        public DocInfo cashInOutdocInfo;

        ProgressDialog pbUdbWorking;

        /**
         * Application context. It outlives the activity and is used for toasts, shared
         * preferences, the sending-error dialog and the per-head DbComm in closeDocument.
         */
        Context myContext;
        String noteText;

        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps head, docInfo, document and the other fields across
            // configuration changes, so the document is not reloaded on rotation.
            setRetainInstance(true);
            if (document == null) {
                Bundle extras;
                // The extras are read only while document is unset. Without an activity or extras,
                // head, docInfo and the linked heads stay null.
                if (getActivity() != null && (extras = getActivity().getIntent().getExtras()) != null) {
                    head = (Head)extras.getSerializable("HEAD");
                    docInfo = (DocInfo)extras.getSerializable("DOCINFO");
                    headIssue = (Head)extras.getSerializable("DOC_HEAD_ISSUE");
                    headReceive = (Head)extras.getSerializable("DOC_HEAD_RECEIVE");
                    DOKO = (EsotronDocument)extras.getSerializable("ESOTRON_DOKO");
                } else {
                    document = null;
                    docInfo = null;
                }
            }

            //SET MAIN ACTIVITY TITLE
            if (getActivity() != null && docInfo != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if(actionBar !=  null){
                    GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                    // The toolbar title is the document type's title. The subtitle with the
                    // document number is set later in onActivityCreated, once the document is
                    // loaded.
                    toolbar.setTitle((TextView)getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Looks up all views and wires their listeners. Data is put into these views only in
            // onActivityCreated, after db and document exist.
            final View v = inflater.inflate(R.layout.fragment_picking_final_edit, container, false);

            iiErpHead = v.findViewById(R.id.picking_final_edit_ii_erp_head);
            iiCustomer = v.findViewById(R.id.picking_final_edit_ii_customer);
            iiNote = v.findViewById(R.id.picking_final_edit_info_note);
            spnMoreOptions = v.findViewById(R.id.final_edit_spn_more_options);

            //BUTTONS
            btnCloseDocument = v.findViewById(R.id.final_edit_btn_finish);
            spnPaymentMethod = v.findViewById(R.id.picking_final_edit_info_spn_payment_method);
            iiAmountToPay = v.findViewById(R.id.picking_final_edit_ii_amount_to_pay);

            // The action on the customer row opens the customer details screen.
            iiCustomer.setOnActionClickedListener(this::showCustomerDetails);

            btnCloseDocument.setOnClickListener(view -> {
                if (view.getContext() != null) {
                    // Setting "2" is the print-after-close choice from the final-edit settings
                    // editor.
                    boolean printAfterClose = CommonFunctions.getFinalEditSetting("2", docInfo.get_erpDocIdd(), getContext()).isEnabled();
                    onDocumentCloseClick(printAfterClose);
                }
            });

            btnCloseDocument.setOnClickListener(view -> {
                if (view.getContext() != null) {
                    boolean printAfterClose = false;
                    onDocumentCloseClick(printAfterClose);
                }
            });

            iiNote.setOnClickListener( view ->  {
                // The dialog is not opened again while one is still showing. The field's current
                // text is passed in only when it is real content and not the hint.
                if (multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if (iiNote.getText() != null  && !iiNote.isHintShown()) {
                        text = iiNote.getText();
                    }
                    multiInput = new MultiInput(
                            requireActivity(),
                            getString(R.string.DocumentNoteHint), text,
                            IFC.COLUMN_LENGTH.HEAD_NOTES,
                            value -> {
                                // The entered note is cut to the HEAD_NOTES column length. The cut
                                // text is then written to the view, to the document head and to
                                // the database, so all three hold the same value.
                                String notes = CommonFunctions.substringString(value, IFC.COLUMN_LENGTH.HEAD_NOTES);
                                iiNote.setText(notes);
                                document.get_head().set_notes(notes);
                                db.updateHead(document.get_head());
                            });
                    multiInput.show();
                }
            });

            spnMoreOptions.setOnItemSelectedListener(position -> {
                // The selected position maps through optionsList. Because of that, the order in
                // which fillOptions adds entries decides which action each row triggers.
                CustomButtonSpinnerRowItem item = optionsList.get(position);
                SelectAction(item.getId());
            });

            return v;
        }

        /**
         * Runs one more-options action by its id. It is also called without any user tap: from
         * onComplete and onActivityResult, with "5", and from onSuccessfulClose, with "0" or "5".
         * Ids "0" and "1" both lead to sendDocuments_v2, which itself decides between single and
         * batch sending from the SEND_SINGLE_DOCUMENT setting.
         */
        public void SelectAction(String option) {
            switch (option) {
                case "1":
                case "0":
                    sendDocuments_v2(spnMoreOptions);
                    break;
                case "2":
                    // Status 2 or higher counts as closed, the same threshold that onResume and
                    // sendDocuments_v2 use. An open document is not printed. Instead the user is
                    // offered to close it, and that close carries printAfterClose true.
                    if (document.get_head().get_status() >= 2) {
                        preparePrinting(IFC.PRINTING_ACTION.PRINT);
                    } else {
                        CommonFunctions.playDeviceSound(getContext(), IFC.SOUND_TYPES.NOTIFICATION);
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.final_edit_close_document_before_printing)
                                .setPositiveButton(R.string.action_close_and_print, (dialog, which) -> onDocumentCloseClick(true))
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                    break;
                case "3":
                    // Preview does not check the status, so an open document can be previewed.
                    preparePrinting(IFC.PRINTING_ACTION.PREVIEW);
                    break;
                case "4":
                    startNewCashInOutDocument();
                    break;
                case "5":
                    // Company ID 412 is tested first and sends the user to its own list. After
                    // that the document type picks the list: replacement, field service, and
                    // otherwise the picking list. CLEAR_TOP drops any screens above an existing
                    // instance of the target.
                    if (db.getCompanyID(docInfo.get_firm()) == 412) {
                        Intent intent = new Intent(getActivity(), CvarParcelDeliveryDocList.class);
                        intent.putExtra("DOCINFO", docInfo);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.MENJAVA_BLAGA) {
                        Intent intent = new Intent(getActivity(), ReplacementDocList.class);
                        intent.putExtra("DOCINFO", docInfo);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.SERVIS_NA_TERENU) {
                        Intent intent = new Intent(getActivity(), ServiceDocList.class);
                        intent.putExtra("DOCINFO", docInfo);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(getActivity(), PickingDocList.class);
                        intent.putExtra("DOCINFO", docInfo);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case "6":
                    // With linked heads, their names are shown in a list dialog in which taps do
                    // nothing. Without them, an info dialog says there are none.
                    if(linkedHeads.size() > 0){
                        AlertDialog.Builder alertDocuments = new AlertDialog.Builder(getActivity());
                        alertDocuments.setTitle(getString(R.string.picking_final_edit_show_linked_documents_title));
                        alertDocuments.setNeutralButton(getString(R.string.ok), (dialogInterface, i) -> { });
                        ArrayAdapter<String> arrayLinked = new ArrayAdapter<>(getActivity(), R.layout.documents_list, linkedHeads);
                        alertDocuments.setAdapter(arrayLinked, (dialogInterface, i) -> { });
                        alertDocuments.show();
                    }else{
                        AlertDialog.Builder alertAdd = new AlertDialog.Builder(getActivity());
                        alertAdd.setTitle(getString(R.string.action_info));
                        alertAdd.setMessage(getString(R.string.final_picking_edit_doc_list_no_linked_documents));
                        alertAdd.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {});
                        alertAdd.show();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Order matters here. db must exist before the document is loaded, and the document
            // must exist before its settings, prices and views are filled in.
            myContext = getActivity().getApplicationContext();
            db = new DbComm(getActivity());

            // The full document is rebuilt from the database using the type info and head from the
            // intent, not taken from the intent itself.
            document = db.getSale().getSaleAllDocumentInfo(docInfo, head);
            dbFiscalSi = new DbCommFiscalSI(getActivity());

            document.set_settings(new Settings());
            document.set_settingsERPDoc(new SettingsERPDoc());

            // Counters for document numbering: the settings id and last number for this type, then
            // the ERP document settings (firm, ERP doc id, last ERP number and the id tied to the
            // head).
            document.get_settings().set_settIdd(db.getSettIddForDocNumber(docInfo));
            document.get_settings().set_iValue(db.getLastUsedDocumentNumber(docInfo));

            document.get_settingsERPDoc().set_firm(docInfo.get_firm());
            document.get_settingsERPDoc().set_erpDocIdd(docInfo.get_erpDocIdd());

            document.get_settingsERPDoc().set_lastUsedDocumentNumber(db.getLastUsedERPDocumentNumber(docInfo));
            document.get_settingsERPDoc().set_id(db.getSettingErpDocId(head));


            PriceCalculation priceCalculation = new PriceCalculation();
            // Position prices are computed before any price sum of the head is read. Both the
            // amount shown below and later the print data rely on that.
            priceCalculation.getPositionPrices(document.get_positions(), document.get_head(),
                    db.getERPId(document.get_head().get_firm()), getActivity().getApplicationContext());

            fillOptions();

            linkedHeads = db.getLinkedHeads(document.get_head());

            // The payment method row appears when the document type displays payment methods or
            // uses SI or HR fiscalization. The amount-to-pay row appears only with fiscalization.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_PAYMENT_METHOD, docInfo).getIValue() == 1
                    || db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1
                    || db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1) {
                spnPaymentMethod.setVisibility(View.VISIBLE);
            } else {
                spnPaymentMethod.setVisibility(View.GONE);
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1
                    || db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1) {
                iiAmountToPay.setVisibility(View.VISIBLE);
                currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
                _amountToPay = document.get_head().getPriceSumValues().get_sumPriceForPay();
                // The symbol is appended without a space. For example, an amount of 12.50 and a
                // symbol "€" show as "12.50€".
                iiAmountToPay.setText(String.valueOf(_amountToPay.toString() + currencySymbol));
            } else {
                iiAmountToPay.setVisibility(View.GONE);
            }
            paymentMethods = db.getPaymentMethodsForDocument(docInfo);
            fillPaymentMethodsSpinner(spnPaymentMethod, paymentMethods);
            // Finds the spinner index whose method index equals the head's. For example, with
            // methods 3, 5 and 7 and a head method of 5, the loop stops at index 1 and copies that
            // method's name onto the head for printing. With -1 or no match, the selection and
            // name are left as they are.
            _paymentMethod = document.get_head().get_paymentMethod() == null ? -1 : document.get_head().get_paymentMethod();
            int i = 0;
            if (paymentMethods != null) {
                for (PaymentMethod pm : paymentMethods) {
                    if (pm.get_methodIdx() == _paymentMethod) {
                        spnPaymentMethod.setSelection(i);
                        document.get_head().set_paymentMethodName(pm.get_methodName());
                        break;
                    }
                    i++;
                }
            }
            // The payment method is only shown here and cannot be changed on this screen.
            spnPaymentMethod.setEnabled(false);

            if (document != null) {
                //SET MAIN ACTIVITY TITLE
                if (getActivity() != null && docInfo != null) {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if(actionBar !=  null){
                        GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                        toolbar.setSubtitle((TextView)getActivity().findViewById(R.id.toolbar_subtitle), document.get_head().get_head());
                    }
                }

                iiErpHead.setText("");
                // The first ERP head is shown as partC, partB and partA joined in that order, with
                // a missing part counted as empty. For example, "A", "12" and "345" show as
                // "A12345". The field stays empty when there are no ERP heads.
                if (document.get_erpHeads() != null && !document.get_erpHeads().isEmpty()) {
                    List<ErpHeads> erpHeads = document.get_erpHeads(1);
                    if (erpHeads != null && !erpHeads.isEmpty()) {
                        ErpHeads firstErpHead = erpHeads.get(0);
                        String partC = firstErpHead.get_partC() != null ? firstErpHead.get_partC() : "";
                        String partB = firstErpHead.get_partB() != null ? firstErpHead.get_partB() : "";
                        String partA = firstErpHead.get_partA() != null ? firstErpHead.get_partA() : "";
                        iiErpHead.setText(String.format("%s%s%s", partC, partB, partA));
                    }
                }
                // Full name on the first line and readable address on the second, each with
                // surrounding whitespace removed.
                iiCustomer.setText(String.format("%s\n%s", document.get_head().get_customer().get_name_full().trim(), CommonFunctions.getReadableAddress(document.get_head().get_customer()).trim()));
                iiNote.setText(document.get_head().get_notes());
            }
        }

        /**
         * Rebuilds the more-options list from the document type settings. For example, with
         * printing on and the cash screen off, the list is "0", "2", "3", "5" at positions 0 to 3.
         * Send is added first and back-to-documents last.
         */
        private void fillOptions(){
            optionsList = new LinkedList<>();
            // The single-send entry "1" is used for a PREVZEM type with printing off and group 16,
            // or whenever SEND_SINGLE_DOCUMENT is on. Otherwise the send-all entry "0" is used.
            // Only the label differs, because both ids reach the same sending method.
            if ((docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM && db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRINT_ENABLED, docInfo).getIValue() == 0 && db.getGroupIdxFromType(docInfo) == 16) || db.getDocSetting(IFC.TYPES.DOCSETTINGS.SEND_SINGLE_DOCUMENT, docInfo).getIValue() == 1) {
                optionsList.add(new CustomButtonSpinnerRowItem("1", getString(R.string.final_edit_send_one)));
            } else {
                optionsList.add(new CustomButtonSpinnerRowItem("0", getString(R.string.final_edit_send_all)));
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRINT_ENABLED, docInfo).getIValue() == 1) {
                optionsList.add(new CustomButtonSpinnerRowItem("2", getString(R.string.final_edit_print)));
                optionsList.add(new CustomButtonSpinnerRowItem("3", getString(R.string.final_edit_preview)));
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CASH_RECEIPT_SCREEN_ENABLED, docInfo).getIValue() == 1) {
                // The cash in/out entry is added only when a cash document type can actually be
                // found. The same object is kept for startNewCashInOutDocument.
                cashInOutdocInfo = db.getFirstCashInOutDocInfo(docInfo);
                if (cashInOutdocInfo != null) {
                    optionsList.add(new CustomButtonSpinnerRowItem("4", getString(R.string.sale_final_edit_btn_cash_in_out)));
                }
            }

            optionsList.add(new CustomButtonSpinnerRowItem("5", getString(R.string.final_edit_back_to_documents)));

            CustomButtonSpinnerArrayAdapter spinnerAdapter = new CustomButtonSpinnerArrayAdapter(getActivity(), R.layout.custom_button_spinner_drop_down_item, R.id.button_spinner_drop_down_item_title, optionsList);
            spnMoreOptions.setItems(spinnerAdapter);
        }

        @Override
        public void onDestroyView() {
            // The result receiver is registered on the activity and is released with it.
            try {
                // Unregistering a receiver that is not registered throws, for example when it was
                // never registered or when onReceive already unregistered itself. The exception is
                // swallowed on purpose.
                if (getActivity() != null) getActivity().unregisterReceiver(onComplete);
            } catch (Exception ignored) {
            }
            super.onDestroyView();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reapplies the read-only state on each resume, because a recreated view starts with
            // its controls enabled again.
            if ((document.get_head().get_status() != null) && (document.get_head().get_status() > 1)) {
                disableDocumentChanges();
            }
        }

        private void sendDocuments(final View view) {
            try {
                LinkedList<Integer> docTypes = CommonFunctions.getDocumentTypeSendingOrder();
                LinkedList<Document> documents = db.getAllUnsentDocuments(docTypes, docInfo.get_terminalIdx(), docInfo.get_userIdx());
                Document documentToSend;
                if (documents != null) {
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SEND_SINGLE_DOCUMENT, docInfo).getIValue() == 1 &&
                            db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 0 &&
                            db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 0) {
                        if (documents.size() > 0) {
                            documentToSend = null;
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

                            if (documents.get(0).get_head().get_status() < 2) {
                                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_SEND_UNCLOSED_DOCUMENTS, docInfo).getIValue() == 1) {
                                    boolean forward = checkAndUpdateCustomerCredit(false);
                                    if (forward) {
                                        if (closeDocument()) {
                                            disableDocumentChanges();
                                        } else {
                                            forward = false;
                                        }
                                    }
                                    if (forward) {
                                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                                        AlertDialog.Builder alertAdd = new AlertDialog.Builder(view.getContext());
                                        alertAdd.setTitle(getString(R.string.final_edit_doc_list_send_single_document_title));
                                        alertAdd.setMessage(getString(R.string.final_edit_doc_list_close_and_send_single_document_message));
                                        alertAdd.setPositiveButton(getString(R.string.action_send_single),
                                                (dialogInterface, i) -> {
                                                    try {
                                                        view.getContext().unregisterReceiver(onComplete);
                                                    } catch (Exception ignored) {
                                                    }
                                                    try {
                                                        view.getContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                                                        new MultipleDocumentSender(getActivity()).execute(documents);
                                                    } catch (Exception e) {
                                                        showSendingError(e);
                                                    }
                                                });
                                        alertAdd.setNegativeButton(getString(R.string.cancel),
                                                (dialogInterface, i) -> {
                                                });
                                        alertAdd.show();
                                    }
                                } else {
                                    Toast.makeText(view.getContext(), String.format(getString(R.string.final_edit_doc_list_still_active_docs), documents.get(0).get_head().get_head()), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                                AlertDialog.Builder alertAdd = new AlertDialog.Builder(view.getContext());
                                alertAdd.setTitle(getString(R.string.final_edit_doc_list_send_single_document_title));
                                alertAdd.setMessage(getString(R.string.final_edit_doc_list_send_single_document_message));
                                alertAdd.setPositiveButton(getString(R.string.action_send_single),
                                        (dialogInterface, i) -> {
                                            try {
                                                view.getContext().unregisterReceiver(onComplete);
                                            } catch (Exception ignored) {
                                            }
                                            try {
                                                view.getContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                                                new MultipleDocumentSender(getActivity()).execute(documents);
                                            } catch (Exception e) {
                                                showSendingError(e);
                                            }
                                        });
                                alertAdd.setNegativeButton(getString(R.string.cancel),
                                        (dialogInterface, i) -> {
                                        });
                                alertAdd.show();
                            }
                        } else {
                            Toast.makeText(view.getContext(), getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (documents.size() > 0) {
                            String stillActiveDocuments = "";
                            for (Document tempDoc : documents) {
                                if (tempDoc.get_head().get_status() < 2) {
                                    stillActiveDocuments = stillActiveDocuments.concat(tempDoc.get_head().get_head() + ",");
                                }
                            }
                            if (stillActiveDocuments.endsWith(",")) {
                                stillActiveDocuments = stillActiveDocuments.substring(0, stillActiveDocuments.length() - 1);
                            }
                            if (stillActiveDocuments.isEmpty()) {
                                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                                AlertDialog.Builder alertAdd = new AlertDialog.Builder(view.getContext());
                                alertAdd.setTitle(getString(R.string.final_edit_doc_list_send_documents_title));
                                alertAdd.setMessage(getString(R.string.final_edit_doc_list_send_document_message));
                                alertAdd.setPositiveButton(getString(R.string.action_send_all),
                                        (dialogInterface, i) -> {
                                            try {
                                                view.getContext().unregisterReceiver(onComplete);
                                            } catch (Exception ignored) {
                                            }
                                            try {
                                                view.getContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                                                new MultipleDocumentSender(getActivity()).execute(documents);
                                            } catch (Exception e) {
                                                showSendingError(e);
                                            }
                                        });
                                alertAdd.setNegativeButton(getString(R.string.cancel),
                                        (dialogInterface, i) -> {
                                        });
                                alertAdd.show();
                            } else {
                                Toast.makeText(view.getContext(), String.format(getString(R.string.final_edit_doc_list_still_active_docs), stillActiveDocuments), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(view.getContext(), getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
                        }
                    }
                }else{
                    Toast.makeText(view.getContext(), getString(R.string.dbcomm_getAllUnsentDocuments_error), Toast.LENGTH_LONG).show();
                }
            } catch (Exception exNapaka) {
                showSendingError(exNapaka);
            }
        }

        /**
         * Collects every unsent document for this terminal and user in the configured type order,
         * then confirms and sends. Single-document mode applies only when SEND_SINGLE_DOCUMENT is
         * on and neither SI nor HR fiscalization is enabled. With fiscalization, the whole batch
         * is sent. A null list from the database gets an error toast, and an empty list gets an
         * "all sent" toast.
         */
        private void sendDocuments_v2(final View view) {
            try {
                LinkedList<Integer> docTypes = CommonFunctions.getDocumentTypeSendingOrder();
                LinkedList<Document> documents = db.getAllUnsentDocuments(docTypes, docInfo.get_terminalIdx(), docInfo.get_userIdx());
                Document documentToSend;
                if (documents != null) {
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SEND_SINGLE_DOCUMENT, docInfo).getIValue() == 1 &&
                            db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 0 &&
                            db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 0) {
                        if (documents.size() > 0) {
                            documentToSend = null;
                            // The current document is found by comparing head strings. If it is
                            // missing from the unsent list, the exception goes to the catch below
                            // and is shown as a sending error.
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

                            if (documents.get(0).get_head().get_status() < 2) {
                                // An open document is handed to the credit check with sendDocument
                                // true. The return value is not used here. Closing and sending
                                // from this branch continue only inside
                                // showAlertDialogForBlockedCustomer, which receives sendDocument
                                // true.
                                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_SEND_UNCLOSED_DOCUMENTS, docInfo).getIValue() == 1) {
                                    checkAndUpdateCustomerCredit_v2(false, view, true);
                                } else {
                                    Toast.makeText(view.getContext(), String.format(getString(R.string.final_edit_doc_list_still_active_docs), documents.get(0).get_head().get_head()), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                                AlertDialog.Builder alertAdd = new AlertDialog.Builder(view.getContext());
                                alertAdd.setTitle(getString(R.string.final_edit_doc_list_send_single_document_title));
                                alertAdd.setMessage(getString(R.string.final_edit_doc_list_send_single_document_message));
                                alertAdd.setPositiveButton(getString(R.string.action_send_single),
                                        (dialogInterface, i) -> {
                                            try {
                                                // Any earlier registration is removed first so the
                                                // receiver is not registered twice. It is then
                                                // registered before the sender starts, so that the
                                                // completion broadcast cannot arrive before anyone
                                                // is listening.
                                                view.getContext().unregisterReceiver(onComplete);
                                            } catch (Exception ignored) {
                                            }
                                            try {
                                                view.getContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                                                new MultipleDocumentSender(getActivity()).execute(documents);
                                            } catch (Exception e) {
                                                showSendingError(e);
                                            }
                                        });
                                alertAdd.setNegativeButton(getString(R.string.cancel),
                                        (dialogInterface, i) -> {
                                        });
                                alertAdd.show();
                            }
                        } else {
                            Toast.makeText(view.getContext(), getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // In batch mode, sending is allowed only when no unsent document is still
                        // open. For example, P1 open, P2 closed and P3 open give "P1,P3," and then
                        // "P1,P3" after the trailing comma is removed, and that text is shown in
                        // the toast instead of a send dialog.
                        if (documents.size() > 0) {
                            String stillActiveDocuments = "";
                            for (Document tempDoc : documents) {
                                if (tempDoc.get_head().get_status() < 2) {
                                    stillActiveDocuments = stillActiveDocuments.concat(tempDoc.get_head().get_head() + ",");
                                }
                            }
                            if (stillActiveDocuments.endsWith(",")) {
                                stillActiveDocuments = stillActiveDocuments.substring(0, stillActiveDocuments.length() - 1);
                            }
                            if (stillActiveDocuments.isEmpty()) {
                                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                                AlertDialog.Builder alertAdd = new AlertDialog.Builder(view.getContext());
                                alertAdd.setTitle(getString(R.string.final_edit_doc_list_send_documents_title));
                                alertAdd.setMessage(getString(R.string.final_edit_doc_list_send_document_message));
                                alertAdd.setPositiveButton(getString(R.string.action_send_all),
                                        (dialogInterface, i) -> {
                                            try {
                                                view.getContext().unregisterReceiver(onComplete);
                                            } catch (Exception ignored) {
                                            }
                                            try {
                                                view.getContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                                                new MultipleDocumentSender(getActivity()).execute(documents);
                                            } catch (Exception e) {
                                                showSendingError(e);
                                            }
                                        });
                                alertAdd.setNegativeButton(getString(R.string.cancel),
                                        (dialogInterface, i) -> {
                                        });
                                alertAdd.show();
                            } else {
                                Toast.makeText(view.getContext(), String.format(getString(R.string.final_edit_doc_list_still_active_docs), stillActiveDocuments), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(view.getContext(), getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
                        }
                    }
                }else{
                    Toast.makeText(view.getContext(), getString(R.string.dbcomm_getAllUnsentDocuments_error), Toast.LENGTH_LONG).show();
                }
            } catch (Exception exNapaka) {
                showSendingError(exNapaka);
            }
        }

        /**
         * Handles the broadcast sent when MultipleDocumentSender finishes. It unregisters itself
         * first, so each registration processes exactly one result. Missing counts read as 0 from
         * the extras. Success requires an empty (not null) error, a sent count other than -1, and
         * a sent count equal to the total, for example 3 of 3.
         */
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                Bundle extras = intent.getExtras();
                if (intent.getAction().equals("si.GARLENO.DocumentsSentSuccessfuly") && extras != null) {
                    Integer documentsSent = extras.getInt("DOCUMENTS_SENT_NUMBER");
                    Integer allDocuments = extras.getInt("DOCUMENTS_NUMBER");
                    String rejects = extras.getString("REJECTED");
                    String error = extras.getString("DOC_ERROR");
                    if (error != null && error.length() == 0 && documentsSent != -1 && documentsSent.equals(allDocuments)) {
                        // No rejects means a success toast with the count, followed by a jump back
                        // to the document list when setting "5" is on. Any rejects are listed in a
                        // dialog instead.
                        if (rejects != null && rejects.length() == 0) {
                            Toast.makeText(context, getString(R.string.final_edit_doc_list_sending_successful) + documentsSent, Toast.LENGTH_LONG).show();
                            if (CommonFunctions.getFinalEditSetting("5", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                                SelectAction("5");
                            }
                        } else if (rejects != null && rejects.length() > 0) {
                            CommonFunctions.ShowAlertDialogRejectedDocuments(getActivity(), rejects);
                        }
                        if (document != null && document.get_head() != null) {
                            // The status is reread from the database, because sending can change
                            // it.
                            document.get_head().set_status(db.getHeadStatus(document.get_head()));
                        }
                    }
                    // Unsent customer contacts are sent after every matching broadcast, whether or
                    // not the documents went through.
                    if(dbCommCustomerContact== null){
                        dbCommCustomerContact = new DbCommCustomerContact(getActivity(), db);
                    }
                    LinkedList<CustomerContact> customerContacts = dbCommCustomerContact.getAllUnsentCustomerContacts();
                    if(customerContacts != null && customerContacts.size()>0){
                        if (getActivity().findViewById(android.R.id.content) != null) {
                            new MultipleCustomerContactSender(getActivity().findViewById(android.R.id.content), getActivity()).execute(customerContacts);
                        }
                    }
                }
            }
        };

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
            // Handles the return from the printing activity and from saving print data. When the
            // result is OK and it is not a data-only pass, the head's print counter mWrite1 is
            // raised. A null counter becomes 1 and then 2. A counter of 0 becomes 1, so the next
            // print carries "KOPIJA 1" on the SI fiscal header.
            if (requestCode == IFC.ACTIVITY_RESULT.PRINTING || requestCode == IFC.ACTIVITY_RESULT.SAVE_BDATA) {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        new DbComm(getActivity());
                        boolean prepareDataOnly = intent.getBooleanExtra("PRINTPREPAREDATA", false);

                        if (!prepareDataOnly) {
                            if (document != null && document.get_head() != null) {
                                if (document.get_head().get_mWrite1() == null) {
                                    document.get_head().set_mWrite1(BigInteger.ONE);
                                }
                                document.get_head().set_mWrite1(document.get_head().get_mWrite1().add(BigInteger.ONE));
                                if (document.get_headFiscalSi() != null && document.get_head().get_mWrite1().compareTo(BigInteger.ZERO) > 0) {
                                    document.get_headFiscalSi().set_numberExtraString(String.format("KOPIJA %s", document.get_head().get_mWrite1()));
                                }
                                db.updateHead(document.get_head());
                            }
                        }

                        // After an actual print run, the after-close settings continue the chain.
                        // Settings "0" or "1" send, and otherwise setting "5" returns to the list.
                        if (requestCode == IFC.ACTIVITY_RESULT.PRINTING) {
                            if (CommonFunctions.getFinalEditSetting("1", docInfo.get_erpDocIdd(), getContext()).isEnabled()
                                    || CommonFunctions.getFinalEditSetting("0", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                                SelectAction("0");
                            } else if (CommonFunctions.getFinalEditSetting("5", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                                    SelectAction("5");
                            }
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "NAPAKA pri pridobivanju rezultata iz tiskanja", Toast.LENGTH_LONG).show();
                }
            }
            try {
                // The signature screen returns the image and the contact details that were
                // entered. Phone and email replace the customer's values only when they are not
                // empty. The contact name is taken whenever any signature message is present.
                if (requestCode == IFC.ACTIVITY_RESULT.CAPTURE_SIGNATURE) {
                    if (resultCode == Activity.RESULT_OK && intent.getExtras() != null) {
                        byte[] signatureImage = (byte[]) intent.getExtras().getSerializable("SIGNATURE");
                        String signatureName = intent.getStringExtra("SIGNATURE_NAME_SET");
                        String signatureMessage = intent.getStringExtra("SIGNATURE_MESSAGE");
                        String signatureTel = intent.getStringExtra("SIGNATURE_TEL_SET");
                        String signatureEmail = intent.getStringExtra("EMAIL");
                        boolean print = intent.getExtras().getBoolean("PRINT");

                        if (signatureMessage != null) {
                            document.get_head().get_customer().set_contactPerson(signatureName);
                        }
                        if (signatureTel != null && !signatureTel.isEmpty()) {
                            document.get_head().get_customer().set_phone(signatureTel);
                        }
                        if (signatureEmail != null && !signatureEmail.isEmpty()) {
                            document.get_head().get_customer().set_email(signatureEmail);
                        }
                        // A refused signature still leads to the close dialog, but nothing is
                        // stored in the database. An image that fails to store leaves the document
                        // open and shows no dialog.
                        if (signatureMessage != null && signatureMessage.equals("signature_refused")) {
                            callCloseDocumentDialog(print, getView());
                            return;
                        }

                        if (db.insertSignature(signatureImage, document.get_head(), docInfo, getActivity())) {
                            callCloseDocumentDialog(print, getView());
                        }
                    }
                }
            }catch (Exception ex) {
                Toast.makeText(getActivity(), "NAPAKA pri pridobivanju rezultata iz tiskanja", Toast.LENGTH_LONG).show();
            }
        }

        public void onDocumentCloseClick(boolean printAfterClose) {
            // An empty document may not be closed, as decided by
            // CommonFunctions.allowDocumentClose. When closing is allowed, a signature comes first
            // if the type requires it on close or if getSystemPassword returns 1 for this head.
            // The flag for printing after the close goes along with the signature request.
            boolean allowDocumentClose = new CommonFunctions().allowDocumentClose(head, db);
            if (allowDocumentClose) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CAPTURE_SIGNATURE_ON_DOCUMENT_CLOSE, docInfo).getIValue() == 1 || db.getSystemPassword(head.get_head()) == 1) {
                    callSignatureCaptureScreen(printAfterClose);
                }else{
                    callCloseDocumentDialog(printAfterClose, getView());
                }
            } else {
                CommonFunctions.ShowAlertDialogWithMessage(getActivity(), IFC.SOUND_TYPES.NOTIFICATION, R.string.close_empty_document_not_allowed);
            }
        }

        private void callSignatureCaptureScreen(boolean printAfterClose) {
            // The head and the print flag go to the signature screen, and both come back in its
            // result for onActivityResult.
            Intent intent = new Intent(getActivity(), CaptureSignature.class);
            intent.putExtra("HEAD", document.get_head());
            intent.putExtra("PRINT", printAfterClose);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.CAPTURE_SIGNATURE);
        }

        /**
         * Asks for confirmation and then runs the credit check. When it lets the close go ahead,
         * the document is closed and the after-close chain starts. With the online check, or a
         * blocked customer offline, the check returns false here. The close then happens later,
         * either from the async task's onPostExecute or from the password dialog's OK handler.
         */
        private void callCloseDocumentDialog(final boolean printAfterClose, View view) {
            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.final_edit_doc_close_ad_title))
                    .setMessage(getString(R.string.final_edit_doc_close_ad_message))
                    .setPositiveButton(getString(R.string.action_close_document), (dialog, which) -> {
                        boolean forward = checkAndUpdateCustomerCredit_v2(printAfterClose, view, false);
                        if (forward) {
                            if (closeDocument()) {
                                onSuccessfulClose(printAfterClose);
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        /**
         * Locks the screen, then runs the first action that applies, in this order: SI
         * fiscalization, HR fiscalization, print, send, or back to the list. The fiscalization
         * callbacks print by themselves. When setting "2" is on and printing was not requested,
         * nothing further runs from here.
         */
        private void onSuccessfulClose(boolean printAfterClose) {
            disableDocumentChanges();
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1) {
                // Reset so that this close attempt can show the missing-ZOI warning once again.
                showZOIError = true;
                startFiscalSi(false);
            }  else if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() == 1) {
                startFiscalHr(false);
            }else if(printAfterClose){
                preparePrinting(IFC.PRINTING_ACTION.PRINT);
            }else if(CommonFunctions.getFinalEditSetting("2", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {

            } else if (CommonFunctions.getFinalEditSetting("1", docInfo.get_erpDocIdd(), getContext()).isEnabled()
                    || CommonFunctions.getFinalEditSetting("0", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                SelectAction("0");
            } else if (CommonFunctions.getFinalEditSetting("5", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                SelectAction("5");
            }
        }

        private void startFiscalSi(boolean offlineMode) {
            FiscalSI.SendInvoice.SendInvoiceListener sendListener = this::onFiscalSiSendInvoiceFinish;

            // Touching outside does not dismiss the progress dialog while the invoice is sent.
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.fiscal_si_send_invoice_dialog_message));

            // The async sender receives the document type, the db, the linked heads and the head's
            // user. onFiscalSiSendInvoiceFinish receives its response. Offline mode is used only
            // by the close button of the error dialog.
            FiscalSI.SendInvoice sendInvoice = new FiscalSI.SendInvoice(
                    getActivity(), sendListener, docInfo, progressDialog,
                    db, headIssue, headReceive, getActivity() );
            sendInvoice.setUser(db.getUser(document.get_head().get_userIdx()));
            sendInvoice.setOfflineMode(offlineMode);
            sendInvoice.execute(document);
        }

        private void onFiscalSiSendInvoiceFinish(FiscalSchemaSI.InvoiceResponse response) {
            // On an error, the document is first reopened as ACTIVE and made editable again. Retry
            // marks it CLOSED again and sends online. The close button marks it CLOSED under the
            // current docInfo user and sends in offline mode. Cancel leaves it open.
            if (response.Error != null) {
                onFiscalErrorResponse();
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.fiscal_si_invoice_sent_not_successful_title)
                        .setMessage(response.Error.ErrorMessage.concat("\n\n").concat(getString(R.string.fiscal_si_invoice_sent_not_successful_message)))
                        .setPositiveButton(R.string.try_again, (dialog, which) -> {
                            disableDocumentChanges();
                            document.get_head().set_status(IFC.DOCUMENT_STATUS.CLOSED);
                            db.updateHead(document.get_head());
                            startFiscalSi(false);
                        })
                        .setNeutralButton(R.string.action_close_document, (dialog, which) -> {
                            disableDocumentChanges();
                            document.get_head().set_status(IFC.DOCUMENT_STATUS.CLOSED);
                            document.get_head().set_userIdx(docInfo.get_userIdx());
                            db.updateHead(document.get_head());
                            startFiscalSi(true);
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } else {
                // Printing starts before the ZOI check below. When the ZOI is missing,
                // sendToPrinting returns early, has already shown the toast and cleared
                // showZOIError, so the block below only reopens the document as ACTIVE without a
                // second toast.
                preparePrinting(IFC.PRINTING_ACTION.PRINT);
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1) {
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
        }

        /**
         * The controls are unlocked only when the database update reports at least one changed
         * row. Otherwise the screen stays read-only while the head in memory says ACTIVE.
         */
        private void onFiscalErrorResponse() {
            document.get_head().set_status(IFC.DOCUMENT_STATUS.ACTIVE);
            if (db.updateHead(document.get_head()) > 0) enableDocumentChanges();
        }

        private void startFiscalHr(boolean offlineMode) {
            // Same flow as SI fiscalization, with HR messages and response type.
            FiscalHR.SendInvoice.SendInvoiceListener sendListener = this::onFiscalHrSendInvoiceFinish;

            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.fiscal_hr_send_invoice_dialog_message));

            FiscalHR.SendInvoice sendInvoice = new FiscalHR.SendInvoice(
                    getActivity(), sendListener, docInfo, progressDialog,
                    db, headIssue, headReceive, getActivity());
            sendInvoice.setUser(db.getUser(document.get_head().get_userIdx()));
            sendInvoice.setOfflineMode(offlineMode);
            sendInvoice.execute(document);
        }

        private void onFiscalHrSendInvoiceFinish(FiscalSchemaHR.RacunOdgovor response) {
            // On an error, the same three choices are offered as for SI: retry online, close and
            // send offline, or cancel. On success, printing starts. There is no ZOI check for HR.
            if (response.isGreska()) {
                onFiscalErrorResponse();
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.fiscal_hr_invoice_sent_not_successful_title)
                        .setMessage(response.getGreske().concat("\n\n").concat(getString(R.string.fiscal_hr_invoice_sent_not_successful_message)))
                        .setPositiveButton(R.string.try_again, (dialog, which) -> {
                            disableDocumentChanges();
                            document.get_head().set_status(IFC.DOCUMENT_STATUS.CLOSED);
                            db.updateHead(document.get_head());
                            startFiscalHr(false);
                        })
                        .setNeutralButton(R.string.action_close_document, (dialog, which) -> {
                            disableDocumentChanges();
                            document.get_head().set_status(IFC.DOCUMENT_STATUS.CLOSED);
                            document.get_head().set_userIdx(docInfo.get_userIdx());
                            db.updateHead(document.get_head());
                            startFiscalHr(true);
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } else {
                preparePrinting(IFC.PRINTING_ACTION.PRINT);
            }
        }

        private void showSendingError(Exception exNapaka) {
            // Uses the application context, so the error dialog does not depend on the fragment
            // still being attached.
            CommonFunctions.ShowAlertDialogErrorSendingDocuments(myContext, exNapaka);
        }

        /**
         * Chooses the print template and passes on to sendToPrinting. The SI print code and the
         * ADR values are computed first so they are part of the print data. BDATA, the data-only
         * pass from closeDocument, takes the first template, or an empty string when none exist,
         * and never asks the user. PRINT and PREVIEW use a single template directly, offer a
         * chooser when there are several, and show an alert when there are none.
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
                    if (printTemplates != null && printTemplates.size() != 0) {
                        sendToPrinting(printTemplates.get(0).get_contentString(), actionSend);
                    } else {
                        sendToPrinting("", actionSend);
                    }
                } else if (printTemplates != null && printTemplates.size() != 0) {
                    if (printTemplates.size() == 1) {
                        sendToPrinting(printTemplates.get(0).get_contentString(), actionSend);
                    } else {
                        PrintTemplateDialogSupport ptDialog = new PrintTemplateDialogSupport();
                        ptDialog.setItems(printTemplates);
                        // With several templates, printing continues only when the user picks one,
                        // so printParams is built later, inside this click handler.
                        ptDialog.setOnItemClick((dialog, which) -> sendToPrinting(printTemplates.get(which).get_contentString(), actionSend));
                        ptDialog.show(getActivity().getSupportFragmentManager(), "PrintTemplateDialog");
                    }
                } else {
                    CommonFunctions.ShowAlertDialogNoPrintTemplateDefined(getActivity());
                }
            } catch (Exception e1) {
                CommonFunctions.crashlyticsLog(e1, "PickingPreparePrinting");
            }
        }
        /**
         * Builds printParams for the document and either starts the printing activity or prints
         * over HP Wi-Fi Direct. Every failure is logged and not rethrown, so callers cannot tell
         * whether printing started.
         */
        private void sendToPrinting(String printContent, IFC.PRINTING_ACTION actionSend) {
            try {
                // With SI fiscalization and a missing ZOI, the document is reopened as ACTIVE and
                // the method stops. This holds for every action, including the BDATA pass from
                // closeDocument, and printParams is then not rebuilt.
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() == 1) {
                    if (document.get_headFiscalSi() != null && (document.get_headFiscalSi().get_zoi() == null || document.get_headFiscalSi().get_zoi().equals(""))) {
                        if (showZOIError) {
                            Toast.makeText(getActivity(), getString(R.string.final_edit_fiscalization_zoi_missing), Toast.LENGTH_LONG).show();
                        }

                        document.get_head().set_status(IFC.DOCUMENT_STATUS.ACTIVE);
                        db.updateHead(document.get_head());
                        showZOIError = false;
                        return;
                    }
                }

                if (actionSend == IFC.PRINTING_ACTION.PRINT) {
                    // Only real print runs stamp the last-print time. Preview and BDATA leave it
                    // unchanged.
                    document.get_head().set_dTLastPrint(Calendar.getInstance().getTime());
                    db.updateHead(document.get_head());
                }

                printParams = new PrintParams();

                // For ERP ID 301 the ERP heads are reloaded from the database before the first one
                // is taken.
                if(docInfo.get_ERPId() == 301){
                    document.set_erpHeads(db.getDocErpHead(docInfo, document.get_head()));
                }
                printParams.set_erpHeads(document.get_erpHeads(1).get(0));
                printParams.set_head(document.get_head());
                printParams.set_docInfo(docInfo);

                printParams.set_headFiscalSi(document.get_headFiscalSi());
                if (printParams.get_headFiscalSi() != null) {
                    // A positive print counter marks the fiscal header as a copy, for example
                    // "KOPIJA 2".
                    if (document.get_head().get_mWrite1() != null && document.get_head().get_mWrite1().compareTo(BigInteger.ZERO) > 0) {
                        printParams.get_headFiscalSi().set_numberExtraString(String.format("KOPIJA %s", document.get_head().get_mWrite1()));
                    }
                    try {
                        // A stored PRINTING_CODE of 35 or less, or none at all (read as -1),
                        // clears the subsequent-submit value on the fiscal header.
                        if (myContext.getSharedPreferences("PRINTING_CODE", 0).getInt("PRINTING_CODE", -1) <= 35) {
                            printParams.get_headFiscalSi().set_subsequentSubmit(null);
                        }
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "SFESTP_GPrintCode");
                    }
                }
                printParams.set_racun(document.get_racun());

                if (db == null)
                    db = new DbComm(getActivity().getApplicationContext());

                PrinterInfo pi = new PrinterInfo();
                // Printer details come from the default shared preferences. The model defaults to
                // "APEX 4" and the code page to "cp1250" when they are unset.
                pi.set_printerName(((PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", ""))));
                pi.set_printerModel(((PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_printer", "APEX 4"))));
                pi.set_codePage(((PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_code_page", "cp1250"))));

                pi.set_printerIp((PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printer_ip", "")));
                printParams.set_printerInfo(pi);

                printParams.set_payerInfo(db.getPayerForCustomer(document.get_head().get_customer()));
                printParams.set_userTitle(db.getUser(document.get_head().get_userIdx()).get_userName());
                // The reference is computed from the head, the payer, the first ERP head, the ERP
                // ID and the ERP document settings id. It is written onto the head further down if
                // the head has none.
                printParams.set_reference(CommonFunctions.getReferenceNumber(document.get_head(), printParams.get_payerInfo(),
                        document.get_erpHeads(1).get(0), db.getERPId(document.get_head().get_firm()),
                        document.get_settingsERPDoc().get_id(), db));
                printParams.set_documentCurrency(db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue());

                if (docInfo.get_ERPId() == 301){
                    CommonFunctions.FormatErpHeadForPantheon(printParams.get_erpHeads());
                    CommonFunctions.FormatHRFiscalNumber(db, docInfo, printParams, getActivity());
                }

                if (actionSend != IFC.PRINTING_ACTION.BDATA) {
                    // BDATA carries no template text. It only produces the data that closeDocument
                    // stores.
                    printParams.set_printTemplate(printContent);
                }

                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CALCULATE_ADR, docInfo).getIValue() == 1) {
                    printParams.set_adrSum(CommonFunctions.calculateSumAdr(document.get_positions()));
                }
                if (document.get_head() != null) {
                    // Source and destination warehouses are looked up as customers only when their
                    // codes are not blank.
                    if (document.get_head().get_destinationWarehouseCode() != null &&
                            document.get_head().get_destinationWarehouseCode().trim().compareTo("") != 0) {
                        printParams.set_destinationWarehouseInfo(db.getCustomer(
                                document.get_head().get_destinationWarehouseCode(),
                                document.get_head().get_firm(),
                                document.get_head().get_destinationWarehouseType()
                        ));
                    }
                    if (document.get_head().get_sourceWarehouseCode() != null &&
                            document.get_head().get_sourceWarehouseCode().trim().compareTo("") != 0) {
                        printParams.set_sourceWarehouseInfo(db.getCustomer(
                                document.get_head().get_sourceWarehouseCode(),
                                document.get_head().get_firm(),
                                document.get_head().get_sourceWarehouseType()
                        ));
                    }
                }
                // When linked issue or receive heads exist, their positions replace the document's
                // own in the print data. Otherwise the document's positions are used, grouped by
                // product for ERP ID 301, and enriched with barcode info.
                PriceCalculation priceCalculation = new PriceCalculation();
                List<Position> positionList = new ArrayList<>();
                if (headIssue != null) {
                    positionList.addAll(db.getSale().getSaleDocPositions(headIssue));
                    printParams.set_headIssue(headIssue);
                    priceCalculation.getPositionPrices(db.getSale().getSaleDocPositions(printParams.get_headIssue()), printParams.get_headIssue(),
                            db.getERPId(printParams.get_headIssue().get_firm()), getActivity().getApplicationContext());
                }
                if (headReceive != null) {
                    positionList.addAll(db.getSale().getSaleDocPositions(headReceive));
                    printParams.set_headReceive(headReceive);
                    priceCalculation.getPositionPrices(db.getSale().getSaleDocPositions(printParams.get_headReceive()), printParams.get_headReceive(),
                            db.getERPId(printParams.get_headReceive().get_firm()), getActivity().getApplicationContext());
                }
                if (positionList.size() > 0) {
                    printParams.set_positions(positionList);
                } else {
                    if (db.getERPId(docInfo.get_firm()) == 301) {
                        positionList.addAll(CommonFunctions.groupPositionListByProduct(document.get_positions()));
                    } else {
                        positionList.addAll(document.get_positions());
                    }
                    printParams.set_positions(db.fillBarcodeInfoToProducts(positionList, document.get_head(), printParams.get_payerInfo(), getActivity()));
                }
                if(document.get_head() != null && document.get_head().get_reference() == null){
                    document.get_head().set_reference(printParams.get_reference());
                }
                printParams.set_positionCustomerCodeSum(CommonFunctions.calculatePositionCustomerCodeSum(printParams.get_positions()));
                printParams.set_upnQrData(CommonFunctions.getQrDataString(document.get_head(),
                        document.get_head().getPriceSumValues().get_sumPriceForPay(), document.get_head().get_head(), db));

                CommonFunctions.checkIfTaxRateZero(printParams.get_positions(), docInfo, db);
                // Prices are computed again on the final print position list against the document
                // head, after the zero tax rate check.
                priceCalculation.getPositionPrices(printParams.get_positions(), printParams.get_head(),
                        db.getERPId(docInfo.get_firm()), getActivity().getApplicationContext());
                if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.SERVIS_NA_TERENU) {
                    printParams.set_headServiceInfo(db.getPicking().getServiceDocGeneralInfo(printParams.get_head()));
                    printParams.set_serviceDevice(db.getPicking().getServiceDeviceInfo(printParams.get_head()));
                }

                // Print data is stored only for the first real print of a fiscal document, meaning
                // an SI header or a racun is present and the print counter is null or 0. Copies do
                // not overwrite it.
                if (actionSend == IFC.PRINTING_ACTION.PRINT && (printParams.get_headFiscalSi() != null || printParams.get_racun() != null)
                        && (document.get_head().get_mWrite1() == null || (document.get_head().get_mWrite1() != null && document.get_head().get_mWrite1().equals(BigInteger.ZERO)))) {
                    if (!db.storePrintParams(printParams)) {
                        Toast.makeText(getActivity(), getString(R.string.store_print_params_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                if(actionSend == IFC.PRINTING_ACTION.PRINT &&
                        "HP Wi-Fi Direct".equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_printer", "APEX 4"))) {

                    // This printer setting prints directly through CommonFunctions and skips the
                    // printing activity, its result and the after-print chain in onActivityResult.
                    CommonFunctions.HPPrintWiFiDirect(printParams, originalContext);
                }else {
                    Gson gson = new Gson();
                    String printParamsJson = gson.toJson(printParams);

                    // The copy count is the value of setting "2". A null or non-numeric value
                    // leaves it at 1, and "3" gives 3.
                    int numberOfCopies = 1;
                    try {
                        numberOfCopies = Integer.parseInt(CommonFunctions.getFinalEditSetting("2", docInfo.get_erpDocIdd(), getContext()).getValue());
                    }catch (NumberFormatException ex){
                        //Default value is already set
                    }
                    Intent intent = CommonFunctions.getPrintingIntent(actionSend, getActivity(), printParamsJson, numberOfCopies);

                    // Company ID 411 also sends the DOKO document as JSON. Without it, nothing is
                    // printed or previewed.
                    if (db.getCompanyID(docInfo.get_firm()) == 411) {
                        if (DOKO == null) {
                            Toast.makeText(getActivity(), String.format(getString(R.string.picking_final_edit_doko_not_exist_message),
                                    getString(R.string.final_edit_preview),
                                    getString(R.string.final_edit_print)), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String printParamsEsotronJson = gson.toJson(DOKO);
                        intent.putExtra("ESOTRON_DOKO", printParamsEsotronJson);
                    }
                    try {
                        // A real print needs a paired device or a printer IP. Without either, only
                        // a toast is shown. Preview starts even without a printer. BDATA never
                        // starts the printing activity.
                        if (actionSend == IFC.PRINTING_ACTION.PRINT && (""
                                .equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", "")) && ""
                                .equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printer_ip", "")))) {
                            Toast.makeText(getActivity(), R.string.send_to_printing_printer_not_selected_message,
                                    Toast.LENGTH_LONG).show();
                        } else if (actionSend != IFC.PRINTING_ACTION.BDATA) {
                            startActivityForResult(intent, IFC.ACTIVITY_RESULT.PRINTING);
                        }
                    } catch (Exception e1) {
                        CommonFunctions.crashlyticsLog(e1, "PicSendToPrinting");
                    }
                }
            } catch (Exception e1) {
                CommonFunctions.crashlyticsLog(e1, "PicSendToPrintingException");
            }
        }

        private void fillPaymentMethodsSpinner(CustomItemSpinnerView _spinr, List<PaymentMethod> _paymentMethodsList) {
            if(getActivity() != null) {
                ArrayAdapter<Object> paymentAdapter;
                List<?> list = _paymentMethodsList == null ? new ArrayList<>() : _paymentMethodsList;
                // A null list becomes an empty adapter. Items are shown through each
                // PaymentMethod's toString.
                paymentAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list.toArray());
                _spinr.setItems(paymentAdapter);
            }
        }

        /**
         * Locks the close button and the info rows. onResume and the fiscal error handlers use
         * this pair to reflect the document status on screen.
         */
        private void disableDocumentChanges() {
            btnCloseDocument.setEnabled(false);
            iiNote.setEnabled(false);
            iiErpHead.setEnabled(false);
            iiCustomer.setEnabled(false);
            iiAmountToPay.setEnabled(false);
        }

        private void enableDocumentChanges() {
            btnCloseDocument.setEnabled(true);
            iiNote.setEnabled(true);
            iiErpHead.setEnabled(true);
            iiCustomer.setEnabled(true);
            iiAmountToPay.setEnabled(true);
        }

        private boolean checkAndUpdateCustomerCredit(boolean printAfterClose) {
            boolean forward = true;

            PriceCalculation priceCalculation = new PriceCalculation();
            priceCalculation.getPositionPrices(document.get_positions(), document.get_head(),
                    db.getERPId(docInfo.get_firm()), getActivity().getApplicationContext());
            BigDecimal receiptValue = document.get_head().getPriceSumValues().get_sumPriceForPay();

            if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.IZDAJA && document.get_head().get_status() < 2) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CHECK_CUSTOMERS_BLOCKADE, docInfo).getIValue() == 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, docInfo).getIValue() == 0) { //Offline servis
                    forward = updateCustomerCreditOffline(receiptValue);
                } else if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, docInfo).getIValue() == 1) {
                    forward = false;    //Ko se vrne iz postexecute (če je uspel blocklog) ga poženemo direktno preko closeDocument
                    updateCustomerCreditOnline(receiptValue, printAfterClose);
                }
            }
            return forward;
        }
        /**
         * Position prices are recalculated first, so the receipt value checked is current. Only an
         * open KOMISION_IZDAJE document is checked. For any other type or status, the check
         * returns true and the close goes ahead right away.
         */
        private boolean checkAndUpdateCustomerCredit_v2(boolean printAfterClose, View view, boolean sendDocument) {
            boolean forward = true;

            PriceCalculation priceCalculation = new PriceCalculation();
            if (docInfo != null && document != null && db != null)
                priceCalculation.getPositionPrices(document.get_positions(), document.get_head(),
                        db.getERPId(docInfo.get_firm()), getActivity().getApplicationContext());
            BigDecimal receiptValue = document.get_head().getPriceSumValues().get_sumPriceForPay();

            // When the offline blockade check is on and the online check is off, the local credit
            // data decides. When the online check is on, this returns false and the async task
            // closes the document itself if the check passes.
            if (docInfo != null && docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE && document.get_head().get_status() < 2) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CHECK_CUSTOMERS_BLOCKADE, docInfo).getIValue() == 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, docInfo).getIValue() == 0) { //Offline servis
                    forward = updateCustomerCreditOffline_v2(receiptValue, printAfterClose, view, sendDocument);
                } else if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, docInfo).getIValue() == 1) {
                    forward = false;    //Ko se vrne iz postexecute (če je uspel blocklog) ga poženemo direktno preko closeDocument
                    updateCustomerCreditOnline(receiptValue, printAfterClose);
                }
            }

            return forward;
        }

        private boolean updateCustomerCreditOffline(BigDecimal receiptValue) {
            boolean isBlocked;
            BlockadeInfo blockadeInfo = db.isCustomerBlocked(document.get_head().get_customer());
            isBlocked = blockadeInfo.is_success() && (blockadeInfo.is_generalBlockade() ||
                    (blockadeInfo.get_saldo().compareTo(BigDecimal.ZERO) == -1 && blockadeInfo.get_limit().compareTo(BigDecimal.ZERO) != 0));
            if (isBlocked) {
                Toast.makeText(myContext, String.format(getString(R.string.credit_policy_info_customer_blocked_offline)), Toast.LENGTH_SHORT).show();
            } else {
                if (blockadeInfo.get_saldo().compareTo(receiptValue) != -1) {
                    DbReturnObject returnObject = db.updateCreditInfoOffline(document.get_head().get_customer(), receiptValue);
                    if (!returnObject.is_success()) {
                        Toast.makeText(myContext, String.format(getString(R.string.credit_policy_info_update_credit_info_not_changed_offline), returnObject.get_errorText()), Toast.LENGTH_LONG).show();
                        return false;
                    } else return true;
                } else {
                    Toast.makeText(myContext, String.format(getString(R.string.credit_policy_info_not_enough_saldo_for_document), blockadeInfo.get_saldo(), receiptValue), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            return false;
        }
        /**
         * Decides from local blockade data whether the close may go ahead, and updates the
         * customer's credit offline when it does. For example, saldo -10 with limit 500 counts as
         * blocked, while saldo -10 with limit 0 does not.
         */
        private boolean updateCustomerCreditOffline_v2(BigDecimal receiptValue, boolean printAfterClose, View view, boolean sendDocument) {
            boolean isBlocked;
            BlockadeInfo blockadeInfo = db.isCustomerBlocked(document.get_head().get_customer());
            // compareTo ignores scale, so a limit of 0.00 counts as zero here.
            isBlocked = blockadeInfo.is_success() && (blockadeInfo.is_generalBlockade() ||
                    (blockadeInfo.get_saldo().compareTo(BigDecimal.ZERO) == -1 && blockadeInfo.get_limit().compareTo(BigDecimal.ZERO) != 0));
            // The password dialog is shown only when getSystemPassword returns 0 for the head, and
            // either the customer is blocked or the receipt exceeds the saldo with a positive
            // limit. For example, saldo 100, receipt 150 and limit 500 lead to the dialog.
            if (db.getSystemPassword(head.get_head()) == 0 && (isBlocked || (blockadeInfo.get_saldo().compareTo(receiptValue) < 0 && blockadeInfo.get_limit() != null && blockadeInfo.get_limit().compareTo(BigDecimal.ZERO) > 0))) {
                customerBlockedForward = false;
                showAlertDialogForBlockedCustomer(blockadeInfo, printAfterClose, view, sendDocument, receiptValue);
                // The dialog answers later. The close or send happens in its OK handler. What
                // returns here is the current value of customerBlockedForward, which is reset to
                // false before the dialog is shown and is set only by that handler.
                return customerBlockedForward;
            } else {
                // Both branches make the same credit update. So a receipt above the saldo with no
                // positive limit still updates and lets the close go ahead, unless the update
                // fails.
                if (blockadeInfo.get_saldo().compareTo(receiptValue) != -1) {
                    DbReturnObject returnObject = db.updateCreditInfoOffline_v2(document.get_head().get_customer(), receiptValue);
                    if (!returnObject.is_success()) {
                        Toast.makeText(myContext, String.format(getString(R.string.credit_policy_info_update_credit_info_not_changed_offline), returnObject.get_errorText()), Toast.LENGTH_LONG).show();
                        return false;
                    } else
                        return true;
                } else {
                    DbReturnObject returnObject = db.updateCreditInfoOffline_v2(document.get_head().get_customer(), receiptValue);
                    if (!returnObject.is_success()) {
                        Toast.makeText(myContext, String.format(getString(R.string.credit_policy_info_update_credit_info_not_changed_offline), returnObject.get_errorText()), Toast.LENGTH_LONG).show();
                        return false;
                    } else
                        return true;
                }
            }
        }

        /**
         * Asks for a password to continue despite the blockade. The message names the blockade
         * kind and, when the setting is on, adds the debt and limit, with "/" for missing values.
         * The document is closed only from the OK handler, and Cancel does nothing.
         */
        private void showAlertDialogForBlockedCustomer(BlockadeInfo blockadeInfo, boolean printAfterClose, View view, boolean sendDocument, BigDecimal receiptValue) {
            boolean showDebtAndLimit = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_CUSTOMER_DEBT_AND_LIMIT_IF_BLOCK_ENABLED, docInfo).getIValue() == 1;
            String debtAndLimitInfoString = new StringBuilder().append(getString(R.string.customer_debt_info))
                    .append((blockadeInfo.get_debt() != null) ? blockadeInfo.get_debt().toString() : "/")
                    .append(" ").append(getString(R.string.customer_limit_info))
                    .append(blockadeInfo.get_limit() != null ? blockadeInfo.get_limit().toString() : "/").toString();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View v = layoutInflater.inflate(R.layout.system_password_alert_dialog_custom_layout, null);
            TextView title = v.findViewById(R.id.system_password_alert_dialog_custom_layout_title);
            TextView message = v.findViewById(R.id.system_password_alert_dialog_custom_layout_message);
            EditText password2 = v.findViewById(R.id.system_password_alert_dialog_custom_layout_password);
            EditText reason = v.findViewById(R.id.system_password_alert_dialog_custom_layout_reason);
            title.setText(getResources().getString(blockadeInfo.is_generalBlockade() ? R.string.customer_general_blockade_title : R.string.customer_blocked_debt_greater_than_limit_title));
            message.setText(new StringBuilder().append(getResources().getString(blockadeInfo.is_generalBlockade() ? R.string.customer_general_blockade_message : R.string.customer_blocked_debt_greater_than_limit_message))
                    .append((showDebtAndLimit) ? ("\n" + debtAndLimitInfoString) : "").append("\n")
                    .append(getResources().getString(R.string.customer_blocked_enter_password_to_continue)).toString());

            builder.setView(v)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The password is accepted when its MD5 matches one of the two fixed
                            // hashes, when it passes the god-mode check, or when it equals the
                            // terminal settings password computed from 'N', the terminal, the user
                            // and 0.
                            if (new CommonFunctions().getMd5(password2.getText().toString().trim()).equals("PLACEHOLDER_PASSWORD_MD5_1") ||
                                    new CommonFunctions().getMd5(password2.getText().toString().trim()).equals("PLACEHOLDER_PASSWORD_MD5_2") ||
                                    new CommonFunctions().checkIfGodModePassword(password2.getText().toString().trim()) ||
                                    password2.getText().toString().trim().equals(new CommonFunctions().calculateTerminalSettingsPassword('N', docInfo.get_terminalIdx(), docInfo.get_userIdx(), 0))) {
                                // The reason entered with the password is kept on the head, and
                                // then the credit update runs.
                                document.get_head().set_systemPasswordReason(reason.getText().toString());
                                DbReturnObject returnObject = db.updateCreditInfoOffline_v2(document.get_head().get_customer(), receiptValue);
                                if (!returnObject.is_success()) {
                                    Toast.makeText(myContext, String.format(getString(R.string.credit_policy_info_update_credit_info_not_changed_offline), returnObject.get_errorText()), Toast.LENGTH_LONG).show();
                                    customerBlockedForward = false;
                                } else {
                                    customerBlockedForward = true;
                                    // When reached from sending, the document is closed, locked,
                                    // and then offered for sending on its own. When reached from
                                    // the close dialog, it is closed and the after-close chain
                                    // runs.
                                    if (sendDocument) {
                                        boolean forward = true;
                                        if (forward) {
                                            if (closeDocument()) {
                                                disableDocumentChanges();
                                            } else {
                                                forward = false;
                                            }
                                        }
                                        if (forward) {
                                            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                                            AlertDialog.Builder alertAdd = new AlertDialog.Builder(view.getContext());
                                            alertAdd.setTitle(getString(R.string.final_edit_doc_list_send_single_document_title));
                                            alertAdd.setMessage(getString(R.string.final_edit_doc_list_close_and_send_single_document_message));
                                            alertAdd.setPositiveButton(getString(R.string.action_send_single),
                                                    (dialogInterface, i) -> {
                                                        try {
                                                            view.getContext().unregisterReceiver(onComplete);
                                                        } catch (Exception ignored) {
                                                        }
                                                        try {
                                                            view.getContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                                                            // The unsent list is read again at send time and
                                                            // cut down to the current document only.
                                                            LinkedList<Integer> docTypes = CommonFunctions.getDocumentTypeSendingOrder();
                                                            LinkedList<Document> documents = db.getAllUnsentDocuments(docTypes, docInfo.get_terminalIdx(), docInfo.get_userIdx());
                                                            if (documents != null) {
                                                                Iterator<Document> it = documents.iterator();
                                                                while (it.hasNext()) {
                                                                    if (!it.next().get_head().get_head().equals(document.get_head().get_head())) it.remove();
                                                                }
                                                            }
                                                            new MultipleDocumentSender(getActivity()).execute(documents);
                                                        } catch (Exception e) {
                                                            showSendingError(e);
                                                        }
                                                    });
                                            alertAdd.setNegativeButton(getString(R.string.cancel),
                                                    (dialogInterface, i) -> {
                                                    });
                                            alertAdd.show();
                                        }
                                    } else if (closeDocument()) {
                                        onSuccessfulClose(printAfterClose);
                                    }
                                }
                            } else {
                                // A wrong password only shows an alert. The dialog is closed and
                                // the document stays open.
                                CommonFunctions.playDeviceSound(getContext(), IFC.SOUND_TYPES.NOTIFICATION);
                                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                                alert.setIcon(android.R.drawable.ic_dialog_alert);
                                alert.setMessage(getString(R.string.customer_blocked_enter_password_to_continue_incorrect_password));
                                alert.setNeutralButton(getString(R.string.ok), (dialogInterface, i) -> {
                                });
                                alert.show();
                                customerBlockedForward = false;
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

        private void updateCustomerCreditOnline(BigDecimal receiptValue, boolean printAfterClose) {
            // The check runs on a background thread. The terminal index is passed as the task
            // parameter.
            AsyncUpdateCreditPolicyInfo asyncUpdateCreditPolicyInfo = new AsyncUpdateCreditPolicyInfo(document.get_head().get_customer(), receiptValue, printAfterClose);
            asyncUpdateCreditPolicyInfo.execute(docInfo.get_terminalIdx());
        }

        /**
         * Checks the customer's credit online and reserves the receipt amount, then closes the
         * document on success. A null result means success, and any other result is the message
         * shown to the user. The progress dialog cannot be cancelled, so the user waits for the
         * answer.
         */
        private class AsyncUpdateCreditPolicyInfo extends AsyncTask<Integer, Integer, String> {
            private Customer asyncCustomer;
            private BigDecimal receiptValue;
            private boolean _printAfterClose;

            public AsyncUpdateCreditPolicyInfo(Customer valCustomer, BigDecimal valReceipt, boolean printAfterClose) {
                this.asyncCustomer = valCustomer;
                this.receiptValue = valReceipt;
                _printAfterClose = printAfterClose;
            }

            ProgressDialog pbUdbWorking;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                pbUdbWorking = new ProgressDialog(getActivity());
                pbUdbWorking.setMessage(getString(R.string.credit_policy_info_progress_dialog_message));
                pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pbUdbWorking.setCancelable(false);
                pbUdbWorking.show();
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                Integer cassette = progress[0];
                for (int i = 0; i < cassette * 2; i++) {
                    ;
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                Log.i("WebService", "PREKLICAN");
                pbUdbWorking.dismiss();
            }

            @Override
            protected String doInBackground(Integer... params) {
                String result = null;
                // Nothing is checked once the fragment has been detached. The result then stays
                // null.
                if (isAdded()) {
                    if (params.length > 0) {
                        int terminalIdx = Integer.parseInt(params[0].toString());
                        WebService webService = new WebService(getActivity());
                        CreditPolicyInfo creditPolicyInfo = webService.getCreditPolicyInfo(terminalIdx, asyncCustomer);
                        if (!creditPolicyInfo.is_error()) {
                            // The customer is blocked on a sale ban, or when limit minus debt is
                            // negative and the limit is not zero. For example, limit 1000 and debt
                            // 800 leave 200. A receipt of 150 is then booked online against the
                            // payer, while a receipt of 250 gets the not-enough-saldo message.
                            Boolean isBlocked = (creditPolicyInfo.get_method() == CreditPolicyInfo.enumPayMethod.SALE_BAN) ||
                                    (creditPolicyInfo.get_limit().subtract(creditPolicyInfo.get_currentDebt()).compareTo(BigDecimal.ZERO) == -1
                                            && creditPolicyInfo.get_limit().compareTo(BigDecimal.ZERO) != 0);
                            if (isBlocked) {
                                result = String.format(getString(R.string.credit_policy_info_customer_blocked_online), creditPolicyInfo.getMessage(creditPolicyInfo.get_reason(), myContext));
                            } else {
                                if (creditPolicyInfo.get_limit().subtract(creditPolicyInfo.get_currentDebt()).compareTo(receiptValue) != -1) {
                                    Customer customerBilling = db.getPayerForCustomer(asyncCustomer);
                                    if (!webService.updateCreditInfo(terminalIdx, customerBilling, receiptValue)) {
                                        result = getString(R.string.credit_policy_info_update_credit_info_not_changed_online);
                                    }

                                } else {
                                    result = String.format(getString(R.string.credit_policy_info_not_enough_saldo_for_document), creditPolicyInfo.get_limit().subtract(creditPolicyInfo.get_currentDebt()), receiptValue);
                                }

                            }
                        } else {
                            result = String.format(getString(R.string.credit_policy_info_could_not_obtain_credit_policy), creditPolicyInfo.get_errorMessage());
                        }

                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Closing happens only while the fragment is still attached, because the close
                // flow shows dialogs and toasts.
                if (isAdded()) {
                    pbUdbWorking.dismiss();
                    if (result == null || result.isEmpty()) {
                        if (closeDocument()) {
                            onSuccessfulClose(_printAfterClose);
                        }
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
                    }
                }

            }

        }

        /**
         * Marks the document head and any linked issue and receive heads as CLOSED in the
         * database, then saves the full document data and print data. It returns true only when
         * every head closed and saving did not throw.
         */
        private boolean closeDocument()
        {
            if (getActivity() != null) {
                ArrayList<Head> allHeads = new ArrayList<>();
                // Without fiscalization, only the amount to pay is stored on the head. With
                // fiscalization, the current cash register head is attached as well, and the whole
                // amount is recorded as paid with nothing returned.
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISCALIZACIJA_SI, docInfo).getIValue() != 1 &&
                        db.getDocSetting(IFC.TYPES.DOCSETTINGS.FISKALIZACIJA_HR, docInfo).getIValue() != 1) {
                    BigDecimal _amountToPay = document.get_head().getPriceSumValues().get_sumPriceForPay();
                    document.get_head().set_sumPriceForPay(_amountToPay);
                } else {
                    DbCommCashRegister dbCr = new DbCommCashRegister(getActivity(), db);
                    document.get_head().set_cashRegisterHead(dbCr.getCurrentCashRegisterHead());

                    BigDecimal _amountToPay = document.get_head().getPriceSumValues().get_sumPriceForPay();
                    document.get_head().set_amountPaid(_amountToPay);
                    document.get_head().set_amountReturned(BigDecimal.ZERO);
                    document.get_head().set_sumPriceForPay(_amountToPay);
                }

                if (headIssue != null)
                    allHeads.add(headIssue);
                if (headReceive != null)
                    allHeads.add(headReceive);
                // The document's own head is added last, so the linked heads are written first.
                allHeads.add(document.get_head());
                ArrayList<String> unclosedHeads = new ArrayList<>();

                // Nothing is closed when turnGPSOn returns false, and this method then returns
                // false.
                if (CommonFunctions.turnGPSOn(getActivity(), db, docInfo, document.get_head())) {
                    for (Head currHead : allHeads) {
                        int previousDocStatus = currHead.get_status();
                        currHead.set_status(IFC.DOCUMENT_STATUS.CLOSED);

                        // A separate DbComm on the application context handles each head. It
                        // shadows the field inside this loop.
                        DbComm db = new DbComm(myContext);
                        currHead.set_dTLastChange(Calendar.getInstance().getTime());
                        db.UpdateCustomerOrderNumberOnPickingDocument(currHead);
                        // A result of 1 means the head was closed. Any other result puts the old
                        // status back on the head and records its name. For every result except
                        // -2, that restored status is also written back to the database.
                        int result = db.updateHead(currHead);
                        if (result != 1) {
                            currHead.set_status(previousDocStatus);
                            if (result != -2) {
                                db.updateHead(currHead);
                            }
                            unclosedHeads.add(currHead.get_head());
                        }
                    }
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CALCULATE_ADR, docInfo).getIValue() == 1) {
                        CommonFunctions.calculateAdr(document.get_positions());
                        if (printParams != null) {
                            printParams.set_adrSum(CommonFunctions.calculateSumAdr(document.get_positions()));
                        }
                    }

                    if (unclosedHeads.size() == 0) {
                        try {
                            Toast.makeText(getActivity(), String.format(getString(R.string.final_edit_doc_close_success), document.get_head().get_head()), Toast.LENGTH_LONG).show();
                            db.storeDocumentFullData(document);
                            // The BDATA pass runs synchronously and builds printParams without
                            // showing any dialog, so the stored print params match this close,
                            // unless the missing-ZOI guard stops it first.
                            preparePrinting(IFC.PRINTING_ACTION.BDATA);

                            db.storePrintParams(printParams);
                            return true;
                        } catch (Exception e1) {
                            CommonFunctions.crashlyticsLog(e1, "PicCloseDocument");
                        }
                    } else {
                        // Shows the numbers of the heads that failed to close. Heads that did
                        // close stay closed.
                        ArrayList<String> failedToCloseList = new ArrayList<>();
                        for (String currHead : unclosedHeads) {
                            failedToCloseList.add(currHead);
                        }
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                        AlertDialog.Builder alertDocuments = new AlertDialog.Builder(getActivity());
                        alertDocuments.setTitle(getString(R.string.picking_final_edit_show_documents_failed_to_close_title));
                        alertDocuments.setNeutralButton(getString(R.string.ok), (dialogInterface, i) -> {
                        });
                        ArrayAdapter<String> arrayLinked = new ArrayAdapter<>(getActivity(), R.layout.documents_list, failedToCloseList);
                        alertDocuments.setAdapter(arrayLinked, (dialogInterface, i) -> {
                        });
                        alertDocuments.show();
                    }
                }
            }
            return false;
        }

        private void startNewCashInOutDocument() {
            // Status 1 or lower means the document is not closed yet, so cash in/out is refused.
            if (document.get_head().get_status() != null && document.get_head().get_status() <= 1) {
                //If document is still saved
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.final_edit_close_document_before_cash_in_out)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } else if (cashInOutdocInfo != null) {
                if (db == null)
                    db = new DbComm(getActivity().getApplicationContext());
                // An existing linked cash document is reused. Otherwise a new one is created from
                // the current document, the ERP number shown on screen and the fixed note "[Kredit
                // BlagPrej]".
                Head headCashInOut = db.getLinkedHead(cashInOutdocInfo, document.get_head());
                if (headCashInOut == null) {
                    headCashInOut = db.createNewCashInOutDocument(cashInOutdocInfo, document.get_head(), String.valueOf(iiErpHead.getText()), "[Kredit BlagPrej]");
                }
                Intent intent = new Intent(getActivity(), CashInOutPriceInput.class);
                intent.putExtra("DOCINFO", cashInOutdocInfo);
                intent.putExtra("HEAD", headCashInOut);
                // The value -1 for INTENT_TRIGGER is passed unchanged to CashInOutPriceInput.
                intent.putExtra("INTENT_TRIGGER", -1);
                startActivity(intent);
            }
        }

        public void showCustomerDetails() {
            //IF CUSTOMER AND DOCUMENT ARE NOT SET, THEN RETURN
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
