/*
 * Shows a searchable product list from which the user picks one product to return to the calling
 * screen. The activity hosts a single fragment, found again by tag after a restore, and owns the
 * toolbar menu and a filter dialog. Product types N, K and S and an on-stock flag are kept in the
 * activity's private preferences; the dialog writes them and each search reads them. Every search
 * runs a background task that queries DbComm with the search text, the filter flags and the
 * document info and head from the launching intent. Its result replaces the list adapter, the row
 * counter and the filter icon.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.util.ArrayList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * Returns the picked product to the caller as the "PRODUCT" extra with RESULT_OK, then finishes.
 */
public class WarehouseTransferAddNew extends AppCompatActivity {
    /**
     * Set in onCreateOptionsMenu and read by the fragment to swap the filter icon. While it is
     * null, the fragment skips the icon update.
     */
    public static Menu activityMenu;
    /**
     * Filled in onCreate by either path, so option handlers can reach the fragment's list, search
     * field and filter flags.
     */
    PlaceholderFragment mainFragment;
    @Override
    protected void attachBaseContext(Context base) {
        // Context wrapping is for changing language.
        Context newContext = CommonFunctions.wrapContextWithLanguage(base);

        // Multidex support (more than 65K methods in an Android app)
        MultiDex.install(this);
        super.attachBaseContext(newContext);
    }

    /**
     * Creates the fragment only on a first start; after a restore the fragment manager brings the
     * old one back. Adding a new one then would put two fragments in the container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_transfer_add_new);


        final GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        final TextView toolbarTitle = findViewById(R.id.toolbar_title);

        // The toolbar title is moved into the custom title view and the action bar's own title is
        // hidden, so the text is shown only once.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.warehouse_transfer_add_new);
            toolbar.setTitle(toolbarTitle, String.valueOf(getSupportActionBar().getTitle()));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        if (savedInstanceState == null) {
            mainFragment=new PlaceholderFragment();
            mainFragment.setHasOptionsMenu(true);
            // The tag must match the lookup in the else branch; a different string would leave
            // mainFragment null after a restore.
            getSupportFragmentManager().beginTransaction().add(R.id.container,mainFragment , "WAREHOUSE_TRANSFER_ADD_NEW").commit();

        } else {
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("WAREHOUSE_TRANSFER_ADD_NEW");
        }
        //keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    }

    /**
     * The filter item opens a dialog of four checkboxes. Home acts as back. Any other item goes to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        final WarehouseTransferAddNew wtan=this;
        if (id== R.id.action_warehouse_transfer_add_new_filter){
            // mainFragment is assigned when the activity adds or restores the fragment. While it
            // is null, the filter action does nothing.
            if (mainFragment!=null){

                LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
                View dialogLayout = inflater.inflate( R.layout.alert_box_warehouse_transfer_add_new_filter,
                        (ViewGroup) findViewById( R.id.custom_alert_box_ll_warehouse_transfer_filter_root) );
                if (dialogLayout!=null){
                    final CheckBox cbTypeN = dialogLayout.findViewById(R.id.custom_alert_box_add_new_cb_type_N);
                    final CheckBox cbTypeK = dialogLayout.findViewById(R.id.custom_alert_box_add_new_cb_type_K);
                    final CheckBox cbTypeS= dialogLayout.findViewById(R.id.custom_alert_box_add_new_cb_type_S);
                    final CheckBox cbOnStock= dialogLayout.findViewById(R.id.custom_alert_box_add_new_cb_on_stock);

                    // Each box starts from its stored value, or true when no value is stored yet.
                    SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
                    cbTypeN.setChecked(sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_transfer_typeN_state", true));
                    cbTypeK.setChecked(sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_transfer_typeK_state", true));
                    cbTypeS.setChecked(sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_transfer_typeS_state", true));
                    cbOnStock.setChecked(sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_transfer_on_stock_state", true));

                    // Copies the dialog's starting state into the fragment. The next search reads
                    // the preferences again and overwrites these fields.
                    mainFragment.bTypeStateN=cbTypeN.isChecked();
                    mainFragment.bTypeStateS=cbTypeS.isChecked();
                    mainFragment.bTypeStateK=cbTypeK.isChecked();
                    mainFragment.bOnStock=cbOnStock.isChecked();


                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.add_new_filter));
                    alert.setView(dialogLayout);
                    alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The adapter is only set in onPostExecute, so before a search has
                            // finished there is nothing to filter. ArrayAdapter's filter matches the
                            // text against each item's toString and runs asynchronously.
                            ProductsArrayAdapter adapterOld = (ProductsArrayAdapter) mainFragment.lvProducts.getAdapter();  //Get current adapter
                            if (adapterOld != null) {
                                adapterOld.getFilter().filter(mainFragment.etSearch.getText());
                            }
                            mainFragment.lvProducts.deferNotifyDataSetChanged();

                            // startSearch reads the stored flags again on a background thread, so
                            // the boxes ticked in the dialog take effect here.
                            mainFragment.startSearch(); // refresh the list
                        }
                    });

                    alert.show();

                    // Every checkbox click stores its new state at once with apply(). Changes
                    // therefore persist even if the dialog is dismissed without OK; they just wait
                    // for the next search.
                    cbTypeN.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences sharedPreferences = wtan.getPreferences(MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("cb_custom_alert_box_filter_warehouse_transfer_typeN_state", cbTypeN.isChecked());
                            editor.apply();
                        }
                    } );


                    cbTypeK.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences sharedPreferences = wtan.getPreferences(MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("cb_custom_alert_box_filter_warehouse_transfer_typeK_state", cbTypeK.isChecked());
                            editor.apply();
                        }
                    } );

                    cbTypeS.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences sharedPreferences = wtan.getPreferences(MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("cb_custom_alert_box_filter_warehouse_transfer_typeS_state", cbTypeS.isChecked());
                            editor.apply();
                        }
                    } );


                    cbOnStock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences sharedPreferences = wtan.getPreferences(MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("cb_custom_alert_box_filter_warehouse_transfer_on_stock_state", cbOnStock.isChecked());
                            editor.apply();
                        }
                    });


                }
            }

        } else if (id==android.R.id.home){
            // Returning true marks the event as handled, so the superclass does not see it as
            // well.
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add items to the action bar if they are present.
        getMenuInflater().inflate(R.menu.warehouse_transfer_add_new, menu);
        // The menu is kept in a static field so the fragment can change the filter icon after a
        // search.
        WarehouseTransferAddNew.activityMenu = menu;
        return true;
    }


    /**
     * Holds one row's views so a recycled row skips the findViewById lookups. getView stores it as
     * the row's tag.
     */
    private static class ProductsViewHolder{
        private LinearLayout llRowContainer;
        private TextView tvCode,tvSpDefaultBarcode,tvNameFull,tvProductType,tvUnitName;

