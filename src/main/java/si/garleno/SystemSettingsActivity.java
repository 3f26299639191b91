/*
 * Presents system settings as one preference list, fills the Bluetooth printer choice from bonded
 * devices and, when a web service path is stored, loads the licensable terminals in the
 * background. onCreate reads whether to wait for Bluetooth, then onPostCreate stores the activity
 * in a static field and builds the screen while allowRefillTerminals is false, so binding the
 * summaries does not raise the reconnect notice. One shared change listener copies each value into
 * its summary and, when the chosen terminal changes, offers activation through a dialog that runs
 * WriteLicence. AsyncSendDocHelper checks the stored terminal's licence, fills the terminal list
 * and may prompt activation; a back press or a preference click cancels it.
 */
package si.garleno;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

import si.garleno.database.WebService;
import si.garleno.domain.Terminal;
import si.garleno.domain.WebServiceTerminalLicenceResponse;

/**
 * A PreferenceActivity that always uses the single-pane layout; the header and tablet checks below
 * always resolve to the simple screen.
 */
public class SystemSettingsActivity extends PreferenceActivity {
    /**
     * Determines whether to always show the simplified settings UI, where
     * settings are presented in a single list.
     */
    private static final boolean ALWAYS_SIMPLE_PREFS = true;
    /**
     * Static, so it is reset in onCreate; when true, setup polls the adapter for up to about two
     * seconds before reading bonded devices.
     */
    private static boolean waitForBluetooth = false;
    /**
     * Static reference to the latest instance, set in onPostCreate; the inflater, dialogs and
     * toasts of the inner classes use it as their context.
     */
    private static Activity _activity;
    ProgressBar pbStatus;
    TextView tvMessage;
    /**
     * Footer view holding pbStatus and tvMessage; it is inflated in setup, hidden at once and
     * shown only while terminals load.
     */
    View statusView;
    /**
     * Created only when a web service path is stored, so it stays null otherwise; onBackPressed
     * and onPreferenceTreeClick check for null before cancelling.
     */
    AsyncSendDocHelper asyncSendDocHelper;
    /**
     * Gates the reconnect toast in the shared listener; it is false while setup binds summaries,
     * because binding calls the listener directly with the stored value.
     */
    private static boolean allowRefillTerminals = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The flag is static, so it is cleared first to keep an earlier instance's value from
        // carrying over when this intent has no extras.
        waitForBluetooth = false;
        if (SystemSettingsActivity.this != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // getBoolean yields false when the "BluetoothOn" key is absent.
                waitForBluetooth = extras.getBoolean("BluetoothOn");
            }
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Must be set before setupSimplePreferencesScreen, which takes its layout inflater from
        // this static reference.
        SystemSettingsActivity._activity = this;
        // Keeps the connection-change toast quiet while the initial summaries are bound; it is
        // turned on again once setup returns.
        allowRefillTerminals = false;
        setupSimplePreferencesScreen();
        allowRefillTerminals = true;

    }

    /**
     * Shows the simplified settings UI if the device configuration dictates
     * that a simplified, single-pane UI should be shown.
     */
    @SuppressWarnings("deprecation")
    private void setupSimplePreferencesScreen() {
        // isSimplePreferences always returns true here, so this early return is never taken.
        if (!isSimplePreferences(this)) {
            return;
        }

        addPreferencesFromResource(R.xml.pref_system_settings);

        // The footer is inflated without a parent and attached as the list footer; it stays GONE
        // until the terminal load starts.
        LayoutInflater inflater = (LayoutInflater) SystemSettingsActivity._activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        statusView = inflater.inflate(R.layout.preference_footer, null);
        pbStatus = (ProgressBar) statusView.findViewById(R.id.custom_preference_layout_progress_bar);
        tvMessage = (TextView) statusView.findViewById(R.id.custom_preference_layout_progress_status);
        this.setListFooter(statusView);
        statusView.setVisibility(View.GONE);

        // add preferences
        bindPreferenceSummaryToValue(findPreference("web_service_path"));
        // Each bind call installs the shared listener and runs it once with the stored string, so
        // the summary shows the current value when the screen opens.
        bindPreferenceSummaryToValue(findPreference("web_service_domain"));
        bindPreferenceSummaryToValue(findPreference("web_service_name"));
        bindPreferenceSummaryToValue(findPreference("web_service_user"));
        bindPreferenceSummaryToValue(findPreference("web_service_timeout"));

        // Starts from a one-item placeholder with an empty value; it stays the only entry when
        // there is no adapter or no bonded device.
        ListPreference prLl = (ListPreference) findPreference("paired_devices");
        if (prLl != null) {

            CharSequence[] entries;
            CharSequence[] entryValues;

            entries= new CharSequence[1];
            entryValues= new CharSequence[1];

            entries[0] = "Ni modrozobih naprav";

            // An empty value means choosing the placeholder stores an empty string as the printer
            // address.
            entryValues[0] = "";
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                // wait until bluetooth is enabled, giving up after 2 seconds

                if (waitForBluetooth) {
                    // 200 polls of 10 ms each cap the wait at about 2000 ms; the loop exits as
                    // soon as the adapter reports enabled.
                    int i = 200;
                    // wait for bluetooth
                    try {
                        while (!mBluetoothAdapter.isEnabled() && i > 0) {
                            Thread.sleep(10);
                            i--;
                        }
                    } catch (InterruptedException e) {
                        // An interrupt only ends the wait early; the bonded devices are read
                        // regardless of the adapter's state.
                        e.printStackTrace();
                    }
                }
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                // Only the placeholder's label changes when Bluetooth is off; its value stays
                // empty.
                if (!mBluetoothAdapter.isEnabled()) {
                    entries[0] = "Vklopite Bluetooth";
                }
                // Bonded devices replace the placeholder entirely, for example two devices give
                // two-element arrays with names as labels and hardware addresses as stored values.
                if (pairedDevices != null && pairedDevices.size() > 0) {

                    // build the arrays of paired devices
                    entries = new CharSequence[pairedDevices.size()];
                    entryValues = new CharSequence[pairedDevices.size()];

                    int y = 0;

                    for (BluetoothDevice device : pairedDevices) {
                        entries[y] = device.getName();
                        entryValues [y] = device.getAddress();

                        y++;
                    }
                }
            }

            // set list preference entries
            prLl.setEntries(entries);
            prLl.setEntryValues(entryValues);
        }


        // Bound only after the entries are set, so the summary can find the saved address among
        // them; an address no longer bonded gives index -1 and a null summary.
        bindPreferenceSummaryToValue(findPreference("paired_devices"));

        bindPreferenceSummaryToValue(findPreference("printing_printer"));
        bindPreferenceSummaryToValue(findPreference("printing_code_page"));
        bindPreferenceSummaryToValue(findPreference("selected_route"));

        // An empty default means no web service is configured; the terminal load is then skipped
        // and terminalIdx remains disabled.
        String webServicePath = PreferenceManager.getDefaultSharedPreferences(this).getString("web_service_path", "");
        if (!webServicePath.equals("")) {
            asyncSendDocHelper = new AsyncSendDocHelper(this);
            // The string argument is ignored by doInBackground; terminalIdx is disabled right
            // after this and only onPostExecute can enable it again.
            asyncSendDocHelper.execute("");
        }

        // disabled - enabled only after loading from webservice
        findPreference("terminalIdx").setEnabled(false);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        // Headers are loaded only in multi-pane mode, which isSimplePreferences never allows here.
        if (!isSimplePreferences(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // The value must not be null; bindPreferenceSummaryToValue always passes a String,
            // defaulting to empty when nothing is stored.
            String stringValue = value.toString();

            // changed connection settings only take effect after reopening
            if (SystemSettingsActivity.allowRefillTerminals) {
                // Only these six connection keys raise the long toast, and only after setup, since
                // allowRefillTerminals is false during the initial binding.
                if ((preference != null)
                        && ((preference.getKey() != null)
                        && (preference.getKey().equals("secure_webservice_access")
                        || preference.getKey().equals("web_service_domain")
                        || preference.getKey().equals("web_service_path")
                        || preference.getKey().equals("web_service_name")
                        || preference.getKey().equals("web_service_user")
                        || preference.getKey().equals("web_service_pass"))
                )
                )
                Toast.makeText(SystemSettingsActivity._activity.getApplicationContext(),
                        getString(R.string.system_settings_connection_settings_changed_reopen) , Toast.LENGTH_LONG).show();
                    }

            // The summary becomes the label of the new value, for example entries A and B with
            // values 1 and 2 and a new value 2 give index 1 and the summary B; an unknown value
            // gives a null summary.
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                // Captured before the summary changes; at this point the new value is not yet
                // stored, so getEntry gives the previous label, and String.valueOf turns a missing
                // label into the text "null".
                String oldValue = String.valueOf(listPreference.getEntry());

                // Set the summary to reflect the new value.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

                // For the terminal list, a previous label that differs from the new one opens the
                // activation prompt, which is named by the summary just set.
                if (preference.getKey().equals("terminalIdx")) {
                    // a different terminal was chosen - offer activation
                    if ((!oldValue.equals("null") && oldValue != listPreference.getEntries()[index])) {
                        new Activation().ActivationAlert(listPreference.getSummary().toString(), listPreference);
                    }
                }
            } else if (preference != null) {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);


            }
            // Returning true lets the preference store the new value.
            return true;
        }
    };

    /**
     * Stateless helper that builds dialogs on the static activity reference; each use creates a
     * fresh instance.
     */
    public class Activation {

        /**
         * The positive button reads termPref's value when pressed, by which time the listener has
         * returned true and the new terminal id is stored, then passes it as an int to
         * WriteLicence.
         */
        public void ActivationAlert(String terminalName, final ListPreference termPref) {
            AlertDialog alertDialog = new AlertDialog.Builder(SystemSettingsActivity._activity)
                    .setTitle(getString(R.string.settings_activity_license_alert_title))
                    .setMessage(String.format(getString(R.string.settings_activity_license_alert_message), terminalName))
                    .setPositiveButton(getString(R.string.settings_activity_license_alert_positive_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored value must parse as an int; the terminal list stores
                            // terminal ids or "-1".
                            new WriteLicence().execute(Integer.parseInt(termPref.getValue()));
                        }
                    })
                    .setNegativeButton(getString(R.string.settings_activity_license_alert_negative_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // leave as it is, no change
                        }
                    })
                    .show();

            ((TextView) alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            alertDialog.show();

        }

        /**
         * Formats its message with the stored terminal id, not terminalName, because the caller
         * reaches this only when no matching name was found.
         */
        public void TerminalNotAvailable(String terminalName, ListPreference termPref) {
            AlertDialog alertDialog = new AlertDialog.Builder(SystemSettingsActivity._activity)
                    .setTitle(getString(R.string.settings_activity_license_alert_title))
                    .setMessage(String.format(getString(R.string.settings_activity_license_alert_message_not_available), termPref.getValue()))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // does nothing
                        }
                    })
                    .show();

            ((TextView) alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            alertDialog.show();
        }

    }

    /**
     * Sends the activation for one terminal id off the UI thread, then turns the response code
     * into a toast for errors or a dialog for every other outcome.
     */
    public class WriteLicence extends AsyncTask <Integer, Integer, WebServiceTerminalLicenceResponse> {

        /**
         * Saved from doInBackground so onPostExecute can append its message to the error toast.
         */
        private Exception exception;

        @Override
        protected WebServiceTerminalLicenceResponse doInBackground(Integer... params) {
            try {
                WebService webService = new WebService(SystemSettingsActivity.this.getApplicationContext());
                WebServiceTerminalLicenceResponse response = webService.WriteLicence(params[0]);

                return response;


            } catch (Exception e) {
                // Any failure, including from the web service constructor, becomes a null result
                // handled in onPostExecute.
                this.exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(WebServiceTerminalLicenceResponse response) {
            // A null result with no saved exception gives the error text with an empty suffix.
            if (response == null) {
                Toast.makeText(SystemSettingsActivity._activity.getBaseContext(), getString(R.string.settings_activity_license_error_activation_error) + (exception != null ? exception.getMessage() : ""), Toast.LENGTH_LONG).show();
                return;
            }

            Boolean error = response.isError();

            // Service-reported errors are both toasted and logged with the service message.
            if (error) {
                Toast.makeText(SystemSettingsActivity._activity.getBaseContext(), getString(R.string.settings_activity_license_error_activation_error) + response.getMessage(), Toast.LENGTH_LONG).show();
                Log.e("ACTIVATION ERROR", response.getMessage());
            } else {
                // Each code check overwrites message in turn; a code that matches none leaves an
                // empty message and the accept icon.
                String message = "";
                Boolean warning = false;

                if (response.getMessage().equals("NO_LIC_COUNTER")) {
                    message = getString(R.string.settings_activity_license_error_no_activation_counter);
                    warning = true;
                }

                if (response.getMessage().equals("NO_LIC_AVAILABLE")) {
                    message = getString(R.string.settings_activity_license_error_no_license_available);
                    warning = true;
                }

                if (response.getMessage().equals("LIC_COUNTER_ERROR")) {
                    message = getString(R.string.settings_activity_license_error_activation_counter_error);
                    warning = true;
                }

                if (response.getMessage().equals("ALREADY_PAIRED")) {
                    message = getString(R.string.settings_activity_license_error_terminal_already_paired);
                    warning = true;
                }

                if (response.getMessage().equals("PAIRED_TO_DIFF_DEVICEID")) {
                    message = getString(R.string.settings_activity_license_error_terminal_id_already_in_use);
                    warning = true;
                }

                // OK is the only recognised code that does not set the warning icon.
                if (response.getMessage().equals("OK")) {
                    message = getString(R.string.settings_activity_license_activation_successful);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(SystemSettingsActivity._activity)
                        .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // leave as it is, no change
                            }
                        })
                        .setTitle(getString(R.string.settings_activity_license_activation_response))
                        .setMessage(message);

                // The icon is the only visual difference between warning outcomes and success.
                if (warning) {
                    builder.setIcon(R.drawable.ic_warning);
                } else {
                    builder.setIcon(R.drawable.ic_action_accept);
                }

                builder.show();

            }  // end if
        }  // end onPostExecute
    }


    /**
     * doInBackground fetches the terminal list and, when a terminal is stored, its licence state,
     * folding all into one response; onPostExecute fills terminalIdx from that response's JSON.
     */
    public class AsyncSendDocHelper extends AsyncTask<String, Integer, WebServiceTerminalLicenceResponse > {
        /**
         * Shadows the outer static field; holds the activity passed to the constructor and is the
         * context for the toasts in onPostExecute.
         */
        private Activity _activity;

        public AsyncSendDocHelper(Activity a) {
            _activity = a;
        }

        @Override
        protected WebServiceTerminalLicenceResponse doInBackground(String... params) {
            try {
                SystemSettingsActivity.this.statusView.setVisibility(View.VISIBLE);
                WebService webService = null;

                SystemSettingsActivity.this.tvMessage.setText(getString(R.string.settings_activity_license_loading_terminals_text));

                webService = new WebService(SystemSettingsActivity.this.getApplicationContext());
                // The stored terminalIdx value is parsed as an int, with -1 meaning no terminal is
                // chosen; a null or non-numeric value throws and ends in the catch below.
                ListPreference termPref = (ListPreference)findPreference("terminalIdx");

                // Fetched before the licence check; the result is either JSON for a terminal list
                // or text beginning with "ERROR".
                String availableTerminals =  webService.getAvailableTerminals();
                if (Integer.parseInt(termPref.getValue()) != -1) {
                    WebServiceTerminalLicenceResponse terminalLicenceResponse = webService.CheckLicence(Integer.parseInt(termPref.getValue()));

                    // A licence error without a terminal list aborts to the catch; in every other
                    // case the freshly fetched list is attached to the licence response.
                    if (terminalLicenceResponse.isError() && terminalLicenceResponse.getAvailableTerminals() == null) {
                        throw new Exception(terminalLicenceResponse.getMessage());
                    } else {
                        terminalLicenceResponse.setAvailableTerminals(availableTerminals);
                    }
                    return  terminalLicenceResponse;
                } else {
                    // With no terminal chosen, a non-error response is built with the code
                    // TERMINAL_NOT_SELECTED, and the list is attached only when it does not begin
                    // with "ERROR".
                    WebServiceTerminalLicenceResponse response = new WebServiceTerminalLicenceResponse();
                    response.setError(false);
                    response.setMessage("TERMINAL_NOT_SELECTED");
                    // AVAILABLE TERMINALS
                    if (!availableTerminals.startsWith("ERROR")) {
                        response.setAvailableTerminals(availableTerminals);
                    } else {
                        response.setAvailableTerminals(null);
                    }
                    return response;
                }

            } catch (Exception ex) {
                // Any failure becomes an error response carrying the exception message, which
                // onPostExecute shows as a toast.
                Log.e("Napaka prid terminalov!", ex.getMessage());

                WebServiceTerminalLicenceResponse response = new WebServiceTerminalLicenceResponse();
                response.setError(true);
                response.setMessage(ex.getMessage());

                return response;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Integer percent = values[0] * 2;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // After cancel, AsyncTask calls this instead of onPostExecute, so the terminal list is
            // not filled for this screen.
            Log.i("WebService", "PREKLICAN");
        }

        @Override
        protected void onPostExecute(WebServiceTerminalLicenceResponse webServiceTerminalLicenceResponse) {
            super.onPostExecute(webServiceTerminalLicenceResponse);
            // The loading footer is hidden before the response is examined.
            SystemSettingsActivity.this.statusView.setVisibility(View.GONE);

            if (webServiceTerminalLicenceResponse != null)
                try {
                    // On error the message is toasted and the terminal choice stays disabled, as
                    // setup left it.
                    if (webServiceTerminalLicenceResponse.isError()) {
                        // ERROR => keep the terminal setting disabled

                        Toast.makeText(this._activity.getBaseContext(), webServiceTerminalLicenceResponse.getMessage(), Toast.LENGTH_LONG).show();

                        findPreference("terminalIdx").setEnabled(false);
                    } else {
                        // A null or empty terminal list also leaves terminalIdx disabled, since
                        // only the branch below enables it.
                        if (webServiceTerminalLicenceResponse.getAvailableTerminals() != null) {
                            if (!webServiceTerminalLicenceResponse.getAvailableTerminals().equals("")) {
                                findPreference("terminalIdx").setEnabled(true);
                                ListPreference termPref = (ListPreference) findPreference("terminalIdx");

                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<Terminal>>() {
                                }.getType();

                                // Gson reads the JSON array into Terminal objects; malformed JSON
                                // throws and is reported by the catch at the end of this method.
                                List<Terminal> mTerminals = gson.fromJson(webServiceTerminalLicenceResponse.getAvailableTerminals(), listType);

                                CharSequence[] entries;
                                CharSequence[] entryValues;
                                // A "-1" placeholder entry is added only when no terminal is
                                // stored; otherwise entryValues[0] stays null, which the next
                                // block uses as its test.
                                entries = new CharSequence[1];
                                entryValues = new CharSequence[1];
                                // no selected terminal
                                if (Integer.parseInt(termPref.getValue()) == -1) {
                                    entries[0] = this._activity.getString(R.string.settings_activity_no_selected_terminals_title);
                                    entryValues[0] = "-1";
                                }

                            // A null list leaves the one-element arrays from above as the entries.
                            if (mTerminals != null) {
                                // build the arrays of terminals
                                Integer newArrayInicialize = 0;

                                // The offset is 1 only when the placeholder exists, for example
                                // three terminals with none stored give arrays of four, the
                                // placeholder at 0 and the terminals at 1 to 3.
                                if (entryValues[0] != null) {
                                    newArrayInicialize = 1;
                                }

                                CharSequence[] newEntries = new CharSequence[mTerminals.size() + newArrayInicialize];
                                CharSequence[] newEntryValues = new CharSequence[mTerminals.size() + newArrayInicialize];

                                // if needed, keep the "no terminal selected" entry first
                                if (newArrayInicialize == 1) {
                                    newEntries[0] = entries[0];
                                    newEntryValues[0] = entryValues[0];
                                }

                                for (int y = 0 + newArrayInicialize; y < mTerminals.size() + newArrayInicialize; y++) {
                                    newEntries[y] = mTerminals.get(y - newArrayInicialize).getTerminalName();
                                    newEntryValues[y] = String.valueOf(mTerminals.get(y - newArrayInicialize).getTerminalId());
                                }

                                entries = newEntries;
                                entryValues = newEntryValues;
                            }


                            // set list preference entries
                                termPref.setEntries(entries);
                                termPref.setEntryValues(entryValues);
                                // Rebinding runs the shared listener with the stored id, so the
                                // summary now resolves against the new entries.
                                SystemSettingsActivity.this.bindPreferenceSummaryToValue(findPreference("terminalIdx"));
                            // NOT_PAIRED comes from the licence check of the stored terminal; its
                            // name is looked up among the fetched terminals to decide which dialog
                            // to show.
                            if (webServiceTerminalLicenceResponse.getMessage().equals("NOT_PAIRED")) {
                                // not paired => can be activated

                                String terminalName = "";
                                    if (mTerminals != null) {
                                        for (Terminal value : mTerminals) {
                                            // Ids are compared as strings because the preference
                                            // stores the id as text.
                                            if (termPref.getValue() != null && (String.valueOf(value.getTerminalId())).equals(termPref.getValue())) {
                                                terminalName = value.getTerminalName();
                                                break;
                                            }
                                        }

                                    }

                                    // selected terminal is not among the available ones
                                    if (termPref.getValue() != null && !termPref.getValue().equals("") && terminalName.equals("")) {
                                        // A stored id with no matching terminal shows the
                                        // not-available dialog; a match or an empty value goes to
                                        // the activation prompt.
                                        new SystemSettingsActivity.Activation().TerminalNotAvailable(terminalName, termPref);
                                    } else {
                                        new SystemSettingsActivity.Activation().ActivationAlert(terminalName, termPref);
                                    }
                            } else {
                                // already paired or terminal not selected => nothing to do
                                if (webServiceTerminalLicenceResponse.getMessage().equals("TERMINAL_NOT_SELECTED")) {

                                }
                            }


                        }
                    }
                }
                } catch(Exception ex) {
                    // Covers failures while parsing or filling the list, such as bad JSON or a
                    // non-numeric stored value.
                    Toast.makeText(this._activity, getString(R.string.settings_activity_terminal_lincense_async_error) + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
        }
    }

    @Override
    public boolean onIsMultiPane() {
       // Forces the single-pane layout regardless of screen size.
       return false;
    }

    /**
     * Helper method for detecting an extra-large screen; always reports a
     * regular screen.
     */
    private static boolean isXLargeTablet(Context context) {
        // Always false, so the layout never treats the device as an extra-large tablet.
        return false;
    }

    /**
     * Determines whether the simplified settings UI should be shown.
     */
    private static boolean isSimplePreferences(Context context) {
        // ALWAYS_SIMPLE_PREFS is true, so this is always true.
        return ALWAYS_SIMPLE_PREFS || !isXLargeTablet(context);
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary is updated to reflect the
     * value.
     */
    private void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(
                        preference.getContext())
                        .getString(preference.getKey(), ""));


    }

    @Override
    public void onBackPressed() {
        // Cancels an unfinished terminal load before leaving; cancel(true) also interrupts the
        // worker thread.
        if (asyncSendDocHelper != null) {
            if (asyncSendDocHelper.getStatus() == AsyncTask.Status.RUNNING) {
                asyncSendDocHelper.cancel(true);
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Any preference click cancels a running terminal load, after which onPostExecute is not
        // called and terminalIdx stays as it was.
        super.onPreferenceTreeClick(preferenceScreen, preference);

        if (asyncSendDocHelper != null) {
            if (asyncSendDocHelper.getStatus() == AsyncTask.Status.RUNNING) {
                asyncSendDocHelper.cancel(true);
            }
        }

        // Only nested screens shown as dialogs get the home-button handling below.
        if (preference != null)
            if (preference instanceof PreferenceScreen)
                if (((PreferenceScreen) preference).getDialog() != null)
                    initializeActionBar((PreferenceScreen) preference);

        // Returns false whatever the superclass call returned.
        return false;

    }

    /** Sets up the action bar for an {@link PreferenceScreen} */
    public void initializeActionBar(PreferenceScreen preferenceScreen) {
        // A nested PreferenceScreen shows as a dialog that consumes home clicks, so the dismiss
        // listener is attached to the widest container found around the home view.
        final Dialog dialog = preferenceScreen.getDialog();

        if (dialog != null) {
            // Apply custom home button area click listener to close the PreferenceScreen because PreferenceScreens are dialogs which swallow
            // events instead of passing to the activity
            View homeBtn = dialog.findViewById(android.R.id.home);

            if (homeBtn != null) {
                View.OnClickListener dismissDialogClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };

                // The listener goes on the LinearLayout holding the title when present, else on
                // the FrameLayout, else on the home view itself.
                ViewParent homeBtnContainer = homeBtn.getParent();

                // The home button is an ImageView inside a FrameLayout
                if (homeBtnContainer instanceof FrameLayout) {
                    ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();

                    if (containerParent instanceof LinearLayout) {
                        // This view also contains the title text, set the whole view as clickable
                        ((LinearLayout) containerParent).setOnClickListener(dismissDialogClickListener);
                    } else {
                        // Just set it on the home button
                        ((FrameLayout) homeBtnContainer).setOnClickListener(dismissDialogClickListener);
                    }
                } else {
                    // The 'If all else fails' default case
                    homeBtn.setOnClickListener(dismissDialogClickListener);
                }
            }
        }
    }

}
