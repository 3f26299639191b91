/*
 * Shows and edits the counted positions of one warehouse inventory document. The activity owns the
 * toolbar menu, key-event barcode capture, broadcast receivers and activity-result routing. A
 * retained fragment, found by the tag WAREHOUSE_INVENTORY_DOC_POSITION, holds the head, document
 * info, phase flags, database helpers and position adapter, and the activity reads and writes
 * those fields directly. Scans from the key buffer, BarcodeScanService or a scan activity all
 * reach barcodeScannerFired, which resolves a product and opens amount, LOT or serial input.
 * Printing, closing, balance documents and sending depend on the inventory phase worked out when
 * the data loads.
 */
package si.garleno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import si.garleno.adapter.WarehouseInventoryPositionAdapter;
import si.garleno.barcodeparsers.GS1Parser;
import si.garleno.database.DbComm;
import si.garleno.database.DbCommCustomerContact;
import si.garleno.database.DbCommWarehouseInventory;
import si.garleno.domain.Customer;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.GS1;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.PrintParams;
import si.garleno.domain.PrintTemplates;
import si.garleno.domain.PrinterInfo;
import si.garleno.domain.Product;
import si.garleno.domain.Stock;
import si.garleno.domain.User;
import si.garleno.domain.WSPickingOrder.GS1EAN13WeightPriceQuantity;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.pricelist.PriceList;
import si.garleno.pricelist.PriceListIncomeParams;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultipleCustomerContactSender;
import si.garleno.supportclasses.MultipleDocumentSender;
import si.garleno.supportclasses.PrintTemplateDialogSupport;
import si.garleno.supportclasses.Utils;

/**
 * Hosts the position fragment and turns menu choices, scanner input, activity results and
 * broadcasts into calls on it. Every handler fetches the fragment by the tag used in onCreate and
 * reaches into its fields (head, docInfo, currInvPhase, firstPhase, secondPhase, mPositionAdapter,
 * db). Those fields are filled in stages: head and docInfo in the fragment's onCreate, db and
 * dbWarInv in onActivityCreated, and the adapter only after the first list load. Handlers that run
 * earlier meet those gaps.
 */
public class WarehouseInventoryDocPositionList extends AppCompatActivity {

    //barcode scan variables
    public String _scanBuffer = "";
    /**
     * Menu last handed to onPrepareOptionsMenu; the send-completion receiver passes it to
     * disableMenu so the send and add items follow the refreshed head status.
     */
    public Menu mainMenu;
    public AlertDialog adAddNewProduct;
    /**
     * Context as it arrived in attachBaseContext, before the language wrapper was applied. It is
     * static, so it is shared by every instance and readable from the static fragment class, which
     * hands it to the direct-print call in sendToPrinting.
     */
    static Context originalContext;