        public TextView getTvCode() { return tvCode; }
        public void setTvCode(TextView tvCode) { this.tvCode = tvCode; }

        public TextView getTvSpDefaultBarcode() { return tvSpDefaultBarcode; }
        public void setTvSpDefaultBarcode(TextView tvSpDefaultBarcode) { this.tvSpDefaultBarcode = tvSpDefaultBarcode; }

        public TextView getTvNameFull() { return tvNameFull; }
        public void setTvNameFull(TextView tvNameFull) { this.tvNameFull = tvNameFull; }

        public TextView getTvProductType() { return tvProductType; }
        public void setTvProductType(TextView tvProductType) { this.tvProductType = tvProductType; }

        public TextView getTvUnitName() { return tvUnitName; }
        public void setTvUnitName(TextView tvUnitName) { this.tvUnitName = tvUnitName; }

        public LinearLayout getLlRowContainer() { return llRowContainer; }
        public void setLlRowContainer(LinearLayout rlRowContainer) { this.llRowContainer = rlRowContainer; }

    }

    /**
     * Builds product rows through a view holder. It also carries an optional listener that can
     * toggle a progress indicator.
     */
    private static class ProductsArrayAdapter extends ArrayAdapter<Product>{

        private LayoutInflater inflater;

        /**
         * Stays null until setStatusListener is called; myStatusFired checks for null first.
         */
        MyStatusInterface myStatusHandler;


        /**
         * Calling again replaces the earlier listener; only one is kept.
         */
        public void setStatusListener(MyStatusInterface l){
            myStatusHandler=l;   //store
        }

        /**
         * Passes status to the listener if one is set, and does nothing otherwise.
         */
        protected void myStatusFired(boolean status){
            if (myStatusHandler !=null){
                myStatusHandler.onProgressChanged(status);
            }
        }


        interface MyStatusInterface{
            void onProgressChanged(boolean status);
        }



        /**
         * The list passed in is handed to ArrayAdapter as its backing data.
         */
        public ProductsArrayAdapter(Activity myActivity, List<Product> productList) {
            //"emulating" textView, that is source of data
            super(myActivity, R.layout.lv_warehouse_transfer_add_new, R.id.lv_warehouse_transfer_add_new_list_tv_code, productList);
            this.inflater = LayoutInflater.from( myActivity );
        }

