package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import si.garleno.customviews.CustomButtonSpinnerView;
import si.garleno.database.DbComm;
import si.garleno.domain.Customer;
import si.garleno.domain.Head;
import si.garleno.domain.MyMenu;
import si.garleno.domain.Position;
import si.garleno.domain.User;

/**
 * Shared steps of the Robolectric tests that drive the app's screens, done as Android and a user do
 * them: an activity another screen started is taken with {@link #next} / {@link #open}, the main
 * menu is opened for a user of the terminal {@link TestTerminal#install} placed, its rows, dialogs,
 * code fields and final edits are used as a user taps them. Background tasks (web service calls,
 * database searches) answer on the main looper: {@link #idle} runs it, {@link #waitFor} waits.
 * {@link #deliverPush} hands a push message to the app as the device does; {@link #startWorkManager}
 * starts the work library's provider as Android does when the process starts.
 */
public final class TestScreens {

    private TestScreens() { }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 seconds for done, running the main looper meanwhile; fails if it does not come. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(10, done);
    }

    /** Waits up to the given seconds for done, running the main looper meanwhile; fails if it does not come. */
    public static void waitFor(int seconds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits until the document is sent (status 5) and its sender has finished (MultipleDocumentSender's
     * broadcast went out), so nothing of the sending runs on into the next test.
     */
    public static void waitForSent(int seconds, Head head) throws InterruptedException {
        DbComm db = new DbComm(app());
        waitFor(seconds, () -> db.getHeadStatus(head) == 5 && sendEnded());
    }

    /** Whether a document sender (MultipleDocumentSender) ended with its broadcast that the documents were sent. */
    public static boolean sendEnded() {
        return broadcast("si.GARLENO.DocumentsSentSuccessfuly");
    }

    /** Whether the app sent a broadcast with this action, as a sender does when it ends. */
    public static boolean broadcast(String action) {
        return shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    public static void waitForSent(Head head) throws InterruptedException {
        waitForSent(10, head);
    }

    /** The intent of the next activity the app started, which must be screen. */
    public static Intent next(Class<?> screen) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started; last toast: " + ShadowToast.getTextOfLatestToast(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The next activity the app started, which must be screen, created and shown with its intent. */
    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    /** The activity class an intent of the app starts. */
    public static Class<? extends Activity> screen(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher activity as the launcher starts it, the storage permissions it asks for granted. */
    public static LoginViewPagerActivity launch() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginViewPagerActivity pager = Robolectric.buildActivity(LoginViewPagerActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup().get();
        idle();
        return pager;
    }

    /** The main menu as the login page opens it for the terminal's user of that name (TestTerminal.install first). */
    public static MainMenuActivity mainMenu(String userName) {
        User user = null;
        for (User u : new DbComm(app()).getAllUsersForTerminal(TestTerminal.TERMINAL)) {
            if (u.get_userName().equals(userName)) user = u;
        }
        return Robolectric.buildActivity(MainMenuActivity.class,
                new Intent(app(), MainMenuActivity.class).putExtra("USER", user).putExtra("USERIDX", user.get_userIdx())).setup().get();
    }

    /** Taps the main menu's row of the document type. */
    public static void openMenuRow(MainMenuActivity menu, int docType) {
        ListView lvMenu = menu.findViewById(R.id.lvMainMenu);
        for (int i = 0; i < lvMenu.getCount(); i++) {
            if (((MyMenu) lvMenu.getItemAtPosition(i)).get_docType() == docType) {
                lvMenu.performItemClick(lvMenu.getAdapter().getView(i, null, lvMenu), i, i);
                return;
            }
        }
    }

    /** The cash register row of the menu, and the register opened with a start amount. */
    public static CashRegister openCashRegister(MainMenuActivity menu, String startAmount) {
        openMenuRow(menu, 10031);
        CashRegister register = open(CashRegister.class);
        register.findViewById(R.id.cash_register_btn_open_close_register).performClick();
        input(startAmount);
        return register;
    }

    /** The customer field of a document tapped; the SearchCustomer it starts hands back the customer. */
    public static void chooseCustomer(Activity screen, int field, Customer customer) {
        touch(screen.findViewById(field));
        shadowOf(screen).receiveResult(next(SearchCustomer.class), Activity.RESULT_OK, new Intent().putExtra("CUSTOMER", customer));
    }

    /**
     * A finger's tap on the view: its screen scrolled to it as a user scrolls, then down and up at
     * its centre, dispatched to the window it is in (what covers it or lies outside the window gets
     * nothing), and the tap's half-second flash or turn of the action button let run to its end.
     */
    public static void touch(View view) {
        idle(); // a pending layout (text just posted) would move the view after the scroll
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Text typed in a code field and ENTER pressed, as the scanner types a code. */
    public static void enter(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** The amount typed in the amount dialog on top and confirmed. */
    public static void amount(String amount) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_box_multi_input_et_amount)).setText(amount);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Text typed in the text dialog on top (a note or a lot, MultiInput) and confirmed; its first field is a hidden amount field. */
    public static void text(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_multi_input_et_text)).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Types text into a settings input row through the dialog it opens. */
    public static void type(Activity screen, int row, String text) {
        screen.findViewById(row).performClick();
        input(text);
    }

    /** Types text in the input dialog on top and confirms it. */
    public static void input(String text) {
        first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of the alert dialog on top. */
    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Chooses option i of a radio-button list dialog. */
    public static void chooseOption(Dialog dialog, int i) {
        idle();
        RecyclerView rv = dialog.findViewById(R.id.alert_message_only_rv_additional_data);
        rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.radio_button_options_ll_container).performClick();
    }

    /** The message of a dialog. */
    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A final edit's close, confirmed after the online checks, then its first option (send),
     * confirmed: the document is closed (status 2), then sent (status 5).
     */
    public static void closeAndSend(Activity finalEdit, Head head) throws InterruptedException {
        DbComm db = new DbComm(app());
        finalEdit.findViewById(R.id.final_edit_btn_finish).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> db.getHeadStatus(head) == 2);
        send(finalEdit);
        waitForSent(head);
    }

    /** ServiceFinalEditActivity's close, then its send, each confirmed: the document is closed (status 2), then sent (status 5). */
    public static void closeAndSend(ServiceFinalEditActivity finalEdit, Head head) throws InterruptedException {
        DbComm db = new DbComm(app());
        finalEdit.findViewById(R.id.btnFeDocumentClose).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> db.getHeadStatus(head) == 2);
        finalEdit.findViewById(R.id.btnFeDocumentSend).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        waitForSent(head);
    }

    /** A final edit's first option (send), confirmed. */
    public static void send(Activity finalEdit) {
        ((CustomButtonSpinnerView) finalEdit.findViewById(R.id.final_edit_spn_more_options)).setSelection(0);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The picking row of the menu, a new document: the first order the server assigned is taken; its PickingDocAddInfo. */
    public static PickingDocAddInfo takeAssignedPickingOrder(MainMenuActivity menu) throws InterruptedException {
        openMenuRow(menu, 10011);
        PickingDocList list = open(PickingDocList.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_picking_select_order_rv_list) != null);
        RecyclerView orders = ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_picking_select_order_rv_list);
        RecyclerView.ViewHolder order = orders.getAdapter().createViewHolder(orders, 0);
        orders.getAdapter().bindViewHolder(order, 0);
        order.itemView.findViewById(R.id.vh_picking_order_doc_tl_container).performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return open(PickingDocAddInfo.class);
    }

    /** The picking goes on from its add info; the assigned order's milk line (P001) is picked in full and the final edit opens. */
    public static PickingFinalEditActivity pickMilkToFinalEdit(PickingDocAddInfo addInfo) {
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        PickingDocPositionList positions = open(PickingDocPositionList.class);
        pick(positions, "P001", "24");
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        return open(PickingFinalEditActivity.class);
    }

    /** The picking's line of the product tapped and the amount picked. */
    public static void pick(PickingDocPositionList positions, String product, String amount) {
        ListView lines = positions.findViewById(R.id.picking_doc_position_list_lv_positions);
        for (int i = 0; i < lines.getCount(); i++) {
            if (product.equals(((Position) lines.getItemAtPosition(i)).get_product().get_code())) {
                lines.performItemClick(null, i, i);
            }
        }
        amount(amount);
    }

    /** A push message as the device receives it: the app's receiver starts GcmIntentService, which handles it. */
    public static void deliverPush(Intent push) {
        shadowOf(app()).clearStartedServices(); // App.onCreate starts the scanner service
        new GcmBroadcastReceiver().onReceive(app(), push);
        Intent toService = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, toService).create().get().onHandleIntent(toService);
    }

    /**
     * Starts the work library's provider as Android does when the app's process starts (the manifest
     * declares WorkManagerInitializer with authority ${applicationId}.workmanager-init; Robolectric
     * starts no providers). The library keeps its instance in static fields, which outlive a test's
     * application: one an earlier test started is forgotten first, as a new process has none.
     */
    public static void startWorkManager() {
        WorkManagerImpl running = WorkManagerImpl.getInstance();
        if (running != null && running.getApplicationContext() == app()) return;
        try {
            Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WorkManagerImpl.setDelegate(null);
        Robolectric.setupContentProvider(WorkManagerInitializer.class, app().getPackageName() + ".workmanager-init");
    }
}
