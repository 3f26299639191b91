/*
 * Shows the closing screen for a parcel delivery document. Here the user sets a note and an
 * expected delivery date, closes the document, prints or previews it, sends unsent documents, or
 * goes back to the document list. The activity hosts one retained PlaceholderFragment under a
 * fixed tag, and looks it up to open the after-close settings dialog and to return the edited
 * Document on back. The fragment reads Document and DocInfo from the intent extras, fills its
 * views once the activity exists, and writes each edit straight to the database through DbComm.
 * Closing may pass through a signature screen; it then validates the date, closes one head per
 * package delivery number and stores print data. It then moves on to printing, sending or
 * navigation, as the final-edit settings decide.
 */
package si.garleno;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import si.garleno.supportclasses.DatePickerFragmentSupport;
import si.garleno.supportclasses.FinalEditFinishSettings;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;
import si.garleno.supportclasses.MultipleCustomerContactSender;
import si.garleno.supportclasses.MultipleDocumentSender;
import si.garleno.supportclasses.PrintTemplateDialogSupport;

public class ParcelDeliveryFinalEdit extends AppCompatActivity {

    /**
     * Raw base context kept before language wrapping; being static it is shared by every instance,
     * and the HP Wi-Fi Direct print path receives it instead of the wrapped activity context.
     */
    static Context originalContext;

    /**
     * Wraps the incoming context with the app language through CommonFunctions and installs
     * MultiDex before handing the wrapped context to the superclass, so resources resolve in the
     * chosen language from the start.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        originalContext = newBase;
        Context wrappedBase = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(wrappedBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parcel_delivery_final_edit);

        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        // The custom toolbar becomes the action bar, and the fragment later writes the title and
        // subtitle into its own TextViews rather than the standard title.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // Shows the up arrow and hides the standard title; the final_edit menu also goes onto the
        // toolbar here.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.final_edit);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The fragment is added only on first creation; after recreation the retained instance
        // comes back under the same tag, which the menu and back handlers look up.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "PARCEL_DELIVERY_FINAL_EDIT")
                    .commit();
        }

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Keeps the soft keyboard hidden, since text input opens in separate dialogs (MultiInput,
        // date picker).
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.final_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home: // handle clicks on back button in action bar
                onBackPressed();
                return true;
            // Opens the dialog titled for actions after closing, passing the fragment's option
            // list and the ERP document id of the document type; without a fragment nothing opens.
            case R.id.finish_action_settings:
                PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PARCEL_DELIVERY_FINAL_EDIT");
                if (fragment != null) {
                    new FinalEditFinishSettings(this, getString(R.string.final_edit_actions_after_closing_title), fragment.optionsList, fragment.docInfo.get_erpDocIdd(), null).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Hands the fragment's current Document back to the caller as RESULT_OK. This includes
        // status changes made by closing or reopening here. Any exception is only logged.
        try {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PARCEL_DELIVERY_FINAL_EDIT");
            if (fragment != null) {
                Intent intent = new Intent();
                intent.putExtra("DOCUMENT", fragment.document);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } catch (Exception ex) {
            Log.e("BackPress:", ex.getMessage());
        }
        super.onBackPressed();
    }

    /**
     * Holds all state and logic of the screen. Because the instance is retained, document, docInfo
     * and optionsList survive configuration changes, while the view fields and db are assigned
     * again in onViewCreated each time a view is built.
     */
    public static class PlaceholderFragment extends Fragment {
        //region DATA DEFINITION
        private DbComm db;
        /**
         * The note editor currently open, if any; kept so a second click does not open another
         * one.
         */
        private MultiInput multiInput;
        Context myContext;

        /**
         * Public so the activity can read it for the settings dialog; filled from the DOCINFO
         * extra.
         */
        public DocInfo docInfo;
        /**
         * The document being finished; replaced by a cloned head's document during closeDocument
         * when there are several package delivery numbers.
         */
        public Document document;
        /**
         * Filled by sendToPrinting and set to null on any failure there; closeDocument clears it
         * first and stores it only if it is non-null afterwards.
         */
        public PrintParams printParams;

        private CustomItemInfoView iiErpHead, iiCustomer, iiNote, iiDeliveryDate;
        private CustomButtonSpinnerView spnMoreOptions;
        private Button btnCloseDocument;
        /**
         * Carries the print-after-close choice across the signature screen round trip, because
         * onActivityResult receives nothing else that tells it.
         */
        private boolean signaturePrintAfterClose = false;

        /**
         * Each item's id is an action code that SelectAction understands; a spinner index is
         * looked up in this list's order.
         */
        public LinkedList<CustomButtonSpinnerRowItem> optionsList;
        /**
         * Set only by a click on the delivery date field. The text watcher therefore saves a date
         * only after a user-started change, not when onActivityCreated fills the field for
         * display.
         */
        private Boolean dateChangeAllow = false;

