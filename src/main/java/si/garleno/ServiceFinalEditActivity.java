/*
 * Shows the final editing screen of a service document, where the user edits the note, closes the
 * document, previews or prints it and sends it. The activity hosts one retained
 * PlaceholderFragment. That fragment reads the document, its DocInfo and optional issue and
 * receive heads from the launching Intent, and it hands the document back as the activity result
 * on back. Closing first checks the customer's credit, either against the local database or
 * through the web service in AsyncUpdateCreditPolicyInfo. It then writes status 2 to every related
 * head and stores print data. Printing builds a PrintParams object from the database and the
 * preferences and passes it as JSON to a printing activity. Sending hands unsent documents to
 * MultipleDocumentSender and handles its completion broadcast in onComplete.
 */
package si.garleno;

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
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.database.DbCommCustomerContact;
import si.garleno.database.DbCommService;
import si.garleno.database.WebService;
import si.garleno.domain.BlockadeInfo;
import si.garleno.domain.CreditPolicyInfo;
import si.garleno.domain.Customer;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.EsotronDocument;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.PrintParams;
import si.garleno.domain.PrintTemplates;
import si.garleno.domain.PrinterInfo;
import si.garleno.domain.Settings;
import si.garleno.domain.SettingsERPDoc;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultipleCustomerContactSender;
import si.garleno.supportclasses.MultipleDocumentSender;
import si.garleno.supportclasses.PrintTemplateDialogSupport;

/**
 * Adds the fragment under the tag SERVICE_FINAL_EDIT_ACTIVITY. onBackPressed looks the fragment up
 * by that same tag, so the two strings must stay equal or the document is not returned to the
 * caller.
 */
