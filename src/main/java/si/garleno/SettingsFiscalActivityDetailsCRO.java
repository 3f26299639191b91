/*
 * Edits the certificate alias and the business premise id of one connection settings set. The
 * activity runs in one of three modes. If a settings object arrives in the intent, edits go into
 * that object, back to the caller as the activity result, and out as a local broadcast. If only a
 * stored set id arrives, edits are written to that entry of the stored list. If neither arrives,
 * edits are only broadcast. In every mode each edit is also passed to UtilFiscalHR.
 */
package si.garleno;

import android.app.Activity;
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
import si.garleno.fiscalhr.UtilFiscalHR;
import si.garleno.settingsviews.SettingsInputItem;
import si.garleno.settingsviews.SettingsSelectionItem;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;

public class SettingsFiscalActivityDetailsCRO extends AppCompatActivity
{

    @BindView(R.id.settings_fiscal_hr_alias)
    SettingsSelectionItem siFiscalCroAlias;

    @BindView(R.id.settings_fiscal_hr_premise)
    SettingsInputItem iiFiscalCroPremise;

    /**
     * -1 means no stored set is being edited; any other value is matched against get_settingId in
     * the stored list.
     */
    int _selectedConnSettId = -1;

    ConnectionSettingsValues _currConnectionSettings;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        Context context = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_fiscal_details_cro);
        ButterKnife.bind(this);

        //Set up toolbar
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(toolbarTitle, String.valueOf(getSupportActionBar().getTitle()));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        //Get bundle with values
        Bundle bundleValues = getIntent().getExtras();
        if (bundleValues != null)
        {
            _currConnectionSettings = (ConnectionSettingsValues) bundleValues.getSerializable("CONNECTION_SETTINGS_VALUES");
            // The id is read only when no object was passed; with an object it is forced to -1.
            // This keeps the object mode and the stored-id mode apart.
            if (_currConnectionSettings == null)
            {
                _selectedConnSettId = bundleValues.getInt("SETTINGS_SET_ID", -1);
            }
            else
            {
                _selectedConnSettId = -1;
            }
        }

        //Listeners
        siFiscalCroAlias.setOnClickListener(view -> showCertificateChooser());

        iiFiscalCroPremise.setRunnableMethod(new Runnable()
        {
            @Override
            public void run()
            {
                saveBusinessPremiseId(iiFiscalCroPremise.getValue());
            }
        });

        // The views are filled last, after the listeners are set.
        updateScreenWithSelectedSetOfSettings();
    }

    /**
     * Shows the passed object's values first. Otherwise it shows the stored set with the matching
     * id. If neither applies, the items keep their layout defaults.
     */
    private void updateScreenWithSelectedSetOfSettings()
    {
        if(_currConnectionSettings != null)
        {
            siFiscalCroAlias.setValue(_currConnectionSettings.get_fiscalHrCertificateAlias());
            iiFiscalCroPremise.setValue(_currConnectionSettings.get_fiscalHrBusinessPremiseId());
        }
        else if (_selectedConnSettId != -1)
        {
            // Without a passed object, the stored set with that id is shown.
            for (ConnectionSettingsValues currConn : CommonFunctions.getConnectionSettingsListFromPreference(this))
            {
                if (currConn.get_settingId() == _selectedConnSettId)
                {
                    siFiscalCroAlias.setValue(currConn.get_fiscalHrCertificateAlias());
                    iiFiscalCroPremise.setValue(currConn.get_fiscalHrBusinessPremiseId());
                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showCertificateChooser()
    {
        try
        {
            // Only RSA keys are offered, with no issuer, host, port (-1) or preselected alias. The
            // callback runs saveCertificateAlias on the chooser's thread.
            KeyChain.choosePrivateKeyAlias(SettingsFiscalActivityDetailsCRO.this, alias -> {
                if (alias == null) {
                    // A null alias comes back when nothing is chosen. It is stored as an empty
                    // string, which clears the saved alias.
                    alias = "";
                }
                saveCertificateAlias(alias);
                // The chooser answers on a binder thread; the view is updated on the UI thread.
                final String chosenAlias = alias;
                runOnUiThread(() -> siFiscalCroAlias.setValue(chosenAlias));
            }, new String[] { "RSA" }, null, null, -1, null);
        }
        catch (ActivityNotFoundException e)
        {
            // If no chooser activity exists, the alias is cleared the same way and the user is
            // told certificates aren't supported.
            final String alias = "";
            saveCertificateAlias(alias);
            siFiscalCroAlias.setValue(alias);
            new AlertDialog.Builder(this).setMessage(R.string.pref_fiscal_hr_fragment_no_certificate_support_on_device_message).setPositiveButton(R.string.ok, null).show();
        }
    }

    /**
     * In stored-id mode the matching list entry is updated and the whole list is written back. If
     * no id matches, the list is saved unchanged.
     */
    private void saveCertificateAlias(String alias)
    {
        if (_selectedConnSettId != -1)
        {
            List<ConnectionSettingsValues> connList = CommonFunctions.getConnectionSettingsListFromPreference(this);
            for (ConnectionSettingsValues currConn : connList)
            {
                if (currConn.get_settingId() == _selectedConnSettId)
                {
                    currConn.set_fiscalHrCertificateAlias(alias);
                    break;
                }
            }
            CommonFunctions.updateConnectionSettingsListToPreference(this, connList);
        }
        else //No stored set selected: broadcast the value
        {
            Intent intent = new Intent("si.GARLENO.SettingsFiscal");
            intent.putExtra("FISCAL_HR_CERTIFICATE_ALIAS", alias);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        }

        // In object mode the object is updated and its stored entry, matched by the object's own
        // id, is updated too. Then the result intent is refreshed.
        if(_currConnectionSettings != null)
        {
            _currConnectionSettings.set_fiscalHrCertificateAlias(alias);
            List<ConnectionSettingsValues> connList = CommonFunctions.getConnectionSettingsListFromPreference(this);
            for (ConnectionSettingsValues currConn : connList)
            {
                if (currConn.get_settingId() == _currConnectionSettings.get_settingId())
                {
                    currConn.set_fiscalHrCertificateAlias(_currConnectionSettings.get_fiscalHrCertificateAlias());
                    break;
                }
            }
            CommonFunctions.updateConnectionSettingsListToPreference(this, connList);
            setResultIntent();
        }

        UtilFiscalHR.setFiscalCertificateAlias(alias, this);
    }

    /**
     * Same branches as saveCertificateAlias, except that in object mode only the passed object and
     * the result intent change. The stored list is left alone.
     */
    private void saveBusinessPremiseId(String businessPremiseId)
    {
        if (_selectedConnSettId != -1)
        {
            List<ConnectionSettingsValues> connList = CommonFunctions.getConnectionSettingsListFromPreference(this);
            for (ConnectionSettingsValues currConn : connList)
            {
                if (currConn.get_settingId() == _selectedConnSettId)
                {
                    currConn.set_fiscalHrBusinessPremiseId(businessPremiseId);
                    break;
                }
            }
            CommonFunctions.updateConnectionSettingsListToPreference(this, connList);
        }
        else //No stored set selected: broadcast the value
        {
            Intent intent = new Intent("si.GARLENO.SettingsFiscal");
            intent.putExtra("FISCAL_HR_BUSINESS_PREMISE", businessPremiseId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        if(_currConnectionSettings != null)
        {
            _currConnectionSettings.set_fiscalHrBusinessPremiseId(businessPremiseId);
            setResultIntent();
        }

        // Runs in every mode, after the set-specific updates.
        UtilFiscalHR.setBusinessPremiseId(businessPremiseId, this);
    }

    /**
     * Called after each save in object mode, so the result returned on finish always carries the
     * latest values.
     */
    private void setResultIntent()
    {
        Intent result = new Intent();
        result.putExtra("CONNECTION_SETTINGS_VALUES", _currConnectionSettings);
        setResult(Activity.RESULT_OK, result);
    }
}
