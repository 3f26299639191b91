/*
 * Edits one saved web-service connection entry: domain, path, name, timeout, user, password, the
 * two access flags, refresh type, title and the paired terminal. Saved entries live as a set of
 * Gson JSON strings under "connection_settings_list". onActivityCreated loads them into
 * _connectionSettingsList and either picks the entry whose id matches
 * SELECTED_CONNECTION_SETTINGS_ID or starts a new one with the next free id. Each control handler
 * writes its own flat preference key, updates _connectionSettingsValues, and calls
 * addOrUpdateSettingsToList, which merges the entry into the list and rewrites the whole set. The
 * refresh button runs AsyncGetTerminals to fill the terminal spinner; picking a terminal opens a
 * confirmation, and WriteLicence stores the terminal id only when the service answers "OK".
 * onCreateView must run before onActivityCreated, because the latter writes into the views bound
 * there.
 */
package si.garleno;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import si.garleno.database.WebService;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.KeyValuePair;
import si.garleno.domain.Terminal;
import si.garleno.domain.WebServiceTerminalLicenceResponse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.MultiInput;

public class SettingsEditConnectionFragment extends Fragment {

    /**
     * Holds the most recent terminal-fetch task. Each refresh click starts a new task and
     * overwrites this reference.
     */
    private AsyncGetTerminals asyncGetTerminals;

    /**
     * Read from the IS_NEW_CONNECTION_SETTINGS argument in onCreate, and false when no arguments
     * are given. The new-or-edit branch in onActivityCreated tests _isNewSetting, which comes from
     * the host activity instead.
     */
    private boolean _newConnectionSettings = false;
    private Activity _activity;

    private CheckBox cbSecureConnection;
    private CheckBox cbPasswordProtected;

    private TextView tvWebServiceDomain;
    private TextView tvWebServicePath;
    private TextView tvWebServiceName;
    private TextView tvWebServiceTimeout;
    private TextView tvUsername;
    private TextView tvPassword;
    private EditText etSettingsTitle;

    private Spinner spnTerminal;
    private Spinner spnRefreshDataType;
    private ImageButton ibRefreshTerminal;
    private Button btnDelete;

    /**
     * One dialog shared by every text and number editor. Each click handler opens a new one only
     * when this is null or not showing, so a second tap while an editor is open does nothing.
     */
    private MultiInput multiInput;
    /**
     * Name of the terminal the user last picked, or the one found by id after a refresh. An empty
     * value after the lookup in AsyncGetTerminals means the stored terminal id is not in the
     * fetched list.
     */
    private String _currentTerminalName = "";

    String _webServiceAccessProtocol = "HTTP";
    String _webServiceDomain = "";
    String _webServicePath = "";
    String _webServiceName = "";
    /**
     * 20000 matches the fallback string used when "web_service_timeout" is absent from
     * preferences.
     */
    public int _webServiceRequestTimeOut = 20000;
    boolean _secureWebServiceAccess = false;
    boolean _passwordProtectedAccess = false;
    String _webServiceUser;
    String _webServicePass;
    String _refreshType;
    boolean _isNewSetting;

    /**
     * Set by the refresh button so the next spinner selection callback, caused by the new adapter
     * rather than by the user, does not open an activation prompt.
     */
    boolean _refreshTerminalClicked = false;

    /**
     * The entry being edited. In edit mode it is the same object held in _connectionSettingsList,
     * so its setters change the list element directly. A new entry is appended to the list by
     * addOrUpdateSettingsToList.
     */
    private ConnectionSettingsValues _connectionSettingsValues;
    private List<ConnectionSettingsValues> _connectionSettingsList;

    /**
     * Stays -1 until the user picks a terminal. It is copied into the entry only after
     * WriteLicence gets an "OK" reply.
     */
    private int _selectedTerminalIdx = -1;

    /**
     * Activates a licence for the terminal id passed to execute. The work runs in the background,
     * and onPostExecute turns the reply code into an alert on the UI thread.
     */
    public class WriteLicence extends AsyncTask<Integer, Integer, WebServiceTerminalLicenceResponse> {

        private Exception exception;

        /**
         * Only terminalIdx[0] is read, and ActivationAlert passes exactly one id. A null domain,
         * name or path throws a localized message, which the catch below keeps.
         */
        protected WebServiceTerminalLicenceResponse doInBackground(Integer... terminalIdx) {
            try {
                if (_connectionSettingsValues.get_webServiceDomain() == null || _connectionSettingsValues.get_webServiceName() == null || _connectionSettingsValues.get_webServicePath() == null) {
                    throw new Exception(_activity.getString(R.string.web_service_fill_missing_values));
                }
                return new WebService(_activity).WriteLicence(terminalIdx[0]);
            } catch (Exception e) {
                // The exception is kept for onPostExecute, which adds its message to the error
                // toast because the background thread cannot touch the UI.
                this.exception = e;
                return null;
            }
        }