public class ServiceFinalEditActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_edit);

        // The final_edit menu is inflated into the toolbar and the built-in title is hidden. The
        // fragment later writes its own title into the toolbar_title view, using the prefix string
        // and the document title.
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.final_edit);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }



        // On recreation the fragment manager restores the existing retained fragment. Adding
        // another one here would create a second instance with its own copy of the document, and
        // the tag lookup would then be ambiguous.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "SERVICE_FINAL_EDIT_ACTIVITY")
                    .commit();
        }

        // Keeps the soft keyboard closed when the screen opens, even though the note field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //Animate Activity Appereance
        overridePendingTransition(R.anim.slide_in ,  R.anim.slide_out);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.final_edit, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back key, so the edited document is
        // returned to the caller either way.
        if (item.getItemId()==android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed(){
        try {
            // Runs updateNote at once so that a note typed less than two seconds ago is written
            // before the screen closes, instead of waiting for the delayed run. The fragment's
            // document is then returned under DOCUMENT with RESULT_OK.
            PlaceholderFragment frag = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_FINAL_EDIT_ACTIVITY");
            if (frag != null) {
                Intent returnIntent = new Intent();
                frag.updateNote.run();
                returnIntent.putExtra("DOCUMENT", frag.document);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        } catch (Exception e){
            // A failure is only logged, and super.onBackPressed runs whether or not the fragment
            // was found.
            android.util.Log.e("BackPress:",e.getMessage());
        }
        super.onBackPressed();
    }

    /**
     * Holds all state and behaviour of the screen. It is retained across configuration changes, so
     * the document read from the Intent, with any edits made to it, survives a rotation while the
     * views are rebuilt.
     */
    public static class PlaceholderFragment extends Fragment {


        /**
         * The document being finalized. It is read once from the DOCUMENT extra, its head is
         * updated in place by note edits and closing, and it is returned to the caller on back.
         */
        public Document document;
        /**
         * Identifies the document type, firm, terminal and user. Nearly every setting lookup, the
         * toolbar title and the list of unsent documents depend on it.
         */
        public DocInfo docInfo;
        /**
         * Head numbers linked to the document head. They are loaded in onActivityCreated and
         * listed by the linked documents button.
         */
        private List<String> linkedHeads;
        /**
         * Optional Intent extra. For company ID 411, preview and print stop with a message when it
         * is null. Otherwise it is added to the printing Intent as JSON.
         */
        private EsotronDocument DOKO;
        /**
         * Optional issue head. When present it is closed together with the document head, and its
         * positions are printed in place of the document positions.
         */
        private Head headIssue;
        /**
         * Optional receive head. It is treated like the issue head, and its positions are appended
         * after the issue positions on print.
         */
        private Head headReceive;

        private Boolean dateChangeAllow = false;
        /**
         * Created in onActivityCreated. The click handlers, updateNote and onComplete all use it,
         * so they rely on that setup having run first.
         */
        private DbComm db;
        TextView tvFeMobosHead;
        TextView tvFeErpHead;
        TextView tvFeCustomerName;
        TextView tvFeCustomerCode;
        TextView tvFeNoteValue;
        Button btnFeDocumentClose;
        Button btnFeDocumentPrint;
        Button btnFeDocumentSend;
        Button btnFeDocumentPreview;
        Button btnFeDemoBack;
        ProgressDialog pbUdbWorking;
        ImageButton btnFeShowLinkedDocuments;
        /**
         * Filled by sendToPrinting. closeDocument reads it right after a BDATA run in order to
         * store it.
         */
        public PrintParams printParams;
        Context myContext;
        /**
         * Posts updateNote to the main thread two seconds after each note edit.
         */
        private Handler timerHandler = new Handler();
        /**
         * Latest note text reported by the watcher. updateNote compares it with the view and with
         * the saved head note before writing anything.
         */
        String noteText;
        /**
         * Created lazily the first time onComplete handles a finished send.
         */
        private DbCommCustomerContact dbCommCustomerContact;

        public PlaceholderFragment() {
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps the document and heads across rotation. Because of
            // that, the null check below skips reading the Intent again and does not overwrite
            // edits made since.
            setRetainInstance(true);

            // Only a fresh fragment reads the Intent. With no activity or no extras, document and
            // docInfo stay null, while onActivityCreated dereferences both, so the caller must
            // supply DOCUMENT and DOCINFO.
            if (document == null) {
                // Dobim doc info iz prejšnje aktivnosti .. iz intenta
                Bundle b;
                if (getActivity() != null) {
                    b = getActivity().getIntent().getExtras();
                    if (b != null) {
                        document = (Document) b.getSerializable("DOCUMENT");
                        docInfo = (DocInfo) b.getSerializable("DOCINFO");
                        headIssue = (Head) b.getSerializable("DOC_HEAD_ISSUE");
                        headReceive = (Head) b.getSerializable("DOC_HEAD_RECEIVE");
                        DOKO = (EsotronDocument) b.getSerializable("ESOTRON_DOKO");
                    } else {
                        document = null;
                        docInfo = null;
                    }
                } else {
                    document = null;
                    docInfo = null;
                }
            }

            // The title joins the fixed prefix string and docInfo's document title through the
            // double_string_format_placeholder format.
            if(getActivity() != null && docInfo != null) {
                if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                    GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                    String title = String.format(getString(R.string.double_string_format_placeholder), getResources().getString(R.string.title_activity_doc_final_edit_prefix), docInfo.get_docTitle());
                    toolbar.setTitle((TextView)getActivity().findViewById(R.id.toolbar_title), title);
                }
            }

        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_service_final_edit, container, false);


            tvFeMobosHead = (TextView)rootView.findViewById(R.id.tvFeMobosHead);
            tvFeErpHead = (TextView)rootView.findViewById(R.id.tvFeErpHead);
            tvFeCustomerName = (TextView)rootView.findViewById(R.id.tvFeCustomerName);
            tvFeCustomerCode = (TextView)rootView.findViewById(R.id.tvFeCustomerCode);
            tvFeNoteValue = (TextView)rootView.findViewById(R.id.tvFeNoteValue);

            btnFeShowLinkedDocuments = (ImageButton)rootView.findViewById(R.id.final_edit_btn_linked_documents);
            btnFeDocumentClose = (Button)rootView.findViewById(R.id.btnFeDocumentClose);
            btnFeDocumentPrint = (Button)rootView.findViewById(R.id.btnFeDocumentPrint);
            btnFeDocumentSend = (Button)rootView.findViewById(R.id.btnFeDocumentSend);
            btnFeDocumentPreview = (Button)rootView.findViewById(R.id.btnFeDocumentPreview);
            btnFeDemoBack = (Button)rootView.findViewById(R.id.btnFeDemoBack);

            // Loads every unsent document of this terminal and user, with types ordered by
            // getDocumentTypeSendingOrder. It then either sends all of them or only the current
            // one, choosing by the same condition that set the button label.
            btnFeDocumentSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        LinkedList<Integer> iDocType = CommonFunctions.getDocumentTypeSendingOrder();
                        LinkedList<Document> documents;
                        documents = db.getAllUnsentDocuments(iDocType, docInfo.get_terminalIdx(), docInfo.get_userIdx());
                        // A null list means the database query failed and is reported with a
                        // toast. An empty list means everything has already been sent.
                        if (documents != null) {

                            // Setting 15137 equal to 1, or type 10001 in group 16 with setting
                            // 15045 at 0, selects the single-document path; otherwise all unsent
                            // documents are sent.
                            boolean sendAllDocs = !(docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM
                                    && db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRINT_ENABLED, docInfo).getIValue() == 0
                                    && db.getGroupIdxFromType(docInfo) == 16
                                    || db.getDocSetting(IFC.TYPES.DOCSETTINGS.SEND_SINGLE_DOCUMENT, docInfo).getIValue() == 1);

                            // Sending all requires every unsent document to be closed. Each one
                            // with a status below 2 has its head number collected for the warning.
                            if (sendAllDocs) {
                                if (documents.size() > 0) {
                                    String stillActiveDocuments = "";
                                    for (Document item : documents) {
                                        if (item.get_head().get_status() < 2) {
                                            stillActiveDocuments = stillActiveDocuments.concat(item.get_head().get_head() + ",");
                                        }
                                    }
                                    // Drops the trailing comma, so heads A1 and B2 produce the
                                    // text A1,B2 in the toast.
                                    if (stillActiveDocuments.endsWith(",")) {
                                        stillActiveDocuments = stillActiveDocuments.substring(0, stillActiveDocuments.length() - 1);
                                    }
                                    // Only when no document is still open does the user get the
                                    // confirmation dialog. Otherwise the toast names the open
                                    // heads and nothing is sent.
                                    if(stillActiveDocuments.isEmpty()) {
                                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                                        AlertDialog.Builder adb = new AlertDialog.Builder((view.getContext()));
                                        adb.setTitle(getString(R.string.final_edit_doc_list_send_documents_title));
                                        adb.setMessage(getString(R.string.final_edit_doc_list_send_document_message));
                                        adb.setPositiveButton(getString(R.string.action_send_all), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // Unregistering first keeps the receiver from being
                                                    // registered twice after repeated taps. When it is
                                                    // not registered, the thrown exception is only
                                                    // logged.
                                                    view.getContext().unregisterReceiver(onComplete);
                                                } catch (Exception ex) {
                                                    Log.e("UnRegRec", ex.getMessage());
                                                }
                                                try {
                                                    // onComplete unregisters itself when the broadcast
                                                    // arrives, so each registration handles exactly one
                                                    // sending run.
                                                    view.getContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                                                    new MultipleDocumentSender(getActivity()).execute(documents);
                                                } catch (Exception e) {
                                                    showSendingError(e);
                                                }
                                            }
                                        });
                                        adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        adb.show();
                                    } else {
                                        Toast.makeText(view.getContext(), String.format(getString(R.string.final_edit_doc_list_still_active_docs), stillActiveDocuments), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(view.getContext(), getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Send one document

                                if (documents.size() > 0) {
                                    // Finds the current document in the unsent list by comparing
                                    // the head number strings.
                                    Document currentDocument = null;
                                    for (Document item : documents) {
                                        if (item.get_head().get_head().equals(document.get_head().get_head())) {
                                            currentDocument = item;
                                            break;
                                        }
                                    }
                                    // Throwing here ends in the outer catch, which shows the
                                    // sending error dialog.
                                    if (currentDocument == null) {
                                        // This should never happen!
                                        throw new Exception("Current document not found in unsent documents!");
                                    }
                                    // Reduces the list to the current document, so the sender
                                    // receives only that document.
                                    documents.clear();
                                    documents.add(currentDocument);
                                    // An open document may be sent only when
                                    // ALLOW_TO_SEND_UNCLOSED_DOCUMENTS is 1. It is then closed
                                    // here, with the credit check, before the send dialog appears.
                                    if (documents.get(0).get_head().get_status() < 2) {
                                        boolean documentClosedSuccess = false;
                                        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_SEND_UNCLOSED_DOCUMENTS, docInfo).getIValue() != 1) {
                                            Toast.makeText(view.getContext(), String.format(getString(R.string.final_edit_doc_list_still_active_docs), documents.get(0).get_head().get_head()), Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        boolean creditPolicyInfoChanged = false;
                                        // With the online credit check this returns false and the
                                        // background task closes the document by itself. This
                                        // click then ends without the send dialog. With the
                                        // offline check, or with no check at all, the result
                                        // arrives synchronously.
                                        creditPolicyInfoChanged = checkAndUpdateCustomerCredit(false);
                                        boolean alertDialog = false;
                                        // closeDocument returns true only if every head was saved
                                        // with status 2. Any failure leaves documentClosedSuccess
                                        // false and stops the send.
                                        if (creditPolicyInfoChanged) {
                                            alertDialog = closeDocument(view);
                                        }
                                        if (alertDialog) {
                                            disableDocumentChanges();
                                            documentClosedSuccess = true;
                                        }
                                        if (!documentClosedSuccess) {
                                            return;
                                        }

                                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                                        AlertDialog.Builder adb = new AlertDialog.Builder((view.getContext()));
                                        adb.setTitle(getString(R.string.final_edit_doc_list_send_single_document_title));
                                        adb.setMessage(getString(R.string.final_edit_doc_list_close_and_send_single_document_message));
                                        // A final reference lets the dialog listener capture the
                                        // one-element list.
                                        final LinkedList<Document> finalM = documents;
                                        adb.setPositiveButton(getString(R.string.action_send_single), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    view.getContext().unregisterReceiver(onComplete);
                                                } catch (Exception ex) {
                                                    Log.e("UnRegRec", ex.getMessage());
                                                }
                                                try {
                                                    view.getContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                                                    new MultipleDocumentSender(getActivity()).execute(finalM);
                                                } catch (Exception e) {
                                                    showSendingError(e);
                                                }
                                            }
                                        });
                                        adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        adb.show();
                                    } else {

                                        // The document is already closed, so only a confirmation
                                        // is needed before it is sent.
                                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                                        AlertDialog.Builder adb = new AlertDialog.Builder((view.getContext()));
                                        adb.setTitle(getString(R.string.final_edit_doc_list_send_single_document_title));
                                        adb.setMessage(getString(R.string.final_edit_doc_list_send_single_document_message));
                                        final LinkedList<Document> finalM = documents;
                                        adb.setPositiveButton(getString(R.string.action_send_single), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    view.getContext().unregisterReceiver(onComplete);
                                                } catch (Exception ex) {
                                                    Log.e("UnRegRec", ex.getMessage());
                                                }
                                                try {
                                                    view.getContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                                                    new MultipleDocumentSender(getActivity()).execute(finalM);
                                                } catch (Exception e) {
                                                    showSendingError(e);
                                                }
                                            }
                                        });
                                        adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        adb.show();
                                    }
                                } else {
                                    Toast.makeText(view.getContext(), getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Toast.makeText(view.getContext(), getString(R.string.dbcomm_getAllUnsentDocuments_error), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        showSendingError(e);
                    }
                }
            });
            // Preview is allowed in any status. It uses the template selection without changing
            // the head.
            btnFeDocumentPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preparePrinting(IFC.PRINTING_ACTION.PREVIEW);
                }
            });
            btnFeDocumentPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Printing needs a closed document, meaning status 2 or more. Otherwise the
                    // dialog lets the user close and print in one step through
                    // onDocumentCloseClick with printAfterClose set to true.
                    if (document.get_head().get_status() >= 2) {
                        preparePrinting(IFC.PRINTING_ACTION.PRINT);
                    }
                    else {
                        CommonFunctions.playDeviceSound(getContext(), IFC.SOUND_TYPES.NOTIFICATION);
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.final_edit_close_document_before_printing)
                                .setPositiveButton(R.string.action_close_and_print, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onDocumentCloseClick(v, true);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                }
            });

            btnFeDocumentClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the close flow without printing afterwards.
                    if (v.getContext() != null) {
                        onDocumentCloseClick(v, false);
                    }
                }
            });

            btnFeShowLinkedDocuments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prikažem linked heade v popup alert dialogu
                    if (linkedHeads.size() > 0) {
                        // Shows the linked head numbers as a plain list. Tapping an entry does
                        // nothing, and OK closes the dialog.
                        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                        b.setTitle(getString(R.string.service_final_edit_show_linked_documents_title));
                        b.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }});
                        b.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.documents_list, linkedHeads), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        b.show();
                    } else {
                        // With no linked heads, an info dialog says so.
                        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                        b.setTitle(getString(R.string.action_info));
                        b.setMessage(getString(R.string.final_picking_edit_doc_list_no_linked_documents));
                        b.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }});
                        b.show();
                    }
                }
            });

            btnFeDemoBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picks the list screen first by company ID, then by document type, with
                    // ServiceDocList as the default. FLAG_ACTIVITY_CLEAR_TOP closes activities
                    // above that screen when it is already on the stack.
                    if(db.getCompanyID(docInfo.get_firm()) == 412) {
                        Intent myIntent = new Intent(getActivity(), ParcelDeliveryDocList.class);
                        myIntent.putExtra("DOCINFO", docInfo);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myIntent);
                    } else if(docInfo.get_docType() == IFC.TYPES.DOC_TYPES.MENJAVA_BLAGA){
                        Intent myIntent = new Intent(getActivity(), ReplacementDocList.class);
                        myIntent.putExtra("DOCINFO", docInfo);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myIntent);
                    } else {
                        Intent myIntent = new Intent(getActivity(), ServiceDocList.class);
                        myIntent.putExtra("DOCINFO", docInfo);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myIntent);
                    }
                }
            });

            // Each change schedules updateNote two seconds later. Earlier posts are not removed,
            // so several runs can follow a burst of typing. After the first run has saved the
            // text, later runs find the note unchanged and write nothing.
            tvFeNoteValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    noteText = String.valueOf(charSequence);
                    timerHandler.postDelayed(updateNote, 2000);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

                // Hides the keyboard again after the views are built.
                if(getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tvFeNoteValue.getWindowToken(), 0);
                }

            return rootView;
        }
        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            // Does the database-dependent setup. It runs after onCreate has filled document and
            // docInfo from the Intent.
            super.onActivityCreated(savedInstanceState);

            // Tukaj začnem z delom

            myContext = getActivity().getApplicationContext();

            db = new DbComm(getActivity());

            // New settings objects are attached each time this runs. They are then filled with the
            // document numbering state and the ERP numbering state for this docInfo.
            document.set_settings(new Settings());
            document.set_settingsERPDoc(new SettingsERPDoc());

            // Settings ID
            document.get_settings().set_settIdd(db.getSettIddForDocNumber(docInfo));
            document.get_settings().set_iValue(db.getLastUsedDocumentNumber(docInfo));

            // ERP Doc Settings
            document.get_settingsERPDoc().set_firm(docInfo.get_firm());
            document.get_settingsERPDoc().set_erpDocIdd(docInfo.get_erpDocIdd());
            document.get_settingsERPDoc().set_lastUsedDocumentNumber(db.getLastUsedERPDocumentNumber(docInfo));
            document.get_settingsERPDoc().set_id(db.getSettingErpDocId(document.get_head()));

              // Update prices
            PriceCalculation pcCalculation = new PriceCalculation();
            // Prices of the document positions are recalculated before anything is shown, closed
            // or printed.
            pcCalculation.getPositionPrices(document.get_positions(), document.get_head(), db.getERPId(document.get_head().get_firm()), getActivity().getApplicationContext());


            // With PRINT_ENABLED at 0 for this document type, both the print and preview buttons
            // are hidden.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRINT_ENABLED, docInfo).getIValue() == 0) {
                btnFeDocumentPrint.setVisibility(View.GONE);
                btnFeDocumentPreview.setVisibility(View.GONE);
            }

            // && binds tighter than ||. The label says "send one" either when all three of the
            // first conditions hold or when setting 15137 is 1. The click handler uses the same
            // condition.
            if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM
                    && db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRINT_ENABLED, docInfo).getIValue() == 0
                    && db.getGroupIdxFromType(docInfo) == 16
                    || db.getDocSetting(IFC.TYPES.DOCSETTINGS.SEND_SINGLE_DOCUMENT, docInfo).getIValue() == 1) {
                btnFeDocumentSend.setText(getString(R.string.final_edit_send_one));
            } else {
                btnFeDocumentSend.setText(getString(R.string.final_edit_send_all));
            }

            // Loaded once here. The linked documents button only reads this list.
            linkedHeads = db.getLinkedHeads(document.get_head());
            if(document!=null){
                tvFeMobosHead.setText(document.get_head().get_head());

                // Only the first head of get_erpHeads(1) is shown, joined as partC, partB, partA
                // in that order. For example, C X, B a dash and A 7 display as X-7. Without an ERP
                // head the field keeps its layout text.
                if(document.get_erpHeads(1) != null && !document.get_erpHeads(1).isEmpty()) {
                    tvFeErpHead.setText(String.format("%s%s%s",
                            document.get_erpHeads(1).get(0).get_partC(),
                            document.get_erpHeads(1).get(0).get_partB(),
                            document.get_erpHeads(1).get(0).get_partA()));
                }

                tvFeCustomerCode.setText(document.get_head().get_customer().get_code());
                tvFeCustomerName.setText(document.get_head().get_customer().get_name_full());
                // Setting the note fires the text watcher, so noteText is filled even before the
                // user types. The scheduled updateNote then finds the note unchanged and writes
                // nothing.
                tvFeNoteValue.setText(document.get_head().get_notes());

            }

            if(document != null){
                // A note that is mandatory for the customer's contract is locked against editing.
                if(CommonFunctions.isNoteMandatoryForCustomersContract(document.get_head(), docInfo, db)){
                    tvFeNoteValue.setEnabled(false);
                }
            }

        }

        @Override
        public void onResume() {
            super.onResume();

            // Status above 1 means the document is closed. Closing and note editing are locked
            // each time the screen comes back to the foreground, including after a rotation.
            if (document.get_head().get_status() != null && document.get_head().get_status() > 1) {
                disableDocumentChanges();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only a successful result from the printing activity is handled. The printed text is
            // stored with the head only when the result's PRINTPREPAREDATA flag is true.
            if (requestCode == IFC.ACTIVITY_RESULT.PRINTING && resultCode == RESULT_OK) {
                try {
                    DbComm db = new DbComm(getActivity());
                    String printedDocument = data.getStringExtra("PRINTEDDOCUMENT");
                    Boolean printedPrintparams = data.getBooleanExtra("PRINTPREPAREDATA", false);
                    if (printedPrintparams)
                        db.storePrintedDocument(document.get_head(), docInfo, printedDocument, getActivity());
                }
                catch (Exception e){
                    // Any failure while reading the result is reported with a toast and otherwise
                    // ignored.
                    Toast.makeText(getActivity(), "NAPAKA pri pridobivanju rezultata iz tiskanja", Toast.LENGTH_LONG).show();
                }
            }
        }
        /**
         * Shows the error with the application context that was saved in onActivityCreated.
         */
        private void showSendingError(Exception e){
            CommonFunctions.ShowAlertDialogErrorSendingDocuments(myContext, e);
        }

        /**
         * BDATA never asks the user. It takes the first template, or an empty template when none
         * exist, so closeDocument gets print data synchronously. PRINT and PREVIEW show an alert
         * when there are no templates, use a single template directly, and let the user pick when
         * there are several.
         */
        public void preparePrinting(final IFC.PRINTING_ACTION actionSend){
            final List<PrintTemplates> printTemplates = db.getPrintTemplates(docInfo, document.get_head());
            if (actionSend == IFC.PRINTING_ACTION.BDATA) {
                if (printTemplates == null || printTemplates.size() == 0){
                    sendToPrinting("", actionSend);
                } else {
                    sendToPrinting(printTemplates.get(0).get_contentString(), actionSend);
                }
            }
            else if (printTemplates == null || printTemplates.size() == 0){
                CommonFunctions.ShowAlertDialogNoPrintTemplateDefined(getActivity());
            }
            else if (printTemplates.size() == 1) {
                sendToPrinting(printTemplates.get(0).get_contentString(), actionSend);
            } else {
                PrintTemplateDialogSupport printTemplateSelection = new PrintTemplateDialogSupport();
                printTemplateSelection.setItems(printTemplates);
                printTemplateSelection.setOnItemClick(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index maps directly onto the list passed to setItems.
                        sendToPrinting(printTemplates.get(which).get_contentString(), actionSend);
                    }
                });
                printTemplateSelection.show(getActivity().getSupportFragmentManager(), "PrintTemplateDialog");
            }
        }
        private void sendToPrinting(String templateContent, IFC.PRINTING_ACTION actionSend) {
            // Saves a pending note first so that the printout carries the current text.
            updateNote.run();
            // Only a real print stamps the last print time on the head and saves it. Preview and
            // BDATA leave the head untouched.
            if (actionSend == IFC.PRINTING_ACTION.PRINT) {
                document.get_head().set_dTLastPrint(Calendar.getInstance().getTime());
                db.updateHead(document.get_head());
            }

            printParams = new PrintParams();

            // For ERP ID 301 the ERP heads are reloaded from the database before being used below.
            if(docInfo.get_ERPId() == 301){
                document.set_erpHeads(db.getDocErpHead(docInfo, document.get_head()));
            }

            // The first ERP head of get_erpHeads(1), or none when the document has no ERP head;
            // the reference number below uses the same head.
            printParams.set_erpHeads(document.get_erpHeads(1).isEmpty() ? null : document.get_erpHeads(1).get(0));
            printParams.set_head(document.get_head());

            // Falls back to a connection on the application context when db has not been created
            // yet.
            if (db == null) {
                db = new DbComm(getActivity().getApplicationContext());
            }
            DbCommService dbc = new DbCommService(getActivity());

            // Printer settings come from the default shared preferences. The model defaults to
            // APEX 4 and the code page to cp1250 when they are not set.
            PrinterInfo pi = new PrinterInfo();
            pi.set_printerName(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", ""));
            pi.set_printerModel(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_printer", "APEX 4"));
            pi.set_codePage(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_code_page", "cp1250"));
            pi.set_printerIp(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printer_ip", ""));
            printParams.set_printerInfo(pi);

            printParams.set_payerInfo(db.getPayerForCustomer(document.get_head().get_customer()));

            // The user title is the user name of the head's user. The reference number is built
            // from the head, the payer, the chosen ERP head, the firm's ERP ID and the ERP
            // document setting id.
            printParams.set_userTitle(db.getUser(document.get_head().get_userIdx()).get_userName());
            printParams.set_reference(CommonFunctions.getReferenceNumber(document.get_head(), printParams.get_payerInfo(), printParams.get_erpHeads(), db.getERPId(document.get_head().get_firm()),
                    document.get_settingsERPDoc().get_id(), db));
            printParams.set_documentCurrency(db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue());

            // For ERP ID 301 the ERP head is reformatted by CommonFunctions, but only when one
            // exists.
            if(docInfo.get_ERPId() == 301 && printParams.get_erpHeads() != null){
                CommonFunctions.FormatErpHeadForPantheon(printParams.get_erpHeads());
            }

            printParams.set_printTemplate(templateContent);
            printParams.set_serviceFixedAsset(dbc.getHeadObjectProductInfo(docInfo, document.get_head()));
            printParams.set_headObject(dbc.getHeadObjectForHead(document.get_head()));

            PriceCalculation pcCalculation = new PriceCalculation();

            // Positions for printing
            List<Position> positionsForPrint = new ArrayList<>();

            // Dobim pozicije vseh ki mi pridejo, compile them in enr pozicijski seznam
            if(headIssue != null) {
                positionsForPrint.addAll(db.getSale().getSaleDocPositions(headIssue));
                printParams.set_headIssue(headIssue);
                // Compute price for this!!!!!!
                pcCalculation.getPositionPrices(db.getSale().getSaleDocPositions(printParams.get_headIssue()), printParams.get_headIssue(), db.getERPId(printParams.get_headIssue().get_firm()), getActivity().getApplicationContext());
            }
            if(headReceive != null) {
                positionsForPrint.addAll(db.getSale().getSaleDocPositions(headReceive));
                printParams.set_headReceive(headReceive);
                // Compute price for this!!!!!
                pcCalculation.getPositionPrices(db.getSale().getSaleDocPositions(printParams.get_headReceive()), printParams.get_headReceive(), db.getERPId(printParams.get_headReceive().get_firm()), getActivity().getApplicationContext());

            }
            // Set combined positions for print
            if(positionsForPrint.size() > 0){
                printParams.set_positions(positionsForPrint);
            } else {
                printParams.set_positions(db.fillBarcodeInfoToProducts(document.get_positions(), document.get_head(), printParams.get_payerInfo(), getActivity()));
            }

            // Update prices
            pcCalculation.getPositionPrices(printParams.get_positions(),printParams.get_head(), db.getERPId(docInfo.get_firm()), getActivity().getApplicationContext());


            // A print on the printer model named HP Wi-Fi Direct goes straight to
            // HPPrintWiFiDirect with the PrintParams object. Every other case serializes
            // PrintParams to JSON for the printing Intent.
            if (actionSend == IFC.PRINTING_ACTION.PRINT && ("HP Wi-Fi Direct".equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_printer", "APEX 4")))) {
                CommonFunctions.HPPrintWiFiDirect(printParams, getContext());
            }
            else {
                Gson gson = new Gson();
                String prParams = gson.toJson(printParams);
                Intent sendToPrinting = CommonFunctions.getPrintingIntent(actionSend, getActivity(), prParams);
                // Company ID 411 requires DOKO. Without it a message is shown and nothing starts,
                // although printParams has already been filled.
                if (db.getCompanyID(docInfo.get_firm()) == 411) {
                    if (DOKO == null) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.sale_final_edit_doko_not_exist_message), getString(R.string.final_edit_preview), getString(R.string.final_edit_print)), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sendToPrinting.putExtra("ESOTRON_DOKO", gson.toJson(DOKO));
                }
                try {
                    // A print with neither a paired device nor a printer IP only shows a message.
                    // Preview and BDATA start the printing activity regardless.
                    if (actionSend == IFC.PRINTING_ACTION.PRINT && ("").equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", ""))
                            && ("").equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printer_ip", ""))) {
                        Toast.makeText(getActivity(), R.string.send_to_printing_printer_not_selected_message, Toast.LENGTH_LONG).show();
                    }
                    else
                        startActivityForResult(sendToPrinting, IFC.ACTIVITY_RESULT.PRINTING);
                }
                catch(Exception e){
                    // A failure to start the printing activity is only logged through
                    // crashlyticsLog.
                    CommonFunctions.crashlyticsLog(e, "SFESendToPrinting");
                }
            }
        }

        /**
         * Locks closing and note editing once the document is closed. Print, preview and send stay
         * usable.
         */
        private void disableDocumentChanges() {
            btnFeDocumentClose.setEnabled(false);
            tvFeNoteValue.setEnabled(false);
        }

        private void enableDocumentChanges() {
            btnFeDocumentClose.setEnabled(true);
            tvFeNoteValue.setEnabled(true);
        }

        /**
         * Returns whether the close may go ahead right now. Only an open IZDAJA document is
         * checked; any other returns true. CHECK_CUSTOMERS_BLOCKADE at 1 with
         * ONLINE_CREDIT_INFORMATION_CHECK at 0 lets the offline check decide. The online setting
         * at 1 returns false and leaves closing to AsyncUpdateCreditPolicyInfo. With both settings
         * at 0 the result is true.
         */
        private boolean checkAndUpdateCustomerCredit(boolean printAfterClose) {
            PriceCalculation pcCalculation = new PriceCalculation();
            // Prices are recalculated so that the amount for payment reflects the current
            // positions.
            pcCalculation.getPositionPrices(document.get_positions(), document.get_head(), db.getERPId(docInfo.get_firm()), getActivity().getApplicationContext());
            BigDecimal recieptValue = document.get_head().getPriceSumValues().get_sumPriceForPay();
            boolean creditPolicyInfoChanged = true;

            // Kreditni limit, check for payer
            if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.IZDAJA && document.get_head().get_status() < 2) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CHECK_CUSTOMERS_BLOCKADE, docInfo).getIValue() == 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, docInfo).getIValue() == 0) {
                    creditPolicyInfoChanged = updateCustomerCreditOffline(recieptValue);
                } else if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, docInfo).getIValue() == 1) {
                    creditPolicyInfoChanged = false;
                    updateCustomerCreditOnline(recieptValue, printAfterClose);
                }
            }
            return creditPolicyInfoChanged;
        }

        /**
         * Asks the local database for the customer's blockade info. A close is allowed only when
         * the customer is not blocked and the saldo covers the receipt, and then only if
         * updateCreditInfoOffline succeeds with the receipt value.
         */
        private boolean updateCustomerCreditOffline(BigDecimal recieptValue) {
            boolean creditPolicyInfoChanged;
            BlockadeInfo blockadeInfo = db.isCustomerBlocked(document.get_head().get_customer());

            // Blocked when the lookup succeeded and there is either a general blockade, or a
            // negative saldo together with a limit not equal to zero. The limit is compared by
            // value, so a limit of 0.00 counts as zero. Example: saldo -5 with limit 100 is
            // blocked; saldo -5 with limit 0 is not blocked by this term.
            boolean isCustomerBlocked = (blockadeInfo.is_success() && (blockadeInfo.is_generalBlockade() || (blockadeInfo.get_saldo().compareTo(BigDecimal.ZERO) < 0 && blockadeInfo.get_limit().compareTo(BigDecimal.ZERO) != 0)));
            if (isCustomerBlocked)
            {
                Toast.makeText(myContext, String.format(getString(R.string.credit_policy_info_customer_blocked_offline)), Toast.LENGTH_SHORT).show();
                creditPolicyInfoChanged = false;
            } else if (blockadeInfo.get_saldo().compareTo(recieptValue) != -1) {
                DbReturnObject changeStatusResult = db.updateCreditInfoOffline(document.get_head().get_customer(), recieptValue);

                if (changeStatusResult.is_success()) {
                    creditPolicyInfoChanged = true;
                } else {
                    Toast.makeText(myContext, String.format(getString(R.string.credit_policy_info_update_credit_info_not_changed_offline), changeStatusResult.get_errorText()), Toast.LENGTH_LONG).show();
                    creditPolicyInfoChanged = false;
                }
            } else {
                Toast.makeText(myContext, String.format(getString(R.string.credit_policy_info_not_enough_saldo_for_document), blockadeInfo.get_saldo(), recieptValue), Toast.LENGTH_LONG).show();
                creditPolicyInfoChanged = false;
            }
            return creditPolicyInfoChanged;
        }

        /**
         * Starts the web service check with the terminal index as its only argument. The closing
         * work continues in onPostExecute.
         */
        private void updateCustomerCreditOnline(BigDecimal recieptValue, boolean printAfterClose) {
            AsyncUpdateCreditPolicyInfo asyncUpdateCreditPolicyInfo = new AsyncUpdateCreditPolicyInfo(getView(), document.get_head().get_customer(), recieptValue, printAfterClose);
            asyncUpdateCreditPolicyInfo.execute(docInfo.get_terminalIdx());
        }

        /**
         * Asks for confirmation and then runs the credit check. Only a synchronous pass closes the
         * document here: a successful close locks editing and, with printAfterClose, prints. The
         * online path repeats these steps in onPostExecute.
         */
        public void onDocumentCloseClick(final View view, final boolean printAfterClose) {
            CommonFunctions.playDeviceSound(getContext(), IFC.SOUND_TYPES.NOTIFICATION);
            AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext())
                    .setTitle(getString(R.string.final_edit_doc_close_ad_title))
                    .setMessage(getString(R.string.final_edit_doc_close_ad_message))
                    .setPositiveButton(getString(R.string.action_close_document), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (checkAndUpdateCustomerCredit(printAfterClose)) {
                                if (closeDocument(view)) {
                                    disableDocumentChanges();
                                    if (printAfterClose) {
                                        preparePrinting(IFC.PRINTING_ACTION.PRINT);
                                    }
                                }
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setIcon(android.R.drawable.ic_dialog_alert);
            dialog.show();
        }

        /**
         * Returns true only when every head was saved with status 2. It returns false without
         * changing anything when the view has no context or when turnGPSOn returns false.
         */
        private boolean closeDocument(View view) {
            if (view.getContext() != null) {
                // Issue and receive heads, when present, are closed before the document head.
                ArrayList<Head> allHeadsToClose = new ArrayList<>();
                if(headIssue != null){
                    allHeadsToClose.add(headIssue);
                }
                if(headReceive != null){
                    allHeadsToClose.add(headReceive);
                }
                allHeadsToClose.add(document.get_head());

                ArrayList<String> forceiblelyClosedHeads = new ArrayList<>();
                if (CommonFunctions.turnGPSOn(getActivity(), db, docInfo, document.get_head())) {
                    for(Head h : allHeadsToClose) {
                        // An updateHead result of 1 counts as success. Any other result restores
                        // the old status in memory, writes it back unless the result was -2, and
                        // records the head. Heads closed earlier in the loop stay closed.
                        int status = h.get_status();
                        h.set_status(2);

                        DbComm db = new DbComm(view.getContext());
                        // Set last change date
                        h.set_dTLastChange(Calendar.getInstance().getTime());
                        int dbResult = db.updateHead(h);

                        if (dbResult != 1) {
                            // This should not happen, revert value back
                            h.set_status(status);
                            if (dbResult != -2) {
                                db.updateHead(h);
                            }
                            forceiblelyClosedHeads.add(h.get_head());
                        }
                    }
                    // closeGiven holds only when no head failed.
                    boolean closeGiven = forceiblelyClosedHeads.size() == 0;
                    if (closeGiven) {
                        Toast.makeText(view.getContext(), String.format(getString(R.string.final_edit_doc_close_success), document.get_head().get_head()), Toast.LENGTH_LONG).show();
                        // Close document - write to local db for printing
                        db.storeDocumentFullData(document);
                        preparePrinting(IFC.PRINTING_ACTION.BDATA);
                        db.storePrintParams(printParams);

                        return true;
                    } else {
                        // The failure dialog lists every head that took part in the close, not
                        // only the heads that failed.
                        ArrayList<String> headTexts = new ArrayList<>();
                        for(Head h : allHeadsToClose) {
                            headTexts.add(h.get_head());
                        }

                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                        b.setTitle(getString(R.string.service_final_edit_show_documents_failed_to_close_title));
                        b.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        b.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.documents_list, headTexts), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        b.show();
                    }
                }
            }
            return false;
        }

        /**
         * Checks the customer's credit with the web service off the main thread and, on a pass,
         * closes the document in onPostExecute. doInBackground returns null when the check passes
         * and a user message for every refusal or error.
         */
        private class AsyncUpdateCreditPolicyInfo extends AsyncTask<Integer, Integer, String> {

            ProgressDialog pbUdbWorking;
            private View contextView;
            private Customer asyncCustomer;
            private BigDecimal receiptValue;
            private boolean _printAfterClose;

            public AsyncUpdateCreditPolicyInfo(View contextView, Customer customer, BigDecimal receiptValue, boolean printAfterClose) {
                this.contextView = contextView;
                this.asyncCustomer = customer;
                this.receiptValue = receiptValue;
                this._printAfterClose = printAfterClose;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The spinner cannot be cancelled by the user. It is dismissed in onPostExecute or
                // onCancelled.
                pbUdbWorking = new ProgressDialog(contextView.getContext());
                pbUdbWorking.setMessage(getString(R.string.credit_policy_info_progress_dialog_message));
                pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pbUdbWorking.setCancelable(false);
                pbUdbWorking.show();
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                int percent = progress[0] * 2;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                Log.i("WebService", "PREKLICAN");
                pbUdbWorking.dismiss();
            }

            @Override
            protected String doInBackground(Integer... iTerminal) {
                // A fragment that is no longer attached returns null at once. onPostExecute checks
                // isAdded again and then does nothing.
                if (!isAdded()) {
                    return null;
                }

                WebService ws = null;
                if (iTerminal.length > 0) {
                    int terminalIdx = Integer.parseInt(iTerminal[0].toString());
                    ws = new WebService(contextView.getContext());
                    CreditPolicyInfo creditPolicyInfo = ws.getCreditPolicyInfo(terminalIdx, asyncCustomer);

                    // A failed lookup returns the service's error text inside the could-not-obtain
                    // message, so the document is not closed.
                    if (creditPolicyInfo.is_error()) {
                        return  String.format(getString(R.string.credit_policy_info_could_not_obtain_credit_policy), creditPolicyInfo.get_errorMessage());
                    } else {
                        // Blocked when the method is SALE_BAN, or when limit minus current debt is
                        // negative and the limit is not zero. Limit 100 with debt 120 leaves -20
                        // and blocks. A limit of 0 never blocks through the second term.
                        boolean isCustomerBlocked = (creditPolicyInfo.get_method() == CreditPolicyInfo.enumPayMethod.SALE_BAN || ((creditPolicyInfo.get_limit().subtract(creditPolicyInfo.get_currentDebt())).compareTo(BigDecimal.ZERO) == -1 && creditPolicyInfo.get_limit().compareTo(BigDecimal.ZERO) != 0));

                        if (isCustomerBlocked)
                        {
                            return String.format(getString(R.string.credit_policy_info_customer_blocked_online), creditPolicyInfo.getMessage(creditPolicyInfo.get_reason(), myContext));
                        }
                        else
                        {  // Ok on mora razliko med limitom in dejanskim saldom vecji biti od cenem računa
                            // Limit minus debt must be at least the receipt. Limit 100 with debt
                            // 80 leaves 20, so a receipt of 30 gets the not-enough message. A
                            // receipt of 20 passes, and updateCreditInfo is then called for the
                            // customer's payer.
                            if ((creditPolicyInfo.get_limit().subtract(creditPolicyInfo.get_currentDebt())).compareTo(receiptValue) != -1)
                            {
                                if (ws.updateCreditInfo(terminalIdx, db.getPayerForCustomer(asyncCustomer), receiptValue)) {
                                    return null;
                                }
                                else {
                                        return getString(R.string.credit_policy_info_update_credit_info_not_changed_online);
                                }
                            } else {
                                return String.format(getString(R.string.credit_policy_info_not_enough_saldo_for_document), creditPolicyInfo.get_limit().subtract(creditPolicyInfo.get_currentDebt()), receiptValue);
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String errorMessage) {
                super.onPostExecute(errorMessage);

                if (!isAdded()) {
                    return;
                }

                pbUdbWorking.dismiss();
                // A null or empty message means the check passed. The close and the optional print
                // then follow the same steps as onDocumentCloseClick.
                if (errorMessage == null || errorMessage.isEmpty()) {
                    if (closeDocument(contextView)) {
                        disableDocumentChanges();
                        if (_printAfterClose) {
                            preparePrinting(IFC.PRINTING_ACTION.PRINT);
                        }
                    }
                } else {
                    Toast.makeText(contextView.getContext(), errorMessage, Toast.LENGTH_LONG).show();
                }
            }

        }
        /**
         * Writes the note to the head only when noteText still matches the view and differs from
         * the saved note. It runs from the delayed handler, from onBackPressed and before every
         * printing action.
         */
        private Runnable updateNote = new Runnable() {
            @Override
            public void run() {
                if (noteText.equals(tvFeNoteValue.getText().toString()) && !noteText.equals(document.get_head().get_notes())) {
                    document.get_head().set_notes(noteText);
                    db.updateHead(document.get_head());
                }
            }
        };


        /**
         * Handles the completion broadcast from MultipleDocumentSender and unregisters itself at
         * once, so every send registers it again.
         */
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                ctxt.unregisterReceiver(this);

                Bundle b = intent.getExtras();
                if (intent.getAction().equals("si.GARLENO.DocumentsSentSuccessfuly") && b != null) {
                    Integer docSentNumber = b.getInt("DOCUMENTS_SENT_NUMBER");
                    Integer docNumber = b.getInt("DOCUMENTS_NUMBER");
                    String rejected = b.getString("REJECTED");
                    String docError = b.getString("DOC_ERROR");

                    // Counts as success only with an empty DOC_ERROR, a sent count other than -1
                    // and all documents sent. getInt reads missing counts as 0. For example, 3
                    // sent of 3 with an empty REJECTED shows the success toast with 3, while a
                    // non-empty REJECTED shows the rejected documents dialog.
                    if (docError != null && docError.length() == 0 && docSentNumber != -1 && docSentNumber.equals(docNumber)) {
                        if (rejected != null && rejected.length() == 0)
                            Toast.makeText(ctxt, getString(R.string.final_edit_doc_list_sending_successful) + docSentNumber.toString(), Toast.LENGTH_LONG).show();
                        else if (rejected != null && rejected.length() > 0)
                            CommonFunctions.ShowAlertDialogRejectedDocuments(getActivity(), rejected);
                        // Reloads the head status from the database so that the returned document
                        // reflects the sent state.
                        if(document!=null && document.get_head()!=null) document.get_head().set_status(db.getHeadStatus(document.get_head()));

                    }
                    // Whatever the send outcome, unsent customer contacts are sent afterwards,
                    // provided there are any and the activity's content view exists.
                    if (dbCommCustomerContact == null) {
                        {
                            dbCommCustomerContact = new DbCommCustomerContact(getActivity(), db);
                        }
                    }

                    LinkedList<CustomerContact> customerContacts = dbCommCustomerContact.getAllUnsentCustomerContacts();
                    if (customerContacts != null && customerContacts.size() > 0 && getActivity().findViewById(android.R.id.content) != null) {
                            new MultipleCustomerContactSender(getActivity().findViewById(android.R.id.content), getActivity()).execute(customerContacts);
                    }

                }
            }
        };

    }

}
