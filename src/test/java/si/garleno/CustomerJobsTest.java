package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.broadcast;
import static si.garleno.TestScreens.chooseCustomer;
import static si.garleno.TestScreens.next;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.launch;
import static si.garleno.TestScreens.mainMenu;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.openMenuRow;
import static si.garleno.TestScreens.waitFor;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.database.DbCommCustomerContact;
import si.garleno.domain.Customer;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.CustomerContactInfo;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.supportclasses.CommonFunctions;

/** Customers: SearchCustomer and CustomerDetails with their tabs, as the main menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The main menu's customers: found by city (filter input), their details, the ERP's history and open items. */
    @Test
    public void customerFoundByCityShowsDetailsHistoryAndOpenItems() throws Exception {
        SearchCustomer search = searchFromMainMenu();
        search.findViewById(R.id.btnScFilterCustomer).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(R.id.checkbox_city)).setChecked(true);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CustomerDetails details = openDetails(search, "maribor");

        assertTrue(((CustomItemInfoView) details.findViewById(R.id.fragment_customer_details_general_info_customer)).getText().startsWith("Bar Luna s.p."));
        assertTrue(((CustomItemInfoView) details.findViewById(R.id.fragment_customer_details_general_info_debt)).getText().contains("900"));
        // The customer's action button navigates to the customer in the maps app.
        TestScreens.touch(details.findViewById(R.id.fragment_customer_details_general_info_customer).findViewById(R.id.btn_custom_info_action_button));
        assertEquals("com.google.android.apps.maps", shadowOf(app).getNextStartedActivity().getPackage());
        ViewPager tabs = details.findViewById(R.id.activity_customer_details_tab_layout_container);
        tabs.setCurrentItem(2);
        idle();
        ExpandableListView history = details.findViewById(R.id.fragment_customer_details_history_list);
        waitFor(() -> history.getExpandableListAdapter() != null);
        assertEquals(1, history.getExpandableListAdapter().getGroupCount());
        assertEquals("Sale", ((TextView) history.getExpandableListAdapter().getGroupView(0, false, null, history).findViewById(R.id.lv_customer_history_head)).getText().toString());
        history.expandGroup(0);
        waitFor(() -> history.getExpandableListAdapter().getChildrenCount(0) == 1);
        assertEquals("P005", ((si.garleno.domain.CustomerPositionHistory) history.getExpandableListAdapter().getChild(0, 0)).ProductCode);
        tabs.setCurrentItem(3);
        idle();
        ListView openItems = details.findViewById(R.id.fragment_customer_details_open_items_list);
        waitFor(() -> openItems.getAdapter() != null);
        assertEquals("IZD-00042-001", ((si.garleno.domain.CustomerOpenItems) openItems.getItemAtPosition(0)).get_document());
    }

    /** A customer whose name holds an ampersand, as firm names often do: the maps app still gets the whole name, address and city. */
    @Test
    public void mapsSearchKeepsAddressAndCityAfterAnAmpersandInTheName() throws Exception {
        TestTerminal.firmSetting(app, TestTerminal.install(app), "UPDATE Customer SET Name_full = 'Bar & Luna s.p.' WHERE Code = 'C002'");
        mainMenu(TestTerminal.USER).onOptionsItemSelected(new RoboMenuItem(R.id.action_view_customers));
        CustomerDetails details = openDetails(open(SearchCustomer.class), "luna");
        TestScreens.touch(details.findViewById(R.id.fragment_customer_details_general_info_customer).findViewById(R.id.btn_custom_info_action_button));
        // The maps app reads q as a query parameter of the geo URI "0,0?q=...".
        String geo = shadowOf(app).getNextStartedActivity().getData().getEncodedSchemeSpecificPart();
        assertEquals("Bar & Luna s.p.,Trg 2,Maribor", Uri.parse("geo://" + geo).getQueryParameter("q"));
    }

    /** With route R1 chosen (as the route update stores it), the main menu's customers are the route's; the city filter widens a search by name. */
    @Test
    public void routeCustomersAreListedAndFoundByName() throws Exception {
        TestTerminal.install(app);
        CommonFunctions.PreferencesPutString(app, "selected_route", "R1");
        mainMenu(TestTerminal.USER).onOptionsItemSelected(new RoboMenuItem(R.id.action_view_customers));
        SearchCustomer search = open(SearchCustomer.class);
        ListView customers = search.findViewById(R.id.lvScCustomerMain);
        waitFor(() -> customers.getCount() == 2 && "C003".equals(((Customer) customers.getItemAtPosition(1)).get_code()));

        search.findViewById(R.id.btnScFilterCustomer).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(R.id.checkbox_city)).setChecked(true);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) search.findViewById(R.id.etScSearchCustomer)).setText("trgovina");
        search.findViewById(R.id.btnScSearchCustomer).performClick();
        waitFor(() -> customers.getCount() == 1 && "C001".equals(((Customer) customers.getItemAtPosition(0)).get_code()));
    }

    /** A contact edited in the customer's details (ViewCustomerContactDetails, request 78) is sent to the ERP from the update screen. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void contactEditedInCustomerDetailsIsSentToTheErp() throws Exception {
        CustomerDetails details = openDetails(searchFromMainMenu(), "luna");
        ListView contacts = touchFirstContact(details);
        ShadowActivity.IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
        ViewCustomerContactDetails contact = Robolectric.buildActivity(ViewCustomerContactDetails.class, edit.intent).setup().get();
        ((EditText) contact.findViewById(R.id.customer_contact_person_details_et_phone)).setText("02 222 22 23");
        TestScreens.touch(contact.findViewById(R.id.customer_contact_person_details_btn_save));
        shadowOf(details).receiveResult(edit.intent, shadowOf(contact).getResultCode(), shadowOf(contact).getResultIntent());
        assertEquals("02 222 22 23", ((CustomerContact) contacts.getAdapter().getItem(0)).get_phone());

        // The login menu's update asks first to send the unsent contact.
        LoginViewPagerActivity login = launch();
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_updateDb));
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        update.findViewById(R.id.settings_update_si_connection_refresh).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DbCommCustomerContact local = new DbCommCustomerContact(app, new DbComm(app));
        waitFor(() -> local.getNumberOfUnsentCustomerContacts() == 0 && broadcast("si.GARLENO.CustomerContactsSentSuccessfuly"));
        assertEquals("02 222 22 23", TestTerminal.stored("SELECT Phone FROM CustomerContacts WHERE Code = 'C002' AND ContactId = 0 AND IsProcessed = 0"));
    }

    /** A sale's customer search (SaleDocAddInfo, request 2): the ERP's credit policy refuses a blocked customer; a new one is saved locally and taken. */
    @Test
    public void saleRefusesABlockedCustomerAndTakesANewOne() throws Exception {
        TestTerminal.install(app);
        openMenuRow(mainMenu(TestTerminal.USER), 10003);
        SaleDocList list = open(SaleDocList.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        SaleDocAddInfo addInfo = open(SaleDocAddInfo.class);
        TestScreens.touch(addInfo.findViewById(R.id.sale_doc_add_info_ii_customer));
        ShadowActivity.IntentForResult pick = shadowOf(addInfo).getNextStartedActivityForResult();
        SearchCustomer search = Robolectric.buildActivity(SearchCustomer.class, pick.intent).setup().get();

        ListView customers = search.findViewById(R.id.lvScCustomerMain);
        ((EditText) search.findViewById(R.id.etScSearchCustomer)).setText("gostilna");
        search.findViewById(R.id.btnScSearchCustomer).performClick();
        waitFor(() -> customers.getCount() == 1 && "C003".equals(((Customer) customers.getItemAtPosition(0)).get_code()));
        customers.performItemClick(null, 0, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(search.getString(R.string.credit_policy_info_customer_blocked_online).split("%")[0]));
        assertFalse(search.isFinishing());

        search.onOptionsItemSelected(new RoboMenuItem(R.id.action_customer_add));
        idle();
        View add = search.getSupportFragmentManager().findFragmentByTag("ADD_NEW_CUSTOMER").requireView();
        ((TextInputLayout) add.findViewById(R.id.add_new_customer_til_tax_number)).getEditText().setText("SI12345679");
        ((TextInputLayout) add.findViewById(R.id.add_new_customer_til_code)).getEditText().setText("C100");
        ((TextInputLayout) add.findViewById(R.id.add_new_customer_til_name)).getEditText().setText("Kavarna Nova");
        add.findViewById(R.id.add_new_customer_btn_add_customer).performClick();
        idle();
        ListView found = search.findViewById(R.id.lvScCustomerMain);
        waitFor(() -> found.getCount() == 1 && "C100".equals(((Customer) found.getItemAtPosition(0)).get_code()));
        found.performItemClick(null, 0, 0);
        waitFor(search::isFinishing);
        assertEquals("Kavarna Nova", ((Customer) shadowOf(search).getResultIntent().getSerializableExtra("CUSTOMER")).get_name_full());
    }

    /** An order's customer details (request 80): a history document long-pressed and chosen; the new order takes its positions. */
    @Test
    public void orderMadeFromAHistoryDocumentTakesItsPositions() throws Exception {
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        DocInfo order = db.getDocInfoForUserAndERPDocIdd(db.getUserForUserIdx(TestTerminal.USER_IDX, TestTerminal.TERMINAL), "NAR");
        OrderDocAddInfo addInfo = Robolectric.buildActivity(OrderDocAddInfo.class, new Intent(app, OrderDocAddInfo.class).putExtra("DOCINFO", order)).setup().get();
        chooseCustomer(addInfo, R.id.order_doc_add_info_ii_document_customer, db.getCustomer("C002", TestTerminal.FIRM, 1001));
        addInfo.onOptionsItemSelected(new RoboMenuItem(R.id.action_customer_contacts));
        Intent toDetails = next(CustomerDetails.class);
        CustomerDetails details = Robolectric.buildActivity(CustomerDetails.class, toDetails).setup().get();
        ((ViewPager) details.findViewById(R.id.activity_customer_details_tab_layout_container)).setCurrentItem(2);
        idle();
        ExpandableListView history = details.findViewById(R.id.fragment_customer_details_history_list);
        waitFor(() -> history.getExpandableListAdapter() != null);
        history.getExpandableListAdapter().getGroupView(0, false, null, history).findViewById(R.id.lv_customer_history_document_list).performLongClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        details.onBackPressed();
        shadowOf(addInfo).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        List<Position> positions = db.getOrder().getOrderDocPositions(order, (Head) next(OrderDocPositionList.class).getSerializableExtra("HEAD"));
        assertEquals("P005 12", positions.get(0).get_product().get_code() + " " + positions.get(0).get_amount1().stripTrailingZeros().toPlainString());
    }

    /** A new contact saved with an e-mail added before it had an id (as ViewCustomerContactDetails adds it): the e-mail is stored under the contact's new id. */
    @Test
    public void newContactKeepsTheInfoAddedBeforeItWasSaved() throws Exception {
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        DbCommCustomerContact contacts = new DbCommCustomerContact(app, db);
        CustomerContact contact = new CustomerContact();
        contact.set_contactId(-1);
        contact.set_isNew(1);
        contact.setCustomer(db.getCustomer("C002", TestTerminal.FIRM, 1001));
        contact.set_firstName("Nina");
        contact.set_lastName("Kos");
        contact.set_contactInfoList(new ArrayList<>(List.of(newInfo(contact, 3, "nina@bar.example"))));

        assertNull(contacts.mergeCustomerContact(contact));
        List<CustomerContactInfo> stored = contacts.getContactDetailList(contact);
        assertEquals(1, stored.size());
        assertEquals("nina@bar.example", stored.get(0).get_infoValue());
    }

    /** A saved contact's e-mail, read back as its details screen reads it, changed and a phone added: the e-mail is changed in place, not stored twice. */
    @Test
    public void contactInfoReadBackIsChangedInPlaceWhenMoreIsAdded() throws Exception {
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        DbCommCustomerContact contacts = new DbCommCustomerContact(app, db);
        CustomerContact contact = new CustomerContact();
        contact.set_contactId(-1);
        contact.set_isNew(1);
        contact.setCustomer(db.getCustomer("C002", TestTerminal.FIRM, 1001));
        contact.set_contactInfoList(new ArrayList<>(List.of(newInfo(contact, 3, "nina@bar.example"))));
        assertNull(contacts.mergeCustomerContact(contact));

        contact.set_contactInfoList(contacts.getContactDetailList(contact));
        contact.get_contactInfoList().get(0).set_infoValue("nina@luna.example");
        contact.get_contactInfoList().add(newInfo(contact, 1, "02 222 22 25"));
        assertNull(contacts.mergeCustomerContact(contact));
        List<CustomerContactInfo> stored = contacts.getContactDetailList(contact);
        assertEquals(2, stored.size());
        assertEquals("02 222 22 25", stored.get(0).get_infoValue());
        assertEquals("nina@luna.example", stored.get(1).get_infoValue());
    }

    /** The contact's details recreated (the screen turned) while editing: the contact stays, and the edit is saved to it. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void contactEditedAfterItsScreenIsRecreatedIsSaved() throws Exception {
        CustomerDetails details = openDetails(searchFromMainMenu(), "luna");
        touchFirstContact(details);
        ActivityController<ViewCustomerContactDetails> screen = Robolectric.buildActivity(ViewCustomerContactDetails.class, shadowOf(details).getNextStartedActivityForResult().intent).setup();
        screen.recreate();
        ViewCustomerContactDetails contact = screen.get();
        ((EditText) contact.findViewById(R.id.customer_contact_person_details_et_phone)).setText("02 222 22 24");
        TestScreens.touch(contact.findViewById(R.id.customer_contact_person_details_btn_save));
        CustomerContact saved = (CustomerContact) shadowOf(contact).getResultIntent().getSerializableExtra("CUSTOMER_CONTACT");
        assertEquals(0, saved.get_contactId());
        assertEquals("02 222 22 24", saved.get_phone());
    }

    /** A new info entry of the contact, as ViewCustomerContactDetails adds it. */
    private static CustomerContactInfo newInfo(CustomerContact contact, int infoType, String value) {
        CustomerContactInfo info = new CustomerContactInfo();
        info.set_contactId(contact.get_contactId());
        info.set_isNew(1);
        info.set_code(contact.getCustomer().get_code());
        info.set_firm(contact.getCustomer().get_firm());
        info.set_type(contact.getCustomer().get_type());
        info.set_infoType(infoType);
        info.set_infoValue(value);
        return info;
    }

    /** Opens the details' contacts tab and touches its first contact; returns the contacts list. */
    private ListView touchFirstContact(CustomerDetails details) {
        ((ViewPager) details.findViewById(R.id.activity_customer_details_tab_layout_container)).setCurrentItem(1);
        idle();
        ListView contacts = details.findViewById(R.id.fragment_customer_details_contacts_list);
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.lv_customer_contact_list_ll_rowcontainer).performClick();
        return contacts;
    }

    private SearchCustomer searchFromMainMenu() {
        TestTerminal.install(app);
        mainMenu(TestTerminal.USER).onOptionsItemSelected(new RoboMenuItem(R.id.action_view_customers));
        return open(SearchCustomer.class);
    }

    /** Types the search text, searches and opens the one customer found (view-only: CustomerDetails). */
    private CustomerDetails openDetails(SearchCustomer search, String text) throws InterruptedException {
        ListView customers = search.findViewById(R.id.lvScCustomerMain);
        ((EditText) search.findViewById(R.id.etScSearchCustomer)).setText(text);
        search.findViewById(R.id.btnScSearchCustomer).performClick();
        waitFor(() -> customers.getCount() == 1 && "C002".equals(((Customer) customers.getItemAtPosition(0)).get_code()));
        customers.performItemClick(null, 0, 0);
        CustomerDetails details = open(CustomerDetails.class);
        idle();
        return details;
    }
}