        protected void onPostExecute(WebServiceTerminalLicenceResponse response) {
            // A null result means the background call failed. The toast then shows the saved
            // exception's message, or nothing extra if no exception was saved.
            if (response == null) {
                Toast.makeText(_activity.getBaseContext(), getString(R.string.settings_activity_license_error_activation_error) + (exception != null ? exception.getMessage() : ""), Toast.LENGTH_LONG).show();
                return;
            }
            if (response.isError()) {
                Toast.makeText(_activity.getBaseContext(), getString(R.string.settings_activity_license_error_activation_error) + response.getMessage(), Toast.LENGTH_LONG).show();
                Log.e("ACTIVATION ERROR", response.getMessage());
            } else {
                // The reply codes are tested one after another. A message that matches none of
                // them leaves the alert text empty and, because showWarningMessage stays false,
                // shows the accept icon.
                String messageAlert = "";
                boolean showWarningMessage = false;

                if (response.getMessage().equals("NO_LIC_COUNTER")) {
                    messageAlert = getString(R.string.settings_activity_license_error_no_activation_counter);
                    showWarningMessage = true;
                }
                if (response.getMessage().equals("NO_LIC_AVAILABLE")) {
                    messageAlert = getString(R.string.settings_activity_license_error_no_license_available);
                    showWarningMessage = true;
                }
                if (response.getMessage().equals("LIC_COUNTER_ERROR")) {
                    messageAlert = getString(R.string.settings_activity_license_error_activation_counter_error);
                    showWarningMessage = true;
                }
                if (response.getMessage().equals("ALREADY_PAIRED")) {
                    messageAlert = getString(R.string.settings_activity_license_error_terminal_already_paired);
                    showWarningMessage = true;
                }
                if (response.getMessage().equals("PAIRED_TO_DIFF_DEVICEID")) {
                    messageAlert = getString(R.string.settings_activity_license_error_terminal_id_already_in_use);
                    showWarningMessage = true;
                }
                // Only "OK" records the terminal on the entry. The id chosen in the spinner is
                // copied over, and the whole list is then saved to preferences.
                if (response.getMessage().equals("OK")) {
                    messageAlert = getString(R.string.settings_activity_license_activation_successful);
                    _connectionSettingsValues.set_terminalIdx(_selectedTerminalIdx);
                    addOrUpdateSettingsToList();
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(_activity)
                        .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setTitle(getString(R.string.settings_activity_license_activation_response))
                        .setMessage(messageAlert);
                // The warning icon is used for the five failure codes above, and the accept icon
                // in every other case.
                if (showWarningMessage) {
                    alert.setIcon(R.drawable.ic_warning);
                    alert.show();
                } else {
                    alert.setIcon(R.drawable.ic_action_accept);
                    alert.show();
                }

            }
        }
    }

    public class Activation {
        /**
         * Asks whether to activate terminalName. The positive button starts a new WriteLicence for
         * terminalId, and the negative button only closes the dialog.
         */
        public void ActivationAlert(String terminalName, final int terminalId) {
            AlertDialog alertGprsDialog = new AlertDialog.Builder(_activity)
                    .setTitle(getString(R.string.settings_activity_license_alert_title))
                    .setMessage(String.format(getString(R.string.settings_activity_license_alert_message), terminalName))
                    .setPositiveButton(getString((R.string.settings_activity_license_alert_positive_button)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    new WriteLicence().execute(terminalId);
                                }
                            }
                    )
                    .setNegativeButton(getString(R.string.settings_activity_license_alert_negative_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();

            // The message view exists only after the dialog is shown, which is why the builder's
            // show() runs before this lookup and re-centring.
            TextView messageView = (TextView) alertGprsDialog.findViewById(android.R.id.message);
            messageView.setGravity(Gravity.CENTER);
            alertGprsDialog.show();
        }

        /**
         * Informs the user that the stored terminal is not offered by the service. The message is
         * formatted with terminalId turned into text, and the single button only closes the
         * dialog.
         */
        public void TerminalNotAvailable(String terminalName, int terminalId) {
            AlertDialog alertGprsDialog = new AlertDialog.Builder(_activity)
                    .setTitle(getString(R.string.settings_activity_license_alert_title))
                    .setMessage(String.format(getString(R.string.settings_activity_license_alert_message_not_available), String.valueOf(terminalId)))
                    .setPositiveButton(getString((R.string.ok)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }
                    )
                    .show();

            TextView messageView = (TextView) alertGprsDialog.findViewById(android.R.id.message);
            messageView.setGravity(Gravity.CENTER);
            alertGprsDialog.show();
        }
    }

