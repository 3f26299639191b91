/*
 * Lets the user pick a customer from a searchable list and, in selection mode, hands it back to
 * the calling activity as the "CUSTOMER" extra of a RESULT_OK result. The activity hosts
 * PlaceholderFragment under the tag "SEARCH_CUSTOMER" and swaps in an AddNewCustomer fragment from
 * the add menu item. The fragment reports title and menu-visibility changes through listener
 * objects it takes from the activity in onAttach. The fragment reads intent extras, builds a
 * MyFilter from the search box, the route radio button and shared preferences, and fills the list
 * with AsynLoadCustomers. A tap on a row runs document-type rules, an offline or online credit
 * blockade check and an optional overdue-payment check before finishing; a blocked customer can
 * still be passed through a password dialog.
 */
package si.garleno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.multidex.MultiDex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import si.garleno.asynctask.AsynLoadCustomers;
import si.garleno.database.DbComm;
import si.garleno.database.WebService;
import si.garleno.domain.BlockadeInfo;
import si.garleno.domain.CreditPolicyInfo;
import si.garleno.domain.Customer;
import si.garleno.domain.CustomerOpenItems;
import si.garleno.domain.DocInfo;
import si.garleno.domain.MyFilter;
import si.garleno.domain.User;
import si.garleno.supportclasses.AsyncGetCustomerOpenItems;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * Implements AddNewCustomer.OnFragmentInteractionListener so that the add-customer fragment can
 * report its result back through onCustomerAdded.
 */
public class SearchCustomer extends AppCompatActivity implements AddNewCustomer.OnFragmentInteractionListener{

    public List<String> payerList = new ArrayList<String>();
    /**
     * Set in onCreate to the latest SearchCustomer instance; the row adapter, the filter input,
     * the shared-preferences lookup and the overdue-debt alert all use it as their context.
     */
    static Activity activity;
    /**
     * Held statically so btnScFilterCustomerOnClick can tell whether a filter input is already
     * showing and does not open a second one.
     */
    static SearchCustomerFilterInput searchCustomerFilterInput;

    /**
     * Callback the fragment uses to change the custom toolbar title; the instance is built in
     * onCreate and handed out by getTitleChangeListener.
     */
    public interface TitleChangeListener {
        void onTitleChange(String title);
    }
    /**
     * Callback that only records the wanted visibility of the add-customer menu item; the value
     * takes effect when onCreateOptionsMenu next runs.
     */
    public interface CustomerAddMenuItemVisibilityListener {
        void onCustomerAddMenuItemVisibilityChange(boolean visibility);
    }

    private TitleChangeListener titleChangeListener;
    private CustomerAddMenuItemVisibilityListener customerAddMenuItemVisibilityListener;

    private MenuItem customerAddMenuItem;
    /**
     * Defaults to true, so the add item is shown unless the fragment asks to hide it, as it does
     * in department-only mode.
     */
    private boolean customerAddMenuItemVisibility = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the context returned by CommonFunctions.wrapContextWithLanguage to super, so
        // resources resolved through this activity come from that wrapped context.
        Context newContext = CommonFunctions.wrapContextWithLanguage(newBase);
        // Installs multidex support before the base context is attached, so classes in secondary
        // dex files can be loaded.
        MultiDex.install(this);
        super.attachBaseContext(newContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_customer);

