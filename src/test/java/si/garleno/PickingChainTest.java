package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.amount;
import static si.garleno.TestScreens.closeAndSend;
import static si.garleno.TestScreens.enter;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.mainMenu;
import static si.garleno.TestScreens.message;
import static si.garleno.TestScreens.next;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.openMenuRow;
import static si.garleno.TestScreens.pick;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.takeAssignedPickingOrder;
import static si.garleno.TestScreens.text;
import static si.garleno.TestScreens.touch;
import static si.garleno.TestScreens.waitFor;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.customviews.CustomItemAddSubtractView;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.Head;
import si.garleno.domain.Position;

/**
 * The picking chain on the server stand-in's data: main menu (10011) - PickingDocList (the order
 * assigned by the server) - PickingDocAddInfo - PickingDocPositionList - PickingFinalEditActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PickingChainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void assignedOrderIsPickedClosedAndSent() throws Exception {
        TestTerminal.install(app);
        DbComm db = new DbComm(app);

        // The server's assigned order is chosen; the terminal takes it and stores it.
        PickingDocAddInfo addInfo = takeAssignedPickingOrder(mainMenu(TestTerminal.USER));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        Intent toPositions = next(PickingDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");

        // The order's milk line is picked in full.
        PickingDocPositionList positions = Robolectric.buildActivity(PickingDocPositionList.class, toPositions).setup().get();
        assertEquals(2, ((ListView) positions.findViewById(R.id.picking_doc_position_list_lv_positions)).getCount());
        // More than ordered (30 of 24) is refused: setting 15162 is not 1 and the line carries its order's EHIdd.
        pick(positions, "P001", "30");
        assertEquals("The amount cannot be more than the ordered amount.", message(ShadowDialog.getLatestDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.getPicking().getPickingDocPositions(head).size());
        pick(positions, "P001", "24");
        List<Position> picked = db.getPicking().getPickingDocPositions(head);
        assertEquals(1, picked.size());
        assertEquals(0, new BigDecimal("24").compareTo(picked.get(0).get_amount1()));
        assertEquals(Integer.valueOf(10), picked.get(0).get_positionLink());

        // A lot product off the order is scanned (its pack of 6 shown): its lot typed, the Amount row tapped, 2 added.
        enter(positions.findViewById(R.id.picking_doc_position_list_et_code), "3830000000073");
        Intent toLot = next(PickingDocLotDetailsInput.class);
        PickingDocLotDetailsInput lotInput = Robolectric.buildActivity(PickingDocLotDetailsInput.class, toLot).setup().get();
        assertEquals("6", ((CustomItemInfoView) lotInput.findViewById(R.id.picking_amount_input_ii_in_pack)).getText());
        touch(lotInput.findViewById(R.id.picking_lot_input_ii_lot));
        text("K7-2611");
        // A lone "." confirmed in the Amount dialog (row or value tapped) keeps the amount as it was.
        CustomItemAddSubtractView lotAmount = lotInput.findViewById(R.id.picking_amount_input_ias_amount);
        BigDecimal shown = lotAmount.getText();
        lotAmount.performClick();
        amount(".");
        assertEquals(shown, lotAmount.getText());
        lotAmount.findViewById(R.id.tv_custom_info_value).performClick();
        amount(".");
        assertEquals(shown, lotAmount.getText());
        lotInput.findViewById(R.id.picking_amount_input_ias_amount).performClick();
        amount("2");
        lotInput.findViewById(R.id.picking_doc_position_details_btn_add).performClick();
        idle();
        shadowOf(positions).receiveResult(toLot, shadowOf(lotInput).getResultCode(), shadowOf(lotInput).getResultIntent());
        picked = db.getPicking().getPickingDocPositions(head);
        assertEquals(2, picked.size());
        assertEquals(0, new BigDecimal("2").compareTo(picked.get(1).get_amount1()));

        // Final edit: the document is closed, then sent.
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        closeAndSend(open(PickingFinalEditActivity.class), head);
        assertEquals(1L, ((Number) TestTerminal.stored(
                "SELECT COUNT(*) FROM SrvDocument WHERE Head = ? AND DocType = 10011", head.get_head())).longValue());
        // The order's milk line goes to the ERP in the product's unit.
        assertEquals(20003, TestTerminal.sentLine(head, "P001", "Unit1"));
    }

    /** A new picking without an order: its customer is a supplier touched in the customer search's list. */
    @Test
    public void newDocumentTakesASupplierFromTheSearchList() throws Exception {
        TestTerminal.install(app);
        openMenuRow(mainMenu(TestTerminal.USER), 10011);
        open(PickingDocList.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_picking_select_order_rv_list) != null);
        press(DialogInterface.BUTTON_NEUTRAL);
        PickingDocAddInfo addInfo = open(PickingDocAddInfo.class);
        touch(addInfo.findViewById(R.id.picking_doc_add_info_ii_document_customer));
        Intent toSearch = next(SearchCustomer.class);
        SearchCustomer search = Robolectric.buildActivity(SearchCustomer.class, toSearch).setup().get();
        ListView customers = search.findViewById(R.id.lvScCustomerMain);
        waitFor(() -> customers.getCount() == 2); // C001 and C002; C003 is no supplier
        idle();
        touch(customers.getChildAt(0));
        waitFor(search::isFinishing);
        shadowOf(addInfo).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        touch(addInfo.findViewById(R.id.add_info_position_details_btn_close));
        assertEquals("C001", ((Head) next(PickingDocPositionList.class).getSerializableExtra("HEAD")).get_customer().get_code());
    }
}