        /**
         * The constant names are the values of get_addParam1 that pick a colour in getView.
         * Enum.valueOf matches them exactly, so "k" is not K.
         */
        private enum ProductManagementTypes{
            K,S,N;
        }

        /**
         * A new row is inflated with attachToRoot false, since the ListView attaches rows itself.
         * Its views are looked up once and stored in a holder in its tag. A recycled row takes the
         * same views back from that holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Product currProduct = getItem( position );

            TextView tvCode,tvDefaultBarcode,tvNameFull,tvProductType,tvUnitName;
            LinearLayout llRowContainer;
            if (convertView == null) {
                convertView =inflater.inflate( R.layout.lv_warehouse_transfer_add_new, parent,false );

                tvCode=convertView.findViewById( R.id.lv_warehouse_transfer_add_new_list_tv_code );
                tvDefaultBarcode=convertView.findViewById( R.id.lv_warehouse_transfer_add_new_list_tv_default_barcode);
                tvNameFull=convertView.findViewById( R.id.lv_warehouse_transfer_add_new_list_tv_name_full);
                tvProductType=convertView.findViewById( R.id.tv_add_new_list_product_type);
                tvUnitName=convertView.findViewById( R.id.lv_warehouse_transfer_add_new_list_tv_enm);
                llRowContainer=convertView.findViewById( R.id.ll_warehouse_transfer_add_new_list_main);

                ProductsViewHolder productsVH=new ProductsViewHolder();
                productsVH.setTvCode(tvCode);
                productsVH.setTvSpDefaultBarcode(tvDefaultBarcode);
                productsVH.setTvNameFull(tvNameFull);
                productsVH.setTvProductType(tvProductType);
                productsVH.setTvUnitName(tvUnitName);
                productsVH.setLlRowContainer(llRowContainer);
                convertView.setTag(productsVH);

            } else {
                ProductsViewHolder viewHolder = (ProductsViewHolder) convertView.getTag();
                tvCode = viewHolder.getTvCode();
                tvDefaultBarcode=viewHolder.getTvSpDefaultBarcode();
                tvNameFull=viewHolder.getTvNameFull();
                tvProductType=viewHolder.getTvProductType();
                tvUnitName=viewHolder.getTvUnitName();
                llRowContainer=viewHolder.getLlRowContainer();
            }

            // Fixed assets (flag value 1) show their serial in brackets after the code. For
            // example, code A1 with serial 77 shows "A1 (77)", and with a null serial it shows "A1
            // ()".
            if (currProduct.get_fixedAsset()==1){
                tvCode.setText(currProduct.get_code()+" ("+(currProduct.get_fixedAssetSerial()==null ? "" : currProduct.get_fixedAssetSerial())+")");
            }
            else {
                tvCode.setText(currProduct.get_code());
            }


            // The else branch clears the text. Without it, a recycled row would keep the barcode
            // of the product it showed before.
            if (currProduct.get_defaultBarcode()!=null){
                tvDefaultBarcode.setText("EAN: "+currProduct.get_defaultBarcode());
            }
            else{
                tvDefaultBarcode.setText("");
            }

            tvNameFull.setText(currProduct.get_name_full());
            tvProductType.setText(currProduct.get_addParam1());
            tvUnitName.setText(currProduct.get_unitTitle());

            // Null or empty values are skipped, so valueOf is never called with them; such rows
            // keep their current background.
            if (currProduct.get_addParam1()!=null && !currProduct.get_addParam1().equals("")){
                // Enum.valueOf throws IllegalArgumentException for any non-empty value other than
                // "K", "S" or "N", case included; such a value is coloured black.
                try {
                // Known types get one fixed background colour each: K, S and N.
                ProductManagementTypes currType=ProductManagementTypes.valueOf(currProduct.get_addParam1());

                switch (currType) {
                    case K:
                        tvProductType.setBackgroundColor(Color.parseColor("#137D00" ));
                        break;
                    case S:
                        tvProductType.setBackgroundColor(Color.parseColor("#A60000" ));
                        break;
                    case N:
                        tvProductType.setBackgroundColor(Color.parseColor("#006D85"));
                        break;
                    default:
                        tvProductType.setBackgroundColor(Color.parseColor("#000000"));
                        break;
                }
                } catch (IllegalArgumentException e) {
                    tvProductType.setBackgroundColor(Color.parseColor("#000000"));
                }

            }



            // The product is attached to the row container as its tag, so code holding only the
            // row view can recover the product.
            llRowContainer.setTag(currProduct);

            return convertView;
        }

    }

    /**
     * Owns the search field, the list, the counter, the limit warning and the progress bar.
     * startSearch is the single entry point for refreshing. It is called from the text watcher,
     * the clear and search buttons, the dialog's OK button and onActivityCreated.
     */
    public static class PlaceholderFragment extends Fragment  {
        /**
         * Filter flags for product types N, S and K and for on-stock. They are loaded from
         * preferences in onActivityCreated and in each background search, and the icon choice
         * reads them.
         */
        boolean bTypeStateN,bTypeStateS, bTypeStateK,bOnStock;
        ListView lvProducts;
        EditText etSearch;
        /**
         * Both come from the launching intent in onCreate and are null when it has no extras. They
         * are passed unchanged to every database query.
         */
        DocInfo docInfo;
        Head head;
        TextView tvInfo,tvLimitWarning;
        ProgressBar pbStatus;


