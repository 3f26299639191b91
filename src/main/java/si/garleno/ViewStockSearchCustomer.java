/*
 * Shows a searchable customer list and returns the customer the user taps to the calling activity
 * as a result. The activity hosts one list fragment under the tag VIEW_STOCK_SEARCH_CUSTOMER. From
 * the menu, the list can be swapped for an AddNewCustomer form on the back stack. Searches start
 * from the button, from a one-second pause in typing, from toggling the route radio button and at
 * start-up. Each search goes through btnScSearchCustomerOnClick, which builds a filter and runs
 * AsynLoadCustomers; its callback replaces the list adapter. A newly added customer's code goes
 * from onCustomerAdded through the fragment's addedCustomerCode field into the search box in
 * onResume.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.multidex.MultiDex;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import si.garleno.asynctask.AsynLoadCustomers;
import si.garleno.database.DbComm;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.MyFilter;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

public class ViewStockSearchCustomer extends AppCompatActivity implements AddNewCustomer.OnFragmentInteractionListener {


    @Override
    protected void attachBaseContext(Context base) {
        // super receives the language-wrapped context, so every resource the activity loads
        // afterwards resolves in the language that CommonFunctions chooses.
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_stock_search_customer);

        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.view_stock_search_customer);
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_view_stock_search_customer));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and adding it again would put a second fragment under the
        // same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment(), "VIEW_STOCK_SEARCH_CUSTOMER").commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_stock_search_customer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_customer_add) {
            // The add form needs the list fragment's docInfo. The lookup by ADD_NEW_CUSTOMER stops
            // a second form from opening on repeated taps. addToBackStack lets back, or the
            // popBackStack in onCustomerAdded, bring the list back.
            PlaceholderFragment mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("VIEW_STOCK_SEARCH_CUSTOMER");
            if (mainFragment != null) {
                AddNewCustomer addNewCustomerFragment = (AddNewCustomer) getSupportFragmentManager().findFragmentByTag("ADD_NEW_CUSTOMER");
                if (addNewCustomerFragment == null) {
                    AddNewCustomer addNewFragment = AddNewCustomer.newInstance(mainFragment.docInfo);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, addNewFragment, "ADD_NEW_CUSTOMER");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCustomerAdded(String code) {
        getSupportFragmentManager().popBackStack();
        if (code != null) {
            PlaceholderFragment mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("VIEW_STOCK_SEARCH_CUSTOMER");
            if (mainFragment != null) {
                mainFragment.addedCustomerCode = code;
            }
        }
    }

    /**
     * Drives the customer list. It reads its options from the hosting activity's intent and
     * funnels every kind of search into btnScSearchCustomerOnClick.
     */
    public static class PlaceholderFragment extends Fragment {

        private ListView lvScCustomerMain;
        private ImageButton btnScSearchCustomer;
        private EditText etScSearchCustomer;
        private TextView tvScResultCounter;
        private RadioButton rbScViewCustomerByRoutes;
        private ProgressBar pbCustomerLoading;
        private ArrayAdapter<Customer> listAdapter;

        private DbComm db;
        private DocInfo docInfo;

        /**
         * Chosen from the intent in onCreateView, and ALL when the intent does not provide it.
         * Each search copies it into its filter.
         */
        private IFC.CUSTOMER_FILTER_OPTION _filterOption;
        private IFC.CUSTOMER_FILTER_OPTION_IS_ROUTE_ENABLED _filterIsRouteEnabled;
        private boolean docAllowedForCustomer = true;
        private List<Customer> customerList;
        /**
         * A one-shot handoff from onCustomerAdded to onResume, cleared after use.
         */
        private String addedCustomerCode;

        public List<Customer> sVisitedCustomerOnRoute = null;

        /**
         * Each text edit replaces this Timer. A cancelled java.util.Timer cannot schedule new
         * tasks, so the debounce needs a fresh instance every time. customerSearchDelay is in
         * milliseconds.
         */
        private Timer customerSearchTimer = new Timer();
        private final long customerSearchDelay = 1000;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_view_stock_search_customer, container, false);

            Bundle extras;
            // Options come from the activity's intent extras. Either filter key that is missing
            // falls back to ALL or YES, so the later checks in onActivityCreated always see a
            // value.
            if ((getActivity() != null) && (getActivity().getIntent().getExtras() != null)) {
                extras = getActivity().getIntent().getExtras();

                docInfo = (DocInfo) extras.getSerializable("DOCINFO");

                if (extras.getSerializable("CUSTOMER_FILTER_OPTIONS") != null) {
                    _filterOption = (IFC.CUSTOMER_FILTER_OPTION) extras.getSerializable("CUSTOMER_FILTER_OPTIONS");
                }
                else {
                    _filterOption = IFC.CUSTOMER_FILTER_OPTION.ALL;
                }

                if (extras.getSerializable("CUSTOMER_FILTER_OPTIONS_IS_ROUTE_ENABLED") != null) {
                    _filterIsRouteEnabled = (IFC.CUSTOMER_FILTER_OPTION_IS_ROUTE_ENABLED) extras.getSerializable("CUSTOMER_FILTER_OPTIONS_IS_ROUTE_ENABLED");
                }
                else {
                    _filterIsRouteEnabled = IFC.CUSTOMER_FILTER_OPTION_IS_ROUTE_ENABLED.YES;
                }

            }
            else {
                // With no extras at all, a DocInfo is built here with a fixed ERP document id and
                // the VPOGLED_V_ZALOGO type, so code that reads docInfo later still has an object.
                docInfo = new DocInfo();
                docInfo.set_erpDocIdd("8001");
                docInfo.set_docType(IFC.TYPES.DOC_TYPES.VPOGLED_V_ZALOGO);
                _filterOption = IFC.CUSTOMER_FILTER_OPTION.ALL;
                _filterIsRouteEnabled = IFC.CUSTOMER_FILTER_OPTION_IS_ROUTE_ENABLED.YES;
            }

            return rootView;
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            // These views are looked up here because onActivityCreated, which runs after this,
            // wires all their listeners.
            lvScCustomerMain = (ListView) v.findViewById(R.id.lvScCustomerMain);
            btnScSearchCustomer = (ImageButton) v.findViewById(R.id.btnScSearchCustomer);
            etScSearchCustomer = (EditText) v.findViewById(R.id.etScSearchCustomer);
            tvScResultCounter = (TextView) v.findViewById(R.id.twScResultCounter);
            rbScViewCustomerByRoutes = (RadioButton) v.findViewById(R.id.rbScViewCustomerByRoutes);
            pbCustomerLoading = (ProgressBar) v.findViewById(R.id.pbScProgressBar);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            db = new DbComm(getActivity());

            // Prefills the search box with the last customer code stored for this document.
            // selectAll makes the first keystroke replace it. The text watcher is attached further
            // down, so this setText schedules no search; the prefilled text is instead picked up
            // by the searches started below.
            String previousCustomerCode = db.getLastCustomerCode(docInfo);
            MyFilter filter = new MyFilter();
            if (previousCustomerCode != null) {
                filter.set_searchText(previousCustomerCode);
                etScSearchCustomer.setText(previousCustomerCode);
                etScSearchCustomer.selectAll();
            }

            filter.set_customer_filter_option(_filterOption);

            // Route filtering applies only when the intent allows it and a route is saved under
            // the preference selected_route. In that case the radio button is checked before its
            // listener exists, so exactly one search runs here with the route flag on. Otherwise
            // the button is made unclickable and stays unchecked, which keeps every search
            // non-route.
            if (_filterIsRouteEnabled == IFC.CUSTOMER_FILTER_OPTION_IS_ROUTE_ENABLED.YES) {
                CommonFunctions cF = new CommonFunctions();
                if (!cF.PreferencesGetString(getActivity(), "selected_route", "").isEmpty()) {
                    rbScViewCustomerByRoutes.setChecked(true);
                    btnScSearchCustomerOnClick();
                }
                else {
                    rbScViewCustomerByRoutes.setClickable(false);
                }
            }
            else {
                rbScViewCustomerByRoutes.setClickable(false);
            }

            // Runs the initial search. It uses the prefilled text and the radio state set above.
            if (customerList == null) {
                filter.set_customer_filter_option(_filterOption);
                btnScSearchCustomerOnClick();
            }

            // A tap returns the tapped Customer under the extra CUSTOMER with RESULT_OK and closes
            // the activity, so the caller receives it in its activity result.
            lvScCustomerMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    final Customer customer = (Customer) lvScCustomerMain.getItemAtPosition(myItemInt);

                    docAllowedForCustomer = true;

                    if (customer != null && docAllowedForCustomer) {
                        Intent _result = new Intent();
                        _result.putExtra("CUSTOMER", customer);
                        getActivity().setResult(Activity.RESULT_OK, _result);
                        getActivity().finish();
                    }
                }
            });

            btnScSearchCustomer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnScSearchCustomerOnClick();
                }
            });

            // A TimerTask runs on the Timer's own background thread. The Handler moves the search
            // onto the main looper, because the search reads views and starts AsynLoadCustomers.
            Handler mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    btnScSearchCustomerOnClick();
                }
            };

            etScSearchCustomer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The spinner appears at once on every edit and hides only when a load
                    // finishes in onLoadingCustomerFinished.
                    pbCustomerLoading.setVisibility(View.VISIBLE);

                    // restart the delay so the search runs only after typing pauses
                    customerSearchTimer.cancel();
                    // Typing "a" and then "b" 300 ms later works like this: "a" schedules a search
                    // for t+1000; "b" cancels it and schedules one for t+1300. Only one search
                    // runs, and it sees "ab".
                    customerSearchTimer = new Timer();
                    customerSearchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message message = mHandler.obtainMessage(0, null);
                            message.sendToTarget();
                        }
                    }, customerSearchDelay);
                }
            });

            // The loader receives isChecked as its route flag, so each toggle reruns the search
            // with the list restricted to routes or not.
            rbScViewCustomerByRoutes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    btnScSearchCustomerOnClick();
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();

            // Putting the new customer's code into the box fires the text watcher, so the
            // debounced search narrows the list to that customer a second later. Clearing the
            // field keeps later resumes from overwriting what the user has typed.
            if (addedCustomerCode != null) {
                etScSearchCustomer.setText(addedCustomerCode);
                addedCustomerCode = null;
            }
        }

        @Override
        public void onDestroy() {
            // Cancelling the timer keeps a pending debounced search from posting to the Handler
            // after the fragment is gone.
            customerSearchTimer.cancel();
            super.onDestroy();
        }

        /**
         * Each call builds a fresh MyFilter from the current state: the filter option when one is
         * set, the box's text, the firm from docInfo and showOnlyWarehouses set to true. The route
         * flag goes to the loader separately and is read at call time.
         */
        private void btnScSearchCustomerOnClick() {

            MyFilter myFilter = new MyFilter();
            if (_filterOption != null) {
                myFilter.set_customer_filter_option(_filterOption);
            }
            myFilter.set_searchText((etScSearchCustomer.getText() != null) ? etScSearchCustomer.getText().toString() : null);
            myFilter.set_firm(docInfo.get_firm());
            myFilter.set_showOnlyWarehouses(true);


            AsynLoadCustomers.LoadCustomerListener listener = new AsynLoadCustomers.LoadCustomerListener() {

                @Override
                public void onLoadingCustomerFinished(LinkedList<Customer> customerLinkedList) {
                    // The load can finish after the fragment has been detached. getActivity is
                    // then null and the views are not touched. On success the adapter is replaced
                    // wholesale and the counter shows the row count, for example "12" for twelve
                    // customers.
                    if (getActivity() != null) {
                        listAdapter = new CustomerArrayAdapter(getActivity(), customerLinkedList);
                        lvScCustomerMain.setAdapter(listAdapter);
                        tvScResultCounter.setText(String.valueOf(customerLinkedList.size()));
                        pbCustomerLoading.setVisibility(View.GONE);
                    }
                }
            };

            AsynLoadCustomers asyncLoadCustomers = new AsynLoadCustomers(getActivity(), listener, docInfo, rbScViewCustomerByRoutes.isChecked());
            asyncLoadCustomers.execute(myFilter);
        }
    }

    /**
     * Kept in each row's tag, so a recycled row reaches its two TextViews without calling
     * findViewById again.
     */
    private static class CustomerViewHolder {
        private TextView tvScCode;
        private TextView tvScNameFull;

        public CustomerViewHolder() {
        }

        public CustomerViewHolder(TextView TvScCode, TextView TvScNameFull) {
            tvScCode = TvScCode;
            tvScNameFull = TvScNameFull;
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
    }

    /**
     * Renders each customer's code and full name in a row, greyed out for visited customers.
     */
    private static class CustomerArrayAdapter extends ArrayAdapter<Customer> {

        private LayoutInflater inflater;
        /**
         * The value -1 means "not yet captured". The first inflated row records the layout's own
         * text colours here, so rows that were greyed for a visited customer can be restored on
         * reuse.
         */
        private int _defaultCodeColor = -1;
        private int _defaultNameFullColor = -1;

        public CustomerArrayAdapter(Context context, List<Customer> stockList) {
            super(context, R.layout.lv_view_stock_search_customer, R.id.tvScCode, stockList);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Customer customer = getItem(position);
            TextView tvScCode;
            TextView tvScNameFull;

            // A null convertView means a new row must be inflated and its holder attached.
            // Otherwise a recycled row is reused through its tagged holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_view_stock_search_customer, parent, false);
                tvScCode = (TextView) convertView.findViewById(R.id.tvScCode);
                tvScNameFull = (TextView) convertView.findViewById(R.id.tvScNameFull);

                CustomerViewHolder customerVH = new CustomerViewHolder();
                customerVH.setTvScCode(tvScCode);
                customerVH.setTvScNameFull(tvScNameFull);
                convertView.setTag(customerVH);

                if (_defaultCodeColor == -1) {
                    _defaultCodeColor = tvScCode.getCurrentTextColor();
                }
                if (_defaultNameFullColor == -1) {
                    _defaultNameFullColor = tvScNameFull.getCurrentTextColor();
                }
            } else {
                CustomerViewHolder viewHolder = (CustomerViewHolder) convertView.getTag();
                tvScCode = viewHolder.getTvScCode();
                tvScNameFull = viewHolder.getTvScNameFull();
            }

            // Both branches set the colour, because a recycled row keeps the grey from whatever
            // visited customer it showed before.
            if (customer.is_visited()) {
                tvScCode.setTextColor(Color.GRAY);
                tvScNameFull.setTextColor(Color.GRAY);
            }
            else {
                tvScCode.setTextColor(_defaultCodeColor);
                tvScNameFull.setTextColor(_defaultNameFullColor);
            }


            tvScCode.setText(customer.get_code());
            tvScNameFull.setText(customer.get_name_full());

            return convertView;
        }
    }

}
