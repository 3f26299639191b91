/*
 * Lets the user pick one product for a document and returns it to the caller: tapping a row puts
 * the Product under "PRODUCT" in the result intent, sets RESULT_OK and finishes the activity. The
 * activity hosts one PlaceholderFragment, which reads DocInfo and Head from the launching intent.
 * The fragment builds a MyFilter from the search text, the assortment radio button and filter
 * flags kept in the activity's private preferences, then runs the database query on an AsyncTask.
 * Each finished query replaces the list's adapter with a new ProductsArrayAdapter, which draws
 * rows through a view holder. The filter dialog in the activity writes the same preference keys
 * the fragment reads, and the static activityMenu lets the fragment switch the filter icon between
 * its plain and active drawables.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
 * Hosts the fragment, owns the options menu and shows the filter dialog; the product list and all
 * queries live in PlaceholderFragment.
 */
public class ServiceAddNew extends AppCompatActivity {

    /**
     * Either freshly added or, after recreation, looked up by its tag, so the filter dialog code
     * can reach the fragment's views and flag fields.
     */
    PlaceholderFragment mainFragment;
    /**
     * Static so the fragment can reach the menu and swap the filter icon; it is set in
     * onCreateOptionsMenu and cleared in onDestroy, so it is null before the menu exists and after
     * the activity is gone, and the fragment checks for null before each use.
     */
    public static Menu activityMenu; // statična spremenljivka za meni aktivnosti

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment tagged "SERVICE_ADD_NEW"
        // itself, and mainFragment is then looked up by that tag.
        setContentView(R.layout.activity_service_add_new);

        GarlenoToolbar mainToolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView mainToolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        setSupportActionBar(mainToolbar);

