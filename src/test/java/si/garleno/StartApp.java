package si.garleno;

import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.screen;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's host here: starts the app under Robolectric as Android starts it and shows where it
 * stands. Robolectric creates App from the manifest; the launcher activity is started with the
 * launcher intent; the storage permissions it asks for are granted at the prompt, as a user
 * grants them (the grant, then the activity's onRequestPermissionsResult); every activity the
 * screens start is started in turn. The screen on top is saved to <build dir>/start/*.png and the
 * texts shown on it are printed.
 *
 * Run by the README's start command only: its name matches none of surefire's test patterns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();

    /** A first start: no connection yet. */
    @Test
    public void firstStart() throws Exception {
        show(start(), "first-start");
    }

    /** A connection chosen and its terminal's database downloaded (TestTerminal): the login pager. */
    @Test
    public void withConnection() throws Exception {
        TestTerminal.install(RuntimeEnvironment.getApplication());
        show(start(), "with-connection");
    }

    private Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("App " + app.getClass().getName() + ", launcher " + launch.getComponent().getClassName());
        List<Activity> started = new ArrayList<>();
        started.add(Robolectric.buildActivity(LoginViewPagerActivity.class, launch).setup().visible().get());
        idle();

        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                for (Activity asking : started) {
                    grantAtPrompt(asking);
                }
            } else if (next.getComponent() != null) {
                System.out.println("Started " + next.getComponent().getClassName());
                started.add(Robolectric.buildActivity(screen(next), next).setup().visible().get());
            } else {
                System.out.println("Started outside the app: " + next);
            }
            idle();
        }
        return started.get(started.size() - 1);
    }

    /** The user grants what the prompt asks; Android then hands the result to the activity. */
    private void grantAtPrompt(Activity asking) {
        ShadowActivity.PermissionsRequest prompt = shadowOf(asking).getLastRequestedPermission();
        if (prompt == null || !answered.add(prompt)) {
            return;
        }
        System.out.println("Permission prompt of " + asking.getClass().getSimpleName() + ": "
                + Arrays.toString(prompt.requestedPermissions) + ", granted");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prompt.requestedPermissions);
        int[] results = new int[prompt.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        asking.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, results);
    }

    private void show(Activity top, String name) throws Exception {
        View screen = top.getWindow().getDecorView();
        File png = new File(System.getProperty("build.dir", "target"), "start/" + name + ".png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen " + top.getClass().getName() + " (" + png.getAbsolutePath() + "):");
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /** Prints the texts of the views on the screen: shown, not transparent, inside the window. */
    private static void printTexts(View view) {
        if (!view.isShown() || view.getAlpha() == 0f || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Runs what falls due within a second, so that what the screen animates (the pager's page turn) has ended. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
