/*
 * Lets the user pick the Slovenian fiscal certificate alias and business premise for one
 * connection settings set, and saves each pick as soon as it is made. onCreate takes from the
 * Intent either a whole ConnectionSettingsValues object or just the id of a stored set, shows its
 * values, and wires the two items to the platform key chooser and to BusinessPremiseActivity. Each
 * pick flows into a save method. Depending on which of the two fields is set, that method rewrites
 * the stored list, broadcasts the value locally, or updates the passed object and the activity
 * result. In every case it also updates the values UtilFiscalSI keeps.
 */
package si.garleno;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.security.KeyChain;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.fiscalsi.BusinessPremiseActivity;
import si.garleno.fiscalsi.UtilFiscalSI;
import si.garleno.settingsviews.SettingsSelectionItem;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * Activity for Slovenian fiscal settings - handles certificate alias and business premise
 */
public class SettingsFiscalActivityDetailsSI extends AppCompatActivity {

    @BindView(R.id.settings_fiscal_si_alias)
    SettingsSelectionItem siFiscalSiAlias;
    @BindView(R.id.settings_fiscal_si_premise)
    SettingsSelectionItem siFiscalSiPremise;

    /**
     * Settings object handed in by the caller. When present it takes precedence over
     * _selectedConnSettId and is sent back, updated, as the activity result.
     */
    ConnectionSettingsValues _currConnectionSettings;
    /**
     * Id of a stored settings set that is edited in preferences. -1 means none, and then saves are
     * broadcast instead of written to the stored list.
     */
    int _selectedConnSettId = -1;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the app language before it reaches super, so this
        // activity's resources resolve in that language.
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_fiscal_details_si);
        ButterKnife.bind(this);
        //setup toolbar
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title text is copied from the action bar into the custom title view, and the
            // default title is hidden below so it doesn't show twice.
            toolbar.setTitle(toolbarTitle, String.valueOf(getSupportActionBar().getTitle()));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        //retrieve values from Intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            _currConnectionSettings = (ConnectionSettingsValues) bundle.getSerializable("CONNECTION_SETTINGS_VALUES");
            // Only one source is kept. A settings object forces the id to -1, so later saves take
            // the object path and not the stored-list path. With no extras at all, both stay unset
            // and the items keep their layout values.
            if(_currConnectionSettings == null){
                _selectedConnSettId = bundle.getInt("SETTINGS_SET_ID", -1);
            }else{
                _selectedConnSettId = -1;
            }
        }
        //initialize click listeners
        siFiscalSiAlias.setOnClickListener((view -> showCertificateChooser()));
        siFiscalSiPremise.setOnClickListener(view -> showFiscalSiBusinessPremiseDialog());
        updateScreenWithSelectedSetOfSettings();
    }

    private void updateScreenWithSelectedSetOfSettings(){
        if (_currConnectionSettings != null) {
            siFiscalSiAlias.setValue(_currConnectionSettings.get_fiscalSiCertificateAlias());
            siFiscalSiPremise.setValue(_currConnectionSettings.get_fiscalSiBusinessPremiseId());
        } else if (_selectedConnSettId != -1) {//only a stored set's id: show that set
            // Reads the whole stored list and shows the first set whose id matches. If none
            // matches, the items are left as they are.
            for (ConnectionSettingsValues currConn : CommonFunctions.getConnectionSettingsListFromPreference(this)) {
                if (currConn.get_settingId() == _selectedConnSettId) {
                    siFiscalSiAlias.setValue(currConn.get_fiscalSiCertificateAlias());
                    siFiscalSiPremise.setValue(currConn.get_fiscalSiBusinessPremiseId());
                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {//respond to the action bar's Up/Home button
                onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCertificateChooser() {
        try {
            // Asks the platform for an RSA private key alias, giving no issuer, host, port (-1) or
            // preselected alias.
            KeyChain.choosePrivateKeyAlias(this, alias -> {
                // A null alias means the chooser was dismissed. It is stored as an empty string,
                // so a cancel clears any earlier alias. The save itself runs on the callback's
                // thread; only the view update is posted to the UI thread.
                if (alias == null) {
                    //cancelled, create empty string alias
                    alias = "";
                }
                //save certificate alias
                saveCertificateAlias(alias);
                //update the value on screen, on the UI thread (the chooser answers on a binder thread)
                final String chosenAlias = alias;
                runOnUiThread(() -> siFiscalSiAlias.setValue(chosenAlias));
            }, new String[]{"RSA"}, null, null, -1, null);
        } catch (ActivityNotFoundException anf) {
            // No chooser activity exists on the device, so the alias is cleared wherever
            // saveCertificateAlias writes it, and the user is told why.
            saveCertificateAlias("");
            siFiscalSiAlias.setValue("");
            new AlertDialog.Builder(this)
                    .setMessage(R.string.pref_fiscal_si_fragment_no_certificate_support_on_device_message)
                    .setPositiveButton(R.string.ok, null).show();
        }
    }

    private void showFiscalSiBusinessPremiseDialog(){
        // The current premise comes from the app-wide values in UtilFiscalSI, not from the
        // settings set shown on screen. Any non-empty id sends action 1.
        String currentbp = UtilFiscalSI.getBusinessPremiseId(this);
        //0 - set a new premise, 1 - change the existing one
        int actionbp = (currentbp.isEmpty() ? 0 : 1);
        Intent intent = new Intent(this, BusinessPremiseActivity.class);
        intent.putExtra("CURRENT_BUSINESS_PREMISE", currentbp);
        intent.putExtra("BUSINESS_PREMISE_ACTION", actionbp);
        // The chosen id comes back in onActivityResult under the same two extra keys.
        startActivityForResult(intent, IFC.ACTIVITY_RESULT.REGISTER_BUSINESS_PREMISE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without extras change nothing.
        if (resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                if (requestCode == IFC.ACTIVITY_RESULT.REGISTER_BUSINESS_PREMISE) {
                    String tilBusinessPremiseId = data.getExtras().getString("CURRENT_BUSINESS_PREMISE");
                    int action = data.getExtras().getInt("BUSINESS_PREMISE_ACTION");
                    // Action 0 stores the returned id. Any other action stores an empty id, which
                    // clears it on screen and everywhere saveBusinessPremiseId writes.
                    if(action == 0){
                        siFiscalSiPremise.setValue(tilBusinessPremiseId);
                        saveBusinessPremiseId(tilBusinessPremiseId);
                    }else{//remove ID
                        siFiscalSiPremise.setValue("");
                        saveBusinessPremiseId("");
                    }
                }
            }
        }
    }

    private void saveCertificateAlias(String alias){
        // onCreate forces the id to -1 whenever an object is given. So a passed object leads to a
        // broadcast plus the object path below, a stored id leads only to the list write, and
        // neither leads only to the broadcast.
        if(_selectedConnSettId != -1){//editing specific connection setting
            // This is a read-modify-write of the whole list. If no entry has the id, the list is
            // written back unchanged.
            List<ConnectionSettingsValues> connList = CommonFunctions.getConnectionSettingsListFromPreference(this);
            for(ConnectionSettingsValues currConn : connList){
                if(currConn.get_settingId() == _selectedConnSettId) {//we are editing this item
                    currConn.set_fiscalSiCertificateAlias(alias);
                    break;
                }
            }
            //update the connections back to preferences
            CommonFunctions.updateConnectionSettingsListToPreference(this, connList);
        }else{//we are creating a new fiscal connection so only update the settings values
            // Sent through LocalBroadcastManager, so only receivers registered in this process for
            // this action get the alias.
            Intent intent = new Intent("si.GARLENO.SettingsFiscal");
            intent.putExtra("FISCAL_SI_CERTIFICATE_ALIAS", alias);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        //always update if we are comming from other activities
        if (_currConnectionSettings != null) {
            // The object is updated first, so both the stored entry copied below and the result
            // carry the new alias.
            _currConnectionSettings.set_fiscalSiCertificateAlias(alias);
            //read connections, change the updated connection and update
            List<ConnectionSettingsValues> connList = CommonFunctions.getConnectionSettingsListFromPreference(this);
            for(ConnectionSettingsValues currConn : connList){
                if(currConn.get_settingId() == _currConnectionSettings.get_settingId()) {//we are editing this item
                    currConn.set_fiscalSiCertificateAlias(_currConnectionSettings.get_fiscalSiCertificateAlias());
                    break;
                }
            }
            //update the connections back to preferences
            CommonFunctions.updateConnectionSettingsListToPreference(this, connList);
            //also setup result intent
            setResultIntent();
        }
        //always update the used elements
        UtilFiscalSI.setFiscalCertificateAlias(alias, this);
    }

    /**
     * Follows the same three paths as saveCertificateAlias. The difference is that with a passed
     * object only the object and the result change; the matching stored entry is not rewritten
     * here.
     */
    private void saveBusinessPremiseId(String businessPremiseId){
        if(_selectedConnSettId != -1){//editing specific connection setting
            List<ConnectionSettingsValues> connList = CommonFunctions.getConnectionSettingsListFromPreference(this);
            for(ConnectionSettingsValues currConn : connList){
                if(currConn.get_settingId() == _selectedConnSettId) {//we are editing this item
                    currConn.set_fiscalSiBusinessPremiseId(businessPremiseId);
                    break;
                }
            }
            //update the connections back to preferences
            CommonFunctions.updateConnectionSettingsListToPreference(this, connList);
        }else{//we are creating a new fiscal connection so only update the settings values
            Intent intent = new Intent("si.GARLENO.SettingsFiscal");
            // Uses a different extra key from the alias broadcast, so one receiver action can
            // carry either value.
            intent.putExtra("FISCAL_SI_BUSINESS_PREMISE", businessPremiseId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        if (_currConnectionSettings != null) {
            _currConnectionSettings.set_fiscalSiBusinessPremiseId(businessPremiseId);
            //also setup result intent
            setResultIntent();
        }
        //always update the used elements
        UtilFiscalSI.setBusinessPremiseId(businessPremiseId, this);
    }

    //common function to set current connection settings into intent data
    private void setResultIntent(){
        //prepare result event
        Intent intent = new Intent();
        // The whole current object is sent back. Every save calls this, so each call replaces the
        // earlier result and the caller gets the latest alias and premise when the activity
        // finishes.
        intent.putExtra("CONNECTION_SETTINGS_VALUES", _currConnectionSettings);
        setResult(RESULT_OK, intent);
    }


}
