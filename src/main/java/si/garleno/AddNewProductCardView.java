/*
 * Android screen that lets the user search the product catalogue for a document and pick one
 * product, which it hands back as the activity result. Search-box edits, barcode scans, the filter
 * dialog and the two order spinners all lead to startSearch, which resets paging and calls
 * fillProductsTaskObservable. That method builds a MyFilter through getFilter, queries the
 * database on an IO thread and passes the page to updateUIAfterFill on the main thread.
 * updateUIAfterFill prices the rows, creates or extends the grid adapter and advances
 * offsetRecord, so scrolling to the bottom loads the next page. On pause the filters, paging,
 * layout and shown list are written to shared preferences, and on resume they either rebuild the
 * list from that JSON or trigger a fresh search.
 */
package si.garleno;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import si.garleno.adapter.ProductCardViewAdapter;
import si.garleno.database.DbComm;
import si.garleno.domain.AmountsOnPositions;
import si.garleno.domain.CategoryFilter;
import si.garleno.domain.DocInfo;
import si.garleno.domain.GeneralFilter;
import si.garleno.domain.Head;
import si.garleno.domain.KeyValuePair;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Product;
import si.garleno.domain.ServiceDevice;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.AlertBoxFilterAddNewProduct;
import si.garleno.supportclasses.CheckableImageView;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * Most state lives in fields that the UI callbacks, the Rx observers and the save/restore pair all
 * read and write on the main thread, so the order in which these callbacks run decides what the
 * next query sees.
 */
public class AddNewProductCardView extends AppCompatActivity {

    //  --- General components ---
    AddNewProductCardView activity;
    /**
     * Adapter for the grid. When it is null, the next result page creates a new adapter and
     * replaces the whole list; when it is set, the page is appended. startSearch and the order-by
     * spinner null it to force a full reload.
     */
    ProductCardViewAdapter arrayProducts;

    //  --- Query parameters ---
    static DocInfo docInfo;
    /**
     * Being static, these are shared by every instance of the class; onCreate resets both to null
     * before reading them from the intent extras.
     */
    static Head head;
    public AmountsOnPositions amountsOnPositions;
    public ServiceDevice deviceInfo;
    PriceListTransfer priceList;
    /**
     * Index of the next record to fetch, passed to the query as its offset. Each filled page adds
     * limitRecord, so with a page size of 50 it goes 0, 50, 100 as the user scrolls. startSearch
     * resets it to 0.
     */
    static int offsetRecord = 0;
    /**
     * Page size sent to the query; RestoreActivityState can replace it with a saved value, and
     * limitRecordDefault keeps the initial 50 as that lookup's fallback.
     */
    int limitRecord = 50;
    int limitRecordDefault = limitRecord;
    private CategoryFilter categoryFilter;
    private GeneralFilter generalFilter;
    /**
     * Posts the delayed startSearch runnable that debounces typing; onDestroy clears it so no
     * search fires after the screen is gone.
     */
    private Handler timerHandler;
    /** The search whose page is still loading; a new search disposes it, so its page is not added to the new list. */
    private Disposable runningSearch;

    //  --- Preferences ---
    String currencySymbol;
    /**
     * Copied into every MyFilter by getFilter; the menu toggle changes it, and the change takes
     * effect on the next search.
     */
    private boolean searchByWholeCode;
    int columnsNumber;
    /**
     * Adapter position to scroll back to after the column count changes or a cached list is
     * restored.
     */
    int firstVisible;
    static int defaultColumnsNumber = 2;
    private boolean rememberSearchString;
    private SharedPreferences settings;

    //  --- Special states ---
    boolean firstLoad;
    /**
     * Set to false when the filter dialog is accepted, which lets startSearch ask once whether to
     * drop other filters combined with basket-only; each answer sets it back to true.
     */
    private boolean filterDecisionAlreadyMade;
    /**
     * Raised only around programmatic setText calls in RestoreActivityState so the text watcher
     * records the text without scheduling a search.
     */
    private boolean doNotStartSearchOnTextChange;

    //  --- Cached text ---
    private String searchText;

    //  --- UI elements ---