        // GarlenoToolbar.setTitle takes the separate title TextView, so titles go into the custom
        // layout and not into the action bar's own title.
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The same menu is inflated again in onCreateOptionsMenu, and that is where
            // customerAddMenuItem is looked up and its visibility applied.
            toolbar.inflateMenu(R.menu.search_customer);
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_search_customer));
            //Set false because we use custom title layout
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Both listeners close over this activity's toolbar and fields; the fragment fetches them
        // in onAttach, and its updateTitle and hideCustomerAddMenuItem check them for null before
        // calling.
        titleChangeListener = new TitleChangeListener() {
            @Override
            public void onTitleChange(String title) {
                toolbar.setTitle(toolbarTitle, title);
            }
        };
        customerAddMenuItemVisibilityListener = new CustomerAddMenuItemVisibilityListener() {
            @Override
            public void onCustomerAddMenuItemVisibilityChange(boolean visibility) {
                // Only stores the flag and does not touch the item, so the change shows when the
                // options menu is next created.
                customerAddMenuItemVisibility = visibility;
            }
        };

        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing one under the same tag, and adding here would create a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "SEARCH_CUSTOMER")
                    .commit();
        }

        // Overwritten each time an instance is created, so the static field always points at the
        // most recently created SearchCustomer.
        activity = this;
    }

    public TitleChangeListener getTitleChangeListener () {
        return this.titleChangeListener;
    }

    public CustomerAddMenuItemVisibilityListener getMenuItemVisibilityListener () {
        return this.customerAddMenuItemVisibilityListener;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_customer, menu);
        customerAddMenuItem = menu.findItem(R.id.action_customer_add);
        // Applies the visibility flag recorded through the fragment's listener; with the default
        // of true the add item is shown.
        customerAddMenuItem.setVisible(customerAddMenuItemVisibility);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow acts like the back button, which also pops the add-customer
        // fragment off the back stack when that fragment is shown.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Replaces the search fragment with AddNewCustomer, passing the search fragment's docInfo;
        // the lookup by the ADD_NEW_CUSTOMER tag keeps repeated taps from stacking a second add
        // screen.
        if (id == R.id.action_customer_add) {
            PlaceholderFragment mainFragment = (PlaceholderFragment) getSupportFragmentManager()
                    .findFragmentByTag("SEARCH_CUSTOMER");
            if (mainFragment != null) {
                AddNewCustomer addNewCustomerFragment = (AddNewCustomer) getSupportFragmentManager()
                        .findFragmentByTag("ADD_NEW_CUSTOMER");
                if (addNewCustomerFragment == null) {
                    AddNewCustomer addNewFragment = AddNewCustomer.newInstance(mainFragment.docInfo);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, addNewFragment, "ADD_NEW_CUSTOMER");
                    // Putting the transaction on the back stack lets the back button and
                    // onCustomerAdded return to the search fragment by popping it.
                    transaction.addToBackStack(null);

                    transaction.commit();
                }
            }
        }

        // The add branch also falls through to super here, because it does not return true itself.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCustomerAdded(String customerCode) {
        // Pops the add-customer transaction first, so the search fragment is shown again and goes
        // through onResume.
        getSupportFragmentManager().popBackStack();

        if (customerCode != null) {
            PlaceholderFragment mainFragment = (PlaceholderFragment) getSupportFragmentManager()
                    .findFragmentByTag("SEARCH_CUSTOMER");
            if (mainFragment != null) {
                // The code is not applied here; the fragment's onResume copies it into the search
                // box, and the text watcher then runs a new search for it.
                mainFragment.addedCustomerCode = customerCode;
            }
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Obtained from the host activity in onAttach and used by updateTitle to change the
         * toolbar title.
         */
        private SearchCustomer.TitleChangeListener titleChangeListener;
        private CustomerAddMenuItemVisibilityListener customerAddMenuItemVisibilityListener;

        public interface TitleChangeListener {
            void onTitleChange(String title);
        }

        /**
         * Caches one row's views in the row's tag, so recycled rows skip the findViewById lookups
         * in getView.
         */
        private static class CustomerViewHolder {
            private TextView tvScCode;
            private TextView tvScNameFull;
            private TextView tvScAddress;
            private TextView tvScCity;
            private TextView tvScSalesClerkId;
            private LinearLayout llSearchCustomer;

            public CustomerViewHolder() {
            }

            public CustomerViewHolder(TextView tvScCode, TextView tvScNameFull, TextView tvScAddress,
                                      TextView tvScCity, TextView tvScSalesClerkId,
                                      LinearLayout llSearchCustomer) {
                this.tvScCode = tvScCode;
                this.tvScNameFull = tvScNameFull;
                this.tvScAddress = tvScAddress;
                this.tvScCity = tvScCity;
                this.tvScSalesClerkId = tvScSalesClerkId;
                this.llSearchCustomer = llSearchCustomer;
            }

            public TextView getTvScCode() {
                return tvScCode;
            }

            public void setTvScCode(TextView tvScCode) {
                this.tvScCode = tvScCode;
            }

            public TextView getTvScNameFull() {
                return tvScNameFull;
            }

            public void setTvScNameFull(TextView tvScNameFull) {
                this.tvScNameFull = tvScNameFull;
            }

            public TextView getTvScAddress() {
                return tvScAddress;
            }

            public void setTvScAddress(TextView tvScAddress) {
                this.tvScAddress = tvScAddress;
            }

            public TextView getTvScCity() {
                return tvScCity;
            }

            public void setTvScCity(TextView tvScCity) {
                this.tvScCity = tvScCity;
            }

            public TextView getTvScSalesClerkId() {
                return tvScSalesClerkId;
            }

            public void setTvScSalesClerkId(TextView tvScSalesClerkId) {
                this.tvScSalesClerkId = tvScSalesClerkId;
            }

            public LinearLayout getLlSearchCustomer() {
                return llSearchCustomer;
            }

            public void setLlSearchCustomer(LinearLayout llSearchCustomer) {
                this.llSearchCustomer = llSearchCustomer;
            }
        }

        /**
         * Binds Customer objects to lv_search_customer rows, greys visited customers, highlights
         * customers with no distinct upper link and shows the sales clerk line when a clerk is
         * set.
         */
        private static class CustomerArrayAdapter extends ArrayAdapter<Customer>{
            private LayoutInflater inflater;
            /**
             * -1 marks a colour that is not yet captured; the first inflated row stores its theme
             * text colours here so unvisited rows can be restored after a recycled row was greyed.
             */
            private int _defaultCodeColor = -1;
            private int _defaultNameFullColor = -1;

            public CustomerArrayAdapter(Context context, List<Customer> stockList) {
                // R.id.tvScCode is the TextView the base ArrayAdapter would fill, but getView is
                // overridden and fills every field itself.
                super(context, R.layout.lv_search_customer, R.id.tvScCode, stockList);
                inflater = LayoutInflater.from(context);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent){

                Customer customer = getItem(position);

                TextView tvScCode;
                TextView tvScNameFull;
                TextView tvScAddress;
                TextView tvScCity;
                TextView tvScSalesClerkId;
                LinearLayout llSearchCustomer;

                //Convertview is null when list item is not on visible part of listview
                if(convertView == null){
                    // Inflated with attachToRoot false because the ListView adds the returned row
                    // to itself.
                    convertView = inflater.inflate(R.layout.lv_search_customer, parent, false);

                    tvScCode = (TextView) convertView.findViewById(R.id.tvScCode);
                    tvScNameFull = (TextView) convertView.findViewById(R.id.tvScNameFull);
                    tvScAddress = (TextView) convertView.findViewById(R.id.tvScAddress);
                    tvScCity = (TextView) convertView.findViewById(R.id.tvScCity);
                    tvScSalesClerkId = (TextView) convertView.findViewById(R.id.tvScSalesClerkId);
                    llSearchCustomer = (LinearLayout) convertView.findViewById(R.id.llSearchCustomer);
                    CustomerViewHolder customerVH = new CustomerViewHolder();
                    customerVH.setTvScCode(tvScCode);
                    customerVH.setTvScNameFull(tvScNameFull);
                    customerVH.setTvScAddress(tvScAddress);
                    customerVH.setTvScCity(tvScCity);
                    customerVH.setTvScSalesClerkId(tvScSalesClerkId);
                    customerVH.setLlSearchCustomer(llSearchCustomer);
                    convertView.setTag(customerVH);

                    // Captured once, from the first new row, before any grey is applied to it, so
                    // the stored value is the layout's own colour.
                    if (_defaultCodeColor == -1)
                        _defaultCodeColor = tvScCode.getCurrentTextColor();

                    if (_defaultNameFullColor == -1)
                        _defaultNameFullColor = tvScNameFull.getCurrentTextColor();
                }
                //If convertview is not null show convertview as listview item - row
                else{
                    // A recycled row already carries the holder that was set when it was first
                    // inflated.
                    CustomerViewHolder viewHolder = (CustomerViewHolder) convertView.getTag();
                    tvScCode = viewHolder.getTvScCode();
                    tvScNameFull = viewHolder.getTvScNameFull();
                    tvScAddress = viewHolder.getTvScAddress();
                    tvScCity = viewHolder.getTvScCity();
                    tvScSalesClerkId = viewHolder.getTvScSalesClerkId();
                    llSearchCustomer = viewHolder.getLlSearchCustomer();
                }

                //If customer is visited change textview state to "gray"
                if (customer.is_visited()) {
                    tvScCode.setTextColor(Color.GRAY);
                    tvScNameFull.setTextColor(Color.GRAY);
                    tvScAddress.setTextColor(Color.GRAY);
                    tvScCity.setTextColor(Color.GRAY);
                    tvScSalesClerkId.setTextColor(Color.GRAY);
                } else {
                    // The defaults have to be restored in this branch because a recycled row may
                    // still carry the grey set for an earlier visited customer.
                    tvScCode.setTextColor(_defaultCodeColor);
                    tvScNameFull.setTextColor(_defaultNameFullColor);
                    // Address, city and clerk lines reuse the name's captured default colour
                    // rather than capturing a colour of their own.
                    tvScAddress.setTextColor(_defaultNameFullColor);
                    tvScCity.setTextColor(_defaultNameFullColor);
                    tvScSalesClerkId.setTextColor(_defaultNameFullColor);
                }

                // Mark customer
                if (customer.get_linkToUpper() == null || customer.get_linkToUpper().equals(customer.get_code())) {
                    // Reached when the customer has no upper link or links to its own code; the
                    // else branch sets a transparent background so a recycled row loses an earlier
                    // highlight.
                    llSearchCustomer.setBackgroundColor(Color.parseColor("#99FF99"));
                } else {
                    llSearchCustomer.setBackgroundColor(Color.TRANSPARENT);
                }

                //initialize wiews with data
                tvScCode.setText(customer.get_code());
                tvScNameFull.setText(customer.get_name_full());
                tvScAddress.setText(customer.get_address());
                tvScCity.setText(customer.get_city());
                // The clerk line is shown only when a clerk id is present, yet it displays the
                // clerk's name; GONE removes the line from the layout so rows without a clerk get
                // shorter.
                if (customer.get_salesClerkId() != null && !customer.get_salesClerkId().isEmpty()) {
                    // Takes the format string from the static activity, so it relies on
                    // SearchCustomer.onCreate having run first.
                    tvScSalesClerkId.setText(String.format(activity.getString(R.string.customer_sales_clerk), customer.get_salesClerkName()));
                    tvScSalesClerkId.setVisibility(View.VISIBLE);
                } else {
                    tvScSalesClerkId.setVisibility(View.GONE);
                }

                //return view because opened/showed list item is view
                return  convertView;
            }
        }

        //global variables

        private DbComm db;

        private ListView lvScCustomerMain;
        private ImageButton btnScSearchCustomer;
        private ImageButton btnScFilterCustomer;
        private EditText etScSearchCustomer;
        private RadioButton rbScViewCustomerByRoutes;
        private TextView tvScResultCounter, tvScRoute;
        private RelativeLayout rlRoute;
        /**
         * Filled from intent extras in onCreateView, falling back to ALL and YES when the extras
         * are missing.
         */
        private IFC.CUSTOMER_FILTER_OPTION _filterOption;
        private IFC.CUSTOMER_FILTER_OPTION_IS_ROUTE_ENABLED _filterIsRouteEnabled;
        private ArrayAdapter<Customer> listAdapter;
        /**
         * Reset to true on each row tap and cleared by the document-type rules;
         * AsyncGetCreditPolicyInfo reads it later, which ties the online check's result to the tap
         * that started it.
         */
        private boolean docAllowedForCustomer = true;
        private DocInfo docInfo;
        private User _user;
        private boolean _viewOnlyCustomerInfo = false;
        private boolean _showOnlyDepartments = false;
        /**
         * Set by the activity's onCustomerAdded and consumed once in onResume.
         */
        private String addedCustomerCode;

        public List<Customer> sVisitedCustomerOnRoute = null;
        private ProgressBar pbCustomerLoading;
        private List<Customer> customerList;
/**
 * Replaced on every keystroke, because a cancelled Timer cannot schedule new tasks; onDestroyView
 * cancels the current one.
 */
private Timer customerSearchTimer = new Timer();
/**
 * Example: typing "a" then "b" quickly cancels the search scheduled for "a", so a single search
 * runs about one second after "b".
 */
private final long customerSearchDelay = 1000; // milliseconds after the user stops typing

        public PlaceholderFragment() {
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Both listeners come from the host, so any other host makes the fragment fail at
            // attach time instead of later.
            if(context instanceof SearchCustomer){
                titleChangeListener = ((SearchCustomer) context).getTitleChangeListener();
                customerAddMenuItemVisibilityListener = ((SearchCustomer) context).getMenuItemVisibilityListener();
            } else {
                throw new RuntimeException("Parent activity must be SearchCustomer");
            }
        }

        /**
         * Does nothing when no listener was obtained, so the title simply stays as it was.
         */
        public void updateTitle(String title) {
            if (titleChangeListener != null)
                titleChangeListener.onTitleChange(title);
        }

        public void hideCustomerAddMenuItem() {
            if (customerAddMenuItemVisibilityListener != null)
                customerAddMenuItemVisibilityListener.onCustomerAddMenuItemVisibilityChange(false);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_search_customer, container, false);

            Bundle extras;

            // The assignment inside the condition reads the host intent's extras once; without
            // extras the else branch sets defaults, and _showOnlyDepartments and
            // _viewOnlyCustomerInfo keep their field defaults of false.
            if (getActivity() != null && (extras = getActivity().getIntent().getExtras()) != null) {
                docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                // A missing SHOW_ONLY_DEPARTMENTS extra means false; the extra is read twice, once
                // to test it for null and once to unbox it.
                _showOnlyDepartments =
                        extras.getSerializable("SHOW_ONLY_DEPARTMENTS") != null ?
                                (boolean) extras.getSerializable("SHOW_ONLY_DEPARTMENTS") : false;

                if (extras.getSerializable("CUSTOMER_FILTER_OPTIONS") != null) {
                    _filterOption = (IFC.CUSTOMER_FILTER_OPTION) extras.getSerializable("CUSTOMER_FILTER_OPTIONS");
                } else {
                    _filterOption = IFC.CUSTOMER_FILTER_OPTION.ALL;
                }

                if (extras.getSerializable("CUSTOMER_FILTER_OPTIONS_IS_ROUTE_ENABLED") != null) {
                    _filterIsRouteEnabled = (IFC.CUSTOMER_FILTER_OPTION_IS_ROUTE_ENABLED) extras.getSerializable("CUSTOMER_FILTER_OPTIONS_IS_ROUTE_ENABLED");
                } else {
                    _filterIsRouteEnabled = IFC.CUSTOMER_FILTER_OPTION_IS_ROUTE_ENABLED.YES;
                }

                // getBoolean returns false when VIEW_ONLY_CUSTOMER_INFO is absent, so selection
                // mode is the default.
                _viewOnlyCustomerInfo = extras.getBoolean("VIEW_ONLY_CUSTOMER_INFO");

                if (extras.getSerializable("USER") != null) {
                    _user = (User) extras.getSerializable("USER");
                } else {
                    _user = null;
                }

                // Department mode retitles the toolbar and asks for the add item to be hidden; the
                // route bar is hidden later, in onActivityCreated.
                if (_showOnlyDepartments) {
                    updateTitle(getString(R.string.title_activity_search_department));
                    hideCustomerAddMenuItem();
                }
            } else {
                docInfo = null;
                _filterOption = IFC.CUSTOMER_FILTER_OPTION.ALL;
                _filterIsRouteEnabled = IFC.CUSTOMER_FILTER_OPTION_IS_ROUTE_ENABLED.YES;
                _user = null;
            }

            return rootView;
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);

            // Only looks up views here; the listeners and the first search are set up in
            // onActivityCreated, after onCreateView has read the extras.
            lvScCustomerMain = (ListView) v.findViewById(R.id.lvScCustomerMain);
            btnScSearchCustomer = (ImageButton) v.findViewById(R.id.btnScSearchCustomer);
            btnScFilterCustomer = (ImageButton) v.findViewById(R.id.btnScFilterCustomer);
            etScSearchCustomer = (EditText) v.findViewById(R.id.etScSearchCustomer);
            rlRoute = (RelativeLayout) v.findViewById(R.id.rlRoute);
            tvScResultCounter = (TextView) v.findViewById(R.id.twScResultCounter);
            rbScViewCustomerByRoutes = (RadioButton) v.findViewById(R.id.rbScViewCustomerByRoutes);
            tvScRoute = (TextView) v.findViewById(R.id.tvScRoute);
            pbCustomerLoading = (ProgressBar) v.findViewById(R.id.pbScProgressBar);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Kept for the checks in the row-tap handler; checkCreditInfo opens a DbComm of its
            // own.
            db = new DbComm(getActivity());

            MyFilter filter = new MyFilter();
            filter.set_customer_filter_option(_filterOption);

            // With routes enabled and a non-empty selected_route preference, the route is shown,
            // the radio button is checked and a search runs; otherwise the button is made
            // unclickable so route mode cannot be switched on.
            if (_filterIsRouteEnabled == IFC.CUSTOMER_FILTER_OPTION_IS_ROUTE_ENABLED.YES) {
                //load route
                if (new CommonFunctions().PreferencesGetString(getActivity(), "selected_route", "").isEmpty() == false) {
                    tvScRoute.setText(new CommonFunctions().PreferencesGetString(getActivity(), "selected_route", ""));
                    // The checked-change listener is attached further down in this method, so
                    // checking the button here does not start a search by itself; the explicit
                    // call below does.
                    rbScViewCustomerByRoutes.setChecked(true);

                    btnScSearchCustomerOnClick();
                } else {
                    tvScRoute.setText(getString(R.string.search_customer_no_route_selected));
                    rbScViewCustomerByRoutes.setClickable(false);
                }
            } else {
                tvScRoute.setText(getString(R.string.search_customer_no_route_selected));
                rbScViewCustomerByRoutes.setClickable(false);
            }

            if (customerList == null) {
                filter.set_customer_filter_option(_filterOption);
                // Runs a load using the filter option, the search box text and the current route
                // state.
                btnScSearchCustomerOnClick();
            }

            // Chooses among rejecting the document type, waiting for the online credit check, an
            // optional overdue-payment check, the blocked-customer paths, or, in view-only mode,
            // opening CustomerDetails.
            lvScCustomerMain.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {

                    final Customer customer = (Customer) lvScCustomerMain.getItemAtPosition(myItemInt);
                    // Reset for each tap, so a rejection for an earlier customer does not carry
                    // over to this one.
                    docAllowedForCustomer = true;

                    if (customer != null) {
                        if (!_viewOnlyCustomerInfo) {
                            if (docInfo != null) {
                                if(docInfo.get_docType() == IFC.TYPES.DOC_TYPES.IZDAJA) { //Invoice

                                    // mustCreateCommonInvoice yields 1 or 0 for this customer and
                                    // document; an erpDocIdd of ZAGR with 1 rejects the document,
                                    // ZAGD with 0 rejects it, and any other id or value is
                                    // allowed.
                                    int commonInvoice = db.mustCreateCommonInvoice(customer, docInfo);

                                    if (docInfo.get_erpDocIdd() != null && docInfo.get_erpDocIdd().equals("ZAGR") && commonInvoice ==1) {
                                        //Ne sme se vstaviti izračun
                                        docAllowedForCustomer = false;
                                    } else {
                                        if (docInfo.get_erpDocIdd() != null && docInfo.get_erpDocIdd().equals("ZAGD") && commonInvoice ==0) {
                                            //Ne sme se vstaviti eblagajna
                                            docAllowedForCustomer = false;
                                        }
                                    }
                                }
                            }

                            // Runs even when the document type was rejected; with online checking
                            // on, this already starts AsyncGetCreditPolicyInfo, whose result
                            // handler does nothing further when docAllowedForCustomer is false.
                            BlockadeInfo blockadeInfo = checkCreditInfo(customer);

                            // Branch order matters: a rejected document type wins, then an online
                            // check defers the decision to the async task, then an offline result
                            // that is not blocked lets the customer through.
                            if (!docAllowedForCustomer) {
                                Toast.makeText(myView.getContext(), R.string.search_customer_this_doc_type_not_allowed, Toast.LENGTH_LONG).show();
                            } else if (docAllowedForCustomer && blockadeInfo.is_onlineCheck()) {
                                //Call method in AsyncGetCreditPolicyInfo OnPostExecute
                            } else if (!blockadeInfo.is_blocked()) {

                                // A setting value of 1 turns on the open-items lookup before
                                // returning; any other value returns the customer at once.
                                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_WARNING_WHEN_CUSTOMER_IS_LATE_FOR_PAYMENT, docInfo).getIValue() == 1) {

                                    // The lambda runs with the web response when
                                    // AsyncGetCustomerOpenItems finishes, so on this path the
                                    // activity finishes only from inside it.
                                    AsyncGetCustomerOpenItems asyncGetCustomerOpenItems = new AsyncGetCustomerOpenItems(getContext(),
                                            customer.get_code(),
                                            docInfo.get_terminalIdx(),
                                            responseDocuments -> {
                                                if (!responseDocuments.is_error()) {

                                                    // Dates in the open-items JSON are parsed with the
                                                    // pattern yyyy-MM-dd'T'HH:mm:ss, that is, without a
                                                    // time zone or fraction of a second.
                                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                                                    Type collectionTypeHead = new TypeToken<List<CustomerOpenItems>>(){}.getType();
                                                    List<CustomerOpenItems> customerOpenItemsList = gson.fromJson(responseDocuments.get_response_string(), collectionTypeHead);

                                                    boolean customerHasOpenItems = false;

                                                    // An item counts as overdue only if its code is
                                                    // "[Debet BlagPrej]", its delay is above zero and
                                                    // its amount is non-null and not equal to "0"; the
                                                    // first such item ends the scan.
                                                    for (CustomerOpenItems openItem : customerOpenItemsList) {
                                                        if (openItem != null) {
                                                            if (openItem.get_code() != null && openItem.get_code().equals("[Debet BlagPrej]")) {
                                                                if (openItem.get_delay() > 0) {
                                                                    if (openItem.get_amount() != null && !openItem.get_amount().equals("0")) {
                                                                        customerHasOpenItems = true;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // With overdue items the user must confirm in a
                                                    // dialog; Yes returns the customer, and No leaves
                                                    // the list open so another customer can be picked.
                                                    if (customerHasOpenItems) {
                                                        //Show debt info
                                                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                                                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                                                        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_CUSTOMER_DEBT_AND_LIMIT_IF_BLOCK_ENABLED, docInfo).getIValue() == 1) {

                                                            String lateDebt = "0";

                                                            // The late debt comes from the first list entry
                                                            // only; ROUND_CEILING at two decimals rounds towards
                                                            // positive infinity, so 12.341 shows as 12.35, and a
                                                            // null value shows as "0".
                                                            if (customerOpenItemsList.get(0).get_lateDebt() != null) {
                                                                lateDebt = new BigDecimal(customerOpenItemsList.get(0).get_lateDebt()).setScale(2, BigDecimal.ROUND_CEILING).toString();
                                                            }

                                                            // The message is filled with the customer's current
                                                            // debt and the rounded late debt.
                                                            alert.setMessage(String.format(getString(R.string.warning_when_customer_owes_payment_with_debt), customer.get_currentDebt(), lateDebt));
                                                        } else {
                                                            alert.setMessage(getString(R.string.warning_when_customer_owes_payment));
                                                        }
                                                        alert.setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> {

                                                            // Returns the chosen customer to the caller in the
                                                            // CUSTOMER extra and closes this activity.
                                                            Intent resultIntent = new Intent();
                                                            resultIntent.putExtra("CUSTOMER", customer);
                                                            getActivity().setResult(RESULT_OK, resultIntent);
                                                            getActivity().finish();
                                                        });

                                                        alert.setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
                                                        });
                                                        alert.show();

                                                        return;
                                                    } else {
                                                        Intent resultIntent = new Intent();
                                                        resultIntent.putExtra("CUSTOMER", customer);
                                                        getActivity().setResult(RESULT_OK, resultIntent);
                                                        getActivity().finish();
                                                    }

                                                } else {
                                                    //ERROR
                                                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.ERROR);
                                                    // When the lookup fails the customer is not
                                                    // returned; the error dialog cannot be cancelled
                                                    // with the back button or by tapping outside, only
                                                    // with its OK button.
                                                    new AlertDialog.Builder(getActivity())
                                                            .setTitle(getString(R.string.error))
                                                            .setMessage(String.format(getString(R.string.document_open_items_retrieval_error), responseDocuments.get_error_message()))
                                                            .setNeutralButton(R.string.ok, null).setCancelable(false).show();
                                                }
                                            });

                                    asyncGetCustomerOpenItems.execute();
                                } else {
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("CUSTOMER", customer);
                                    getActivity().setResult(RESULT_OK, resultIntent);
                                    getActivity().finish();
                                }
                            } else if (docInfo.get_docType() != IFC.TYPES.DOC_TYPES.IZDAJA && docInfo.get_docType() != IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE && docInfo.get_docType() != IFC.TYPES.DOC_TYPES.NAROCILO && docInfo.get_docType() != IFC.TYPES.DOC_TYPES.NAROCILA_ATL && docInfo.get_docType() != IFC.TYPES.DOC_TYPES.MALOPRODAJA && docInfo.get_docType() != IFC.TYPES.DOC_TYPES.MEDSKLAD) {

                                if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.NAROCILA_ATL && db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRESENCE_ON_SHELF_CHECK, docInfo).getIValue() == 1) {
                                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);

                                    new AlertDialog.Builder(myView.getContext())
                                            .setTitle(getString(R.string.credit_policy_info_customer_blocked_order))
                                            .setMessage(MessageFormat.format(getString(R.string.credit_policy_info_customer_blocked_order_only_numerics), getString(R.string.ok)))
                                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    customer.set_blocked(true);

                                                    Intent resultIntent = new Intent();
                                                    resultIntent.putExtra("CUSTOMER", customer);
                                                    getActivity().setResult(RESULT_OK, resultIntent);
                                                    getActivity().finish();
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                                } else {
                                    // On this path a blocked customer is refused with a short
                                    // toast and has no way to continue.
                                    Toast.makeText(myView.getContext(), getString(R.string.credit_policy_info_customer_blocked_offline), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Reached for a blocked customer on one of the six document types
                                // listed above; a dialog asks for a password and a reason, and a
                                // matching password lets the customer through.
                                EditText systemPasswordReasonEditText = new EditText(getContext());
                                boolean showDebtAndLimit = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_CUSTOMER_DEBT_AND_LIMIT_IF_BLOCK_ENABLED, docInfo).getIValue() == 1;

                                // A missing debt or limit prints as "/"; for example a debt of
                                // 1500 with a null limit gives the debt label, 1500, a space, the
                                // limit label and "/".
                                String debtAndLimitInfoString = getString(R.string.customer_debt_info) + (blockadeInfo.get_debt() != null ? blockadeInfo.get_debt().toString() : "/") + " " + getString(R.string.customer_limit_info) + (blockadeInfo.get_limit() != null ? blockadeInfo.get_limit().toString() : "/");

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                // Get the layout inflater
                                LayoutInflater inflater = requireActivity().getLayoutInflater();
                                View v = inflater.inflate(R.layout.system_password_alert_dialog_custom_layout, null);

                                TextView title = v.findViewById(R.id.system_password_alert_dialog_custom_layout_title);
                                TextView message = v.findViewById(R.id.system_password_alert_dialog_custom_layout_message);
                                EditText password = v.findViewById(R.id.system_password_alert_dialog_custom_layout_password);
                                EditText reason = v.findViewById(R.id.system_password_alert_dialog_custom_layout_reason);

                                // A general blockade and a debt above the limit each get their own
                                // title and message; the debt and limit line is added only when
                                // the setting is 1, and the password prompt always ends the
                                // message.
                                title.setText(getResources().getString(blockadeInfo.is_generalBlockade() ? R.string.customer_general_blockade_title : R.string.customer_blocked_debt_greater_than_limit_title));
                                message.setText(getResources().getString(blockadeInfo.is_generalBlockade() ? R.string.customer_general_blockade_message : R.string.customer_blocked_debt_greater_than_limit_message) + (showDebtAndLimit ? "\n" + debtAndLimitInfoString : "") + "\n" + getResources().getString(R.string.customer_blocked_enter_password_to_continue));

                                // Inflate and set the layout for the dialog
                                // Pass null as the parent view because its going in the dialog layout


                                builder.setView(v).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The trimmed password is accepted when its MD5
                                                // matches either fixed hash, when
                                                // CommonFunctions.checkIfGodModePassword accepts it,
                                                // or when it equals the value
                                                // calculateTerminalSettingsPassword derives from
                                                // 'N', the document's terminal and user indices and
                                                // 0; any single match is enough.
                                                if (new CommonFunctions().getMd5(password.getText().toString().trim()).equals("A14EDCABEC92294F1EB1F3E5791CCABF") || new CommonFunctions().getMd5(password.getText().toString().trim()).equals("B26875EC27F8D4FD40D41FBAAFB6346E") || new CommonFunctions().checkIfGodModePassword(password.getText().toString().trim()) || password.getText().toString().trim().equals(new CommonFunctions().calculateTerminalSettingsPassword('N', docInfo.get_terminalIdx(), docInfo.get_userIdx(), 0))) {
                                                    // The reason text is taken as typed, with no check
                                                    // that anything was entered.
                                                    String systemPasswordReason = reason.getText().toString();

                                                    // Sets the customer's system password value to 1
                                                    // before returning it, alongside the reason extra.
                                                    customer.set_systemPassword(BigDecimal.valueOf(1));

                                                    Intent resultIntent = new Intent();
                                                    // toString on the field's text does not return null,
                                                    // so the SYSTEM_PASSWORD_REASON extra is always
                                                    // added, possibly as an empty string.
                                                    if (systemPasswordReason != null) {
                                                        resultIntent.putExtra("SYSTEM_PASSWORD_REASON", systemPasswordReason);
                                                    }
                                                    resultIntent.putExtra("CUSTOMER", customer);
                                                    getActivity().setResult(RESULT_OK, resultIntent);
                                                    getActivity().finish();
                                                } else {

                                                    // A wrong password only shows a notice; the password
                                                    // dialog has already closed, so the user taps the
                                                    // row again to retry.
                                                    CommonFunctions.playDeviceSound(getContext(), IFC.SOUND_TYPES.NOTIFICATION);

                                                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

                                                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                                                    alert.setMessage(getString(R.string.customer_blocked_enter_password_to_continue_incorrect_password));
                                                    alert.setNeutralButton(getString(R.string.ok), (dialogInterface, i) -> {

                                                    });

                                                    alert.show();
                                                }
                                            }
                                        }
                                )
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                // Create and show the AlertDialog
                                builder.create();
                                builder.show();
                            }
                        }
                        //If view_only_customer_info
                        else {
                            // In view-only mode a tap opens CustomerDetails with the customer,
                            // docInfo and user, runs none of the checks and leaves this list open.
                            Intent intent = new Intent(getActivity(), CustomerDetails.class);
                            intent.putExtra("CUSTOMER", customer);
                            intent.putExtra("DOCINFO", docInfo);
                            intent.putExtra("VIEW_ONLY_CUSTOMER_INFO", true);
                            intent.putExtra("USER", _user);
                            startActivity(intent);
                        }
                    }
                }
            });

            btnScSearchCustomer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnScSearchCustomerOnClick();
                }
            });

            btnScFilterCustomer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    btnScFilterCustomerOnClick();
                }
            });

