package si.garleno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import si.garleno.customviews.CustomLoginSpinner;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.fiscalhr.UtilFiscalHR;
import si.garleno.fiscalsi.UtilFiscalSI;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Login pager page that lists the stored connection settings in a spinner. The selected entry is
 * mirrored into individual preference keys and reported to LoginViewPagerActivity.
 */
public class LoginSelectSettingsFragmentPage extends Fragment {
    private Button btnLogin;
    private ImageButton ibSwitchLoginPage;

    public ConnectionSettingsValues SelectedConnectionSettings;

    private CustomLoginSpinner csConnectionsSpinner;

    public static LoginSelectSettingsFragmentPage newInstance() {
        return new LoginSelectSettingsFragmentPage();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_login_select_settings, container, false);


        ibSwitchLoginPage = (ImageButton) view.findViewById(R.id.login_btn_login_page);
        ibSwitchLoginPage.setOnClickListener(this::JumpToLoginScreen);

        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this::JumpToLoginScreen);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        csConnectionsSpinner = (CustomLoginSpinner) view.findViewById(R.id.spnConnections);
        // onItemSelected can also fire after an adapter is set or a selection is made in code, not
        // only on user taps. The preferences are rewritten each time it fires.
        csConnectionsSpinner.SpinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                SelectedConnectionSettings = (ConnectionSettingsValues) csConnectionsSpinner.SpinnerView.getSelectedItem();
                updateConnectionPreferences();


                int countOfConnections = 0;
                if(csConnectionsSpinner.SpinnerView!=null)
                {
                    countOfConnections = csConnectionsSpinner.SpinnerView.getAdapter().getCount();
                }
                ((LoginViewPagerActivity)getActivity()).refreshUsersSpinner(SelectedConnectionSettings, countOfConnections);
                // Saved so that refreshConnectionSettingsList can select the same entry by name
                // next time.
                CommonFunctions.PreferencesPutString(getActivity(), "settings_name", SelectedConnectionSettings.get_settingName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has bound csConnectionsSpinner, which the refresh needs.
        refreshConnectionSettingsList();
    }

    public void JumpToLoginScreen(View v) {
        ((LoginViewPagerActivity)getActivity()).JumpToLoginScreen(v);
    }

    /**
     * Reloads the list, then passes the current selection and the number of connections to the
     * activity so its users spinner follows.
     */
    public void NotifyDBOrSettingsChanged() {
        refreshConnectionSettingsList();
        int countOfConnections = 0;
        if(csConnectionsSpinner.SpinnerView!=null && csConnectionsSpinner.SpinnerView.getAdapter()!=null)
        {
            countOfConnections = csConnectionsSpinner.SpinnerView.getAdapter().getCount();
        }
        ((LoginViewPagerActivity)getActivity()).refreshUsersSpinner(SelectedConnectionSettings, countOfConnections);
    }

    /**
     * Each string in the "connection_settings_list" set is one ConnectionSettingsValues in JSON
     * form. A missing preference gives an empty list. Reading can also rewrite the preference,
     * through RemoveSortimoDatabaseConnectionIfExist.
     */
    private ArrayList getConnectionSettingsList() {
        ArrayList<ConnectionSettingsValues> _connectionSettingsList;

        _connectionSettingsList = new ArrayList<>();
        final Gson gson = new Gson();
        CommonFunctions commonFunctions = new CommonFunctions();
        Set<String> connectionSettingsSet = commonFunctions.PreferencesGetStringSet(getActivity(), "connection_settings_list", null);

        if(connectionSettingsSet != null)
        {
            _connectionSettingsList.clear();
            for (String connectionSettings : connectionSettingsSet) {
                final Gson gsonPerson = new Gson();
                ConnectionSettingsValues connectionSettingsFormated = gsonPerson.fromJson(connectionSettings, ConnectionSettingsValues.class);
                _connectionSettingsList.add(connectionSettingsFormated);
            }
        }

        RemoveSortimoDatabaseConnectionIfExist(_connectionSettingsList);

        // sort connectionSettingsList (by setting_id ascending)
        Collections.sort(_connectionSettingsList, (lhs, rhs) -> {
            int returnValue = -1;
            if (lhs.get_settingId() > rhs.get_settingId())
                returnValue = 1;
            else if (lhs.get_settingId() == rhs.get_settingId())
                returnValue = 0;
            return returnValue;
        });

        return _connectionSettingsList;
    }

    private void doHttpsUpgradeDatabaseConnectionIfExists(ArrayList<ConnectionSettingsValues> _connectionSettingsList) {
        boolean isUpgradeNeeded = false;
        if(_connectionSettingsList != null)
        {
            for(int i = 0; i < _connectionSettingsList.size(); i++)
            {
                if(_connectionSettingsList.get(i) == null)
                    continue;
                if(_connectionSettingsList.get(i).get_webServiceDomain() == null)
                    continue;
                if(_connectionSettingsList.get(i).get_webServiceDomain().toLowerCase(Locale.US).startsWith("www.ws-host.example"))
                {
                    _connectionSettingsList.get(i).set_webServiceDomain(_connectionSettingsList.get(i).get_webServiceDomain().toLowerCase(Locale.US).replaceFirst("www.ws-host.example", "https://www.ws-host.example"));
                    isUpgradeNeeded = true;
                }
                else if(_connectionSettingsList.get(i).get_webServiceDomain().toLowerCase(Locale.US).startsWith("https://www.ws-host.example"))
                {
                    _connectionSettingsList.get(i).set_webServiceDomain(_connectionSettingsList.get(i).get_webServiceDomain().toLowerCase(Locale.US).replaceFirst("http://www.ws-host.example", "https://www.ws-host.example"));
                    isUpgradeNeeded = true;
                }
                else if(_connectionSettingsList.get(i).get_webServiceDomain().toLowerCase(Locale.US).startsWith("dev.ws-host.example"))
                {
                    _connectionSettingsList.get(i).set_webServiceDomain(_connectionSettingsList.get(i).get_webServiceDomain().toLowerCase(Locale.US).replaceFirst("dev.ws-host.example", "https://dev.ws-host.example"));
                    isUpgradeNeeded = true;
                }
                else if(_connectionSettingsList.get(i).get_webServiceDomain().toLowerCase(Locale.US).startsWith("http://dev.ws-host.example"))
                {
                    _connectionSettingsList.get(i).set_webServiceDomain(_connectionSettingsList.get(i).get_webServiceDomain().toLowerCase(Locale.US).replaceFirst("http://dev.ws-host.example", "https://www.ws-host.example"));
                    isUpgradeNeeded = true;
                }
                else if(_connectionSettingsList.get(i).get_webServiceDomain().toLowerCase(Locale.US).startsWith("https://eu.ws-host.example"))
                {
                    _connectionSettingsList.get(i).set_webServiceDomain(_connectionSettingsList.get(i).get_webServiceDomain().toLowerCase(Locale.US).replaceFirst("https://eu.ws-host.example", "https://www.ws-host.example"));
                    if(_connectionSettingsList.get(i).get_webServicePath().toLowerCase(Locale.US).startsWith("mobos"))
                    {
                        // The path is lowercased before the prefix swap, for example
                        // "Mobos/Service" becomes "Android/Mobos/service".
                        _connectionSettingsList.get(i).set_webServicePath(_connectionSettingsList.get(i).get_webServicePath().toLowerCase(Locale.US).replaceFirst("mobos", "Android/Mobos"));
                    }
                    isUpgradeNeeded = true;
                }
            }
        }

        if(isUpgradeNeeded)
        {
            CommonFunctions.updateConnectionSettingsListToPreference(getActivity(), _connectionSettingsList);
        }
    }

    /**
     * Removes only the first entry whose user name is "ExampleCustomer". The break also keeps the
     * index from skipping the element that shifts into slot i. The shortened list is saved only
     * when an entry was removed.
     */
    private void RemoveSortimoDatabaseConnectionIfExist(ArrayList<ConnectionSettingsValues> _connectionSettingsList) {
        boolean isSortimoFound = false;
        for(int i = 0; i < _connectionSettingsList.size(); i++)
        {
            if((_connectionSettingsList.get(i).get_userName() != null) && (_connectionSettingsList.get(i).get_userName().equals("ExampleCustomer")))
            {
                _connectionSettingsList.remove(i);
                isSortimoFound = true;
                break;
            }
        }
        if(isSortimoFound)
        {
            CommonFunctions.updateConnectionSettingsListToPreference(getActivity(), _connectionSettingsList);
        }
    }

    /**
     * With entries, this fills the spinner, restores the last choice, runs the one-time fiscal
     * upgrade and mirrors the choice into preferences. With no entries, it moves to the login page
     * and clears the spinner.
     */
    public void refreshConnectionSettingsList() {
        ArrayList<ConnectionSettingsValues> _connectionSettingsList;

        _connectionSettingsList = getConnectionSettingsList();

        if(_connectionSettingsList.size()>0)
        {
            ArrayAdapter<ConnectionSettingsValues> connectionsAdapter;
            connectionsAdapter = new ArrayAdapter<ConnectionSettingsValues>(getActivity(),
                    android.R.layout.simple_spinner_item, _connectionSettingsList)
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return setCentered(super.getView(position, convertView, parent));
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    return setCentered(super.getDropDownView(position, convertView, parent));
                }
            };

            connectionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            csConnectionsSpinner.SpinnerView.setAdapter(connectionsAdapter);

            // The first entry with a matching name wins. With no match, the spinner keeps its
            // default first position.
            String lastSelectedSettingsName = CommonFunctions.PreferencesGetString(getActivity(), "settings_name", null);
            if(lastSelectedSettingsName != null)
            {
                if(csConnectionsSpinner.SpinnerView != null)
                {
                    if(csConnectionsSpinner.SpinnerView.getAdapter().getCount() > 0)
                    {
                        for(int i=0;i<csConnectionsSpinner.SpinnerView.getAdapter().getCount();i++)
                        {
                            ConnectionSettingsValues settingsValues = (ConnectionSettingsValues)csConnectionsSpinner.SpinnerView.getAdapter().getItem(i);
                            if(settingsValues.get_settingName().equals(lastSelectedSettingsName))
                            {
                                csConnectionsSpinner.SpinnerView.setSelection(i);
                                break;
                            }
                        }
                    }
                }
            }
            // Read after setSelection so that it reflects the restored choice.
            SelectedConnectionSettings = (ConnectionSettingsValues)csConnectionsSpinner.SpinnerView.getSelectedItem();
            // This must run before updateConnectionPreferences. Otherwise this connection's
            // still-null fiscal fields would go to the same setters before the legacy values are
            // read.
            if(ApplicationHasSettingsWithoutFiscal()) {
                PerformSettingsFiscalUpgrade();
            }
            updateConnectionPreferences();
        }
        else
        {
            // Only the existence of the key is checked. The stored false value just marks that the
            // welcome screen was shown once.
            if (!CommonFunctions.PreferenceExists(getActivity(), "first_time_welcome")) {
                ((LoginViewPagerActivity) getActivity()).JumpToLoginScreen(null);
                CommonFunctions.PreferencesPutBoolean(getActivity(), "first_time_welcome", false);
                csConnectionsSpinner.SpinnerView.setAdapter(null);
                // Launch welcome screen
                Intent settings = new Intent(getActivity(), LoginWelcomeScreen.class);
                startActivity(settings);
            }else {
                ((LoginViewPagerActivity) getActivity()).JumpToLoginScreen(null);
                csConnectionsSpinner.SpinnerView.setAdapter(null);
            }
        }
    }

    /**
     * True only when both preferences exist, at least one legacy fiscal value is non-empty, and no
     * stored connection has any fiscal field set. Once any connection holds a fiscal field, this
     * stays false and the upgrade never runs again.
     */
    private boolean ApplicationHasSettingsWithoutFiscal() {

        ArrayList<ConnectionSettingsValues> _connectionSettingsList = getConnectionSettingsList();
        if(!CommonFunctions.PreferenceExists(getActivity(), "connection_settings_list") ||
                !CommonFunctions.PreferenceExists(getActivity(), "terminalIdx") ||
                _connectionSettingsList == null || (
                    UtilFiscalSI.getFiscalCertificateAlias(getActivity()).isEmpty() &&
                    UtilFiscalSI.getBusinessPremiseId(getActivity()).isEmpty() &&
                    UtilFiscalHR.getFiscalCertificateAlias(getActivity()).isEmpty() &&
                    UtilFiscalHR.getBusinessPremiseId(getActivity()).isEmpty()
                )
        ) {
            return false;
        }
        for(ConnectionSettingsValues currConn : _connectionSettingsList){
            if (currConn.get_fiscalSiCertificateAlias() != null || currConn.get_fiscalSiBusinessPremiseId() != null || currConn.get_fiscalHrCertificateAlias() != null || currConn.get_fiscalHrBusinessPremiseId() != null) {
                return false;
            }
        }
        return true;
    }

    /** Private function used to copy the old single fiscal data to the selected connection settings and save the list */
    private void PerformSettingsFiscalUpgrade(){
        //regain settings for all the listed mobos db connections
        ArrayList<ConnectionSettingsValues> _connectionSettingsList = getConnectionSettingsList();
        // getConnectionSettingsList never returns null. SelectedConnectionSettings is null when
        // the spinner has no selection.
        if(_connectionSettingsList == null || SelectedConnectionSettings == null)
            return;
        //copy alias and businessPremiseId
        SelectedConnectionSettings.set_fiscalSiCertificateAlias(UtilFiscalSI.getFiscalCertificateAlias(getActivity()));
        SelectedConnectionSettings.set_fiscalSiBusinessPremiseId(UtilFiscalSI.getBusinessPremiseId(getActivity()));
        SelectedConnectionSettings.set_fiscalHrCertificateAlias(UtilFiscalHR.getFiscalCertificateAlias(getActivity()));
        SelectedConnectionSettings.set_fiscalHrBusinessPremiseId(UtilFiscalHR.getBusinessPremiseId(getActivity()));
        for(int i = 0; i<_connectionSettingsList.size(); i++) {
            // Entries are matched by settingId, and only the first match is updated.
            if (_connectionSettingsList.get(i).get_settingId() == SelectedConnectionSettings.get_settingId()) {
                _connectionSettingsList.get(i).set_fiscalSiCertificateAlias(SelectedConnectionSettings.get_fiscalSiCertificateAlias());
                _connectionSettingsList.get(i).set_fiscalSiBusinessPremiseId(SelectedConnectionSettings.get_fiscalSiBusinessPremiseId());
                _connectionSettingsList.get(i).set_fiscalHrCertificateAlias(SelectedConnectionSettings.get_fiscalHrCertificateAlias());
                _connectionSettingsList.get(i).set_fiscalHrBusinessPremiseId(SelectedConnectionSettings.get_fiscalHrBusinessPremiseId());
                break;
            }
        }
        //update list with databases
        CommonFunctions.updateConnectionSettingsListToPreference(getActivity(), _connectionSettingsList);
    }

    /**
     * Does nothing when nothing is selected. Timeout and terminalIdx are stored as strings, and
     * the database name gets ".db" appended, so "Shop" becomes "Shop.db".
     */
    private void updateConnectionPreferences(){
        if(SelectedConnectionSettings != null) {
            CommonFunctions.PreferencesPutInt(getActivity(), "SELECTED_CONNECTION_SETTINGS_ID", SelectedConnectionSettings.get_settingId());
            CommonFunctions.PreferencesPutString(getActivity(), "selected_connection_settings_title", SelectedConnectionSettings.get_settingTitle());
            CommonFunctions.PreferencesPutBoolean(getActivity(), "secure_webservice_access", SelectedConnectionSettings.is_secureConnection());
            CommonFunctions.PreferencesPutString(getActivity(), "web_service_domain", SelectedConnectionSettings.get_webServiceDomain());
            CommonFunctions.PreferencesPutString(getActivity(), "web_service_path", SelectedConnectionSettings.get_webServicePath());
            CommonFunctions.PreferencesPutString(getActivity(), "web_service_name", SelectedConnectionSettings.get_webServiceName());
            CommonFunctions.PreferencesPutString(getActivity(), "web_service_timeout", String.valueOf(SelectedConnectionSettings.get_webServiceTimeout()));
            CommonFunctions.PreferencesPutBoolean(getActivity(), "password_protected_access", SelectedConnectionSettings.is_accessWithPassword());
            CommonFunctions.PreferencesPutString(getActivity(), "web_service_user", SelectedConnectionSettings.get_userName());
            CommonFunctions.PreferencesPutString(getActivity(), "web_service_pass", SelectedConnectionSettings.get_userPassword());
            CommonFunctions.PreferencesPutString(getActivity(), "terminalIdx", String.valueOf(SelectedConnectionSettings.get_terminalIdx()));
            CommonFunctions.PreferencesPutString(getActivity(), "selected_database", SelectedConnectionSettings.get_settingName() + ".db");
            UtilFiscalSI.setFiscalCertificateAlias(SelectedConnectionSettings.get_fiscalSiCertificateAlias(), getActivity());
            UtilFiscalSI.setBusinessPremiseId(SelectedConnectionSettings.get_fiscalSiBusinessPremiseId(), getActivity());
            UtilFiscalHR.setFiscalCertificateAlias(SelectedConnectionSettings.get_fiscalHrCertificateAlias(), getActivity());
            UtilFiscalHR.setBusinessPremiseId(SelectedConnectionSettings.get_fiscalHrBusinessPremiseId(), getActivity());
        }
    }

    /**
     * The row layout must contain a TextView with id android.R.id.text1, as both built-in spinner
     * layouts used above do.
     */
    private View setCentered(View view) {
        ((TextView) view.findViewById(android.R.id.text1)).setGravity(Gravity.CENTER);
        return view;
    }

}
