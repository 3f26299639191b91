package si.garleno.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.mainMenu;
import static si.garleno.TestScreens.next;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.pickMilkToFinalEdit;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.takeAssignedPickingOrder;
import static si.garleno.TestScreens.type;
import static si.garleno.TestScreens.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.io.PipedInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HexFormat;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.PickingFinalEditActivity;
import si.garleno.R;
import si.garleno.SettingsPrinterActivity;
import si.garleno.TestScreens;
import si.garleno.TestTerminal;
import si.garleno.domain.PrintParams;
import si.garleno.domain.PrinterInfo;
import si.garleno.domain.Product;
import si.garleno.domain.Racun;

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
        type(settings, R.id.settings_printer_ii_printer_ip, "127.0.0.1");
        settings.findViewById(R.id.settings_printer_ib_refresh_spinner_paired_devices).performClick();
        RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(R.id.alert_message_only_rv_additional_data);
        RecyclerView.ViewHolder device = devices.getAdapter().createViewHolder(devices, 0);
        devices.getAdapter().bindViewHolder(device, 0);
        device.itemView.findViewById(R.id.radio_button_options_ll_container).performClick();

        PickingFinalEditActivity finalEdit = pickMilkToFinalEdit(takeAssignedPickingOrder(mainMenu(TestTerminal.USER)));
        byte[] printed;
        try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> received = receive(printer);
            // Print: the open document is closed first, then printed.
            chooseOption(finalEdit, 1);
            press(DialogInterface.BUTTON_POSITIVE);
            press(DialogInterface.BUTTON_POSITIVE);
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
        type(settings, R.id.settings_printer_ii_printer_ip, "");
        chooseOption(finalEdit, 1);
        SentToPrintingActivity copy = open(SentToPrintingActivity.class);
        waitFor(copy::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(copy).getResultCode());
        PipedInputStream bluetoothPrinter = shadowOf(PrinterConnection.mmSocket).getOutputStreamSink();
        byte[] copyBytes = new byte[bluetoothPrinter.available()];
        assertEquals(copyBytes.length, bluetoothPrinter.read(copyBytes));
        assertTrue(new String(copyBytes, "cp1250").startsWith(new String(printed, "cp1250")));

        // Preview: the same document in the WebView.
        chooseOption(finalEdit, 2);
        PrintPreviewActivity preview = open(PrintPreviewActivity.class);
        WebView page = preview.findViewById(R.id.printPreviewWebView);
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Trgovina Sonček d.o.o."));
        // Save zoom, tapped twice, keeps the preview's zoom for the next preview.
        shadowOf(preview).clickMenuItem(R.id.action_settings_save_zoom);
        shadowOf(preview).clickMenuItem(R.id.action_settings_save_zoom);
        assertTrue(preview.getSharedPreferences(app.getPackageName(), 0).contains(app.getPackageName() + ".WebViewZoom"));

        // RW 420 on the network printer: Zebra line-print commands ended by CR, each printed line by CR LF, no backslash.
        settings.findViewById(R.id.settings_printer_spn_printer_model).performClick();
        TestScreens.chooseOption(ShadowDialog.getLatestDialog(), 2);
        type(settings, R.id.settings_printer_ii_printer_ip, "127.0.0.1");
        try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> received = receive(printer);
            chooseOption(finalEdit, 1);
            waitFor(open(SentToPrintingActivity.class)::isFinishing);
            assertEquals("! U1 setvar \"device.languages\" \"line_print\"\r\n ! U1 JOURNAL\r\n ! U1 SETLP Con08pt.CPF 0 20\r\n"
                    + "! U1 SETBOLD 1\rKOM-00001-001! U1 SETBOLD 0\r\r\nTrgovina Sonček d.o.o.\r\n",
                    new String(received.get(10, TimeUnit.SECONDS), "cp1250"));
        }
    }

    private static CompletableFuture<byte[]> receive(ServerSocket printer) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                return in.readAllBytes();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Every code page the printer settings offer is one the printer connection can encode the document in. */
    @Test
    public void everyOfferedCodePageIsACharset() {
        SettingsPrinterActivity settings = Robolectric.buildActivity(SettingsPrinterActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            settings.findViewById(R.id.settings_printer_spn_printer_code_page).performClick();
            TestScreens.chooseOption(ShadowDialog.getLatestDialog(), i);
            assertTrue(Charset.isSupported(PreferenceManager.getDefaultSharedPreferences(app).getString("printing_code_page", "")));
        }
    }

    /** Condensed markup turns condensed print on and off and leaves the text between as it is, "cc" in it too. */
    @Test
    public void condensedMarkupKeepsTheText() {
        new PreparePrintingHtml(app).preparePrint(printParams("<html><cc>Cappuccino</cc></html>"));
        PrinterSettingsInfo apex = PrinterSettingsController.replaceEscWithByte(PrinterSettingsController.readPrinterSettings("APEX 4"));
        assertTrue(PreparePrintingHtml.PRINT_PRN_DATA.contains(apex.get_condensedOn() + "Cappuccino" + apex.get_condensedOff()));
    }

    /** A serviced fixed asset without a serial prints its plain code. */
    @Test
    public void fixedAssetWithoutSerialPrintsItsPlainCode() {
        PrintParams params = printParams("<html>$serviceFixedAssetCode$</html>");
        Product asset = new Product();
        asset.set_code("A1");
        asset.set_fixedAsset(1);
        params.set_serviceFixedAsset(asset);
        assertEquals("<html>A1</html>", new PreparePrintingHtml(app).preparePrint(params));
    }

    /** An invoice's number and device mark print behind "Račun: "; a missing one prints nothing. */
    @Test
    public void invoiceNumberPrintsBehindItsPrefix() {
        PrintParams params = printParams("<html>$racunBrOznRac$|$racunOznNapUr$</html>");
        Racun racun = new Racun();
        racun.set_brOznRac("12/PP1/1");
        params.set_racun(racun);
        assertEquals("<html>Račun: 12/PP1/1|</html>", new PreparePrintingHtml(app).preparePrint(params));
    }

    private PrintParams printParams(String template) {
        PrinterSettingsController.setContext(app);
        PrintParams params = new PrintParams();
        params.set_printTemplate(HexFormat.of().formatHex(template.getBytes(StandardCharsets.UTF_8)));
        PrinterInfo printer = new PrinterInfo();
        printer.set_printerModel("APEX 4");
        printer.set_codePage("cp1250");
        params.set_printerInfo(printer);
        return params;
    }

    private void chooseOption(PickingFinalEditActivity finalEdit, int position) {
        ((Spinner) finalEdit.findViewById(R.id.final_edit_spn_more_options).findViewById(R.id.spn_custom_button_spinner_spinner))
                .setSelection(position, false);
        idle();
    }
}
