package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.database.DbComm;
import si.garleno.database.WebService;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Customer;
import si.garleno.domain.Document;
import si.garleno.domain.Head;
import si.garleno.domain.MyMenu;
import si.garleno.domain.PickingOrder;
import si.garleno.domain.Position;
import si.garleno.domain.User;
import si.garleno.domain.WebServiceResponse;
import si.garleno.domain.WebServiceTerminalLicenceResponse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.MultipleDocumentSender;

/** The ERP server stand-in's jobs as the app's own code reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ErpServerJobsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestTerminal.install(context);
    }

    @Test
    public void checkLicenceRefuses() {
        WebServiceTerminalLicenceResponse r = new WebService(context).CheckLicence(TestTerminal.TERMINAL);
        assertTrue(r.isError());
        assertEquals("NO_LIC_AVAILABLE", r.getMessage());
    }

    @Test
    public void terminalDatabaseOpensWithItsUsersAndMenu() {
        DbComm db = new DbComm(context);
        List<User> users = db.getAllUsersForTerminal(TestTerminal.TERMINAL);
        User ana = null;
        for (User u : users) if (u.get_userName().equals(TestTerminal.USER)) ana = u;
        assertNotNull(ana);
        assertEquals(TestTerminal.PASSWORD, ana.get_password());
        assertEquals(17, db.getMenuForUser(ana).size());
    }

    @Test
    public void finishedOrderSentByTheAppIsStoredOnTheServer() throws Exception {
        DbComm db = new DbComm(context);
        User user = db.getUserForUserIdx(TestTerminal.USER_IDX, TestTerminal.TERMINAL);
        DocInfo docInfo = null;
        for (MyMenu m : db.getMenuForUser(user)) {
            if (m.get_docType() == 10016) {
                docInfo = new DocInfo();
                docInfo.set_firm(m.get_firm());
                docInfo.set_erpDocIdd(m.get_erpDocIdd());
                docInfo.set_docType(m.get_docType());
                docInfo.set_dt2Idd(m.get_dt2Idd());
                docInfo.set_userIdx(m.get_userIdx());
                docInfo.set_terminalIdx(TestTerminal.TERMINAL);
                docInfo.set_ERPId(db.getERPId(m.get_firm()));
            }
        }
        Head head = new Head();
        head.set_docType(10016);
        head.set_firm(TestTerminal.FIRM);
        head.set_nextId(db.getNextDocNumber(docInfo));
        head.set_nextErpId(db.getNextErpDocNumber(docInfo));
        head.set_head(db.getNewHead(docInfo, head.get_nextId()));
        head.set_erpDocIdd(docInfo.get_erpDocIdd());
        head.set_customer(db.getCustomer("C001", TestTerminal.FIRM, 1001));
        head.set_userIdx(TestTerminal.USER_IDX);
        head.set_dt2_idd(docInfo.get_dt2Idd());
        head.set_dTCreation(new Date());
        head.set_status(1);
        assertTrue(db.insertNewHead(docInfo, head));
        Position position = new Position();
        position.set_product(db.getOrderProductFromBarcode("3830000000035", docInfo).get(0));
        position.set_amount1(new BigDecimal("5"));
        assertTrue(db.insertNewOrderPosition(docInfo, head, position, context));
        head.set_status(2);
        assertEquals(1, db.updateHead(head));

        LinkedList<Document> documents = db.getAllUnsentDocuments(CommonFunctions.getDocumentTypeSendingOrder(), TestTerminal.TERMINAL, TestTerminal.USER_IDX);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new MultipleDocumentSender(activity).execute(documents);
        List<Map<String, Object>> stored = null;
        for (int i = 0; i < 200 && (stored == null || stored.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            stored = TestTerminal.server().data().rows("SELECT CustomerCode, Json FROM SrvDocument WHERE Head = ?", head.get_head());
        }
        assertEquals(1, stored.size());
        assertEquals("C001", stored.get(0).get("CustomerCode"));
        assertTrue(((String) stored.get(0).get("Json")).contains("\"Code\":\"P003\""));
    }

    @Test
    public void receiptReportedByTheAppLowersTheDebtInTheCreditPolicy() {
        WebService ws = new WebService(context);
        Customer c = new DbComm(context).getCustomer("C001", TestTerminal.FIRM, 1001);
        BigDecimal before = ws.getCreditPolicyInfo(TestTerminal.TERMINAL, c).get_currentDebt();
        assertTrue(ws.updateCreditInfo(TestTerminal.TERMINAL, c, new BigDecimal("20.50")));
        assertEquals(0, before.subtract(new BigDecimal("20.50")).compareTo(ws.getCreditPolicyInfo(TestTerminal.TERMINAL, c).get_currentDebt()));
    }

    @Test
    public void takenPickingOrderLeavesTheAssignedListUntilReturned() {
        WebService ws = new WebService(context);
        DocInfo docInfo = new DocInfo();
        docInfo.set_terminalIdx(TestTerminal.TERMINAL);
        docInfo.set_userIdx(TestTerminal.USER_IDX);
        docInfo.set_erpDocIdd("KOM");
        assertTrue(ws.getAssignedDocumentHeads(docInfo).get_response_string().contains("NAR-00007-ERP"));
        PickingOrder order = new PickingOrder();
        order.setHead("NAR-00007-ERP");
        order.setFirm(TestTerminal.FIRM);
        order.setDocType(10011);
        WebServiceResponse taken = ws.getPickingOrderDocument(order, TestTerminal.USER_IDX);
        assertTrue(taken.get_response_string().contains("\"P003\""));
        assertEquals("[]", ws.getAssignedDocumentHeads(docInfo).get_response_string());
        Head head = new Head();
        head.set_head("NAR-00007-ERP");
        head.set_firm(TestTerminal.FIRM);
        head.set_docType(10011);
        assertTrue(!ws.returnPickingOrderDocument(head).is_error());
        assertTrue(ws.getAssignedDocumentHeads(docInfo).get_response_string().contains("NAR-00007-ERP"));
    }

    /** The ERP's service order is listed with its day and hours, taken, and done once the service document made on it is sent. */
    @Test
    public void takenServiceOrderIsDoneWhenItsServiceDocumentIsSent() throws Exception {
        User user = new DbComm(context).getUserForUserIdx(TestTerminal.USER_IDX, TestTerminal.TERMINAL);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
                new Intent(context, MainMenuActivity.class).putExtra("USER", user).putExtra("USERIDX", user.get_userIdx())).setup().get();
        ListView lvMenu = menu.findViewById(R.id.lvMainMenu);
        for (int i = 0; i < lvMenu.getCount(); i++) {
            if (((MyMenu) lvMenu.getItemAtPosition(i)).get_docType() == 10035) lvMenu.performItemClick(lvMenu.getAdapter().getView(i, null, lvMenu), i, i);
        }
        ServiceDocList list = Robolectric.buildActivity(ServiceDocList.class, next(ServiceDocList.class)).setup().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_service_select_order_rv_list) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox today = dialog.findViewById(R.id.alert_box_service_select_order_cb_today);
        today.setChecked(true);
        today.setChecked(false);
        RecyclerView.Adapter orders = ((RecyclerView) dialog.findViewById(R.id.alert_box_service_select_order_rv_list)).getAdapter();
        RecyclerView.ViewHolder order = orders.createViewHolder(dialog.findViewById(R.id.alert_box_service_select_order_rv_list), 0);
        orders.bindViewHolder(order, 0);
        assertEquals("19.12.2026", ((TextView) order.itemView.findViewById(R.id.vh_service_order_doc_tv_expected_delivery_date)).getText().toString());
        assertEquals("10:00 - 12:00", ((TextView) order.itemView.findViewById(R.id.vh_service_order_doc_tv_expected_delivery_time)).getText().toString());
        order.itemView.findViewById(R.id.vh_service_order_doc_tl_container).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        ServiceDocAddInfo addInfo = Robolectric.buildActivity(ServiceDocAddInfo.class, next(ServiceDocAddInfo.class)).setup().get();
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        ServiceDocPositionList positions = Robolectric.buildActivity(ServiceDocPositionList.class, next(ServiceDocPositionList.class)).setup().get();
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        ServiceFinalEditActivity finalEdit = Robolectric.buildActivity(ServiceFinalEditActivity.class, next(ServiceFinalEditActivity.class)).setup().get();
        finalEdit.findViewById(R.id.btnFeDocumentClose).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        finalEdit.findViewById(R.id.btnFeDocumentSend).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> orderStatus("SRV-00003-ERP") == 2);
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

    private int orderStatus(String head) {
        try {
            return ((Number) TestTerminal.server().data().value("SELECT Status FROM SrvOrder WHERE Head = ?", head)).intValue();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
