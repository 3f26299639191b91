package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.chooseCustomer;
import static si.garleno.TestScreens.enter;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.input;
import static si.garleno.TestScreens.next;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.openMenuRow;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.startWorkManager;
import static si.garleno.TestScreens.touch;
import static si.garleno.TestScreens.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.adapter.ProductCardViewAdapter;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.StockForecasting;
import si.garleno.domain.Warehouse;
import si.garleno.picturessync.AccountGeneral;
import si.garleno.picturessync.PhotoContract;
import si.garleno.picturessync.SyncAdapter;
import si.garleno.supportclasses.AlertBoxFilterFragment;

/** Products: a product's details from the main menu; in an order the automatic restock, the category filter, the stock forecast and the photos. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Head head;
    private DocInfo docInfo;

    @Test
    public void productFoundFromTheMainMenuShowsItsDetails() throws Exception {
        mainMenu().onOptionsItemSelected(new RoboMenuItem(R.id.action_view_items));
        SearchProduct search = open(SearchProduct.class);
        ((EditText) search.findViewById(R.id.etSpSearchProduct)).setText("kava");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView products = search.findViewById(R.id.lvSpProductMain);
        waitFor(() -> products.getAdapter() != null && products.getCount() == 2);
        // Without a document the count and the category lists are the user's firm's (nine products).
        TextView counter = search.findViewById(R.id.twSpResultCounter);
        assertEquals("2/9", counter.getText().toString());
        filterByCategories(search, "HRANA", "OSNOVNO");
        waitFor(() -> "1/9".contentEquals(counter.getText()) && products.getCount() == 1);
        products.performItemClick(null, 0, 0);
        ProductDetails details = open(ProductDetails.class);
        assertEquals("Kava mleta 250 g", ((TextView) details.findViewById(R.id.product_details_product_name)).getText().toString());
        assertEquals("3830000000035", ((TextView) details.findViewById(R.id.product_details_barcode)).getText().toString());
    }

    /** The van's sales today (sent by this terminal) fill an empty order; SearchProductCategory (request 26) then filters its positions by two categories, and the product cards' filter dialog their cards. */
    @Test
    public void emptyOrderIsRestockedWithTheVansSalesAndFilteredByCategory() throws Exception {
        OrderDocPositionList positions = newOrder();
        TestTerminal.server().data().insert("INSERT INTO SrvDocument (TerminalIdx, Method, Firm, DocType, Head, Json, Received) VALUES (1, 'SendJSONDocumentToPC', 1, 10003, 'IZD-00001', ?, datetime('now'))",
                "{\"head\": {\"head\": \"IZD-00001\", \"Firm\": 1, \"DocType\": 10003, \"DTCreation\": \"" + LocalDate.now() + "T09:00:00\", \"SourceWarehouseCode\": \"S02\"},"
                        + " \"positions\": [{\"Code\": \"P001\", \"Amount1\": 6}, {\"Code\": \"P008\", \"Amount1\": 4}]}");
        positions.onOptionsItemSelected(new RoboMenuItem(R.id.action_request_automatic_restock));
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        TextView count = positions.findViewById(R.id.order_doc_position_list_tv_number_of_positions_content);
        waitFor(() -> "2".contentEquals(count.getText()));
        List<Position> stored = new DbComm(app).getOrder().getOrderDocPositions(docInfo, head);
        assertEquals("P001", stored.get(0).get_product().get_code());
        assertEquals(0, new BigDecimal("6").compareTo(stored.get(0).get_amount1()));

        filterByCategories(positions, "TEHNIKA", "PLIN");
        waitFor(() -> "1/2".contentEquals(count.getText()));

        // The product cards' filter, its category fields touched: HRANA and KAVA leave P007 with the badge;
        // KAVA's clear button brings back HRANA's six cards, and cancel every card without the badge.
        positions.findViewById(R.id.etOdplCode).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AddNewProductCardView cards = Robolectric.buildActivity(AddNewProductCardView.class, next(AddNewProductCardView.class)).setup().get();
        RecyclerView rvCards = cards.findViewById(R.id.activity_add_new_product_card_view_rv_items);
        waitFor(() -> rvCards.getAdapter() != null && rvCards.getAdapter().getItemCount() == 9);
        Dialog filter = cardsCategoryFilter(cards);
        touch(filter.findViewById(R.id.alert_box_filter_product_category_ii_categ1));
        input("HRANA");
        touch(filter.findViewById(R.id.alert_box_filter_product_category_ii_categ2));
        input("KAVA");
        touch(filter.findViewById(R.id.alert_box_product_filter_accept));
        waitFor(() -> rvCards.getAdapter().getItemCount() == 1 && "P007".equals(((ProductCardViewAdapter) rvCards.getAdapter()).getProductsList().get(0).get_code()));
        View badge = cards.findViewById(R.id.activity_add_new_product_card_view_tv_filter_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        filter = cardsCategoryFilter(cards);
        touch(filter.findViewById(R.id.alert_box_filter_product_category_ii_categ2).findViewById(R.id.btn_custom_info_action_button));
        touch(filter.findViewById(R.id.alert_box_product_filter_accept));
        waitFor(() -> rvCards.getAdapter().getItemCount() == 6);
        touch(cardsCategoryFilter(cards).findViewById(R.id.alert_box_product_filter_cancel));
        waitFor(() -> rvCards.getAdapter().getItemCount() == 9 && badge.getVisibility() != View.VISIBLE);
    }

    /** The filter's search-option tab: its name and EAN boxes turn on searching by name and by EAN, and leave the code box's choice alone. */
    @Test
    public void filterTabNameAndEanBoxesTurnOnTheirOwnSearch() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlertBoxFilterFragment tab = new AlertBoxFilterFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.requireView().findViewById(R.id.alert_box_filter_product_name).findViewById(R.id.btn_custom_checkbox_cb_button).performClick();
        tab.requireView().findViewById(R.id.alert_box_filter_product_ean).findViewById(R.id.btn_custom_checkbox_cb_button).performClick();
        assertTrue(tab.getProductFilter().is_searchByProductName());
        assertTrue(tab.getProductFilter().is_searchByProductEan());
        assertFalse(tab.getProductFilter().is_searchByProductCode());
    }

    /** A scanned position's details open the stock forecast (GetStockForecasting) and the product's photos, which the photo sync brought. */
    @Test
    public void scannedPositionShowsItsStockForecastAndPhotos() throws Exception {
        // The details fetch the sale history through WorkManager.
        startWorkManager();
        OrderDocPositionList positions = newOrder();
        new SyncAdapter(app, false).onPerformSync(AccountGeneral.getAccount(), new Bundle(), PhotoContract.CONTENT_AUTHORITY, null, new SyncResult());
        enter(positions.findViewById(R.id.etOdplCode), "3830000000035");
        OrderDocPositionDetails details = open(OrderDocPositionDetails.class);

        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_stock_forecasting));
        StockForecast forecast = open(StockForecast.class);
        assertEquals("S01", ((CustomItemInfoView) forecast.findViewById(R.id.stock_forecast_warehouse)).getCode());
        forecast.findViewById(R.id.stock_forecast_btn_refresh).performClick();
        ListView rows = forecast.findViewById(R.id.lvStockForecast);
        waitFor(() -> rows.getAdapter() != null && rows.getCount() == 1);
        assertEquals(0, new BigDecimal("500").compareTo(((StockForecasting) rows.getItemAtPosition(0)).AvailableStock));
        // The firm's other warehouse, chosen in SearchWarehouse (request 8), gets its own forecast.
        touch(forecast.findViewById(R.id.stock_forecast_warehouse));
        ShadowActivity.IntentForResult toWarehouses = shadowOf(forecast).getNextStartedActivityForResult();
        SearchWarehouse warehouses = Robolectric.buildActivity(SearchWarehouse.class, toWarehouses.intent).setup().get();
        ListView lvWarehouses = warehouses.findViewById(R.id.search_warehouse_lv_warehouse);
        assertEquals("S02", ((Warehouse) lvWarehouses.getItemAtPosition(1)).get_code());
        lvWarehouses.performItemClick(null, 1, 1);
        shadowOf(forecast).receiveResult(toWarehouses.intent, shadowOf(warehouses).getResultCode(), shadowOf(warehouses).getResultIntent());
        forecast.findViewById(R.id.stock_forecast_btn_refresh).performClick();
        waitFor(() -> new BigDecimal("40").compareTo(((StockForecasting) rows.getItemAtPosition(0)).AvailableStock) == 0);
        // The filter switch starts on, as the fields it toggles start shown: one touch hides them.
        touch(forecast.findViewById(R.id.stock_forecast_sw_filter_toggle));
        assertEquals(View.GONE, forecast.findViewById(R.id.stock_forecast_warehouse).getVisibility());

        details.findViewById(R.id.order_doc_position_details_ib_photos).performClick();
        ProductPhotoViewActivity photos = open(ProductPhotoViewActivity.class);
        TextView description = photos.findViewById(R.id.activity_product_photo_viewer_tv_description);
        waitFor(() -> description.getText().length() > 0);
        assertEquals("Embalaža", description.getText().toString());
    }

    private MainMenuActivity mainMenu() {
        TestTerminal.install(app);
        return TestScreens.mainMenu(TestTerminal.USER);
    }

    /** Main menu (10016) - OrderDocList - OrderDocAddInfo for C001 - the new order's OrderDocPositionList. */
    private OrderDocPositionList newOrder() {
        openMenuRow(mainMenu(), 10016);
        OrderDocList list = open(OrderDocList.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        OrderDocAddInfo addInfo = open(OrderDocAddInfo.class);
        chooseCustomer(addInfo, R.id.order_doc_add_info_ii_document_customer, new DbComm(app).getCustomer("C001", TestTerminal.FIRM, 1001));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        Intent toPositions = next(OrderDocPositionList.class);
        head = (Head) toPositions.getSerializableExtra("HEAD");
        docInfo = (DocInfo) toPositions.getSerializableExtra("DOCINFO");
        return Robolectric.buildActivity(OrderDocPositionList.class, toPositions).setup().get();
    }

    /** The cards' filter dialog, opened by its switch and turned to its category page (Robolectric's TabHost draws no tabs to touch). */
    private static Dialog cardsCategoryFilter(AddNewProductCardView cards) {
        cards.findViewById(R.id.activity_add_new_product_card_view_ib_switch_filter).performClick();
        idle();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((ViewPager) filter.findViewById(R.id.product_filter_view_pager)).setCurrentItem(1, false);
        idle();
        return filter;
    }

    private static void select(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        assertEquals(value, spinner.getSelectedItem());
    }

    /** The host's category filter item opens SearchProductCategory (request 26); two categories are chosen and accepted there. */
    private static void filterByCategories(Activity host, String categ1, String categ2) {
        host.onOptionsItemSelected(new RoboMenuItem(R.id.action_category_filter));
        ShadowActivity.IntentForResult toCategories = shadowOf(host).getNextStartedActivityForResult();
        SearchProductCategory categories = Robolectric.buildActivity(SearchProductCategory.class, toCategories.intent).setup().get();
        select(categories.findViewById(R.id.search_product_category_spn_categ1), categ1);
        select(categories.findViewById(R.id.search_product_category_spn_categ2), categ2);
        categories.onOptionsItemSelected(new RoboMenuItem(R.id.action_accept));
        shadowOf(host).receiveResult(toCategories.intent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
    }
}