        ProgressDialog pbUdbWorking;
        Snackbar snackbar = null;
        private DbCommCustomerContact dbCommCustomerContact;
        //endregion

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            // Unregisters itself before anything else, so each registration made in sendDocuments
            // handles only the first result broadcast. It reports the outcome and refreshes the
            // head status. On every handled broadcast it then sends any unsent customer contacts,
            // whatever the document result was.
            @Override
            public void onReceive(Context context, Intent arg1) {
                context.unregisterReceiver(onComplete);
                Bundle extras = arg1.getExtras();

                if (arg1.getAction().equals("si.GARLENO.DocumentsSentSuccessfuly") && extras != null) {
                    Integer numberOfSentDocuments = extras.getInt("DOCUMENTS_SENT_NUMBER");
                    Integer numberOfAllDocuments = extras.getInt("DOCUMENTS_NUMBER");
                    String docsRejectedList = extras.getString("REJECTED");
                    String docError = extras.getString("DOC_ERROR");

                    // Counts as a complete run only with an empty DOC_ERROR, a sent count other
                    // than -1, and sent equal to total. For example, 3 of 3 enters this branch,
                    // while 2 of 3 skips straight to the contact sending below.
                    if (docError.length() == 0 && numberOfSentDocuments != -1 && numberOfSentDocuments.equals(numberOfAllDocuments)) {
                        // An empty REJECTED list means every document was accepted: a toast shows
                        // the count, and if final-edit setting "5" is enabled the screen returns
                        // to the document list.
                        if (docsRejectedList != null && docsRejectedList.length() == 0) { //vsi dokumenti poslani
                            Toast.makeText(context, getString(R.string.final_edit_doc_list_sending_successful) + numberOfSentDocuments, Toast.LENGTH_LONG).show();

                            if(CommonFunctions.getFinalEditSetting("5",
                                    docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                                SelectAction("5");
                            }
                        } else if (docsRejectedList != null && docsRejectedList.length() > 0) { //NE vsi dokumenti poslani
                            // Some documents were rejected; their list is shown in an alert and
                            // the screen stays open.
                            CommonFunctions.ShowAlertDialogRejectedDocuments(getActivity(), docsRejectedList);
                        }
                        if (document != null && document.get_head() != null) {
                            // Reloads the head status from the database into the in-memory head,
                            // so later checks such as status >= 2 in SelectAction see the stored
                            // value.
                            document.get_head().set_status(db.getHeadStatus(document.get_head()));
                        }
                    }

                    if(dbCommCustomerContact == null) {
                        dbCommCustomerContact = new DbCommCustomerContact(getActivity(), db);
                    }

                    // Contacts are sent only when the list is non-empty and the activity's content
                    // view exists, since the sender is built with that view.
                    LinkedList<CustomerContact> customerContacts = dbCommCustomerContact.getAllUnsentCustomerContacts();
                    if(customerContacts != null && customerContacts.size() > 0 && getActivity().findViewById(android.R.id.content) != null) {
                        new MultipleCustomerContactSender(getActivity().findViewById(android.R.id.content), getActivity()).execute(customerContacts);
                    }
                }
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_parcel_delivery_final_edit, container, false);
            // Extras are read only while document is still null, so a retained fragment keeps its
            // edited Document instead of reloading the one originally passed in the intent.
            if (document == null) {
                Bundle extras;
                if (getActivity() != null && (extras = getActivity().getIntent().getExtras()) != null) {
                    document = (Document) extras.getSerializable("DOCUMENT");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                } else {
                    document = null;
                    docInfo = null;
                }
            }

            if (getActivity() != null && docInfo != null) {
                ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar toolbar = (GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar);
                    // The toolbar title shows the document type's title from DocInfo.
                    toolbar.setTitle((TextView)getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
                }
            }

            return rootView;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance is what keeps document and docInfo across rotation, and why
            // onCreateView checks for null before reading extras.
            setRetainInstance(true);
        }

        @Override
        public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            // A new DbComm is made for each created view; the receiver, the listeners and the
            // close logic all use this field.
            db = new DbComm(getActivity());

            iiErpHead = v.findViewById(R.id.parcel_delivery_final_edit_ii_erp_head);
            iiCustomer = v.findViewById(R.id.parcel_delivery_final_edit_ii_customer);
            iiNote = v.findViewById(R.id.parcel_delivery_final_edit_note);
            iiDeliveryDate = v.findViewById(R.id.parcel_delivery_final_edit_delivery_date);
            spnMoreOptions = v.findViewById(R.id.final_edit_spn_more_options);
            btnCloseDocument = v.findViewById(R.id.final_edit_btn_finish);

            // The customer field's action icon opens the customer details screen.
            iiCustomer.setOnActionClickedListener(this::showCustomerDetails);

            /** Listener for calendar-DatePicker*/
            // reattach the listener to an existing date picker dialog after recreation
            if (getActivity().getSupportFragmentManager() != null) {
                // Uses the same "datePicker" tag that showDateDialog shows the picker under.
                DatePickerFragmentSupport dpf = (DatePickerFragmentSupport) getActivity().getSupportFragmentManager().findFragmentByTag("datePicker");
                if (dpf != null) {
                    dpf.setListener(mOds);
                }
            }

            btnCloseDocument.setOnClickListener(view -> {
                if(view.getContext() != null) {
                    // Print-after-close comes from final-edit setting "2" of this document type.
                    // It is read at click time, so a change in the settings dialog applies to the
                    // next close.
                    boolean doPrintAfterClose = CommonFunctions.getFinalEditSetting("2", docInfo.get_erpDocIdd(), getContext()).isEnabled();
                    onDocumentCloseClick(btnCloseDocument, doPrintAfterClose);
                }
            });

