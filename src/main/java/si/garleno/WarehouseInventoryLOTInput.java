/*
 * Lets the user count the lots of one inventory position. It lists each lot with its counted and
 * stock amounts, filters and sorts the list, and saves new or changed counts through the inventory
 * database helper. Barcodes from hardware key events, the scan service and the scan activity
 * result all go to barcodeScannerFired, which reduces a GS1 code to its lot or serial and due date
 * and passes a Lot to the fragment's callAddNewOrUpdateLOT. That method opens the amount dialog,
 * whose buttons save, broadcast the change to the parent screen and reload the list. The fragment,
 * found by its tag, holds the shared state, while the activity's private preferences keep the
 * filter, sort and details-panel choices.
 */
package si.garleno;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import si.garleno.barcodeparsers.GS1Parser;
import si.garleno.database.DbComm;
import si.garleno.database.DbCommWarehouseInventory;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.GS1;
import si.garleno.domain.Head;
import si.garleno.domain.KeyValuePair;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Stock;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.DatePickerFragmentSupport;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.Utils;

/**
 * Hosts one fragment under the tag WAREHOUSE_INVENTORY_LOT_INPUT. Most handlers look the fragment
 * up by that tag on each call, and onBackPressed uses mainFragment, which onCreate sets either to
 * the new fragment or to the restored one.
 */
