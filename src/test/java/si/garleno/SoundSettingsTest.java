package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import si.garleno.settingsviews.RingtoneSelectActivity;
import si.garleno.settingsviews.SettingsRingtoneItem;
import si.garleno.supportclasses.IFC;

@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {

    /** The device's media store, with one notification sound. */
    public static class MediaStoreWithOneSound extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA});
            c.addRow(new Object[]{"Ping", "/system/media/audio/notifications/Ping.ogg"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void warningSoundChosenInTheSoundSettingsIsTheOnePlayedForWarnings() {
        Robolectric.setupContentProvider(MediaStoreWithOneSound.class, MediaStore.AUTHORITY);
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        main.findViewById(R.id.settings_main_rl_sound_settings).performClick();
        SettingsActivitySound sound = Robolectric.buildActivity(SettingsActivitySound.class, shadowOf(main).getNextStartedActivity()).setup().get();

        SettingsRingtoneItem warning = ringtoneItem(sound.getWindow().getDecorView(), IFC.SOUND_TYPES.WARNING.toString());
        warning.performClick();

        Intent toSelect = shadowOf(sound).getNextStartedActivity();
        RingtoneSelectActivity select = Robolectric.buildActivity(RingtoneSelectActivity.class, toSelect).setup().get();
        // The title is light on the dark bar, as on every other screen.
        assertEquals(0xFFFFFFFF, ((TextView) select.findViewById(R.id.toolbar_title)).getCurrentTextColor());
        ListView sounds = select.findViewById(R.id.ringtone_select_lv_sounds);
        sounds.performItemClick(sounds.getAdapter().getView(0, null, sounds), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // CommonFunctions.playDeviceSound plays the sound stored under the type's key
        assertEquals("/system/media/audio/notifications/Ping.ogg", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(IFC.SOUND_TYPES.WARNING.toString(), null));
        assertEquals("/system/media/audio/notifications/Ping.ogg", warning.getValue());
    }

    private static SettingsRingtoneItem ringtoneItem(View v, String preference) {
        if (v instanceof SettingsRingtoneItem && preference.equals(((SettingsRingtoneItem) v).getPreferenceName())) return (SettingsRingtoneItem) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SettingsRingtoneItem found = ringtoneItem(((ViewGroup) v).getChildAt(i), preference);
            if (found != null) return found;
        }
        return null;
    }
}
