/*
 * Shows one customer's details in a tabbed screen: general info with payer and credit status,
 * contacts, document history and open items, each a nested static fragment served to a ViewPager
 * and labelled by a TabLayout. Every fragment reads the customer, document info, user and a
 * view-only flag from the activity's launch intent extras. It then checks document settings
 * through DbComm to decide whether its data may be shown at all. Contacts and credit status come
 * from the local database, while history and open items come from asynchronous requests whose JSON
 * responses are parsed with Gson. Two static fields are shared: mContext, used by fragments that
 * have no outer instance, and historyHead, which the history tab sets and onBackPressed hands back
 * to the caller as the activity result.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import si.garleno.adapter.CustomerHistoryExpandableAdapter;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.database.DbCommCustomerContact;
import si.garleno.domain.BlockadeInfo;
import si.garleno.domain.Customer;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.CustomerHeadHistory;
import si.garleno.domain.CustomerOpenItems;
import si.garleno.domain.CustomerPositionHistory;
import si.garleno.domain.DocInfo;
import si.garleno.domain.User;
import si.garleno.supportclasses.AsyncGetCustomerHeadHistory;
import si.garleno.supportclasses.AsyncGetCustomerOpenItems;
import si.garleno.supportclasses.AsyncGetCustomerPositionHistory;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * Hosts the toolbar and the tab pager, and turns a history head chosen in the history tab into a
 * RESULT_OK result when the user leaves.
 */
public class CustomerDetails extends AppCompatActivity {
    //region Private fields
    private Bundle generalInfoExtrasBundle;
    private Bundle contactsExtrasBundle;
    private Bundle historyExtrasBundle;
    private Bundle openItemsExtrasBundle;
    private Bundle statisticsExtrasBundle;
    /**
     * Copies of the launch intent extras, refreshed in onCreateView and packed into
     * generalInfoExtrasBundle; any extra missing from the intent leaves its field null.
     */
    private Customer customer;
    private User user;
    private DocInfo docInfo;

    /**
     * Holds the activity from its latest onCreate until that activity is destroyed. It is used by the nested static fragments,
     * which have no outer instance.
     */
    private static Context mContext;

    /**
     * It is static so the history fragment, which has no reference to this activity, can set it;
     * onCreate clears it on a fresh start so a head picked during an earlier visit is not returned
     * again.
     */
    public static String historyHead; //when set, the activity returns it as result on back
    //endregion

    //region Lifecycle methods

    /**
     * @param savedInstanceState bundle
     * @see AppCompatActivity#onCreate(Bundle)
     * Set toolbar, title, context and add the fragments to the tabs
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must be set before any findViewById call below, since the toolbar, pager and
        // tab layout all live in it.
        setContentView(R.layout.activity_customer_details);
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The default title is hidden because each fragment writes the screen title into the
            // toolbar_title text view through GarlenoToolbar.setTitle.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Stored after setContentView so fragments that use it for toasts see the current
        // activity; onDestroy clears it again only if it still points here.
        mContext = this;
        // On recreation the FragmentManager restores fragments it already holds, so the additions
        // below run only when there is no saved state; historyHead is reset in the same branch.
        if (savedInstanceState == null) {
            historyHead = null;
            // Adds fragment instances to the container under three distinct tags, each in its own
            // transaction committed in this order.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new FragmentGeneralInfo(), "CUSTOMER_DETAILS_GENERAL_INFO")
                    .commit();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new FragmentGeneralInfo(), "CUSTOMER_DETAILS_CONTACTS")
                    .commit();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new FragmentGeneralInfo(), "CUSTOMER_DETAILS_STATISTICS")
                    .commit();
        }

        //Keep the soft keyboard hidden when entering this activity
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // setupViewPager fills the pager with the tab fragments; it passes whatever
        // generalInfoExtrasBundle holds at this point.
        ViewPager mViewPager = findViewById(R.id.activity_customer_details_tab_layout_container);
        setupViewPager(mViewPager);

        TabLayout tabLayout = findViewById(R.id.activity_customer_details_tab_layout);
        // Tab labels come from SectionsPageAdapter.getPageTitle, and selecting a tab moves the
        // pager to the same position.
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance of this activity may already have stored itself in mContext before this
        // one is destroyed, so the field is cleared only when it still refers to this instance.
        if (mContext == this) {
            mContext = null;
        }
    }


    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // This hook can run for many views during inflation, so each run re-reads the three extras
        // and rebuilds generalInfoExtrasBundle from scratch.
        Intent intent = getIntent();
        if (intent != null) {
            customer = (Customer) intent.getSerializableExtra("CUSTOMER");
            docInfo = (DocInfo) intent.getSerializableExtra("DOCINFO");
            user = (User) intent.getSerializableExtra("USER");
        }

        generalInfoExtrasBundle = new Bundle();

        generalInfoExtrasBundle.putSerializable("CUSTOMER", customer);
        generalInfoExtrasBundle.putSerializable("DOCINFO", docInfo);
        generalInfoExtrasBundle.putSerializable("USER", user);

        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onBackPressed() {
        // An empty head is treated like no head, so only a non-empty value ends the activity with
        // a result; otherwise the default back handling runs and no result is set here.
        if (historyHead != null && !historyHead.equals("")) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("CUSTOMER_HEAD_HISTORY", historyHead);
            // The caller receives the chosen head under the key CUSTOMER_HEAD_HISTORY with
            // RESULT_OK, and finish closes the screen right after.
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow is routed through onBackPressed so that it returns historyHead the same way
        // the back key does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion


    //region General methods
    private void setupViewPager(ViewPager viewPager) {
        // The order of the addFragment calls is the tab order: general info is position 0,
        // contacts 1, history 2 and open items 3.
        SectionsPageAdapter adapter = new SectionsPageAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentGeneralInfo(), generalInfoExtrasBundle, getString(R.string.customer_details_general_tab_title));
        adapter.addFragment(new FragmentContacts(), contactsExtrasBundle, getString(R.string.customer_details_contacts_tab_title));
        adapter.addFragment(new FragmentHistory(), historyExtrasBundle, getString(R.string.customer_details_contacts_tab_history));
        adapter.addFragment(new FragmentOpenItems(), openItemsExtrasBundle, getString(R.string.customer_details_contacts_tab_open_items));
        // Setting the adapter here, before setupWithViewPager in onCreate, lets the tab layout
        // read the page titles when it is attached.
        viewPager.setAdapter(adapter);
    }



    /**
     * Used to provide fragments to tabs
     */
    private static class SectionsPageAdapter extends FragmentPagerAdapter {

        /**
         * The three lists are filled together by addFragment and kept index-aligned, so index i in
         * each belongs to the same tab.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<Bundle> mFragmentBundleList = new ArrayList<>();

        public SectionsPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call appends one tab at the end; there is no removal, so the tab count only grows
         * while tabs are being set up.
         */
        public void addFragment(Fragment fragment, Bundle bundle, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            mFragmentBundleList.add(bundle);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The position must lie between 0 and getCount() - 1; anything else makes the list
            // throw IndexOutOfBoundsException.
            return mFragmentTitleList.get(position);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the instance created in setupViewPager instead of building a new one;
            // FragmentPagerAdapter asks for it only when the manager holds no fragment for that
            // position yet.
            return mFragmentList.get(i);
        }


        @Override
        public int getCount() {
            // The count equals the number of addFragment calls, four as set up in setupViewPager.
            return mFragmentList.size();
        }
    }
    //endregion

