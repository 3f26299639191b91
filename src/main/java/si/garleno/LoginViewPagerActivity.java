/*
 * Runs the login screen: a two-page pager with a connection-settings page and a user login page,
 * plus the toolbar menu that opens update and settings screens. On resume it listens for download
 * completion and for barcode input from a scan service and from keyboard-style scanners; on pause
 * it stops both. A scanned settings code is parsed into a connection set, merged by title into the
 * JSON list kept in shared preferences, and, when it carries a terminal id, a background licence
 * activation runs against the web service. On first start it also asks for storage permission,
 * creates the external database folder, and migrates old single-set preferences into the list
 * format.
 */
package si.garleno;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.multidex.MultiDex;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import si.garleno.database.WebService;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.ScanSettings;
import si.garleno.domain.WebServiceTerminalLicenceResponse;
import si.garleno.fiscalhr.UtilFiscalHR;
import si.garleno.fiscalsi.UtilFiscalSI;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.SettingsParser;

/**
 * Activity that hosts both login pages and owns the stored connection-settings list, scan handling
 * and terminal licence activation.
 */
public class LoginViewPagerActivity extends AppCompatActivity {
    /**
     * Id of the download watched by the completion receiver; -1 until a download id is stored.
     */
    public static long sDownloadId = -1;
    /**
     * Created in onCreate as a LoginAdapter; the fragment getters cast it back to reach the
     * registered pages.
     */
    FragmentStatePagerAdapter adapterViewPager;
    ViewPager vpPager;
    /**
     * Spinner dialog shown while licence activation runs; built in onCreate as non-cancelable and
     * dismissed in WriteLicence.onPostExecute.
     */
    private ProgressDialog pbUdbWorking;

    /**
     * Characters collected from key-down events between two Enter keys; emptied after each
     * dispatched scan.
     */
    String _scanBuffer = "";

    /**
     * Last connection set built from a scan; WriteLicence validates its web service fields, and
     * addOrUpdateSettings passes it to getSettingsSetId.
     */
    ConnectionSettingsValues _connectionSettingsValues = new ConnectionSettingsValues();

    /**
     * Replaced with a fresh list on each getAllSettingsSets call, so it always mirrors the last
     * read of the preference list.
     */
    List<ConnectionSettingsValues> _connectionSettingsList = new ArrayList<>();

    /**
     * Turns scanned text into a ScanSettings object; barcodeScannerFired reads its fields.
     */
    SettingsParser settingsParser = new SettingsParser();