    /**
     * Assembles codes from a keyboard-wedge scanner while IFC.scanDispatchHookEnabled is set, and
     * delivers the buffer to the fragment when Enter is released. Key-down events add one
     * printable character each. An ACTION_MULTIPLE event whose unicode char is 0 carries a whole
     * string in getCharacters. An event is consumed (true) only when a buffer was delivered; every
     * other event goes on to the superclass, so typing into edit fields keeps working.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getUnicodeChar(event.getMetaState()) == 0)) {
                    // enter and non-printable keys are not buffered
                } else {
                    // getUnicodeChar is given the current meta state, so Shift is applied and a
                    // scanner that sends shifted keys puts upper-case letters into the buffer
                    // rather than lower-case ones.
                    _scanBuffer = _scanBuffer.concat(String.valueOf((char)event.getUnicodeChar(event.getMetaState())));
                }
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Delivery waits for key up; the Enter key-down was already left out of the buffer
                // above. An Enter with an empty buffer falls through to normal key handling, for
                // example to move focus in a dialog.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !_scanBuffer.isEmpty()) {
                    // If the fragment cannot be found yet, the buffer is neither delivered nor
                    // cleared, so its characters stay and are sent together with the next code
                    // once an Enter finds the fragment.
                    PlaceholderFragment sw = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
                    if (sw != null) {
                        sw.barcodeScannerFired(_scanBuffer);
                        _scanBuffer = "";
                        return true;
                    }
                }
            }

            // Some scanners send the whole code as a single ACTION_MULTIPLE event. For those, the
            // text comes from getCharacters rather than from individual key codes, and Enter
            // inside such an event is left to the key-up branch.
            if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // enter is handled on key up
                } else {
                    if (event.getUnicodeChar(event.getMetaState()) == 0) {
                        // Example: characters "12345\r\n" (length 7) are cut to "12345" by
                        // dropping the last two, and "12345\r" is cut by one. Text with no
                        // trailing carriage return does not replace _scanBuffer, so whatever the
                        // buffer already held is what is delivered if it is not empty.
                        if (event.getCharacters().endsWith("\r\n")) {
                            _scanBuffer = event.getCharacters().substring(0, event.getCharacters().length() - 2);
                        } else if (event.getCharacters().endsWith("\r")) {
                            _scanBuffer = event.getCharacters().substring(0, event.getCharacters().length() - 1);
                        }
                        if (!_scanBuffer.isEmpty()) {
                            PlaceholderFragment sw = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
                            if (sw != null) {
                                sw.barcodeScannerFired(_scanBuffer);
                                _scanBuffer = "";
                                return true;
                            }
                        }
                    } else {
                        // An ACTION_MULTIPLE event that does carry a printable unicode char adds
                        // just that one character, in the same way a key-down does.
                        _scanBuffer = _scanBuffer.concat(String.valueOf((char) (event.getUnicodeChar(event.getMetaState()))));
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Stores the unwrapped context, then installs the language-wrapped one as the base, so
     * resources and getString in this activity resolve in the language chosen by CommonFunctions.
     * MultiDex.install runs before super.attachBaseContext is called.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        originalContext = newBase;
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_inventory_position_list);
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.warehouse_inventory_doc_position_list);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the retained fragment under the same tag, and adding a second one would leave
        // two fragments answering to one tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "WAREHOUSE_INVENTORY_DOC_POSITION")
                    .commit();
        }

        // One receiver object is registered for both the LotChange and SerialChange local
        // broadcasts. The single LocalBroadcastManager.unregisterReceiver call in onDestroy
        // removes it for both filters at once.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("si.GARLENO.LotChange"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("si.GARLENO.SerialChange"));

        // Keeps the soft keyboard hidden while the position list is shown. The amount dialog sets
        // its own window to always show the keyboard, so this setting does not reach the typing
        // there.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Hands the filter item to the fragment and sets the one-scan check mark from the saved
     * one_scan_one_piece preference, default false, so the menu shows the stored choice after a
     * restart.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.warehouse_inventory_doc_position_list, menu);
        PlaceholderFragment sw = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
        MenuItem item_filter = menu.findItem(R.id.action_filter);
        if (sw!=null && item_filter!=null){
            sw.menuItemFilter = item_filter;
        }
        MenuItem item = menu.findItem(R.id.action_one_scan);
        boolean oneScanOnePiece = CommonFunctions.PreferencesGetBoolean(this, "one_scan_one_piece", false);
        item.setChecked(oneScanOnePiece);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is about to be shown. For a closed document (status 2 or higher)
        // it reapplies the fragment's enable and visibility rules. The head null check covers the
        // moment before the fragment has read its document from the intent.
        mainMenu = menu;
        PlaceholderFragment sw = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
        if (sw != null && sw.head!= null && sw.isDocumentClosed()){
            sw.disableMenu(mainMenu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_about) {
            PlaceholderFragment pl = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
            if (pl != null) pl.showDocumentInfo();
        } else if (id == R.id.action_wh_inv_add) {
            PlaceholderFragment pl = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
            // The product picker opens only while the head status is at most 1, the same limit
            // isDocumentChangeAllowed uses for editing positions.
            if (pl != null && pl.head.get_status() <= 1) {
                pl.selectProduct();
            }
        } else if (id == R.id.action_wh_scan) {
            Utils ut = new Utils(this);
            ut.startBarcodeScanning();
        } else if (id == R.id.action_filter){
            PlaceholderFragment pl = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
            if (pl != null){
                Intent warehouseServiceOptions = new Intent(this, WarehouseInventoryDocPositionListFilter.class);
                // The filter screen receives the fragment's current document info and head as
                // serializable extras under request code 20.
                warehouseServiceOptions.putExtra("DOCINFO", pl.docInfo);
                warehouseServiceOptions.putExtra("HEAD", pl.head);
                startActivityForResult(warehouseServiceOptions, 20);
            }
        } else if (id == R.id.action_wh_close) {
            PlaceholderFragment pl = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");

            // Closing follows a chain of checks. A closed document only gets a notice. A two-phase
            // inventory still in phase 1 is told to continue to phase 2. Otherwise, when both a
            // PREVZEM and an IZDAJA document are linked, closing is allowed only once balance
            // documents for this head exist. With no linked pair, closing goes straight to the
            // confirmation dialogs.
            if (pl.isDocumentClosed()) {
                CommonFunctions.ShowAlertDialogWithMessage(WarehouseInventoryDocPositionList.this, IFC.SOUND_TYPES.NOTIFICATION, R.string.warehouse_inventory_doc_position_list_action_close_document_document_is_closed);
            } else {
                // Example: firstPhase and secondPhase both true with currInvPhase 1 stops at this
                // message. currInvPhase 2 with firstPhase true, or either phase flag false,
                // reaches the linked-document checks below.
                if (pl.currInvPhase == 1 && pl.secondPhase) {
                    CommonFunctions.ShowAlertDialogWithMessage(WarehouseInventoryDocPositionList.this, IFC.SOUND_TYPES.NOTIFICATION, R.string.warehouse_inventory_doc_position_list_action_close_document_continue_to_phase_two);
                } else if ((pl.currInvPhase == 2 && pl.firstPhase) || (!pl.firstPhase) || (!pl.secondPhase)){

                    // Creates the fragment's DbComm when it has none yet, so the linked-document
                    // lookups below have a connection.
                    if (pl.db == null) pl.db = new DbComm(this);
                    String linkedPrevzemDoc = pl.db.getLinkedDocForInventory(pl.docInfo, IFC.TYPES.DOC_TYPES.PREVZEM);
                    String linkedIzdajaDoc = pl.db.getLinkedDocForInventory(pl.docInfo, IFC.TYPES.DOC_TYPES.IZDAJA);
                    if ((linkedPrevzemDoc != null && !linkedPrevzemDoc.isEmpty()) && (linkedIzdajaDoc != null && !linkedIzdajaDoc.isEmpty())) {
                        // Both DocInfo values are looked up for the user who owns the head, take
                        // the ERP id of the inventory document, and get product detail lookup
                        // override 0. createBalanceDocuments prepares diReturn and diIssue the
                        // same way.
                        pl.diReturn = new DocInfo();
                        pl.diReturn = pl.db.getDocInfoForUserAndERPDocIdd(pl.db.getUser(pl.head.get_userIdx()), linkedPrevzemDoc);
                        pl.diReturn.set_ERPId(pl.docInfo.get_ERPId());
                        pl.diReturn.set_overrideProductDetailLookup(0);

                        pl.diIssue = new DocInfo();
                        pl.diIssue = pl.db.getDocInfoForUserAndERPDocIdd(pl.db.getUser(pl.head.get_userIdx()), linkedIzdajaDoc);
                        pl.diIssue.set_ERPId(pl.docInfo.get_ERPId());
                        pl.diIssue.set_overrideProductDetailLookup(0);
                        // Balance documents are looked up by the inventory head number, the return
                        // and issue document types, and the head's firm.
                        if (pl.db.checkIfInventoryBalanceDocumentsExists(pl.head.get_head(), pl.diReturn.get_docType(), pl.diIssue.get_docType(), pl.head.get_firm())) {
                            closeDccument();
                        } else {
                            CommonFunctions.ShowAlertDialogWithMessage(WarehouseInventoryDocPositionList.this, IFC.SOUND_TYPES.NOTIFICATION, R.string.warehouse_inventory_doc_position_list_action_close_document_must_create_balance_documents);
                        }
                    } else {
                        closeDccument();
                    }
                }
            }
        } else if (id == R.id.action_wh_create_balance_docs){
            PlaceholderFragment pl = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
            if (pl != null){
                pl.createBalanceDocuments();
            }
        } else if (id == R.id.action_wh_send) {
            final PlaceholderFragment pl = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
            // Sending is offered only for a closed head. The unsent documents are loaded in the
            // background. The send dialog appears only when none of them still has a status below
            // 2; otherwise the user is warned and can list the unsent heads.
            if (pl.head.get_status() == IFC.DOCUMENT_STATUS.CLOSED) {
                try {
                    AsyncGetUnsentDocuments task = new AsyncGetUnsentDocuments(new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            if (output != null) {
                                DbComm db = new DbComm(WarehouseInventoryDocPositionList.this);
                                final LinkedList<Document> documents = (LinkedList<Document>) output;
                                String stillActiveDocuments = "";
                                // The readable list of all unsent heads is built before any dialog
                                // opens, so the show-active-documents button can display it.
                                List<String> allUnsent = db.getAllUnsentHeadsHumanReadable_v2(null, WarehouseInventoryDocPositionList.this, null);

                                if (documents != null) {
                                    if (documents.size() > 0) {
                                        for (Document tempDoc : documents) {
                                            // Status below 2 means the document is not closed, the
                                            // same threshold isDocumentClosed uses. The head
                                            // numbers of such documents are joined with commas.
                                            if (tempDoc.get_head().get_status() < 2){
                                                stillActiveDocuments = stillActiveDocuments.concat(tempDoc.get_head().get_head() + ",");
                                            }
                                        }

                                        // Example: heads A and B build "A,B," which is cut to
                                        // "A,B". The string is only tested for emptiness below, so
                                        // its exact form does not reach the user.
                                        if (stillActiveDocuments.endsWith(",")){
                                            stillActiveDocuments = stillActiveDocuments.substring(0, stillActiveDocuments.length()-1);
                                        }

                                        if (stillActiveDocuments.isEmpty()) {
                                            CommonFunctions.playDeviceSound(WarehouseInventoryDocPositionList.this, IFC.SOUND_TYPES.NOTIFICATION);
                                            final AlertDialog.Builder alertSend = new AlertDialog.Builder(WarehouseInventoryDocPositionList.this);
                                            alertSend.setTitle(getString(R.string.warehouse_inventory_doc_position_list_send_all_title));
                                            alertSend.setMessage(getString(R.string.warehouse_inventory_doc_position_list_send_all_message));
                                            alertSend.setPositiveButton(getString(R.string.action_send_all), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    //Register for broadcast
                                                    registerReceiver(onComplete, new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));

                                                    if (documents.size() > 0) {
                                                        // The whole list goes to MultipleDocumentSender.
                                                        // onComplete expects a DocumentsSentSuccessfuly
                                                        // broadcast carrying the sent and total counts, the
                                                        // error text and any rejected documents.
                                                        MultipleDocumentSender docSender = new MultipleDocumentSender(WarehouseInventoryDocPositionList.this);
                                                        docSender.execute(documents);
                                                    } else {
                                                        Toast.makeText(WarehouseInventoryDocPositionList.this, getString(R.string.warehouse_inventory_doc_position_list_no_unsent), Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                            alertSend.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Harmless to cancel,do nothing!
                                                }
                                            });
                                            alertSend.show();
                                        } else {
                                            CommonFunctions.playDeviceSound(WarehouseInventoryDocPositionList.this, IFC.SOUND_TYPES.NOTIFICATION);
                                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(WarehouseInventoryDocPositionList.this)
                                                    .setTitle(getString(R.string.attention))
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .setMessage(getString(R.string.warehouse_inventory_doc_position_list_unclosed_documents_prevents_sending_message))
                                                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            /* IT DO NOTHING!!!*/
                                                        }
                                                    })
                                                    .setPositiveButton(getString(R.string.warehouse_inventory_doc_position_list_show_active_documents), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            if (WarehouseInventoryDocPositionList.this != null){
                                                                try {
                                                                    AlertDialog.Builder alertDocuments = new AlertDialog.Builder(WarehouseInventoryDocPositionList.this);
                                                                    alertDocuments.setTitle(getString(R.string.warehouse_inventory_doc_position_list_close_active_docs));
                                                                    alertDocuments.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            /* IT DO NOTHING!!!*/
                                                                        }
                                                                    });

                                                                    // Each dialog row is one entry from
                                                                    // getAllUnsentHeadsHumanReadable_v2, shown with the
                                                                    // documents_list row layout; the adapter has no
                                                                    // click listener.
                                                                    ArrayAdapter<String> arrayUnsent = new ArrayAdapter<String>(WarehouseInventoryDocPositionList.this,R.layout.documents_list, allUnsent);
                                                                    alertDocuments.setAdapter(arrayUnsent, null);
                                                                    alertDocuments.show();

                                                                }
                                                                catch (Exception exNapaka) {
                                                                    CommonFunctions.crashlyticsLog(exNapaka, "onOptionsItemSelected");
                                                                    Log.e(WarehouseInventoryDocPositionList.this.getString(R.string.error_with_message), exNapaka.getMessage());
                                                                }
                                                            }
                                                        }
                                                    });
                                            alertBuilder.show();
                                        }
                                    }
                                } else {
                                    CommonFunctions.playDeviceSound(WarehouseInventoryDocPositionList.this, IFC.SOUND_TYPES.NOTIFICATION);
                                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(WarehouseInventoryDocPositionList.this)
                                            .setIcon(android.R.drawable.ic_dialog_info)
                                            .setMessage(getString(R.string.warehouse_inventory_doc_position_list_nothing_to_send_message))
                                            .setNeutralButton(getString(R.string.ok), null);
                                    alertBuilder.show();
                                }
                            }

                        }
                    }, pl.getView(), this);
                    task.execute();
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "onOptionsItemSelected");
                }

            } else {
                Toast.makeText(WarehouseInventoryDocPositionList.this, getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.action_one_scan){
            // Flips the one_scan_one_piece preference and its check mark. With it on, a scan that
            // would open the amount dialog adds one piece at once instead (see
            // callPositionAmountInput). This branch returns before the superclass is called.
            if(item.isChecked()){
                item.setChecked(false);
                CommonFunctions.PreferencesPutBoolean(this, "one_scan_one_piece", false);
            }else{
                item.setChecked(true);
                CommonFunctions.PreferencesPutBoolean(this, "one_scan_one_piece", true);
                Toast.makeText(this, "One scan - on piece preference enabled!", Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (id == R.id.action_wh_print_preview){
            try {
                PlaceholderFragment sw = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
                // Preview uses the same template choice as printing but the PREVIEW action, and
                // sendToPrinting stamps the last-print time only for PRINT, so a preview leaves
                // the phase logic untouched.
                sw.preparePrinting(IFC.PRINTING_ACTION.PREVIEW, sw.docInfo, sw.head);
            }
            catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "WarInvSendToPrintingPreview");
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.action_wh_print){
            try {
                final PlaceholderFragment sw = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
                // In phase 1 of a two-phase inventory the print item is labelled as the next cycle
                // (see disableMenu). After confirmation it prints, builds the print data (BDATA),
                // records the current time as last print, and moves the fragment to phase 2 if a
                // print time is stored.
                if (sw.firstPhase && sw.secondPhase && sw.currInvPhase == 1) {
                    CommonFunctions.playDeviceSound(this, IFC.SOUND_TYPES.NOTIFICATION);
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setTitle(getString(R.string.warehouse_inventory_doc_position_list_print_continue_with_phase_two_title));
                    alert.setMessage(getString(R.string.warehouse_inventory_doc_position_list_continue_with_phase_two_message));
                    alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            sw.preparePrinting(IFC.PRINTING_ACTION.PRINT, sw.docInfo, sw.head);
                            // BDATA is the variant that sendToPrinting builds without a template
                            // and without LOT and serial lists; its result is what gets stored as
                            // printed-document data.
                            sw.preparePrinting(IFC.PRINTING_ACTION.BDATA, sw.docInfo, sw.head);

                            if (WarehouseInventoryDocPositionList.this != null) {
                                DbComm db = new DbComm(WarehouseInventoryDocPositionList.this);

                                if (sw.head != null) {
                                    db.writeCurrentDtLastPrint(sw.head);
                                    sw.head.set_dTLastPrint(db.getDTLastPrint(sw.head));

                                    // The phase moves on only when the database now returns a
                                    // last-print time, so phase 2 is tied to a recorded print
                                    // rather than to the dialog click.
                                    if (sw.head.get_dTLastPrint() != null && sw.currInvPhase == 1) {
                                        sw.currInvPhase = 2;
                                    }

                                    if (sw.currInvPhase == 2) {
                                        sw.secondInventoryPhase();
                                    }
                                    sw.disableMenu(sw.mMainMenu);
                                }
                            }
                        }
                    });
                    alert.setNegativeButton(getString(R.string.cancel), null);

                    alert.show();
                } else if (!sw.firstPhase || !sw.secondPhase || sw.currInvPhase == 2) {
                    sw.preparePrinting(IFC.PRINTING_ACTION.PRINT, sw.docInfo, sw.head);
                    sw.mPositionAdapter.setInvPhaseChanged(sw.currInvPhase, sw.isDocumentChangeAllowed());
                }

            }
            catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "WarInvSendToPrintingPrint");
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.action_sound){
            // Flips the notification_status preference, default true, and swaps the icon to match.
            // The fragment's onCreateOptionsMenu restores icon and check state from this same key.
            if(CommonFunctions.PreferencesGetBoolean(getApplicationContext(), "notification_status", true)){
                CommonFunctions.PreferencesPutBoolean(getApplicationContext(), "notification_status", false);
                item.setIcon(R.drawable.baseline_volume_off_black_36);
            }else {
                CommonFunctions.PreferencesPutBoolean(getApplicationContext(), "notification_status", true);
                item.setIcon(R.drawable.baseline_volume_up_black_36);
            }
            item.setChecked(!item.isChecked());
        } else if (id == R.id.action_instructions){
            PlaceholderFragment sw = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
            // The key is spelled show_instrucions in every read and write in this file, including
            // the read in onActivityCreated; renaming it means changing all of them together.
            if(CommonFunctions.PreferencesGetBoolean(getApplicationContext(), "show_instrucions", true)){
                CommonFunctions.PreferencesPutBoolean(getApplicationContext(), "show_instrucions", false);
                if(sw != null && sw.llInstructions != null) {
                    sw.llInstructions.setVisibility(View.GONE);
                }
            }else {
                CommonFunctions.PreferencesPutBoolean(getApplicationContext(), "show_instrucions", true);
                if(sw != null && sw.llInstructions != null) {
                    sw.llInstructions.setVisibility(View.VISIBLE);
                }
            }
            item.setChecked(!item.isChecked());

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scanning service runs only while the activity is in front; each code goes to
        // barcodeScannerFired, the same entry point used by key-wedge and camera scans. onPause
        // stops it.
        BarcodeScanService.start(this, new BarcodeScanService.BarcodeScanInterface() {
            @Override
            public void onBarcodeScanned(String code) {
                PlaceholderFragment sw = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
                if (sw != null) {
                    sw.barcodeScannerFired(code);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop is called only while the service's counter is above zero.
        if (BarcodeScanService.counter() > 0){
            BarcodeScanService.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        PlaceholderFragment sw = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");

        // Results under IFC.ACTIVITY_RESULT.BARCODE_SCAN carry the code in SCAN_RESULT and are
        // handed to the fragment like any other scan; a null intent, such as a cancelled scan, is
        // ignored.
        if (requestCode == IFC.ACTIVITY_RESULT.BARCODE_SCAN) {
            if (sw != null && intent!=null) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                sw.barcodeScannerFired(contents);
            }
        }

        if (requestCode == IFC.ACTIVITY_RESULT.PRINTING){
            if (resultCode == RESULT_OK) {
                try{
                    DbComm dbComm = new DbComm(this);
                    // PRINT_JSON is read back from preferences and parsed into PrintParams. The
                    // head and docInfo stored there win, and the fragment's own document head and
                    // docInfo are the fallback when either is null.
                    String gsonString = CommonFunctions.PreferencesGetString(sw.getActivity(), "PRINT_JSON", null);
                    String gsonStringPrintedDocument = intent.getExtras().getString("PRINTEDDOCUMENT");
                    boolean prepareDataOnly = intent.getBooleanExtra("PRINTPREPAREDATA",false);
                    Gson gson = new Gson();

                    PrintParams printParams = gson.fromJson(gsonString, PrintParams.class);
                    // Only results flagged PRINTPREPAREDATA are stored here, using the phase in
                    // currInvPhaseForBData, which then catches up with currInvPhase. Example: a
                    // print made in phase 1 that moved the document to phase 2 is stored as phase
                    // 1, and the next stored result gets phase 2.
                    if (prepareDataOnly){
                        Head h = printParams.get_head();
                        DocInfo dI = printParams.get_docInfo();
                        dbComm.storePrintedInventoryDocument(h != null ? h : sw.document.get_head(), dI != null ? dI : sw.docInfo, gsonStringPrintedDocument, sw.currInvPhaseForBData);
                        sw.currInvPhaseForBData = sw.currInvPhase;
                    }

                } catch (Exception ex){
                    CommonFunctions.crashlyticsLog(ex, " Napaka pri shranjevanju tiska dokumenta.");
                }

                // OK or not, a two-phase inventory still in phase 1 refreshes its menu and adapter
                // through secondInventoryPhase, which reads currInvPhase but does not change it.
                if (sw.currInvPhase == 1 && sw.secondPhase) {
                    sw.secondInventoryPhase();
                }
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Product temp_product = (Product) bundle.getSerializable("PRODUCT");
                }
            }
            else {
                if (sw.currInvPhase == 1 && sw.secondPhase) {
                    sw.secondInventoryPhase();
                }
            }
        }
    }

    /**
     * Asks for confirmation before closing. When isPositionAmountMismatch reports true, a warning
     * comes first and the close dialog follows only after its OK. At click time the close is
     * checked again: the document must still be open, and either the phases are not both enabled
     * or phase 2 has been reached, since the state can change while a dialog is open.
     */
    private void closeDccument() {
        final PlaceholderFragment pl = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
        boolean anyPositionMismatch = false;

        if (pl.dbWarInv.isPositionAmountMismatch(pl.head)){
            anyPositionMismatch = true;
            CommonFunctions.playDeviceSound(this, IFC.SOUND_TYPES.WARNING);
            final AlertDialog.Builder alertAdd = new AlertDialog.Builder(this);
            alertAdd.setTitle(getString(R.string.warehouse_inventory_doc_position_list_mismatch_title));
            alertAdd.setMessage(getString(R.string.warehouse_inventory_doc_position_list_mismatch_message));
            alertAdd.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    final AlertDialog.Builder alertAdd = new AlertDialog.Builder(WarehouseInventoryDocPositionList.this);
                    alertAdd.setTitle(getString(R.string.warehouse_inventory_doc_position_list_close_doc_title));
                    alertAdd.setMessage(getString(R.string.warehouse_inventory_doc_position_list_close_doc_message));
                    alertAdd.setPositiveButton(getString(R.string.action_close_document), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            if ((!pl.isDocumentClosed()) &&
                                    ((!pl.firstPhase || !pl.secondPhase) ||
                                            ((pl.firstPhase && pl.secondPhase) && pl.currInvPhase == 2))) {

                                // After a successful close, disableMenu enables send and disables
                                // add, and the adapter is told edits are no longer allowed. If the
                                // close failed, closeDocument has already put the status back, so
                                // the same calls leave the menu as it was.
                                pl.closeDocument(pl.getView());
                                pl.disableMenu(pl.mMainMenu);
                                pl.mPositionAdapter.setInvPhaseChanged(pl.currInvPhase, pl.isDocumentChangeAllowed());
                            }
                        }
                    });
                    alertAdd.setNegativeButton(getString(R.string.cancel), null);
                    alertAdd.show();
                }
            });
            alertAdd.setNegativeButton(getString(R.string.cancel), null);
            alertAdd.show();
        }

        // The flag stops the plain close dialog from also appearing when the mismatch warning
        // already leads to it, so exactly one dialog chain starts.
        if (!anyPositionMismatch) {
            CommonFunctions.playDeviceSound(this, IFC.SOUND_TYPES.WARNING);
            final AlertDialog.Builder alertAdd = new AlertDialog.Builder(this);
            alertAdd.setTitle(getString(R.string.warehouse_inventory_doc_position_list_close_doc_title));
            alertAdd.setMessage(getString(R.string.warehouse_inventory_doc_position_list_close_doc_message));
            alertAdd.setPositiveButton(getString(R.string.action_close_document), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    if ((!pl.isDocumentClosed()) &&
                            ((!pl.firstPhase || !pl.secondPhase) ||
                                    ((pl.firstPhase && pl.secondPhase) && pl.currInvPhase == 2))) {

                        pl.closeDocument(pl.getView());
                        pl.disableMenu(pl.mMainMenu);
                        pl.mPositionAdapter.setInvPhaseChanged(pl.currInvPhase, pl.isDocumentChangeAllowed());
                    }
                }
            });
            alertAdd.setNegativeButton(getString(R.string.cancel), null);
            alertAdd.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the local receiver for both the LotChange and SerialChange filters in one call.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        try {
            unregisterReceiver(onComplete);
        } catch (IllegalArgumentException e) {
            // not registered or already unregistered after its broadcast
        }
        super.onDestroy();
    }

    /**
     * Retained fragment holding the inventory document and its list. head and docInfo come from
     * the launching intent, the phase flags from FillRestOfTheData, and the adapter from
     * refreshPositionList. Scans, taps and menu actions end in the amount dialog, the LOT and
     * serial screens, printing, closing or balance-document creation. The activity, its receivers
     * and the menu code reach into these fields directly.
     */
    public static class PlaceholderFragment extends Fragment {
        public Head head;
        public DocInfo docInfo;
        public Document document;
        public ArrayList<Position> positionList;
        public PrintParams printParams;
        public DocInfo diReturn;
        public DocInfo diIssue;
        /**
         * Company id for the document's firm, read in FillRestOfTheData; -1 until then.
         * getInventoryCustomer takes a separate path when it equals 401.
         */
        private int companyID = -1;
        /**
         * Whether a print template exists for this document's ERP document id, type and firm.
         * Without one, the preview item is hidden, and in phase 2 the print item is hidden as
         * well.
         */
        private Boolean printTemplateExists = false;

        private RecyclerView rvPositions;
        private TextView tvPositionCount;
        private RelativeLayout rlRoot;
        private Button btnBack;
        private LinearLayout llInstructions;
        /**
         * Menu passed to onCreateOptionsMenu, kept so the enable and visibility rules can be
         * reapplied after loads, prints and closes. It is null until the menu has been created,
         * and several callers check for that.
         */
        private Menu mMainMenu;
        private MenuItem menuItemFilter;
        private RelativeLayout lastProcessedItem;
        private String lastProcessedItemCode;

        /**
         * Set from document settings in onActivityCreated; they hide the note or pack-quantity
         * field of the amount dialog and change where focus moves next.
         */
        private boolean hideNoteOnAmountInput = false;
        private boolean hidePackQtyOnAmountInput = false;

        /**
         * Start phase from the document settings. FillRestOfTheData acts on the values 1 and 2 and
         * leaves the current phase unchanged for any other value.
         */
        private int startInvPhase = 0;
        /**
         * Current inventory phase: 1 before the first recorded print, then 2 when phase 2 is
         * worked on, or 3 when it is not. It sets the print item title, whether the amount dialog
         * shows stock, and what the adapter displays.
         */
        private int currInvPhase = 1;
        /**
         * Phase recorded with the next stored printed-document result; it starts at the start
         * phase and catches up with currInvPhase each time a result is stored.
         */
        private int currInvPhaseForBData = 1;
        /**
         * Whether phase 1 and phase 2 are worked on, from the document settings. With both on,
         * closing and balance documents wait until currInvPhase is 2.
         */
        private boolean firstPhase = false;
        private boolean secondPhase = false;

        private boolean itemTypeNAmountChanged = false;
        /**
         * Chosen in the balance dialog. When true, positions with no or zero count that were never
         * marked changed are left out of the balance documents, and differencesExists checks only
         * the partial case.
         */
        private boolean partialInventory = false;

        // Async list positions
        private int mCurrFirstVisibleItem, mCurrVisibleItemCount, mTotalItemCount;
        private int changedPosition = -1;
        LinearLayoutManager mLayoutManager;
        /**
         * Single-thread scheduler for delayed list reloads. mScheduledFuture is the pending reload
         * and is cancelled whenever a new reload is requested; the scheduler is shut down in
         * onDestroy.
         */
        ScheduledExecutorService mScheduleExecutor;
        ScheduledFuture<?> mScheduledFuture;

        /**
         * Adapter for the visible rows. Each non-append reload replaces it, and it is null until
         * refreshPositionList first runs.
         */
        WarehouseInventoryPositionAdapter mPositionAdapter;
        WarehouseInventoryPositionAdapter.OnItemClickListener mOnPositionClickListener;

        DbComm db;
        DbCommWarehouseInventory dbWarInv;
        private DbCommCustomerContact dbCommCustomerContact;
        User user;
        String mQueryContent;
        /**
         * Paging window for position queries: each appended page moves the offset by mQueryLimit,
         * and a full reload resets it to 0.
         */
        int mQueryOffset = 0;
        int mQueryLimit = 20;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps head, docInfo, phases, paging state and the adapter
            // across configuration changes. That is why head is read from the intent extras only
            // while it is still null.
            setRetainInstance(true);
            setHasOptionsMenu(true);

            if (head == null) {
                Bundle extras = this.getActivity().getIntent().getExtras();
                if (extras != null) {
                    head = (Head) extras.getSerializable("HEAD");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                } else {
                    head = null;
                    docInfo = null;
                }
            }

            // The toolbar title shows the document title from docInfo and the subtitle shows the
            // head number; both TextViews belong to the activity's toolbar layout.
            if (getActivity() != null && docInfo != null) {
                final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar)).setTitle((TextView) this.getActivity().findViewById(R.id.toolbar_title), docInfo.get_docTitle());
                    ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar)).setSubtitle(((TextView) this.getActivity().findViewById(R.id.toolbar_subtitle)), head.get_head());
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_warehouse_inventory_doc_position_list, container, false);
            rvPositions = (RecyclerView) v.findViewById(R.id.warehouse_inventory_doc_position_list_rv_positions);
            tvPositionCount = (TextView) v.findViewById(R.id.warehouse_inventory_doc_position_list_tv_position_count);
            rlRoot = (RelativeLayout) v.findViewById(R.id.warehouse_inventory_doc_position_list_rl_root);
            llInstructions = (LinearLayout) v.findViewById(R.id.warehouse_inventory_doc_position_list_ll_instructions);

            btnBack = (Button) v.findViewById(R.id.add_info_position_details_btn_back);
            btnBack.setOnClickListener(view -> getActivity().onBackPressed()
            );
            // Endless scrolling: when scrolling stops with the last loaded row visible and the
            // adapter holds at least offset plus limit rows, the next page loads at once. Example:
            // offset 0, limit 20 and 20 rows load page two at offset 20. If that page brings only
            // 7 rows, 27 is below 40 and loading stops.
            rvPositions.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (mCurrFirstVisibleItem + mCurrVisibleItemCount >= mTotalItemCount &&
                                mPositionAdapter != null &&
                                mPositionAdapter.getItemCount() > 0 &&
                                mPositionAdapter.getItemCount() >= (mQueryOffset + mQueryLimit)) {
                            scheduleGetPositionList(true, true);
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int i, int i1) {
                    // Stores the visible range on every scroll, so the idle check above compares
                    // against the latest position.
                    mCurrVisibleItemCount = rvPositions.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    mCurrFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                }
            });

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            mLayoutManager = new LinearLayoutManager(getActivity());
            rvPositions.setLayoutManager(mLayoutManager);

            // A retained fragment passes through onActivityCreated again after its activity is
            // recreated, so the executor is created only the first time and kept afterwards.
            if (mScheduleExecutor == null) {
                mScheduleExecutor = Executors.newSingleThreadScheduledExecutor();
            }
            db = new DbComm(getActivity());
            dbWarInv = new DbCommWarehouseInventory(getActivity(), db);
            registerForContextMenu(rvPositions);
            // docInfo and head are used without a null check here; they must have come from the
            // intent extras in onCreate.
            printTemplateExists = db.printTemplateForDocumentExists(docInfo.get_erpDocIdd(), head.get_docType(), head.get_firm());
            boolean showInstructions  = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("show_instrucions", true);
            if(!showInstructions) {
                llInstructions.setVisibility(View.GONE);
            }

            // An inventory with no positions is filled automatically first, and the list loads
            // only when that task reports a non-null result. A null result, when the fragment was
            // detached or the fill threw, leaves the list and menu as they were.
            if (db.getPositionsCountForHead(head)==0){
                AsyncAutomaticFillInventoryDocument docSender = new AsyncAutomaticFillInventoryDocument(new AsyncResponseInFragment() {
                    @Override
                    public void processFinish(Object output) {
                        if (output != null) {
                            FillRestOfTheData();
                            if (mMainMenu != null) {
                                disableMenu(mMainMenu);
                            }
                        }
                    }
                }, this.getView(), this.getActivity(), head, docInfo);
                docSender.execute();
            }
            else {
                FillRestOfTheData();
                if (mMainMenu != null) {
                    disableMenu(mMainMenu);
                }
            }

            //Hide note on amount input
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.WAREHOUSE_INVENTORY_HIDE_NOTE_INPUT, docInfo).getIValue() == 1) {
                this.hideNoteOnAmountInput = true;
            }

            //Hide PackQty on amount input
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.WAREHOUSE_INVENTORY_HIDE_PACKAGE_QT_INPUT, docInfo).getIValue() == 1) {
                this.hidePackQtyOnAmountInput = true;
            }
        }

        /**
         * Method for getting all necessary data on warehouse inventory document load.
         */
        private void FillRestOfTheData()
        {
            //get company ID
            if (docInfo != null) {
                this.companyID = db.getCompanyID(docInfo.get_firm());
            }

            //get start phase of warehouse inventory
            this.startInvPhase = db.getStartInventoryPhase(docInfo);
            // The phase stored with printed-document data starts at the start phase and moves on
            // as printing results arrive.
            this.currInvPhaseForBData = this.startInvPhase;

            //check last print date
            Date dtLastPrint = db.getDTLastPrint(head);

            //check work on inventory phase
            this.firstPhase = db.getIfWorkOnInventoryPhase(docInfo, 1);
            this.secondPhase = db.getIfWorkOnInventoryPhase(docInfo, 2);

            // Phase selection. Start 1 with no print yet gives 1. Start 1 after a print gives 2 if
            // phase 2 is worked on, else 3. Start 2 with no print records now as the last print
            // and picks 2 or 3 by the same rule. Start 2 with a print gives 2.
            if (this.startInvPhase == 1){
                if (dtLastPrint == null){
                    this.currInvPhase = 1;
                }
                else if (dtLastPrint != null){
                    if (this.secondPhase){
                        this.currInvPhase = 2;
                    }
                    else {
                        this.currInvPhase = 3;
                    }
                }
            }
            else if (this.startInvPhase == 2){
                if (dtLastPrint == null){
                    // Recording a last-print time here means later checks, such as the one in the
                    // print handler, see a print already done for a document that starts in phase
                    // 2.
                    db.writeCurrentDtLastPrint(head);
                    if (this.secondPhase){
                        this.currInvPhase = 2;
                    }
                    else {
                        this.currInvPhase = 3;
                    }
                }
                else {
                    this.currInvPhase = 2;
                }
            }

            //last print date
            Date dateLastPrint = db.getDTLastPrint(head);

            // Async list positions
            scheduleGetPositionList(false, true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
        {
            if (menu != null){
                // Keeps the menu the activity inflated and applies the document-state rules at
                // once. It then restores the sound item's check mark and icon and the instructions
                // check mark from their preferences, each defaulting to true.
                this.mMainMenu = menu;
                disableMenu(this.mMainMenu);

                MenuItem item = menu.findItem(R.id.action_sound);
                if(CommonFunctions.PreferencesGetBoolean(getActivity(), "notification_status", true)){
                    item.setChecked(true);
                    item.setIcon(R.drawable.baseline_volume_up_black_36);
                }else {
                    item.setChecked(false);
                    item.setIcon(R.drawable.baseline_volume_off_black_36);
                }

                item = menu.findItem(R.id.action_instructions);
                if(CommonFunctions.PreferencesGetBoolean(getActivity(), "show_instrucions", true)){
                    item.setChecked(true);
                }else {
                    item.setChecked(false);
                }
            }
        }

        /**
         * Method for processing barcode data from barcode scanner on document PostionList form.
         * @param contents scanned barcode
         */
        public void barcodeScannerFired(String contents) {
            //disable changes if document is already closed
            if (isDocumentChangeAllowed()) {
                // A custom parse using the document's settings is tried first, then the generic
                // GS1 parser. When either yields GS1 data with a GTIN, the lookup uses that GTIN
                // instead of the raw scanned text.
                GS1Parser gsParser = new GS1Parser();
                GS1 gs1Result = gsParser.PrealpiCustomParser(contents, db, docInfo);
                if (!gs1Result.isGS1()) {
                    gs1Result = gsParser.parse(contents);
                }

                if (gs1Result != null && gs1Result.isGS1()) {
                    if (gs1Result.getGtin() != null) {
                        contents = gs1Result.getGtin();
                    }
                }
                else{
                    // A code that is not GS1 may be an EAN-13 carrying weight, price or quantity;
                    // when it matches, the code extracted from it is used for the lookup.
                    GS1EAN13WeightPriceQuantity weightOnBarcodeInfo;
                    weightOnBarcodeInfo = new GS1Parser().parseGS1EAN13CodeWeightPriceQuantity(contents, db);
                    if (weightOnBarcodeInfo.isMatch()){
                        contents = weightOnBarcodeInfo.getCode();
                    }
                }

                ArrayList<Product> queryList = new ArrayList<>();
                // The lookup can return several products for one code. A null result is reported
                // with a toast; an empty list goes on to processBarcodeScan, which shows the
                // no-information toast.
                queryList = dbWarInv.getWarehouseInventoryProductForBarcode(docInfo, head, contents);

                if (queryList != null) {
                    // When the barcode itself carried a lot or serial, any serial already on the
                    // product record is cleared and the GS1 result attached, so the LOT and serial
                    // branches below use the scanned values.
                    if (gs1Result != null && gs1Result.isGS1() && (gs1Result.getSerial() != null || gs1Result.getLot() != null)) {
                        for (Product tempProd : queryList) {
                            tempProd.set_xtraInfo_isSerial(false);
                            tempProd.set_xtraInfo_serial(null);
                            tempProd.set_gs1Result(gs1Result);
                        }
                    }
                    processBarcodeScan(queryList);

                } else {
                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_position_list_barcode_get_info_fail), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Processes the products found for a scanned barcode.
         * @param queryList products found for the barcode
         */
        private void processBarcodeScan(ArrayList<Product> queryList){
            Product currProduct = null;

            // More than one match asks the user to pick; the chosen product comes back into this
            // method as a one-item list.
            if (queryList.size() > 1) {
                callProductSelectionAlertBox(queryList);
                return;
            } else if (queryList.size() == 1) {
                currProduct = queryList.get(0);
            }

            if (currProduct != null) {
                // An existing position for the product code is edited; when there is none, a new
                // position may be created below.
                Position foundPosition = dbWarInv.getWarehouseInventoryDocPosition(head, currProduct.get_code());

                if (foundPosition != null) {

                    // The traceability type comes from addParam1 compared with the LOT, SERIAL and
                    // NONE names of IFC.PRODUCT_TRACEABILITY_TYPE. Any other value only shows a
                    // toast that includes it.
                    if (IFC.PRODUCT_TRACEABILITY_TYPE.LOT.toString().equals(currProduct.get_addParam1())) {
                        if (currProduct.is_xtraInfo_isSerial()) {
                            callPositionLOTInput(foundPosition, head, currProduct.get_xtraInfo_serial(), null);
                        } else {
                            // A LOT product takes the GS1 lot, falling back to the GS1 serial,
                            // plus the GS1 due date. A product already carrying a serial uses that
                            // serial with no due date; an empty string means nothing came from the
                            // barcode.
                            String tempLot = "";
                            Date dueDate = null;
                            if (currProduct.get_gs1Result() != null && currProduct.get_gs1Result().isGS1()) {
                                if (currProduct.get_gs1Result().getLot() != null) {
                                    tempLot = currProduct.get_gs1Result().getLot();
                                }
                                else if (currProduct.get_gs1Result().getSerial() != null) {
                                    tempLot = currProduct.get_gs1Result().getSerial();
                                }
                                dueDate = currProduct.get_gs1Result().getSerialDueDate();
                            }
                            callPositionLOTInput(foundPosition, head, tempLot, dueDate);
                        }
                    } else if (IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString().equals(currProduct.get_addParam1())) {
                        if (currProduct.is_xtraInfo_isSerial()) {
                            callPositionSerialNumberInput(foundPosition, head, currProduct.get_xtraInfo_serial());
                        } else {
                            // For SERIAL products the order is reversed: GS1 serial first, then
                            // the GS1 lot.
                            String tempSerial = "";
                            if (currProduct.get_gs1Result() != null && currProduct.get_gs1Result().isGS1()){
                                if (currProduct.get_gs1Result().getSerial() != null){
                                    tempSerial = currProduct.get_gs1Result().getSerial();
                                }
                                else if (currProduct.get_gs1Result().getLot() != null){
                                    tempSerial = currProduct.get_gs1Result().getLot();
                                }
                            }
                            callPositionSerialNumberInput(foundPosition, head, tempSerial);
                        }
                    } else if (IFC.PRODUCT_TRACEABILITY_TYPE.NONE.toString().equals(currProduct.get_addParam1())) {
                        // NONE products open the amount dialog marked as a scan, so the one-scan
                        // preference can add one piece without the dialog.
                        callPositionAmountInput(getActivity(), foundPosition, false, true);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_position_list_unknow_product_type) + currProduct.get_addParam1(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A product that has no position yet is refused when the document setting
                    // blocks products not on stock; otherwise the remembered add choice decides
                    // what happens.
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.WAREHOUSE_INVENTORY_BLOCK_NOT_ON_STOCK_PRODUCTS, docInfo).getIValue() == 1) {
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.warehouse_inventory_doc_position_list_block_not_on_stock_products_message)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    } else {
                        checkRememberedSelection(queryList.get(0));
                    }
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_position_list_add_no_info_found), Toast.LENGTH_LONG).show();
            }
        }

        private void checkRememberedSelection(Product newProduct) {
            // A saved value "1" means new products are added without asking; the default "-1", or
            // any other value, shows the question with a remember checkbox.
            String selection = CommonFunctions.PreferencesGetString(getActivity(), "warehouse_inventory_ask_or_edit_new_products", "-1");

            switch (selection){
                case "1":
                    callCreateNewPosition(newProduct, getActivity());
                    break;
                default:
                    alertDialogRememberAddProduct(newProduct);
                    break;
            }
        }

        /**
         * The remember checkbox is saved only when the user confirms with Add. Cancel saves
         * nothing, so the question comes back on the next unknown product.
         */
        private void alertDialogRememberAddProduct(Product newProduct) {
            if(getActivity() != null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialoglayout = inflater.inflate(R.layout.alert_box_remember_selection, (ViewGroup) getActivity().findViewById(R.id.alert_box_remember_selection_layout_root));

                if (dialoglayout != null) {
                    final CheckBox cbRememberSelection = (CheckBox) dialoglayout.findViewById(R.id.alert_box_remember_selection_cb);

                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                    final AlertDialog.Builder alertAdd = new AlertDialog.Builder(getActivity());
                    alertAdd.setTitle(getString(R.string.warehouse_inventory_doc_position_list_add_new_position_title) + newProduct.get_name_full());
                    alertAdd.setMessage(getString(R.string.warehouse_inventory_doc_position_list_add_new_position_message));
                    alertAdd.setView(dialoglayout);
                    alertAdd.setPositiveButton(getString(R.string.warehouse_inventory_doc_position_list_add), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (cbRememberSelection.isChecked()) {
                                CommonFunctions.PreferencesPutString(getActivity(), "warehouse_inventory_ask_or_edit_new_products", "1");
                            }

                            callCreateNewPosition(newProduct, getActivity());
                        }

                    });

                    alertAdd.setNegativeButton(getString(R.string.cancel), null);
                    alertAdd.show();
                }
            }
        }

        /**
         * Builds a new position with the next position id, the head's type, number and delivery
         * note, the product's units, zero amounts, and a changed mark. The position is handed to
         * the amount, LOT or serial input rather than saved here. NONE products open the amount
         * dialog as a new product, so the first amount inserts it through
         * createWarInvPositionToStockChain.
         */
        public void callCreateNewPosition(Product selectedProduct, Context context) {
            Position pos = new Position();
            DbComm db = new DbComm(context);

            pos.set_position(db.getNextPositionID(head, docInfo, null));
            pos.set_product(selectedProduct);
            pos.set_docType(head.get_docType());
            pos.set_head(head.get_head());
            pos.set_delNote(db.getDelnote(head).get_delNote());
            pos.set_unit1(selectedProduct.get_unitType());
            pos.set_unit2(selectedProduct.get_packUnitType());
            pos.set_amount1(BigDecimal.ZERO);
            pos.set_amount2(BigDecimal.ZERO);
            pos.set_changed(1);

            // Unlike processBarcodeScan, a traceability type that is none of the three opens
            // nothing and shows no message.
            if (IFC.PRODUCT_TRACEABILITY_TYPE.NONE.toString().equals(selectedProduct.get_addParam1())) {
                callPositionAmountInput(getActivity(), pos, true, true);
            } else if (IFC.PRODUCT_TRACEABILITY_TYPE.LOT.toString().equals(selectedProduct.get_addParam1())) {
                if (selectedProduct.is_xtraInfo_isSerial()){
                    callPositionLOTInput(pos, head, selectedProduct.get_xtraInfo_serial(), null);
                }
                else {
                    String tempLot = "";
                    Date dueDate = null;
                    if (selectedProduct.get_gs1Result() != null && selectedProduct.get_gs1Result().isGS1()){
                        if (selectedProduct.get_gs1Result().getLot() != null) {
                            tempLot = selectedProduct.get_gs1Result().getLot();
                        }
                        else if (selectedProduct.get_gs1Result().getSerial() != null) {
                            tempLot = selectedProduct.get_gs1Result().getSerial();
                        }
                        dueDate = selectedProduct.get_gs1Result().getSerialDueDate();
                    }
                    callPositionLOTInput(pos, head, tempLot, dueDate);
                }
            } else if (IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString().equals(selectedProduct.get_addParam1())) {
                if (selectedProduct.is_xtraInfo_isSerial()){
                    callPositionSerialNumberInput(pos, head, selectedProduct.get_xtraInfo_serial());
                }
                else {
                    String tempSerial = "";
                    if (selectedProduct.get_gs1Result() != null && selectedProduct.get_gs1Result().isGS1()){
                        if (selectedProduct.get_gs1Result().getSerial() != null) {
                            tempSerial = selectedProduct.get_gs1Result().getSerial();
                        }
                        else if (selectedProduct.get_gs1Result().getLot() != null) {
                            tempSerial = selectedProduct.get_gs1Result().getLot();
                        }
                    }
                    callPositionSerialNumberInput(pos, head, tempSerial);
                }
            }
        }

        /**
         * Shows the matching products in a list dialog. Tapping a row feeds that product back into
         * processBarcodeScan, then dismisses the dialog.
         */
        private void callProductSelectionAlertBox(final ArrayList<Product> queryList){
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialoglayout = inflater.inflate(R.layout.alert_box_warehouse_inventory_search_results, (ViewGroup) getActivity().findViewById(R.id.custom_alert_box_search_results_layout_root));

            if (dialoglayout != null) {
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                AlertDialog.Builder alertResults = new AlertDialog.Builder(getActivity());
                alertResults.setTitle(getString(R.string.warehouse_inventory_doc_position_list_multiple_results_found));

                ListView listView = (ListView) dialoglayout.findViewById(R.id.warehouse_inventory_search_results_lv_results);
                SearchResultArrayAdapter arrayProducts = new SearchResultArrayAdapter(getActivity(), queryList);
                listView.setAdapter(arrayProducts);

                alertResults.setView(dialoglayout);
                final AlertDialog dialog = alertResults.create();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayList<Product> ret = new ArrayList<>();
                        Product product = queryList.get(position);
                        ret.add(product);
                        processBarcodeScan(ret);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }

        /**
         * Edits are allowed for status null or at most 1. isDocumentClosed below is its exact
         * complement, status 2 or higher, so null counts as open in both.
         */
        private boolean isDocumentChangeAllowed(){
            return head.get_status() == null || head.get_status() <= 1;
        }

        private boolean isDocumentClosed(){
            return head.get_status() != null && head.get_status() >= 2;
        }

        /**
         * Reports a match only when amountInv equals 1, the marker updateOrInsertAmountTypeN sets
         * when the counted amount equals the stock amount. A null position counts as a match.
         */
        private boolean isPositionAmountMatches(Position pos){
            boolean result = true;
            if (pos != null){
                if (pos.get_amountInv() == null || pos.get_amountInv().compareTo(BigDecimal.ONE) != 0) result = false;
            }
            return result;
        }

        /**
         * Applies document state to the menu. Send is enabled only when closed, and add only while
         * editable. Balance documents are enabled only when the phase allows closing and both
         * linked documents exist. Without a template, preview is hidden. In phase 1 the print item
         * is titled as the next cycle; in phase 2 it is titled print and hidden without a
         * template.
         */
        public void disableMenu(final Menu menu) {
            if (menu != null) {
                MenuItem item;
                item = menu.findItem(R.id.action_wh_send);
                if (item != null) {
                    item.setEnabled(isDocumentClosed());
                }

                item = menu.findItem(R.id.action_wh_create_balance_docs);
                if (item != null) {
                    item.setEnabled(false);
                    // Same phase test as the close action: phase 2 with phase 1 enabled, or either
                    // phase not enabled.
                    if ((this.currInvPhase == 2 && this.firstPhase) || (!this.firstPhase)||(!this.secondPhase)){
                        String linkedPrevzemDoc = db.getLinkedDocForInventory(docInfo, IFC.TYPES.DOC_TYPES.PREVZEM);
                        String linkedIzdajaDoc = db.getLinkedDocForInventory(docInfo, IFC.TYPES.DOC_TYPES.IZDAJA);
                        if ((linkedPrevzemDoc != null && !linkedPrevzemDoc.isEmpty()) && (linkedIzdajaDoc != null && !linkedIzdajaDoc.isEmpty())) {
                            item.setEnabled(true);
                        }
                    }
                }

                item = menu.findItem(R.id.action_wh_print_preview);
                if (item != null) {
                    if (!printTemplateExists) item.setVisible(false);
                }

                item = menu.findItem(R.id.action_wh_print);
                if (item != null) {
                    if (this.currInvPhase == 1) {
                        item.setTitle(R.string.action_next_inventory_cycle);
                    }
                    else if (this.currInvPhase == 2){
                        if (!printTemplateExists) item.setVisible(false);
                        item.setTitle(R.string.action_print);
                    }
                }

                item = menu.findItem(R.id.action_wh_inv_add);
                if (item != null) {
                    item.setEnabled(isDocumentChangeAllowed());
                }

                menu.findItem(R.id.action_wh_close);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);

            // LOT (24) and serial (35) input results are handled through broadcasts
            if (requestCode == IFC.ACTIVITY_RESULT.EDIT_LOT || requestCode == IFC.ACTIVITY_RESULT.EDIT_SERIALS) {
                return;
            }

            // Stores the printed data like the activity's handler, but for every OK printing
            // result rather than only data-only ones. The stored phase then catches up with
            // currInvPhase in the same way.
            if (requestCode == IFC.ACTIVITY_RESULT.PRINTING) {
                if (resultCode == RESULT_OK) {
                    try {
                        DbComm dbComm = new DbComm(this.getActivity());
                        String gsonString = CommonFunctions.PreferencesGetString(this.getActivity(), "PRINT_JSON", null);
                        String gsonStringPrintedDocument = intent.getExtras().getString("PRINTEDDOCUMENT");
                        Gson gson = new Gson();

                        PrintParams printParams = gson.fromJson(gsonString, PrintParams.class);
                        Head h = printParams.get_head();
                        DocInfo dI = printParams.get_docInfo();
                        dbComm.storePrintedInventoryDocument((h != null ? h : this.document.get_head()), dI, gsonStringPrintedDocument, this.currInvPhaseForBData);
                        this.currInvPhaseForBData = this.currInvPhase;

                    } catch (Exception ex) {
                        CommonFunctions.crashlyticsLog(ex, " Napaka pri shranjevanju tiska dokumenta.");
                    }

                    // OK or not, a two-phase inventory still in phase 1 refreshes its menu through
                    // secondInventoryPhase; the adapter is then refreshed for the phase after
                    // every printing result.
                    if (this.currInvPhase == 1 && this.secondPhase) {
                        secondInventoryPhase();
                    }

                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Product temp_product = (Product) bundle.getSerializable("PRODUCT");
                    }
                } else {
                    if (this.currInvPhase == 1 && this.secondPhase) {
                        secondInventoryPhase();
                    }
                }

                mPositionAdapter.setInvPhaseChanged(this.currInvPhase, isDocumentChangeAllowed());
            }
            else if (requestCode == IFC.ACTIVITY_RESULT.NEW_PRODUCT){
                 // A product picked in the new-product screen is handled like a one-match scan, so
                 // it edits an existing position or starts a new one through the usual checks.
                 if (resultCode == RESULT_OK){
                     if(intent.getExtras() != null){
                         Bundle bundle = intent.getExtras();
                         Product product = (Product)bundle.getSerializable("PRODUCT");
                         ArrayList<Product> productList = new ArrayList<>();
                         productList.add(product);
                         processBarcodeScan(productList);
                     }
                 }
            }
        }

        /**
         * Long-press action. After confirmation the database clears the counted amount; only on
         * success is the in-memory amount set to zero and the row moved to the top, otherwise a
         * toast reports the failure.
         */
        public void callClearAmountOnPosition(final Position pos){
            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
            final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getString(R.string.warehouse_inventory_doc_position_list_clear_amount_title));
            alert.setIcon(android.R.drawable.ic_menu_delete);
            alert.setMessage(getString(R.string.warehouse_inventory_doc_position_list_clear_amount_message) + pos.get_product().get_name_full() + "' ?");
            alert.setPositiveButton(getString(R.string.warehouse_inventory_doc_position_list_clear_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (dbWarInv.warehouseInventoryClearAmountOnPosition(head, pos)){
                        pos.set_amount1(BigDecimal.ZERO);
                        mPositionAdapter.replacePositionAsFirst(pos);
                    }
                    else {
                        Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_position_list_clear_fail), Toast.LENGTH_LONG).show();
                    }
                }
            });
            alert.setNegativeButton(getString(R.string.cancel),null);
            alert.show();
        }

        /**
         * Opens the LOT input screen with the document, head, position, any lot read from the
         * barcode, its due date and the current phase. An empty lot string means none was read.
         */
        public void callPositionLOTInput(Position pos, Head h, String LOTifAvailable, Date lotDueDate){
            Intent warehouseInventoryLotInput = new Intent(getActivity(), WarehouseInventoryLOTInput.class);

            warehouseInventoryLotInput.putExtra("DOCINFO",docInfo);
            warehouseInventoryLotInput.putExtra("HEAD",h);
            warehouseInventoryLotInput.putExtra("POSITION", pos);
            warehouseInventoryLotInput.putExtra("LOT", LOTifAvailable);
            warehouseInventoryLotInput.putExtra("DUE_DATE", lotDueDate);
            warehouseInventoryLotInput.putExtra("WAREHOUSE_INVENTORY_CURRENT_PHASE", currInvPhase);

            startActivityForResult(warehouseInventoryLotInput, IFC.ACTIVITY_RESULT.EDIT_LOT);
        }

        /**
         * Opens the serial input screen with the document, head, position, any serial read from
         * the barcode and the current phase; an empty string means none was read.
         */
        public void callPositionSerialNumberInput(Position pos, Head h, String serialifAvailable){
            Intent warehouseInventorySerialNumberInput = new Intent(getActivity(), WarehouseInventorySerialNumberInput.class);

            warehouseInventorySerialNumberInput.putExtra("DOCINFO", docInfo);
            warehouseInventorySerialNumberInput.putExtra("HEAD",h);
            warehouseInventorySerialNumberInput.putExtra("POSITION", pos);
            warehouseInventorySerialNumberInput.putExtra("SERIAL", serialifAvailable);
            warehouseInventorySerialNumberInput.putExtra("WAREHOUSE_INVENTORY_CURRENT_PHASE", currInvPhase);

            startActivityForResult(warehouseInventorySerialNumberInput, IFC.ACTIVITY_RESULT.EDIT_SERIALS);
        }

        /**
         * Counts a NONE-type position. For a scan with one_scan_one_piece on, one piece is added
         * at once with no dialog. Otherwise a dialog offers Set, which replaces the count, and
         * Add, which adds to it. Both ask first when the amount exceeds
         * IFC.AMOUNT_LIMIT_BEFORE_WARNING. Button listeners are attached in onShow, so a rejected
         * value keeps the dialog open.
         */
        public void callPositionAmountInput(final Activity activity, final Position pos, final boolean newProduct, boolean actionViaScanner) {
            try {
                if (actionViaScanner && CommonFunctions.PreferencesGetBoolean(activity, "one_scan_one_piece", false)) {
                    // Example: a count of 4 becomes 5. The position's current note is passed back,
                    // an empty pack quantity leaves packQty alone, and the null dialog means there
                    // is nothing to dismiss.
                    AddPositionAmount(pos, pos.get_notes(), "", "1",newProduct,null);
                } else {
                    // Single-element arrays let the anonymous listeners below change shared
                    // values. Both text watchers use the same arrays, and each beforeTextChanged
                    // overwrites them for its own field.
                    final int[] textLengthBeforeChange = {0};
                    final int[] textLengthAfterChange = {0};
                    final String[] textBeforeChange = {""};
                    final boolean[] packWasEdit = {false};
                    itemTypeNAmountChanged = false;
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialoglayout = inflater.inflate(R.layout.alert_box_warehouse_inventory_amount_input, (ViewGroup) activity.findViewById(R.id.custom_alert_box_amount_input_layout_root));

                    if (dialoglayout != null) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                        if (pos != null) {
                            // Units per pack are reloaded from the database into the product
                            // before the dialog is built.
                            pos.get_product().set_productPack(getProductPack(pos.get_product()));
                        }

                        alert.setTitle(activity.getString(R.string.warehouse_inventory_doc_position_list_alert_title));

                        // A position without a stock object gets an empty one, so later code that
                        // reads stock finds an object.
                        if (pos.get_stock() == null) {
                            pos.set_stock(new Stock());
                        }

                        TextView tvNameFull = (TextView) dialoglayout.findViewById(R.id.alert_box_warehouse_inventory_amount_input_tv_full_name);
                        TextView tvCode = (TextView) dialoglayout.findViewById(R.id.alert_box_warehouse_inventory_amount_input_tv_code);
                        TextView tvCodeTitle = (TextView) dialoglayout.findViewById(R.id.alert_box_warehouse_inventory_input_tv_lot_title);
                        TextView tvUnit = (TextView) dialoglayout.findViewById(R.id.alert_box_warehouse_inventory_amount_input_tv_unit);
                        TextView tvSumAmountOnStock = (TextView) dialoglayout.findViewById(R.id.alert_box_warehouse_inventory_amount_input_tv_sum_amount_stock);
                        TextView tvSumAmount = (TextView) dialoglayout.findViewById(R.id.alert_box_warehouse_inventory_amount_input_tv_sum_amount_processed);
                        TextView tvPreviousChange = (TextView) dialoglayout.findViewById(R.id.alert_box_warehouse_inventory_amount_input_tv_last_change);
                        TextView tvNote = (TextView) dialoglayout.findViewById(R.id.alert_box_warehouse_inventory_tv_note_title);
                        TextView tvPackQty = (TextView) dialoglayout.findViewById(R.id.alert_box_warehouse_inventory_pack_qty_input_tv_code);

                        final EditText etAmount = (EditText) dialoglayout.findViewById(R.id.alert_box_warehouse_inventory_amount_input_et_amount);
                        final EditText etNote = (EditText) dialoglayout.findViewById(R.id.alert_box_warehouse_inventory_note_input_et_amount);
                        final EditText etPackQty = (EditText) dialoglayout.findViewById(R.id.alert_box_warehouse_inventory_pack_qty_input_et_amount);
                        final TableRow trLotDate = (TableRow) dialoglayout.findViewById(R.id.alert_box_warehouse_inventory_tr_lot_date_container);

                        // Notes are capped at 250 characters by a length filter.
                        InputFilter[] fArray = {new InputFilter.LengthFilter(250)};
                        etNote.setFilters(fArray);

                        tvNameFull.setText(pos.get_product().get_name_full());
                        if (pos.get_product().get_fixedAsset() ==  1) {
                            // Fixed assets show their asset serial in brackets after the code, for
                            // example "ABC (123)", and empty brackets when the serial is null.
                            tvCode.setText(pos.get_product().get_code() + " (" + (pos.get_product().get_fixedAssetSerial() == null ? "" : pos.get_product().get_fixedAssetSerial() ) + ")");
                        }
                        else {
                            tvCode.setText(pos.get_product().get_code());
                        }
                        tvCodeTitle.setText(R.string.alert_box_warehouse_inventory_amount_input_tv_lot_title_code);

                        tvUnit.setText(pos.get_product().get_unitTitle());
                        // In phase 1 the stock line shows 0 instead of amount2. From phase 2 on it
                        // shows amount2 in plain notation, or nothing when it is null.
                        tvSumAmountOnStock.setText(getString(R.string.lot_input_stock_title) + ": " + (currInvPhase == 1 ? "0" : pos.get_amount2() != null ? pos.get_amount2().toPlainString() : ""));
                        tvSumAmount.setText(getString(R.string.lot_input_counted_title) + ": " + pos.get_amount1().toPlainString());
                        // The last-change time uses a fixed US-locale pattern: hours, minutes and
                        // seconds, then day, abbreviated month and year; it is empty when no
                        // change time is set.
                        tvPreviousChange.setText(pos.get_dTLastChange() != null ? getString(R.string.lot_input_last_change_title) + ": " + new SimpleDateFormat("HH:mm:ss dd MMM yyyy", Locale.US).format(pos.get_dTLastChange()) : "");
                        etAmount.setText("");
                        etNote.setText(pos.get_notes());

                        if (pos.get_packQty() != null) {
                            etPackQty.setText(String.valueOf(pos.get_packQty()));
                        }

                        // reject input that grows by more than one character at once
                        etAmount.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                textBeforeChange[0] = s.toString();
                                textLengthBeforeChange[0] = s.length();
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                textLengthAfterChange[0] = s.length();
                                // Example: typing "5" after "2" grows the text by one and stays. A
                                // scanner inserting "4006381333931" at once grows it by 13, so the
                                // text is restored with a warning sound, and a scan made while the
                                // dialog is open does not become an amount. Restoring shrinks the
                                // text, so the watcher does not revert it again.
                                if (textLengthAfterChange[0] - textLengthBeforeChange[0] > 1) {
                                    boolean playSound = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("notification_status", true);
                                    if (playSound) {
                                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                                    }
                                    etAmount.setText(textBeforeChange[0]);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });

                        etPackQty.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                textBeforeChange[0] = s.toString();
                                textLengthBeforeChange[0] = s.length();
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                textLengthAfterChange[0] = s.length();
                                // Pack quantity follows the same rule: any change that adds more
                                // than one character at once is put back to the earlier text.
                                if (textLengthAfterChange[0] - textLengthBeforeChange[0] > 1) {
                                    boolean playSound = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("notification_status", true);
                                    if (playSound) {
                                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                                    }
                                    etPackQty.setText(textBeforeChange[0]);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });

                        // Focus order is amount, then note, then pack quantity, skipping hidden
                        // fields. The assignments below recompute the order, so the last one set
                        // for each field is the one that counts.
                        if (hideNoteOnAmountInput) {
                            tvNote.setVisibility(View.GONE);
                            etNote.setVisibility(View.GONE);
                            etAmount.setNextFocusDownId(etPackQty.getId());
                            etNote.setNextFocusDownId(-1);
                        }

                        if (hidePackQtyOnAmountInput) {
                            tvPackQty.setVisibility(View.GONE);
                            etPackQty.setVisibility(View.GONE);
                            etAmount.setNextFocusDownId(-1);
                            etNote.setNextFocusDownId(-1);
                        }

                        // Example: note hidden and pack shown gives amount to pack quantity. Both
                        // hidden gives amount to nothing. Note shown gives amount to note, then
                        // note to pack unless pack is hidden.
                        if (!hideNoteOnAmountInput) {
                            etAmount.setNextFocusDownId(etNote.getId());
                        } else if (!hidePackQtyOnAmountInput) {
                            etAmount.setNextFocusDownId(etPackQty.getId());
                        } else {
                            etAmount.setNextFocusDownId(-1);
                        }

                        etNote.setNextFocusDownId(etPackQty.getId());
                        if (hidePackQtyOnAmountInput) {
                            etNote.setNextFocusDownId(-1);
                        }

                        // The lot date row is part of the shared dialog layout and stays hidden
                        // for plain amounts.
                        trLotDate.setVisibility(View.GONE);

                        etAmount.requestFocus();

                        alert.setView(dialoglayout);
                        alert.setNeutralButton(getString(R.string.cancel), null);
                        // Set sits on the negative button and Add on the positive one. The null
                        // listeners here are replaced in onShow, which stops the dialog from
                        // closing on its own after a click.
                        alert.setNegativeButton(getString(R.string.warehouse_inventory_doc_position_list_set_value), null);
                        alert.setPositiveButton(getString(R.string.warehouse_inventory_doc_position_add_value), null);

                        final AlertDialog alertDialog = alert.create();

                        if (alertDialog.getWindow() != null) {
                            // Unlike the list screen, this dialog asks for the soft keyboard to be
                            // always visible so the amount can be typed straight away.
                            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }

                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button btnSet = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                btnSet.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // A non-empty amount above IFC.AMOUNT_LIMIT_BEFORE_WARNING
                                        // needs an extra Yes before Set runs; No leaves the input
                                        // dialog open. An empty amount goes straight to
                                        // onSetClicked, which reports it.
                                        if (!etAmount.getText().toString().isEmpty()) {
                                            if ((new BigDecimal(etAmount.getText().toString())).compareTo(new BigDecimal(IFC.AMOUNT_LIMIT_BEFORE_WARNING)) > 0 && activity != null) {

                                                CommonFunctions.playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);

                                                new AlertDialog.Builder(activity)
                                                        .setTitle(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_title)
                                                        .setMessage(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_question)
                                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                onSetClicked(pos, etAmount, etNote, etPackQty, newProduct, alertDialog);
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.no, null)
                                                        .show();
                                            } else {
                                                onSetClicked(pos, etAmount, etNote, etPackQty, newProduct, alertDialog);
                                            }
                                        } else {
                                            onSetClicked(pos, etAmount, etNote, etPackQty, newProduct, alertDialog);
                                        }
                                    }
                                });

                                Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                btnPositive.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Add uses the same limit question. When it passes, the
                                        // text of all three fields goes to AddPositionAmount,
                                        // which adds the amount to the current count.
                                        if (!etAmount.getText().toString().isEmpty()) {
                                            if ((new BigDecimal(etAmount.getText().toString())).compareTo(new BigDecimal(IFC.AMOUNT_LIMIT_BEFORE_WARNING)) > 0 && activity != null) {

                                                CommonFunctions.playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
                                                new AlertDialog.Builder(activity)
                                                        .setTitle(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_title)
                                                        .setMessage(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_question)
                                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                AddPositionAmount(pos, etNote.getText().toString(), etPackQty.getText().toString(), etAmount.getText().toString(), newProduct, alertDialog);
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.no, null)
                                                        .show();
                                            } else {
                                                AddPositionAmount(pos, etNote.getText().toString(), etPackQty.getText().toString(), etAmount.getText().toString(), newProduct, alertDialog);
                                            }
                                        } else {
                                            AddPositionAmount(pos, etNote.getText().toString(), etPackQty.getText().toString(), etAmount.getText().toString(), newProduct, alertDialog);
                                        }
                                    }
                                });
                            }
                        });

                        TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                                // Enter or Done moves focus to the Add button instead of clicking
                                // it; returning false also lets the default editor action run.
                                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                                    Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                                    if (btnPositive != null) {
                                        btnPositive.setFocusableInTouchMode(true);
                                        btnPositive.requestFocus();
                                    }
                                }
                                return false; //if false perform default action too
                            }
                        };

                        etPackQty.setOnEditorActionListener(editorListener);

                        etNote.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                                    // The note field jumps to Add only when pack quantity is
                                    // hidden, that is when the note is the last visible field.
                                    if(hidePackQtyOnAmountInput) {
                                        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                            if (btnPositive != null) {
                                                btnPositive.setFocusableInTouchMode(true);
                                                btnPositive.requestFocus();
                                        }
                                    }
                                }
                                return false; //if false perform default action too
                            }
                        });

                        etAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                                    // The amount field jumps to Add only when both the note and
                                    // pack-quantity fields are hidden.
                                    if(hideNoteOnAmountInput && hidePackQtyOnAmountInput) {
                                        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                        if (btnPositive != null) {
                                            btnPositive.setFocusableInTouchMode(true);
                                            btnPositive.requestFocus();
                                        }
                                    }
                                }
                                return false; //if false perform default action too
                            }
                        });

                        alertDialog.show();
                    }
                }
            }
            catch (Exception ex) {
                // Any exception while building the dialog is logged and no dialog appears.
                CommonFunctions.crashlyticsLog(ex, "callPositionAmountInput");
            }
        }

        /**
         * Replaces the counted amount with the typed value. delta is the change from the old count
         * and is used for the database update; example: counted 7, typed 5 gives delta -2.
         * Lowering a non-zero count to zero asks again. The input dialog is dismissed before that
         * question, so Cancel there leaves the count unchanged.
         */
        private void onSetClicked(Position pos, EditText etAmount, EditText etNote, EditText etPackQty, boolean newProduct, final AlertDialog alertDialog){
            pos.set_notes(etNote.getText().toString());

            if (!etPackQty.getText().toString().isEmpty()) {
                // A non-empty pack quantity is parsed as a whole number and set before the amount
                // is checked.
                pos.set_packQty(Integer.parseInt(etPackQty.getText().toString()));
            }

            if (etAmount.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_position_list_amount_input), Toast.LENGTH_LONG).show();
            } else {
                BigDecimal actualAmount = CommonFunctions.newBigDecimal(etAmount.getText().toString().trim());
                BigDecimal delta = actualAmount.subtract(pos.get_amount1());

                // A negative value is rejected with a toast and the dialog stays open for
                // correction.
                if (actualAmount.compareTo(BigDecimal.ZERO) < 0) {
                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_position_list_error_amount), Toast.LENGTH_LONG).show();
                } else if (!pos.get_amount1().equals(BigDecimal.ZERO)) {
                    if (actualAmount.stripTrailingZeros().compareTo(BigDecimal.ZERO) == 0) { //klic za potrditev postavitve količine na nič
                        alertDialog.dismiss();
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.doc_position_details_set_to_zero_title))
                                .setMessage(getString(R.string.doc_position_details_set_to_zero_message))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateOrInsertAmountTypeN(pos, actualAmount, delta, newProduct);
                                        alertDialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    } else {
                        updateOrInsertAmountTypeN(pos, actualAmount, delta, newProduct);
                        alertDialog.dismiss();
                    }

                    db.updateNoteOnPosition(etNote.getText().toString(), pos);
                    pos.set_dTLastChange(Calendar.getInstance().getTime());
                } else {
                    // Starting from a zero count, any non-negative value is stored at once, the
                    // note is written, and the dialog closes.
                    if (actualAmount.compareTo(BigDecimal.ZERO) >= 0) {
                        updateOrInsertAmountTypeN(pos, actualAmount, delta, newProduct);
                        db.updateNoteOnPosition(etNote.getText().toString(), pos);
                        pos.set_dTLastChange(Calendar.getInstance().getTime());
                        alertDialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_position_list_error_amount), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Adds the typed value to the count: delta is the input, and the new count is the old
         * count plus delta, so a negative input subtracts. Example: counted 10 with input -3 gives
         * 7; input -12 gives -2 and is refused with a toast. The note is written only when
         * non-empty, and alertDialog is null on the one-scan path.
         */
        private void AddPositionAmount(Position pos, String etNote, String etPackQty, String etAmount, boolean newProduct, AlertDialog alertDialog){
            pos.set_notes(etNote);
            pos.set_changed(1);

            if (!etPackQty.isEmpty()) {
                pos.set_packQty(Integer.parseInt(etPackQty));
            }

            if (etAmount.isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_position_list_amount_input), Toast.LENGTH_LONG).show();
            } else {
                BigDecimal delta = CommonFunctions.newBigDecimal(etAmount.trim());
                BigDecimal actualAmount =  pos.get_amount1().add(delta);

                if (actualAmount.compareTo(BigDecimal.ZERO) >= 0) {
                    updateOrInsertAmountTypeN(pos, actualAmount, delta, newProduct);

                    if (etNote != null && !etNote.isEmpty()) {
                        db.updateNoteOnPosition(etNote, pos);
                    }

                    pos.set_dTLastChange(Calendar.getInstance().getTime());
                    if (alertDialog != null){
                        alertDialog.dismiss();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_position_list_error_amount), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Stores the new count and marks the position changed. amountInv is set to 1 when the
         * count equals stock (amount2), otherwise 0; example: 5 against 5.000 compares equal,
         * since compareTo ignores scale. New positions are inserted and put first; existing ones
         * are updated by delta and moved first. Then the list scrolls to the top so the edited row
         * is visible.
         */
        private void updateOrInsertAmountTypeN(Position pos, BigDecimal actualAmount, BigDecimal delta, boolean newProduct){
            pos.set_amount1(actualAmount);
            pos.set_changed(1);
            pos.set_amountInv(pos.get_amount1().compareTo(pos.get_amount2()) == 0 ? BigDecimal.ONE : BigDecimal.ZERO);

            lastProcessedItemCode = pos.get_product() != null ? pos.get_product().get_code() : null;

            // When the insert fails, nothing is shown and the adapter is left unchanged; the
            // position still holds the new amount in memory.
            if (newProduct) {
                if(dbWarInv.createWarInvPositionToStockChain(null, pos, head, docInfo)) {
                    mPositionAdapter.addAsFirst(pos);
                    showItemCount();
                }
            } else {
                if (!dbWarInv.updateInventoryLOTorSerial(delta, pos, head)) {
                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_doc_position_list_error_updating_type_n), Toast.LENGTH_LONG).show();
                } else {
                    mPositionAdapter.replacePositionAsFirst(pos);
                    showItemCount();
                }
            }

            if (mPositionAdapter.getItemCount() > 0) {
                rvPositions.scrollToPosition(0);
            }
       }

        /**
         * Reapplies the menu rules and tells the adapter the phase and edit state. It reads
         * currInvPhase but never sets it, so callers change the phase first.
         */
        private void secondInventoryPhase(){
            if (mMainMenu != null) {
                disableMenu(mMainMenu);
            }
            mPositionAdapter.setInvPhaseChanged(currInvPhase, isDocumentChangeAllowed());
        }

        /**
         * Sets the head to CLOSED and saves it; an updateHead result of 1 counts as success. On
         * success it builds print data (BDATA), shows a toast and stores the full document and
         * print parameters. On failure the old status is restored and an error dialog appears. It
         * returns false when the view has no context or the update fails.
         */
        private boolean closeDocument(View view) {
            if (view.getContext() != null) {
                int previousDocStatus = head.get_status();
                head.set_status(IFC.DOCUMENT_STATUS.CLOSED);

                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.MARK_ALL_POSITIONS_AS_CHANGED, docInfo).getIValue() == 1) {
                    db.markAllPositionsAsChanged(head);
                }

                int result = db.updateHead(head);

                if (result == 1) {
                    try {
                        // BDATA never shows a template chooser, so sendToPrinting has already
                        // rebuilt document and printParams when the two store calls below run.
                        preparePrinting(IFC.PRINTING_ACTION.BDATA, docInfo, head);
                        Toast.makeText(view.getContext(), String.format(getString(R.string.final_edit_doc_close_success), head.get_head()), Toast.LENGTH_LONG).show();
                        db.storeDocumentFullData(this.document);
                        db.storePrintParams(this.printParams);
                    }
                    catch (Exception ex1){
                        CommonFunctions.crashlyticsLog(ex1, "WarInvCloseDocument");
                    }
                    return true;
                } else {
                    head.set_status(previousDocStatus);

                    // For a result of -2 only the in-memory status is put back. Any other failure
                    // value also writes the head to the database as ACTIVE, replacing the restored
                    // status.
                    if (result != -2) {
                        head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
                        db.updateHead(head);
                    }

                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage(getString(R.string.final_edit_doc_close_unsuccessful))
                            .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                /* IT DO NOTHING!!!*/
                                }
                            });
                    alertBuilder.show();
                }
            }
            return false;
        }

        // Async retrieve positions list
        public void scheduleGetPositionList(final boolean append, boolean force) {
            if (mScheduledFuture != null) {
                mScheduledFuture.cancel(false);
            }

            if (force) {
                requestGetPositionList(append);
            } else {
                mScheduledFuture = mScheduleExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    requestGetPositionList(append);
                                }
                            });
                        }
                    }
                }, 1500, TimeUnit.MILLISECONDS);
            }
        }

        /**
         * Moves the paging window and queries one page with the CHANGED filter. Example: with
         * limit 20, two appends leave the offset at 40 and request 20 positions from there; a
         * refresh resets the offset to 0 and rebuilds the adapter.
         */
        public void requestGetPositionList(boolean append) {
            if (append) {
                mQueryOffset += mQueryLimit;
            }
            else {
                mQueryOffset = 0;
            }

            List<String> filters = new ArrayList<>();
            filters.add("CHANGED");

            List<Position> response = dbWarInv.getWarehouseInventoryDocPositions(head, null, null, null, filters, mQueryOffset, mQueryLimit);

            if (append) {
                addOnPositionList(response);
            }
            else {
                refreshPositionList(response);
            }
        }

        /**
         * Builds a new adapter with the current phase and edit state, dropping the earlier adapter
         * and its listeners. A null page becomes an empty list. Tapping a row opens the input for
         * the product's traceability type; long-press offers clearing. Both work only while the
         * document is editable.
         */
        private void refreshPositionList(List<Position> list) {
            if (list == null) {
                list = new ArrayList<>();
            }

            mPositionAdapter = new WarehouseInventoryPositionAdapter(getActivity(), list, currInvPhase, isDocumentChangeAllowed());

            mOnPositionClickListener = new WarehouseInventoryPositionAdapter.OnItemClickListener() {
                @Override
                public void onPositionClicked(Position position) {
                    //disable changes if document is already closed
                    if (isDocumentChangeAllowed() && position.get_product().get_product_traceability_type() != null){
                        // Tapping opens a screen with no preset lot or serial; a position whose
                        // traceability type is null does nothing.
                        switch (position.get_product().get_product_traceability_type()){
                            case NONE:
                                callPositionAmountInput(getActivity(), position, false, false);
                                break;
                            case SERIAL:
                                callPositionSerialNumberInput(position, head, "");
                                break;
                            case LOT:
                                callPositionLOTInput(position, head, "", null);
                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override
                public void onPositionLongClicked(Position position) {
                    //disable changes if document is already closed
                    if (isDocumentChangeAllowed()) callClearAmountOnPosition(position);
                }
            };

            mPositionAdapter.setListeners(mOnPositionClickListener);
            rvPositions.setAdapter(mPositionAdapter);
            mQueryOffset = 0;
            showItemCount();
        }

        /**
         * Appends one page to the existing adapter, so a refresh must have created it first, then
         * updates the count label.
         */
        private void addOnPositionList(List<Position> list) {
            if (list == null) {
                list = new ArrayList<>();
            }

            mPositionAdapter.appendToList(list);
            showItemCount();
        }

        /**
         * Returns 1 for a null product; otherwise it asks the database for units per pack,
         * creating the DbComm first if the fragment has none.
         */
        private BigDecimal getProductPack(Product prodValue) {
            BigDecimal result = BigDecimal.ONE;
            if (prodValue != null) {
                if (db == null){
                    db = new DbComm(getActivity());
                }

                result = db.getUnitsInPack(prodValue);
            }
            return result;
        }

        /**
         * Method for getting print template.
         * @param docInfo document info
         * @param head document head
         */
        public void preparePrinting(IFC.PRINTING_ACTION actionSend, final DocInfo docInfo, final Head head){
            try {
                final List<PrintTemplates> printTemplates = db.getPrintTemplates(docInfo, head);

                if (actionSend == IFC.PRINTING_ACTION.BDATA) {
                    if (printTemplates == null || printTemplates.size() == 0) {
                        sendToPrinting("", actionSend, docInfo, head);
                    } else {
                        sendToPrinting(printTemplates.get(0).get_contentString(), actionSend, docInfo, head);
                    }
                    return;
                }

                if (printTemplates != null && printTemplates.size() != 0) {
                    if (printTemplates.size() == 1) {
                        sendToPrinting(printTemplates.get(0).get_contentString(), actionSend, docInfo, head);
                    } else {
                        PrintTemplateDialogSupport ptDialog = new PrintTemplateDialogSupport();
                        ptDialog.setItems(printTemplates);
                        ptDialog.setOnItemClick(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendToPrinting(printTemplates.get(which).get_contentString(), actionSend, docInfo, head);
                            }
                        });
                        ptDialog.show(getActivity().getSupportFragmentManager(), "PrintTemplateDialog");
                    }
                } else {
                    CommonFunctions.ShowAlertDialogNoPrintTemplateDefined(getActivity());
                }
            }
            catch (Exception ex1){
                CommonFunctions.crashlyticsLog(ex1,"WarehouseInventoryPreparePrinting");
            }
        }

        /**
         * Builds PrintParams from the full document, then prints directly or starts the printing
         * activity with the parameters as JSON. For PRINT it stamps the current time as last print
         * and saves the head. LOT and serial lists and the template text are filled for every
         * action except BDATA. The results are left in the fields document and printParams, which
         * closeDocument then stores.
         */
        private void sendToPrinting(final String printContent, IFC.PRINTING_ACTION actionSend, DocInfo docInfo, Head head) {
            try {
                document = dbWarInv.getWarehouseInventoryAllDocumentInfo(docInfo, head);
                List<Position> positionList = document.get_positions();

                //fill in LOTs or Serials
                if (actionSend != IFC.PRINTING_ACTION.BDATA) {
                    for (int c = 0; c < positionList.size(); c++) {
                        Position pos = new Position();
                        if (positionList.get(c).get_product() != null && IFC.PRODUCT_TRACEABILITY_TYPE.LOT.toString().equals(positionList.get(c).get_product().get_addParam1())) {
                            positionList.get(c).set_lots(dbWarInv.getAllInventoryLOTs(positionList.get(c), head));
                        }
                        else if (positionList.get(c).get_product() != null && IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString().equals(positionList.get(c).get_product().get_addParam1())) {
                            positionList.get(c).set_serials(dbWarInv.getAllInventorySerials(positionList.get(c),head));
                        }
                    }
                }

                document.set_positions(positionList);

                if (actionSend == IFC.PRINTING_ACTION.PRINT) {
                    document.get_head().set_dTLastPrint(Calendar.getInstance().getTime());
                    db.updateHead(document.get_head());
                }

                printParams = new PrintParams();

                // For ERP id 301 the ERP heads are loaded from the database and later reformatted
                // by a CommonFunctions helper. For every document, the first ERP head under key 1
                // goes into the print parameters.
                if (docInfo.get_ERPId() == 301) {
                    document.set_erpHeads(db.getDocErpHead(docInfo, document.get_head()));
                }
                printParams.set_erpHeads(document.get_erpHeads(Integer.valueOf(1)).get(0));
                printParams.set_head(document.get_head());
                printParams.set_docInfo(docInfo);

                if (db == null) {
                    db = new DbComm(getActivity().getApplicationContext());
                }

                //printer info
                PrinterInfo pi = new PrinterInfo();
                pi.set_printerName(PreferenceManager.getDefaultSharedPreferences(getActivity()).
                        getString("paired_devices", ""));
                pi.set_printerModel(PreferenceManager.getDefaultSharedPreferences(getActivity()).
                        getString("printing_printer", "APEX 4"));
                pi.set_codePage(PreferenceManager.getDefaultSharedPreferences(getActivity()).
                        getString("printing_code_page", "cp1250"));
                pi.set_printerIp(PreferenceManager.getDefaultSharedPreferences(getActivity()).
                        getString("printer_ip", ""));
                printParams.set_printerInfo(pi);

                printParams.set_payerInfo(db.getPayerForCustomer(document.get_head().get_customer()));
                printParams.set_userTitle(db.getUser(document.get_head().get_userIdx()).get_userName());
                printParams.set_documentCurrency(db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue());

                if (document.get_head() != null) {
                    if (document.get_head().get_destinationWarehouseCode() != null && document.get_head().get_destinationWarehouseCode().trim().compareTo("") != 0) {
                        printParams.set_destinationWarehouseInfo(db.getCustomer(document.get_head().get_destinationWarehouseCode(), document.get_head().get_firm(), document.get_head().get_destinationWarehouseType()));
                    }
                    if (document.get_head().get_sourceWarehouseCode() != null && document.get_head().get_sourceWarehouseCode().trim().compareTo("") != 0) {
                        printParams.set_sourceWarehouseInfo(db.getCustomer(document.get_head().get_sourceWarehouseCode(), document.get_head().get_firm(), document.get_head().get_sourceWarehouseType()));
                    }
                }

                if (docInfo.get_ERPId() == 301) {
                    CommonFunctions.FormatErpHeadForPantheon(printParams.get_erpHeads());
                }

                if (actionSend != IFC.PRINTING_ACTION.BDATA){
                    printParams.set_printTemplate(printContent);
                }

                // A head with no reference takes the reference held by the print parameters before
                // the positions are filled.
                if (document.get_head()!=null && document.get_head().get_reference() == null) {
                    document.get_head().set_reference(printParams.get_reference());
                }
                // Positions receive barcode data for the payer, then a customer-code sum, payment
                // QR data from the head's price sums, and finally position prices computed for the
                // firm's ERP id.
                printParams.set_positions(db.fillBarcodeInfoToProducts(document.get_positions(), document.get_head(), printParams.get_payerInfo(), getActivity()));
                printParams.set_positionCustomerCodeSum(CommonFunctions.calculatePositionCustomerCodeSum(printParams.get_positions()));
                printParams.set_upnQrData(CommonFunctions.getQrDataString(document.get_head(), document.get_head().getPriceSumValues().get_sumPriceForPay(), document.get_head().get_head(), db));

                PriceCalculation priceCalculation = new PriceCalculation();
                priceCalculation.getPositionPrices(printParams.get_positions(), printParams.get_head(), db.getERPId(docInfo.get_firm()), getActivity().getApplicationContext());

                // One printer-model preference value prints directly through CommonFunctions with
                // the unwrapped originalContext; every other model goes through the printing
                // activity with the parameters as JSON.
                if (actionSend == IFC.PRINTING_ACTION.PRINT && "HP Wi-Fi Direct".equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).
                                getString("printing_printer", "APEX 4"))) {
                    CommonFunctions.HPPrintWiFiDirect(printParams, originalContext);

                } else {
                    Gson gson = new Gson();
                    String printParamsJson = gson.toJson(printParams);
                    Intent intent = CommonFunctions.getPrintingIntent(actionSend, getActivity(), printParamsJson);

                    try {
                        // For PRINT with neither a paired device nor a printer IP set, a toast
                        // replaces the printing activity; PREVIEW and BDATA start it regardless.
                        if (actionSend == IFC.PRINTING_ACTION.PRINT && "".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity()).
                                getString("paired_devices", "")) && "".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printer_ip",""))) {
                            Toast.makeText(getActivity(), R.string.send_to_printing_printer_not_selected_message, Toast.LENGTH_LONG).show();
                        } else {
                            startActivityForResult(intent, IFC.ACTIVITY_RESULT.PRINTING);
                        }
                    } catch (Exception excep1) {
                        CommonFunctions.crashlyticsLog(excep1, "WarInvSendToPrinting");
                    }
                }
            }
            catch (Exception exc){
                CommonFunctions.crashlyticsLog(exc,"WarInvSendToPrintingExc");
            }
        }

        /**
         * Checks that both a PREVZEM and an IZDAJA document are linked to this inventory and
         * resolves their DocInfo for the head's user into diReturn and diIssue. It stops with a
         * message if either link is missing or balance documents already exist. Otherwise two
         * confirmations follow, the second choosing full or partial inventory before
         * createAndFillBalanceDocuments runs.
         */
        public void createBalanceDocuments() {
            try {
                this.diReturn = new DocInfo();
                String linkedPrevzemDoc = db.getLinkedDocForInventory(docInfo, IFC.TYPES.DOC_TYPES.PREVZEM);
                if (linkedPrevzemDoc == null || linkedPrevzemDoc.isEmpty()) {
                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage(getString(R.string.warehouse_inventory_doc_position_list_no_return_linked_doc_for_inventory))
                            .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                /* IT DO NOTHING!!!*/
                                }
                            });
                    alertBuilder.show();

                } else {
                    this.diReturn = db.getDocInfoForUserAndERPDocIdd(db.getUser(head.get_userIdx()), linkedPrevzemDoc);
                    this.diReturn.set_ERPId(docInfo.get_ERPId());
                    this.diReturn.set_overrideProductDetailLookup(0);

                    this.diIssue = new DocInfo();
                    linkedPrevzemDoc = db.getLinkedDocForInventory(docInfo, IFC.TYPES.DOC_TYPES.IZDAJA);
                    if (linkedPrevzemDoc == null || linkedPrevzemDoc.isEmpty()) {
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setMessage(getString(R.string.warehouse_inventory_doc_position_list_no_issue_linked_doc_for_inventory))
                                .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    /* IT DO NOTHING!!!*/
                                    }
                                });
                        alertBuilder.show();

                    } else {
                        this.diIssue = db.getDocInfoForUserAndERPDocIdd(db.getUser(head.get_userIdx()), linkedPrevzemDoc);
                        this.diIssue.set_ERPId(docInfo.get_ERPId());
                        this.diIssue.set_overrideProductDetailLookup(0);

                        // Sub-indexes for both documents are requested before the existence check,
                        // using the freshly resolved diReturn and diIssue.
                        db.getSubIdxForInventoryDocuments(head, this.diReturn, this.diIssue);
                        if (this.db.checkIfInventoryBalanceDocumentsExists(head.get_head(), this.diReturn.get_docType(), this.diIssue.get_docType(), head.get_firm())) {
                            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setMessage(getString(R.string.warehouse_inventory_doc_position_list_balance_documents_already_created))
                                    .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        /* IT DO NOTHING!!!*/
                                        }
                                    });
                            alertBuilder.show();
                        } else {
                            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                            final AlertDialog.Builder alertAdd = new AlertDialog.Builder(getActivity());
                            alertAdd.setTitle(getString(R.string.warehouse_inventory_doc_position_list_create_balance_documents_title));
                            alertAdd.setMessage(getString(R.string.warehouse_inventory_doc_position_list_create_balance_documents_message));
                            alertAdd.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    final AlertDialog.Builder alertAdd = new AlertDialog.Builder(getActivity());
                                    alertAdd.setTitle(getString(R.string.warehouse_inventory_doc_position_list_create_full_or_partial_balance_documents_title));
                                    alertAdd.setMessage(getString(R.string.warehouse_inventory_doc_position_list_create_full_or_partial_balance_documents_message));
                                    alertAdd.setPositiveButton(getString(R.string.warehouse_inventory_doc_position_list_create_full_inventory), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            partialInventory = false;
                                            createAndFillBalanceDocuments();
                                        }
                                    });
                                    alertAdd.setNegativeButton(getString(R.string.warehouse_inventory_doc_position_list_create_partial_inventory), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            partialInventory = true;
                                            createAndFillBalanceDocuments();
                                        }
                                    });
                                    alertAdd.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Harmless to cancel,do nothing!
                                        }
                                    });
                                    alertAdd.show();
                                }
                            });
                            alertAdd.setNegativeButton(getString(R.string.cancel), null);
                            alertAdd.show();
                        }
                    }
                }
            }catch (Exception exNapaka) {
                CommonFunctions.crashlyticsLog(exNapaka, "createBalanceDocuments");
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.saveDocument_failed) + exNapaka.getMessage())
                        .setNeutralButton(getString(R.string.ok), null);
                alertBuilder.show();
            }
        }

        /**
         * When counted and stock amounts differ, creates two heads: diReturn for surplus and
         * diIssue for shortage. Both copy the inventory's warehouse, customer discounts and head
         * link, and their ERP export is disabled. Each difference goes into one of them, both are
         * closed with print data built, then the inventory is closed. With no differences it only
         * closes the inventory.
         */
        public void createAndFillBalanceDocuments(){
            if(differencesExists())
            {
                // getInventoryCustomer must give a customer with a code; without one no head is
                // created and an error dialog explains the setting that is missing.
                if(getInventoryCustomer() != null) {
                    try {

                        //create new heads
                        Head hReturn = new Head();
                        // Each new head takes the next document number and ERP number for its
                        // DocInfo, and its head number is derived from that next number.
                        hReturn.set_nextId(this.db.getNextDocNumber(this.diReturn));
                        hReturn.set_nextErpId(this.db.getNextErpDocNumber(this.diReturn));
                        hReturn.set_head(this.db.getNewHead(this.diReturn, hReturn.get_nextId()));
                        hReturn.set_erpDocIdd(this.diReturn.get_erpDocIdd());
                        hReturn.set_docType(this.diReturn.get_docType());
                        hReturn.set_firm(this.diReturn.get_firm());
                        hReturn.set_userIdx(this.diReturn.get_userIdx());
                        hReturn.set_dTCreation(new Date());
                        hReturn.set_customer(this.db.getDefaultCustomerForInventory(docInfo, head));
                        // The return head gets the inventory's source warehouse as its
                        // destination; the issue head below gets the same warehouse as its source.
                        hReturn.set_destinationWarehouseCode(head.get_sourceWarehouseCode());
                        hReturn.set_destinationWarehouseType(head.get_sourceWarehouseType());
                        hReturn.set_destinationWarehouseName(head.get_sourceWarehouseName());
                        hReturn.set_headLinkMobos(head.get_head());
                        hReturn.set_dt2_idd(this.diReturn.get_dt2Idd());
                        hReturn.set_discount(head.get_customer().get_discount());
                        hReturn.set_discount2(head.get_customer().get_discount2());
                        hReturn.set_discount3(head.get_customer().get_discount3());
                        hReturn.set_discount4(head.get_customer().get_discount4());
                        hReturn.set_discount5(head.get_customer().get_discount5());

                        // Each head is inserted as soon as it is built, and
                        // disableDocumentToERPExport is applied to it straight after.
                        db.insertNewHead(this.diReturn, hReturn);
                        db.disableDocumentToERPExport(this.diReturn, hReturn);

                        Head hIssue = new Head();
                        hIssue.set_nextId(this.db.getNextDocNumber(this.diIssue));
                        hIssue.set_nextErpId(this.db.getNextErpDocNumber(this.diIssue));
                        hIssue.set_head(this.db.getNewHead(this.diIssue, hIssue.get_nextId()));
                        hIssue.set_erpDocIdd(this.diIssue.get_erpDocIdd());
                        hIssue.set_docType(this.diIssue.get_docType());
                        hIssue.set_firm(this.diIssue.get_firm());
                        hIssue.set_userIdx(this.diIssue.get_userIdx());
                        hIssue.set_dTCreation(new Date());
                        hIssue.set_customer(this.db.getDefaultCustomerForInventory(docInfo, head));
                        hIssue.set_sourceWarehouseCode(head.get_sourceWarehouseCode());
                        hIssue.set_sourceWarehouseType(head.get_sourceWarehouseType());
                        hIssue.set_sourceWarehouseName(head.get_sourceWarehouseName());
                        hIssue.set_headLinkMobos(head.get_head());
                        hIssue.set_dt2_idd(this.diIssue.get_dt2Idd());
                        hIssue.set_discount(head.get_customer().get_discount());
                        hIssue.set_discount2(head.get_customer().get_discount2());
                        hIssue.set_discount3(head.get_customer().get_discount3());
                        hIssue.set_discount4(head.get_customer().get_discount4());
                        hIssue.set_discount5(head.get_customer().get_discount5());

                        db.insertNewHead(this.diIssue, hIssue);
                        db.disableDocumentToERPExport(this.diIssue, hIssue);

                        //get differences from positions
                        List<Position> inventoryPositions = db.getStockInventoryDifferences(docInfo, head);

                        //insert in both categories
                        if (inventoryPositions != null && inventoryPositions.size() > 0) {
                            // Each position's stock object is created if missing, and its object
                            // serial is copied from the product's serial before the amounts are
                            // rewritten.
                            for (Position position : inventoryPositions) {
                                if (position.get_stock() == null){
                                    position.set_stock(new Stock());
                                }

                                position.get_stock().set_objectSerial(position.get_product().get_xtraInfo_serial());
                                // In a partial inventory a position with no or zero count that was
                                // never marked changed is skipped. A full inventory takes every
                                // difference that the database returns.
                                if (partialInventory && (position.get_amount1() == null || position.get_amount1().compareTo(BigDecimal.ZERO) == 0) && (position.get_changed() == null || position.get_changed() != 1)) {
                                    // skip untouched positions on partial inventory
                                } else {
                                    // Surplus: the amount becomes counted minus stock and goes to
                                    // the return head. Example: counted 12, stock 10 puts 2 on the
                                    // return head, with prevAmount1 keeping the 12. A position
                                    // whose amounts are equal goes to neither head.
                                    if (position.get_amount1().compareTo(position.get_amount2()) > 0) {
                                        position.set_prevAmount1(position.get_amount1());
                                        position.set_amount1(position.get_amount1().subtract(position.get_amount2()));
                                        position.get_stock().set_objectAmount1(position.get_amount1());
                                        position.set_amount2(null);

                                        // LOT and SERIAL products use the LOT/serial insert, and
                                        // all others the type-N insert; the follow-up update runs
                                        // only when the insert reports success.
                                        if (position.get_product().get_addParam1() != null && (position.get_product().get_addParam1().equals(IFC.PRODUCT_TRACEABILITY_TYPE.LOT.toString()) || position.get_product().get_addParam1().equals(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString()))) {
                                            if (db.getSale().insertNewSaleLOTorSerial(position, hReturn, this.diReturn)) {
                                                db.getSale().updateSaleLOTorSerial(position, hReturn, docInfo);
                                            }
                                        } else {
                                            if (db.getSale().insertNewSalePositionOfTypeN(position, hReturn, this.diReturn).is_success()) {
                                                db.getSale().updateSalePositionOfTypeN(position, hReturn, getActivity());
                                            }
                                        }

                                    } else {
                                        // Shortage: stock minus counted goes to the issue head.
                                        // Example: counted 3, stock 5 puts 2 on the issue head,
                                        // and prevAmount1 keeps the 3.
                                        if (position.get_amount1().compareTo(position.get_amount2()) < 0) {
                                            position.set_prevAmount1(position.get_amount1());
                                            position.set_amount1(position.get_amount2().subtract(position.get_amount1()));
                                            position.get_stock().set_objectAmount1(position.get_amount1());
                                            position.set_amount2(null);

                                            // With SHOW_RETAIL_PRICE on for the issue document,
                                            // price and up to three discounts come from the price
                                            // list for the issue head's customer and the shortage
                                            // amount. price1 is unit price times amount; example:
                                            // price2 1.50 and amount 2 give price1 3.00.
                                            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, diIssue).getIValue() == 1) {
                                                PriceListIncomeParams incomeParams = new PriceListIncomeParams();
                                                incomeParams.set_productCode(position.get_product().get_code());
                                                incomeParams.set_productType(position.get_product().get_type());
                                                incomeParams.set_productFirm(position.get_product().get_firm());
                                                incomeParams.set_customerCode(hIssue.get_customer().get_code());
                                                incomeParams.set_customerFirm(hIssue.get_customer().get_firm());
                                                incomeParams.set_customerType(hIssue.get_customer().get_type());

                                                incomeParams.set_dateTime(new Date());
                                                incomeParams.set_packing(position.get_product().get_product_bookkeeping_type() == IFC.BOOKKEEPING_TYPE.PACKAGE);
                                                incomeParams.set_amount(position.get_amount1());

                                                PriceListTransfer priceList = new PriceList().getPriceList(incomeParams, diIssue.get_ERPId(), getActivity());
                                                if (priceList != null) {
                                                    position.set_price2(priceList.get_price());

                                                    if (position.get_price2() != null) {
                                                        position.set_price1(position.get_price2().multiply(position.get_amount1()));
                                                    }

                                                    position.set_discount(priceList.get_discount1());
                                                    if (priceList.get_discount1() != null) {
                                                        position.set_sAPDiscountType(priceList.get_discountType1());
                                                    }

                                                    position.set_discount2(priceList.get_discount2());
                                                    position.set_sAPDiscount2Type(priceList.get_discountType2());

                                                    position.set_discount3(priceList.get_discount3());
                                                    position.set_sAPDiscount3Type(priceList.get_discountType3());
                                                }
                                            }

                                            if (position.get_product().get_addParam1() != null && (position.get_product().get_addParam1().equals(IFC.PRODUCT_TRACEABILITY_TYPE.LOT.toString()) || position.get_product().get_addParam1().equals(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString()))) {
                                                if (db.getSale().insertNewSaleLOTorSerial(position, hIssue, this.diIssue)) {
                                                    db.getSale().updateSaleLOTorSerial(position, hIssue, docInfo);
                                                }
                                            } else {
                                                if (db.getSale().insertNewSalePositionOfTypeN(position, hIssue, this.diIssue).is_success()) {
                                                    db.getSale().updateSalePositionOfTypeN(position, hIssue, getActivity());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        //close heads
                        hIssue.set_status(2);
                        // Both balance heads are saved with status 2, the closed threshold used by
                        // isDocumentClosed, and their print data is built before the inventory
                        // itself is closed.
                        db.updateHead(hIssue);
                        this.preparePrinting(IFC.PRINTING_ACTION.BDATA, this.diIssue, hIssue);

                        hReturn.set_status(2);
                        db.updateHead(hReturn);
                        this.preparePrinting(IFC.PRINTING_ACTION.BDATA, this.diReturn, hReturn);

                        this.closeDocument(this.getView());
                        disableMenu(mMainMenu);
                        mPositionAdapter.setInvPhaseChanged(currInvPhase, isDocumentChangeAllowed());

                    } catch (Exception e) {
                        // Any exception stops the work, shows the failure with the exception
                        // message and returns without the success message.
                        CommonFunctions.crashlyticsLog(e, "createAndFillBalanceDocuments");
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setMessage(getString(R.string.warehouse_inventory_doc_position_list_create_balance_documents_failure_message) + e.getMessage())
                                .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    /* IT DO NOTHING!!!*/
                                    }
                                });
                        alertBuilder.show();
                        return;
                    }

                    // On success a message confirms creation, and its OK reapplies the menu rules
                    // so the balance and close items match the closed state.
                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage(R.string.warehouse_inventory_doc_position_list_balance_documents_creation_finished)
                            .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //disable creation of documets menu item and close document menu item
                                    disableMenu(mMainMenu);
                                }
                            });
                    alertBuilder.show();

                }else{
                    //opozorilo, da je potrebno izpolniti nastavitev ERP Customer v definiciji skladišča
                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage(getString(R.string.warehouse_inventory_doc_position_list_default_customer_not_set))
                            .setNeutralButton(getString(R.string.ok),null);
                    alertBuilder.show();

                }
            }else{
                //opozorilo, da med knjigovodstvenim stanje in dejanskim ni razlik
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                // With no differences the user is told so and the inventory is closed directly,
                // without creating any balance head.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(R.string.warehouse_inventory_doc_position_list_balance_documents_no_differences)
                        .setNeutralButton(getString(R.string.ok),null);
                alertBuilder.show();
                this.closeDocument(this.getView());
                disableMenu(mMainMenu);
                mPositionAdapter.setInvPhaseChanged(currInvPhase, isDocumentChangeAllowed());
            }
        }

        public void showDocumentInfo() {
            // Collects the document details through CommonFunctions and shows them in
            // ViewDocumentInfo as a string list, creating the DbComm first if needed.
            Intent DocumentInfoActivity = new Intent(getActivity(), ViewDocumentInfo.class);

            if (db == null){
                db = new DbComm(getActivity());
            }

            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, null);
            DocumentInfoActivity.putStringArrayListExtra("DETAILS", infoData);
            startActivity(DocumentInfoActivity);
        }

        private void selectProduct() {

            // Opens the new-product screen for this document; its chosen product returns under
            // NEW_PRODUCT and is handled in onActivityResult.
            Intent addNew = new Intent(getContext(), AddNewProductCardView.class);
            addNew.putExtra("DOCINFO", docInfo);
            addNew.putExtra("HEAD", head);

            startActivityForResult(addNew, IFC.ACTIVITY_RESULT.NEW_PRODUCT);

        }

        /**
         * Fills price, total and three discounts on each position from
         * CommonFunctions.getPriceList, skipping positions whose list price is null. price1 is
         * computed only when the amount is known, and discount type 1 is copied only when discount
         * 1 is set. Returns the list it was given.
         */
        public List<Position> addPriceDiscountOnPositions(DocInfo docInfo, Head head, List<Position> positionList){
            for (Position position : positionList) {
                PriceListTransfer priceList = CommonFunctions.getPriceList(head, docInfo, position.get_product(), null, getActivity());

                if (priceList.get_price() != null) {
                    position.set_price2(priceList.get_price());
                    if (position.get_price2() != null && position.get_amount1() != null) {
                        position.set_price1(position.get_amount1().multiply(position.get_price2()));
                    }
                    position.set_discount(priceList.get_discount1());

                    if (position.get_discount() != null) {
                        position.set_sAPDiscountType(priceList.get_discountType1());
                    }

                    position.set_discount2(priceList.get_discount2());
                    position.set_sAPDiscount2Type(priceList.get_discountType2());

                    position.set_discount3(priceList.get_discount3());
                    position.set_sAPDiscount3Type(priceList.get_discountType3());
                }
            }
            return positionList;
        }

        public boolean differencesExists(){
            // Asks the database whether any counted amount differs from stock for this head, using
            // the current full or partial choice.
            return dbWarInv.differencesExists(head, partialInventory);
        }

        /**
         * Returns a customer holding the head customer's code, type and firm when that code is
         * non-empty, and null otherwise. For companyID 401 the fields are copied without the early
         * empty check, and the final code check gives the same outcome either way.
         */
        public Customer getInventoryCustomer(){
            Customer customerInfo = new Customer();
            if (this.companyID!=401){
                if (head.get_customer().get_code() == null || head.get_customer().get_code().isEmpty()){
                    customerInfo = new Customer();
                } else {
                    customerInfo.set_code(head.get_customer().get_code());
                    customerInfo.set_type(head.get_customer().get_type());
                    customerInfo.set_firm(head.get_customer().get_firm());
                }
            } else {
                customerInfo.set_code(head.get_customer().get_code());
                customerInfo.set_type(head.get_customer().get_type());
                customerInfo.set_firm(head.get_customer().get_firm());
            }

            if (customerInfo.get_code() != null && !customerInfo.get_code().isEmpty()){
                return customerInfo;
            } else {
                return null;
            }
        }

        /**
         * Callback for the automatic-fill task, called on the UI thread with its result, which is
         * null when the fill did not run or failed.
         */
        public interface AsyncResponseInFragment{
            void processFinish(Object output);
        }

        /**
         * Fills an empty inventory document in the background while a non-cancelable spinner is
         * shown. The constructor replaces the fragment's db with a new DbComm, which
         * doInBackground uses. doInBackground waits one second before the fill and returns null
         * when the fragment is no longer added or the fill throws.
         */
        private class AsyncAutomaticFillInventoryDocument extends AsyncTask<Void, Integer, Boolean> {
            ProgressDialog pbUdbWorking = null;
            public AsyncResponseInFragment delegate = null;
            private Activity activity;
            private DocInfo _docInfo;
            private Head _head;

            public AsyncAutomaticFillInventoryDocument(AsyncResponseInFragment asyncResponse, View v, Activity act, Head head, DocInfo docInfo) {
                try {
                    delegate = asyncResponse;
                    activity = act;
                    _head = head;
                    _docInfo = docInfo;

                    if (activity != null && activity.getApplicationContext() != null) {

                    } else {
                        throw new Exception("View in ServerFileDownloader is null");
                    }

                    db = new DbComm(act);

                    try {
                        pbUdbWorking = new ProgressDialog(v.getContext());
                        pbUdbWorking.setTitle(activity.getString(R.string.warehouse_inventory_doc_position_list_getting_ready_title));
                        pbUdbWorking.setMessage(activity.getString(R.string.warehouse_inventory_doc_position_list_getting_ready_message));
                        pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pbUdbWorking.setCancelable(false);
                        pbUdbWorking.setCanceledOnTouchOutside(false);
                        pbUdbWorking.show();

                    } catch (Exception ex1) {
                        Log.e("progress error", ex1.getMessage());
                    }
                } catch (Exception ex) {
                    CommonFunctions.crashlyticsLog(ex, "AsyncAutomaticFillInventoryDocument");
                }
            }

            @Override
            protected Boolean doInBackground(Void... temp) {
                if (isAdded()) {
                    try {
                        Thread.sleep(1000);
                        return db.automaticFillInventoryDocument(_head, _docInfo);
                    } catch (Exception ex) {
                        CommonFunctions.crashlyticsLog(ex, "AsyncGetUnsentDocuments");
                        return null;
                    }
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The delegate runs before the spinner is dismissed, and the spinner is dismissed
                // only while the fragment is still added.
                delegate.processFinish(result);
                super.onPostExecute(result);

                if (isAdded() && pbUdbWorking != null) {
                    try {
                        pbUdbWorking.dismiss();
                    } catch (Exception ex1) {
                        Log.e("progress dismiss error", ex1.getMessage());
                    }
                }
            }
        }

        @Override
        public void onDestroy() {
            // shutdownNow stops the delayed-reload scheduler. A retained fragment reaches
            // onDestroy only when it is finally removed, not on configuration changes.
            if (mScheduleExecutor != null) {
                mScheduleExecutor.shutdownNow();
            }
            super.onDestroy();
        }

        private void showItemCount() {
            // Shows the ItemCount label followed by the adapter's row count, so the number counts
            // loaded pages rather than every position of the document.
            tvPositionCount.setText(String.format("%s%s", getResources().getString(R.string.ItemCount), Integer.toString(mPositionAdapter.getItemCount())));
        }
    }

    /**
     * Loads all unsent documents for this document's terminal and user, in the order from
     * getDocumentTypeSendingOrder, behind a non-cancelable spinner. doInBackground returns null if
     * loading throws, and the delegate receives the result before the spinner is dismissed.
     */
    private class AsyncGetUnsentDocuments extends AsyncTask<Void, Integer, LinkedList<Document>> {
        ProgressDialog pbUdbWorking = null;
        public AsyncResponse delegate = null;
        private Activity activity;
        DbComm db;

        public AsyncGetUnsentDocuments(AsyncResponse asyncResponse, View v, Activity act) {
            try {
                delegate = asyncResponse;
                activity = act;

                if (activity != null && activity.getApplicationContext() != null) {

                } else {
                    throw new Exception("View in ServerFileDownloader is null");
                }

                db = new DbComm(act);

                try {
                    pbUdbWorking = new ProgressDialog(v.getContext());
                    pbUdbWorking.setTitle(getString(R.string.warehouse_inventory_doc_position_list_unsent_retrieve_title));
                    pbUdbWorking.setMessage(getString(R.string.warehouse_inventory_doc_position_list_unsent_retrieve_message));
                    pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pbUdbWorking.setCancelable(false);
                    pbUdbWorking.setCanceledOnTouchOutside(false);
                    pbUdbWorking.show();

                } catch (Exception ex) {
                    Log.e("progress error", ex.getMessage());
                }
            } catch (Exception ex2) {
                CommonFunctions.crashlyticsLog(ex2, "AsyncGetUnsentDocuments");
            }
        }

        @Override
        protected LinkedList<Document> doInBackground(Void... temp) {
            try {
                // A separate DbComm on the application context is used on the background thread,
                // while the fragment supplies only the terminal and user ids.
                DbComm db = new DbComm(getApplication());
                PlaceholderFragment sw = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
                LinkedList<Integer> docTypes = CommonFunctions.getDocumentTypeSendingOrder();
                LinkedList<Document> documents = db.getAllJsonUnsentDocuments(docTypes, sw.docInfo.get_terminalIdx(), sw.docInfo.get_userIdx());

                return documents;
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "AsyncGetUnsentDocuments");
                return null;
            }
        }

        @Override
        protected void onPostExecute(LinkedList<Document> documents) {
            delegate.processFinish(documents);
            super.onPostExecute(documents);

            if (pbUdbWorking != null) {
                try {
                    pbUdbWorking.dismiss();
                } catch (Exception e) {
                    Log.e("progress dismiss error", e.getMessage());
                }
            }
        }
    }

    /**
     * Callback for the unsent-documents task, called on the UI thread with the loaded list or
     * null.
     */
    public interface AsyncResponse{
        void processFinish(Object output);
    }

    //Refresh a position after its LOT or serial input was changed.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("si.GARLENO.LotChange") || intent.getAction().equals("si.GARLENO.SerialChange")) {
                Position pos = (Position) intent.getExtras().getSerializable("POSITION");
                PlaceholderFragment sw = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
                // The position is reloaded from the database by product code, so the row shows
                // what the LOT or serial screen saved. If it is not found, the position from the
                // broadcast is shown instead and the miss is logged.
                Position foundPos = sw.dbWarInv.getWarehouseInventoryDocPosition(sw.head, pos.get_product().get_code());

                if (foundPos != null) {
                    sw.mPositionAdapter.replacePositionAsFirst(foundPos);
                } else {
                    sw.mPositionAdapter.replacePositionAsFirst(pos);
                    Log.e("mMessageReceiver.", "Changed position not found on return from subscreen for LOT/Serial input");
                }
                sw.showItemCount();
            }
        }
    };

    /**
     * Runs once per send: it unregisters itself first. When every document was sent with no error,
     * it refreshes the head status, menu and adapter, showing rejected documents in a dialog
     * instead of the success toast. Unsent customer contacts are then sent whenever the broadcast
     * had extras and the expected action.
     */
    BroadcastReceiver onComplete=new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            ctxt.unregisterReceiver(onComplete);
            Bundle bundle = intent.getExtras();

            if((!intent.getAction().equals("si.GARLENO.DocumentsSentSuccessfuly")) || bundle == null){
                return;
            }

            Integer documentsSent = bundle.getInt("DOCUMENTS_SENT_NUMBER");
            Integer allDocuments = bundle.getInt("DOCUMENTS_NUMBER");
            String rejectedDocumentsExt = bundle.getString("REJECTED");
            String documentError =  bundle.getString("DOC_ERROR");

            // Example: 3 of 3 sent with an empty error counts as complete; 2 of 3, a count of -1,
            // or any error text skips the refresh. A missing count reads as 0 from the Bundle.
            if (documentError.length() == 0 && documentsSent != -1 && documentsSent.equals(allDocuments)) {
                // Only a non-null, empty REJECTED string counts as no rejections; a null value
                // also opens the rejected-documents dialog.
                if(rejectedDocumentsExt != null && rejectedDocumentsExt.length() == 0) { //if no rejected doc
                    Toast.makeText(ctxt, getString(R.string.warehouse_inventory_doc_position_sent_successfully) + documentsSent, Toast.LENGTH_LONG).show();
                } else {
                    CommonFunctions.ShowAlertDialogRejectedDocumentsDocPositionList(ctxt, rejectedDocumentsExt);
                }

                //TU MORAMO OSVEŽITI Status DOKUMENTA IN LISTO POSITIONOV....
                DbComm db = new DbComm(ctxt);
                PlaceholderFragment pl = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
                pl.head.set_status(db.getHeadStatus(pl.head));
                pl.disableMenu(mainMenu);
                pl.mPositionAdapter.setInvPhaseChanged(pl.currInvPhase, pl.isDocumentChangeAllowed());
            }

            PlaceholderFragment pl = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_DOC_POSITION");
            if (pl.dbCommCustomerContact == null) {
                pl.dbCommCustomerContact = new DbCommCustomerContact(WarehouseInventoryDocPositionList.this, pl.db);
            }

            LinkedList<CustomerContact> customerContacts = pl.dbCommCustomerContact.getAllUnsentCustomerContacts();
            // Contacts are sent only when there are some and the activity's content view exists,
            // since the sender is built with that view.
            if (customerContacts != null && customerContacts.size() > 0 && WarehouseInventoryDocPositionList.this.findViewById(android.R.id.content) != null){
                MultipleCustomerContactSender multipleCustomerContactSender = new MultipleCustomerContactSender(WarehouseInventoryDocPositionList.this.findViewById(android.R.id.content), WarehouseInventoryDocPositionList.this);
                multipleCustomerContactSender.execute(customerContacts);
            }
        }
    };

    /**
     * Holds the row views of one search result, so a recycled row can skip the findViewById
     * lookups.
     */
    private static class SearchResultViewHolder {
        private TextView tvCode;
        private TextView tvNameFull;
        private TextView tvProductType;
        private RelativeLayout rlRowContainer;
        private TextView tvSerial;

        public SearchResultViewHolder() {}

        public TextView getTvCode() {
            return tvCode;
        }

        public void setTvCode(TextView tvCode) {
            this.tvCode = tvCode;
        }

        public TextView getTvNameFull() {
            return tvNameFull;
        }

        public void setTvNameFull(TextView tvNameFull) {
            this.tvNameFull = tvNameFull;
        }

        public TextView getTvProductType() {
            return tvProductType;
        }

        public void setTvProductType(TextView tvProductType) {
            this.tvProductType = tvProductType;
        }

        public RelativeLayout getRlRowContainer() {
            return rlRowContainer;
        }

        public void setRlRowContainer(RelativeLayout rlRowContainer) {
            this.rlRowContainer = rlRowContainer;
        }

        public TextView getTvSerial() {
            return tvSerial;
        }

        public void setTvSerial(TextView tvSerial) {
            this.tvSerial = tvSerial;
        }
    }

    /**
     * List adapter for the product choice dialog. getView inflates its own row layout and keeps
     * the views in a SearchResultViewHolder stored in the row tag.
     */
    private static class SearchResultArrayAdapter extends ArrayAdapter<Product>{
        private LayoutInflater inflater;
        private Activity activity;
        private Filter filter;

        /**
         * The three addParam1 codes that the row colouring recognises; valueOf throws for any
         * other name.
         */
        private enum ProductManagementTypes{K,S,N}

        public SearchResultArrayAdapter(Activity myActivity, ArrayList<Product> productList) {
            super(myActivity, R.layout.lv_warehouse_inventory_serial_number_input, R.id.lv_warehouse_inventory_search_result_list_tv_name_full, productList);
            inflater = LayoutInflater.from(myActivity);
            activity = myActivity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            final Product currProduct = getItem(position);
            TextView tvCode;
            TextView tvNameFull;
            TextView tvProductType;
            TextView tvSerial;
            RelativeLayout rlRowContainer;

            if(convertView == null){
                convertView = inflater.inflate(R.layout.lv_warehouse_inventory_search_result_list, parent, false);
                tvCode = (TextView) convertView.findViewById(R.id.lv_warehouse_inventory_search_result_list_tv_code);
                tvNameFull = (TextView) convertView.findViewById(R.id.lv_warehouse_inventory_search_result_list_tv_name_full);
                tvProductType = (TextView) convertView.findViewById(R.id.tv_search_result_color_signature);
                tvSerial = (TextView) convertView.findViewById(R.id.lv_warehouse_inventory_search_result_list_tv_serial);
                rlRowContainer = (RelativeLayout) convertView.findViewById(R.id.lv_warehouse_inventory_search_result_list_rl_rowContainer);

                SearchResultViewHolder searchResultVH = new SearchResultViewHolder();
                searchResultVH.setTvCode(tvCode);
                searchResultVH.setTvNameFull(tvNameFull);
                searchResultVH.setTvProductType(tvProductType);
                searchResultVH.setTvSerial(tvSerial);
                searchResultVH.setRlRowContainer(rlRowContainer);

                convertView.setTag(searchResultVH);
            }else{
                SearchResultViewHolder viewHolder = (SearchResultViewHolder) convertView.getTag();
                tvCode = viewHolder.getTvCode();
                tvNameFull = viewHolder.getTvNameFull();
                tvProductType = viewHolder.getTvProductType();
                tvSerial = viewHolder.getTvSerial();
                rlRowContainer = viewHolder.getRlRowContainer();
            }

            if(currProduct.get_fixedAsset() == 1) {
                tvCode.setText(currProduct.get_code() + " (" + (currProduct.get_fixedAssetSerial() == null ? "" : currProduct.get_fixedAssetSerial()) + ")");
            }
            else {
                tvCode.setText(currProduct.get_code());
            }

            tvNameFull.setText(currProduct.get_name_full());
            tvProductType.setText(currProduct.get_addParam1());
            tvSerial.setText(currProduct.get_xtraInfo_serial());

            if(currProduct.get_addParam1() != null) {
                // Enum.valueOf throws for any non-null string other than K, S or N; such a value
                // is coloured black.
                try {
                ProductManagementTypes currType = ProductManagementTypes.valueOf(currProduct.get_addParam1());
                switch (currType) {
                    case K:
                        tvProductType.setBackgroundColor(Color.parseColor("#137D00"));
                        break;
                    case S:
                        tvProductType.setBackgroundColor(Color.parseColor("#A60000"));
                        break;
                    case N:
                        tvProductType.setBackgroundColor(Color.parseColor("#006D85"));
                        break;
                    default:
                        tvProductType.setBackgroundColor(Color.parseColor("#000000"));
                }
                } catch (IllegalArgumentException e) {
                    tvProductType.setBackgroundColor(Color.parseColor("#000000"));
                }
            }

            // The row container's tag holds the product shown in that row.
            rlRowContainer.setTag(currProduct);
            return convertView;
        }
    }
}
