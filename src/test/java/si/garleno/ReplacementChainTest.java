package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static si.garleno.TestScreens.amount;
import static si.garleno.TestScreens.chooseCustomer;
import static si.garleno.TestScreens.closeAndSend;
import static si.garleno.TestScreens.enter;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.mainMenu;
import static si.garleno.TestScreens.next;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.openMenuRow;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.touch;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.DatePicker;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.database.DbComm;
import si.garleno.domain.Head;
import si.garleno.domain.Position;

/**
 * The replacement chain on the server stand-in's data: main menu (10024) - ReplacementDocList -
 * ReplacementDocAddInfo - ReplacementDocPositionList - ServiceFinalEditActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplacementChainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newReplacementGetsAPositionIsClosedAndSent() throws Exception {
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        openMenuRow(mainMenu(TestTerminal.USER), 10024);
        ReplacementDocList list = open(ReplacementDocList.class);

        // New document: a customer is chosen; the warehouses come from the settings.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        ReplacementDocAddInfo addInfo = open(ReplacementDocAddInfo.class);
        chooseCustomer(addInfo, R.id.replacement_doc_add_info_ii_document_customer, db.getCustomer("C001", TestTerminal.FIRM, 1001));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        Intent toPositions = next(ReplacementDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");
        assertEquals(Integer.valueOf(1), db.getHeadStatus(head));

        // A scanned product gets its amount in the amount dialog (decimals kept).
        ReplacementDocPositionList positions = Robolectric.buildActivity(ReplacementDocPositionList.class, toPositions).setup().get();
        enter(positions.findViewById(R.id.replacement_doc_position_list_et_code), "3830000000028");
        amount("1.5");
        List<Position> stored = db.getSale().getSaleDocPositions(head);
        assertEquals(1, stored.size());
        assertEquals("P002", stored.get(0).get_product().get_code());
        assertEquals(0, new BigDecimal("1.5").compareTo(stored.get(0).get_amount1()));

        // Final edit: the document is closed, then sent to the ERP.
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        ServiceFinalEditActivity finalEdit = open(ServiceFinalEditActivity.class);
        closeAndSend(finalEdit, head);
        assertEquals(1L, ((Number) TestTerminal.stored(
                "SELECT COUNT(*) FROM SrvDocument WHERE Head = ? AND DocType = 10024", head.get_head())).longValue());
        // Back to documents, the last of the final edit's buttons, is reached by scrolling to it.
        touch(finalEdit.findViewById(R.id.btnFeDemoBack));
        next(ReplacementDocList.class);
    }

    /** On a stored document a changed date alone is written when the user continues. */
    @Test
    public void changedDateOfAStoredReplacementIsSaved() throws Exception {
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        openMenuRow(mainMenu(TestTerminal.USER), 10024);
        open(ReplacementDocList.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        ReplacementDocAddInfo addInfo = open(ReplacementDocAddInfo.class);
        chooseCustomer(addInfo, R.id.replacement_doc_add_info_ii_document_customer, db.getCustomer("C001", TestTerminal.FIRM, 1001));
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        Intent toPositions = next(ReplacementDocPositionList.class);
        Head head = (Head) toPositions.getSerializableExtra("HEAD");

        // Back on the stored document only the date is changed, then the user continues.
        addInfo.findViewById(R.id.replacement_doc_add_info_date).performClick();
        idle();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_box_date_input_picker)).updateDate(2027, 0, 15);
        press(DialogInterface.BUTTON_POSITIVE);
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        next(ReplacementDocPositionList.class);
        try (Cursor stored = DbComm.DatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT date(DTAdd1) FROM Head WHERE Head = ?", new String[] {head.get_head()})) {
            assertTrue(stored.moveToFirst());
            assertEquals("2027-01-15", stored.getString(0));
        }
    }
}