    /**
     * The same menu resource is also inflated into the toolbar in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Item id 0 shares the update-database branch.
        switch (id) {
            case 0:
            case R.id.action_updateDb:
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                // Opening the update screen requires a stored terminal index; "-1" is the fallback
                // for a missing key, so an absent preference also shows the toast.
                if (!sharedPreferences.getString("terminalIdx", "-1").equals("-1")) {
                    Intent updateDb = new Intent(this, UpdateActivity.class);
                    LoginSelectSettingsFragmentPage settingsFragment = (LoginSelectSettingsFragmentPage) getConnectionsFragment();

                    // The set id is passed only when the settings page has a selection; the page
                    // is looked up through the adapter's registered fragments.
                    if (settingsFragment.SelectedConnectionSettings != null)
                        updateDb.putExtra("SETTINGS_SET_ID", settingsFragment.SelectedConnectionSettings.get_settingId());

                    // The result comes back in onActivityResult under UPDATE_DB.
                    startActivityForResult(updateDb, IFC.ACTIVITY_RESULT.UPDATE_DB);
                } else {
                    Toast.makeText(this, getString(R.string.noSelectedTerminalMsg), Toast.LENGTH_LONG).show();
                }
                break;
            // Passes the login page's selected user, if any; returning from this screen restarts
            // the app or refreshes the list in onActivityResult.
            case R.id.action_main_settings:
                LoginMainFragmentPage loginFragment = (LoginMainFragmentPage) getLoginFragment();
                Intent settings = new Intent(this, SettingsMainActivity.class);
                if (loginFragment.SelectedUser != null) {
                    settings.putExtra("USER", loginFragment.SelectedUser);
                }
                startActivityForResult(settings, IFC.ACTIVITY_RESULT.MAIN_SETTINGS);
                break;
        }
        // The base call still runs after either branch, so its return value is what the menu gets.
        return super.onOptionsItemSelected(item);
    }

    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * True only when neither write nor read storage permission is granted; holding either one
     * skips the request.
     */
    private boolean checkIfPermissionRequired() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Asks for both storage permissions, or creates the database folder at once if at least one is
     * already held.
     */
    private void requestPermissionAndContinue() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            // The explanatory dialog is used only when the platform advises a rationale for both
            // permissions; pressing yes issues the same request as the else branch. Cancelling the
            // dialog sends no request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle("Permission");
                alertBuilder.setMessage("Permission for data storage required!");
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat
                                .requestPermissions(LoginViewPagerActivity.this, new String[] {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE }, PERMISSION_REQUEST_CODE);
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
                Log.e("", "permission denied, show dialog");
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, PERMISSION_REQUEST_CODE);
            }
        } else {
            // Reached when a permission was granted between the check in onCreate and this call.
            createDirsIfNeeded();
        }
    }

    /**
     * Handles the storage request from requestPermissionAndContinue; other request codes go to the
     * base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Empty arrays mean the request was interrupted, and that is treated like a denial.
            if (permissions.length > 0 && grantResults.length > 0) {
                boolean flag = true;
                // A single denied entry clears the flag, so the folder is created only when every
                // requested permission was granted.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        flag = false;
                    }
                }
                if (flag) {
                    createDirsIfNeeded();
                } else {
                    // The activity closes when storage access is refused.
                    finish();
                }
            } else {
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Wraps the base context with the chosen language before it is attached, so resources are
     * resolved in that language from the start; MultiDex is installed before the base call.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    /**
     * Sets up the toolbar, the two-page pager and the activation spinner, then handles storage
     * permission and the old-settings migration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the language again after onCreate, besides the wrapping in attachBaseContext.
        CommonFunctions.setScreenLanguage(this);

        setContentView(R.layout.login_view_pager_activity);

        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        TextView toolbarSubTitle = (TextView) findViewById(R.id.toolbar_subtitle);
        setSupportActionBar(toolbar);
        // Title and subtitle are drawn into the custom toolbar text views, so the action bar's own
        // title is hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.inflateMenu(R.menu.login);
            toolbar.setTitle(toolbarTitle, "Mobos");
            toolbar.setSubtitle(toolbarSubTitle, getString(R.string.manufacturer_title));
        }

        vpPager = (ViewPager) findViewById(R.id.login_view_pager);
        // The adapter records live fragments, which lets the activity reach the settings and login
        // pages later.
        adapterViewPager = new LoginAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapterViewPager);

        // Passing true draws pages in reverse order while DepthPageTransformer fades them.
        vpPager.setPageTransformer(true, new DepthPageTransformer());

        pbUdbWorking = new ProgressDialog(this);
        pbUdbWorking.setMessage(getString(R.string.waiting_for_server_message));
        pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Both flags keep the spinner up until WriteLicence dismisses it.
        pbUdbWorking.setCancelable(false);
        pbUdbWorking.setCanceledOnTouchOutside(false);

        // The folder is created here only when no request is needed; otherwise
        // onRequestPermissionsResult creates it after a grant.
        if (checkIfPermissionRequired()) {
            requestPermissionAndContinue();
        } else {
            createDirsIfNeeded();
        }

        // Runs after the permission step and does not wait for the user's answer.
        if (ApplicationHasOldSettings()) {
            PerformSettingsUpgrade();
        }
    }

    /**
     * Drops the first stored connection whose user name equals the fixed literal, and saves the
     * list back only when something was removed. It edits the field list, so callers must load it
     * first through getAllSettingsSets.
     */
    private void RemoveSortimoDatabaseConnectionIfExist() {
        boolean isSortimoFound = false;
        // Breaking right after remove keeps the index loop valid; only one matching entry is
        // removed per call.
        for (int i = 0; i < _connectionSettingsList.size(); i++) {
            if (_connectionSettingsList.get(i).get_userName() != null && _connectionSettingsList.get(i).get_userName().equals("ExampleCustomer")) {
                _connectionSettingsList.remove(i);
                isSortimoFound = true;
                break;
            }
        }

        if (isSortimoFound) {
            CommonFunctions.updateConnectionSettingsListToPreference(this, _connectionSettingsList);
        }
    }

    /**
     * Decides whether a demo connection should be offered: never once the welcome flag exists,
     * otherwise only when the stored list is missing or empty.
     */
    private boolean isDemoDatabaseConnectionNeeded() {

        // CreateDemoDatabaseConnection writes this flag, so the check is false after a demo set
        // has been added.
        if (CommonFunctions.PreferenceExists(this, "first_time_welcome")) {
            return false;
        }

        Set<String> connectionSettingsSet = new CommonFunctions().PreferencesGetStringSet(this, "connection_settings_list", null);

        if (connectionSettingsSet == null || connectionSettingsSet.size() <= 0) {
            return true;
        }

        return false;
    }

    /**
     * Old-format settings are detected when a terminal index exists but the connection list does
     * not; once PerformSettingsUpgrade writes the list, this returns false.
     */
    private boolean ApplicationHasOldSettings() {
        return (!CommonFunctions.PreferenceExists(this, "connection_settings_list") && CommonFunctions.PreferenceExists(this, "terminalIdx"));
    }

    /**
     * Copies the flat preference keys into a single connection set and saves it as a one-element
     * list. Defaults apply to any key that is missing.
     */
    private void PerformSettingsUpgrade() {
        ConnectionSettingsValues newSettingsSet = new ConnectionSettingsValues();

        newSettingsSet.set_secureConnection(CommonFunctions.PreferencesGetBoolean(this, "secure_webservice_access", false));
        newSettingsSet.set_webServiceDomain(CommonFunctions.PreferencesGetString(this, "web_service_domain", ""));
        newSettingsSet.set_webServicePath(CommonFunctions.PreferencesGetString(this, "web_service_path", ""));
        newSettingsSet.set_webServiceName(CommonFunctions.PreferencesGetString(this, "web_service_name", ""));
        // Timeout and terminal index are stored as strings under the old keys, so they go through
        // tryParseInt.
        newSettingsSet.set_webServiceTimeout(CommonFunctions.tryParseInt(CommonFunctions.PreferencesGetString(this, "web_service_timeout", "")));

        newSettingsSet.set_accessWithPassword(CommonFunctions.PreferencesGetBoolean(this, "password_protected_access", false));
        newSettingsSet.set_userName(CommonFunctions.PreferencesGetString(this, "web_service_user", ""));
        newSettingsSet.set_userPassword(CommonFunctions.PreferencesGetString(this, "web_service_pass", ""));

        // The stored database name keeps its old default, so addOrUpdateSettings can tell this set
        // apart from generated names.
        newSettingsSet.set_settingName(CommonFunctions.PreferencesGetString(this, "selected_database", "mobos"));
        newSettingsSet.set_terminalIdx(CommonFunctions.tryParseInt(CommonFunctions.PreferencesGetString(this, "terminalIdx", "")));
        // Terminal name is built from the raw string, for example index "5" gives "TERM: 5".
        newSettingsSet.set_terminalName("TERM: " + CommonFunctions.PreferencesGetString(this, "terminalIdx", ""));
        newSettingsSet.set_settingTitle(getString(R.string.login_screen_default_database_title));

        newSettingsSet.set_refreshType(CommonFunctions.PreferencesGetString(this, "refresh_type", "NO_RESTRICTION"));
        newSettingsSet.set_refreshTypeName("/");

        // The fiscal certificate alias and business premise id for both fiscal modules come from
        // their util classes and are stored on the set.
        newSettingsSet.set_fiscalSiCertificateAlias(UtilFiscalSI.getFiscalCertificateAlias(this));
        newSettingsSet.set_fiscalSiBusinessPremiseId(UtilFiscalSI.getBusinessPremiseId(this));
        newSettingsSet.set_fiscalHrCertificateAlias(UtilFiscalHR.getFiscalCertificateAlias(this));
        newSettingsSet.set_fiscalHrBusinessPremiseId(UtilFiscalHR.getBusinessPremiseId(this));

        List<ConnectionSettingsValues> newSettings = new ArrayList<>();

        newSettings.add(newSettingsSet);

        // Writes a list holding only the migrated set.
        CommonFunctions.updateConnectionSettingsListToPreference(this, newSettings);
    }


    /**
     * Makes the external databases folder under this package's Android/data directory; mkdirs also
     * creates any missing parent folders.
     */
    private void createDirsIfNeeded() {
        AlertDialog.Builder alrt = new AlertDialog.Builder(this);

        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                + getPackageName() + "/databases");
        boolean success;
        // An existing folder is left as it is; only a failed creation shows the alert, whose OK
        // button only closes it.
        if (!folder.exists()) {
            success = folder.mkdirs();
            if (!success) {
                alrt.setMessage(getString(R.string.login_db_dir_creation_failed_message));
                alrt.setTitle(getString(R.string.login_db_dir_creation_failed_title));
                alrt.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alrt.setCancelable(true);
                alrt.create().show();
            }
        }
    }

    /**
     * Builds a demo connection set with fixed web service values and password access, merges it by
     * its title "Demo", then sets the welcome flag.
     */
    private void CreateDemoDatabaseConnection() {
        ConnectionSettingsValues connectionValues = new ConnectionSettingsValues();

        connectionValues.set_secureConnection(false);
        connectionValues.set_webServiceDomain("https://www.webservice.example");
        connectionValues.set_webServicePath("Android/App/");
        connectionValues.set_webServiceName("webservice.asmx");
        connectionValues.set_webServiceTimeout(40000);

        connectionValues.set_accessWithPassword(true);

        connectionValues.set_userName("Demo");
        connectionValues.set_userPassword("DEMO_PASSWORD_PLACEHOLDER");

        connectionValues.set_settingTitle("Demo");

        // The title "Demo" matches case-insensitively, so a stored "demo" set is updated rather
        // than duplicated.
        addOrUpdateSettings(connectionValues);
        // Only the key's presence matters to isDemoDatabaseConnectionNeeded; the stored false
        // value is not read there.
        CommonFunctions.PreferencesPutBoolean(this, "first_time_welcome", false);
    }

    /**
     * Registers the download receiver, reloads the settings page list, and starts the barcode
     * service with barcodeScannerFired as its callback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setReceiverOnCompleteStatus(true);
        // Null when the settings page has not been instantiated yet, as on the first resume before
        // the pager builds its pages.
        LoginSelectSettingsFragmentPage settingsFragment = (LoginSelectSettingsFragmentPage) getConnectionsFragment();
        if (settingsFragment != null) {
            settingsFragment.refreshConnectionSettingsList();
        }

        BarcodeScanService.start(this, this::barcodeScannerFired);
    }

    /**
     * Undoes onResume: the receiver is removed and the barcode service is stopped only while its
     * counter shows it running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setReceiverOnCompleteStatus(false);

        if (BarcodeScanService.counter() > 0) {
            BarcodeScanService.stop();
        }
    }

    /**
     * Returned results are handled only when the settings page is live; otherwise they are
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LoginSelectSettingsFragmentPage settingsFragment = (LoginSelectSettingsFragmentPage) getConnectionsFragment();
        if (settingsFragment != null) {
            // Any result other than cancel goes to the branches below; a cancel only refreshes the
            // list when it comes from main settings.
            if (resultCode != RESULT_CANCELED) {
                // RESULT_OK reloads the settings page; any other non-cancel result that has an
                // intent shows a failure alert and reloads anyway.
                if (requestCode == IFC.ACTIVITY_RESULT.UPDATE_DB) { // result from UpdateActivity
                    if (resultCode == RESULT_OK && settingsFragment != null) {
                        settingsFragment.NotifyDBOrSettingsChanged();
                    } else if (intent != null) {
                        if (settingsFragment != null) {
                            AlertDialog.Builder alrtCanceled = new AlertDialog.Builder(this);
                            alrtCanceled.setMessage(getString(R.string.login_failed_refresh_message));
                            alrtCanceled.setTitle(getString(R.string.login_failed_refresh_title));
                            alrtCanceled.setNeutralButton(getString(R.string.ok), null);

                            alrtCanceled.setCancelable(true);
                            alrtCanceled.create().show();

                            settingsFragment.NotifyDBOrSettingsChanged();
                        }
                    }
                } else if (requestCode == IFC.ACTIVITY_RESULT.SYSTEM_SETTINGS) {
                    // Another settings screen may have changed the stored list, so the page
                    // reloads it.
                    settingsFragment.refreshConnectionSettingsList();
                } else if (requestCode == IFC.ACTIVITY_RESULT.MAIN_SETTINGS) {
                    // Closes this activity and starts the package's launch intent in a new,
                    // cleared task, so the app comes back up from its entry screen.
                    finish();
                    Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(
                            getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            } else {
                if (requestCode == IFC.ACTIVITY_RESULT.MAIN_SETTINGS) {
                    settingsFragment.refreshConnectionSettingsList();
                }
            }
        }
    }

    /**
     * The View argument is ignored; page 1 is the login page created by LoginAdapter.getItem.
     */
    public void JumpToLoginScreen(View view) {
        vpPager.setCurrentItem(1);
    }

    /**
     * Page 0 is the connection-settings page.
     */
    public void JumpToSettingsScreen(View view) {
        vpPager.setCurrentItem(0);
    }

    /**
     * Goes through onOptionsItemSelected with the toolbar's main-settings item, so the selected
     * user is passed as from the menu.
     */
    public void OpenSettings(View view) {
        MenuItem actionRestart = ((GarlenoToolbar) findViewById(R.id.top_toolbar)).getMenu().findItem(R.id.action_main_settings);
        onOptionsItemSelected(actionRestart);
    }

    /**
     * Supplies the two login pages and keeps a position-to-fragment map, so the activity can reach
     * the instances the pager currently holds.
     */
    public class LoginAdapter extends FragmentStatePagerAdapter {
        private int NUM_ITEMS = 2;
        /**
         * Filled in instantiateItem and emptied in destroyItem, so it holds only fragments that
         * exist at the moment.
         */
        private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public LoginAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Returns null for a page that is not instantiated, which is why callers check for null.
         */
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: // Fragment 1
                    return LoginSelectSettingsFragmentPage.newInstance();
                case 1: // Fragment 2
                    return LoginMainFragmentPage.newInstance();
                // Unreachable from the pager, since getCount limits positions to 0 and 1.
                default:
                    return null;
            }
        }

        /**
         * The base call may return a restored fragment instead of calling getItem, so it is
         * recorded here rather than in getItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        /**
         * Removes the entry before the base class destroys the fragment, so getRegisteredFragment
         * returns null afterwards.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Position 0 holds the settings page; the cast depends on adapterViewPager being a
     * LoginAdapter.
     */
    private Fragment getConnectionsFragment() {
        return ((LoginAdapter) adapterViewPager).getRegisteredFragment(0);
    }

    private Fragment getLoginFragment() {
        return ((LoginAdapter) adapterViewPager).getRegisteredFragment(1);
    }

    /**
     * With the scan hook on, this collects scanner keystrokes into _scanBuffer and hands the text
     * to barcodeScannerFired when Enter is released. For example, key-downs for "A", "B" and Enter
     * leave "AB" in the buffer, and the Enter key-up fires barcodeScannerFired("AB") and clears
     * it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Keys with no Unicode value, such as shift, are skipped; the character is still
                // passed on to super, so focused views also receive it.
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    if (event.getUnicodeChar(event.getMetaState()) != 0)
                        _scanBuffer += (char) event.getUnicodeChar(event.getMetaState());
                } else if (!_scanBuffer.isEmpty())
                    return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // An Enter with an empty buffer falls through to super, so a plain Enter keeps its
                // normal action.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (!_scanBuffer.isEmpty()) {
                        barcodeScannerFired(_scanBuffer);
                        _scanBuffer = "";
                        return true;
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Builds a connection set from a scanned settings code, saves it by title and shows how many
     * valid settings were read. Codes that do not parse or have no valid settings are ignored.
     */
    public void barcodeScannerFired(String contents) {
        ConnectionSettingsValues connectionValues = new ConnectionSettingsValues();
        ScanSettings settings;

        settings = settingsParser.parse(contents);

        if (settings != null) {
            // Only non-null scanned values are copied, so missing ones keep the defaults of a new
            // ConnectionSettingsValues.
            if (settings.getValidSettingsNumber() > 0) {
                if (settings.getSecure_HTTP() != null) {
                    connectionValues.set_secureConnection(settings.getSecure_HTTP());
                }

                if (settings.getServer_path() != null) {
                    connectionValues.set_webServiceDomain(settings.getServer_path());
                }

                if (settings.getWs_path() != null) {
                    connectionValues.set_webServicePath(settings.getWs_path());
                }

                if (settings.getWs_name() != null) {
                    connectionValues.set_webServiceName(settings.getWs_name());
                }

                if (settings.getWs_timeout() != null) {
                    connectionValues.set_webServiceTimeout(CommonFunctions.tryParseInt(settings.getWs_timeout()));
                }

                if (settings.getWs_authentication() != null) {
                    connectionValues.set_accessWithPassword(settings.getWs_authentication());
                }

                if (settings.getWs_user() != null) {
                    connectionValues.set_userName(settings.getWs_user());
                }

                if (settings.getWs_password() != null) {
                    connectionValues.set_userPassword(settings.getWs_password());
                }

                if (settings.getSettings_name() != null) {
                    connectionValues.set_settingTitle(settings.getSettings_name());
                }

                // Stored before activation starts, because WriteLicence reads this field to check
                // the web service fields.
                _connectionSettingsValues = connectionValues;

                // The terminal index is set before addOrUpdateSettings, so it is saved with the
                // set; activation runs on a background task while the save continues here.
                if (settings.getTerminalId() != null) {
                    connectionValues.set_terminalIdx(CommonFunctions.tryParseInt(settings.getTerminalId()));
                    activateTerminal(settings.getTerminalId());
                }

                addOrUpdateSettings(connectionValues);

                // The format string receives the count of valid settings as text.
                Toast.makeText(this, String.format(getString(R.string.login_activity_settings_code_success_message),
                        String.valueOf(settings.getValidSettingsNumber())), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inner helper for terminal activation dialogs; it uses the activity's spinner and resources.
     */
    public class Activation {
        /**
         * The terminal name argument is not used; the spinner is shown and WriteLicence runs with
         * the given index.
         */
        public void ActivationAlert(String currentTerminalName, int terminalIdx) {
            pbUdbWorking.show();
            new WriteLicence().execute(terminalIdx);
        }

        /**
         * Shows an OK dialog saying the terminal index is not available, with the message text
         * centered.
         */
        public void TerminalNotAvailable(String currentTerminalName, int terminalIdx) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getApplicationContext())
                    .setTitle(getString(R.string.settings_activity_license_alert_title))
                    .setMessage(String.format(
                            getString(R.string.settings_activity_license_alert_message_not_available),
                            String.valueOf(terminalIdx)))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            // The message view is found only after show, because the dialog's views exist from
            // that point on.
            AlertDialog dialog = alertBuilder.show();
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            dialog.show();
        }
    }

    /**
     * Parses the scanned terminal id and starts activation through an Activation instance.
     */
    private void activateTerminal(String terminalId) {
        Activation activationAlert = new Activation();
        activationAlert.ActivationAlert("", CommonFunctions.tryParseInt(terminalId));
    }

    /**
     * Reloads the stored list and merges the given set into it by title, ignoring case; a match
     * updates the stored entry's connection fields, otherwise the set is appended with a new id
     * and name. The whole list is then saved back.
     */
    private void addOrUpdateSettings(ConnectionSettingsValues _currentConnectionSettingsValues) {
        boolean settingsTitleExists = false;
        // The local name refers to the same list getAllSettingsSets stores in the field, which
        // getSettingsSetId reads below.
        List<ConnectionSettingsValues> _connectionSettingsList = getAllSettingsSets();

        for (ConnectionSettingsValues values : _connectionSettingsList) {
            if (values != null && values.get_settingTitle() != null) {
                // A null title on the incoming set never matches, so such a set is always
                // appended.
                if (values.get_settingTitle().equalsIgnoreCase(_currentConnectionSettingsValues.get_settingTitle())) {

                    settingsTitleExists = true;

                    // The incoming set takes the stored id and name; the stored entry keeps its
                    // title, name and refresh fields.
                    _currentConnectionSettingsValues.set_settingId(values.get_settingId());
                    _currentConnectionSettingsValues.set_settingName(values.get_settingName());

                    // Only connection, credential and terminal fields are copied into the stored
                    // entry, which is the one saved.
                    values.set_secureConnection(_currentConnectionSettingsValues.is_secureConnection());

                    values.set_webServiceDomain(_currentConnectionSettingsValues.get_webServiceDomain());
                    values.set_webServiceName(_currentConnectionSettingsValues.get_webServiceName());
                    values.set_webServicePath(_currentConnectionSettingsValues.get_webServicePath());
                    values.set_webServiceTimeout(_currentConnectionSettingsValues.get_webServiceTimeout());

                    values.set_userName(_currentConnectionSettingsValues.get_userName());
                    values.set_userPassword(_currentConnectionSettingsValues.get_userPassword());
                    values.set_accessWithPassword(_currentConnectionSettingsValues.is_accessWithPassword());

                    values.set_terminalIdx(_currentConnectionSettingsValues.get_terminalIdx());
                    break;
                }
            }
        }

        // For a new title, a name equal to the default database name (any case) keeps its id; any
        // other or null name gets the next free id and a generated name.
        if (!settingsTitleExists) {
            //update SettingId field and name field if needed

            if (_currentConnectionSettingsValues.get_settingName() == null || !_currentConnectionSettingsValues.get_settingName().toUpperCase().equals("mobos".toUpperCase())) {
                // Example: stored ids 1 and 3 give id 4 and the name with "4" appended.
                _currentConnectionSettingsValues.set_settingId(getSettingsSetId(_connectionSettingsValues));
                _currentConnectionSettingsValues.set_settingName("MOBOS" + String.valueOf(_currentConnectionSettingsValues.get_settingId()));
            }

            _connectionSettingsList.add(_currentConnectionSettingsValues);
        }

        // Saves even when nothing changed, since getAllSettingsSets may already have removed an
        // entry.
        CommonFunctions.updateConnectionSettingsListToPreference(this, _connectionSettingsList);
    }

    /**
     * Deserializes each JSON string in the stored set into a ConnectionSettingsValues and replaces
     * the field list with the result. Set iteration order is not fixed, so list order can differ
     * between reads.
     */
    private List<ConnectionSettingsValues> getAllSettingsSets() {
        Set<String> set = new CommonFunctions().PreferencesGetStringSet(this, "connection_settings_list", null);
        _connectionSettingsList = new ArrayList<>();
        if (set != null) {
            for (String connectionSettings : set) {
                Gson gson = new Gson();
                ConnectionSettingsValues connectionSettingsFormated = gson.fromJson(connectionSettings, ConnectionSettingsValues.class);
                _connectionSettingsList.add(connectionSettingsFormated);
            }
        }

        // Saves the list back itself when it drops an entry, so the stored list is trimmed too.
        RemoveSortimoDatabaseConnectionIfExist();

        return _connectionSettingsList;
    }

    /**
     * Reloads the settings page; the cast and call expect the page to be registered.
     */
    private void downloadFinished() {
        LoginSelectSettingsFragmentPage settingsFragment = (LoginSelectSettingsFragmentPage) getConnectionsFragment();
        settingsFragment.NotifyDBOrSettingsChanged();
    }

    /**
     * true registers the download-complete receiver; false leaves it unregistered when the method
     * returns.
     */
    private void setReceiverOnCompleteStatus(boolean status) {
        if (status) {
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } else {
            /*
                Remove broadcast receiver while activity is not in foreground
            */

            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            unregisterReceiver(onComplete);
        }
    }

    /**
     * Returns the next free settings id from _connectionSettingsList: the highest stored id plus
     * one. For example, ids 0, 2 and 5 give 6. With an empty list it returns the given set's id,
     * or 0 when that set is null.
     */
    private int getSettingsSetId(ConnectionSettingsValues selectedSet) {
        if (selectedSet != null && _connectionSettingsList.size() == 0) {
            return selectedSet.get_settingId();
        }

        if (_connectionSettingsList.size() == 0) {
            return 0;
        }

        // Starting at -1 gives 0 when every stored id is below 0.
        int maxId = -1;
        for (ConnectionSettingsValues currSet : _connectionSettingsList) {
            if (currSet.get_settingId() > maxId) {
                maxId = currSet.get_settingId();
            }
        }

        return maxId + 1;
    }

    /**
     * Handles download-complete broadcasts and reloads the settings page only when the download
     * with sDownloadId finished successfully.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            try {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // Completions of other downloads are ignored, but the receiver is still
                    // removed at the end of this call.
                    if (sDownloadId == downloadId) {
                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(sDownloadId);
                        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        Cursor c = dm.query(q);
                        if (c != null) {
                            try {
                                // An empty cursor means the download is no longer known to the
                                // download manager, and nothing is reloaded.
                                if (c.moveToFirst()) {
                                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                                        downloadFinished();
                                    }
                                }
                            } finally {
                                // The cursor is closed on every path once it has been opened.
                                c.close();
                            }
                        }
                    }
                }
                // Unregisters after any broadcast, so onResume must register the receiver again.
                setReceiverOnCompleteStatus(false);
            } catch (Exception e) {
                // Failures are logged and reported to Crashlytics instead of escaping the
                // receiver.
                Log.e("LoginAct onComplete", e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    /**
     * Fills the login page's user list for the chosen connection and, when exactly one connection
     * exists, switches to the login page. A page that is not instantiated is skipped.
     */
    public void refreshUsersSpinner(ConnectionSettingsValues _selectedConnectionSettings, int countOfConnections){
        try {
            Fragment page = getLoginFragment();
            if (page != null) {
                LoginMainFragmentPage fragment = (LoginMainFragmentPage) page;
                fragment.fillUsersSpinner(_selectedConnectionSettings);
                if (countOfConnections == 1) {
                    JumpToLoginScreen(null);
                }
            }
        } catch (Exception exc) {
            // Any failure while filling the list shows a toast with the error text.
            Toast.makeText(this, getString(R.string.login_error_fill_users_spinner) + exc.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Calls the web service to license a terminal off the main thread, then shows the outcome in a
     * dialog or toast.
     */
    public class WriteLicence extends AsyncTask<Integer, Integer, WebServiceTerminalLicenceResponse> {

        @Override
        protected WebServiceTerminalLicenceResponse doInBackground(Integer... terminal) {

            WebServiceTerminalLicenceResponse licenceResponse;

            try {
                // A missing domain, name or path ends with an error response, not a call; like any
                // other exception here it is caught and turned into that response.
                if (_connectionSettingsValues.get_webServiceDomain().isEmpty() ||
                        _connectionSettingsValues.get_webServiceName().isEmpty() ||
                        _connectionSettingsValues.get_webServicePath().isEmpty())
                    throw new Exception(getApplicationContext().getString(R.string.web_service_fill_missing_values));

                // Uses the application context, so the call does not hold on to the activity.
                WebService webService = new WebService(getApplicationContext());
                licenceResponse = webService.WriteLicence(terminal[0]);

            } catch (Exception e) {
                // Every failure is returned as an error response, so onPostExecute always receives
                // a response.
                licenceResponse = WebServiceTerminalLicenceResponse.newInstanceWithErrorMessage(CommonFunctions.getExceptionMessage(e));
            }

            return licenceResponse;
        }

        @Override
        protected void onPostExecute(WebServiceTerminalLicenceResponse response) {

            // The spinner is dismissed before any message, for both success and error.
            if (pbUdbWorking != null)
                pbUdbWorking.dismiss();

            if (response.isError()) {
                Toast.makeText(getApplicationContext(), getString(R.string.settings_activity_license_error_activation_error) + response.getMessage(), Toast.LENGTH_LONG).show();
                Log.e("ACTIVATION ERROR", response.getMessage());
            } else {
                // Known result codes map to messages; every code except "OK" adds the warning
                // icon. An unknown code leaves an empty message with the done icon.
                String message = "";
                boolean alertIcon = false;

                if (response.getMessage().equals("NO_LIC_COUNTER")) {
                    message = getString(R.string.settings_activity_license_error_no_activation_counter);
                    alertIcon = true;
                }
                if (response.getMessage().equals("NO_LIC_AVAILABLE")) {
                    message = getString(R.string.settings_activity_license_error_no_license_available);
                    alertIcon = true;
                }
                if (response.getMessage().equals("LIC_COUNTER_ERROR")) {
                    message = getString(R.string.settings_activity_license_error_activation_counter_error);
                    alertIcon = true;
                }
                if (response.getMessage().equals("ALREADY_PAIRED")) {
                    message = getString(R.string.settings_activity_license_error_terminal_already_paired);
                    alertIcon = true;
                }
                if (response.getMessage().equals("PAIRED_TO_DIFF_DEVICEID")) {
                    message =  getString(R.string.settings_activity_license_error_terminal_id_already_in_use);
                    alertIcon = true;
                }
                if (response.getMessage().equals("OK")) {
                    message =  getString(R.string.settings_activity_license_activation_successful);
                }

                // Built on the activity, not the application context, since a dialog needs a
                // window.
                AlertDialog.Builder alertBuilder =  new AlertDialog.Builder(LoginViewPagerActivity.this)
                        .setNeutralButton(getString(R.string.ok), (dialogInterface, i) -> {})
                        .setTitle(getString(R.string.settings_activity_license_activation_response))
                        .setMessage(message);

                if (alertIcon) {
                    alertBuilder.setIcon(R.drawable.baseline_warning_black_36);
                } else {
                    alertBuilder.setIcon(R.drawable.baseline_done_black_36);
                }

                alertBuilder.show();
            }

        }
    }

    /**
     * Fades pages as they slide: a page between -1 and 1 is shifted back against the pager's
     * movement, so it stays in place while its alpha falls.
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {

        public void transformPage(View view, float position) {
            // Pages a full width or more away are hidden with alpha 0.
            if (position <= -1.0F || position >= 1.0F) {
                view.setTranslationX(view.getWidth() * position);
                view.setAlpha(0.0F);
            } else if (position == 0.0F) {
                view.setTranslationX(view.getWidth() * position);
                view.setAlpha(1.0F);
            } else {
                // position is between -1.0F & 0.0F OR 0.0F & 1.0F
                view.setTranslationX(view.getWidth() * -position);
                // Alpha falls with distance; for example position 0.25 gives alpha 0.75 and a
                // shift of -0.25 widths.
                view.setAlpha(1.0F - Math.abs(position));
            }
        }
    }
}
