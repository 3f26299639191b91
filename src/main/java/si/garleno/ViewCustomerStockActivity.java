/*
 * Shows the stock held by one customer as a scrolling list, and lets the user pick a different
 * customer through a search screen. The activity only hosts a retained fragment under the tag
 * "VIEW_CUSTOMER_STOCK" and handles the Up button. The fragment takes its customer and document
 * info from saved state or the launching intent. Once its views exist, it fills the customer
 * fields, queries DbComm for the stock and binds the result through ItemArrayAdapter. Tapping the
 * search button or any customer field opens SearchCustomer for a result; a returned customer
 * replaces the current one and the list is queried again.
 */
package si.garleno;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.StockProductPair;
import si.garleno.supportclasses.IFC;

/**
 * Thin host: its layout supplies R.id.container, and all data handling lives in
 * PlaceholderFragment.
 */
public class ViewCustomerStockActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_customer_stock);

        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, so adding it again would put a second fragment under the
        // same tag.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "VIEW_CUSTOMER_STOCK")
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled like Back, so the activity returns to whichever screen started it rather
        // than opening a new parent screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment showing the stock of the selected customer.
     */
    public static class PlaceholderFragment extends Fragment{

        private Activity activity;

        private PlaceholderFragment fragment = null;

        private EditText etCustomerCode,
                         etCustomerName,
                         etCustomerAddress;

        private ImageButton btnCustomerSearch;

        private TextView twResultCounter;

        private ListView lvCustomerStock;

        /**
         * Replaced as a whole by each refresh. The current adapter wraps this exact list.
         */
        private List<StockProductPair> stockProductPairList;
        private ArrayAdapter<StockProductPair> listAdapter;

        /**
         * The customer whose stock is listed; it is passed as-is to getCustomerStockList, even
         * when still null.
         */
        private Customer mCustomer;

        /**
         * Not used in any query here; it is only kept across recreation and forwarded to the
         * search screen.
         */
        private DocInfo mDocInfo;

        private DbComm mDbComm;


        public PlaceholderFragment() {}

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment object survives configuration changes, so its fields persist.
            // onCreateView still reads the bundle and overwrites them.
            setRetainInstance(true);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // These keys must match both the ones read back in onCreateView and the ones the
            // launching intent supplies.
            outState.putSerializable("CUSTOMER", mCustomer);
            outState.putSerializable("DOCINFO", mDocInfo);
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_view_customer_stock, container, false);

            // On first creation there is no saved state, so the launching intent's extras supply
            // "CUSTOMER" and "DOCINFO"; after recreation onSaveInstanceState has stored the current
            // ones. A missing key gives null and overwrites the field.
            if (savedInstanceState == null)
                savedInstanceState = getActivity().getIntent().getExtras();

            if (savedInstanceState != null) {
                mCustomer = (Customer) savedInstanceState.getSerializable("CUSTOMER");
                mDocInfo = (DocInfo) savedInstanceState.getSerializable("DOCINFO");
            }

            return rootView;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            etCustomerCode  = (EditText)view.findViewById(R.id.view_customer_stock_et_customer_code);
            etCustomerName  = (EditText)view.findViewById(R.id.view_customer_stock_et_customer_title);
            etCustomerAddress = (EditText)view.findViewById(R.id.view_customer_stock_tv_customer_address);
            btnCustomerSearch = (ImageButton)view.findViewById(R.id.view_customer_stock_ib_search_customer);
            twResultCounter = (TextView)view.findViewById(R.id.twResultCounter);

            lvCustomerStock = (ListView)view.findViewById(R.id.lvCustomerStock);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            activity = getActivity();

            fragment = (PlaceholderFragment) getFragmentManager().findFragmentByTag("VIEW_CUSTOMER_STOCK");

            mDbComm = new DbComm(getActivity());

            // Without a customer the three fields stay empty, but the list below is still loaded.
            if (mCustomer != null){

                etCustomerCode.setText(mCustomer.get_code());
                etCustomerName.setText(mCustomer.get_name_full());
                etCustomerAddress.setText(mCustomer.get_address());
            }

            btnCustomerSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnCustomerSearchOnClick();
                }
            });

                // Each of the three customer fields forwards its click to the search button, so
                // every way of choosing a customer goes through btnCustomerSearchOnClick.
                etCustomerCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnCustomerSearch.performClick();
                }
            });

                etCustomerName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnCustomerSearch.performClick();
                }
            });

            etCustomerAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnCustomerSearch.performClick();
                }
            });



            // The list is queried again on every onActivityCreated, including after rotation,
            // rather than reusing the retained list.
            refreshCustomerStockList();
            // The counter is the ItemCount string followed by the row count; with three pairs, for
            // example, the text ends in "3".
            if (stockProductPairList != null)
                twResultCounter.setText(getResources().getString(R.string.ItemCount)+Integer.toString(stockProductPairList.size()));
            else
                twResultCounter.setText(getResources().getString(R.string.ItemCount)+"0");

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only an OK result from the customer search is handled. A cancelled search leaves the
            // current customer and list unchanged.
            if (requestCode == IFC.ACTIVITY_RESULT.GET_CUSTOMER){
                if (resultCode == Activity.RESULT_OK) {

                    try{

                        // A null result intent or null extras throws here, and the catch below
                        // shows the exception message as a toast.
                        Bundle extras = data.getExtras();
                        Customer customer = (Customer)extras.getSerializable("CUSTOMER");
                        // A null customer in the result changes nothing on screen.
                        if (customer != null){
                            etCustomerCode.setText(customer.get_code());
                            etCustomerName.setText(customer.get_name_full());
                            // Unlike the initial fill in onActivityCreated, the address field here
                            // also shows the city on a second line.
                            etCustomerAddress.setText(customer.get_address()+",\r\n"+customer.get_city());
                            // The field is set before the refresh so the query uses the new
                            // customer, and onSaveInstanceState stores it.
                            mCustomer = customer;
                            refreshCustomerStockList();

                        }
                    }catch (Exception e){
                        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Rebinds the list view to the current list without querying again, so
         * stockProductPairList must already be non-null.
         */
        private void searchCustomerStock(){
            twResultCounter.setText(getResources().getString(R.string.ItemCount)+Integer.toString(stockProductPairList.size()));

            listAdapter = new ItemArrayAdapter(ViewCustomerStockActivity.PlaceholderFragment.this.getActivity(),stockProductPairList);
            lvCustomerStock.setAdapter(listAdapter);
        }

        private void refreshCustomerStockList(){
            // Needs mDbComm from onActivityCreated and the views bound in onViewCreated. The
            // returned list must be non-null, because size() is called on it straight away.
            stockProductPairList = mDbComm.getCustomerStockList(mCustomer);

            twResultCounter.setText(getResources().getString(R.string.ItemCount)+Integer.toString(stockProductPairList.size()));
            // A fresh adapter is created and set each time, instead of the old one being updated,
            // so the list view always wraps the new list.
            listAdapter = new ItemArrayAdapter(ViewCustomerStockActivity.PlaceholderFragment.this.getActivity(),stockProductPairList);
            lvCustomerStock.setAdapter(listAdapter);
        }

        private void btnCustomerSearchOnClick(){

            // Makes sure a DbComm exists even if this runs before onActivityCreated has created
            // one.
            if (mDbComm == null)
                mDbComm = new DbComm(getActivity());

            Intent intent = new Intent(getActivity(),SearchCustomer.class);
            intent.putExtra("DOCINFO",mDocInfo);
            // The flag tells SearchCustomer it was opened only to pick a customer for this view.
            // Because the fragment starts the activity, the result comes back to this fragment's
            // onActivityResult under GET_CUSTOMER.
            intent.putExtra("SEARCH_CUSTOMER_FOR_VIEW_CUSTOMER_STOCK_ONLY", true);
            startActivityForResult(intent,IFC.ACTIVITY_RESULT.GET_CUSTOMER);
        }

    }

    /**
     * Caches the subviews of one list row and is stored as that row's tag, so recycled rows skip
     * the findViewById lookups. getView always uses the six-argument constructor.
     */
    private static class ItemViewHolder {

        private TextView _tvCode;
        public TextView get_tvCode() {return _tvCode;}
        public void set_tvCode(TextView _tvCode) {this._tvCode = _tvCode;}

        private TextView _tvTitle;
        public TextView get_tvTitle() {return _tvTitle;}
        public void set_tvTitle(TextView _tvTitle) {this._tvTitle = _tvTitle;}

        private TextView _tvSerial;
        public TextView get_tvSerial() {return _tvSerial;}
        public void set_tvSerial(TextView _tvSerial) {this._tvSerial = _tvSerial;}

        private TextView _tvAmount;
        public TextView get_tvAmount() {return _tvAmount;}
        public void set_tvAmount(TextView _tvAmount) {this._tvAmount = _tvAmount;}

        private TextView _tvWarehouse;
        public TextView get_tvWarehouse() {return _tvWarehouse;}
        public void set_tvWarehouse(TextView _tvWarehouse) {this._tvWarehouse = _tvWarehouse;}

        private LinearLayout _llWarehouse;
        public LinearLayout get_llWarehouse() {return _llWarehouse;}
        public void set_llWarehouse(LinearLayout _llWarehouse) {this._llWarehouse = _llWarehouse;}

        public ItemViewHolder(){}

        public ItemViewHolder(TextView code, TextView title, TextView tvSerial, TextView tvAmount, TextView tvWarehouse, LinearLayout llWarehouse){
            set_tvCode(code);
            set_tvTitle(title);
            set_tvSerial(tvSerial);
            set_tvAmount(tvAmount);
            set_tvWarehouse(tvWarehouse);
            set_llWarehouse(llWarehouse);
        }

        /**
         * Leaves the serial, amount and warehouse fields null.
         */
        public ItemViewHolder(TextView code, TextView title){

            set_tvCode(code);
            set_tvTitle(title);
        }
    }

    private static class ItemArrayAdapter extends ArrayAdapter<StockProductPair> {

        private LayoutInflater inflater;

        public ItemArrayAdapter(Context context, List<StockProductPair> itemList) {
            // The layout and tvSisCode ids satisfy ArrayAdapter's constructor. getView below
            // inflates the same layout itself and fills every field.
            super(context, R.layout.lv_single_item_stock_v2, R.id.tvSisCode, itemList);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            StockProductPair itemPair = getItem(position);

            final View result;

            TextView tvCode;
            TextView tvTitle;
            TextView tvSerial;
            TextView tvAmount;
            TextView tvWarehouse;
            LinearLayout llWarehouse;

            // A new row is inflated and tagged with its holder. A recycled row is taken as-is, and
            // the cast works because every row view is created in this branch.
            if (convertView == null) {

                result = inflater.inflate(R.layout.lv_single_item_stock_v2, parent, false);

                tvCode  = (TextView)result.findViewById(R.id.tvSisCode);
                tvTitle = (TextView)result.findViewById(R.id.tvSisTitle);
                tvSerial = (TextView)result.findViewById(R.id.tvSisSerial);
                tvAmount = (TextView)result.findViewById(R.id.tvSisAmount);
                tvWarehouse = (TextView)result.findViewById(R.id.single_item_stock_tvWarehouse);
                llWarehouse = (LinearLayout)result.findViewById(R.id.single_item_stock_llWarehouse);
                result.setTag(new ItemViewHolder(tvCode,tvTitle,tvSerial,tvAmount,tvWarehouse,llWarehouse));

            }else{

                result = convertView;
                ItemViewHolder ivh = (ItemViewHolder)result.getTag();
                tvCode = ivh.get_tvCode();
                tvTitle = ivh.get_tvTitle();
                tvSerial = ivh.get_tvSerial();
                tvAmount = ivh.get_tvAmount();
                tvWarehouse = ivh.get_tvWarehouse();
                llWarehouse = ivh.get_llWarehouse();
            }


            // Each pair must carry a non-null product and stock, since both are dereferenced for
            // every row.
            tvCode.setText(itemPair.get_product().get_code());
            tvTitle.setText(itemPair.get_product().get_name_full());
            tvSerial.setText(itemPair.get_stock().get_objectSerial());
            // The amount is turned into text with String.valueOf; an amount of 5, for example,
            // shows as "5".
            tvAmount.setText(String.valueOf(itemPair.get_stock().get_objectAmount1()));
            // A null or empty location code hides the whole warehouse row with GONE, so it takes
            // up no space in the list.
            if (itemPair.get_stock().get_locCode() == null || itemPair.get_stock().get_locCode().isEmpty())
                llWarehouse.setVisibility(View.GONE);
            else {
                // A recycled row may have had the warehouse hidden
                llWarehouse.setVisibility(View.VISIBLE);
                // At this point the location code is known to be non-null and non-empty.
                tvWarehouse.setText(String.valueOf(itemPair.get_stock().get_locCode()));
            }

            // Return the completed view to render on screen
            return result;
        }
    }
}
