/*
 * Collects the header of a document (customer, linked-document text and note) and saves it before
 * opening CashInOutPriceInput for the next step. The activity holds a retained fragment that it
 * finds by the tag "CASH_IN_OUT_DOC_ADD_INFO". Its menu and the fragment's continue button both
 * call continueToPositions, which calls the fragment's saveHeadData. That method inserts a new
 * head or updates an existing one through DbComm, then starts the next screen with request code 5.
 * Its result refreshes the fragment's head and docInfo. Head, docInfo and the insert flag live in
 * the fragment and survive configuration changes, so the activity reaches them only through the
 * fragment.
 */
package si.garleno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Notes;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;

public class CashInOutDocAddInfo extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // The language-wrapped context, not the raw base, is what super receives, so resources
        // resolve with the language chosen through CommonFunctions.
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_in_out_doc_add_info);
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.cash_in_out_doc_add_info);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The fragment is added only on first creation; after a recreation the FragmentManager
        // restores the existing instance under the same tag, and adding again would stack a second
        // fragment.
        if (savedInstanceState == null) {
            // This tag is used by every findFragmentByTag call in this class, so changing it here
            // alone would make those lookups return null.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new CashInOutDocAddInfo.PlaceholderFragment(), "CASH_IN_OUT_DOC_ADD_INFO").commit();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * With an existing fragment, detach/attach destroys and rebuilds its view, so the controls are
     * refilled from the kept head and onResume checks the status again on fresh, enabled views.
     * Without one, a new fragment replaces the container and reads the intent extras again.
     */
    private void recreateFragment(CashInOutDocAddInfo.PlaceholderFragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new CashInOutDocAddInfo.PlaceholderFragment(), "CASH_IN_OUT_DOC_ADD_INFO").commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cash_in_out_doc_add_info, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final CashInOutDocAddInfo.PlaceholderFragment fragment = (CashInOutDocAddInfo.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("CASH_IN_OUT_DOC_ADD_INFO");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The forward and navigation branches do not return, so control falls through to the later
        // checks and ends in the super call.
        int id = item.getItemId();

        if (id == R.id.action_forward) {
            continueToPositions();
        } else if (id == R.id.action_navigation) {
            final CashInOutDocAddInfo.PlaceholderFragment fragment = (CashInOutDocAddInfo.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("CASH_IN_OUT_DOC_ADD_INFO");
            if (fragment != null) {
                // The navigation dialog receives the current head's customer, which may be one
                // preselected on a route or picked in SearchCustomer.
                CommonFunctions.ShowAlertDialogNavigationToCustomerAddress(this, fragment.head.get_customer());
            }
        }
        // The toolbar's up arrow acts the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_about) {
            final CashInOutDocAddInfo.PlaceholderFragment fragment = (CashInOutDocAddInfo.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("CASH_IN_OUT_DOC_ADD_INFO");
            fragment.showDocumentInfo();
            return true;
        }
        else if (id == R.id.action_reopen_document) {
            // Only a CLOSED document whose DOCUMENT_CHANGES_AFTER_CLOSING setting equals 1 is
            // reopened. Other handled statuses only show a message: for example, CLOSED with the
            // setting at 0 reports that reopening is not enabled, and ACTIVE reports that the
            // document is already active.
            final CashInOutDocAddInfo.PlaceholderFragment fragment = (CashInOutDocAddInfo.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("CASH_IN_OUT_DOC_ADD_INFO");
            if (fragment != null) {
                if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.CLOSED
                        && fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.DOCUMENT_CHANGES_AFTER_CLOSING, fragment.docInfo).getIValue() == 1) {
                    fragment.reopenDocument();
                } else if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.CLOSED) {
                    CommonFunctions.ShowAlertDialogWithMessage(this,
                            IFC.SOUND_TYPES.NOTIFICATION, R.string.doc_add_info_reopen_document_not_enabled);
                } else if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.ACTIVE) {
                    CommonFunctions.ShowAlertDialogWithMessage(this,
                            IFC.SOUND_TYPES.NOTIFICATION, R.string.doc_add_info_reopen_document_document_is_active);
                } else if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.SENT) {
                    CommonFunctions.ShowAlertDialogWithMessage(this,
                            IFC.SOUND_TYPES.NOTIFICATION, R.string.doc_add_info_reopen_document_document_already_sent);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared entry point for the forward menu item and the fragment's continue button. It does
     * nothing if the tagged fragment is not found.
     */
    public void continueToPositions() {
        CashInOutDocAddInfo.PlaceholderFragment fragment = (CashInOutDocAddInfo.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("CASH_IN_OUT_DOC_ADD_INFO");
        if (fragment != null) {
            fragment.saveHeadData();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        // Activity elements
        private CustomItemInfoView iiCustomer;
        /**
         * The three info views are filled from head and become read-only in
         * disableDocumentChanges.
         */
        private CustomItemInfoView iiNote;
        private CustomItemInfoView iiHeadLink;
        private Button btnCancel;
        private Button btnContinue;
        /**
         * One dialog reference shared by the link, note and note-picker handlers. Checking
         * isShowing before creating a new one keeps repeated taps from stacking dialogs.
         */
        private MultiInput multiInput;

        // Data class instances
        private Head head;
        /**
         * Document type and settings context passed to nearly every DbComm call and forwarded to
         * the next screens.
         */
        private DocInfo docInfo;

        // Other
        DbComm db;
        /**
         * True while the head exists only in memory; the first successful insert clears it, so
         * later saves take the update path instead of inserting again.
         */
        private Boolean isInsert = false;
        /**
         * Set only when head is already present as the view is created, which means the fragment
         * already holds a head and must not reread the intent extras.
         */
        private Boolean isCustomerSelected = false;

        @Override
        public void onCreate(@Nullable final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps head, docInfo, isInsert and db across rotation, which
            // is what the head check in onCreateView relies on.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_cash_in_out_doc_add_info, container, false);

            // A head present here comes from a retained instance or a result, so unsaved edits and
            // a new, not yet inserted head are kept.
            if (this.head != null) {
                isCustomerSelected = true;
            }

            // Get bundle. When orientation changes, parameters does not need to be passed again.
            if (!isCustomerSelected) {
                // HEAD may be missing from the extras for a new document. Head then stays null,
                // and onActivityCreated treats that as the new-document case.
                head = null;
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
                    GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                    TextView title = getActivity().findViewById(R.id.toolbar_title);
                    // The toolbar title shows the document title from docInfo, converted with
                    // String.valueOf.
                    toolbar.setTitle(title, String.valueOf(docInfo.get_docTitle()));
                }
            }

            return rootView;
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);

            iiCustomer = v.findViewById(R.id.cash_in_out_doc_add_info_ii_document_customer);
            iiHeadLink = v.findViewById(R.id.cash_in_out_doc_add_info_ii_linked_document_text);
            iiNote = v.findViewById(R.id.cash_in_out_doc_add_info_note);

            btnCancel = v.findViewById(R.id.add_info_position_details_btn_cancel);
            btnContinue = v.findViewById(R.id.add_info_position_details_btn_close);
        }

        @Override
        public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The rest of this method uses db for both the edit and new paths, so it must be
            // created first.
            db = new DbComm(getActivity());

            // Get Head details if in edit mode (an existing head is passed)
            if (head != null) {
                if (docInfo != null) {
                    // In edit mode the ERP document id from docInfo overrides the head's own value
                    // only when docInfo has one.
                    if (docInfo.get_erpDocIdd() != null) {
                        head.set_erpDocIdd(docInfo.get_erpDocIdd());
                    }
                }
                fillControlsWithHeadValues(head, docInfo); // Retrieve Head object and fill fields
            } else {
                head = new Head(); // Instantiate new header
                // The next document number must be set before getNewHead, which builds the head
                // text from get_nextId.
                head.set_nextId(db.getNextDocNumber(docInfo));
                head.set_nextErpId(db.getNextErpDocNumber(docInfo));
                head.set_head(db.getNewHead(docInfo, head.get_nextId()));
                head.set_erpDocIdd(docInfo.get_erpDocIdd());
                head.set_docType(docInfo.get_docType());
                head.set_firm(docInfo.get_firm());
                head.set_userIdx(docInfo.get_userIdx());
                head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);

                if (getActivity() != null && docInfo != null) {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                        TextView subtitle = getActivity().findViewById(R.id.toolbar_subtitle);
                        // When getNewHead returns null, a placeholder string is shown as the
                        // subtitle instead.
                        toolbar.setSubtitle(subtitle, (head.get_head() != null ? head.get_head() : getString(R.string.doc_add_info_toolbar_empty_head_title)));
                    }
                }

                // Preselect the first not yet visited customer on the selected route, or the default customer
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ROUTE_OBLIGATORY, docInfo).getIValue() == 1
                        && db.getDocSetting(IFC.TYPES.DOCSETTINGS.JUMP_TO_NEXT_SUBJECT_ON_ROUTE, docInfo).getIValue() == 1) {
                    // Preselection needs both ROUTE_OBLIGATORY and JUMP_TO_NEXT_SUBJECT_ON_ROUTE
                    // equal to 1. The route id comes from the "selected_route" preference. For
                    // example, with the route list [A visited, B not, C not], B is chosen. If
                    // every customer is visited, no customer is set and saveHeadData later refuses
                    // to insert.
                    List<Customer> tempCustomerList = db.getCustomerByRoute(null, new CommonFunctions().PreferencesGetString(getActivity()
                            .getApplicationContext(), "selected_route", null), docInfo);
                    for (Customer tempCustomer : tempCustomerList) {
                        if (!tempCustomer.is_visited()) {
                            head.set_customer(tempCustomer);
                            iiCustomer.setText(String.format("%s\n%s", tempCustomer.get_name_full().trim(),
                                    CommonFunctions.getReadableAddress(tempCustomer).trim()));
                            break;
                        }
                    }
                } else {
                    // Otherwise the user's default customer for this document is used. When it is
                    // null, the customer field stays empty.
                    Customer customer = db.getCustomerForUserAndDocument(docInfo);
                    if (customer != null) {
                        head.set_customer(customer);
                        iiCustomer.setCode(customer.get_code());
                        iiCustomer.setText(String.format("%s\n%s", customer.get_name_full().trim(),
                                CommonFunctions.getReadableAddress(customer).trim()));
                    }
                }
                isInsert = true; // Head has not been saved in DB yet, so this is an insert call.
            }

            // A tap on the customer opens the search, and its action icon opens the details of the
            // selected customer.
            iiCustomer.setOnClickListener(v -> btnCustSearchOnClick());

            iiCustomer.setOnActionClickedListener(this::showCustomerDetails);

            iiHeadLink.setOnClickListener(v -> {
                // The dialog is prefilled with the current text only when real text is shown, so
                // the field's hint is never passed as a value.
                if (multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if (iiHeadLink.getText() != null && !iiHeadLink.isHintShown()) {
                        text = iiHeadLink.getText();
                    }
                    multiInput = new MultiInput(requireActivity(), getString(R.string.cash_in_out_doc_add_info_linked_document_hint),
                            text, 50, value -> iiHeadLink.setText(value));
                    multiInput.show();
                }
            });

            iiNote.setOnClickListener(v -> {
                if (multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if (iiNote.getText() != null && !iiNote.isHintShown()) {
                        text = iiNote.getText();
                    }
                    multiInput = new MultiInput(requireActivity(), getString(R.string.DocumentNoteHint), text,
                            IFC.COLUMN_LENGTH.HEAD_NOTES, value -> iiNote.setText(CommonFunctions.substringString(value, IFC.COLUMN_LENGTH.HEAD_NOTES)));
                    multiInput.show();
                }
            });

            btnCancel.setOnClickListener(v -> requireActivity().onBackPressed());
            // Cancel behaves like back. Continue goes through the activity so that menu and button
            // share one save path.
            btnContinue.setOnClickListener(v -> ((CashInOutDocAddInfo) requireActivity()).continueToPositions());

            iiNote.setOnActionClickedListener(() -> {
                if (multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if (iiNote.getText() != null && !iiNote.isHintShown()) {
                        text = iiNote.getText();
                    }
                    // Picks from the stored notes. For example, existing "A" plus the picked "B"
                    // becomes "A\nB", while an empty field takes "B" alone. With no stored notes,
                    // nothing opens.
                    List<Notes> notesList = db.getNotes(true);
                    if (notesList != null && notesList.size() > 0) {
                        multiInput = new MultiInput(requireActivity(), getString(R.string.capture_signature_input_name_hint),
                                notesList, (MultiInput.OnConfirmTextClickListener) value -> {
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

        /**
         * The customer is shown only when its code and full name are both non-null. Notes and head
         * link are set without a check.
         */
        private void fillControlsWithHeadValues(Head head, DocInfo docInfo) {
            if (head != null) {

                if (getActivity() != null && docInfo != null) {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                        TextView subtitle = getActivity().findViewById(R.id.toolbar_subtitle);
                        toolbar.setSubtitle(subtitle, (head.get_head() != null ? head.get_head() : getString(R.string.doc_add_info_toolbar_empty_head_title)));
                    }
                }

                if (head.get_customer() != null && head.get_customer().get_code() != null &&
                        head.get_customer().get_name_full() != null) {
                    iiCustomer.setCode(head.get_customer().get_code());
                    iiCustomer.setText(String.format("%s\n%s", head.get_customer().get_name_full().trim(),
                            CommonFunctions.getReadableAddress(head.get_customer()).trim()));
                }
                iiNote.setText(head.get_notes());
                iiHeadLink.setText(head.get_headLink());
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // A status above 1 locks the three fields, and invalidateOptionsMenu makes the
            // activity prepare its menu again.
            if (head.get_status() != null && head.get_status() > 1) {
                disableDocumentChanges();
            }
            getActivity().invalidateOptionsMenu();
        }

        /**
         * Only the info views are disabled; the buttons stay active, so continue can still open
         * the next screen.
         */
        private void disableDocumentChanges() {
            iiCustomer.setEnabled(false);
            iiNote.setEnabled(false);
            iiHeadLink.setEnabled(false);
        }

        // Save data to DB.
        protected void saveHeadData() {
            // The insert path requires a customer, stamps the creation date, user, ACTIVE status
            // and dt2 id from docInfo, and calls insertNewHead. The update path compares notes and
            // link with the controls and counts an unchanged pair as success without a database
            // write. In both paths success opens the next screen, and failure shows a short error.
            boolean success = false;
            if (isInsert) {
                if (head.get_customer() == null) {
                    Toast.makeText(getActivity(),
                            getString(R.string.cash_in_out_doc_add_info_select_customer), Toast.LENGTH_LONG).show();
                    return;
                }
                head.set_notes(iiNote.getText() != null ? iiNote.getText().toString() : "");
                head.set_dTCreation(new Date());
                head.set_userIdx(docInfo.get_userIdx());
                head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
                head.set_headLink(iiHeadLink.getText() != null ? iiHeadLink.getText().toString() : "");

                head.set_dt2_idd(docInfo.get_dt2Idd());
                // If the insert fails, isInsert stays true, so the next continue tries to insert
                // again.
                success = db.insertNewHead(docInfo, head);
                if (success) {
                    isInsert = false;
                }
            } else {
                if (CommonFunctions.equalStrings(head.get_notes(), String.valueOf(iiNote.getText()))
                        && CommonFunctions.equalStrings(head.get_headLink(), String.valueOf(iiHeadLink.getText()))) {
                    success = true;
                } else {
                    head.set_notes(iiNote.getText() != null ? iiNote.getText().toString() : "");
                    head.set_headLink(iiHeadLink.getText() != null ? iiHeadLink.getText().toString() : null);

                    // Success means that updateHead reported more than zero affected rows.
                    if (db.updateHead(head) > 0) {
                        success = true;
                    }
                }
            }
            if (success) {
                Intent orderDocPositionList = new Intent(getActivity(), CashInOutPriceInput.class);
                orderDocPositionList.putExtra("DOCINFO", docInfo);
                orderDocPositionList.putExtra("HEAD", head);
                // Request code 5 is the one onActivityResult handles to take back the updated head
                // and docInfo.
                startActivityForResult(orderDocPositionList, 5);
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.cash_in_out_doc_add_info_general_error), Toast.LENGTH_SHORT).show();
            }
        }

        // Call class to choose customer and start the activity.
        private void btnCustSearchOnClick() {
            // A tap can come before onActivityCreated creates db, so db is created here on demand.
            if (db == null) {
                db = new DbComm(getActivity());
            }
            // The customer can be changed only while isDocumentEmpty returns true for this head;
            // otherwise a toast explains that it cannot be changed.
            if (db.isDocumentEmpty(head, getActivity())) {
                Intent intent = new Intent(getActivity(), SearchCustomer.class);
                intent.putExtra("DOCINFO", docInfo);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_CUSTOMER);
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(),
                        getString(R.string.cash_in_out_doc_add_info_customer_change), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == IFC.ACTIVITY_RESULT.GET_CUSTOMER) {

                if (resultCode == RESULT_OK) {
                    // The chosen customer is shown, stored on head and written at once with
                    // updateHead, not at the next continue.
                    Customer customer = (Customer) data.getExtras().getSerializable("CUSTOMER");
                    if (customer != null) {
                        iiCustomer.setCode(customer.get_code());
                        iiCustomer.setText(String.format("%s\n%s", customer.get_name_full().trim(),
                                CommonFunctions.getReadableAddress(customer).trim()));
                        head.set_customer(customer);
                        db.updateHead(head);
                    }
                }
            } else if (requestCode == 5) {
                if (resultCode == RESULT_OK) {
                    if (data.getExtras() != null) {
                        // The next screen returns its own DOCINFO and HEAD, which replace the
                        // fragment's copies and refill the controls.
                        docInfo = (DocInfo) data.getExtras().getSerializable("DOCINFO");
                        head = (Head) data.getExtras().getSerializable("HEAD");
                        fillControlsWithHeadValues(head, docInfo);
                    }
                }
            }
        }

        public void reopenDocument() {
            // The status is set to ACTIVE before the update. Exactly one updated row rebuilds the
            // fragment so the fields are usable again. Any other count restores the previous
            // status, so the in-memory head matches the stored one.
            int previousStatus = head.get_status();
            head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
            if (db.updateHead(head) == 1) {
                if (getActivity() != null) {
                    ((CashInOutDocAddInfo) getActivity()).recreateFragment(this);
                }
            } else {
                head.set_status(previousStatus);
            }
        }

        public void showDocumentInfo() {
            // The detail lines come from CommonFunctions.showDocumentInfo and reach
            // ViewDocumentInfo as the "DETAILS" string list. db is created on demand because the
            // menu can be used before onActivityCreated.
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);
            if (db == null) {
                db = new DbComm(getActivity());
            }
            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, null);
            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);
        }

        public void showCustomerDetails() {
            // Details open only for a selected customer; otherwise a toast says that none is
            // selected.
            if (head.get_customer() != null) {
                Intent intent = new Intent(getActivity(), CustomerDetails.class);
                intent.putExtra("CUSTOMER", head.get_customer());
                intent.putExtra("DOCINFO", docInfo);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.document_add_info_customer_info_no_customer_selected), Toast.LENGTH_LONG).show();
            }
        }

    }

}
