/*
 * Lets the user pick one of the stored connection configurations and refresh the terminal's local
 * database from the web service, either for a chosen route, without a route, or for customer debt
 * only. onCreate parses the connections from a preference string set, fills the connection
 * selector, copies the chosen connection into flat preference keys and shows only the refresh
 * controls its refresh type allows. Each refresh item runs a Runnable that first checks for
 * blockers, such as unsent documents or customer contacts. It then starts an AsyncTask that checks
 * the licence, asks the server for a file, backs up the current file and hands a download URL to
 * ServerFileDownloader. The shared spinner pbUdbWorking and _selectedConnectionSettingsValues are
 * the state all these steps read.
 */
package si.garleno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import si.garleno.database.DbComm;
import si.garleno.database.WebService;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.ServerTime;
import si.garleno.domain.WebServiceTerminalLicenceResponse;
import si.garleno.settingsviews.SettingsRadioButtonListItem;
import si.garleno.settingsviews.SettingsSelectionItem;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultipleCustomerContactSender;
import si.garleno.supportclasses.ServerFileDownloader;

/**
 * The Runnables and AsyncTasks are inner, non-static classes, so they read and write this
 * activity's fields directly, including the selected connection and the shared spinner.
 */
public class UpdateActivity extends AppCompatActivity {

    /**
     * ButterKnife fills these view fields in onCreate; they are null before that call, so no
     * listener or Runnable may run earlier.
     */
    @BindView(R.id.settings_update_rb_connection_selector)
    SettingsRadioButtonListItem rbSelectConnection;
    @BindView(R.id.settings_update_rb_connection_refresh_with_route_selection)
    SettingsRadioButtonListItem rbRefreshWithRouteSelection;
    @BindView(R.id.settings_update_si_printer_app_update)
    SettingsSelectionItem siRefreshPrinterApp;
    @BindView(R.id.settings_update_si_connection_refresh)
    SettingsSelectionItem siRefreshWithoutRoute;
    @BindView(R.id.settings_update_si_connection_refresh_customer_debt)
    SettingsSelectionItem siRefreshCustomerDebt;
    @BindView(R.id.latest_database_update_dateTime_value)
    TextView tvLatestDatabaseUpdateDateTime;

    /**
     * Parsed once in onCreate and never reloaded, so connections added elsewhere appear only when
     * the activity is created again.
     */
    private List<ConnectionSettingsValues> _connectionSettingsList;
    /**
     * Comes from the intent extra "SETTINGS_SET_ID"; it stays 0 when the intent has no extras.
     */
    private int _settingsSetId;
    /**
     * The connection every refresh step uses; it stays null when no stored connection has the
     * requested id, and each Runnable then returns without doing anything. The AsyncTasks read
     * this field when they run, not when they are created, so a selection change during a task
     * alters the values they compare and build URLs from.
     */
    private ConnectionSettingsValues _selectedConnectionSettingsValues;

