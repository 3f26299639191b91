package si.garleno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.garleno.barcodeparsers.GS1Parser;
import si.garleno.database.DbComm;
import si.garleno.database.DbCommWarehouseInventory;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.GS1;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Serial;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.Utils;

/**
 * Counting the serials of one inventory position. WarehouseInventoryDocPositionList opens it with
 * DOCINFO, HEAD, POSITION, SERIAL (a scanned serial or "") and WAREHOUSE_INVENTORY_CURRENT_PHASE
 * (request 35). A scanned or typed serial is counted: a serial of the position's stock is marked
 * counted, any other is added to the inventory. Tapping a counted serial takes it back (a serial
 * added here is removed). Every change is told to the position list by the local broadcast
 * "si.GARLENO.SerialChange" with POSITION, as WarehouseInventoryLOTInput does for lots; back
 * returns POSITION.
 */
public class WarehouseInventorySerialNumberInput extends AppCompatActivity {

    public String _scanBuffer = "";

    @Override
    protected void attachBaseContext(Context base) {
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    /**
     * Key presses of a scanner that types like a keyboard are collected until ENTER, then the
     * buffer is taken as one serial.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER && event.getUnicodeChar(event.getMetaState()) != 0) {
                    _scanBuffer += (char) event.getUnicodeChar(event.getMetaState());
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !_scanBuffer.isEmpty()) {
                barcodeScannerFired(_scanBuffer);
                _scanBuffer = "";
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_inventory_serial_number_input);
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.warehouse_inventory_serial_number_input);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "WAREHOUSE_INVENTORY_SERIAL_NUMBER_INPUT")
                    .commit();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private PlaceholderFragment getSerialFragment() {
        return (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_INVENTORY_SERIAL_NUMBER_INPUT");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.warehouse_inventory_serial_number_input, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_serial_input_add_new) {
            PlaceholderFragment fragment = getSerialFragment();
            if (fragment != null) {
                fragment.callAddNewOrUpdateSerial("");
            }
            return true;
        } else if (id == R.id.action_barcode_scan) {
            new Utils(this).startBarcodeScanning();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BarcodeScanService.start(this, this::barcodeScannerFired);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (BarcodeScanService.counter() > 0) BarcodeScanService.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 16: the camera scanner answers with SCAN_RESULT.
        if (requestCode == IFC.ACTIVITY_RESULT.BARCODE_SCAN && intent != null) {
            barcodeScannerFired(intent.getStringExtra("SCAN_RESULT"));
        }
    }

    /**
     * The position goes back to the caller with RESULT_OK; the list learned of each change
     * through the broadcast already.
     */
    @Override
    public void onBackPressed() {
        PlaceholderFragment fragment = getSerialFragment();
        Intent intent = new Intent();
        if (fragment != null) {
            intent.putExtra("POSITION", fragment.position);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A GS1 code gives its serial (or, failing that, its lot); any other code is the serial as
     * it stands.
     */
    public void barcodeScannerFired(String barcode) {
        PlaceholderFragment fragment = getSerialFragment();
        if (fragment == null || barcode == null || barcode.isEmpty()) {
            return;
        }
        GS1Parser gs1Parser = new GS1Parser();
        GS1 gs1 = gs1Parser.PrealpiCustomParser(barcode, new DbComm(getApplicationContext()), fragment.docInfo);
        if (!gs1.isGS1()) {
            gs1 = gs1Parser.parse(barcode);
        }
        if (gs1 != null && gs1.isGS1()) {
            if (gs1.getSerial() != null) {
                barcode = gs1.getSerial();
            } else if (gs1.getLot() != null) {
                barcode = gs1.getLot();
            }
        }
        fragment.callAddNewOrUpdateSerial(barcode);
    }

    public static class PlaceholderFragment extends Fragment {
        Position position;
        Head head;
        DocInfo docInfo;
        private String serialIfAvailable = "";
        private int currInvPhase = 0;

        private DbComm db;
        private DbCommWarehouseInventory dbWarInv;
        private List<Serial> serialsList = new ArrayList<>();

        private ListView lvSerials;
        private TextView tvProcessed;
        private TextView tvEmptyListMessage;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            db = new DbComm(getActivity());
            dbWarInv = new DbCommWarehouseInventory(getActivity(), db);
            if (head == null) {
                Bundle extras = requireActivity().getIntent().getExtras();
                if (extras != null) {
                    position = (Position) extras.getSerializable("POSITION");
                    head = (Head) extras.getSerializable("HEAD");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    serialIfAvailable = extras.getString("SERIAL", "");
                    currInvPhase = extras.getInt("WAREHOUSE_INVENTORY_CURRENT_PHASE");
                }
            }
            if (docInfo != null && head != null && ((AppCompatActivity) requireActivity()).getSupportActionBar() != null) {
                GarlenoToolbar toolbar = requireActivity().findViewById(R.id.top_toolbar);
                toolbar.setTitle(requireActivity().findViewById(R.id.toolbar_title), docInfo.get_docTitle());
                toolbar.setSubtitle(requireActivity().findViewById(R.id.toolbar_subtitle), head.get_head());
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_warehouse_inventory_serial_number_input, container, false);
            TextView tvCode = v.findViewById(R.id.warehouse_inventory_serial_number_input_tv_item_code);
            TextView tvFullName = v.findViewById(R.id.warehouse_inventory_serial_number_input_tv_item_full_name);
            tvProcessed = v.findViewById(R.id.warehouse_inventory_serial_number_input_tv_item_processed);
            lvSerials = v.findViewById(R.id.warehouse_inventory_serial_number_input_lv_serials);
            tvEmptyListMessage = v.findViewById(R.id.warehouse_inventory_serial_number_input_tv_empty_list_message);

            tvCode.setText(position.get_product().get_code());
            tvFullName.setText(position.get_product().get_name_full());
            lvSerials.setOnItemClickListener((parent, view, index, id) -> callUncountSerial(serialsList.get(index)));
            return v;
        }

        /**
         * A serial handed over by the list (a scan there) is counted once, when the screen first
         * shows.
         */
        @Override
        public void onResume() {
            super.onResume();
            refreshSerialsList();
            if (serialIfAvailable != null && !serialIfAvailable.isEmpty()) {
                String serial = serialIfAvailable;
                serialIfAvailable = "";
                callAddNewOrUpdateSerial(serial);
            }
        }

        /**
         * Rows show the serial and, once counted, a mark; counted rows are green. Stock is shown
         * only in phase 2, as on the lot screen.
         */
        public void refreshSerialsList() {
            List<Serial> serials = dbWarInv.getAllInventorySerials(position, head);
            serialsList = serials != null ? serials : new ArrayList<>();
            int processed = 0;
            BigDecimal stock = BigDecimal.ZERO;
            for (Serial serial : serialsList) {
                if (Boolean.TRUE.equals(serial.get_processed())) processed++;
                if (serial.get_stock() != null) stock = stock.add(serial.get_stock());
            }
            tvProcessed.setText(processed + "/" + (currInvPhase == 2 ? stock.stripTrailingZeros().toPlainString() : "0"));
            tvEmptyListMessage.setVisibility(serialsList.isEmpty() ? View.VISIBLE : View.GONE);

            lvSerials.setAdapter(new ArrayAdapter<Serial>(requireActivity(), R.layout.lv_warehouse_inventory_serial_number_input,
                    R.id.lv_warehouse_inventory_search_result_list_tv_name_full, serialsList) {
                @Override
                public View getView(int index, View convertView, ViewGroup parent) {
                    View row = super.getView(index, convertView, parent);
                    Serial serial = getItem(index);
                    boolean counted = Boolean.TRUE.equals(serial.get_processed());
                    TextView tvSerial = row.findViewById(R.id.lv_warehouse_inventory_search_result_list_tv_name_full);
                    tvSerial.setText(counted ? serial.get_serial() + "  \u2713 " + getString(R.string.warehouse_inventory_serial_number_input_counted) : serial.get_serial());
                    row.setBackgroundColor(counted ? Color.parseColor("#99FF99") : Color.TRANSPARENT);
                    return row;
                }
            });
        }

        private Serial searchForSerial(String serial) {
            for (Serial s : serialsList) {
                if (s.get_serial() != null && s.get_serial().equalsIgnoreCase(serial)) {
                    return s;
                }
            }
            return null;
        }

        /**
         * An empty serial opens a dialog for typing one. A serial of the list that is not counted
         * yet is counted; a counted one is reported; an unknown one is added to the inventory.
         */
        public void callAddNewOrUpdateSerial(String serial) {
            if (head.get_status() != null && head.get_status() > 1) {
                return;
            }
            if (serial == null || serial.trim().isEmpty()) {
                callSerialInputDialog();
                return;
            }
            Serial found = searchForSerial(serial.trim());
            position.set_changed(1);
            if (found != null && Boolean.TRUE.equals(found.get_processed())) {
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_serial_number_input_serial_already_exists), Toast.LENGTH_LONG).show();
            } else if (found != null) {
                if (dbWarInv.updateInventoryLOTorSerial(BigDecimal.ONE, found, position, head)) {
                    sendSerialChangeMessageToParent(BigDecimal.ONE);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_serial_number_input_error_updating_processed), Toast.LENGTH_LONG).show();
                }
            } else if (dbWarInv.insertNewInventoryLOTorSerial(BigDecimal.ONE, serial.trim(), position, head, docInfo)) {
                sendSerialChangeMessageToParent(BigDecimal.ONE);
            } else {
                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_serial_number_input_error_inserting_new_serial), Toast.LENGTH_LONG).show();
            }
            refreshSerialsList();
        }

        private void callSerialInputDialog() {
            View dialoglayout = getLayoutInflater().inflate(R.layout.alert_box_sale_serial_input,
                    (ViewGroup) requireActivity().findViewById(R.id.custom_alert_box_serial_input_layout_root));
            ((TextView) dialoglayout.findViewById(R.id.alert_box_sale_serial_input_tv_full_name)).setText(position.get_product().get_name_full());
            ((TextView) dialoglayout.findViewById(R.id.alert_box_sale_serial_input_tv_code)).setText(position.get_product().get_code());
            EditText etSerial = dialoglayout.findViewById(R.id.alert_box_sale_serial_input_et_serial);

            AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.warehouse_inventory_doc_position_list_alert_add_new_serial_title))
                    .setView(dialoglayout)
                    .setPositiveButton(getString(R.string.add), null)
                    .setNeutralButton(getString(R.string.cancel), null)
                    .create();
            // The add button is set when the dialog shows, so an empty serial keeps it open.
            dialog.setOnShowListener(dialogInterface -> {
                Button btnAdd = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnAdd.setOnClickListener(view -> {
                    if (etSerial.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_serial_number_input_missing_informations), Toast.LENGTH_LONG).show();
                    } else {
                        dialog.dismiss();
                        callAddNewOrUpdateSerial(etSerial.getText().toString());
                    }
                });
            });
            etSerial.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                return false;
            });
            if (dialog.getWindow() != null) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            dialog.show();
        }

        /**
         * A counted serial is taken back after a confirmation: a serial added on this inventory
         * (none of its kind active on stock) is removed, a serial of the stock is set uncounted.
         */
        private void callUncountSerial(Serial serial) {
            if (head.get_status() != null && head.get_status() > 1) {
                return;
            }
            if (!Boolean.TRUE.equals(serial.get_processed())) {
                callAddNewOrUpdateSerial(serial.get_serial());
                return;
            }
            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
            new AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.warehouse_inventory_serial_number_input_serial_delete_title))
                    .setIcon(android.R.drawable.ic_menu_delete)
                    .setMessage(String.format(getString(R.string.serial_number_input_serial_delete_message), serial.get_serial()))
                    .setPositiveButton(getString(R.string.remove), (dialog, which) -> uncountSerial(serial))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();
        }

        void uncountSerial(Serial serial) {
            BigDecimal minusOne = BigDecimal.ONE.negate();
            position.set_changed(1);
            List<Integer> activeStock = db.getActiveStockSiddsForProduct(position.get_product(), head.get_sourceLocation(), serial.get_serial());
            boolean done;
            if (activeStock != null && activeStock.isEmpty()) {
                DbReturnObject result = dbWarInv.removeWarehouseInventoryLOTOrSerial(head, position, serial.get_serial(), minusOne);
                done = result.is_success();
            } else {
                done = dbWarInv.updateInventoryLOTorSerial(minusOne, serial, position, head);
            }
            if (done) {
                sendSerialChangeMessageToParent(minusOne);
            } else {
                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_serial_number_input_serial_remove_fail), Toast.LENGTH_LONG).show();
            }
            refreshSerialsList();
        }

        /**
         * The position list learns of changes only through this local broadcast; AMOUNT is the
         * change, not the new total.
         */
        private void sendSerialChangeMessageToParent(BigDecimal amount) {
            Intent upIntent = new Intent("si.GARLENO.SerialChange");
            upIntent.putExtra("POSITION", position);
            upIntent.putExtra("AMOUNT", String.valueOf(amount));
            upIntent.putExtra("POSITION_CHANGE", 1);
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(upIntent);
        }
    }
}
