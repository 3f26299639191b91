/*
 * Edits one connection settings set (server address, web service path and name, timeout,
 * credentials, terminal, refresh type and fiscal values) that is stored as a JSON string inside a
 * string-set preference. onCreate binds the rows and gives each one a runnable that marks the form
 * as changed, then loads the set named by the intent extras unless a new set is being created.
 * Choosing a terminal runs AsyncGetTerminals, then Activation and WriteLicence; both background
 * tasks first copy the current form into the active connection preferences before they call
 * WebService. Barcode scans, whether from the scan service or from keyboard-style key events, fill
 * rows and can start terminal activation at once. On back with unsaved changes, a dialog can save
 * through addOrUpdateSettings, which rewrites the whole list, and fiscal values come back from the
 * fiscal screen through a local broadcast.
 */
package si.garleno;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import si.garleno.database.WebService;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.ScanSettings;
import si.garleno.domain.Terminal;
import si.garleno.domain.WebServiceTerminalLicenceResponse;
import si.garleno.services.BarcodeScanService;
import si.garleno.settingsviews.SettingsCheckBoxItem;
import si.garleno.settingsviews.SettingsInputItem;
import si.garleno.settingsviews.SettingsRadioButtonListItem;
import si.garleno.settingsviews.SettingsSelectionItem;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.SettingsParser;

public class EditConnectionActivity extends AppCompatActivity {

    /**
     * Rows bound by ButterKnife.bind in onCreate; they are null before that call, so nothing may
     * touch them earlier.
     */
    @BindView(R.id.settings_connection_ii_settings_name)
    SettingsInputItem iiSettingName;
    @BindView(R.id.settings_connection_cb_secure_access)
    SettingsCheckBoxItem cbSecureAccess;
    @BindView(R.id.settings_connection_ii_webservice_domain_value)
    SettingsInputItem iiDomainName;
    @BindView(R.id.settings_connection_ii_webservice_path)
    SettingsInputItem iiWebServicePath;
    @BindView(R.id.settings_connection_ii_webservice_name)
    SettingsInputItem iiWebServiceName;
    @BindView(R.id.settings_connection_ii_webservice_timeout)
    SettingsInputItem iiWebServiceTimeout;
    @BindView(R.id.settings_connection_cb_password_protected)
    SettingsCheckBoxItem cbPasswordProtected;
    @BindView(R.id.settings_connection_ii_webservice_username)
    SettingsInputItem iiWebServiceUsername;
    @BindView(R.id.settings_connection_ii_webservice_password)
    SettingsInputItem iiWebServicePassword;
    /**
     * Key holds the terminal id as a string and value holds its display name; the key "-1" marks
     * the empty terminal entry that the terminal list puts first.
     */
    @BindView(R.id.settings_connection_rb_select_terminal)
    SettingsRadioButtonListItem rbTerminal;
    /**
     * Key is one of the three refresh option keys set in onCreate; value is the matching localized
     * label, and both are saved.
     */
    @BindView(R.id.settings_connection_rb_refresh_type)
    SettingsRadioButtonListItem rbRefreshType;
    @BindView(R.id.settings_connection_ssi_fiscal_settings)
    SettingsSelectionItem ssiFiscalSettings;
    @BindView(R.id.settings_connection_ssi_database_operations)
    SettingsSelectionItem ssiDatabaseOperations;

    /**
     * Read from the intent extras; it decides whether saving appends or updates, whether the
     * duplicate-title check can block a save, and it is returned to the caller in onBackPressed.
     */
    boolean _isNewSetting;
    private final String _domainPrefixHttp = "http://";
    private final String _domainPrefixHttps = "https://";

    /**
     * Set by the row runnables, by scans and by opening the terminal list; backPressedEvent reads
     * it to decide whether to offer saving.
     */
    boolean unsavedFlag = false;
    Activity mActivity;
    /**
     * Set by barcodeScannerFired when a scan carries a terminal id, so that ActivationAlert writes
     * the licence without asking; ActivationAlert clears it again on every call.
     */
    boolean _terminalIdScanned = false;
    /**
     * One spinner shared by both background tasks: it is shown before each task starts and
     * dismissed in the tasks' onPostExecute.
     */
    private ProgressDialog pbUdbWorking;

    //barkod
    String _scanBuffer = "";
    /**
     * Turns scanned text into a ScanSettings object; barcodeScannerFired treats a null result as
     * an unreadable code.
     */
    SettingsParser settingsParser = new SettingsParser();
    Intent barcodeScanService;

