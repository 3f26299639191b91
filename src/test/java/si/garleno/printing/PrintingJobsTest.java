package si.garleno.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.io.PipedInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.MainMenuActivity;
import si.garleno.PickingDocAddInfo;
import si.garleno.PickingDocList;
import si.garleno.PickingDocPositionList;
import si.garleno.PickingFinalEditActivity;
import si.garleno.R;
import si.garleno.SettingsPrinterActivity;
import si.garleno.TestTerminal;
import si.garleno.database.DbComm;
import si.garleno.domain.MyMenu;
import si.garleno.domain.Position;
import si.garleno.domain.User;

/**
 * Printing from a final edit: the printer chosen in SettingsPrinterActivity (a network printer on
 * raw TCP port 9100 of this machine, a paired Bluetooth printer), SentToPrintingActivity sending
 * the document made from the server's print template, and PrintPreviewActivity showing it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void closedPickingIsPrintedOnTheChosenPrinterAndPreviewed() throws Exception {
        TestTerminal.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        SettingsPrinterActivity settings = Robolectric.buildActivity(SettingsPrinterActivity.class).setup().get();
        setPrinterIp(settings, "127.0.0.1");
        settings.findViewById(R.id.settings_printer_ib_refresh_spinner_paired_devices).performClick();
        RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(R.id.alert_message_only_rv_additional_data);
        RecyclerView.ViewHolder device = devices.getAdapter().createViewHolder(devices, 0);
        devices.getAdapter().bindViewHolder(device, 0);
        device.itemView.findViewById(R.id.radio_button_options_ll_container).performClick();

        PickingFinalEditActivity finalEdit = pickedOrderInFinalEdit();
        byte[] printed;
        try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
                try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                    return in.readAllBytes();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // Print: the open document is closed first, then printed.
            chooseOption(finalEdit, 1);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent toPrinting = next(SentToPrintingActivity.class);
            SentToPrintingActivity printing = Robolectric.buildActivity(SentToPrintingActivity.class, toPrinting).setup().get();
            waitFor(printing::isFinishing);
            printed = received.get(10, TimeUnit.SECONDS);
            assertEquals(Activity.RESULT_OK, shadowOf(printing).getResultCode());
            assertTrue(shadowOf(printing).getResultIntent().getStringExtra("PRINTEDDOCUMENT").contains("<b>KOM-00001-001</b>"));
            shadowOf(finalEdit).receiveResult(toPrinting, Activity.RESULT_OK, shadowOf(printing).getResultIntent());
        }
        // Apex 4 escapes: init, bold on/off, CR LF; the text in code page 1250.
        assertEquals("\u001b@\u001bE\u0001KOM-00001-001\u001bE\u0000\r\nTrgovina Sonček d.o.o.\r\n", new String(printed, "cp1250"));

        // A copy on the paired Bluetooth printer once the network printer is cleared.
        setPrinterIp(settings, "");
        chooseOption(finalEdit, 1);
        SentToPrintingActivity copy = Robolectric.buildActivity(SentToPrintingActivity.class, next(SentToPrintingActivity.class)).setup().get();
        waitFor(copy::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(copy).getResultCode());
        PipedInputStream bluetoothPrinter = shadowOf(PrinterConnection.mmSocket).getOutputStreamSink();
        byte[] copyBytes = new byte[bluetoothPrinter.available()];
        assertEquals(copyBytes.length, bluetoothPrinter.read(copyBytes));
        assertTrue(new String(copyBytes, "cp1250").startsWith(new String(printed, "cp1250")));

        // Preview: the same document in the WebView.
        chooseOption(finalEdit, 2);
        PrintPreviewActivity preview = Robolectric.buildActivity(PrintPreviewActivity.class, next(PrintPreviewActivity.class)).setup().get();
        WebView page = preview.findViewById(R.id.printPreviewWebView);
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Trgovina Sonček d.o.o."));
    }

    private static void setPrinterIp(SettingsPrinterActivity settings, String ip) {
        settings.findViewById(R.id.settings_printer_ii_printer_ip).performClick();
        AlertDialog ipDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(ipDialog.getWindow().getDecorView()).setText(ip);
        ipDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void chooseOption(PickingFinalEditActivity finalEdit, int position) {
        ((Spinner) finalEdit.findViewById(R.id.final_edit_spn_more_options).findViewById(R.id.spn_custom_button_spinner_spinner))
                .setSelection(position, false);
        idle();
    }

    private PickingFinalEditActivity pickedOrderInFinalEdit() throws Exception {
        DbComm db = new DbComm(app);
        User user = null;
        for (User u : db.getAllUsersForTerminal(TestTerminal.TERMINAL)) {
            if (u.get_userIdx() == TestTerminal.USER_IDX) user = u;
        }
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
                new Intent(app, MainMenuActivity.class).putExtra("USER", user).putExtra("USERIDX", user.get_userIdx())).setup().get();
        ListView lvMenu = menu.findViewById(R.id.lvMainMenu);
        for (int i = 0; i < lvMenu.getCount(); i++) {
            if (((MyMenu) lvMenu.getItemAtPosition(i)).get_docType() == 10011) {
                lvMenu.performItemClick(lvMenu.getAdapter().getView(i, null, lvMenu), i, i);
            }
        }
        PickingDocList list = Robolectric.buildActivity(PickingDocList.class, next(PickingDocList.class)).setup().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_picking_select_order_rv_list) != null);
        RecyclerView orders = ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_picking_select_order_rv_list);
        RecyclerView.ViewHolder order = orders.getAdapter().createViewHolder(orders, 0);
        orders.getAdapter().bindViewHolder(order, 0);
        order.itemView.findViewById(R.id.vh_picking_order_doc_tl_container).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        PickingDocAddInfo addInfo = Robolectric.buildActivity(PickingDocAddInfo.class, next(PickingDocAddInfo.class)).setup().get();
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        PickingDocPositionList positions = Robolectric.buildActivity(PickingDocPositionList.class, next(PickingDocPositionList.class)).setup().get();
        ListView lines = positions.findViewById(R.id.picking_doc_position_list_lv_positions);
        for (int i = 0; i < lines.getCount(); i++) {
            if ("P001".equals(((Position) lines.getItemAtPosition(i)).get_product().get_code())) {
                lines.performItemClick(null, i, i);
            }
        }
        AlertDialog amount = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.alert_box_multi_input_et_amount)).setText("24");
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        return Robolectric.buildActivity(PickingFinalEditActivity.class, next(PickingFinalEditActivity.class)).setup().get();
    }

    private static EditText firstEditText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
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
