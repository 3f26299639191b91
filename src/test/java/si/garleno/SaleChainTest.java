package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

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
 * The sale chain on the server stand-in's data: main menu (10003) - SaleDocList - SaleDocAddInfo -
 * SaleDocPositionList - SaleFinalEditActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleChainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newSaleGetsAPositionIsClosedAndSent() throws Exception {
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        User user = null;
        for (User u : db.getAllUsersForTerminal(TestTerminal.TERMINAL)) {
            if (u.get_userIdx() == TestTerminal.USER_IDX) user = u;
        }

        // Main menu: the sale row opens the sale documents.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
                new Intent(app, MainMenuActivity.class).putExtra("USER", user).putExtra("USERIDX", user.get_userIdx())).setup().get();
        ListView lvMenu = menu.findViewById(R.id.lvMainMenu);
        for (int i = 0; i < lvMenu.getCount(); i++) {
            if (((MyMenu) lvMenu.getItemAtPosition(i)).get_docType() == 10003) {
                lvMenu.performItemClick(lvMenu.getAdapter().getView(i, null, lvMenu), i, i);
            }
        }
        SaleDocList list = Robolectric.buildActivity(SaleDocList.class, next(SaleDocList.class)).setup().get();

        // New document: a customer is chosen, the head is stored and the positions open.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        SaleDocAddInfo addInfo = Robolectric.buildActivity(SaleDocAddInfo.class, next(SaleDocAddInfo.class)).setup().get();
        addInfo.findViewById(R.id.sale_doc_add_info_ii_customer).performClick();
        shadowOf(addInfo).receiveResult(next(SearchCustomer.class), Activity.RESULT_OK,
                new Intent().putExtra("CUSTOMER", db.getCustomer("C001", TestTerminal.FIRM, 1001)));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        Intent toPositions = next(SaleDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");
        assertEquals(Integer.valueOf(1), db.getHeadStatus(head));

        // A scanned product gets its amount in the amount dialog.
        SaleDocPositionList positions = Robolectric.buildActivity(SaleDocPositionList.class, toPositions).setup().get();
        EditText etCode = positions.findViewById(R.id.sale_doc_position_list_et_code);
        etCode.setText("3830000000028");
        etCode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        Dialog amountDialog = ShadowDialog.getLatestDialog();
        ((EditText) amountDialog.findViewById(R.id.alert_box_multi_input_et_amount)).setText("3");
        ((AlertDialog) amountDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<Position> stored = db.getSale().getSaleDocPositions(head);
        assertEquals(1, stored.size());
        assertEquals("P002", stored.get(0).get_product().get_code());
        assertEquals(0, new BigDecimal("3").compareTo(stored.get(0).get_amount1()));

        // Final edit: closing (after the online credit check) stores the document, then it is sent.
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        SaleFinalEditActivity finalEdit = Robolectric.buildActivity(SaleFinalEditActivity.class, next(SaleFinalEditActivity.class)).setup().get();
        finalEdit.findViewById(R.id.final_edit_btn_finish).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> db.getHeadStatus(head) == 2);

        ((CustomButtonSpinnerView) finalEdit.findViewById(R.id.final_edit_spn_more_options)).setSelection(0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> db.getHeadStatus(head) == 5);
        assertEquals(1L, ((Number) TestTerminal.server().data().value(
                "SELECT COUNT(*) FROM SrvDocument WHERE Head = ? AND DocType = 10003", head.get_head())).longValue());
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
