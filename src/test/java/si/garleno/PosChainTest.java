package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.amount;
import static si.garleno.TestScreens.chooseCustomer;
import static si.garleno.TestScreens.closeAndSend;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.mainMenu;
import static si.garleno.TestScreens.next;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.openCashRegister;
import static si.garleno.TestScreens.openMenuRow;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.text;
import static si.garleno.TestScreens.touch;
import static si.garleno.TestScreens.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Product;

/**
 * The POS chain on the server stand-in's data: main menu - cash register (opened) - PosDocList -
 * PosDocAddInfo - PosDocPositionList (PosAddNew, PosDocPositionDetails) - PickingFinalEditActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PosChainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newPosDocumentGetsAPositionIsClosedAndSent() throws Exception {
        ConnectionSettingsValues connection = TestTerminal.install(app);
        DbComm db = new DbComm(app);
        MainMenuActivity menu = mainMenu(TestTerminal.USER);

        // A POS document needs an opened cash register.
        openCashRegister(menu, "100");

        openMenuRow(menu, 10009);
        PosDocList list = open(PosDocList.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        PosDocAddInfo addInfo = open(PosDocAddInfo.class);
        chooseCustomer(addInfo, R.id.pos_doc_add_info_ii_document_customer, db.getCustomer("C001", TestTerminal.FIRM, 1001));
        // A note given through its field goes with the head.
        touch(addInfo.findViewById(R.id.pos_doc_add_info_note));
        text("Ring twice");
        // A stored note ticked through the field's note icon goes on a new line; the field is tall enough to show both lines.
        TestTerminal.firmSetting(app, connection, "INSERT INTO Notes (Position, Id, Note, Document) VALUES (0, 1, 'Back door', 1)");
        CustomItemInfoView note = addInfo.findViewById(R.id.pos_doc_add_info_note);
        touch(note.findViewById(R.id.btn_custom_info_action_button));
        touch(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_multi_input_notes_checkbox)).getChildAt(0));
        press(DialogInterface.BUTTON_POSITIVE);
        TextView shown = note.findViewById(R.id.tv_custom_info_value);
        assertTrue(shown.getLayout().getLineBottom(1) <= shown.getHeight());
        touch(addInfo.findViewById(R.id.add_info_position_details_btn_close));
        idle();
        Intent toPositions = next(PosDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");
        assertEquals("Ring twice\nBack door", head.get_notes());

        // New position: the product is chosen in PosAddNew, its amount given in its details: 2 packs of 12.
        PosDocPositionList positions = Robolectric.buildActivity(PosDocPositionList.class, toPositions).setup().get();
        chooseProduct(positions, "P001");

        Intent toDetails = next(PosDocPositionDetails.class);
        PosDocPositionDetails details = Robolectric.buildActivity(PosDocPositionDetails.class, toDetails).setup().get();
        details.findViewById(R.id.pos_doc_position_details_add_subtract_pack_input).findViewById(R.id.tv_custom_info_value).performClick();
        amount("2");
        touch(details.findViewById(R.id.pos_doc_position_details_btn_add));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        shadowOf(positions).receiveResult(toDetails, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        List<Position> stored = db.getPosDocPositions(head);
        assertEquals(1, stored.size());
        assertEquals("P001", stored.get(0).get_product().get_code());
        assertEquals(0, new BigDecimal("24").compareTo(stored.get(0).get_amount1()));

        // The serial product P006: its serial is picked from the source warehouse's stock
        // (PosAddNewLotOrSerial), one piece of it put on the document.
        chooseProduct(positions, "P006");
        Intent toSerials = next(PosAddNewLotOrSerial.class);
        PosAddNewLotOrSerial serials = Robolectric.buildActivity(PosAddNewLotOrSerial.class, toSerials).setup().get();
        ListView stockSerials = serials.findViewById(R.id.pos_select_existing_list_lot_or_serial_lv_serials);
        waitFor(() -> stockSerials.getCount() == 3);
        stockSerials.performItemClick(null, 0, 0);
        shadowOf(positions).receiveResult(toSerials, Activity.RESULT_OK, shadowOf(serials).getResultIntent());
        Intent toLot = next(PosDocObjectLotDetails.class);
        Robolectric.buildActivity(PosDocObjectLotDetails.class, toLot).setup();
        PosDocLotDetailsInput lotInput = open(PosDocLotDetailsInput.class);
        // A serial is one piece: 2 typed as its packs, before any amount, is put on the document as 1.
        lotInput.findViewById(R.id.pos_doc_position_lot_details_add_subtract_pack_input).findViewById(R.id.tv_custom_info_value).performClick();
        amount("2");
        touch(lotInput.findViewById(R.id.pos_doc_position_details_btn_add));
        assertEquals(Activity.RESULT_OK, shadowOf(lotInput).getResultCode());
        shadowOf(positions).receiveResult(toLot, Activity.RESULT_OK, null);
        assertEquals(2, db.getPosDocPositions(head).size());
        assertEquals(0, BigDecimal.ONE.compareTo(db.getPosDocPositions(head).get(1).get_amount1()));

        // Final edit: the document is closed, then sent.
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        closeAndSend(open(PickingFinalEditActivity.class), head);
        assertEquals(1L, ((Number) TestTerminal.stored(
                "SELECT COUNT(*) FROM SrvDocument WHERE Head = ? AND DocType = 10009", head.get_head())).longValue());
        // The serial's stock row goes to the ERP in the product's unit.
        assertEquals(20001, TestTerminal.sentStock(head, "SN-1001", "ObjectUnit1"));
        assertEquals(24, TestTerminal.sentLine(head, "P001", "Amount1"));
    }

    @Test
    public void positionDetailsTurnedBeforeAddStoreTheAmountEnteredOnce() throws Exception {
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        MainMenuActivity menu = mainMenu(TestTerminal.USER);
        openCashRegister(menu, "100");
        openMenuRow(menu, 10009);
        PosDocList list = open(PosDocList.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        PosDocAddInfo addInfo = open(PosDocAddInfo.class);
        chooseCustomer(addInfo, R.id.pos_doc_add_info_ii_document_customer, db.getCustomer("C001", TestTerminal.FIRM, 1001));
        touch(addInfo.findViewById(R.id.add_info_position_details_btn_close));
        idle();
        Intent toPositions = next(PosDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");
        PosDocPositionList positions = Robolectric.buildActivity(PosDocPositionList.class, toPositions).setup().get();
        chooseProduct(positions, "P001");

        // 2 packs of 12 are entered, the device is turned (the amount field comes back empty), 2 packs
        // entered again and added: the position holds 24.
        ActivityController<PosDocPositionDetails> controller = Robolectric.buildActivity(PosDocPositionDetails.class, next(PosDocPositionDetails.class)).setup();
        controller.get().findViewById(R.id.pos_doc_position_details_add_subtract_pack_input).findViewById(R.id.tv_custom_info_value).performClick();
        amount("2");
        PosDocPositionDetails details = controller.recreate().get();
        details.findViewById(R.id.pos_doc_position_details_add_subtract_pack_input).findViewById(R.id.tv_custom_info_value).performClick();
        amount("2");
        touch(details.findViewById(R.id.pos_doc_position_details_btn_add));
        List<Position> stored = db.getPosDocPositions(head);
        assertEquals(1, stored.size());
        assertEquals(0, new BigDecimal("24").compareTo(stored.get(0).get_amount1()));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    /** A new position from the list's menu: the product with this code chosen in PosAddNew, handed back to the list. */
    private static void chooseProduct(PosDocPositionList positions, String code) throws Exception {
        positions.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_position));
        Intent toAddNew = next(PosAddNew.class);
        PosAddNew addNew = Robolectric.buildActivity(PosAddNew.class, toAddNew).setup().get();
        ListView products = addNew.findViewById(R.id.pos_list_lv_products);
        waitFor(() -> products.getCount() > 0);
        for (int i = 0; i < products.getCount(); i++) {
            if (code.equals(((Product) products.getItemAtPosition(i)).get_code())) {
                products.performItemClick(null, i, i);
                break;
            }
        }
        shadowOf(positions).receiveResult(toAddNew, Activity.RESULT_OK, shadowOf(addNew).getResultIntent());
    }
}
