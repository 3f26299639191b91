/*
 * Lets the user pick one product for a sales document and hands it back to the calling screen. The
 * fragment reads a DocInfo and a Head from the intent extras. Each search builds a MyFilter from
 * the search text, the assortment radio button and four filter flags kept in the activity's
 * private preferences, then runs a background task against DbComm and shows the rows through
 * ProductsArrayAdapter. The activity's filter dialog writes those same preference keys, and the
 * fragment reads them again before every search; the static activityMenu lets the fragment switch
 * the filter icon. Tapping a row returns it as the "PRODUCT" extra with RESULT_OK and finishes the
 * activity.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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
import si.garleno.domain.MyFilter;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * Hosts the product picker: sets up the toolbar, adds or recovers the fragment, and owns the
 * filter dialog whose checkbox states persist in this activity's private preferences.
 */
public class SaleAddNew extends AppCompatActivity {
    /**
     * Either created in onCreate or looked up by the "SALEADDNEW" tag after re-creation; the
     * filter menu handler reads its fields directly.
     */
    PlaceholderFragment mainFragment;
    public static Menu activityMenu;

    @Override
    protected void attachBaseContext( Context newBase )
    {
        // The context returned by wrapContextWithLanguage must replace newBase before super is
        // called, because super attaches whatever context it is given.
        newBase = CommonFunctions.wrapContextWithLanguage( newBase );
        MultiDex.install( this );
        super.attachBaseContext( newBase );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the toolbar and places the fragment; the fragment's own lifecycle then loads
        // preferences and runs the first search.
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_sale_add_new);
        GarlenoToolbar toolbar;
        TextView toolbarTitle;
        toolbar = findViewById( R.id.top_toolbar );
        toolbarTitle = findViewById( R.id.toolbar_title );
        setSupportActionBar( toolbar );

