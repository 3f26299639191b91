package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.chooseOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import si.garleno.supportclasses.CommonFunctions;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    @Test
    @Config(qualifiers = "sl-rSI")
    public void languageChosenInGeneralSettingsIsTheOneTheScreensUse() {
        Locale before = Locale.getDefault();
        try {
            SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
            main.findViewById(R.id.settings_main_rl_general_settings).performClick();
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(71, started.requestCode);

            SettingsActivityGeneralUser general = Robolectric.buildActivity(SettingsActivityGeneralUser.class, started.intent).setup().get();
            Locale.setDefault(Locale.GERMAN);
            general.findViewById(R.id.settings_general_select_language).performClick();
            // the options are the languages whose texts ship: device language, en
            chooseOption(ShadowDialog.getLatestDialog(), 1);

            assertEquals("en", CommonFunctions.wrapContextWithLanguage(main).getResources().getConfiguration().getLocales().get(0).getLanguage());

            // Device language again, on a Slovenian device: amounts read with a decimal comma again.
            general.findViewById(R.id.settings_general_select_language).performClick();
            chooseOption(ShadowDialog.getLatestDialog(), 0);
            CommonFunctions.wrapContextWithLanguage(main);
            assertEquals("40,71", String.format("%.2f", 40.71));
        } finally {
            Locale.setDefault(before);
        }
    }
}
