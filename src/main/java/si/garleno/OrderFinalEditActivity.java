/*
 * Runs the last editing step of one order document before and after it is closed. The activity
 * wraps its context for language, hosts one retained fragment under a fixed tag and returns that
 * fragment's head when the user goes back. The fragment takes the head and doc info from the
 * launching intent and loads the full document from DbComm. It lets the user change the notes,
 * internal note and expected delivery date, then close, print or preview, send unsent documents,
 * or return to the document list. Closing runs from the button through the minimum-amount check,
 * optional signature capture, a confirmation dialog, the date check and closeDocument, and
 * onSuccessfulClose then chains printing, sending or leaving according to the final-edit settings
 * "0", "1", "2" and "5". Printing results and the sending broadcast pick the chain up again, so
 * every step reads and writes the shared document, docInfo and printParams fields.
 */
package si.garleno;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import si.garleno.adapter.CustomButtonSpinnerArrayAdapter;
import si.garleno.customviews.CustomButtonSpinnerView;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.database.DbCommCustomerContact;
import si.garleno.domain.CustomButtonSpinnerRowItem;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.ErpHeads;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.PrintParams;
import si.garleno.domain.PrintTemplates;
import si.garleno.domain.PrinterInfo;
import si.garleno.domain.Settings;
import si.garleno.domain.SettingsERPDoc;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.DatePickerFragmentSupport;
import si.garleno.supportclasses.FinalEditFinishSettings;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;
import si.garleno.supportclasses.MultipleCustomerContactSender;
import si.garleno.supportclasses.MultipleDocumentSender;
import si.garleno.supportclasses.PrintTemplateDialogSupport;

public class OrderFinalEditActivity extends AppCompatActivity {
    /**
     * Keeps the base context as it was before the language wrap, so that the nested static
     * fragment can pass it to HP Wi-Fi Direct printing; it holds whichever base was attached last.
     */
    static Context originalContext;

