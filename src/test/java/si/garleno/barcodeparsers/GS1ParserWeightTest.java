package si.garleno.barcodeparsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static si.garleno.TestScreens.chooseCustomer;
import static si.garleno.TestScreens.enter;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.mainMenu;
import static si.garleno.TestScreens.next;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.openMenuRow;

import android.app.Application;
import android.content.Intent;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import si.garleno.R;
import si.garleno.SaleDocAddInfo;
import si.garleno.SaleDocList;
import si.garleno.SaleDocLotDetailsInput;
import si.garleno.SaleDocPositionList;
import si.garleno.TestTerminal;
import si.garleno.customviews.CustomItemAddSubtractView;
import si.garleno.database.DbComm;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.GS1;

/** In-store weight codes (GS1Parser, setting PARSE_WEIGHT_PRICE_QUANTITY_SLOVENIA) scanned into a sale's lot input. */
@RunWith(RobolectricTestRunner.class)
public class GS1ParserWeightTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A lot product's GS1 code opens its lot input; each weight code scanned there adds its weight (prefix 28, grams) to the lot's amount. */
    @Test
    public void scannedWeightCodesAddTheirWeightsToTheLot() throws Exception {
        ConnectionSettingsValues connection = TestTerminal.install(app);
        TestTerminal.firmSetting(app, connection, "INSERT INTO Variable (Firm, Type, Name, IValue, Status) VALUES (-1, 1, 'PARSE_WEIGHT_PRICE_QUANTITY_SLOVENIA', 1, 1)");
        openMenuRow(mainMenu(TestTerminal.USER), 10003);
        open(SaleDocList.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        SaleDocAddInfo addInfo = open(SaleDocAddInfo.class);
        chooseCustomer(addInfo, R.id.sale_doc_add_info_ii_customer, new DbComm(app).getCustomer("C001", TestTerminal.FIRM, 1001));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        ActivityController<SaleDocPositionList> positions = Robolectric.buildActivity(SaleDocPositionList.class, next(SaleDocPositionList.class)).setup();
        enter(positions.get().findViewById(R.id.sale_doc_position_list_et_code), "0103830000000073" + "10K7-2611");
        positions.pause();
        CustomItemAddSubtractView amount = open(SaleDocLotDetailsInput.class).findViewById(R.id.sale_amount_input_ias_amount);
        // As the scanner broadcasts them: 1234 g, then 200 g.
        app.sendBroadcast(new Intent("si.garleno.action.RECVR").putExtra("data", "2812345012348\n"));
        app.sendBroadcast(new Intent("si.garleno.action.RECVR").putExtra("data", "2812345002008\n"));
        idle();
        assertEquals(new BigDecimal("1.434"), amount.getText());
    }

    /** Each field is read from the front of what is left: a serial that holds the expiry field's text keeps it, and a shipment number (AI 402) is read. */
    @Test
    public void fieldsAreReadOnlyFromTheFrontOfTheCode() {
        GS1 gs1 = new GS1Parser().parse("0103830000000073" + "17261231" + "21" + "17261231001");
        assertTrue(gs1.isGS1());
        assertEquals("261231", gs1.getExpirationDate());
        assertEquals("17261231001", gs1.getSerial());

        gs1 = new GS1Parser().parse("0103830000000073" + "402" + "38300001234567894");
        assertTrue(gs1.isGS1());
        assertEquals("38300001234567894", gs1.getShipmentNo());
    }
}