    /**
     * Sets a Preference's summary from its new value. For a ListPreference it shows the entry
     * label matching the value, and for any other preference it shows the raw string. Returning
     * true accepts the change.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue gives -1 when the value is not among the entry values, and the
                // summary is then cleared to null.
                int index = listPreference.findIndexOfValue(stringValue);
                String selectedTerminalName = String.valueOf(listPreference.getEntry());

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

                if (preference.getKey().equals("terminalIdx") && !selectedTerminalName.equals("null")) {
                    CharSequence userterminalName = listPreference.getEntries()[index];
                }

            } else if (preference != null) {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached once. Dialogs, toasts and the licence task use this reference,
        // while onActivityCreated calls getActivity() directly.
        _activity = getActivity();

        Bundle bundleArguments = getArguments();
        if (bundleArguments != null) {
            _newConnectionSettings = bundleArguments.getBoolean("IS_NEW_CONNECTION_SETTINGS");
        }

        // An entry object exists from here on, so the control handlers can call its setters before
        // onActivityCreated picks the stored entry.
        if (_connectionSettingsValues == null) {
            _connectionSettingsValues = new ConnectionSettingsValues();
        }

        setRetainInstance(true); // causes onDestroy() and onCreate() not to get called
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the controls are reloaded from the current entry
        // through fillControlsWithValues.
        if (isVisibleToUser) {
            fillControlsWithValues();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_edit_connection, container, false);

        cbSecureConnection = (CheckBox) view.findViewById(R.id.settings_edit_connection_cb_secure_connection);
        cbPasswordProtected = (CheckBox) view.findViewById(R.id.settings_edit_connection_cb_password_protected);

        tvWebServiceDomain = (TextView) view.findViewById(R.id.settings_edit_connection_tv_webservice_domain_value);
        tvWebServicePath = (TextView) view.findViewById(R.id.settings_edit_connection_tv_webservice_path_value);
        tvWebServiceName = (TextView) view.findViewById(R.id.settings_edit_connection_tv_webservice_name_value);
        tvWebServiceTimeout = (TextView) view.findViewById(R.id.settings_edit_connection_tv_webservice_timeout_value);
        tvUsername = (TextView) view.findViewById(R.id.settings_edit_connection_tv_username_value);
        tvPassword = (TextView) view.findViewById(R.id.settings_edit_connection_tv_password_value);

        spnTerminal = (Spinner) view.findViewById(R.id.settings_edit_connection_spn_terminal_value);
        // The spinner starts with an empty adapter, so it has no items until a refresh replaces
        // the adapter.
        spnTerminal.setAdapter(new ArrayAdapter<Terminal>(view.getContext(), R.layout.lv_select_terminal, new ArrayList<Terminal>()));

        spnRefreshDataType = (Spinner) view.findViewById(R.id.settings_edit_connection_spn_refresh_type);
        ibRefreshTerminal = (ImageButton) view.findViewById(R.id.settings_edit_connection_ib_refresh_terminals);
        btnDelete = (Button) view.findViewById(R.id.settings_edit_connection_btn_delete_settings);

        etSettingsTitle = (EditText) view.findViewById(R.id.settings_edit_connection_et_edit_connection_settings_title);

        // Each editable field follows the same pattern: open MultiInput filled with the current
        // text, and on confirm set the view, the flat preference key, the entry field, and then
        // save the list.
        tvWebServiceDomain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiInput == null || !multiInput.isShowing()) {
                    String inputText = tvWebServiceDomain.getText() != null ? tvWebServiceDomain.getText().toString() : "";

                    multiInput = new MultiInput(_activity, getString(R.string.settings_edit_connection_tv_webservice_domain_text), inputText, new MultiInput.OnConfirmTextClickListener() {
                        @Override
                        public void onTextConfirmListener(String textInputValue) {
                            tvWebServiceDomain.setText(textInputValue);
                            // The flat key is what onActivityCreated reads back when this entry is
                            // edited again. The list entry gets the same value through the setter
                            // and the save that follow.
                            CommonFunctions.PreferencesPutString(_activity, "web_service_domain", textInputValue);
                            _connectionSettingsValues.set_webServiceDomain(textInputValue);
                            addOrUpdateSettingsToList();
                        }
                    });
                    multiInput.show();
                }
            }
        });
        tvWebServicePath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiInput == null || !multiInput.isShowing()) {
                    String inputText = tvWebServicePath.getText() != null ? tvWebServicePath.getText().toString() : "";

                    multiInput = new MultiInput(_activity, getString(R.string.settings_edit_connection_tv_webservice_path_text), inputText, new MultiInput.OnConfirmTextClickListener() {
                        @Override
                        public void onTextConfirmListener(String textInputValue) {
                            tvWebServicePath.setText(textInputValue);
                            CommonFunctions.PreferencesPutString(_activity, "web_service_path", textInputValue);
                            _connectionSettingsValues.set_webServicePath(textInputValue);
                            addOrUpdateSettingsToList();
                        }
                    });
                    multiInput.show();
                }
            }
        });
        tvWebServiceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiInput == null || !multiInput.isShowing()) {
                    String inputText = tvWebServiceName.getText() != null ? tvWebServiceName.getText().toString() : "";

                    multiInput = new MultiInput(_activity, getString(R.string.settings_edit_connection_tv_webservice_name_text), inputText, new MultiInput.OnConfirmTextClickListener() {
                        @Override
                        public void onTextConfirmListener(String textInputValue) {
                            tvWebServiceName.setText(textInputValue);
                            CommonFunctions.PreferencesPutString(_activity, "web_service_name", textInputValue);
                            _connectionSettingsValues.set_webServiceName(textInputValue);
                            addOrUpdateSettingsToList();
                        }
                    });
                    multiInput.show();
                }
            }
        });
        tvWebServiceTimeout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiInput == null || !multiInput.isShowing()) {
                    String inputText = tvWebServiceTimeout.getText() != null ? tvWebServiceTimeout.getText().toString() : "";
                    // Cleared controls leave the timeout empty
                    BigDecimal number = inputText.isEmpty() ? BigDecimal.ZERO : new BigDecimal(inputText);

                    // Number mode of MultiInput returns a BigDecimal. An empty field opens it at
                    // zero, because of the check just above.
                    multiInput = new MultiInput(_activity, getString(R.string.settings_edit_connection_tv_webservice_timeout_text), number, new MultiInput.OnConfirmNumberClickListener() {
                        @Override
                        public void onAmountConfirmListener(BigDecimal enteredNumber) {
                            tvWebServiceTimeout.setText(String.valueOf(enteredNumber));
                            // intValue drops any fraction: a confirmed 1500.7 is displayed as
                            // "1500.7" but stored as 1500. Because it is stored as an integer
                            // string, the Integer.parseInt in onActivityCreated succeeds on it.
                            CommonFunctions.PreferencesPutString(_activity, "web_service_timeout", String.valueOf(enteredNumber.intValue()));
                            _connectionSettingsValues.set_webServiceTimeout(enteredNumber.intValue());
                            addOrUpdateSettingsToList();
                        }
                    });
                    multiInput.show();
                }
            }
        });
        tvUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiInput == null || !multiInput.isShowing()) {
                    String inputText = tvUsername.getText() != null ? tvUsername.getText().toString() : "";

                    multiInput = new MultiInput(_activity, getString(R.string.settings_edit_connection_tv_username_text), inputText, new MultiInput.OnConfirmTextClickListener() {
                        @Override
                        public void onTextConfirmListener(String textInputValue) {
                            tvUsername.setText(textInputValue);
                            CommonFunctions.PreferencesPutString(_activity, "web_service_user", textInputValue);
                            _connectionSettingsValues.set_userName(textInputValue);
                            addOrUpdateSettingsToList();
                        }
                    });
                    multiInput.show();
                }
            }
        });
        tvPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiInput == null || !multiInput.isShowing()) {
                    String inputText = tvPassword.getText() != null ? tvPassword.getText().toString() : "";

                    multiInput = new MultiInput(_activity, getString(R.string.settings_edit_connection_tv_password_text), inputText, new MultiInput.OnConfirmTextClickListener() {
                        @Override
                        public void onTextConfirmListener(String textInputValue) {
                            tvPassword.setText(textInputValue);
                            CommonFunctions.PreferencesPutString(_activity, "web_service_pass", textInputValue);
                            _connectionSettingsValues.set_userPassword(textInputValue);
                            addOrUpdateSettingsToList();
                        }
                    });
                    multiInput.show();
                }
            }
        });

        ibRefreshTerminal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before the task starts, so that the selection callback
                // caused by the adapter replacement is already expected.
                _refreshTerminalClicked = true;

                asyncGetTerminals = new AsyncGetTerminals(_activity);
                asyncGetTerminals.execute("");
            }
        });

        spnTerminal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A selection counts as a user pick only when no refresh click is pending. One
                // callback is skipped per click, and the flag is cleared there, or when the task
                // ends without replacing the adapter.
                if (!_refreshTerminalClicked) {
                    // A user pick records the terminal's id and name and opens the activation
                    // prompt. The entry is not changed until WriteLicence returns "OK".
                    Terminal selectedTerminal = (Terminal) spnTerminal.getSelectedItem();
                    _selectedTerminalIdx = selectedTerminal.getTerminalId();
                    _currentTerminalName = selectedTerminal.getTerminalName();
                    Activation alert = new Activation();
                    alert.ActivationAlert(_currentTerminalName, selectedTerminal.getTerminalId());
                } else {
                    _refreshTerminalClicked = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spnRefreshDataType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The key of the chosen KeyValuePair is stored. fillControlsWithValues maps it
                // back to positions: NO_RESTRICTION or unknown to 0, WITH_ROUTES to 1,
                // WITHOUT_ROUTES to 2. A Spinner also reports its first selection after layout, so
                // this handler saves the list once the page is shown.
                KeyValuePair selectedRefreshDataType = (KeyValuePair) spnRefreshDataType.getSelectedItem();
                CommonFunctions.PreferencesPutString(_activity, "refresh_type", selectedRefreshDataType.get_key());
                _connectionSettingsValues.set_refreshType(selectedRefreshDataType.get_key());
                addOrUpdateSettingsToList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        cbPasswordProtected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // CompoundButton listeners also fire when setChecked changes the state in code, so
                // fillControlsWithValues and clearControls save the list through these handlers
                // too.
                CommonFunctions.PreferencesPutBoolean(_activity, "password_protected_access", isChecked);
                _connectionSettingsValues.set_accessWithPassword(isChecked);
                addOrUpdateSettingsToList();
            }
        });
        cbSecureConnection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                CommonFunctions.PreferencesPutBoolean(_activity, "secure_webservice_access", isChecked);
                _connectionSettingsValues.set_secureConnection(isChecked);
                addOrUpdateSettingsToList();
            }
        });
        etSettingsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiInput == null || !multiInput.isShowing()) {
                    String inputText = etSettingsTitle.getText() != null ? etSettingsTitle.getText().toString() : "";

                    multiInput = new MultiInput(_activity, getString(R.string.settings_edit_connection_selected_settings_text), inputText, new MultiInput.OnConfirmTextClickListener() {
                        @Override
                        public void onTextConfirmListener(String textInputValue) {
                            // An empty or null title falls back to the default label string, so
                            // the entry always keeps a non-empty title.
                            if (textInputValue == null || textInputValue.isEmpty()) {
                                textInputValue = getString(R.string.settings_edit_connection_selected_settings_text);
                            }

                            etSettingsTitle.setText(textInputValue);
                            CommonFunctions.PreferencesPutString(_activity, "active_connection_settings_title", textInputValue);
                            _connectionSettingsValues.set_settingTitle(textInputValue);
                            addOrUpdateSettingsToList();
                        }
                    });
                    multiInput.show();
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is matched by id. The loop stops right after the removal because
                // continuing a for-each over a list changed this way would throw
                // ConcurrentModificationException.
                if (_connectionSettingsList != null) {
                    boolean settingsDeleted = false;
                    for (ConnectionSettingsValues settings : _connectionSettingsList) {
                        if (settings.get_settingId() == _connectionSettingsValues.get_settingId()) {
                            // The controls are cleared while the entry is still in the list. Any
                            // checkbox listener this fires then updates that element in place,
                            // whereas after the removal addOrUpdateSettingsToList would append the
                            // entry again.
                            clearControls();
                            int indexOf = _connectionSettingsList.indexOf(settings);
                            _connectionSettingsList.remove(indexOf);
                            updateSettingsListToPreference();
                            settingsDeleted = true;
                            break;
                        }
                    }
                    if (settingsDeleted) {
                        // The host is cast to SettingsMainTabsActivity and told about the deletion
                        // only when a matching entry was actually removed.
                        if (getContext() instanceof Activity) {
                            ((SettingsMainTabsActivity) getContext()).settingDeleteClicked();
                        }

                    }
                }
            }
        });


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getContext() instanceof Activity) {
            // Whether to create or edit comes from the host activity's field, not from this
            // fragment's own argument flag.
            _isNewSetting = (((SettingsMainTabsActivity) getContext())._newConnectionSettings);
        }

        Gson gson = new Gson();
        // Each string in the set is one entry serialized by Gson. A null result means nothing has
        // been saved yet, and the list stays empty.
        Set<String> connectionSettingsPrefList = new CommonFunctions().PreferencesGetStringSet(getActivity(), "connection_settings_list", null);

        _connectionSettingsList = new ArrayList<ConnectionSettingsValues>();

        if (connectionSettingsPrefList != null) {
            for (String settingsString : connectionSettingsPrefList) {
                // The entries load in the set's iteration order, which is not fixed, so list
                // positions carry no meaning. Entries are found by id instead.
                ConnectionSettingsValues settings = gson.fromJson(settingsString, ConnectionSettingsValues.class);
                _connectionSettingsList.add(settings);
            }
        }

        fillSpinnerRefreshType();

        if (!_isNewSetting) {

            // The entry being edited is the selected set, whose values the preferences below hold.
            // Its stored entry, id and title included, is edited in place, so changes update it.
            int selectedSettingsId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("SELECTED_CONNECTION_SETTINGS_ID", -1);
            // If no entry has the selected id, _connectionSettingsValues stays the empty object
            // created in onCreate.
            for (ConnectionSettingsValues settings : _connectionSettingsList) {
                if (settings.get_settingId() == selectedSettingsId) {
                    _connectionSettingsValues = settings;
                    etSettingsTitle.setText(settings.get_settingTitle());
                    break;
                }
            }

            _webServiceAccessProtocol = new CommonFunctions().PreferencesGetCheckBoxState(getActivity(), "secure_webservice_access", Boolean.FALSE).booleanValue() ? "HTTPS://" : "HTTP://";

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            _secureWebServiceAccess = prefs.getBoolean("secure_webservice_access", false);

            _webServiceDomain = new CommonFunctions().PreferencesGetString(getActivity(), "web_service_domain", "");
            _webServicePath = new CommonFunctions().PreferencesGetString(getActivity(), "web_service_path", "");
            _webServiceName = new CommonFunctions().PreferencesGetString(getActivity(), "web_service_name", "");
            _webServiceUser = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("web_service_user", "");
            _webServicePass = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("web_service_pass", "");
            _passwordProtectedAccess = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("password_protected_access", false);
            // Integer.parseInt throws on non-numeric text. The timeout handler always stores
            // intValue as a string, for example "1500", so values it wrote parse.
            _webServiceRequestTimeOut = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("web_service_timeout", "20000"));
            _refreshType = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("refresh_type", "NO_RESTRICTION");

            String webServiceUrl = _webServiceAccessProtocol + _webServiceDomain + "/" + new CommonFunctions().PreferencesGetString(getActivity(), "web_service_path", "");
            if (!webServiceUrl.endsWith("/")) {
                webServiceUrl = webServiceUrl + "/";
            }

            tvWebServiceDomain.setText(_webServiceDomain);
            tvWebServicePath.setText(_webServicePath);
            tvWebServiceName.setText(_webServiceName);
            tvUsername.setText(_webServiceUser);
            tvPassword.setText(_webServicePass);
            tvWebServiceTimeout.setText(String.valueOf(_webServiceRequestTimeOut));
            // Setting the boxes may fire their listeners, which save the list before the entry
            // fields below are copied. Those copies reach the stored set only on the next
            // addOrUpdateSettingsToList call.
            cbPasswordProtected.setChecked(_passwordProtectedAccess);
            cbSecureConnection.setChecked(_secureWebServiceAccess);

            // The stored key is mapped to a spinner position: "WITH_ROUTES" gives 1,
            // "WITHOUT_ROUTES" gives 2, and "NO_RESTRICTION" or any other key gives 0.
            int refresDataSelector = 0;
            if (spnRefreshDataType != null && !_refreshType.equals("NO_RESTRICTION")) {
                if (_refreshType.equals("WITH_ROUTES")) {
                    refresDataSelector = 1;

                } else if (_refreshType.equals("WITHOUT_ROUTES")) {
                    refresDataSelector = 2;
                }
            }
            spnRefreshDataType.setSelection(refresDataSelector);

            // The flat preference values are copied into the entry. In edit mode the entry is the
            // list element itself, so the list in memory matches the active preferences.
            _connectionSettingsValues.set_webServiceDomain(_webServiceDomain);
            _connectionSettingsValues.set_webServicePath(_webServicePath);
            _connectionSettingsValues.set_webServiceName(_webServiceName);
            _connectionSettingsValues.set_userName(_webServiceUser);
            _connectionSettingsValues.set_userPassword(_webServicePass);
            _connectionSettingsValues.set_webServiceTimeout(_webServiceRequestTimeOut);
            _connectionSettingsValues.set_accessWithPassword(_passwordProtectedAccess);
            _connectionSettingsValues.set_secureConnection(_secureWebServiceAccess);
        } else {
            // A new entry starts with empty controls, then gets the next id and a name, and is
            // saved at once so it appears in the stored set before any field is edited.
            clearControls();
            setNewSettingsIdAndName();
            addOrUpdateSettingsToList();
        }
    }

    private void fillSpinnerRefreshType() {
    }

    /**
     * Shows the entry's values in the controls. The refresh-type key goes through the same
     * position mapping as in onActivityCreated, and a null key selects position 0.
     */
    private void fillControlsWithValues(){
        if (_connectionSettingsValues != null) {
            etSettingsTitle.setText(_connectionSettingsValues.get_settingTitle());
            tvWebServiceDomain.setText(_connectionSettingsValues.get_webServiceDomain());
            tvWebServicePath.setText(_connectionSettingsValues.get_webServicePath());
            tvWebServiceName.setText(_connectionSettingsValues.get_webServiceName());
            tvUsername.setText(_connectionSettingsValues.get_userName());
            tvPassword.setText(_connectionSettingsValues.get_userPassword());
            tvWebServiceTimeout.setText(String.valueOf(_connectionSettingsValues.get_webServiceTimeout()));
            cbPasswordProtected.setChecked(_connectionSettingsValues.is_accessWithPassword());
            cbSecureConnection.setChecked(_connectionSettingsValues.is_secureConnection());

            int refresDataSelector = 0;
            if (spnRefreshDataType != null && _connectionSettingsValues.get_refreshType() != null && !_connectionSettingsValues.get_refreshType().equals("NO_RESTRICTION")) {
                if (_connectionSettingsValues.get_refreshType().equals("WITH_ROUTES")) {
                    refresDataSelector = 1;

                } else if (_connectionSettingsValues.get_refreshType().equals("WITHOUT_ROUTES")) {
                    refresDataSelector = 2;
                }
            }
            spnRefreshDataType.setSelection(refresDataSelector);

        }
    }