    @BindView(R.id.activity_add_new_product_card_view_pb_progress_bar) ProgressBar pbStatus;
    @BindView(R.id.activity_add_new_product_card_view_rv_items) RecyclerView rvProducts;
    @BindView(R.id.activity_add_new_product_card_view_et_search) EditText etSearch;
    @BindView(R.id.activity_add_new_product_card_view_tv_counter) TextView tvInfo;
    /**
     * Visible only when the last page came back full; the scroll listener uses this visibility as
     * the sign that more records may exist.
     */
    @BindView(R.id.activity_add_new_product_card_view_tv_limit_warning) TextView tvLimitWarning;
    @BindView(R.id.activity_add_new_product_card_view_tv_filter_badge) TextView badgeFilter;
    @BindView(R.id.activity_add_new_product_card_view_ib_switch_filter) CheckableImageView cbFilterViewEnabled;
    @BindView(R.id.activity_add_new_product_card_view_spn_order_direction) Spinner spinnerDirection;
    @BindView(R.id.activity_add_new_product_card_view_spn_order_by) Spinner spinnerOrderBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_product_card_view);
        ButterKnife.bind(this);

        //  --- Initialize variables ---
        columnsNumber = defaultColumnsNumber;
        // Start at the top until RestoreActivityState reads a saved position.
        firstVisible = 0;
        // Starts true so a search run before the filter dialog has been used never shows the
        // clear-filters prompt.
        filterDecisionAlreadyMade = true;
        firstLoad = true;
        generalFilter = new GeneralFilter();
        categoryFilter = new CategoryFilter();
        timerHandler = new Handler();
        // A default device, but the extras branch overwrites it, and getSerializable yields null
        // for a missing key, which is why getFilter checks deviceInfo for null.
        deviceInfo = new ServiceDevice();
        // Clear the static values left by an earlier instance, so a launch without extras does not
        // reuse them.
        docInfo = null;
        head = null;

        //  ---  Extract calling intent ---
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The activity expects the starting intent to carry these keys; head in particular is
            // dereferenced later when the query filter is built.
            docInfo = (DocInfo) extras.getSerializable("DOCINFO");
            head = (Head) extras.getSerializable("HEAD");
            amountsOnPositions = extras.getParcelable("AMOUNTS_ON_POSITIONS");

            //  Extract device info from bundle
            deviceInfo = (ServiceDevice) extras.getSerializable("SERVICE_DEVICE");
        }

        //  --- Setup toolbar ---
        final GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        final TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The menu is inflated and the title set only when the action bar exists, and the default
        // title is hidden in favour of the custom toolbar text view.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.add_new_product_card_view);
            toolbar.setTitle(toolbarTitle, getString(R.string.activity_add_new_product_card_view_title));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        //  Hide keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //  Add event listener to productCardView filter button
        cbFilterViewEnabled.setOnCheckedChangeListener((buttonView, isChecked) -> {

            //  Create alert box
            AlertBoxFilterAddNewProduct filterDialog = new AlertBoxFilterAddNewProduct();

            //  Create the bundle of parameters to config the filter box
            Bundle bundle = new Bundle();
            // The dialog is opened with the current head and filters so it can show the active
            // selection.
            bundle.putSerializable("HEAD", head);
            bundle.putParcelable("CATEGORY_FILTER", categoryFilter);
            bundle.putParcelable("GENERAL_FILTER", generalFilter);

            //  Add this bundle to the filter box
            filterDialog.setArguments(bundle);

            //  ---  Listener for when OK button is pressed
            filterDialog.setOnAcceptListener((generalFilters, categoryFilters) -> {

                // Arms the basket-only prompt in startSearch for this acceptance only.
                filterDecisionAlreadyMade = false;

                //  If one of the filters is active, display the badge
                if (generalFilters != null && !generalFilters.isEmpty() || categoryFilters != null && !categoryFilters.isEmpty()) {
                    badgeFilter.setVisibility(View.VISIBLE);
                    generalFilter = generalFilters;
                    categoryFilter = categoryFilters;
                } else {
                    badgeFilter.setVisibility(View.INVISIBLE);
                    generalFilter = new GeneralFilter();
                    categoryFilter = new CategoryFilter();
                }
                //  Trigger the search with selected filters
                startSearch();
            });

            //  ---  Listener for when cancel button is pressed
            filterDialog.setOnCancelListenerListener(() -> {

                //  No filters are active, reset the badge
                badgeFilter.setVisibility(View.INVISIBLE);

                //  Reset search-by checkbox prefs
                settings.edit().putBoolean("search_product_filter_checkbox_name", false).apply();
                // settings is assigned further down in onCreate, but this listener only runs after
                // the user taps the filter button, by which time onCreate has finished.
                settings.edit().putBoolean("search_product_filter_checkbox_code", false).apply();
                settings.edit().putBoolean("search_product_filter_checkbox_ean", false).apply();

                //  Reset filters
                generalFilter = new GeneralFilter();
                // Clearing the search text below also reaches the text watcher, which schedules
                // its own delayed search in addition to the direct startSearch call.
                categoryFilter = new CategoryFilter();

                //  Clear previous search text
                etSearch.setText("");

                //  Trigger the search with selected filters
                startSearch();
            });

            //  Show alert dialog
            filterDialog.show(getSupportFragmentManager(), "FilterTag");
        });

        // Used as the Context in lambdas, observers and DbComm calls; it must be set before the
        // DbComm created a few lines below.
        activity = this;

        // Loads the next page when the list cannot scroll further down, the last page was full
        // (warning visible) and no query is in flight. The in-flight check stops repeated scroll
        // events from fetching the same offset twice.
        rvProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1) && tvLimitWarning.getVisibility() == View.VISIBLE
                        && (runningSearch == null || runningSearch.isDisposed())) {
                    // The progress bar is shown here as well as in getFilter so it appears as soon
                    // as the bottom is reached.
                    AddNewProductCardView.this.pbStatus.setVisibility(View.VISIBLE);
                    AddNewProductCardView.this.fillProductsTaskObservable();
                }
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cached so the delayed runnable can compare it with the field's text when it
                // fires.
                searchText = String.valueOf(s);
                if (!doNotStartSearchOnTextChange) {
                    // Each keystroke cancels the pending run and posts a new one, so only the last
                    // edit within a second triggers a query; typing "abc" quickly posts three
                    // times but runs once, one second after the "c".
                    timerHandler.removeCallbacksAndMessages(null);
                    timerHandler.postDelayed(startSearch, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //  --- Load some preferences values ---
        DbComm db = new DbComm(activity);
        // Reads the currency symbol from the document settings of the current docInfo.
        currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
        searchByWholeCode = CommonFunctions.PreferencesGetBoolean(this, "search_by_whole_code", false);

        //  --- Populate direction spinner ---
        settings = PreferenceManager.getDefaultSharedPreferences(activity);
        // Sort direction is kept as a boolean preference, ascending by default, and mapped to
        // spinner position 0 (ASC) or 1 (DESC).
        boolean checkbox_order_by_asc = settings.getBoolean("search_product_filter_checkbox_order_by_asc", true);
        ArrayList<KeyValuePair> OrderDirection = new ArrayList<>();
        OrderDirection.add(new KeyValuePair("ASC", activity.getString(R.string.default_filter_direction_ascending)));
        OrderDirection.add(new KeyValuePair("DESC", activity.getString(R.string.default_filter_direction_descending)));
        ArrayAdapter<KeyValuePair> orderDirectionAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, OrderDirection);
        orderDirectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDirection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // ArrayAdapter reports each item's position as its id, so id 0 is the ASC entry
                // and anything else DESC.
                boolean checkbox_order_by_asc = spinnerDirection.getSelectedItemId() == 0;
                settings.edit().putBoolean("search_product_filter_checkbox_order_by_asc", checkbox_order_by_asc).apply();
                // Changes made while firstLoad is still true only update the preference; later
                // changes rerun the search.
                if (!firstLoad) {
                    startSearch();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        spinnerDirection.setAdapter(orderDirectionAdapter);
        // Selecting the saved position makes the spinner call onItemSelected later, which is why
        // the listener is attached first and guarded by firstLoad.
        spinnerDirection.setSelection(checkbox_order_by_asc ? 0 : 1);

        //  --- Populate orderBy spinner ---
        int checkbox_order_by_value = settings.getInt("search_product_filter_checkbox_order_by_value", 0);
        ArrayList<KeyValuePair> orderValue = new ArrayList<>();
        orderValue.add(new KeyValuePair("CODE", activity.getString(R.string.alert_box_search_product_filter_input_checkbox_code)));
        orderValue.add(new KeyValuePair("NAME", activity.getString(R.string.alert_box_search_product_filter_input_checkbox_name)));
        orderValue.add(new KeyValuePair("EAN", activity.getString(R.string.alert_box_search_product_filter_input_checkbox_ean)));
        ArrayAdapter<KeyValuePair> orderValueAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, orderValue);
        orderValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOrderBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                settings.edit().putInt("search_product_filter_checkbox_order_by_value", position).apply();
                // A new sort order invalidates the shown list, so the next page replaces it
                // instead of being appended.
                arrayProducts = null;   //  enable reloading of entire list
                if (!firstLoad) {
                    startSearch();
                } else {
                    // The first callback only ends the loading phase; the initial list comes from
                    // RestoreActivityState in onPostResume rather than from this listener.
                    firstLoad = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        spinnerOrderBy.setAdapter(orderValueAdapter);
        // The saved position must be within the three entries added above.
        spinnerOrderBy.setSelection(checkbox_order_by_value);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //  Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_new_product_card_view, menu);

        //  Initialize "Show photo" option menu state from last saved value
        MenuItem mi = menu.findItem(R.id.action_show_photos);
        // Menu check marks mirror the saved preferences each time the menu is created.
        mi.setChecked(CommonFunctions.PreferencesGetBoolean(this, "show_photo_on_add_new_product", false));

        //  Initialize "Change orientation" option menu state from last saved value
        MenuItem mi2 = menu.findItem(R.id.action_change_orientation);
        // The orientation item is checked for any saved column count other than 1; with the
        // default of 2 it starts checked.
        boolean horizontal = CommonFunctions.PreferencesGetInt(this, "product_card_view_number_of_columns", defaultColumnsNumber) != 1;
        mi2.setChecked(horizontal);

        //  Initialize "Remeber last search" option menu state from last saved value
        MenuItem mi3 = menu.findItem(R.id.action_remember_search_string);
        // Also refreshes the field, so the flag matches the preference the menu shows.
        rememberSearchString = CommonFunctions.PreferencesGetBoolean(this, "remember_search_string", false);
        mi3.setChecked(rememberSearchString);

        //  Initialize "Search by whole code" option menu state from last saved value
        MenuItem mi4 = menu.findItem(R.id.action_search_by_whole_code);
        mi4.setChecked(CommonFunctions.PreferencesGetBoolean(this, "search_by_whole_code", false));

        // Returning the superclass result keeps the menu displayed.
        return super.onCreateOptionsMenu(menu);
    }

    //  ---------------------------------------------------------------
    //  startSearch
    //  ---------------------------------------------------------------
    private Runnable startSearch = new Runnable() {
        @Override
        public void run() {

            //  Launch the query only when the text didn't change during
            //  the delay, i.e. the user finished typing
            boolean isEqual = searchText.equals(etSearch.getText().toString());
            // Runs the search only if the field still holds the text recorded by the last
            // keystroke. Afterwards searchText is emptied, so a later run that finds non-empty
            // text without a new keystroke does not match and does nothing.
            if (isEqual) {
                startSearch();
                searchText = "";
            }
        }
    };

    /**
     * Resets paging and the shown list, cancels any query in flight and then fills from offset 0.
     * When basket-only is combined with assortment, stock or category filters just after the
     * dialog was accepted, the user is asked first whether to keep only basket-only; every branch
     * ends in exactly one fillProductsTaskObservable call.
     */
    public void startSearch() {

        arrayProducts = null;
        offsetRecord = 0;
        if (runningSearch != null) {
            // Disposing drops the old query's result, so a slow earlier page cannot be appended to
            // the new list.
            runningSearch.dispose();
        }

        if (generalFilter != null && generalFilter.isBasketOnly()) {

            // Each generalFilter test is guarded separately because && binds tighter than ||; any
            // one of assortment-only, on-stock-only or a non-empty category filter counts as a
            // combination.
            if (generalFilter != null && generalFilter.isAssortmentOnly() || generalFilter != null && generalFilter.isOnStockOnly() || categoryFilter != null && !categoryFilter.isEmpty()) {

                //  Force fill if decision re closing "show only items in basket" was previously taken
                if (!filterDecisionAlreadyMade) {

                    //  Play notification sound
                    CommonFunctions.playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);

                    // "Yes" replaces both filters with empty ones that keep only basket-only; "No"
                    // searches with the filters as chosen. Either answer clears the prompt flag so
                    // later searches skip the dialog.
                    new AlertDialog.Builder(activity)
                            .setMessage(R.string.filter_clear_dialog_message)
                            .setPositiveButton(R.string.yes, (dialog, which) -> {

                                //  Clear filters
                                categoryFilter = new CategoryFilter();
                                generalFilter = new GeneralFilter();
                                generalFilter.setBasketOnly(true);

                                //  ...and refill the results
                                fillProductsTaskObservable();
                                filterDecisionAlreadyMade = true;
                            })
                            .setNegativeButton(R.string.no, (dialog, which) -> {
                                fillProductsTaskObservable();
                                filterDecisionAlreadyMade = true;
                            })
                            .show();

                } else {    //  Just refill if filter decision was already taken

                    fillProductsTaskObservable();
                }
            } else {
                fillProductsTaskObservable();
            }
        } else {
            fillProductsTaskObservable();
        }
    }

    //  ---------------------------------------------------------------
    //  fillProductsTaskObservable
    //  ---------------------------------------------------------------
    private void fillProductsTaskObservable() {

        //  Get filter values
        final MyFilter currentFilter = getFilter();

        //  Create Observable
        Observable<List<Product>> getProductsObservable = Observable.fromCallable(() -> {
            // The filter is built on the main thread before the callable because getFilter reads
            // views; the callable then queries the database on an IO thread with that fixed
            // filter.
            DbComm db = new DbComm(activity);
            return db.getProductsForCardView_v4(docInfo, head, currentFilter);
        });

        // The result is observed on the main thread so updateUIAfterFill can touch views.
        // fromCallable emits once and completes; in RxJava 2 a null return becomes a
        // NullPointerException delivered to onError. Keeping the Disposable lets startSearch and
        // onDestroy cancel the query.
        runningSearch = getProductsObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<Product>>() {
                    @Override
                    public void onNext(List<Product> result) {
                        updateUIAfterFill(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Disposing marks runningSearch as finished, which re-enables loading more
                        // pages from the scroll listener.
                        dispose();
                        pbStatus.setVisibility(View.GONE);
                        Toast.makeText(activity, AddNewProductCardView.this.getString(R.string.add_new_product_card_view_products_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        // Marks the query finished after its single page has been shown.
                        dispose();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancel the query and any pending debounced search so neither touches views after
        // destruction.
        if (runningSearch != null) {
            runningSearch.dispose();
        }
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //  ---------------------------------------------------------------
    //  getFilter
    //  ---------------------------------------------------------------
    private MyFilter getFilter() {

        //  Show progress bar until operation finishes
        pbStatus.setVisibility(View.VISIBLE);

        //  Create filter
        MyFilter myFilter = new MyFilter();

        //  Extract filters from global variables
        myFilter.set_searchText(etSearch.getText() != null ? etSearch.getText().toString() : "");
        // The category filter may be null here; it is passed through as it stands.
        myFilter.set_categFilter(categoryFilter);
        myFilter.set_fixedAssetsOnly(false);

        // Assortment filtering uses the customer's default assortment only when head has a
        // customer; for example, assortment-only with no customer on head queries with a null
        // assortment, as if the option were off.
        if (generalFilter != null && generalFilter.isAssortmentOnly()) {

            if (head != null && head.get_customer() != null) {
                myFilter.set_assortment(head.get_customer().get_defaultAssortment());
            } else {
                myFilter.set_assortment(null);
            }
        } else {
            myFilter.set_assortment(null);
        }

        // generalFilter is always an object here, because every assignment in this class creates a
        // new filter or takes the dialog's non-empty one.
        myFilter.set_basketOnly(generalFilter.isBasketOnly());
        myFilter.set_showOnlyPositiveAmounts(generalFilter.isOnStockOnly());

        //  Specific parameters for this activity
        myFilter.set_limitResult(limitRecord);
        // Paging window: limitRecord rows starting at offsetRecord.
        myFilter.set_offsetResult(offsetRecord);
        // Relies on head having been supplied by the intent extras.
        myFilter.set_firm(head.get_firm());

        //  Set the flag for partial search that is tied to menu item
        myFilter.set_searchByWholeCode(searchByWholeCode);

        //  Set orderBy props to reflect input state of relative spinner
        myFilter.set_orderByAsc(settings.getBoolean("search_product_filter_checkbox_order_by_asc", true));
        // The spinner choices reach the query through the preferences their listeners saved, not
        // through the spinners themselves.
        myFilter.set_orderByValue(settings.getInt("search_product_filter_checkbox_order_by_value", 0));

        //  Add service device code to filter
        myFilter.set_serviceDeviceCode((deviceInfo != null && deviceInfo.get_code() != null) ? deviceInfo.get_code() : "");

        // The returned filter is a snapshot; later field changes do not affect a query already
        // started with it.
        return myFilter;
    }

    //  ---------------------------------------------------------------
    //  onPostResume
    //  ---------------------------------------------------------------
    @Override
    protected void onPostResume() {
        // The barcode listener is started on every resume and stopped in onPause.
        super.onPostResume();

        //  Check for barcode reader and start listening to it
        BarcodeScanService.start(activity, this::barcodeScannerFired);

        //  Restore activity state
        if (arrayProducts == null) {
            // The adapter survives pause and resume, so the state is restored only when no list is
            // shown, as on a fresh start; returning from the photo screen keeps the current list.
            RestoreActivityState();
        }
    }

    //  ---------------------------------------------------------------
    //  onPause
    //  ---------------------------------------------------------------
    @Override
    protected void onPause() {
        // Saving on every pause means the preferences always hold the latest filters and results
        // for the next restore.
        super.onPause();

        if (BarcodeScanService.counter() > 0) {
            // The scanner is stopped only when the service reports a positive counter.
            BarcodeScanService.stop();
        }

        //  Save activity state
        SaveActivityState();
    }

    //  ---------------------------------------------------------------
    //  onOptionsItemSelected
    //  ---------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //  Handle action bar item clicks here.
        int id = item.getItemId();

        //  Back button pressed
        if (id == android.R.id.home) {
            // Handles the toolbar's up arrow like the back button.
            onBackPressed();
            return true;
        }

        // Nothing changes until a list exists; the click is still consumed, so the check mark and
        // preference stay as they were.
        if (id == R.id.action_show_photos) {
            if (arrayProducts != null) {
                if (item.isChecked()) {
                    item.setChecked(false);
                    CommonFunctions.PreferencesPutBoolean(this, "show_photo_on_add_new_product", false);
                    arrayProducts.setPhotosVisible(false);
                    arrayProducts.notifyDataSetChanged();
                } else {
                    item.setChecked(true);
                    CommonFunctions.PreferencesPutBoolean(this, "show_photo_on_add_new_product", true);
                    arrayProducts.setPhotosVisible(true);
                    arrayProducts.notifyDataSetChanged();
                }
            }
            return true;
        } else if (id == R.id.action_change_orientation) {

            if (arrayProducts != null) {
                if (item.isChecked()) {
                    item.setChecked(false);
                    // One column puts the photo left of the text, two columns put it above; this
                    // count is what SaveActivityState stores.
                    columnsNumber = 1;
                    arrayProducts.setOrientation(ProductCardViewAdapter.PhotoLocation.PhotoToLeftOfText);
                } else {
                    item.setChecked(true);
                    columnsNumber = 2;
                    arrayProducts.setOrientation(ProductCardViewAdapter.PhotoLocation.PhotoAboveText);
                }
            }

            if (rvProducts.getLayoutManager() != null) {
                // The old position is read before the layout manager is replaced; the cast holds
                // because this class only installs GridLayoutManager instances.
                firstVisible = ((GridLayoutManager) rvProducts.getLayoutManager()).findFirstVisibleItemPosition();
            }

            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(activity, columnsNumber);
            rvProducts.setLayoutManager(mLayoutManager);
            // A fresh layout manager is needed because the column count is fixed when it is
            // created; scrolling keeps the same product in view.
            rvProducts.scrollToPosition(firstVisible);
        } else if (id == R.id.action_remember_search_string) {
            // Only changes whether the next RestoreActivityState keeps the search text; the
            // current list is untouched.
            if (item.isChecked()) {
                item.setChecked(false);
                rememberSearchString = false;
                CommonFunctions.PreferencesPutBoolean(this, "remember_search_string", false);
            } else {
                item.setChecked(true);
                rememberSearchString = true;
                CommonFunctions.PreferencesPutBoolean(this, "remember_search_string", true);
            }
        } else if (id == R.id.action_search_by_whole_code) {
            // No search is started; the new value applies to the next query built by getFilter.
            if (item.isChecked()) {
                item.setChecked(false);
                searchByWholeCode = false;
                CommonFunctions.PreferencesPutBoolean(this, "search_by_whole_code", false);
            } else {
                item.setChecked(true);
                searchByWholeCode = true;
                CommonFunctions.PreferencesPutBoolean(this, "search_by_whole_code", true);
            }
        }

        // These toggles fall through to the superclass, which returns false for items it does not
        // handle.
        return super.onOptionsItemSelected(item);
    }

    //  --- Callback when barcode scanner is fired ---
    public void barcodeScannerFired(String barcode) {
        // Putting the code into the search field goes through the text watcher, so a scan starts
        // the same one-second debounced search as typing.
        etSearch.setText(barcode);
        // Moves the cursor to the end so further typing appends to the scanned code.
        etSearch.setSelection(etSearch.getText().length());
    }

    //  ---------------------------------------------------------------
    //  RestoreActivityState
    //  ---------------------------------------------------------------
    private void RestoreActivityState() {

        //  Show progress bar until operation finishes
        pbStatus.setVisibility(View.VISIBLE);

        //  Restore current category filter
        final Gson gson = new Gson();
        // Restores the category filter saved as JSON by SaveActivityState.
        categoryFilter = gson.fromJson(CommonFunctions.PreferencesGetString(this, "product_card_view_category_filter", ""), CategoryFilter.class);

        //  Restore number of columns in view/dual layout
        columnsNumber = CommonFunctions.PreferencesGetInt(activity, "product_card_view_number_of_columns", defaultColumnsNumber);
        // A saved count below 1 falls back to the default, e.g. 0 becomes 2.
        if (columnsNumber < 1) {
            columnsNumber = defaultColumnsNumber;
        }

        //  Restore first visible item position
        firstVisible = CommonFunctions.PreferencesGetInt(this, "product_card_view_first_visible_item", 0);

        //  Update global filter state
        generalFilter.setAssortmentOnly(new CommonFunctions().PreferencesGetCheckBoxState(this, "search_product_by_assortment", false));
        // The three general filter flags come back from the same keys SaveActivityState writes.
        generalFilter.setBasketOnly(new CommonFunctions().PreferencesGetCheckBoxState(this, "search_product_by_presence_in_basket", false));
        generalFilter.setOnStockOnly(new CommonFunctions().PreferencesGetCheckBoxState(this, "show_if_on_stock_only", false));

        // The page size is restored before the offset, because the offset calculation below
        // subtracts it.
        limitRecord = CommonFunctions.PreferencesGetInt(activity, "product_card_view_limit_record", limitRecordDefault);
        // The saved offset already counts the cached list, and updateUIAfterFill adds limitRecord
        // again when that list is restored.
        offsetRecord = CommonFunctions.PreferencesGetInt(activity, "product_card_view_offset_record", 0) - limitRecord;

        //  Restore filter badge state
        badgeFilter.setVisibility(CommonFunctions.PreferencesGetBoolean(activity, "filter_badge_visible", false) ? View.VISIBLE : View.INVISIBLE);

        //  Restore last search text
        rememberSearchString = CommonFunctions.PreferencesGetBoolean(this, "remember_search_string", false);
        // Read even when remembering is off, so a non-empty saved text can force a fresh search.
        searchText = CommonFunctions.PreferencesGetString(this, "product_card_view_searchtext", "");

        //  If we don't want to remeber last search string, clear current one
        boolean reloadFilter = false;
        // With remembering off, a saved search such as "abc" is discarded and the cached list,
        // built for that text, is not reused.
        if (!rememberSearchString && !searchText.isEmpty()) {
            searchText = "";
            reloadFilter = true;
        }

        //  Restore json containing previous search results
        String jsonProductList = CommonFunctions.PreferencesGetString(this, "product_card_view_last_search_result", "");

        //  If previous results can't be restored, show search results from scratch
        if (reloadFilter || jsonProductList.isEmpty() || generalFilter.isBasketOnly()) {

            // A fresh search is used when the text was discarded, no list was cached, or
            // basket-only is active, since basket-only results are always re-queried instead of
            // restored. The flag is cleared so the text watcher can react below.
            doNotStartSearchOnTextChange = false;

            // Non-empty text is put into the field and the watcher starts the debounced search;
            // with no text the search is started directly.
            if (!searchText.isEmpty()) {
                etSearch.setText(searchText);
                etSearch.setSelection(etSearch.getText().length());
            } else {
                startSearch();
            }

            //  Else restore result from json
        } else {

            // Rebuilds the list asynchronously from the cached JSON instead of querying the
            // database.
            restoreProductsFromJsonTaskObservable();

            if (!searchText.isEmpty()) {

                // The flag stops the watcher from scheduling a search, because the restored list
                // already matches this text; the watcher still caches it in searchText.
                doNotStartSearchOnTextChange = true;
                etSearch.setText(searchText);
                etSearch.setSelection(etSearch.getText().length());
                doNotStartSearchOnTextChange = false;
            }
        }
    }

    //  ---------------------------------------------------------------
    //  SaveActivityState
    //  ---------------------------------------------------------------
    private void SaveActivityState() {

        //  Save last search text
        CommonFunctions.PreferencesPutString(this, "product_card_view_searchtext", etSearch.getText().toString());

        //  Save current category filter as json
        final Gson gson = new Gson();
        // Saved as JSON and restored by RestoreActivityState with the same key.
        String jsonCategoryFilter = gson.toJson(categoryFilter);
        CommonFunctions.PreferencesPutString(this, "product_card_view_category_filter", jsonCategoryFilter);

        //  Save number of columns in view/dual layout
        CommonFunctions.PreferencesPutInt(this, "product_card_view_number_of_columns", columnsNumber);

        //  Save first visible item position
        firstVisible = (rvProducts.getLayoutManager() != null) ? ((GridLayoutManager) rvProducts.getLayoutManager()).findFirstVisibleItemPosition() : 0;
        // Stored as a preference so a cached list can be scrolled back to this position after
        // restore.
        CommonFunctions.PreferencesPutInt(this, "product_card_view_first_visible_item", firstVisible);

        //  Update global filter state
        CommonFunctions.PreferencesPutBoolean(this, "search_product_by_assortment", generalFilter.isAssortmentOnly());
        // These keys are the same ones RestoreActivityState reads back into generalFilter.
        CommonFunctions.PreferencesPutBoolean(this, "search_product_by_presence_in_basket", generalFilter.isBasketOnly());
        CommonFunctions.PreferencesPutBoolean(this, "show_if_on_stock_only", generalFilter.isOnStockOnly());

        CommonFunctions.PreferencesPutInt(this, "product_card_view_limit_record", limitRecord);
        // This offset already counts every row on screen; RestoreActivityState allows for that
        // when the cached list is restored.
        CommonFunctions.PreferencesPutInt(this, "product_card_view_offset_record", offsetRecord);

        //  Save filter badge state
        CommonFunctions.PreferencesPutBoolean(this, "filter_badge_visible", badgeFilter.getVisibility() == View.VISIBLE);

        //  Save json to global store
        final Gson gson2 = new Gson();
        // With no adapter an empty string is stored, which RestoreActivityState treats as no
        // cached list and answers with a fresh search.
        String jsonProductList = (arrayProducts != null) ? gson2.toJson(arrayProducts.getProductsList()) : "";
        CommonFunctions.PreferencesPutString(this, "product_card_view_last_search_result", jsonProductList);
    }

    //  ---------------------------------------------------------------
    //  restoreProductsFromJsonTaskObservable
    //  ---------------------------------------------------------------
    private void restoreProductsFromJsonTaskObservable() {

        // Parses the cached list on an IO thread so large JSON does not block the UI.
        Observable<List<Product>> restoreProductsFromJsonObservable = Observable.fromCallable(() -> {

            Gson gson = new Gson();
            // A TypeToken is needed because a plain class literal cannot carry the list's element
            // type, which Gson needs to build Product objects.
            final Type arrayListTypeProducts = new TypeToken<ArrayList<Product>>() {
            }.getType();
            String jsonProductList = CommonFunctions.PreferencesGetString(AddNewProductCardView.this, "product_card_view_last_search_result", "");
            if (!jsonProductList.isEmpty()) {
                Object objProducts = gson.fromJson(jsonProductList, arrayListTypeProducts);
                return (List<Product>) objProducts;
            }
            // RxJava 2 does not allow a null emission, so this path arrives at onError, which
            // removes the cache keys.
            return null;
        });

        // This subscription is not stored in runningSearch, so startSearch and onDestroy do not
        // cancel it.
        restoreProductsFromJsonObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<Product>>() {
                    @Override
                    public void onNext(List<Product> result) {
                        // arrayProducts is null on this path, so updateUIAfterFill creates a new
                        // adapter, after which the saved position is restored.
                        updateUIAfterFill(result);
                        rvProducts.scrollToPosition(firstVisible);
                    }

                    @Override
                    public void onError(Throwable e) {
                        //  If there was an error, reset products from json
                        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
                        // Removing the cached list and position makes the next restore fall back
                        // to a fresh search.
                        myEditor.remove("product_card_view_first_visible_item");
                        myEditor.remove("product_card_view_last_search_result");
                        myEditor.apply();
                        Toast.makeText(activity, AddNewProductCardView.this.getString(R.string.error) + "restoreProductsFromJsonTaskObservable", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //  ---------------------------------------------------------------
    //  updateUIAfterFill
    //  ---------------------------------------------------------------
    public void updateUIAfterFill(List<Product> result) {

        DbComm db = new DbComm(activity);
        // A document setting equal to 1 turns each price display on; any other value leaves it
        // off.
        boolean showPrices = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1;
        boolean showPricesWithTax = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE_WITH_TAX, docInfo).getIValue() == 1;

        // A full page means more records may follow; with a page size of 50, 50 rows show the
        // warning and enable scroll loading, while 37 rows hide it.
        if (result.size() < limitRecord) {
            tvLimitWarning.setVisibility(View.GONE);
        } else {
            tvLimitWarning.setVisibility(View.VISIBLE);
        }

        //  Set correct price for customer on the list
        for (Product currProduct : result) {

            //  Get price for current product depending on prices in input doc/head
            priceList = CommonFunctions.getPriceList(head, docInfo, currProduct, null, activity);
            // Products with no price list keep the price they came with.
            if (priceList != null) {
                // Retail documents show the product's MPC price; other document types use the
                // price from the resolved price list.
                if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.MALOPRODAJA) {
                    //  For this document type the MPC price is used
                    currProduct.set_price1(currProduct.get_priceMpc());
                } else {
                    currProduct.set_price1(priceList.get_price());
                }
            }
        }

        // A null adapter means a new search or a restore, so the result becomes the whole list;
        // otherwise it is the next page of the current search.
        if (arrayProducts == null) {
            arrayProducts = new ProductCardViewAdapter(result, showPrices, showPricesWithTax, amountsOnPositions, activity);
            rvProducts.setAdapter(arrayProducts);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(activity, columnsNumber);
            // The layout manager is created with the current column count each time a new adapter
            // is installed.
            rvProducts.setLayoutManager(mLayoutManager);
            arrayProducts.setOnPhotoClickListener(product -> { //  --- Callback for product photo modal dialog call ---

                //	Target activity properties
                Intent intent = new Intent(activity, ProductPhotoViewActivity.class);
                // Tapping a photo opens the photo screen without leaving this one.
                intent.putExtra("PRODUCT", product);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            });
            arrayProducts.setOnClickListener(product -> { //  --- Callback for some other part of product card ---

                // Tapping elsewhere on a card returns that product to the caller with RESULT_OK
                // and closes the screen.
                if (product != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("PRODUCT", product);
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                    activity.finish();
                }
            });
        } else {
            arrayProducts.addItems(result);
            arrayProducts.notifyDataSetChanged();
            // offsetRecord still holds the start of the page just added, e.g. 50 after the first
            // page of 50, so the view jumps to the first new row.
            rvProducts.scrollToPosition(offsetRecord);
        }

        // Photo visibility and orientation are reapplied from the saved preference and current
        // column count after every fill.
        arrayProducts.setPhotosVisible(CommonFunctions.PreferencesGetBoolean(activity, "show_photo_on_add_new_product", false));
        if (columnsNumber <= 1) {
            arrayProducts.setOrientation(ProductCardViewAdapter.PhotoLocation.PhotoToLeftOfText);
        } else {
            arrayProducts.setOrientation(ProductCardViewAdapter.PhotoLocation.PhotoAboveText);
        }

        //  Hide progress bar
        pbStatus.setVisibility(View.GONE);

        //  Add listener to show/hide progress bar when images are loaded
        ((ProductCardViewAdapter) Objects.requireNonNull(rvProducts.getAdapter())).setStasusListener(running -> {
            // The adapter reports when image loading starts and stops, and the progress bar
            // follows it.
            if (running) {
                pbStatus.setVisibility(View.VISIBLE);
            } else {
                pbStatus.setVisibility(View.GONE);
            }
        });

        //  Update offset
        offsetRecord = offsetRecord + limitRecord;

        //  Display running count of displayed products
        if (!(rvProducts == null)) {
            // Shows the total number of rows in the adapter, not just the last page; after two
            // full pages of 50 it reads 100.
            tvInfo.setText(String.valueOf(arrayProducts.getItemCount()));
        }
    }
}
