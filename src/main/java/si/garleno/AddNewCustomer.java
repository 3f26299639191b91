/*
 * A form fragment that adds a customer for the firm in the passed DocInfo. Submitting a VAT number
 * in the search view starts a background lookup through CheckVatService, and a hit fills the tax
 * number, code, name and address fields. Add then validates the two mandatory fields and checks
 * the database for a customer with the same code or tax number, either inserting a new one or
 * reusing an existing code, and reports the code to the host. DocInfo is read in onCreate, the
 * database helper is created in onActivityCreated, and the host must implement
 * OnFragmentInteractionListener.
 */
package si.garleno;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import si.garleno.database.CheckVatService;
import si.garleno.database.DbComm;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.supportclasses.IFC;

public class AddNewCustomer extends Fragment {

    SearchView svSearch;
    ProgressBar pbStatus;
    TextInputLayout tilTaxNumber;
    TextInputLayout tilCode;
    TextInputLayout tilName;
    TextInputLayout tilAddress;
    Button btnAddCustomer;
    DocInfo docInfo;
    DbComm db;

    OnFragmentInteractionListener mListener;

    public static AddNewCustomer newInstance(DocInfo docInfo) {
        AddNewCustomer fragment = new AddNewCustomer();
        Bundle args = new Bundle();
        args.putSerializable("DOCINFO", docInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            docInfo = (DocInfo) extras.getSerializable("DOCINFO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_new_customer, container, false);
        svSearch = v.findViewById(R.id.add_new_customer_sv_search);
        pbStatus = v.findViewById(R.id.add_new_customer_pb_status);
        tilTaxNumber = v.findViewById(R.id.add_new_customer_til_tax_number);
        tilCode = v.findViewById(R.id.add_new_customer_til_code);
        tilName = v.findViewById(R.id.add_new_customer_til_name);
        tilAddress = v.findViewById(R.id.add_new_customer_til_address);
        btnAddCustomer = v.findViewById(R.id.add_new_customer_btn_add_customer);

        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the SearchView's default submit handling in place after
                // the lookup starts.
                AddNewCustomer.this.onSearchCustomerClicked();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        btnAddCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddCustomerClicked();
            }
        });


        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        db = new DbComm(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onSearchCustomerClicked() {
        // The query is copied into the tax-number field before the lookup, so the number stays in
        // the form even when nothing is found.
        svSearch.clearFocus();
        String vatNumber = svSearch.getQuery().toString();
        if (tilTaxNumber.getEditText() != null) {
            tilTaxNumber.getEditText().setText(vatNumber);
        }

        onSearchCustomerOnline(vatNumber);
    }

    public void onAddCustomerClicked() {
        // Code and tax number are trimmed before saving. A blank name falls back to the code, and
        // the address is set only when it is not blank.
        if (isDataValid() && mListener != null) {
            Customer customer = new Customer();
            customer.set_code(tilCode.getEditText().getText().toString().trim());
            customer.set_firm(docInfo.get_firm());
            customer.set_type(IFC.TYPES.INFRASTRUCTURE.CUSTOMER);
            customer.set_taxNumber(tilTaxNumber.getEditText().getText().toString().trim());
            if (tilName.getEditText().getText().toString().trim().isEmpty()) {
                customer.set_name_full(customer.get_code());
            } else {
                customer.set_name_full(tilName.getEditText().getText().toString().trim());
            }
            if (!tilAddress.getEditText().getText().toString().trim().isEmpty())
                customer.set_address(tilAddress.getEditText().getText().toString().trim());

            String existsCode = db.customerExistsByCodeOrTaxNumber(customer);
            // null: customer does not exist and is added
            // empty: customer is not added
            // otherwise: code of an existing customer that is used
            if (existsCode == null) {
                // The host hears of the new code only if the insert succeeds.
                if (db.insertCustomer(customer)) {
                    mListener.onCustomerAdded(customer.get_code());
                }
            } else if (!existsCode.isEmpty()) {
                mListener.onCustomerAdded(existsCode);
            }
        }
    }

    /**
     * Both checks always run, without short-circuiting, so each empty field shows its own error at
     * once.
     */
    private boolean isDataValid() {
        boolean valid = true;

        if (setTilBlankError(tilTaxNumber)) valid = false;
        if (setTilBlankError(tilCode)) valid = false;
        return valid;
    }

    // VERIFY raw data of a control, set error message if needed
    private boolean setTilBlankError(TextInputLayout control) {
        // A missing EditText counts as blank. The text is checked trimmed, so a space-only entry
        // counts as blank.
        if (control.getEditText() != null) {
            if (control.getEditText().getText().toString().trim().isEmpty()) {
                control.setError(getString(R.string.add_new_customer_mandatory_message));
                control.setErrorEnabled(true);
                return true;
            } else {
                // Filling a field clears the error shown for it by an earlier check.
                control.setErrorEnabled(false);
                return false;
            }
        }
        return true;
    }

    private boolean isVatValid(String vatNumber) {
        boolean result = false;
        if (vatNumber != null && !vatNumber.isEmpty()) {
            String vat = vatNumber.toUpperCase().replace("SI".toUpperCase(), "");
            int[] ponders = {8, 7, 6, 5, 4, 3, 2};
            int sum = 0;
            if (vat.length() != 8) return false;

            for (int i = 0; i < (vat.length() - 1); i++) {
                if (Character.isDigit(vat.charAt(i))) {
                    sum += Character.getNumericValue(vat.charAt(i)) * ponders[i];
                } else return false;
            }
            int ostanek = sum % 11;
            int kontrolna = 11 - ostanek;
            if (ostanek == 1)
                kontrolna = 0;
            else if (ostanek == 0)
                return false;

            return kontrolna == Character.getNumericValue(vat.charAt(7)) ? true : result;
        } else return false;
    }

    /**
     * The progress bar's visibility serves as the busy flag, so a submit while a lookup is running
     * is ignored. The lookup always uses the "SI" country prefix with the entered number.
     */
    public void onSearchCustomerOnline(String vatNumber) {
        if (!pbStatus.isShown()) {
            pbStatus.setVisibility(View.VISIBLE);
            AsyncSearchCustomer async = new AsyncSearchCustomer(getActivity());
            async.execute("SI", vatNumber);
        }
    }

    /**
     * A null result opens a not-found dialog. A hit overwrites all four fields, turning null
     * values into empty strings, and then reruns validation only to refresh the error markers; its
     * result is ignored.
     */
    private void onSearchCustomerOnlineFound(Customer customer) {
        if (customer == null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.add_new_customer_search_customer_not_found_title)
                    .setMessage(String.format(getString(R.string.add_new_customer_search_customer_not_found_message)))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else {
            tilTaxNumber.getEditText().setText(customer.get_taxNumber() != null ? customer.get_taxNumber() : "");
            tilCode.getEditText().setText(customer.get_code() != null ? customer.get_code() : "");
            tilName.getEditText().setText(customer.get_name_full() != null ? customer.get_name_full() : "");
            tilAddress.getEditText().setText(customer.get_address() != null ? customer.get_address() : "");
            isDataValid();
        }
    }

    /**
     * As an inner class, the task reaches the fragment to check whether it is still added and to
     * update its views.
     */
    public class AsyncSearchCustomer extends AsyncTask<String, Integer, Customer> {
        Context _context;

        public AsyncSearchCustomer(Context activity) {
            _context = activity;
        }

        protected Customer doInBackground(String... params) {
            // params[0] country prefix
            // params[1] vat number
            if (AddNewCustomer.this.isAdded() && params != null && params.length == 2) {
                CheckVatService vatService = new CheckVatService();
                return vatService.getCustomer(params[0], params[1]);
            } else
                return null;
        }

        protected void onPostExecute(Customer customer) {
            super.onPostExecute(customer);
            //activity may have ended before
            if (AddNewCustomer.this.isAdded()) AddNewCustomer.this.onSearchCustomerOnlineFound(customer);
            // The bar is hidden in every case, which re-enables the next search.
            pbStatus.setVisibility(View.GONE);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives either the newly inserted customer's code or the code of the existing customer
         * that matched.
         */
        void onCustomerAdded(String code);
    }
}
