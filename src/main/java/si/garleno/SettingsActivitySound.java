package si.garleno;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;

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
