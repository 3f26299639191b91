package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.amount;
import static si.garleno.TestScreens.chooseCustomer;
import static si.garleno.TestScreens.closeAndSend;
import static si.garleno.TestScreens.enter;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.mainMenu;
import static si.garleno.TestScreens.message;
import static si.garleno.TestScreens.next;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.openMenuRow;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.waitFor;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.database.DbComm;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.PriceCalculatedValues;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.pricelist.PriceCalculation;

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

        // Main menu: the sale row opens the sale documents.
        openMenuRow(mainMenu(TestTerminal.USER), 10003);
        SaleDocList list = open(SaleDocList.class);

        // New document: a customer is chosen, the head is stored and the positions open.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        SaleDocAddInfo addInfo = open(SaleDocAddInfo.class);
        chooseCustomer(addInfo, R.id.sale_doc_add_info_ii_customer, db.getCustomer("C001", TestTerminal.FIRM, 1001));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        Intent toPositions = next(SaleDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");
        assertEquals(Integer.valueOf(1), db.getHeadStatus(head));

        // A scanned product gets its amount in the amount dialog.
        SaleDocPositionList positions = Robolectric.buildActivity(SaleDocPositionList.class, toPositions).setup().get();
        enter(positions.findViewById(R.id.sale_doc_position_list_et_code), "3830000000028");
        amount("3");
        List<Position> stored = db.getSale().getSaleDocPositions(head);
        assertEquals(1, stored.size());
        assertEquals("P002", stored.get(0).get_product().get_code());
        assertEquals(0, new BigDecimal("3").compareTo(stored.get(0).get_amount1()));

        // A lot product: its lot chosen from stock; a lone "." as its amount keeps the field, 2 is added.
        chooseFromStock(positions, "3830000000073", 2);
        Intent toLot = next(SaleDocLotDetailsInput.class);
        SaleDocLotDetailsInput lotInput = Robolectric.buildActivity(SaleDocLotDetailsInput.class, toLot).setup().get();
        lotInput.findViewById(R.id.sale_amount_input_ias_amount).performClick();
        amount(".");
        lotInput.findViewById(R.id.sale_amount_input_ias_amount).performClick();
        amount("2");
        lotInput.findViewById(R.id.sale_doc_position_details_btn_add).performClick();
        idle();
        shadowOf(positions).receiveResult(toLot, shadowOf(lotInput).getResultCode(), shadowOf(lotInput).getResultIntent());
        stored = db.getSale().getSaleDocPositions(head);
        assertEquals(2, stored.size());
        assertEquals(0, new BigDecimal("2").compareTo(stored.get(1).get_amount1()));

        // The serial product P006 is scanned, its serial SN-1001 picked from stock and put on the document.
        assertEquals("SN-1001", ((Serial) chooseFromStock(positions, "3830000000066", 3)).get_serial());
        open(SaleDocObjectSerialDetails.class);
        idle();
        assertEquals(3, db.getSale().getSaleDocPositions(head).size());

        // Final edit: closing (after the online credit check) stores the document, then it is sent.
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        closeAndSend(open(SaleFinalEditActivity.class), head);
        assertEquals(1L, ((Number) TestTerminal.stored(
                "SELECT COUNT(*) FROM SrvDocument WHERE Head = ? AND DocType = 10003", head.get_head())).longValue());
        // The serial's stock row goes to the ERP in the product's unit.
        assertEquals(20001, TestTerminal.sentStock(head, "SN-1001", "ObjectUnit1"));
    }

    /** The serials (SaleDocObjectSerialDetails) of a warehouse transfer: a serial whose stock has run out since it was put on is not removed, as stock may not go negative. */
    @Test
    public void transferSerialWithNoStockLeftIsNotRemoved() throws Exception {
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        openMenuRow(mainMenu(TestTerminal.USER), 10002);
        open(WarehouseTransferDocList.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        open(WarehouseTransferDocAddInfo.class).findViewById(R.id.add_info_position_details_btn_close).performClick();
        Intent toPositions = next(WarehouseTransferDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");
        assertEquals("S02", head.get_destinationWarehouseCode());
        WarehouseTransferDocPositionList positions = Robolectric.buildActivity(WarehouseTransferDocPositionList.class, toPositions).setup().get();
        // The serial product P006 is scanned, its serial SN-1001 picked from stock and put on the document.
        enter(positions.findViewById(R.id.warehouse_transfer_doc_position_list_et_code), "3830000000066");
        Intent toStock = next(SaleAddNewLotOrSerial.class);
        SaleAddNewLotOrSerial stock = Robolectric.buildActivity(SaleAddNewLotOrSerial.class, toStock).setup().get();
        ListView inStock = stock.findViewById(R.id.sale_select_existing_list_lot_or_serial_lv_serials);
        waitFor(() -> inStock.getAdapter() != null && inStock.getCount() == 3);
        inStock.performItemClick(null, 0, 0);
        shadowOf(positions).receiveResult(toStock, shadowOf(stock).getResultCode(), shadowOf(stock).getResultIntent());
        SaleDocObjectSerialDetails serials = open(SaleDocObjectSerialDetails.class);
        idle();
        assertEquals(1, db.getSale().getSaleDocPositions(head).size());
        SaleDocObjectSerialDetails.PlaceholderFragment details = (SaleDocObjectSerialDetails.PlaceholderFragment) serials.getSupportFragmentManager().findFragmentByTag("SALE_DOC_OBJECT_SERIAL_DETAILS");

        // SN-1001 is no longer in stock; its row is held long and the removal confirmed.
        DbComm.DatabaseHelper.getInstance(app).getWritableDatabase().execSQL("UPDATE Stock SET ObjectAmount1 = 0 WHERE ObjectSerial = 'SN-1001' AND Status = 1");
        details.refreshSerialsList();
        ListView lvSerials = serials.findViewById(R.id.sale_doc_object_serial_details_lv_serials);
        assertEquals("SN-1001", ((Serial) lvSerials.getItemAtPosition(0)).get_serial());
        lvSerials.getAdapter().getView(0, null, lvSerials).findViewById(R.id.lv_sale_doc_object_serial_details_ll_container).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(serials.getString(R.string.negative_stock_not_allowed_message), message(ShadowDialog.getLatestDialog()));
        assertEquals(1, db.getSale().getSaleDocPositions(head).size());

        // Back in stock, it is removed.
        DbComm.DatabaseHelper.getInstance(app).getWritableDatabase().execSQL("UPDATE Stock SET ObjectAmount1 = 1 WHERE ObjectSerial = 'SN-1001' AND Status = 1");
        details.refreshSerialsList();
        lvSerials.getAdapter().getView(0, null, lvSerials).findViewById(R.id.lv_sale_doc_object_serial_details_ll_container).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.getSale().getSaleDocPositions(head).size());
    }

    @Test
    public void twoDiscountsPriceTheUnitLikeTheTaxBase() {
        Product product = new Product();
        product.set_code("P002");
        product.set_tax(new BigDecimal("22"));
        Position position = new Position();
        position.set_product(product);
        position.set_amount1(BigDecimal.ONE);
        position.set_price2(new BigDecimal("100"));
        position.set_discount(BigDecimal.TEN);
        position.set_discount2(new BigDecimal("5"));
        List<Position> positions = Arrays.asList(position);
        new PriceCalculation().getPositionPrices(positions, new Head(), 301, app);
        // 100 less 10 % is 90, less 5 % of that (4.50) is 85.50, as the tax base.
        PriceCalculatedValues values = positions.get(0).getPriceCalculatedValues();
        assertEquals(0, new BigDecimal("85.50").compareTo(values.get_totalTaxBase()));
        assertEquals(0, new BigDecimal("85.50").compareTo(values.get_taxBaseUnitPrice()));
        assertEquals(0, new BigDecimal("4.50").compareTo(values.get_discount2Sum()));
    }

    @Test
    public void roundingAwayFromZeroRoundsToTheGivenDecimals() {
        PriceCalculation calculation = new PriceCalculation();
        assertEquals(0, new BigDecimal("1.23").compareTo(calculation.roundAwayFromZero(new BigDecimal("1.234"), 2)));
        assertEquals(0, new BigDecimal("-1.24").compareTo(calculation.roundAwayFromZero(new BigDecimal("-1.235"), 2)));
    }

    /** A scanned lot or serial product: the first of its count lots or serials in stock chosen in SaleAddNewLotOrSerial, handed back to the list; returns it. */
    private static Object chooseFromStock(SaleDocPositionList positions, String barcode, int count) throws Exception {
        enter(positions.findViewById(R.id.sale_doc_position_list_et_code), barcode);
        Intent toStock = next(SaleAddNewLotOrSerial.class);
        SaleAddNewLotOrSerial stock = Robolectric.buildActivity(SaleAddNewLotOrSerial.class, toStock).setup().get();
        ListView inStock = stock.findViewById(R.id.sale_select_existing_list_lot_or_serial_lv_serials);
        waitFor(() -> inStock.getAdapter() != null && inStock.getCount() == count);
        inStock.performItemClick(null, 0, 0);
        shadowOf(positions).receiveResult(toStock, shadowOf(stock).getResultCode(), shadowOf(stock).getResultIntent());
        return inStock.getItemAtPosition(0);
    }
}