    //region FragmentStatistics
    public static class FragmentStatistics extends Fragment {

        /**
         * Writes the screen title into the activity's toolbar; the activity view exists by now
         * because the activity set its content view before the pager created any fragment.
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getActivity() != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar garlenoToolbar = getActivity().findViewById(R.id.top_toolbar);
                    garlenoToolbar.setTitle((TextView) ((getActivity()).findViewById(R.id.toolbar_title)), getString(R.string.customer_details_activity_title));
                }
            }
        }


        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflates without attaching to the container, because the pager attaches the returned
            // view itself.
            return inflater.inflate(R.layout.fragment_customer_details_statistics, container, false);
        }


    }
    //endregion

    //region FragmentContacts
    public static class FragmentContacts extends Fragment {
        /**
         * Customer whose contacts are listed; it is also assigned to new contacts created in
         * callCustomerContactDetails.
         */
        private Customer mCustomer;
        /**
         * Database helper created in onViewCreated and also used by the adapter's click handlers
         * to read the edit setting, so those handlers depend on onViewCreated having run.
         */
        private DbComm db;
        private DbCommCustomerContact dbCustomer;
        /**
         * Holds the rows shown in the list; onActivityResult and deleteOrActivateCustomerContact
         * change it in place and then redraw.
         */
        private ArrayAdapter<CustomerContact> listAdapter;

        private DocInfo docInfo;
        private User user;
        /**
         * When true, a setting enabled on any of the user's documents is enough to allow viewing
         * or editing, not only the setting on the current docInfo.
         */
        private boolean viewOnlyCustomerInfo = false;


        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getActivity() != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar garlenoToolbar = getActivity().findViewById(R.id.top_toolbar);
                    garlenoToolbar.setTitle((TextView) ((getActivity()).findViewById(R.id.toolbar_title)), getString(R.string.customer_details_activity_title));
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            if (getActivity() != null) {
                // Inputs come from the hosting activity's intent rather than fragment arguments;
                // when the intent has no extras the fields keep their null and false defaults.
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    mCustomer = (Customer) extras.getSerializable("CUSTOMER");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    viewOnlyCustomerInfo = extras.getBoolean("VIEW_ONLY_CUSTOMER_INFO");
                    user = (User) extras.getSerializable("USER");
                }
            }