public class WarehouseInventoryLOTInput extends AppCompatActivity {
    PlaceholderFragment mainFragment;
    /**
     * Characters gathered from key events until an Enter key-up (or a line end in a
     * multi-character event) closes the scan. It is emptied after each barcode is dispatched.
     */
    public String _scanBuffer = "";

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only while the scan hook flag is on are keystrokes read as scanner output. Each
        // printable key-down is appended to the buffer, and the Enter key-up sends the buffer as
        // one barcode. Example: key-downs for '1', '2', '3' and then Enter up call
        // barcodeScannerFired("123") and consume the Enter.
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Enter and keys without a Unicode character, such as shift or arrows, are not
                // buffered. Passing the meta state gives the shifted character, so shift plus 'a'
                // buffers 'A'.
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER && event.getUnicodeChar(event.getMetaState()) != 0) {
                    this._scanBuffer += (char) event.getUnicodeChar(event.getMetaState());
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !this._scanBuffer.isEmpty()) {
                // Returning true consumes the Enter so a focused view doesn't act on it too. An
                // Enter with an empty buffer falls through to normal dispatch.
                this.barcodeScannerFired(this._scanBuffer);
                this._scanBuffer = "";
                return true;
            }

            // An ACTION_MULTIPLE event whose key has no single Unicode character carries its whole
            // text in getCharacters. A trailing CR LF or CR is cut off, and the rest replaces the
            // buffer.
            if (event.getAction() == KeyEvent.ACTION_MULTIPLE && event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                if (event.getUnicodeChar(event.getMetaState()) != 0) {
                    this._scanBuffer += (char) event.getUnicodeChar(event.getMetaState());
                } else {
                    // Example: "ABC\r\n" (length 5) leaves "ABC" after dropping 2 characters and
                    // fires it. "ABC" with no line end leaves the buffer as it was, and only fires
                    // if earlier key-downs had already filled it.
                    if (event.getCharacters().endsWith("\r\n")) {
                        this._scanBuffer = event.getCharacters().substring(0, event.getCharacters().length() - 2);
                    } else if (event.getCharacters().endsWith("\r")) {
                        this._scanBuffer = event.getCharacters().substring(0, event.getCharacters().length() - 1);
                    }
                    if (!this._scanBuffer.isEmpty()) {
                        this.barcodeScannerFired(this._scanBuffer);
                        this._scanBuffer = "";
                        return true;
                    }
                }
            }
        }
        // Every event that isn't consumed above still goes through normal dispatch, including the
        // key-downs that were just buffered.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_inventory_lot_input);

        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        // The toolbar menu, the custom title view and the Up arrow are set only when an action bar
        // is attached. The action bar's title text goes to the toolbar's title view, and the
        // built-in title is hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.warehouse_inventory_lot_input);
            toolbar.setTitle(title, String.valueOf(getSupportActionBar().getTitle()));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // On first creation the fragment is added under its tag. After recreation the framework
        // restores it, so only the reference is looked up again.
        if (savedInstanceState == null) {
            mainFragment = new PlaceholderFragment();
            mainFragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mainFragment, "WAREHOUSE_INVENTORY_LOT_INPUT")
                    .commit();
        } else {
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_LOT_INPUT");
        }
        // Keeps the soft keyboard hidden when the screen opens. The note and amount dialogs switch
        // it on for themselves.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.warehouse_inventory_lot_input, menu);

        // The fragment keeps references to the SearchView and to the filter item. Its filter logic
        // and the filter dialog read the query from one and switch the icon of the other.
        SearchView mySearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        PlaceholderFragment frag = ((PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_LOT_INPUT"));
        frag.searchView = mySearchView;

        // Each keystroke and each submit re-runs the adapter filter with the raw query text.
        // refreshFilter trims the query, but these listeners don't. Returning false leaves the
        // SearchView's default handling in place.
        mySearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                PlaceholderFragment f = ((PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_LOT_INPUT"));
                f.listAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                PlaceholderFragment f = ((PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_LOT_INPUT"));
                f.listAdapter.getFilter().filter(newText);
                return false;
            }
        });

        // In phase 1 no stock values are shown, so the filter item is hidden.
        MenuItem actionFilter = menu.findItem(R.id.action_filter);
        frag.menuItemFilter = actionFilter;
        if(frag.currInvPhase == 1){
            actionFilter.setVisible(false);
        }

        MenuItem miFilter = menu.findItem(R.id.action_filter);
        if(frag != null && frag.currInvPhase == 2){
            // In phase 2 the plain icon shows only when all four status flags are false and the
            // query is empty. Any flag that is set, or any query text, selects the '_on' icon. The
            // flags default to true.
            if (!frag.bSurplus && !frag.bDeficit && !frag.bProcessed && !frag.bNotProcessed && frag.searchView.getQuery().toString().equals("")) {
                miFilter.setIcon(getResources().getDrawable(R.drawable.baseline_filter_list_black_36));
            }else{
                miFilter.setIcon(getResources().getDrawable(R.drawable.baseline_filter_list_black_36_on));
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, so the position is returned as the activity result just
        // as with the hardware Back key.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else if (id == R.id.action_lot_add_new) {
            // Add-new passes a lot with an empty code. callAddNewOrUpdateLOT turns it into the
            // new-lot dialog, where the code is typed in.
            PlaceholderFragment frag = ((PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_LOT_INPUT"));
            Lot newLot = new Lot();
            newLot.set_lot("");
            frag.callAddNewOrUpdateLOT(newLot);
            return true;
        } else if (id == R.id.action_lot_input_scan) {
            // Scanning is started through Utils. A result that returns with request code
            // BARCODE_SCAN is handled in onActivityResult.
            new Utils(this).startBarcodeScanning();
        }
        else if (id == R.id.action_filter) {
            // Filter dialog. Four checkboxes start from the activity's private preferences,
            // checked by default. Each click writes its flag straight to the fragment and to the
            // preferences, and OK then re-runs the filter and updates the icon.
            final PlaceholderFragment frag = ((PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_LOT_INPUT"));
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View iview = inflater.inflate(R.layout.alert_box_warehouse_inventory_lot_filter,
                    (ViewGroup) findViewById(R.id.custom_alert_box_filter_lot_input_layout_root));

            if (iview != null && frag != null) {

                final CheckBox cb_proc = (CheckBox) iview.findViewById(R.id.custom_alert_box_filter_lot_input_processed);
                final CheckBox cb_not_proc = (CheckBox) iview.findViewById(R.id.custom_alert_box_filter_lot_input_notprocessed);
                final CheckBox cb_surplus = (CheckBox) iview.findViewById(R.id.custom_alert_box_filter_lot_input_surplus);
                final CheckBox cb_deficit = (CheckBox) iview.findViewById(R.id.custom_alert_box_filter_lot_input_deficit);

                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                cb_proc.setChecked(prefs.getBoolean("cb_custom_alert_box_filter_lot_input_processed_state", true));
                cb_not_proc.setChecked(prefs.getBoolean("cb_custom_alert_box_filter_lot_input_not_processed_state", true));
                cb_surplus.setChecked(prefs.getBoolean("cb_custom_alert_box_filter_lot_input_surplus_state", true));
                cb_deficit.setChecked(prefs.getBoolean("cb_custom_alert_box_filter_lot_input_deficit_state", true));

                // Reloads the fragment's flags from the same keys, so they match the boxes just
                // shown before any box is clicked.
                frag.getFilterSharedPreferences();

                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setTitle(getString(R.string.filter_title));
                alert.setView(iview);

                // OK doesn't read the boxes. The click listeners below have already set the flags,
                // so OK only re-applies the filter and chooses the icon.
                alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PlaceholderFragment frag = ((PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_LOT_INPUT"));
                        frag.refreshFilter();

                        if (!frag.bDeficit && !frag.bNotProcessed && !frag.bProcessed && !frag.bSurplus && frag.searchView.getQuery().toString().equals("")) {
                            frag.menuItemFilter.setIcon(getResources().getDrawable(R.drawable.baseline_filter_list_black_36));
                        }else{
                            frag.menuItemFilter.setIcon(getResources().getDrawable(R.drawable.baseline_filter_list_black_36_on));
                        }
                    }
                });
                // The box listeners are attached after show(). They are plain view listeners on
                // iview and only matter for clicks made after this.
                alert.show();

                // Each box updates its flag at once and saves it with apply(). Closing the dialog
                // without OK therefore keeps the new flags, but the list is not filtered again
                // until the next refreshFilter, for example the reload in onResume.
                cb_proc.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        PlaceholderFragment f = ((PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_LOT_INPUT"));
                        f.bProcessed = cb_proc.isChecked();
                        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                        editor.putBoolean("cb_custom_alert_box_filter_lot_input_processed_state", cb_proc.isChecked());
                        editor.apply();
                    }
                });
                cb_not_proc.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        PlaceholderFragment f = ((PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_LOT_INPUT"));
                        f.bNotProcessed = cb_not_proc.isChecked();
                        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                        editor.putBoolean("cb_custom_alert_box_filter_lot_input_not_processed_state", cb_not_proc.isChecked());
                        editor.apply();
                    }
                });
                cb_surplus.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        PlaceholderFragment f = ((PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_LOT_INPUT"));
                        f.bSurplus = cb_surplus.isChecked();
                        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                        editor.putBoolean("cb_custom_alert_box_filter_lot_input_surplus_state", cb_surplus.isChecked());
                        editor.apply();
                    }
                });
                cb_deficit.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        PlaceholderFragment f = ((PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_LOT_INPUT"));
                        f.bDeficit = cb_deficit.isChecked();
                        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                        editor.putBoolean("cb_custom_alert_box_filter_lot_input_deficit_state", cb_deficit.isChecked());
                        editor.apply();
                    }
                });
            }
        }

        // The scan and filter items, and any others, fall through to the default handling after
        // their own work.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The scan service runs only while this activity is resumed and is stopped in onPause, so
        // this screen only receives scans made while it is in the foreground.
        BarcodeScanService.start(this, new BarcodeScanService.BarcodeScanInterface() {
            @Override
            public void onBarcodeScanned(String barcode) {
                barcodeScannerFired(barcode);
            }
        });
    }

    @Override
    protected void onPause(){
        super.onPause();
        BarcodeScanService.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only BARCODE_SCAN results that come with an intent are used. The SCAN_RESULT string
        // extra is the scanned text.
        if (requestCode == IFC.ACTIVITY_RESULT.BARCODE_SCAN) {
            if (intent != null) {
                // handle scan result
                String contents = intent.getStringExtra("SCAN_RESULT");
                intent.getStringExtra("SCAN_RESULT_FORMAT");
                barcodeScannerFired(contents);
            }
        }
    }

    /**
     * Both the hardware Back key and toolbar Up end here. The fragment's position, whose changed
     * flag the save paths set, is returned under POSITION with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        Intent posIntent = new Intent();
        posIntent.putExtra("POSITION", mainFragment.position);
        setResult(RESULT_OK, posIntent);
        finish();
    }

    /**
     * The Back key is routed through onBackPressed so the result is set before the activity
     * finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The custom parser is tried first with the document info. If it finds no GS1 content, the
     * standard GS1 parse runs. For a GS1 code, the lot (or the serial when there is no lot)
     * replaces the raw text, and its due date is kept. Any other code is used whole as the lot
     * code with no date. Example: a plain code "4005" becomes Lot("4005", null).
     */
    public void barcodeScannerFired(String barcode) {
        PlaceholderFragment frag = ((PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_LOT_INPUT"));
        // Scans that arrive while no fragment is registered under the tag are dropped.
        if (frag != null) {
            Date dueDate = null;
            GS1Parser gs1Parser = new GS1Parser();
            GS1 gs1 = gs1Parser.PrealpiCustomParser(barcode, new DbComm(getApplicationContext()), frag.docInfo);
            if (!gs1.isGS1()) {
                gs1 = gs1Parser.parse(barcode);
            }
            // GS1 barcode: use the lot (or serial) and due date it contains
            if (gs1 != null && gs1.isGS1()) {
                if (gs1.getLot() != null) {
                    barcode = gs1.getLot();
                } else if (gs1.getSerial() != null) {
                    barcode = gs1.getSerial();
                }
                dueDate = gs1.getSerialDueDate();
            }
            // The lot built here only carries a code and a date. callAddNewOrUpdateLOT matches it
            // against the loaded lots and decides between the new-lot and the existing-lot dialog.
            Lot newLot = new Lot();
            newLot.set_lot(barcode);
            newLot.set_dueDate(dueDate);
            frag.callAddNewOrUpdateLOT(newLot);
        }
    }

    /**
     * Holds the screen's state and all lot logic. It is retained across configuration changes, so
     * its fields outlive the views, which onCreateView rebuilds.
     */
    public static class PlaceholderFragment extends Fragment {

        private Activity activity;

        public EditText etLOTNote;
        public EditText etLOTSearch;

        /**
         * The position being counted. Its product supplies the code, name, unit and expiry warning
         * days, and the activity returns it to the caller on back.
         */
        public Position position;
        public Head head;
        /**
         * docInfo selects the document settings read here: hide note, hide pack quantity and
         * disable date input.
         */
        public DocInfo docInfo;
        /**
         * The lot code and due date passed in by the caller. onResume opens the dialog for them
         * once and then clears both.
         */
        private String lotIfAvailable;
        private Date mDueDate;

        /**
         * The lots loaded from the database for this position and head, reloaded by
         * refreshLOTsList. searchForLOT and the Add button's duplicate check use this full list,
         * not the filtered adapter.
         */
        private ArrayList<Lot> LOTsList;
        private ArrayAdapter<Lot> listAdapter;

        public ListView lvLOTs;
        public TextView tvCode;
        public TextView tvFullName;
        public TextView tvStock;
        public TextView tvProcessed;
        public TextView tvPreviousChange;
        public TextView tvENM;
        public TextView tvDefaultBarcode;

        /**
         * The column and direction keys the comparator last used. compare() writes them, and the
         * spinner listeners save them to preferences.
         */
        private String _sort_order_type = "";
        private String _sort_order_type_desc_asc = "";

        public Switch swFilterToggle;
        private RelativeLayout rlDetails;
        private ToggleButton tbInstructionsToggle;
        public LinearLayout llFilterPanel;
        private ImageButton ibFilter;
        private Spinner spnOrderColumn;
        private Spinner spnOrderDirection;

        private DbComm db;
        private DbCommWarehouseInventory dbWarInv;

        /**
         * Status filters read by the adapter's filter: a lot is kept when any enabled flag matches
         * it. bNewItem has no checkbox; it starts true and is only ever set to true.
         */
        Boolean bProcessed = true;
        Boolean bNotProcessed = true;
        Boolean bNewItem = true;
        Boolean bDeficit = true;
        Boolean bSurplus = true;
        /**
         * Totals over all loaded lots, counted and stock, whatever the filter. They are recomputed
         * on each reload, and sendLOTChangeMessageToParent adds to bdProcessed between reloads.
         */
        public BigDecimal bdProcessed = new BigDecimal(0);
        public BigDecimal bdAll = new BigDecimal(0);

        /**
         * The phase passed in by the caller. Phase 2 shows stock values, row colours and
         * counted/stock in the header. Any other phase shows stock as 0, and phase 1 also hides
         * the filter item.
         */
        private int currInvPhase = 0;

        private MenuItem menuItemFilter;
        private SearchView searchView;

        /**
         * The code of the lot saved last. The next sort scrolls to it and clears it once it is
         * found among the filtered items.
         */
        private String changedLot;

        /**
         * Set from the document settings in onActivityCreated. When true, it hides the note row
         * (this field) or the pack-quantity row (the next one) in every amount dialog.
         */
        private boolean hideNoteOnAmountInput = false;

        private boolean hidePackQtyOnAmountInput = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            activity = getActivity();
            db = new DbComm(activity);
            dbWarInv = new DbCommWarehouseInventory(activity, db);

            // The extras are only read while head is still null. db is created before
            // getProductPack needs it to look up the product's units in a pack.
            if (this.head == null) {
                Bundle bundle = getActivity().getIntent().getExtras();
                if (bundle != null) {
                    this.position = (Position) bundle.getSerializable("POSITION");
                    if (this.position != null) {
                        this.position.get_product().set_productPack(getProductPack(position.get_product()));
                    }
                    this.head = (Head) bundle.getSerializable("HEAD");
                    this.docInfo = (DocInfo) bundle.getSerializable("DOCINFO");
                    this.lotIfAvailable = (String) bundle.getSerializable("LOT");
                    this.mDueDate = (Date) bundle.getSerializable("DUE_DATE");
                    this.currInvPhase = bundle.getInt("WAREHOUSE_INVENTORY_CURRENT_PHASE");
                } else {
                    // Without extras the state stays empty. onActivityCreated reads position's
                    // product directly, so a POSITION extra is a precondition of this screen.
                    this.position = null;
                    this.head = null;
                    this.docInfo = null;
                    this.lotIfAvailable = "";
                    this.mDueDate = null;
                }
            }

            // Keeps this instance across configuration changes, which is what lets the activity
            // find the same fragment by its tag after recreation.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Only binds views and listeners here. The header text is filled in onActivityCreated
            // and the list in onResume.
            View rootView = inflater.inflate(R.layout.fragment_warehouse_inventory_lot_input, container, false);
            lvLOTs = (ListView) rootView.findViewById(R.id.warehouse_inventory_lot_input_lv_lots);
            tvCode = (TextView) rootView.findViewById(R.id.warehouse_inventory_lot_input_tv_item_code);
            tvFullName = (TextView) rootView.findViewById(R.id.warehouse_inventory_lot_input_tv_item_full_name);
            tvStock = (TextView) rootView.findViewById(R.id.warehouse_inventory_lot_input_tv_item_stock);
            tvProcessed = (TextView) rootView.findViewById(R.id.warehouse_inventory_lot_input_tv_item_processed);
            tvPreviousChange = (TextView) rootView.findViewById(R.id.warehouse_inventory_lot_input_tv_last_change);
            tvENM = (TextView) rootView.findViewById(R.id.warehouse_inventory_lot_input_tv_enm);
            etLOTNote = (EditText) rootView.findViewById(R.id.warehouse_inventory_lot_input_et_note);
            tvDefaultBarcode = (TextView) rootView.findViewById(R.id.warehouse_inventory_lot_input_tv_item_default_barcode);
            tbInstructionsToggle = (ToggleButton) rootView.findViewById(R.id.warehouse_inventory_doc_position_lot_details_bt_instructions_toggle);
            rlDetails = (RelativeLayout) rootView.findViewById(R.id.warehouse_inventory_doc_position_lot_detials_rl_details);
            this.spnOrderColumn = ((Spinner) rootView.findViewById(R.id.warehouse_inventory_lot_input_spn_order_column));
            this.spnOrderDirection = ((Spinner) rootView.findViewById(R.id.warehouse_inventory_lot_input_spn_order_direction));

            // Choosing a column or direction re-sorts the current adapter and saves the choice.
            // Selections made from code reach this listener too. Before the first refreshLOTsList,
            // listAdapter is null and nothing happens.
            spnOrderColumn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if(listAdapter != null) {
                        listAdapter.sort(getOrderByComparator());
                        saveSortSelection(_sort_order_type, _sort_order_type_desc_asc);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spnOrderDirection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if(listAdapter != null) {
                        listAdapter.sort(getOrderByComparator());
                        saveSortSelection(_sort_order_type, _sort_order_type_desc_asc);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Tapping the note field opens a text dialog instead of editing in place. OK copies
            // the text into the field and stores it on the position through
            // db.updateNoteOnPosition.
            etLOTNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.warehouse_inventory_doc_add_info_tv_note));
                    final EditText input = new EditText(activity);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder.setView(input);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            etLOTNote.setText(input.getText().toString());
                            db.updateNoteOnPosition(etLOTNote.getText().toString(), position);
                        }});

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }});

                    final AlertDialog dialog = builder.create();

                    // Enter on key-up presses OK and also writes the typed text to the position
                    // directly. Returning true consumes every editor action, including Enter
                    // key-down.
                    input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView pv, int actionId, KeyEvent event) {
                            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                                db.updateNoteOnPosition(input.getText().toString(), position);
                            }
                            return true;
                        }
                    });
                    // Shows the keyboard with this dialog, overriding the activity's always-hidden
                    // mode.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                }
            });

            // The toggle shows or hides the details panel; the state is saved in toggleFilter.
            tbInstructionsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    toggleFilter(isChecked);
                }
            });

            return rootView;
        }

        /**
         * Fills the header from the position's product and loads the settings. The list itself is
         * loaded later, in onResume.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // A fixed asset shows its serial in brackets after the code. Example: code 'A1' with
            // serial 'S9' shows 'A1 (S9)', and a null serial shows 'A1 ()'.
            if(position.get_product().get_fixedAsset()==1)
                tvCode.setText(position.get_product().get_code() + " (" + ((position.get_product().get_fixedAssetSerial() == null) ? "" : position.get_product().get_fixedAssetSerial()) + ")");
            else
                tvCode.setText(position.get_product().get_code());

            if(position.get_product().get_defaultBarcode() != null) {
                tvDefaultBarcode.setText("EAN: " + position.get_product().get_defaultBarcode());
            }
            tvFullName.setText(position.get_product().get_name_full());

            // The header stock is the position's amount2, unlike the counted/stock counter, which
            // sums the loaded lots.
            if (this.currInvPhase == 2 && position.get_amount2() != null) {
                tvStock.setText(position.get_amount2().toPlainString());
            } else {
                tvStock.setText("0"); //By default, Stock value is 0
            }

            // Placeholder until refreshLOTsList writes the counted/stock totals.
            tvProcessed.setText("/");
            tvENM.setText(position.get_product().get_unitTitle());
            this.etLOTNote.setText(this.position.get_notes());

            tvPreviousChange.setText((this.position.get_dTLastChange() != null ?
                    new SimpleDateFormat("HH:mm:ss dd MMM yyyy", Locale.US).format(this.position.get_dTLastChange()) : ""));

            // The spinners get their adapters before getSavedSortOrder, at the end of this method,
            // selects the saved items by index.
            fillDefaultSpinnerValues();

            // Loads the status flags before the first filter runs in onResume.
            getFilterSharedPreferences();

            // menuItemFilter is only set once the activity builds its options menu, which may
            // happen after this runs. The activity also hides the item there in phase 1.
            if (this.currInvPhase == 1) {
                if (this.menuItemFilter != null) {
                    this.menuItemFilter.setVisible(false);
                }
            }

            // The details panel defaults to shown. A saved false hides it without animation and
            // unchecks the toggle, and that uncheck also runs toggleFilter through the listener.
            boolean isChecked = this.activity.getPreferences(MODE_PRIVATE).getBoolean("warehouse_inventory_lot_serial_input_toggle_details", true);
            if (!isChecked) {
                tbInstructionsToggle.setChecked(isChecked);
                rlDetails.setVisibility(View.GONE);
            }

            //preveri ce je na nastavitvah prepovedan vnos note
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.WAREHOUSE_INVENTORY_HIDE_NOTE_INPUT,this.docInfo).getIValue() == 1) {
                // A setting value of 1 hides the row; any other value leaves it visible.
                this.hideNoteOnAmountInput = true;
            }

            //preveri ce je na nastavitvah prepovedan vnos kolicine pakiranj
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.WAREHOUSE_INVENTORY_HIDE_PACKAGE_QT_INPUT,this.docInfo).getIValue() == 1) {
                this.hidePackQtyOnAmountInput = true;
            }

            // Applies the saved sort after fillDefaultSpinnerValues has selected index 0 on both
            // spinners.
            getSavedSortOrder();
        }

        /**
         * Saves the strings that compare() last recorded. If no comparison has run yet they are
         * still "", which getSavedSortOrder later maps to index 0 on both spinners, that is change
         * time ascending.
         */
        private void saveSortSelection(String sortOrderType, String sortOrderTypeDescAsc)
        {
            SharedPreferences.Editor editor = getActivity().getPreferences(MODE_PRIVATE).edit();
            editor.putString("pref_inventory_lot_input_sort_by_column", sortOrderType);
            editor.putString("pref_inventory_lot_input_sort_by_column_desc_asc", sortOrderTypeDescAsc);
            editor.apply();
        }

        private void fillDefaultSpinnerValues()
        {
            // The spinner items are KeyValuePair: the key is what the comparator and the
            // preferences use, and the value is the label from the string resources.
            ArrayList<si.garleno.domain.KeyValuePair> columnArray = getOrderColumns();
            ArrayAdapter<si.garleno.domain.KeyValuePair> columnOrder = new ArrayAdapter<si.garleno.domain.KeyValuePair>(getActivity(), android.R.layout.simple_spinner_item, columnArray);
            columnOrder.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnOrderColumn.setAdapter(columnOrder);
            // Index 0 here is change time, ascending. getSavedSortOrder replaces it with the saved
            // choice.
            spnOrderColumn.setSelection(0);

            ArrayList<si.garleno.domain.KeyValuePair> orderTypeArray = getOrderDirection();
            ArrayAdapter<KeyValuePair> orderType = new ArrayAdapter<KeyValuePair>(getActivity(), android.R.layout.simple_spinner_item, orderTypeArray);
            orderType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnOrderDirection.setAdapter(orderType);
            spnOrderDirection.setSelection(0);
        }

        /**
         * The order here must match the index mapping in getSavedSortOrder: 0 is changeDateTime
         * and 1 is Lot.Code.
         */
        private ArrayList<si.garleno.domain.KeyValuePair> getOrderColumns()
        {
            ArrayList<KeyValuePair> orderByColumnArray = new ArrayList<KeyValuePair>();
            orderByColumnArray.add(new KeyValuePair("changeDateTime",
                    getResources().getString(R.string.order_doc_position_list_filter_dtlastchange)));
            orderByColumnArray.add(new KeyValuePair("Lot.Code",
                    getResources().getString(R.string.order_doc_position_list_filter_title)));
            return orderByColumnArray;
        }

        /**
         * 0 is ASC and 1 is DESC, the same mapping that getSavedSortOrder uses.
         */
        private ArrayList<KeyValuePair> getOrderDirection()
        {
            ArrayList<KeyValuePair> orderTypeArray = new ArrayList<KeyValuePair>();
            orderTypeArray.add(new KeyValuePair("ASC", getResources().getString(R.string.default_filter_direction_ascending)));
            orderTypeArray.add(new KeyValuePair("DESC", getResources().getString(R.string.default_filter_direction_descending)));
            return orderTypeArray;
        }

        /**
         * Defaults to change time descending when nothing is saved. An unknown stored key falls
         * back to index 0. Example: a saved 'Lot.Code' with 'DESC' selects column 1 and direction
         * 1.
         */
        private void getSavedSortOrder()
        {
            FragmentActivity activity = getActivity();
            SharedPreferences prefs = activity.getPreferences(MODE_PRIVATE);
            String sortColumn = prefs.getString("pref_inventory_lot_input_sort_by_column", "changeDateTime");
            String sortType = prefs.getString("pref_inventory_lot_input_sort_by_column_desc_asc", "DESC");

            if(spnOrderColumn != null && spnOrderDirection != null)
            {
                int orderByColumnPos = ((sortColumn.equals("changeDateTime")) ? 0 : sortColumn.equals("Lot.Code") ?  1 : 0);
                spnOrderColumn.setSelection(orderByColumnPos);

                int orderDirPos = ((sortType.equals("ASC")) ? 0 : sortType.equals("DESC") ?  1 : 0);
                spnOrderDirection.setSelection(orderDirPos);
            }
        }


        /**
         * Shows or hides the details panel with a slide and saves the state. isShown skips a
         * transition that has already happened.
         */
        private void toggleFilter(boolean isChecked) {
            if (isChecked && rlDetails.isShown() == false) {
                rlDetails.setVisibility(View.VISIBLE);
                slideAnimation(activity, rlDetails, false);
            }

            else if (isChecked == false && rlDetails.isShown() == true) {
                // Hiding waits 200 ms before setting GONE, so the slide-up animation plays on a
                // view that is still visible.
                rlDetails.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlDetails.setVisibility(View.GONE);
                    }
                }, 200L);

                slideAnimation(activity, rlDetails, true);
            }

            saveToggleStatusToPreferences(isChecked);
        }

        /**
         * slide_up is used when hiding and slide_down when showing. reset and clearAnimation
         * restart the animation if a previous one is still running.
         */
        private void slideAnimation(Context context, View view, boolean isSlideUp) {
            int animResourceId = isSlideUp ? R.anim.slide_up : R.anim.slide_down;
            Animation animation = AnimationUtils.loadAnimation(context, animResourceId);
            if(animation != null) {
                animation.reset();
                if(view != null) {
                    view.clearAnimation();
                    view.startAnimation(animation);
                }
            }
        }

        private void saveToggleStatusToPreferences(boolean isChecked)
        {
            SharedPreferences.Editor editor = this.activity.getPreferences(MODE_PRIVATE).edit();
            editor.putBoolean("warehouse_inventory_lot_serial_input_toggle_details", isChecked);
            editor.apply();
        }


        /**
         * Loads the four status flags from the activity's private preferences, true by default.
         * bNewItem is not stored.
         */
        private void getFilterSharedPreferences()
        {
            FragmentActivity activity = getActivity();
            SharedPreferences prefs = activity.getPreferences(MODE_PRIVATE);
            bProcessed = prefs.getBoolean("cb_custom_alert_box_filter_lot_input_processed_state", true);
            bNotProcessed = prefs.getBoolean("cb_custom_alert_box_filter_lot_input_not_processed_state", true);
            bSurplus =  prefs.getBoolean("cb_custom_alert_box_filter_lot_input_surplus_state", true);
            bDeficit = prefs.getBoolean("cb_custom_alert_box_filter_lot_input_deficit_state", true);
        }

        /**
         * Resets every flag, bNewItem included, in the fragment only; the preferences keep their
         * old values.
         */
        private void ClearFilter()
        {
            bProcessed = true;
            bNotProcessed = true;
            bNewItem = true;
            bSurplus = true;
            bDeficit = true;
            // setQuery with submit set to true also fires the activity's query listener, which
            // filters once before refreshFilter filters again.
            searchView.setQuery("", true);
            refreshFilter();
        }

        /**
         * A case-insensitive lookup in the full loaded list, so 'ab12' finds 'AB12'. Lots with a
         * null code are skipped. It returns null when nothing matches or when no list has been
         * loaded yet.
         */
        public Lot searchForLOT(String lot)
        {
            if(LOTsList != null) {
                for (Lot l : LOTsList) {
                    if (l.get_lot() != null)
                        if (l.get_lot().equalsIgnoreCase(lot))
                            return l;
                }
            }
            return null;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads the lots first, so the lot passed in by the caller is matched against
            // current data.
            this.refreshLOTsList();
            if (this.lotIfAvailable != null && !"".equals(this.lotIfAvailable)) {
                Lot newLot = new Lot();
                newLot.set_lot(this.lotIfAvailable);
                if (this.mDueDate != null) {
                    newLot.set_dueDate(this.mDueDate);
                    this.mDueDate = null;
                }
                this.callAddNewOrUpdateLOT(newLot);
                this.mDueDate = null;
                this.lotIfAvailable = "";
            }
        }

        /**
         * Replaces the adapter with a new one over a fresh database query. Filter and sort state
         * live only in the fragment fields and the spinners, and refreshFilter re-applies them at
         * the end.
         */
        public void refreshLOTsList() {
            this.LOTsList = this.dbWarInv.getAllInventoryLOTs(this.position, this.head);
            this.listAdapter = new LOTsArrayAdapter(getActivity(), LOTsList, this);
            lvLOTs.setAdapter(this.listAdapter);

            // The sums cover every loaded lot, whatever the filter. Example: lots counted 2 and 3
            // with stock 5 and 0 give '5/5' in phase 2.
            bdProcessed = new BigDecimal(0);
            bdAll = new BigDecimal(0);

            for(Lot l : LOTsList) {
                bdProcessed = bdProcessed.add(l.get_processed());
                bdAll = bdAll.add(l.get_stock());
            }

            refreshTvProcessedControl(bdProcessed, bdAll);

            this.refreshFilter();
        }

        /**
         * Re-runs the adapter filter with the trimmed search query. Without a SearchView, before
         * the menu is built, an empty query is used, which still applies the status flags.
         */
        private void refreshFilter()
        {
            if(this.listAdapter != null && this.searchView != null && this.searchView.getQuery() != null)
            {
                this.listAdapter.getFilter().filter(this.searchView.getQuery().toString().trim());
            }
            else
            {
                this.listAdapter.getFilter().filter("");
            }
        }

        /**
         * Keeps originalList as the unfiltered copy and filteredItems as the last filter result.
         * The ArrayAdapter's own list holds what is displayed. Filtering always starts from
         * originalList.
         */
        private static class LOTsArrayAdapter extends ArrayAdapter<Lot> implements Filterable {
            private ArrayList<Lot> originalList;
            private ArrayList<Lot> filteredItems = new ArrayList<Lot>();
            private LayoutInflater inflater;
            private PlaceholderFragment fragment;
            private Activity activity;
            /**
             * Row background saved on touch-down and restored on release or cancel. One field is
             * shared by all rows.
             */
            int prevColor = 0;
            private Filter filter;


            /**
             * The displayed list and originalList are both fresh copies, so clear and addAll in
             * publishResults never touch the fragment's LOTsList.
             */
            public LOTsArrayAdapter(Activity activity, ArrayList<Lot> items, PlaceholderFragment fragment) {
                super(activity, R.layout.lv_warehouse_inventory_lot_input, R.id.lv_warehouse_inventory_lot_input_tv_lot, new ArrayList<Lot>(items));
                this.inflater = LayoutInflater.from(activity);
                this.fragment = fragment;
                this.activity = activity;
                originalList = new ArrayList<Lot>(items);
            }

            /**
             * Created on first use and reused, so every filter call goes through the same
             * LOTFilter.
             */
            @Override
            public Filter getFilter() {
                if (filter == null) {
                    filter = new LOTFilter();
                }
                return filter;
            }

            // After sorting, scroll to the last changed lot
            @Override
            public void sort(Comparator<? super Lot> comparator) {
                // After every sort, including those from the spinners and from publishResults, the
                // fragment tries to scroll to the lot it saved last.
                super.sort(comparator);
                if (fragment != null)
                {
                    fragment.scrollToLot();
                }
            }

            /**
             * The index comes from filteredItems, which publishResults sorts with the fragment's
             * comparator before copying it into the displayed list. It returns -1 when the code is
             * null or isn't among the filtered lots.
             */
            private int getLotIndex(String lotValue)
            {
                if(lotValue != null)
                {
                    for (int i = 0; i < filteredItems.size(); i++)
                    {
                        if (filteredItems.get(i).get_lot().equalsIgnoreCase(lotValue))
                            return i;
                    }
                }

                return -1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Uses a view holder, so recycled rows skip findViewById. The listeners are set
                // again on every bind, and the row's tag carries the bound Lot so they act on the
                // right lot.
                Lot l = getItem(position);

                TextView tvLot;
                TextView tvStock;
                LinearLayout llrowContainer;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.lv_warehouse_inventory_lot_input, parent, false);
                    tvLot = (TextView) convertView.findViewById(R.id.lv_warehouse_inventory_lot_input_tv_lot);
                    tvStock = (TextView) convertView.findViewById(R.id.lv_warehouse_inventory_lot_input_tv_stock);
                    llrowContainer = (LinearLayout) convertView.findViewById(R.id.lv_warehouse_inventory_lot_input_ll_container);

                    LOTViewHolder holder = new LOTViewHolder();
                    holder.set_tvLot(tvLot);
                    holder.set_tvStock(tvStock);
                    holder.set_llRowContainer(llrowContainer);

                    convertView.setTag(holder);
                } else {
                    LOTViewHolder holder = (LOTViewHolder) convertView.getTag();
                    tvLot = holder.get_tvLot();
                    tvStock = holder.get_tvStock();
                    llrowContainer = holder.get_llRowContainer();
                }

                // setup event handlers
                llrowContainer.setOnClickListener(new View.OnClickListener() {

                    // A click opens the amount dialog for the lot stored in the row's tag.
                    @Override
                    public void onClick(View view) {
                        Lot localLot = (Lot) ((LinearLayout) view).getTag();
                        fragment.callLOTAmountInput(activity, localLot);
                    }
                });

                // Highlights the row while it is pressed. Returning false lets click and long
                // click still fire.
                llrowContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            prevColor = ((ColorDrawable) v.getBackground()).getColor();
                            v.setBackgroundColor(activity.getResources().getColor(android.R.color.holo_blue_dark));
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            v.setBackgroundColor(prevColor);
                        }
                        return false;
                    }
                });

                // A long press slides the row out and then asks whether to delete it. The
                // animation plays whatever the user answers. Returning true stops a click from
                // following the long press.
                llrowContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        Lot localLot = (Lot) ((LinearLayout) view).getTag();
                        Animation slideLeftOut = AnimationUtils.loadAnimation(
                                getContext(), R.anim.wh_inventory_push_left_out);
                        slideLeftOut.setDuration(400L);
                        view.startAnimation(slideLeftOut);
                        fragment.callDeleteLOT(localLot);

                        return true;
                    }
                });


                // Phase 2 shows counted/stock; other phases show counted/0.
                tvLot.setText(l.get_lot());
                if (fragment.currInvPhase == 2)
                    tvStock.setText(l.get_processed() + "/" + l.get_stock());
                else
                    tvStock.setText(l.get_processed() + "/0");

                // In phase 2 a row whose counted equals its stock is green, counted above stock is
                // red, and otherwise a new lot is yellow and any other lot has no background.
                // Example: 7 against a stock of 5 is red, and 3 against 5 is yellow only for a new
                // lot.
                if (fragment.currInvPhase == 2) {
                    if (l.get_processed().equals(l.get_stock())) {
                        llrowContainer.setBackgroundColor(Color.parseColor("#99FF99"));
                    } else {
                        BigDecimal bgProc = new BigDecimal(l.get_processed().toString());
                        int ret = bgProc.compareTo(new BigDecimal(l.get_stock().toString()));
                        if (ret > 0) {
                            llrowContainer.setBackgroundColor(Color.parseColor("#FF9999"));
                        } else {
                            if (l.get_isNew()) {
                                llrowContainer.setBackgroundColor(Color.parseColor("#FFFF99"));
                            } else {
                                llrowContainer.setBackgroundColor(0);
                            }
                        }
                    }
                } else {
                    llrowContainer.setBackgroundColor(0);
                }
                // The tag is updated on every bind, so recycled rows never keep the previous lot.
                llrowContainer.setTag(l);

                return convertView;
            }

            // ********************* Filter data logic *********************
            private class LOTFilter extends Filter {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Runs on a worker thread and reads the fragment's flags directly. With no
                    // text and all five flags on, every lot passes unchanged.
                    final FilterResults oReturn = new FilterResults();
                    final ArrayList<Lot> results = new ArrayList<Lot>();
                    Boolean bContinue = false;

                    String filterText = constraint.toString().toLowerCase();

                    // all filters enabled and no search text: show everything
                    if (filterText.length() == 0 && fragment.bDeficit && fragment.bSurplus && fragment.bProcessed && fragment.bNotProcessed && fragment.bNewItem) {
                        results.addAll(originalList);
                        oReturn.values = results;
                        oReturn.count = results.size();
                    } else {
                        // Otherwise a lot must contain the text, ignoring case, and match at least
                        // one enabled flag. Since every lot either has a change time or has none,
                        // the status boxes only narrow the list when one of the two processed
                        // flags is off.
                        final ArrayList<Lot> nlist = LOTsArrayAdapter.this.originalList;
                        int count = nlist.size();
                        for (int i = 0; i < count; i++) {
                            Lot l = nlist.get(i);
                            bContinue = false;
                            // Example: text 'ab' with only bDeficit and the always-true bNewItem
                            // on. A lot 'XAB1' that is not new, counted 2 with a stock of 5, is
                            // kept; counted 6 with a stock of 5, it is dropped.
                            if ((l.get_lot().toLowerCase().contains(filterText))) {
                                // keep the lot if it matches any enabled filter
                                if (fragment.bNotProcessed && l.get_changeDateTime() == null
                                        || fragment.bProcessed && l.get_changeDateTime() != null
                                        || fragment.bNewItem && l.get_isNew()
                                        || fragment.bDeficit && l.get_processed().compareTo(l.get_stock()) < 0
                                        || fragment.bSurplus && l.get_processed().compareTo(l.get_stock()) > 0) {
                                    bContinue = true;
                                }

                                if (bContinue) {
                                    results.add(l);
                                }
                            }
                        }
                        oReturn.values = results;
                        oReturn.count = results.size();
                    }

                    return oReturn;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread. It sorts the result, replaces the displayed items,
                    // sorts them again through the overridden sort (which also scrolls to the
                    // changed lot) and redraws the header totals.
                    filteredItems = (ArrayList<Lot>) results.values;
                    if (filteredItems == null){
                        filteredItems = new ArrayList<Lot>();
                    }

                    //uredi…
                    if(fragment != null)
                        Collections.sort(filteredItems, fragment.getOrderByComparator());

                    // originalList keeps the full list across the clear and addAll below, which
                    // change only the displayed items.
                    ArrayList<Lot> tmpOriginalList = LOTsArrayAdapter.this.originalList;

                    clear();
                    addAll(filteredItems);
                    LOTsArrayAdapter.this.originalList = tmpOriginalList;

                    if(fragment != null) {
                        sort(fragment.getOrderByComparator());
                        fragment.refreshTvProcessedControl(fragment.bdProcessed, fragment.bdAll);
                    }

                    // An empty result invalidates the data set instead of only reporting a change.
                    if (filteredItems.size() > 0) {
                        LOTsArrayAdapter.this.notifyDataSetChanged();
                    } else {
                        LOTsArrayAdapter.this.notifyDataSetInvalidated();
                    }
                }
            }
        }

        /**
         * Example: counted 4 and stock 10 show '4/10' in phase 2 and '4/0' otherwise.
         */
        public void refreshTvProcessedControl(BigDecimal processed, BigDecimal all) {
            if(this.currInvPhase == 2)
                tvProcessed.setText(processed + "/" + all);
            else
                tvProcessed.setText(processed + "/0");
        }


        /**
         * The entry point for scans, the Add button and the lot passed in by the caller. A null or
         * empty code opens the new-lot dialog with the code field blank. An unknown code opens it
         * with that code filled in and locked. A known code, matched ignoring case, opens the
         * existing lot's amount dialog.
         */
        public void callAddNewOrUpdateLOT(final Lot lot) {
            // New lots start at 0 counted and 0 stock, and the isNew flag picks the dialog layout
            // with a lot-code field.
            if (lot == null || lot.get_lot() == null || lot.get_lot().isEmpty()) {
                Lot newLot = new Lot();
                newLot.set_isNew(true);
                newLot.set_processed(new BigDecimal(0));
                newLot.set_stock(new BigDecimal(0));
                if (lot != null) {
                    newLot.set_lot(lot.get_lot()); //"" or null
                    newLot.set_dueDate(lot.get_dueDate()); //dueDate/null
                }
                callLOTAmountInput(getActivity(), newLot);
            } else {
                // searchForLOT needs LOTsList, so before the first reload every code is treated as
                // unknown.
                Lot l = searchForLOT(lot.get_lot()); //vrne null, če ne obstaja!
                if(l == null) {
                    Lot newLot = new Lot();
                    newLot.set_isNew(true);
                    newLot.set_processed(new BigDecimal(0));
                    newLot.set_stock(new BigDecimal(0));
                    if (lot.get_lot() != null && !lot.get_lot().isEmpty()) {
                        newLot.set_lot(lot.get_lot());
                    } else {
                        newLot.set_lot("");
                    }
                    newLot.set_dueDate(lot.get_dueDate());
                    callLOTAmountInput(getActivity(), newLot);
                }
                else {
                    //// preveriti nastavitve
                    if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.TRACEABILITY_BY_DATE_DISABLE_TIME_INPUT,this.docInfo).getIValue() == 0) {
                        // For a known lot, a scanned due date replaces the stored one unless the
                        // setting disables date input. A scan without a date keeps the stored
                        // date.
                        if (lot.get_dueDate() != null) {
                            l.set_dueDate(lot.get_dueDate());
                        }
                    }
                    callLOTAmountInput(getActivity(), l);
                }
            }
        }

        /**
         * Builds and shows the amount dialog for one lot. New lots get the layout with a lot-code
         * field and only the Add button; existing lots also get the Set button. Add adds the
         * entered amount to the counted value, while Set makes the entered amount the new counted
         * value. Any exception while building the dialog is logged, and the dialog is not shown.
         */
        public void callLOTAmountInput(Activity _activity, final Lot lot) {
            try {
                // One-element arrays let the anonymous watchers update these values. The amount
                // and pack-quantity watchers share the same three.
                final int[] prevInputLength = {0};
                final int[] currentInputLength = {0};
                final String[] inputBefore = {""};

                //Odpremo dialog box
                LayoutInflater lInflater = (LayoutInflater) _activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                View iview = null;

                if (lot.get_isNew())
                    iview = lInflater.inflate(R.layout.alert_box_warehouse_inventory_lot_and_amount_input,
                            (ViewGroup) _activity.findViewById(R.id.custom_alert_box_lot_and_amount_input_layout_root));
                else
                    iview = lInflater.inflate(R.layout.alert_box_warehouse_inventory_amount_input,
                            (ViewGroup) _activity.findViewById(R.id.custom_alert_box_amount_input_layout_root));

                // A null inflate result leaves the method without a dialog.
                if (iview != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_activity);

                    if(lot.get_isNew())
                        builder.setTitle(_activity.getString(R.string.warehouse_inventory_doc_position_list_alert_add_new_title));
                    else
                        builder.setTitle(_activity.getString(R.string.warehouse_inventory_doc_position_list_alert_title));

                    TextView tvFullName = (TextView) iview.findViewById(R.id.alert_box_warehouse_inventory_amount_input_tv_full_name);
                    final TextView tvCode = (TextView) iview.findViewById(R.id.alert_box_warehouse_inventory_amount_input_tv_code);
                    final TextView tvUnit = (TextView) iview.findViewById(R.id.alert_box_warehouse_inventory_amount_input_tv_unit);
                    final TextView tvSumAmountStock = (TextView) iview.findViewById(R.id.alert_box_warehouse_inventory_amount_input_tv_sum_amount_stock);
                    final EditText etAmount = (EditText) iview.findViewById(R.id.alert_box_warehouse_inventory_amount_input_et_amount);
                    final EditText etLOT = (EditText) iview.findViewById(R.id.alert_box_warehouse_inventory_lot_input_et_lot);
                    final TableRow trNoteContainer = (TableRow) iview.findViewById(R.id.alert_box_warehouse_inventory_tr_note_container);
                    final EditText etNote = (EditText) iview.findViewById(R.id.alert_box_warehouse_inventory_note_input_et_amount);
                    final TableRow trPackQtyContainer = (TableRow) iview.findViewById(R.id.alert_box_warehouse_inventory_tr_pack_qty_container);
                    final EditText etPackQty = (EditText) iview.findViewById(R.id.alert_box_warehouse_inventory_pack_qty_input_et_amount);
                    final TextView tvLOTDate = (TextView) iview.findViewById(R.id.alert_box_warehouse_inventory_amount_input_tv_lot_date);
                    final TableRow trLotDateWarningContainer = (TableRow) iview.findViewById(R.id.alert_box_warehouse_inventory_tr_lot_date_warning_container);
                    final TextView tvLotDateWarning = (TextView) iview.findViewById(R.id.alert_box_warehouse_inventory_amount_input_tv_lot_date_warning);

                    // The dialog copies the product name and unit from the header views, so the
                    // header must be filled before the dialog opens.
                    tvFullName.setText(this.tvFullName.getText());
                    if(tvCode != null)
                        tvCode.setText(lot.get_lot());
                    tvUnit.setText(this.tvENM.getText());
                    etNote.setText(lot.get_note());
                    etPackQty.setText(String.valueOf(lot.get_packQty()));
                    // The counted/stock line follows the same phase rule as the list rows: the
                    // stock shows only in phase 2.
                    if (this.currInvPhase == 2)
                        tvSumAmountStock.setText(String.format("%s: %s/%s", getString(R.string.lot_input_counted_and_stock), lot.get_processed(), lot.get_stock().toPlainString()));
                    else
                        tvSumAmountStock.setText(String.format("%s: %s/%s", getString(R.string.lot_input_counted_and_stock), lot.get_processed(), "0"));
                    // An existing lot's dialog uses the product's amount layout; the lot fills neither its counted nor its last-change line, so both are hidden.
                    if (!lot.get_isNew()) {
                        iview.findViewById(R.id.alert_box_warehouse_inventory_amount_input_tv_sum_amount_processed).setVisibility(View.GONE);
                        iview.findViewById(R.id.alert_box_warehouse_inventory_amount_input_tv_last_change).setVisibility(View.GONE);
                    }

                    // Rejects any single change that adds more than one character, such as a paste
                    // or a scanner burst, by restoring the text from before it. Example: '12'
                    // turning into '12345' in one change is reset to '12', while digits typed one
                    // at a time pass.
                    etAmount.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            inputBefore[0] = s.toString();
                            prevInputLength[0] = s.length();

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            currentInputLength[0] = s.length();
                            if (currentInputLength[0] - prevInputLength[0] > 1) {
                                //Provides sound notification if is user action and checkbox is checked
                                if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("notification_status", true)) {
                                    // The warning sound plays unless the notification_status
                                    // preference is switched off; it defaults to on.
                                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                                }
                                etAmount.setText(inputBefore[0]);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // The pack-quantity field gets the same one-character-per-change rule as the
                    // amount field.
                    EditText packQty = etPackQty;
                    TextWatcher packQtyWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            inputBefore[0] = s.toString();
                            prevInputLength[0] = s.length();

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            currentInputLength[0] = s.length();
                            if (currentInputLength[0] - prevInputLength[0] > 1) {
                                //Provides sound notification if is user action and checkbox is checked
                                if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("notification_status", true)) {
                                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                                }
                                packQty.setText(inputBefore[0]);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    };

                    // The pack quantity was filled in before this watcher was attached, so its
                    // initial value is not rejected.
                    etPackQty.addTextChangedListener(packQtyWatcher);
                    tvLOTDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDatePicker(tvLOTDate, trLotDateWarningContainer, tvLotDateWarning);
                        }
                    });

                    //Fill lot date if not null and set expiration date message
                    if (lot.get_dueDate() != null && !CommonFunctions.isLotDateYear1900(lot.get_dueDate())) {
                        // A 1900 date counts as no date. The warning map is keyed by colour
                        // resource: an orange entry's value fills the days text, red shows the
                        // expired text, and a null map hides the row.
                        tvLOTDate.setText(CommonFunctions.dateToTextViewString(lot.get_dueDate()));

                        HashMap messageData = CommonFunctions.getColorAndDaysForLotExpirationDate(lot.get_dueDate(), position.get_product().get_lotDateExpiresWarning(), db);
                        if (messageData != null)
                        {
                            trLotDateWarningContainer.setVisibility(View.VISIBLE);
                            if (messageData.containsKey(R.color.default_orange))
                            {
                                tvLotDateWarning.setText(String.format(getString(R.string.product_lot_date_expires_warning_in_days_text), messageData.get(R.color.default_orange)));
                                trLotDateWarningContainer.setBackgroundColor(Color.parseColor("#FFA500"));
                            }
                            else if (messageData.containsKey(R.color.default_red))
                            {
                                tvLotDateWarning.setText(getString(R.string.product_lot_date_expires_warning_already_expired_text));
                                trLotDateWarningContainer.setBackgroundColor(Color.parseColor("#FF0000"));
                            }
                        }
                        else
                            trLotDateWarningContainer.setVisibility(View.GONE);
                    }

                    // When the setting disables date input, the date view can't open the picker.
                    // The date shown is still read when saving.
                    if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.TRACEABILITY_BY_DATE_DISABLE_TIME_INPUT, this.docInfo).getIValue() == 1)
                        tvLOTDate.setEnabled(false);

                    if (hideNoteOnAmountInput)
                        trNoteContainer.setVisibility(View.GONE);

                    if (hidePackQtyOnAmountInput)
                        trPackQtyContainer.setVisibility(View.GONE);

                    //special navigation on dialog open
                    if (trNoteContainer.getVisibility() == View.VISIBLE) {
                        // Enter-next order is amount, then note, then pack quantity, skipping
                        // hidden rows. With both rows hidden, the amount field has no next field.
                        etAmount.setNextFocusDownId(etNote.getId());
                    } else if(trPackQtyContainer.getVisibility() == View.VISIBLE) {
                        etAmount.setNextFocusDownId(packQty.getId());
                    } else {
                        etAmount.setNextFocusDownId(View.NO_ID);
                    }

                    etNote.setNextFocusDownId(packQty.getId());

                    if (trPackQtyContainer.getVisibility() != View.VISIBLE)
                        etNote.setNextFocusDownId(View.NO_ID);

                    //Validation (is lot new and is Edittext not null)
                    if (lot.get_isNew() && lot.get_lot() != null && !"".equals(lot.get_lot()) && etLOT != null) {
                        // A new lot that arrived with a code, from a scan or from the caller,
                        // shows it locked. A blank new lot leaves the field editable and gives it
                        // focus.
                        etLOT.setText(lot.get_lot());
                        etLOT.setEnabled(false);
                    }

                    //Set focus on appropriate control on dialog open
                    if (lot.get_isNew() && lot.get_lot() != null && lot.get_lot().isEmpty() && etLOT != null) {
                        etLOT.requestFocus();
                    } else {
                        etAmount.requestFocus();
                    }

                    builder.setView(iview);
                    // The empty listener still lets Cancel close the dialog through AlertDialog's
                    // default dismissal.
                    builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    //Manage lot and fill sum info on lot edittext change
                    if (etLOT != null) {
                        // Each edit matches the typed code against the loaded lots through
                        // rewriteLot, changing this same Lot object, and redraws the counted/stock
                        // line. Typing an existing code therefore gives the dialog that lot's
                        // values.
                        final EditText finalLOTControl = etLOT;
                        etLOT.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                rewriteLot(lot, finalLOTControl.getText().toString().trim(), tvLOTDate);
                                tvSumAmountStock.setText(getString(R.string.lot_input_counted_and_stock) + ": " + lot.get_processed() + "/" + (currInvPhase == 2 ? lot.get_stock().toPlainString() : "0"));
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });
                    }

                    // Only an existing lot gets the Set button.
                    if (!lot.get_isNew()) {
                        builder.setNegativeButton(getString(R.string.warehouse_inventory_lot_input_set_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (!"".equals(etAmount.getText().toString())) { //empty not allowed

                                    lot.set_note(etNote.getText().toString().trim());

                                  //Check if pack qty entered is valid
                                    if (!packQty.getText().toString().isEmpty()) {
                                        lot.set_packQty(Integer.parseInt(packQty.getText().toString()));
                                    }

                                    BigDecimal amount = new BigDecimal(etAmount.getText().toString()).subtract(lot.get_processed());
                                    if (new BigDecimal(etAmount.getText().toString()).compareTo(new BigDecimal(0)) >= 0) {  // OK - no minus values allowed...
                                        position.set_changed(1);
                                        setLotDueDate(lot, tvLOTDate);
                                        if (dbWarInv.updateInventoryLOTorSerial(amount, lot, position, head)) {  //zapiše spremembo v bazo in shrani ta polja v objekt…(desno zgoraj amount)
                                            sendLOTChangeMessageToParent(position, amount);
                                            changedLot = lot.get_lot();
                                            refreshLOTsList();

                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_error_update_type_k1), Toast.LENGTH_LONG).show();
                                        }
                                    } else {  //user entered negative amount
                                        Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_amount_error), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_amount_empty), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    DialogInterface.OnClickListener listenerAddinSet = null;
                    // The Add handler is attached to the button in onShow. A listener set directly
                    // on the button replaces AlertDialog's auto-dismiss, so the dialog stays open
                    // when a check fails and closes only through dialog.dismiss().
                    builder.setPositiveButton(getString(R.string.warehouse_inventory_lot_input_add_button), listenerAddinSet);

                    final AlertDialog dialog = builder.create();
                    final EditText finalEtLOTControl = etLOT;
                    // Both buttons are reached through getButton, which works only once the dialog
                    // is shown, so their handlers are attached here.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            // Set: the entered amount becomes the lot's counted value. The note
                            // and pack quantity are copied to the lot before validation, so they
                            // stay on the lot object even if the amount is refused. Example:
                            // counted 5 and entry 8 save a change of +3.
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!"".equals(etAmount.getText().toString())) {
                                        lot.set_note(etNote.getText().toString().trim());

                                        //Check if pack qty entered is valid
                                        if (!packQty.getText().toString().isEmpty()) {
                                            lot.set_packQty(Integer.parseInt(packQty.getText().toString()));
                                        }

                                        // Text that isn't a number shows the empty-amount message
                                        // and keeps the dialog open.
                                        if (!isAmount(etAmount)) {
                                            return;
                                        }

                                        if (CommonFunctions.newBigDecimal(etAmount.getText().toString()).compareTo(BigDecimal.ZERO) < 0) {  //user entered negative amount
                                            Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_amount_error), Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        // Setting an already counted lot to zero asks first. The
                                        // amount dialog closes, a warning sounds, and only OK in
                                        // the second dialog applies the zero. A lot counted at 0
                                        // is set directly.
                                        if (!lot.get_processed().equals(BigDecimal.ZERO))
                                        {
                                            // Compared by value, so '0', '0.0' and '000' all count
                                            // as zero and lead to the confirmation.
                                            if (!etAmount.getText().toString().isEmpty() && (CommonFunctions.newBigDecimal(etAmount.getText().toString())).stripTrailingZeros().compareTo(BigDecimal.ZERO) != 0)
                                            {
                                                if (setAmount(etAmount, tvLOTDate, lot, position))
                                                    dialog.dismiss();
                                            }
                                            else
                                            {
                                                dialog.dismiss();
                                                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);

                                                //Show warning dialog if amount is 0 or empty
                                                new AlertDialog.Builder(getActivity())
                                                        .setTitle(getString(R.string.doc_position_details_set_to_zero_title))
                                                        .setMessage(getString(R.string.doc_position_details_set_to_zero_message))
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                                        {
                                                            public void onClick(DialogInterface dialog, int whichButton)
                                                            {
                                                                // The zero is applied here even though the amount
                                                                // dialog is already gone, because the views are
                                                                // still held by this closure.
                                                                setAmount(etAmount, tvLOTDate, lot, position);
                                                                dialog.dismiss();
                                                            }
                                                        }
                                                        )
                                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                                                        {
                                                            public void onClick(DialogInterface dialog, int whichButton)
                                                            {

                                                            }
                                                        })
                                                        .show();
                                            }
                                        }
                                        else
                                        {
                                            if (setAmount(etAmount, tvLOTDate, lot, position))
                                                dialog.dismiss();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_amount_empty), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                            // Add: the entered amount is added to the counted value. The first
                            // check allows a negative entry as long as the total stays at zero or
                            // above, and the next check then requires the entry itself to be zero
                            // or more. Example: counted 5 and entry -2 pass the first check but
                            // reach the missing-info message; counted 5 and entry 2 save +2.
                            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    if (!"".equals(etAmount.getText().toString())) {

                                        lot.set_note(etNote.getText().toString().trim());

                                        //Check if pack qty entered is valid
                                        if (!packQty.getText().toString().isEmpty()) {
                                            lot.set_packQty(Integer.parseInt(packQty.getText().toString()));
                                        }

                                        if (!isAmount(etAmount)) {
                                            return;
                                        }

                                        if ((lot.get_processed().add(new BigDecimal(etAmount.getText().toString()))).compareTo(new BigDecimal(0)) >= 0) {  // OK - no minus values allowed...
                                            BigDecimal amount = new BigDecimal(etAmount.getText().toString());
                                            // For a new lot the code typed in the dialog is used;
                                            // an existing lot keeps its code.
                                            if (lot.get_isNew() && finalEtLOTControl != null && finalEtLOTControl.getText() != null) {
                                                lot.set_lot(finalEtLOTControl.getText().toString());
                                            }

                                            setLotDueDate(lot, tvLOTDate);

                                            // A 'new' lot whose code matches a loaded lot,
                                            // ignoring case, is saved as an update, so no second
                                            // row is created for the same code.
                                            if (lot.get_lot() != null && !"".equals(lot.get_lot()) && amount.compareTo(new BigDecimal(0)) >= 0) {
                                                for (Lot l : LOTsList) {
                                                    if (lot.get_lot().equalsIgnoreCase(l.get_lot())) {
                                                        lot.set_isNew(false);
                                                        LOTsList.indexOf(l);
                                                        break;
                                                    }
                                                }
                                                // Marks the position as changed before saving;
                                                // onBackPressed returns it to the caller.
                                                position.set_changed(1);
                                                if (lot.get_isNew()) {
                                                    // insert a new inventory LOT row
                                                    if (dbWarInv.insertNewInventoryLOTorSerial(amount, lot, position, head, docInfo)) {
                                                        sendLOTChangeMessageToParent(position, amount);
                                                        changedLot = lot.get_lot();
                                                        refreshLOTsList();
                                                        dialog.dismiss();
                                                    } else {
                                                        Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_new_lot_insert_fail), Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    // Update takes the change to add, which for Add is
                                                    // the entered amount itself.
                                                    if (dbWarInv.updateInventoryLOTorSerial(amount, lot, position, head)) {  //zapiše spremembo v bazo in shrani ta polja v objekt…(desno zgoraj amount)
                                                        sendLOTChangeMessageToParent(position, amount);
                                                        changedLot = lot.get_lot();
                                                        refreshLOTsList();
                                                        dialog.dismiss();
                                                    } else {
                                                        Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_error_updating_type_k_add), Toast.LENGTH_LONG).show();
                                                    }
                                                }

                                            } else {
                                                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_missing_info), Toast.LENGTH_LONG).show();
                                            }
                                        } else {  //user entered negative amount
                                            Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_error_stock_amount), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_amount_empty), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });

                    // Enter or Done on the last visible field moves focus to the Add button
                    // without pressing it. Returning false keeps the default editor-action
                    // handling.
                    packQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                if(positiveButton != null) {
                                    positiveButton.setFocusableInTouchMode(true);
                                    positiveButton.requestFocus();
                                }
                            }
                            return false;
                        }
                    });

                    final TableRow finalTrPackQtyContainer1 = trPackQtyContainer;
                    // From the note field, focus jumps to Add only when the pack-quantity row is
                    // hidden; otherwise the next-focus chain leads to the pack quantity.
                    etNote.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                                if(finalTrPackQtyContainer1.getVisibility() != View.VISIBLE) {
                                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    if (positiveButton != null) {
                                        positiveButton.setFocusableInTouchMode(true);
                                        positiveButton.requestFocus();
                                    }
                                }
                            }
                            return false;
                        }
                    });

                    final TableRow finalTrNoteContainer = trNoteContainer;
                    final TableRow finalTrPackQtyContainer = trPackQtyContainer;
                    // From the amount field, focus jumps to Add only when both the note and
                    // pack-quantity rows are hidden.
                    etAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                                if(finalTrPackQtyContainer.getVisibility() != View.VISIBLE && finalTrNoteContainer.getVisibility() != View.VISIBLE) {
                                    Button positiveButton = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
                                    if(positiveButton != null) {
                                        positiveButton.setFocusableInTouchMode(true);
                                        positiveButton.requestFocus();
                                    }
                                }
                            }
                            return false;
                        }
                    });

                    // Keeps the keyboard open with the dialog, since the amount field gets focus
                    // at once.
                    if(dialog.getWindow() != null) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                    dialog.show();
                }
            }
            catch (Exception e)
            {
                // Any failure while building or wiring the dialog ends here and is only logged.
                CommonFunctions.crashlyticsLog(e, "callLOTAmountInput");
            }
        }

        /** A text that is no number, such as a lone ".", is refused with the empty-amount message. */
        private boolean isAmount(EditText etAmount) {
            // Only checks that the text parses. Sign and range are left to the callers.
            try {
                new BigDecimal(etAmount.getText().toString());
                return true;
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_amount_empty), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        /**
         * Makes the entered value the lot's counted amount by saving the difference. Returns true
         * on success, and the caller then closes the dialog.
         */
        public boolean setAmount(EditText etAmount, TextView tvDate, Lot lot, Position position)
        {
            // Example: counted 5 and entry 2 save a change of -3. That same -3 is broadcast and
            // added to the header total.
            BigDecimal amount = new BigDecimal(etAmount.getText().toString()).subtract(lot.get_processed());
            BigDecimal oldAmount = new BigDecimal(etAmount.getText().toString());
            // Before saving, the lot code is put on the position's stock as its serial, creating a
            // Stock if there is none.
            if(position.get_stock() == null) {
                Stock st = new Stock();

                position.set_stock(st);
            }

            position.get_stock().set_objectSerial(lot.get_lot());

            // Reads the due date from the date view, so a date picked in the dialog is saved with
            // the amount.
            setLotDueDate(lot, tvDate);

            position.set_changed(1);
            if (dbWarInv.updateInventoryLOTorSerial(amount, lot, position, head)) {  //zapiše spremembo v bazo in shrani ta polja v objekt…(desno zgoraj amount)
                sendLOTChangeMessageToParent(position, amount);
                changedLot = lot.get_lot();
                refreshLOTsList();
                return true;
            }
            else {
                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_error_update_type_k2), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        /**
         * Long-press delete. After confirmation, only a lot with no active stock for the product
         * at the head's source location is removed; otherwise isNewlyAddedLot shows its own
         * refusal message.
         */
        public void callDeleteLOT(final Lot l) {
            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getString(R.string.warehouse_inventory_lot_input_lot_delete_title));
            alert.setIcon(android.R.drawable.ic_menu_delete);
            alert.setMessage(String.format(getString(R.string.lot_input_lot_delete_message), l.get_lot()));

            alert.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (isNewlyAddedLot(l)) {
                        //Remove LOT from inventory
                        DbReturnObject dbRet = dbWarInv.removeWarehouseInventoryLOTOrSerial(head, position, l.get_lot(), l.get_processed().multiply(new BigDecimal(-1)));
                        // The removal passes the negated counted amount, e.g. counted 4 gives -4,
                        // and the same value is broadcast so the parent subtracts it.
                        if (dbRet.is_success()) {
                            sendLOTChangeMessageToParent(position, l.get_processed().multiply(new BigDecimal(-1)));
                            refreshLOTsList();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_lot_remove_failed) + dbRet.get_errorText(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });
            alert.show();
        }

        /**
         * A local broadcast carrying the position, the change as a string and a change flag, for
         * the parent screen.
         */
        private void sendLOTChangeMessageToParent(Position pos, BigDecimal amount) {
            Intent upIntent = new Intent("si.GARLENO.LotChange");

            upIntent.putExtra("POSITION", pos);
            upIntent.putExtra("AMOUNT", String.valueOf(amount));
            upIntent.putExtra("POSITION_CHANGE", 1);

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(upIntent);
            // Bumps the running total at once. Every caller here then reloads the list, which
            // recomputes the total from the lots.
            bdProcessed = bdProcessed.add(amount);
            refreshTvProcessedControl(bdProcessed, bdAll);
        }

        /**
         * Units in a pack for the product from the database, or 1 when there is no product.
         */
        private BigDecimal getProductPack(Product _product) {
            if (_product != null) {
                return this.db.getUnitsInPack(_product);
            }

            return BigDecimal.ONE;
        }

        /**
         * True only when the database returns an empty list of active stock ids for this product,
         * source location and lot code. A null result counts as not new and shows the refusal
         * message.
         */
        private boolean isNewlyAddedLot(Lot lot) {
            List<Integer> stocks = this.db.getActiveStockSiddsForProduct(this.position.get_product(), this.head.get_sourceLocation(), lot.get_lot());
            if (stocks != null && stocks.size() == 0) {
                return true;
            }
            Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_remove_not_newly_added_message), Toast.LENGTH_SHORT).show();
            return false;
        }

        /**
         * Copies the matched lot's values into the dialog's lot. An unmatched code makes it a new
         * lot with zero counts and the date from the date view.
         */
        private void rewriteLot(Lot lot, String novaLOT, TextView tvDate) {
            Lot l = searchForLOT(novaLOT);
            if(l != null) {
                // A matched lot without its own position counts as new and gets the screen's
                // position.
                lot.set_isNew(l.get_position() == null);
                if(l.get_position() == null) {
                    // This also replaces the stock object of the screen's own position, which
                    // setAmount later fills with the lot code.
                    lot.set_position(this.position);
                    lot.get_position().set_stock(new Stock());
                } else {
                    lot.set_position(l.get_position());
                }
                lot.set_processed(l.get_processed());
                lot.set_stock(l.get_stock());
                lot.set_lot(l.get_lot());
                lot.set_dueDate(l.get_dueDate());
            } else {
                lot.set_position(this.position);
                lot.get_position().set_stock(new Stock());
                lot.set_isNew(true);
                lot.set_processed(BigDecimal.ZERO);
                lot.set_stock(BigDecimal.ZERO);
                lot.set_lot(novaLOT);

                setLotDueDate(lot, tvDate);
            }
        }

        /**
         * Clears changedLot only when the lot is found among the filtered items, so a lot hidden
         * by the filter stays pending until a later sort shows it.
         */
        private void scrollToLot()
        {
            if(lvLOTs != null && listAdapter != null && this.changedLot != null)
            {
                int pos = ((PlaceholderFragment.LOTsArrayAdapter) listAdapter).getLotIndex(changedLot);
                // Moves the list to the saved lot's row.
                if(pos != -1 && pos < lvLOTs.getCount() && lvLOTs.getCount() >= pos)
                {
                    changedLot = null;
                    lvLOTs.setSelection(pos);
                }
            }
        }

        /**
         * Reads the spinners at every comparison, so a sort always follows the current selection,
         * and records the chosen keys for saveSortSelection.
         */
        private Comparator<? super Lot> getOrderByComparator()
        {
            return new Comparator<Lot>()
            {
                @Override
                public int compare(Lot lot1, Lot lot2)
                {
                    switch(((KeyValuePair)spnOrderColumn.getSelectedItem()).get_key())
                    {
                        case "Lot.Code":
                            _sort_order_type = "Lot.Code";

                            // Code order ignores case, and a pair where either code is null counts
                            // as equal.
                            if(lot1.get_lot() == null || lot2.get_lot() == null)
                                return 0;

                            if(((KeyValuePair)spnOrderDirection.getSelectedItem()).get_key().equalsIgnoreCase("ASC"))
                            {
                                _sort_order_type_desc_asc = "ASC";
                                return lot1.get_lot().compareToIgnoreCase(lot2.get_lot());
                            }
                            else
                            {
                                _sort_order_type_desc_asc = "DESC";
                                return lot2.get_lot().compareToIgnoreCase(lot1.get_lot());
                            }

                        case "changeDateTime":
                            _sort_order_type = "changeDateTime";

                            if(((KeyValuePair)spnOrderDirection.getSelectedItem()).get_key().equalsIgnoreCase("ASC"))
                            {
                                _sort_order_type_desc_asc = "ASC";
                                // Ascending puts lots without a change time first. Descending puts
                                // them last. Example: times 10:00, none and 09:00 sorted
                                // descending give 10:00, 09:00, none.
                                if (lot1.get_changeDateTime() == null)
                                {
                                    return lot2.get_changeDateTime() == null ? 0 : -1;
                                }

                                if(lot2.get_changeDateTime() == null)
                                {
                                    return 1;
                                }

                                return lot1.get_changeDateTime().compareTo(lot2.get_changeDateTime());
                            }
                            else
                            {
                                _sort_order_type_desc_asc = "DESC";
                                if (lot2.get_changeDateTime() == null)
                                {
                                    return lot1.get_changeDateTime() == null ? 0 : -1;
                                }

                                if(lot1.get_changeDateTime() == null)
                                {
                                    return 1;
                                }

                                return lot2.get_changeDateTime().compareTo(lot1.get_changeDateTime());
                            }
                    }

                    // An unknown column key leaves the order unchanged.
                    return 0;
                }
            };
        }

        /**
         * Opens on the date already in the view, read as dd.MM.yyyy (the format setLotDueDate also
         * reads), or on today when the view is empty or can't be parsed.
         */
        private void showDatePicker(final TextView tvDate, final TableRow trLotDateWarningContainer, final TextView tvLotDateWarning) {
            // calendarDate is now current date (depends on constructor)
            Calendar calendarDate = Calendar.getInstance();
            // if a date is already set, use it as the picker's initial date
            if (tvDate != null && tvDate.getText() != null && !tvDate.getText().toString().trim().isEmpty()) {
                try {
                    Date date = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(tvDate.getText().toString().trim());
                    calendarDate.setTime(date);
                } catch (ParseException e) {
                    Log.e("WILI showDatePicker", CommonFunctions.getExceptionMessage(e));
                }
            }

            DatePickerFragmentSupport datePickerDialog = DatePickerFragmentSupport.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.set with year, month and day keeps the current time of day in the
                    // chosen date. The picker's month is zero-based, like Calendar's.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    Date d = calendar.getTime();
                    // The chosen date is written back to the view, and the expiry warning row is
                    // recomputed the same way as when the dialog opens.
                    if (tvDate != null && tvDate.getText() != null) {
                        tvDate.setText(CommonFunctions.dateToTextViewString(d));

                        HashMap messageData = CommonFunctions.getColorAndDaysForLotExpirationDate(d, position.get_product().get_lotDateExpiresWarning(), db);
                        if (messageData != null) {
                            trLotDateWarningContainer.setVisibility(View.VISIBLE);
                            if (messageData.containsKey(R.color.default_orange)) {
                                tvLotDateWarning.setText(String.format(getString(R.string.product_lot_date_expires_warning_in_days_text), messageData.get(R.color.default_orange)));
                                trLotDateWarningContainer.setBackgroundColor(Color.parseColor("#FFA500"));
                            } else if (messageData.containsKey(R.color.default_red)) {
                                tvLotDateWarning.setText(getString(R.string.product_lot_date_expires_warning_already_expired_text));
                                trLotDateWarningContainer.setBackgroundColor(Color.parseColor("#FF0000"));
                            }
                        } else
                            trLotDateWarningContainer.setVisibility(View.GONE);
                    }
                }
            }, calendarDate);

            datePickerDialog.show(getActivity().getSupportFragmentManager(), "datePicker");
        }

        /**
         * Takes the lot's due date from the date view. Empty text clears it, and dd.MM.yyyy text
         * sets it.
         */
        private void setLotDueDate(Lot lot, TextView tvDueDate)
        {
            if (tvDueDate != null && tvDueDate.getText() != null && lot != null) {
                if (tvDueDate.getText().toString().trim().isEmpty()) {
                    lot.set_dueDate(null);
                } else {
                    try {
                        Date date = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(tvDueDate.getText().toString().trim());
                        lot.set_dueDate(date);
                    } catch (ParseException e) {
                        // Text that can't be parsed leaves the lot's date unchanged and rewrites
                        // the view from that date.
                        tvDueDate.setText(CommonFunctions.dateToTextViewString(lot.get_dueDate()));
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Caches the three row views on the row's tag, so recycled rows skip findViewById.
     */
    private static class LOTViewHolder {
        private LinearLayout _llRowContainer;
        private TextView _tvLot;
        private TextView _tvStock;

        //constructor
        public LOTViewHolder() {
        }

        public LinearLayout get_llRowContainer() {
            return _llRowContainer;
        }

        public void set_llRowContainer(LinearLayout _llRowContainer) {
            this._llRowContainer = _llRowContainer;
        }

        public TextView get_tvLot() {
            return _tvLot;
        }

        public void set_tvLot(TextView _tvLot) {
            this._tvLot = _tvLot;
        }

        public TextView get_tvStock() {
            return _tvStock;
        }

        public void set_tvStock(TextView _tvStock) {
            this._tvStock = _tvStock;
        }
    }
}
