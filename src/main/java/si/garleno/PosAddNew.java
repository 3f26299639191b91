/*
 * Lets the user pick a product from the local database and hands it back to the calling screen as
 * the PRODUCT result extra. The activity hosts one fragment, found again by the tag POSADDNEW
 * after recreation, which reads the DOCINFO and HEAD extras. Each search builds a MyFilter from
 * three inputs: the search text, the assortment radio button and the filter flags kept in the
 * activity's private preferences. It then queries DbComm on a background task and replaces the
 * list adapter with the results. The filter dialog writes those flags to preferences as each box
 * is clicked, and every search reads them back. A static menu reference lets the fragment switch
 * the filter icon between its plain and highlighted forms.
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

public class PosAddNew extends AppCompatActivity {

    PlaceholderFragment mainFragment;
    /**
     * Static so the fragment can reach the action bar menu to change the filter icon. It stays
     * null until onCreateOptionsMenu runs, so every reader checks for null first.
     */
    public static Menu activityMenu;
    /**
     * Records which menu this instance published, so onDestroy can tell whether activityMenu still
     * belongs to it.
     */
    private Menu ownMenu;

    @Override
    protected void attachBaseContext(Context base) {
        // The activity is attached to the wrapped context, not the one passed in, so resources and
        // strings resolved later come from it.
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_add_new);

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);


        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.pos_add_new);

            toolbar.setTitle(toolbarTitle, getString(R.string.pos_title_activity_add_new));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        // On a fresh start the fragment is created and added under the tag. After recreation the
        // fragment manager has already restored it, so it is looked up by the same tag. Without
        // that lookup mainFragment would stay null and the filter menu item would do nothing.
        if (savedInstanceState == null) {
            mainFragment = new PlaceholderFragment();
            mainFragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction().add(R.id.container, mainFragment, "POSADDNEW").commit();
        } else {
            mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POSADDNEW");
        }

        // Keep the soft keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_pos_add_new_filter) {

            // The dialog reads and writes the fragment's fields and views, so it is only built
            // once the fragment exists.
            if (mainFragment != null) {

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialoglayout = inflater.inflate(R.layout.alert_box_pos_add_new_filter, (ViewGroup) findViewById(R.id.custom_alert_box_ll_pos_filter_root));
                if (dialoglayout != null) {

                    final CheckBox cbTypeN = (CheckBox) dialoglayout.findViewById(R.id.custom_alert_box_add_new_cb_type_N);
                    final CheckBox cbTypeK = (CheckBox) dialoglayout.findViewById(R.id.custom_alert_box_add_new_cb_type_K);
                    final CheckBox cbTypeS = (CheckBox) dialoglayout.findViewById(R.id.custom_alert_box_add_new_cb_type_S);
                    final CheckBox cbOnStock = (CheckBox) dialoglayout.findViewById(R.id.custom_alert_box_add_new_cb_on_stock);

                    // getPreferences is private to this activity class, so these four keys are
                    // shared only with the fragment's own getActivity().getPreferences calls. Each
                    // key defaults to true when it has never been written.
                    SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
                    cbTypeN.setChecked(sharedPreferences.getBoolean("cb_custom_alert_box_filter_pos_typeN_state", true));
                    cbTypeK.setChecked(sharedPreferences.getBoolean("cb_custom_alert_box_filter_pos_typeK_state", true));
                    cbTypeS.setChecked(sharedPreferences.getBoolean("cb_custom_alert_box_filter_pos_typeS_state", true));


                    // The on-stock option only applies to these three document types. For every
                    // other type the box is hidden and unchecked, matching getFilter, which forces
                    // bOnStock to false for them.
                    if (
                            mainFragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.IZDAJA
                                    ||
                                    mainFragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.MALOPRODAJA
                                    ||
                                    mainFragment.docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE
                            ) {
                        cbOnStock.setChecked(sharedPreferences.getBoolean("cb_custom_alert_box_filter_pos_on_stock_state", true));
                    } else {
                        cbOnStock.setVisibility(View.GONE);
                        cbOnStock.setChecked(false);
                    }

                    // Copies the box states into the fragment when the dialog opens. getFilter
                    // overwrites these fields from preferences at the start of the next search.
                    mainFragment.bTypeStateN = cbTypeN.isChecked();
                    mainFragment.bTypeStateS = cbTypeS.isChecked();
                    mainFragment.bTypeStateK = cbTypeK.isChecked();
                    mainFragment.bOnStock = cbOnStock.isChecked();

                    AlertDialog.Builder alert = new AlertDialog.Builder(PosAddNew.this);
                    alert.setTitle(getString(R.string.add_new_filter));
                    alert.setView(dialoglayout);
                    // OK starts a new search. That search re-reads the flags saved by the checkbox
                    // clicks and replaces the list's adapter with fresh results.
                    alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            ((ProductsArrayAdapter) mainFragment.lvProducts.getAdapter()).getFilter().filter(mainFragment.etSearch.getText());
                            mainFragment.lvProducts.deferNotifyDataSetChanged();
                            mainFragment.startSearch();
                        }
                    });
                    alert.show();


                    // Captured because inside the anonymous listeners `this` refers to the
                    // listener, not the activity.
                    final Activity pan = this;

                    // Each box saves its state the moment it is clicked, not when OK is pressed.
                    // Closing the dialog without OK still leaves the new values in preferences,
                    // and the next search from any trigger uses them.
                    cbTypeN.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences sharedPreferences = pan.getPreferences(MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("cb_custom_alert_box_filter_pos_typeN_state", cbTypeN.isChecked());
                            editor.apply();
                        }
                    });
                    cbTypeK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences sharedPreferences = pan.getPreferences(MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("cb_custom_alert_box_filter_pos_typeK_state", cbTypeK.isChecked());
                            editor.apply();
                        }
                    });
                    cbTypeS.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences sharedPreferences = pan.getPreferences(MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("cb_custom_alert_box_filter_pos_typeS_state", cbTypeS.isChecked());
                            editor.apply();
                        }
                    });
                    cbOnStock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences sharedPreferences = pan.getPreferences(MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("cb_custom_alert_box_filter_pos_on_stock_state", cbOnStock.isChecked());
                            editor.apply();
                        }
                    });


                }

            }


        }
        else
        if (id == android.R.id.home) {
            // The home arrow behaves like the back key, closing the screen without setting a
            // result.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pos_add_new, menu);
        // Both fields hold the same menu, so onDestroy can compare the shared static with this
        // instance's own menu.
        activityMenu = menu;
        ownMenu = menu;
        return true;
    }

    @Override
    protected void onDestroy() {
        // When the activity is recreated, another instance can publish its menu to the static
        // field. It is cleared only if it still points at this instance's menu, so the other
        // instance's menu is not wiped.
        if (activityMenu == ownMenu) {
            activityMenu = null;
        }
        super.onDestroy();
    }


    /**
     * Holds the search state and views, and runs the product query. The activity and the
     * background task both read and write its package-private fields directly.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Both come from the launching intent's extras and stay null if there are none. getFilter
         * and the filter dialog read docInfo's type and head's firm without a null check, so this
         * screen relies on both extras being present.
         */
        DocInfo docInfo;
        Head head;

        EditText etSearch;
        ListView lvProducts;
        TextView tvInfo;
        TextView tvLimitWarning;

        /**
         * Current filter flags: N, K and S select traceability types none, lot and serial;
         * bOnStock limits results to positive amounts. They are refreshed from preferences by
         * onActivityCreated and getFilter, and set from the dialog's boxes when it opens.
         */
        boolean bTypeStateN;
        boolean bTypeStateK;
        boolean bTypeStateS;
        boolean bOnStock;


        ProgressBar pbStatus;

        private RadioButton rbProductAssortViewByAssortment;
        private TextView tvSpnAssortment;



        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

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
            // The list starts without an adapter, so the counter below shows 0 until the first
            // search finishes.
            View v = inflater.inflate(R.layout.fragment_pos_add_new, container, false);

            lvProducts = (ListView) v.findViewById(R.id.pos_list_lv_products);
            etSearch = (EditText) v.findViewById(R.id.pos_add_new_et_filter);

            tvSpnAssortment = (TextView) v.findViewById(R.id.pos_add_new_tv_spn_assortment);
            rbProductAssortViewByAssortment = (RadioButton) v.findViewById(R.id.pos_add_new_rb_product_assort_view_by_assortment);

            tvInfo = (TextView) v.findViewById(R.id.pos_add_new_tv_counter);
            pbStatus = (ProgressBar) v.findViewById(R.id.pos_add_new_progress_running);
            tvLimitWarning = (TextView) v.findViewById(R.id.pos_add_new_limit_warning);

            ImageButton ibClearFilter = (ImageButton) v.findViewById(R.id.pos_add_new_clear_filter);
            ImageButton ibSearch = (ImageButton) v.findViewById(R.id.pos_add_new_search);

            tvInfo.setText(String.valueOf(lvProducts.getCount()));

            etSearch.requestFocus();


            // Only afterTextChanged acts, so every edit to the field, typing or setText, starts a
            // new search. AsyncTask.execute runs tasks one after another on its default serial
            // executor, so results arrive in order and the last edit's list is shown last.
            etSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                     }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                 }

                @Override
                public void afterTextChanged(Editable s) {
                 startSearch();
                }
            });
            ibClearFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setText fires the watcher synchronously, which starts a search with the old
                    // flags. The flags are then reset: all three types on and on-stock off. The
                    // explicit startSearch runs a second search with the reset values. apply
                    // updates the in-memory preferences at once, so getFilter sees them.
                    etSearch.setText("");
                    SharedPreferences sharedPreferences = getActivity().getPreferences(MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("cb_custom_alert_box_filter_pos_typeN_state", true);
                    editor.putBoolean("cb_custom_alert_box_filter_pos_typeS_state", true);
                    editor.putBoolean("cb_custom_alert_box_filter_pos_typeK_state", true);
                    editor.putBoolean("cb_custom_alert_box_filter_pos_on_stock_state", false);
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
            // The choice is saved under "search_product_by_assortment" and restored in
            // onActivityCreated. Any change reruns the search, because getFilter picks the
            // assortment or plain-filter path from this button.
            rbProductAssortViewByAssortment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    CommonFunctions.PreferencesPutBoolean(getActivity(), "search_product_by_assortment", isChecked);
                    startSearch();
                }
            });


            lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The clicked row's Product goes back to the caller as the PRODUCT extra with
                    // RESULT_OK, and the screen closes. If the fragment is no longer attached to
                    // an activity, the click does nothing.
                    Product selectedProduct = (Product) lvProducts.getItemAtPosition(i);


                    Intent intent = new Intent();
                    if (getActivity() != null) {
                        intent.putExtra("PRODUCT", selectedProduct);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            });

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Runs once the activity exists, so getActivity() and the static menu can be used
            // here. The on-stock default here is true; the clear button writes false.
            SharedPreferences sharedPreferences = getActivity().getPreferences(MODE_PRIVATE);
            bTypeStateN = sharedPreferences.getBoolean("cb_custom_alert_box_filter_pos_typeN_state", true);
            bTypeStateS = sharedPreferences.getBoolean("cb_custom_alert_box_filter_pos_typeS_state", true);
            bTypeStateK = sharedPreferences.getBoolean("cb_custom_alert_box_filter_pos_typeK_state", true);
            bOnStock = sharedPreferences.getBoolean("cb_custom_alert_box_filter_pos_on_stock_state", true);

            // The plain icon means no filter in effect: all three types on with on-stock off, or
            // all three off with on-stock off. Any other mix shows the highlighted icon. For
            // example N, K and S on with on-stock on shows the highlighted icon. If the menu is
            // not created yet, onPostExecute sets the icon later.
            if (activityMenu != null) {
                MenuItem mi = activityMenu.findItem(R.id.action_pos_add_new_filter);
                if ((bTypeStateK && bTypeStateN && bTypeStateS && !bOnStock) || (!bTypeStateK && !bTypeStateN && !bTypeStateS && !bOnStock)) {
                    mi.setIcon(R.drawable.baseline_filter_list_black_36);
                } else {
                    mi.setIcon(R.drawable.baseline_filter_list_black_36_on);
                }
            }

            // The customer's default assortment code becomes the label. Without one the radio
            // button is made unclickable, and its saved state is not restored below. That leaves
            // it at the layout's initial checked state, which getFilter then reads.
            if (head != null && head.get_customer() != null && head.get_customer().get_defaultAssortment() != null && head.get_customer().get_defaultAssortment().get_code() != null) {
                tvSpnAssortment.setText(head.get_customer().get_defaultAssortment().get_code());
            } else {
                tvSpnAssortment.setText(getString(R.string.search_product_no_assortment));
                rbProductAssortViewByAssortment.setClickable(false);
            }

            if (rbProductAssortViewByAssortment.isClickable()) {
                rbProductAssortViewByAssortment.setChecked(new CommonFunctions().PreferencesGetCheckBoxState(getActivity(), "search_product_by_assortment", false));
            }

            // First load of the list, using the flags and assortment choice set up above.
            startSearch();
        }


        /**
         * Entry point for every refresh: text edits, search and clear buttons, the radio button,
         * the dialog's OK and first load. It shows the progress bar, which onPostExecute hides
         * again.
         */
        public void startSearch() {

            pbStatus.setVisibility(View.VISIBLE);
            // getFilter runs on the UI thread before execute because it reads views and
            // preferences. It also refreshes the flag fields, which the task copies when it is
            // created.
            MyFilter filter = getFilter();
            new aFillProductsTask().execute(filter);
        }

        /**
         * Queries products off the UI thread and rebuilds the list on completion. A new instance
         * is created for each search, because an AsyncTask can only be executed once.
         */
        private class aFillProductsTask extends AsyncTask<MyFilter, Integer, List<Product>> {

            /**
             * Field initialisers run when the task is constructed, after getFilter has refreshed
             * the fragment's flags. The background query therefore sees a fixed snapshot, even if
             * a later search changes the fields.
             */
            private final boolean taskTypeStateN = bTypeStateN;
            private final boolean taskTypeStateS = bTypeStateS;
            private final boolean taskTypeStateK = bTypeStateK;
            private final boolean taskOnStock = bOnStock;

            @Override
            protected List<Product> doInBackground(MyFilter... params) {

                // isAdded guards against a fragment that was detached before the task ran, since
                // getActivity() would then be unusable. With no usable filter or no attached
                // fragment, an empty list is returned and the screen shows zero products.
                if (PlaceholderFragment.this.isAdded() && params != null && params.length > 0 && params[0] != null) {
                    DbComm db = new DbComm(getActivity());
                    MyFilter fltr = params[0];
                    // A filter carrying an assortment queries by the customer's assortment.
                    // Otherwise the search text and flag snapshot are passed on directly.
                    if (fltr.get_assortment() != null)
                        return db.getProductsForAssortment(fltr, head, docInfo);
                    else {
                        // This path takes the flag values copied when the task was created, not
                        // the traceability list built in getFilter. Both come from the same
                        // preferences just before the task starts.
                        return db.getProductsByFilter(docInfo, head, fltr.get_searchText(), taskTypeStateN, taskTypeStateS, taskTypeStateK, taskOnStock);
                    }
                }
                return new ArrayList<Product>();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
            }

            @Override
            protected void onPostExecute(List<Product> products) {
                // Results that arrive after the fragment has left its activity are dropped without
                // touching any views.
                if (PlaceholderFragment.this.isAdded()) {
                    // getFilter caps the query at 1000 rows, so the warning shows when the cap may
                    // have cut results. For example 1000 rows shows it, 999 hides it.
                    if (products.size() < 1000)
                        tvLimitWarning.setVisibility(View.GONE);
                    else
                        tvLimitWarning.setVisibility(View.VISIBLE);

                    // Each search builds a fresh adapter rather than updating the old one, so the
                    // list and counter always reflect exactly the last finished query.
                    ProductsArrayAdapter arrayProducts = new ProductsArrayAdapter(getActivity(), products);
                    lvProducts.setAdapter(arrayProducts);

                    if (activityMenu != null) {
                        MenuItem mi = activityMenu.findItem(R.id.action_pos_add_new_filter);
                        // Same icon rule as in onActivityCreated. It reads the fragment's current
                        // fields, not the task's snapshot.
                        if ((bTypeStateK && bTypeStateN && bTypeStateS && !bOnStock) || (!bTypeStateK && !bTypeStateN && !bTypeStateS && !bOnStock)) {
                            mi.setIcon(R.drawable.baseline_filter_list_black_36);
                        } else {
                            mi.setIcon(R.drawable.baseline_filter_list_black_36_on);
                        }
                    }
                    pbStatus.setVisibility(View.INVISIBLE);

                    ((ProductsArrayAdapter) lvProducts.getAdapter()).setStasusListener(new ProductsArrayAdapter.MyStatusInterface() {
                        @Override
                        public void onProgressChanged(boolean status) {
                            if (status)
                                pbStatus.setVisibility(View.VISIBLE);
                            else
                                pbStatus.setVisibility(View.INVISIBLE);
                        }
                    });

                    if (lvProducts != null) {
                        tvInfo.setText(String.valueOf(lvProducts.getCount()));
                    }

                }
            }
        }

        /**
         * Refreshes the four flag fields from preferences and builds the query description. It
         * must run on the UI thread because it reads the search field and the radio button.
         */
        private MyFilter getFilter() {
            ArrayList<IFC.PRODUCT_TRACEABILITY_TYPE> ptt;

            SharedPreferences sharedPreferences = getActivity().getPreferences(MODE_PRIVATE);
            bTypeStateN = sharedPreferences.getBoolean("cb_custom_alert_box_filter_pos_typeN_state", true);
            bTypeStateS = sharedPreferences.getBoolean("cb_custom_alert_box_filter_pos_typeS_state", true);
            bTypeStateK = sharedPreferences.getBoolean("cb_custom_alert_box_filter_pos_typeK_state", true);

            // Outside these three document types the on-stock flag is forced off, whatever
            // preference is stored.
            if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.IZDAJA || docInfo.get_docType() == IFC.TYPES.DOC_TYPES.MALOPRODAJA || docInfo.get_docType() == IFC.TYPES.DOC_TYPES.KOMISION_IZDAJE) {
                bOnStock = sharedPreferences.getBoolean("cb_custom_alert_box_filter_pos_on_stock_state", true);
            } else {
                bOnStock = false;
            }


            MyFilter myFilter = new MyFilter();

            // The assortment path is chosen only when the radio button is checked and a customer
            // exists. The default assortment itself may still be null, in which case the task
            // takes the plain filter path.
            if (rbProductAssortViewByAssortment != null && rbProductAssortViewByAssortment.isChecked() && head != null && head.get_customer() != null) {
                myFilter.set_assortment(head.get_customer().get_defaultAssortment());
            } else {
                myFilter.set_assortment(null);
            }
            // An empty field leaves the search text unset rather than storing an empty string.
            if (etSearch.getText() != null && !etSearch.getText().toString().isEmpty())
                myFilter.set_searchText(etSearch.getText().toString());


            // Maps each enabled flag to a traceability type. For example N on, K off and S on
            // gives [NONE, SERIAL]. With all three off, the list is empty.
            ptt = new ArrayList<IFC.PRODUCT_TRACEABILITY_TYPE>();

            if (bTypeStateN)
                ptt.add(IFC.PRODUCT_TRACEABILITY_TYPE.NONE);
            if (bTypeStateK)
                ptt.add(IFC.PRODUCT_TRACEABILITY_TYPE.LOT);
            if (bTypeStateS)
                ptt.add(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL);

            myFilter.set_product_traceability_types(ptt);

            myFilter.set_showOnlyPositiveAmounts(bOnStock);
            // Matches the 1000 threshold that onPostExecute uses to show the limit warning.
            myFilter.set_limitResult(1000);
            myFilter.set_firm(head.get_firm());

            return myFilter;
        }


        @Override
        public void onResume() {
            super.onResume();
          }

    }

    /**
     * Renders product rows for the picker. The list passed in goes to ArrayAdapter, so getItem and
     * getCount read from it.
     */
    private static class ProductsArrayAdapter extends ArrayAdapter<Product> {
        private List<Product> filteredItems = new ArrayList<Product>();
        private List<Product> originalList;
        private LayoutInflater inflater;
        private Activity activity;
        private Filter filter;

        public ProductsArrayAdapter(Activity activity, List<Product> originalList) {
            // The row layout and code view id are given to ArrayAdapter, but getView below builds
            // and fills every row itself.
            super(activity, R.layout.lv_pos_add_new, R.id.lv_pos_add_new_list_tv_code, originalList);
            inflater = LayoutInflater.from(activity);
            this.activity = activity;
            this.originalList = originalList;
        }

        /**
         * Cached in each row's tag so recycled rows skip the findViewById lookups.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Product currProduct = getItem(position);

            final TextView tvCode;
            final TextView tvDefaultBarcode;
            final TextView tvNameFull;
            final TextView tvProductType;
            final TextView tvUnitName;
            final LinearLayout llRowContainer;

            // A null convertView means a new row: it is inflated and its views are stored in a
            // holder tag. A recycled row reuses the views from its tag. Every branch below sets
            // each view's text and colour, so no value from a previously shown product remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_pos_add_new, parent, false);

                tvCode = (TextView) convertView.findViewById(R.id.lv_pos_add_new_list_tv_code);
                tvDefaultBarcode = (TextView) convertView.findViewById(R.id.lv_pos_add_new_list_tv_default_barcode);
                tvNameFull = (TextView) convertView.findViewById(R.id.lv_pos_add_new_list_tv_name_full);
                tvProductType = (TextView) convertView.findViewById(R.id.tv_add_new_list_product_type);
                tvUnitName = (TextView) convertView.findViewById(R.id.lv_pos_add_new_list_tv_enm);

                llRowContainer = (LinearLayout) convertView.findViewById(R.id.ll_pos_add_new_list_main);

                ProductsViewHolder productsVH = new ProductsViewHolder();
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
                tvDefaultBarcode = viewHolder.getTvSpDefaultBarcode();
                tvNameFull = viewHolder.getTvNameFull();
                tvProductType = viewHolder.getTvProductType();
                tvUnitName = viewHolder.getTvUnitName();
                llRowContainer = viewHolder.getLlRowContainer();
            }

            // Fixed assets show their serial in brackets after the code. For example code A12 with
            // serial 77 gives "A12 (77)". A null serial gives "A12 ()".
            if (currProduct.get_fixedAsset() == 1)
                tvCode.setText(currProduct.get_code().concat(" (").concat((currProduct.get_fixedAssetSerial() == null ? "" : currProduct.get_fixedAssetSerial())).concat(")"));
            else
                tvCode.setText(currProduct.get_code());

            // The empty text clears a barcode left by the product previously shown in a recycled
            // row.
            if (currProduct.get_defaultBarcode() != null)
                tvDefaultBarcode.setText("EAN: " + currProduct.get_defaultBarcode());
            else
                tvDefaultBarcode.setText("");

            tvNameFull.setText(currProduct.get_name_full());
            tvProductType.setText(currProduct.get_addParam1());
            tvUnitName.setText(currProduct.get_unitTitle());

            // The background colour is set by management type: K, S and N each have their own
            // colour.
            if (currProduct.get_addParam1() != null && !currProduct.get_addParam1().equals("")) {
                // valueOf throws IllegalArgumentException for any value other than K, S or N; such
                // a value is coloured black. A null or empty value clears the background colour.
                try {
                ProductManagementTypes currType = ProductManagementTypes.valueOf(currProduct.get_addParam1());

                switch (currType) {
                    case K:
                        tvProductType.setBackgroundColor(Color.parseColor("#137D00"));
                        break;
                    case S:
                        tvProductType.setBackgroundColor(Color.parseColor("#A60000"));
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
            } else {
                tvProductType.setBackgroundColor(Color.TRANSPARENT);
            }
            // The row container carries its product, so code holding the row view can reach it
            // without the list position.
            llRowContainer.setTag(currProduct);

            return convertView;
        }

        private enum ProductManagementTypes {
            K, // Lot management
            S, // Serial number management
            N; // No product management
        }

        /**
         * Set by the fragment after each search, so the adapter can toggle the progress bar. It is
         * null until set, and myStatusFired checks for that.
         */
        MyStatusInterface myStatusHandler;

        public void setStasusListener(MyStatusInterface listener) {
            myStatusHandler = listener;
        }

        protected void myStatusFired(boolean isFiredd) {
            if (myStatusHandler != null)
                myStatusHandler.onProgressChanged(isFiredd);

        }

        /**
         * Callback the fragment uses to show the progress bar when status is true and hide it when
         * false.
         */
        interface MyStatusInterface {
            void onProgressChanged(boolean status);
        }

    }

}
