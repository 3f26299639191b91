package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.chooseCustomer;
import static si.garleno.TestScreens.enter;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.mainMenu;
import static si.garleno.TestScreens.next;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.openMenuRow;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.adapter.PrintLabelDetailRecyclerAdapter;
import si.garleno.database.DbComm;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.ResponsePrintLabel;
import si.garleno.domain.Serial;
import si.garleno.domain.Stock;

/** Print labels: PrintLabelActivity as a sale's serial details (SaleDocObjectSerialDetails) open it. */
@RunWith(RobolectricTestRunner.class)
public class PrintLabelJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The serial's label is merged on the ERP (MergePrintLabel); opened again, the screen knows it as printed (GetExistingPrintLabels). */
    @Test
    public void serialLabelIsSentAndThenKnownAsPrinted() throws Exception {
        TestTerminal.install(app);
        openMenuRow(mainMenu(TestTerminal.USER), 10003);
        SaleDocList list = open(SaleDocList.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        SaleDocAddInfo addInfo = open(SaleDocAddInfo.class);
        chooseCustomer(addInfo, R.id.sale_doc_add_info_ii_customer, new DbComm(app).getCustomer("C001", TestTerminal.FIRM, 1001));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();

        // The serial product P006 is scanned, its serial SN-1001 picked from stock.
        SaleDocPositionList positions = open(SaleDocPositionList.class);
        enter(positions.findViewById(R.id.sale_doc_position_list_et_code), "3830000000066");
        Serial serial = new Serial();
        serial.set_serial("SN-1001");
        shadowOf(positions).receiveResult(next(SaleAddNewLotOrSerial.class), Activity.RESULT_OK, new Intent().putExtra("SERIAL", serial));
        idle();
        SaleDocObjectSerialDetails serials = open(SaleDocObjectSerialDetails.class);
        idle();

        serials.onOptionsItemSelected(new RoboMenuItem(R.id.action_print_label));
        PrintLabelActivity labels = open(PrintLabelActivity.class);
        RecyclerView rv = labels.findViewById(R.id.content_print_label_rv_serial_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = firstRow(labels);
        assertEquals("SN-1001", ((TextView) row.itemView.findViewById(R.id.rv_print_label_detail_element_tv_serial)).getText().toString());
        assertTrue(((CheckBox) row.itemView.findViewById(R.id.rv_print_label_detail_element_cb_print)).isChecked());
        // A digit keyed and taken back, then the separator alone: OK reads it as no labels.
        row.itemView.findViewById(R.id.rv_print_label_detail_element_ll_label_amount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_numeric_keyboard_value_5).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_numeric_keyboard_ib_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_numeric_keyboard_value_decimal_separator).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", ((TextView) firstRow(labels).itemView.findViewById(R.id.rv_print_label_detail_element_tv_label_amount)).getText().toString());
        // Two labels keyed on the amount's keypad: its keys append their own text to the value.
        row.itemView.findViewById(R.id.rv_print_label_detail_element_ll_label_amount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_numeric_keyboard_value_2).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", ((TextView) firstRow(labels).itemView.findViewById(R.id.rv_print_label_detail_element_tv_label_amount)).getText().toString());
        labels.findViewById(R.id.activity_print_label_fab).performClick();
        String sent = labels.getString(R.string.print_label_send_successful_message);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && sent.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(labels.isFinishing());

        serials.onOptionsItemSelected(new RoboMenuItem(R.id.action_print_label));
        PrintLabelActivity again = open(PrintLabelActivity.class);
        RecyclerView rvAgain = again.findViewById(R.id.content_print_label_rv_serial_list);
        waitFor(() -> rvAgain.getAdapter().getItemCount() == 1);
        assertFalse(((CheckBox) firstRow(again).itemView.findViewById(R.id.rv_print_label_detail_element_cb_print)).isChecked());
    }

    /** Two serials, the second printed already: a row shown again for the second serial leaves the first one ticked. */
    @Test
    public void reusedRowLeavesTheFormerSerialsTick() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PrintLabelDetailRecyclerAdapter adapter = new PrintLabelDetailRecyclerAdapter(screen, new Product(),
                Arrays.asList(position("SN-1"), position("SN-2")));
        adapter.fillOriginalList(Collections.singletonList(printed("SN-2")));
        RecyclerView rv = new RecyclerView(screen);
        rv.setLayoutManager(new LinearLayoutManager(screen));
        rv.setAdapter(adapter);
        RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(row, 0);
        rv.getAdapter().bindViewHolder(row, 1);
        assertEquals(1, adapter.getCheckedPrintLabels().size());
        assertEquals("SN-1", adapter.getCheckedPrintLabels().get(0).serial);
    }

    /** The list filled again, as the existing labels come once more, shows its rows anew. */
    @Test
    public void listFilledAgainShowsItsRows() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PrintLabelDetailRecyclerAdapter adapter = new PrintLabelDetailRecyclerAdapter(screen, new Product(),
                Arrays.asList(position("SN-1"), position("SN-2")));
        RecyclerView rv = new RecyclerView(screen);
        rv.setLayoutManager(new LinearLayoutManager(screen));
        screen.setContentView(rv);
        rv.setAdapter(adapter);
        adapter.fillOriginalList(new ArrayList<>());
        idle();
        adapter.fillOriginalList(Collections.singletonList(printed("SN-2")));
        idle();
        assertEquals(2, rv.getChildCount());
    }

    private static Position position(String serial) {
        Stock stock = new Stock();
        stock.set_objectSerial(serial);
        Position position = new Position();
        position.set_stock(stock);
        return position;
    }

    private static ResponsePrintLabel printed(String serial) {
        ResponsePrintLabel label = new ResponsePrintLabel();
        label.serial = serial;
        return label;
    }

    private static RecyclerView.ViewHolder firstRow(PrintLabelActivity labels) {
        RecyclerView rv = labels.findViewById(R.id.content_print_label_rv_serial_list);
        RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(row, 0);
        return row;
    }
}
