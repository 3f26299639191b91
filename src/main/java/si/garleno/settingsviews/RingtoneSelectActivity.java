package si.garleno.settingsviews;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import si.garleno.R;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.IFC;

/**
 * Lists the device's notification sounds. The chosen one goes back to SettingsRingtoneItem as the
 * file Uri SELECTED_URI in the broadcast si.GARLENO.SelectedFromList; leaving without a choice
 * sends the broadcast without it.
 */
public class RingtoneSelectActivity extends AppCompatActivity {

    private final List<String> soundPaths = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_select);
        //setup toolbar
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_ringtone_select));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        //the stored value is the sound file's path, which playDeviceSound plays
        List<String> titles = new ArrayList<>();
        Cursor c = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_NOTIFICATION + " != 0", null, MediaStore.Audio.Media.TITLE);
        if (c != null) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
                soundPaths.add(c.getString(1));
            }
            c.close();
        }
        ListView lvSounds = findViewById(R.id.ringtone_select_lv_sounds);
        lvSounds.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        lvSounds.setOnItemClickListener((parent, view, position, id) ->
                sendSelection(Uri.fromFile(new File(soundPaths.get(position)))));
    }

    private void sendSelection(Uri selected) {
        Intent intent = new Intent(IFC.LOCALBROADCASTS.SELECTED_FROM_LIST);
        if (selected != null) {
            intent.putExtra("SELECTED_URI", selected);
        }
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        sendSelection(null);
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