    /**
     * Empties the text views and unchecks both boxes. A box that was checked fires its listener,
     * which saves false for that flag. The refresh-type spinner is left as it is.
     */
    private void clearControls() {
        etSettingsTitle.setText("");
        tvWebServiceDomain.setText("");
        tvWebServicePath.setText("");
        tvWebServiceName.setText("");
        tvUsername.setText("");
        tvPassword.setText("");
        tvWebServiceDomain.setText("");
        tvWebServiceTimeout.setText(String.valueOf(""));
        cbPasswordProtected.setChecked(false);
        cbSecureConnection.setChecked(false);
    }

    /**
     * Finds the list element with the same id and copies every field of the current entry onto it.
     * When the current entry is that same element, the copy changes nothing. If no element has the
     * id, the current object is appended. Either way the whole list is then saved. Example: stored
     * ids {1, 3} and a current id of 3 update the second element, while a current id of 4 appends
     * a third.
     */
    private void addOrUpdateSettingsToList() {
        boolean settingsFound = false;
        for (ConnectionSettingsValues setting: _connectionSettingsList) {
            if (_connectionSettingsValues.get_settingId() == setting.get_settingId()) {
                settingsFound = true;
                setting.set_settingTitle(_connectionSettingsValues.get_settingTitle());
                setting.set_secureConnection(_connectionSettingsValues.is_secureConnection());
                setting.set_webServiceDomain(_connectionSettingsValues.get_webServiceDomain());
                setting.set_webServicePath(_connectionSettingsValues.get_webServicePath());
                setting.set_webServiceName(_connectionSettingsValues.get_webServiceName());
                setting.set_webServiceTimeout(_connectionSettingsValues.get_webServiceTimeout());
                setting.set_accessWithPassword(_connectionSettingsValues.is_accessWithPassword());
                setting.set_userName(_connectionSettingsValues.get_userName());
                setting.set_userPassword(_connectionSettingsValues.get_userPassword());
                setting.set_terminalIdx(_connectionSettingsValues.get_terminalIdx());
                setting.set_refreshType(_connectionSettingsValues.get_refreshType());

                break;
            }
        }
        if (!settingsFound) {
            _connectionSettingsList.add(_connectionSettingsValues);
        }
        updateSettingsListToPreference();
    }

