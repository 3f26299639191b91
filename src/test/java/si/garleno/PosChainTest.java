package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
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
import si.garleno.customviews.CustomItemAddSubtractView;
import si.garleno.database.DbComm;
import si.garleno.domain.Head;
import si.garleno.domain.MyMenu;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.User;

/**
 * The POS chain on the server stand-in's data: main menu - cash register (opened) - PosDocList -
 * PosDocAddInfo - PosDocPositionList (PosAddNew, PosDocPositionDetails) - PickingFinalEditActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PosChainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newPosDocumentGetsAPositionIsClosedAndSent() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        User user = null;
        for (User u : db.getAllUsersForTerminal(TestTerminal.TERMINAL)) {
            if (u.get_userIdx() == TestTerminal.USER_IDX) user = u;
        }
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
                new Intent(app, MainMenuActivity.class).putExtra("USER", user).putExtra("USERIDX", user.get_userIdx())).setup().get();

        // A POS document needs an opened cash register.
        openMenuRow(menu, 10031);
        CashRegister register = Robolectric.buildActivity(CashRegister.class, next(CashRegister.class)).setup().get();
        register.findViewById(R.id.cash_register_btn_open_close_register).performClick();
        AlertDialog startAmount = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(startAmount.getWindow().getDecorView()).setText("100");
        startAmount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        openMenuRow(menu, 10009);
        PosDocList list = Robolectric.buildActivity(PosDocList.class, next(PosDocList.class)).setup().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        PosDocAddInfo addInfo = Robolectric.buildActivity(PosDocAddInfo.class, next(PosDocAddInfo.class)).setup().get();
        addInfo.findViewById(R.id.pos_doc_add_info_ii_document_customer).performClick();
        shadowOf(addInfo).receiveResult(next(SearchCustomer.class), Activity.RESULT_OK,
                new Intent().putExtra("CUSTOMER", db.getCustomer("C001", TestTerminal.FIRM, 1001)));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        Intent toPositions = next(PosDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");

        // New position: the product is chosen in PosAddNew, its amount given in its details.
        PosDocPositionList positions = Robolectric.buildActivity(PosDocPositionList.class, toPositions).setup().get();
        positions.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_position));
        Intent toAddNew = next(PosAddNew.class);
        PosAddNew addNew = Robolectric.buildActivity(PosAddNew.class, toAddNew).setup().get();
        ListView products = addNew.findViewById(R.id.pos_list_lv_products);
        waitFor(() -> products.getCount() > 0);
        for (int i = 0; i < products.getCount(); i++) {
            if ("P002".equals(((Product) products.getItemAtPosition(i)).get_code())) {
                products.performItemClick(null, i, i);
                break;
            }
        }
        shadowOf(positions).receiveResult(toAddNew, Activity.RESULT_OK, shadowOf(addNew).getResultIntent());

        Intent toDetails = next(PosDocPositionDetails.class);
        PosDocPositionDetails details = Robolectric.buildActivity(PosDocPositionDetails.class, toDetails).setup().get();
        ((CustomItemAddSubtractView) details.findViewById(R.id.pos_doc_position_details_add_subtract_amount_input)).setText("3");
        details.findViewById(R.id.pos_doc_position_details_btn_add).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        shadowOf(positions).receiveResult(toDetails, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        List<Position> stored = db.getPosDocPositions(head);
        assertEquals(1, stored.size());
        assertEquals("P002", stored.get(0).get_product().get_code());
        assertEquals(0, new BigDecimal("3").compareTo(stored.get(0).get_amount1()));

        // Final edit: the document is closed, then sent.
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        PickingFinalEditActivity finalEdit = Robolectric.buildActivity(PickingFinalEditActivity.class, next(PickingFinalEditActivity.class)).setup().get();
        finalEdit.findViewById(R.id.final_edit_btn_finish).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> db.getHeadStatus(head) == 2);

        ((CustomButtonSpinnerView) finalEdit.findViewById(R.id.final_edit_spn_more_options)).setSelection(0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> db.getHeadStatus(head) == 5);
        assertEquals(1L, ((Number) TestTerminal.server().data().value(
                "SELECT COUNT(*) FROM SrvDocument WHERE Head = ? AND DocType = 10009", head.get_head())).longValue());
    }

    private void openMenuRow(MainMenuActivity menu, int docType) {
        ListView lvMenu = menu.findViewById(R.id.lvMainMenu);
        for (int i = 0; i < lvMenu.getCount(); i++) {
            if (((MyMenu) lvMenu.getItemAtPosition(i)).get_docType() == docType) {
                lvMenu.performItemClick(lvMenu.getAdapter().getView(i, null, lvMenu), i, i);
                return;
            }
        }
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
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

    /** Background tasks (database searches, web service calls) answer on the main looper. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(true, done.getAsBoolean());
    }
}