            iiNote.setOnClickListener(view -> {
                // Opens at most one note editor at a time.
                if (multiInput == null || !multiInput.isShowing()) {
                    String text = "";

                    // A shown hint is not taken as note text, so an empty note starts the editor
                    // empty.
                    if (iiNote.getText() != null && !iiNote.isHintShown()) {
                        text = iiNote.getText();
                    }

                    multiInput = new MultiInput(requireActivity(), getString(R.string.DocumentNoteHint), text, IFC.COLUMN_LENGTH.HEAD_NOTES,
                            (value)-> {
                                // The value is cut to the HEAD_NOTES column length, then shown and
                                // written to the head row at once.
                                value = CommonFunctions.substringString(value, IFC.COLUMN_LENGTH.HEAD_NOTES);
                                iiNote.setText(value);
                                document.get_head().set_notes(value);
                                db.updateHead(document.get_head());
                            });

                    multiInput.show();
                }
            });

            spnMoreOptions.setOnItemSelectedListener(index -> {
                // The selected index maps into optionsList, whose ids drive SelectAction.
                CustomButtonSpinnerRowItem item = optionsList.get(index);
                SelectAction(item.getId());
            });

            // With expected-delivery-date input off (value 0) the field is disabled. Otherwise its
            // action icon clears the date, stores null in dTAdd1 and saves the head right away.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT, docInfo).getIValue() == 0) {
                iiDeliveryDate.setEnabled(false);
            } else {
                iiDeliveryDate.setOnActionClickedListener(() -> {
                    iiDeliveryDate.setText(null);
                    document.get_head().set_dTAdd1(null);
                    db.updateHead(document.get_head());
                });
            }

            iiDeliveryDate.setOnClickListener(view -> {
                // Arms the text watcher before opening the picker, so the date the picker writes
                // gets saved.
                dateChangeAllow = true;
                showDateDialog();
            });

