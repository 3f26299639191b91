package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.customviews.CustomButtonSpinnerView;
import si.garleno.database.DbComm;
import si.garleno.domain.Head;
import si.garleno.domain.MyMenu;
import si.garleno.domain.Position;
import si.garleno.domain.User;

/**
 * The picking chain on the server stand-in's data: main menu (10011) - PickingDocList (the order
 * assigned by the server) - PickingDocAddInfo - PickingDocPositionList - PickingFinalEditActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PickingChainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void assignedOrderIsPickedClosedAndSent() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        User user = null;
        for (User u : db.getAllUsersForTerminal(TestTerminal.TERMINAL)) {
            if (u.get_userIdx() == TestTerminal.USER_IDX) user = u;
        }
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
                new Intent(app, MainMenuActivity.class).putExtra("USER", user).putExtra("USERIDX", user.get_userIdx())).setup().get();
        ListView lvMenu = menu.findViewById(R.id.lvMainMenu);
        for (int i = 0; i < lvMenu.getCount(); i++) {
            if (((MyMenu) lvMenu.getItemAtPosition(i)).get_docType() == 10011) {
                lvMenu.performItemClick(lvMenu.getAdapter().getView(i, null, lvMenu), i, i);
            }
        }
        PickingDocList list = Robolectric.buildActivity(PickingDocList.class, next(PickingDocList.class)).setup().get();

        // The server's assigned order is chosen; the terminal takes it and stores it.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_picking_select_order_rv_list) != null);
        RecyclerView orders = ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_picking_select_order_rv_list);
        RecyclerView.ViewHolder order = orders.getAdapter().createViewHolder(orders, 0);
        orders.getAdapter().bindViewHolder(order, 0);
        order.itemView.findViewById(R.id.vh_picking_order_doc_tl_container).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        PickingDocAddInfo addInfo = Robolectric.buildActivity(PickingDocAddInfo.class, next(PickingDocAddInfo.class)).setup().get();
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        Intent toPositions = next(PickingDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");

        // The order's milk line is picked in full.
        PickingDocPositionList positions = Robolectric.buildActivity(PickingDocPositionList.class, toPositions).setup().get();
        ListView lines = positions.findViewById(R.id.picking_doc_position_list_lv_positions);
        assertEquals(2, lines.getCount());
        for (int i = 0; i < lines.getCount(); i++) {
            if ("P001".equals(((Position) lines.getItemAtPosition(i)).get_product().get_code())) {
                lines.performItemClick(null, i, i);
            }
        }
        Dialog amountDialog = ShadowDialog.getLatestDialog();
        ((EditText) amountDialog.findViewById(R.id.alert_box_multi_input_et_amount)).setText("24");
        ((AlertDialog) amountDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<Position> picked = db.getPicking().getPickingDocPositions(head);
        assertEquals(1, picked.size());
        assertEquals(0, new BigDecimal("24").compareTo(picked.get(0).get_amount1()));
        assertEquals(Integer.valueOf(10), picked.get(0).get_positionLink());

        // Final edit: the document is closed, then sent.
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        PickingFinalEditActivity finalEdit = Robolectric.buildActivity(PickingFinalEditActivity.class, next(PickingFinalEditActivity.class)).setup().get();
        finalEdit.findViewById(R.id.final_edit_btn_finish).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> db.getHeadStatus(head, null) == 2);

        ((CustomButtonSpinnerView) finalEdit.findViewById(R.id.final_edit_spn_more_options)).setSelection(0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> db.getHeadStatus(head, null) == 5);
        assertEquals(1L, ((Number) TestTerminal.server().data().value(
                "SELECT COUNT(*) FROM SrvDocument WHERE Head = ? AND DocType = 10011", head.get_head())).longValue());
    }


    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Background tasks (web service calls) answer on the main looper. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(true, done.getAsBoolean());
    }
}