    /**
     * The new id is the largest stored id plus one, starting from 0, so an empty list gives 1 and
     * ids {1, 3} give 4 with the name "MOBOS4". Negative stored ids never raise the result.
     */
    private void setNewSettingsIdAndName() {
        if (_connectionSettingsList == null) {
            _connectionSettingsList = new ArrayList<ConnectionSettingsValues>();
        }
        int idx = 0;
        for (ConnectionSettingsValues settings : _connectionSettingsList) {
            if (settings.get_settingId() > idx) {
                idx = settings.get_settingId();
            }
        }
        idx = idx + 1;

        _connectionSettingsValues.set_settingId(idx);
        _connectionSettingsValues.set_settingName("MOBOS" + String.valueOf(idx));
    }

    /**
     * Every entry is serialized into a fresh HashSet and written over the previous set. Two
     * entries whose JSON is identical collapse into one string.
     */
    private void updateSettingsListToPreference() {
        Gson gson = new Gson();
        Set<String> setOfSettings = new HashSet<>();
        if (_connectionSettingsList != null) {
            for (ConnectionSettingsValues settings : _connectionSettingsList) {
                setOfSettings.add(gson.toJson(settings));
            }
        }
        new CommonFunctions().PreferencesPutStringSet(getActivity(), "connection_settings_list", setOfSettings);
    }

