package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import si.garleno.supportclasses.CommonFunctions;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    @Test
    public void languageChosenInGeneralSettingsIsTheOneTheScreensUse() {
        Locale before = Locale.getDefault();
        try {
            SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
            main.findViewById(R.id.settings_main_rl_general_settings).performClick();
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(71, started.requestCode);

            SettingsActivityGeneralUser general = Robolectric.buildActivity(SettingsActivityGeneralUser.class, started.intent).setup().get();
            general.findViewById(R.id.settings_general_select_language).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog options = ShadowDialog.getLatestDialog();
            RecyclerView rv = options.findViewById(R.id.alert_message_only_rv_additional_data);
            // the options are: device language, sl, en, hr
            rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.radio_button_options_ll_container).performClick();

            assertEquals("sl", CommonFunctions.wrapContextWithLanguage(main).getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }
}
