/*
 * Lets the user pick printer settings: a bonded Bluetooth printer, a printer model, a code page
 * and a printer IP. onCreate reads the saved device address from default shared preferences. It
 * matches that address against the bonded devices returned by getPairedBluetoothDevices, then
 * shows either that device's name or a prompt. getPairedBluetoothDevices first runs
 * checkAndRequestBluetoothPermissions, which sets askFromPermission, and while that flag is true,
 * or with no adapter, it returns an empty list. The same lookup is wrapped in a runnable handed to
 * the paired-devices item, which fills that item's options from it.
 */
package si.garleno;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import si.garleno.settingsviews.SettingsInputItem;
import si.garleno.settingsviews.SettingsRadioButtonListItem;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;

public class SettingsPrinterActivity extends AppCompatActivity {

    /**
     * Views injected by ButterKnife.bind in onCreate; they hold null until that call.
     */
    @BindView(R.id.settings_printer_ib_refresh_spinner_paired_devices)
    SettingsRadioButtonListItem rbPairedDevices;
    @BindView(R.id.settings_printer_spn_printer_model)
    SettingsRadioButtonListItem rbPrinterModel;
    @BindView(R.id.settings_printer_spn_printer_code_page)
    SettingsRadioButtonListItem rbPrinterCodePage;
    @BindView(R.id.settings_printer_ii_printer_ip)
    SettingsInputItem iiPrinterIp;

    /**
     * When true, getPairedBluetoothDevices polls the adapter for up to about two seconds before
     * reading bonded devices.
     */
    private boolean waitForBluetooth = false;
    /**
     * Set when checkAndRequestBluetoothPermissions issues a request and cleared only by a later
     * check that finds every needed permission granted; while set, getPairedBluetoothDevices
     * returns an empty list.
     */
    private boolean askFromPermission = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context, not newBase, goes to super.attachBaseContext, so resources this
        // activity loads resolve through it.
        Context appContext = CommonFunctions.wrapContextWithLanguage(newBase);

        MultiDex.install(this);

        super.attachBaseContext(appContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_printer);
        // Must follow setContentView so the bound ids exist in the inflated layout.
        ButterKnife.bind(this);

        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The action bar title is copied into the toolbar's own TextView, and the built-in
            // title is then hidden so it does not show twice.
            toolbar.setTitle(toolbarTitle, String.valueOf(getSupportActionBar().getTitle()));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Holds a Bluetooth address; the default "-1" means nothing has been saved, which the
        // branch below tells apart from a saved address that is no longer bonded.
        String currentPairedDevice = PreferenceManager.getDefaultSharedPreferences(this).getString("paired_devices", "-1");

        boolean stillPaired = false;
        String pairedDeviceName = "";
        List<Pair<String, String>> pairedDevices = getPairedBluetoothDevices();

        for (Pair deviceMac : pairedDevices) {

            // Pair.first is the device address and second its name, as built in
            // getPairedBluetoothDevices.
            if (deviceMac.first.equals(currentPairedDevice)) {
                stillPaired = true;
                pairedDeviceName = (String) deviceMac.second;
                break;
            }
        }

        // Example: a saved "-1" gives the select prompt, while a saved address absent from the
        // list gives the missing-device message, including when the list is empty because
        // permissions are being requested.
        if (stillPaired == false) {
            if (currentPairedDevice.equals("-1") == false) {
                // Missing paired device
                rbPairedDevices.setValue(getString(R.string.missing_paired_device_message));
            } else {
                rbPairedDevices.setValue(getString(R.string.select_paired_bluetooth_device_message));
            }
        } else {
            rbPairedDevices.setValue(pairedDeviceName);
        }

        // An empty string is shown when no IP has been saved.
        iiPrinterIp.setValue(CommonFunctions.PreferencesGetString(this, "printer_ip", ""));


        rbPrinterModel.setOptions(GetPrinterModels());
        rbPrinterCodePage.setOptions(GetCodePages());

