/*
 * Shows one recipient customer, the payer looked up for it in the database, and the recipient's
 * contacts in a list, and lets the user add contacts, open them, or toggle their deleted state
 * when document settings allow it. The activity hosts one retained PlaceholderFragment added under
 * the tag "VIEW_CUSTOMER_CONTACT". Both the options menu and the list rows reach that fragment and
 * call back into it. The fragment reads the customer and DocInfo in onCreateView, finds its views
 * in onViewCreated, and only in onActivityCreated creates the database helpers and fills the
 * screen, so that order must hold. Contacts are edited in ViewCustomerContactDetails, started for
 * a result, after which the list is reloaded from the database.
 */
package si.garleno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.database.DbCommCustomerContact;
import si.garleno.domain.Customer;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.DocInfo;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

/**
 * Holds no data of its own; every read of customer, settings or database goes through the fragment
 * found by its tag.
 */
public class ViewCustomerContactActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context is the one handed to super, so the activity's resources resolve
        // through the language setup in CommonFunctions; MultiDex.install runs before
        // super.attachBaseContext.
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_customer_contact);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the retained fragment itself, and adding it again would put a second fragment under the
        // same tag.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "VIEW_CUSTOMER_CONTACT")
                    .commit();
        }
    }

    /**
     * Returning true shows the menu; whether the add item is visible is decided each time in
     * onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.view_customer_contact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The Up arrow behaves exactly like the back key.
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_add_customer_contact) {
            //klic novega kontakta
            PlaceholderFragment mainFragment = (PlaceholderFragment) getFragmentManager()
                    .findFragmentByTag("VIEW_CUSTOMER_CONTACT");
            if (mainFragment != null) {
                // Passing null makes the fragment build a new contact for the current recipient
                // instead of opening an existing one; nothing happens if the fragment is not yet
                // attached.
                mainFragment.callCustomerContactDetails(null);
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment's private fields are readable here because it is nested in this activity.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Preveri, ali je dovoljeno dodajati nove kontakte
        PlaceholderFragment fragment = (PlaceholderFragment) getFragmentManager()
                .findFragmentByTag("VIEW_CUSTOMER_CONTACT");

        if (fragment != null) {

            MenuItem actionShowNewCustomerContact = menu.findItem(R.id.action_add_customer_contact);
            if (actionShowNewCustomerContact != null) {
                // The add item is shown only when a DocInfo exists and its
                // ENABLE_EDIT_CUSTOMER_CONTACT setting has integer value 1; checking mdocInfo
                // first keeps getDocSetting from being called with null. For example, a setting
                // value of 0 or 2 hides the item.
                if (fragment.mdocInfo != null &&
                        fragment.mDbComm.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_EDIT_CUSTOMER_CONTACT, fragment.mdocInfo).getIValue() == 1)
                    actionShowNewCustomerContact.setVisible(true);
                else
                    actionShowNewCustomerContact.setVisible(false);
            }
        }

        return true;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * The recipient comes from the extras; the payer is looked up from the database in
         * onActivityCreated and stays null when none is found.
         */
        private Customer mCustomerRecipient, mCustomerPayer;
        /**
         * Created in onActivityCreated; the activity's menu code and the adapter's listeners also
         * call it, so they rely on that callback having run.
         */
        private DbComm mDbComm;
        private DbCommCustomerContact mDbCommCC;
        private List<CustomerContact> mContactList;
        private Activity activity;
        /**
         * A new adapter replaces this one on every refreshContactList; the delete/activate dialog
         * notifies whichever adapter is current.
         */
        private ArrayAdapter<CustomerContact> listAdapter;
        /**
         * Set in onActivityCreated to this same fragment, looked up by tag, and handed to each
         * adapter so row listeners can call back.
         */
        private PlaceholderFragment fragment = null;
        /**
         * Null when the extras carry no "DOCINFO"; the menu and row listeners test it before
         * reading edit settings, while the payer and list-visibility checks pass it to
         * getDocSetting as it is.
         */
        private DocInfo mdocInfo;

        private TextView tvCustomerRecipientCode;
        private TextView tvCustomerRecipientName;
        private TextView tvCustomerRecipientAddress;
        private TextView tvCustomerRecipientCity;

        private TextView tvCustomerPayerCode;
        private TextView tvCustomerPayerName;
        private TextView tvCustomerPayerAddress;
        private TextView tvCustomerPayerCity;
        private TextView tvCustomerPayerLimit;
        private TextView tvCustomerPayerCurrentDebt;
        private TextView tvCustomerPayerBlocked;

        private ListView lvContacts;

        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Keeps this instance, with its customer, payer and database helpers, across activity
            // recreation such as rotation; onCreate does not run again for the retained instance,
            // but the view callbacks do.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_view_customer_contact, container, false);

            // A saved state that holds the customer key is read instead of the intent extras;
            // otherwise the intent extras are used.
            Bundle extras = savedInstanceState;
            if (savedInstanceState == null || !savedInstanceState.containsKey("CUSTOMER"))
                extras = getActivity().getIntent().getExtras();

            // With no extras at all, both fields keep their earlier values, which are null on
            // first creation, so the header stays empty.
            if (extras != null) {
                mCustomerRecipient = (Customer) extras.getSerializable("CUSTOMER");
                mdocInfo = (DocInfo)extras.getSerializable("DOCINFO");
            }

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            //Add the views
            tvCustomerRecipientCode = (TextView)view.findViewById(R.id.view_customer_contact_tv_customer_recipient_code);
            tvCustomerRecipientName = (TextView)view.findViewById(R.id.view_customer_contact_tv_customer_recipient_name);
            tvCustomerRecipientAddress = (TextView)view.findViewById(R.id.view_customer_contact_tv_customer_recipient_address);
            tvCustomerRecipientCity = (TextView)view.findViewById(R.id.view_customer_contact_tv_customer_recipient_city);

            tvCustomerPayerCode = (TextView)view.findViewById(R.id.view_customer_contact_tv_customer_payer_code);
            tvCustomerPayerName = (TextView)view.findViewById(R.id.view_customer_contact_tv_customer_payer_name);
            tvCustomerPayerAddress = (TextView)view.findViewById(R.id.view_customer_contact_tv_customer_payer_address);
            tvCustomerPayerCity = (TextView)view.findViewById(R.id.view_customer_contact_tv_customer_payer_city);
            tvCustomerPayerLimit = (TextView)view.findViewById(R.id.view_customer_contact_tv_customer_payer_limit);
            tvCustomerPayerCurrentDebt = (TextView)view.findViewById(R.id.view_customer_contact_tv_customer_payer_current_debt);
            tvCustomerPayerBlocked = (TextView)view.findViewById(R.id.view_customer_contact_tv_customer_payer_blocked);

            // The list view must be found here, because refreshContactList in onActivityCreated
            // sets its adapter.
            lvContacts = (ListView)view.findViewById(R.id.view_customer_contact_list);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            activity = getActivity();
            // Resolves to this instance, since the activity adds it under this tag; it is the
            // reference each row listener uses to call back.
            fragment = (ViewCustomerContactActivity.PlaceholderFragment)
                    getFragmentManager().findFragmentByTag("VIEW_CUSTOMER_CONTACT");

            // Both helpers use the activity context, and the contact helper works on top of the
            // same DbComm.
            mDbComm = new DbComm(getActivity());
            mDbCommCC = new DbCommCustomerContact(getActivity(), mDbComm);

            // Without a recipient no header text is set and no payer lookup runs, but the contact
            // list is still requested, with a null customer.
            if(mCustomerRecipient != null) {
                tvCustomerRecipientCode.setText(mCustomerRecipient.get_code());
                tvCustomerRecipientName.setText(mCustomerRecipient.get_name_full());
                tvCustomerRecipientAddress.setText(mCustomerRecipient.get_address());
                tvCustomerRecipientCity.setText(mCustomerRecipient.get_city());

                // A null payer leaves all payer views as the layout defines them.
                mCustomerPayer = mDbComm.getPayerForCustomer_v2(mCustomerRecipient);
                if(mCustomerPayer != null) {
                    tvCustomerPayerCode.setText(mCustomerPayer.get_code());
                    tvCustomerPayerName.setText(mCustomerPayer.get_name_full());
                    tvCustomerPayerAddress.setText(mCustomerPayer.get_address());
                    tvCustomerPayerCity.setText(mCustomerPayer.get_city());

                    //Preveri, kaj lahko vidimo od plačnika in kaj ne
                    if(mDbComm.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_CUSTOMER_DEBT_AND_LIMIT_ON_CUSTOMER_INFO, mdocInfo).getIValue() == 1) {
                        // Each line is a label resource followed directly by the value; a null
                        // limit or debt is replaced by the no_data_slash string, so a payer
                        // without a limit shows the limit label and that string.
                        tvCustomerPayerLimit.setText(String.format("%s%s", getString(R.string.customer_limit_info),
                                String.valueOf(mCustomerPayer.get_limit() != null? mCustomerPayer.get_limit():getString(R.string.no_data_slash))));
                        tvCustomerPayerCurrentDebt.setText(String.format("%s%s", getString(R.string.customer_debt_info),
                                String.valueOf(mCustomerPayer.get_currentDebt() != null? mCustomerPayer.get_currentDebt():getString(R.string.no_data_slash))));
                        // The blocked flag is shown as the yes or no resource string.
                        tvCustomerPayerBlocked.setText(String.format("%s%s", getString(R.string.customer_block_info),
                                getString(mCustomerPayer.is_blocked()? R.string.yes:R.string.no)));
                    }
                    else {
                        tvCustomerPayerLimit.setVisibility(View.GONE);
                        tvCustomerPayerCurrentDebt.setVisibility(View.GONE);
                        tvCustomerPayerBlocked.setVisibility(View.GONE);
                    }
                }
            }

            // Loads the recipient's contacts from the database; refreshContactList decides whether
            // they are shown.
            refreshContactList(mDbCommCC.getCustomerContactList(mCustomerRecipient));
        }


        /**
         * The result arrives here because this fragment itself called startActivityForResult. Only
         * the details request code with RESULT_OK and non-empty extras triggers a reload, and the
         * list is then rebuilt from the database rather than patched with the returned contact.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            try {
                if (requestCode == IFC.ACTIVITY_RESULT.CUSTOMER_CONTACT_DETAILS) {
                    if (resultCode == RESULT_OK) {
                        if (data != null && data.getExtras() != null) {
                            CustomerContact serializable = (CustomerContact) data.getExtras().getSerializable("CUSTOMER_CONTACT");

                            refreshContactList(mDbCommCC.getCustomerContactList(mCustomerRecipient));
                        }
                    }
                }
            }
            catch (Exception exNapaka) {
                // Any exception, such as a failed cast of the returned extra, is shown as a long
                // toast with its message instead of stopping the screen.
                Toast.makeText(getActivity(), exNapaka.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * When ENABLE_VIEW_CUSTOMER_CONTACT is not 1, the list view is left untouched, so it stays
         * empty or keeps an earlier adapter. A null list becomes an empty one, because the adapter
         * constructor copies the list and needs it to be non-null.
         */
        private void refreshContactList(List<CustomerContact> contactList) {

            //Preveri, ali je dovoljeno prikazati seznam kontaktov
            if(mDbComm.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_VIEW_CUSTOMER_CONTACT, mdocInfo).getIValue() == 1) {

                if (contactList == null)
                    contactList = new ArrayList<CustomerContact>();

                // Each call builds a fresh adapter on the given list, with isSelectingPosForEdit
                // false.
                listAdapter = new CustomerContactArrayAdapter(getActivity(), contactList, fragment, false);
                lvContacts.setAdapter(listAdapter);
            }
        }

        private void refreshContactAdapter() {
        }

        /**
         * Asks for confirmation, then flips the contact's deleted flag, saves it through
         * mDbCommCC, and redraws. The contact is the same object the adapter holds, so
         * notifyDataSetChanged repaints its row in the new state without a reload. Cancel closes
         * the dialog and changes nothing.
         */
        private void deleteOrActivateCustomerContact(final CustomerContact customerContact) {

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getString(R.string.view_customer_contact_delete_or_set_active_dialog_title));
            alert.setMessage(getString(R.string.view_customer_contact_delete_or_set_active_dialog_message));
            alert.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // A flag of 1 becomes 0, which reactivates the contact; any other value
                    // becomes 1.
                    customerContact.set_isDeleted(customerContact.get_isDeleted() == 1 ? 0:1);
                    mDbCommCC.mergeCustomerContact(customerContact);
                    listAdapter.notifyDataSetChanged();
                }
            });
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        }


        /**
         * The long-click listener calls this for active contacts only; toggling goes ahead only
         * when the helper reports true, while deleted contacts skip the check.
         */
        private boolean existsMoreThanOneActiveContact(final CustomerContact customerContact){
            return mDbCommCC.existsMoreThanOneActiveContact(customerContact);
        }

        /**
         * Opens the contact details.
         *
         * @param customerContact contact to edit; if null, a new contact for the recipient is created
         */
        private void callCustomerContactDetails(CustomerContact customerContact) {

            // A null argument means adding a contact rather than editing one.
            if (customerContact == null) {

                customerContact = new CustomerContact();
                // The id -1 and the isNew flag 1 tell the details screen that this contact is not
                // yet stored; it is bound to the current recipient.
                customerContact.set_contactId(-1);
                customerContact.set_isNew(1);
                customerContact.setCustomer(mCustomerRecipient);
            }

            try {
                Intent customerContactDetails = new Intent(getActivity(),
                        ViewCustomerContactDetails.class);

                // The contact travels as a serializable extra under "CUSTOMER_CONTACT", the same
                // key onActivityResult reads back.
                customerContactDetails.putExtra("CUSTOMER_CONTACT", customerContact);

                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with CUSTOMER_CONTACT_DETAILS as the request code.
                startActivityForResult(customerContactDetails, IFC.ACTIVITY_RESULT.CUSTOMER_CONTACT_DETAILS);
            }
            catch (Exception exNapaka) {
                // A failure to start the details screen is only logged through
                // CommonFunctions.crashlyticsLog; the user sees nothing.
                CommonFunctions.crashlyticsLog(exNapaka, "callCustomerContactDetails");
            }
        }
    }

    /**
     * Keeps the views of one inflated row so that a recycled row skips findViewById; it is stored
     * as the row root's tag.
     */
    private static class CustomerContactViewHolder
    {
        private TextView tvPosition;
        private TextView tvFirstName;
        private TextView tvLastName;
        private TextView tvTitle;
        private TextView tvFunction;
        private TextView tvPhone;
        private TextView tvEmail;
        private TextView tvFax;
        private TextView tvDepartment;
        private TextView tvNote;
        /**
         * May be null; getView checks it before colouring it.
         */
        private TextView tvPositionColor;

        /**
         * The container is the row's click target; its tag holds the contact currently shown in
         * the row.
         */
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
     * Customer Data adapter. Ta adapter je potreben za urejanje načina in podatkov v vrstice seznama.
     */
    private static class CustomerContactArrayAdapter extends ArrayAdapter<CustomerContact> implements Filterable {

        private LayoutInflater inflater;
        private Activity activity;
        private PlaceholderFragment fragment;
        /**
         * Is true only while getView is filling a row.
         */
        private Boolean cancelUpdateOnFill = false;
        private boolean isSelectingPosForEdit = false;
        private Filter filter;
        /**
         * originalList keeps the constructor's copy of the contacts.
         */
        private List<CustomerContact> originalList, filteredList = new ArrayList<>();


        public CustomerContactArrayAdapter(Activity myActivity, List<CustomerContact> customerContactList, PlaceholderFragment myFragment, boolean _isSelectingPosForEdit) {

            // The superclass gets its own copy of the list, so later changes to the caller's list
            // do not reach the rows. The caller must pass a non-null list, which
            // refreshContactList ensures. The row layout and text view id are used only by
            // ArrayAdapter's built-in views, such as drop-down views, since rows here come from
            // the overridden getView.
            super(myActivity, R.layout.lv_customer_contact_list, R.id.lv_customer_contact_list_tv_contactId, new ArrayList<>(customerContactList));
            this.inflater = LayoutInflater.from(myActivity);
            this.activity = myActivity;
            this.fragment = myFragment;
            this.isSelectingPosForEdit = _isSelectingPosForEdit;
            this.originalList = new ArrayList<>(customerContactList);
        }

        /**
         * A new row is inflated and wired up only when no recycled view is given; otherwise its
         * views come from the holder. Texts, colours and the tag are set on every call, so a
         * recycled row never shows the contact it showed before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            CustomerContact currCustomerContact = this.getItem(position);

            TextView tvPosition, tvFirstName, tvLastName, tvTitle, tvFunction, tvPhone, tvEmail, tvFax, tvDepartment, tvNote, tvPositionColor;
            LinearLayout llRowContainer;

            cancelUpdateOnFill = true;
            // convertView je null, kadar ni vrstice, ki bi jo lahko ponovno uporabili
            if (convertView == null) {

                // Inflating with attachToRoot false lets the ListView add the row itself.
                convertView = inflater.inflate(R.layout.lv_customer_contact_list, parent, false);

                tvPosition = (TextView)convertView.findViewById(R.id.lv_customer_contact_list_tv_contactId);
                tvFirstName = (TextView)convertView.findViewById(R.id.lv_customer_contact_list_tv_firstName);
                tvLastName = (TextView)convertView.findViewById(R.id.lv_customer_contact_list_tv_lastName);
                tvTitle = (TextView)convertView.findViewById(R.id.lv_customer_contact_list_tv_title);
                tvFunction = (TextView)convertView.findViewById(R.id.lv_customer_contact_list_tv_function);
                tvPhone = (TextView)convertView.findViewById(R.id.lv_customer_contact_list_tv_phone);
                tvEmail = (TextView)convertView.findViewById(R.id.lv_customer_contact_list_tv_email);
                tvFax = (TextView)convertView.findViewById(R.id.lv_customer_contact_list_tv_fax);
                tvDepartment = (TextView)convertView.findViewById(R.id.lv_customer_contact_list_tv_department);
                tvNote = (TextView)convertView.findViewById(R.id.lv_customer_contact_list_tv_note);

                llRowContainer = (LinearLayout) convertView.findViewById(R.id.lv_customer_contact_list_ll_rowcontainer);
                tvPositionColor = (TextView)convertView.findViewById(R.id.tv_color_signature);

                // Ustvarimo viewHolder in shranimo reference na vse vključene view objekte v njem...
                // Ključni korak pri menjavi vrstic
                CustomerContactViewHolder custContVH = new CustomerContactViewHolder();
                custContVH.setTvPosition(tvPosition);
                custContVH.setTvFirstName(tvFirstName);
                custContVH.setTvLastName(tvLastName);
                custContVH.setTvTitle(tvTitle);
                custContVH.setTvFunction(tvFunction);
                custContVH.setTvPhone(tvPhone);
                custContVH.setTvEmail(tvEmail);
                custContVH.setTvFax(tvFax);
                custContVH.setTvDepartment(tvDepartment);
                custContVH.setTvNote(tvNote);
                custContVH.setTvPositionColor(tvPositionColor);

                custContVH.setLlRowContainer(llRowContainer);
                // The holder is stored on the row root, while the contact is stored separately on
                // the row container.
                convertView.setTag(custContVH);

                // Listeners are attached once per inflated row and read the contact from the
                // container's tag when clicked, so a recycled row acts on the contact it shows at
                // that moment.
                llRowContainer.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        // Works only when editing is enabled. A deleted contact can always be
                        // reactivated, but an active one is toggled only when
                        // existsMoreThanOneActiveContact reports true. Returning true consumes the
                        // long press even when nothing is done, so no ordinary click follows.
                        if(fragment.mdocInfo != null &&
                                fragment.mDbComm.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_EDIT_CUSTOMER_CONTACT, fragment.mdocInfo).getIValue() == 1) {
                            LinearLayout rl = (LinearLayout) v;
                            CustomerContact customerContact = (CustomerContact) rl.getTag();

                            if (customerContact.get_isDeleted() == 1 || fragment.existsMoreThanOneActiveContact(customerContact))
                                fragment.deleteOrActivateCustomerContact(customerContact);
                        }
                        return true;
                    }
                });

                llRowContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // With editing enabled, a tap opens the details screen for the row's
                        // contact; otherwise the tap does nothing.
                        if(fragment.mdocInfo != null &&
                                fragment.mDbComm.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_EDIT_CUSTOMER_CONTACT, fragment.mdocInfo).getIValue() == 1) {
                            LinearLayout rl = (LinearLayout) view;
                            CustomerContact customerContact = (CustomerContact) rl.getTag();

                            //Ok, klik na kontakt
                            fragment.callCustomerContactDetails(customerContact);
                        }
                    }
                });
            }
            else {
                // Referenco na objekte preberemo iz viewHolderja, ki smo ga ustvarili zgoraj
                CustomerContactViewHolder viewHolder = (CustomerContactViewHolder) convertView.getTag();
                tvPosition = viewHolder.getTvPosition();
                tvFirstName = viewHolder.getTvFirstName();
                tvLastName = viewHolder.getTvLastName();
                tvTitle = viewHolder.getTvTitle();
                tvFunction = viewHolder.getTvFunction();
                tvPhone = viewHolder.getTvPhone();
                tvEmail = viewHolder.getTvEmail();
                tvFax = viewHolder.getTvFax();
                tvDepartment = viewHolder.getTvDepartment();
                tvNote = viewHolder.getTvNote();

                llRowContainer = viewHolder.getLlRowContainer();
                tvPositionColor = viewHolder.getTvPositionColor();
            }

            // The contact id is shown as text in the view named tvPosition.
            tvPosition.setText(String.valueOf(currCustomerContact.get_contactId()));
            tvFirstName.setText(currCustomerContact.get_firstName());
            tvLastName.setText(currCustomerContact.get_lastName());
            tvTitle.setText(currCustomerContact.get_title());
            tvFunction.setText(currCustomerContact.get_contactFunction());
            // Each resource pattern is formatted with MessageFormat, with the value as its only
            // argument; a null phone, email, fax, department or note becomes an empty string, so
            // for example a contact without a phone still shows the phone pattern.
            tvPhone.setText(MessageFormat.format(activity.getString(R.string.lv_customer_contact_phone), currCustomerContact.get_phone() != null ? currCustomerContact.get_phone() : ""));
            tvEmail.setText(MessageFormat.format(activity.getString(R.string.lv_customer_contact_email), (currCustomerContact.get_email() != null ? currCustomerContact.get_email() : "")));
            tvFax.setText(MessageFormat.format(activity.getString(R.string.lv_customer_contact_fax), (currCustomerContact.get_fax() != null ? currCustomerContact.get_fax() : "")));
            tvDepartment.setText(MessageFormat.format(activity.getString(R.string.lv_customer_contact_department), (currCustomerContact.get_department() != null ? currCustomerContact.get_department() : "")));
            tvNote.setText(MessageFormat.format(activity.getString(R.string.lv_customer_contact_note), (currCustomerContact.get_note() != null ? currCustomerContact.get_note() : "")));

            // Obravnava deletiranih ...
            if (currCustomerContact.get_isDeleted() == 1) {
                // Pobrisan kontakt dobi drugačno barvo ozadja
                llRowContainer.setBackgroundColor(Color.parseColor("#FF9999"));
            } else {
                // Active rows are reset to transparent because a recycled view may still carry a
                // deleted row's background.
                llRowContainer.setBackgroundColor(Color.TRANSPARENT);
            }

            if (tvPositionColor != null) {
                // Even positions get one strip colour and odd positions the other, so positions 0
                // and 2 match and 1 and 3 match, which alternates the strip down the list.
                if (position % 2 == 0)
                    tvPositionColor.setBackgroundColor(Color.parseColor("#006D85"));
                else
                    tvPositionColor.setBackgroundColor(Color.parseColor("#137D00"));
            }

            // Shrani kontakt v tag kontejnerja
            llRowContainer.setTag(currCustomerContact);
            // Set back after the row is complete, so the flag is true only during filling.
            cancelUpdateOnFill = false;

            return (convertView);
        }
    }
}
