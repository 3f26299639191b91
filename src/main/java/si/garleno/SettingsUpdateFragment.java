/*
 * Lets the user pick a saved connection profile and download a fresh database for it from a web
 * service, either the whole database or one limited to a route. Profiles are read as JSON strings
 * from preferences, sorted by id and shown in a spinner. Picking one copies its values into
 * individual preference keys and sets which update buttons are visible. Before either update
 * starts, checkDocumentsStatus must find no unsent documents. AsyncUpdateDbHelper then checks the
 * terminal licence in the background, backs up the current .db file on the UI thread and hands a
 * built URL to ServerFileDownloader. AsyncGetRoutesHelper fills the route spinner and sets
 * isRouteSelected, which the route update depends on, and AsyncGetServerTime warns when the device
 * clock is off.
 */
package si.garleno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import si.garleno.database.DbComm;
import si.garleno.database.WebService;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.ServerTime;
import si.garleno.domain.WebServiceTerminalLicenceResponse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.ServerFileDownloader;

/**
 * The inner task classes are non-static, so they read and write this fragment's fields directly:
 * the selected profile, allRoutes, isRouteSelected, _webUser and the progress dialog.
 */
public class SettingsUpdateFragment extends Fragment{

    //region START DECLARATIONS

    private RelativeLayout rl2ndEmptyRow, rl3rdEmptyRow, rlUpdate;
    /**
     * The route-update row, the plain-update row and the two spacer rows are shown or hidden
     * together by showHideUpdateView, according to the selected profile's refresh type.
     */
    private LinearLayout llUpdateWithRoute;
    private Button btnRefreshData, btnRefreshDataWithRoute, btnUpdatePrintingApp, btnRefreshRoutes;
    private Spinner spnConnectionSettings;
    private Spinner spnRoutes;
    private TextView tvPrintingVersion;
    private String _refreshType;
    /**
     * Progress dialog for the database update. It is built once in onCreateView, shown by both
     * update paths just before the task starts, and dismissed only in
     * AsyncUpdateDbHelper.onPostExecute.
     */
    private ProgressDialog pbUdbWorking;
    /**
     * Stays null until the connections spinner reports a selection. Both update buttons and
     * refreshRoutes do nothing while it is null.
     */
    private ConnectionSettingsValues _selectedConnectionSettingsValues;
    /**
     * Null until getConnectionSettingsList finds a saved set. After that it is reused, being
     * cleared and refilled on each load.
     */
    private List<ConnectionSettingsValues> _connectionSettingsList;
    /**
     * _webUser becomes a path segment in the download URL when the profile requires password
     * access.
     */
    private String _webUser, _webPass;

    /**
     * Holds the most recently started update task. Each update click replaces it with a new
     * instance.
     */
    protected AsyncUpdateDbHelper _asyncWebService;
    /**
     * Set true whenever a route fetch returns a map, even an empty one, and false when it returns
     * null. onUpdateWithRouteClick refuses to run a route update while it is false.
     */
    private boolean isRouteSelected;
    /**
     * Route ids (the map keys) in the same order as the labels in spnRoutes, so a spinner position
     * indexes straight into this list.
     */
    private LinkedList<String> allRoutes;

    //endregion END DECLARATIONS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_settings_update, container, false);

        llUpdateWithRoute = (LinearLayout)v.findViewById(R.id.settings_update_rl_update_with_route);
        rlUpdate = (RelativeLayout)v.findViewById(R.id.settings_update_rl_update);
        rl2ndEmptyRow = (RelativeLayout)v.findViewById(R.id.settings_update_rl_empty_2nd);
        rl3rdEmptyRow = (RelativeLayout)v.findViewById(R.id.settings_update_rl_empty_3rd);
        btnRefreshRoutes = (Button)v.findViewById(R.id.settings_update_btn_refresh_routes);
        btnRefreshDataWithRoute = (Button)v.findViewById(R.id.settings_update_btn_update_with_routes);
        btnRefreshData = (Button)v.findViewById(R.id.settings_update_btn_update);
        btnUpdatePrintingApp = (Button)v.findViewById(R.id.settings_update_btn_printing_update);
        tvPrintingVersion = (TextView)v.findViewById(R.id.settings_update_tv_printing_app_update_version);
        spnRoutes = (Spinner)v.findViewById(R.id.settings_update_spn_routes);
        spnConnectionSettings = (Spinner)v.findViewById(R.id.settings_update_spn_connection_settings);

