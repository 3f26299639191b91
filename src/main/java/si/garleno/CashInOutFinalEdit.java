/*
 * Shows the final-edit screen for a cash in/out document. On it the user edits the note and linked
 * document, closes the document, prints or previews it, and sends unsent documents. The activity
 * only hosts a retained PlaceholderFragment under the tag "CASH_IN_OUT_FINAL_EDIT", and the menu
 * and back handling look it up by that tag to reach its docInfo, options list and head. The
 * fragment reads Head, DocInfo and a trigger from the launching intent, loads the full Document
 * through DbComm, and fills the views and the options spinner once the activity exists. Closing
 * goes through an optional signature capture, a confirm dialog, a database status update and
 * storage of print data, then follows the finish settings keyed by option id to chain printing,
 * sending or a return to the document list.
 */
package si.garleno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import si.garleno.adapter.CustomButtonSpinnerArrayAdapter;
import si.garleno.customviews.CustomButtonSpinnerView;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.database.DbCommCustomerContact;
import si.garleno.domain.CustomButtonSpinnerRowItem;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.PrintParams;
import si.garleno.domain.PrintTemplates;
import si.garleno.domain.PrinterInfo;
import si.garleno.domain.Settings;
import si.garleno.domain.SettingsERPDoc;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.FinalEditFinishSettings;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;
import si.garleno.supportclasses.MultipleCustomerContactSender;
import si.garleno.supportclasses.MultipleDocumentSender;
import si.garleno.supportclasses.PrintTemplateDialogSupport;

public class CashInOutFinalEdit extends AppCompatActivity {

