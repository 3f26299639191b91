package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.amount;
import static si.garleno.TestScreens.chooseCustomer;
import static si.garleno.TestScreens.enter;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.mainMenu;
import static si.garleno.TestScreens.next;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.openMenuRow;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.send;
import static si.garleno.TestScreens.startWorkManager;
import static si.garleno.TestScreens.text;
import static si.garleno.TestScreens.touch;
import static si.garleno.TestScreens.waitFor;
import static si.garleno.TestScreens.waitForSent;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.adapter.ProductCardViewAdapter;
import si.garleno.customviews.CustomButtonSpinnerView;
import si.garleno.database.DbComm;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Product;

/**
 * The order chain on the server stand-in's data: main menu (10016) - OrderDocList - OrderDocAddInfo -
 * OrderDocPositionList (AddNewProductCardView, a scan, OrderDocPositionDetails, the head discounts,
 * a deleted position) - OrderFinalEditActivity (closed, sent) - OrderDocList.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderChainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void newOrderGetsPositionsAndADiscountIsClosedAndSent() throws Exception {
        // The position details fetch the sale history through WorkManager.
        startWorkManager();
        ConnectionSettingsValues connection = TestTerminal.install(app);
        // The internal note shows (doc setting 15155).
        TestTerminal.firmSetting(app, connection, "INSERT INTO DocSettings (DT2_IDD, Firm, Type, IValue) VALUES (-1, 1, 15155, 1)");
        DbComm db = new DbComm(app);
        openMenuRow(mainMenu(TestTerminal.USER), 10016);
        OrderDocList list = open(OrderDocList.class);

        // New order for C001.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        OrderDocAddInfo addInfo = open(OrderDocAddInfo.class);
        chooseCustomer(addInfo, R.id.order_doc_add_info_ii_document_customer, db.getCustomer("C001", TestTerminal.FIRM, 1001));
        // Expected delivery date: today, picked through the field (cleared on the final edit).
        touch(addInfo.findViewById(R.id.order_doc_add_info_expected_delivery_date));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        touch(addInfo.findViewById(R.id.add_info_position_details_btn_close));
        idle();
        Intent toPositions = next(OrderDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");
        DocInfo docInfo = (DocInfo) toPositions.getSerializableExtra("DOCINFO");
        assertNotNull(db.getAllDocuments(docInfo, head.get_head()).get(0).get_dTAdd1());
        OrderDocPositionList positions = Robolectric.buildActivity(OrderDocPositionList.class, toPositions).setup().get();

        // ENTER in the empty code field opens the product cards; the first card (P001) is taken, 4 ordered.
        EditText etCode = positions.findViewById(R.id.etOdplCode);
        etCode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent toCards = next(AddNewProductCardView.class);
        AddNewProductCardView cards = Robolectric.buildActivity(AddNewProductCardView.class, toCards).setup().get();
        RecyclerView rvCards = cards.findViewById(R.id.activity_add_new_product_card_view_rv_items);
        waitFor(() -> rvCards.getAdapter() != null && rvCards.getAdapter().getItemCount() > 0);
        // One card per product: the opening's searches do not add their pages to one list.
        List<Product> products = ((ProductCardViewAdapter) rvCards.getAdapter()).getProductsList();
        assertEquals(products.size(), products.stream().map(Product::get_code).distinct().count());
        // The cards' filter: its rows take taps (their check boxes enabled); cancel leaves every card.
        cards.findViewById(R.id.activity_add_new_product_card_view_ib_switch_filter).performClick();
        idle();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter.findViewById(R.id.alert_box_filter_product_general_on_stock_only).findViewById(R.id.btn_custom_checkbox_cb_button).isEnabled());
        filter.findViewById(R.id.alert_box_product_filter_cancel).performClick();
        idle();
        rvCards.measure(0, 0);
        rvCards.layout(0, 0, 1000, 2000);
        rvCards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_card_new_product_cv_root).performClick();
        shadowOf(positions).receiveResult(toCards, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        setAmountInDetails(positions, R.id.order_doc_position_details_add_subtract_amount_input, "4");

        // A scanned barcode (P002) gets 2.
        enter(etCode, "3830000000028");
        setAmountInDetails(positions, R.id.order_doc_position_details_add_subtract_amount_input, "2");
        // P001's code typed: its position opens again and gets 2 packs of 12.
        enter(etCode, "P001");
        setAmountInDetails(positions, R.id.order_doc_position_details_add_subtract_pack_input, "2");
        List<Position> stored = db.getOrder().getOrderDocPositions(docInfo, head);
        assertEquals(2, stored.size());
        assertEquals(0, new BigDecimal("24").compareTo(stored.get(0).get_amount1()));
        assertEquals("P002", stored.get(1).get_product().get_code());

        // The head's first discount: 10 %.
        positions.findViewById(R.id.doc_position_list_customer_discounts).performClick();
        Dialog discounts = ShadowDialog.getLatestDialog();
        touch(discounts.findViewById(R.id.alert_box_input_discounts_ii_discount));
        amount("10");
        ((AlertDialog) discounts).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, BigDecimal.TEN.compareTo(db.getAllDocuments(docInfo, head.get_head()).get(0).get_discount()));

        // Delete mode: the scanned position is marked and deleted.
        positions.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_positions));
        idle();
        android.widget.GridView lvPositions = positions.findViewById(R.id.lvOdplPositionList);
        lvPositions.measure(0, 0);
        lvPositions.layout(0, 0, 1000, 2000);
        lvPositions.getChildAt(1).findViewById(R.id.cb_delete_item).performClick();
        positions.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_selected));
        press(DialogInterface.BUTTON_POSITIVE);
        stored = db.getOrder().getOrderDocPositions(docInfo, head);
        assertEquals(1, stored.size());
        assertEquals("P001", stored.get(0).get_product().get_code());

        // Final edit: closed, sent, then back to the order list.
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        OrderFinalEditActivity finalEdit = open(OrderFinalEditActivity.class);
        touch(finalEdit.findViewById(R.id.order_final_edit_expected_delivery_date).findViewById(R.id.btn_custom_info_action_button));
        assertNull(db.getAllDocuments(docInfo, head.get_head()).get(0).get_dTAdd1());
        // Notes of several lines: the screen scrolls to Finish, which stays whole and closes the document.
        touch(finalEdit.findViewById(R.id.order_final_edit_note));
        text("Ring twice\nBack door\nAfter noon\nCall first\nNo pallets");
        touch(finalEdit.findViewById(R.id.order_final_edit_internal_note));
        text("Check stock\nNew customer\nPays cash");
        assertEquals("Check stock\nNew customer\nPays cash", db.getAllDocuments(docInfo, head.get_head()).get(0).get_internalNote());
        Button finish = finalEdit.findViewById(R.id.final_edit_btn_finish);
        touch(finish);
        assertTrue(finish.getHeight() >= finish.getMinHeight());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> db.getHeadStatus(head) == 2);
        send(finalEdit);
        waitForSent(head);
        String sent = (String) TestTerminal.stored(
                "SELECT Json FROM SrvDocument WHERE Head = ? AND DocType = 10016", head.get_head());
        assertTrue(sent, sent.contains("P001") && !sent.contains("P002"));
        assertEquals(24, TestTerminal.sentLine(head, "P001", "Amount1"));

        // send, print, preview, back to the documents
        ((CustomButtonSpinnerView) finalEdit.findViewById(R.id.final_edit_spn_more_options)).setSelection(3);
        assertEquals(OrderDocList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serialProductKeepsAtMostOnePiece() throws Exception {
        startWorkManager();
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        openMenuRow(mainMenu(TestTerminal.USER), 10016);
        OrderDocList list = open(OrderDocList.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        OrderDocAddInfo addInfo = open(OrderDocAddInfo.class);
        chooseCustomer(addInfo, R.id.order_doc_add_info_ii_document_customer, db.getCustomer("C001", TestTerminal.FIRM, 1001));
        touch(addInfo.findViewById(R.id.add_info_position_details_btn_close));
        idle();
        Intent toPositions = next(OrderDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");
        DocInfo docInfo = (DocInfo) toPositions.getSerializableExtra("DOCINFO");
        OrderDocPositionList positions = Robolectric.buildActivity(OrderDocPositionList.class, toPositions).setup().get();

        // The coffee machine (P006) is a serial product: 3 typed as its amount is stored as 1.
        enter(positions.findViewById(R.id.etOdplCode), "3830000000066");
        setAmountInDetails(positions, R.id.order_doc_position_details_add_subtract_amount_input, "3");
        List<Position> stored = db.getOrder().getOrderDocPositions(docInfo, head);
        assertEquals(1, stored.size());
        assertEquals("P006", stored.get(0).get_product().get_code());
        assertEquals(0, BigDecimal.ONE.compareTo(stored.get(0).get_amount1()));
    }

    /** The details screen the list opened: amount or packs typed in that input's dialog, Set pressed, its result handed back. */
    private void setAmountInDetails(OrderDocPositionList positions, int input, String amount) {
        Intent toDetails = next(OrderDocPositionDetails.class);
        OrderDocPositionDetails details = Robolectric.buildActivity(OrderDocPositionDetails.class, toDetails).setup().get();
        details.findViewById(input).findViewById(R.id.tv_custom_info_value).performClick();
        amount(amount);
        touch(details.findViewById(R.id.order_doc_position_details_btn_set));
        assertTrue(details.isFinishing());
        shadowOf(positions).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        idle();
    }
}
