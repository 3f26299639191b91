/*
 * Lets the user pick a product that is not yet on an inventory document and hands it back to the
 * caller as the activity result. The activity hosts a fragment that reads the DOCINFO and HEAD
 * extras, loads matching products from DbComm on an AsyncTask and shows them through a custom
 * ArrayAdapter; tapping a row returns that Product under "PRODUCT" with RESULT_OK. Three type
 * flags (N, S, K) are shared through the activity's private SharedPreferences: the filter dialog
 * writes them, the fragment's clear button resets them, and each load and icon update reads them
 * back. The static activityMenu lets the fragment swap the filter icon, but only after
 * onCreateOptionsMenu has stored it.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.util.ArrayList;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

public class WarehouseInventoryAddNew extends AppCompatActivity {

    /**
     * Shared by the activity and the static fragment class, which has no other way to reach the
     * toolbar menu. It is null until onCreateOptionsMenu runs, so every user must check it first,
     * as the fragment's clear button does.
     */
    public static Menu activityMenu;

    /**
     * Points at the one fragment that shows the list, so the filter dialog can set its flags and
     * start a new search. It is set in onCreate, both on first launch and after a restore.
     */
    PlaceholderFragment mainFragment;

    @Override
    protected void attachBaseContext(Context base) {
        // apply our custom context wrapper to set preferred locale
        base = CommonFunctions.wrapContextWithLanguage( base );

        MultiDex.install(this);
        // The super call gets the wrapped context rather than the original one, so this activity
        // resolves resources through the language wrapper from CommonFunctions.
        super.attachBaseContext( base );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_inventory_add_new);
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById( R.id.top_toolbar );
        TextView toolbarTitle = (TextView) findViewById( R.id.toolbar_title );
        setSupportActionBar( toolbar );
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );
            toolbar.inflateMenu( R.menu.warehouse_inventory_add_new );
            toolbar.setTitle( toolbarTitle, String.valueOf( getSupportActionBar().getTitle() ) );
            getSupportActionBar().setDisplayShowTitleEnabled( false );
        }
        // On first creation the fragment is added under a fixed tag. After a configuration change
        // the fragment manager restores it itself, so the else branch only looks it up by that
        // same tag. The two tag strings must stay identical, or mainFragment ends up null.
        if (savedInstanceState == null) {
            mainFragment = new PlaceholderFragment();
            mainFragment.setHasOptionsMenu( true );
            getSupportFragmentManager().beginTransaction()
                    .add( R.id.container, mainFragment, "WAREHOUSE_INVENTORY_ADD_NEW" )
                    .commit();
        } else {
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag( "WAREHOUSE_INVENTORY_ADD_NEW" );
        }
    }

    /**
     * Called when the user selects a menu item
     *
     * @param item
     * @return Return false to allow normal menu processing to
     *         proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The filter item opens a dialog and then breaks to the super call. The home item goes
        // back and consumes the event by returning true. Any other item goes straight to super.
        switch (item.getItemId()) {
            case R.id.action_warehouse_inventory_add_new_filter:
                // mainFragment is assigned in onCreate, either to the new fragment or to the one
                // restored by the fragment manager. While it is null, this item does nothing here
                // and falls through to super.
                if (mainFragment != null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
                    View dialoglayout = inflater.inflate(R.layout.alert_box_warehouse_inventory_add_new_filter, (ViewGroup) findViewById(R.id.custom_alert_box_ll_warehouse_inventory_filter_root));
                    // The dialog is built only when the layout inflates. A null result skips the
                    // whole dialog, and the click then just reaches super.
                    if (dialoglayout != null) {
                        final CheckBox cbTypeN = (CheckBox) dialoglayout.findViewById(R.id.custom_alert_box_add_new_cb_type_N);
                        final CheckBox cbTypeK = (CheckBox) dialoglayout.findViewById(R.id.custom_alert_box_add_new_cb_type_K);
                        final CheckBox cbTypeS = (CheckBox) dialoglayout.findViewById(R.id.custom_alert_box_add_new_cb_type_S);

                        // read list filter preferences from application settings
                        final SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);

                        // set current user settings to dialog
                        cbTypeN.setChecked( sharedPreferences.getBoolean( "cb_custom_alert_box_filter_warehouse_inventory_typeN_state", true ) );
                        cbTypeK.setChecked( sharedPreferences.getBoolean( "cb_custom_alert_box_filter_warehouse_inventory_typeK_state", true ) );
                        cbTypeS.setChecked( sharedPreferences.getBoolean( "cb_custom_alert_box_filter_warehouse_inventory_typeS_state", true ) );

                        // set current user filter selection
                        mainFragment.bTypeStateN = cbTypeN.isChecked();
                        mainFragment.bTypeStateS = cbTypeS.isChecked();
                        mainFragment.bTypeStateK = cbTypeK.isChecked();

                        // The anonymous click listeners below need the activity for
                        // getPreferences, and inside them "this" would refer to the listener.
                        final Activity activity = this;

                        AlertDialog.Builder alert = new AlertDialog.Builder( this );
                        alert.setTitle( getString( R.string.filter_title ) );
                        alert.setView( dialoglayout );
                        // Only OK refreshes the icon and reloads the list. startSearch(true) skips
                        // the three-character minimum. A checkbox change is saved the moment it is
                        // clicked, so closing the dialog another way keeps the new preferences,
                        // but the icon and list are not refreshed until the next search or menu
                        // creation.
                        alert.setPositiveButton(
                                getString( R.string.ok ),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        changeFilterIcon( activityMenu );

                                        // initiate search
                                        mainFragment.startSearch( true );
                                    }
                                });
                        alert.show();

                        // Each checkbox writes its own key as soon as it is clicked. apply()
                        // updates the in-memory preferences at once and writes to disk in the
                        // background. That is why changeFilterIcon and the load task, run from OK,
                        // already see the new value.
                        cbTypeN.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // get shared preferences
                                SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);

                                // set edit mode for shared preferences
                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                // put a boolean value to preferences by its key
                                editor.putBoolean("cb_custom_alert_box_filter_warehouse_inventory_typeN_state", cbTypeN.isChecked());

                                // apply value
                                editor.apply();
                            }
                        });
                        // Same as the N box, but for the K key.
                        cbTypeK.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // get shared preferences
                                SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);

                                // set edit mode for shared preferences
                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                // put a boolean value to preferences by its key
                                editor.putBoolean("cb_custom_alert_box_filter_warehouse_inventory_typeK_state", cbTypeK.isChecked());

                                // apply value
                                editor.apply();
                            }
                        });
                        // Same as the N box, but for the S key.
                        cbTypeS.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // get shared preferences
                                SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);

                                // set edit mode for shared preferences
                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                // put a boolean value to preferences by its key
                                editor.putBoolean("cb_custom_alert_box_filter_warehouse_inventory_typeS_state", cbTypeS.isChecked());

                                // apply value
                                editor.apply();
                            }
                        });

                    }
                }
                // After the filter branch, control reaches super, so the filter item is not
                // reported as consumed here.
                break;
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate( R.menu.warehouse_inventory_add_new, menu );
        // The menu is stored statically so that changeFilterIcon and the fragment's clear button
        // can find the filter item later.
        activityMenu = menu;

        // Sets the icon from the saved filter as soon as the menu exists, so a filter kept from an
        // earlier session shows right away.
        changeFilterIcon( menu );

        return true;
    }

    /**
     * Reads the three saved type flags, each defaulting to true when unset. The plain icon is
     * shown only when all three are true; otherwise the "_on" variant marks an active filter. For
     * example, N=true, S=false, K=true gives the "_on" icon. A null menu skips the change.
     */
    public void changeFilterIcon(Menu menu) {
        // read list filter preferences from application settings
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        // get stored values for selected filter options
        boolean bTypeStateN = sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_inventory_typeN_state", true);
        boolean bTypeStateS = sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_inventory_typeS_state", true);
        boolean bTypeStateK = sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_inventory_typeK_state", true);

        // change icon if filter is active
        if (menu != null) {
            final MenuItem menuItem = activityMenu.findItem(R.id.action_warehouse_inventory_add_new_filter);
            if (bTypeStateN && bTypeStateK && bTypeStateS) {
                menuItem.setIcon(R.drawable.baseline_filter_list_black_36);
            }
            else {
                menuItem.setIcon(R.drawable.baseline_filter_list_black_36_on);
            }
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        // toggles which item types will appear on list
        boolean bTypeStateN;
        boolean bTypeStateS;
        boolean bTypeStateK;


        /**
         * Both are taken from the DOCINFO and HEAD extras of the launching intent and passed
         * unchanged to every DbComm query. Both stay null when the intent has no extras.
         */
        DocInfo docInfo;
        Head head;

        ListView lvProducts;
        EditText etSearch;
        TextView tvInfo;
        ProgressBar pbStatus;
        /**
         * Number of products that match the type filter with an empty search text. It is the total
         * in the "shown/total" counter and stays 0 until onActivityCreated sets it.
         */
        int allItems = 0 ;

        /**
         * The framework needs a public no-argument constructor to recreate the fragment after a
         * restore, so data arrives through the activity's intent, not through constructor
         * arguments.
         */
        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate( savedInstanceState );

            // get values from activity
            Bundle extras = getActivity().getIntent().getExtras();
            docInfo = null;
            head = null;
            if (extras != null) {
                docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                head = (Head) extras.getSerializable("HEAD");
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Binds the views used by the search, filter and load code, then attaches the
            // listeners. The list stays empty until aFillProductsTask sets an adapter.
            View v = inflater.inflate( R.layout.fragment_warehouse_inventory_add_new, container, false );

            lvProducts = (ListView) v.findViewById( R.id.warehouse_inventory_positions_list_lv_products );
            etSearch = (EditText) v.findViewById( R.id.warehouse_inventory_add_new_et_filter );
            tvInfo = (TextView) v.findViewById( R.id.warehouse_inventory_add_new_tv_counter );
            pbStatus = (ProgressBar) v.findViewById( R.id.warehouse_inventory_add_new_progress_running );

            ImageButton ibClearFilter = (ImageButton) v.findViewById( R.id.warehouse_inventory_add_new_clear_filter );
            ImageButton ibSearch = (ImageButton) v.findViewById( R.id.warehouse_inventory_add_new_search );


            etSearch.requestFocus();
            // The keyboard's search action runs a checked search, so fewer than three characters
            // first brings up the warning dialog. Returning true consumes only that action; any
            // other action is left to the default handling.
            etSearch.setOnEditorActionListener( new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        startSearch( false );
                        return true;
                    }
                    return false;
                }
            } );

            // Empties the search text and saves all three type flags as true, which clears the
            // type filter. The icon is updated directly because no dialog is involved. The list is
            // not reloaded here, so it keeps its current rows until the next search.
            ibClearFilter.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etSearch.setText( "" );

                    SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // set all to true (anull any filter from list type values
                    editor.putBoolean( "cb_custom_alert_box_filter_warehouse_inventory_typeN_state", true );
                    editor.putBoolean( "cb_custom_alert_box_filter_warehouse_inventory_typeS_state", true );
                    editor.putBoolean( "cb_custom_alert_box_filter_warehouse_inventory_typeK_state", true );

                    editor.apply();

                    // change icon on filter field
                    if (activityMenu != null) {
                        final MenuItem menuItem = activityMenu.findItem(R.id.action_warehouse_inventory_add_new_filter);
                        // apply() has already updated the in-memory values, so these reads return
                        // true for all three and the plain icon is chosen.
                        bTypeStateN = sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_inventory_typeN_state", true);
                        bTypeStateS = sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_inventory_typeS_state", true);
                        bTypeStateK = sharedPreferences.getBoolean("cb_custom_alert_box_filter_warehouse_inventory_typeK_state", true);

                        if (menuItem != null) {
                            if (bTypeStateN && bTypeStateK && bTypeStateS) {
                                menuItem.setIcon(R.drawable.baseline_filter_list_black_36);
                            } else {
                                menuItem.setIcon(R.drawable.baseline_filter_list_black_36_on);
                            }
                        }
                    }

                }
            } );

            ibSearch.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearch( false );
                }
            } );

            lvProducts.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition returns the adapter's item at that position, which after
                    // filtering is the visible product at the tapped row.
                    Product selectedProduct = (Product) lvProducts.getItemAtPosition( position );
                    Intent intent = new Intent();
                    // The result is set and the activity finished only while the fragment still
                    // has an activity. A tap after detaching does nothing.
                    if (getActivity() != null) {
                        intent.putExtra( "PRODUCT", selectedProduct );
                        getActivity().setResult( Activity.RESULT_OK, intent );
                        getActivity().finish();
                    }
                }
            } );


            return  v;
        }

        /**
         * Runs after the activity exists. It loads the saved type flags, counts the products they
         * match and starts the first asynchronous load of the list.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated( savedInstanceState );

            // restore user filter settings
            SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
            //noinspection ConstantConditions
            bTypeStateN = sharedPreferences.getBoolean( "cb_custom_alert_box_filter_warehouse_inventory_typeN_state", true );
            bTypeStateS = sharedPreferences.getBoolean( "cb_custom_alert_box_filter_warehouse_inventory_typeS_state", true );
            bTypeStateK = sharedPreferences.getBoolean( "cb_custom_alert_box_filter_warehouse_inventory_typeK_state", true );

            // open database access
            DbComm db = new DbComm( getActivity() );

            // get the number of products matching the current filter
            allItems = db.getNumberOfProductsNotOnInventoryDocumentByFilter( docInfo, head, "", bTypeStateN, bTypeStateS, bTypeStateK );

            // show counter
            tvInfo.setText( String.valueOf( lvProducts.getCount() + "/" + allItems ) );

            etSearch.requestFocus();


            // Fill list of products (async)
            new aFillProductsTask().execute( 0 );
        }


        /**
         * A search from the filter dialog always loads. A typed search needs at least three
         * characters, or the user must confirm. For example, "ab" (length 2) plays a warning sound
         * and asks first, while "abc" loads straight away. Yes loads anyway, and Cancel closes the
         * dialog without loading.
         */
        public void startSearch(boolean callFromFilter) {

            if (!callFromFilter) {
                if (etSearch.getText().length() < 3) {

                    CommonFunctions.playDeviceSound( getActivity(), IFC.SOUND_TYPES.WARNING );
                    AlertDialog.Builder alert = new AlertDialog.Builder( getActivity() );
                    alert.setIcon( android.R.drawable.ic_dialog_alert ); // this will draw warning icon
                    alert.setTitle( getString( R.string.warehouse_inventory_add_new_search_condition_title ) ); //Set Alert dialog title here
                    alert.setMessage( getString( R.string.warehouse_inventory_add_new_search_condition_message ) ); //Message here

                    // On pressing yes button
                    alert.setPositiveButton( getString( R.string.yes ), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress bar is shown before the task starts and is hidden again
                            // in onPostExecute.
                            pbStatus.setVisibility( View.VISIBLE );
                            new aFillProductsTask().execute( 0 );
                        }
                    } );
                    // on pressing cancel button
                    alert.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    } );
                    alert.show();
                } else {
                    pbStatus.setVisibility( View.VISIBLE );
                    new aFillProductsTask().execute( 0 );
                }
            }
            else
            {
                pbStatus.setVisibility( View.VISIBLE );
                new aFillProductsTask().execute( 0 );
            }
        }

        /**
         * Each run replaces the list's adapter with a new one built from its query result. The
         * search text is captured in onPreExecute on the UI thread. The query runs in
         * doInBackground and the views are only touched again in onPostExecute.
         */
        private class aFillProductsTask extends AsyncTask<Integer, Integer, ArrayList<Product>> {
            private String searchText;

            @Override
            protected void onPreExecute() {
                searchText = etSearch.getText().toString();
            }

            @Override
            protected ArrayList<Product> doInBackground(Integer... params) {
                // Without an attached fragment getActivity() cannot serve the database or
                // preferences, so the task returns an empty list instead.
                if (isAdded()) {
                    DbComm db = new DbComm( getActivity() );

                    // get selected filter
                    SharedPreferences sharedPreferences = getActivity().getPreferences( Context.MODE_PRIVATE );
                    // The flags are read from preferences on every run, so the query always uses
                    // the latest saved filter, including changes made in the dialog.
                    bTypeStateN = sharedPreferences.getBoolean( "cb_custom_alert_box_filter_warehouse_inventory_typeN_state", true );
                    bTypeStateS = sharedPreferences.getBoolean( "cb_custom_alert_box_filter_warehouse_inventory_typeS_state", true );
                    bTypeStateK = sharedPreferences.getBoolean( "cb_custom_alert_box_filter_warehouse_inventory_typeK_state", true );

                    return db.getProductsNotOnInventoryDocumentByFilter( docInfo, head, searchText, bTypeStateN, bTypeStateS, bTypeStateK );
                } else {
                    return new ArrayList<Product>();
                }
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
            }

            @Override
            protected void onPostExecute(ArrayList<Product> result) {
                // The fragment can detach while the query runs. The check keeps the views and
                // activity from being used after that.
                if (isAdded()) {

                    // Set positions in adapter
                    ProductsArrayAdapter arrayProducts = new ProductsArrayAdapter( getActivity(), result );
                    lvProducts.setAdapter( arrayProducts );
                    ((ProductsArrayAdapter) lvProducts.getAdapter()).getFilter().filter( "" ); // show all products, not only those with searchString in them(default)

                    pbStatus.setVisibility( View.INVISIBLE );

                    // add listener to the adapter (check if progresbar should be visible)
                    ((ProductsArrayAdapter) lvProducts.getAdapter()).setStasusListener( new ProductsArrayAdapter.MyStatusInterface() {
                        @Override
                        public void onProgressChanged(boolean running) {
                            if (running) {
                                pbStatus.setVisibility( View.VISIBLE );
                            } else {
                                pbStatus.setVisibility( View.INVISIBLE );
                            }
                        }
                    } );

                    DataSetObserver observer = new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            super.onChanged();

                            // The counter shows one number when every matching product is listed
                            // and "shown/total" otherwise. For example, with allItems 40, a list
                            // of 40 gives "40" and a list of 12 gives "12/40".
                            if (allItems == lvProducts.getCount()) {
                                tvInfo.setText( String.valueOf( lvProducts.getCount() ) );
                            } else {
                                tvInfo.setText( String.valueOf( lvProducts.getCount() + "/" + allItems ) );
                            }
                        }
                    };
                    // Each load registers a new observer on its own new adapter, so older adapters
                    // that are no longer shown keep theirs.
                    lvProducts.getAdapter().registerDataSetObserver( observer );
                }
            }
        }


        @Override
        public void onResume() {
            super.onResume();
        }
    }

    // View holder pattern is used for faster filling of list views
    private static class ProductsViewHolder
    {
        private TextView tvCode;
        private TextView tvNameFull;
        private TextView tvProductType;
        private TextView tvUnitName;
        private TextView tvDefualtBarcode;
        private RelativeLayout rlRowContainer;
        /**
         * The name view's original line limits are captured when the row is inflated. A recycled
         * row whose name was forced to one line for a barcode can then get those limits back.
         */
        private int nameMinLines;
        private int nameMaxLines;

        public ProductsViewHolder() {

        }


        public TextView getTvCode() {
            return tvCode;
        }

        public void setTvCode(TextView tvCode) {
            this.tvCode = tvCode;
        }

        public TextView getTvNameFull() {
            return tvNameFull;
        }

        public void setTvNameFull(TextView tvNameFull) {
            this.tvNameFull = tvNameFull;
        }

        public TextView getTvProductType() {
            return tvProductType;
        }

        public void setTvProductType(TextView tvProductType) {
            this.tvProductType = tvProductType;
        }

        public TextView getTvUnitName() {
            return tvUnitName;
        }

        public void setTvUnitName(TextView tvUnitName) {
            this.tvUnitName = tvUnitName;
        }

        public RelativeLayout getRlRowContainer() {
            return rlRowContainer;
        }

        public void setRlRowContainer(RelativeLayout rlRowContainer) {
            this.rlRowContainer = rlRowContainer;
        }

        public TextView getTvDefualtBarcode() {
            return tvDefualtBarcode;
        }

        public void setTvDefualtBarcode(TextView tvDefualtBarcode) {
            this.tvDefualtBarcode = tvDefualtBarcode;
        }
    }
    /**
     * Adapter for the product list. It builds each row from lv_warehouse_inventory_add_new_list in
     * getView and caches the row's views in a ProductsViewHolder kept as the row's tag.
     */
    private static class ProductsArrayAdapter extends ArrayAdapter<Product> {

        private ArrayList<Product> filteredItems = new ArrayList<>();
        /**
         * The same list object given to the constructor, which the ArrayAdapter super call also
         * receives.
         */
        private ArrayList<Product> originalList;
        private LayoutInflater inflater;
        private Filter filter;
        private Activity activity;

        // define what product types are present
        private enum ProductManagementTypes {K, S, N};

        //listener
        interface MyStatusInterface{
            /**
             * Receives true when work the progress bar should reflect starts and false when it
             * ends.
             */
            void onProgressChanged(boolean running);
        }
        MyStatusInterface myStatusHandler;



        public ProductsArrayAdapter(Activity myActivity, ArrayList<Product> productList) {
            super( myActivity,R.layout.lv_warehouse_inventory_doc_list, R.id.lv_warehouse_inventory_doc_position_list_tv_code, productList );
            inflater = LayoutInflater.from( myActivity );
            activity = myActivity;
            this.originalList = productList;
        }

        /**
         * Keeps only one listener; a later call replaces the earlier one.
         */
        public void setStasusListener(MyStatusInterface listener) {
            this.myStatusHandler = listener;
        }

        // FUNCTION THAT HANDLES CHANGING OF PROGRESSBAR VISIBILITY
        protected void myStatusFired(boolean status) {
            // Without a listener the status change is dropped, so calling this before
            // setStasusListener has no effect.
            if(myStatusHandler != null)
                myStatusHandler.onProgressChanged(status);
        }



        @Override
        public View getView (int position, View convertView, ViewGroup parent){
            Product currProduct = getItem( position );

            // Reuse views using ViewHolder pattern
            TextView tvCode;
            TextView tvNameFull;
            TextView tvProductType;
            TextView tvUnitName;
            RelativeLayout rlRowContainer;
            TextView tvDefualtBarcode;

            // A null convertView means no row can be recycled. A new row is inflated, its views
            // are looked up once and stored in a holder on its tag, and recycled rows then skip
            // the findViewById calls.
            if (convertView == null)
            {
                convertView = inflater.inflate( R.layout.lv_warehouse_inventory_add_new_list, parent, false );
                tvCode = (TextView) convertView.findViewById( R.id.lv_warehouse_inventory_add_new_list_tv_code );
                tvNameFull = (TextView) convertView.findViewById( R.id.lv_warehouse_inventory_add_new_list_tv_name_full );
                tvProductType= (TextView) convertView.findViewById( R.id.tv_add_new_list_product_type );
                tvUnitName = (TextView) convertView.findViewById( R.id.lv_warehouse_inventory_add_new_list_tv_enm );
                rlRowContainer = (RelativeLayout) convertView.findViewById( R.id.lv_warehouse_inventory_add_new_list_rl_row_container);
                tvDefualtBarcode = (TextView) convertView.findViewById( R.id.lv_warehouse_inventory_add_new_list_tv_default_barcode );

                // save these objects to the viewHolder for reuse
                ProductsViewHolder productsVH = new ProductsViewHolder();
                productsVH.setTvCode( tvCode );
                productsVH.setTvNameFull( tvNameFull );
                productsVH.setTvProductType( tvProductType );
                productsVH.setTvUnitName( tvUnitName );
                productsVH.setRlRowContainer( rlRowContainer );
                productsVH.setTvDefualtBarcode( tvDefualtBarcode );
                // Read straight after inflation, so these are the limits from the row layout,
                // before any product has changed them.
                productsVH.nameMinLines = tvNameFull.getMinLines();
                productsVH.nameMaxLines = tvNameFull.getMaxLines();

                // save view holder to the view
                convertView.setTag( productsVH );
            } else {
                // A recycled row always carries the holder set when it was inflated, so the cast
                // holds for every row this adapter created.
                ProductsViewHolder viewHolder = (ProductsViewHolder) convertView.getTag();
                tvCode = viewHolder.getTvCode();
                tvNameFull = viewHolder.getTvNameFull();
                tvProductType = viewHolder.getTvProductType();
                tvUnitName = viewHolder.getTvUnitName();
                rlRowContainer = viewHolder.getRlRowContainer();
                tvDefualtBarcode = viewHolder.getTvDefualtBarcode();

            }

            // display item code
            if(currProduct.get_fixedAsset() == 1){
              // Fixed assets show their serial in parentheses, and a null serial shows empty ones.
              // Code "A100" with serial "X7" gives "A100 (X7)"; with a null serial it gives "A100
              // ()".
              tvCode.setText(currProduct.get_code() + " (" + (currProduct.get_fixedAssetSerial() == null ? "" : currProduct.get_fixedAssetSerial()) + ")");

            }else{
                tvCode.setText( currProduct.get_code() );
            }

            // display defaultBarcode if it is set
            if(currProduct.get_defaultBarcode() != null){
                // setLines(1) sets both the minimum and maximum lines to one, leaving the second
                // line for the barcode text.
                tvNameFull.setLines(1);
                tvDefualtBarcode.setText("EAN: " + currProduct.get_defaultBarcode());
            } else {
                // Recycled rows may still hold the one-line limit from a product with a barcode.
                // Restoring the captured limits and clearing the barcode text keeps the previous
                // product's layout and EAN off this row.
                ProductsViewHolder rowHolder = (ProductsViewHolder) convertView.getTag();
                tvNameFull.setMinLines( rowHolder.nameMinLines );
                tvNameFull.setMaxLines( rowHolder.nameMaxLines );
                tvDefualtBarcode.setText( "" );
            }
            // display product name
            tvNameFull.setText( currProduct.get_name_full() );

            // display product type: N, S, K
            tvProductType.setText( currProduct.get_addParam1() );

            // display product unit
            tvUnitName.setText( currProduct.get_unitTitle() );

            // get product type from object and based on that style cell background
            if (currProduct.get_addParam1() != null && !currProduct.get_addParam1().equals("")) {
                // valueOf accepts only the exact names K, S or N. Any other non-empty addParam1
                // value throws IllegalArgumentException and is coloured black; null or "" skips
                // the colouring and leaves the background as it was.
                try {
                ProductManagementTypes currType = ProductManagementTypes.valueOf( currProduct.get_addParam1() );
                // K, S and N each get their own background colour. For example, a product with
                // addParam1 "K" gets the first colour, while "X" makes valueOf throw and gets
                // black.
                switch (currType) {
                    case K:
                        tvProductType.setBackgroundColor( Color.parseColor( "#137D00" ) );
                        break;
                    case S:
                        tvProductType.setBackgroundColor( Color.parseColor( "#A60000" ) );
                        break;
                    case N:
                        tvProductType.setBackgroundColor( Color.parseColor( "#006D85" ) );
                        break;
                    default:
                        tvProductType.setBackgroundColor( Color.parseColor( "#000000" ) );
                        break;
                }
                } catch (IllegalArgumentException e) {
                    tvProductType.setBackgroundColor( Color.parseColor( "#000000" ) );
                }
            }

            // save current product object to relative layout
            rlRowContainer.setTag( currProduct );
            // The returned row keeps its ProductsViewHolder tag and can come back as convertView
            // for another position, which is why every field above is set again on each call.
            return convertView;
        }
    }


}
