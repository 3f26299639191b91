package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.amount;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.mainMenu;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.openMenuRow;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.sendEnded;
import static si.garleno.TestScreens.takeAssignedPickingOrder;
import static si.garleno.TestScreens.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;

/** The ERP server stand-in's jobs as the app's own code reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ErpServerJobsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestTerminal.install(context);
    }

    /** A picking order taken from the ERP and given back from its add info (back, confirmed) is returned to the ERP. */
    @Test
    public void takenPickingOrderGivenBackIsReturnedToTheErp() throws Exception {
        PickingDocAddInfo addInfo = takeAssignedPickingOrder(mainMenu(TestTerminal.USER));
        assertEquals(1, ((Number) TestTerminal.stored("SELECT Status FROM SrvOrder WHERE Head = ?", "NAR-00007-ERP")).intValue());
        addInfo.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(addInfo::isFinishing);
        assertEquals(0, ((Number) TestTerminal.stored("SELECT Status FROM SrvOrder WHERE Head = ?", "NAR-00007-ERP")).intValue());
    }

    /** The ERP's service order is listed with its day and hours and taken; the service document made on it is sent linked to it. */
    @Test
    public void serviceDocumentMadeOnATakenOrderIsSentLinkedToIt() throws Exception {
        openMenuRow(mainMenu(TestTerminal.USER), 10035);
        ServiceDocList list = open(ServiceDocList.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_service_select_order_rv_list) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView.Adapter orders = ((RecyclerView) dialog.findViewById(R.id.alert_box_service_select_order_rv_list)).getAdapter();
        RecyclerView.ViewHolder order = orders.createViewHolder(dialog.findViewById(R.id.alert_box_service_select_order_rv_list), 0);
        orders.bindViewHolder(order, 0);
        assertEquals("19.12.2026", ((TextView) order.itemView.findViewById(R.id.vh_service_order_doc_tv_expected_delivery_date)).getText().toString());
        assertEquals("10:00 - 12:00", ((TextView) order.itemView.findViewById(R.id.vh_service_order_doc_tv_expected_delivery_time)).getText().toString());
        order.itemView.findViewById(R.id.vh_service_order_doc_tl_container).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        ServiceDocAddInfo addInfo = open(ServiceDocAddInfo.class);
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        ServiceDocPositionList positions = open(ServiceDocPositionList.class);
        ListView lines = positions.findViewById(R.id.service_doc_position_list_lv_positions);
        waitFor(() -> lines.getAdapter() != null && lines.getCount() == 1);
        lines.performItemClick(null, 0, 0);
        amount("1");
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        ServiceFinalEditActivity finalEdit = open(ServiceFinalEditActivity.class);
        finalEdit.findViewById(R.id.btnFeDocumentClose).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        finalEdit.findViewById(R.id.btnFeDocumentSend).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> sendEnded());
        assertEquals("SRV-00003-ERP", TestTerminal.stored("SELECT json_extract(Json, '$.head.HeadLinkMobos') FROM SrvDocument WHERE DocType = 10035"));
        // It carries the ERP's number of the order, and the order's line goes in the product's unit.
        assertEquals("'26SRV0000003'", TestTerminal.stored("SELECT json_extract(Json, '$.head.HeadLink') FROM SrvDocument WHERE DocType = 10035"));
        assertEquals(20004, ((Number) TestTerminal.stored("SELECT json_extract(p.value, '$.Unit1') FROM SrvDocument d, json_each(d.Json, '$.positions') p"
                + " WHERE d.DocType = 10035 AND json_extract(p.value, '$.Code') = 'P003'")).intValue());
    }

    /** AddNewCustomer (the add button of SearchCustomer) fills the new customer from EU VIES by the VAT number searched. */
    @Test
    public void newCustomerIsFilledFromTheVatRegister() throws Exception {
        DbComm db = new DbComm(context);
        DocInfo docInfo = db.getDocInfoForUserAndERPDocIdd(db.getUser(TestTerminal.USER_IDX), "IZD");
        SearchCustomer search = Robolectric.buildActivity(SearchCustomer.class, new Intent(context, SearchCustomer.class).putExtra("DOCINFO", docInfo)).setup().get();
        search.onOptionsItemSelected(new RoboMenuItem(R.id.action_customer_add));
        idle();
        View add = search.getSupportFragmentManager().findFragmentByTag("ADD_NEW_CUSTOMER").requireView();
        ((SearchView) add.findViewById(R.id.add_new_customer_sv_search)).setQuery("SI22222222", true);
        TextInputLayout name = add.findViewById(R.id.add_new_customer_til_name);
        waitFor(() -> name.getEditText().length() > 0);
        assertEquals("Bar Luna s.p.", name.getEditText().getText().toString());
        assertEquals("Trg 2\n2000 Maribor", ((TextInputLayout) add.findViewById(R.id.add_new_customer_til_address)).getEditText().getText().toString());
    }
}