    private void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * Fetches the available terminals and, when the entry already has a terminal id, that
     * terminal's licence state. The terminal JSON travels to onPostExecute in the response's
     * availableTerminals field.
     */
    public class AsyncGetTerminals extends AsyncTask<String, Integer, WebServiceTerminalLicenceResponse> {

        /**
         * Set from the constructor. Inside this task it hides the fragment's field of the same
         * name.
         */
        private Activity _activity;

        public AsyncGetTerminals(Activity activity) {
            _activity = activity;
        }

        @Override
        protected WebServiceTerminalLicenceResponse doInBackground(String... params) {
            WebServiceTerminalLicenceResponse response;

            try {
                if (_connectionSettingsValues.get_webServiceDomain() == null || _connectionSettingsValues.get_webServiceName() == null || _connectionSettingsValues.get_webServicePath() == null) {
                    throw new Exception(_activity.getString(R.string.web_service_fill_missing_values));
                }

                WebService webService = new WebService(_activity);
                // The terminal list is fetched before the id check, so both branches can attach it
                // to their response.
                String terminalString = webService.getAvailableTerminals();
                if (_connectionSettingsValues.get_terminalIdx() != -1) {
                    // Preveri ali je terminal ID že definiran in podan pravilen
                    response  = webService.CheckLicence(_connectionSettingsValues.get_terminalIdx());
                    // A licence error with no terminal list is thrown and turned into an error
                    // response by the catch below. Otherwise the response keeps its message and
                    // carries the terminal list fetched above.
                    if (response.isError() && response.getAvailableTerminals() == null) {
                        throw new Exception(response.getMessage());
                    }
                    else {
                        response.setAvailableTerminals(terminalString);
                    }

                } else {
                    // With no terminal stored, a non-error response is built with message
                    // "TERMINAL_NOT_SELECTED". A terminal string starting with "ERROR" is replaced
                    // by null, which makes onPostExecute return early.
                    response = new WebServiceTerminalLicenceResponse();
                    response.setError(false);
                    response.setMessage("TERMINAL_NOT_SELECTED");

                    if (!terminalString.startsWith("ERROR")) {
                        response.setAvailableTerminals(terminalString);
                    }
                    else {
                        response.setAvailableTerminals(null);
                    }
                }
                return response;
            } catch (Exception e) {
                // Any failure, including the missing-values check, becomes an error response
                // carrying the exception's message, so onPostExecute shows it in a toast.
                Log.e("Napaka prid terminalov!", String.valueOf(e.getMessage()));
                response = new WebServiceTerminalLicenceResponse();
                response.setError(true);
                response.setMessage(e.getMessage());
                return response;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0].intValue();
            Integer progressX2 = progress * 2;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("WebService", "PREKLICAN");
        }