            // Runs on every text change but acts only when armed. It disarms first, then stores
            // null for empty text or the parsed DATE_MASK_UI date, and saves the head. A parse
            // failure only shows a toast.
            iiDeliveryDate.addTextChangedListener((value)-> {
                if (dateChangeAllow) {
                    try {
                        dateChangeAllow = false;
                        document.get_head().set_dTAdd1(iiDeliveryDate.getText() != null && iiDeliveryDate.getText().isEmpty() ?
                                null : IFC.DATE_MASK_UI.parse(iiDeliveryDate.getText()));
                        db.updateHead(document.get_head());
                    } catch (ParseException e) {
                        Toast.makeText(getActivity(), getString(R.string.error_at_date_input), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        /**
         * Dispatches an option id. "0" and "1" both send all unsent documents; "2" prints; "3"
         * previews; "5" stops the GPS service if it runs and opens the document list. Unknown ids
         * do nothing.
         */
        public void SelectAction(String selectedAction) {
            switch (selectedAction) {
                case "1":
                case "0":
                    sendDocuments(spnMoreOptions);
                    break;
                case "2":
                    // Status 2 or higher counts as closed here. An open document must be closed
                    // first, and the dialog's close action passes print true so printing follows
                    // the close.
                    if(document.get_head().get_status() >= 2) {
                        preparePrinting(IFC.PRINTING_ACTION.PRINT); //print
                    } else {
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.final_edit_close_document_before_printing)
                                .setPositiveButton(R.string.action_close_and_print, (dialog, which) -> {
                                    onDocumentCloseClick(spnMoreOptions, true);
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                    break;
                case "3":
                    preparePrinting(IFC.PRINTING_ACTION.PREVIEW); //print preview
                    break;
                case "5":
                    if (IFC.intentGPS != null) {
                        getActivity().stopService(IFC.intentGPS);
                    }
                    Intent intent = new Intent(getActivity(), ParcelDeliveryDocList.class);
                    intent.putExtra("DOCINFO", docInfo); //Prenesi podatke o tipu dokumenta
                    // CLEAR_TOP reuses a list activity already in the task and finishes everything
                    // above it, this screen included.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }

        /**
         * Loads the unsent documents of this terminal and user, in the type order from
         * CommonFunctions.getDocumentTypeSendingOrder. Sending is refused while any of them is
         * still open; otherwise the user confirms before MultipleDocumentSender gets the whole
         * list. Exceptions end in the sending error dialog.
         */
        public void sendDocuments(View view) {
            try {
                // Dismissing the close snackbar removes its undo action, so the document cannot be
                // reopened once sending starts.
                if(snackbar != null && snackbar.isShown()){
                    snackbar.dismiss();
                }

                LinkedList<Integer> docIDs = CommonFunctions.getDocumentTypeSendingOrder();

                LinkedList<Document> docs = db.getAllUnsentDocuments(docIDs, docInfo.get_terminalIdx(), docInfo.get_userIdx());
                if (docs != null) {
                    if (docs.size() > 0) {
                        String disallowSending = "";

                        // Collects the head numbers of documents with status below 2. For example,
                        // heads A12 and A15 still open give "A12,A15" once the trailing comma is
                        // cut below.
                        for (Document tempDoc : docs) {
                            if (tempDoc.get_head().get_status() < 2) {
                                disallowSending = disallowSending.concat(tempDoc.get_head().get_head() + ",");
                            }
                        }

                        if (disallowSending.endsWith(",")) {
                            disallowSending = disallowSending.substring(0, disallowSending.length() - 1); //erase last character - ","
                        }

                        // Only an empty list of open heads allows sending; otherwise a toast names
                        // the open heads.
                        if (disallowSending.isEmpty()) {
                            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);

                            AlertDialog.Builder alertAdd = new AlertDialog.Builder(view.getContext());
                            alertAdd.setTitle(getString(R.string.final_edit_doc_list_send_documents_title));
                            alertAdd.setMessage(getString(R.string.final_edit_doc_list_send_document_message));
                            alertAdd.setPositiveButton(getString(R.string.action_send_all), (dialogInterface, i) -> {
                                // The receiver is registered only on confirmation, just before
                                // sending starts, so it is in place when the result broadcast
                                // arrives.
                                view.getContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                                new MultipleDocumentSender(getActivity()).execute(docs);
                            });
                            alertAdd.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                                //pass
                            });
                            alertAdd.show();
                        } else {
                            Toast.makeText(view.getContext(), String.format( getString(R.string.final_edit_doc_list_still_active_docs), disallowSending), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // An empty list means everything is already sent.
                        Toast.makeText(view.getContext(), getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null list means the database query for unsent documents failed.
                    Toast.makeText(view.getContext(), getString(R.string.dbcomm_getAllUnsentDocuments_error), Toast.LENGTH_LONG).show();
                }
            } catch (Exception exNapaka) {
                CommonFunctions.ShowAlertDialogErrorSendingDocuments(getActivity(), exNapaka);
            }
        }

        /**
         * BDATA never asks the user: it uses the first template's content, or an empty string when
         * there are none. Print and preview need at least one template. A single template is used
         * directly; with several, a chooser opens and sending happens later from its click
         * callback.
         */
        public void preparePrinting(IFC.PRINTING_ACTION actionSend) {
            try {
                List<PrintTemplates> ptList = db.getPrintTemplates(docInfo, document.get_head());

                if (actionSend == IFC.PRINTING_ACTION.BDATA ) {
                    if (ptList == null || ptList.size() == 0) {
                        sendToPrinting("", actionSend);
                    } else {
                        sendToPrinting(ptList.get(0).get_contentString(), actionSend);
                    }
                } else {
                    if (ptList == null || ptList.size() == 0) {
                        CommonFunctions.ShowAlertDialogNoDefinedTemplates(getActivity());
                    } else {
                        if (ptList.size() == 1) {
                            sendToPrinting(ptList.get(0).get_contentString(), actionSend);
                        } else {
                            PrintTemplateDialogSupport ptDialog = new PrintTemplateDialogSupport();
                            ptDialog.setItems(ptList);
                            ptDialog.setOnItemClick((dialog, which) -> sendToPrinting(ptList.get(which).get_contentString(), actionSend));
                            ptDialog.show(getActivity().getSupportFragmentManager(), "PrintTemplateDialog");
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are only logged, and printParams is left as it was.
                CommonFunctions.crashlyticsLog(e, "ParcelPreparePrinting");
            }
        }

        /**
         * Builds PrintParams from the document, preferences and database. Then one of three things
         * happens: an HP Wi-Fi Direct print, the printing activity started with the params as
         * JSON, or, for BDATA, only the filled printParams left for closeDocument to store.
         */
        private void sendToPrinting(String contentString, IFC.PRINTING_ACTION actionSend) {
            try {
                // Only a real print stamps the last print time and saves the head; preview and
                // BDATA leave it unchanged.
                if (actionSend == IFC.PRINTING_ACTION.PRINT) {
                    //nastavi čas tiskanja!!!
                    document.get_head().set_dTLastPrint(Calendar.getInstance().getTime());
                    db.updateHead(document.get_head());
                }

                printParams = new PrintParams();

                // For ERP id 301 the ERP heads are reloaded from the database before use and are
                // reformatted further below.
                if (docInfo.get_ERPId() == 301) { // Posebni obseg za ERPId = 301 -> Pantheon
                    document.set_erpHeads(db.getDocErpHead(docInfo, document.get_head()));
                }

                // Takes the first ERP head of kind 1. Any exception while building the params ends
                // in the outer catch, which sets printParams to null.
                printParams.set_erpHeads(document.get_erpHeads(Integer.valueOf(1)).get(0));
                printParams.set_head(document.get_head());

                if (db == null) {
                    db = new DbComm(getActivity().getApplicationContext());
                }

                // odstrani vse artikle s količino 0,00
                List<Position> keepPositions = new ArrayList<>();
                // Positions with amount1 equal to zero are left off the print; compareTo ignores
                // scale, so 0 and 0.00 are both dropped while 0.01 is kept.
                for (Position next : document.get_positions()) {
                    if (next.get_amount1().compareTo(BigDecimal.ZERO) != 0) {
                        keepPositions.add(next);
                    }
                }

                PrinterInfo pi = new PrinterInfo();

                // Printer settings come from default shared preferences, with defaults of empty
                // device name, model "APEX 4", code page cp1250 and empty IP.
                pi.set_printerName(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", ""));
                pi.set_printerModel(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_printer", "APEX 4"));
                pi.set_codePage(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_code_page", "cp1250"));
                pi.set_printerIp(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printer_ip", ""));
                printParams.set_printerInfo(pi);
                printParams.set_payerInfo(db.getPayerForCustomer(document.get_head().get_customer()));
                // The user title is the name of the user recorded on the head, not necessarily the
                // current user.
                printParams.set_userTitle(db.getUser(document.get_head().get_userIdx()).get_userName());

                // nastavi currency - potrebno pri tiskanju
                printParams.set_documentCurrency(db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue());

                if (docInfo.get_ERPId() == 301) { // Posebni obseg za ERPId = 301 -> Pantheon
                    CommonFunctions.FormatErpHeadForPantheon(printParams.get_erpHeads());
                }

                if (actionSend != IFC.PRINTING_ACTION.BDATA) {
                    printParams.set_printTemplate(contentString);
                }

                // Barcode info is added only to the filtered positions, and the customer code sum
                // below is computed from those same positions.
                printParams.set_positions(db.fillBarcodeInfoToProducts(keepPositions, document.get_head(), printParams.get_payerInfo(), getActivity()));

                printParams.set_positionCustomerCodeSum(CommonFunctions.calculatePositionCustomerCodeSum(printParams.get_positions()));

                // if the head has no reference, take the one from the print parameters
                if(document.get_head() != null)
                    if(document.get_head().get_reference() == null)
                        document.get_head().set_reference(printParams.get_reference());

                // The QR payment data uses the head's amount to pay and head number.
                printParams.set_upnQrData(CommonFunctions.getQrDataString(document.get_head(), document.get_head().getPriceSumValues().get_sumPriceForPay(), document.get_head().get_head(), db));

                // Only a real print with model "HP Wi-Fi Direct" takes the direct path; preview
                // and BDATA always go through the JSON intent path.
                if(actionSend == IFC.PRINTING_ACTION.PRINT && "HP Wi-Fi Direct".equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_printer", "APEX 4"))) {
                    CommonFunctions.HPPrintWiFiDirect(printParams, originalContext);
                } else {
                    Gson gson = new Gson();
                    String PrintParamsJson = gson.toJson(printParams);
                    // The copy count comes from the value of final-edit setting "2", the same
                    // setting whose enabled flag means print after close. A non-numeric value
                    // keeps 1; for example "3" gives three copies and "" gives one.
                    int docCopiesCount = 1;
                    try {
                        docCopiesCount = Integer.parseInt(CommonFunctions.getFinalEditSetting("2", docInfo.get_erpDocIdd(), getContext()).getValue());
                    } catch (NumberFormatException ex) {
                        //pass
                    }
                    Intent intent = CommonFunctions.getPrintingIntent(actionSend, getActivity(), PrintParamsJson, docCopiesCount);

                    try {
                        // A print with neither a paired device name nor a printer IP only shows a
                        // toast. BDATA never starts an activity, so its only effect is the filled
                        // printParams.
                        if (actionSend == IFC.PRINTING_ACTION.PRINT && "".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", "")) && "".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printer_ip", ""))) {
                            Toast.makeText(getActivity(), R.string.send_to_printing_printer_not_selected_message, Toast.LENGTH_LONG).show();
                        } else if (actionSend != IFC.PRINTING_ACTION.BDATA) {
                            startActivityForResult(intent, IFC.ACTIVITY_RESULT.PRINTING);
                        }
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "ParcelSendToPrinting");
                    }
                }
            } catch (Exception ex) {
                // A null printParams tells closeDocument that BDATA preparation failed, so nothing
                // is stored.
                printParams = null;
                CommonFunctions.crashlyticsLog(ex, "ParcelSendToPrintingException");
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            try {
                if (requestCode == IFC.ACTIVITY_RESULT.PRINTING || requestCode == IFC.ACTIVITY_RESULT.SAVE_BDATA) {
                    if (resultCode == Activity.RESULT_OK) {
                        DbComm db = new DbComm(getActivity());
                        String resultData = intent.getStringExtra("PRINTEDDOCUMENT");
                        boolean printPrepareData = intent.getBooleanExtra("PRINTPREPAREDATA", false);
                    }

                    // After the printing activity returns, whatever its result code, sending runs
                    // when setting "1" or "0" is enabled, or else the list opens when "5" is.
                    if (requestCode == IFC.ACTIVITY_RESULT.PRINTING) {
                        if (CommonFunctions.getFinalEditSetting("1", docInfo.get_erpDocIdd(), getContext()).isEnabled()
                                || CommonFunctions.getFinalEditSetting("0", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                            SelectAction("0");
                        } else if (CommonFunctions.getFinalEditSetting("5", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                            SelectAction("5");
                        }
                    }
                } else if (requestCode == IFC.ACTIVITY_RESULT.CAPTURE_SIGNATURE && resultCode == Activity.RESULT_OK && intent.getExtras() != null) {
                    // result of the signature capture screen
                    byte[] sgnByte = (byte[]) intent.getExtras().getSerializable("SIGNATURE");
                    // Extras from the signature screen; each may be null.
                    String signatureName = intent.getStringExtra("SIGNATURE_NAME_SET");
                    String signatureMessage = intent.getStringExtra("SIGNATURE_MESSAGE");
                    String signatureTel = intent.getStringExtra("SIGNATURE_TEL_SET");
                    String signatureEmail = intent.getStringExtra("EMAIL");

                    // The contact person is set from the signature name whenever a message is
                    // present. Phone and email are copied only when non-empty.
                    if (signatureMessage != null) {
                        document.get_head().get_customer().set_contactPerson(signatureName);
                    }
                    if (signatureTel != null && !signatureTel.isEmpty()) {
                        document.get_head().get_customer().set_phone(signatureTel);
                    }
                    if (signatureEmail != null && !signatureEmail.isEmpty()) {
                        document.get_head().get_customer().set_email(signatureEmail);
                    }

                    // A refused signature still closes the document, without storing a signature.
                    // Otherwise the document closes only when the signature is stored. Both paths
                    // pass the print-after-close choice made before the signature screen.
                    if (signatureMessage != null && signatureMessage.equals("signature_refused")) {
                        callCloseDocumentDialog(getView(), signaturePrintAfterClose);
                    } else if (db.insertSignature(sgnByte, document.get_head(), docInfo, getActivity())) {
                        callCloseDocumentDialog(getView(), signaturePrintAfterClose);
                    }
                }
            } catch (Exception e) {
                // Any exception while handling either result is reported with the same toast.
                Toast.makeText(getActivity(), getString(R.string.error_at_retrieving_result_from_printing), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Status above 1 counts as closed, so the fields and close button stay locked whenever
            // the screen returns to the foreground, including after recreation.
            if (document.get_head().get_status() > 1) {
                disableDocumentChanges();
            }
        }

        private void disableDocumentChanges() {
            // Only editing views and the close button are locked; the options spinner stays usable
            // for sending, printing and navigation.
            iiErpHead.setEnabled(false);
            iiCustomer.setEnabled(false);
            iiNote.setEnabled(false);
            iiDeliveryDate.setEnabled(false);
            btnCloseDocument.setEnabled(false);
        }

        private void enableDocumentChanges() {
            iiErpHead.setEnabled(true);
            iiCustomer.setEnabled(true);
            iiNote.setEnabled(true);
            iiDeliveryDate.setEnabled(true);
            btnCloseDocument.setEnabled(true);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Runs after onViewCreated, so the views and db exist here. The application context is
            // kept rather than the activity.
            myContext = getActivity().getApplicationContext();

            if (document != null) {
                if (getActivity() != null && docInfo != null) {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        GarlenoToolbar toolbar = (GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar);
                        // The subtitle shows the head number.
                        toolbar.setSubtitle((TextView) getActivity().findViewById(R.id.toolbar_subtitle), document.get_head().get_head());
                    }
                }

                // The ERP head text joins parts C, B and A with no separator; for example, parts
                // "X", "-" and "1" show "X-1".
                if (document.get_erpHeads(Integer.valueOf("1")) != null) {
                    iiErpHead.setText(String.format("%s%s%s",
                            document.get_erpHeads(Integer.valueOf("1")).get(0).get_partC(),
                            document.get_erpHeads(Integer.valueOf("1")).get(0).get_partB(),
                            document.get_erpHeads(Integer.valueOf("1")).get(0).get_partA()));
                }

                // The customer's full name and readable address are shown on two lines, each
                // trimmed.
                iiCustomer.setText(String.format("%s\n%s",
                        document.get_head().get_customer().get_name_full().trim(),
                        CommonFunctions.getReadableAddress(document.get_head().get_customer()).trim()));

                iiNote.setText(document.get_head().get_notes());

                Calendar calendar = Calendar.getInstance();

                // Shows the stored dTAdd1 in DATE_MASK_UI form. Without one, today's date is shown
                // unpadded: the fifth day of the third month gives "5.3." plus the year. This is
                // display only, since the watcher is unarmed, so the head keeps null until a date
                // is picked.
                iiDeliveryDate.setText(document.get_head().get_dTAdd1() != null ? IFC.DATE_MASK_UI.format(document.get_head().get_dTAdd1()) :
                        String.format("%s.%s.%s", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), String.valueOf(calendar.get(Calendar.MONTH) + 1), String.valueOf(calendar.get(Calendar.YEAR))));
            }

            // Fresh Settings objects are attached each time the activity is created, loaded with
            // the last used document and ERP document numbers for this document type.
            document.set_settings(new Settings());
            document.set_settingsERPDoc(new SettingsERPDoc());
            document.get_settings().set_settIdd(db.getSettIddForDocNumber(docInfo));
            document.get_settings().set_iValue(db.getLastUsedDocumentNumber(docInfo));
            document.get_settingsERPDoc().set_firm(docInfo.get_firm());
            document.get_settingsERPDoc().set_erpDocIdd(docInfo.get_erpDocIdd());
            document.get_settingsERPDoc().set_lastUsedDocumentNumber(db.getLastUsedERPDocumentNumber(docInfo));

            // Options are built last, after the document settings, and depend on the document
            // type's print setting.
            fillOptions();
        }

        /**
         * Send-one (id "1") replaces send-all (id "0") only for PREVZEM documents with printing
         * disabled and group 16. Print and preview appear only when printing is enabled (value 1).
         * Back-to-list is always the last item.
         */
        private void fillOptions() {
            optionsList = new LinkedList<>();

            if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM && db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRINT_ENABLED, docInfo).getIValue() == 0 && db.getGroupIdxFromType(docInfo) == 16) {
                optionsList.add(new CustomButtonSpinnerRowItem("1", getString(R.string.final_edit_send_one)));
            } else {
                optionsList.add(new CustomButtonSpinnerRowItem("0", getString(R.string.final_edit_send_all)));
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRINT_ENABLED, docInfo).getIValue() == 1) {
                optionsList.add(new CustomButtonSpinnerRowItem("2", getString(R.string.final_edit_print)));
                optionsList.add(new CustomButtonSpinnerRowItem("3", getString(R.string.final_edit_preview)));
            }

            optionsList.add(new CustomButtonSpinnerRowItem("5", getString(R.string.final_edit_back_to_documents)));

            final CustomButtonSpinnerArrayAdapter spinnerAdapter = new CustomButtonSpinnerArrayAdapter(getActivity(), R.layout.custom_button_spinner_drop_down_item, R.id.button_spinner_drop_down_item_title, optionsList);
            // The adapter wraps optionsList directly, so spinner indexes match the list positions
            // SelectAction looks up.
            spnMoreOptions.setItems(spinnerAdapter);
        }

        /**
         * Checks only when expected-delivery-date input is on. The date must then be set and,
         * unless negative dates are allowed, not before today by date part: yesterday fails, today
         * passes. A failure shows a toast and returns false.
         */
        private boolean validateDeliveryDate(View view) {
            boolean success = true;

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT, docInfo).getIValue() == 1) {
                if (document.get_head().get_dTAdd1() == null ||
                        (CommonFunctions.compareDatePart(document.get_head().get_dTAdd1(), new Date()) < 0 &&
                                db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_EXPECTED_DELIVERY_DATE, docInfo).getIValue() != 1)) {
                    success = false;
                    Toast.makeText(view.getContext(), getString(R.string.validate_delivery_date_invalid_date), Toast.LENGTH_LONG).show();
                }
            }

            return success;
        }

        public void onDocumentCloseClick(View view, boolean doPrintAfterClose) {
            // With signature capture on close enabled, the print choice is saved and the signature
            // screen opens; closing then continues in onActivityResult. Otherwise closing runs
            // right away.
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.CAPTURE_SIGNATURE_ON_DOCUMENT_CLOSE, docInfo).getIValue() == 1) { // SHOW_SIGNATURE
                signaturePrintAfterClose = doPrintAfterClose;
                callSignatureCaptureScreen();
            } else {
                callCloseDocumentDialog(view, doPrintAfterClose);
            }
        }

        private void callSignatureCaptureScreen() {
            Intent intent = new Intent(getActivity(), si.garleno.CaptureSignature.class);
            intent.putExtra("HEAD", document.get_head());
            // The head goes to the signature screen, whose result returns under CAPTURE_SIGNATURE.
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.CAPTURE_SIGNATURE);
        }

        private void callCloseDocumentDialog(View view, boolean doPrintAfterClose){
            // The date is validated before closing, so an invalid date changes nothing. The
            // snackbar and the after-close actions run only when closing succeeded.
            if (validateDeliveryDate(view) && closeDocument(view)) {
                if (view != null) {
                    // The indefinite length is replaced by a fixed 5000 ms duration, so the undo
                    // action is offered for five seconds.
                    snackbar = Snackbar.make(view, R.string.parcel_delivery_final_edit_snackbar_closed_document, Snackbar.LENGTH_INDEFINITE).setDuration(5000);
                    // Undo is offered only with exactly one package delivery number, when closing
                    // changed just the current head, which is the head reopenDocument reverts.
                    if(db.getPackageDelivery().getPackageDeliveryNumbers(document.get_head()).size() == 1) {
                        snackbar.setAction("RAZVELJAVI", _view -> {
                            Snackbar snackbarUndo = Snackbar.make(view, R.string.parcel_delivery_final_edit_snackbar_undo_close, Snackbar.LENGTH_SHORT);
                            snackbarUndo.show();
                            reopenDocument();
                        });
                    }
                    snackbar.show();
                }

                // Runs even without a view to anchor the snackbar.
                onSuccessfulClose(doPrintAfterClose);
            }
        }

        /**
         * Locks the views first. If printing was chosen, it prints now, and for the intent path
         * the follow-up send or navigation happens in onActivityResult once printing returns.
         * Without printing, and with setting "2" off, it sends all or returns to the list as
         * settings "1"/"0" and "5" say.
         */
        private void onSuccessfulClose(boolean doPrintAfterClose) {
            disableDocumentChanges();
            if (doPrintAfterClose) {
                preparePrinting(IFC.PRINTING_ACTION.PRINT); //print
            } else if (!CommonFunctions.getFinalEditSetting("2", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                if (CommonFunctions.getFinalEditSetting("1", docInfo.get_erpDocIdd(), getContext()).isEnabled() || CommonFunctions.getFinalEditSetting("0", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                    SelectAction("0");
                } else if (CommonFunctions.getFinalEditSetting("5", docInfo.get_erpDocIdd(), getContext()).isEnabled()) {
                    SelectAction("5");
                }
            }
        }

        /**
         * Closes one head per package delivery number. The first number goes on the current head;
         * each further number gets a cloned head whose loaded document replaces this.document, so
         * afterwards document refers to the last head. Each closed head gets its full data and
         * BDATA print params stored. With no numbers the loop does not run and true is returned.
         * Returns false if GPS start fails or a head update does not return 1.
         */
        private boolean closeDocument(View view) {
            boolean dOK = true;

            if (view.getContext() != null) {
                ArrayList<String> packageDeliveryNumbers = db.getPackageDelivery().getPackageDeliveryNumbers(document.get_head());

                // Saved so a failed update can restore the status the head had before closing.
                int previosStatus = document.get_head().get_status();
                // If turnGPSOn returns false, no head is changed and the method returns
                // false.
                if (CommonFunctions.turnGPSOn(getActivity(), db, docInfo, document.get_head())) {
                    for (int i = 0; i < packageDeliveryNumbers.size(); i++) {
                        if (i == 0) {
                            document.get_head().set_deliveryNoteNumber(packageDeliveryNumbers.get(i));
                        } else {
                            // Ustvari deliveryNumber
                            Head cloneHead = db.getPackageDelivery().cloneHeadForNewDeliveryNumber(document.get_head(), docInfo, packageDeliveryNumbers.get(i));
                            document = db.getOrderAllDocumentInfo(docInfo, cloneHead);
                        }

                        document.get_head().set_status(IFC.DOCUMENT_STATUS.CLOSED);
                        document.get_head().set_dTLastChange(Calendar.getInstance().getTime());
                        // Only a return of 1 counts as success for the closing update.
                        int ret = db.updateHead(document.get_head());
                        if (ret == 1) {
                            try {
                                db.storeDocumentFullData(document);
                                // Cleared first so a non-null value afterwards shows that this
                                // head's BDATA preparation filled it.
                                printParams = null;
                                // BDATA builds the print data without opening any screen or
                                // dialog.
                                preparePrinting(IFC.PRINTING_ACTION.BDATA);

                                if (printParams != null) {
                                    db.storePrintParams(printParams);
                                }

                                // The GPS service is stopped once a head has been closed and
                                // stored.
                                if (IFC.intentGPS != null) {
                                    getActivity().stopService(IFC.intentGPS);
                                }
                            } catch (Exception e) {
                                CommonFunctions.crashlyticsLog(e, "ParcelCloseDocument");
                            }
                        } else {
                            // The in-memory status is restored. For any failure code other than -2
                            // the restored status is also written back. The loop continues with
                            // the remaining numbers.
                            document.get_head().set_status(previosStatus);

                            if (ret != -2) {
                                db.updateHead(document.get_head());
                            }

                            dOK = false;
                            Toast.makeText(view.getContext(), String.format(getString(R.string.final_edit_doc_close_unsuccessful) , document.get_head().get_head()), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    dOK = false;
                }
            }

            return dOK;
        } //closeDocument

        /**
         * Sets the current head back to ACTIVE. Only if that update returns 1 is the activity
         * recreated, which rebuilds the views from the retained fragment's Document; otherwise the
         * in-memory status reverts.
         */
        public void reopenDocument() {
            int tmpStatus = document.get_head().get_status();
            document.get_head().set_status(IFC.DOCUMENT_STATUS.ACTIVE);
            if (db.updateHead(document.get_head()) == 1) {
                if (getActivity() != null) {
                    getActivity().recreate();
                }
            } else {
                document.get_head().set_status(tmpStatus);
            }
        }

        //region Calendar - DatePicker
        private DatePickerDialog.OnDateSetListener mOds=new DatePickerDialog.OnDateSetListener() {
            // Accepts today or later, or any date when negative dates are allowed, and writes it
            // as day.month.year with month plus one, because Calendar months start at 0. Setting
            // the text triggers the watcher, which saves the date if a click armed it.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.set(year,monthOfYear,dayOfMonth);
                Date setDate = tempCalendar.getTime();

                if (CommonFunctions.compareDatePart(setDate, new Date()) >= 0 || db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_EXPECTED_DELIVERY_DATE, docInfo).getIValue() == 1) {
                    iiDeliveryDate.setText(String.format("%s.%s.%s", String.valueOf(dayOfMonth), String.valueOf(monthOfYear + 1), String.valueOf(year)));
                } else {
                    Toast.makeText(view.getContext(), getString(R.string.validate_delivery_date_invalid_date), Toast.LENGTH_SHORT).show();
                }
            }
        };

        /**
         * Opens the picker at the date shown in the field, or at today if that text does not
         * parse. The "datePicker" tag lets onViewCreated reattach mOds to the dialog after
         * recreation.
         */
        private void showDateDialog() {
            Calendar calendar= Calendar.getInstance();

            if(iiDeliveryDate.getText() != null) {
                if (iiDeliveryDate.getText() != null) {
                    try {
                        Date date = IFC.DATE_MASK_UI.parse(iiDeliveryDate.getText());
                        calendar.setTime(date);
                    } catch (ParseException pE) {
                        Log.e("ParcelDelivery", "Error: " + pE.getMessage());
                    }
                }
            }

            // The listener and start date go in through newInstance; after recreation they are
            // restored by the lookup in onViewCreated.
            DialogFragment newFragment=DatePickerFragmentSupport.newInstance(mOds,calendar);

            newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        }
        //endregion

        public void showCustomerDetails() {
            // Needs a document with a head and a customer; otherwise a toast says no customer is
            // selected.
            if(document == null || document.get_head() == null || document.get_head().get_customer() == null) {
                Toast.makeText(getActivity(), getString(R.string.document_add_info_customer_info_no_customer_selected), Toast.LENGTH_LONG).show();
            } else {
                // The details screen gets the customer object and DocInfo as extras.
                Intent intent = new Intent(getActivity(), CustomerDetails.class);
                intent.putExtra("CUSTOMER", document.get_head().get_customer());
                intent.putExtra("DOCINFO", docInfo);
                startActivity(intent);
            }
        }
    }
}
