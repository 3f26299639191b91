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
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.MyFilter;
import si.garleno.domain.MyMenu;
import si.garleno.domain.Position;
import si.garleno.domain.User;
import si.garleno.supportclasses.IFC;

/**
 * The service chain on the server stand-in's data: main menu (10035) - ServiceDocList (the ERP's
 * assigned service orders) - ServiceDocAddInfo - ServiceDocPositionList - ServiceFinalEditActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceChainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newServiceGetsATaskIsClosedAndSent() throws Exception {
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
            if (((MyMenu) lvMenu.getItemAtPosition(i)).get_docType() == 10035) {
                lvMenu.performItemClick(lvMenu.getAdapter().getView(i, null, lvMenu), i, i);
            }
        }
        ServiceDocList list = Robolectric.buildActivity(ServiceDocList.class, next(ServiceDocList.class)).setup().get();

        // New document: the ERP's assigned service order is listed; this one is made without it.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_service_select_order_rv_list) != null);
        RecyclerView orders = ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_service_select_order_rv_list);
        assertEquals(1, orders.getAdapter().getItemCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        ServiceDocAddInfo addInfo = Robolectric.buildActivity(ServiceDocAddInfo.class, next(ServiceDocAddInfo.class)).setup().get();
        addInfo.findViewById(R.id.service_doc_add_info_ii_document_customer).performClick();
        shadowOf(addInfo).receiveResult(next(SearchCustomer.class), Activity.RESULT_OK,
                new Intent().putExtra("CUSTOMER", db.getCustomer("C002", TestTerminal.FIRM, 1001)));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        Intent toPositions = next(ServiceDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");
        assertEquals(Integer.valueOf(1), db.getHeadStatus(head));

        // A scanned product is a task of the document, with the amount typed in.
        ServiceDocPositionList positions = Robolectric.buildActivity(ServiceDocPositionList.class, toPositions).setup().get();
        EditText etCode = positions.findViewById(R.id.service_doc_position_list_et_code);
        etCode.setText("3830000000028");
        etCode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        Dialog amountDialog = ShadowDialog.getLatestDialog();
        ((EditText) amountDialog.findViewById(R.id.alert_box_multi_input_et_amount)).setText("2");
        ((AlertDialog) amountDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView lvPositions = positions.findViewById(R.id.service_doc_position_list_lv_positions);
        waitFor(() -> lvPositions.getAdapter() != null && lvPositions.getCount() == 1);
        Position task = (Position) lvPositions.getItemAtPosition(0);
        assertEquals("P002", task.get_product().get_code());
        assertEquals(Integer.valueOf(IFC.SERVICE_GROUP.TASK_TYPE), task.get_serviceGroupId());
        assertEquals(0, new BigDecimal("2").compareTo(task.get_amount1()));

        // Final edit: the document is closed, then sent to the ERP.
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        ServiceFinalEditActivity finalEdit = Robolectric.buildActivity(ServiceFinalEditActivity.class, next(ServiceFinalEditActivity.class)).setup().get();
        finalEdit.findViewById(R.id.btnFeDocumentClose).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> db.getHeadStatus(head) == 2);

        finalEdit.findViewById(R.id.btnFeDocumentSend).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> db.getHeadStatus(head) == 5);
        assertEquals(1L, ((Number) TestTerminal.server().data().value(
                "SELECT COUNT(*) FROM SrvDocument WHERE Head = ? AND DocType = 10035", head.get_head())).longValue());
    }

    /** ServiceDocObjectLotDetails asks the ERP for a scanned serial; the chosen row goes back as LOT. */
    @Test
    public void onlineSerialCheckReturnsTheChosenSerial() throws Exception {
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        DocInfo docInfo = db.getDocInfoForUserAndERPDocIdd(db.getUser(TestTerminal.USER_IDX), "SRV");
        MyFilter filter = new MyFilter();
        filter.set_searchText("L001-01");
        Intent intent = new Intent(app, ServiceDocOnlineLotOrSerialCheck.class)
                .putExtra("PRODUCT", db.getProductFromBarcode("3830000000011", docInfo).get(0))
                .putExtra("DOCINFO", docInfo)
                .putExtra("MYFILTER", filter);
        ServiceDocOnlineLotOrSerialCheck check = Robolectric.buildActivity(ServiceDocOnlineLotOrSerialCheck.class, intent).setup().get();
        ListView lvLots = check.findViewById(R.id.service_doc_online_lot_or_serial_check_lv_lots);
        waitFor(() -> lvLots.getAdapter() != null && lvLots.getCount() == 1);
        lvLots.performItemClick(lvLots.getAdapter().getView(0, null, lvLots), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        Lot lot = (Lot) shadowOf(check).getResultIntent().getSerializableExtra("LOT");
        assertEquals(lvLots.getItemAtPosition(0), lot.get_lot());
        assertEquals("L001-01", lot.get_lot());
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

    /** Background tasks (web service calls, position loading) answer on the main looper. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(true, done.getAsBoolean());
    }
}