        // The toolbar gets the separate title view and the action bar's current title text, then
        // the action bar's own title is hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mainToolbar.inflateMenu(R.menu.service_add_new);
            mainToolbar.setTitle(mainToolbarTitle, String.valueOf(getSupportActionBar().getTitle()));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Only a fresh start adds the fragment, because after recreation the fragment manager has
        // already restored it and a second add would put another copy into the container.
        if (savedInstanceState == null) {
            mainFragment = new PlaceholderFragment();
            mainFragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mainFragment,"SERVICE_ADD_NEW")
                    .commit();
        } else {
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_ADD_NEW");
        }

        // Keeps the soft keyboard hidden when the window gains focus, even though the fragment
        // requests focus on the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the filter item and the Up button are handled; the filter case breaks out to the
        // superclass call, while home returns true after going back.
        switch (menuItem.getItemId()) {
            case R.id.action_service_add_new_filter:

                // If the tag lookup found no fragment, the filter item does nothing.
                if (mainFragment != null) {

                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View layoutFilterDialog = inflater.inflate(R.layout.alert_box_service_add_new_filter, (ViewGroup) findViewById(R.id.custom_alert_box_ll_service_filter_root));


                    if (layoutFilterDialog != null) {
                        final CheckBox cbTypeN = (CheckBox) layoutFilterDialog.findViewById(R.id.custom_alert_box_add_new_cb_type_N);
                        final CheckBox cbTypeK = (CheckBox) layoutFilterDialog.findViewById(R.id.custom_alert_box_add_new_cb_type_K);
                        final CheckBox cbTypeS = (CheckBox) layoutFilterDialog.findViewById(R.id.custom_alert_box_add_new_cb_type_S);
                        final CheckBox cbOnStock = (CheckBox) layoutFilterDialog.findViewById(R.id.custom_alert_box_add_new_cb_on_stock);

                        // The dialog starts from the saved flags; each type flag defaults to
                        // checked when it was never saved, so all product types are included on
                        // first use.
                        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
                        cbTypeN.setChecked(sp.getBoolean("cb_custom_alert_box_filter_service_typeN_state", true));
                        cbTypeK.setChecked(sp.getBoolean("cb_custom_alert_box_filter_service_typeK_state", true));
                        cbTypeS.setChecked(sp.getBoolean("cb_custom_alert_box_filter_service_typeS_state", true));
                        // zaloga se prikaže le za tipa dokumenta 10003 in 10009
                        if (mainFragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.IZDAJA || mainFragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.MALOPRODAJA) {
                            cbOnStock.setChecked(sp.getBoolean("cb_custom_alert_box_filter_service_on_stock_state", true));
                        } else {
                            cbOnStock.setVisibility(View.GONE);
                            cbOnStock.setChecked(false);
                        }

                        // These copies are reloaded from preferences by the fragment's getFilter
                        // before every query, so they only last until the next search starts.
                        mainFragment.bTypeStateN = cbTypeN.isChecked();
                        mainFragment.bTypeStateS = cbTypeS.isChecked();
                        mainFragment.bTypeStateK = cbTypeK.isChecked();
                        mainFragment.bOnStock = cbOnStock.isChecked();

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.add_new_filter));       // Filter
                        builder.setView(layoutFilterDialog);
                        // OK first runs the adapter's own text filter on the current search text,
                        // then starts a fresh database query via startSearch, whose result
                        // replaces the whole adapter once it finishes.
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((ProductsArrayAdapter)mainFragment.lvProducts.getAdapter()).getFilter().filter(mainFragment.etSearch.getText());
                                mainFragment.lvProducts.deferNotifyDataSetChanged();
                                mainFragment.startSearch();

                            }
                        });

                        // Captured so the checkbox listeners below can reach the activity's
                        // preferences.
                        final android.app.Activity currActivity = this;

                        builder.show();
                        // Each checkbox saves its state the moment it is clicked, not on OK; the
                        // saved flags stay saved however the dialog closes and take effect at the
                        // next startSearch, whatever triggers it.
                        cbTypeN.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SharedPreferences sp = currActivity.getPreferences(Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sp.edit();

                                edit.putBoolean("cb_custom_alert_box_filter_service_typeN_state", cbTypeN.isChecked());
                                edit.apply();

                            }
                        });

                        cbTypeK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SharedPreferences sp = currActivity.getPreferences(Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sp.edit();

                                edit.putBoolean("cb_custom_alert_box_filter_service_typeK_state", cbTypeK.isChecked());
                                edit.apply();

                            }
                        });
                        cbTypeS.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SharedPreferences sp = currActivity.getPreferences(Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sp.edit();

                                edit.putBoolean("cb_custom_alert_box_filter_service_typeS_state", cbTypeS.isChecked());
                                edit.apply();

                            }
                        });
                        // The stock box can only be clicked while visible, so for other document
                        // types its saved value is left as it was; the setChecked(false) above
                        // does not fire this click listener.
                        cbOnStock.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SharedPreferences sp = currActivity.getPreferences(Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sp.edit();

                                edit.putBoolean("cb_custom_alert_box_filter_service_on_stock_state", cbOnStock.isChecked());
                                edit.apply();

                            }
                        });
                    }

                }

                break;
            // Up behaves like Back; no result is set on this path, so the caller receives
            // RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.service_add_new, menu);
        // Kept in the static field so PlaceholderFragment can update the filter icon after each
        // query.
        this.activityMenu = menu; // save into static var
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dropping the reference makes the fragment skip icon updates once this activity is
        // destroyed.
        activityMenu = null;
        super.onDestroy();
    }

    /**
     * Adapter for the product rows; each completed query creates a new instance over the returned
     * list instead of updating an existing one.
     */
    private static class ProductsArrayAdapter extends ArrayAdapter<Product> {
        private List<Product> originalList;
        private List<Product> filteredItems = new ArrayList<>();
        private Filter filter;
        private LayoutInflater inflater;
        private android.app.Activity activity;

        /**
         * Listener that myStatusFired forwards to; onPostExecute installs one that shows the
         * progress bar on true and hides it on false.
         */
        MyStatusInterface myStatusHandler;

        interface MyStatusInterface {
            public void onProgressChanged(boolean value);
        }

        public void setStasusListener(MyStatusInterface listener) {
            myStatusHandler = listener;
        }

        protected void myStatusFired(boolean postStatus) {
            if (myStatusHandler != null) {
                myStatusHandler.onProgressChanged(postStatus);
            }
        }

        /**
         * Constant names match the one-letter type codes stored in addParam1, so valueOf maps that
         * text straight to a constant for the badge colour.
         */
        private enum ProductManagementTypes {K, S, N}

        public ProductsArrayAdapter(Activity activity, List<Product> originalList) {
            // Passes the code TextView as the text field id to the base class, while getView below
            // inflates and fills each row itself.
            super(activity, R.layout.lv_service_add_new, R.id.lv_service_add_new_list_tv_code, originalList);
            this.inflater = LayoutInflater.from(activity);
            this.activity = activity;
            this.originalList = originalList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused: a new view is inflated and its children cached in a
            // ProductsViewHolder stored in the view's tag, while a recycled view gets the same
            // children back from that tag without calling findViewById again.
            final Product prod = getItem(position);

            final TextView text_code;
            final TextView text_spDefaultBarcode;
            final TextView text_name_full;
            final TextView text_prodType;
            final TextView text_unitName;
            final LinearLayout llRowContainer;

            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.lv_service_add_new, parent, false);

                text_code = (TextView) convertView.findViewById(R.id.lv_service_add_new_list_tv_code);
                text_spDefaultBarcode = (TextView) convertView.findViewById(R.id.lv_sale_add_new_list_tv_default_barcode);
                text_name_full = (TextView) convertView.findViewById(R.id.lv_service_add_new_list_tv_name_full);
                text_prodType = (TextView) convertView.findViewById(R.id.tv_add_new_list_product_type);
                text_unitName = (TextView) convertView.findViewById(R.id.lv_service_add_new_list_tv_enm);
                llRowContainer = (LinearLayout) convertView.findViewById(R.id.lv_service_add_new_list_main);

                ProductsViewHolder viewHolder = new ProductsViewHolder();

                viewHolder.setTvCode(text_code);
                viewHolder.setTvSpDefaultBarcode(text_spDefaultBarcode);
                viewHolder.setTvNameFull(text_name_full);
                viewHolder.setTvProductType(text_prodType);
                viewHolder.setTvUnitName(text_unitName);
                viewHolder.setLlRowContainer(llRowContainer);

                convertView.setTag(viewHolder);
            } else {
                ProductsViewHolder holder = (ProductsViewHolder) convertView.getTag();
                text_code = holder.getTvCode();
                text_spDefaultBarcode = holder.getTvSpDefaultBarcode();
                text_name_full = holder.getTvNameFull();
                text_prodType = holder.getTvProductType();
                text_unitName = holder.getTvUnitName();
                llRowContainer = holder.getLlRowContainer();
            }

            // Every text field is set on each call, including clearing the barcode, because a
            // recycled row would otherwise still show the previous product's text. Example:
            // barcode 123 shows "EAN: 123"; a null barcode shows an empty line.
            if(prod.get_defaultBarcode() != null) {
                text_spDefaultBarcode.setText("EAN: " + prod.get_defaultBarcode());
            } else {
                text_spDefaultBarcode.setText("");
            }
            text_code.setText(prod.get_code());
            text_name_full.setText(prod.get_name_full());
            text_prodType.setText(prod.get_addParam1());
            text_unitName.setText(prod.get_unitTitle());

            // Only addParam1 values that are exactly "N", "K" or "S" pass valueOf. Any other
            // non-empty text makes valueOf throw IllegalArgumentException, which is caught and
            // coloured black. Empty or null text skips colouring.
            if (prod.get_addParam1() != null && !prod.get_addParam1().equals("")) {
                try {
                switch (ProductManagementTypes.valueOf(prod.get_addParam1())) {
                    case N:
                        text_prodType.setBackgroundColor(Color.parseColor("#006D85"));
                        break;
                    case K:
                        text_prodType.setBackgroundColor(Color.parseColor("#137D00"));
                        break;
                    case S:
                        text_prodType.setBackgroundColor(Color.parseColor("#A60000"));
                        break;
                    default:
                        text_prodType.setBackgroundColor(Color.parseColor("#000000"));
                        break;
                }
                } catch (IllegalArgumentException e) {
                    text_prodType.setBackgroundColor(Color.parseColor("#000000"));
                }
            }

            // Keeps the row's product on its container tag; the list's item click does not use
            // this and reads the product by position instead.
            llRowContainer.setTag(prod);

            return convertView;
        }


    }

    /**
     * Holds the six child views of one row so getView can rebind a recycled row without looking
     * them up again.
     */
    private static class ProductsViewHolder {
        private TextView tvCode;
        private TextView tvSpDefaultBarcode;
        private TextView tvNameFull;
        private TextView tvProductType;
        private TextView tvUnitName;
        private LinearLayout llRowContainer;

        public ProductsViewHolder(){}

        public TextView getTvCode() {
            return tvCode;
        }

        public void setTvCode(TextView tvCode) {
            this.tvCode = tvCode;
        }

        public TextView getTvSpDefaultBarcode() {
            return tvSpDefaultBarcode;
        }

        public void setTvSpDefaultBarcode(TextView tvSpDefaultBarcode) {
            this.tvSpDefaultBarcode = tvSpDefaultBarcode;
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

        public LinearLayout getLlRowContainer() {
            return llRowContainer;
        }

        public void setLlRowContainer(LinearLayout llRowContainer) {
            this.llRowContainer = llRowContainer;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Package-private so the activity's filter dialog can reach the list, the search field,
         * docInfo and the flags directly.
         */
        ListView lvProducts;
        Head head;
        DocInfo docInfo;
        EditText etSearch;
        private RadioButton rbProductAssortViewByAssortment;
        private TextView tvSpnAssortment;
        TextView tvInfo;
        TextView tvLimitWarning;
        ProgressBar pbStatus;

        /**
         * Filter flags for the N, S and K product types and the stock-only switch; getFilter
         * reloads them from preferences before every query, and the AsyncTask reads them on its
         * worker thread.
         */
        boolean bTypeStateN;
        boolean bTypeStateS;
        boolean bTypeStateK;
        boolean bOnStock;


        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Document context comes from the activity's launching intent under "DOCINFO" and
            // "HEAD"; both stay null when the intent has no extras.
            Bundle intentExtras = getActivity().getIntent().getExtras();
            docInfo = null;
            head = null;

            if (intentExtras != null) {
                docInfo = (DocInfo) intentExtras.getSerializable("DOCINFO");
                head = (Head) intentExtras.getSerializable("HEAD");
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_service_add_new, container, false);

            lvProducts = (ListView) rootView.findViewById(R.id.service_list_lv_products);
            etSearch = (EditText) rootView.findViewById(R.id.service_add_new_et_filter);
            tvSpnAssortment = (TextView) rootView.findViewById(R.id.service_add_new_tv_spn_assortment);
            rbProductAssortViewByAssortment = (RadioButton) rootView.findViewById(R.id.service_add_new_rb_product_assort_view_by_assortment);
            tvInfo = (TextView) rootView.findViewById(R.id.service_add_new_tv_counter);
            pbStatus = (ProgressBar) rootView.findViewById(R.id.service_add_new_progress_running);
            tvLimitWarning = (TextView) rootView.findViewById(R.id.service_add_new_limit_warning);
            ImageButton ibClearFilter = (ImageButton) rootView.findViewById(R.id.service_add_new_clear_filter);
            ImageButton ibSearch = (ImageButton) rootView.findViewById(R.id.service_add_new_search);

            // No adapter is set yet, so the counter shows the list's count before the first query;
            // onPostExecute updates it.
            tvInfo.setText(String.valueOf(lvProducts.getCount()));

            etSearch.requestFocus();

            // Every edit of the search text starts a new query, so typing queues one AsyncTask per
            // keystroke, and each one replaces the adapter when it finishes.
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

            // setText("") already fires afterTextChanged and starts a search with the old flags;
            // the flags are then reset and a second search runs. AsyncTask.execute runs tasks one
            // after another, so the later search with reset flags finishes last and its adapter
            // stays. The reset turns all three types on and stock-only off, which matches the
            // plain filter icon.
            ibClearFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etSearch.setText("");

                    SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();

                    edit.putBoolean("cb_custom_alert_box_filter_service_typeN_state", true);
                    edit.putBoolean("cb_custom_alert_box_filter_service_typeS_state", true);
                    edit.putBoolean("cb_custom_alert_box_filter_service_typeK_state", true);
                    edit.putBoolean("cb_custom_alert_box_filter_service_on_stock_state", false);
                    edit.apply();

                    startSearch();
                }
            });

            ibSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearch();
                }
            });

            // The radio choice is saved under "search_product_by_assortment" so it is restored
            // next time, and a new query runs at once.
            rbProductAssortViewByAssortment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    CommonFunctions.PreferencesPutBoolean(getActivity(), "search_product_by_assortment", isChecked);
                    startSearch();
                }
            });

            // Tapping a row ends the picker: the Product goes back under "PRODUCT" with RESULT_OK;
            // if the fragment is no longer attached to an activity, nothing happens.
            lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Product prod = (Product) lvProducts.getItemAtPosition(position);

                    Intent intent = new Intent();
                    if (getActivity() != null) {
                        intent.putExtra("PRODUCT", prod);
                        getActivity().setResult(RESULT_OK, intent);
                        getActivity().finish();
                    }

                }
            });

            return rootView;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            // Runs after the activity's onCreate, so the activity's preferences and views are
            // ready here; the first query is also started here.
            super.onActivityCreated(savedInstanceState);

            SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);
            bTypeStateN = sp.getBoolean("cb_custom_alert_box_filter_service_typeN_state", true);
            bTypeStateS = sp.getBoolean("cb_custom_alert_box_filter_service_typeS_state", true);
            bTypeStateK = sp.getBoolean("cb_custom_alert_box_filter_service_typeK_state", true);
            bOnStock    = sp.getBoolean("cb_custom_alert_box_filter_service_on_stock_state", true);

            // The menu may not exist yet at this point, in which case the icon is set later in
            // onPostExecute.
            if (activityMenu != null) {
                MenuItem filterMenuItem = activityMenu.findItem(R.id.action_service_add_new_filter);
                // The plain icon shows when all three types are on or all three are off, in both
                // cases with stock-only off; any other mix shows the active icon. Example: N and K
                // on with S off gives the active icon.
                if (    ( bTypeStateK && bTypeStateN && bTypeStateS && !bOnStock ) ||
                        ( !bTypeStateK && !bTypeStateN && !bTypeStateS && !bOnStock ) ) {
                    filterMenuItem.setIcon(R.drawable.baseline_filter_list_black_36);
                } else {
                    filterMenuItem.setIcon(R.drawable.baseline_filter_list_black_36_on);
                }
            }

            // The assortment option works only when the head's customer has a default assortment
            // with a code; otherwise the label says there is none and the radio button is made
            // unclickable, so its saved state is not restored.
            if (head != null && head.get_customer() != null && head.get_customer().get_defaultAssortment() != null && head.get_customer().get_defaultAssortment().get_code() != null) {
                tvSpnAssortment.setText(head.get_customer().get_defaultAssortment().get_code());
            } else {
                tvSpnAssortment.setText(getString(R.string.search_product_no_assortment));
                rbProductAssortViewByAssortment.setClickable(false);
            }
            if (rbProductAssortViewByAssortment.isClickable()) {
                // If setChecked changes the state, the checked-change listener saves it and starts
                // a query, in addition to the startSearch below.
                rbProductAssortViewByAssortment.setChecked(new CommonFunctions().PreferencesGetCheckBoxState(getActivity(), "search_product_by_assortment", false));
            }
            startSearch();
        }

        /**
         * Shows the progress bar, builds the filter on the UI thread and runs the query in the
         * background; onPostExecute hides the bar again. getFilter runs before execute because it
         * also sets the flag fields that the task reads.
         */
        public void startSearch() {
            pbStatus.setVisibility(View.VISIBLE);
            aFillProductsTask myTaskObj = new aFillProductsTask();
            myTaskObj.execute(getFilter());
        }

        /**
         * Builds the query description and, as a side effect, reloads the four flag fields from
         * preferences.
         */
        private MyFilter getFilter() {
            MyFilter myFilter = new MyFilter();
            SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);
            bTypeStateN = sp.getBoolean("cb_custom_alert_box_filter_service_typeN_state", true);
            bTypeStateS = sp.getBoolean("cb_custom_alert_box_filter_service_typeS_state", true);
            bTypeStateK = sp.getBoolean("cb_custom_alert_box_filter_service_typeK_state", true);
            // The stock filter applies only to document types 10003 and 10009. For every other
            // type it is forced off, whatever is saved.
            if (docInfo.get_docType() != IFC.TYPES.DOC_TYPES.IZDAJA && docInfo.get_docType() != IFC.TYPES.DOC_TYPES.MALOPRODAJA) {
                bOnStock = false;
            } else {
                bOnStock = sp.getBoolean("cb_custom_alert_box_filter_service_on_stock_state", true);
            }

            // The assortment is used only when the radio button is checked; it can still be null
            // when the customer has no default assortment, and doInBackground then takes the plain
            // filter branch.
            if (rbProductAssortViewByAssortment != null && rbProductAssortViewByAssortment.isChecked() &&
                    head != null && head.get_customer() != null)
                myFilter.set_assortment(head.get_customer().get_defaultAssortment());
            else
                myFilter.set_assortment(null);

            // Empty search text leaves the filter's search text unset instead of storing "".
            if (etSearch.getText() != null && !etSearch.getText().toString().isEmpty())
                myFilter.set_searchText(etSearch.getText().toString());

            // Maps the type flags to traceability kinds: N to NONE, K to LOT, S to SERIAL.
            // Example: only N and S checked gives [NONE, SERIAL], and all unchecked gives an empty
            // list.
            List<IFC.PRODUCT_TRACEABILITY_TYPE> enumElements = new ArrayList<>();
            if (bTypeStateN) enumElements.add(IFC.PRODUCT_TRACEABILITY_TYPE.NONE);
            if (bTypeStateK) enumElements.add(IFC.PRODUCT_TRACEABILITY_TYPE.LOT);
            if (bTypeStateS) enumElements.add(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL);
            myFilter.set_product_traceability_types(enumElements);
            myFilter.set_showOnlyPositiveAmounts(bOnStock);
            // Caps the results at 1000 rows; onPostExecute shows the limit warning once a list
            // reaches that size.
            myFilter.set_limitResult(1000);
            myFilter.set_firm(head.get_firm());

            return myFilter;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * Queries products off the UI thread and installs the result as a new adapter; as an inner
         * class it reads the fragment's head, docInfo and flag fields directly.
         */
        private class aFillProductsTask extends AsyncTask<MyFilter, Integer, List<Product>> {
            @Override
            protected void onProgressUpdate(Integer... progress) {

            }

            @Override
            protected List<Product> doInBackground(MyFilter... params) {
                // Returns an empty list if the fragment is detached or no filter was passed, so
                // onPostExecute always receives a non-null list.
                if (PlaceholderFragment.this.isAdded() && params != null && params.length > 0 && params[0] != null) {
                    DbComm dbComm = new DbComm(getActivity());
                    MyFilter filter = params[0];
                    // The assortment query receives the whole filter; the other query receives
                    // only the search text and the four flag fields, so the filter's traceability
                    // list and row limit are not passed to it.
                    if (filter.get_assortment() != null) {
                        return dbComm.getProductsForAssortment(filter, head, docInfo);
                    } else {
                        return dbComm.getProductsByFilter(docInfo, head, filter.get_searchText(), bTypeStateN, bTypeStateS, bTypeStateK, bOnStock);
                    }
                }
                return new ArrayList<>();
            }

            @Override
            protected void onPostExecute(List<Product> list) {
                // The fragment can be detached while the query runs; in that case the views are
                // left alone.
                if (PlaceholderFragment.this.isAdded()) {
                    // Example: 999 rows hide the warning and exactly 1000 rows show it, matching
                    // the 1000-row cap set in getFilter.
                    if (list.size() < 1000) {
                        tvLimitWarning.setVisibility(View.GONE);
                    } else {
                        tvLimitWarning.setVisibility(View.VISIBLE);
                    }
                    // A new adapter per query, so each result replaces the previous list
                    // completely rather than being merged into it.
                    ProductsArrayAdapter adapter = new ProductsArrayAdapter(getActivity(), list);
                    lvProducts.setAdapter(adapter);
                    // Same icon rule as in onActivityCreated, repeated here so the icon follows
                    // flags changed in the dialog or by the clear button.
                    if (activityMenu != null) {
                        MenuItem itemFilter = activityMenu.findItem(R.id.action_service_add_new_filter);
                        if ( (bTypeStateK && bTypeStateN && bTypeStateS && !bOnStock) ||
                                (!bTypeStateK && !bTypeStateN && !bTypeStateS && !bOnStock) ) {
                            itemFilter.setIcon(R.drawable.baseline_filter_list_black_36);
                        } else {
                            itemFilter.setIcon(R.drawable.baseline_filter_list_black_36_on);
                        }
                    }
                    pbStatus.setVisibility(View.INVISIBLE);
                    ((ProductsArrayAdapter)lvProducts.getAdapter()).setStasusListener(new ProductsArrayAdapter.MyStatusInterface() {
                        @Override
                        public void onProgressChanged(boolean value) {
                            if(value)
                                pbStatus.setVisibility(View.VISIBLE);
                            else
                                pbStatus.setVisibility(View.INVISIBLE);
                        }
                    });
                    // The counter shows the number of rows in the new adapter.
                    if (lvProducts != null) {
                        tvInfo.setText(String.valueOf(lvProducts.getCount()));
                    }
                }
            }
        }
    }
}