    @Override
    protected void attachBaseContext(Context base) {
        // Stored before wrapping, so HP printing receives the context without the language
        // override.
        originalContext = base;
        // The wrapped context is handed to super, so resources of this activity and its fragment
        // resolve in the language chosen by CommonFunctions.
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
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
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the retained instance under the same tag, and adding again would put a second
        // fragment in the container. Menu handling and back handling both find it by this tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "ORDER_FINAL_EDIT_ACTIVITY")
                    .commit();
        }
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        // Keeps the soft keyboard hidden when the screen opens, since all editing happens in
        // dialogs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.final_edit, menu);
        // Returning true makes the inflated final_edit menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow takes the same path as the back key, so the head is returned as the
        // result in both cases.
        if (id == android.R.id.home) {
            //what to do when home button is pressed
            onBackPressed();
            return true;
        } else if (id == R.id.finish_action_settings) {
            // The fragment supplies its current options list and the ERP document id, so the
            // dialog edits the after-close actions for this document type. getFinalEditSetting
            // later reads those actions by the ids "0", "1", "2" and "5".
            PlaceholderFragment fragment =
                    (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_FINAL_EDIT_ACTIVITY");
            if (fragment != null) {
                FinalEditFinishSettings finishSettingsDialog = new FinalEditFinishSettings(this,
                        getString(R.string.final_edit_actions_after_closing_title),
                        fragment.optionsList,
                        fragment.docInfo.get_erpDocIdd(), null);
                finishSettingsDialog.show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            // The head returned under "HEAD" is the fragment's head from the intent, not
            // document.get_head(). Any exception is only logged, and super.onBackPressed runs
            // afterwards in every case.
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_FINAL_EDIT_ACTIVITY");
            if (fragment != null) {
                Intent intent = new Intent();
                intent.putExtra("HEAD", fragment.head);
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (Exception e) {
            Log.e("BackPress:", e.getMessage());
        }
        super.onBackPressed();
    }


    /**
     * Retained fragment that holds all state of the screen. Its fields survive rotation, so
     * callbacks such as the broadcast receiver and activity results still find the document they
     * were started for.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Head and doc info come from the activity intent; document is the full copy loaded from
         * the database and is the one that edits are written to.
         */
        public Head head;
        public DocInfo docInfo;
        public Document document;
        /**
         * Built by sendToPrinting. closeDocument sets it to null before a BDATA run, so a null
         * value afterwards shows that building failed.
         */
        public PrintParams printParams;
        /**
         * Start date for the date picker, kept so that a picker deferred to onResume opens on the
         * same date.
         */
        private Calendar calendar;
        private CustomItemInfoView iiCustomer;
        private CustomItemInfoView iiErpHead;
        private CustomItemInfoView iiExpectedDate;
        private CustomItemInfoView iiNote;
        private CustomItemInfoView iiInternalNote;
        private Button btnCloseDocument;
        private CustomButtonSpinnerView spnMoreOptions;
        /**
         * Application context set in onActivityCreated; used for the sending error dialog.
         */
        Context myContext;
        private DbComm db;
        /**
         * Shared by the note and internal note fields, so only one input dialog can be open at a
         * time.
         */
        private MultiInput multiInput;
        private DbCommCustomerContact dbCommCustomerContact;
        /**
         * Ids mapped in SelectAction ("0"/"1" send, "2" print, "3" preview, "5" back); spinner
         * positions index straight into this list.
         */
        private LinkedList<CustomButtonSpinnerRowItem> optionsList;
        ProgressDialog pbUdbWorking;
        /**
         * Set when the user taps the date field and cleared by the text listener on its next
         * change, so only a change that follows a tap is saved. The setText calls in
         * onActivityCreated do not write to the head.
         */
        private Boolean dateChangeAllow = false;
        /**
         * Set when the date picker could not be shown because state was already saved; onResume
         * shows it and clears the flag.
         */
        private boolean shouldShowDialog = false;
        /**
         * Carries the print-after-close choice across the round trip to the signature capture
         * activity.
         */
        private boolean printAfterSignature = false;

        /**
         * Registered just before a MultipleDocumentSender starts and unregistered on the first
         * broadcast it receives, so each send is handled once.
         */
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                Bundle extras = intent.getExtras();
                if (intent.getAction().equals("si.GARLENO.DocumentsSentSuccessfuly")) {
                    if (extras != null) {
                        // getInt gives 0 for a missing key. A sent count of -1 fails the success
                        // branch.
                        Integer documentsSent = extras.getInt("DOCUMENTS_SENT_NUMBER");
                        Integer allDocuments = extras.getInt("DOCUMENTS_NUMBER");
                        String rejects = extras.getString("REJECTED");
                        String error = extras.getString("DOC_ERROR");
                        // The success branch needs an empty error text, a count other than -1 and
                        // sent equal to total. Example: 3 of 3 sent with empty rejects shows the
                        // toast and, when setting "5" is on, goes back to the document list; a
                        // non-empty rejects string opens the rejected-documents dialog instead.
                        if (error.length() == 0) {
                            //brez napake
                            if (documentsSent != -1 && documentsSent.equals(allDocuments)) {
                                //vsi poslani

                                if ((rejects != null) && (rejects.length() == 0)) {
                                    Toast.makeText(context, getString(R.string.final_edit_doc_list_sending_successful) + documentsSent.toString(), Toast.LENGTH_LONG).show();

                                    if (CommonFunctions.getFinalEditSetting("5", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                                        SelectAction("5");
                                    }
                                } else if ((rejects != null) && (rejects.length() > 0)) {
                                    CommonFunctions.ShowAlertDialogRejectedDocuments(getActivity(), rejects);
                                }
                                //Status doc posodobimo
                                if (document != null && document.get_head() != null) {
                                    document.get_head().set_status(db.getHeadStatus(document.get_head()));
                                }
                            }
                        }

                        // Created lazily. After any result broadcast with extras, whether or not
                        // the documents succeeded, the unsent customer contacts are pushed as
                        // well.
                        if (dbCommCustomerContact == null) {
                            dbCommCustomerContact = new DbCommCustomerContact(getActivity(), db);
                        }

                        LinkedList<CustomerContact> customerContacts = dbCommCustomerContact.getAllUnsentCustomerContacts();
                        // Contacts are sent only when there are some and the activity's content
                        // view exists, because that view is passed to the sender.
                        if ((customerContacts != null) && (customerContacts.size() > 0) && (getActivity().findViewById(android.R.id.content) != null))

                            new MultipleCustomerContactSender(getActivity().findViewById(android.R.id.content), getActivity()).execute(customerContacts);


                    }
                }
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Extras are read only while document is null, that is on the first view creation; a
            // retained instance keeps its head and doc info across rotation. Without extras or an
            // activity both fields stay null.
            View rootView = inflater.inflate(R.layout.fragment_order_final_edit, container, false);
            if (document == null) {
                if (getActivity() != null) {
                    Bundle extras = getActivity().getIntent().getExtras();
                    if (extras != null) {
                        head = (Head) extras.getSerializable("HEAD");
                        docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    } else {
                        head = null;
                        docInfo = null;
                    }
                } else {
                    head = null;
                    docInfo = null;
                }
            }
            if (getActivity() != null && docInfo != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                    // The document title from doc info becomes the toolbar title; the head number
                    // is set as subtitle later in onActivityCreated.
                    toolbar.setTitle(getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
                }
            }
            return rootView;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //get data to keep when rotating
            setRetainInstance(true);
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);

            // The document is reloaded from the database on every view creation, so in-memory
            // changes that were never passed to updateHead are replaced.
            db = new DbComm(getActivity());
            document = db.getOrderAllDocumentInfo(docInfo, head);
            iiErpHead = v.findViewById(R.id.order_final_edit_ii_erp_head);
            iiCustomer = v.findViewById(R.id.order_final_edit_ii_customer);
            iiNote = v.findViewById(R.id.order_final_edit_note);
            iiInternalNote = v.findViewById(R.id.order_final_edit_internal_note);
            iiExpectedDate = v.findViewById(R.id.order_final_edit_expected_delivery_date);
            spnMoreOptions = v.findViewById(R.id.final_edit_spn_more_options);
            btnCloseDocument = v.findViewById(R.id.final_edit_btn_finish);


            iiCustomer.setOnActionClickedListener(this::showCustomerDetails);

            if (getActivity().getSupportFragmentManager() != null) {
                // A date picker restored by the fragment manager does not carry this fragment's
                // listener, so mOds is attached again to it.
                DatePickerFragmentSupport dpf = (DatePickerFragmentSupport) getActivity().getSupportFragmentManager()
                        .findFragmentByTag("datePicker");
                if (dpf != null) {
                    dpf.setListener(mOds);
                }
            }
            iiNote.setOnClickListener(view -> {
                // A tap is ignored while an input dialog from either note field is still open.
                if (multiInput == null || (!multiInput.isShowing())) {
                    String text = "";
                    // When the hint is shown the field counts as empty, so the dialog starts with
                    // empty text rather than the hint.
                    if (iiNote.getText() != null && !iiNote.isHintShown()) {
                        text = iiNote.getText();
                    }
                    multiInput = new MultiInput(requireActivity(),
                            getString(R.string.DocumentNoteHint),
                            text,
                            IFC.COLUMN_LENGTH.HEAD_NOTES, value -> {
                        // The value is cut to the HEAD_NOTES column length before it is shown and
                        // saved, and it is written to the database at once with updateHead.
                        String notes = CommonFunctions.substringString(value, IFC.COLUMN_LENGTH.HEAD_NOTES);
                        iiNote.setText(notes);
                        document.get_head().set_notes(notes);
                        db.updateHead(document.get_head());
                    });
                    multiInput.show();
                }
            });

            iiInternalNote.setOnClickListener(view -> {
                if (multiInput == null || (!multiInput.isShowing())) {
                    String text = "";
                    if (iiInternalNote.getText() != null && !iiInternalNote.isHintShown()) {
                        text = iiInternalNote.getText();
                    }
                    multiInput = new MultiInput(requireActivity(),
                            getString(R.string.DocumentNoteHint),
                            text,
                            250, value -> {
                        iiInternalNote.setText(value);
                        document.get_head().set_internalNote(value);
                        db.updateHead(document.get_head());
                    });
                    multiInput.show();
                }
            });

            // The clear action writes null straight to the head and saves it. The text change it
            // causes does not save again while dateChangeAllow is false.
            iiExpectedDate.setOnActionClickedListener(() -> {
                iiExpectedDate.setText(null);
                document.get_head().set_dTAdd1(null);
                db.updateHead(document.get_head());
            });
            iiExpectedDate.setOnClickListener(view -> {
                dateChangeAllow = true;
                showDateDialog();
            });
            iiExpectedDate.addTextChangedListener(value -> {
                if (dateChangeAllow) {
                    try {
                        dateChangeAllow = false;
                        // The flag is cleared before parsing, so a parse failure only shows the
                        // toast and leaves the head unchanged. Empty text stores null; any other
                        // text must parse with IFC.DATE_MASK_UI, and mOds writes unpadded text
                        // such as "5.3." followed by the year for day 5, month index 2.
                        document.get_head().set_dTAdd1(iiExpectedDate.getText() != null && iiExpectedDate.getText().isEmpty() ? null : IFC.DATE_MASK_UI.parse(iiExpectedDate.getText()));
                        db.updateHead(document.get_head());

                    } catch (ParseException e) {
                        Toast.makeText(getActivity(), getString(R.string.error_at_date_input), Toast.LENGTH_LONG).show();
                    }
                }
            });

            btnCloseDocument.setOnClickListener(view -> {
                if (view.getContext() != null) {
                    // The minimum is stored as text. A comma is turned into a point, so "10,50"
                    // parses as 10.50.
                    String minimumAmountWithTaxOnDocument = db.getDocSetting(IFC.TYPES.DOCSETTINGS.MINIMUM_AMOUNT_WITH_TAX_ON_DOCUMENT, docInfo)
                            .getCValue();
                    if (minimumAmountWithTaxOnDocument != null) {
                        minimumAmountWithTaxOnDocument = minimumAmountWithTaxOnDocument.replace(',', '.');
                    }

                    // Only a positive number enforces the limit; null, empty, zero, negative or
                    // unparseable values close without any amount check.
                    if (minimumAmountWithTaxOnDocument != null && !minimumAmountWithTaxOnDocument.isEmpty() &&
                            isPositiveAmount(minimumAmountWithTaxOnDocument)) {
                        //vrednost obstaja
                        BigDecimal minimumAmountWithTaxOnDocumentDecimal = new BigDecimal(minimumAmountWithTaxOnDocument);
                        // Closing needs the amount to pay to be strictly above the minimum.
                        // Example: minimum 10.50 and sum 12.00 gives compareTo -1 and the close
                        // goes on; a sum of exactly 10.50 gives 0 and shows the alert. The sum
                        // comes from the intent's head, not from document.
                        if (minimumAmountWithTaxOnDocumentDecimal.compareTo(head.getPriceSumValues().get_sumPriceForPay()) < 0) {
                            // Final-edit setting "2" enabled means print straight after a
                            // successful close.
                            boolean printAfterClose = CommonFunctions.getFinalEditSetting("2", docInfo.get_erpDocIdd(), getContext()).isEnabled();
                            onDocumentCloseClick(btnCloseDocument, printAfterClose);
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(String.format(getString(R.string.alert_minimum_amount_with_tax_on_document), head.getPriceSumValues().get_sumPriceForPay(), minimumAmountWithTaxOnDocumentDecimal))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                    } else {
                        boolean printAfterClose = CommonFunctions.getFinalEditSetting("2", docInfo.get_erpDocIdd(), getContext()).isEnabled();
                        onDocumentCloseClick(btnCloseDocument, printAfterClose);
                    }
                }

            });
            spnMoreOptions.setOnItemSelectedListener(index -> {
                // The index is a position in optionsList as built by fillOptions.
                CustomButtonSpinnerRowItem item = optionsList.get(index);
                SelectAction(item.getId());
            });

        }

        /**
         * Date picker callback. Dates before today are refused unless
         * ALLOW_NEGATIVE_EXPECTED_DELIVERY_DATE is 1. An accepted date is only written as text,
         * and the text listener saves it if dateChangeAllow is set.
         */
        private DatePickerDialog.OnDateSetListener mOds = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // when dialog box is closed, below method will be called.
                Calendar tempCalendar = Calendar.getInstance();
                // monthOfYear is zero-based, which is why the text adds one; the time of day stays
                // the current time, and compareDatePart is given the date itself.
                tempCalendar.set(year, monthOfYear, dayOfMonth);
                Date setDate = tempCalendar.getTime();
                if (CommonFunctions.compareDatePart(setDate, new Date()) < 0 &&
                        (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_EXPECTED_DELIVERY_DATE, docInfo).getIValue() != 1)) {
                    Toast.makeText(view.getContext(), getString(R.string.validate_delivery_date_invalid_date), Toast.LENGTH_SHORT).show();
                } else {
                    iiExpectedDate.setText(String.format("%s.%s.%s", String.valueOf(dayOfMonth), String.valueOf(monthOfYear + 1), String.valueOf(year)));
                }
            }
        };


