/*
 * Shows the signed-in user's menu of document types as a colored list and opens the matching
 * screen for the tapped entry, passing a DocInfo built from that menu row. onCreate reads the user
 * from the launching intent, loads the menu and firm settings through DbComm, runs a yearly check
 * that may reset ERP document numbers, and starts account-based photo sync. The sync's content
 * observer is registered in onStart and removed in onStop. The options menu can send all unsent
 * documents through MultipleDocumentSender. A one-shot broadcast receiver, registered just before
 * sending, reports the result and then sends any unsent customer contacts.
 */
package si.garleno;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.database.DbCommCustomerContact;
import si.garleno.database.WebService;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.MyMenu;
import si.garleno.domain.User;
import si.garleno.domain.WebServiceResponse;
import si.garleno.picturessync.AccountGeneral;
import si.garleno.picturessync.PhotoContract;
import si.garleno.picturessync.PhotoObserver;
import si.garleno.picturessync.SyncAdapter;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultipleCustomerContactSender;
import si.garleno.supportclasses.MultipleDocumentSender;

/**
 * Everything this screen offers depends on the User passed in the launching intent; without extras
 * or without a User it shows only the fallback menu row.
 */
public class MainMenuActivity extends AppCompatActivity {

    ListView lvMainMenu;
    TextView tvTestScan;
    Button btnTestScan;
    DbComm db;
    DbCommCustomerContact dbCommCustomerContact;
    User user;
    /**
     * Read from the USERIDX extra and used to filter the unsent documents collected by the
     * send-all action; stays 0 when the intent carries no extras.
     */
    int userIdx;
    /**
     * Row list for the ListView; onCreate never leaves it empty, because a fallback row is added
     * when nothing was loaded.
     */
    List<MyMenu> menuList;
    /**
     * ERP id of the user's firm; stays -1 when there is no user, and getDocInfo also turns a null
     * into -1.
     */
    Integer ERPId=-1;
    /**
     * Built at the end of onCreate, registered on the photos content URI in onStart and
     * unregistered in onStop, so it listens only between those two callbacks.
     */
    private PhotoObserver PictureSyncObserver;
    /**
     * Reference to this activity for the anonymous listeners and the broadcast receiver, where
     * this would name the inner object instead.
     */
    AppCompatActivity activity;
    boolean itemClicked = false;

