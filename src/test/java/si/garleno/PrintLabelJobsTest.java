package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.database.DbComm;
import si.garleno.domain.MyMenu;
import si.garleno.domain.Serial;
import si.garleno.domain.User;

/** Print labels: PrintLabelActivity as a sale's serial details (SaleDocObjectSerialDetails) open it. */
@RunWith(RobolectricTestRunner.class)
public class PrintLabelJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The serial's label is merged on the ERP (MergePrintLabel); opened again, the screen knows it as printed (GetExistingPrintLabels). */
    @Test
    public void serialLabelIsSentAndThenKnownAsPrinted() throws Exception {
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        User user = db.getUserForUserIdx(TestTerminal.USER_IDX, TestTerminal.TERMINAL);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
                new Intent(app, MainMenuActivity.class).putExtra("USER", user).putExtra("USERIDX", user.get_userIdx())).setup().get();
        ListView lvMenu = menu.findViewById(R.id.lvMainMenu);
        for (int i = 0; i < lvMenu.getCount(); i++) {
            if ("IZD".equals(((MyMenu) lvMenu.getItemAtPosition(i)).get_erpDocIdd())) lvMenu.performItemClick(lvMenu.getAdapter().getView(i, null, lvMenu), i, i);
        }
        SaleDocList list = Robolectric.buildActivity(SaleDocList.class, next(SaleDocList.class)).setup().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        SaleDocAddInfo addInfo = Robolectric.buildActivity(SaleDocAddInfo.class, next(SaleDocAddInfo.class)).setup().get();
        addInfo.findViewById(R.id.sale_doc_add_info_ii_customer).performClick();
        shadowOf(addInfo).receiveResult(next(SearchCustomer.class), Activity.RESULT_OK,
                new Intent().putExtra("CUSTOMER", db.getCustomer("C001", TestTerminal.FIRM, 1001)));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();

        // The serial product P006 is scanned, its serial SN-1001 picked from stock.
        SaleDocPositionList positions = Robolectric.buildActivity(SaleDocPositionList.class, next(SaleDocPositionList.class)).setup().get();
        EditText etCode = positions.findViewById(R.id.sale_doc_position_list_et_code);
        etCode.setText("3830000000066");
        etCode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        Serial serial = new Serial();
        serial.set_serial("SN-1001");
        shadowOf(positions).receiveResult(next(SaleAddNewLotOrSerial.class), Activity.RESULT_OK, new Intent().putExtra("SERIAL", serial));
        idle();
        SaleDocObjectSerialDetails serials = Robolectric.buildActivity(SaleDocObjectSerialDetails.class, next(SaleDocObjectSerialDetails.class)).setup().get();
        idle();

        serials.onOptionsItemSelected(new RoboMenuItem(R.id.action_print_label));
        PrintLabelActivity labels = Robolectric.buildActivity(PrintLabelActivity.class, next(PrintLabelActivity.class)).setup().get();
        RecyclerView rv = labels.findViewById(R.id.content_print_label_rv_serial_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = firstRow(labels);
        assertEquals("SN-1001", ((TextView) row.itemView.findViewById(R.id.rv_print_label_detail_element_tv_serial)).getText().toString());
        assertTrue(((CheckBox) row.itemView.findViewById(R.id.rv_print_label_detail_element_cb_print)).isChecked());
        labels.findViewById(R.id.activity_print_label_fab).performClick();
        String sent = labels.getString(R.string.print_label_send_successful_message);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && sent.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(labels.isFinishing());

        serials.onOptionsItemSelected(new RoboMenuItem(R.id.action_print_label));
        PrintLabelActivity again = Robolectric.buildActivity(PrintLabelActivity.class, next(PrintLabelActivity.class)).setup().get();
        RecyclerView rvAgain = again.findViewById(R.id.content_print_label_rv_serial_list);
        waitFor(() -> rvAgain.getAdapter().getItemCount() == 1);
        assertFalse(((CheckBox) firstRow(again).itemView.findViewById(R.id.rv_print_label_detail_element_cb_print)).isChecked());
    }

    private static RecyclerView.ViewHolder firstRow(PrintLabelActivity labels) {
        RecyclerView rv = labels.findViewById(R.id.content_print_label_rv_serial_list);
        RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(row, 0);
        return row;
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
