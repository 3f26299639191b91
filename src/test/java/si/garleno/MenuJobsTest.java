package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.chooseCustomer;
import static si.garleno.TestScreens.closeAndSend;
import static si.garleno.TestScreens.first;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.next;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.openCashRegister;
import static si.garleno.TestScreens.openMenuRow;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.screen;
import static si.garleno.TestScreens.waitFor;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import si.garleno.database.DbComm;
import si.garleno.domain.Head;
import si.garleno.domain.MyMenu;
import si.garleno.domain.PrintParams;
import si.garleno.printing.PrintPreviewActivity;
import si.garleno.supportclasses.CommonFunctions;

/**
 * The main menu's jobs on the server stand-in's data: every row opens its screen (signature, external
 * app), cash in/out (10020), the cash register (10031), ADR (10032) and the menu's options.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DbComm db;

    /** Every row of the menu opens its screen; the external-app row opens the URI of its setting (DocSettings 15175) in the app that takes it. */
    @Test
    public void everyMenuRowOpensItsScreen() {
        MainMenuActivity menu = mainMenu();
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:46.05,14.50"));
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps.example";
        maps.activityInfo.name = "maps.example.Map";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(geo, maps);
        ListView lvMenu = menu.findViewById(R.id.lvMainMenu);
        for (int i = 0; i < lvMenu.getCount(); i++) {
            MyMenu row = (MyMenu) lvMenu.getItemAtPosition(i);
            ShadowToast.reset();
            lvMenu.performItemClick(lvMenu.getAdapter().getView(i, null, lvMenu), i, i);
            idle();
            assertNotEquals(row.get_docType() + " unknown", app.getString(R.string.main_menu_unknown_doc_type), ShadowToast.getTextOfLatestToast());
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(row.get_docType() + " opened nothing", started);
            if (row.get_docType() == 10033) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(geo.getData(), started.getData());
            } else {
                Robolectric.buildActivity(screen(started), started).setup();
                idle();
            }
        }
    }

    /** CashInOutDocList - CashInOutDocAddInfo - CashInOutPriceInput - CashInOutFinalEdit: a cash receipt made, closed and sent. */
    @Test
    public void cashInOutDocumentIsMadeClosedAndSent() throws Exception {
        MainMenuActivity menu = mainMenu();
        openMenuRow(menu, 10020);
        CashInOutDocList list = open(CashInOutDocList.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        CashInOutDocAddInfo addInfo = open(CashInOutDocAddInfo.class);
        chooseCustomer(addInfo, R.id.cash_in_out_doc_add_info_ii_document_customer, db.getCustomer("C001", TestTerminal.FIRM, 1001));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        Intent toAmount = next(CashInOutPriceInput.class);
        Head head = (Head) toAmount.getSerializableExtra("HEAD");

        // The amount received, then the final edit: closed, then sent to the ERP. The field takes a
        // signed decimal number: of "12..5x" typed the second point and the x are refused and 12.5 is sent.
        CashInOutPriceInput amount = Robolectric.buildActivity(CashInOutPriceInput.class, toAmount).setup().get();
        EditText cash = amount.findViewById(R.id.cash_in_out_price_input_et_cash_amount);
        cash.setText("");
        for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_X}) {
            cash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        amount.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        CashInOutFinalEdit finalEdit = open(CashInOutFinalEdit.class);
        // The customer's action button opens the customer's details; its rotation, only tap feedback, is gone after.
        View details = finalEdit.findViewById(R.id.cash_in_out_final_edit_ii_customer).findViewById(R.id.btn_custom_info_action_button);
        TestScreens.touch(details);
        next(CustomerDetails.class);
        assertNull(details.getAnimation());
        // Actions after closing: the print row can be ticked and takes the number of copies (two, left unticked).
        finalEdit.onOptionsItemSelected(new RoboMenuItem(R.id.finish_action_settings));
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        View print = settings.findViewById(R.id.alert_box_final_edit_option_print_document);
        assertTrue(print.findViewById(R.id.btn_custom_checkbox_cb_button).isEnabled());
        TestScreens.touch(print);
        TestScreens.amount("2");
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2", CommonFunctions.getFinalEditSetting("2", "BP", app).getValue());
        closeAndSend(finalEdit, head);
        String sent = (String) TestTerminal.stored("SELECT Json FROM SrvDocument WHERE Head = ? AND DocType = 10020", head.get_head());
        assertTrue(sent, sent.contains("\"Amount1\":12.5"));
    }

    /** The cash register is opened with its start amount, closed with its count and sent. */
    @Test
    public void cashRegisterIsOpenedClosedWithItsCountAndSent() throws Exception {
        CashRegister register = openCashRegister(mainMenu(), "100");
        Button openClose = register.findViewById(R.id.cash_register_btn_open_close_register);
        TextView state = register.findViewById(R.id.cash_register_tv_current_state_value);
        assertEquals("100.00 EUR", state.getText().toString());

        // Closing stores the count, then offers to send the register document.
        openClose.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.cash_register_open_register), openClose.getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(TestScreens::sendEnded);
        String sent = (String) TestTerminal.stored("SELECT Json FROM SrvDocument WHERE DocType = 10031");
        assertTrue(sent, sent.contains("\"AmountPaid\":100") && sent.contains("\"AmountReturned\":100"));
    }

    /** The cash register's start amount takes two decimals: a third one typed is refused. */
    @Test
    public void cashRegisterStartAmountRefusesAThirdDecimal() {
        openMenuRow(mainMenu(), 10031);
        open(CashRegister.class).findViewById(R.id.cash_register_btn_open_close_register).performClick();
        EditText start = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        start.append("12.34");
        start.append("5");
        assertEquals("12.34", start.getText().toString());
    }

    /** The cash register's own send-all, after the screen was recreated (e.g. rotated). */
    @Test
    public void cashRegisterSendsAllAfterRecreation() {
        openMenuRow(mainMenu(), 10031);
        CashRegister register = Robolectric.buildActivity(CashRegister.class, next(CashRegister.class)).setup().recreate().get();
        register.onOptionsItemSelected(new RoboMenuItem(R.id.action_send_all_documents));
        idle();
        assertEquals(app.getString(R.string.final_edit_doc_list_all_sent), ShadowToast.getTextOfLatestToast());
    }

    /** ADR: the dangerous goods of the ERP's orders the terminal carries, summed by transport category, go to the print preview. */
    @Test
    public void adrSumsTheDangerousGoodsOfTheOpenOrdersForPrinting() {
        MainMenuActivity menu = mainMenu();
        openMenuRow(menu, 10032);
        Adr adr = open(Adr.class);
        adr.findViewById(R.id.adr_btn_preview).performClick();
        next(PrintPreviewActivity.class);
        PrintParams params = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(app).getString("PRINT_JSON", null), PrintParams.class);
        assertEquals(2, params.get_positions().size());
        // 20 cartridges of 0.19 kg, category 2 among other categories: times 3; 6 l of thinner, category 3: times 1.
        assertEquals(0, new BigDecimal("17.4").compareTo(params.get_adrSum()));
    }

    /** The main menu's options: the scan overview lists a weight code, unsent documents are sent. */
    @Test
    public void menuOptionsOpenTheScanOverviewAndSend() throws Exception {
        MainMenuActivity menu = mainMenu();
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_barcode_scan_overview));
        BarcodeScanOverviewActivity overview = open(BarcodeScanOverviewActivity.class);
        // An in-store weight code (1.234 kg) as the scanner broadcasts it: the heading, GTIN, weight, price and quantity rows.
        app.sendBroadcast(new Intent("si.garleno.action.RECVR").putExtra("data", "2812345012348\n"));
        idle();
        assertEquals(5, ((RecyclerView) overview.findViewById(R.id.content_barcode_scan_overview_rv_items)).getAdapter().getItemCount());

        // A closed cash register whose own offer to send was declined is sent from the menu.
        CashRegister register = openCashRegister(menu, "50");
        register.findViewById(R.id.cash_register_btn_open_close_register).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_send_all_documents));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> TestTerminal.stored("SELECT Json FROM SrvDocument WHERE DocType = 10031") != null);
        waitFor(() -> (app.getString(R.string.final_edit_doc_list_sending_successful) + 1).equals(ShadowToast.getTextOfLatestToast()));
    }

    private MainMenuActivity mainMenu() {
        TestTerminal.install(app);
        db = new DbComm(app);
        return TestScreens.mainMenu(TestTerminal.USER);
    }
}
