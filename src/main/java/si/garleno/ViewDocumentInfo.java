package si.garleno;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import java.util.ArrayList;
import java.util.List;

import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * Screen that lists the document details the caller collected (mostly with
 * CommonFunctions.showDocumentInfo) and passed as the string list extra DETAILS.
 */
public class ViewDocumentInfo extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_document_info);

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_view_document_info));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        List<String> details = getIntent().getStringArrayListExtra("DETAILS");
        ListView lvDetails = findViewById(R.id.view_document_info_lv_details);
        lvDetails.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                details != null ? details : new ArrayList<String>()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
