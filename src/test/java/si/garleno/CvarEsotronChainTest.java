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
import static si.garleno.TestScreens.touch;
import static si.garleno.TestScreens.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import si.garleno.customviews.CustomButtonSpinnerView;
import si.garleno.database.DbComm;
import si.garleno.domain.Customer;
import si.garleno.domain.Head;
import si.garleno.domain.MyMenu;
import si.garleno.domain.Position;

/**
 * The branches of two firms of the server stand-in's data: the parcel carrier (firm 2, company 412)
 * delivers a parcel the ERP gave its terminal (main menu 10029 - CvarParcelDeliveryDocList -
 * CvarParcelDeliveryDocAddInfo - SaleDocPositionList - SaleFinalEditActivity - back to the parcels);
 * the waste collector (firm 3, company 411) describes its waste in EsotronAddInfo before the final edit.
 */
@RunWith(RobolectricTestRunner.class)
public class CvarEsotronChainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void carrierDeliversTheParcelAndReturnsToTheParcels() throws Exception {
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        MainMenuActivity menu = mainMenu("CIRIL");

        // Company 412 sees the parcel delivery only.
        ListView lvMenu = menu.findViewById(R.id.lvMainMenu);
        assertEquals(1, lvMenu.getCount());
        assertEquals(10029, ((MyMenu) lvMenu.getItemAtPosition(0)).get_docType());
        lvMenu.performItemClick(lvMenu.getAdapter().getView(0, null, lvMenu), 0, 0);
        CvarParcelDeliveryDocList list = open(CvarParcelDeliveryDocList.class);

        // The parcel the ERP gave the terminal opens as its sale.
        ListView lvDocuments = list.findViewById(R.id.parcel_delivery_doc_list_lv_documents);
        assertEquals(1, lvDocuments.getCount());
        lvDocuments.getAdapter().getView(0, null, lvDocuments).findViewById(R.id.lv_parcel_delivery_doc_list_ll_data).performClick();
        CvarParcelDeliveryDocAddInfo addInfo = open(CvarParcelDeliveryDocAddInfo.class);
        addInfo.onOptionsItemSelected(new RoboMenuItem(R.id.action_forward));
        Intent toPositions = next(SaleDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");
        assertEquals("1000IZ-00001", head.get_head());
        assertEquals(Integer.valueOf(1), db.getHeadStatus(head));

        // The parcel's barcode: its position gets the delivered amount.
        SaleDocPositionList positions = Robolectric.buildActivity(SaleDocPositionList.class, toPositions).setup().get();
        scan(positions, "3832000000016", "1");
        assertEquals(0, BigDecimal.ONE.compareTo(db.getSale().getSaleDocPositions(head).get(0).get_amount1()));

        // Closed, sent, and back to the parcels.
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        SaleFinalEditActivity finalEdit = open(SaleFinalEditActivity.class);
        closeAndSend(finalEdit, head);
        assertEquals(1L, ((Number) TestTerminal.stored(
                "SELECT COUNT(*) FROM SrvDocument WHERE Head = ? AND Firm = 2", head.get_head())).longValue());
        ((CustomButtonSpinnerView) finalEdit.findViewById(R.id.final_edit_spn_more_options)).setSelection(1); // send, back
        assertEquals(CvarParcelDeliveryDocList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wasteCollectorsSaleGetsItsWasteDocumentBeforeTheFinalEdit() throws Exception {
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        MainMenuActivity menu = mainMenu("EMA");
        ListView lvMenu = menu.findViewById(R.id.lvMainMenu);
        lvMenu.performItemClick(lvMenu.getAdapter().getView(0, null, lvMenu), 0, 0);
        SaleDocList list = open(SaleDocList.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        SaleDocAddInfo addInfo = open(SaleDocAddInfo.class);
        chooseCustomer(addInfo, R.id.sale_doc_add_info_ii_customer, db.getCustomer("E001", 3, 1001));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        Intent toPositions = next(SaleDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");

        // The waste and its package (bookkeeping type E); forward opens the waste document.
        SaleDocPositionList positions = Robolectric.buildActivity(SaleDocPositionList.class, toPositions).setup().get();
        scan(positions, "3833000000015", "250");
        scan(positions, "3833000000022", "1");
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        Intent toWaste = next(EsotronAddInfo.class);
        assertEquals("OD1", ((Position) toWaste.getSerializableExtra("POSITION_WASTE")).get_product().get_code());
        assertEquals("PK1", ((Position) toWaste.getSerializableExtra("POSITION_PACKAGE")).get_product().get_code());
        EsotronAddInfo waste = Robolectric.buildActivity(EsotronAddInfo.class, toWaste).setup().get();

        // The carrier is picked among the firm's carriers, the receiver among its receivers.
        touch(waste.findViewById(R.id.customer_specific_esotron_add_info_ii_carrier));
        Intent toCarriers = next(SearchCustomer.class);
        shadowOf(waste).receiveResult(toCarriers, Activity.RESULT_OK, new Intent().putExtra("CUSTOMER", only(toCarriers)));
        touch(waste.findViewById(R.id.customer_specific_esotron_add_info_ii_product_reciver));
        Intent toReceivers = next(SearchCustomer.class);
        shadowOf(waste).receiveResult(toReceivers, Activity.RESULT_OK, new Intent().putExtra("CUSTOMER", only(toReceivers)));
        idle();

        // Continue: the customer signs, then the final edit gets the waste document, which the print preview carries.
        waste.findViewById(R.id.add_info_position_details_btn_close).performClick();
        Intent toSignature = next(CaptureSignature.class);
        byte[] signature = {(byte) 0x89, 'P', 'N', 'G'};
        shadowOf(waste).receiveResult(toSignature, Activity.RESULT_OK, new Intent().putExtra("SIGNATURE", signature));
        Intent toFinalEdit = next(SaleFinalEditActivity.class);
        SaleFinalEditActivity finalEdit = Robolectric.buildActivity(SaleFinalEditActivity.class, toFinalEdit).setup().get();
        ((CustomButtonSpinnerView) finalEdit.findViewById(R.id.final_edit_spn_more_options)).setSelection(2); // send, print, preview
        idle();
        Intent toPreview = next(si.garleno.printing.PrintPreviewActivity.class);
        String doko = toPreview.getStringExtra("ESOTRON_DOKO");
        assertTrue(doko, doko.contains("Prevozi Hribar s.p.") && doko.contains("Center za odpadke d.o.o.") && doko.contains("Zabojnik 1 m3"));
    }

    /** The customer a SearchCustomer screen started with this intent lists (the list must hold one). */
    private Customer only(Intent toSearch) throws InterruptedException {
        SearchCustomer search = Robolectric.buildActivity(SearchCustomer.class, toSearch).setup().get();
        ListView lvCustomers = search.findViewById(R.id.lvScCustomerMain);
        waitFor(() -> lvCustomers.getAdapter() != null && lvCustomers.getCount() > 0);
        assertEquals(1, lvCustomers.getCount());
        return (Customer) lvCustomers.getItemAtPosition(0);
    }

    /** A barcode typed in the position list's code field; its amount goes in the amount dialog. */
    private static void scan(SaleDocPositionList positions, String barcode, String amount) {
        enter(positions.findViewById(R.id.sale_doc_position_list_et_code), barcode);
        amount(amount);
    }
}
