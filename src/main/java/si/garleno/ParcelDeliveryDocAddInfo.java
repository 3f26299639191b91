/*
 * Runs the screen where a parcel-delivery document's header is created or reopened before the user
 * moves on to its positions. The activity hosts one retained fragment under a fixed tag, and every
 * menu action, the barcode-scanner hook and the continue step look that fragment up by that tag
 * and call into it. The fragment takes its Head and DocInfo from the launching intent. If no Head
 * arrives, it builds a new one from database numbering, default warehouse and customer settings.
 * Saving either inserts or updates the head, then opens the position list for a result, and the
 * head and DocInfo returned from there replace the fragment's copies.
 */
package si.garleno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import si.garleno.domain.Warehouse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;

@SuppressWarnings("ALL")
public class ParcelDeliveryDocAddInfo extends AppCompatActivity {

    /**
     * Collects characters typed by a hardware scanner between ENTER presses; it is emptied only
     * after a fragment has received the scan.
     */
    public String _scannBuffer = "";
    /**
     * Remembers whether the last ENTER key-down was taken as a scan terminator, so the matching
     * key-up can be swallowed too.
     */
    private boolean _enterDownConsumed = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Scanner capture only happens while the shared hook flag is on; otherwise every key event
        // goes straight to the default dispatch.
        if (IFC.scanDispatchHookEnabled)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // ENTER closes a scan only when something was buffered. For example, key-downs
                    // for 'A', 'B', '1' and then ENTER deliver "AB1" to the fragment. An ENTER
                    // with an empty buffer is passed on normally and leaves the flag false, so its
                    // key-up is not swallowed either.
                    _enterDownConsumed = !_scannBuffer.isEmpty();
                    if (!_scannBuffer.isEmpty()) {

                        ParcelDeliveryDocAddInfo.PlaceholderFragment fragment = (ParcelDeliveryDocAddInfo.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PARCEL_DELIVERY_DOC_ADD_INFO");

                        // If the tagged fragment is not found, the buffer is kept and the ENTER is
                        // still consumed, so the next ENTER retries with the same text plus
                        // anything typed since.
                        if (fragment != null) {
                            fragment.barcodeScannerFired(_scannBuffer);
                            _scannBuffer = "";
                        }
                        return true;
                    }
                } else {
                    // Keys with no printable character, such as shift or arrows, give 0 and are
                    // not buffered. Printable key-downs are buffered and still fall through to the
                    // default dispatch below.
                    if (event.getUnicodeChar(event.getMetaState()) != 0)
                        _scannBuffer += String.valueOf((char) event.getUnicodeChar(event.getMetaState()));
                }
            }
            else if (event.getAction() == KeyEvent.ACTION_UP) {
                // ENTER key-up is consumed only when its key-down was consumed, so no view receives
                // the release of a scan terminator.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && _enterDownConsumed)
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // The language-wrapped context has to be handed to the superclass here, because resources
        // resolved later use this base context.
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);

        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_delivery_doc_add_info);
        GarlenoToolbar toolbar = (GarlenoToolbar)findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.parcel_delivery_doc_add_info);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // On recreation the fragment manager restores the existing tagged fragment, so a new one
        // is added only on a fresh start; otherwise two fragments would share the tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "PARCEL_DELIVERY_DOC_ADD_INFO").commit();
        }

        // Keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Detaching and attaching the same instance rebuilds its views while keeping its fields.
     * Because head is non-null, onCreateView then keeps it instead of rereading the intent, and
     * onActivityCreated refills the controls from it. With no instance, a new fragment replaces
     * the container under the same tag.
     */
    private void recreateFragment(PlaceholderFragment oldFrag) {

        if (oldFrag != null)
        {
            getSupportFragmentManager().beginTransaction()
                    .detach(oldFrag)
                    .attach(oldFrag)
                    .commit();
        }
        else
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new ParcelDeliveryDocAddInfo.PlaceholderFragment(),"PARCEL_DELIVERY_DOC_ADD_INFO")
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.parcel_delivery_doc_add_info, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        ParcelDeliveryDocAddInfo.PlaceholderFragment fragment = (ParcelDeliveryDocAddInfo.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PARCEL_DELIVERY_DOC_ADD_INFO");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // This first if/else chain is separate from the one below, so forward and navigation items
        // also reach the final super call.
        if (id == R.id.action_forward)
            continueToPositions();
        else if (id == R.id.action_navigation)
        {
            ParcelDeliveryDocAddInfo.PlaceholderFragment fragment = (ParcelDeliveryDocAddInfo.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PARCEL_DELIVERY_DOC_ADD_INFO");
            if (fragment != null)
                CommonFunctions.ShowAlertDialogNavigationToCustomerAddress(this, fragment.head.get_customer());
        }

        // Home is handled like the back button and reports the item as consumed.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        else if (id == R.id.action_about)
        {
            ParcelDeliveryDocAddInfo.PlaceholderFragment fragment = (ParcelDeliveryDocAddInfo.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PARCEL_DELIVERY_DOC_ADD_INFO");
            fragment.showDocumentInfo();
            return true;
        }

        else if (id == R.id.action_reopen_document)
        {
            ParcelDeliveryDocAddInfo.PlaceholderFragment fragment = (ParcelDeliveryDocAddInfo.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PARCEL_DELIVERY_DOC_ADD_INFO");
            if (fragment != null)
            {
                // Only a closed document whose type allows changes after closing (setting value 1)
                // is reopened. Every other status gets an explanatory dialog instead, and a status
                // outside these four does nothing.
                if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.CLOSED && fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.DOCUMENT_CHANGES_AFTER_CLOSING, fragment.docInfo).getIValue() == 1)
                    fragment.reopenDocument();
                else if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.CLOSED)
                    CommonFunctions.ShowAlertDialogWithMessage(this, IFC.SOUND_TYPES.NOTIFICATION, R.string.doc_add_info_reopen_document_not_enabled);
                else if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.ACTIVE)
                    CommonFunctions.ShowAlertDialogWithMessage(this, IFC.SOUND_TYPES.NOTIFICATION, R.string.doc_add_info_reopen_document_document_is_active);
                else if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.SENT)
                    CommonFunctions.ShowAlertDialogWithMessage(this, IFC.SOUND_TYPES.NOTIFICATION, R.string.doc_add_info_reopen_document_document_already_sent);
            }
        }

        else if (id == R.id.action_customer_contacts)
        {
            ParcelDeliveryDocAddInfo.PlaceholderFragment fragment = (ParcelDeliveryDocAddInfo.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PARCEL_DELIVERY_DOC_ADD_INFO");
            if (fragment != null)
                fragment.showCustomerDetails();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Used by both the forward menu item and the continue button. It saves the header and opens
     * the positions only once the status and GPS checks pass.
     */
    public void continueToPositions()
    {
        ParcelDeliveryDocAddInfo.PlaceholderFragment fragment = (ParcelDeliveryDocAddInfo.PlaceholderFragment)getSupportFragmentManager().findFragmentByTag("PARCEL_DELIVERY_DOC_ADD_INFO");

        if (fragment != null)
        {
            // The status is reloaded from the database first, so a document closed elsewhere is
            // not treated by its stale in-memory status.
            fragment.head.set_status(fragment.db.getHeadStatus(fragment.head));

            // Editable documents (status 1 or below) need a GPS fix before saving. If there is
            // none, saving happens only when turning GPS on reports success; otherwise the user
            // stays on this screen.
            if (fragment.head.get_status() <= 1) {
                if (fragment.db.checkHeadForGPSFix(fragment.head, fragment.docInfo, null, fragment.getActivity()))
                    fragment.saveHeadData();
                else {
                    if (CommonFunctions.turnGPSOn(this, fragment.db, fragment.docInfo, fragment.head))
                        fragment.saveHeadData();
                }

            } else {
                // Documents above status 1 skip the GPS requirement and go straight to the save
                // and open step.
                fragment.saveHeadData();
            }
        }
    }

    @Override
    public void finish() {
        // The GPS service is kept in a shared static intent, so leaving this screen stops it
        // whichever path started it.
        if (IFC.intentGPS != null)
            stopService(IFC.intentGPS);
        super.finish();
    }

    // ===============================================================================================================
    // =================================================== FRAGMENT ===================================================
    // ===============================================================================================================
    public static class PlaceholderFragment extends Fragment {

        /**
         * Package-visible so the activity can read settings and status through it. It is created
         * in onActivityCreated and created on demand by the search and info actions.
         */
        DbComm db;
        private DocInfo docInfo;
        /**
         * Header being edited. It stays null until it is taken from the intent or built in
         * onActivityCreated, and is replaced by the copy returned from the position list.
         */
        private Head head;
        /**
         * Becomes true once a head exists when the view is rebuilt, which stops the intent extras
         * from overwriting the retained head.
         */
        private Boolean isCustomerSelected = false;

        private CustomItemInfoView iiCustomer;
        private CustomItemInfoView iiNote;

        private Button btnCancel;
        private Button btnContinue;

        private MultiInput multiInput;

        /**
         * True only for a head built here that has not yet been inserted; a successful insert
         * clears it, so later saves update instead.
         */
        private Boolean isInsert = false;

        public PlaceholderFragment() { }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The retained instance keeps head, docInfo and isInsert across configuration changes,
            // which the head check in onCreateView relies on.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_parcel_delivery_doc_add_info, container, false);

            // A non-null head here means the view is being rebuilt for the same instance, after a
            // rotation or recreateFragment.
            if (head != null)
                isCustomerSelected = true;

            if (!isCustomerSelected) {
                head = null;

                if (getActivity() != null) {
                    // Without a HEAD extra, head stays null, and onActivityCreated then starts a
                    // new document. DOCINFO is expected in both cases.
                    Bundle bundle = getActivity().getIntent().getExtras();
                    if (bundle != null) {
                        head = (Head) bundle.getSerializable("HEAD");
                        docInfo = (DocInfo) bundle.getSerializable("DOCINFO");
                    }
                }
            }

            // show doc title in top toolbar
            if (getActivity() != null && docInfo != null)
            {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null)
                {
                    GarlenoToolbar toolbar = (GarlenoToolbar)getActivity().findViewById(R.id.top_toolbar);
                    toolbar.setTitle((TextView)getActivity().findViewById(R.id.toolbar_title), String.valueOf(docInfo.get_docTitle()));
                }
            }
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            iiCustomer     = view.findViewById(R.id.parcel_delivery_doc_add_info_ii_document_customer);
            iiNote         = view.findViewById(R.id.parcel_delivery_doc_add_info_note);

            btnCancel      = view.findViewById(R.id.add_info_position_details_btn_cancel);
            btnContinue    = view.findViewById(R.id.add_info_position_details_btn_close);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // A new DbComm is created each time the fragment is attached to an activity, replacing
            // any one created on demand.
            db = new DbComm(getActivity());

            if (head != null) {

                // The ERP document id from DocInfo takes precedence over whatever the passed head
                // carried.
                if (docInfo != null && docInfo.get_erpDocIdd() != null)
                    head.set_erpDocIdd(docInfo.get_erpDocIdd());

                fillControlsWithHeadValues(head, docInfo);

            } else {
                // A new header gets its local and ERP numbers and its head title from the
                // database, then identity fields from DocInfo, and starts as ACTIVE. Its customer
                // and notes are filled in later, by preselection, search, scan or save.
                head = new Head();
                head.set_nextId(db.getNextDocNumber(docInfo));
                head.set_nextErpId(db.getNextErpDocNumber(docInfo));
                head.set_head((db.getNewHead(docInfo, head.get_nextId())));
                head.set_erpDocIdd(docInfo.get_erpDocIdd());
                head.set_docType(docInfo.get_docType());
                head.set_firm(docInfo.get_firm());
                head.set_userIdx(docInfo.get_userIdx());
                head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);

                // show head title in toolbar subtitle, or a placeholder if head title is empty
                if (getActivity() != null && docInfo != null)
                {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null)
                    {
                        GarlenoToolbar toolbar = (GarlenoToolbar)getActivity().findViewById(R.id.top_toolbar);
                        toolbar.setSubtitle((TextView)getActivity().findViewById(R.id.toolbar_subtitle), (head.get_head() != null ? head.get_head() : getString(R.string.doc_add_info_toolbar_empty_head_title)));
                    }
                }

                // The default source warehouse is applied only when the settings lookup returns
                // one with a code; otherwise the source warehouse fields stay empty.
                Warehouse warehouse = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE, head, docInfo, getActivity());
                if (warehouse != null && warehouse.get_code() != null) {
                    head.set_sourceWarehouseCode(warehouse.get_code());
                    head.set_sourceWarehouseType(warehouse.get_type());
                    head.set_sourceWarehouseName(warehouse.get_nameFull());
                }

                // preselect first unvisited customer on route, otherwise default customer for user and document
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ROUTE_OBLIGATORY, docInfo).getIValue() == 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.JUMP_TO_NEXT_SUBJECT_ON_ROUTE, docInfo).getIValue() == 1) {
                    // The route comes from the stored "selected_route" preference. The first
                    // customer on it not yet visited is chosen; if all are visited, no customer is
                    // preselected.
                    List<Customer> tmpCustomer = db.getCustomerByRoute(null, CommonFunctions.PreferencesGetString(getActivity().getApplicationContext(), "selected_route", null), docInfo);
                    for (Customer curCustomer : tmpCustomer) {
                        if (!curCustomer.is_visited()) {
                            head.set_customer(curCustomer);
                            iiCustomer.setCode(curCustomer.get_code());
                            iiCustomer.setText(String.format("%s\n%s", curCustomer.get_name_full().trim(), CommonFunctions.getReadableAddress(curCustomer).trim()));
                            break;
                        }
                    }
                } else {

                    // Without the route settings, a customer configured for this user and document
                    // type is used when one exists; otherwise the field stays empty.
                    Customer customer = db.getCustomerForUserAndDocument(docInfo);
                    if (customer != null) {
                        head.set_customer(customer);
                        iiCustomer.setCode(customer.get_code());
                        iiCustomer.setText(String.format("%s\n%s", customer.get_name_full().trim(), CommonFunctions.getReadableAddress(customer).trim()));
                    }
                }

                // Set after all defaults so that the first save inserts this head rather than
                // updating it.
                isInsert = true;
            }

            // ITEM INFORMATION - SELECT CUSTOMER ======================================================================
            iiCustomer.setOnClickListener(v -> btnPdaiCustSearchOnClick());

            // show customer details
            iiCustomer.setOnActionClickedListener(this::showCustomerDetails);

            // The guard keeps a second input dialog from opening while one is showing. The hint
            // text is not passed in as an existing note.
            iiNote.setOnClickListener(view12 -> {
                if (multiInput == null || !multiInput.isShowing())
                {
                    String comment = "";
                    if (iiNote.getText() != null && !iiNote.isHintShown())
                        comment = iiNote.getText();

                    // Text entered in the dialog is cut to the head-notes column length before it
                    // is shown, so it fits when saved.
                    multiInput = new MultiInput(requireActivity(), getString(R.string.DocumentNoteHint), comment, IFC.COLUMN_LENGTH.HEAD_NOTES,
                            value -> iiNote.setText(CommonFunctions.substringString(value, IFC.COLUMN_LENGTH.HEAD_NOTES)));

                    multiInput.show();
                }
            });

            // BUTTON - CANCEL -------------------------------------------------------------------------------------------
            btnCancel.setOnClickListener(v -> requireActivity().onBackPressed());

            // BUTTON - CLOSE --------------------------------------------------------------------------------------------
            btnContinue.setOnClickListener(v -> ((ParcelDeliveryDocAddInfo)requireActivity()).continueToPositions());

            iiNote.setOnActionClickedListener(() -> {
                if (multiInput == null || !multiInput.isShowing()) {

                    if (iiNote.getText() != null && !iiNote.isHintShown())
                        iiNote.getText();

                    // The action button offers stored predefined notes. When the list is null or
                    // empty, nothing opens.
                    List<Notes> notes = db.getNotes(true);
                    if (notes != null && notes.size() > 0) {
                        multiInput = new MultiInput(requireActivity(),
                                getString(R.string.capture_signature_input_name_hint), notes, value -> {

                            // A chosen note is appended on a new line after any existing text;
                            // otherwise it becomes the whole text.
                            if (iiNote.getText() != null && !iiNote.getText().equals(""))
                                iiNote.setText(iiNote.getText() + "\n" + value);
                            else
                                iiNote.setText(value);
                        });
                        multiInput.show();
                    }
                }
            });
        }

        /**
         * Refreshes the subtitle, customer field and note field from a head, either the one passed
         * in or the one returned from the position list. The customer is shown only when its code
         * and full name are both present, so a partial customer leaves the field as it was.
         */
        private void fillControlsWithHeadValues(Head _head, DocInfo _docInfo) {
            if (_head != null) {

                // show head title in toolbar subtitle, or a placeholder if head title is empty
                if (getActivity() != null && docInfo != null) {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        GarlenoToolbar toolbar = (GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar);
                        toolbar.setSubtitle((TextView) getActivity().findViewById(R.id.toolbar_subtitle), (_head.get_head() != null ? _head.get_head() : getString(R.string.doc_add_info_toolbar_empty_head_title)));
                    }
                }

                if (_head.get_customer() != null && _head.get_customer().get_code() != null && _head.get_customer().get_name_full() != null) {
                    iiCustomer.setCode(_head.get_customer().get_code());
                    iiCustomer.setText(String.format("%s\n%s", _head.get_customer().get_name_full().trim(), CommonFunctions.getReadableAddress(_head.get_customer()).trim()));
                }

                iiNote.setText(_head.get_notes());

            }

        }

        /**
         * Handles a completed scan from the activity. The scanned text is looked up as a customer
         * code within the document's firm and, if found, becomes the head's customer. Scans are
         * ignored once the document is past status 1.
         */
        public void barcodeScannerFired(String buffer) {

            if (!isDocumentChangesAllowed())
                return;

            if (buffer == null || buffer.isEmpty())
                return;

            // This only sets the customer in memory. It is written when the head is saved, unlike
            // a selection from the search screen, which also updates the head.
            Customer customer = db.getCustomer(buffer, docInfo.get_firm(), IFC.TYPES.INFRASTRUCTURE.CUSTOMER);

            if (customer != null) {
                head.set_customer(customer);
                iiCustomer.setCode(customer.get_code());
                iiCustomer.setText(String.format("%s\n%s", customer.get_name_full().trim(), CommonFunctions.getReadableAddress(customer).trim()));
            } else
                CommonFunctions.ShowAlertDialogCustomerDoesNotExists(getActivity(), buffer);
        }

        private boolean isDocumentChangesAllowed() {

            // changes are allowed only while the document status is unknown or at most 1
            if (head.get_status() == null || head.get_status() <= 1) {
                return true;
            }

            return false;
        }
        @Override
        public void onResume() {
            super.onResume();

            // A null status is treated as editable. Anything above 1 locks the customer and note
            // fields, and the options menu is redrawn for the current state.
            if (head.get_status() != null && head.get_status() > 1)
                disableDocumentChanges();

            getActivity().invalidateOptionsMenu();
        }

        /**
         * Only the customer and note fields are locked; the continue and cancel buttons stay
         * active, so a locked document can still be opened for viewing.
         */
        private void disableDocumentChanges() {
            iiCustomer.setEnabled(false);
            iiNote.setEnabled(false);
        }
        private void enableDocumentChanges() {
            iiCustomer.setEnabled(true);
            iiNote.setEnabled(true);
        }

        protected void saveHeadData() {
            boolean success = false;
            String error = "";

            // Insert path. A customer is required; without one the user is warned, any running GPS
            // service is stopped and nothing is saved.
            if (isInsert) {

                // Check if selected customer
                if ( head.get_customer() == null ) {
                    Toast.makeText(getActivity(), getString(R.string.parcel_delivery_doc_add_info_select_customer), Toast.LENGTH_LONG).show();

                    if (IFC.intentGPS != null)
                        getActivity().stopService(IFC.intentGPS);
                    return;
                }

                // The note, creation time, user, status and the DocInfo value for dt2_idd are set
                // just before insert, so the stored values reflect the moment of saving.
                head.set_notes(iiNote.getText() != null ? iiNote.getText() : "");
                head.set_dTCreation(new Date());
                head.set_userIdx(docInfo.get_userIdx());
                head.set_dTAdd1(null);
                head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);

                head.set_dt2_idd(docInfo.get_dt2Idd());

                success = db.insertNewHead(docInfo, head);

                if (success) {
                    isInsert = false;
                }
            } else {
                // Update path. The database is written only when the note text differs. For
                // example, stored "x" and field "x" count as success without a write, while stored
                // "x" and field "y" need updateHead to report at least one changed row.
                if (!(head.get_notes().equals(String.valueOf(iiNote.getText())))) {

                    head.set_notes(iiNote.getText() != null ? iiNote.getText() : "");
                    int updateHeadResult = db.updateHead(head);
                    if (updateHeadResult > 0) {
                        success = true;
                    } else {
                        success = false;
                    }

                } else {
                    success = true;
                }
            }

            // On success the position list opens for a result, carrying the current DocInfo and
            // head; its returned copies are applied in onActivityResult.
            if (success)
            {
                Intent positionList = new Intent(getActivity(), ParcelDeliveryDocPositionList.class);
                positionList.putExtra("DOCINFO", docInfo);
                positionList.putExtra("HEAD", head);
                startActivityForResult(positionList, IFC.ACTIVITY_RESULT.PARCEL_DELIVERY_DOC_POSITION_LIST);
            }
            else {
                Toast.makeText(getActivity(), getString(R.string.parcel_delivery_doc_add_info_general_error)+error, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Customer search opens only while the database reports the document as empty; otherwise
         * the user is told the customer cannot be changed.
         */
        private void btnPdaiCustSearchOnClick() {

            if(this.db == null)
                this.db = new DbComm(this.getActivity());

            if(db.isDocumentEmpty(head, getActivity())) {
                Intent i = new Intent(getActivity(), SearchCustomer.class);
                i.putExtra("DOCINFO", this.docInfo);
                startActivityForResult(i, IFC.ACTIVITY_RESULT.GET_CUSTOMER);
            } else {
                if(getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.parcel_delivery_doc_add_info_customer_change), Toast.LENGTH_LONG).show();
                }
            }
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            /*SELECT CUSTOMER REQUEST*/
            if(requestCode == IFC.ACTIVITY_RESULT.GET_CUSTOMER)
            {
                // A result without RESULT_OK, such as a cancelled search, leaves the current
                // customer unchanged.
                if (resultCode == getActivity().RESULT_OK) {
                    Customer customer = (Customer) data.getExtras().getSerializable("CUSTOMER");

                    if (customer != null) {
                        iiCustomer.setCode(customer.get_code());
                        iiCustomer.setText(String.format("%s\n%s", customer.get_name_full().trim(), CommonFunctions.getReadableAddress(customer).trim()));
                        head.set_customer(customer);
                        // Credit policy status is derived from the customer's blocked flag: 1 when
                        // blocked, 0 otherwise.
                        head.set_creditPolicyStatus(customer.is_blocked() ? 1 : 0);

                        // Unlike a scanned customer, a searched customer is written to the head
                        // row straight away.
                        db.updateHead(head);
                    }
                }
            }
            else if (requestCode == IFC.ACTIVITY_RESULT.PARCEL_DELIVERY_DOC_POSITION_LIST)
            {
                if (resultCode == getActivity().RESULT_OK && data.getExtras() != null)
                {
                    // The position list may have changed the document, so both objects are
                    // replaced and the controls refreshed from them.
                    DocInfo refreshedDocInfo = (DocInfo)data.getExtras().getSerializable("DOCINFO");
                    this.docInfo = refreshedDocInfo;

                    head = (Head) data.getExtras().getSerializable("HEAD");
                    fillControlsWithHeadValues(head, docInfo);
                }
            }

        }

        public void reopenDocument()
        {
            // The previous status is kept so the in-memory head can be restored if the database
            // update fails.
            int mCurStatus = head.get_status();
            head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);

            int updateHeadResult = db.updateHead(head);
            // Exactly one updated row counts as success. Recreating the fragment then redraws it
            // and the options menu from the now ACTIVE head.
            if (updateHeadResult == 1) {
                // reload fragment
                if (getActivity() != null)
                {
                    ((ParcelDeliveryDocAddInfo)getActivity()).recreateFragment(this);
                }
            } else {
                // On failure the original status is restored, for example CLOSED again, so the
                // screen stays consistent with the database.
                head.set_status(mCurStatus);
            }
        }
        public void showDocumentInfo() {
            Intent viewDocInfo = new Intent(getActivity(), ViewDocumentInfo.class);
            // The menu can call this before the fragment is attached, so the database helper is
            // created here if it is missing.
            if (db == null)
                db = new DbComm(getActivity());

            ArrayList<String> data = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, null);

            viewDocInfo.putStringArrayListExtra("DETAILS", data);
            startActivity(viewDocInfo);
        }

        /**
         * Opens customer details for the head's current customer, or shows a toast when none is
         * selected yet.
         */
        public void showCustomerDetails() {
            if (head.get_customer() != null) {
                Intent customerDetails = new Intent(getActivity(), CustomerDetails.class);
                customerDetails.putExtra("CUSTOMER", head.get_customer());
                customerDetails.putExtra("DOCINFO", docInfo);
                startActivity(customerDetails);
            }
            else {
                Toast.makeText(getActivity(), getString(R.string.document_add_info_customer_info_no_customer_selected), Toast.LENGTH_LONG).show();
            }
        }
    }
}
