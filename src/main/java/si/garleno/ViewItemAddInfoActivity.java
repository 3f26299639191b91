/*
 * Shows a read-only list of one product's details and its stock amount, built from the
 * StockProductPair and DocInfo serialized into the launching Intent's extras. The activity sets up
 * the toolbar and adds one retained fragment under the tag "VIEWITMEADDINFO". The fragment reads
 * the extras in onCreateView, finds its ListView in onViewCreated and fills it in
 * onActivityCreated, so the rows are built only after the view exists. The toolbar's custom-info
 * action finds the fragment by that same tag and has it open a second screen with the same product
 * and document.
 */
package si.garleno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import si.garleno.domain.DocInfo;
import si.garleno.domain.StockProductPair;
import si.garleno.pricelist.PriceList;
import si.garleno.pricelist.PriceListIncomeParams;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.IFC;

public class ViewItemAddInfoActivity extends AppCompatActivity {


    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before it is handed to super, so that resources looked up later,
        // such as every getString label in the list, resolve in the language CommonFunctions
        // selects.
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);

        MultiDex.install(this);

        // Only the wrapped context becomes the base context; passing the original newBase here
        // would drop the language setting.
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_item_add_info);

        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView toolbarTitle  = (TextView)findViewById(R.id.toolbar_title);



        setSupportActionBar(toolbar);
        // The toolbar setup runs only when an action bar was installed; otherwise the Up arrow and
        // the custom title are both skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);



            toolbar.inflateMenu(R.menu.view_item_add_info);

            // The title is written into the layout's own TextView, and the built-in title is
            // switched off next so the text does not appear twice.
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_view_item_add_info));
            getSupportActionBar().setDisplayShowTitleEnabled(false);


        }

        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another one here would leave two fragments under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(),"VIEWITMEADDINFO")
                    .commit();
        }

        // Keeps the soft keyboard hidden when the screen opens, since the screen only displays
        // text.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.view_item_add_info, menu);
        // Returning true is what makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The Up arrow behaves exactly like the Back button and does not navigate to a parent
        // activity.
        if (id == android.R.id.home)
        {
             onBackPressed();
            return true;
        } else if (id == R.id.action_custom_product_info) {


            // The lookup relies on the fragment having been added in onCreate under this exact
            // tag; the cast assumes it is a PlaceholderFragment.
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("VIEWITMEADDINFO");
            fragment.ShowProductCustomInfo();


            return true;
        }


        // Any item not handled above goes to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Holds the product and document taken from the Intent and turns the product's fields into one
     * text row per field.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Stays null when the Intent has no extras, and in that case onActivityCreated builds no
         * list.
         */
        private StockProductPair _stockProductPair;
        /**
         * Not shown in the list; it is only passed on when the custom info screen is opened.
         */
        private DocInfo _docInfo;
        private ListView _lvItemAddInfo;
        private ArrayAdapter<String> listAdapter;


        public PlaceholderFragment() {
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {


            // Read the product and document passed to the activity
            Bundle extras = getActivity().getIntent().getExtras();
            // With no extras both fields keep their previous values, which are null on first
            // creation.
            if (extras != null) {
                // These keys must match the ones the launching screen used in putExtra, or the
                // casts receive null.
                this._stockProductPair = (StockProductPair) extras.getSerializable("STOCKPRODUCTPAIR");
                this._docInfo = (DocInfo) extras.getSerializable("DOCINFO");
            }

            // attachToRoot is false because the fragment manager attaches the view itself; the
            // container only supplies layout parameters.
            View rootView = inflater.inflate(R.layout.fragment_view_item_add_info, container, false);

            return rootView;

        }


        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            // The ListView reference is stored here so that onActivityCreated, which runs after
            // this, can attach the adapter to it.
            _lvItemAddInfo = (ListView) v.findViewById(R.id.view_item_add_info_lv_details);
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained instance survives configuration changes together with its fields, so the
            // product read from the extras is still present after a rotation.
            setRetainInstance(true);


        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            Log.d("", "onActivityCreated");

            // getInt returns 0 when the "number" key was never stored, so this log line shows 0 in
            // that case.
            if (savedInstanceState != null) {
                Log.d("", "saved variable number: " + savedInstanceState.getInt("number"));
            }

            super.onActivityCreated(
                    savedInstanceState);
            // Fill the details list
            if (_stockProductPair != null && _stockProductPair.get_product() != null) {


                // Fills the price list request from the product; the customer code is taken from
                // the product's customer barcode, and the customer firm reuses the product's firm.
                PriceListIncomeParams plParams = new PriceListIncomeParams();
                plParams.set_productCode(_stockProductPair.get_product().get_code());
                plParams.set_productType(_stockProductPair.get_product().get_type());
                plParams.set_productFirm(_stockProductPair.get_product().get_firm());
                plParams.set_customerCode(_stockProductPair.get_product().get_customerBarcode());
                plParams.set_customerFirm(_stockProductPair.get_product().get_firm());
                plParams.set_customerType(IFC.TYPES.INFRASTRUCTURE.CUSTOMER);
                plParams.set_dateTime(new Date());

                PriceList utils = new PriceList();


                //get price list
                utils.getPriceList(plParams, 303, getActivity());



                // Rows appear in the order they are added here, with product fields first and the
                // stock amount last.
                List<String> list = new ArrayList<String>();

                if (_stockProductPair.get_product() != null) {

                    // Each row is the localized label, a space, then the value; a null value
                    // becomes an empty string, so a missing full name shows only the label
                    // followed by a space.
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_name), _stockProductPair.get_product().get_name_full() != null ? _stockProductPair.get_product().get_name_full() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_code), _stockProductPair.get_product().get_code() != null ? _stockProductPair.get_product().get_code() : ""));
                    // toPlainString prints the decimal without an exponent, so a value held as
                    // 1.2E+3 is shown as 1200.
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_price1), _stockProductPair.get_product().get_price1() != null ? _stockProductPair.get_product().get_price1().toPlainString() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_default_ean), _stockProductPair.get_product().get_defaultBarcode() != null ? _stockProductPair.get_product().get_defaultBarcode() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_supplier_code), _stockProductPair.get_product().get_externalSupllierCode() != null ? _stockProductPair.get_product().get_externalSupllierCode() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_default_package_ean), _stockProductPair.get_product().get_defaultPackageBarcode() != null ? _stockProductPair.get_product().get_defaultPackageBarcode() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_pack), _stockProductPair.get_product().get_productPack() != null ? _stockProductPair.get_product().get_productPack() : ""));

                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_categ1), _stockProductPair.get_product().get_categ1() != null ? _stockProductPair.get_product().get_categ1() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_categ2), _stockProductPair.get_product().get_categ2() != null ? _stockProductPair.get_product().get_categ2() : ""));

                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_addparam1), _stockProductPair.get_product().get_addParam1() != null ? _stockProductPair.get_product().get_addParam1() : ""));

                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_customField1), _stockProductPair.get_product().get_customField1() != null ? _stockProductPair.get_product().get_customField1() : ""));


                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_customField2), _stockProductPair.get_product().get_customField2() != null ? _stockProductPair.get_product().get_customField2() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_customField3), _stockProductPair.get_product().get_customField3() != null ? _stockProductPair.get_product().get_customField3() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_customField4), _stockProductPair.get_product().get_customField4() != null ? _stockProductPair.get_product().get_customField4() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_customField5), _stockProductPair.get_product().get_customField5() != null ? _stockProductPair.get_product().get_customField5() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_customField6), _stockProductPair.get_product().get_customField6() != null ? _stockProductPair.get_product().get_customField6() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_customField7), _stockProductPair.get_product().get_customField7() != null ? _stockProductPair.get_product().get_customField7() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_customField8), _stockProductPair.get_product().get_customField8() != null ? _stockProductPair.get_product().get_customField8() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_customField9), _stockProductPair.get_product().get_customField9() != null ? _stockProductPair.get_product().get_customField9() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_customField10), _stockProductPair.get_product().get_customField10() != null ? _stockProductPair.get_product().get_customField10() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_customField11), _stockProductPair.get_product().get_customField11() != null ? _stockProductPair.get_product().get_customField11() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_customField12), _stockProductPair.get_product().get_customField12() != null ? _stockProductPair.get_product().get_customField12() : ""));
                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_customField13), _stockProductPair.get_product().get_customField13() != null ? _stockProductPair.get_product().get_customField13() : ""));


                }
                // The stock row is added only when stock data came with the product, so a product
                // without stock shows one row fewer.
                if (_stockProductPair.get_stock() != null) {

                    list.add(String.format("%s %s", getString(R.string.view_item_add_info_stock), _stockProductPair.get_stock().get_objectAmount1() != null ? _stockProductPair.get_stock().get_objectAmount1().toPlainString() : ""));

                }
                // simple_list_item_1 shows each string in a single TextView, so every row is plain
                // text and cannot be edited.
                listAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_1, list);
                // Setting adapter to listview
                _lvItemAddInfo.setAdapter(listAdapter);
            }



        }


        /**
         * Called from the activity's menu handler; it forwards the current product and document to
         * the custom info screen.
         */
        public void ShowProductCustomInfo(){

            // open the custom product info screen for the current product
            Intent intent = new Intent(getActivity(), ViewCustomProductInfo.class);
            // The receiving screen reads the values under these keys, so the names must stay in
            // step with it.
            intent.putExtra("PRODUCT", this._stockProductPair.get_product());
            intent.putExtra("DOCINFO", this._docInfo);
            startActivity(intent);


        }


    }
}