    /**
     * The scan service is started on every resume with barcodeScannerFired as its callback, and
     * onPause stops it, so scans only reach this screen while it is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        BarcodeScanService.start(this, this::barcodeScannerFired);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // stop is only called when the service counter is positive, so a pause without a running
        // service does nothing.
        if(BarcodeScanService.counter()>0)
            BarcodeScanService.stop();
     }

    /**
     * Removes the receiver registered at the end of onCreate; without this it would keep writing
     * into rows of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFiscalReceiver);

        super.onDestroy();
    }

    /**
     * The context is wrapped with the chosen language before super.attachBaseContext, so every
     * getString in this screen returns text in that language.
     */
    @Override
    protected void attachBaseContext(Context base) {
        base = CommonFunctions.wrapContextWithLanguage(base);

        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_edit_connection);
        mActivity = this;
        ButterKnife.bind(this);

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(toolbarTitle,getString(R.string.title_activity_edit_connection));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Without extras, _isNewSetting stays false and _settingsSetId stays -1, so the load below
        // looks for id -1 and, when no set has it, shows the not-found error and closes.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _isNewSetting = extras.getBoolean("IS_NEW_CONNECTION_SETTINGS");
            _settingsSetId = extras.getInt("SETTINGS_SET_ID");
        }

        // The spinner cannot be cancelled by back or by an outside touch, so the form stays
        // blocked until a task's onPostExecute dismisses it.
        pbUdbWorking = new ProgressDialog(this);
        pbUdbWorking.setMessage(getString(R.string.waiting_for_server_message));
        pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbUdbWorking.setCancelable(false);
        pbUdbWorking.setCanceledOnTouchOutside(false);

        // Most rows only mark the form as changed; the password checkbox also shows or hides the
        // credential rows, and the terminal row fetches the terminal list instead of opening at
        // once.
        iiSettingName.setRunnableMethod(setUnsavedFlag);
        cbSecureAccess.setRunnableMethod(setUnsavedFlag);
        iiDomainName.setRunnableMethod(setUnsavedFlag);
        iiWebServicePath.setRunnableMethod(setUnsavedFlag);
        iiWebServiceName.setRunnableMethod(setUnsavedFlag);
        iiWebServiceTimeout.setRunnableMethod(setUnsavedFlag);
        cbPasswordProtected.setRunnableMethod(setUsernameAndPassVisibility);
        iiWebServiceUsername.setRunnableMethod(setUnsavedFlag);
        iiWebServicePassword.setRunnableMethod(setUnsavedFlag);
        rbTerminal.setRunnableMethod(getAvailableTerminals);
        rbRefreshType.setRunnableMethod(setUnsavedFlag);
        ssiFiscalSettings.setRunnableMethod(setUnsavedFlag);
        ssiDatabaseOperations.setRunnableMethod(setUnsavedFlag);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Each pair is key then label: the key is what gets stored as the refresh type and the
        // label is what the row shows.
        ArrayList<Pair<String, String>> options = new ArrayList<>();
        options.add(new Pair<>("NO_RESTRICTION", getString(R.string.settings_edit_connection_spn_refresh_type_full_update)));
        options.add(new Pair<>("WITH_ROUTES", getString(R.string.settings_edit_connection_spn_refresh_type_with_routes)));
        options.add(new Pair<>("WITHOUT_ROUTES", getString(R.string.settings_edit_connection_spn_refresh_type_without_routes)));
        rbRefreshType.setOptions(options);

        // Runs when the user picks a terminal in the opened list.
        rbTerminal.setSelectListener(new SettingsRadioButtonListItem.SelectListener(){
            @Override
            public void onSelected(Pair<String, String> selection) {
                // Ignores no selection, an empty key and the "-1" empty entry; any other pick is
                // stored on the row and then goes to the activation prompt.
                if(selection!=null && selection.first.isEmpty() == false && selection.first.equals("-1")==false ) {

                    rbTerminal.setKey( selection.first );
                    rbTerminal.setValue( selection.second );

                    //preverimo tu licenco
                    Activation activationAlert = new Activation();
                    // The key is parsed into the numeric terminal id; the label is only used
                    // inside the prompt text.
                    activationAlert.ActivationAlert(selection.second, CommonFunctions.tryParseInt(selection.first));
               }
            }
        });

        // The current, possibly unsaved, form is passed as an extra; edited fiscal values come
        // back through mFiscalReceiver rather than through an activity result.
        ssiFiscalSettings.setOnClickListener(view ->{
                Intent intent = new Intent(mActivity,SettingsFiscalActivity.class);
                intent.putExtra("CONNECTION_SETTINGS_VALUES",collectSettingsFromViews());
                startActivity(intent);
        });
        ssiDatabaseOperations.setOnClickListener(view ->{
                Intent intent = new Intent(mActivity,SettingsDatabaseOperations.class);
                intent.putExtra("CONNECTION_SETTINGS_VALUES",collectSettingsFromViews());
                startActivity(intent);
        });

        // Only an existing set is loaded; a new set starts with the rows' defaults.
        if (_isNewSetting == false) {
            updateScreenWithSelectedSetOfSettings(_settingsSetId, getAllSettingsSets());
        }

        // Registered after the rows are bound because the receiver writes into ssiFiscalSettings;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFiscalReceiver,
                new IntentFilter("si.GARLENO.SettingsFiscal"));
    }

    /**
     * Stays -1 unless the intent supplies an id; it is copied into every collected snapshot and
     * forms part of the stored set name.
     */
    private int _settingsSetId = -1;

    /**
     * Does a linear search by id and stops at the first match; if none matches, an error dialog
     * appears whose OK button closes the activity, so no empty form can be edited for a missing
     * set.
     */
    private void updateScreenWithSelectedSetOfSettings(int settingsSetId, List<ConnectionSettingsValues> _connectionSettingsList) {
        boolean isInList = false;
        ConnectionSettingsValues foundSettings = null;
        for (ConnectionSettingsValues settings : _connectionSettingsList) {
            if (settingsSetId == settings.get_settingId()) {
                isInList = true;
                foundSettings = settings;
                break;
            }
        }
        if (!isInList) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity).setTitle(getString(R.string.error)).setMessage(getString(R.string.settings_set_not_found_message)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
            alertBuilder.show();
        } else {
            // Every stored field is copied into its row; the numeric timeout and terminal id
            // become strings because the rows hold text.
            iiSettingName.setValue(foundSettings.get_settingTitle());
            cbSecureAccess.setChecked(foundSettings.is_secureConnection());
            iiDomainName.setValue(foundSettings.get_webServiceDomain());
            iiWebServicePath.setValue(foundSettings.get_webServicePath());
            iiWebServiceName.setValue(foundSettings.get_webServiceName());
            iiWebServiceTimeout.setValue(String.valueOf(foundSettings.get_webServiceTimeout()));
            cbPasswordProtected.setChecked(foundSettings.is_accessWithPassword());
            iiWebServiceUsername.setValue(foundSettings.get_userName());
            iiWebServicePassword.setValue(foundSettings.get_userPassword());

            rbTerminal.setValue(foundSettings.get_terminalName());
            rbTerminal.setKey(String.valueOf(foundSettings.get_terminalIdx()));

            rbRefreshType.setValue(foundSettings.get_refreshTypeName());
            rbRefreshType.setKey(foundSettings.get_refreshType());

            ssiFiscalSettings.setFiscalSiCertificateAlias(foundSettings.get_fiscalSiCertificateAlias());
            ssiFiscalSettings.setFiscalSiBusinessPremise( foundSettings.get_fiscalSiBusinessPremiseId());
            ssiFiscalSettings.setFiscalHrCertificateAlias(foundSettings.get_fiscalHrCertificateAlias());
            ssiFiscalSettings.setFiscalHrBusinessPremise(foundSettings.get_fiscalHrBusinessPremiseId());
        }
    }

    /**
     * The toolbar up arrow goes through the same unsaved-changes check as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backPressedEvent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is intercepted, not key repeats from holding it; repeats fall
        // through to the default handling.
        if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backPressedEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With unsaved changes it offers three choices: save then leave, leave without saving, or
     * cancel and stay. If the title is taken, saving is refused with a message and the activity
     * stays open.
     */
    private void backPressedEvent() {
        if (unsavedFlag == true) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert_box_connection_settings_save_message_title))
                    .setPositiveButton(getString(R.string.action_save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (settingWithSameTitleExists() == false) {
                                addOrUpdateSettings(collectSettingsFromViews());
                                onBackPressed();
                            } else {
                                showAlertDialogSettingsWithSameTitleExists();
                            }
                        }
                    })
                    .setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onBackPressed();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null);
            builder.create();
            builder.show();
        } else {
            onBackPressed();
        }
    }

    /**
     * Compares titles without regard to case, treating a null title as "", so a new set titled
     * "office" clashes with a stored "Office". Because the match also needs _isNewSetting, editing
     * an existing set never counts as a clash, even with its own title.
     */
    private boolean settingWithSameTitleExists() {
        List<ConnectionSettingsValues> _connectionSettingsList = getAllSettingsSets();
        ConnectionSettingsValues currentSettings = collectSettingsFromViews();
        for (ConnectionSettingsValues settings : _connectionSettingsList) {
            String tempTitle = "";
            if (settings.get_settingTitle() != null) {
                tempTitle = settings.get_settingTitle();
            }
            String currTitle = "";
            if (currentSettings.get_settingTitle() != null) {
                currTitle = currentSettings.get_settingTitle();
            }
            if (tempTitle.equalsIgnoreCase(currTitle) && _isNewSetting) {
                return true;
            }
        }
        return false;
    }

    private void showAlertDialogSettingsWithSameTitleExists() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.alert_box_connection_settings_setting_with_same_title_exists_message))
                .setPositiveButton(getString(R.string.ok), null);
        builder.create();
        builder.show();
    }

    /**
     * Builds a fresh snapshot of every row on each call; the save path and both background tasks
     * call it, and so do the fiscal and database screens when they are opened.
     */
    private ConnectionSettingsValues collectSettingsFromViews() {
        ConnectionSettingsValues retValues = new ConnectionSettingsValues();
        retValues.set_settingTitle(iiSettingName.getValue());
        retValues.set_secureConnection(cbSecureAccess.getChecked());
        // The prefixed domain is built here, not set on its view: the background tasks run this
        // too (a view touched there threw), and an empty domain stays empty (not "http://").
        String domain = iiDomainName.getValue();
        if (!domain.isEmpty() && !domain.startsWith(_domainPrefixHttp) && !domain.startsWith(_domainPrefixHttps)) {
            domain = _domainPrefixHttp + domain;
        }
        retValues.set_webServiceDomain(domain);
        retValues.set_webServicePath(iiWebServicePath.getValue());
        retValues.set_webServiceName(iiWebServiceName.getValue());
        // The timeout and terminal key are text in their rows and are turned into ints with
        // tryParseInt.
        retValues.set_webServiceTimeout(CommonFunctions.tryParseInt(iiWebServiceTimeout.getValue()));
        retValues.set_accessWithPassword(cbPasswordProtected.getChecked());
        retValues.set_userName(iiWebServiceUsername.getValue());
        retValues.set_userPassword(iiWebServicePassword.getValue());
        retValues.set_terminalIdx(CommonFunctions.tryParseInt(rbTerminal.getKey()));
        retValues.set_terminalName(rbTerminal.getValue());
        retValues.set_refreshType(rbRefreshType.getKey());
        retValues.set_refreshTypeName(rbRefreshType.getValue());
        retValues.set_fiscalSiCertificateAlias(ssiFiscalSettings.getFiscalSiCertificateAlias());
        retValues.set_fiscalSiBusinessPremiseId(ssiFiscalSettings.getFiscalSiBusinessPremise());
        retValues.set_fiscalHrCertificateAlias(ssiFiscalSettings.getFiscalHrCertificateAlias());
        retValues.set_fiscalHrBusinessPremiseId(ssiFiscalSettings.getFiscalHrBusinessPremise());

        // The id lets addOrUpdateSettings find the stored set that this snapshot replaces.
        retValues.set_settingId(this._settingsSetId);

        return retValues;
    }

    /**
     * Always reloads the list from preferences and writes it back whole. An existing set is found
     * by id and every field except the id is copied onto the stored entry; a new set is named and
     * appended.
     */
    private void addOrUpdateSettings(ConnectionSettingsValues _currentConnectionSettingsValues) {
        List<ConnectionSettingsValues> _connectionSettingsList = getAllSettingsSets();
        if (_isNewSetting == false) {
            boolean isInList = false;
            for (ConnectionSettingsValues settings : _connectionSettingsList) {
                if (_currentConnectionSettingsValues.get_settingId() == settings.get_settingId()) {
                    isInList = true;

                    // A stored name equal to the bare prefix (in any case) is kept; any other name
                    // is replaced by the prefix plus the set id, so set 3 is named with the prefix
                    // followed by 3, and that name also picks the database file.
                    if (settings.get_settingName().toUpperCase().equals("mobos".toUpperCase()) == false) {
                        settings.set_settingName("MOBOS"+String.valueOf(this._settingsSetId));
                    }

                    settings.set_settingTitle(_currentConnectionSettingsValues.get_settingTitle());
                    settings.set_secureConnection(_currentConnectionSettingsValues.is_secureConnection());
                    settings.set_webServiceDomain(_currentConnectionSettingsValues.get_webServiceDomain());
                    settings.set_webServicePath(_currentConnectionSettingsValues.get_webServicePath());
                    settings.set_webServiceName(_currentConnectionSettingsValues.get_webServiceName());
                    settings.set_webServiceTimeout(_currentConnectionSettingsValues.get_webServiceTimeout());
                    settings.set_accessWithPassword(_currentConnectionSettingsValues.is_accessWithPassword());
                    settings.set_userName(_currentConnectionSettingsValues.get_userName());
                    settings.set_userPassword(_currentConnectionSettingsValues.get_userPassword());
                    settings.set_terminalIdx(_currentConnectionSettingsValues.get_terminalIdx());
                    settings.set_terminalName(_currentConnectionSettingsValues.get_terminalName());
                    settings.set_refreshType(_currentConnectionSettingsValues.get_refreshType());
                    settings.set_refreshTypeName(_currentConnectionSettingsValues.get_refreshTypeName());

                    settings.set_fiscalSiCertificateAlias(_currentConnectionSettingsValues.get_fiscalSiCertificateAlias());
                    settings.set_fiscalSiBusinessPremiseId(_currentConnectionSettingsValues.get_fiscalSiBusinessPremiseId());
                    settings.set_fiscalHrCertificateAlias(_currentConnectionSettingsValues.get_fiscalHrCertificateAlias());
                    settings.set_fiscalHrBusinessPremiseId(_currentConnectionSettingsValues.get_fiscalHrBusinessPremiseId());

                    break;
                }
            }
            // When the id is missing, the error is only shown; the list is still written back
            // unchanged below.
            if (!isInList) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity).setTitle(getString(R.string.error)).setMessage(getString(R.string.settings_set_not_found_message)).setPositiveButton(getString(R.string.ok), null);
                alertBuilder.show();
            }
        } else {
            // A new set takes its name from the id passed in the extras, appended with the fixed
            // prefix.
            _currentConnectionSettingsValues.set_settingName("MOBOS"+String.valueOf(this._settingsSetId));
            _connectionSettingsList.add(_currentConnectionSettingsValues);

        }
        CommonFunctions.updateConnectionSettingsListToPreference(this, _connectionSettingsList);
    }

    /**
     * Each string in the preference set is one set stored as JSON and is decoded on its own; a
     * missing preference gives an empty list, not null.
     */
    private List<ConnectionSettingsValues> getAllSettingsSets () {
        Set<String> set = new CommonFunctions().PreferencesGetStringSet(this, "connection_settings_list", null );
        List<ConnectionSettingsValues> _connectionSettingsList = new ArrayList<>();
        if (set != null) {
            for (String connectionSettings: set) {
                Gson gson =  new Gson();
                ConnectionSettingsValues connectionSettingsFormated = gson.fromJson(connectionSettings, ConnectionSettingsValues.class);
                _connectionSettingsList.add(connectionSettingsFormated);
            }
        }
        return _connectionSettingsList;
    }
    /**
     * Given to most rows in onCreate; it runs on each user change.
     */
    Runnable setUnsavedFlag = new Runnable() {
        @Override
        public void run() {
            unsavedFlag = true;
        }
    };
    /**
     * Also marks the form as changed, since toggling the checkbox is an edit.
     */
    Runnable setUsernameAndPassVisibility = new Runnable() {
        @Override
        public void run() {
            unsavedFlag = true;
            // On fade-in, both rows become visible at once and fade up; on fade-out, they stay in
            // the layout until the animation ends.
            if (cbPasswordProtected.getChecked() == true) {
                iiWebServiceUsername.animate().alpha(1);
                iiWebServicePassword.animate().alpha(1);
                iiWebServiceUsername.setVisibility(View.VISIBLE);
                iiWebServicePassword.setVisibility(View.VISIBLE);
            } else {
                iiWebServicePassword.animate().alpha(0);
                // The end listener hides both rows, even though only the password row's animation
                // is watched.
                iiWebServicePassword.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        iiWebServicePassword.setVisibility(View.GONE);
                        iiWebServiceUsername.setVisibility(View.GONE);
                        // The listener is cleared because a view's animator keeps its listener for
                        // later animations; otherwise the next fade-in would hide the rows again
                        // when it ended.
                        iiWebServicePassword.animate().setListener(null);
                    }
                });
            }
        }
    };

    /**
     * Method that is used to update preferences
     */
    private void updateConnectionPreferences(Activity _activity, ConnectionSettingsValues _connectionSettingsValues){
        //Update preferences
        if (_connectionSettingsValues != null) {
            // Overwrites the active connection preferences with the given values, even if the set
            // is never saved. AsyncGetTerminals and WriteLicence call this before creating their
            // WebService. The database file name is the set name plus ".db", so "MOBOS3" gives
            // "MOBOS3.db".
            CommonFunctions.PreferencesPutBoolean(_activity, "secure_webservice_access", _connectionSettingsValues.is_secureConnection());
            CommonFunctions.PreferencesPutString(_activity, "web_service_domain", _connectionSettingsValues.get_webServiceDomain());
            CommonFunctions.PreferencesPutString(_activity, "web_service_path", _connectionSettingsValues.get_webServicePath());
            CommonFunctions.PreferencesPutString(_activity, "web_service_name", _connectionSettingsValues.get_webServiceName());
            CommonFunctions.PreferencesPutString(_activity, "web_service_timeout", String.valueOf(_connectionSettingsValues.get_webServiceTimeout()));
            CommonFunctions.PreferencesPutBoolean(_activity, "password_protected_access", _connectionSettingsValues.is_accessWithPassword());
            CommonFunctions.PreferencesPutString(_activity, "web_service_user", _connectionSettingsValues.get_userName());
            CommonFunctions.PreferencesPutString(_activity, "web_service_pass", _connectionSettingsValues.get_userPassword());
            CommonFunctions.PreferencesPutString(_activity, "selected_database", _connectionSettingsValues.get_settingName() + ".db");
        }
    }

    /**
     * The result is always RESULT_OK with the new-set flag, whether or not anything was saved, so
     * the caller cannot tell a save from a discard by the result code.
     */
    @Override
    public void onBackPressed() {
        Intent _result = new Intent();
        _result.putExtra("IS_NEW_CONNECTION_SETTINGS", _isNewSetting);
        setResult(Activity.RESULT_OK,_result);
        finish();
    }

    /**
     * Runs the terminal lookup off the main thread and always returns a response object, never
     * null: errors are packed into it as messages instead of being thrown to the caller.
     */
    public class AsyncGetTerminals extends AsyncTask<String, Integer, WebServiceTerminalLicenceResponse> {
        private Activity _activity;

        public AsyncGetTerminals(Activity activity) {
            _activity = activity;
        }

        @Override
        protected WebServiceTerminalLicenceResponse doInBackground(String... param) {

            WebService webService;
            try {

                //PREVERIMO OBRAZEC
                ConnectionSettingsValues _connectionSettingsValues = collectSettingsFromViews();
                // Domain, path and name must all be filled in; otherwise the localized
                // missing-values message is thrown and comes back through the catch below as an
                // error response.
                if (!_connectionSettingsValues.get_webServiceDomain().isEmpty()
                        && !_connectionSettingsValues.get_webServiceName().isEmpty()
                        && !_connectionSettingsValues.get_webServicePath().isEmpty()) {
                    //posodobimo strežnik

                    updateConnectionPreferences(mActivity, _connectionSettingsValues);

                    webService = new WebService(mActivity);

                    //pridobimo vse terminale iz WS
                    String availableTerminals = webService.getAvailableTerminals();

                    //cee je prišel prazen odgovor potem pač nimamo nobenih terminalov ...
                    if (!availableTerminals.equals("[]") && _connectionSettingsValues.get_terminalIdx() != -1) {

                        //na novo preverimop lovljenje že napravljene licence
                        WebServiceTerminalLicenceResponse response = webService.CheckLicence(_connectionSettingsValues.get_terminalIdx());
                        // An error response that carries a terminal list is still returned with
                        // the fresh list; one without a list is turned into an exception carrying
                        // its message.
                        if (response.isError()) {
                            if (response.getAvailableTerminals() != null) {
                                response.setAvailableTerminals(availableTerminals);
                                return response;
                            } else {
                                throw new Exception(response.getMessage());
                            }
                        } else {
                            response.setAvailableTerminals(availableTerminals);
                            return response;
                        }
                    } else if (availableTerminals.equals("[]")) {
                        WebServiceTerminalLicenceResponse response = new WebServiceTerminalLicenceResponse();
                        response.setError(true);
                        response.setMessage("NO_LIC_AVAILABLE");

                        if (availableTerminals.toUpperCase().contains("ERROR") == true) {
                            response.setAvailableTerminals(null);
                            throw new Exception(availableTerminals);
                        } else {
                            response.setAvailableTerminals(availableTerminals);
                            return response;
                        }
                    } else {
                        WebServiceTerminalLicenceResponse response = new WebServiceTerminalLicenceResponse();
                        response.setError(false);
                        response.setMessage("TERMINAL_NOT_SELECTED");

                        if (availableTerminals.toUpperCase().contains("ERROR") == true) {
                            response.setAvailableTerminals(null);
                            throw new Exception(availableTerminals);
                        } else {
                            response.setAvailableTerminals(availableTerminals);
                            return response;
                        }
                    }
                } else {
                    throw new Exception(getString(R.string.web_service_fill_missing_values));
                }
            } catch (Exception exNapaka) {
                WebServiceTerminalLicenceResponse response = new WebServiceTerminalLicenceResponse();
                response.setError(true);
                response.setMessage(exNapaka.getMessage());
                response.setAvailableTerminals(null);
                return response;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Integer.valueOf(progress[0] * 2);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("WebService", "PREKLICAN");
        }

        /**
         * Dismisses the spinner first, then shows errors as dialogs. A success response with a
         * list is decoded, an empty entry is put in front, and only a NOT_PAIRED message leads on
         * to the activation prompts.
         */
        @Override
        protected void onPostExecute(WebServiceTerminalLicenceResponse result) {
            super.onPostExecute(result);

            //rezultat asyn taska
            if (pbUdbWorking != null) {
                pbUdbWorking.dismiss();
            }

            if (result != null) {
                try {
                    if (result.isError()) {
                        // NO_LIC_AVAILABLE gets the localized no-licence text; any other error
                        // shows the raw message text.
                        if (result.getMessage().equals("NO_LIC_AVAILABLE")) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity).setTitle(getString(R.string.error)).setMessage(getString(R.string.settings_activity_license_error_no_license_available)).setPositiveButton(getString(R.string.ok), null);
                            alertBuilder.show();
                        } else {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity).setMessage(result.getMessage()).setPositiveButton(getString(R.string.ok), null);
                            alertBuilder.show();
                        }
                    } else {
                        if (result.getAvailableTerminals() != null && !result.getAvailableTerminals().equals("")) {

                            final Gson gson = new Gson();
                            Type collectionType = new TypeToken<List<Terminal>>() {
                            }.getType();
                            List<Terminal> terminalsList = gson.fromJson(result.getAvailableTerminals(), collectionType);

                            //to je prazen terminal kji ga dodamo na začetek
                            Terminal emptyTerminal = new Terminal();
                            emptyTerminal.setTerminalId(-1);
                            emptyTerminal.setTerminalName(mActivity.getString(R.string.settings_edit_connection_terminal_list_empty_terminal));

                            //DODAMO TA PRAZEN TERMINAL
                            terminalsList.add(0, emptyTerminal);

                            if (result.getMessage().equals("NOT_PAIRED") == true) {

                                //tole je tisti ki je trenutno izbran, če se ne ujema potem pač aktiviramo novi terminal
                                String _currentTerminalName = "";
                                if (terminalsList != null) {
                                    for (Terminal tName : terminalsList) {
                                        if (rbTerminal.getValue().equals("-1") == true && String.valueOf(tName.getTerminalId()).equals(rbTerminal.getValue())) {
                                            _currentTerminalName = tName.getTerminalName();
                                            break;
                                        }
                                    }
                                }

                                if (rbTerminal.getValue().equals("-1") == true && _currentTerminalName.equals("")) {
                                    Terminal selectedTerminal = new Terminal();
                                    selectedTerminal.setTerminalId(CommonFunctions.tryParseInt(rbTerminal.getValue()));

                                    Activation activationAlert = new Activation();
                                    activationAlert.TerminalNotAvailable(_currentTerminalName, selectedTerminal.getTerminalId());
                                } else {

                                    //MAMO IZBRAN NOV TERMINAL GA IZPISEMO V OPOZORILU
                                    Terminal selectedTerminal = new Terminal();
                                    selectedTerminal.setTerminalId(CommonFunctions.tryParseInt(rbTerminal.getValue()));

                                    // Only a non-negative id leads to the activation prompt; -1
                                    // (the empty entry) and other negative values show nothing.
                                    if (selectedTerminal.getTerminalId() >= 0) {
                                        Activation activationAlert = new Activation();
                                        activationAlert.ActivationAlert(_currentTerminalName, selectedTerminal.getTerminalId());
                                    }
                                }
                            } else {
                                result.getMessage().equals("TERMINAL_NOT_SELECTED");
                            }
                        }
                    }
                } catch (Exception exNapaka) {
                    // Any exception while decoding the list or building dialogs is shown as a long
                    // toast after the localized error prefix.
                    Toast.makeText(mActivity, getString(R.string.settings_activity_terminal_lincense_async_error) + exNapaka.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Called for scanned terminal ids; the name is passed as "" because barcodeScannerFired has
     * already set _terminalIdScanned, so ActivationAlert writes the licence without showing the
     * prompt that would use the name.
     */
    private void activateTerminal(String terminalId){
        Activation activationAlert = new Activation();
        activationAlert.ActivationAlert("", CommonFunctions.tryParseInt(terminalId));
    }

    /**
     * Groups the two terminal dialogs; it is an inner class so that it can use the activity's
     * spinner, scan flag and mActivity.
     */
    public class Activation {

        /**
         * A scanned id goes straight to the spinner and WriteLicence; otherwise a confirmation
         * dialog names the terminal, and only its positive button starts WriteLicence, while the
         * negative button does nothing. The flag is cleared right after either path, so the next
         * manual pick asks again.
         */
        public void ActivationAlert( String currentTerminalName, int terminalIdx) {

            if (_terminalIdScanned == true) {
                pbUdbWorking.show();
                new WriteLicence().execute(terminalIdx);
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.settings_activity_license_alert_title))
                        .setMessage(String.format(getString(R.string.settings_activity_license_alert_message), currentTerminalName))
                        .setPositiveButton(getString(R.string.settings_activity_license_alert_positive_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pbUdbWorking.show();
                                new WriteLicence().execute(terminalIdx);
                            }
                        })
                        .setNegativeButton(getString(R.string.settings_activity_license_alert_negative_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });

                // The message view exists only after show(), so it is looked up afterwards to
                // center the text.
                final AlertDialog dialog = alertBuilder.show();
                ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                dialog.show();
            }
            _terminalIdScanned = false;
        }

        /**
         * Only informs the user: the message is formatted with the terminal id, and its OK button
         * does nothing beyond closing the dialog.
         */
        public void TerminalNotAvailable( String currentTerminalName, int terminalIdx) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity).setTitle(getString(R.string.settings_activity_license_alert_title)).setMessage(String.format(getString(R.string.settings_activity_license_alert_message_not_available), String.valueOf(terminalIdx))).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            final AlertDialog dialog = alertBuilder.show();
            ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            dialog.show();
        }
    }

    /**
     * Takes the terminal id as its single parameter. Like AsyncGetTerminals, it checks the form
     * and overwrites the active connection preferences before it calls the web service, and any
     * failure becomes an error response.
     */
    public class WriteLicence extends AsyncTask<Integer, Integer, WebServiceTerminalLicenceResponse> {

        @Override
        protected WebServiceTerminalLicenceResponse doInBackground(Integer... terminal) {

            try {

                //PREVERIMO OBRAZEC
                ConnectionSettingsValues _connectionSettingsValues = collectSettingsFromViews();
                if (!_connectionSettingsValues.get_webServiceDomain().isEmpty()
                        && !_connectionSettingsValues.get_webServiceName().isEmpty()
                        && !_connectionSettingsValues.get_webServicePath().isEmpty()){

                    updateConnectionPreferences(mActivity, _connectionSettingsValues);
                    WebService webService = new WebService(mActivity);
                    return webService.WriteLicence(terminal[0]);

                }else{
                    throw new Exception(mActivity.getString(R.string.web_service_fill_missing_values));
                }

            } catch (Exception ex) {
                return WebServiceTerminalLicenceResponse.newInstanceWithErrorMessage( CommonFunctions.getExceptionMessage(ex) );
            }
        }

        /**
         * Error responses become a long toast and a log entry. Otherwise each known result code
         * maps to a localized message; codes that leave the terminal unusable clear its key and
         * value, so a failed terminal is not saved with the set.
         */
        @Override
        protected void onPostExecute(WebServiceTerminalLicenceResponse response) {

            if (pbUdbWorking != null) {
                pbUdbWorking.dismiss();
            }

            // Selects the warning icon rather than the done icon. For example ALREADY_PAIRED warns
            // but keeps the selection, while OK shows the success text with the done icon.
            boolean alertIcon = false;
            if (response.isError()) {
                Toast.makeText(mActivity.getBaseContext(), getString(R.string.settings_activity_license_error_activation_error) + response.getMessage(), Toast.LENGTH_LONG).show();
                Log.e("ACTIVATION ERROR", response.getMessage());
            } else {

                String message = "";
                if (response.getMessage().equals("NO_LIC_COUNTER")) {
                    message = getString(R.string.settings_activity_license_error_no_activation_counter);
                    alertIcon = true;

                    rbTerminal.setKey(null);
                    rbTerminal.setValue(null);
                }

                if (response.getMessage().equals("NO_LIC_AVAILABLE")) {
                    message = getString(R.string.settings_activity_license_error_no_license_available);
                    alertIcon = true;

                    rbTerminal.setKey(null);
                    rbTerminal.setValue(null);
                }

                if (response.getMessage().equals("LIC_COUNTER_ERROR")) {
                    message = getString(R.string.settings_activity_license_error_activation_counter_error);
                    alertIcon = true;

                    rbTerminal.setKey(null);
                    rbTerminal.setValue(null);
                }

                if (response.getMessage().equals("ALREADY_PAIRED")) {
                    message = getString(R.string.settings_activity_license_error_terminal_already_paired);
                    alertIcon = true;
                }

                if (response.getMessage().equals("PAIRED_TO_DIFF_DEVICEID")) {
                    message = getString(R.string.settings_activity_license_error_terminal_id_already_in_use);
                    alertIcon = true;

                    rbTerminal.setKey(null);
                    rbTerminal.setValue(null);
                }

                if (response.getMessage().equals("OK")) {
                    message = getString(R.string.settings_activity_license_activation_successful);
                }

                // An unknown code leaves message as "", so an empty dialog with the done icon is
                // shown.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity).setNeutralButton(getString(R.string.ok), (dialogInterface, i) -> {
                }).setTitle(getString(R.string.settings_activity_license_activation_response)).setMessage(message);
                if (alertIcon == true) {
                    alertBuilder.setIcon(R.drawable.baseline_warning_black_36);
                } else {
                    alertBuilder.setIcon(R.drawable.baseline_done_black_36);
                }
                alertBuilder.show();
            }
        }
    }

    /**
     * Lets a scanner that acts as a keyboard deliver codes while the hook is enabled. Printable
     * key-downs are appended to _scanBuffer but still passed on to super; only Enter is consumed,
     * and only when the buffer holds something. For example, keys A and B followed by Enter call
     * barcodeScannerFired("AB").
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    if (event.getUnicodeChar(event.getMetaState()) != 0) {
                        _scanBuffer += (char) event.getUnicodeChar(event.getMetaState());
                    }
                } else {
                    // Enter down is swallowed when a scan is pending so it does not also act on
                    // the focused view; the code is delivered on Enter up.
                    if (_scanBuffer.isEmpty() == false) {
                        return true;
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && _scanBuffer.isEmpty() == false) {
                    barcodeScannerFired(_scanBuffer);
                    _scanBuffer = "";
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Ignores codes that do not parse or that hold no valid settings. Each field present in the
     * code overwrites its row and absent fields keep their current values; a toast reports how
     * many settings were read.
     */
    public void barcodeScannerFired(String contents) {
        ScanSettings settings = settingsParser.parse(contents);

        if(settings != null) {
            if (settings.getValidSettingsNumber() > 0) {

                unsavedFlag = true;

                if(settings.getSecure_HTTP() != null) cbSecureAccess.setChecked(settings.getSecure_HTTP());
                if(settings.getServer_path() != null) iiDomainName.setValue(settings.getServer_path());
                if(settings.getWs_path() != null) iiWebServicePath.setValue(settings.getWs_path());
                if(settings.getWs_name() != null) iiWebServiceName.setValue(settings.getWs_name());
                if(settings.getWs_timeout() != null) iiWebServiceTimeout.setValue(settings.getWs_timeout());
                if(settings.getWs_authentication() != null) cbPasswordProtected.setChecked(settings.getWs_authentication());
                if(settings.getWs_user() != null) iiWebServiceUsername.setValue(settings.getWs_user());
                if(settings.getWs_password() != null) iiWebServicePassword.setValue(settings.getWs_password());
                if(settings.getSettings_name() != null) iiSettingName.setValue(settings.getSettings_name());

                // The flag is set before activateTerminal runs so that the licence is written
                // without the confirmation prompt; without a scanned name, the row keeps its
                // previous name next to the new id.
                if(settings.getTerminalId() != null){

                    //vklopimo zastavico
                    _terminalIdScanned = true;

                    rbTerminal.setKey(settings.getTerminalId());
                    if(settings.getTerminalName() != null) {

                        //aktiviramo tudi name če obstaja
                        rbTerminal.setValue(settings.getTerminalName());
                    }

                    //tukaj bom še prisilo aktiviral terminal
                    activateTerminal(settings.getTerminalId());
                }

                Toast.makeText(this, String.format(getString(R.string.login_activity_settings_code_success_message), String.valueOf(settings.getValidSettingsNumber())), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The list is fetched off the main thread while the spinner shows. When it arrives, the options
     * are set and the selector opens with them; onPostExecute then dismisses the spinner and shows
     * dialogs. The options are emptied first, so the click does not open the previous list, and an
     * error response leaves them empty.
     */
    Runnable getAvailableTerminals = new Runnable() {
        @Override
        public void run() {

            unsavedFlag = true;

            rbTerminal.getOptions().clear();
            // This override runs before the base onPostExecute, which later dismisses the spinner
            // and shows any dialogs for the same response.
            AsyncGetTerminals asyncGetTerminals = new AsyncGetTerminals(mActivity) {
                @Override
                protected void onPostExecute(WebServiceTerminalLicenceResponse response) {
                    // Every success response from doInBackground carries the terminal list. The
                    // options built here do not include the -1 entry, which the base method only
                    // adds to its own copy.
                    if(!response.isError()){

                        final Gson gson = new Gson();
                        Type collectionType = new TypeToken<List<Terminal>>() {}.getType();
                        List<Terminal> terminalsList = gson.fromJson(response.getAvailableTerminals(), collectionType);

                        // Populate the terminal options.
                        ArrayList<Pair<String,String>> options = new ArrayList<>();
                        for(Terminal currTerm: terminalsList){
                            options.add( new Pair<>( String.valueOf( currTerm.getTerminalId() ), currTerm.getTerminalName() ) );
                        }
                        rbTerminal.setOptions(options);

                        // Opened without this runnable, so the list is not fetched again.
                        rbTerminal.setRunnableMethod(null);
                        rbTerminal.performClick();
                        // Restoring the runnable means the next tap on the row fetches the list
                        // again.
                        rbTerminal.setRunnableMethod(getAvailableTerminals);
                    }
                    super.onPostExecute(response);
                }
            };

            // The spinner is shown before the task starts; the base onPostExecute dismisses it.
            pbUdbWorking.show();
            asyncGetTerminals.execute();
        }
    };

    /**
     * Receives values from the fiscal screen. Each of the four extras is copied only when present,
     * so an extra that is absent leaves its value in ssiFiscalSettings unchanged.
     */
    BroadcastReceiver mFiscalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction() != null &&
               intent.getAction().equals("si.GARLENO.SettingsFiscal")  &&
               intent.getExtras() != null){

                if(intent.getStringExtra("FISCAL_SI_CERTIFICATE_ALIAS") != null ) {
                    ssiFiscalSettings.setFiscalSiCertificateAlias(
                        intent.getExtras().getString("FISCAL_SI_CERTIFICATE_ALIAS", ""));
                }
                if(intent.getStringExtra("FISCAL_SI_BUSINESS_PREMISE") != null ) {
                    ssiFiscalSettings.setFiscalSiBusinessPremise(
                        intent.getExtras().getString("FISCAL_SI_BUSINESS_PREMISE", ""));
                }
                if(intent.getStringExtra("FISCAL_HR_CERTIFICATE_ALIAS") != null ) {
                    ssiFiscalSettings.setFiscalHrCertificateAlias(
                        intent.getExtras().getString("FISCAL_HR_CERTIFICATE_ALIAS", ""));
                }
                if(intent.getStringExtra("FISCAL_HR_BUSINESS_PREMISE") != null ) {
                    ssiFiscalSettings.setFiscalHrBusinessPremise(
                        intent.getExtras().getString("FISCAL_HR_BUSINESS_PREMISE", ""));
                }
            }
        }
    };
}
