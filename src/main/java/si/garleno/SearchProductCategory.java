/*
 * Lets the user pick up to four product category values from spinners and returns them to the
 * calling activity as a CategoryFilter result. The activity hosts one fragment under the tag
 * SEARCH_CATEGORY_FILTER and forwards the toolbar's accept and clear menu actions to it through
 * that tag. The fragment reads the HEAD and CATEGORY_FILTER extras from the launching intent. It
 * fills each spinner with distinct values that DbComm returns for that head, then preselects the
 * values of the incoming filter. On accept it builds a new filter from the current selections,
 * sets RESULT_OK and finishes.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import si.garleno.database.DbComm;
import si.garleno.domain.CategoryFilter;
import si.garleno.domain.Head;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;

public class SearchProductCategory extends AppCompatActivity  {

    /**
     * Wraps the base context with the app's language before passing it to the superclass, so
     * resources loaded by this activity use that locale; MultiDex is installed at the same point.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product_category);
        // toolbar
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        // The menu, title and up arrow are set up only when the support action bar is present.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.search_product_category);
            // The title is shown through the toolbar's own TextView, which is why the action bar's
            // built-in title is turned off on the next line.
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_search_product_category));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // On recreation the fragment manager restores the existing fragment by itself; adding it
        // again would put a second fragment under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment(), "SEARCH_CATEGORY_FILTER").commit();
        }
        // Keeps the soft keyboard hidden when the screen opens, since the shown controls are
        // spinners and buttons.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_product_category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The up arrow acts like the back key, so the activity closes without setting a result
        // here.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_accept) {
            // The fragment is found by the tag it was added with in onCreate, so both tag strings
            // must stay equal or this lookup returns null.
            PlaceholderFragment fragment = (PlaceholderFragment)getSupportFragmentManager().findFragmentByTag("SEARCH_CATEGORY_FILTER");
            fragment.onAcceptFilterActionClick();
            return true;
        }

        if (id == R.id.action_clear_filter) {
            PlaceholderFragment fragment = (PlaceholderFragment)getSupportFragmentManager().findFragmentByTag("SEARCH_CATEGORY_FILTER");
            fragment.onClearFilterActionClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Filter passed in by the caller, used only to preselect spinner values; it is null when
         * the intent had no extras.
         */
        private CategoryFilter categoryFilter;

        private Spinner spnCateg1;
        private Spinner spnCateg2;
        private Spinner spnCateg3;
        private Spinner spnCateg4;
        private ImageButton btnClearCateg1;
        private ImageButton btnClearCateg2;
        private ImageButton btnClearCateg3;
        private ImageButton btnClearCateg4;

        private DbComm db;
        /**
         * Head passed to DbComm when reading category values; it may be null.
         */
        private Head head;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_search_product_category, container, false);
            // preberi vrednosti iz intent filtra
            Bundle extras;
            // Both values come from the activity's launching intent, not from fragment arguments.
            // Without extras both stay null and the spinners open with no preselection.
            if (getActivity() != null && (extras = getActivity().getIntent().getExtras()) != null) {
                head = (Head) extras.getSerializable("HEAD");
                this.categoryFilter = extras.getParcelable("CATEGORY_FILTER");
            } else {
                head = null;
                this.categoryFilter = null;
            }
            return rootView;
         }

        public void onViewCreated(View v, Bundle savedInstanceState)
        {
            super.onViewCreated(v, savedInstanceState);

            spnCateg1 = v.findViewById(R.id.search_product_category_spn_categ1);
            spnCateg2 = v.findViewById(R.id.search_product_category_spn_categ2);
            spnCateg3 = v.findViewById(R.id.search_product_category_spn_categ3);
            spnCateg4 = v.findViewById(R.id.search_product_category_spn_categ4);

            btnClearCateg1 = v.findViewById(R.id.search_product_category_btn_clear_categ1);
            btnClearCateg2 = v.findViewById(R.id.search_product_category_btn_clear_categ2);
            btnClearCateg3 = v.findViewById(R.id.search_product_category_btn_clear_categ3);
            btnClearCateg4 = v.findViewById(R.id.search_product_category_btn_clear_categ4);
        }

        /**
         * Runs after onViewCreated, so the spinner and button fields are already bound when data
         * is loaded and listeners are attached.
         */
        @Override public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // connect to local database
            db = new DbComm(getActivity());
            // load category data into spinners
            fillSpinnersWithCategoryData(db);

            // Each clear button sets its spinner back to position 0, the first entry of the list
            // loaded from the database.
            btnClearCateg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spnCateg1.setSelection(0);
                }
            });

            btnClearCateg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spnCateg2.setSelection(0);
                }
            });

            btnClearCateg3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spnCateg3.setSelection(0);
                }
            });

            btnClearCateg4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spnCateg4.setSelection(0);
                }
            });
        }

        /**
         * Builds a fresh filter instead of editing the incoming one, so any category left blank or
         * on the empty-value entry is unset in the result. A selection is copied only when it is
         * non-null, not blank after trimming, and not equal to the
         * dbcomm_get_distinct_category_data_empty_value string. For example, an entry "  Shoes "
         * is stored as "Shoes".
         */
        public void onAcceptFilterActionClick()
        {
            CategoryFilter categFilter = new CategoryFilter();

            if (spnCateg1.getSelectedItem() != null && !spnCateg1.getSelectedItem().toString().trim().equals("")
                    && !spnCateg1.getSelectedItem().toString().equals(getActivity().getString(R.string.dbcomm_get_distinct_category_data_empty_value)))
                categFilter.set_categ1(spnCateg1.getSelectedItem().toString().trim());

            if (spnCateg2.getSelectedItem() != null && !spnCateg2.getSelectedItem().toString().trim().equals("")
                    && !spnCateg2.getSelectedItem().toString().equals(getActivity().getString(R.string.dbcomm_get_distinct_category_data_empty_value)))
                categFilter.set_categ2(spnCateg2.getSelectedItem().toString().trim());

            if (spnCateg3.getSelectedItem() != null && !spnCateg3.getSelectedItem().toString().trim().equals("")
                    && !spnCateg3.getSelectedItem().toString().equals(getActivity().getString(R.string.dbcomm_get_distinct_category_data_empty_value)))
                categFilter.set_categ3(spnCateg3.getSelectedItem().toString().trim());

            if (spnCateg4.getSelectedItem() != null && !spnCateg4.getSelectedItem().toString().trim().equals("")
                    && !spnCateg4.getSelectedItem().toString().equals(getActivity().getString(R.string.dbcomm_get_distinct_category_data_empty_value)))
                categFilter.set_categ4(spnCateg4.getSelectedItem().toString().trim());

            // Create intent to deliver some kind of result data
            Intent _result = new Intent();
            // The caller gets the filter back under the same CATEGORY_FILTER key it used to pass
            // one in.
            _result.putExtra("CATEGORY_FILTER", categFilter);
            getActivity().setResult(Activity.RESULT_OK, _result);
            getActivity().finish();
        }

        /**
         * Has the same effect as pressing all four clear buttons. It is called by the activity's
         * clear-filter menu action, and nothing is returned until accept is chosen.
         */
        private void onClearFilterActionClick()
        {
            spnCateg1.setSelection(0);
            spnCateg2.setSelection(0);
            spnCateg3.setSelection(0);
            spnCateg4.setSelection(0);
        }

        /**
         * Each spinner's list comes from DbComm for the current head. A spinner with an empty list
         * is disabled together with its clear button, so nothing can be selected or cleared there.
         */
        private void fillSpinnersWithCategoryData(DbComm db)
        {
            spnCateg1.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.lv_search_routes, db.getDistinctCategoryData("Categ1", head, getActivity())));
            spnCateg2.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.lv_search_routes, db.getDistinctCategoryData("Categ2", head, getActivity())));
            spnCateg3.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.lv_search_routes, db.getDistinctCategoryData("Categ4", head, getActivity())));
            spnCateg4.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.lv_search_routes, db.getDistinctCategoryData("Categ5", head, getActivity())));

            if (spnCateg1.getCount() == 0)
            {
                spnCateg1.setEnabled(false);
                btnClearCateg1.setEnabled(false);
            }

            if (spnCateg2.getCount() == 0)
            {
                spnCateg2.setEnabled(false);
                btnClearCateg2.setEnabled(false);
            }

            if (spnCateg3.getCount() == 0)
            {
                spnCateg3.setEnabled(false);
                btnClearCateg3.setEnabled(false);
            }

            if (spnCateg4.getCount() == 0)
            {
                spnCateg4.setEnabled(false);
                btnClearCateg4.setEnabled(false);
            }

            // Restores the caller's choices by looking up each saved value among the adapter's
            // items with getPosition. This runs only for saved values that are non-empty and for
            // spinners that have at least one item.
            if (this.categoryFilter != null)
            {
                if (this.categoryFilter.get_categ1() != null && !this.categoryFilter.get_categ1().isEmpty() && spnCateg1.getCount() > 0)
                {
                    ArrayAdapter myAdap = (ArrayAdapter) spnCateg1.getAdapter();
                    if (myAdap != null)
                    {
                        int spinnerPosition = myAdap.getPosition(this.categoryFilter.get_categ1());
                        spnCateg1.setSelection(spinnerPosition);
                    }
                }

                if (this.categoryFilter.get_categ2() != null && !this.categoryFilter.get_categ2().isEmpty() && spnCateg2.getCount() > 0)
                {
                    ArrayAdapter myAdap = (ArrayAdapter) spnCateg2.getAdapter();
                    if (myAdap != null)
                    {
                        int spinnerPosition = myAdap.getPosition(this.categoryFilter.get_categ2());
                        spnCateg2.setSelection(spinnerPosition);
                    }
                }

                if (this.categoryFilter.get_categ3() != null && !this.categoryFilter.get_categ3().isEmpty() && spnCateg3.getCount() > 0)
                {
                    ArrayAdapter myAdap = (ArrayAdapter) spnCateg3.getAdapter();
                    if (myAdap != null)
                    {
                        int spinnerPosition = myAdap.getPosition(this.categoryFilter.get_categ3());
                        spnCateg3.setSelection(spinnerPosition);
                    }
                }

                if (this.categoryFilter.get_categ4() != null && !this.categoryFilter.get_categ4().isEmpty() && spnCateg4.getCount() > 0)
                {
                    ArrayAdapter myAdap = (ArrayAdapter) spnCateg4.getAdapter();
                    if (myAdap != null)
                    {
                        int spinnerPosition = myAdap.getPosition(this.categoryFilter.get_categ4());
                        spnCateg4.setSelection(spinnerPosition);
                    }
                }
           }
        }
    }
}
