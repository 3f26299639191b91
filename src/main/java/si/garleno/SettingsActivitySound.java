package si.garleno;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import si.garleno.settingsviews.SettingsCheckBoxItem;
import si.garleno.settingsviews.SettingsRingtoneItem;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.IFC;

/**
 * Sound settings read by CommonFunctions.playDeviceSound: whether to play sounds
 * (notification_status), whether to vibrate with them (notification_status_vibrate) and the sound
 * of each IFC.SOUND_TYPES, chosen in RingtoneSelectActivity.
 */
public class SettingsActivitySound extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_sound);
        //setup toolbar
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_settings_sound));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        initializeCheckBox(R.id.settings_sound_cb_play_sound, R.string.settings_sound_play_sound_title, IFC.PREFERENCES.NOTIFICATION_STATUS, true);
        initializeCheckBox(R.id.settings_sound_cb_vibrate, R.string.settings_sound_vibrate_title, IFC.PREFERENCES.NOTIFICATION_STATUS_VIBRATE, false);
        initializeRingtone(R.id.settings_sound_ri_notification, R.string.settings_sound_ringtone_notification_title, IFC.SOUND_TYPES.NOTIFICATION);
        initializeRingtone(R.id.settings_sound_ri_warning, R.string.settings_sound_ringtone_warning_title, IFC.SOUND_TYPES.WARNING);
        initializeRingtone(R.id.settings_sound_ri_error, R.string.settings_sound_ringtone_error_title, IFC.SOUND_TYPES.ERROR);
    }

    //the defaults are the ones playDeviceSound reads with
    private void initializeCheckBox(int viewId, int titleId, String preferenceName, boolean defaultValue) {
        SettingsCheckBoxItem item = findViewById(viewId);
        item.setTitle(getString(titleId));
        item.setChecked(CommonFunctions.PreferencesGetBoolean(this, preferenceName, defaultValue));
        item.setRunnableMethod(() -> CommonFunctions.PreferencesPutBoolean(this, preferenceName, item.getChecked()));
    }

    private void initializeRingtone(int viewId, int titleId, IFC.SOUND_TYPES soundType) {
        SettingsRingtoneItem item = findViewById(viewId);
        item.setTitle(getString(titleId));
        item.setPreferenceName(soundType.toString());
        item.setValue(CommonFunctions.PreferencesGetString(this, soundType.toString(), getString(R.string.settings_value_not_selected)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {//respond to the action bar's Up/Home button
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
