package si.garleno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import butterknife.BindView;
import butterknife.ButterKnife;

import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.settingsviews.SettingsSelectionItem;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * Fiscal settings of a connection: opens the Slovenian or the Croatian details with the
 * connection settings (CONNECTION_SETTINGS_VALUES) it was started with, and keeps the values the
 * details send back for the next opening.
 */
public class SettingsFiscalActivity extends AppCompatActivity {

    @BindView(R.id.settings_fiscal_rl_si)
    SettingsSelectionItem rlFiscalSi;
    @BindView(R.id.settings_fiscal_rl_hr)
    SettingsSelectionItem rlFiscalHr;

    ConnectionSettingsValues _currConnectionSettings;

    @Override
    protected void attachBaseContext(Context base) {
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_fiscal);
        ButterKnife.bind(this);
        //setup toolbar
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_settings_fiscal));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        //retrieve values from Intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            _currConnectionSettings = (ConnectionSettingsValues) bundle.getSerializable("CONNECTION_SETTINGS_VALUES");
        }
        //initialize click listeners
        rlFiscalSi.setOnClickListener(view -> openFiscalDetails(SettingsFiscalActivityDetailsSI.class));
        rlFiscalHr.setOnClickListener(view -> openFiscalDetails(SettingsFiscalActivityDetailsCRO.class));
    }

    private void openFiscalDetails(Class<?> detailsActivity) {
        Intent intent = new Intent(this, detailsActivity);
        intent.putExtra("CONNECTION_SETTINGS_VALUES", _currConnectionSettings);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            _currConnectionSettings = (ConnectionSettingsValues) data.getSerializableExtra("CONNECTION_SETTINGS_VALUES");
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
