package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import si.garleno.database.DbComm;
import si.garleno.domain.Customer;
import si.garleno.domain.MyMenu;
import si.garleno.domain.StockProductPair;
import si.garleno.domain.User;

/** The stock view (main menu 11001): a warehouse's and a customer location's stock from the terminal database, and a product's details from it. */
@RunWith(RobolectricTestRunner.class)
public class StockJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void stockOfAWarehouseAndOfACustomerLocationIsListedAndOpensTheProductDetails() throws Exception {
        TestTerminal.install(app);
        User user = new DbComm(app).getUserForUserIdx(TestTerminal.USER_IDX, TestTerminal.TERMINAL);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
                new Intent(app, MainMenuActivity.class).putExtra("USER", user).putExtra("USERIDX", user.get_userIdx())).setup().get();
        ListView lvMenu = menu.findViewById(R.id.lvMainMenu);
        for (int i = 0; i < lvMenu.getCount(); i++) {
            if (((MyMenu) lvMenu.getItemAtPosition(i)).get_docType() == 11001) lvMenu.performItemClick(lvMenu.getAdapter().getView(i, null, lvMenu), i, i);
        }
        ViewStockActivity_v2 stock = Robolectric.buildActivity(ViewStockActivity_v2.class, next(ViewStockActivity_v2.class)).setup().get();
        ListView lvStock = stock.findViewById(R.id.lvStockMain);
        // The user's default warehouse S01 is listed first, products summed.
        waitFor(() -> lvStock.getCount() > 0 && "S01".equals(pair(lvStock, 0).get_stock().get_locCode()));
        assertEquals(0, new BigDecimal("500").compareTo(pair(lvStock, row(lvStock, "P003")).get_stock().get_objectAmount1()));

        // A customer's location, Bar Luna, is picked in ViewStockSearchCustomer (request 2): its consignment stock.
        stock.findViewById(R.id.view_stock_et_customer_name).performClick();
        ViewStockSearchCustomer search = Robolectric.buildActivity(ViewStockSearchCustomer.class, next(ViewStockSearchCustomer.class)).setup().get();
        ListView lvLocations = search.findViewById(R.id.lvScCustomerMain);
        ((EditText) search.findViewById(R.id.etScSearchCustomer)).setText("luna");
        search.findViewById(R.id.btnScSearchCustomer).performClick();
        waitFor(() -> lvLocations.getCount() == 2 && "C002".equals(((Customer) lvLocations.getItemAtPosition(1)).get_code()));
        lvLocations.performItemClick(null, 1, 1);
        shadowOf(stock).receiveResult(shadowOf(stock).getNextStartedActivityForResult().intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor(() -> lvStock.getCount() > 0 && "C002".equals(pair(lvStock, 0).get_stock().get_locCode()));
        int p003 = row(lvStock, "P003");
        assertEquals(0, new BigDecimal("6").compareTo(pair(lvStock, p003).get_stock().get_objectAmount1()));

        // A row opens its details, and they the ERP's own information on the product, refreshed online.
        lvStock.performItemClick(null, p003, p003);
        ViewItemAddInfoActivity details = Robolectric.buildActivity(ViewItemAddInfoActivity.class, next(ViewItemAddInfoActivity.class)).setup().get();
        ListView lvDetails = details.findViewById(R.id.view_item_add_info_lv_details);
        assertTrue(((String) lvDetails.getItemAtPosition(0)).endsWith("Kava mleta 250 g"));
        assertTrue(((String) lvDetails.getItemAtPosition(lvDetails.getCount() - 1)).endsWith(" 6"));
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_custom_product_info));
        ViewCustomProductInfo info = Robolectric.buildActivity(ViewCustomProductInfo.class, next(ViewCustomProductInfo.class)).setup().get();
        ListView lvInfo = info.findViewById(R.id.view_custom_product_info_lv_main);
        assertEquals("Zaloga: 540", lvInfo.getItemAtPosition(3));
        TestTerminal.server().data().update("UPDATE _NJIVA_JMD_SetItem SET zaloga = 512 WHERE Code = 'P003'");
        info.onOptionsItemSelected(new RoboMenuItem(R.id.online_refresh_custom_product_info));
        waitFor(() -> "Zaloga: 512".equals(((ListView) info.findViewById(R.id.view_custom_product_info_lv_main)).getItemAtPosition(3)));
    }

    private static int row(ListView list, String code) {
        int i = 0;
        while (!code.equals(pair(list, i).get_product().get_code())) i++;
        return i;
    }

    private static StockProductPair pair(ListView list, int i) {
        return (StockProductPair) list.getItemAtPosition(i);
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

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
