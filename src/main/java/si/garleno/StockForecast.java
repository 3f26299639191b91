/*
 * Shows a stock forecast list for one product, filtered by warehouse and date, and fetched from a
 * web service. onCreate restores the filters from the launching intent, an order lookup and saved
 * preferences. The product and warehouse filters are changed through search screens that return
 * results to onActivityResult, and the date through a picker callback. The mProduct, mWarehouse
 * and mDate fields are the shared state that refreshStockForecastList reads when the refresh
 * button is pressed. The response is parsed with Gson into a list, which ItemArrayAdapter renders
 * row by row with cached view holders.
 */
package si.garleno;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.multidex.MultiDex;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import si.garleno.asynctask.AsyncGetStockForecasting;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Product;
import si.garleno.domain.StockForecasting;
import si.garleno.domain.StocksForecasting;
import si.garleno.domain.Warehouse;
import si.garleno.domain.WebServiceResponse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.DatePickerFragmentSupport;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * The filter controls and the list are injected by ButterKnife, so these fields are only usable
 * after ButterKnife.bind runs in onCreate.
 */
public class StockForecast extends AppCompatActivity {
    @BindView(R.id.stock_forecast_product)
    CustomItemInfoView iiProduct;
    @BindView(R.id.stock_forecast_warehouse)
    CustomItemInfoView iiWarehouse;
    @BindView(R.id.stock_forecast_date)
    CustomItemInfoView iiDate;
    @BindView(R.id.lvStockForecast)
    ListView lvStockForecast;
    @BindView(R.id.stock_forecast_sw_filter_toggle)
    Switch swFilterToggle;
    @BindView(R.id.stock_forecast_btn_refresh)
    Button btnRefresh;
    @BindView(R.id.stock_forecast_pb)
    ProgressBar progressBar;

    /**
     * Kept so the listeners and the async callback can reach the activity; the callback checks it
     * for isFinishing before touching any view.
     */
    Activity mActivity;
    private ArrayAdapter<StockForecasting> listAdapter;
    /**
     * Supplies the firm for the warehouse lookup and the web request, and is passed on to the
     * warehouse search; it stays null when the intent has no extras.
     */
    private DocInfo mDocInfo;
    private Product mProduct;
    private Warehouse mWarehouse;
    /**
     * A null value means no date filter (after the reset action), and it is passed to the request
     * as it is.
     */
    private Date mDate;
    private List<StockForecasting> stockProductPairList;
    /**
     * Created on the first successful response and reused afterwards; each refresh replaces only
     * its StockForecasting list.
     */
    private StocksForecasting stocksForecasting;
    private Head mHead;
    private DbComm mDbComm;

    /**
     * Writes the picked date into the date view as day.month.year without zero padding, then reads
     * it back through IFC.DATE_MASK_UI to get the filter value. monthOfYear is zero-based, so it
     * is shown plus one: day 7 with monthOfYear 0 shows as "7.1." followed by the year.
     */
    private DatePickerDialog.OnDateSetListener mDatePicker = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.set(year, monthOfYear, dayOfMonth);

            iiDate.setTextNow(String.format("%s.%s.%s", String.valueOf(dayOfMonth), String.valueOf(monthOfYear + 1), String.valueOf(year)));
            try {
                // Filtered date
                mDate = iiDate.getText() != null && !iiDate.getText().isEmpty() ? IFC.DATE_MASK_UI.parse(iiDate.getText()) : null;
                // Store filtered date
                CommonFunctions.PreferencesPutString(mActivity, "stock_forecast_last_used_date", new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(mDate));
            } catch (ParseException e) {
                // If parsing fails, the filter falls back to the current time and the saved
                // preference is left as it was.
                mDate = new Date();
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        // The language wrapper is applied to the base context before super receives it, and
        // MultiDex is installed at this earliest hook, before onCreate.
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_forecast);

        mActivity = this;
        mDbComm = new DbComm(this);
        // Must follow setContentView, because the bound views are looked up in the content that
        // was just inflated.
        ButterKnife.bind(this);
        // PRODUCT, DOCINFO and HEAD are read without a key check; WAREHOUSE is read only when the
        // key is present, so a warehouse set earlier is never overwritten with a missing one.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mProduct = (Product) extras.getSerializable("PRODUCT");

