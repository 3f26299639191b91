/*
 * Runs the cash register screen, where a register session is opened with a starting cash amount,
 * closed, printed and followed by upload of unsent documents. The activity only hosts one
 * fragment, tagged "CASH_REGISTER", and sends the print and send-all menu actions to it. The
 * fragment keeps the current register head, amounts, document ranges and print parameters in
 * fields, and refreshCashRegisterData reloads them from the database after each open or close.
 * Print requests pass through fillPrintParams, preparePrinting and sendToPrinting, which either
 * hand JSON-serialized PrintParams to a printing activity or call the HP Wi-Fi Direct path.
 * Document upload registers a one-shot broadcast receiver before starting MultipleDocumentSender,
 * so the result broadcast can report the outcome and start the customer contact upload.
 */
package si.garleno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.database.DbCommCashRegister;
import si.garleno.database.DbCommCustomerContact;
import si.garleno.domain.CashRegisterData;
import si.garleno.domain.Customer;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.DocumentRange;
import si.garleno.domain.Head;
import si.garleno.domain.PrintParams;
import si.garleno.domain.PrintTemplates;
import si.garleno.domain.PrinterInfo;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.DecimalDigitsInputFilter;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultipleCustomerContactSender;
import si.garleno.supportclasses.MultipleDocumentSender;
import si.garleno.supportclasses.PrintTemplateDialogSupport;

/**
 * Hosts the fragment and turns toolbar menu items into fragment calls, which it finds by tag
 * rather than through mainFragment.
 */
public class CashRegister extends AppCompatActivity {
    PlaceholderFragment mainFragment;
    /**
     * Holds the base context as it was before language wrapping. It is static so the nested
     * fragment can pass it to the HP Wi-Fi Direct printing call.
     */
    static Context originalContext;
    Boolean test = true;