    @Override
    protected void attachBaseContext(Context base) {
        // The language-wrapped context replaces the incoming one before super stores it, so
        // strings and resources for the whole activity resolve through the wrapped context.
        base = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The main_menu items are inflated into the custom toolbar, and the title goes into
            // the toolbar's own TextView rather than the action bar title, which is switched off
            // above.
            toolbar.inflateMenu(R.menu.main_menu);
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_main_menu));
        }
        lvMainMenu = (ListView) findViewById(R.id.lvMainMenu);
        tvTestScan = (TextView) findViewById(R.id.tvTestScan);
        db = new DbComm(this);
        activity=this;
        // Extras supply the user index and the serialized User; the menu is loaded only when a
        // User is present, otherwise menuList stays null and falls back below.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            userIdx =extras.getInt("USERIDX");
            user = (User)extras.getSerializable("USER");
            if(user!=null) {
                menuList = db.getMenuForUser(user);
            }
        }
        if(user!=null) {
            // Firm-level settings are read once here: the ERP id used by every DocInfo, and static
            // IFC flags shared with other screens. Barcode lengths are loaded only when the
            // firm-specific parsing flag is on, so otherwise the static keeps whatever value it
            // already had.
            ERPId=db.getERPId(user.get_firm());

            //Preverimo ali je za firmo potrebna posebna analiza barkode v šifrantu artiklov - dobimo DOLŽINE BARKODE
            IFC.prealpiSpecificCodeParserEnabled = db.prealpiSpecificCodeParsing(user.get_firm());
            if(IFC.prealpiSpecificCodeParserEnabled){
                IFC.productBarcodeLengths = db.getProductBarcodeLengths();
            }
        }

        if(menuList==null)
        {
            menuList = new ArrayList<MyMenu>();
        }

        // An empty menu gets a single row with doc type -1; tapping it reaches the -1 branch of
        // the click listener, which goes back.
        if(menuList.size() == 0)
        {
            menuList.add(new MyMenu(getString(R.string.main_menu_activity_no_menu), -1));
        }
        // preveri ali je treba ponastaviti stevilke dokumentov
        checkErpNumberReset();

        // The adapter is built over menuList itself, so the list shows exactly the rows prepared
        // above, including the fallback row.
        ArrayAdapter<MyMenu> listAdapter = new MainMenuArrayAdapter(getApplicationContext(), menuList);
        lvMainMenu.setAdapter(listAdapter);


        //Create listeners -------------------------------------------------------------------------------------
        lvMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                // Rows whose view is disabled are ignored.
                if(! myView.isEnabled())
                {
                    return;
                }

                // Called before any branch below, so it applies to every menu row, including the
                // fallback row and unknown types.
                ClickUtils.preventTwoClick(myView);

                // Each branch below compares the row's doc type with IFC constants. Most branches
                // start a list activity with a fresh DocInfo under the DOCINFO key, and several
                // types share one target; for example, the four order types all open OrderDocList.
                MyMenu menu = (MyMenu)lvMainMenu.getItemAtPosition(myItemInt);
                // PRED KLIC NOVEGA DNEVNIKA POTREBUJEMO POČISTITI NASTAVITVE ZIVLJENJSKEGA CIKLA KARTICE - SHARED PREFERENCES
                CommonFunctions.ClearNewProductCardViewPreferences(activity);
                // A null item leaves the tap with no effect beyond the preference clearing above.
                if(menu!=null) {
                    // INVENTURNA LISTA
                    if (menu.get_docType() == IFC.TYPES.DOC_TYPES.VPOGLED_V_ZALOGO) {
                        Intent viewStockActivity = new Intent(getApplicationContext(), ViewStockActivity_v2.class);
                        DocInfo docInfo = getDocInfo(menu);
                        viewStockActivity.putExtra("DOCINFO", docInfo);
                        startActivity(viewStockActivity);

                    } else if( (menu.get_docType() == IFC.TYPES.DOC_TYPES.NAROCILA_ATL) || (menu.get_docType() == IFC.TYPES.DOC_TYPES.PRIPOROCILO) || (menu.get_docType() == IFC.TYPES.DOC_TYPES.NAROCILO_GRATIS) || (menu.get_docType() == IFC.TYPES.DOC_TYPES.NAROCILO) ) {
                        Intent orderDocList = new Intent(getApplicationContext(), OrderDocList.class);
                        DocInfo docInfo = getDocInfo(menu);
                        orderDocList.putExtra("DOCINFO", docInfo);
                        startActivity(orderDocList);

                    } else if(menu.get_docType() == -1) {
                        // -1 is the doc type of the fallback no-menu row added in onCreate.
                        onBackPressed();

                    } else if((menu.get_docType() == IFC.TYPES.DOC_TYPES.IZDAJA) || (menu.get_docType() == IFC.TYPES.DOC_TYPES.PREVZEM)) {
                        Intent saleDocList = new Intent(getApplicationContext(), SaleDocList.class);
                        DocInfo docInfo = getDocInfo(menu);
                        saleDocList.putExtra("DOCINFO", docInfo);
                        startActivity(saleDocList);

                    } else if(menu.get_docType() == IFC.TYPES.DOC_TYPES.MALOPRODAJA){
                        Intent posDocList = new Intent(getApplicationContext(), PosDocList.class);
                        DocInfo docInfo = getDocInfo(menu);
                        posDocList.putExtra("DOCINFO", docInfo);
                        startActivity(posDocList);
                    } else if (menu.get_docType() == IFC.TYPES.DOC_TYPES.MENJAVA_BLAGA) { // izmenjevalni listek
                        Intent replacementDocList = new Intent(getApplicationContext(), ReplacementDocList.class);
                        DocInfo docInfo = getDocInfo(menu);
                        replacementDocList.putExtra("DOCINFO", docInfo);
                        startActivity(replacementDocList);
                    }else if(menu.get_docType() == IFC.TYPES.DOC_TYPES.CVAR_PARCEL_DELIVERY) {
                        Intent cvarParcelDeliveryDocList = new Intent(getApplicationContext(), CvarParcelDeliveryDocList.class);
                        DocInfo docInfo = getDocInfo(menu);
                        cvarParcelDeliveryDocList.putExtra("DOCINFO", docInfo);
                        startActivity(cvarParcelDeliveryDocList);
                    } else if(menu.get_docType() == IFC.TYPES.DOC_TYPES.PARCEL_DELIVERY) {
                        Intent parcelDeliveryDocList = new Intent(getApplicationContext(), ParcelDeliveryDocList.class);
                        DocInfo docInfo = getDocInfo(menu);
                        parcelDeliveryDocList.putExtra("DOCINFO", docInfo);
                        startActivity(parcelDeliveryDocList);
                    }else if(menu.get_docType() == IFC.TYPES.DOC_TYPES.INVENTURA_SKLADISCA) {
                            Intent whInventoryDocList = new Intent(getApplicationContext(), WarehouseInventoryDocList.class);
                            DocInfo docInfo = getDocInfo(menu);
                            whInventoryDocList.putExtra("DOCINFO", docInfo);
                            startActivity(whInventoryDocList);
                    }else if (menu.get_docType() == IFC.TYPES.DOC_TYPES.PODPIS) {//TEST ZA PODPIS
                        // The signature screen gets no DocInfo and is started for a result,
                        // handled under CAPTURE_SIGNATURE in onActivityResult.
                        Intent intent = new Intent(getApplicationContext(), CaptureSignature.class);
                        startActivityForResult(intent, IFC.ACTIVITY_RESULT.CAPTURE_SIGNATURE);
                    } else if(menu.get_docType() == IFC.TYPES.DOC_TYPES.MEDSKLAD)  {
                        Intent whTransferDocList = new Intent(getApplicationContext(), WarehouseTransferDocList.class);
                        DocInfo docInfo = getDocInfo(menu);
                        whTransferDocList.putExtra("DOCINFO", docInfo);
                        startActivity(whTransferDocList);
                    } else if(menu.get_docType() == IFC.TYPES.DOC_TYPES.BLAGAJNISKI_PREJEMEK)  {
                        Intent cashInOutDocList = new Intent(getApplicationContext(), CashInOutDocList.class);
                        DocInfo docInfo = getDocInfo(menu);
                        cashInOutDocList.putExtra("DOCINFO", docInfo);
                        startActivity(cashInOutDocList);
                    }
                    else if(menu.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_PREVZEMA || menu.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_MEDSKLAD || menu.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE )  {//10011 - skleni nalog, 10012 - besedilo nalog, 10013- fizicno izpolnjen nalog
                        Intent pickingDocList = new Intent(getApplicationContext(), PickingDocList.class);
                        DocInfo docInfo = getDocInfo(menu);
                        pickingDocList.putExtra("DOCINFO", docInfo);
                        startActivity(pickingDocList);
                    }else if(menu.get_docType() == IFC.TYPES.DOC_TYPES.SERVIS_NA_TERENU) {
                            Intent serviceDocList = new Intent(getApplicationContext(), ServiceDocList.class);
                            DocInfo docInfo = getDocInfo(menu);
                            serviceDocList.putExtra("DOCINFO", docInfo);
                            startActivity(serviceDocList);
                    }else if(menu.get_docType() == IFC.TYPES.DOC_TYPES.BLAGAJNA) {
                        Intent cashRegisterMain = new Intent(getApplicationContext(), CashRegister.class);
                        DocInfo docInfo = getDocInfo(menu);
                        cashRegisterMain.putExtra("DOCINFO", docInfo);
                        startActivity(cashRegisterMain);

                    }else if(menu.get_docType() == IFC.TYPES.DOC_TYPES.ADR) {//Nevarna blaga ADR
                            Intent adr = new Intent(getApplicationContext(), Adr.class);
                            DocInfo docInfo = getDocInfo(menu);
                            adr.putExtra("DOCINFO", docInfo);
                            startActivity(adr);

                    } else if (menu.get_docType() == IFC.TYPES.DOC_TYPES.CUSTOM_APPLICATION_CALL){// KLIC DRUGE APLIKACIJE NA MOBILNI NAPRAVI
                        DocInfo docInfo = getDocInfo(menu);
                        // No activity is started here directly; CustomApplicationCall looks up a
                        // URI in the document settings for this DocInfo and opens it only if some
                        // app can handle it.
                        CustomApplicationCall(docInfo);
                    }
                    else {
                        // Any doc type not matched above only shows a toast.
                        if(getApplicationContext() != null)
                            Toast.makeText(getApplicationContext(), getString(R.string.main_menu_unknown_doc_type), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Keeps the soft keyboard hidden whenever this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Create Account & automatic sync...
        AccountGeneral.createSyncAccount(this);
        // The sync account is created first, then a sync is requested; the observer is only
        // constructed here and starts listening in onStart.
        SyncAdapter.performSync();
        PictureSyncObserver = new PhotoObserver();
    }
    @Override
    protected void onStart(){
        super.onStart();
        // onStart always follows onCreate, so the observer already exists; passing true also
        // reports changes to URIs below the photos URI.
        getContentResolver().registerContentObserver(PhotoContract.Photos.CONTENT_URI, true, PictureSyncObserver);
    }

    @Override
    protected void onStop(){
        super.onStop();
        if(PictureSyncObserver!=null){
            getContentResolver().unregisterContentObserver(PictureSyncObserver);
        }
    }

    @Override
    protected void onDestroy(){
        try {
            // onComplete is registered only while a send is pending and unregisters itself when
            // the broadcast arrives, so it is often not registered here. unregisterReceiver then
            // throws IllegalArgumentException, which the empty catch swallows.
            unregisterReceiver(onComplete);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private void CustomApplicationCall(DocInfo docInfo) {
        DbComm dbComm = db;
        // The URI is the string value (getCValue) of the CUSTOM_APPLICATION_CALL_OPEN_URI doc
        // setting for this DocInfo; a null value leaves uriGotoCall null, and nothing happens.
        String uriCall = dbComm.getDocSetting(IFC.TYPES.DOCSETTINGS.CUSTOM_APPLICATION_CALL_OPEN_URI,docInfo).getCValue();
        Intent uriGotoCall = null;
        if(uriCall!=null){
            Uri uri = Uri.parse(uriCall);
            uriGotoCall = new Intent(Intent.ACTION_VIEW, uri);
            String title = getResources().getString(R.string.custom_application_call_open_uri_chooser_title);

        }
        if(uriGotoCall!=null){
            PackageManager packageManager = getPackageManager();
            // queryIntentActivities lists the apps able to handle the ACTION_VIEW intent. With
            // none installed, startActivity would throw ActivityNotFoundException, so the call is
            // skipped without any message.
            List<ResolveInfo> activities = packageManager.queryIntentActivities(uriGotoCall, 0);
            boolean isIntentSafe = activities.size() > 0;
            if (isIntentSafe) {
                startActivity(uriGotoCall);
            }
        }
    }

    private DocInfo getDocInfo(MyMenu menu)
    {
        // Copies the menu row's firm, ERP doc id, title, doc type, dt2 id, user index and user
        // name into a new DocInfo, then adds terminal and ERP data that the row does not carry.
        DocInfo docInfo = new DocInfo();
        docInfo.set_firm(menu.get_firm());
        docInfo.set_erpDocIdd(menu.get_erpDocIdd());
        docInfo.set_docTitle(menu.get_menuTitle());
        docInfo.set_docType(menu.get_docType());
        docInfo.set_dt2Idd(menu.get_dt2Idd());
        docInfo.set_userIdx(menu.get_userIdx());
        docInfo.set_userName(menu.get_userName());
        // terminalIdx is stored as a string preference and parsed here; a missing entry gives -1,
        // while a non-numeric value throws NumberFormatException out of the click handler.
        docInfo.set_terminalIdx(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("terminalIdx","-1")));
        DbComm db = new DbComm(getApplicationContext());
        // The terminal name is looked up by that parsed index, so it follows the preference, not
        // the menu row.
        docInfo.set_terminalName(db.getTerminalName(docInfo.get_terminalIdx()));
        docInfo.set_ERPId(ERPId!=null?ERPId:-1);

        return docInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // On OK the scanned text is appended to a label string in tvTestScan; a cancel shows the
        // interrupted message instead, and the format extra is read but not displayed.
        if( ( requestCode == IFC.ACTIVITY_RESULT.BARCODE_SCAN) ) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                tvTestScan.setText(getString(R.string.main_menu_last_read_code) + contents);
            } else if (resultCode == RESULT_CANCELED) {

                tvTestScan.setText(getString(R.string.main_menu_reading_code_interrupted));
            }
        }
        // Only RESULT_OK signature results are handled; the status extra must be present, matching
        // is case-insensitive, and statuses other than done or wontSign show nothing.
        if ((requestCode == IFC.ACTIVITY_RESULT.CAPTURE_SIGNATURE) && (resultCode == RESULT_OK)) {// PODPIS
            String status = intent.getExtras().getString("status");
            if(status.equalsIgnoreCase("done")){
                Toast toast = Toast.makeText(this, "Je podpisal!", Toast.LENGTH_SHORT);
                toast.show();
            } else if (status.equalsIgnoreCase("wontSign")) {
                Toast toast = Toast.makeText(this, "(Baraba) Noče podpisat!", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The items inflated here are dispatched by id in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // false leaves attaching the inflated view to the container to the fragment framework.
            View rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);
            return rootView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The toolbar's home/up button behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_send_all_documents) {
            LinkedList<Document> documents;
            try {
                // Documents are fetched in the type order from getDocumentTypeSendingOrder, for
                // the terminal index in the preferences and this user's index.
                LinkedList<Integer> docTypes = CommonFunctions.getDocumentTypeSendingOrder();

                documents = db.getAllJsonUnsentDocuments(docTypes, Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("terminalIdx","-1")), userIdx);

                // Three outcomes before any sending: null means the query failed, an empty list
                // means everything is already sent, and otherwise each document's head status is
                // checked.
                if(documents != null) {
                    if(documents.size() > 0) {
                        String stillActiveDocuments = "";
                        for (Document tempDoc : documents) {
                            // Any document whose head status is below 2 blocks sending. Their head
                            // values are joined with commas; for example, heads 12 and 15 give
                            // "12,15,", and the trailing comma is trimmed to "12,15".
                            if(tempDoc.get_head().get_status() < 2)
                                stillActiveDocuments = stillActiveDocuments.concat(tempDoc.get_head().get_head() + ",");
                        }
                        if(stillActiveDocuments.endsWith(","))
                            stillActiveDocuments = stillActiveDocuments.substring(0,stillActiveDocuments.length() - 1);
                        // Sending is offered only when no document blocked it, and the user must
                        // still confirm in the dialog.
                        if(stillActiveDocuments.isEmpty()){

                            CommonFunctions.playDeviceSound(this, IFC.SOUND_TYPES.NOTIFICATION);
                            AlertDialog.Builder alertAdd = new AlertDialog.Builder(MainMenuActivity.this);
                            alertAdd.setTitle(getString(R.string.final_edit_doc_list_send_documents_title));
                            alertAdd.setMessage(getString(R.string.final_edit_doc_list_send_document_message));
                            alertAdd.setPositiveButton(getString(R.string.action_send_all), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // Unregistering first keeps onComplete from being
                                        // registered twice if an earlier send never delivered its
                                        // broadcast; the catch covers the usual not-registered
                                        // case.
                                        unregisterReceiver(onComplete);
                                    } catch (Exception e) {
                                    }

                                    try
                                    {
                                        // The receiver is registered before the sender starts, so
                                        // it is already listening when the completion broadcast
                                        // with this action arrives.
                                        registerReceiver(onComplete,
                                                new IntentFilter("si.GARLENO.DocumentsSentSuccessfuly"));
                                        // documents is assigned only once, which makes it
                                        // effectively final and lets this listener capture it.
                                        new MultipleDocumentSender(MainMenuActivity.this).execute(documents);

                                    } catch (Exception e) {
                                        showSendingError(e);
                                    }


                                }
                            });

                            alertAdd.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });

                            alertAdd.show();

                        }
                        else {
                            // The comma-joined head list is inserted into the formatted message so
                            // the user sees which documents are still open.
                            Toast.makeText(this, String.format(getString(R.string.final_edit_doc_list_still_active_docs), stillActiveDocuments),Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, getString(R.string.final_edit_doc_list_all_sent), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, getString(R.string.dbcomm_getAllUnsentDocuments_error), Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception exNapaka){
                // Any exception while collecting or checking documents, including an unparsable
                // terminalIdx preference, ends in the same error dialog used for send failures.
                showSendingError(exNapaka);
            }
        }
        else if (id == R.id.action_barcode_scan_overview) {
            Intent intent = new Intent(this, BarcodeScanOverviewActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.action_view_customers) {
            // Customer and product browsing get a DocInfo that carries only the firm, plus the
            // User; user must be non-null here, or get_firm throws.
            DocInfo docInfo = new DocInfo();
            docInfo.set_firm(user.get_firm());
            Intent intent = new Intent(this, SearchCustomer.class);
            intent.putExtra("VIEW_ONLY_CUSTOMER_INFO", true);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("USER", user);
            startActivityForResult(intent, 2);
        }else if (id == R.id.action_view_items) {
            DocInfo docInfo = new DocInfo();
            docInfo.set_firm(user.get_firm());
            Intent intent = new Intent(this, SearchProduct.class);
            intent.putExtra("VIEW_ONLY_ITEMS_INFO", true);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("USER", user);
            startActivityForResult(intent, 1);
        }

        // Every item, handled or not, returns the superclass result, except home, which returns
        // true.
        return super.onOptionsItemSelected(item);
    }


    // Callback
    BroadcastReceiver onComplete= new BroadcastReceiver() {
        // Runs once per send: it unregisters itself through the received context before reading
        // anything, so the next send must register it again.
        public void onReceive(Context ctxt, Intent intent) {
            ctxt.unregisterReceiver(onComplete);
            Bundle bundle = intent.getExtras();

            if(intent.getAction().equals("si.GARLENO.DocumentsSentSuccessfuly") && bundle != null) {
                // getInt gives 0 for a missing key; the boxed counts are compared below with
                // equals, which compares values rather than object identity.
                Integer documentsSent = bundle.getInt("DOCUMENTS_SENT_NUMBER");
                Integer allDocuments = bundle.getInt("DOCUMENTS_NUMBER");

                String rejects = bundle.getString("REJECTED");
                String error = bundle.getString("DOC_ERROR");

                // A success toast with the sent count needs an empty DOC_ERROR, a count other than
                // -1, a count equal to the total, and an empty REJECTED string. A non-empty
                // REJECTED list opens the rejection dialog instead, and a missing or non-empty
                // error shows nothing here.
                if(error != null && error.length() == 0) {
                    if(documentsSent != -1) {
                        if(documentsSent.equals(allDocuments)) {
                            if(rejects != null && rejects.length() == 0) {
                                Toast.makeText(ctxt,getString(R.string.final_edit_doc_list_sending_successful) + documentsSent,Toast.LENGTH_LONG).show();
                            }
                            else if(rejects != null && rejects.length() > 0) {
                                CommonFunctions.ShowAlertDialogRejectedDocuments(activity, rejects);
                            }
                        }
                    }
                }
                    // Unsent customer contacts are sent after every matching broadcast, whatever
                    // the document outcome; the helper is created on first use and reused after
                    // that.
                    if(dbCommCustomerContact==null){
                        dbCommCustomerContact = new DbCommCustomerContact(activity, db);
                    }
                    LinkedList<CustomerContact> myCustomerContacts = dbCommCustomerContact.getAllUnsentCustomerContacts();//We get unsent customerContact..
                    // The sender needs the activity's content view, so sending is skipped when
                    // that view is absent or when there is nothing to send.
                    if (myCustomerContacts != null && myCustomerContacts.size() > 0 && (activity.findViewById(android.R.id.content))!=null) {
                        // pošljemo iz seznama
                        new MultipleCustomerContactSender(activity.findViewById(android.R.id.content), activity).execute(myCustomerContacts);
                    }//END OF SENDING CUSTOMER CONTACTS..
            }
        }
    };
    private void showSendingError(Exception exNapaka) {
       // Shared by both error paths of the send-all action.
       CommonFunctions.ShowAlertDialogErrorSendingDocuments(activity, exNapaka);
    }


    /*
    *
    * Preveri ali je sprememba leta in če je TREBA RESETIRATI STEVILKE DOKUMENTOV
    * */
    private void checkErpNumberReset() {
        // Skipped entirely when the database helper does not exist.
        if(db!=null) {
             // Along with the "current year value" - CY  for the firm is saved the "User prompted value" - UPV

            Pair<Integer,Integer> curentYearUpVlaues = db.getCurrentYear();
            // first works as a mode flag (1 resets automatically, 0 asks the user) and second as
            // the last stored year. A null mode becomes 0 and a null year becomes the current
            // year, so a missing year never triggers a reset or a prompt on this run.
            if ( (curentYearUpVlaues.first == null) || (curentYearUpVlaues.second == null)) {
                // IF databade value is null, don't prompt, just save the current date for the first time
                curentYearUpVlaues = new Pair<>(
                        curentYearUpVlaues.first != null ? curentYearUpVlaues.first : 0,
                        curentYearUpVlaues.second != null ? curentYearUpVlaues.second : Calendar.getInstance().get(Calendar.YEAR));
            }
            // Example: with mode 1 and a stored year one below the current year, the numbers are
            // reset without asking; with mode 0 the dialog appears instead; with the stored year
            // equal to the current one, or any other mode value, nothing happens.
            if ((curentYearUpVlaues.first == 1) && (curentYearUpVlaues.second < Calendar.getInstance().get(Calendar.YEAR))){
                // reset the numbers without asking the user - FIRM config dictates that we always reset the numbers...
                resetErpLastDocNumbers();
            }
            else if((curentYearUpVlaues.first == 0) && (curentYearUpVlaues.second < Calendar.getInstance().get(Calendar.YEAR))) {
                // Show Diaog that asks user if the numbers should be reset
                CommonFunctions.playDeviceSound(activity, IFC.SOUND_TYPES.WARNING);
                // Cancel still stores the current year, so the question is not asked again until
                // the year changes; Reset stores the year only if the reset succeeds.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.main_menu_reset_erp_numbers_ad_title)
                        .setMessage(R.string.main_menu_reset_erp_numbers_ad_message)

                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Just save the Current year value, so that we don't always check it...
                                db.setCurrentYear(Calendar.getInstance().get(Calendar.YEAR));
                            }
                        }).setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // reset the numbers...
                                resetErpLastDocNumbers();
                            }
                        }).show();
            } // (curentYearUpVlaues.second < Calendar.getInstance().get(Calendar.YEAR))
        }
    }
    private void resetErpLastDocNumbers(){
        // The year is stored only after a successful reset, so a failed reset keeps the old year,
        // and the check runs again on the next onCreate.
        if(db.resetErpLastDocNumbers()){
            // IF IT HAS BEEN SUCCESSFULLY DONE, RESET THE CURRENT YEAR TO THE CURRENT YEAR
            db.setCurrentYear(Calendar.getInstance().get(Calendar.YEAR));
        };
    }

    /**
     * Holds a row's two views in the row's tag, so recycled rows skip findViewById.
     */
    private static class MainMenuViewHolder {
        private TextView tvColor;
        private TextView tvDocumentTitle;

        public MainMenuViewHolder() {
        }

        public TextView getTvColor() {
            return tvColor;
        }

        public void setTvColor(TextView tvColor) {
            this.tvColor = tvColor;
        }

        public TextView getTvDocumentTitle() {
            return tvDocumentTitle;
        }

        public void setTvDocumentTitle(TextView tvDocumentTitle) {
            this.tvDocumentTitle = tvDocumentTitle;
        }
    }
    private static class MainMenuArrayAdapter extends ArrayAdapter<MyMenu> {

        private LayoutInflater inflater;

        public MainMenuArrayAdapter(Context context, List<MyMenu> stockList) {
            // The layout and title view id are also passed to ArrayAdapter, although getView below
            // inflates and binds rows itself.
            super(context, R.layout.lv_main_menu, R.id.lv_main_menu_document_title, stockList);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means a new row must be inflated and its views cached in a
            // holder; otherwise the cached views are reused, and only their content is rebound
            // below.
            MyMenu  myMenu = getItem(position);

            TextView tvColor;
            TextView tvDocumentTitle;

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.lv_main_menu, parent, false);

                tvColor = (TextView) convertView.findViewById(R.id.lv_main_menu_color);
                tvDocumentTitle = (TextView) convertView.findViewById(R.id.lv_main_menu_document_title);

                MainMenuViewHolder menuDocHolder = new MainMenuViewHolder();
                menuDocHolder.setTvColor(tvColor);
                menuDocHolder.setTvDocumentTitle(tvDocumentTitle);

                convertView.setTag(menuDocHolder);

            } else {

                MainMenuViewHolder viewHolder = (MainMenuViewHolder) convertView
                        .getTag();
                tvColor = viewHolder.getTvColor();
                tvDocumentTitle = viewHolder.getTvDocumentTitle();
            }

            // Both values are set on every call, because a recycled row still shows the previous
            // item's color and text.
            tvColor.setBackgroundColor(calculateColor(myMenu.get_docType()));
            // The displayed title is whatever MyMenu.toString() returns.
            tvDocumentTitle.setText(myMenu.toString());

            return convertView;
        }

        private int calculateColor(int docType) {
            int myColor;
            // Stock view, the order types, and the issue/transfer/receipt types get fixed colors;
            // every other type gets a color computed from its number, so a given type always shows
            // the same color.
            if(docType == IFC.TYPES.DOC_TYPES.VPOGLED_V_ZALOGO) { //inventurna lista
                myColor = Color.parseColor("#FFBB33");

            } else if((docType == IFC.TYPES.DOC_TYPES.NAROCILA_ATL) || (docType == IFC.TYPES.DOC_TYPES.PRIPOROCILO) || (docType == IFC.TYPES.DOC_TYPES.NAROCILO_GRATIS) || (docType == IFC.TYPES.DOC_TYPES.NAROCILO)) {//narocilnice
                myColor = Color.parseColor("#99CC00");
            } else if((docType == IFC.TYPES.DOC_TYPES.IZDAJA) || (docType == IFC.TYPES.DOC_TYPES.MEDSKLAD) || (docType == IFC.TYPES.DOC_TYPES.PREVZEM)) {//je dodan izdatnicu in dvofazni prodajni nalog prevoz so v modri
                myColor = Color.parseColor("#1592e6");//malo tezje vidno
             } else {
                int a = -10, b = 89, c = 20, offset = 0, offset1 = 250, offset2 = 85;
                // Each channel is a linear function of docType taken modulo 256. The red slope is
                // negative, so its remainder can be negative and is shifted by adding 256 and
                // taking the remainder again. Example: docType 5 gives red (-50 mod 256 + 256) mod
                // 256 = 206, green (445 + 250) mod 256 = 183, and blue (100 + 85) mod 256 = 185;
                // the fallback type -1 gives 10, 161 and 65.
                myColor = Color.rgb((((a * docType + offset) % 256) + 256) % 256, (b * docType + offset1) % 256, (c * docType + offset2) % 256);
            }
            return myColor;
        }
    }

    /* RESET ERP DOC NUMBERS
    * */
    private class AsyncResetLastDocNumbers extends AsyncTask<Void, Void, WebServiceResponse> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute; touches outside the dialog cannot
         * close it while the background step runs.
         */
        private ProgressDialog pd;
        private Context _context;
        private int _terminalidx;
        private int _firm;
        private String _erpDocIddList;

        public AsyncResetLastDocNumbers(Context context, int terminalIdx, int firm, String erpDocIddList) {
            _context = context;
            _terminalidx = terminalIdx;
            _firm = firm;
            _erpDocIddList = erpDocIddList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(_context);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
        @Override
        protected WebServiceResponse doInBackground(Void... param) {
            // The background step only creates a WebService and a new WebServiceResponse, and
            // returns that response.
            WebService ws = new WebService(_context);
            WebServiceResponse result= new WebServiceResponse();
            return result;
        }

        @Override
        protected void onPostExecute(WebServiceResponse response) {
            super.onPostExecute(response);
            // The dialog is dismissed only if it exists and is still showing.
            if(pd!=null && pd.isShowing()) {
                pd.dismiss();
            }
            if(response==null){
                WebServiceResponse.newInstanceWithErrorMessage("No response");
            }
        }

    }
}
