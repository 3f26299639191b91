package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.chooseCustomer;
import static si.garleno.TestScreens.mainMenu;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.openMenuRow;
import static si.garleno.TestScreens.waitFor;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import si.garleno.database.DbComm;
import si.garleno.domain.Customer;
import si.garleno.domain.StockProductPair;

/** The stock view (main menu 11001): a warehouse's and a customer location's stock from the terminal database, and a product's details from it. */
@RunWith(RobolectricTestRunner.class)
public class StockJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void stockOfAWarehouseAndOfACustomerLocationIsListedAndOpensTheProductDetails() throws Exception {
        ViewStockActivity_v2 stock = openStock();
        ListView lvStock = stock.findViewById(R.id.lvStockMain);
        // The user's default warehouse S01 is listed first, products summed.
        waitFor(() -> lvStock.getCount() > 0 && "S01".equals(pair(lvStock, 0).get_stock().get_locCode()));
        assertEquals(0, new BigDecimal("500").compareTo(pair(lvStock, row(lvStock, "P003")).get_stock().get_objectAmount1()));

        // A customer's location, Bar Luna, is picked in ViewStockSearchCustomer (request 2): its consignment stock.
        stock.findViewById(R.id.view_stock_et_customer_name).performClick();
        ViewStockSearchCustomer search = open(ViewStockSearchCustomer.class);
        ListView lvLocations = search.findViewById(R.id.lvScCustomerMain);
        // Typing searches once the field has been still for a second.
        ((EditText) search.findViewById(R.id.etScSearchCustomer)).setText("luna");
        waitFor(() -> lvLocations.getCount() == 2 && "C002".equals(((Customer) lvLocations.getItemAtPosition(1)).get_code()));
        lvLocations.performItemClick(null, 1, 1);
        shadowOf(stock).receiveResult(shadowOf(stock).getNextStartedActivityForResult().intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor(() -> lvStock.getCount() > 0 && "C002".equals(pair(lvStock, 0).get_stock().get_locCode()));
        int p003 = row(lvStock, "P003");
        assertEquals(0, new BigDecimal("6").compareTo(pair(lvStock, p003).get_stock().get_objectAmount1()));

        // A row opens its details, and they the ERP's own information on the product, refreshed online.
        lvStock.performItemClick(null, p003, p003);
        ViewItemAddInfoActivity details = open(ViewItemAddInfoActivity.class);
        ListView lvDetails = details.findViewById(R.id.view_item_add_info_lv_details);
        assertTrue(((String) lvDetails.getItemAtPosition(0)).endsWith("Kava mleta 250 g"));
        assertTrue(((String) lvDetails.getItemAtPosition(lvDetails.getCount() - 1)).endsWith(" 6"));
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_custom_product_info));
        ViewCustomProductInfo info = open(ViewCustomProductInfo.class);
        ListView lvInfo = info.findViewById(R.id.view_custom_product_info_lv_main);
        assertEquals("Zaloga: 540", lvInfo.getItemAtPosition(3));
        TestTerminal.server().data().update("UPDATE _NJIVA_JMD_SetItem SET zaloga = 512 WHERE Code = 'P003'");
        info.onOptionsItemSelected(new RoboMenuItem(R.id.online_refresh_custom_product_info));
        waitFor(() -> "Zaloga: 512".equals(((ListView) info.findViewById(R.id.view_custom_product_info_lv_main)).getItemAtPosition(3)));
    }

    /** The search field takes a typed code; a scanned GS1 code with a lot finds that lot; "All warehouses" sums every warehouse. */
    @Test
    public void stockIsSearchedByTypedCodeScannedLotAndOverAllWarehouses() throws Exception {
        ViewStockActivity_v2 stock = openStock();
        ListView lvStock = stock.findViewById(R.id.lvStockMain);
        waitFor(() -> lvStock.getCount() > 0);
        EditText search = stock.findViewById(R.id.tvSearchStock);
        assertTrue(search.onCheckIsTextEditor());
        search.setText("3830000000073");
        stock.findViewById(R.id.btnSearchStock).performClick();
        waitFor(() -> lvStock.getCount() == 1 && "P007".equals(pair(lvStock, 0).get_product().get_code()));
        assertEquals(0, new BigDecimal("84").compareTo(pair(lvStock, 0).get_stock().get_objectAmount1()));
        search.setText("0103830000000073" + "10K7-2611");
        stock.findViewById(R.id.btnSearchStock).performClick();
        waitFor(() -> lvStock.getCount() == 1 && new BigDecimal("60").compareTo(pair(lvStock, 0).get_stock().get_objectAmount1()) == 0);

        search.setText("P001");
        stock.findViewById(R.id.view_stock_et_customer_name).performClick();
        ViewStockSearchCustomer locations = open(ViewStockSearchCustomer.class);
        ListView lvLocations = locations.findViewById(R.id.lvScCustomerMain);
        waitFor(() -> lvLocations.getAdapter() != null && lvLocations.getCount() > 0);
        lvLocations.performItemClick(null, 0, 0);
        shadowOf(stock).receiveResult(shadowOf(stock).getNextStartedActivityForResult().intent, shadowOf(locations).getResultCode(), shadowOf(locations).getResultIntent());
        waitFor(() -> lvStock.getCount() == 1 && new BigDecimal("540").compareTo(pair(lvStock, 0).get_stock().get_objectAmount1()) == 0);
    }

    /** The customer stock screen: a customer picked in its search keeps its stock listed after the screen turns. */
    @Test
    public void customerStockStaysListedAfterTheScreenTurns() throws Exception {
        TestTerminal.install(app);
        ActivityController<ViewCustomerStockActivity> screen = Robolectric.buildActivity(ViewCustomerStockActivity.class).setup();
        chooseCustomer(screen.get(), R.id.view_customer_stock_ib_search_customer, new DbComm(app).getCustomer("C002", TestTerminal.FIRM, 1001));
        int rows = ((ListView) screen.get().findViewById(R.id.lvCustomerStock)).getCount();
        assertTrue(rows > 0);
        screen.recreate();
        assertEquals(rows, ((ListView) screen.get().findViewById(R.id.lvCustomerStock)).getCount());
    }

    private static int row(ListView list, String code) {
        int i = 0;
        while (!code.equals(pair(list, i).get_product().get_code())) i++;
        return i;
    }

    private static StockProductPair pair(ListView list, int i) {
        return (StockProductPair) list.getItemAtPosition(i);
    }

    /** The stock view as the main menu's row 11001 opens it. */
    private ViewStockActivity_v2 openStock() {
        TestTerminal.install(app);
        openMenuRow(mainMenu(TestTerminal.USER), 11001);
        return open(ViewStockActivity_v2.class);
    }
}