        protected void onPostExecute(WebServiceTerminalLicenceResponse response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    // On error the spinner is disabled and the flag cleared. The adapter is not
                    // replaced, so no selection callback will arrive to clear it.
                    if (response.isError()) {
                        Toast.makeText(_activity.getBaseContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                        spnTerminal.setEnabled(false);
                        _refreshTerminalClicked = false;
                        return;
                    } else {
                        // An empty or null terminal list leaves the spinner unchanged. The flag is
                        // cleared here because no adapter change will follow.
                        if (response.getAvailableTerminals() == null || response.getAvailableTerminals().equals("")) {
                            _refreshTerminalClicked = false;
                            return;
                        }
                        spnTerminal.setEnabled(true);
                    }

                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<Terminal>>() {
                    }.getType();
                    // The TypeToken gives Gson the full List<Terminal> type, which a class literal
                    // cannot express because of type erasure. Malformed JSON throws and ends in
                    // the catch below.
                    List<Terminal> terminals = gson.fromJson(response.getAvailableTerminals(), listType);

                    CharSequence[] entries = new CharSequence[1];
                    CharSequence[] entryValues = new CharSequence[1];

                    if (spnTerminal.getSelectedItemPosition() == -1) {
                        entries[0] = _activity.getString(R.string.settings_activity_no_selected_terminals_title);
                        entryValues[0] = "-1";
                    }

                    if (terminals != null) {
                        // Populate list entries and list entry values
                        Integer additionalItems = entryValues[0] != null ? 1 : 0;
                        CharSequence[] listEntries = new CharSequence[terminals.size() + additionalItems];
                        CharSequence[] listEntryValues = new CharSequence[terminals.size() + additionalItems];

                        if (additionalItems == 1) {
                            listEntries[0] = entries[0];
                            listEntryValues[0] = entryValues[0];
                        }

                        for (int i = 0 + additionalItems; i < terminals.size() + additionalItems; i++) {
                            listEntries[i] = terminals.get(i - additionalItems).getTerminalName();
                            listEntryValues[i] = String.valueOf(terminals.get(i - additionalItems).getTerminalId());
                        }
                    }
                    // ArrayAdapter labels each item with Terminal's toString. Setting a new
                    // adapter makes the spinner report a selection, which the pending
                    // _refreshTerminalClicked flag absorbs.
                    ArrayAdapter<Terminal> Adapter = new ArrayAdapter<Terminal>(getActivity(), android.R.layout.simple_spinner_item, (List<Terminal>) terminals);
                    Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnTerminal.setAdapter(Adapter);

                    // Prompts follow only a "NOT_PAIRED" reply. The stored terminal id is looked
                    // up in the fetched list. Example: with stored id 7 and no terminal 7 in the
                    // list, the name stays "" and TerminalNotAvailable is shown for 7. If terminal
                    // 7 is listed, the activation prompt names it and offers the id of the
                    // spinner's selected item.
                    if (response.getMessage().equals("NOT_PAIRED")) {
                        _currentTerminalName = "";
                        if (terminals != null) {
                            for (Terminal terminal : terminals) {
                                if (_connectionSettingsValues.get_terminalIdx() != -1 && terminal.getTerminalId() == _connectionSettingsValues.get_terminalIdx()) {
                                    _currentTerminalName = terminal.getTerminalName();
                                    break;
                                }
                            }
                        }
                        if (_connectionSettingsValues.get_terminalIdx() != -1 && _currentTerminalName.equals("")) {
                            Activation alert = new Activation();
                            alert.TerminalNotAvailable(_currentTerminalName, _connectionSettingsValues.get_terminalIdx());
                        } else {
                            Terminal selectedTerminal = (Terminal) spnTerminal.getSelectedItem();
                            Activation alert = new Activation();
                            alert.ActivationAlert(_currentTerminalName, selectedTerminal.getTerminalId());
                        }

                    }

                } catch (Exception ex) {
                    // Any exception while updating the spinner or showing the prompts, such as a
                    // JSON parse failure, is shown in a toast after the localized prefix.
                    Toast.makeText(_activity, getString(R.string.settings_activity_terminal_lincense_async_error) + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
