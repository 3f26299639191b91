package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.launch;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import si.garleno.customviews.CustomLoginSpinner;
import si.garleno.domain.User;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartOpensWelcomeScreenWhoseGearOpensSettings() {
        launch();
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginWelcomeScreen.class.getName(), welcome.getComponent().getClassName());

        LoginWelcomeScreen screen = Robolectric.buildActivity(LoginWelcomeScreen.class, welcome).setup().get();
        screen.findViewById(R.id.iv_settings).performClick();
        assertEquals(SettingsMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAConnectionTheLoginPageOpensTheMainMenuForTheRightPasswordOnly() {
        TestTerminal.install(app);
        LoginViewPagerActivity pager = launch();
        assertEquals(1, pager.vpPager.getCurrentItem());

        Spinner users = ((CustomLoginSpinner) pager.findViewById(R.id.login_main_spn_users)).SpinnerView;
        for (int i = 0; i < users.getCount(); i++) {
            if (TestTerminal.USER.equals(users.getItemAtPosition(i).toString())) {
                users.setSelection(i);
            }
        }
        idle();
        EditText password = pager.findViewById(R.id.login_main_et_password);

        password.setText(TestTerminal.PASSWORD + "0");
        pager.findViewById(R.id.login_main_btn_login).performClick();
        assertEquals(pager.getString(R.string.login_main_wrong_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        password.setText(TestTerminal.PASSWORD);
        pager.findViewById(R.id.login_main_btn_login).performClick();
        Intent mainMenu = shadowOf(app).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), mainMenu.getComponent().getClassName());
        assertEquals(TestTerminal.USER_IDX, mainMenu.getIntExtra("USERIDX", -1));
        assertEquals(TestTerminal.USER, ((User) mainMenu.getSerializableExtra("USER")).get_userName());
    }
}