        // The dialog cannot be cancelled by back or by an outside touch, which blocks further
        // clicks while an update runs.
        pbUdbWorking = new ProgressDialog(v.getContext());
        pbUdbWorking.setMessage(getString(R.string.update_db_updating_progress_bar));
        pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pbUdbWorking.setCancelable(false);
        pbUdbWorking.setCanceledOnTouchOutside(false);

        btnRefreshRoutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRoutes();
            }
        });

        btnRefreshDataWithRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no profile selected, the click is ignored. The handler needs the terminal
                // index and connection data from the profile.
                if (_selectedConnectionSettingsValues != null)
                    onUpdateWithRouteClick();
            }
        });

        btnRefreshData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the route-update button.
                if (_selectedConnectionSettingsValues != null)
                    onUpdateClick();
            }
        });

        btnUpdatePrintingApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        spnRoutes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Spinner reports its initial selection once an adapter is set, so filling it in
        // refreshConnectionSettingsList also runs this handler for the first profile.
        spnConnectionSettings.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's items are the ConnectionSettingsValues objects themselves, so the
                // selected item can be cast back to a profile.
                _selectedConnectionSettingsValues = (ConnectionSettingsValues) spnConnectionSettings.getSelectedItem();
                _webUser = _selectedConnectionSettingsValues.get_userName();
                _webPass = _selectedConnectionSettingsValues.get_userPassword();
                // The visible buttons are updated first, so the layout matches the new profile's
                // refresh type before its values are persisted.
                showHideUpdateView();

                if (_selectedConnectionSettingsValues != null) {
                    // The database file name is the profile's setting name plus ".db". For
                    // example, setting "Main" gives "Main.db". updateConnectionPreferences writes
                    // the same key again along with the other fields.
                    CommonFunctions.PreferencesPutString(getActivity(), "selected_database", _selectedConnectionSettingsValues.get_settingName() + ".db");
                    updateConnectionPreferences();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loading happens here rather than in onCreateView because the spinner and the activity
        // context are both ready by now.
        super.onActivityCreated(savedInstanceState);

        getConnectionSettingsList();
        // With no saved profiles the list stays null. The spinner is then left empty and no
        // preferences are written.
        if (_connectionSettingsList != null) {
            refreshConnectionSettingsList();

            // Preferences are written here only if a selection already exists. Otherwise the
            // spinner listener writes them when it fires.
            if (_selectedConnectionSettingsValues != null) {
                CommonFunctions.PreferencesPutString(getActivity(), "selected_database", _selectedConnectionSettingsValues.get_settingName() + ".db");
                updateConnectionPreferences();
            }
        }
        // Called even when nothing loaded, so that with no profile both update rows fall back to
        // visible.
        showHideUpdateView();
    }

    /**
     * Starts two independent background tasks: one reloads the route spinner and one compares
     * device and server clocks.
     */
    private void refreshRoutes(){
        if (_selectedConnectionSettingsValues != null) {
            fillSpinnerWithRoutes();
            getServerTime();
        }
    }
    private void onUpdateClick() {
        //region ON UPDATE

        String packageName = getActivity().getPackageName();
        // The update task is started only if the package name is non-empty and no unsent documents
        // exist. checkDocumentsStatus shows its own dialog when it returns false.
        if (packageName != null && !packageName.isEmpty())
        {
            if (checkDocumentsStatus()){

                pbUdbWorking.show();
                _asyncWebService = new AsyncUpdateDbHelper(getActivity());
                // The route argument is passed explicitly as null. doInBackground requires at
                // least two params, and a null route means the whole database is prepared.
                _asyncWebService.execute(_selectedConnectionSettingsValues.get_terminalIdx(), null);

            }
        }

        //endregion ON UPDATE
    }
    /**
     * Route update: with no routes loaded yet it fetches them and asks the user to choose.
     * Otherwise it stores the chosen route in preferences and starts the update filtered by that
     * route id.
     */
    private void onUpdateWithRouteClick() {
        if (checkDocumentsStatus()) {

            // isRouteSelected only records that routes were loaded. The route actually used is
            // whatever position spnRoutes currently holds.
            if (!isRouteSelected) {
                //region NO ROUTE SELECTED
                fillSpinnerWithRoutes();
                // A sound is played with the dialog. The fetch above runs in the background, so
                // the user can choose once the spinner fills.
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.update_db_choose_route_before_update))
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton(getString(R.string.cancel), null)
                        .setCancelable(false).show();
                //endregion
            } else {
                //region ROUTE SELECTED, UPDATING
                String selectedRouteId = spnRoutes.getSelectedItemPosition()==-1 ? null : allRoutes.get(spnRoutes.getSelectedItemPosition());
                String selectedRouteName = spnRoutes.getSelectedItemPosition()==-1 ? null : spnRoutes.getSelectedItem().toString();

                // The route is saved before the task starts, so these preferences hold the chosen
                // route even if the download later fails.
                new CommonFunctions().PreferencesPutString(getActivity(), "selected_route", selectedRouteId);
                new CommonFunctions().PreferencesPutString(getActivity(), "selected_route_name", selectedRouteName);

                // Same task as the plain update, but with the route id as the second parameter.
                pbUdbWorking.show();
                _asyncWebService = new AsyncUpdateDbHelper(getActivity());
                _asyncWebService.execute(_selectedConnectionSettingsValues.get_terminalIdx(), selectedRouteId);
                //endregion
            }
        }
        // The clock check runs after every route-update click, including when the unsent-documents
        // check blocked the update.
        getServerTime();
    }
    private void fillSpinnerWithRoutes(){
        // Callers must ensure a profile is selected, because its terminal index is read without a
        // null check.
        new AsyncGetRoutesHelper(getActivity()).execute(_selectedConnectionSettingsValues.get_terminalIdx());
    }
    /**
     * Clock check for the selected profile's terminal. Any warning dialog is shown from the task's
     * onPostExecute.
     */
    private void getServerTime(){

        new AsyncGetServerTime(getActivity()).execute(_selectedConnectionSettingsValues.get_terminalIdx());

    }
    /**
     * Maps the refresh type to visible rows: "NO_RESTRICTION" shows both updates, "WITH_ROUTES"
     * only the route update, "WITHOUT_ROUTES" only the whole update. Any other non-null value
     * leaves visibility as it was.
     */
    private void showHideUpdateView(){
        if (_selectedConnectionSettingsValues != null && _selectedConnectionSettingsValues.get_refreshType()!=null) {
            String type= _selectedConnectionSettingsValues.get_refreshType();
            if (type.equals("NO_RESTRICTION")){
                //both update btns visible
                rl2ndEmptyRow.setVisibility(View.VISIBLE);
                llUpdateWithRoute.setVisibility(View.VISIBLE);
                rl3rdEmptyRow.setVisibility(View.VISIBLE);
                rlUpdate.setVisibility(View.VISIBLE);
            }else if (type.equals("WITH_ROUTES"))
            {
                //only update with route btn visible
                rl2ndEmptyRow.setVisibility(View.VISIBLE);
                llUpdateWithRoute.setVisibility(View.VISIBLE);
                rl3rdEmptyRow.setVisibility(View.GONE);
                rlUpdate.setVisibility(View.GONE);
            }else if (type.equals("WITHOUT_ROUTES"))
            {
                //only whole update visible
                rl2ndEmptyRow.setVisibility(View.GONE);
                llUpdateWithRoute.setVisibility(View.GONE);
                rl3rdEmptyRow.setVisibility(View.VISIBLE);
                rlUpdate.setVisibility(View.VISIBLE);
            }

        }
        else {
            //both update btns visible
            rl2ndEmptyRow.setVisibility(View.VISIBLE);
            llUpdateWithRoute.setVisibility(View.VISIBLE);
            rl3rdEmptyRow.setVisibility(View.VISIBLE);
            rlUpdate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds _connectionSettingsList from the "connection_settings_list" string set. If the set
     * is absent, the list keeps its previous contents, or stays null on the first call.
     */
    public void getConnectionSettingsList() {
        Gson gson = new Gson();
        Set<String> savedConnections = new CommonFunctions().PreferencesGetStringSet(getActivity(), "connection_settings_list", null);

        if (savedConnections != null) {
            // The existing list is reused rather than replaced, so the list object keeps its
            // identity across reloads.
            if (_connectionSettingsList != null)
                _connectionSettingsList.clear();
            else
                _connectionSettingsList = new ArrayList<ConnectionSettingsValues>();

            // The iteration order of a string set is not meaningful, which is why
            // refreshConnectionSettingsList sorts afterwards.
            Iterator<String> itr = savedConnections.iterator();
            while (itr.hasNext()) {
                String json = itr.next();
                // Each stored string is one JSON-serialized ConnectionSettingsValues.
                ConnectionSettingsValues objConnectionSettingsValues = new Gson().fromJson(json, ConnectionSettingsValues.class);
                _connectionSettingsList.add(objConnectionSettingsValues);
            }

        }
    }

    /**
     * Copies each field of the selected profile into its own preference key. Numeric values such
     * as the timeout and the terminal index are stored as strings via String.valueOf.
     */
    private void updateConnectionPreferences() {
        if (_selectedConnectionSettingsValues!=null) {
            CommonFunctions.PreferencesPutBoolean(getActivity(), "secure_webservice_access", _selectedConnectionSettingsValues.is_secureConnection());
            CommonFunctions.PreferencesPutString(getActivity(), "web_service_domain", _selectedConnectionSettingsValues.get_webServiceDomain());
            CommonFunctions.PreferencesPutString(getActivity(), "web_service_path", _selectedConnectionSettingsValues.get_webServicePath());
            CommonFunctions.PreferencesPutString(getActivity(), "web_service_name", _selectedConnectionSettingsValues.get_webServiceName());
            CommonFunctions.PreferencesPutString(getActivity(), "web_service_timeout", String.valueOf(_selectedConnectionSettingsValues.get_webServiceTimeout()));
            CommonFunctions.PreferencesPutBoolean(getActivity(), "password_protected_access", _selectedConnectionSettingsValues.is_accessWithPassword());
            CommonFunctions.PreferencesPutString(getActivity(), "web_service_user", _selectedConnectionSettingsValues.get_userName());
            CommonFunctions.PreferencesPutString(getActivity(), "web_service_pass", _selectedConnectionSettingsValues.get_userPassword());
            CommonFunctions.PreferencesPutString(getActivity(), "terminalIdx", String.valueOf(_selectedConnectionSettingsValues.get_terminalIdx()));
            CommonFunctions.PreferencesPutString(getActivity(), "selected_database", _selectedConnectionSettingsValues.get_settingName() + ".db");
        }
    }

    /**
     * Sorts the list in place by settingId in ascending order, then binds it to the spinner. For
     * example, ids 3, 1, 2 become 1, 2, 3, so spinner position 0 is the profile with the lowest
     * id.
     */
    public void refreshConnectionSettingsList() {
        Collections.sort(_connectionSettingsList, new Comparator<ConnectionSettingsValues>() {
            @Override
            public int compare(ConnectionSettingsValues lhs, ConnectionSettingsValues rhs) {
                // Uses explicit comparisons, returning 1, -1 or 0, rather than subtraction, which
                // keeps the result correct for ids of any sign and size.
                return lhs.get_settingId() > rhs.get_settingId() ? 1 : (lhs.get_settingId() < rhs.get_settingId() ? -1 : 0);
            }
        });

        fillConnectionsSpinner(spnConnectionSettings, _connectionSettingsList);
    }

    /**
     * Binds the profile list to the spinner with centered text. It does nothing when the fragment
     * has no activity, since the adapter needs a context.
     */
    private void fillConnectionsSpinner(Spinner s, List<ConnectionSettingsValues> _connectionSettingsList) {
        if (getActivity()!=null) {
            // ArrayAdapter shows each item's toString() in android.R.id.text1. Both overrides only
            // re-center that text.
            ArrayAdapter<ConnectionSettingsValues> adapter = new ArrayAdapter<ConnectionSettingsValues>(getActivity(), android.R.layout.simple_spinner_item, _connectionSettingsList) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    return setCentered(v);
                }

                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    return setCentered(v);
                }
            };

            // The dropdown uses the platform dropdown item layout, while the closed spinner uses
            // simple_spinner_item.
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            s.setAdapter(adapter);
        }
    }

    /**
     * Both platform spinner layouts used here contain android.R.id.text1, so the lookup finds a
     * TextView for either view.
     */
    private View setCentered(View v) {
        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        return v;
    }

    /**
     * Returns true only when the unsent-document list is non-null and empty. A non-empty list
     * shows a warning with an option to view the documents, and null shows an error. Both return
     * false at once, since the dialogs do not block.
     */
    public boolean checkDocumentsStatus() {
        // Each entry is a human-readable line for one unsent document. Null signals that the check
        // itself failed.
        final List<String> allUnsentDocumentsString = new DbComm(getActivity()).getAllUnsentHeadsHumanReadable_v2(null, getActivity(), null);
        if (allUnsentDocumentsString != null){
            if (allUnsentDocumentsString.size() == 0)
                return true;
            else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.attention))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(getString(R.string.update_db_show_open_documents), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button can be pressed after the fragment has been
                                // detached, so the activity is re-checked before building the
                                // second dialog.
                                if (getActivity() != null) {
                                    try {
                                        final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                                        b.setTitle(getString(R.string.update_db_unsent_documents));
                                        b.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });
                                        // The unsent documents are listed through an ArrayAdapter
                                        // with the documents_list row layout. Tapping a row does
                                        // nothing.
                                        b.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.documents_list, allUnsentDocumentsString), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        b.show();
                                    } catch (Exception e) {
                                        // Any failure while building the list dialog is only
                                        // logged, so the button simply does nothing visible.
                                        Log.e(getString(R.string.error), e.getMessage());
                                    }
                                }
                            }
                        })
                        .setMessage(getString(R.string.update_db_unsent_documents_preventing_update_message))
                        .show();
                return false;
            }
        }
        else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.error))
                    .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setMessage(getString(R.string.update_db_unable_to_check_unsent_documents))
                    .show();
            return false;
        }
    }

    /**
     * Background database update. Its params are [terminal index, route id or null].
     * doInBackground checks the licence and asks the service to prepare a database, and
     * onPostExecute backs up the local file and starts the download.
     */
    public class AsyncUpdateDbHelper extends AsyncTask<Object, Integer, String> {

        private Activity _activity;

        public AsyncUpdateDbHelper(Activity activity) {
            this._activity = activity;
        }

        /**
         * Written in doInBackground and read in onPostExecute, which runs after it on the UI
         * thread.
         */
        WebServiceTerminalLicenceResponse licenceResponse;
        @Override
        protected String doInBackground(Object... params) {

            // An empty result is returned when the fragment is detached, when fewer than two
            // params arrive, or when the licence check fails.
            String downloadedDatabaseVersionName = "";

            if (isAdded()) {
                if (params.length > 1) {
                    // Parsing via toString accepts the terminal index whether it arrives as an
                    // Integer or a String.
                    Integer terminalIdx = Integer.parseInt(params[0].toString());
                    String routeId = params[1]==null ? null : params[1].toString();

                    WebService ws = new WebService(_activity);

                    licenceResponse = ws.CheckLicence(terminalIdx);

                    if (!licenceResponse.isError()){
                        // The licence counts as valid only when the response message equals the
                        // terminal index as text. For example, terminal 7 needs the message "7".
                        if (licenceResponse.getMessage().equals(String.valueOf(_selectedConnectionSettingsValues.get_terminalIdx()))) {
                            // Returns the name of the prepared database on the server, or a
                            // message prefixed with "MANDATORY_CHECK" that onPostExecute shows
                            // instead.
                            downloadedDatabaseVersionName = ws.prepareDatabaseForTerminal(terminalIdx, routeId);
                        }
                    }
                }
            }
            return downloadedDatabaseVersionName;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("makemachine", "onCancelled()");
        }
        @Override
        protected void onPostExecute(String dbLocation) {
            super.onPostExecute(dbLocation);

            if (isAdded()) {

                // The progress dialog is dismissed before any branch, so every outcome unblocks
                // the screen.
                if (pbUdbWorking != null)
                    pbUdbWorking.dismiss();

                // The marker prefix is stripped and the rest is shown as a long toast. No backup
                // or download happens in this case.
                if (dbLocation.startsWith("MANDATORY_CHECK")) {
                    Toast.makeText(_activity, dbLocation.replace("MANDATORY_CHECK", ""), Toast.LENGTH_LONG).show();
                } else {
                    // The same licence test as in doInBackground. When it passes, the result is
                    // treated as a database name to download.
                    if (licenceResponse.getMessage().equals(String.valueOf(_selectedConnectionSettingsValues.get_terminalIdx())))
                    {
                        // A null domain or path becomes an empty string, but the trailing slash is
                        // still appended.
                        String webServiceDomain = _selectedConnectionSettingsValues.get_webServiceDomain() != null ? _selectedConnectionSettingsValues.get_webServiceDomain() : "";
                        webServiceDomain += "/";

                        String webServicePath = _selectedConnectionSettingsValues.get_webServicePath() != null ? _selectedConnectionSettingsValues.get_webServicePath() : "";
                        webServicePath += "/";

                        String protocol = _selectedConnectionSettingsValues.is_secureConnection() ? "HTTPS://" : "HTTP://";

                        boolean isWebServiceUserPassProtected = _selectedConnectionSettingsValues.is_accessWithPassword();

                        String urlPath = protocol + webServiceDomain + webServicePath + "transfer/" + (isWebServiceUserPassProtected ? _webUser + "/" : "") + _activity.getPackageName() + "/" + dbLocation;

                        // The live database file of the selected profile under external storage.
                        // Its name matches the "selected_database" preference value.
                        String dbPath = Environment.getExternalStorageDirectory() + java.io.File.separator + "/Android/data/" + _activity.getPackageName() + "/databases/" + _selectedConnectionSettingsValues.get_settingName() + ".db";
                        // The backup sits next to the live file with "_old" added, for example
                        // "Main_old.db".
                        String dbCopyPath = Environment.getExternalStorageDirectory() + java.io.File.separator + "/Android/data/" + _activity.getPackageName() + "/databases/" + _selectedConnectionSettingsValues.get_settingName() + "_old.db";
                        try {
                            File oldSourceDb = new File(dbPath);
                            File oldDestinationDb = new File(dbCopyPath);

                            //create backup database
                            if (oldSourceDb.exists()) {
                                // The whole file is copied through channels. The nested finally
                                // blocks close the destination and then the source even if the
                                // transfer throws.
                                FileChannel src = new FileInputStream(oldSourceDb).getChannel();
                                try {
                                    FileChannel dst = new FileOutputStream(oldDestinationDb).getChannel();
                                    try {
                                        dst.transferFrom(src, 0, src.size());
                                    } finally {
                                        dst.close();
                                    }
                                } finally {
                                    src.close();
                                }
                            }
                        } catch (Exception e) {
                            // A failed backup only shows a toast. The download below still starts.
                            Toast.makeText(_activity, getString(R.string.update_db_backup_failure), Toast.LENGTH_LONG).show();
                        }

                        // The downloader receives both the live path and the backup path along
                        // with the URL.
                        new ServerFileDownloader(_activity, dbPath, dbCopyPath, false).execute(urlPath);
                    }
                    else{
                        // Reached when the licence message does not match the terminal, including
                        // when the check returned an error.
                        licenceReposnseAlertBuilder(licenceResponse);
                    }
                }
            }
        }
        
        /**
         * Builds the warning dialog for a failed licence check. An error response uses the "failed
         * to check" texts, and any other response uses the "not licensed" texts. The response
         * message is appended to the dialog text in both cases.
         */
        public void licenceReposnseAlertBuilder(WebServiceTerminalLicenceResponse res){
            if (res.isError()){
                String messageText1 = getString(R.string.update_db_failed_to_check_license);
                messageText1 += res.getMessage();
                AlertDialog.Builder builder1 = new AlertDialog.Builder(_activity)
                        .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setTitle(getString(R.string.update_db_license_check_error))
                        .setMessage(messageText1);
                builder1.setIcon(R.drawable.ic_warning);
                builder1.show();
            }
            else
            {
                String messageText2 = getActivity().getString(R.string.update_db_license_terminal_not_licensed);
                messageText2 += res.getMessage();
                AlertDialog.Builder builder2 = new AlertDialog.Builder(_activity)
                        .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setTitle(getActivity().getString(R.string.update_db_license_check_failed))
                        .setMessage(messageText2);
                builder2.setIcon(R.drawable.ic_warning);
                builder2.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * Fetches the server time for a terminal and compares it with the device clock after the task
     * finishes.
     */
    public class AsyncGetServerTime extends AsyncTask<Integer, Integer, ServerTime> {
        private Activity _activity;

        public AsyncGetServerTime(Activity activity) {
            this._activity = activity;
        }

        WebServiceTerminalLicenceResponse licenceResponse;
        @Override
        protected ServerTime doInBackground(Integer... params) {

            // A fresh ServerTime is returned when the fragment is detached or no terminal index
            // was given.
            ServerTime serverTimeResponse = new ServerTime();

            if (isAdded() && params.length > 0) {
                Integer terminalIdx = Integer.parseInt(params[0].toString());
                WebService ws = new WebService(_activity);

                serverTimeResponse = ws.getServerTimeInMiliseconds(terminalIdx);
            }
            return serverTimeResponse;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("makemachine", "onCancelled()");
        }
        @Override
        protected void onPostExecute(ServerTime serverTime) {
            super.onPostExecute(serverTime);
            if (isAdded()) {
                Long devicetime = System.currentTimeMillis();
                // The threshold is 30*60*1000 = 1,800,000 ms. For example, device 10:00 and server
                // 10:45 differ by 2,700,000 ms, which triggers the warning. A null response also
                // goes to the message builder.
                if (serverTime==null || (Math.abs(devicetime - serverTime.get_miliseconds()) > 30*60*1000) ){
                    timeSettingsMessageBuilder(serverTime, devicetime);
                }
            }
        }
        public void timeSettingsMessageBuilder(ServerTime serverTime, Long devicetime){
            // A null server time means the check could not be done, so only an error dialog with
            // OK is shown.
            if (serverTime==null)
            {
                final String messageText = getString(R.string.update_db_activity_change_time_error_message);

                AlertDialog.Builder alert=new AlertDialog.Builder(_activity)
                        .setTitle(getString(R.string.update_db_activity_change_time_error_message_title))
                        .setMessage(messageText)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });
                alert.setIcon(R.drawable.ic_warning);
                alert.show();
            }
            else
            {
                // Both the server time and the device time are formatted with
                // IFC.DATE_TIME_MASK_UI and placed into the warning text.
                final String messageText = MessageFormat.format(getString(R.string.update_db_activity_change_time_warning_message), IFC.DATE_TIME_MASK_UI.format(serverTime.get_miliseconds()), IFC.DATE_TIME_MASK_UI.format(new Date(devicetime)));
                AlertDialog.Builder alert=new AlertDialog.Builder(_activity)
                        .setTitle(R.string.update_db_activity_change_time_warning_title)
                        .setMessage(messageText)
                        .setPositiveButton(getString(R.string.update_db_activity_change_time_warning_change), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Opens the system date and time settings so the user can correct
                                // the clock.
                                startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                            }
                        });
                alert.setIcon(R.drawable.ic_warning);
                alert.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * Loads the routes for a terminal as an ordered id-to-name map, shows a progress dialog while
     * loading, and fills spnRoutes and allRoutes with the result.
     */
    public class AsyncGetRoutesHelper extends AsyncTask<Integer, Integer, LinkedHashMap<String, String>> {

        private Activity _activity;
        ProgressDialog pdRoutWorking;

        public AsyncGetRoutesHelper(Activity activity) {
            this._activity = activity;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created in onPreExecute, so it is built and shown on the UI thread before the
            // background work starts.
            pdRoutWorking = new ProgressDialog(_activity);
            pdRoutWorking.setMessage(getString(R.string.update_db_getting_routes));
            pdRoutWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdRoutWorking.setCancelable(false);
            pdRoutWorking.setCanceledOnTouchOutside(false);
            pdRoutWorking.show();

        }
        @Override
        protected LinkedHashMap<String, String> doInBackground(Integer... values) {

            // Stays null if the fragment is detached or no terminal index was given, and
            // onPostExecute then reports a connection problem.
            LinkedHashMap<String, String> allRoutes = null;

            if (isAdded()) {
                if (values.length > 0) {
                    Integer terminalIdx = Integer.parseInt(values[0].toString());

                    WebService ws = new WebService(_activity);
                    allRoutes = ws.getAllRoutesForTerminal(terminalIdx);
                }
            }
            return allRoutes;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            Integer progress =  (values[0])*2 ;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // When the task is cancelled, the dialog is closed and an error toast is shown, since
            // onPostExecute will not run.
            pdRoutWorking.dismiss();
            Toast.makeText(_activity, getString(R.string.update_db_getting_routes_error), Toast.LENGTH_LONG).show();
            Log.i("WebService", "PREKLICAN");
        }
        @Override
        protected void onPostExecute(LinkedHashMap<String, String> allRoutesLocal) {
            super.onPostExecute(allRoutesLocal);
            // A destroyed activity has already removed the dialog's window, and dismissing it
            // then throws.
            if (pdRoutWorking != null && !_activity.isDestroyed())
                pdRoutWorking.dismiss();
            // The spinner and the fields are updated only while the fragment is still attached.
            // The dialog above is handled regardless.
            if (isAdded()) {
                // allRoutes gets a new list on every fetch, so the ids always match the adapter
                // built below.
                allRoutes = new LinkedList<>();
                LinkedList<String> routeNames =  new LinkedList<>();

                if (allRoutesLocal == null) {
                    isRouteSelected = false;
                    Toast.makeText(_activity,
                            getString(R.string.update_db_getting_routes_check_connection_error), Toast.LENGTH_LONG).show();
                }else {
                    // Keys are added, then labels are built, both in the LinkedHashMap's insertion
                    // order, so index i in allRoutes matches spinner position i.
                    allRoutes.addAll(allRoutesLocal.keySet());
                    for (Map.Entry<String,String> entry : allRoutesLocal.entrySet()) {
                        // The spinner label is "id: name". For example, the entry ("12", "North")
                        // is shown as "12: North".
                        routeNames.add(entry.getKey() + ": " + entry.getValue());
                    }
                    // Set true even for an empty map, after which a route update would run with a
                    // null route id.
                    isRouteSelected = true;
                    btnRefreshDataWithRoute.setEnabled(true);
                }

                // The adapter is set even when routeNames is empty, which clears routes left over
                // from an earlier fetch.
                ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(_activity, R.layout.lv_search_routes, routeNames);
                spnRoutes.setAdapter(spinner_adapter);
            }
        }
    }

}