        // Refreshing goes through the same permission check and adapter lookup, so it may request
        // permissions or show the enable-Bluetooth dialog.
        Runnable getPairedDevices = new Runnable() {
            @Override
            public void run() {
                refreshPairedBluetoothDevices();
            }
        };
        rbPairedDevices.setRunnableMethod(getPairedDevices);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home-as-up arrow enabled in onCreate acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshPairedBluetoothDevices() {
        ArrayList btPairedDevices = getPairedBluetoothDevices();

        rbPairedDevices.setOptions(btPairedDevices);
    }

    /**
     * Returns raw Pair objects of (address, name) for every bonded device; the list is empty when
     * there is no adapter, when a permission request is outstanding, or when nothing is bonded.
     */
    private ArrayList getPairedBluetoothDevices() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Counts 10 ms sleeps: 200 iterations give a wait of about 2 seconds.
        int twoSec = 200;
        ArrayList btPairedDevices = new ArrayList();
        Set<BluetoothDevice> pairedDevices;

        checkAndRequestBluetoothPermissions();

        if (mBluetoothAdapter == null || this.askFromPermission == true) {
            // No Bluetooth support or permissions still being requested
            return btPairedDevices;
        }

        if (this.waitForBluetooth == true) {
            try {
                // Stops as soon as the adapter reports enabled or the count reaches zero; an
                // interrupt ends the wait early.
                while (!mBluetoothAdapter.isEnabled() && (twoSec > 0)) {
                    Thread.sleep(10);
                    twoSec--;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The dialog only informs the user; execution continues and bonded devices are still read
        // below.
        if (mBluetoothAdapter.isEnabled() == false) {
            AlertDialog builder = new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.message_enable_bluetooth))
                    .setCancelable(true)
                    .setNegativeButton(getResources().getString(R.string.ok),null)
                    .create();
            builder.show();
        }

        pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (null != pairedDevices && pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                btPairedDevices.add(new Pair(device.getAddress(), device.getName()));
            }
        }

        return btPairedDevices;
    }

    private void checkAndRequestBluetoothPermissions() {

        // -1 is PackageManager.PERMISSION_DENIED. From API 31 the BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT permissions are needed, and below that fine location.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            //Device is running Android version 12 or higher

            if(ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == -1
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == -1
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == -1
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == -1)
            {
                // The system answer arrives asynchronously, so this call returns before the user
                // decides and the caller sees an empty list this time.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                        2);
                this.askFromPermission = true;
                return;
            }
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
        {
            //Device is running Android version below 12

            if(ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == -1
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == -1)
            {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION},
                        2);
                this.askFromPermission = true;
                return;
            }
        }

        // Reached only when every permission checked for the running API level is granted.
        this.askFromPermission = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the request code passed in checkAndRequestBluetoothPermissions;
            // askFromPermission is not touched here, so it changes only on the next permission
            // check.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }
        }
    }

    /**
     * Each pair repeats the model name in both halves, so whichever half the list item reads
     * yields the same string.
     */
    private List<Pair<String, String>> GetPrinterModels() {
        List<Pair<String, String>> printerTypeList = new ArrayList<>();
        printerTypeList.add(new Pair<>("LQ 300", "LQ 300"));
        printerTypeList.add(new Pair<>("OCOM", "OCOM"));
        printerTypeList.add(new Pair<>("RW 420", "RW 420"));
        printerTypeList.add(new Pair<>("ZQ 520", "ZQ 520"));
        printerTypeList.add(new Pair<>("ZQ 110", "ZQ 110"));
        printerTypeList.add(new Pair<>("APEX 4", "APEX 4"));
        printerTypeList.add(new Pair<>("EM 220II", "EM 220II"));
        printerTypeList.add(new Pair<>("MZ 320", "MZ 320"));

        printerTypeList.add(new Pair<>("BIXOLON", "BIXOLON"));

        printerTypeList.add(new Pair<>("HP Wi-Fi Direct", "HP Wi-Fi Direct"));

        return printerTypeList;
    }

    /**
     * Code page names in the same repeated-pair form as the model list.
     */
    private List<Pair<String, String>> GetCodePages() {
        List<Pair<String, String>> codePageList = new ArrayList<>();
        codePageList.add(new Pair<>("cp437", "cp437"));
        codePageList.add(new Pair<>("cp852", "cp852"));
        codePageList.add(new Pair<>("cp1250", "cp1250"));

        return codePageList;
    }
}