            return inflater.inflate(R.layout.fragment_customer_details_contacts, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TextView tvViewDisabled = view.findViewById(R.id.fragment_customer_details_contacts_view_disabled);
            ListView lvContacts = view.findViewById(R.id.fragment_customer_details_contacts_list);

            // A fresh DbComm is made for each view creation, and dbCustomer wraps it for contact
            // queries.
            db = new DbComm(getActivity());
            dbCustomer = new DbCommCustomerContact(getActivity(), db);

            // The list is shown when the current document enables contact viewing, or when the
            // screen is view-only and any of the user's documents enables it. For example, with
            // the current document's setting at 0 but view-only on and another document at 1,
            // contacts are still listed.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_VIEW_CUSTOMER_CONTACT, docInfo).getIValue() == 1 || (viewOnlyCustomerInfo && db.isDocSettingOnAnyDocument(IFC.TYPES.DOCSETTINGS.ENABLE_VIEW_CUSTOMER_CONTACT, user, 1))) {
                tvViewDisabled.setVisibility(View.GONE);
                lvContacts.setVisibility(View.VISIBLE);
                // Contacts are loaded directly in this call and handed to the adapter, which keeps
                // its own copy of the list.
                List<CustomerContact> customerContactList = dbCustomer.getCustomerContactList(mCustomer);
                this.listAdapter = new CustomerContactArrayAdapter(getActivity(), customerContactList, this, false);
                lvContacts.setAdapter(listAdapter);
            } else {
                // Without permission only the disabled message is shown, and listAdapter stays
                // null.
                tvViewDisabled.setVisibility(View.VISIBLE);
                lvContacts.setVisibility(View.GONE);
            }
        }

        /**
         * Used by the long-click handler to decide whether an active contact may be deleted; the
         * answer comes entirely from the database helper.
         */
        private boolean existsMoreThanOneActiveContact(CustomerContact customerContact) {
            return dbCustomer.existsMoreThanOneActiveContact(customerContact);
        }

        private void callCustomerContactDetails(CustomerContact customerContact) {
            // A null contact is replaced by a blank one with id -1, flagged as new and tied to
            // this fragment's customer, before the details screen opens.
            if (customerContact == null) {
                customerContact = new CustomerContact();
                customerContact.set_contactId(-1);
                customerContact.set_isNew(1);
                customerContact.setCustomer(mCustomer);
            }
            try {
                Intent customerContactDetails = new Intent(getActivity(), ViewCustomerContactDetails.class);
                customerContactDetails.putExtra("CUSTOMER_CONTACT", customerContact);
                // Started from the fragment so the result arrives in this fragment's
                // onActivityResult under the CUSTOMER_CONTACT_DETAILS request code.
                startActivityForResult(customerContactDetails, IFC.ACTIVITY_RESULT.CUSTOMER_CONTACT_DETAILS);

            } catch (Exception ex) {
                // Any failure to start the details screen is only logged; the user gets no
                // message.
                CommonFunctions.crashlyticsLog(ex, "callCustomerContactDetails");
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled results, results without data and results without extras are ignored,
            // leaving the list as it was.
            if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
                return;
            }
            switch (requestCode) {
                case IFC.ACTIVITY_RESULT.CUSTOMER_CONTACT_DETAILS: {
                    // The returned contact is expected under the same CUSTOMER_CONTACT key that
                    // was used to send it.
                    CustomerContact customerContact = (CustomerContact) data.getExtras().getSerializable("CUSTOMER_CONTACT");

                    // Searches by contact id and replaces the first match at the same index, then
                    // returns. For example, a match at index 2 is removed, the list shrinks, and
                    // insert at 2 puts the new object back where it was. If no row has that id,
                    // for example a contact with id -1, the list is left unchanged.
                    for (int i = 0; i < listAdapter.getCount(); i++) {
                        if (listAdapter.getItem(i).get_contactId() == customerContact.get_contactId()) {
                            listAdapter.remove(listAdapter.getItem(i));
                            listAdapter.insert(customerContact, i);
                            listAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    break;
                }
            }
        }

        private void deleteOrActivateCustomerContact(CustomerContact customerContact) {
            // Uses the platform AlertDialog builder, unlike the history and open items tabs, which
            // use the androidx one.
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());

            alert.setTitle(getString(R.string.view_customer_contact_delete_or_set_active_dialog_title));
            alert.setMessage(getString(R.string.view_customer_contact_delete_or_set_active_dialog_message));

            alert.setPositiveButton(getString(R.string.confirm), (dialogInterface, i) -> {

                // The flag is toggled: 1 becomes 0, reactivating the contact, and any other value
                // becomes 1, marking it deleted.
                customerContact.set_isDeleted(customerContact.get_isDeleted() == 1 ? 0 : 1);
                // The change is written to the database before the redraw; because the row object
                // itself was changed, notifyDataSetChanged repaints it with the new deleted
                // background.
                dbCustomer.mergeCustomerContact(customerContact);
                listAdapter.notifyDataSetChanged();
            });

            // Cancelling only closes the dialog; the contact is not changed.
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            alert.show();
        }
    }

    /**
     * Caches the views found in one inflated contact row so a recycled row can be filled without
     * searching again; the adapter stores it in the row view's tag.
     */
    private static class CustomerContactViewHolder {
        private TextView tvPosition;
        private TextView tvFirstName;
        private TextView tvLastName;
        private TextView tvTitle;
        private TextView tvFunction;
        private TextView tvPhone;
        private ImageView tvPhoneButton;
        private TextView tvEmail;
        private TextView tvFax;
        private TextView tvDepartment;
        private TextView tvNote;
        private TextView tvPositionColor;
        private LinearLayout llRowContainer;

        public CustomerContactViewHolder() {

        }

        public TextView getTvPosition() {
            return tvPosition;
        }

        public void setTvPosition(TextView tvPosition) {
            this.tvPosition = tvPosition;
        }

        public TextView getTvFirstName() {
            return tvFirstName;
        }

        public void setTvFirstName(TextView tvFirstName) {
            this.tvFirstName = tvFirstName;
        }

        public TextView getTvLastName() {
            return tvLastName;
        }

        public void setTvLastName(TextView tvLastName) {
            this.tvLastName = tvLastName;
        }

        public TextView getTvTitle() {
            return tvTitle;
        }

        public void setTvTitle(TextView tvTitle) {
            this.tvTitle = tvTitle;
        }

        public TextView getTvFunction() {
            return tvFunction;
        }

        public void setTvFunction(TextView tvFunction) {
            this.tvFunction = tvFunction;
        }

        public TextView getTvPhone() {
            return tvPhone;
        }

        public void setTvPhone(TextView tvPhone) {
            this.tvPhone = tvPhone;
        }

        public ImageView getTvPhoneButton() {
            return tvPhoneButton;
        }

        public void setTvPhoneButton(ImageView tvPhoneButton) {
            this.tvPhoneButton = tvPhoneButton;
        }

        public TextView getTvEmail() {
            return tvEmail;
        }

        public void setTvEmail(TextView tvEmail) {
            this.tvEmail = tvEmail;
        }

        public TextView getTvFax() {
            return tvFax;
        }

        public void setTvFax(TextView tvFax) {
            this.tvFax = tvFax;
        }

        public TextView getTvDepartment() {
            return tvDepartment;
        }

        public void setTvDepartment(TextView tvDepartment) {
            this.tvDepartment = tvDepartment;
        }

        public TextView getTvNote() {
            return tvNote;
        }

        public void setTvNote(TextView tvNote) {
            this.tvNote = tvNote;
        }

        public TextView getTvPositionColor() {
            return tvPositionColor;
        }

        public void setTvPositionColor(TextView tvPositionColor) {
            this.tvPositionColor = tvPositionColor;
        }

        public LinearLayout getLlRowContainer() {
            return llRowContainer;
        }

        public void setLlRowContainer(LinearLayout llRowContainer) {
            this.llRowContainer = llRowContainer;
        }
    }

    /**
     * Binds contacts to rows, attaching click and long-click handlers once per inflated row and
     * refreshing each row's data and tag on every bind.
     */
    private static class CustomerContactArrayAdapter extends ArrayAdapter<CustomerContact> implements Filterable {

        /**
         * Set to true at the start of getView and back to false at its end.
         */
        private Boolean cancelUpdateOnFill = false;

        private LayoutInflater inflater;
        private Activity activity;

        private FragmentContacts fragment;

        private boolean isSelectingPosForEdit = false;

        public CustomerContactArrayAdapter(Activity myActivity, List<CustomerContact> customerContactList, FragmentContacts fragmentContacts, boolean _isSelectingPosForEdit) {
            // The list is copied into a new ArrayList, so remove and insert on this adapter do not
            // change the caller's list. The layout and text view ids passed to the parent matter
            // only for the parent's default row creation, which getView replaces.
            super(myActivity, R.layout.lv_customer_contact_list, R.id.lv_customer_contact_list_tv_contactId, new ArrayList<>(customerContactList));

            this.inflater = LayoutInflater.from(myActivity);
            this.activity = myActivity;
            this.fragment = fragmentContacts;
            this.isSelectingPosForEdit = _isSelectingPosForEdit;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // The contact for this row; every field below and the row tag are taken from it.
            CustomerContact currCustomerContact = getItem(position);

            cancelUpdateOnFill = true;
            View rowView;
            TextView tvPosition;
            TextView tvFirstName;
            TextView tvLastName;
            TextView tvTitle;
            TextView tvFunction;
            TextView tvPhone;
            ImageView tvPhoneButton;
            TextView tvEmail;
            TextView tvFax;
            TextView tvDepartment;
            TextView tvNote;
            LinearLayout llRowContainer;
            TextView tvPositionColor;

            // reuse views
            if (convertView == null) {
                // A new row is inflated only when there is no view to recycle; the view lookups
                // and listeners below run only in this branch.
                rowView = inflater.inflate(R.layout.lv_customer_contact, parent, false);
                // configure view holder
                tvPosition = rowView.findViewById(R.id.lv_customer_contact_list_tv_contactId);
                tvFirstName = rowView.findViewById(R.id.lv_customer_contact_list_tv_firstName);
                tvLastName = rowView.findViewById(R.id.lv_customer_contact_list_tv_lastName);
                tvTitle = rowView.findViewById(R.id.lv_customer_contact_list_tv_title);
                tvFunction = rowView.findViewById(R.id.lv_customer_contact_list_tv_function);
                tvPhone = rowView.findViewById(R.id.lv_customer_contact_list_tv_phone);
                tvPhoneButton = rowView.findViewById(R.id.call_on_phone);
                tvEmail = rowView.findViewById(R.id.lv_customer_contact_list_tv_email);
                tvFax = rowView.findViewById(R.id.lv_customer_contact_list_tv_fax);
                tvDepartment = rowView.findViewById(R.id.lv_customer_contact_list_tv_department);
                tvNote = rowView.findViewById(R.id.lv_customer_contact_list_tv_note);
                llRowContainer = rowView.findViewById(R.id.lv_customer_contact_list_ll_rowcontainer);

                tvPositionColor = rowView.findViewById(R.id.tv_color_signature);

                CustomerContactViewHolder custContVH = new CustomerContactViewHolder();
                custContVH.setTvPosition(tvPosition);
                custContVH.setTvFirstName(tvFirstName);
                custContVH.setTvLastName(tvLastName);
                custContVH.setTvTitle(tvTitle);
                custContVH.setTvFunction(tvFunction);
                custContVH.setTvPhone(tvPhone);
                custContVH.setTvPhoneButton(tvPhoneButton);
                custContVH.setTvEmail(tvEmail);
                custContVH.setTvFax(tvFax);
                custContVH.setTvDepartment(tvDepartment);
                custContVH.setTvNote(tvNote);
                custContVH.setTvPositionColor(tvPositionColor);
                custContVH.setLlRowContainer(llRowContainer);

                // The holder is kept in the row view's tag so the recycle branch can reach the
                // same child views.
                rowView.setTag(custContVH);

                llRowContainer.setOnLongClickListener(v -> {
                    // Long click needs the edit setting on the current document, which requires
                    // docInfo, or view-only mode with that setting on any of the user's documents.
                    if ((fragment.docInfo != null && fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_EDIT_CUSTOMER_CONTACT, fragment.docInfo).getIValue() == 1) || (fragment.viewOnlyCustomerInfo && fragment.db.isDocSettingOnAnyDocument(IFC.TYPES.DOCSETTINGS.ENABLE_EDIT_CUSTOMER_CONTACT, fragment.user, 1))) {
                        LinearLayout rl = (LinearLayout) v;
                        // The contact is read from the row's tag at click time; getView resets
                        // that tag on every bind, so a recycled row acts on the contact it
                        // currently shows.
                        CustomerContact customerContact = (CustomerContact) rl.getTag();

                        // A deleted contact can always be reactivated, but an active one is
                        // offered for deletion only when existsMoreThanOneActiveContact returns
                        // true.
                        if (customerContact.get_isDeleted() == 1|| fragment.existsMoreThanOneActiveContact(customerContact))
                        {
                            fragment.deleteOrActivateCustomerContact(customerContact);
                        }
                    }

                    // Always returns true, consuming the long press even when nothing was offered,
                    // so the click handler does not also fire.
                    return true;
                });

                llRowContainer.setOnClickListener(new View.OnClickListener() {
                    /**
                     * Called when a view has been clicked.
                     *
                     * @param view The view that was clicked.
                     */
                    @Override
                    public void onClick(View view) {

                        // The same permission test as for long click; when it passes, the tagged
                        // contact is opened in the details screen for editing.
                        if ((fragment.docInfo != null && fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_EDIT_CUSTOMER_CONTACT, fragment.docInfo).getIValue() == 1) || (fragment.viewOnlyCustomerInfo && fragment.db.isDocSettingOnAnyDocument(IFC.TYPES.DOCSETTINGS.ENABLE_EDIT_CUSTOMER_CONTACT, fragment.user, 1))) {
                            LinearLayout rl = (LinearLayout) view;
                            CustomerContact customerContact = (CustomerContact) rl.getTag();
                            fragment.callCustomerContactDetails(customerContact);
                        }
                    }
                });

            } else {
                // fill data
                rowView = convertView;
                // A recycled row brings its holder, so the same child views are reused and only
                // the data is rebound below.
                CustomerContactViewHolder viewHolder = (CustomerContactViewHolder) rowView.getTag();

                tvPosition = viewHolder.getTvPosition();
                tvFirstName = viewHolder.getTvFirstName();
                tvLastName = viewHolder.getTvLastName();
                tvTitle = viewHolder.getTvTitle();
                tvFunction = viewHolder.getTvFunction();
                tvPhone = viewHolder.getTvPhone();
                tvPhoneButton = viewHolder.getTvPhoneButton();
                tvEmail = viewHolder.getTvEmail();
                tvFax = viewHolder.getTvFax();
                tvDepartment = viewHolder.getTvDepartment();
                tvNote = viewHolder.getTvNote();
                llRowContainer = viewHolder.getLlRowContainer();

                tvPositionColor = viewHolder.getTvPositionColor();
            }

            // The first text view receives the contact id as text, and the name fields follow.
            tvPosition.setText(String.valueOf(currCustomerContact.get_contactId()));
            tvFirstName.setText(currCustomerContact.get_firstName());
            tvLastName.setText(currCustomerContact.get_lastName());

            // Each optional field is shown only when it is non-null and non-empty and is hidden
            // with GONE otherwise; both branches are needed because a recycled row keeps the
            // visibility left by its previous contact.
            if (currCustomerContact.get_title() != null && !currCustomerContact.get_title().isEmpty()) {
                tvTitle.setText(currCustomerContact.get_title());
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            if (currCustomerContact.get_contactFunction() != null && !currCustomerContact.get_contactFunction().isEmpty()) {
                tvFunction.setText(currCustomerContact.get_contactFunction());
                tvFunction.setVisibility(View.VISIBLE);
            } else {
                tvFunction.setVisibility(View.GONE);
            }

            if (currCustomerContact.get_phone() != null && !currCustomerContact.get_phone().isEmpty()) {
                tvPhone.setVisibility(View.VISIBLE);
                // The text comes from a string resource used as a MessageFormat pattern with the
                // phone number as its first argument.
                tvPhone.setText(MessageFormat.format(activity.getString(R.string.lv_customer_contact_phone), currCustomerContact.get_phone()));
                tvPhoneButton.setVisibility(View.VISIBLE);
                // The dial listener is replaced on every bind so it always uses this row's contact
                // rather than the one the recycled row showed before.
                tvPhoneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call, so no call permission is needed.
                            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                            phoneIntent.setData(Uri.parse("tel:" + currCustomerContact.get_phone()));
                            activity.startActivity(phoneIntent);
                        } catch (Exception ex) {
                            // A missing dialer or a bad number is only logged.
                            CommonFunctions.crashlyticsLog(ex, "tvPhoneButton.setOnClickListener");
                        }
                    }
                });
            } else {
                tvPhone.setVisibility(View.GONE);
                tvPhoneButton.setVisibility(View.GONE);
            }

            if (currCustomerContact.get_email() != null && !currCustomerContact.get_email().isEmpty()) {
                tvEmail.setText(MessageFormat.format(activity.getString(R.string.lv_customer_contact_email), (currCustomerContact.get_email() != null ? currCustomerContact.get_email() : "")));
                tvEmail.setVisibility(View.VISIBLE);
            } else {
                tvEmail.setVisibility(View.GONE);
            }

            if (currCustomerContact.get_fax() != null && !currCustomerContact.get_fax().isEmpty()) {
                tvFax.setText(MessageFormat.format(activity.getString(R.string.lv_customer_contact_fax), (currCustomerContact.get_fax() != null ? currCustomerContact.get_fax() : "")));
                tvFax.setVisibility(View.VISIBLE);
            } else {
                tvFax.setVisibility(View.GONE);
            }

            if (currCustomerContact.get_department() != null && !currCustomerContact.get_department().isEmpty()) {
                tvDepartment.setText(MessageFormat.format(activity.getString(R.string.lv_customer_contact_department), currCustomerContact.get_department()));
                tvDepartment.setVisibility(View.VISIBLE);
            } else {
                tvDepartment.setVisibility(View.GONE);
            }

            if (currCustomerContact.get_note() != null && !currCustomerContact.get_note().isEmpty()) {
                tvNote.setText(MessageFormat.format(activity.getString(R.string.lv_customer_contact_note), currCustomerContact.get_note()));
                tvNote.setVisibility(View.VISIBLE);
            } else {
                tvNote.setVisibility(View.GONE);
            }

            // Deleted contacts get a fixed highlight background, and all others are reset to
            // transparent so a recycled row does not keep the highlight.
            if (currCustomerContact.get_isDeleted() == 1) {
                llRowContainer.setBackgroundColor(Color.parseColor("#FF9999"));
            } else {
                llRowContainer.setBackgroundColor(Color.TRANSPARENT);
            }

            // The side stripe alternates by row parity: positions 0, 2 and 4 get one color,
            // positions 1, 3 and 5 the other. It is skipped when the row has no such view.
            if (tvPositionColor != null) {
                if (position % 2 == 0) {
                    tvPositionColor.setBackgroundColor(Color.parseColor("#006D85"));
                } else {
                    tvPositionColor.setBackgroundColor(Color.parseColor("#137D00"));
                }
            }
            // Refreshing the tag on every bind is what lets the click handlers, attached only once
            // per inflated row, act on the contact shown now.
            llRowContainer.setTag(currCustomerContact);
            cancelUpdateOnFill = false;

            return rowView;
        }


    }
    //endregion

    //region FragmentHistory Online
    public static class FragmentHistory extends Fragment {
        private List<CustomerHeadHistory> listDataHeader;
        /**
         * Passed to the history adapter as its initial child data when the heads arrive.
         */
        private HashMap<CustomerHeadHistory, List<CustomerPositionHistory>> listDataChild;
        private Customer mCustomer;
        private DbComm db;
        private DbCommCustomerContact dbCustomer;
        /**
         * Created only after the head history has arrived, so the filter buttons and the expand
         * logic all check for or depend on it.
         */
        private CustomerHistoryExpandableAdapter expandableAdapter;


        private DocInfo docInfo;
        private User user;
        private boolean viewOnlyCustomerInfo = false;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getActivity() != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar garlenoToolbar = getActivity().findViewById(R.id.top_toolbar);
                    garlenoToolbar.setTitle((TextView) ((getActivity()).findViewById(R.id.toolbar_title)), getString(R.string.customer_details_activity_title));
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            // Same inputs as the other tabs, read from the activity's intent; missing extras leave
            // them null.
            if (getActivity() != null) {
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    mCustomer = (Customer) extras.getSerializable("CUSTOMER");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    viewOnlyCustomerInfo = extras.getBoolean("VIEW_ONLY_CUSTOMER_INFO");
                    user = (User) extras.getSerializable("USER");
                }
            }

            return inflater.inflate(R.layout.fragment_customer_details_sale_history_online, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TextView tvViewDisabled = view.findViewById(R.id.fragment_customer_details_history_view_disabled);
            ExpandableListView expListView = view.findViewById(R.id.fragment_customer_details_history_list);
            RadioButton radioButtonAll = view.findViewById(R.id.fragment_customer_details_history_options_all);
            RadioButton radioButtonERP = view.findViewById(R.id.fragment_customer_details_history_options_erp_only);
            RadioButton radioButtonMobos = view.findViewById(R.id.fragment_customer_details_history_options_mobos_only);
            RadioGroup radioGroup = view.findViewById(R.id.fragment_customer_details_history_options);


            // Each button switches the adapter's document filter; before the history has loaded
            // the click does nothing, and the choice is not reapplied when the adapter is created
            // later.
            radioButtonAll.setOnClickListener(view1 -> {
                if (expandableAdapter != null) {
                    expandableAdapter.setDocumentsFilter(CustomerHistoryExpandableAdapter.filter.ShowAll);
                }
            });

            radioButtonERP.setOnClickListener(view1 -> {
                if (expandableAdapter != null) {
                    expandableAdapter.setDocumentsFilter(CustomerHistoryExpandableAdapter.filter.ShowERPOnly);
                }
            });

            radioButtonMobos.setOnClickListener(view1 -> {
                if (expandableAdapter != null) {
                    expandableAdapter.setDocumentsFilter(CustomerHistoryExpandableAdapter.filter.ShowMOBOSOnly);
                }
            });

            // The disabled message is hidden first and shown again only in the branch where
            // history is not allowed.
            tvViewDisabled.setVisibility(View.GONE);
            db = new DbComm(getActivity());
            dbCustomer = new DbCommCustomerContact(getActivity(), db);

            // History is fetched only when the current document enables it, or when the screen is
            // view-only and any of the user's documents enables it.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_DOCUMENT_HISTORY, docInfo).getIValue() == 1 || (viewOnlyCustomerInfo && db.isDocSettingOnAnyDocument(IFC.TYPES.DOCSETTINGS.SHOW_DOCUMENT_HISTORY, user, 1))) {

                // Requests the document heads by customer code and terminal index; the lambda
                // receives the response once the request completes.
                AsyncGetCustomerHeadHistory asyncGetCustomerHeadHistory = new AsyncGetCustomerHeadHistory(getContext(), mCustomer.get_code(), docInfo.get_terminalIdx(), responseDocuments -> {
                    if (!responseDocuments.is_error()) {
                        // Timestamps are expected in the yyyy-MM-dd'T'HH:mm:ss form, with no time
                        // zone in the text.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                        Type collectionTypeHead = new TypeToken<List<CustomerHeadHistory>>() {
                        }.getType();

                        // The response string is read as a JSON array of heads; this same list
                        // also gives the head text for click and expand positions.
                        List<CustomerHeadHistory> customerHistoryList = gson.fromJson(responseDocuments.get_response_string(), collectionTypeHead);
                        expandableAdapter = new CustomerHistoryExpandableAdapter(getActivity(), customerHistoryList, listDataChild, new CustomerHistoryExpandableAdapter.OnSelectedListener() {
                            @Override
                            public void onLongClick(final String head) {
                                // A document can be created from a history head only when the
                                // current docInfo has both a document title and an ERP document
                                // id; otherwise an error sound and a dialog explain that it
                                // cannot.
                                if ((docInfo.get_docTitle() != null && docInfo.get_erpDocIdd() != null)) {
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(getString(R.string.document_history_head_create_document_from_history_confirm))
                                            .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Storing the head in the static field is enough:
                                                    // leaving the activity by back or Up returns it as
                                                    // the result.
                                                    historyHead = head;

                                                    new AlertDialog.Builder(getActivity())
                                                            .setMessage(getString(R.string.document_history_head_create_document_from_history_success))
                                                            .setNeutralButton(R.string.ok, null)
                                                            .setCancelable(false)
                                                            .show();
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, null)
                                            .setCancelable(false)
                                            .show();
                                } else {
                                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);

                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(getString(R.string.document_history_head_cannot_create_document_from_history))
                                            .setNeutralButton(R.string.ok, null)
                                            .setCancelable(false)
                                            .show();
                                }
                            }

                            @Override
                            public void onClick(final int position) {
                                // A click toggles the group. If a head with the same Head text in
                                // the adapter's child data has its expand flag set, the flag is
                                // cleared and the group collapsed; otherwise the group is
                                // expanded, which fires the expand listener and loads its
                                // positions.
                                String selectedHead = customerHistoryList.get(position).Head;
                                boolean expandGroup = true;
                                if (expandableAdapter.getChildrenData() != null) {
                                    for (CustomerHeadHistory item : expandableAdapter.getChildrenData().keySet()) {
                                        if (item.Head.equals(selectedHead) && item.getExpandGroup() == true) {
                                            item.setExpandGroup(false);
                                            expandGroup = false;
                                            break;
                                        }
                                    }
                                }

                                if (expandGroup) {
                                    // Expanding triggers onGroupExpand below, which fetches this
                                    // head's positions from the server.
                                    expListView.expandGroup(position);
                                } else {
                                    expListView.collapseGroup(position);
                                }
                            }
                        });
                        // The adapter must be set before the expand listener can act on its
                        // groups.
                        expListView.setAdapter(expandableAdapter);

                        // Every expansion asks the server again for the positions of that head,
                        // and the callback reuses the Gson instance built for the heads.
                        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                            @Override
                            public void onGroupExpand(int i) {
                                String selectedHead = customerHistoryList.get(i).Head;


                                AsyncGetCustomerPositionHistory asyncGetCustomerPositionHistory = new AsyncGetCustomerPositionHistory(getContext(), selectedHead, docInfo.get_terminalIdx(), responsePositions -> {
                                    if (!responsePositions.is_error()) {
                                        Type collectionTypePosition = new TypeToken<List<CustomerPositionHistory>>() {
                                        }.getType();

                                        List<CustomerPositionHistory> positionHistoryList = gson.fromJson(responsePositions.get_response_string(), collectionTypePosition);
                                        // The positions are attached to the group at the expanded
                                        // index through the adapter, which then owns the child
                                        // data.
                                        expandableAdapter.setChildrenData((CustomerHeadHistory) expandableAdapter.getGroup(i), positionHistoryList);
                                    } else {
                                        // A failed position request plays an error sound and shows
                                        // its error message formatted into the retrieval error
                                        // text.
                                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);

                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.error))
                                                .setMessage(String.format(getString(R.string.document_history_position_retrieval_error), responsePositions.get_error_message()))
                                                .setNeutralButton(R.string.ok, null)
                                                .setCancelable(false)
                                                .show();
                                    }
                                });

                                // The request starts here; the group is already expanded while its
                                // positions are still loading.
                                asyncGetCustomerPositionHistory.execute();
                            }
                        });
                    } else {
                        // A failed head request leaves the list without an adapter, so the filter
                        // buttons stay inactive.
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);

                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.error))
                                .setMessage(String.format(getString(R.string.document_history_head_retrieval_error), responseDocuments.get_error_message()))
                                .setNeutralButton(R.string.ok, null)
                                .setCancelable(false)
                                .show();
                    }
                });
                // Starts the head request; everything above in the callback runs only after it
                // completes.
                asyncGetCustomerHeadHistory.execute();
            } else {
                // Without permission the filter buttons are hidden and only the disabled message
                // stays visible.
                radioGroup.setVisibility(View.GONE);
                tvViewDisabled.setVisibility(View.VISIBLE);
            }
        }
    }
    //endregion

    //region FragmentOpenItems
    public static class FragmentOpenItems extends Fragment {
        private List<CustomerHeadHistory> listDataHeader;
        private HashMap<CustomerHeadHistory, List<CustomerPositionHistory>> listDataChild;
        private Customer mCustomer;
        private DbComm db;
        /**
         * Set only when the server returns at least one open item.
         */
        private ArrayAdapter<CustomerOpenItems> listAdapter;


        private DocInfo docInfo;
        private User user;
        private boolean viewOnlyCustomerInfo = false;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getActivity() != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar garlenoToolbar = getActivity().findViewById(R.id.top_toolbar);
                    garlenoToolbar.setTitle((TextView) ((getActivity()).findViewById(R.id.toolbar_title)), getString(R.string.customer_details_activity_title));
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            if (getActivity() != null) {
                // Inputs come from the hosting activity's intent, as in the other tabs; without
                // extras they keep their defaults.
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    mCustomer = (Customer) extras.getSerializable("CUSTOMER");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    viewOnlyCustomerInfo = extras.getBoolean("VIEW_ONLY_CUSTOMER_INFO");
                    user = (User) extras.getSerializable("USER");
                }
            }

            return inflater.inflate(R.layout.fragment_customer_details_open_items, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TextView tvViewDisabled = view.findViewById(R.id.fragment_customer_details_open_items_view_disabled);
            ListView lvOpenItems = view.findViewById(R.id.fragment_customer_details_open_items_list);

            db = new DbComm(getActivity());
            // Open items are fetched only when the current document enables them, or when the
            // screen is view-only and any of the user's documents enables them.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_OPEN_ITEMS, docInfo).getIValue() == 1 || (viewOnlyCustomerInfo && db.isDocSettingOnAnyDocument(IFC.TYPES.DOCSETTINGS.SHOW_OPEN_ITEMS, user, 1))) {
                // Requests the open items by customer code and terminal index; the lambda runs
                // with the response once it completes.
                AsyncGetCustomerOpenItems asyncGetCustomerOpenItems = new AsyncGetCustomerOpenItems(getContext(), mCustomer.get_code(), docInfo.get_terminalIdx(), responseDocuments -> {
                    if (!responseDocuments.is_error()) {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                        Type collectionTypeHead = new TypeToken<List<CustomerOpenItems>>() {
                        }.getType();

                        List<CustomerOpenItems> customerHistoryList = gson.fromJson(responseDocuments.get_response_string(), collectionTypeHead);
                        // The list is made visible and filled only for a non-empty result; a null
                        // or empty result leaves the list view as the layout defines it and shows
                        // no message.
                        if (customerHistoryList != null && customerHistoryList.size() > 0) {
                            lvOpenItems.setVisibility(View.VISIBLE);
                            // Inside the lambda, this refers to the enclosing FragmentOpenItems,
                            // which the adapter stores.
                            listAdapter = new OpenItemsArrayAdapter(getActivity(), customerHistoryList, this, false);
                            lvOpenItems.setAdapter(listAdapter);
                        }
                    } else {
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                        // A failed request plays an error sound and shows its error message
                        // formatted into the retrieval error text.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.error))
                                .setMessage(String.format(getString(R.string.document_open_items_retrieval_error), responseDocuments.get_error_message()))
                                .setNeutralButton(R.string.ok, null)
                                .setCancelable(false)
                                .show();
                    }
                });
                // Starts the request; the list is filled only later, in the callback above.
                asyncGetCustomerOpenItems.execute();
            } else {
                // Without permission only the disabled message is shown, and no request is made.
                tvViewDisabled.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Caches the views of one inflated open-item row; the adapter stores it in the row view's tag
     * for reuse.
     */
    private static class OpenItemsViewHolder {
        private TextView tvDocument;
        private TextView tvCreationDate;
        private TextView tvDueDate;
        private TextView tvDelay;
        private TextView tvAmount;
        private LinearLayout llRowContainer;

        public OpenItemsViewHolder() {

        }

        public TextView getTvDocument() {
            return tvDocument;
        }

        public void setTvDocument(TextView tvDocument) {
            this.tvDocument = tvDocument;
        }

        public TextView getTvCreationDate() {
            return tvCreationDate;
        }

        public void setTvCreationDate(TextView tvCreationDate) {
            this.tvCreationDate = tvCreationDate;
        }

        public TextView getTvDueDate() {
            return tvDueDate;
        }

        public void setTvDueDate(TextView tvDueDate) {
            this.tvDueDate = tvDueDate;
        }

        public TextView getTvDelay() {
            return tvDelay;
        }

        public void setTvDelay(TextView tvDelay) {
            this.tvDelay = tvDelay;
        }

        public TextView getTvAmount() {
            return tvAmount;
        }

        public void setTvAmount(TextView tvAmount) {
            this.tvAmount = tvAmount;
        }

        public LinearLayout getLlRowContainer() {
            return llRowContainer;
        }

        public void setLlRowContainer(LinearLayout llRowContainer) {
            this.llRowContainer = llRowContainer;
        }
    }

    /**
     * Binds open items to rows, formatting their dates, delay and amount, and recoloring delay and
     * amount per item.
     */
    private static class OpenItemsArrayAdapter extends ArrayAdapter<CustomerOpenItems> implements Filterable {

        private Boolean cancelUpdateOnFill = false;

        private LayoutInflater inflater;
        private Activity activity;

        private FragmentOpenItems fragment;

        private boolean isSelectingPosForEdit = false;

        public OpenItemsArrayAdapter(Activity myActivity, List<CustomerOpenItems> customerOpenItemsList, FragmentOpenItems fragmentContacts, boolean _isSelectingPosForEdit) {
            // The list is copied into a new ArrayList, so later adapter changes do not touch the
            // caller's list.
            super(myActivity, R.layout.lv_customer_open_items_list, R.id.lv_customer_open_items_list_tv_document, new ArrayList<>(customerOpenItemsList));

            this.inflater = LayoutInflater.from(myActivity);
            this.activity = myActivity;
            this.fragment = fragmentContacts;
            this.isSelectingPosForEdit = _isSelectingPosForEdit;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            CustomerOpenItems currCustomerContact = getItem(position);

            // Set to true while the row is being filled and back to false before it is returned.
            cancelUpdateOnFill = true;
            View rowView;
            TextView tvDocument;
            TextView tvCreationDate;
            TextView tvDueDate;
            TextView tvDelay;
            TextView tvAmount;
            LinearLayout llRowContainer;

            // reuse views
            if (convertView == null) {
                // A new row is inflated only when there is no view to recycle.
                rowView = inflater.inflate(R.layout.lv_customer_open_items_list, parent, false);
                // configure view holder
                tvDocument = rowView.findViewById(R.id.lv_customer_open_items_list_tv_document);
                tvCreationDate = rowView.findViewById(R.id.lv_customer_open_items_list_tv_creation_date);
                tvDueDate = rowView.findViewById(R.id.lv_customer_open_items_list_tv_due_date);
                tvDelay = rowView.findViewById(R.id.lv_customer_open_items_list_tv_delay);
                tvAmount = rowView.findViewById(R.id.lv_customer_open_items_list_tv_amount);
                // The text colors the views had when inflated are kept in their tags, so a
                // recycled row that was recolored can be restored below.
                tvDelay.setTag(tvDelay.getTextColors());
                tvAmount.setTag(tvAmount.getTextColors());
                llRowContainer = rowView.findViewById(R.id.lv_customer_open_items_list_ll_rowcontainer);

                OpenItemsViewHolder custContVH = new OpenItemsViewHolder();
                custContVH.setTvDocument(tvDocument);
                custContVH.setTvCreationDate(tvCreationDate);
                custContVH.setTvDueDate(tvDueDate);
                custContVH.setTvDelay(tvDelay);
                custContVH.setTvAmount(tvAmount);
                custContVH.setLlRowContainer(llRowContainer);

                rowView.setTag(custContVH);


            } else {
                // fill data
                rowView = convertView;
                // A recycled row brings its holder, so only the data and colors are rebound.
                OpenItemsViewHolder viewHolder = (OpenItemsViewHolder) rowView.getTag();

                tvDocument = viewHolder.getTvDocument();
                tvCreationDate = viewHolder.getTvCreationDate();
                tvDueDate = viewHolder.getTvDueDate();
                tvDelay = viewHolder.getTvDelay();
                tvAmount = viewHolder.getTvAmount();
                llRowContainer = viewHolder.getLlRowContainer();
            }

            tvDocument.setText(currCustomerContact.get_document());

            // New formatters are built on every bind; the creation date pattern uses a space where
            // the server text has a 'T'.
            SimpleDateFormat sdfCreationDate = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
            SimpleDateFormat sdfDueDate = new SimpleDateFormat("yyyy-MM-dd");
            // Both dates default to the current time, so a failed parse shows that time instead of
            // stopping the bind.
            Date creationDate = new Date();
            Date dueDate = new Date();
            try {
                // Replacing 'T' with a space makes the server text match the pattern. If the
                // creation date fails to parse, the due date is not parsed either, and both keep
                // the current time; parse also ignores any text after the seconds.
                creationDate = sdfCreationDate.parse(currCustomerContact.get_creationDate().replace('T', ' '));
                dueDate = sdfDueDate.parse(currCustomerContact.get_dueDate());
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "OpenItemsArrayAdapter -> getView - SimpleDateFormat: " + ex.getMessage());
            }
            // Dates are shown re-formatted with the same patterns, so any text that parse ignored
            // never appears on screen.
            tvCreationDate.setText(MessageFormat.format(activity.getString(R.string.document_open_items_creation_date), sdfCreationDate.format(creationDate)));
            tvDueDate.setText(MessageFormat.format(activity.getString(R.string.document_open_items_due_date), sdfDueDate.format(dueDate)));
            // The delay is passed as a MessageFormat argument, so it is shown with the locale's
            // number format; for example 1234 can be shown as 1,234.
            tvDelay.setText(MessageFormat.format(activity.getString(R.string.document_open_items_delay), currCustomerContact.get_delay()));
            tvAmount.setText(currCustomerContact.get_amount());

            // A positive delay turns the delay text red. A delay of zero or less restores the
            // text color the view had when inflated.
            if (currCustomerContact.get_delay() > 0) {
                tvDelay.setTextColor(Color.parseColor("#FF0000"));
            } else {
                tvDelay.setTextColor((ColorStateList) tvDelay.getTag());
            }
            // The amount color is reset on every bind before the code test below, so only matching
            // codes keep a special color.
            tvAmount.setTextColor((ColorStateList) tvAmount.getTag());

            // The code is compared exactly with two fixed strings. The first gives a fixed color
            // and a "-" prefix, the second another color and a "+" prefix, so an amount of 12.50
            // is shown as -12.50 or +12.50. Any other code leaves the amount as set above.
            if (currCustomerContact != null && currCustomerContact.get_code() != null) {
                if (currCustomerContact.get_code().equals("[Debet BlagPrej]")) {
                    tvAmount.setTextColor(Color.parseColor("#FF0000"));
                    CharSequence currVal = tvAmount.getText();
                    // The sign is put in front of the text set earlier in this bind, so a recycled
                    // row never gets a second sign.
                    tvAmount.setText("-" + currVal);
                } else if (currCustomerContact.get_code().equals("[Kredit BlagPrej]")) {
                    tvAmount.setTextColor(Color.parseColor("#00b500"));
                    CharSequence currVal = tvAmount.getText();
                    tvAmount.setText("+" + currVal);
                }
            }
            cancelUpdateOnFill = false;

            return rowView;
        }
    }
    //endregion

    //region FragmentGeneralInfo
    public static class FragmentGeneralInfo extends Fragment {
        /**
         * Created in onViewCreated and used by checkCustomerCredit and offlineCheckCreditInfo, so
         * both must run after it is set.
         */
        private DbComm db;
        private Customer mCustomer;
        /**
         * Kept so the payer's navigation action can reach the payer found during view creation; it
         * stays null when no payer was found.
         */
        private Customer mCustomerPayer;
        private DocInfo docInfo;
        private boolean _viewOnlyCustomerInfo =  false;

        /**
         * Kept as fields because checkCustomerCredit fills iiCreditInfo after the view lookups are
         * done.
         */
        private CustomItemInfoView iiCreditInfo;
        private CustomItemInfoView iiSalesClerk;
        private CustomItemInfoView iiNote;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getActivity() != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    GarlenoToolbar garlenoToolbar = getActivity().findViewById(R.id.top_toolbar);
                    garlenoToolbar.setTitle((TextView) ((getActivity()).findViewById(R.id.toolbar_title)), getString(R.string.customer_details_activity_title));
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            if (getActivity() != null) {
                // Inputs come from the hosting activity's intent; without extras mCustomer stays
                // null and the customer views keep their inflated content.
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    mCustomer = (Customer) extras.getSerializable("CUSTOMER");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    _viewOnlyCustomerInfo = extras.getBoolean("VIEW_ONLY_CUSTOMER_INFO");
                }
            }
            return inflater.inflate(R.layout.fragment_customer_details_general_info, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Must be created before checkCustomerCredit runs at the end of this method.
            db = new DbComm(getActivity());
            CustomItemInfoView iiCustomer = view.findViewById(R.id.fragment_customer_details_general_info_customer);
            CustomItemInfoView iiCustomerPayer = view.findViewById(R.id.fragment_customer_details_general_info_payer);
            iiCreditInfo = view.findViewById(R.id.fragment_customer_details_general_info_debt);
            iiSalesClerk = view.findViewById(R.id.fragment_customer_details_sales_clerk);
            iiNote = view.findViewById(R.id.fragment_customer_details_general_info_note);

            if (mCustomer != null) {
                // The code line is a string resource prefix followed directly by the customer
                // code.
                iiCustomer.setCode(String.format("%s%s", getString(R.string.object_code_title), mCustomer.get_code()));
                // The name goes on one line and the address (street, city) on the next two, each
                // trimmed so stray spaces do not shift the layout.
                iiCustomer.setText(String.format("%s\n%s", mCustomer.get_name_full().trim(), CommonFunctions.getReadableAddress(mCustomer).trim()));

                // The payer comes from a separate DbComm instance; when it is null the payer view
                // keeps its inflated content.
                Customer customerPayer = new DbComm(getActivity()).getPayerForCustomer_v2(mCustomer);
                mCustomerPayer = customerPayer;

                if (customerPayer != null) {
                    // When the payer has the same code as the customer, the code line is cleared
                    // and a fixed message says the customer pays for itself; otherwise the payer's
                    // own code, name and address are shown.
                    if (customerPayer.get_code().equals(mCustomer.get_code())) {
                        iiCustomerPayer.setCode("");
                        iiCustomerPayer.setText(getString(R.string.customer_is_also_payer_message));
                    } else {
                        iiCustomerPayer.setCode(String.format("%s%s", getString(R.string.object_code_title), customerPayer.get_code()));
                        iiCustomerPayer.setText(String.format("%s\n%s", customerPayer.get_name_full().trim(), CommonFunctions.getReadableAddress(customerPayer).trim()));
                    }
                }

                // The customer's note is shown as given by get_note.
                iiNote.setText(mCustomer.get_note());
            }

            // The sales clerk line is shown only when a non-empty clerk id exists and is hidden
            // otherwise; the name comes from get_salesClerkName.
            if (mCustomer != null && mCustomer.get_salesClerkId() != null && !mCustomer.get_salesClerkId().isEmpty()) {
                iiSalesClerk.setText(mCustomer.get_salesClerkName());
                iiSalesClerk.setVisibility(View.VISIBLE);
            } else {
                iiSalesClerk.setVisibility(View.GONE);
            }


            // Both actions read their field at click time; with a null customer or payer,
            // navigateTo fails inside its try block and shows the error as a toast.
            iiCustomer.setOnActionClickedListener(() -> {
                navigateTo(mCustomer);
            });

            iiCustomerPayer.setOnActionClickedListener(() -> {
                navigateTo(mCustomerPayer);
            });


            //Customer credit status
            checkCustomerCredit();
        }


        /**
         * Opens Google Maps for provided {@code customer} address
         *
         * @param customer the customer we want to navigate to
         */
        private void navigateTo(Customer customer) {
            try {
                // Builds a geo URI with coordinates 0,0 and a search query of name, address and
                // city, each URL-encoded and joined by commas, so the map app searches for that
                // text. For example, a space in the name is encoded as %20.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(customer.get_name_full()) + "," + Uri.encode(customer.get_address()) + "," + Uri.encode(customer.get_city()));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // The intent is tied to the Google Maps package; if that app is missing,
                // startActivity throws ActivityNotFoundException, which is caught below.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            } catch (Exception exNapaka) {
                // The message is shown through the static activity context rather than the
                // fragment's own.
                Toast.makeText(mContext, exNapaka.getMessage(), Toast.LENGTH_LONG).show();
            }
        }


        private BlockadeInfo offlineCheckCreditInfo(Customer customer) {
            // Without document info no credit check is made, and the null result makes
            // checkCustomerCredit show its fallback text.
            if (docInfo == null) {
                return null;
            }
            BlockadeInfo bi = new BlockadeInfo();
            // The database result replaces the object created on the line before.
            bi = db.isCustomerBlocked(customer);

            // The blocked flag is recomputed only for a successful lookup; otherwise the object is
            // returned as the database filled it.
            if (bi.is_success()) {
                // Blocked when there is a general blockade, or when the balance is negative and
                // the limit is not zero. For example, balance -100 with limit 500 is blocked,
                // while balance -100 with limit 0 is not. The comparison ignores scale, so a
                // limit of 0.00 also counts as zero here.
                bi.set_blocked(bi.is_generalBlockade() || (bi.get_saldo().compareTo(BigDecimal.ZERO) < 0
                        && bi.get_limit().compareTo(BigDecimal.ZERO) != 0));
            }

            return bi;
        }


        private void checkCustomerCredit() {
            // The credit check runs for mCustomer only, never for the payer.
            BlockadeInfo blockadeInfo = offlineCheckCreditInfo(mCustomer);
            // The debt and limit block is shown only when the current document's setting equals 1.
            boolean showDebtAndLimit = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_CUSTOMER_DEBT_AND_LIMIT_ON_CUSTOMER_INFO, docInfo).getIValue() == 1;
            // Missing credit data or a disabled setting shows a fixed text and sets no background
            // color.
            if (blockadeInfo == null || !showDebtAndLimit) {
                iiCreditInfo.setText("Ni informacije");
                return;
            }

            String creditInfoStats;

            // Blocked customers get a red-tinted background and the offline blocked text; others
            // get a green-tinted background and a status line made of two string resources.
            if (blockadeInfo.is_blocked()) {
                iiCreditInfo.setBackColor(R.color.default_lightred);
                creditInfoStats = getString(R.string.credit_policy_info_customer_blocked_offline);
            } else {
                iiCreditInfo.setBackColor(R.color.default_lightgreen);
                creditInfoStats = String.format("%s%s", getString(R.string.status_message), getString(R.string.ok));
            }

            // Builds three label and value lines, each value shown with BigDecimal.toString or "/"
            // when null. For example, debt 250.00, no limit and 30 days give a debt line ending in
            // 250.00, a limit line ending in / and a days line ending in 30.
            String debtAndLimitInfoString = new StringBuilder().append(getString(R.string.customer_debt_info))
                    .append((blockadeInfo.get_debt() == null) ? "/" : blockadeInfo.get_debt().toString())
                    .append("\n")
                    .append(getString(R.string.customer_limit_info))
                    .append((blockadeInfo.get_limit() == null) ? "/" : blockadeInfo.get_limit().toString())
                    .append("\n")
                    .append(getString(R.string.customer_limit_days_until_payment))
                    .append((blockadeInfo.get_dueDuration() == null) ? "/" : blockadeInfo.get_dueDuration().toString()).toString();


            // The status line is always followed by a line break, whether or not the customer is
            // blocked.
            creditInfoStats += "\n";

            // For a blocked customer the reason depends on is_generalBlockade, either the general
            // blockade message or the debt over limit message; for others nothing is added. The
            // debt block follows directly after it.
            creditInfoStats += (blockadeInfo.is_blocked() ? getResources().getString(blockadeInfo.is_generalBlockade() ? R.string.customer_general_blockade_message : R.string.customer_blocked_debt_greater_than_limit_message) : "");

            creditInfoStats += debtAndLimitInfoString;

            // The view gets the whole text in one call: status line, optional reason, then debt,
            // limit and payment days.
            iiCreditInfo.setText(creditInfoStats);
        }
    }
    //endregion
}
