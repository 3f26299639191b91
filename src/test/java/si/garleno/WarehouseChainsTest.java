package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static si.garleno.TestScreens.amount;
import static si.garleno.TestScreens.chooseCustomer;
import static si.garleno.TestScreens.closeAndSend;
import static si.garleno.TestScreens.enter;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.mainMenu;
import static si.garleno.TestScreens.next;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.openMenuRow;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.waitForSent;
import static si.garleno.TestScreens.send;
import static si.garleno.TestScreens.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.database.DbComm;
import si.garleno.database.DbCommWarehouseInventory;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.Serial;

/**
 * The parcel delivery, warehouse transfer and warehouse inventory chains on the server
 * stand-in's data, each from its row of the main menu to the document on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class WarehouseChainsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DbComm db;

    @Test
    public void parcelDeliveryGetsParcelsIsClosedAndSent() throws Exception {
        ParcelDeliveryDocList list = openList(10028, ParcelDeliveryDocList.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        ParcelDeliveryDocAddInfo addInfo = open(ParcelDeliveryDocAddInfo.class);
        chooseCustomer(addInfo, R.id.parcel_delivery_doc_add_info_ii_document_customer, db.getCustomer("C001", TestTerminal.FIRM, 1001));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        Intent toParcels = next(ParcelDeliveryDocPositionList.class);
        Head head = (Head) toParcels.getSerializableExtra("HEAD");

        // A typed parcel number is stored once; the same number again is refused.
        ParcelDeliveryDocPositionList parcels = Robolectric.buildActivity(ParcelDeliveryDocPositionList.class, toParcels).setup().get();
        enter(parcels.findViewById(R.id.parcel_delivery_doc_position_list_et_code), "PKG-0001");
        enter(parcels.findViewById(R.id.parcel_delivery_doc_position_list_et_code), "PKG-0001");
        assertEquals(Collections.singletonList("PKG-0001"), db.getPackageDelivery().getPackageDeliveryNumbers(head));

        parcels.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        ParcelDeliveryFinalEdit finalEdit = open(ParcelDeliveryFinalEdit.class);
        finalEdit.findViewById(R.id.final_edit_btn_finish).performClick();
        idle();
        assertEquals(Integer.valueOf(2), db.getHeadStatus(head));
        send(finalEdit);
        waitForSent(head);
        assertEquals(1L, serverDocuments(head, 10028));
    }

    @Test
    public void warehouseTransferGetsAPositionIsClosedAndSent() throws Exception {
        WarehouseTransferDocList list = openList(10002, WarehouseTransferDocList.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        WarehouseTransferDocAddInfo addInfo = open(WarehouseTransferDocAddInfo.class);
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        Intent toPositions = next(WarehouseTransferDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");
        assertEquals("S01", head.get_sourceWarehouseCode());

        // A scanned product gets its amount in the amount dialog.
        WarehouseTransferDocPositionList positions = Robolectric.buildActivity(WarehouseTransferDocPositionList.class, toPositions).setup().get();
        enter(positions.findViewById(R.id.warehouse_transfer_doc_position_list_et_code), "3830000000028");
        amount("4");
        List<Position> stored = db.getSale().getSaleDocPositions(head);
        assertEquals(1, stored.size());
        assertEquals("P002", stored.get(0).get_product().get_code());
        assertEquals(0, new BigDecimal("4").compareTo(stored.get(0).get_amount1()));

        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        closeAndSend(open(SaleFinalEditActivity.class), head);
        assertEquals(1L, serverDocuments(head, 10002));
    }

    @Test
    public void warehouseInventoryIsFilledCountedClosedAndSent() throws Exception {
        WarehouseInventoryDocList list = openList(10025, WarehouseInventoryDocList.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        WarehouseInventoryDocAddInfo addInfo = open(WarehouseInventoryDocAddInfo.class);
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        Intent toPositions = next(WarehouseInventoryDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");

        // The new inventory is filled with the stock of its warehouse (S01: P001-P007).
        ActivityController<WarehouseInventoryDocPositionList> positionList = Robolectric.buildActivity(WarehouseInventoryDocPositionList.class, toPositions).setup();
        WarehouseInventoryDocPositionList positions = positionList.get();
        waitFor(() -> db.getPositionsCountForHead(head) == 7);
        idle();

        // The filter screen lists every position; none is counted yet.
        positions.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        WarehouseInventoryDocPositionListFilter filter = open(WarehouseInventoryDocPositionListFilter.class);
        RecyclerView rvFiltered = filter.findViewById(R.id.warehouse_inventory_doc_position_list_filter_rv_positions);
        assertEquals(7, rvFiltered.getAdapter().getItemCount());
        ((CheckBox) filter.findViewById(R.id.warehouse_inventory_doc_position_list_filter_cb_changed)).setChecked(true);
        assertEquals(0, rvFiltered.getAdapter().getItemCount());

        // A serial product's GS1 code (P006, serial SN-1001), as the scanner broadcasts it, opens the serial input,
        // which counts the serial on its position; the broadcast puts the position on the list.
        app.sendBroadcast(new Intent("si.garleno.action.RECVR").putExtra("data", "0103830000000066" + "21SN-1001\n"));
        idle();
        positionList.pause();
        ActivityController<WarehouseInventorySerialNumberInput> serialInput = Robolectric.buildActivity(
                WarehouseInventorySerialNumberInput.class, next(WarehouseInventorySerialNumberInput.class)).setup();
        idle();
        Position p006 = new DbCommWarehouseInventory(app, db).getWarehouseInventoryDocPosition(head, "P006");
        List<Serial> serials = new DbCommWarehouseInventory(app, db).getAllInventorySerials(p006, head);
        assertEquals(1, serials.stream().filter(s -> "SN-1001".equals(s.get_serial()) && s.get_processed()).count());
        RecyclerView rvPositions = positions.findViewById(R.id.warehouse_inventory_doc_position_list_rv_positions);
        assertEquals(1, rvPositions.getAdapter().getItemCount());
        TextView count = positions.findViewById(R.id.warehouse_inventory_doc_position_list_tv_position_count);
        assertEquals("Items: 1", count.getText().toString());

        // Back on the list, a scanned lot product opens its lots; a lot not on stock is counted in the new-lot dialog.
        serialInput.pause();
        positionList.resume();
        app.sendBroadcast(new Intent("si.garleno.action.RECVR").putExtra("data", "3830000000073\n"));
        idle();
        WarehouseInventoryLOTInput lots = open(WarehouseInventoryLOTInput.class);
        lots.onOptionsItemSelected(new RoboMenuItem(R.id.action_lot_add_new));
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_warehouse_inventory_lot_input_et_lot)).setText("K7-2701");
        // An amount of only a decimal point is refused, and the dialog stays open for a number.
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_warehouse_inventory_amount_input_et_amount)).setText(".");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_warehouse_inventory_amount_input_et_amount)).setText("5");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, rvPositions.getAdapter().getItemCount());

        // The set button of a lot on stock refuses the same input.
        Lot onStock = new Lot();
        onStock.set_lot("K7-2611");
        lots.mainFragment.callAddNewOrUpdateLOT(onStock);
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_warehouse_inventory_amount_input_et_amount)).setText(".");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // A product already on the stock-filled list (P001), scanned by the camera and counted, comes on the list; the count follows.
        positions.onActivityResult(16, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "3830000000011"));
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_warehouse_inventory_amount_input_et_amount)).setText("5");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Items: 3", count.getText().toString());

        // Closing (after the stock mismatch warning) and sending happen on the position list.
        positions.onOptionsItemSelected(new RoboMenuItem(R.id.action_wh_close));
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(2), db.getHeadStatus(head));
        positions.onOptionsItemSelected(new RoboMenuItem(R.id.action_wh_send));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        waitForSent(head);
        assertEquals(1L, serverDocuments(head, 10025));
        assertEquals(1L, ((Number) TestTerminal.stored("SELECT COUNT(*) FROM SrvDocument WHERE Head = ? AND Json LIKE '%K7-2701%'", head.get_head())).longValue());
    }

    // ---- helpers

    /** The main menu row of the document type opens its list, as a user's tap does. */
    private <T extends Activity> T openList(int docType, Class<T> listClass) {
        TestTerminal.install(app);
        db = new DbComm(app);
        openMenuRow(mainMenu(TestTerminal.USER), docType);
        return open(listClass);
    }

    private static long serverDocuments(Head head, int docType) {
        return ((Number) TestTerminal.stored(
                "SELECT COUNT(*) FROM SrvDocument WHERE Head = ? AND DocType = ?", head.get_head(), docType)).longValue();
    }
}