    /**
     * Stores the unwrapped context first, then attaches a language-wrapped context, so resources
     * resolve in the app language while originalContext keeps the system one.
     */
    protected void attachBaseContext(Context base) {
        originalContext = base;
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    /**
     * Metoda se zagonom aktivnosti zgodi kot prva.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_register);

        // Nastavimo Toolbar kot glavno ActionBar orodno vrstico
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.cash_register); //Napolnimo menu items
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it under the same tag. So mainFragment stays null after a restart, and
        // later lookups use findFragmentByTag instead.
        if (savedInstanceState == null) {
            mainFragment = new PlaceholderFragment();
            mainFragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mainFragment, "CASH_REGISTER").commit();
        }

        // Sets the screen's slide transition, and keeps the soft keyboard hidden when the screen
        // opens.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cash_register, menu);
        return true;
    }

    /**
     * The preview and print branches have no return of their own, so they reach the superclass
     * call at the end, as unmatched items do.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_about) {
            return true;
        }
        else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_wh_print_preview) {
            // fillPrintParams must run before preparePrinting, because it rebuilds printParams
            // from the current register session. Errors are shown as a toast and are not rethrown.
            try {
                PlaceholderFragment currentFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("CASH_REGISTER");
                currentFragment.fillPrintParams();
                currentFragment.preparePrinting(IFC.PRINTING_ACTION.PREVIEW);
            }
            catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.action_wh_print) {
            // Printing runs in three steps. BDATA sends the parameters without template content,
            // the parameters and full document are stored in the database, and PRINT then sends
            // them with the chosen template.
            try {
                PlaceholderFragment currentFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("CASH_REGISTER");
                currentFragment.fillPrintParams();
                currentFragment.preparePrinting(IFC.PRINTING_ACTION.BDATA);
                // These fields are private to the nested fragment, but the enclosing activity can
                // still reach them because Java lets outer and nested classes read each other's
                // private members.
                currentFragment.db.storePrintParams(currentFragment.printParams);
                currentFragment.db.storeDocumentFullData(currentFragment.document);
                currentFragment.preparePrinting(IFC.PRINTING_ACTION.PRINT);
            }
            catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.action_send_all_documents) {
            // The fragment is looked up and used without a try block, so any exception it throws
            // while being found is not caught here; SendAllDocuments itself reports its own
            // failures.
            PlaceholderFragment currentFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("CASH_REGISTER");
            currentFragment.SendAllDocuments();
        }

            return super.onOptionsItemSelected(item);
    }

    /**
     * Static so that code in the nested static fragment class can call it with whatever context it
     * holds.
     */
    private static void showSendingError(Context context,Exception exNapaka){
        CommonFunctions.ShowAlertDialogErrorSendingDocuments(context, exNapaka);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Fragment that holds the register session state. It is filled from the DOCINFO intent
         * extra, then reloaded by refreshCashRegisterData after each open or close.
         */
        private DocInfo docInfo;
        private Button btnOpenCloseCashRegister;
        private TextView tvCashRegisterState;
        private DbComm db;
        private DbCommCashRegister dbCashRegister;
        private DbCommCustomerContact dbCommCustomerContact;
        /**
         * Mirrors what the database reports. It is set only through getCashRegisterStatus, which
         * also updates the button label, so label and flag stay in step.
         */
        private boolean isCashRegisterOpened;
        /**
         * Head identifier of the current register session. fillPrintParams reads an empty value to
         * mean that the last closed session should be printed from the archive.
         */
        private String currCashRegisterHead;
        /**
         * Current cash amount, kept at scale 2 by refreshCashRegisterData and passed to
         * closeCashRegister as the final amount.
         */
        private BigDecimal currCashRegisterAmount;
        private BigDecimal startCashRegisterAmount;
        /**
         * Built by fillPrintParams and completed by sendToPrinting. The activity also stores it
         * through db.storePrintParams between the BDATA and PRINT steps.
         */
        private PrintParams printParams;
        private Document document;
        /**
         * Document ranges of three document types for the current head, copied into the printed
         * CashRegisterData.
         */
        private List<DocumentRange> documentRanges;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
            // docInfo is reset to null before the extras are read, so a missing DOCINFO extra
            // leaves it null and the toolbar title is not set.
            View rootView = inflater.inflate(R.layout.fragment_cash_register, container, false);
            Bundle extras = getActivity().getIntent().getExtras();
            docInfo = null;

            if (extras != null) {
                docInfo = (DocInfo) extras.getSerializable("DOCINFO");
            }

            if (getActivity() != null && docInfo != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar toolbar = (GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar);
                    toolbar.setTitle((TextView) getActivity().findViewById(R.id.toolbar_title), String.valueOf(String.format("%s", docInfo.get_docTitle())));
                }
            }

            return rootView;
        }