        /**
         * Fragments need a public no-argument constructor so the framework can create them again
         * on restore.
         */
        public PlaceholderFragment(){
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            //Retrieve (if exists) document info and head

            Bundle extras = getActivity().getIntent().getExtras();
            // Reset first, so a missing extras bundle leaves both as null rather than values from
            // earlier.
            docInfo=null;head=null;
            if (extras!=null){
                docInfo= (DocInfo) extras.getSerializable("DOCINFO");
                head= (Head) extras.getSerializable("HEAD");
            }
        } // end of onCreate

        /**
         * Finds the views and wires the listeners. The list has no adapter yet, so the counter
         * starts at 0 until the first search ends.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_warehouse_transfer_add_new, container, false);
            lvProducts=v.findViewById(R.id.warehouse_transfer_list_lv_products);
            etSearch=(EditText) v.findViewById(R.id.warehouse_transfer_add_new_et_filter);
            tvInfo=(TextView) v.findViewById(R.id.warehouse_transfer_add_new_tv_counter);
            pbStatus = v.findViewById(R.id.warehouse_transfer_add_new_progress_running);
            tvLimitWarning=v.findViewById(R.id.warehouse_transfer_add_new_limit_warning);
            ImageButton ibClearFilter = v.findViewById(R.id.warehouse_transfer_add_new_clear_filter);
            ImageButton ibSearch = v.findViewById(R.id.warehouse_transfer_add_new_search);

            tvInfo.setText(String.valueOf(lvProducts.getCount()));
            etSearch.requestFocus();

            // Each finished edit starts a new search, so typing "abc" one letter at a time starts
            // three tasks.
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    startSearch();

                }
            });


            // Resets the search text and stores all three types on and on-stock off. This state
            // selects the plain filter icon. The setText call also fires afterTextChanged, which
            // calls startSearch before the explicit call below.
            ibClearFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etSearch.setText("");
                    SharedPreferences sharedPreferences = getActivity().getPreferences(MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("cb_custom_alert_box_filter_warehouse_transfer_typeN_state", true);
                    editor.putBoolean("cb_custom_alert_box_filter_warehouse_transfer_typeS_state", true);
                    editor.putBoolean("cb_custom_alert_box_filter_warehouse_transfer_typeK_state", true);
                    editor.putBoolean("cb_custom_alert_box_filter_warehouse_transfer_on_stock_state",false);
                    editor.apply();
                    startSearch();
                }
            });

            ibSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearch();
                }
            });


            // The clicked product is the value from the current adapter at that position. If the
            // fragment is no longer attached, the click does nothing.
            lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
                    Product selectedProduct = (Product) lvProducts.getItemAtPosition(position);
                    Intent intent = new Intent();

                    if (getActivity() != null){
                        intent.putExtra("PRODUCT",selectedProduct);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }

                }
            });


            return v;
        }

        /**
         * Runs after onCreateView, so pbStatus and the other views exist before the first
         * startSearch.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            SharedPreferences sharedPreferences = getActivity().getPreferences(MODE_PRIVATE);
            bTypeStateN=sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_transfer_typeN_state", true);
            bTypeStateS=sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_transfer_typeS_state", true);
            bTypeStateK=sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_transfer_typeK_state", true);
            bOnStock=sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_transfer_on_stock_state", true);

            if (WarehouseTransferAddNew.activityMenu != null) {
                final MenuItem menuItem = WarehouseTransferAddNew.activityMenu.findItem(R.id.action_warehouse_transfer_add_new_filter);
                //if filter is on show differently
                if ((bTypeStateK && bTypeStateN && bTypeStateS && !bOnStock) ||
                        (!bTypeStateK && !bTypeStateN && !bTypeStateS && !bOnStock)) {
                    menuItem.setIcon( R.drawable.baseline_filter_list_black_36);
                } else {
                    menuItem.setIcon( R.drawable.baseline_filter_list_black_36_on);
                }
            }

            startSearch();
        }


        /**
         * Needs the views from onCreateView, because it touches pbStatus straight away. Each call
         * starts its own task and nothing cancels older ones, so each finished task replaces the
         * adapter in the order the tasks finish.
         */
        public void startSearch(){
            pbStatus.setVisibility(View.VISIBLE);
            aFillProductsTask task=new aFillProductsTask();
            task.execute(0);
        }