        // The menu is inflated both on the toolbar here and again in onCreateOptionsMenu, and the
        // title is shown through the custom title view rather than the action bar's built-in
        // title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );
            toolbar.inflateMenu( R.menu.sale_add_new );
            toolbar.setTitle( toolbarTitle, getString( R.string.sale_title_activity_add_new ) );
            getSupportActionBar().setDisplayShowTitleEnabled( false );

        }

        // After re-creation the fragment manager restores the fragment itself, so adding another
        // one here would stack a second copy in the container.
        if(savedInstanceState==null)
        {
            // instance of the PlaceholderFragment
            mainFragment = new PlaceholderFragment();
            mainFragment.setHasOptionsMenu( true );

            // add the PlaceholderFragment, which houses the product list
            getSupportFragmentManager().beginTransaction()
                    .add( R.id.container, mainFragment ,"SALEADDNEW")
                    .commit();
        }
        else
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag( "SALEADDNEW" );

        // The search field requests focus in the fragment, so without this the keyboard could open
        // as soon as the screen appears.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
    }

    /**
     * The filter item opens a dialog and then still falls through to super; the home item acts as
     * back and consumes the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Kept so the anonymous checkbox listeners can reach the activity's preferences, since
        // this inside them refers to the listener.
        final SaleAddNew san = this;

        if (id == R.id.action_sale_add_new_filter) {

            // mainFragment is created on first start and looked up by tag on a recreated
            // activity. If it is not found, the filter item does nothing.
            if(mainFragment!=null)
            {
                // The root passed to inflate is looked up in the activity's own view; when it is
                // not found, inflate returns the newly inflated dialog layout without attaching
                // it.
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflate the custom layout/view
                View customAlertBoxView = inflater.inflate(R.layout.alert_box_sale_add_new_filter,
                        (ViewGroup)findViewById( R.id.custom_alert_box_ll_sale_filter_root ));
                if(customAlertBoxView!=null) {

                    final CheckBox cbTypeN;
                    final CheckBox cbTypeK;
                    final CheckBox cbTypeS;
                    final CheckBox cbOnStock;
                    cbTypeN = (CheckBox) customAlertBoxView.findViewById( R.id.custom_alert_box_add_new_cb_type_N );
                    cbTypeK = (CheckBox) customAlertBoxView.findViewById( R.id.custom_alert_box_add_new_cb_type_K );
                    cbTypeS = (CheckBox) customAlertBoxView.findViewById( R.id.custom_alert_box_add_new_cb_type_S );
                    cbOnStock = (CheckBox) customAlertBoxView.findViewById( R.id.custom_alert_box_add_new_cb_on_stock );

                    // checkbox states ...
                    SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
                    // Missing keys default to true, so on first use every type is shown as
                    // checked.
                    cbTypeN.setChecked(settings.getBoolean( "cb_custom_alert_box_filter_sale_typeN_state", true));
                    cbTypeK.setChecked(settings.getBoolean( "cb_custom_alert_box_filter_sale_typeK_state", true ));
                    cbTypeS.setChecked(settings.getBoolean( "cb_custom_alert_box_filter_sale_typeS_state", true ));
                    // the on-stock filter applies only to these document types
                    if(mainFragment.docInfo.get_docType()==IFC.TYPES.DOC_TYPES.IZDAJA ||
                            mainFragment.docInfo.get_docType()==IFC.TYPES.DOC_TYPES.MALOPRODAJA ||
                            mainFragment.docInfo.get_docType()==IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE )
                        cbOnStock.setChecked( settings.getBoolean( "cb_custom_alert_box_filter_sale_on_stock_state", true ));
                    else {
                        // Hiding and unchecking the box makes bOnStock false for other document
                        // types, the same rule getFilter applies when it reads preferences.
                        cbOnStock.setVisibility( View.GONE );
                        cbOnStock.setChecked( false );
                    }

                    // These copies only last until the next getFilter call, which reloads all four
                    // fields from preferences; what matters for the search is the value stored by
                    // each checkbox click.
                    mainFragment.bTypeStateN = cbTypeN.isChecked();
                    mainFragment.bTypeStateS = cbTypeS.isChecked();
                    mainFragment.bTypeStateK = cbTypeK.isChecked();
                    mainFragment.bOnStock = cbOnStock.isChecked();

                    // The dialog has no cancel button. Each checkbox click is saved at once, so
                    // closing the dialog without pressing OK keeps the new states and they take
                    // effect on the next search, for example the next keystroke.
                    AlertDialog.Builder alert = new AlertDialog.Builder( this );
                    alert.setTitle( getString( R.string.add_new_filter ) );

                    alert.setView( customAlertBoxView );

                    // ProductsArrayAdapter does not override getFilter, so this first call uses
                    // ArrayAdapter's own text filter on the current list; startSearch then queries
                    // the database again and replaces the adapter when the task finishes.
                    alert.setPositiveButton( getString( R.string.ok ), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //filter products to reflect new check values
                            ( (ProductsArrayAdapter) mainFragment.lvProducts.getAdapter() ).getFilter().filter( mainFragment.etSearch.getText() );
                            mainFragment.lvProducts.deferNotifyDataSetChanged();

                            mainFragment.startSearch();

                        }
                    } );

                    // The listeners are attached after show, but still before the user can click
                    // anything, because this all runs on the UI thread.
                    alert.show();

                    // apply changes the in-memory preferences at once and writes to disk later, so
                    // a getFilter call right after a click already sees the new value.
                    cbTypeN.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            SharedPreferences settings = ((Activity)san).getPreferences( Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();

                            editor.putBoolean( "cb_custom_alert_box_filter_sale_typeN_state" , cbTypeN.isChecked());
                            editor.apply();
                        }
                    });
                    // Same pattern as the N checkbox, for the K key.
                    cbTypeK.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                SharedPreferences settings = ((Activity)san).getPreferences( Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();

                                editor.putBoolean( "cb_custom_alert_box_filter_sale_typeK_state" , cbTypeK.isChecked());
                                editor.apply();
                            }
                    });
                    // Same pattern as the N checkbox, for the S key.
                    cbTypeS.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            SharedPreferences settings = ((Activity)san).getPreferences( Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();

                            editor.putBoolean( "cb_custom_alert_box_filter_sale_typeS_state" , cbTypeS.isChecked());
                            editor.apply();
                        }
                    });

                    // Only reachable when the box is visible, that is, for the three
                    // stock-relevant document types.
                    cbOnStock.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            SharedPreferences settings = ((Activity)san).getPreferences( Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();

                            editor.putBoolean( "cb_custom_alert_box_filter_sale_on_stock_state" , cbOnStock.isChecked());
                            editor.apply();
                        }
                    });
                }
            }
        }
        else if (id == android.R.id.home) {

            // The up arrow behaves exactly like the back button, so no product result is set.
            onBackPressed();
            return true;
        }

        // Reached after the filter dialog is shown as well as for unknown items.
        return super.onOptionsItemSelected( item );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.sale_add_new, menu );

        // The menu is kept in a static field so the fragment can switch the filter icon. It is
        // null until the menu has been created and after the activity is destroyed, which is why
        // callers check it.
        activityMenu = menu;

        // Returning true makes the menu visible.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference so it does not keep this destroyed activity's menu; the
        // fragment checks for null before using it.
        activityMenu = null;
        super.onDestroy();
    }

    /**
     * Renders product rows using a view holder kept in each row's tag. The constructor hands the
     * list straight to ArrayAdapter, so getItem and getCount work on that same list.
     */
    private static class ProductsArrayAdapter extends ArrayAdapter< Product > {
        private List< Product > originalList;
        private List< Product > filteredItems = new ArrayList< Product >();
        private LayoutInflater inflater;
        private Activity activity;
        private Filter filter;

        /**
         * Callback for switching the fragment's progress bar on or off; the fragment installs it
         * after each new adapter is set.
         */
        interface MyStatusInterface {
            void onProgressChanged( boolean status );
        }

        MyStatusInterface myStatusHandler;

        public ProductsArrayAdapter( Activity myActivity, List< Product > productList ) {

            super( myActivity , R.layout.lv_sale_add_new, R.id.lv_sale_add_new_list_tv_code, productList );
            inflater = LayoutInflater.from( myActivity );
            activity = myActivity;
            originalList = productList;
        }


        /**
         * Replaces any earlier listener; only one is kept.
         */
        public void setStasusListener( MyStatusInterface listener ) {
            myStatusHandler = listener;
        }


        /**
         * A call with no listener set does nothing.
         */
        protected void myStatusFired( boolean status ) {

            if ( myStatusHandler != null ) {
                myStatusHandler.onProgressChanged( status );
            }

        }

        /**
         * valueOf is case-sensitive, so addParam1 must be exactly "K", "S" or "N" to get its own
         * colour; "k" falls into the catch branch.
         */
        private enum ProductManagementTypes {
            K,
            S,
            N
        }

        /**
         * Fills a row, inflating and caching its child views on first use and reading them from
         * the holder when the ListView recycles the row.
         */
        @Override
        public View getView( int position , View convertView , ViewGroup parent ) {
            Product currProduct;
            TextView tvCode, tvSpDefaultBarcode, tvNameFull, tvProductType, tvUnitName;
            LinearLayout llRowContainer;

            currProduct = getItem( position );

            if ( convertView == null ) {

                // attachToRoot is false because the ListView adds the returned row to itself.
                convertView = inflater.inflate( R.layout.lv_sale_add_new , parent ,
                        false );

                tvCode = convertView.findViewById( R.id.lv_sale_add_new_list_tv_code );
                tvSpDefaultBarcode = convertView.findViewById( R.id.lv_sale_add_new_list_tv_default_barcode );
                tvNameFull = convertView.findViewById( R.id.lv_sale_add_new_list_tv_name_full );
                tvProductType = convertView.findViewById( R.id.tv_add_new_list_product_type );
                tvUnitName = convertView.findViewById( R.id.lv_sale_add_new_list_tv_enm );
                llRowContainer = convertView.findViewById( R.id.ll_add_new_list_main );

                ProductsViewHolder productsVH = new ProductsViewHolder();
                // Save references to the views/widgets in a tag in the LinearLayout
                productsVH.setTvCode( tvCode );
                productsVH.setTvSpDefaultBarcode( tvSpDefaultBarcode );
                productsVH.setTvNameFull( tvNameFull );
                productsVH.setTvProductType( tvProductType );
                productsVH.setTvUnitName( tvUnitName );
                productsVH.setLlRowContainer( llRowContainer );

                // The holder is the only place these views are kept, so a recycled row must always
                // carry it as its tag.
                convertView.setTag( productsVH );

            }
            else {

                ProductsViewHolder viewHolder = ( ProductsViewHolder ) convertView.getTag();
                tvCode = viewHolder.getTvCode();
                tvSpDefaultBarcode = viewHolder.getTvSpDefaultBarcode();
                tvNameFull = viewHolder.getTvNameFull();
                tvProductType = viewHolder.getTvProductType();
                tvUnitName = viewHolder.getTvUnitName();
                llRowContainer = viewHolder.getLlRowContainer();

            }

            // Fixed assets show their serial in parentheses: code "A1" with serial "77" becomes
            // "A1 (77)", and with a null serial it becomes "A1 ()".
            if ( currProduct.get_fixedAsset() == 1 ) {
                tvCode.setText( currProduct.get_code().concat( " (" ).concat( currProduct.get_fixedAssetSerial() == null ? "" : currProduct.get_fixedAssetSerial() ).concat( ")" ) );
            }
            else {
                tvCode.setText( currProduct.get_code() );
            }
            // The text is cleared explicitly, otherwise a recycled row would still show the
            // previous product's barcode.
            if ( currProduct.get_defaultBarcode() != null )
                tvSpDefaultBarcode.setText( "EAN: " + currProduct.get_defaultBarcode() );
            else
                tvSpDefaultBarcode.setText( "" );

            tvNameFull.setText( currProduct.get_name_full() );

            // The same addParam1 value is shown as text and decides the background colour below.
            tvProductType.setText( currProduct.get_addParam1() );

            tvUnitName.setText( currProduct.get_unitTitle() );

            // Any other non-empty value makes valueOf throw IllegalArgumentException; it is
            // coloured black.
            if ( currProduct.get_addParam1() != null && !currProduct.get_addParam1().equals( "" ) ) {
                try {
                ProductsArrayAdapter.ProductManagementTypes currType = ProductsArrayAdapter.ProductManagementTypes.valueOf( currProduct.get_addParam1() );

                // K is green, S is red and N is blue-green.
                switch ( currType ) {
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
                }
                } catch (IllegalArgumentException e) {
                    tvProductType.setBackgroundColor( Color.parseColor( "#000000" ) );
                }
            }
            else
                tvProductType.setBackgroundColor( Color.TRANSPARENT );
            llRowContainer.setTag( currProduct );

            return convertView;
        }

    }


    /**
     * Holds the search screen. Its four boolean flags are shared with the activity's filter dialog
     * and reloaded from preferences by getFilter before each search.
     */
    public static class PlaceholderFragment extends Fragment {
        ListView lvProducts;
        EditText etSearch;
        private TextView tvSpnAssortment;
        private RadioButton rbProductAssortViewByAssortment;
        TextView tvInfo;
        ProgressBar pbStatus;
        TextView tvLimitWarning;
        DocInfo docInfo;
        Head head;
        /**
         * N, K and S become the NONE, LOT and SERIAL traceability types in getFilter, and bOnStock
         * becomes showOnlyPositiveAmounts.
         */
        boolean bTypeStateN, bTypeStateS, bTypeStateK, bOnStock;

        /**
         * The framework re-creates fragments through a public no-argument constructor.
         */
        public PlaceholderFragment() {

        }
        @Override
        public void onCreate( Bundle savedInstanceState ) {
            super.onCreate( savedInstanceState );

            // Both fields stay null when the intent has no extras; getFilter dereferences docInfo
            // and head, so callers must supply both.
            Bundle extras = getActivity().getIntent().getExtras();

            this.docInfo = null;
            this.head = null;

            if(extras != null) {
                this.docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                this.head = (Head) extras.getSerializable("HEAD");
            }
        }

        /**
         * Finds the views and wires every control so that a change in any of them starts a new
         * search.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View v = inflater.inflate( R.layout.fragment_sale_add_new, container, false);
            lvProducts = ( ListView ) v.findViewById( R.id.sale_list_lv_products );
            etSearch = ( EditText ) v.findViewById( R.id.sale_add_new_et_filter );
            tvSpnAssortment = ( TextView ) v.findViewById( R.id.sale_add_new_tv_spn_assortment );
            rbProductAssortViewByAssortment = ( RadioButton ) v.findViewById( R.id.sale_add_new_rb_product_assort_view_by_assortment );
            tvInfo = ( TextView ) v.findViewById( R.id.sale_add_new_tv_counter );
            pbStatus = ( ProgressBar ) v.findViewById( R.id.sale_add_new_progress_running );
            tvLimitWarning = ( TextView ) v.findViewById( R.id.sale_add_new_limit_warning );

            ImageButton ibClearFilter = ( ImageButton ) v.findViewById( R.id.sale_add_new_clear_filter );
            ImageButton ibSearch = ( ImageButton ) v.findViewById( R.id.sale_add_new_search );

            // No adapter is set yet, so this shows 0 until the first search finishes.
            tvInfo.setText( String.valueOf( lvProducts.getCount() ) );

            etSearch.requestFocus();

            etSearch.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Every edit starts a new task. With execute they queue on AsyncTask's serial
                // executor, so the last result to arrive belongs to the latest text.
                @Override
                public void afterTextChanged(Editable s) {
                    startSearch();
                }
            } );

            // setText fires the text watcher, which runs a search with the old flags; the
            // startSearch after apply then runs with the reset values.
            ibClearFilter.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    etSearch.setText( "" );
                    SharedPreferences settings = getActivity().getPreferences( Activity.MODE_PRIVATE );
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean( "cb_custom_alert_box_filter_sale_typeN_state" , true);
                    editor.putBoolean( "cb_custom_alert_box_filter_sale_typeS_state" , true);
                    editor.putBoolean( "cb_custom_alert_box_filter_sale_typeK_state" , true);
                    // The on-stock flag is reset to false, even though a missing key reads as
                    // true, so after a reset the dialog shows on-stock unchecked.
                    editor.putBoolean( "cb_custom_alert_box_filter_sale_on_stock_state" , false);
                    editor.apply();

                    startSearch();
                }
            } );

            ibSearch.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    startSearch();
                }
            } );

            // The checked state is saved so onActivityCreated can restore it next time, and the
            // list is searched again straight away.
            rbProductAssortViewByAssortment.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged( CompoundButton buttonView , boolean isChecked ) {
                    CommonFunctions.PreferencesPutBoolean( getActivity(), "search_product_by_assortment" , isChecked );
                    startSearch();
                }
            } );

            lvProducts.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The item comes from the current adapter, which is the one built from the
                    // latest finished search.
                    Product selectedProduct = ( Product ) lvProducts.getItemAtPosition( i );

                    Intent intent = new Intent();

                    // The result is only delivered while the fragment is attached to an activity.
                    if(getActivity()!=null) {
                        intent.putExtra( "PRODUCT" , selectedProduct );
                        getActivity().setResult( RESULT_OK , intent );
                        getActivity().finish();
                    }

                }
            } );

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // Runs once the activity exists: loads the flags, sets the filter icon, prepares the
            // assortment control and starts the first search.
            super.onActivityCreated(savedInstanceState);

            if(getActivity()!=null) {
                SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);

                bTypeStateN = settings.getBoolean("cb_custom_alert_box_filter_sale_typeN_state", true);
                bTypeStateS = settings.getBoolean("cb_custom_alert_box_filter_sale_typeS_state", true);
                bTypeStateK = settings.getBoolean("cb_custom_alert_box_filter_sale_typeK_state", true);
                bOnStock = settings.getBoolean("cb_custom_alert_box_filter_sale_on_stock_state", true);
            }

            if(activityMenu!=null)
            {
                MenuItem menuItem = activityMenu.findItem(R.id.action_sale_add_new_filter);

                // The plain icon means no effective filter: all three types on with on-stock off,
                // or all three off with on-stock off. For example, N and K on with S off gives the
                // highlighted icon.
                if((bTypeStateK && bTypeStateN && bTypeStateS && !bOnStock) || (!bTypeStateK && !bTypeStateN && !bTypeStateS && !bOnStock))
                    menuItem.setIcon(R.drawable.baseline_filter_list_black_36);
                else
                    menuItem.setIcon(R.drawable.baseline_filter_list_black_36_on);
            }

            // The assortment code is shown only if the whole chain from head to code is non-null;
            // otherwise the radio button is made unclickable.
            if ( head != null && head.get_customer() != null &&
                    head.get_customer().get_defaultAssortment() != null &&
                    head.get_customer().get_defaultAssortment().get_code() != null )
                tvSpnAssortment.setText( head.get_customer().get_defaultAssortment().get_code() );
            else {
                tvSpnAssortment.setText( getString( R.string.search_product_no_assortment ) );
                rbProductAssortViewByAssortment.setClickable( false );
            }


            // When unclickable, the radio button keeps its layout state instead of the saved
            // preference.
            if (rbProductAssortViewByAssortment.isClickable())
                rbProductAssortViewByAssortment.setChecked( new CommonFunctions().PreferencesGetCheckBoxState( getActivity() , "search_product_by_assortment" , false ));

            startSearch();
        }

        /**
         * The progress bar is shown here and hidden again in onPostExecute.
         */
        public void startSearch(){
            pbStatus.setVisibility( View.VISIBLE );

            // getFilter sets the flag fields, which the task copies when it is created.
            MyFilter filter = getFilter();
            new aFillProductsTask().execute( filter );
        }


        /**
         * Runs the product query on a background thread and rebuilds the list adapter on the UI
         * thread.
         */
        private class aFillProductsTask extends AsyncTask< MyFilter , Integer , List< Product > > {
            /**
             * Copied when the task is created, so the query uses the flags as they were when this
             * search started, even if a later getFilter changes the fields.
             */
            private final boolean taskTypeStateN = bTypeStateN;
            private final boolean taskTypeStateS = bTypeStateS;
            private final boolean taskTypeStateK = bTypeStateK;
            private final boolean taskOnStock = bOnStock;

            protected List< Product > doInBackground( MyFilter... param ) {

                // A detached fragment has no activity for DbComm, so an empty list is returned
                // instead.
                if(!PlaceholderFragment.this.isAdded())
                    return new ArrayList< >();

                if(param==null || param.length<1 || param[0]==null)
                    return new ArrayList< >();

                DbComm db = new DbComm( getActivity() );

                List< Product > products = null;

                MyFilter f = param[ 0 ];

                // With an assortment, only the MyFilter is passed on, and the type flags travel
                // inside it. Otherwise the flags are passed as separate arguments, using the
                // values copied when the task was created.
                if ( f.get_assortment() != null )
                    products = db.getProductsForAssortment( f , head, docInfo );
                else
                    products = db.getProductsByFilter( docInfo, head, f.get_searchText(), taskTypeStateN, taskTypeStateS, taskTypeStateK, taskOnStock);

                return products;
            }

            protected void onProgressUpdate( Integer... progress ) {
            }

            protected void onPostExecute( List< Product > result ) {

                // Views may belong to a destroyed layout after detaching, so nothing is touched.
                if(!PlaceholderFragment.this.isAdded() )
                    return;

                // 1000 is the limit getFilter sets, so a full result may be cut short: 1000 rows
                // shows the warning and 999 hides it.
                if ( result.size() < 1000 )
                    tvLimitWarning.setVisibility( View.GONE );
                else
                    tvLimitWarning.setVisibility( View.VISIBLE );

                // Each search builds a new adapter over the returned list, replacing the previous
                // one entirely.
                ProductsArrayAdapter arrayProducts =  new ProductsArrayAdapter( getActivity()  , result );
                lvProducts.setAdapter( arrayProducts );

                if(activityMenu!=null)
                {
                    MenuItem menuItem = activityMenu.findItem(R.id.action_sale_add_new_filter);

                    // Same rule as in onActivityCreated, but it reads the fragment's current
                    // fields, which a newer getFilter call may already have refreshed.
                    if((bTypeStateK && bTypeStateN && bTypeStateS && !bOnStock) || (!bTypeStateK && !bTypeStateN && !bTypeStateS && !bOnStock))
                        menuItem.setIcon(R.drawable.baseline_filter_list_black_36);
                    else
                        menuItem.setIcon(R.drawable.baseline_filter_list_black_36_on);
                }

                pbStatus.setVisibility( View.INVISIBLE );
                (( ProductsArrayAdapter  ) lvProducts.getAdapter()).setStasusListener( new ProductsArrayAdapter.MyStatusInterface() {
                    @Override
                    public void onProgressChanged( boolean status ) {
                        if ( status )
                            pbStatus.setVisibility( View.VISIBLE );
                        else
                            pbStatus.setVisibility( View.INVISIBLE );
                    }
                } );

                // The counter shows the size of the new list, e.g. 1000 when the limit was hit.
                if ( lvProducts != null )
                    tvInfo.setText( String.valueOf( lvProducts.getCount() ) );
            }
        }

        /**
         * Besides building the filter, this refreshes the four filter fields from preferences.
         * The search task copies these fields and the filter icon reads them, so it must run
         * before the task is created. It dereferences docInfo and head, so both intent extras are
         * required.
         */
        private MyFilter getFilter() {

            // Without an activity the flags keep their previous values.
            if(getActivity()!=null) {
                SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
                bTypeStateN = settings.getBoolean("cb_custom_alert_box_filter_sale_typeN_state", true);
                bTypeStateS = settings.getBoolean("cb_custom_alert_box_filter_sale_typeS_state", true);
                bTypeStateK = settings.getBoolean("cb_custom_alert_box_filter_sale_typeK_state", true);
                // On-stock is only honoured for these three document types and forced to false for
                // all others, matching the visibility rule in the filter dialog.
                if(docInfo.get_docType()==IFC.TYPES.DOC_TYPES.IZDAJA ||
                        docInfo.get_docType()==IFC.TYPES.DOC_TYPES.MALOPRODAJA ||
                        docInfo.get_docType()==IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE )
                    bOnStock = settings.getBoolean("cb_custom_alert_box_filter_sale_on_stock_state", true);
                else
                    bOnStock = false;
            }

            MyFilter myFilter = new MyFilter();

            // The default assortment is used only when the radio button is checked; it may still
            // be null, in which case the task runs getProductsByFilter.
            if ( rbProductAssortViewByAssortment != null && rbProductAssortViewByAssortment.isChecked() && head!=null && head.get_customer()!=null) {
                myFilter.set_assortment( head.get_customer().get_defaultAssortment() );
            }
            else
                myFilter.set_assortment( null );

            // Empty text leaves searchText unset rather than setting "".
            if ( etSearch.getText() != null && !etSearch.getText().toString().isEmpty() )
                myFilter.set_searchText( etSearch.getText().toString() );

            // For example, N and S on with K off gives [NONE, SERIAL]; all three off gives an
            // empty list.
            List< IFC.PRODUCT_TRACEABILITY_TYPE > ptt = new ArrayList< IFC.PRODUCT_TRACEABILITY_TYPE >();
            if(bTypeStateN)
                ptt.add(IFC.PRODUCT_TRACEABILITY_TYPE.NONE);
            if(bTypeStateK)
                ptt.add(IFC.PRODUCT_TRACEABILITY_TYPE.LOT);
            if(bTypeStateS)
                ptt.add(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL);
            myFilter.set_product_traceability_types(ptt);

            myFilter.set_showOnlyPositiveAmounts(bOnStock);
            // Matches the 1000-row threshold onPostExecute uses for the limit warning.
            myFilter.set_limitResult( 1000 );
            myFilter.set_firm(head.get_firm());
            return myFilter;
        }

        @Override
        public void onResume() {
            // Nothing is refreshed on resume; searches run only from onActivityCreated and from
            // user actions.
            super.onResume();
        }

    }

    /**
     * Caches a row's child views in its tag so getView does not look them up again when a row is
     * recycled.
     */
    private static class ProductsViewHolder {
        private TextView tvCode;
        private TextView tvSpDefaultBarcode;
        private TextView tvNameFull;
        private TextView tvProductType;
        private TextView tvUnitName;
        private LinearLayout llRowContainer;

        public ProductsViewHolder() {
        }

        public TextView getTvCode() {
            return tvCode;
        }

        public void setTvCode( TextView tvCode ) {
            this.tvCode = tvCode;
        }

        public TextView getTvSpDefaultBarcode() {
            return tvSpDefaultBarcode;
        }

        public void setTvSpDefaultBarcode( TextView tvSpDefaultBarcode ) {
            this.tvSpDefaultBarcode = tvSpDefaultBarcode;
        }

        public TextView getTvNameFull() {
            return tvNameFull;
        }

        public void setTvNameFull( TextView tvNameFull ) {
            this.tvNameFull = tvNameFull;
        }

        public TextView getTvProductType() {
            return tvProductType;
        }

        public void setTvProductType( TextView tvProductType ) {
            this.tvProductType = tvProductType;
        }

        public TextView getTvUnitName() {
            return tvUnitName;
        }

        public void setTvUnitName( TextView tvUnitName ) {
            this.tvUnitName = tvUnitName;
        }

        public LinearLayout getLlRowContainer() {
            return llRowContainer;
        }

        public void setLlRowContainer( LinearLayout rlRowContainer ) {
            this.llRowContainer = rlRowContainer;
        }
    }
}
