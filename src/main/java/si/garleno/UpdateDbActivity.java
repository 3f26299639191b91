/*
 * Downloads a fresh copy of the terminal's local database from a web service, for one route or
 * with no route, and shows an update page from the same server in a WebView, from which an app
 * package can be downloaded and installed. The activity only reads the terminal index from the
 * launching intent into a static field and hosts a retained fragment, which holds the rest of the
 * logic. Button clicks start background tasks: route loading fills the spinner, and the update
 * task checks the licence, asks the server to prepare a database, then backs up the current file
 * and downloads the new one. Any unsent documents in the local database block both database and
 * package downloads. Route refreshes and route updates also compare the device clock with the
 * server time.
 */
package si.garleno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.kobjects.base64.Base64;

import si.garleno.database.DbComm;
import si.garleno.database.WebService;
import si.garleno.domain.ServerTime;
import si.garleno.domain.WebServiceTerminalLicenceResponse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.ServerFileDownloader;

public class UpdateDbActivity extends AppCompatActivity{
    /**
     * Shared by the fragment and its background tasks as the licence index sent to the server.
     * Because it is static, it outlives the activity instance and keeps an earlier launch's value
     * when a later intent carries no extras.
     */
    public static int terminalIdx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_db);
		ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.setDisplayHomeAsUpEnabled(true);

		// Bundle.getInt returns 0 when the key is absent, so an intent with extras but no index
		// sets terminalIdx to 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
            terminalIdx = bundle.getInt("TERMINALIDX");
		}

		// On recreation the fragment manager restores the retained fragment by itself, so adding
		// another one here would stack a second copy under the same tag.
		if (savedInstanceState == null) {
			Fragment fragment = new PlaceholderFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "UPDATE_DB").commit();
		}
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.update_db, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button behaves like Back and reports the event as consumed. Every other item goes
		// to the default handling.
		switch (item.getItemId()) {
		
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Fragment holding the database and application update controls.
	 */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The spinner labels and allRoutes are filled in the same order, so a spinner position is
         * also an index into allRoutes.
         */
        Spinner spnRoutes;
        ProgressDialog pbUdbWorking;
        Button btnUpdate;
        Button btnRefreshRoutes;
        Button btnUdbUpdateNoRoute;
        WebView wwDownload;
        AlertDialog.Builder alrt;
        /**
         * Route codes only, in server order. It is rebuilt on each route fetch and is null until
         * the first fetch completes.
         */
        LinkedList<String> allRoutes;
        /**
         * Holds the most recently started update task, which is replaced on each update click.
         */
        protected AsyncUpdateDbHelper _asyncWebService;
        protected Boolean _flagCancelled;
        String fileName;
        /**
         * Set only by AsyncGetRoutesHelper: true after a non-null route map arrives, false after a
         * failed fetch. It decides whether an update click runs the update or reloads routes
         * first.
         */
        boolean routeFound;
        private long fileId = -1l;
        /**
         * Replaced in onActivityCreated by a scheme that already ends in "://", so it can be put
         * directly in front of the domain.
         */
        String _webAccessProtocol = "HTTP";
        String _webDomain = "";
        boolean _secureWebAccess = false;
        boolean _passwordProtectedAccess = false;
        private String _webUser;
        private String _webPass;
        private Long serverTime = -1l;
        /**
         * Tracks whether onComplete is registered on the application context, so it is
         * unregistered at most once. Android throws IllegalArgumentException when a receiver that
         * is not registered is unregistered.
         */
        private boolean receiverRegistered = false;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            // With the instance retained, onCreateView still runs again after rotation and
            // rebuilds every view, while plain fields such as routeFound and allRoutes keep their
            // values.
            super.onCreate(savedInstanceState);
            // Prevent the view from reload on Configuration change (eg. SCREEN Rotation)
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The spinner starts with an empty adapter and stays empty until AsyncGetRoutesHelper
            // delivers a route list.
            View rootView = inflater.inflate(R.layout.fragment_update_db, container, false);

            btnUpdate = (Button) rootView.findViewById(R.id.btnUdbUpdate);
            spnRoutes = (Spinner) rootView.findViewById(R.id.spnUdbRoutes);
            spnRoutes.setAdapter(new ArrayAdapter<String>(rootView.getContext(), R.layout.lv_search_routes, new ArrayList<>()));
            btnRefreshRoutes = (Button) rootView.findViewById(R.id.btnUdbRefreshRoutes);
            // The dialog cannot be dismissed by the user. AsyncUpdateDbHelper.onPostExecute closes
            // it when an update finishes.
            pbUdbWorking = new ProgressDialog(rootView.getContext());
            pbUdbWorking.setMessage(getString(R.string.update_db_updating_progress_bar));
            pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pbUdbWorking.setCancelable(false);
            pbUdbWorking.setCanceledOnTouchOutside(false);
            alrt = new AlertDialog.Builder(getActivity());
            btnUdbUpdateNoRoute = (Button) rootView.findViewById(R.id.btnUdbUpdateNoRoute);
            wwDownload = (WebView) rootView.findViewById(R.id.fragment_update_db_wwDownload);

            // Has to run after the buttons and spinner are looked up, because it hides them
            // through these fields.
            manageUpdatePermissions(rootView);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            btnUpdate.setOnClickListener(onUpdateClick);
            btnRefreshRoutes.setOnClickListener(onRefreshRoutesClick);
            btnUdbUpdateNoRoute.setOnClickListener(onUpdateNoRouteClick);

            // While no routes are loaded, the update button stays disabled and a route fetch
            // starts automatically. The fetch is skipped when update type 3 has hidden the button,
            // because that mode never uses routes.
            if (!routeFound) {
                btnUpdate.setEnabled(false);

                if (btnUpdate.getVisibility() != View.GONE) {
                    btnRefreshRoutes.performClick();
                }
            }
            // Passing true also clears disk-cached files, so the update page is fetched from the
            // server again.
            wwDownload.clearCache(true);

            CommonFunctions cf = new CommonFunctions();
            // Both the scheme and _secureWebAccess come from the same preference key. One is read
            // through CommonFunctions and the other straight from the default shared preferences.
            _webAccessProtocol = cf.PreferencesGetCheckBoxState(getActivity(), "secure_webservice_access", false) ? "HTTPS://" : "HTTP://";
            _secureWebAccess = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("secure_webservice_access", false);
            _webDomain = cf.PreferencesGetString(getActivity(), "web_service_domain", "");
            _webUser = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("web_service_user", "");
            _webPass = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("web_service_pass", "");
            _passwordProtectedAccess = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("password_protected_access", false);

            String wsDir = _webAccessProtocol + _webDomain + "/" + cf.PreferencesGetString(getActivity(), "web_service_path", "");

            if (!wsDir.endsWith("/"))
                wsDir = wsDir + "/";
            // Filled only in secure mode. The initial load sends these headers in secure mode and
            // null otherwise.
            HashMap<String, String> authHeaders = new HashMap<>();

            if (_secureWebAccess) {
                // Headers given to loadUrl apply only to that one request, so in secure mode each
                // link followed in the page is loaded again with the Authorization header.
                // Returning true tells the WebView that the navigation has been handled here.
                wwDownload.setWebViewClient(new SSLTolerantWebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        HashMap<String, String> extraHeaders = new HashMap<>();
                        // HTTP Basic credentials: "user:pass" is turned into bytes with the
                        // platform default charset and then Base64-encoded.
                        extraHeaders.put("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes()));
                        view.loadUrl(url, extraHeaders);
                        return true;
                    }
                });
                authHeaders.put("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes()));
            } else
                wwDownload.setWebViewClient(new WebViewClient());

            wwDownload.loadUrl(wsDir + "transfer/" + (_passwordProtectedAccess ? _webUser : "") + "/" + getActivity().getPackageName() + "/updates/" + "updates.aspx", _secureWebAccess ? authHeaders : null);
            wwDownload.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Any download the page starts is dropped unless no unsent documents exist.
                    // The check shows its own dialogs when it refuses.
                    if (checkDocumentsStatus())
                    {
                        String fileUrl = Uri.parse(url).toString();
                        // A fixed file name in the public Downloads folder, so each package
                        // download targets the same path.
                        String fileDestination = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "MOBOS.APK";
                        ServerFileDownloader downloader = new ServerFileDownloader(getActivity(), fileDestination, null, false);
                        downloader.execute(fileUrl);

                        // Registered on the application context right after the download starts.
                        // onComplete waits for this action and reads the downloaded path from its
                        // FILE_NAME extra.
                        getActivity().getApplicationContext().registerReceiver(onComplete, new IntentFilter("si.GARLENO.FileDownloadedSuccessfuly"));
                        receiverRegistered = true;
                    }
                }
            });
        }
        
        @Override
        public void onDestroy() {
            // The fragment may already be detached, in which case getActivity returns null, so the
            // receiver is only unregistered while an activity is still attached.
            if (receiverRegistered && getActivity() != null) {
                getActivity().getApplicationContext().unregisterReceiver(onComplete);
                receiverRegistered = false;
            }
            super.onDestroy();
        }

        /**
         * Hands SSL errors to the default WebViewClient handling. In this class it serves as the
         * base of the secure-mode client that adds the Authorization header.
         */
        public class SSLTolerantWebViewClient extends WebViewClient {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        }

        /**
         * Loads every followed link inside the same WebView instead of passing it to another app.
         */
        private class MyClient extends WebViewClient {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);

                return true;
            }
        }

        /**
         * Pages whose title lacks the expected marker text are stopped and replaced with a local
         * error page built from three string resources. Once a page with the marker loads, link
         * handling switches to MyClient.
         */
        private class MyChromeClient extends WebChromeClient {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);

                if (!title.contains("MOBOS UPDATE")) {
                    webView.stopLoading();
                    webView.clearFormData();
                    if (getActivity() != null)
                        webView.loadData(String.format("%s%s%s", getActivity().getString(R.string.update_db_error_root_html), getActivity().getString(R.string.update_db_error_page), getActivity().getString(R.string.update_db_error_end_html)), "text/html", "");
                } else
                    webView.setWebViewClient(new MyClient());
            }
        }

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiverRegistered = false;
                context.getApplicationContext().unregisterReceiver(onComplete);

                try {
                    Bundle extras = intent.getExtras();
                    String strDownloadedFileName = "";
                    if (extras != null)
                        strDownloadedFileName = extras.getString("FILE_NAME");
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.parse("file://" + strDownloadedFileName), "application/vnd.android.package-archive");

                    // Required because the install screen is started in a new task.
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(install);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };

        /**
         * Expects the parameters (licence index, route code or null). The licence response is kept
         * in a field so onPostExecute can choose between download, message and alert.
         */
        public class AsyncUpdateDbHelper extends AsyncTask<Object, Integer, String> {
            private Activity _activity;
            WebServiceTerminalLicenceResponse licenceResponse;

            public AsyncUpdateDbHelper(Activity activity) {
                _activity = activity;
            }

            @Override
            protected String doInBackground(Object... params){
                if (!isAdded())
                    return "";

                String databaseLinkReceived = "";
                // With fewer than two parameters, no server call is made, the result is "" and
                // licenceResponse stays null.
                if (params.length > 1) {
                    int licenceIdx = Integer.parseInt(params[0].toString());
                    String routeSifra = null;
                    if (params[1] != null)
                        routeSifra = params[1].toString();

                    WebService ws = new WebService(_activity);
                    licenceResponse = ws.CheckLicence(licenceIdx);
                    // The licence counts as valid only when the response has no error and its
                    // message equals terminalIdx in decimal form, for example "12" for 12. Only
                    // then is the server asked to prepare a database, and its reply is used as the
                    // download path.
                    if (!licenceResponse.isError() && licenceResponse.getMessage().equals(String.valueOf(terminalIdx)))
                        databaseLinkReceived = ws.prepareDatabaseForTerminal(licenceIdx, routeSifra);
                }

                return databaseLinkReceived;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                Log.i("makemachine", "onCancelled()");
            }

            @Override
            protected void onPostExecute(String result) { // In UI
                super.onPostExecute(result);
                if (!isAdded())
                    return;

                if (pbUdbWorking != null)
                    pbUdbWorking.dismiss();
                // A result that starts with this marker carries a message instead of a file path.
                // The marker is removed and the rest is shown, so "MANDATORY_CHECKx" shows "x".
                if (result.startsWith("MANDATORY_CHECK")) {
                    Toast.makeText(_activity, result.replace("MANDATORY_CHECK", ""), Toast.LENGTH_LONG).show();
                } else {
                    // The licence test is repeated here because a rejected licence also arrives as
                    // an empty result. Those cases go to the alert builder instead.
                    if (licenceResponse.getMessage().equals(String.valueOf(terminalIdx))) {
                        // prepare download url
                        String webAccessProtocol = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("secure_webservice_access", false) ? "HTTPS://" : "HTTP://";
                        String webDomain = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("web_service_domain", "") + "/";
                        String webPath = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("web_service_path", "") + "/";
                        boolean passwordProtectedAccess = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("password_protected_access", false);
                        String downloadUrl = webAccessProtocol + webDomain + webPath + "transfer/" + (passwordProtectedAccess ? _webUser + "/" : "") + _activity.getPackageName() + '/' + result;
                        String fileDestination = Environment.getExternalStorageDirectory() + File.separator + "/Android/data/" + _activity.getPackageName() + "/databases/mobos.db";
                        String fileDestinationOld = Environment.getExternalStorageDirectory() + File.separator + "/Android/data/" + _activity.getPackageName() + "/databases/mobos_old.db";

                        // Before the download, the current database is copied to the backup name,
                        // and an older backup is overwritten because FileOutputStream truncates
                        // the file. A failed copy only shows a toast, and the download still goes
                        // ahead.
                        try {
                            // create BACKUP
                            File currentDB = new File(fileDestination);
                            File backupDB = new File(fileDestinationOld);

                            if (currentDB.exists()) {
                                // try-with-resources closes both channels even when the copy
                                // fails. transferFrom copies src.size() bytes starting at position
                                // 0.
                                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                                    dst.transferFrom(src, 0, src.size());
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(_activity, getString(R.string.update_db_backup_failure), Toast.LENGTH_LONG).show();
                        }

                        // Receives both the target and the backup path along with the download
                        // URL.
                        ServerFileDownloader sfd = new ServerFileDownloader(_activity, fileDestination, fileDestinationOld, false);
                        sfd.execute(downloadUrl);
                    } else
                        licenceReposnseAlertBuilder(licenceResponse);
                }
            }

            /**
             * Errors from the licence check and licences that do not match this terminal get
             * different titles and texts. In both cases the server message is appended to the
             * text, and the OK button only closes the dialog.
             */
            public void licenceReposnseAlertBuilder(WebServiceTerminalLicenceResponse msg) {
                if (msg.isError()) {
                    String alertMessage = getString(R.string.update_db_failed_to_check_license) + msg.getMessage();

                    AlertDialog.Builder adb = new AlertDialog.Builder(_activity).setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) { }
                            }).setTitle(getString(R.string.update_db_license_check_error)).setMessage(alertMessage);

                    adb.setIcon(R.drawable.ic_warning);
                    adb.show();
                } else {
                    String alertMessage = getActivity().getString(R.string.update_db_license_terminal_not_licensed) + msg.getMessage();
                    AlertDialog.Builder adb = new AlertDialog.Builder(_activity).setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setTitle(getActivity().getString(R.string.update_db_license_check_failed)).setMessage(alertMessage);
                    adb.setIcon(R.drawable.ic_warning);
                    adb.show();
                }
            }
        }

        /**
         * Shows a blocking progress dialog, fetches a map from route code to route name for the
         * terminal, and puts the result into allRoutes and the spinner.
         */
        public class AsyncGetRoutesHelper extends AsyncTask<Integer, Integer, LinkedHashMap<String, String>> {
            private Activity _activity;
            ProgressDialog pdRoutWorking;

            public AsyncGetRoutesHelper(Activity activity) {
                _activity = activity;
            }

            @Override
            protected void onPreExecute() // In UI
            {
                super.onPreExecute();
                pdRoutWorking = new ProgressDialog(_activity);

                pdRoutWorking.setMessage(getString(R.string.update_db_getting_routes));
                pdRoutWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdRoutWorking.setCancelable(false);
                pdRoutWorking.setCanceledOnTouchOutside(false);
                pdRoutWorking.show();
            }

            @Override
            protected LinkedHashMap<String, String> doInBackground(Integer... terminalIdx) // In background process
            {
                // A detached fragment or a missing index gives null, which onPostExecute reports
                // as a connection error.
                if (!isAdded() || terminalIdx.length <= 0)
                    return null;

                // Only the first argument is used, as the licence index.
                int licenceIdx = Integer.parseInt(terminalIdx[0].toString());
                return new WebService(_activity).getAllRoutesForTerminal(licenceIdx);
            }

            @Override
            protected void onProgressUpdate(Integer... values) // Publishing results in background process
            {
                int progressBar = values[0].intValue() * 2;
            }

            /**
             * AsyncTask calls this instead of onPostExecute after a cancel, so the dialog is
             * closed here as well.
             */
            @Override
            protected void onCancelled() {
                super.onCancelled();
                pdRoutWorking.dismiss();
                Toast.makeText(_activity, getString(R.string.update_db_getting_routes_error), Toast.LENGTH_LONG).show();
                Log.i("WebService", "PREKLICAN");
            }

            @Override
            protected void onPostExecute(LinkedHashMap<String, String> routeList) { // In UI
                super.onPostExecute(routeList);
                if (!isAdded())
                    return;

                // A fresh list replaces the old one on every fetch, including failed ones, so
                // after a failure both allRoutes and the spinner are empty.
                allRoutes = new LinkedList<String>();
                LinkedList<String> allRouteNames = new LinkedList<String>();
                if (routeList == null) {
                    routeFound = false;
                    Toast.makeText(_activity, getString(R.string.update_db_getting_routes_check_connection_error), Toast.LENGTH_LONG).show();
                } else {
                    // The map iterates in insertion order. Entry "R1" -> "North" gives code "R1"
                    // at index i in allRoutes and label "R1: North" at position i in the spinner.
                    allRoutes.addAll(routeList.keySet());
                    for (Map.Entry<String, String> entry : routeList.entrySet())
                        allRouteNames.add(entry.getKey() + ": " + entry.getValue());

                    routeFound = true;
                    // The update button is enabled only here. A failed fetch leaves it in its
                    // earlier state.
                    btnUpdate.setEnabled(true);
                }

                ArrayAdapter<String> routes = new ArrayAdapter<String>(_activity, R.layout.lv_search_routes, allRouteNames);
                spnRoutes.setAdapter(routes);

                if (pdRoutWorking != null)
                    pdRoutWorking.dismiss();
            }
        }

        /**
         * Blocks the screen with a progress dialog while the mandatory package version is
         * requested. Its onPostExecute only closes the dialog.
         */
        public class AsyncGetMandatoryApkVersionHelper extends AsyncTask<String, Integer, String> {
            ProgressDialog pdRoutWorking;
            private Activity _activity;

            public AsyncGetMandatoryApkVersionHelper(Activity activity) {
                _activity = activity;
            }

            @Override
            protected void onPreExecute() // In UI
            {
                super.onPreExecute();
                pdRoutWorking = new ProgressDialog(_activity);

                pdRoutWorking.setMessage(getString(R.string.update_db_checking_apk_version));
                pdRoutWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdRoutWorking.setCancelable(false);
                pdRoutWorking.setCanceledOnTouchOutside(false);
                pdRoutWorking.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // Needs at least one string argument, although the server call uses none of them.
                if (!isAdded() || params == null || params.length <= 0)
                    return null;

                return new WebService(_activity).GetMandatoryApkVersion();
            }

            @Override
            protected void onProgressUpdate(Integer... values) // Publishing results in background process
            {
                int progressBar = values[0].intValue() * 2;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                pdRoutWorking.dismiss();
                Toast.makeText(_activity, getString(R.string.update_db_checking_apk_version_error), Toast.LENGTH_LONG).show();
                Log.i("WebService", "PREKLICAN MANDATORY CHECK");
            }

            @Override
            protected void onPostExecute(String mandatory) { // In UI
                super.onPostExecute(mandatory);
                if (!isAdded())
                    return;

                if (pdRoutWorking != null)
                    pdRoutWorking.dismiss();
            }
        }

        /**
         * Fetches the server time for the terminal and warns when the device clock differs by more
         * than 30 minutes.
         */
        public class AsyncGetServerTime extends AsyncTask<Integer, Integer, ServerTime> {
            private Activity _activity;
            WebServiceTerminalLicenceResponse licenceResponse;

            public AsyncGetServerTime(Activity activity) {
                _activity = activity;
            }

            @Override
            protected ServerTime doInBackground(Integer... params) {
                // When the fragment is detached or no index is given, an empty ServerTime is
                // returned instead of null. The web service itself may return null, which
                // onPostExecute treats as an error.
                ServerTime st = new ServerTime();
                if (isAdded() && params.length > 0) {
                    int licenceIdx = Integer.parseInt(params[0].toString());

                    WebService ws = new WebService(_activity);
                    st = ws.getServerTimeInMiliseconds(licenceIdx);
                }

                return st;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                Log.i("makemachine", "onCancelled()");
            }

            @Override
            protected void onPostExecute(ServerTime st) { // In UI
                super.onPostExecute(st);
                if (!isAdded())
                    return;

                long deviceMiliseconds = System.currentTimeMillis();
                // 30 min × 60 s × 1000 ms = 1,800,000 ms. A device at 10:00:00 and a server at
                // 10:31:00 differ by 1,860,000 ms, which exceeds the limit and triggers the
                // warning.
                int diff = 1800000; // 30minutes

                if (st == null || (Math.abs(deviceMiliseconds - st.get_miliseconds()) > diff)) {
                    timeSettingsMessageBuilder(st, deviceMiliseconds);
                }
            }

            /**
             * With a server time, both times are formatted into the warning and a button opens the
             * system date settings. A null server time shows an error dialog whose OK button only
             * closes it.
             */
            public void timeSettingsMessageBuilder(ServerTime server_time, Long device_miliseconds) {
                if (server_time != null) {
                    String message = MessageFormat.format(getString(R.string.update_db_activity_change_time_warning_message), IFC.DATE_TIME_MASK_UI.format(server_time.get_miliseconds()), IFC.DATE_TIME_MASK_UI.format(new Date(device_miliseconds)));
                    AlertDialog.Builder adb = new AlertDialog.Builder(_activity)
                            .setTitle(R.string.update_db_activity_change_time_warning_title)
                            .setMessage(message)
                            .setPositiveButton(getString(R.string.update_db_activity_change_time_warning_change), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                                }
                            });
                    adb.setIcon(R.drawable.ic_warning);
                    adb.show();
                } else {
                    String message = getString(R.string.update_db_activity_change_time_error_message);
                    AlertDialog.Builder adb = new AlertDialog.Builder(_activity)
                            .setTitle(getString(R.string.update_db_activity_change_time_error_message_title))
                            .setMessage(message)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    adb.setIcon(R.drawable.ic_warning);
                    adb.show();
                }
            }
        }

        /**
         * Checks unsent documents first, then whether routes are loaded. Without routes it starts
         * a reload and asks the user to choose a route. Otherwise it saves the selected route and
         * label to preferences and starts the update. The server time check runs after every
         * click, even when documents block the update.
         */
        public View.OnClickListener onUpdateClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkDocumentsStatus()) {
                    if (!routeFound) {
                        fillSpinnerWithRoutes();
                        CharSequence ok_msg = getString(R.string.update_db_choose_route_before_update);
                        Toast.makeText(view.getContext(), ok_msg, Toast.LENGTH_LONG).show();
                    } else {
                        // A spinner with no selection gives a null route, so the update then runs
                        // as a no-route update.
                        String route = (spnRoutes.getSelectedItemPosition() == Spinner.INVALID_POSITION)
                                ? null : allRoutes.get(spnRoutes.getSelectedItemPosition());
                        String routedisplay = (spnRoutes.getSelectedItemPosition() == Spinner.INVALID_POSITION)
                                ? null : spnRoutes.getSelectedItem().toString();
                        new CommonFunctions().PreferencesPutString(getActivity(), "selected_route", route);
                        new CommonFunctions().PreferencesPutString(getActivity(), "selected_route_name", routedisplay);
                        pbUdbWorking.show();
                        _asyncWebService = new AsyncUpdateDbHelper(getActivity());
                        _asyncWebService.execute(terminalIdx, route);
                    }
                }

                getServerTime();
            }
        };

        /**
         * Runs the update with no route after the unsent-documents check. It clears only the
         * stored route code, leaves the stored route name, and does not check the server time.
         */
        public View.OnClickListener onUpdateNoRouteClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String activityPackage = getActivity().getPackageName();

                if (activityPackage != null && !activityPackage.isEmpty()) {
                    if (checkDocumentsStatus()) {
                        new CommonFunctions().PreferencesPutString(getActivity(), "selected_route", null);
                        pbUdbWorking.show();
                        _asyncWebService = new AsyncUpdateDbHelper(getActivity());
                        _asyncWebService.execute(terminalIdx, null);
                    }
                }
            }
        };

        /**
         * Returns true only when the unsent-documents query returns a non-null, empty list. A
         * non-empty list shows a dialog that can list the documents and returns false at once
         * without waiting for the user. A null list means the check failed: an error dialog is
         * shown and false is returned.
         */
        public boolean checkDocumentsStatus() {
            DbComm db = new DbComm(getActivity());
            List<String> headPositionsText = null;
            headPositionsText = db.getAllUnsentHeadsHumanReadable_v2(null, getActivity(), null);

            if (headPositionsText != null && headPositionsText.size() != 0) {
                // Captured in a final variable so the nested click listener can use the list.
                final List<String> displayHeadPositionsText = headPositionsText;
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.attention)).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(getString(R.string.update_db_show_open_documents), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The second dialog is opened only while the fragment is still attached,
                        // because it needs the activity as its context.
                        if (getActivity() != null) {
                            try {
                                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                                adb.setTitle(getString(R.string.update_db_unsent_documents));
                                adb.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                adb.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.documents_list, displayHeadPositionsText), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Nothing
                                    }
                                });

                                adb.show();
                            } catch (Exception ex) {
                                Log.e(getString(R.string.error), ex.getMessage());
                            }
                        }

                    }
                }).setMessage(getString(R.string.update_db_unsent_documents_preventing_update_message)).show();
            } else {
                if (headPositionsText != null)
                    return true;

                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error)).setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setMessage(getString(R.string.update_db_unable_to_check_unsent_documents)).show();
                return false;
            }

            return false;
        }

        /**
         * Reloading routes also repeats the clock check against the server.
         */
        public View.OnClickListener onRefreshRoutesClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillSpinnerWithRoutes();
                getServerTime();
            }
        };

        /**
         * Hides controls according to the stored update type. 1, and any other number, keeps both
         * update paths. 2 hides the no-route controls. 3 hides the route controls. One specific
         * package name always forces and stores type 3. A stored value that is not a number makes
         * parseInt throw.
         */
        private void manageUpdatePermissions(View rootView) {
            String activityPackage = getActivity().getPackageName();
            if (activityPackage != null && !activityPackage.isEmpty())
                if (activityPackage.equals("si.GARLENO.AssetManagement"))
                    new CommonFunctions().PreferencesPutString(getActivity(), "db_update_type", "3");

            // The default label sits next to case 1, so unknown numbers behave like type 1.
            switch (Integer.parseInt(new CommonFunctions().PreferencesGetString(getActivity(), "db_update_type", "1"))) {
                default:
                case 1:
                    // Nothing
                    break;
                case 2:
                    // Update route
                    rootView.findViewById(R.id.fragment_update_db_tvUpdateNoRoute).setVisibility(View.GONE);
                    rootView.findViewById(R.id.fragment_update_db_tvUpdateNoRouteHint).setVisibility(View.GONE);
                    btnUdbUpdateNoRoute.setVisibility(View.GONE);
                    break;
                case 3:
                    // Full update
                    rootView.findViewById(R.id.fragment_update_db_tvUpdateRoute).setVisibility(View.GONE);
                    rootView.findViewById(R.id.fragment_update_db_tvUpdateRouteHint).setVisibility(View.GONE);
                    rootView.findViewById(R.id.fragment_update_db_rlUpdateRoute).setVisibility(View.GONE);
                    rootView.findViewById(R.id.fragment_update_db_verticalLine).setVisibility(View.GONE);

                    btnRefreshRoutes.setVisibility(View.GONE);
                    btnUpdate.setVisibility(View.GONE);
                    spnRoutes.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Starts the clock check without waiting. The task reports a mismatch by itself.
         */
        private void getServerTime() {
            new AsyncGetServerTime(getActivity()).execute(terminalIdx);
        }

        /**
         * Looks in the same external databases folder that the update downloads into, under the
         * given file name.
         */
        private boolean isFileExists(String fileName) {
            File file = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "/Android/data/" + getActivity().getPackageName() + "/databases" + java.io.File.separator + fileName);

            return file.exists();
        }

        /**
         * Deletes the named file from that folder and returns File.delete's result, which is false
         * when the file is missing.
         */
        private boolean deleteFile(String fileName) {
            File file = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "/Android/data/" + getActivity().getPackageName() + "/databases" + java.io.File.separator + fileName);

            return file.delete();
        }

        /**
         * Each call starts a new route fetch, which shows its own progress dialog.
         */
        private void fillSpinnerWithRoutes() {
            AsyncGetRoutesHelper routesHelper = new AsyncGetRoutesHelper(getActivity());
            routesHelper.execute(terminalIdx);
        }

        /**
         * After confirmation, deletes the file at the path DbComm reports. The success toast
         * appears when the file was already absent or was deleted. A null path or a failed delete
         * shows nothing.
         */
        private void deleteDatabase() {
            new AlertDialog
                    .Builder(getActivity())
                    .setTitle(getString(R.string.update_db_delete_database_title))
                    .setMessage(getString(R.string.update_db_delete_database_message))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String dbPath = DbComm.getDatabasePath(getActivity());

                            if (dbPath != null) {
                                File dbFile = new File(dbPath);


                                if (!dbFile.exists() || dbFile.delete())
                                    Toast.makeText(getActivity(), getString(R.string.update_db_delete_database_success_message), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }
}
