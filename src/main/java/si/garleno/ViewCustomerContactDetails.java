/*
 * Shows one customer contact for editing and saves it through DbCommCustomerContact. The activity
 * hosts a retained fragment under the tag "VIEW_CUSTOMER_CONTACT_DETAILS", and both sides look it
 * up by that tag. The fragment takes a CustomerContact from the launching intent or from its saved
 * state, fills the text fields and the function spinner, checks the required fields, then merges
 * the contact. If the merge returns an empty result, the contact goes back to the caller as a
 * RESULT_OK extra and the activity closes. Back and Up both open a save, discard or cancel dialog.
 * The nested classes supply the info-type spinner items and the rows of the contact-info list.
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
import android.text.InputFilter;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import java.util.ArrayList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.database.DbCommCustomerContact;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.CustomerContactInfo;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Owns the action bar, Back handling and the exit dialog; all field handling and saving happen in
 * the fragment.
 */
public class ViewCustomerContactDetails extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // super receives the context returned by wrapContextWithLanguage, so every resource lookup
        // made by this activity, including getString, resolves through that wrapped context.
        Context context = CommonFunctions.wrapContextWithLanguage(base);
        // Installs the secondary dex files before the base context is attached, so classes split
        // out of the main dex can load.
        MultiDex.install(this);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain R.id.container, which is where the fragment is added below.
        setContentView(R.layout.activity_viev_customer_contact_details);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the Up arrow; tapping it arrives in onOptionsItemSelected as
            // android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Adds the fragment only on first creation. On recreation the FragmentManager restores the
        // existing one, and adding again would put a second fragment under the same tag.
        if (savedInstanceState == null) {
            // The tag string must match the findFragmentByTag calls in
            // showSaveContactDetailsDialog and onActivityCreated, or those lookups return null.
            getFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment(), "VIEW_CUSTOMER_CONTACT_DETAILS").commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.view_customer_contact_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //find clicked item click handler

        if (item.getItemId() == android.R.id.home) {
            // Up does not navigate by itself: it opens the save dialog, and returning true
            // consumes the event.
            showSaveContactDetailsDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed is not called, so Back never closes the screen directly; only the
        // dialog's choices can finish it.
        showSaveContactDetailsDialog();
        return;
    }

    /**
     * Builds a three-button exit dialog. Save delegates to the fragment, which closes the screen
     * only if validation passes and the merge returns no message; otherwise the screen stays open.
     * No finishes without setResult, so the caller gets the activity's default result,
     * RESULT_CANCELED. Cancel only dismisses.
     */
    public void showSaveContactDetailsDialog(){
        // The fragment is looked up when the dialog is built and captured for the Save listener;
        // the cast requires that the tagged fragment is a PlaceholderFragment.
        final PlaceholderFragment fragment = (PlaceholderFragment)getFragmentManager().findFragmentByTag("VIEW_CUSTOMER_CONTACT_DETAILS");
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(android.R.drawable.ic_dialog_info);
        alert.setTitle(getString(R.string.view_customer_contact_details_save_before_exit_title));
        alert.setMessage(getString(R.string.view_customer_contact_details_save_before_exit_message));
        alert.setPositiveButton(getString(R.string.action_save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Routes through the fragment's full validation, so a missing required field shows
                // its own dialog instead of closing.
                fragment.saveContactInfo();
            }
        });

        alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ViewCustomerContactDetails.this.finish();
            }
        });
        // The neutral button has an empty listener, so the dialog just closes and editing
        // continues.
        alert.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialogInterface, int i){

            }
        });
        alert.show();
        return;
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Set in onActivityCreated and used by saveContactInfo to post the result and finish.
         */
        private Activity activity;
        /**
         * Points at this same fragment via the tag lookup; the row adapter receives it so a tapped
         * row can open the add/edit dialog.
         */
        private PlaceholderFragment fragment = null;
        private EditText etContactFirstName, etContactLastName;
        private Button btnSave;
        private EditText etContactPhone, etContactFax, etContactEmail, etContactNote, etContactTitle, etContactDepartment;

        private Spinner spnContactFunction;
        private ListView lvContactDetailList;
        /**
         * Created in onActivityCreated and handed to DbCommCustomerContact, which uses it for
         * every database call here.
         */
        private DbComm mDbComm;
        private DbCommCustomerContact mDbCommCC;
        /**
         * The contact being edited. It is set in onCreateView, overwritten from the fields on each
         * save, and written into saved state under "CUSTOMER_CONTACT".
         */
        private CustomerContact mContact;
        private ArrayAdapter<CustomerContactInfo> listAdapter;
        private List<CustomerContact> mContactList;
        /**
         * The order of these labels fixes the spinner positions; refreshContactDetails finds a
         * position by matching the stored text against this list.
         */
        private List<String> spinnerFunctionArray;
        private ArrayAdapter<String> functionAdapter;


        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            // Keeps this instance across configuration changes, so mContact and the DAO objects
            // survive rotation while the views are rebuilt.
            setRetainInstance(true);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Uses the same key as the intent extra, so onCreateView reads either source with one
            // getSerializable call.
            outState.putSerializable("CUSTOMER_CONTACT", mContact);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_view_customer_contact_details, container, false);

            Bundle extras;
            // On first creation the contact comes from the launching intent; after recreation it
            // comes from the bundle filled in onSaveInstanceState.
            if (savedInstanceState == null) {
                extras = getActivity().getIntent().getExtras();
            } else {
                extras = savedInstanceState;
            }

            // If a bundle exists but has no "CUSTOMER_CONTACT" entry, mContact becomes null, and
            // refreshContactDetails then asks getContactDetails for it.
            if (extras != null) {
                mContact = (CustomerContact)extras.getSerializable("CUSTOMER_CONTACT");
            } else {
                // With no bundle at all, a blank contact flagged with set_isNew(1) is edited
                // instead.
                CustomerContact custContact = new CustomerContact();
                custContact.set_isNew(1);
                mContact = custContact;
            }
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The views are bound here because refreshContactDetails, called from
            // onActivityCreated, writes into them; this relies on onViewCreated running before
            // onActivityCreated.
            btnSave = (Button)view.findViewById(R.id.customer_contact_person_details_btn_save);

            etContactFirstName = (EditText)view.findViewById(R.id.customer_contact_person_details_et_firstName);
            etContactLastName = (EditText)view.findViewById(R.id.customer_contact_person_details_et_lastName);
            spnContactFunction = (Spinner) view.findViewById(R.id.customer_contact_person_details_spn_function);
            etContactTitle = (EditText)view.findViewById(R.id.customer_contact_person_details_et_title);
            etContactPhone = (EditText)view.findViewById(R.id.customer_contact_person_details_et_phone);
            etContactFax = (EditText)view.findViewById(R.id.customer_contact_person_details_et_fax);
            etContactEmail = (EditText)view.findViewById(R.id.customer_contact_person_details_et_email);
            etContactDepartment = (EditText)view.findViewById(R.id.customer_contact_person_details_et_department);
            etContactNote = (EditText)view.findViewById(R.id.customer_contact_person_details_et_note);

            btnSave.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    saveClicked(v);
                }
            });

            // setFilters replaces any filters set on these fields in the layout. Seven fields
            // share one 50-character cap, so typed or pasted text is cut at 50 characters.
            InputFilter[] fArray = {new InputFilter.LengthFilter(50)};
            etContactFirstName.setFilters(fArray);
            etContactLastName.setFilters(fArray);
            etContactPhone.setFilters(fArray);
            etContactFax.setFilters(fArray);
            etContactEmail.setFilters(fArray);
            etContactTitle.setFilters(fArray);
            etContactNote.setFilters(fArray);

            // The department field alone allows 250 characters.
            InputFilter[] fArrayDepartment = {new InputFilter.LengthFilter(250)};
            etContactDepartment.setFilters(fArrayDepartment);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState){
            super.onActivityCreated(savedInstanceState);
            // Captured once the activity is attached, so the later save path does not depend on
            // getActivity at click time.
            activity = getActivity();
            fragment = (PlaceholderFragment)getFragmentManager().findFragmentByTag("VIEW_CUSTOMER_CONTACT_DETAILS");
            mDbComm = new DbComm(getActivity());
            mDbCommCC = new DbCommCustomerContact( getActivity(), mDbComm );

            // The spinner adapter must exist before refreshContactDetails runs, because that
            // method calls functionAdapter.getPosition.
            fillSpinnerWithValues();
            refreshContactDetails();

        }


        /**
         * Labels are added as values 6 to 10, then 1 to 5, so value 6 is at position 0. The chosen
         * label text itself is what saveContactInfo stores as the contact function.
         */
        private void fillSpinnerWithValues(){
            spinnerFunctionArray = new ArrayList<String>();

            spinnerFunctionArray.add(getString(R.string.fragment_customer_contact_details_spn_function_value_6));
            spinnerFunctionArray.add(getString(R.string.fragment_customer_contact_details_spn_function_value_7));
            spinnerFunctionArray.add(getString(R.string.fragment_customer_contact_details_spn_function_value_8));
            spinnerFunctionArray.add(getString(R.string.fragment_customer_contact_details_spn_function_value_9));
            spinnerFunctionArray.add(getString(R.string.fragment_customer_contact_details_spn_function_value_10));
            spinnerFunctionArray.add(getString(R.string.fragment_customer_contact_details_spn_function_value_1));
            spinnerFunctionArray.add(getString(R.string.fragment_customer_contact_details_spn_function_value_2));
            spinnerFunctionArray.add(getString(R.string.fragment_customer_contact_details_spn_function_value_3));
            spinnerFunctionArray.add(getString(R.string.fragment_customer_contact_details_spn_function_value_4));
            spinnerFunctionArray.add(getString(R.string.fragment_customer_contact_details_spn_function_value_5));

            functionAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerFunctionArray);
            functionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner sItems = spnContactFunction;
            sItems.setAdapter(functionAdapter);

        }

        /**
         * Moves focus onto the tapped button, taking it away from any field being edited, before
         * the fields are read and saved.
         */
        private void saveClicked(View v){
            if( v != null ){
                v.requestFocusFromTouch();
            }
            saveContactInfo();
        }


        /**
         * Adds a contact-info entry when the argument is null, otherwise edits that entry. A row
         * click calls this with the entry stored in the row's tag.
         */
        private void showAddOrEditContactDetailDialog(final CustomerContactInfo customerContactInfo){
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);

            View dialoglayout = inflater.inflate(R.layout.alert_box_view_customer_contact_details_add_or_edit, (ViewGroup)getActivity().findViewById(R.id.custom_alert_box_ll_view_customer_contact_details_root));
            // Builds the dialog only if inflation produced a view; otherwise the call does
            // nothing.
            if( dialoglayout != null ){
                final Spinner spnInfoType = (Spinner)dialoglayout.findViewById(R.id.view_customer_contact_details_add_or_edit_spn);
                final EditText etInfoValue = (EditText)dialoglayout.findViewById(R.id.view_customer_contact_details_add_or_edit_et);

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(getString(R.string.view_customer_contact_details_add_or_edit_alert_dialog_title));
                alert.setView(dialoglayout);
                alert.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i){
                        // The spinner holds ContactDetailInfoType items, so the cast yields the
                        // numeric type code to store.
                        ContactDetailInfoType contactDetailInfoType = (ContactDetailInfoType)spnInfoType.getSelectedItem();
                        // For a new entry, the contact id and the customer's code, firm and type
                        // are copied from mContact, and the entry is flagged new. This requires
                        // mContact.getCustomer() to be non-null.
                        if( customerContactInfo == null){
                            //add new contactInfo
                            CustomerContactInfo newCustomerContactInfo = new CustomerContactInfo();
                            newCustomerContactInfo.set_infoType(contactDetailInfoType.get_infoType());
                            newCustomerContactInfo.set_infoValue(etInfoValue.getText().toString());
                            newCustomerContactInfo.set_isNew(1);
                            newCustomerContactInfo.set_contactId(mContact.get_contactId());
                            newCustomerContactInfo.set_code(mContact.getCustomer().get_code());
                            newCustomerContactInfo.set_firm(mContact.getCustomer().get_firm());
                            newCustomerContactInfo.set_type(mContact.getCustomer().get_type());
                            addOrEditContactDetail(newCustomerContactInfo);
                        } else {
                            //edit existing contactInfo
                            customerContactInfo.set_infoType(contactDetailInfoType.get_infoType());
                            customerContactInfo.set_infoValue(etInfoValue.getText().toString());
                            addOrEditContactDetail(customerContactInfo);
                        }
                    }
                });
                alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // nothing should happen
                    }
                });
                // The spinner's adapter is attached after show(); the dialog already holds the
                // spinner, so it gets its items once the adapter is set.
                alert.show();

                //nastavitev spinnerja
                List<ContactDetailInfoType> spinnerArray = new ArrayList<>();
                // The codes match the ones getView turns into labels: 1 phone, 2 fax, 3 email, 4
                // title, 5 function, 6 note. Title is first, so a new entry defaults to type 4.
                spinnerArray.add(new ContactDetailInfoType(4, getString(R.string.fragment_customer_contact_details_title)));
                spinnerArray.add(new ContactDetailInfoType(5, getString(R.string.fragment_customer_contact_details_function)));
                spinnerArray.add(new ContactDetailInfoType(1, getString(R.string.fragment_customer_contact_details_phone)));
                spinnerArray.add(new ContactDetailInfoType(2, getString(R.string.fragment_customer_contact_details_fax)));
                spinnerArray.add(new ContactDetailInfoType(3, getString(R.string.fragment_customer_contact_details_email)));
                spinnerArray.add(new ContactDetailInfoType(6, getString(R.string.fragment_customer_contact_details_note)));

                ArrayAdapter<ContactDetailInfoType> adapter = new ArrayAdapter<ContactDetailInfoType>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnInfoType.setAdapter(adapter);
            }
        }

        /**
         * Saves only when checkObligatoryContactInfo passes. Blank fields are stored as null
         * because getTextFromEditText returns null for them. A non-empty merge message is shown as
         * a toast and the screen stays open; a null or empty message returns the contact to the
         * caller and closes the activity.
         */
        private void saveContactInfo(){

            //**CHECK OBLIGATORY VALUES**
            if (checkObligatoryContactInfo() == true){

                //nastavi vrednosti iz editTextov v objekt
                mContact.set_firstName(getTextFromEditText(etContactFirstName));
                mContact.set_lastName(getTextFromEditText(etContactLastName));
                // Never null here, because the check above rejects an empty spinner selection.
                mContact.set_contactFunction(spnContactFunction.getSelectedItem().toString());

                mContact.set_email(getTextFromEditText(etContactEmail));
                mContact.set_fax(getTextFromEditText(etContactFax));
                mContact.set_note(getTextFromEditText(etContactNote));
                mContact.set_department(getTextFromEditText(etContactDepartment));
                mContact.set_phone(getTextFromEditText(etContactPhone));
                mContact.set_title(getTextFromEditText(etContactTitle));

                // Each save writes the contact as not deleted.
                mContact.set_isDeleted(0);

                //shrani stike v bazo
                String message = mDbCommCC.mergeCustomerContact(mContact);
                // The merge result decides the path: a non-empty string reloads the form from
                // mContact and shows the text, while null or "" counts as success.
                if( message != null && !message.isEmpty()){
                    refreshContactDetails();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } else {
                    //vrni vrednosti v fragment, da osvezi stike
                    Intent _result = new Intent();
                    // The result uses the same "CUSTOMER_CONTACT" key the screen was opened with,
                    // so the caller reads it back the same way.
                    _result.putExtra("CUSTOMER_CONTACT", mContact);
                    activity.setResult(RESULT_OK, _result);
                    activity.finish();        }
            } //end of if obligatory values are set
        }

        /**
         * Shows one dialog for the first rule that fails and returns false. First name, last name
         * and function are required; email or phone must be given; each one that is given must
         * match its Patterns regex. Fields that hold only whitespace count as missing. Example:
         * email blank and phone "abc" passes the first check, skips the email check, then fails on
         * the phone check.
         */
        private boolean checkObligatoryContactInfo(){
            //CHECK OBLIGATORY VALUES EXIST
            if (   getTextFromEditText(etContactFirstName) == null
                || getTextFromEditText(etContactLastName) == null
                || spnContactFunction.getSelectedItem() == null
                || (getTextFromEditText(etContactEmail) == null && getTextFromEditText(etContactPhone) == null )
            ) {
                //obligatory value missing
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setIcon(android.R.drawable.ic_dialog_info);
                alert.setTitle(getString(R.string.view_customer_contact_details_missing_obligatory_values_title));
                alert.setMessage(getString(R.string.view_customer_contact_details_missing_obligatory_values_message));
                alert.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
                });
                alert.show();
                return false;
            }

            //CHECK OBLIGATORY VALUES FORMAT
            //check for email
            if( getTextFromEditText(etContactEmail) != null && !Patterns.EMAIL_ADDRESS.matcher(getTextFromEditText(etContactEmail)).matches()){
                // Email is not valid
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setIcon(android.R.drawable.ic_dialog_info);
                alert.setTitle(getString(R.string.view_customer_contact_details_wrong_email_value_title));
                alert.setMessage(getString(R.string.view_customer_contact_details_wrong_email_value_message));
                alert.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
                });
                alert.show();
                return false;
            }

            //check for phone
            if( getTextFromEditText(etContactPhone) != null && !Patterns.PHONE.matcher(getTextFromEditText(etContactPhone)).matches()){
                // Phone number is not valid
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setIcon(android.R.drawable.ic_dialog_info);
                alert.setTitle(getString(R.string.view_customer_contact_details_wrong_phone_value_title));
                alert.setMessage(getString(R.string.view_customer_contact_details_wrong_phone_value_message));
                alert.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
                });
                alert.show();
                return false;
            }

            // Reached only when all required values exist and any email or phone given has a valid
            // format.
            return true;
        }


        /**
         * Appends the entry to the contact's list, merges the whole contact, then reloads the form
         * and the info list. The merge message is not checked here, unlike in saveContactInfo.
         */
        private void addOrEditContactDetail( CustomerContactInfo customerContactInfo)
        {
            // Creates the list on the first addition when the contact has none yet.
            if( mContact.get_contactInfoList() == null){
                mContact.set_contactInfoList( new ArrayList<CustomerContactInfo>());
            }
            mContact.get_contactInfoList().add(customerContactInfo);

            //shrani stike v bazo
            mDbCommCC.mergeCustomerContact(mContact);
            refreshContactDetails();
            // Rebuilds the list from what the database returns for this contact, not from the
            // in-memory list.
            refreshContactDetailsList(mDbCommCC.getContactDetailList(mContact));
        }

        private void editContactDetail( CustomerContactInfo selected )
        {
        }

        /**
         * Null string fields are shown as "" so stale text from an earlier contact is cleared. The
         * function spinner is matched by label text, because the stored value is the label itself.
         */
        private void refreshContactDetails(){
            if( mContact == null){
                // Runs only when no contact came in, asking the database for one.
                mContact = mDbCommCC.getContactDetails(mContact);
            }

            if( mContact != null ){
                etContactFirstName.setText((mContact.get_firstName() != null ? mContact.get_firstName(): ""));
                etContactLastName.setText((mContact.get_lastName() != null ? mContact.get_lastName(): ""));
                etContactTitle.setText((mContact.get_title()  != null ? mContact.get_title(): ""));
                etContactPhone.setText((mContact.get_phone() != null ? mContact.get_phone(): ""));
                etContactFax.setText((mContact.get_fax() != null ? mContact.get_fax(): ""));
                etContactEmail.setText((mContact.get_email() != null ? mContact.get_email(): ""));
                etContactDepartment.setText((mContact.get_department() != null ? mContact.get_department(): ""));
                etContactNote.setText((mContact.get_note() != null ? mContact.get_note(): ""));

                if( mContact.get_contactFunction() != null ){
                    String compareValue = mContact.get_contactFunction();
                    // getPosition compares the stored text with the labels in spinnerFunctionArray
                    // using equals.
                    int spinnerPosition = functionAdapter.getPosition(compareValue);
                    spnContactFunction.setSelection(spinnerPosition);
                }
            }
        }

        private void refreshContactAdapter(){
        }

        /**
         * Replaces mContact with the database copy, then fills the form from it.
         */
        private void getContactDetails()
        {
            mContact = mDbCommCC.getContactDetails(mContact);
            refreshContactDetails();
        }

        /**
         * A null list becomes empty. The list is also stored on mContact, and each call builds a
         * new adapter with selection-for-edit set to false.
         */
        private void refreshContactDetailsList( ArrayList<CustomerContactInfo> contactDetailList ){
            if( contactDetailList == null ){
                contactDetailList = new ArrayList<CustomerContactInfo>();
            }

            mContact.set_contactInfoList(contactDetailList);
            listAdapter = new ContactDetailArrayAdapter( getActivity(), contactDetailList, fragment, false);
            lvContactDetailList.setAdapter(listAdapter);
        }


        /**
         * Returns the trimmed text, or null when the field or its text is null, empty or
         * whitespace only. Example: "  Ana  " gives "Ana", and "   " gives null.
         */
        private String getTextFromEditText( EditText editText ){
            if( editText != null && editText.getText() != null ){
                if( !editText.getText().toString().trim().isEmpty()){
                    return editText.getText().toString().trim();
                }
            }
            return null;
        }

    } //END OF PLACEHOLDER FRAGMENT


    /**
     * Pairs a numeric info-type code with its display label for the add/edit spinner.
     */
    public static class ContactDetailInfoType{
        private int _infoType;
        private String _infoTypeString;

        public ContactDetailInfoType(){};
        public ContactDetailInfoType( int _infoType, String _infoTypeString ){
            this._infoType = _infoType;
            this._infoTypeString = _infoTypeString;
        }

        public int get_infoType() {
            return _infoType;
        }

        public void set_infoType(int _infoType) {
            this._infoType = _infoType;
        }

        public String get_infoTypeString() {
            return _infoTypeString;
        }

        public void set_infoTypeString(String _infoTypeString) {
            this._infoTypeString = _infoTypeString;
        }

        /**
         * ArrayAdapter displays items through toString, so the spinner shows the label and not the
         * code.
         */
        @Override
        public String toString(){
            return _infoTypeString;
        }
    }


    /**
     * Stored as the row view's tag, so a recycled row gets its child views back without calling
     * findViewById again.
     */
    private static class ContactDetailViewHolder {
        private TextView tvInfoType;
        private TextView tvPositionColor;
        private TextView tvInfoValue;
        private LinearLayout llRowContainer;

        public ContactDetailViewHolder(){
        }

        public TextView getTvInfoType() {
            return tvInfoType;
        }

        public void setTvInfoType(TextView tvInfoType) {
            this.tvInfoType = tvInfoType;
        }

        public TextView getTvInfoValue() {
            return tvInfoValue;
        }

        public void setTvInfoValue(TextView tvInfoValue) {
            this.tvInfoValue = tvInfoValue;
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
     * Renders contact-info entries as rows with a type label and, when the layout has one, a
     * colored strip. Tapping a row sends its entry to the fragment's add/edit dialog.
     */
    private static class ContactDetailArrayAdapter extends ArrayAdapter<CustomerContactInfo> implements Filterable {

        private List<CustomerContactInfo> originalList;
        private List<CustomerContactInfo> filteredList = new ArrayList<CustomerContactInfo>();
        private PlaceholderFragment fragment;
        private LayoutInflater inflater;
        private Filter filter;
        private Activity activity;
        private Boolean cancelUpdateOnFill = false;
        private boolean isSelectingPosForEdit = false;

        public ContactDetailArrayAdapter(Activity myActivity, List<CustomerContactInfo> contactDetailList, PlaceholderFragment myFragment, boolean _isSelectingPosForEdit) {
            // super receives its own copy of the list, so later changes to contactDetailList do
            // not show until a new adapter is built, which refreshContactDetailsList does on each
            // call.
            super(myActivity, R.layout.lv_customer_contact_additional_info_list, R.id.lv_customer_contact_additional_info_tv_info_type, new ArrayList<CustomerContactInfo>(contactDetailList));
            inflater = LayoutInflater.from(myActivity);
            activity = myActivity;
            fragment = myFragment;
            // When true, long clicks on a row are consumed; refreshContactDetailsList always
            // passes false.
            isSelectingPosForEdit = _isSelectingPosForEdit;

            //keep a copy of the original list
            originalList = new ArrayList<CustomerContactInfo>(contactDetailList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CustomerContactInfo currCustomerContact = getItem(position);
            // Set to true while a row is being bound and reset to false at the end of getView.
            cancelUpdateOnFill = true;
            TextView tvInfoType;
            TextView tvInfoValue;
            LinearLayout llRowContainer;
            TextView tvPositionColor = null;

            // Listeners are attached only when a row is first inflated. They read the entry from
            // the row's tag at click time, so they still act on the right entry after the row is
            // recycled for another position.
            if( convertView == null ){
                convertView = inflater.inflate(R.layout.lv_customer_contact_additional_info_list, parent, false);

                tvInfoType = (TextView)convertView.findViewById(R.id.lv_customer_contact_additional_info_tv_info_type);
                tvInfoValue = (TextView)convertView.findViewById(R.id.lv_customer_contact_additional_info_tv_info_detail);
                llRowContainer = (LinearLayout)convertView.findViewById(R.id.lv_customer_contact_list_additional_info_ll_rowcontainer);
                tvPositionColor = (TextView)convertView.findViewById(R.id.tv_color_info_type);


                ContactDetailViewHolder contDetailVH = new ContactDetailViewHolder();

                contDetailVH.setTvInfoType(tvInfoType);
                contDetailVH.setTvInfoValue(tvInfoValue);
                contDetailVH.setLlRowContainer(llRowContainer);
                contDetailVH.setTvPositionColor(tvPositionColor);
                convertView.setTag(contDetailVH);

                llRowContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false lets the long click pass on unhandled; it is consumed
                        // only in selection-for-edit mode.
                        if( isSelectingPosForEdit == true ){
                            return true;
                        }
                        return false;
                    }
                });

                llRowContainer.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       LinearLayout rl = (LinearLayout)view;
                       // This tag is reset on every bind, so it holds the entry currently shown in
                       // this row.
                       CustomerContactInfo customerContactInfo = (CustomerContactInfo)rl.getTag();
                       fragment.showAddOrEditContactDetailDialog(customerContactInfo);
                   }
                });

            } else {
                // A recycled row reuses the views cached in its holder.
                ContactDetailViewHolder viewHolder = (ContactDetailViewHolder) convertView.getTag();

                tvInfoType = viewHolder.getTvInfoType();
                tvInfoValue = viewHolder.getTvInfoValue();
                llRowContainer = viewHolder.getLlRowContainer();
                tvPositionColor = viewHolder.getTvPositionColor();
            }

            // show the raw type first; replaced by a readable label below for known types
            tvInfoType.setText(String.valueOf(currCustomerContact.get_infoType()));
            // The info value is shown as stored, with no formatting.
            tvInfoValue.setText(currCustomerContact.get_infoValue());

            // The strip view is optional in the row layout; without it only the label is replaced.
            // A type outside 1 to 6, such as 7, keeps the numeric text "7".
            if( tvPositionColor != null ){

                if( currCustomerContact.get_infoType() == 5 ){
                    tvInfoType.setText(activity.getString(R.string.fragment_customer_contact_details_function));
                    tvPositionColor.setBackgroundColor(Color.parseColor("#006D85"));
                } else if (currCustomerContact.get_infoType() == 4 ){
                    tvInfoType.setText(activity.getString(R.string.fragment_customer_contact_details_title));
                    tvPositionColor.setBackgroundColor(Color.parseColor("#137D00"));
                } else if ( currCustomerContact.get_infoType() == 1 ) {
                    tvInfoType.setText(activity.getString(R.string.fragment_customer_contact_details_phone));
                    tvPositionColor.setBackgroundColor(Color.parseColor("#A60000"));
                } else if ( currCustomerContact.get_infoType() == 2 ){
                    tvInfoType.setText(activity.getString(R.string.fragment_customer_contact_details_fax));
                    tvPositionColor.setBackgroundColor(Color.parseColor("#1592e6"));
                } else if ( currCustomerContact.get_infoType() == 3 ){
                    tvInfoType.setText(activity.getString(R.string.fragment_customer_contact_details_email));
                    tvPositionColor.setBackgroundColor(Color.parseColor("#E5335C"));
                } else if ( currCustomerContact.get_infoType() == 6 ){
                    tvInfoType.setText(activity.getString(R.string.fragment_customer_contact_details_note));
                    tvPositionColor.setBackgroundColor(Color.parseColor("#118800"));
                }
            }else {
                if( currCustomerContact.get_infoType() == 5 ){
                    tvInfoType.setText(activity.getString(R.string.fragment_customer_contact_details_function));
                } else if (currCustomerContact.get_infoType() == 4 ){
                    tvInfoType.setText(activity.getString(R.string.fragment_customer_contact_details_title));
                } else if ( currCustomerContact.get_infoType() == 1 ) {
                    tvInfoType.setText(activity.getString(R.string.fragment_customer_contact_details_phone));
                } else if ( currCustomerContact.get_infoType() == 2 ){
                    tvInfoType.setText(activity.getString(R.string.fragment_customer_contact_details_fax));
                } else if ( currCustomerContact.get_infoType() == 3 ){
                    tvInfoType.setText(activity.getString(R.string.fragment_customer_contact_details_email));
                } else if ( currCustomerContact.get_infoType() == 6 ){
                    tvInfoType.setText(activity.getString(R.string.fragment_customer_contact_details_note));
                }
            }

            // Rebound on every call so the click listener always reads the entry for this
            // position.
            llRowContainer.setTag(currCustomerContact);     // pri kliku
            cancelUpdateOnFill = false;
            return convertView;
        }
    }



}
