/*
 * Lists the lots or serials available for one product, lets the user narrow them with a text
 * filter, and hands the tapped one back to the calling activity. The activity only sets up the
 * toolbar and adds a single fragment on first creation. The fragment reads the DOCINFO, HEAD and
 * PRODUCT extras from the launching intent. Every search starts a background task that queries
 * DbComm with the current filter text. When the task finishes, a fresh adapter is built over the
 * returned serial list and an observer keeps the row counter in step; tapping a row returns that
 * Serial under the SERIAL extra with RESULT_OK.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.util.ArrayList;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;

public class PosAddNewLotOrSerial extends AppCompatActivity {

    /**
     * Assigned only on first creation; after the activity is recreated the fragment manager
     * restores the fragment under its tag and this field stays null.
     */
    PlaceholderFragment mainFragment;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context, not newBase, is handed to super, so it becomes the activity's base
        // context and resources loaded later resolve through it.
        final Context context = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_add_new_lot_or_serial);
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The title is written into the custom toolbar's own TextView and the built-in title is
        // hidden, so the text appears only once.
        if (getSupportActionBar() != null) {
            // Enable the Up button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(toolbarTitle, getString(R.string.pos_title_activity_add_lot_or_serial));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // On recreation the fragment manager re-adds the saved fragment itself; adding another
        // here would put two fragments in the container.
        if (savedInstanceState == null) {
            mainFragment = new PlaceholderFragment();
            mainFragment.setHasOptionsMenu(true);//View menu
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container,mainFragment,"POSADDNEWLOTORSERIAL")
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow acts like Back, so the activity closes without setResult having been called
        // and the caller receives no SERIAL extra.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the menu is shown but holds no entries.
        return true;
    }




    /**
     * Renders each Serial as its serial text, its stock amount and one unit name shared by every
     * row; filtering relies on ArrayAdapter's built-in filter over the list passed to super.
     */
    private static class ProductsArrayAdapter extends ArrayAdapter<Serial> {

        private ArrayList<Serial> filteredItems = new ArrayList<Serial>();
        private LayoutInflater inflater;
        private Activity activity;
        private Filter filter;
        /**
         * Holds the same list reference that was passed to super, not a copy.
         */
        private ArrayList<Serial> originalList;
        private String _unitName;
        /**
         * Set by the fragment after the adapter is installed; the fragment's handler shows the
         * progress bar for true and hides it for false.
         */
        MyStatusInterface myStatusHandler;

        public ProductsArrayAdapter(Activity myActivity, ArrayList<Serial> serials, String unitName) {
            super(myActivity, R.layout.lv_pos_add_new_lot_or_serial_list, R.id.lv_pos_add_new_lot_or_serial_list_tv_serial, serials);
            inflater = LayoutInflater.from(myActivity);
            activity = myActivity;
            originalList = serials;
            _unitName = unitName;
        }

        public void setStasusListener(MyStatusInterface listener) {
            myStatusHandler = listener;
        }

        interface MyStatusInterface {
            public void onProgressChanged(boolean receipt);
        }

        /**
         * Rows are recycled: findViewById runs only when a new row is inflated, and a reused row
         * gets its views back from the holder stored in its tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Serial currSerial = getItem(position);
            TextView tvSerial, tvStockAmount;
            TextView tvEnm;
            RelativeLayout rlRowContainer;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_pos_add_new_lot_or_serial_list, parent, false);
                tvSerial = (TextView)convertView.findViewById(R.id.lv_pos_add_new_lot_or_serial_list_tv_serial);
                tvStockAmount = (TextView)convertView.findViewById(R.id.lv_pos_add_new_lot_or_serial_list_tv_amount);
                tvEnm = (TextView)convertView.findViewById(R.id.lv_pos_add_new_lot_or_serial_list_tv_enm);
                rlRowContainer = (RelativeLayout)convertView.findViewById(R.id.lv_pos_add_new_lot_or_serial_list_rl_row_container);

                SerialsViewHolder productsVH = new SerialsViewHolder();
                productsVH.setTvSerial(tvSerial);
                productsVH.setTvStockAmount(tvStockAmount);
                productsVH.setTvEnm(tvEnm);
                productsVH.setRlRowContainer(rlRowContainer);

                convertView.setTag(productsVH);
            } else {
                SerialsViewHolder viewHolder = (SerialsViewHolder)convertView.getTag();
                tvSerial = viewHolder.getTvSerial();
                tvStockAmount = viewHolder.getTvStockAmount();
                tvEnm = viewHolder.getTvEnm();
                rlRowContainer = viewHolder.getRlRowContainer();
            }
            tvSerial.setText(currSerial.get_serial());
            tvStockAmount.setText(String.valueOf(currSerial.get_objectAmount()));
            tvEnm.setText(_unitName);
            // The row's Serial is kept as the container's tag so it can be read back from the view
            // itself; item clicks instead use the list position.
            rlRowContainer.setTag(currSerial);
            return convertView;

        }
    }

    /**
     * Caches the four views of one row so getView does not search the view tree again when a row
     * is reused.
     */
    private static class SerialsViewHolder {
        private TextView tvSerial;
        private TextView tvStockAmount;
        private RelativeLayout rlRowContainer;
        private TextView tvEnm;
        private String unitName;


        public SerialsViewHolder() {

        }


        public TextView getTvSerial() {return tvSerial;}
        public void setTvSerial(TextView tvSerial) {this.tvSerial = tvSerial;}

        public TextView getTvStockAmount() {return tvStockAmount;}
        public void setTvStockAmount(TextView tvStockAmount) {this.tvStockAmount = tvStockAmount;}

        public RelativeLayout getRlRowContainer() {return rlRowContainer;}
        public void setRlRowContainer(RelativeLayout rlRowContainer) {this.rlRowContainer = rlRowContainer;}

        public TextView getTvEnm() {return tvEnm;}
        public void setTvEnm(TextView tvEnm) {this.tvEnm = tvEnm;}


    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {


        /**
         * Filled from intent extras in onCreateView. currProduct is dereferenced in onViewCreated,
         * so the PRODUCT extra is required.
         */
        DocInfo docInfo;
        Product currProduct;
        Head head;
        ListView lvProducts;
        EditText etSearch;
        TextView tvInfo;
        ProgressBar pbStatus;
        TextView tvLimitWarning;
        TextView tvProductCode;
        TextView tvProductName;
        TextView tvNoStock;


        public PlaceholderFragment() {
        }




        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_pos_select_existing_lot_or_serial, container, false);

            //get settings;
            Bundle extras = getActivity().getIntent().getExtras();
            // Reset before reading, so a missing extras bundle leaves them null and they are
            // passed to the query as null.
            docInfo = null;
            head = null;
            if (extras != null) {
                docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                head = (Head) extras.getSerializable("HEAD");
                currProduct = (Product) extras.getSerializable("PRODUCT");
            }
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            lvProducts = (ListView)view.findViewById(R.id.pos_select_existing_list_lot_or_serial_lv_serials);
            etSearch = (EditText)view.findViewById(R.id.pos_select_existing_lot_or_serial_et_filter);
            tvInfo = (TextView)view.findViewById(R.id.pos_select_existing_lot_or_serial_tv_counter);
            pbStatus = (ProgressBar)view.findViewById(R.id.pos_select_existing_lot_or_serial_progress_running);
            tvLimitWarning = (TextView)view.findViewById(R.id.pos_select_existing_lot_or_serial_limit_warning);
            tvProductCode = (TextView)view.findViewById(R.id.pos_select_existing_lot_or_serial_tv_product_code);
            tvProductName = (TextView)view.findViewById(R.id.pos_select_existing_lot_or_serial_tv_product_name);
            tvNoStock = (TextView)view.findViewById(R.id.pos_select_existing_list_lot_or_serial_lv_no_stock);

            ImageButton ibClearFilter = (ImageButton)view.findViewById(R.id.pos_select_existing_lot_or_serial_clear_filter);
            ImageButton ibSearch = (ImageButton)view.findViewById(R.id.pos_select_existing_lot_or_serial_search);
            // No adapter is set yet, so this shows 0; the observer registered after each search
            // replaces it with the real count.
            tvInfo.setText(String.valueOf(lvProducts.getCount()));
            etSearch.requestFocus();


            ibClearFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task reads the search field when it runs, so clearing it first makes
                    // this reload the unfiltered list.
                    etSearch.setText("");
                    startSearch();
                }
            });
            ibSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearch();
                }
            });


            lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Serial selectedSerial = (Serial) lvProducts.getItemAtPosition(position);

                    Intent intent = new Intent();
                    // getActivity() is null once the fragment is detached; the result is set and
                    // the activity finished only while it is attached.
                    if (getActivity() != null) {
                        intent.putExtra("SERIAL", selectedSerial);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            });
            tvProductCode.setText(currProduct.get_code());
            tvProductName.setText(currProduct.get_name_full());
            // The first load uses whatever the search field holds, which is empty on first
            // creation.
            startSearch();
        }

        /**
         * Each call starts a new task. AsyncTask.execute runs tasks one at a time, so repeated
         * taps queue up and each finished task replaces the adapter in turn.
         */
        public void startSearch() {
            pbStatus.setVisibility(View.VISIBLE);
            aFillProductsTask myTask = new aFillProductsTask();
            myTask.execute(currProduct);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

        }

        @Override
        public void onResume() {
            super.onResume();
        }


        /**
         * Takes the product to search for and returns a Product whose serial list and unit title
         * feed the list.
         */
        private class aFillProductsTask extends AsyncTask<Product, Integer, Product> {
            @Override
            protected Product doInBackground(Product... products) {
                // The query runs only while the fragment is attached; otherwise an empty Product
                // is returned, and onPostExecute checks isAdded again before it touches any view.
                if (isAdded()) {
                    DbComm db = new DbComm(getActivity());
                    return db.getLOTsOrSerialsByFilter(docInfo, head, products[0], etSearch.getText().toString());
                } else {
                    return new Product();
                }
            }

            protected void onProgressUpdate(Integer... progress) {
            }

            protected void onPostExecute(Product result) {
                if (isAdded()) {
                    // An empty result shows the no-stock text; any rows hide it again.
                    if (result.get_serials().size() == 0) {
                        tvNoStock.setVisibility(View.VISIBLE);
                    } else {
                        tvNoStock.setVisibility(View.GONE);
                    }
                    // Shows the limit warning view from 1000 rows up: 999 rows hide it, 1000 show
                    // it.
                    if (result.get_serials().size() < 1000) {
                        tvLimitWarning.setVisibility(View.GONE);
                    } else {
                        tvLimitWarning.setVisibility(View.VISIBLE);
                    }

                    // A new adapter is built for every search, so the previous adapter and the
                    // observer registered on it are dropped together.
                    ProductsArrayAdapter arrayProducts = new ProductsArrayAdapter(getActivity(), result.get_serials(), result.get_unitTitle());
                    lvProducts.setAdapter(arrayProducts);
                    ((ProductsArrayAdapter)lvProducts.getAdapter()).getFilter().filter("");
                    pbStatus.setVisibility(View.INVISIBLE);

                    ((ProductsArrayAdapter)lvProducts.getAdapter()).setStasusListener(new ProductsArrayAdapter.MyStatusInterface() {
                        @Override
                        public void onProgressChanged(boolean receipt) {
                            if (receipt) {
                                pbStatus.setVisibility(View.VISIBLE);
                            } else {
                                pbStatus.setVisibility(View.INVISIBLE);
                            }
                        }
                    });

                    // Each change notification writes the list's current row count into the
                    // counter text.
                    DataSetObserver _observer = new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            super.onChanged();
                            tvInfo.setText(String.valueOf(lvProducts.getCount()));
                        }
                    };
                    lvProducts.getAdapter().registerDataSetObserver(_observer);
                }
            }
        }






    }
}