        /**
         * The query runs in doInBackground; onPreExecute and onPostExecute run on the UI thread.
         */
        private class aFillProductsTask extends AsyncTask<Integer, Integer, List<Product>> {
            private String searchText;

            /**
             * Takes the search text on the UI thread, so the background step works on a copy
             * rather than reading the EditText.
             */
            @Override
            protected void onPreExecute() {
                searchText = etSearch.getText().toString();
            }

            @Override
            protected List<Product> doInBackground(Integer... urls) {
                // If the fragment has been detached, getActivity may no longer give a usable
                // context. An empty list is returned instead and onPostExecute ignores it.
                if (isAdded()) {
                    DbComm db=new DbComm(getActivity() );
                    SharedPreferences sharedPreferences = getActivity().getPreferences(MODE_PRIVATE);
                    // Reads the flags again here, so the query and the icon chosen in
                    // onPostExecute use the same stored values, including changes from the dialog.
                    bTypeStateN=sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_transfer_typeN_state", true);
                    bTypeStateS=sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_transfer_typeS_state", true);
                    bTypeStateK=sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_transfer_typeK_state", true);
                    bOnStock=sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_transfer_on_stock_state", true);

                    // Combines the search snapshot, the type and stock flags, and the document
                    // info and head into one database query.
                    return db.getProductsByFilter(docInfo,head, searchText, bTypeStateN, bTypeStateS, bTypeStateK,bOnStock);
                }
                return new ArrayList<>();
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
            }

            @Override
            protected void onPostExecute(List<Product> result) {
                // Skips all UI updates when the fragment has been detached while the task ran.
                if (isAdded()){

                    // The warning shows at 1000 results or more: 999 hides it, 1000 shows it.
                    if (result.size()<1000){
                        tvLimitWarning.setVisibility(View.GONE);
                    }
                    else{
                        tvLimitWarning.setVisibility(View.VISIBLE);
                    }

                    // Each search builds a new adapter, so the list always shows exactly the
                    // result of the last task to finish.
                    ProductsArrayAdapter arrayProducts = new ProductsArrayAdapter(getActivity(), result);

                    lvProducts.setAdapter(arrayProducts);
                    ((ProductsArrayAdapter) lvProducts.getAdapter()).getFilter().filter("");

                    // Uses the same icon rule as onActivityCreated, applied to the flags this task
                    // has just read.
                    if (WarehouseTransferAddNew.activityMenu != null ) {
                        final MenuItem menuItem = WarehouseTransferAddNew.activityMenu.findItem(R.id.action_warehouse_transfer_add_new_filter);

                        if ((bTypeStateK && bTypeStateN && bTypeStateS && !bOnStock) ||
                                (!bTypeStateK && !bTypeStateN && !bTypeStateS && !bOnStock)) {
                            menuItem.setIcon( R.drawable.baseline_filter_list_black_36);
                        } else {
                            menuItem.setIcon( R.drawable.baseline_filter_list_black_36_on);
                        }

                    }
                    // Hides the spinner that startSearch showed. INVISIBLE keeps its space in the
                    // layout, so the rows do not shift.
                    pbStatus.setVisibility(View.INVISIBLE);

                    ((ProductsArrayAdapter) lvProducts.getAdapter()).setStatusListener(new ProductsArrayAdapter.MyStatusInterface() {
                        @Override
                        public void onProgressChanged(boolean status) {

                            if (status){
                                pbStatus.setVisibility(View.VISIBLE);
                            }
                            else{
                                pbStatus.setVisibility(View.INVISIBLE);
                            }
                        }
                    });


                    // The counter shows the adapter's current count, which is the full result at
                    // this point.
                    if (lvProducts!=null){
                        tvInfo.setText(String.valueOf(lvProducts.getCount()));
                    }
                }
            }
        }
    }
}