// Bound to the main looper, so a search triggered from the timer's background thread runs on the
// UI thread, where it touches views and starts the AsyncTask.
Handler mHandler = new Handler(Looper.getMainLooper())
{
    @Override
    public void handleMessage(Message msg)
    {
        btnScSearchCustomerOnClick();
    }
};

etScSearchCustomer.addTextChangedListener(new TextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
        // The progress bar appears at once on every change and is hidden by the load listener when
        // the results arrive.
        pbCustomerLoading.setVisibility(View.VISIBLE);
        // Cancelling drops the search scheduled for the previous keystroke; a cancelled Timer
        // cannot be reused, so a new one is created.
        customerSearchTimer.cancel();
        customerSearchTimer = new Timer();
        customerSearchTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // The TimerTask runs on the timer's own thread, so it only posts a message
                        // and leaves the search to the handler.
                        Message m = mHandler.obtainMessage(0, null);
                        m.sendToTarget();
                    }

                },
                customerSearchDelay
        );
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
});

            // Switching route mode reruns the search, because the route state is passed to
            // AsynLoadCustomers on each call.
            rbScViewCustomerByRoutes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    btnScSearchCustomerOnClick();
                }
            });

            // In department-only mode the route bar is hidden, so route mode cannot be chosen.
            if (_showOnlyDepartments) {
                rlRoute.setVisibility(View.GONE);
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            // Writing the code into the search box triggers the text watcher, so the newly added
            // customer is searched for after the usual delay; clearing the field stops this from
            // repeating on later resumes.
            if (addedCustomerCode != null) {
                etScSearchCustomer.setText(addedCustomerCode);
                addedCustomerCode = null;
            }
        }

        @Override
        public void onDestroyView() {
            // Cancels any pending debounced search, so it cannot fire after this fragment's views
            // are gone.
            customerSearchTimer.cancel();
            super.onDestroyView();
        }

        /**
         * Returns either an offline result from the local database, an object marked as an online
         * check that has just been started, or the newly built object unchanged when neither
         * setting applies.
         */
        private BlockadeInfo checkCreditInfo(Customer customer){
            BlockadeInfo blockadeInfo = new BlockadeInfo();

            DbComm db = new DbComm(getActivity());

            // The offline check runs only when blockade checking is 1 and online checking is 0;
            // when online checking is 1, the online branch runs instead.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.CHECK_CUSTOMERS_BLOCKADE, docInfo).getIValue() == 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, docInfo).getIValue() == 0) {

                blockadeInfo = db.isCustomerBlocked(customer);
                if (blockadeInfo.is_success() && blockadeInfo.get_saldo() != null && blockadeInfo.get_limit() != null) {
                    // Blocked means a general blockade, or a negative saldo with a non-zero limit:
                    // saldo -200 with limit 1000 is blocked, saldo -200 with limit 0 is not, and
                    // saldo 50 is not. Without success or with a null saldo or limit, the flag
                    // from isCustomerBlocked stays as it was.
                    blockadeInfo.set_blocked(blockadeInfo.is_generalBlockade() || (blockadeInfo.get_saldo().compareTo(BigDecimal.ZERO) == -1 &&
                            blockadeInfo.get_limit().compareTo(BigDecimal.ZERO) != 0));
                }
            } else if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_CREDIT_INFORMATION_CHECK, docInfo).getIValue() == 1) {
                // Marks the result so the row-tap handler leaves the decision to
                // AsyncGetCreditPolicyInfo instead of deciding right away.
                blockadeInfo.set_onlineCheck(true);
                AsyncGetCreditPolicyInfo asyncGetCreditPolicyInfo = new AsyncGetCreditPolicyInfo(getActivity(), customer);
                asyncGetCreditPolicyInfo.execute(docInfo.get_terminalIdx());
            }

            return blockadeInfo;
        }

        //Search sustomers with filter and read them in view - ListView
        private void btnScSearchCustomerOnClick () {

            // Builds a fresh MyFilter on every call from the fields, the search text and the
            // preferences; each call starts its own task, and whichever finishes last sets the
            // list.
            MyFilter myFilter = new MyFilter();
            if (_filterOption != null) {
                myFilter.set_customer_filter_option(_filterOption);
            }

            myFilter.set_searchText(etScSearchCustomer.getText() != null ? etScSearchCustomer.getText().toString(): null);
            if (docInfo != null) {
                myFilter.set_firm(docInfo.get_firm());
            }

            // The document type is set only when it is zero or more, so a negative type leaves the
            // filter's own default in place.
            if (docInfo != null && docInfo.get_docType() > -1) {
                myFilter.set_docType(docInfo.get_docType());
            }

            // The three search-by checkboxes come from the default shared preferences, and each is
            // false when it has never been set.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            myFilter.set_searchByAddress(settings.getBoolean("search_customer_filter_checkbox_address", false));
            myFilter.set_searchByCity(settings.getBoolean("search_customer_filter_checkbox_city", false));
            myFilter.set_searchByTaxNumber(settings.getBoolean("search_customer_filter_checkbox_tax_number", false));

            myFilter.set_showOnlyDepartments(_showOnlyDepartments);


            AsynLoadCustomers.LoadCustomerListener listener = new AsynLoadCustomers.LoadCustomerListener() {
                @Override
                public void onLoadingCustomerFinished(LinkedList<Customer> mCustomerList) {
                    // Skips the update when the fragment is no longer attached, since a load may
                    // finish after the user has left.
                    if (getActivity() != null) {
                        listAdapter = new CustomerArrayAdapter(getActivity(), mCustomerList);
                        lvScCustomerMain.setAdapter(listAdapter);
                        // The counter shows the number of loaded rows, for example 0 for an empty
                        // result.
                        tvScResultCounter.setText(String.valueOf(mCustomerList.size()));
                        pbCustomerLoading.setVisibility(View.GONE);
                    }
                }
            };

            // The route radio state is read at call time and passed to the task separately from
            // the filter.
            AsynLoadCustomers asyncLoadCustomers = new AsynLoadCustomers(getActivity(), listener, docInfo, rbScViewCustomerByRoutes.isChecked());
            asyncLoadCustomers.execute(myFilter);


        }

        //Search customer filter with keyboard with filter
        private void btnScFilterCustomerOnClick () {
            // Opens the filter input only when none is showing; the static field keeps this check
            // across fragment instances, and both callbacks passed to it are empty.
            if (searchCustomerFilterInput == null || !searchCustomerFilterInput.isShowing()) {
                searchCustomerFilterInput = new SearchCustomerFilterInput(activity,
                        value -> {
                            //kod, ki se izvede po zakljucku tipkovnice
                        },
                        () -> {
                            //kod po zagonu v window
                        });

                searchCustomerFilterInput.show();
            }
        }

        /**
         * Fetches credit policy for one customer from WebService off the UI thread behind a
         * spinner, then decides whether the customer may be returned.
         */
        private class AsyncGetCreditPolicyInfo extends AsyncTask<Integer, Integer, CreditPolicyInfo> {

            private Activity mActivity;
            private Customer asyncCustomer;
            ProgressDialog pbUdbWorking;

            public AsyncGetCreditPolicyInfo(Activity activity, Customer valCustomer) {
                mActivity = activity;
                asyncCustomer = valCustomer;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The spinner cannot be cancelled, so the user waits until onPostExecute or
                // onCancelled dismisses it.
                pbUdbWorking = new ProgressDialog(mActivity);
                pbUdbWorking.setMessage(getString(R.string.credit_policy_info_progress_dialog_message));
                pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pbUdbWorking.setCancelable(false);
                pbUdbWorking.show();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                Integer progress = values[0] * 2;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // onPostExecute does not run for a cancelled task, so the spinner is dismissed
                // here instead.
                Log.i("WebService", "PREKLICAN");
                pbUdbWorking.dismiss();
            }

            @Override
            protected CreditPolicyInfo doInBackground(Integer... params) {
                CreditPolicyInfo result = new CreditPolicyInfo();
                // When the fragment is detached the network call is skipped and an empty
                // CreditPolicyInfo is returned.
                if (isAdded()) {
                    try {
                        if (params.length > 0) {
                            // Uses the terminal index passed to execute by checkCreditInfo; with
                            // no parameters the empty result is returned.
                            int tempIdx = Integer.parseInt(params[0].toString());
                            WebService webService = new WebService(mActivity);
                            result = webService.getCreditPolicyInfo(tempIdx, asyncCustomer);
                        }
                    } catch (Exception e) {
                        result.set_error(true);
                        result.set_errorMessage(String.format(getString(R.string.credit_policy_info_could_not_obtain_credit_policy), e.getMessage()));
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(CreditPolicyInfo cpiResult) {
                super.onPostExecute(cpiResult);

                // All handling, including dismissing the spinner, takes place only while the
                // fragment is still attached.
                if (isAdded()) {
                    pbUdbWorking.dismiss();
                    if (cpiResult.is_error() == true) {
                        Toast.makeText(mActivity, String.format(getString(R.string.credit_policy_info_could_not_obtain_credit_policy), cpiResult.get_errorMessage()), Toast.LENGTH_LONG).show();
                    } else {
                        // Blocked when the pay method is SALE_BAN, or when limit minus current
                        // debt is negative with a non-zero limit: limit 1000 with debt 1200 gives
                        // -200 and is blocked, while a limit of 0 is never blocked by this rule.
                        boolean isBlocked = cpiResult.get_method() == CreditPolicyInfo.enumPayMethod.SALE_BAN || (cpiResult.get_limit().subtract(cpiResult.get_currentDebt()).compareTo(BigDecimal.ZERO) == -1 &&
                                cpiResult.get_limit().compareTo(BigDecimal.ZERO) != 0);

                        //Online check
                        if (docAllowedForCustomer) {
                            // When the tap handler rejected the document type it has already shown
                            // a toast, so the credit result is ignored for that tap.
                            if (isBlocked) {
                                // A blocked customer on an order document can still continue after
                                // confirming, flagged as blocked; other document types are refused
                                // with a toast that gives the reason.
                                if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.NAROCILA_ATL) {   //Order
                                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);

                                    new AlertDialog.Builder(mActivity)
                                            .setTitle(getString(R.string.credit_policy_info_customer_blocked_order))
                                            .setMessage(MessageFormat.format(getString(R.string.credit_policy_info_customer_blocked_order_only_numerics), getString(R.string.ok)) + "\n\n" + String.format(getString(R.string.credit_policy_info_customer_blocked_order_reason), cpiResult.getMessage(cpiResult.get_reason(), mActivity)))
                                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    asyncCustomer.set_blocked(true);

                                                    Intent resultIntent = new Intent();
                                                    resultIntent.putExtra("CUSTOMER", asyncCustomer);
                                                    getActivity().setResult(RESULT_OK, resultIntent);
                                                    getActivity().finish();
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                                } else {
                                    Toast.makeText(mActivity, String.format(getString(R.string.credit_policy_info_customer_blocked_online), cpiResult.getMessage(cpiResult.get_reason(), mActivity)), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // A customer who is not blocked is returned to the caller straight
                                // away.
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("CUSTOMER", asyncCustomer);
                                getActivity().setResult(RESULT_OK, resultIntent);
                                getActivity().finish();
                            }
                        }
                    }
                }
            }
        }
    }

}
