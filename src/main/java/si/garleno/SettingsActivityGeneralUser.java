package si.garleno;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import butterknife.BindView;
import butterknife.ButterKnife;

import si.garleno.settingsviews.SettingsRadioButtonListItem;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * General settings of the user: the language of the application (pref_language) and what happens
 * when a product already on the document is added again (alert_box_remember_add_or_edit_position).
 * Each row writes its preference itself when an option is chosen; SettingsMainActivity applies a
 * changed language when this screen returns.
 */
public class SettingsActivityGeneralUser extends AppCompatActivity {

    @BindView(R.id.settings_general_select_language)
    SettingsRadioButtonListItem ssiGeneralSettingsLanguage;
    @BindView(R.id.settings_general_select_add_or_edit_position)
    SettingsRadioButtonListItem ssiGeneralSettingsAddOrEditPosition;

    @Override
    protected void attachBaseContext(Context base) {
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_general_user);
        ButterKnife.bind(this);
        //setup toolbar
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_settings_general_user));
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