        /**
         * Ids "0" and "1" both call sendDocuments, which chooses single or bulk sending from the
         * SEND_SINGLE_DOCUMENT setting, not from the id. "3" previews with no status check, "5"
         * opens OrderDocList with CLEAR_TOP, and unknown ids do nothing.
         */
        public void SelectAction(String option) {
            Intent intent;
            switch (option) {
                case "1":
                case "0":
                    sendDocuments(spnMoreOptions);
                    break;
                case "2":
                    // Status 2 or higher counts as closed, the same limit onResume uses to lock
                    // editing. For an open document the user is offered close-and-print, which
                    // goes through the full close path with printing forced on.
                    if (document.get_head().get_status() >= 2) {
                        preparePrinting(IFC.PRINTING_ACTION.PRINT);
                    } else {
                        CommonFunctions.playDeviceSound(getContext(), IFC.SOUND_TYPES.NOTIFICATION);
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.final_edit_close_document_before_printing)
                                .setPositiveButton(R.string.action_close_and_print, (dialog1, which) -> {
                                    onDocumentCloseClick(spnMoreOptions, true);
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                    break;
                case "3":
                    preparePrinting(IFC.PRINTING_ACTION.PREVIEW);
                    break;
                case "5":
                    intent = new Intent(getActivity(), OrderDocList.class);
                    intent.putExtra("DOCINFO", docInfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    break;
                default:
                    break;
            }
        }

        public void sendDocuments(View view) {
            try {
                // The document type order comes from CommonFunctions and is passed to the database
                // query.
                LinkedList<Integer> docTypes = CommonFunctions.getDocumentTypeSendingOrder();

                // Unsent documents of this terminal and user; a null list means the query failed
                // and only a toast is shown.
                LinkedList<Document> documents = db.getAllUnsentDocuments(docTypes, docInfo.get_terminalIdx(), docInfo.get_userIdx());
                if (documents != null) {
                    // Single mode sends only the document on this screen, found among the unsent
                    // ones.
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SEND_SINGLE_DOCUMENT, docInfo).getIValue() == 1) {
                        if (documents.size() > 0) {

                            Document documentToSend = null;
                            for (Document currDoc : documents) {
                                // Documents are matched by their head identifier, not by object
                                // identity.
                                if (currDoc.get_head().get_head().equals(document.get_head().get_head())) {
                                    documentToSend = currDoc;
                                    break;
                                }
                            }
                            if (documentToSend != null) {
                                // The list is reduced to the one match, because this same list is
                                // handed to MultipleDocumentSender.
                                documents.clear();
                                documents.add(documentToSend);

                                // An unsent document that is still open can be sent only when
                                // ALLOW_TO_SEND_UNCLOSED_DOCUMENTS is 1. It is then closed here
                                // with closeDocument directly, without the signature or
                                // delivery-date check of the close button, and the send dialog
                                // appears only if that close succeeds.
                                if (documents.get(0).get_head().get_status() < 2) {
                                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_SEND_UNCLOSED_DOCUMENTS, docInfo).getIValue() == 1) {
                                        boolean forward = true;
                                        if (forward) {
                                            if (closeDocument(view)) {
                                                disableDocumentChanges();
                                            } else {
                                                forward = false;
                                            }
                                        }

                                        if (forward) {

                                            //pošljemo tega dokumenta
                                            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);

                                            AlertDialog.Builder alertAdd = new AlertDialog.Builder(view.getContext());
                                            alertAdd.setTitle(getString(R.string.final_edit_doc_list_send_single_document_title));
                                            alertAdd.setMessage(getString(R.string.final_edit_doc_list_close_and_send_single_document_message));
                                            alertAdd.setPositiveButton(getString(R.string.action_send_single), (dialogInterface, i) -> {
                                                // Unregistering first, with failures ignored when
                                                // the receiver was not registered, keeps it from
                                                // being registered twice if the user sends again.
                                                try {
                                                    view.getContext().unregisterReceiver(onComplete);
                                                } catch (Exception ignored) {
                                                }
                                                try {
                                                    view.getContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                                                    // Sending runs in the background; the result comes
                                                    // back through the onComplete broadcast.
                                                    new MultipleDocumentSender(getActivity()).execute(documents);
                                                } catch (Exception e) {
                                                    showSendingError(e);
                                                }
                                            });
                                            alertAdd.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                                                ;
                                            });
                                            alertAdd.show();

                                        }
                                    } else {
                                        // Sending unclosed documents is not allowed, so the toast
                                        // names this document's head number as still active.
                                        Toast.makeText(view.getContext(), String.format(getString(R.string.final_edit_doc_list_still_active_docs), documents.get(0).get_head().get_head()), Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    //samo pošljem
                                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);

                                    AlertDialog.Builder alertAdd = new AlertDialog.Builder(view.getContext());
                                    alertAdd.setTitle(getString(R.string.final_edit_doc_list_send_single_document_title));
                                    alertAdd.setMessage(getString(R.string.final_edit_doc_list_send_single_document_message));
                                    alertAdd.setPositiveButton(getString(R.string.action_send_single), (dialogInterface, i) -> {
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
                                    alertAdd.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                                        ;
                                    });
                                    alertAdd.show();

                                }

                            } else {
                                // The setting is read again. While it is still 1, the user is told
                                // the document is already closed and has no unsent data; otherwise
                                // the exception goes to the catch below and is shown as a sending
                                // error.
                                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SEND_SINGLE_DOCUMENT, docInfo).getIValue() == 1) {
                                    new AlertDialog.Builder(view.getContext())
                                            .setMessage(getString(R.string.final_edit_doc_send_single_document_already_closed_message))
                                            .setNeutralButton(getString(R.string.ok), null)
                                            .setIcon(android.R.drawable.ic_dialog_info)
                                            .show();

                                } else {
                                    throw new Exception("Current document not found in unsent documents!");
                                }
                            }

                        } else {
                            //Ni nepošlanih dokumentov. Obvestimo o tem.
                            Toast.makeText(view.getContext(), getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // Bulk mode sends only when every unsent document is closed. The head
                        // numbers of open ones are joined with commas; for example heads A12
                        // (status 1), A13 (status 2) and A14 (status 0) give "A12,A14" once the
                        // trailing comma is removed, and the toast lists them instead of sending.
                        if (documents.size() > 0) {
                            String stillActiveDocuments = "";
                            for (Document tempDoc : documents) {
                                if (tempDoc.get_head().get_status() < 2) {
                                    stillActiveDocuments = stillActiveDocuments.concat(tempDoc.get_head().get_head() + ",");
                                }
                            }
                            if (stillActiveDocuments.endsWith(",")) {
                                //remove last comma
                                stillActiveDocuments = stillActiveDocuments.substring(0, stillActiveDocuments.length() - 1);
                            }
                            if (stillActiveDocuments.isEmpty()) {

                                CommonFunctions.playDeviceSound(getContext(), IFC.SOUND_TYPES.NOTIFICATION);
                                AlertDialog.Builder alertAdd = new AlertDialog.Builder(view.getContext());
                                alertAdd.setTitle(getString(R.string.final_edit_doc_list_send_documents_title));
                                alertAdd.setMessage(getString(R.string.final_edit_doc_list_send_document_message));

                                alertAdd.setPositiveButton(getString(R.string.action_send_all), (dialogInterface, i) -> {
                                    // The same receiver is registered for bulk sending, and the
                                    // counts it receives cover all documents in the list.
                                    view.getContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                                    new MultipleDocumentSender(getActivity()).execute(documents);
                                });
                                alertAdd.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                                    ;
                                });
                                alertAdd.show();
                            } else {
                                Toast.makeText(view.getContext(), String.format(getString(R.string.final_edit_doc_list_still_active_docs), stillActiveDocuments), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            //Ni nepošlanih dokumentov. Obvestimo o tem.
                            Toast.makeText(view.getContext(), getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(view.getContext(), getString(R.string.dbcomm_getAllUnsentDocuments_error), Toast.LENGTH_LONG).show();
                }
            } catch (Exception exNapaka) {
                // Any exception in the flow, including the not-found case above, ends in the
                // sending error dialog.
                CommonFunctions.ShowAlertDialogErrorSendingDocuments(getActivity(), exNapaka);
            }
        }

        /**
         * Loads the templates for this document type and head. BDATA takes the first template, or
         * an empty string when there is none, and never opens a dialog, because closeDocument uses
         * it to build printParams directly. Print and preview use the single template directly,
         * let the user choose when there are several, or show an alert when there are none.
         */
        public void preparePrinting(IFC.PRINTING_ACTION actionSend) {
            try {
                List<PrintTemplates> printTemplates = 
                        db.getPrintTemplates(docInfo, document.get_head());

                if (actionSend == IFC.PRINTING_ACTION.BDATA) {
                    if ((printTemplates != null) && (printTemplates.size() != 0)) {
                        sendToPrinting(printTemplates.get(0).get_contentString(),actionSend);
                    } else {
                        sendToPrinting("",actionSend);
                    }
                    return;
                }

                if (printTemplates != null && printTemplates.size() != 0) {
                    if (printTemplates.size() == 1) {
                        sendToPrinting(printTemplates.get(0).get_contentString(),actionSend);
                    } else {
                        PrintTemplateDialogSupport ptDialog = new PrintTemplateDialogSupport();
                        ptDialog.setItems(printTemplates);
                        ptDialog.setOnItemClick((dialog, which) -> {
                            // The chooser works asynchronously: sendToPrinting runs later from the
                            // click, so the caller returns before any print data exists.
                            sendToPrinting(printTemplates.get(which).get_contentString(),actionSend);

                        });
                        ptDialog.show(getActivity().getSupportFragmentManager(), "PrintTemplateDialog");
                    }
                } else {
                    CommonFunctions.ShowAlertDialogNoDefinedTemplates(getActivity());
                }
            } catch (Exception e) {
                // Errors are only logged, so a failed BDATA run leaves printParams as
                // closeDocument set it, null.
                CommonFunctions.crashlyticsLog(e, "OrderPreparePrinting");
            }
        }

        /**
         * Builds printParams from the document and the printer preferences, then sends it to HP
         * Wi-Fi Direct or, as JSON, to the printing activity. BDATA only builds the params and
         * starts nothing; closeDocument then stores them.
         */
        private void sendToPrinting(String printContent, IFC.PRINTING_ACTION actionSend){
            try {
                // Only a real print stamps the last print time and saves the head; preview and
                // BDATA do not.
                if (actionSend == IFC.PRINTING_ACTION.PRINT){
                    document.get_head().set_dTLastPrint(Calendar.getInstance().getTime());
                    db.updateHead(document.get_head());
                }

                printParams = new PrintParams();

                // For ERP id 301 the ERP heads are reloaded from the database; the same id also
                // formats them further down.
                if (docInfo.get_ERPId()==301){
                    document.set_erpHeads(db.getDocErpHead(docInfo,document.get_head()));
                }

                // Takes the first ERP head of kind 1. If there is none, get(0) throws, the outer
                // catch clears printParams and nothing is printed.
                printParams.set_erpHeads(document.get_erpHeads(1).get(0));

                printParams.set_head(document.get_head());

                if (db == null) {
                    db = new DbComm(getActivity().getApplicationContext());
                }
                // Positions whose amount1 is zero are left out of the printout only; the
                // document keeps them.
                List<Position> prefPositions = new ArrayList<>();
                // Positions with amount1 equal to zero are skipped, compared with compareTo so
                // that 0.00 counts as zero.
                for (Position p: document.get_positions()){
                    if (p.get_amount1().compareTo(BigDecimal.ZERO)!=0){
                        prefPositions.add(p);
                    }
                }

                PrinterInfo pi = new PrinterInfo();
                // Printer name, model, code page and IP come from default shared preferences; the
                // model defaults to "APEX 4" and the code page to "cp1250".
                pi.set_printerName(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", ""));
                pi.set_printerModel(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_printer", "APEX 4"));
                pi.set_codePage(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_code_page", "cp1250"));
                pi.set_printerIp(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printer_ip", ""));

                printParams.set_printerInfo(pi);
                printParams.set_payerInfo(db.getPayerForCustomer(document.get_head().get_customer()));

                printParams.set_userTitle(db.getUser(document.get_head().get_userIdx()).get_userName());
                printParams.set_documentCurrency(db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue());
                printParams.set_documentCurrency(db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue());


                if (docInfo.get_ERPId() == 301){
                    CommonFunctions.FormatErpHeadForPantheon(printParams.get_erpHeads());
                }

                if (actionSend != IFC.PRINTING_ACTION.BDATA) {
                    printParams.set_printTemplate(printContent);
                }
                // Barcode data is added to the filtered positions, and the customer code sum is
                // then computed from the result.
                printParams.set_positions(db.fillBarcodeInfoToProducts(prefPositions, document.get_head(), printParams.get_payerInfo(), getActivity()));
                printParams.set_positionCustomerCodeSum(CommonFunctions.calculatePositionCustomerCodeSum(printParams.get_positions()));
                // cene doda ceni artiklom, če rabimo
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1
                        || db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_PRICE_CALCULATIONS, docInfo).getIValue() == 1) {
                    CommonFunctions.checkIfTaxRateZero(printParams.get_positions(), docInfo, db);

                    PriceCalculation priceCalculation = new PriceCalculation();
                    priceCalculation.getPositionPrices(printParams.get_positions(), printParams.get_head(), db.getERPId(docInfo.get_firm()), getActivity().getApplicationContext());
                }

                // A missing reference on the document head is taken from printParams, so later
                // prints reuse it.
                if (document.get_head() != null && document.get_head().get_reference() == null) {
                    document.get_head().set_reference(printParams.get_reference());
                }

                // QR payment data is built from the head and its amount to pay.
                printParams.set_upnQrData(CommonFunctions.getQrDataString(document.get_head(), document.get_head().getPriceSumValues().get_sumPriceForPay(), document.get_head().get_head(), db));

                if (actionSend == IFC.PRINTING_ACTION.PRINT && "HP Wi-Fi Direct".equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_printer", "APEX 4"))) {
                    // HP Wi-Fi Direct printing gets the context stored before the language wrap.
                    CommonFunctions.HPPrintWiFiDirect(printParams, originalContext);
                } else {
                    Gson gson = new Gson();
                    String printParamsJson = gson.toJson(printParams);

                    // The copy count is the value of final-edit setting "2": "3" gives three
                    // copies, while empty, null or non-numeric text throws NumberFormatException
                    // and leaves 1.
                    int numberOfCopies = 1; //default vrednost
                    try {
                        numberOfCopies = Integer.parseInt(CommonFunctions.getFinalEditSetting("2", docInfo.get_erpDocIdd(), getContext()).getValue());
                    } catch (NumberFormatException ignored) {
                    }
                    Intent intent = CommonFunctions.getPrintingIntent(actionSend, getActivity(), printParamsJson, numberOfCopies);
                    try {
                        // Printing is refused with a toast when neither a paired device nor a
                        // printer IP is set; preview starts regardless, and BDATA never starts the
                        // activity.
                        if (actionSend == IFC.PRINTING_ACTION.PRINT
                                && "".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", ""))
                                && "".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printer_ip", ""))) {
                            Toast.makeText(getActivity(), R.string.send_to_printing_printer_not_selected_message, Toast.LENGTH_LONG).show();
                        } else if (actionSend != IFC.PRINTING_ACTION.BDATA) {
                            // The result comes back in onActivityResult under the PRINTING request
                            // code.
                            startActivityForResult(intent, IFC.ACTIVITY_RESULT.PRINTING);
                        }

                    } catch (Exception e) {

                        CommonFunctions.crashlyticsLog(e, "OrderSendToPrinting");
                    }
                }
            }
            catch(Exception e){
                // printParams is cleared on failure, so closeDocument does not store half-built
                // params.
                printParams = null;

                CommonFunctions.crashlyticsLog(e, "OrderSendToPrintingException");
            }


        }
        private void showSendingError(Exception exNapaka) {
            // Uses the application context stored in onActivityCreated, not the activity.
            CommonFunctions.ShowAlertDialogErrorSendingDocuments(myContext,exNapaka);
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            try {
                // resultCode -1 is Activity.RESULT_OK. A SAVE_BDATA result is accepted, but
                // nothing happens beyond reading its extras.
                if (requestCode == IFC.ACTIVITY_RESULT.PRINTING || requestCode == IFC.ACTIVITY_RESULT.SAVE_BDATA) {
                    if (resultCode == -1) {
                        DbComm db = new DbComm(getActivity());
                        String printedDocumentTitle = intent.getStringExtra("PRINTEDDOCUMENT");
                        boolean printPrepareData = intent.getBooleanExtra("PRINTPREPAREDATA", false);

                        if (requestCode == IFC.ACTIVITY_RESULT.PRINTING) {
                            // After printing, when neither send setting "1" nor "0" is enabled the
                            // screen goes back to the list if "5" is on; otherwise sending starts
                            // through SelectAction("0").
                            if (!CommonFunctions.getFinalEditSetting("1",
                                    docInfo.get_erpDocIdd(), getContext()).isEnabled()
                                    && !CommonFunctions.getFinalEditSetting("0",
                                    docInfo.get_erpDocIdd(), getContext()).isEnabled() ) {
                                //Ni vklopljeno pošiljanje in ne vidim razloga, da ne zapustim okna
                                if (CommonFunctions.getFinalEditSetting("5", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                                    SelectAction("5");
                                }
                            } else {
                                SelectAction("0");
                            }
                        }
                    }
                } else if (requestCode == IFC.ACTIVITY_RESULT.CAPTURE_SIGNATURE) {
                    //Prišli smo nazaj, po tem, ko se je zaključil podpis
                    if (resultCode == -1) {
                        if (intent.getExtras() != null) {
                            byte[] signatureImage = (byte[]) intent.getExtras().getSerializable("SIGNATURE");
                            String signatureName = intent.getStringExtra("SIGNATURE_NAME_SET");
                            String signatureMessage = intent.getStringExtra("SIGNATURE_MESSAGE");
                            String signatureTel = intent.getStringExtra("SIGNATURE_TEL_SET");
                            String signatureEmail = intent.getStringExtra("EMAIL");

                            // The contact person is set whenever a signature message exists, even
                            // if the name is null; phone and email are set only when not empty.
                            if (signatureMessage != null) {
                                document.get_head().get_customer().set_contactPerson(signatureName);
                            }
                            if (signatureTel != null && !signatureTel.isEmpty()) {
                                document.get_head().get_customer().set_phone(signatureTel);
                            }
                            if (signatureEmail != null && !signatureEmail.isEmpty()) {
                                document.get_head().get_customer().set_email(signatureEmail);
                            }
                            // A refused signature skips storing the image and goes straight to the
                            // close dialog; otherwise the close dialog appears only if
                            // insertSignature returns true. The print choice saved before capture
                            // is used again here.
                            if (signatureMessage != null && (signatureMessage.equals("signature_refused"))) {
                                boolean gotoPrinting = printAfterSignature;
                                callCloseDocumentDialog(getView(), gotoPrinting);
                            } else {
                                if (db.insertSignature(signatureImage, document.get_head(), docInfo, getActivity())) {
                                    boolean gotoPrinting = printAfterSignature;
                                    callCloseDocumentDialog(getView(), gotoPrinting);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while handling a result, including missing extras, shows the same
                // toast.
                Toast.makeText(getActivity(), getString(R.string.error_at_retrieving_result_from_printing), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            // Closed documents (status above 1) are locked each time the screen resumes; document
            // must already be loaded, as onViewCreated does before this point.
            if (document.get_head().get_status().intValue() > 1) {
                disableDocumentChanges();
            }
            // Shows the picker that showDateDialog had to defer because state was saved; the flag
            // is cleared so it opens only once.
            if (shouldShowDialog && (!getActivity().getSupportFragmentManager().isStateSaved())) {

                DialogFragment newFragment = DatePickerFragmentSupport.newInstance(mOds, calendar);
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
                shouldShowDialog = false;
            }


        }

        /**
         * Locks every editing control and the close button; the options spinner stays enabled, so
         * sending, printing and going back remain possible.
         */
        private void disableDocumentChanges() {
            iiCustomer.setEnabled(false);
            iiErpHead.setEnabled(false);
            btnCloseDocument.setEnabled(false);
            iiExpectedDate.setEnabled(false);
            iiNote.setEnabled(false);
            iiInternalNote.setEnabled(false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Fills the numbering settings of the loaded document from doc info and the last used
            // document numbers in the database, then shows the head in the views; it dereferences
            // document, so onViewCreated must have loaded it first.
            myContext = getActivity().getApplicationContext();
            document.set_settings(new Settings());
            document.set_settingsERPDoc(new SettingsERPDoc());
            document.get_settings().set_settIdd(db.getSettIddForDocNumber(docInfo));
            document.get_settings().set_iValue(db.getLastUsedDocumentNumber(docInfo));
            document.get_settingsERPDoc().set_firm(docInfo.get_firm());
            document.get_settingsERPDoc().set_erpDocIdd(docInfo.get_erpDocIdd());
            document.get_settingsERPDoc().set_lastUsedDocumentNumber(db.getLastUsedERPDocumentNumber(docInfo));
            if (document != null) {
                if (getActivity() != null && docInfo != null) {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                        toolbar.setSubtitle(getActivity().findViewById(R.id.toolbar_subtitle), document.get_head().get_head());
                    }
                }
                // Cleared first, so a document without ERP heads shows an empty field.
                iiErpHead.setText("");
                if (document.get_erpHeads() != null && !document.get_erpHeads().isEmpty()) {
                    List<ErpHeads> erpHeads = document.get_erpHeads(1);
                    if (erpHeads != null && !erpHeads.isEmpty()) {
                        //prikazaujemo samo prvega
                        ErpHeads firstErpHead = erpHeads.get(0);

                        String partC = "";
                        if (firstErpHead.get_partC() != null) {
                            partC = firstErpHead.get_partC();
                        }
                        String partB = "";
                        if (firstErpHead.get_partB() != null) {
                            partB = firstErpHead.get_partB();
                        }
                        String partA = "";
                        if (firstErpHead.get_partA() != null) {
                            partA = firstErpHead.get_partA();
                        }
                        // The parts are joined in the order C, B, A, with null parts as empty
                        // text; partC "NA", partB "/", partA "123" gives "NA/123".
                        iiErpHead.setText(String.format("%s%s%s", partC, partB, partA));
                    }
                }
                // Customer name and readable address on two lines, each trimmed.
                iiCustomer.setText(String.format("%s\n%s",
                        document.get_head().get_customer().get_name_full().trim(),
                        CommonFunctions.getReadableAddress(document.get_head().get_customer()).trim()));
                // A null expected date leaves the field empty; the text listener does not save
                // because dateChangeAllow is false.
                iiExpectedDate.setText(document.get_head().get_dTAdd1() != null ? IFC.DATE_MASK_UI.format(document.get_head().get_dTAdd1()) : null);
                iiNote.setText(document.get_head().get_notes());
                iiInternalNote.setText(document.get_head().get_internalNote());
            }
            // The internal note field is hidden when DISPLAY_INTERNAL_NOTE is 0.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_INTERNAL_NOTE, docInfo).getIValue() == 0) {
                iiInternalNote.setVisibility(View.GONE);
            }

            fillOptions();

        }

        /**
         * Builds the actions for the spinner and the finish settings dialog. && binds tighter than
         * ||, so the single-send option "1" appears when the document is a PREVZEM with printing
         * disabled and group 16, or when SEND_SINGLE_DOCUMENT is 1; otherwise send-all "0"
         * appears. Example: printing enabled and single send off gives "0", "2", "3", "5"; back
         * "5" is always last.
         */
        private void fillOptions() {
            optionsList = new LinkedList<>();
            if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM &&
                    db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRINT_ENABLED, docInfo).getIValue() == 0 && db.getGroupIdxFromType(docInfo) == 16 ||
                    db.getDocSetting(IFC.TYPES.DOCSETTINGS.SEND_SINGLE_DOCUMENT, docInfo).getIValue() == 1
            ) {
                optionsList.add(new CustomButtonSpinnerRowItem("1", getString(R.string.final_edit_send_one)));
            } else {
                optionsList.add(new CustomButtonSpinnerRowItem("0", getString(R.string.final_edit_send_all)));
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRINT_ENABLED, docInfo).getIValue() == 1) {
                optionsList.add(new CustomButtonSpinnerRowItem("2", getString(R.string.final_edit_print)));

                optionsList.add(new CustomButtonSpinnerRowItem("3", getString(R.string.final_edit_preview)));
            }

            optionsList.add(new CustomButtonSpinnerRowItem("5", getString(R.string.final_edit_back_to_documents)));

            CustomButtonSpinnerArrayAdapter spinnerAdapter = new CustomButtonSpinnerArrayAdapter(getActivity(), R.layout.custom_button_spinner_drop_down_item, R.id.button_spinner_drop_down_item_title, optionsList);
            spnMoreOptions.setItems(spinnerAdapter);
        }

        /**
         * The check applies only when EXPECTED_DATE_OF_DELIVERY_INPUT is 1. A null date passes,
         * and a date before today fails unless ALLOW_NEGATIVE_EXPECTED_DELIVERY_DATE is 1.
         */
        private boolean validateDeliveryDate(View view) {
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT, docInfo).getIValue() == 1) {
                //obvezno
                if (document.get_head().get_dTAdd1() != null && CommonFunctions.compareDatePart(document.get_head().get_dTAdd1(), new Date()) < 0 &&
                        (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_EXPECTED_DELIVERY_DATE, docInfo).getIValue() != 1)) {
                    Toast.makeText(view.getContext(), getString(R.string.validate_delivery_date_invalid_date), Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }
            return true;
        }

        public void onDocumentCloseClick(final View view, boolean printAfterClose) {
            // Closing is blocked with an alert when allowDocumentClose refuses the intent's head,
            // for example an empty document.
            if (!new CommonFunctions().allowDocumentClose(head, db)) {
                new CommonFunctions();
                CommonFunctions.ShowAlertDialogWithMessage(
                        getActivity(),
                        IFC.SOUND_TYPES.NOTIFICATION,
                        R.string.close_empty_document_not_allowed);
                return;
            }

            // A signature is captured first when the setting asks for it or getSystemPassword
            // returns 1 for this head. The print choice is stored in the field because the flow
            // continues in onActivityResult.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CAPTURE_SIGNATURE_ON_DOCUMENT_CLOSE, docInfo).getIValue() == 1
                    || (db.getSystemPassword(head.get_head()) == 1)) {
                printAfterSignature = printAfterClose;
                callSignatureCaptureScreen();
            } else {
                callCloseDocumentDialog(view, printAfterClose);
            }
        }

        private void callSignatureCaptureScreen() {
            // The document's head goes to the capture screen; the result returns under
            // CAPTURE_SIGNATURE.
            Intent intent = new Intent(getActivity(), CaptureSignature.class);
            intent.putExtra("HEAD", document.get_head());
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.CAPTURE_SIGNATURE);
        }

        /*
         * Dialogue to confirm document close action.
         */
        private void callCloseDocumentDialog(final View view, final boolean printAfterClose) {

            // The delivery date is checked only after the user confirms. Then the document is
            // closed, and onSuccessfulClose runs only if closing succeeded; cancel changes
            // nothing.
            CommonFunctions.playDeviceSound(getContext(), IFC.SOUND_TYPES.NOTIFICATION);
            new AlertDialog.Builder(view.getContext())
                    .setTitle(getString(R.string.final_edit_doc_close_ad_title))
                    .setMessage(getString(R.string.final_edit_doc_close_ad_message))
                    .setPositiveButton(getString(R.string.action_close_document), (dialog1, which) -> {
                        if (validateDeliveryDate(view)) {
                            if (closeDocument(view)) {
                                onSuccessfulClose(printAfterClose);
                            }
                        }

                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        /**
         * Locks editing, then prints when asked to. Otherwise, only when setting "2" is off, it
         * sends if "1" or "0" is on, or else returns to the list if "5" is on. With
         * printAfterClose false and "2" on, nothing further happens here; after a print the chain
         * goes on in onActivityResult.
         */
        private void onSuccessfulClose(boolean printAfterClose) {
            disableDocumentChanges();
            if (printAfterClose) {
                preparePrinting(IFC.PRINTING_ACTION.PRINT);
            } else if (!CommonFunctions.getFinalEditSetting("2",
                    docInfo.get_erpDocIdd(), getContext()).isEnabled()
            ) { //Ne printamo
                if (CommonFunctions.getFinalEditSetting("1", docInfo.get_erpDocIdd(), getContext()).isEnabled()
                        || CommonFunctions.getFinalEditSetting("0", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                    //Automatsko pošiljanje je imlpicitno tudi zaključevanje
                    SelectAction("0");
                } else {
                    if (CommonFunctions.getFinalEditSetting("5", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                        SelectAction("5");
                    }
                }

            }
        }

        /**
         * Marks the head CLOSED with a new last-change time and saves it. Only a result of 1
         * counts as success, and then the full document and the BDATA print params are stored. On
         * any other result the previous status is restored, and it is written back unless the
         * result was -2. This local DbComm hides the field of the same name.
         */
        private boolean closeDocument(View view) {
            if (view.getContext() != null) {
                int previousDocStatus = document.get_head().get_status();
                document.get_head().set_status(IFC.DOCUMENT_STATUS.CLOSED);

                DbComm db = new DbComm(view.getContext());

                document.get_head().set_dTLastChange(Calendar.getInstance().getTime());

                int result = db.updateHead(document.get_head());
                if (result == 1) {

                    try {

                        Toast.makeText(view.getContext(), String.format(getString(R.string.final_edit_doc_close_success), document.get_head().get_head()), Toast.LENGTH_LONG).show();

                        db.storeDocumentFullData(document);

                        // Cleared so that params from an earlier print are never stored; after the
                        // BDATA run a non-null value means building succeeded.
                        printParams = null;
                        preparePrinting(IFC.PRINTING_ACTION.BDATA);

                        if (printParams != null) {
                            db.storePrintParams(printParams);
                        }

                        // Returns true even when printParams could not be built; only an exception
                        // while storing returns false.
                        return true;
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "OrderCloseDocument");
                        return false;
                    }
                } else {
                    //ga vrnemo na prvotno stanje

                    document.get_head().set_status(previousDocStatus);
                    if (result != -2) {
                        db.updateHead(document.get_head());
                    }


                    Toast.makeText(view.getContext(), String.format(getString(R.string.final_edit_doc_close_unsuccessful), document.get_head().get_head()), Toast.LENGTH_LONG).show();
                }
            }
            return false;

        }

        /**
         * Only a parseable value above zero counts: "10.5" is true, while "0", "-5" and "abc" are
         * false.
         */
        private static boolean isPositiveAmount(String value) {
            try {
                return new BigDecimal(value).compareTo(BigDecimal.ZERO) > 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        private void showDateDialog() {

            // The picker defaults to now. Text in the field is parsed as dd.MM.yyyy, and because
            // SimpleDateFormat accepts fewer digits when parsing, unpadded text written by mOds
            // also parses; a parse error is only logged.
            calendar = Calendar.getInstance();
            if (iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty()) {
                try {
                    Date date = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(iiExpectedDate.getText());
                    calendar.setTime(date);
                } catch (ParseException pE) {
                    Log.e("OrderFinalshowDateDialo", "Error: " + pE.getMessage());
                }
            }

            // A fragment transaction after state is saved would throw, so the picker is deferred
            // to onResume instead.
            if (!getActivity().getSupportFragmentManager().isStateSaved()) {
                DialogFragment newFragment = DatePickerFragmentSupport.newInstance(mOds, calendar);
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            } else {
                shouldShowDialog = true;
            }
        }

        public void showCustomerDetails() {
            // Customer details open only when the document, its head and customer are all present;
            // otherwise a toast says no customer is selected.
            if (document != null && document.get_head() != null && document.get_head().get_customer() != null) {
                Intent intent = new Intent(getActivity(), CustomerDetails.class);
                intent.putExtra("CUSTOMER", document.get_head().get_customer());
                intent.putExtra("DOCINFO", docInfo);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.document_add_info_customer_info_no_customer_selected), Toast.LENGTH_LONG).show();
            }
        }

    }
}