    Activity mActivity;
    /**
     * Holds the most recently started full or route refresh task; each start replaces it with a
     * new instance.
     */
    protected AsyncUpdateHelper _asyncWebService;
    /**
     * One non-cancelable spinner shared by all tasks: a Runnable shows it before starting work,
     * and whichever task reaches onPostExecute dismisses it.
     */
    private ProgressDialog pbUdbWorking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_update);

        mActivity = this;

        // Must follow setContentView so the bound ids exist in the inflated layout.
        ButterKnife.bind(this);

        DbComm db = new DbComm(mActivity);

        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title goes into a custom TextView on the toolbar, and the next line hides the
            // default action bar title so it is not shown twice.
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_update_db));
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        }

        // With no extras _settingsSetId keeps its default 0, so only a connection whose id is 0
        // can be preselected.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
           _settingsSetId = extras.getInt("SETTINGS_SET_ID");
        }

        // Created once and reused by every refresh; being non-cancelable, back and outside touches
        // cannot close it, so only onPostExecute of a task dismisses it.
        pbUdbWorking = new ProgressDialog(this);
        pbUdbWorking.setMessage(getString(R.string.update_db_updating_progress_bar));
        pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbUdbWorking.setCancelable(false);
        pbUdbWorking.setCanceledOnTouchOutside(false);

        _connectionSettingsList = getConnectionSettingsList();

        // Selector options are keyed by each connection's id as a string and labelled with its
        // title. When the id matches nothing, the label is empty and the refresh controls keep
        // their layout visibility.
        if (_connectionSettingsList.size() > 0) {
            ConnectionSettingsValues currentConnection = findConnectionFromId(_settingsSetId, _connectionSettingsList);
            rbSelectConnection.setOptions(createOptionsFromAvailableConnections(_connectionSettingsList));
            rbSelectConnection.setValue(currentConnection != null ? currentConnection.get_settingTitle() : "");
            rbSelectConnection.setKey(String.valueOf(_settingsSetId));
            if (currentConnection != null) {
                setUpdateControlsVisibility(currentConnection);
                _selectedConnectionSettingsValues = currentConnection;
                // Mirrors the initially selected connection into the flat preference keys so they
                // agree with what the selector shows.
                updateConnectionPreferences(currentConnection);
            }
        }
        else
        {
            // With no stored connection, the selector is shown disabled with a fixed text and both
            // refresh variants are hidden; the customer debt item is still governed by the
            // preference checked at the end of onCreate.
            rbSelectConnection.setEnabled(false);
            rbSelectConnection.setValue("No connections configured");
            rbSelectConnection.setVisibility(View.VISIBLE);
            rbRefreshWithRouteSelection.setVisibility(View.GONE);
            siRefreshWithoutRoute.setVisibility(View.GONE);
        }

        if (_selectedConnectionSettingsValues == null){
            ConnectionSettingsValues currentConnection = findConnectionFromId(_settingsSetId, _connectionSettingsList);
            _selectedConnectionSettingsValues = currentConnection;
        }

        // The last update time is stored per database under
        // "latest_database_update_datetime_string" + settingName + ".db"; e.g. settingName "main"
        // reads key "latest_database_update_datetime_stringmain.db", and "/" is shown when that
        // key has no value. With no selected connection or no name, the key ends in just ".db".
        tvLatestDatabaseUpdateDateTime.setText(CommonFunctions.PreferencesGetString(mActivity, "latest_database_update_datetime_string".concat(_selectedConnectionSettingsValues != null && _selectedConnectionSettingsValues.get_settingName() != null ? _selectedConnectionSettingsValues.get_settingName() : "").concat(".db"), "/"));

        rbSelectConnection.setSelectListener((selection) -> {
            // selection.first is the id string built by createOptionsFromAvailableConnections,
            // parsed back to int; an id matching no connection leaves the controls, the selection
            // and the preferences as they were.
            ConnectionSettingsValues connection = findConnectionFromId(CommonFunctions.tryParseInt(selection.first), _connectionSettingsList);
            if (connection != null) {
                setUpdateControlsVisibility(connection);
                _selectedConnectionSettingsValues = connection;
                updateConnectionPreferences(_selectedConnectionSettingsValues);

                // Same key scheme as in onCreate; here the name is concatenated directly, so a
                // null name becomes the text "null" in the key.
                tvLatestDatabaseUpdateDateTime.setText(CommonFunctions.PreferencesGetString(mActivity, "latest_database_update_datetime_string" + _selectedConnectionSettingsValues.get_settingName() + ".db", "/"));
            }
        });

        // Tapping the route item runs getRoutesAndSyncTime, which loads the routes and then
        // reopens this item; picking a route then fires the select listener below.
        rbRefreshWithRouteSelection.setRunnableMethod(getRoutesAndSyncTime);
        rbRefreshWithRouteSelection.setSelectListener((selection) -> {
            // first is the route key and second its display name, as paired from the server's
            // route map.
            String selectedRoute = selection.first;
            String selectedRouteName = selection.second;
            CommonFunctions.PreferencesPutString(this.getApplicationContext(), "selected_route", selectedRoute);
            CommonFunctions.PreferencesPutString(this.getApplicationContext(), "selected_route_name", selectedRouteName);

            // The spinner must be up before execute, because AsyncUpdateHelper.onPostExecute
            // dismisses it when it finishes.
            if (pbUdbWorking != null)
                pbUdbWorking.show();

            // A new task per refresh, since an AsyncTask instance can execute only once; the
            // arguments are read by position as terminal index and route key.
            _asyncWebService = new AsyncUpdateHelper(mActivity);
            _asyncWebService.execute(_selectedConnectionSettingsValues.get_terminalIdx(), selectedRoute);
        });

        // The refresh without a route goes through getDatabaseUpdate, which clears any stored
        // route before updating.
        siRefreshWithoutRoute.setRunnableMethod(getDatabaseUpdate);

        siRefreshCustomerDebt.setRunnableMethod(getCustomerDebtUpdate);
        // The preference defaults to false, so the customer debt item is shown unless it has been
        // explicitly hidden.
        if (CommonFunctions.PreferencesGetBoolean(this.getApplicationContext(), "hide_refresh_customer_debt_button", false))
            siRefreshCustomerDebt.setVisibility(View.GONE);
        else
            siRefreshCustomerDebt.setVisibility(View.VISIBLE);
    }

    private void openActivity() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and behaves like the back
        // key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the connection's refresh type to which of the two refresh controls are visible;
     * "NO_RESTRICTION" shows both, and any unlisted value behaves like "WITHOUT_ROUTES". The
     * refresh type must not be null, since a switch on a null String throws NullPointerException.
     */
    private void setUpdateControlsVisibility(ConnectionSettingsValues currentConnection) {
        switch (currentConnection.get_refreshType()) {
            case "NO_RESTRICTION":
                rbRefreshWithRouteSelection.setVisibility(View.VISIBLE);
                siRefreshWithoutRoute.setVisibility(View.VISIBLE);
                break;
            case "WITH_ROUTES":
                rbRefreshWithRouteSelection.setVisibility(View.VISIBLE);
                siRefreshWithoutRoute.setVisibility(View.GONE);
                break;
            case "WITHOUT_ROUTES":
                rbRefreshWithRouteSelection.setVisibility(View.GONE);
                siRefreshWithoutRoute.setVisibility(View.VISIBLE);
                break;
            default:
                rbRefreshWithRouteSelection.setVisibility(View.GONE);
                siRefreshWithoutRoute.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Each element of the "connection_settings_list" string set is one connection serialized as
     * JSON and parsed with Gson; a missing set gives an empty list. The list order is whatever the
     * set's iterator yields, and Gson throws on a malformed JSON element.
     */
    private List<ConnectionSettingsValues> getConnectionSettingsList(){
        Set<String> connectionSettingsSet = new CommonFunctions().PreferencesGetStringSet(this.getApplicationContext(), "connection_settings_list", null);
        List<ConnectionSettingsValues> retList = new ArrayList<>();

        if (connectionSettingsSet != null)
        {
            for (String connectionSettings: connectionSettingsSet) {
                Gson gson = new Gson();
                ConnectionSettingsValues connectionSettingsFormated = gson.fromJson(connectionSettings, ConnectionSettingsValues.class);
                retList.add(connectionSettingsFormated);
            }
        }
        return retList;
    }

    /**
     * Builds selector pairs of (id as string, title); the string id is what the selector's
     * listener receives back in selection.first.
     */
    private List<Pair<String, String>> createOptionsFromAvailableConnections(List<ConnectionSettingsValues> availableConnections){
        List<Pair<String, String>> retOptions = new ArrayList<>();

        for (ConnectionSettingsValues connection: availableConnections) {
            retOptions.add(new Pair<>(String.valueOf(connection.get_settingId()), connection.get_settingTitle()));
        }

        return retOptions;
    }

    /**
     * Linear search where the first match wins when two connections share an id; returns null when
     * none matches or the list is empty.
     */
    private ConnectionSettingsValues findConnectionFromId(int settingsSetId, List<ConnectionSettingsValues> connections){

        for (ConnectionSettingsValues settingsValues: connections) {
            if (settingsValues.get_settingId() == settingsSetId)
                return settingsValues;
        }
        return null;
    }

    /**
     * Does nothing for null. Numbers are stored as strings, e.g. terminalIdx 12 becomes "12", and
     * the database name gets ".db" appended, so settingName "main" stores "main.db".
     */
    private void updateConnectionPreferences(ConnectionSettingsValues currentSettingsValues) {

        if (currentSettingsValues != null)
        {
            CommonFunctions.PreferencesPutBoolean(getApplicationContext(), "secure_webservice_access", currentSettingsValues.is_secureConnection());
            CommonFunctions.PreferencesPutString(getApplicationContext(), "web_service_domain", currentSettingsValues.get_webServiceDomain());
            CommonFunctions.PreferencesPutString(getApplicationContext(), "web_service_path", currentSettingsValues.get_webServicePath());
            CommonFunctions.PreferencesPutString(getApplicationContext(), "web_service_name", currentSettingsValues.get_webServiceName());
            CommonFunctions.PreferencesPutString(getApplicationContext(), "web_service_timeout", String.valueOf(currentSettingsValues.get_webServiceTimeout()));

            CommonFunctions.PreferencesPutBoolean(getApplicationContext(), "password_protected_access", currentSettingsValues.is_accessWithPassword());
            CommonFunctions.PreferencesPutString(getApplicationContext(), "web_service_user", currentSettingsValues.get_userName());
            CommonFunctions.PreferencesPutString(getApplicationContext(), "web_service_pass", currentSettingsValues.get_userPassword());

            CommonFunctions.PreferencesPutString(getApplicationContext(), "terminalIdx", String.valueOf(currentSettingsValues.get_terminalIdx()));

            CommonFunctions.PreferencesPutString(getApplicationContext(), "selected_database", currentSettingsValues.get_settingName() + ".db");

        }
    }

    /**
     * Runs on a tap of the route item: it clears the old route list, stops on open documents or
     * unsent customer contacts, and otherwise fetches the terminal's routes. When routes arrive,
     * it fills the list, starts a server time check and opens the list for the user.
     */
    Runnable getRoutesAndSyncTime = new Runnable() {
        public void run() {

            String packageName = mActivity.getPackageName();
            if (packageName == null || packageName.isEmpty())
                return;

            // Cleared before any early return, so routes from a previously selected connection are
            // never offered for the current one.
            rbRefreshWithRouteSelection.setOptions(null);
            if (_selectedConnectionSettingsValues == null)
                return;

            // checkDocumentsStatus shows its own dialog and returns false unless the unsent
            // document list is known and empty.
            if (checkDocumentsStatus()) {
                DbComm db = new DbComm(mActivity);

                int numberOfUnsentCustomerContacts = db.getCustomerContact().getNumberOfUnsentCustomerContacts();
                // Any unsent customer contact stops the refresh here; after handling them in the
                // dialog, the user must tap the item again.
                if (numberOfUnsentCustomerContacts > 0) {
                    checkUnsentCustomerContacts();
                } else {

                    // The anonymous subclass adds route handling after the base onPostExecute,
                    // which dismisses both spinners and shows a toast when the map is null.
                    AsyncGetRoutesHelper _asyncGetRoutes = new AsyncGetRoutesHelper(mActivity) {
                    @Override
                    protected void onPostExecute(LinkedHashMap<String, String> allRoutes) {
                        // Runs first so the spinners are gone before any dialog or the route list
                        // appears.
                        super.onPostExecute(allRoutes);
                        if (mActivity.isFinishing())
                            return;

                        // in case no routes available for the terminal
                        if (allRoutes != null && allRoutes.isEmpty()){
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity)
                                    .setTitle(R.string.warning)
                                    .setMessage(R.string.update_activity_no_routes_available_for_terminal_message)
                                    .setPositiveButton(getString(R.string.ok), null);
                            alertBuilder.setIcon(R.drawable.baseline_warning_black_36);
                            alertBuilder.show();
                        }
                        else if (allRoutes != null) {

                            // Iterating the LinkedHashMap keeps the server's route order in the
                            // list, as (key, name) pairs.
                            List<Pair<String, String>> routeOption = new ArrayList<>();
                            for (Map.Entry<String, String> route : allRoutes.entrySet()) {

                                routeOption.add(new Pair<String, String>(route.getKey(), route.getValue()));
                            }

                            rbRefreshWithRouteSelection.setOptions(routeOption);

                            // compare the device time with the server time
                            AsyncGetServerTime _asyncGetTime = new AsyncGetServerTime(mActivity);
                            // The time check runs while the user is choosing a route; its
                            // onPostExecute warns when device and server clocks differ by more
                            // than 30 minutes.
                            _asyncGetTime.execute(_selectedConnectionSettingsValues.get_terminalIdx());

                            // The click found no routes yet; open their list now, without this
                            // runnable, which would clear and fetch them again.
                            rbRefreshWithRouteSelection.setRunnableMethod(null);
                            rbRefreshWithRouteSelection.performClick();
                            // Put back after the synthetic click so the next real tap again clears
                            // and fetches a fresh route list.
                            rbRefreshWithRouteSelection.setRunnableMethod(getRoutesAndSyncTime);
                        }
                        else
                        {   // in case no routes received for the terminal
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity)
                                    .setTitle(R.string.warning)
                                    .setMessage(R.string.update_activity_unsuccessfully_getting_the_routes_message)
                                    .setPositiveButton(getString(R.string.ok), null);
                            alertBuilder.setIcon(R.drawable.baseline_warning_black_36);
                            alertBuilder.show();
                        }

                    }
                    };

                    // The task's own onPreExecute shows a second dialog, pdRoutWorking; the base
                    // onPostExecute dismisses both.
                    if (pbUdbWorking != null)
                        pbUdbWorking.show();

                    // The int terminal index is autoboxed to the Integer parameter that
                    // doInBackground parses.
                    _asyncGetRoutes.execute(_selectedConnectionSettingsValues.get_terminalIdx());
                }
            }
        }
    };

    /**
     * Offers three choices for unsent customer contacts; none of them starts the refresh, and the
     * method always returns false. Discarding calls updateIsProcessed with 0 for each unsent
     * contact. Sending passes them all to MultipleCustomerContactSender; cancel just closes the
     * dialog.
     */
    public boolean checkUnsentCustomerContacts() {

        // This one instance is captured by both button listeners below.
        DbComm db = new DbComm(mActivity);

        android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(mActivity)
                .setTitle(getString(R.string.attention))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(getString(R.string.update_db_unsent_customer_contacts_discard_and_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The list is read again at click time, so it reflects contacts as they
                        // are when the button is pressed, not when the dialog opened.
                        LinkedList<CustomerContact> customerContacts = db.getCustomerContact().getAllUnsentCustomerContacts();

                        if (customerContacts != null && customerContacts.size() > 0) {
                            for (CustomerContact customerContact : customerContacts) {

                                db.getCustomerContact().updateIsProcessed(customerContact, 0);
                            }
                        }

                    }
                })
                .setNeutralButton(getString(R.string.update_db_unsent_customer_contacts_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(getString(R.string.update_db_unsent_customer_contacts_send_and_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        LinkedList<CustomerContact> customerContacts = db.getCustomerContact().getAllUnsentCustomerContacts();

                        if (customerContacts != null && customerContacts.size() > 0) {
                            // The root content view is handed to the sender; if it is missing,
                            // nothing is sent.
                            if (findViewById(android.R.id.content) != null) {
                                new MultipleCustomerContactSender(findViewById(android.R.id.content), mActivity).execute(customerContacts);
                            }
                        }
                    }
                })
                .setMessage(getString(R.string.update_db_unsent_customer_contacts_message));

        alertBuilder.show();

        return false;
    }

    /**
     * Returns true only when the unsent document list was read and is empty. A non-empty list
     * shows a warning that can open the list of documents; a null list, meaning the check itself
     * failed, shows an error. Both cases return false and block the refresh.
     */
    public boolean checkDocumentsStatus() {

        DbComm db = new DbComm(mActivity);

        // The readable descriptions returned here are the same strings later shown one per row in
        // the document list dialog.
        List<String> allUnsent = db.getAllUnsentHeadsHumanReadable_v2(null, mActivity, null);

        if (allUnsent != null && allUnsent.size() == 0) {
            return true;
        }
        if (allUnsent != null) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity)
                    .setTitle(getString(R.string.attention))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.update_db_show_open_documents), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (mActivity != null) {
                                try {

                                    AlertDialog.Builder alertDocuments = new AlertDialog.Builder(mActivity);

                                    alertDocuments.setTitle(getString(R.string.update_db_unsent_documents));
                                    alertDocuments.setNeutralButton(getString(R.string.ok), null);

                                    // Each unsent document description becomes one row, using the
                                    // documents_list layout.
                                    ArrayAdapter<String> arrayUnsent = new ArrayAdapter<>(mActivity, R.layout.documents_list, allUnsent);
                                    alertDocuments.setAdapter(arrayUnsent, null);

                                    alertDocuments.show();
                                } catch (Exception exNapaka) {
                                    Log.e(getString(R.string.error), exNapaka.getMessage());
                                }
                            }
                        }
                    })
                    .setMessage(getString(R.string.update_db_unsent_documents_preventing_update_message));

            alertBuilder.show();
            return false;
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity)
                    .setTitle(getString(R.string.error))
                    .setNeutralButton(getString(R.string.ok), null)
                    .setMessage(getString(R.string.update_db_unable_to_check_unsent_documents));
            alertBuilder.show();
            return false;
        }
    }

    /**
     * Runs a full or route refresh. It takes [terminalIdx, route or null], checks the licence and
     * asks the server to prepare a database in the background. On the UI thread it either shows a
     * MANDATORY_CHECK message or builds the download URL, backs up the current file and starts the
     * download.
     */
    public class AsyncUpdateHelper extends AsyncTask<Object, Integer, String> {
        private Activity _activity;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * result visible to the UI thread. It stays null when fewer than two parameters are given.
         */
        WebServiceTerminalLicenceResponse licenceResponse;

        public AsyncUpdateHelper(Activity activity) {
            _activity = activity;
        }

        @Override
        protected String doInBackground(Object... param) {

            String result = "";
            // Both positions must be present; execute(idx, null) still passes two entries, so the
            // refresh without a route gets here with a null route.
            if (param.length > 1) {
                // The boxed terminal index is turned into text and parsed back, e.g. Integer 12
                // becomes "12" and then 12.
                int tempIdx = Integer.parseInt(param[0].toString());
                String tempRoute = param[1] != null ?  param[1].toString() : null;

                WebService webService = new WebService(_activity);
                licenceResponse = webService.CheckLicence(tempIdx);

                // The licence counts as valid only when the response has no error and its message
                // equals the selected terminal index as text, e.g. "12" for terminal 12. Otherwise
                // result stays "" and onPostExecute shows the licence alert.
                if (!licenceResponse.isError() && licenceResponse.getMessage().equals(String.valueOf(_selectedConnectionSettingsValues.get_terminalIdx()))) {
                    result = webService.prepareDatabaseForTerminal(tempIdx, tempRoute);
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("makemachine", "onCancelled()");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The activity may be closing when the background work ends; any dialog or toast must
            // be skipped then.
            if (_activity == null || _activity.isFinishing()) {
                return;
            }
            if (pbUdbWorking != null && pbUdbWorking.isShowing()) {
                pbUdbWorking.dismiss();
            }

            // A server result such as "MANDATORY_CHECKtext" is shown as a toast reading "text",
            // and no download starts.
            if (result.startsWith("MANDATORY_CHECK")) {
                Toast.makeText(_activity, result.replace("MANDATORY_CHECK", ""), Toast.LENGTH_LONG).show();
            } else {

                // The same licence comparison as in the background; a failed licence left result
                // as "", which reaches the else branch and its alert.
                if (licenceResponse.getMessage().equals(String.valueOf(_selectedConnectionSettingsValues.get_terminalIdx()))) {

                    String _webProtocol = _selectedConnectionSettingsValues.is_secureConnection() ? "HTTPS://" : "HTTP://";
                    String _webDomain = (_selectedConnectionSettingsValues.get_webServiceDomain() != null ? _selectedConnectionSettingsValues.get_webServiceDomain() : "") + "/";
                    String _webPath = (_selectedConnectionSettingsValues.get_webServicePath() != null ? _selectedConnectionSettingsValues.get_webServicePath() : "") + "/";

                    boolean _passwordProtectedAccess = _selectedConnectionSettingsValues.is_accessWithPassword();

                    String _webUser = _selectedConnectionSettingsValues.get_userName();

                    _webProtocol = _webDomain.toUpperCase().startsWith("HTTP") ? "" : _webProtocol;
                    String url = _webProtocol + _webDomain + _webPath + "transfer/" + (_passwordProtectedAccess ? _webUser + "/" : "") + _activity.getPackageName() + '/' + result;

                    // The download target is <external
                    // storage>/Android/data/<package>/databases/<settingName>.db, and the backup
                    // is the same name with "_old" before ".db".
                    String destFile = Environment.getExternalStorageDirectory() + "/Android/data/" + _activity.getPackageName() + "/databases/" + _selectedConnectionSettingsValues.get_settingName() + ".db";
                    String backupFile = Environment.getExternalStorageDirectory() + "/Android/data/" + _activity.getPackageName() + "/databases/" + _selectedConnectionSettingsValues.get_settingName() + "_old.db";
                    try {
                        File currDb = new File(destFile);
                        File backupDb = new File(backupFile);

                        // The current file is copied over any older backup before the download;
                        // when no current file exists, no backup is made. A copy failure only
                        // shows a toast, and the download still starts.
                        if (currDb.exists()) {
                            try (FileChannel src = new FileInputStream(currDb).getChannel();
                                 FileChannel dst = new FileOutputStream(backupDb).getChannel()) {
                                dst.transferFrom(src, 0, src.size());
                            }
                        }
                    } catch (Exception exNapaka) {
                        Toast.makeText(_activity, getString(R.string.update_db_backup_failure), Toast.LENGTH_LONG).show();
                    }

                    // start download of DB to the device..
                    ServerFileDownloader task = new ServerFileDownloader(_activity, destFile, backupFile, false);
                    // ServerFileDownloader receives both the target and backup paths; this full
                    // refresh passes false as the last argument, where the customer debt refresh
                    // passes true.
                    task.execute(url);
                }
                else {
                    licenceResponseAlertBuilder(licenceResponse);
                }
            }
        }

        /**
         * Two cases: an error response shows the server's message under the "failed to check
         * license" title; otherwise the message, which did not match the terminal index, is
         * appended to the "not licensed" text.
         */
        private void licenceResponseAlertBuilder(WebServiceTerminalLicenceResponse licenceResponse){
            if (licenceResponse.isError()) {
                // licence check failed
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity)
                        .setNeutralButton(getString(R.string.ok), null)
                        .setTitle(getString(R.string.update_db_failed_to_check_license))
                        .setMessage(licenceResponse.getMessage());
                alertBuilder.setIcon(R.drawable.baseline_warning_black_36);
                alertBuilder.show();
            }else{
                String message = getApplicationContext().getString(R.string.update_db_license_terminal_not_licensed) + (licenceResponse.getMessage());
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity)
                        .setNeutralButton(getString(R.string.ok), null)
                        .setTitle(getApplicationContext().getString(R.string.update_db_license_check_failed))
                        .setMessage(message);
                alertBuilder.setIcon(R.drawable.baseline_warning_black_36);
                alertBuilder.show();
            }
        }
    }

    /**
     * Works like AsyncUpdateHelper but asks the server for customer debt data and downloads it
     * into a fixed file named UpdateCustomerDebtDatabase.db, whichever connection is selected.
     */
    public class AsyncUpdateCustomerDebtHelper extends AsyncTask<Object, Integer, String> {
        private Activity _activity;
        WebServiceTerminalLicenceResponse licenceResponse;

        public AsyncUpdateCustomerDebtHelper(Activity activity) {
            _activity = activity;
        }

        @Override
        protected String doInBackground(Object... param) {

            String result = "";
            // Requires two parameters just like the full refresh; getCustomerDebtUpdate passes a
            // null route as the second.
            if (param.length > 1) {
                int tempIdx = Integer.parseInt(param[0].toString());
                String tempRoute = param[1] != null ?  param[1].toString() : null;

                WebService webService = new WebService(_activity);
                licenceResponse = webService.CheckLicence(tempIdx);

                // Same licence rule as the full refresh: no error, and the message must equal the
                // selected terminal index as text.
                if (!licenceResponse.isError() && licenceResponse.getMessage().equals(String.valueOf(_selectedConnectionSettingsValues.get_terminalIdx()))) {
                    result = webService.updateCustomerDebt(tempIdx, tempRoute);
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("makemachine", "onCancelled()");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (_activity.isFinishing()) {
                return;
            }
            // Dismissed without first checking whether it is showing, unlike AsyncUpdateHelper.
            if (pbUdbWorking != null) {
                pbUdbWorking.dismiss();
            }

            if (result.startsWith("MANDATORY_CHECK")) {
                Toast.makeText(_activity, result.replace("MANDATORY_CHECK", ""), Toast.LENGTH_LONG).show();
            } else {

                if (licenceResponse.getMessage().equals(String.valueOf(_selectedConnectionSettingsValues.get_terminalIdx()))) {

                    String _webProtocol = _selectedConnectionSettingsValues.is_secureConnection() ? "HTTPS://" : "HTTP://";
                    String _webDomain = (_selectedConnectionSettingsValues.get_webServiceDomain() != null ? _selectedConnectionSettingsValues.get_webServiceDomain() : "") + "/";
                    String _webPath = (_selectedConnectionSettingsValues.get_webServicePath() != null ? _selectedConnectionSettingsValues.get_webServicePath() : "") + "/";

                    boolean _passwordProtectedAccess = _selectedConnectionSettingsValues.is_accessWithPassword();

                    String _webUser = _selectedConnectionSettingsValues.get_userName();

                    _webProtocol = _webDomain.toUpperCase().startsWith("HTTP") ? "" : _webProtocol;
                    String url = _webProtocol + _webDomain + _webPath + "transfer/" + (_passwordProtectedAccess ? _webUser + "/" : "") + _activity.getPackageName() + '/' + result;

                    // One file name shared by all connections, so each debt refresh overwrites the
                    // same file and the same backup.
                    String destFile = Environment.getExternalStorageDirectory() + "/Android/data/" + _activity.getPackageName() + "/databases/UpdateCustomerDebtDatabase.db";
                    String backupFile = Environment.getExternalStorageDirectory() + "/Android/data/" + _activity.getPackageName() + "/databases/UpdateCustomerDebtDatabase_old.db";

                    try {
                        File currDb = new File(destFile);
                        File backupDb = new File(backupFile);

                        if (currDb.exists()) {
                            try (FileChannel src = new FileInputStream(currDb).getChannel();
                                 FileChannel dst = new FileOutputStream(backupDb).getChannel()) {
                                dst.transferFrom(src, 0, src.size());
                            }
                        }
                    } catch (Exception exNapaka) {
                        Toast.makeText(_activity, getString(R.string.update_db_backup_failure), Toast.LENGTH_LONG).show();
                    }

                    // start download of DB to the device..
                    ServerFileDownloader task = new ServerFileDownloader(_activity, destFile, backupFile, true);
                    // true as the last argument is the one difference from the full refresh's
                    // download call.
                    task.execute(url);
                }
                else {
                    licenceResponseAlertBuilder(licenceResponse);
                }
            }
        }

        private void licenceResponseAlertBuilder(WebServiceTerminalLicenceResponse licenceResponse){
            if (licenceResponse.isError()) {
                // licence check failed
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity)
                        .setNeutralButton(getString(R.string.ok), null)
                        .setTitle(getString(R.string.update_db_failed_to_check_license))
                        .setMessage(licenceResponse.getMessage());
                alertBuilder.setIcon(R.drawable.baseline_warning_black_36);
                alertBuilder.show();
            }else{
                String message = getApplicationContext().getString(R.string.update_db_license_terminal_not_licensed) + (licenceResponse.getMessage());
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity)
                        .setNeutralButton(getString(R.string.ok), null)
                        .setTitle(getApplicationContext().getString(R.string.update_db_license_check_failed))
                        .setMessage(message);
                alertBuilder.setIcon(R.drawable.baseline_warning_black_36);
                alertBuilder.show();
            }
        }
    }

    /**
     * Fetches the terminal's routes as an ordered map from route key to name, showing its own
     * non-cancelable dialog while it runs; null signals that the fetch failed.
     */
    public class AsyncGetRoutesHelper extends AsyncTask<Integer, Integer, LinkedHashMap<String, String>> {
        private Activity _activity;
        ProgressDialog pdRoutWorking;

        public AsyncGetRoutesHelper(Activity activity) {
            _activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created in onPreExecute, which AsyncTask runs on the UI thread before
            // doInBackground, so the dialog can be shown here.
            pdRoutWorking = new ProgressDialog(_activity);
            pdRoutWorking.setMessage(getString(R.string.update_db_getting_routes));
            pdRoutWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdRoutWorking.setCancelable(false);
            pdRoutWorking.setCanceledOnTouchOutside(false);

            pdRoutWorking.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Integer progr = progress[0] * 2;
        }

        /**
         * On cancellation the own dialog is closed and an error toast replaces the route list;
         * pbUdbWorking is not dismissed on this path.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (pdRoutWorking != null && pdRoutWorking.isShowing()) {
                pdRoutWorking.dismiss();
            }
            Toast.makeText(_activity, getString(R.string.update_db_getting_routes_error), Toast.LENGTH_LONG).show();
            Log.i("WebService", "PREKLICAN");
        }

        @Override
        protected LinkedHashMap<String, String> doInBackground(Integer... params) {

            LinkedHashMap<String, String> result = null;
            if (params.length > 0) {

                // The boxed terminal index is turned into text and parsed back to an int for the
                // web service call.
                int tempIdx = Integer.parseInt(params[0].toString());

                // poslji preko web servisa
                WebService webService = new WebService(_activity);
                result = webService.getAllRoutesForTerminal(tempIdx);
            }
            return result;
        }

        // This code is executed in the UI thread after the work is complete.
        @Override
        protected void onPostExecute(LinkedHashMap<String, String> routesMap) {
            super.onPostExecute(routesMap);

            if (_activity.isFinishing()) {
                return;
            }
            if (pbUdbWorking != null) {
                pbUdbWorking.dismiss();
            }

            if (routesMap == null) {
                Toast.makeText(_activity,
                        getString(R.string.update_db_getting_routes_check_connection_error),
                        Toast.LENGTH_LONG).show();
            }

            if (pdRoutWorking != null && pdRoutWorking.isShowing()) {
                pdRoutWorking.dismiss();
            }

       }
    }

    /**
     * Fetches the server's current time for the terminal and warns when the device clock differs
     * from it by more than 30 minutes, or when no time could be obtained.
     */
    public class AsyncGetServerTime extends AsyncTask<Integer, Integer, ServerTime> {
        private Activity _activity;
        WebServiceTerminalLicenceResponse licenceResponse;

        public AsyncGetServerTime(Activity activity) {
            _activity = activity;
        }

        @Override
        protected ServerTime doInBackground(Integer... param) {

            // Starts as an empty ServerTime so a call without parameters still returns an object;
            // with a parameter, the web service's result replaces it and may be null.
            ServerTime result = new ServerTime();
            if (param.length > 0) {
                int terminalIdx = Integer.parseInt(param[0].toString());

                WebService webService = new WebService(_activity);
                result = webService.getServerTimeInMiliseconds(terminalIdx);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("makemachine", "onCancelled()");
        }

        @Override
        protected void onPostExecute(ServerTime serverTime) {
            super.onPostExecute(serverTime);

            if (_activity.isFinishing()) {
                return;
            }
            if (pbUdbWorking != null) {
                pbUdbWorking.dismiss();
            }

            // The check below allows 1000*60*30 = 1,800,000 ms; e.g. a device at 12:00 and a
            // server at 12:20 differ by 1,200,000 ms and pass, while 12:45 differs by 2,700,000 ms
            // and warns.
            Long androidTicks = System.currentTimeMillis();

            // warn when device and server time differ by more than 30 minutes
            if (serverTime == null || (Math.abs(androidTicks - serverTime.get_miliseconds()) > (1000 * 60 * 30))) {
                timeSettingsMessageBuilder(serverTime, androidTicks);
            }
        }

        /**
         * With a server time, the message shows server and device times formatted with
         * IFC.DATE_TIME_MASK_UI, and its button opens the system date settings through
         * Settings.ACTION_DATE_SETTINGS. With no server time, only an error dialog with an OK
         * button is shown.
         */
        public void timeSettingsMessageBuilder(ServerTime serverTime, Long androidTicks) {
            if (serverTime != null) {
                String message = MessageFormat.format(getString(R.string.update_db_activity_change_time_warning_message), IFC.DATE_TIME_MASK_UI.format(serverTime.get_miliseconds()), IFC.DATE_TIME_MASK_UI.format(new Date(androidTicks)));

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity)
                        .setTitle(R.string.update_db_activity_change_time_warning_title)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.update_db_activity_change_time_warning_change), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                startActivity(intent);
                            }
                        });
                alertBuilder.setIcon(R.drawable.baseline_warning_black_36);
                alertBuilder.show();
            } else {
                String message = getString(R.string.update_db_activity_change_time_error_message);

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity)
                        .setTitle(getString(R.string.update_db_activity_change_time_error_message_title))
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                alertBuilder.setIcon(R.drawable.baseline_warning_black_36);
                alertBuilder.show();
            }
        }
    }

    /**
     * Runs on a tap of the route-less refresh item, behind the same checks as the route refresh:
     * the package name, a selected connection, no open documents and no unsent customer contacts.
     */
    Runnable getDatabaseUpdate = new Runnable() {
        public void run() {

            String packageName = mActivity.getPackageName();
            if (packageName == null || packageName.isEmpty())
                return;

            if (_selectedConnectionSettingsValues == null)
                return;

            if (checkDocumentsStatus()) {
                DbComm db = new DbComm(mActivity);

                int numberOfUnsentCustomerContacts = db.getCustomerContact().getNumberOfUnsentCustomerContacts();
                if (numberOfUnsentCustomerContacts > 0) {
                    checkUnsentCustomerContacts();
                } else {
                    // remove the preferences
                    CommonFunctions.PreferencesPutString(getApplicationContext(), "selected_route", null);
                    CommonFunctions.PreferencesPutString(getApplicationContext(), "selected_route_name", null);

                    // The spinner goes up before execute, since AsyncUpdateHelper.onPostExecute
                    // dismisses it when it finishes.
                    if (pbUdbWorking != null)
                        pbUdbWorking.show();

                    _asyncWebService = new AsyncUpdateHelper(mActivity);
                    // The explicit null keeps two parameters, so doInBackground passes the check
                    // on param.length and prepares the database with a null route.
                    _asyncWebService.execute(_selectedConnectionSettingsValues.get_terminalIdx(), null);
                }
            }
        }
    };

    /**
     * Runs on a tap of the customer debt item; unlike the other two refreshes it skips the
     * document and customer contact checks and starts the task as soon as a connection is
     * selected.
     */
    Runnable getCustomerDebtUpdate = new Runnable() {
        public void run() {

            String packageName = mActivity.getPackageName();
            if (packageName == null || packageName.isEmpty())
                return;

            if (_selectedConnectionSettingsValues == null)
                return;

            if (pbUdbWorking != null)
                pbUdbWorking.show();

            AsyncUpdateCustomerDebtHelper _asyncGetCustomerDebt = new AsyncUpdateCustomerDebtHelper(mActivity);
            // The null route is passed so doInBackground still receives the two parameters it
            // requires.
            _asyncGetCustomerDebt.execute(_selectedConnectionSettingsValues.get_terminalIdx(), null);
        }
    };

}