        @Override
        public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);

            // The views are looked up here and the listener is attached later in
            // onActivityCreated, so both exist before refreshCashRegisterData writes to them.
            tvCashRegisterState = (TextView) v.findViewById(R.id.cash_register_tv_current_state_value);
            btnOpenCloseCashRegister = (Button) v.findViewById(R.id.cash_register_btn_open_close_register);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // The database helpers are created here, before the first refresh, because
            // refreshCashRegisterData and getCashRegisterStatus both use them straight away.
            super.onActivityCreated(savedInstanceState);
            db = new DbComm(getActivity());
            dbCashRegister = new DbCommCashRegister(getActivity(), db);
            refreshCashRegisterData();

            btnOpenCloseCashRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag decides the action, so a tap closes an open register and opens a
                    // closed one.
                    if (isCashRegisterOpened) {
                        CloseCashRegister();
                    } else {
                        // The button is disabled before the dialog appears so a second tap cannot
                        // open a second dialog. Both dialog buttons turn it back on.
                        btnOpenCloseCashRegister.setEnabled(false);
                        OpenCashRegister();
                    }
                }
            });
        }

        /**
         * Reloads the session from the database. It sets the head and amount, shows the amount
         * with the currency symbol, loads the session document, refreshes the open flag and button
         * label, and rebuilds the document ranges.
         */
        private void refreshCashRegisterData() {
            String currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
            // The pair holds the current register head first and its cash amount second.
            Pair<String, BigDecimal> cashRegisterState = dbCashRegister.getCurrentCashRegisterState();

            // When no state is returned, the head and amount fields keep the values they already
            // had.
            if (cashRegisterState != null) {
                currCashRegisterHead = cashRegisterState.first;
                // ROUND_UNNECESSARY only adds zeros, so 12.5 becomes 12.50. A value with more than
                // two non-zero decimals, such as 12.345, makes setScale throw ArithmeticException.
                currCashRegisterAmount = cashRegisterState.second.setScale(2, BigDecimal.ROUND_UNNECESSARY);
                startCashRegisterAmount = dbCashRegister.getStartCashRegisterAmount(currCashRegisterHead);
            }

            // Shows the amount with its currency symbol, so 150.00 and "€" give "150.00 €".
            tvCashRegisterState.setText(String.format("%s %s", currCashRegisterAmount.toPlainString(), currencySymbol));
            Head head = new Head();
            head.set_head(currCashRegisterHead);
            head.set_docType(IFC.TYPES.DOC_TYPES.BLAGAJNA);

            document = new Document();
            document.set_head(head);
            // The document used for printing and storing is the one the database returns for this
            // BLAGAJNA head, so it replaces the Document built on the lines above.
            document = db.getCashRegisterAllDocumentInfo(docInfo, head);
            isCashRegisterOpened = getCashRegisterStatus();
            // Recomputed on every refresh, so the ranges always belong to the head loaded just
            // above.
            documentRanges = GetRangesOfDocumentsByERPType();
        }

        /**
         * Joins the ranges for IZDAJA, KOMISION_IZDAJE and MALOPRODAJA, in that order, into one
         * list for the current head.
         */
        private List<DocumentRange> GetRangesOfDocumentsByERPType() {
            List<DocumentRange> documentRangeList = new LinkedList<>();
            documentRangeList.addAll(dbCashRegister.getRangesOfDocumentsByERPType(IFC.TYPES.DOC_TYPES.IZDAJA, currCashRegisterHead));
            documentRangeList.addAll(dbCashRegister.getRangesOfDocumentsByERPType(IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE, currCashRegisterHead));
            documentRangeList.addAll(dbCashRegister.getRangesOfDocumentsByERPType(IFC.TYPES.DOC_TYPES.MALOPRODAJA, currCashRegisterHead));
            return documentRangeList;
        }

        /**
         * Closes the session only when no MALOPRODAJA document is still open. Otherwise it only
         * shows a warning dialog.
         */
        private void CloseCashRegister() {
            if (!isAnySaleDocumentOpened()) {
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.cash_register_close_message));

                // Closing runs in order. First document heads are tied to the register head, then
                // the register is closed with the current amount, the status is read again, the
                // close report is printed, the data is refreshed, and unsent documents are offered
                // for upload.
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // If tying the document heads to the register head fails, the register is
                        // not closed and nothing else happens.
                        if (dbCashRegister.updateDocumentHeadsWithCashRegisterHead(currCashRegisterHead)) {
                            dbCashRegister.closeCashRegister(currCashRegisterHead, currCashRegisterAmount);
                            isCashRegisterOpened = getCashRegisterStatus();

                            // Success is judged only by the database reporting the register as
                            // closed after the close call.
                            if (isCashRegisterOpened == false) {
                                String currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
                                // Shows 0 with the currency symbol, since the session has ended.
                                tvCashRegisterState.setText(String.format("%s %s", 0, currencySymbol));
                                Toast.makeText(getActivity(), R.string.cash_register_close_successful_message, Toast.LENGTH_LONG).show();
                                // Printing comes before refreshCashRegisterData, so the report
                                // uses the head, amounts and ranges of the session that was just
                                // closed. Print failures are only logged and do not stop the
                                // refresh or the upload.
                                try {
                                    fillPrintParams();
                                    preparePrinting(IFC.PRINTING_ACTION.BDATA);
                                    db.storePrintParams(printParams);
                                    db.storeDocumentFullData(document);
                                    preparePrinting(IFC.PRINTING_ACTION.PRINT);
                                } catch (Exception e) {
                                    CommonFunctions.crashlyticsLog(e, "CashCloseCashRegister");
                                }

                                refreshCashRegisterData();
                                SendAllDocuments();
                            }
                        }
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
            else {
                // Reached when a MALOPRODAJA document is open; the register stays open until that
                // document is finished.
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.cash_register_documents_are_opened_warning));

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }

        /**
         * Asks for the starting cash amount and creates a new register head document with it as
         * the paid amount.
         */
        private void OpenCashRegister() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.cash_register_enter_start_amount_message));
            final EditText input = new EditText(getActivity());
            // The numeric keyboard with the decimal flag allows a decimal point but no sign.
            int type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            input.setInputType(type);
            builder.setView(input);
            // Input is limited by DecimalDigitsInputFilter with arguments 18 and 2.
            input.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(18,2)});
            input.requestFocus();

            // Empty input inserts nothing. In every case the button is enabled again at the end of
            // this handler.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (input.getText().length() > 0) {
                        Head head = new Head();
                        Customer cust = new Customer();
                        // The head is given a customer with code "0" of the CUSTOMER
                        // infrastructure type.
                        cust.set_code("0");
                        cust.set_type(IFC.TYPES.INFRASTRUCTURE.CUSTOMER);
                        head.set_customer(cust);
                        head.set_nextId(db.getNextDocNumber(docInfo));
                        head.set_nextErpId(db.getNextErpDocNumber(docInfo));
                        head.set_head(db.getNewHead(docInfo, head.get_nextId()));
                        head.set_erpDocIdd(docInfo.get_erpDocIdd());
                        head.set_docType(docInfo.get_docType());
                        head.set_firm(docInfo.get_firm());
                        head.set_userIdx(docInfo.get_userIdx());
                        head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
                        head.set_dTCreation(new Date());
                        // The typed starting amount is parsed by CommonFunctions.newBigDecimal and
                        // stored as the head's paid amount, which is shown once the register
                        // opens.
                        head.set_amountPaid(CommonFunctions.newBigDecimal(input.getText().toString()));

                        // A negative dt2Idd is not copied, so the head keeps its default value for
                        // that field.
                        if (docInfo.get_dt2Idd() >= 0) {
                            head.set_dt2_idd(docInfo.get_dt2Idd());
                        }

                        // The flag is read again only when the insert succeeds. Otherwise it keeps
                        // its false value, because this dialog opens only while the register is
                        // closed.
                        boolean success = db.insertNewHead(docInfo, head);

                        if (success) {
                            isCashRegisterOpened = getCashRegisterStatus();
                        }

                        // The head is set before refreshCashRegisterData so the refresh has the
                        // new session if the database state does not supply one.
                        if (isCashRegisterOpened) {
                            Toast.makeText(getActivity(), R.string.cash_register_opened_message, Toast.LENGTH_LONG).show();
                            String currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
                            tvCashRegisterState.setText(String.format("%s %s", head.get_amountPaid().toPlainString(), currencySymbol));
                            currCashRegisterHead = head.get_head();
                            refreshCashRegisterData();
                        }

                    }

                    btnOpenCloseCashRegister.setEnabled(true);
                }
            });

            // Cancel also enables the button again. The dialog cannot be dismissed any other way,
            // so one of the two buttons always does this.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    btnOpenCloseCashRegister.setEnabled(true);
                    dialog.cancel();
                }
            });

            // Both cancel flags are turned off so the dialog cannot be closed with Back or by
            // touching outside it, which would leave the button disabled.
            AlertDialog temp = builder.create();
            temp.setCancelable(false);
            temp.setCanceledOnTouchOutside(false);

            if (temp.getWindow() != null) {
                temp.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

            temp.show();
        }

        /**
         * Metoda se pokliče iz metode onOptionsItemSelected, kjer določimo ali uporabnik
         * klika najprej predogled ali tiskanje dokumenta
         */
        public void preparePrinting(IFC.PRINTING_ACTION actionSend) {
            // db is created here if missing, because the activity can call this method directly
            // from its menu handler.
            try {
                if (db == null) {
                    db = new DbComm(getActivity().getApplicationContext());
                }

                // Templates are picked by docInfo and by the head of the document loaded in
                // refreshCashRegisterData.
                final List<PrintTemplates> printTemplates = db.getPrintTemplates(docInfo, document.get_head());

                // BDATA never uses template content, because sendToPrinting skips setting the
                // template for this action. It still goes through sendToPrinting so the printing
                // activity gets the parameters.
                if (actionSend == IFC.PRINTING_ACTION.BDATA) { // Pošljemo prvo predlogo, če je na voljo, sicer prazno
                    if (printTemplates != null && printTemplates.size() != 0) {
                        sendToPrinting(printTemplates.get(0).get_contentString(), actionSend);
                    }
                    else {
                        sendToPrinting("", actionSend);
                    }
                }
                else {
                    // With one template it prints at once. With several, the user picks one and
                    // its index chooses the content. With none, an alert appears and nothing is
                    // sent.
                    if (printTemplates != null && printTemplates.size() != 0) { //če so na voljo print templates, jih je <> 0
                        if (printTemplates.size() == 1) { //če je samo 1, kliče sendToPrinting();
                            sendToPrinting(printTemplates.get(0).get_contentString(), actionSend);
                        } else {   //če je print templatov več, prikaže dialog za izbiro predloge
                            PrintTemplateDialogSupport ptDialog = new PrintTemplateDialogSupport();
                            ptDialog.setItems(printTemplates);
                            ptDialog.setOnItemClick(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    // which is the index the user picked in the dialog. It indexes
                                    // the same list that was passed to setItems.
                                    sendToPrinting(printTemplates.get(which).get_contentString(), actionSend);
                                }
                            });
                            ptDialog.show(getActivity().getSupportFragmentManager(), "PrintTemplateDialog");

                        }
                    } else {
                        CommonFunctions.ShowAlertDialogNoDefinedTemplates(getActivity());
                    }
                }
            }
            catch (Exception e1) {
                // All failures here, including a null document or docInfo, are only logged and
                // never shown to the user.
                CommonFunctions.crashlyticsLog(e1, "CashPreparePrinting");
            }
        }

        /**
         * Pripravi parametre tiskanja in jih pošlje v tiskanje.
         * @param printContent vsebina predloge za tisk
         */
        private void sendToPrinting(String printContent, IFC.PRINTING_ACTION actionSend) {
            // printParams is kept if fillPrintParams already made it, so its cash register data
            // survives. Only the fields below are overwritten.
            try {
                if (printParams == null) {
                    printParams = new PrintParams();
                }

                // The head set by fillPrintParams is replaced here by the loaded document's head.
                printParams.set_head(document.get_head());
                printParams.set_docInfo(docInfo);

                if (db == null) {
                    db = new DbComm(getActivity().getApplicationContext());
                }

                // The printer name, model, code page and IP come from the default shared
                // preferences. Model falls back to "APEX 4", code page to "cp1250", and name and
                // IP to empty strings.
                PrinterInfo pi = new PrinterInfo();
                pi.set_printerName(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", ""));
                pi.set_printerModel(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_printer", "APEX 4"));
                pi.set_codePage(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_code_page", "cp1250"));
                pi.set_printerIp(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printer_ip", ""));

                // A reference is copied from printParams only when the head has none, so an
                // existing reference is never overwritten.
                if (document.get_head() != null && document.get_head().get_reference() == null) {
                    document.get_head().set_reference(printParams.get_reference());
                }

                printParams.set_printerInfo(pi);
                printParams.set_documentCurrency(db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue());
                // The QR data is built from the head, its amount to pay and its head identifier,
                // so the head and its price sums must be present.
                printParams.set_upnQrData(CommonFunctions.getQrDataString(document.get_head(), document.get_head().getPriceSumValues().get_sumPriceForPay(), document.get_head().get_head(), db));

                // For BDATA the template stays unset, so any template already in printParams is
                // kept and the JSON carries no new print content.
                if (actionSend != IFC.PRINTING_ACTION.BDATA) {// ne pošiljamo v printing servis vsebino tiska
                    printParams.set_printTemplate(printContent);
                }

                // Only a real PRINT to the "HP Wi-Fi Direct" model takes this path. It is given
                // originalContext, the context from before language wrapping. Previews and BDATA
                // always use the printing activity.
                if (actionSend == IFC.PRINTING_ACTION.PRINT && "HP Wi-Fi Direct".equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_printer", "APEX 4"))) {
                    CommonFunctions.HPPrintWiFiDirect(printParams, originalContext);
                }
                else {
                    // The whole PrintParams object is serialized with Gson and passed to the
                    // printing intent as a JSON string.
                    Gson gson = new Gson();
                    String printParamsJson = gson.toJson(printParams);
                    Intent intent;
                    intent = CommonFunctions.getPrintingIntent(actionSend, getActivity(), printParamsJson);

                    try {
                        // A PRINT with no paired device and no printer IP shows a toast instead of
                        // starting the printing activity. Preview and BDATA start it even when no
                        // printer is set.
                        if (actionSend == IFC.PRINTING_ACTION.PRINT &&
                                "".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", "")) &&
                                "".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printer_ip", "")) ) {
                            Toast.makeText(getActivity(), R.string.send_to_printing_printer_not_selected_message, Toast.LENGTH_LONG).show();
                        }
                        else {
                            // The result comes back under the IFC.ACTIVITY_RESULT.PRINTING request
                            // code.
                            startActivityForResult(intent, IFC.ACTIVITY_RESULT.PRINTING);
                        }
                    }
                    catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "CashSendToPrinting");
                    }
                }
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "CashSendToPrintingException");
            }
        }

        /**
         * Reads the open state from the database and labels the button with the action that is now
         * available: close when open, open when closed.
         */
        private boolean getCashRegisterStatus() {
            boolean opened = dbCashRegister.isCashRegisterOpened();

            if (opened) {
                btnOpenCloseCashRegister.setText(getString(R.string.cash_register_close_register));
            }
            else {
                btnOpenCloseCashRegister.setText(getString(R.string.cash_register_open_register));
            }

            return opened;
        }

        /**
         * Only MALOPRODAJA documents are checked.
         */
        private boolean isAnySaleDocumentOpened() {
            return dbCashRegister.isAnyDocumentOpened(IFC.TYPES.DOC_TYPES.MALOPRODAJA);
        }

        /**
         * Builds a fresh PrintParams on every call, so parameters from an earlier print are not
         * reused.
         */
        private PrintParams fillPrintParams() {
            printParams = new PrintParams();

            // A non-empty head gives a report of the current session. An empty one loads the last
            // closed session's parameters from the database and tells the user the print comes
            // from the archive.
            if (currCashRegisterHead.length() > 0) {
                CashRegisterData cashRegisterData = new CashRegisterData();
                cashRegisterData.set_cashRegisterHead(currCashRegisterHead);
                cashRegisterData.set_cashRegisterStartCashAmount(startCashRegisterAmount);
                cashRegisterData.set_cashRegisterFinalCashAmount(currCashRegisterAmount);
                cashRegisterData.set_documentRangeList(documentRanges);
                cashRegisterData.set_paymentTypeBreakdown(dbCashRegister.getPaymentTypeBreakdown(currCashRegisterHead));
                // The open and close dates are set only when the database returns a pair.
                // Otherwise they stay unset in the report.
                Pair<Date, Date> cashRegisterDates = dbCashRegister.getCashRegisterOpenAndCloseDate(currCashRegisterHead);

                if (cashRegisterDates != null) {
                    cashRegisterData.set_cashregisterOpenDate(cashRegisterDates.first);
                    cashRegisterData.set_cashRegisterCloseDate(cashRegisterDates.second);
                }

                // The head built here carries only the register head identifier and the BLAGAJNA
                // type.
                Head head = new Head();
                head.set_head(currCashRegisterHead);
                head.set_docType(IFC.TYPES.DOC_TYPES.BLAGAJNA);
                printParams.set_head(head);
                printParams.set_cashRegisterData(cashRegisterData);
            }
            else {
                printParams = dbCashRegister.getLastClosedCashRegisterPrintParams();
                Toast.makeText(getActivity(), getString(R.string.cash_register_print_from_archive_message), Toast.LENGTH_LONG).show();
            }

            return printParams;
        }

        public void onResume() {
            super.onResume();
        }

        /**
         * If the receiver was never registered or has already unregistered itself,
         * unregisterReceiver throws, and that exception is ignored here.
         */
        @Override
        public void onDestroy() {
            try {
                getActivity().unregisterReceiver(onComplete);
            } catch (Exception ignored) {
            }
            super.onDestroy();
        }

        /**
         * Handles one upload result broadcast. It unregisters itself first, so each registration
         * made in SendAllDocuments gets at most one result.
         */
        BroadcastReceiver onComplete = new BroadcastReceiver() {

            public void onReceive(Context ctxt, Intent intent) {
                // Sprejmimo potrdilo, da je bil dokument uspešno poslan na strežnik.
                ctxt.unregisterReceiver(this);
                // Any other action, or a broadcast without extras, is ignored apart from the
                // unregistering above.
                Bundle receivedData = intent.getExtras();

                if (intent.getAction().equals("si.GARLENO.DocumentsSentSuccessfuly")){
                    if (receivedData != null) {
                        // Bundle.getInt returns 0 when a key is missing, so a missing count reads
                        // as 0 and not as -1.
                        Integer documentsSent = receivedData.getInt("DOCUMENTS_SENT_NUMBER");
                        Integer allDocuments = receivedData.getInt("DOCUMENTS_NUMBER");
                        String rejects = receivedData.getString("REJECTED");
                        String error = receivedData.getString("DOC_ERROR");

                        // Success needs an empty (non-null) error, a sent count other than -1, and
                        // a sent count equal to the total. For example, 5 sent of 5 with no
                        // rejects shows the success toast followed by 5, while rejects open a
                        // dialog listing them.
                        if (error != null && error.length() == 0 && documentsSent != -1 && documentsSent.equals(allDocuments)) {
                            if (rejects != null && rejects.length() == 0) {
                                Toast.makeText(ctxt, ctxt.getString(R.string.final_edit_doc_list_sending_successful) + documentsSent, Toast.LENGTH_LONG).show();
                            }
                            else if (rejects != null && rejects.length() > 0) {
                                CommonFunctions.ShowAlertDialogRejectedDocuments(ctxt, rejects);
                            }
                        }

                        // The contact helper is created on first use and shares the fragment's
                        // DbComm.
                        if (dbCommCustomerContact == null) {
                            dbCommCustomerContact = new DbCommCustomerContact(getActivity(), db);
                        }

                        LinkedList<CustomerContact> customerContacts = dbCommCustomerContact.getAllUnsentCustomerContacts();

                        // Unsent customer contacts are uploaded after every matching broadcast
                        // with extras, whether or not the document upload succeeded, if the
                        // activity's content view can be found.
                        if (customerContacts != null && customerContacts.size() > 0 && getActivity().findViewById(android.R.id.content) != null) {
                            new MultipleCustomerContactSender(getActivity().findViewById(android.R.id.content), getActivity()).execute(customerContacts);
                        }
                    }
                }
            }
        };

        /**
         * Pošljemo vse dokumente na strežnik.
         */
        private void SendAllDocuments() {
            // Collects the unsent documents for this terminal and user, in the order given by the
            // sending order list. It refuses to send while any of them are still active, and asks
            // for confirmation before starting the upload.
            try {
                LinkedList<Integer> docTypes = CommonFunctions.getDocumentTypeSendingOrder();
                // terminalIdx is stored as a string preference with default "-1". A non-numeric
                // value makes parseInt throw, and the catch at the end shows that as a sending
                // error.
                LinkedList<Document> documents = db.getAllUnsentDocuments(docTypes, Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("terminalIdx", "-1")), docInfo.get_userIdx());

                // A null list means the query failed and an error toast is shown. An empty list
                // means everything has already been sent.
                if (documents != null) {
                    if (documents.size() > 0) {
                        String stillActiveDocuments = "";

                        // Heads with a status below 2 are collected as still active, so for
                        // example active heads A and B give "A,B,".
                        for (Document tempDoc : documents) {
                            if ((int) tempDoc.get_head().get_status() < 2) {
                                stillActiveDocuments = stillActiveDocuments.concat(tempDoc.get_head().get_head() + ",");
                            }
                        }

                        // Removes the trailing comma, so "A,B," becomes "A,B" before it goes into
                        // the message.
                        if (stillActiveDocuments.endsWith(",")) {
                            stillActiveDocuments = stillActiveDocuments.substring(0, stillActiveDocuments.length() - 1);
                        }

                        // The upload is offered only when no document is still active. Otherwise
                        // the active heads are listed in a toast and nothing is sent.
                        if (stillActiveDocuments.isEmpty()) {
                            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);

                            AlertDialog.Builder alertAdd = new AlertDialog.Builder(getActivity());
                            alertAdd.setTitle(getString(R.string.final_edit_doc_list_send_documents_title));
                            alertAdd.setMessage(getString(R.string.final_edit_doc_list_send_document_message));
                            alertAdd.setPositiveButton(getString(R.string.action_send_all), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int what) {
                                    try {
                                        // Unregistering first keeps the same receiver from being
                                        // registered twice when the user sends more than once. The
                                        // exception thrown when it is not registered is ignored.
                                        try {
                                            getActivity().unregisterReceiver(onComplete);
                                        } catch (Exception ignored) {
                                        }
                                        // The receiver is registered before the sender starts, so
                                        // the result broadcast cannot arrive before anything is
                                        // listening.
                                        getActivity().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                                        // The list loaded above is handed to the asynchronous
                                        // sender as it is, without being read again at
                                        // confirmation time.
                                        new MultipleDocumentSender(getActivity()).execute(documents);
                                    } catch (Exception exNapaka) {
                                        showSendingError(getActivity(), exNapaka);
                                    }
                                }
                            });
                            alertAdd.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int what) {
                                    return;
                                }
                            });
                            alertAdd.show();
                        }
                        else {
                            // The comma-separated heads of the still-active documents are put into
                            // the format string shown to the user.
                            Toast.makeText(getActivity(), String.format(getString(R.string.final_edit_doc_list_still_active_docs), stillActiveDocuments), Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.dbcomm_getAllUnsentDocuments_error), Toast.LENGTH_LONG).show();
                }
            } catch (Exception exNapaka) {
                showSendingError(getActivity(), exNapaka);
            }
        }
    }
}
