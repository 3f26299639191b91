package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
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
import static si.garleno.TestScreens.type;
import static si.garleno.TestScreens.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.database.DbComm;
import si.garleno.domain.Document;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.printing.PrintPreviewActivity;
import si.garleno.printing.SentToPrintingActivity;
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
        openMenuRow(mainMenu(TestTerminal.USER), 10035);
        ServiceDocList list = open(ServiceDocList.class);

        // New document: the ERP's assigned service order is listed; this one is made without it.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_service_select_order_rv_list) != null);
        RecyclerView orders = ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_service_select_order_rv_list);
        assertEquals(1, orders.getAdapter().getItemCount());
        press(DialogInterface.BUTTON_NEUTRAL);

        ServiceDocAddInfo addInfo = open(ServiceDocAddInfo.class);
        // The reason spinner's text reaches its end: no padding is left from the spinner's old background.
        assertEquals(0, addInfo.findViewById(R.id.service_doc_add_info_tv_reason).findViewById(R.id.spn_custom_spinner_spinner).getPaddingEnd());
        chooseCustomer(addInfo, R.id.service_doc_add_info_ii_document_customer, db.getCustomer("C002", TestTerminal.FIRM, 1001));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        Intent toPositions = next(ServiceDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");
        assertEquals(Integer.valueOf(1), db.getHeadStatus(head));

        // A scanned product is a task of the document, with the amount typed in (decimals kept).
        ServiceDocPositionList positions = Robolectric.buildActivity(ServiceDocPositionList.class, toPositions).setup().get();
        enter(positions.findViewById(R.id.service_doc_position_list_et_code), "3830000000028");
        amount("1.5");
        ListView lvPositions = positions.findViewById(R.id.service_doc_position_list_lv_positions);
        waitFor(() -> lvPositions.getAdapter() != null && lvPositions.getCount() == 1);
        Position task = (Position) lvPositions.getItemAtPosition(0);
        assertEquals("P002", task.get_product().get_code());
        assertEquals(Integer.valueOf(IFC.SERVICE_GROUP.TASK_TYPE), task.get_serviceGroupId());
        assertEquals(0, new BigDecimal("1.5").compareTo(task.get_amount1()));

        // A serial product opens its serials; one not yet on the document is typed in the new-serial dialog.
        enter(positions.findViewById(R.id.service_doc_position_list_et_code), "3830000000066");
        Intent toSerials = next(ServiceDocObjectLotDetails.class);
        ServiceDocObjectLotDetails serials = Robolectric.buildActivity(ServiceDocObjectLotDetails.class, toSerials).setup().get();
        serials.onOptionsItemSelected(new RoboMenuItem(R.id.action_lot_add_new));
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_service_lot_input_et_lot)).setText("SN-1002");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_service_amount_input_et_amount)).setText("1");
        press(DialogInterface.BUTTON_POSITIVE);
        serials.onBackPressed();
        shadowOf(positions).receiveResult(toSerials, shadowOf(serials).getResultCode(), shadowOf(serials).getResultIntent());
        waitFor(() -> lvPositions.getCount() == 2);

        // The serial product P006 is scanned; its serial SN-1001 is typed in the lot screen's new-serial dialog.
        enter(positions.findViewById(R.id.service_doc_position_list_et_code), "3830000000066");
        Intent toLot = next(ServiceDocObjectLotDetails.class);
        Robolectric.buildActivity(ServiceDocObjectLotDetails.class, toLot).setup().get().onOptionsItemSelected(new RoboMenuItem(R.id.action_lot_add_new));
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_service_lot_input_et_lot)).setText("SN-1001");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_service_amount_input_et_amount)).setText("1");
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(positions).receiveResult(toLot, Activity.RESULT_OK, null);
        // The new serial row is in the group of the tab it was added in.
        waitFor(() -> lvPositions.getCount() == 2);

        // A device component added by hand (no counter before) takes its counter after from its context menu.
        ((RadioButton) positions.findViewById(R.id.service_doc_position_list_rb_device_component)).setChecked(true);
        waitFor(() -> lvPositions.getCount() == 0);
        enter(positions.findViewById(R.id.service_doc_position_list_et_code), "3830000000028");
        amount("1");
        waitFor(() -> lvPositions.getCount() == 1);
        positions.getSupportFragmentManager().getFragments().get(0).onContextItemSelected(new RoboMenuItem(2) {
            @Override public int getGroupId() { return 3; }
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return new AdapterView.AdapterContextMenuInfo(null, 0, 0); }
        });
        amount("15");
        waitFor(() -> ((Position) lvPositions.getItemAtPosition(0)).get_serviceCounterAfter() == 15);
        assertEquals("Counter: 0 → 15", ((TextView) lvPositions.getAdapter().getView(0, null, lvPositions).findViewById(R.id.lv_service_doc_position_list_tv_counter)).getText().toString());

        // Final edit: the document is closed, then sent to the ERP.
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        closeAndSend(open(ServiceFinalEditActivity.class), head);
        assertEquals(1L, ((Number) TestTerminal.stored(
                "SELECT COUNT(*) FROM SrvDocument WHERE Head = ? AND DocType = 10035 AND Json LIKE '%SN-1002%'", head.get_head())).longValue());
        // The serial's stock row goes to the ERP in the product's unit.
        assertEquals(20001, TestTerminal.sentStock(head, "SN-1002", "ObjectUnit1"));
    }

    /** A lot product's lot details (ServiceDocObjectLotDetails, its online check item) ask the ERP for its lots by date; the chosen row goes back as LOT. */
    @Test
    public void onlineLotCheckReturnsTheChosenLot() throws Exception {
        enter(newServiceForC002().findViewById(R.id.service_doc_position_list_et_code), "3830000000073");
        open(ServiceDocObjectLotDetails.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_online_lot_or_serial_check));
        ServiceDocOnlineLotOrSerialCheck check = open(ServiceDocOnlineLotOrSerialCheck.class);
        check.onOptionsItemSelected(new RoboMenuItem(R.id.action_search_by_date));
        press(DialogInterface.BUTTON_POSITIVE);
        ListView lvLots = check.findViewById(R.id.service_doc_online_lot_or_serial_check_lv_lots);
        waitFor(() -> lvLots.getAdapter() != null && lvLots.getCount() == 2);
        lvLots.performItemClick(lvLots.getAdapter().getView(0, null, lvLots), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals("K7-2611", ((Lot) shadowOf(check).getResultIntent().getSerializableExtra("LOT")).get_lot());
    }

    /** Back right after the note is typed gives the caller the document with that note, not the one loaded. */
    @Test
    public void finalEditGivesBackTheNoteTypedJustBeforeBack() throws Exception {
        newServiceForC002().findViewById(R.id.add_info_position_details_btn_forward).performClick();
        ServiceFinalEditActivity finalEdit = open(ServiceFinalEditActivity.class);

        ((TextView) finalEdit.findViewById(R.id.tvFeNoteValue)).setText("Heater replaced");
        finalEdit.onBackPressed();
        Document back = (Document) shadowOf(finalEdit).getResultIntent().getSerializableExtra("DOCUMENT");
        assertEquals("Heater replaced", back.get_head().get_notes());
    }

    /** Print on an open service document closes it, then sends it to the network printer set in the printer settings. */
    @Test
    public void closedServiceIsPrintedOnTheNetworkPrinter() throws Exception {
        ServiceDocPositionList positions = newServiceForC002();
        SettingsPrinterActivity settings = Robolectric.buildActivity(SettingsPrinterActivity.class).setup().get();
        type(settings, R.id.settings_printer_ii_printer_ip, "127.0.0.1");
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        ServiceFinalEditActivity finalEdit = open(ServiceFinalEditActivity.class);
        try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
                try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                    return in.readAllBytes();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // Print on the open document: close and print, then the close confirmed.
            finalEdit.findViewById(R.id.btnFeDocumentPrint).performClick();
            idle();
            press(DialogInterface.BUTTON_POSITIVE);
            press(DialogInterface.BUTTON_POSITIVE);
            SentToPrintingActivity printing = open(SentToPrintingActivity.class);
            waitFor(printing::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(printing).getResultCode());
            assertTrue(new String(received.get(10, TimeUnit.SECONDS), "cp1250").contains("Bar Luna s.p."));
        }
    }

    /** A service document with no ERP head shows in final edit, is previewed, then closed. */
    @Test
    public void serviceWithoutErpHeadIsPreviewedAndClosed() throws Exception {
        ServiceDocPositionList positions = newServiceForC002();
        Head head = (Head) positions.getIntent().getSerializableExtra("HEAD");
        DbComm.DatabaseHelper.getInstance(app).getWritableDatabase().execSQL("DELETE FROM HeadLinkErpHeads WHERE Head = ?", new Object[] {head.get_head()});
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        ServiceFinalEditActivity finalEdit = open(ServiceFinalEditActivity.class);

        finalEdit.findViewById(R.id.btnFeDocumentPreview).performClick();
        next(PrintPreviewActivity.class);
        finalEdit.findViewById(R.id.btnFeDocumentClose).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(2), new DbComm(app).getHeadStatus(head));
    }

    /** Main menu (10035) - ServiceDocList, new without an order - ServiceDocAddInfo for C002, closed: its positions. */
    private ServiceDocPositionList newServiceForC002() throws Exception {
        TestTerminal.install(app);
        openMenuRow(mainMenu(TestTerminal.USER), 10035);
        open(ServiceDocList.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_service_select_order_rv_list) != null);
        press(DialogInterface.BUTTON_NEUTRAL);
        ServiceDocAddInfo addInfo = open(ServiceDocAddInfo.class);
        chooseCustomer(addInfo, R.id.service_doc_add_info_ii_document_customer, new DbComm(app).getCustomer("C002", TestTerminal.FIRM, 1001));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        return open(ServiceDocPositionList.class);
    }
}