            if (extras.containsKey("WAREHOUSE")) {
                mWarehouse = (Warehouse) extras.getSerializable("WAREHOUSE");
            }

            mDocInfo = (DocInfo) extras.getSerializable("DOCINFO");
            mHead = (Head) extras.getSerializable("HEAD");
        }

        if (mDocInfo != null) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
                toolbar.setTitle(findViewById(R.id.toolbar_title), String.valueOf(mDocInfo.get_docTitle()));
            }
        }

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        // The toolbar becomes the action bar before home-as-up is enabled; the up arrow then
        // arrives as android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Writes the activity title into the same toolbar_title view used above, so when the
            // action bar exists this is the text that stays.
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_stock_forecast));
            // The built-in title is hidden because the title is shown in the toolbar's own title
            // view.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Add click listener for product search
        iiProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnProductSearchOnClick();
            }
        });

        // Add click listener for warehouse search
        iiWarehouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnWarehouseSearchOnClick();
            }
        });

        // Add click listener for date picker launch
        iiDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        //refresh stock
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshStockForecastList();
            }
        });

        // Reset warehouse filter
        iiWarehouse.setOnActionClickedListener(() -> {
            // The empty string saved below differs from a missing preference: on the next onCreate
            // it forces "no warehouse", even over the warehouse found by the order lookup.
            iiWarehouse.setCode(null);
            iiWarehouse.setText(" ");
            mWarehouse = null;
            // Store cleared warehouse
            CommonFunctions.PreferencesPutString(mActivity, "stock_forecast_last_used_warehouse", "");
        });

        // Reset date filter
        iiDate.setOnActionClickedListener(() -> {
            // Null is saved here, and onCreate treats null and empty the same way, falling back to
            // today; so a cleared date is not kept across restarts.
            mDate = null;
            iiDate.setText(null);
            // Store cleared date
            CommonFunctions.PreferencesPutString(mActivity, "stock_forecast_last_used_date", null);
        });

        // Toggle whole filter part visibility
        swFilterToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // GONE, not INVISIBLE, so the list takes up the space freed by the hidden filter
            // controls.
            if (swFilterToggle.isChecked()) {
                iiProduct.setVisibility(View.VISIBLE);
                iiWarehouse.setVisibility(View.VISIBLE);
                iiDate.setVisibility(View.VISIBLE);
                btnRefresh.setVisibility(View.VISIBLE);
            } else {
                iiProduct.setVisibility(View.GONE);
                iiWarehouse.setVisibility(View.GONE);
                iiDate.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.GONE);
            }
        });

        // Warehouse resolution order: the intent extra first, then the order lookup for mDocInfo,
        // then the saved preference below, which can override both.
        if (mWarehouse == null) {
            Warehouse warehouseForViewStock = mDbComm.getOrder().getWarehouseForOrderLookup(mDocInfo);
            if (warehouseForViewStock != null) {
                mWarehouse = warehouseForViewStock;
            }
        }

        // Load last used warehouse
        String settWarehouse = CommonFunctions.PreferencesGetString(mActivity, "stock_forecast_last_used_warehouse", null);
        if (settWarehouse != null) {
            // An empty saved value means the user cleared the filter.
            if (settWarehouse.isEmpty()) {
                // No filter needed
                mWarehouse = null;
            } else if (mDocInfo != null) {
                MyFilter filter = new MyFilter();
                filter.set_firm(mDocInfo.get_firm());
                filter.set_searchText(settWarehouse);
                List<Warehouse> warehouseList = mDbComm.getWarehouse(filter);
                if (warehouseList != null && warehouseList.size() == 1) {
                    mWarehouse = warehouseList.get(0);
                }
            }
        }

        if (mWarehouse != null) {
            // Only the code identifies the warehouse here; no name is put into the text.
            iiWarehouse.setCode(mWarehouse.get_code());
            iiWarehouse.setText("  ");
        }

        // Enable product filter
        if (mProduct != null) {
            iiProduct.setCode(mProduct.get_code());
            iiProduct.setText(mProduct.get_name_full());
        }

        // Enable date filter
        mDate = new Date();
        String settDate = CommonFunctions.PreferencesGetString(mActivity, "stock_forecast_last_used_date", null);
        if (settDate != null && !settDate.isEmpty()) {
            try {
                mDate = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(settDate);
            } catch (ParseException e) {
                mDate = new Date();
            }
        }
        iiDate.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(mDate));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves exactly like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any exception here, for example result extras that are missing, is shown to the user as
        // a toast instead of ending the activity.
        try {
            switch (requestCode) {
                case IFC.ACTIVITY_RESULT.GET_PRODUCT:
                    if (resultCode == RESULT_OK) {
                        Product product = (Product) intent.getExtras().getSerializable("PRODUCT");

                        if (product != null) {
                            iiProduct.setCode(product.get_code());
                            iiProduct.setText(product.get_name_full());
                            mProduct = product;
                        }
                    }
                    break;
                // Request code 8 matches the one used in btnWarehouseSearchOnClick.
                case 8:
                    if (resultCode == RESULT_OK) {
                        Warehouse warehouse = (Warehouse) intent.getExtras().getSerializable("WAREHOUSE");

                        if (warehouse != null) {
                            iiWarehouse.setCode(warehouse.get_code());
                            iiWarehouse.setText("  ");
                            mWarehouse = warehouse;

                            // Store last selected warehouse
                            CommonFunctions.PreferencesPutString(mActivity, "stock_forecast_last_used_warehouse", warehouse.get_code());
                        }
                    }
                    break;
            }
        } catch (Exception exNapaka) {
            Toast.makeText(this, exNapaka.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void refreshStockForecastList() {
        // If product code is not set
        if (mProduct == null || mProduct.get_code() == null)
            return;

        progressBar.setVisibility(View.VISIBLE);
        AsyncGetStockForecasting.AsyncGetStockForecastingListener listener = new AsyncGetStockForecasting.AsyncGetStockForecastingListener() {
            @Override
            public void onFinish(WebServiceResponse response) {
                // Results that arrive after the activity has started finishing are dropped without
                // touching the views.
                if (mActivity != null && !mActivity.isFinishing()) {
                    try {
                        // No errors occurred
                        if (!response.is_error()) {
                            // The date format applies only to Date-typed fields while parsing; the
                            // adapter parses ForecastingDate text itself.
                            Gson gson = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                    .create();

                            String jsonResponse = response.get_response_string();

                            if (stocksForecasting == null)
                                stocksForecasting = new StocksForecasting();

                            // The service may return either a bare JSON array or an object that
                            // wraps it in a StockForecasting field; a leading '[' selects the
                            // array branch.
                            if (jsonResponse.startsWith("[")) {
                                Type collectionType = new TypeToken<List<StockForecasting>>() {
                                }.getType();
                                stocksForecasting.StockForecasting = gson.fromJson(jsonResponse, collectionType);
                            } else {
                                StocksForecasting stocksForecastingTmp = gson.fromJson(jsonResponse, StocksForecasting.class);
                                stocksForecasting.StockForecasting = stocksForecastingTmp.StockForecasting;
                            }

                            stockProductPairList = stocksForecasting.StockForecasting;

                            // A new adapter is built for each response rather than updating the
                            // old one.
                            listAdapter = new ItemArrayAdapter(mActivity, stockProductPairList);
                            // set data to adapter
                            lvStockForecast.setAdapter(listAdapter);
                        } else {
                            // When the response reports an error, the list is emptied instead of
                            // keeping stale rows.
                            lvStockForecast.setAdapter(null);
                        }
                    } catch (Exception e) {
                        // Parse or binding failures are logged, and both the cached list and the
                        // view are cleared.
                        CommonFunctions.crashlyticsLog(e, "onRefreshStockForecastList");
                        stockProductPairList = null;
                        lvStockForecast.setAdapter(null);
                    }

                    // hide progress
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }
            }
        };
        // The firm comes from mDocInfo when present, otherwise from the product. With no warehouse
        // an empty code is sent, and mDate may be null.
        AsyncGetStockForecasting asyncCall = new AsyncGetStockForecasting(listener,
                mDocInfo != null ? mDocInfo.get_firm() : mProduct.get_firm(), mDate, mProduct.get_code(), mWarehouse != null ? mWarehouse.get_code() : "");
        asyncCall.execute(mActivity);
    }

    /*
     * Open product search
     * */
    private void btnProductSearchOnClick() {
        if (mDbComm == null)
            mDbComm = new DbComm(this);

        Intent intent = new Intent(this, SearchProduct.class);
        intent.putExtra("HEAD", mHead);

        startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_PRODUCT);
    }

    /**
     * Passes DOCINFO to the warehouse search; the result is handled in the request code 8 branch
     * of onActivityResult.
     */
    private void btnWarehouseSearchOnClick() {
        if (mDbComm == null)
            mDbComm = new DbComm(this);

        Intent intent = new Intent(this, SearchWarehouse.class);
        intent.putExtra("DOCINFO", mDocInfo);

        startActivityForResult(intent, 8);
    }

    //region DatePicker
    private void showDateDialog() {

        // The picker opens on today, or on the date parsed from the field. A parse failure is only
        // logged and keeps today.
        final Calendar calendar = Calendar.getInstance();
        if (iiDate.getText() != null
                && iiDate.getText() != null) {
            try {
                Date date = IFC.DATE_MASK_UI.parse(iiDate.getText());

                calendar.setTime(date);
            } catch (ParseException pE) {
                Log.e("showDateDialog", "Error: " + pE.getMessage());
            }
        }

        // mDatePicker is handed to the fragment as its callback, so picking a date runs onDateSet
        // above.
        DialogFragment newFragment = DatePickerFragmentSupport.newInstance(mDatePicker, calendar);

        newFragment.show(getSupportFragmentManager(), "datePickerDueDuration");
    }
    //endregion

    private static class ItemViewHolder {
        private TextView _tvDocument;
        private TextView _tvDate;
        private TextView _tvWarehouse;
        private TextView _tvAmountInOut;
        private TextView _tvAmountInOutTitle;
        private TextView _tvAmountAvailable;

        public ItemViewHolder() {
        }

        /**
         * The amount title comes before the amount in this parameter list; the caller in getView
         * passes them in the same order.
         */
        public ItemViewHolder(TextView stockDocument, TextView stockDate, TextView stockWarehouse, TextView stockAmountInOutTitle, TextView stockAmountInOut, TextView stockAmountAvailable) {
            this.set_tvDocument(stockDocument);
            this.set_tvDate(stockDate);
            this.set_tvWarehouse(stockWarehouse);
            this.set_tvAmountInOut(stockAmountInOut);
            this.set_tvAmountAvailable(stockAmountAvailable);
            this.set_tvAmountInOutTitle(stockAmountInOutTitle);
        }

        public TextView get_tvDocument() {
            return _tvDocument;
        }

        public void set_tvDocument(TextView _tvDocument) {
            this._tvDocument = _tvDocument;
        }

        public TextView get_tvDate() {
            return _tvDate;
        }

        public void set_tvDate(TextView _tvDate) {
            this._tvDate = _tvDate;
        }

        public TextView get_tvWarehouse() {
            return _tvWarehouse;
        }

        public void set_tvWarehouse(TextView _tvWarehouse) {
            this._tvWarehouse = _tvWarehouse;
        }

        public TextView get_tvAmountInOut() {
            return _tvAmountInOut;
        }

        public void set_tvAmountInOut(TextView _tvAmountInOut) {
            this._tvAmountInOut = _tvAmountInOut;
        }

        public TextView get_tvAmountAvailable() {
            return _tvAmountAvailable;
        }

        public void set_tvAmountAvailable(TextView _tvAmountAvailable) {
            this._tvAmountAvailable = _tvAmountAvailable;
        }

        public TextView get_tvAmountInOutTitle() {
            return _tvAmountInOutTitle;
        }

        public void set_tvAmountInOutTitle(TextView _tvAmountInOutTitle) {
            this._tvAmountInOutTitle = _tvAmountInOutTitle;
        }
    }

    /**
     * Binds StockForecasting items to lv_stock_forecasting rows; getView fills every field itself.
     */
    private static class ItemArrayAdapter extends ArrayAdapter<StockForecasting> {
        private LayoutInflater inflater;

        public ItemArrayAdapter(Context context, List<StockForecasting> stockList) {
            // The layout and text view ids satisfy the ArrayAdapter constructor; the overridden
            // getView does not use its default text binding.
            super(context, R.layout.lv_stock_forecasting, R.id.lv_stock_forecasting_tv_document, stockList);
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tvStockDocument;
            TextView tvStockDate;
            TextView tvStockWarehouse;
            TextView tvStockAmountInOut;
            TextView tvStockAmountAvailable;
            TextView tvStockAmountInOutTitle;

            // Get forecasting item
            StockForecasting stockForecasting = getItem(position);

            // A null convertView means a fresh row: it is inflated and its holder is attached.
            // Otherwise the views come from the holder stored in the tag.
            if (convertView == null) {
                // Inflate layout for item row
                convertView = inflater.inflate(R.layout.lv_stock_forecasting, parent, false);
                tvStockDocument = convertView.findViewById(R.id.lv_stock_forecasting_tv_document);
                tvStockDate = convertView.findViewById(R.id.lv_stock_forecasting_tv_date);
                tvStockWarehouse = convertView.findViewById(R.id.lv_stock_forecasting_tv_warehouse);
                tvStockAmountInOut = convertView.findViewById(R.id.lv_stock_forecasting_tv_amount_in_out);
                tvStockAmountAvailable = convertView.findViewById(R.id.lv_stock_forecasting_tv_amount_available);
                tvStockAmountInOutTitle = convertView.findViewById(R.id.lv_stock_forecasting_tv_amount_in_out_title);

                // Create and fill new view holder
                ItemViewHolder holder = new ItemViewHolder(tvStockDocument, tvStockDate, tvStockWarehouse, tvStockAmountInOutTitle, tvStockAmountInOut, tvStockAmountAvailable);
                convertView.setTag(holder);
            } else {
                ItemViewHolder viewHolder = (ItemViewHolder) convertView.getTag();
                tvStockDocument = viewHolder.get_tvDocument();
                tvStockDate = viewHolder.get_tvDate();
                tvStockWarehouse = viewHolder.get_tvWarehouse();
                tvStockAmountInOut = viewHolder.get_tvAmountInOut();
                tvStockAmountAvailable = viewHolder.get_tvAmountAvailable();
                tvStockAmountInOutTitle = viewHolder.get_tvAmountInOutTitle();
            }

            tvStockDocument.setText(stockForecasting.ForecastingDocument);
            // A server date such as "yyyy-MM-ddTHH:mm:ss" is shown as dd.MM.yyyy; text that does
            // not parse is shown unchanged.
            if (stockForecasting.ForecastingDate != null && !stockForecasting.ForecastingDate.equals("")) {
                try {
                    Date stockDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(stockForecasting.ForecastingDate);

                    tvStockDate.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(stockDate));
                } catch (Exception e) {
                    tvStockDate.setText(stockForecasting.ForecastingDate);
                }
            } else {
                tvStockDate.setText("");
            }

            tvStockWarehouse.setText(stockForecasting.WarehouseID != null ? stockForecasting.WarehouseID : "");

            // Both fields are cleared first, because recycled rows still hold the previous item's
            // text. A positive Supply shows "+" and the in title, a positive Demand shows "-" and
            // the out title, and Demand wins when both are positive because it is set last. For
            // example, Supply 5 and Demand 0 shows "+5".
            tvStockAmountInOut.setText("");
            tvStockAmountInOutTitle.setText("");
            if (stockForecasting.Supply != null && stockForecasting.Supply.compareTo(BigDecimal.ZERO) > 0) {
                tvStockAmountInOut.setText("+".concat(String.valueOf(stockForecasting.Supply)));
                tvStockAmountInOutTitle.setText(R.string.lv_stock_forecast_amount_in_title);
            }
            if (stockForecasting.Demand != null && stockForecasting.Demand.compareTo(BigDecimal.ZERO) > 0) {
                tvStockAmountInOut.setText("-".concat(String.valueOf(stockForecasting.Demand)));
                tvStockAmountInOutTitle.setText(R.string.lv_stock_forecast_amount_out_title);
            }

            tvStockAmountAvailable.setText(String.valueOf(stockForecasting.AvailableStock));

            return convertView;
        }
    }
}
