package si.garleno;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import si.garleno.settingsviews.SettingsRadioButtonListItem;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.IFC;

/**
 * General settings of the user: the language of the application (pref_language) and what happens
 * when a product already on the document is added again (alert_box_remember_add_or_edit_position).
 * Each row writes its preference itself when an option is chosen.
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
        //bind each row to the preference the application reads
        initializeItem(ssiGeneralSettingsLanguage, R.string.settings_general_language_title, IFC.PREFERENCES.LANGUAGE,
                R.array.settings_general_language_values, R.array.settings_general_language_entries);
        initializeItem(ssiGeneralSettingsAddOrEditPosition, R.string.settings_general_add_or_edit_position_title, IFC.PREFERENCES.PRIVATE.ALERT_BOX_REMEMBER_ADD_OR_EDIT_POSITION,
                R.array.settings_general_add_or_edit_position_values, R.array.settings_general_add_or_edit_position_entries);
        //SettingsMainActivity applies a changed language when this screen returns
        setResult(RESULT_OK);
    }

    private void initializeItem(SettingsRadioButtonListItem item, int titleId, String preferenceName, int valuesId, int entriesId) {
        String[] values = getResources().getStringArray(valuesId);
        String[] entries = getResources().getStringArray(entriesId);
        List<Pair<String, String>> options = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            options.add(new Pair<>(values[i], entries[i]));
        }
        item.setTitle(getString(titleId));
        item.setPreferenceName(preferenceName);
        item.setOptions(options);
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