    /**
     * Holds the context passed to attachBaseContext before the language wrapper is applied;
     * sendToPrinting hands it to the Wi-Fi Direct printing helper. Being static, the last attached
     * activity's context replaces it.
     */
    static Context originalContext;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The unwrapped context is stored before the next line replaces newBase with the
        // language-wrapped one.
        originalContext = newBase;
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_in_out_final_edit);

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.final_edit);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding again would put a second fragment with the same
        // tag into the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "CASH_IN_OUT_FINAL_EDIT")
                    .commit();
        }
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Keeps the soft keyboard hidden on entry, since the note and linked-document fields are
        // edited through MultiInput dialogs.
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

        // Opens the after-closing actions dialog, built from the fragment's current spinner
        // options and ERP document id; when no fragment is found under the tag, the item is still
        // reported as handled.
        if (id == R.id.finish_action_settings) {
            PlaceholderFragment fragment =
                    (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("CASH_IN_OUT_FINAL_EDIT");
            if (fragment != null) {
                FinalEditFinishSettings finalEditFinishSettings = new FinalEditFinishSettings(this,
                        getString(R.string.final_edit_actions_after_closing_title),
                        fragment.optionsList,
                        fragment.docInfo.get_erpDocIdd(),
                        null);
                finalEditFinishSettings.show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            PlaceholderFragment fragment =
                    (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("CASH_IN_OUT_FINAL_EDIT");
            if (fragment != null) {
                // Returns the head received in the launching intent to the caller as the HEAD
                // extra with RESULT_OK; any error is logged, and the default back handling runs in
                // every case.
                Intent intent = new Intent();
                intent.putExtra("HEAD", fragment.head);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "onBackPressed");
        }
        super.onBackPressed();
    }

    /**
     * Holds all state and logic of the screen; the activity reaches it by tag for the options
     * list, docInfo and head.
     */
    public static class PlaceholderFragment extends Fragment {

        Context myContext;
        /**
         * head and docInfo come from the intent extras; document is loaded from the database in
         * onCreateView using these two.
         */
        public Head head;
        public DocInfo docInfo;
        public Document document;
        private DbComm db;
        private DbCommCustomerContact dbCommCustomerContact;

        private CustomItemInfoView iiErpHead, iiCustomer, iiNote, iiLinkedDocument;
        private CustomButtonSpinnerView spnMoreOptions;
        private MultiInput multiInput;
        /**
         * Spinner entries built by fillOptions; each item id ("0", "1", "2", "3", "5") picks a
         * branch in SelectAction, and the activity passes this list to the finish-settings dialog.
         */
        public LinkedList<CustomButtonSpinnerRowItem> optionsList;
        private Button btnCloseDocument;
        ProgressDialog pbUdbWorking;
        /**
         * Filled by sendToPrinting and cleared to null when building fails; closeDocument clears
         * it before a BDATA run and stores it only if it is non-null afterwards.
         */
        public PrintParams printParams;
        /**
         * Launch trigger from the INTENT_TRIGGER extra, 1 when absent; a value of -1 hides the
         * back-to-documents option.
         */
        private int trigger;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained so the loaded document, options and print data stay across activity
            // recreation.
            setRetainInstance(true);

            // Without a document, the data comes from the activity's intent extras
            if (document == null) {
                Bundle bundle;
                if (getActivity() != null && (bundle = getActivity().getIntent().getExtras()) != null) {
                    head = (Head) bundle.getSerializable("HEAD");
                    docInfo = (DocInfo) bundle.getSerializable("DOCINFO");
                    // A missing INTENT_TRIGGER defaults to 1, which keeps the back-to-documents
                    // option in the spinner.
                    trigger = bundle.getInt("INTENT_TRIGGER", 1);
                } else {
                    document = null;
                    docInfo = null;
                    trigger = 1;
                }
            }

            // Sets the toolbar title from docInfo's document title; without extras docInfo stays
            // null and the title is left unchanged.
            if (getActivity() != null && docInfo != null) {
                ActionBar firmActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (firmActionBar != null) {
                    GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                    toolbar.setTitle(getActivity().findViewById(R.id.toolbar_title),
                            String.valueOf(docInfo.get_docTitle()));
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View finalEditFragment = inflater.inflate(R.layout.fragment_cash_in_out_final_edit, container, false);

            // Each view creation opens a new DbComm; the fragment's other methods use this
            // instance, and sendToPrinting recreates it if it is null.
            db = new DbComm(getActivity());

            // Loads the full document for this docInfo and head; onActivityCreated fills the views
            // only when this returns a document.
            document = db.getOrderAllDocumentInfo(docInfo, head);

            // Initialize views
            iiErpHead = finalEditFragment.findViewById(R.id.cash_in_out_final_edit_ii_erp_head);
            iiCustomer = finalEditFragment.findViewById(R.id.cash_in_out_final_edit_ii_customer);
            iiNote = finalEditFragment.findViewById(R.id.cash_in_out_final_edit_note);
            iiLinkedDocument = finalEditFragment.findViewById(R.id.cash_in_out_final_linked_document);
            spnMoreOptions = finalEditFragment.findViewById(R.id.final_edit_spn_more_options);
            btnCloseDocument = finalEditFragment.findViewById(R.id.final_edit_btn_finish);

            // Set listeners
            iiCustomer.setOnActionClickedListener(this::showCustomerDetails);
            // Whether to print after closing is read from finish setting "2" at click time, so a
            // change made in the finish-settings dialog applies to the next close.
            btnCloseDocument.setOnClickListener((v) -> {
                if (v.getContext() != null) {
                    boolean printAfterClose = CommonFunctions.getFinalEditSetting("2",
                            docInfo.get_erpDocIdd(), getContext()).isEnabled();
                    onDocumentCloseClick(v, printAfterClose);
                }
            });
            iiNote.setOnClickListener((v) -> {
                // One MultiInput reference serves both the note and the linked-document fields,
                // and the isShowing check stops a second dialog from opening over one already
                // shown.
                if (multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    // When the view is showing its hint, the dialog opens empty instead of
                    // prefilled with the hint text.
                    if (iiNote.getText() != null && !iiNote.isHintShown()) {
                        text = iiNote.getText();
                    }

                    multiInput = new MultiInput(requireActivity(), getString(R.string.DocumentNoteHint), text,
                            IFC.COLUMN_LENGTH.HEAD_NOTES, (value) -> {
                        // The entered value goes through substringString with the HEAD_NOTES
                        // column length for both the view and the head, so both hold the same
                        // text, and the head is written to the database at once.
                        iiNote.setText(CommonFunctions.substringString(value, IFC.COLUMN_LENGTH.HEAD_NOTES));
                        document.get_head().set_notes(CommonFunctions.substringString(value, IFC.COLUMN_LENGTH.HEAD_NOTES));
                        db.updateHead(document.get_head());
                    });
                    multiInput.show();
                }
            });
            iiLinkedDocument.setOnClickListener((v) -> {
                if (multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if (iiLinkedDocument.getText() != null && !iiLinkedDocument.isHintShown()) {
                        text = iiLinkedDocument.getText();
                    }

                    multiInput = new MultiInput(requireActivity(),
                            getString(R.string.cash_in_out_final_edit_linked_document_hint), text, (value) -> {
                        // Unlike the note, the linked-document value goes into the head link as
                        // entered and is saved immediately.
                        iiLinkedDocument.setText(value);
                        document.get_head().set_headLink(value);
                        db.updateHead(document.get_head());
                    });
                    multiInput.show();
                }
            });
            // The spinner reports a position, which indexes optionsList in the order fillOptions
            // built it; the item's id, not the position, decides the action.
            spnMoreOptions.setOnItemSelectedListener((index) -> {
                CustomButtonSpinnerRowItem item = optionsList.get(index);
                SelectAction(item.getId());
            });

            return finalEditFragment;
        }

        /**
         * Runs one action by option id; the spinner and the finish chains after closing, printing
         * and sending all call it. Example: id "2" on a head with status 1 plays a sound and
         * offers to close and print instead of printing. Ids not listed here, such as "4", do
         * nothing.
         */
        public void SelectAction(String option) {
            switch (option) {
                // Ids "1" and "0" both run sendDocuments, with the spinner as the anchor view.
                case "1":
                case "0":
                    sendDocuments(spnMoreOptions);
                    break;
                case "2":
                    // Printing needs a head status of at least 2, while preview in case "3" runs
                    // at any status.
                    if (document.get_head().get_status() >= 2)
                        preparePrinting(IFC.PRINTING_ACTION.PRINT);
                    else {
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.final_edit_close_document_before_printing)
                                .setPositiveButton(R.string.action_close_and_print, (dialog, which) ->
                                        onDocumentCloseClick(spnMoreOptions, true))
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                    break;
                case "3":
                    preparePrinting(IFC.PRINTING_ACTION.PREVIEW);
                    break;
                case "5":
                    Intent intent = new Intent(getActivity(), CashInOutDocList.class);
                    intent.putExtra("DOCINFO", docInfo);
                    // If CashInOutDocList is already in the task, the activities above it, this
                    // screen included, are closed rather than a new list being stacked on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
        }

        /**
         * Anchor view from the last sendDocuments call, kept for the customer contact sender that
         * onComplete starts after documents are sent.
         */
        View viewForSendCustomerContacts;

        /**
         * Gathers every unsent document for this terminal and user, in the type order from
         * getDocumentTypeSendingOrder, and offers to send them only when none is still open.
         */
        private void sendDocuments(View view) {
            try {
                viewForSendCustomerContacts = view;
                final LinkedList<Integer> docTypes = CommonFunctions.getDocumentTypeSendingOrder();

                final LinkedList<Document> documents = db.getAllUnsentDocuments(
                        docTypes, docInfo.get_terminalIdx(), docInfo.get_userIdx());

                // A null list reports a database error and an empty list means everything is
                // already sent; each case has its own toast.
                if (documents != null) {
                    if (documents.size() > 0) {

                        String stillActiveDocuments = "";
                        // Builds a comma list of head numbers with status below 2. Example: open
                        // heads "A1" and "B2" give "A1,B2,", and the trailing comma is then cut to
                        // leave "A1,B2" for the still-active toast.
                        for (Document tempDoc : documents) {
                            if (tempDoc.get_head().get_status() < 2) {
                                stillActiveDocuments = stillActiveDocuments.concat(tempDoc.get_head().get_head() + ",");
                            }
                        }
                        if (stillActiveDocuments.endsWith(","))
                            stillActiveDocuments = stillActiveDocuments.substring(0, stillActiveDocuments.length() - 1);

                        // Sending is offered only when no unsent document is still open.
                        if (stillActiveDocuments.isEmpty()) {
                            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                            AlertDialog.Builder alertAdd = new AlertDialog.Builder(view.getContext());
                            alertAdd.setTitle(getString(R.string.final_edit_doc_list_send_documents_title));
                            alertAdd.setMessage(getString(R.string.final_edit_doc_list_send_document_message));

                            alertAdd.setPositiveButton(getString(R.string.action_send_all), (dialogInterface, i) -> {
                                // The receiver is registered on the application context before the
                                // sender starts, so it is in place when the completion broadcast
                                // comes; onComplete unregisters itself, so each Send all registers
                                // it again.
                                view.getContext().getApplicationContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));

                                // The sender gets the whole list gathered above, not only this
                                // screen's document.
                                new MultipleDocumentSender(getActivity()).execute(documents);
                            });

                            alertAdd.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {

                            });

                            alertAdd.show();
                        } else {
                            Toast.makeText(view.getContext(),
                                    String.format(getString(R.string.final_edit_doc_list_still_active_docs), stillActiveDocuments),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else
                        Toast.makeText(view.getContext(), getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(view.getContext(), getString(R.string.dbcomm_getAllUnsentDocuments_error), Toast.LENGTH_LONG).show();
                }
            } catch (Exception exNapaka) {
                // Any failure while gathering or offering documents ends in the sending error
                // dialog.
                CommonFunctions.ShowAlertDialogErrorSendingDocuments(getActivity(), exNapaka);
            }
        }

        /**
         * Handles the send-completed broadcast once per registration: it reports the outcome,
         * refreshes the head status and then sends unsent customer contacts.
         */
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering first makes the receiver one-shot; onDestroy's later unregister
                // then throws IllegalArgumentException, which it ignores.
                context.unregisterReceiver(onComplete);
                Bundle transferData = intent.getExtras();
                if ((intent.getAction().equals("si.GARLENO.DocumentsSentSuccessfuly")) && (transferData != null)) {
                    Integer numDocsSent = transferData.getInt("DOCUMENTS_SENT_NUMBER");
                    Integer numDocsTotal = transferData.getInt("DOCUMENTS_NUMBER");
                    String rejectedDocs = transferData.getString("REJECTED");
                    String errorMessage = transferData.getString("DOC_ERROR");
                    // Results count only when DOC_ERROR is present and empty and
                    // DOCUMENTS_SENT_NUMBER isn't -1; Bundle.getInt returns 0 for a missing count.
                    if (errorMessage != null && errorMessage.length() == 0 && numDocsSent != -1) {
                        // Example: 5 sent of 5 with an empty REJECTED shows the success toast with
                        // 5 and, if finish setting "5" is on, returns to the document list; a
                        // non-empty REJECTED shows the rejected documents instead. When the counts
                        // differ, nothing is shown.
                        if (numDocsSent.equals(numDocsTotal)) {
                            if (rejectedDocs != null && rejectedDocs.length() == 0) {
                                Toast.makeText(context, getString(R.string.final_edit_doc_list_sending_successful) + numDocsSent, Toast.LENGTH_LONG).show();
                                if (CommonFunctions.getFinalEditSetting("5",
                                        docInfo.get_erpDocIdd(), getContext()).isEnabled())
                                    SelectAction("5");
                            } else if (rejectedDocs != null && rejectedDocs.length() > 0) {
                                CommonFunctions.ShowAlertDialogRejectedDocuments(getActivity(), rejectedDocs);
                            }
                            // After a complete run, the in-memory head takes the status now stored
                            // in the database.
                            if (document != null && document.get_head() != null) {
                                document.get_head().set_status(db.getHeadStatus(document.get_head()));
                            }
                        }
                    }

                    // Customer contacts are sent after every broadcast with the expected action
                    // and extras, whatever the document outcome; the contact helper is created on
                    // first use over the shared db.
                    if (dbCommCustomerContact == null)
                        dbCommCustomerContact = new DbCommCustomerContact(getActivity(), db);
                    final LinkedList<CustomerContact> customerContacts =  dbCommCustomerContact.getAllUnsentCustomerContacts();

                    // Contacts are sent only when an anchor view is stored from an earlier
                    // sendDocuments call.
                    if (customerContacts != null && customerContacts.size() > 0 && viewForSendCustomerContacts != null) {
                        new MultipleCustomerContactSender(viewForSendCustomerContacts, getActivity())
                                .execute(customerContacts);
                    }
                }
            }
        };

        /**
         * Fills the views and the document settings once the activity exists; the options list is
         * built here, after onCreateView has found the spinner.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Application context kept so onDestroy can unregister onComplete on the same context
            // it was registered on.
            myContext = getActivity().getApplicationContext();

            if (document != null) {
                if (getActivity() != null && docInfo != null) {
                    ActionBar firmActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (firmActionBar != null) {
                        GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                        toolbar.setSubtitle(getActivity().findViewById(R.id.toolbar_subtitle), document.get_head().get_head());
                    }
                }

                // Shows the first ERP head of kind 1 as parts C, B and A joined without
                // separators; e.g. partA "3", partB "2" and partC "1" give "123".
                if (document.get_erpHeads(1) != null) {
                    iiErpHead.setText(String.format("%s%s%s",
                            document.get_erpHeads(1).get(0).get_partC(),
                            document.get_erpHeads(1).get(0).get_partB(),
                            document.get_erpHeads(1).get(0).get_partA()));
                }
                // Customer full name and readable address on two lines, each trimmed.
                iiCustomer.setText(String.format("%s\n%s", document.get_head().get_customer().get_name_full().trim(),
                        CommonFunctions.getReadableAddress(document.get_head().get_customer()).trim()));
                iiNote.setText(document.get_head().get_notes());
                iiLinkedDocument.setText(document.get_head().get_headLink());

                // New settings objects are attached to the document and filled from the database:
                // the numbering setting id and last used number, and on the ERP side the firm, ERP
                // document id and last used ERP number.
                document.set_settings(new Settings());
                document.set_settingsERPDoc(new SettingsERPDoc());
                document.get_settings().set_settIdd(db.getSettIddForDocNumber(docInfo));
                document.get_settings().set_iValue(db.getLastUsedDocumentNumber(docInfo));
                document.get_settingsERPDoc().set_firm(docInfo.get_firm());
                document.get_settingsERPDoc().set_erpDocIdd(docInfo.get_erpDocIdd());
                document.get_settingsERPDoc().set_lastUsedDocumentNumber(db.getLastUsedERPDocumentNumber(docInfo));
            }

            fillOptions();
        }

        /**
         * Rebuilds optionsList on each call and hands it to the spinner through a new adapter; the
         * add order here sets the positions the spinner reports.
         */
        private void fillOptions() {
            optionsList = new LinkedList<>();
            // The single-send id "1" is offered only for PREVZEM documents whose print setting is
            // 0 and whose group index is 16; every other case gets the send-all id "0".
            // SelectAction runs the same send for both.
            if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM
                    && db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRINT_ENABLED, docInfo).getIValue() == 0
                    && db.getGroupIdxFromType(docInfo) == 16) {
                optionsList.add(new CustomButtonSpinnerRowItem("1",
                        getString(R.string.final_edit_send_one)));
            } else {
                optionsList.add(new CustomButtonSpinnerRowItem("0",
                        getString(R.string.final_edit_send_all)));
            }
            // Print and preview are added together, and only when the print setting is exactly 1.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRINT_ENABLED, docInfo).getIValue() == 1) {
                optionsList.add(new CustomButtonSpinnerRowItem("2",
                        getString(R.string.final_edit_print)));
                optionsList.add(new CustomButtonSpinnerRowItem("3",
                        getString(R.string.final_edit_preview)));
            }
            // Example: a trigger of 1, which is also the default, adds the back option; -1 leaves
            // it out.
            if (trigger != -1)
                optionsList.add(new CustomButtonSpinnerRowItem("5",
                        getString(R.string.final_edit_back_to_documents)));

            CustomButtonSpinnerArrayAdapter spinnerAdapter =
                    new CustomButtonSpinnerArrayAdapter(getActivity(),
                            R.layout.custom_button_spinner_drop_down_item,
                            R.id.button_spinner_drop_down_item_title, optionsList);
            spnMoreOptions.setItems(spinnerAdapter);
        }

        /**
         * Picks a print template and passes its content to sendToPrinting. BDATA, used when
         * closing, never asks: it takes the first template, or an empty string when there are
         * none. Other actions show an alert with no templates, print directly with one, and let
         * the user choose from a dialog when there are more, where the chosen index picks the
         * content.
         */
        public void preparePrinting(IFC.PRINTING_ACTION actionSend) {
            try {
                List<PrintTemplates> printTemplates = db.getPrintTemplates(docInfo, document.get_head());
                if (actionSend == IFC.PRINTING_ACTION.BDATA) {
                    if (printTemplates == null || printTemplates.size() == 0) {
                        sendToPrinting("", actionSend);
                    } else {
                        sendToPrinting(printTemplates.get(0).get_contentString(), actionSend);
                    }
                } else {
                    if (printTemplates == null || printTemplates.size() == 0) {
                        CommonFunctions.ShowAlertDialogNoDefinedTemplates(getActivity());
                    } else if (printTemplates.size() == 1) {
                        sendToPrinting(printTemplates.get(0).get_contentString(), actionSend);
                    } else {
                        PrintTemplateDialogSupport ptDialog = new PrintTemplateDialogSupport();
                        ptDialog.setItems(printTemplates);
                        ptDialog.setOnItemClick((dialog, which) ->
                                sendToPrinting(printTemplates.get(which).get_contentString(), actionSend));
                        ptDialog.show(getActivity().getSupportFragmentManager(), "PrintTemplateDialog");
                    }
                }
            } catch (Exception e) {
                // Template lookup and dialog errors are only logged; the user gets no message.
                CommonFunctions.crashlyticsLog(e, "CashIOPreparePrinting");
            }
        }

        /**
         * Builds PrintParams from the document, printer preferences and database lookups, then
         * hands them to the Wi-Fi Direct helper or, as JSON, to the printing activity. For BDATA
         * the params are only built and left in printParams for closeDocument to store.
         */
        private void sendToPrinting(String printContent, IFC.PRINTING_ACTION actionSend) {
            try {
                // Only a real print stamps the last print time and saves the head; preview and
                // BDATA leave it unchanged.
                if (actionSend == IFC.PRINTING_ACTION.PRINT) {
                    document.get_head().set_dTLastPrint(Calendar.getInstance().getTime());
                    db.updateHead(document.get_head());
                }

                // A new PrintParams each call, so values from an earlier build never carry over.
                printParams = new PrintParams();
                // Add erpHead
                printParams.set_erpHeads(document.get_erpHeads(1).get(0));
                // Add all additional info from head
                printParams.set_head(document.get_head());
                if (db == null)
                    db = new DbComm(getActivity().getApplicationContext());

                // Zero-amount positions are left out of the printout only; the document keeps
                // them.
                List<Position> printPositions = new ArrayList<>();

                // Only positions with a non-zero amount are printed
                for (Position p : document.get_positions()) {
                    // Example: amounts 2, 0 and 1.5 print two lines; compareTo treats 0.00 as
                    // zero, which equals would not.
                    if (p.get_amount1().compareTo(BigDecimal.ZERO) != 0)
                        printPositions.add(p);
                }

                // Printer name, model, code page and IP come from default shared preferences, with
                // the fallback values given in each call when unset.
                PrinterInfo pi = new PrinterInfo();
                pi.set_printerName(PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString("paired_devices", ""));
                pi.set_printerModel(PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString("printing_printer", "APEX 4"));
                pi.set_codePage(PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString("printing_code_page", "cp1250"));
                pi.set_printerIp(PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString("printer_ip", ""));
                printParams.set_printerInfo(pi);
                printParams.set_payerInfo(db.getPayerForCustomer(document.get_head().get_customer()));
                printParams.set_userTitle(db.getUser(document.get_head().get_userIdx()).get_userName());

                // The template text is set only for print and preview; BDATA params are built
                // without it.
                if (actionSend != IFC.PRINTING_ACTION.BDATA)
                    printParams.set_printTemplate(printContent);

                printParams.set_documentCurrency(db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY,
                        docInfo).getCValue());

                // Only the non-zero positions get barcode data filled, together with the head,
                // payer and activity.
                printParams.set_positions(db.fillBarcodeInfoToProducts(printPositions,
                        document.get_head(), printParams.get_payerInfo(),
                        getActivity()));
                // A real print on the printer model matched by name here skips the JSON intent and
                // goes to the Wi-Fi Direct helper with originalContext; preview and every other
                // model take the intent path.
                if (actionSend == IFC.PRINTING_ACTION.PRINT &&
                        "HP Wi-Fi Direct".equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_printer", "APEX 4"))) {
                    CommonFunctions.HPPrintWiFiDirect(printParams, originalContext);
                } else {
                    Gson printer = new Gson();
                    String printParamsJson = printer.toJson(printParams);

                    // The copy count is the value of finish setting "2"; a value that isn't a
                    // whole number, such as "two", gives 1, while "3" gives 3.
                    int numberOfCopies;
                    try {
                        numberOfCopies = Integer.parseInt(
                                CommonFunctions.getFinalEditSetting("2",
                                        docInfo.get_erpDocIdd(), getContext()).getValue());
                    } catch (NumberFormatException ex) {
                        numberOfCopies = 1;
                    }

                    Intent intent = CommonFunctions.getPrintingIntent(actionSend, getActivity(), printParamsJson, numberOfCopies);
                    try {
                        // A print with neither a paired device nor a printer IP set only shows a
                        // toast; for BDATA the intent is built but the printing activity is never
                        // started.
                        if (actionSend == IFC.PRINTING_ACTION.PRINT &&
                                "".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", "")) &&
                                "".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printer_ip", "")))
                            Toast.makeText(getActivity(), R.string.send_to_printing_printer_not_selected_message, Toast.LENGTH_LONG).show();
                        else if (actionSend != IFC.PRINTING_ACTION.BDATA)
                            startActivityForResult(intent, IFC.ACTIVITY_RESULT.PRINTING);
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "CashIOSendToPrinting");
                    }
                }
            } catch (Exception e) {
                // Any failure clears printParams, so closeDocument stores no partial data; BDATA
                // failures stay silent, while other actions show a toast.
                printParams = null;
                CommonFunctions.crashlyticsLog(e, "CashIOSendToPrintingException");
                if (actionSend != IFC.PRINTING_ACTION.BDATA && getActivity() != null)
                    Toast.makeText(getActivity(), R.string.print_data_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            try {
                // Results from printing and data saving share one branch; only a confirmed print
                // goes on to chain further actions.
                if (requestCode == IFC.ACTIVITY_RESULT.PRINTING || requestCode == IFC.ACTIVITY_RESULT.SAVE_BDATA) {
                    if (resultCode == Activity.RESULT_OK) {
                        DbComm dbComm = new DbComm(getActivity());
                        String printedDocument = data.getStringExtra("PRINTEDDOCUMENT");
                        boolean printPreparedata = data.getBooleanExtra("PRINTPREPAREDATA", false);
                        // After a confirmed print, the finish settings decide what follows:
                        // sending when "1" or "0" is on, otherwise the document list when "5" is
                        // on.
                        if (requestCode == IFC.ACTIVITY_RESULT.PRINTING) {
                            if (CommonFunctions.getFinalEditSetting("1",
                                    docInfo.get_erpDocIdd(), getContext()).isEnabled() ||
                                    CommonFunctions.getFinalEditSetting("0",
                                            docInfo.get_erpDocIdd(), getContext()).isEnabled())
                                SelectAction("0");
                            else if (CommonFunctions.getFinalEditSetting("5",
                                    docInfo.get_erpDocIdd(), getContext()).isEnabled())
                                SelectAction("5");
                        }
                    }
                } else if (requestCode == IFC.ACTIVITY_RESULT.CAPTURE_SIGNATURE && resultCode == Activity.RESULT_OK) {
                    if (data.getExtras() != null) {
                        byte[] signature = (byte[]) data.getExtras().getSerializable("SIGNATURE");
                        String signatureMessage = data.getStringExtra("SIGNATURE_MESSAGE");
                        String signatureName = data.getStringExtra("SIGNATURE_NAME_SET");
                        String signatureTel = data.getStringExtra("SIGNATURE_TEL_SET");
                        String signatureEmail = data.getStringExtra("EMAIL");

                        // The contact person is set from the returned name whenever a message came
                        // back, while phone and email replace the customer's values only when they
                        // are non-empty.
                        if (signatureMessage != null)
                            document.get_head().get_customer().set_contactPerson(signatureName);
                        if (signatureTel != null && !signatureTel.isEmpty())
                            document.get_head().get_customer().set_phone(signatureTel);
                        if (signatureEmail != null && !signatureEmail.isEmpty())
                            document.get_head().get_customer().set_email(signatureEmail);

                        // A refused signature still leads to the close dialog, but no signature is
                        // stored.
                        if (signatureMessage != null && signatureMessage.equals("signature_refused")) {
                            callCloseDocumentDialog(getView(),
                                    CommonFunctions.getFinalEditSetting("2",
                                            docInfo.get_erpDocIdd(), getContext()).isEnabled());
                            return;
                        }

                        // The close dialog opens only when the signature was stored, and its print
                        // choice is read again from finish setting "2".
                        if (db.insertSignature(signature, document.get_head(), docInfo, getActivity()))
                            callCloseDocumentDialog(getView(),
                                    CommonFunctions.getFinalEditSetting("2",
                                            docInfo.get_erpDocIdd(), getContext()).isEnabled());
                    }
                }
            } catch (Exception e) {
                // Any failure here, including a missing result intent, ends in the same toast.
                Toast.makeText(getActivity(), getString(R.string.error_at_retrieving_result_from_printing), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            // A status above 1 means the document is no longer editable, so the inputs and the
            // close button are disabled each time the screen resumes.
            if (document.get_head().get_status() > 1)
                disableDocumentChanges();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            try {
                // myContext is set in onActivityCreated; unregistering a receiver that was never
                // registered or already removed itself throws IllegalArgumentException, which is
                // ignored here.
                if (myContext != null)
                    myContext.unregisterReceiver(onComplete);
            } catch (IllegalArgumentException e) {
                // The receiver is not registered
            }
        }

        /**
         * The options spinner stays enabled, so printing, preview and sending remain available
         * after closing.
         */
        private void disableDocumentChanges() {
            iiErpHead.setEnabled(false);
            iiCustomer.setEnabled(false);
            iiNote.setEnabled(false);
            iiLinkedDocument.setEnabled(false);
            btnCloseDocument.setEnabled(false);
        }

        /**
         * Signature capture comes first when the document setting asks for it or getSystemPassword
         * returns 1 for this head number, and its result returns through onActivityResult;
         * otherwise the confirm dialog opens with the given print choice.
         */
        public void onDocumentCloseClick(View v, boolean printAfterClose) {
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CAPTURE_SIGNATURE_ON_DOCUMENT_CLOSE,
                    docInfo).getIValue() == 1 || db.getSystemPassword(head.get_head()) == 1) {
                callSignatureCaptureScreen();
            } else
                callCloseDocumentDialog(v, printAfterClose);
        }

        private void callSignatureCaptureScreen() {
            Intent intent = new Intent(getActivity(), CaptureSignature.class);
            // The signature screen gets the document's head rather than the head from the intent
            // extras.
            intent.putExtra("HEAD", document.get_head());
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.CAPTURE_SIGNATURE);
        }

        /**
         * Plays a notification sound, then asks for confirmation; only a successful close goes on
         * to onSuccessfulClose.
         */
        private void callCloseDocumentDialog(View view, boolean printAfterClose) {
            CommonFunctions.playDeviceSound(getContext(), IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(view.getContext())
                    .setTitle(getString(R.string.final_edit_doc_close_ad_title))
                    .setMessage(getString(R.string.final_edit_doc_close_ad_message))
                    .setPositiveButton(getString(R.string.action_close_document), (dialog, which) -> {
                        if (closeDocument(view)) {
                            onSuccessfulClose(printAfterClose);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        /**
         * Disables editing, then either prints or, when finish setting "2" is off, chains sending
         * ("1" or "0") or a return to the list ("5"). With printing, the same chain runs later
         * from onActivityResult once the print returns OK.
         */
        private void onSuccessfulClose(boolean printAfterClose) {
            disableDocumentChanges();
            if (printAfterClose)
                preparePrinting(IFC.PRINTING_ACTION.PRINT);
            else if (!CommonFunctions.getFinalEditSetting("2",
                    docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                if (CommonFunctions.getFinalEditSetting("1",
                        docInfo.get_erpDocIdd(), getContext()).isEnabled() ||
                        CommonFunctions.getFinalEditSetting("0",
                                docInfo.get_erpDocIdd(), getContext()).isEnabled())
                    SelectAction("0");
                else if (CommonFunctions.getFinalEditSetting("5",
                        docInfo.get_erpDocIdd(), getContext()).isEnabled())
                    SelectAction("5");
            }
        }

        /**
         * Marks the head closed and saves it with a new change time; an update result of 1 counts
         * as success.
         */
        private boolean closeDocument(View view) {
            if (view.getContext() != null) {
                // The old status is kept so a failed update can put the in-memory head back.
                int previousDocStatus = document.get_head().get_status();
                document.get_head().set_status(IFC.DOCUMENT_STATUS.CLOSED);
                // A local DbComm on the view's context shadows the field within this method.
                DbComm db = new DbComm(view.getContext());

                document.get_head().set_dTLastChange(Calendar.getInstance().getTime());
                int result = db.updateHead(document.get_head());
                if (result == 1) {
                    try {
                        Toast.makeText(view.getContext(),
                                String.format(getString(R.string.final_edit_doc_close_success),
                                        document.get_head().get_head()), Toast.LENGTH_LONG).show();

                        // After a close, the full document and the BDATA print params are stored;
                        // printParams is cleared first so that params from an earlier print are
                        // not stored in their place.
                        db.storeDocumentFullData(document);
                        printParams = null;
                        preparePrinting(IFC.PRINTING_ACTION.BDATA);
                        if (printParams != null)
                            db.storePrintParams(printParams);
                        return true;
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "CashIOCloseDocument");
                    }
                } else {
                    document.get_head().set_status(previousDocStatus);
                    // Any result other than 1 restores the old status; a result of -2 skips
                    // writing it back, while other results write it again.
                    if (result != -2)
                        db.updateHead(document.get_head());
                    Toast.makeText(view.getContext(),
                            String.format(getString(R.string.final_edit_doc_close_unsuccessful),
                                    document.get_head().get_head()), Toast.LENGTH_LONG).show();
                }
            }
            return false;
        }

        /**
         * Opens customer details with the document's customer and docInfo, or shows a toast when
         * the document has no customer.
         */
        public void showCustomerDetails() {
            if (document == null || document.get_head() == null || document.get_head().get_customer() == null)
                Toast.makeText(getActivity(), getString(R.string.document_add_info_customer_info_no_customer_selected),
                        Toast.LENGTH_LONG).show();
            else {
                Intent intent = new Intent(getActivity(), CustomerDetails.class);
                intent.putExtra("CUSTOMER", document.get_head().get_customer());
                intent.putExtra("DOCINFO", docInfo);
                startActivity(intent);
            }
        }
    }
}
