package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.deliverPush;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.supportclasses.GCMDialog;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void messageOfType10143IsShownInGcmDialog() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("messageType", "10143").putExtra("messageIdx", "7")
                .putExtra("contentTitle", "Info").putExtra("message", "Visit the customer today");

        deliverPush(push);

        Intent toDialog = shadowOf(app).getNextStartedActivity();
        assertEquals(GCMDialog.class.getName(), toDialog.getComponent().getClassName());
        Robolectric.buildActivity(GCMDialog.class, toDialog).setup();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Visit the customer today", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
    }
}
