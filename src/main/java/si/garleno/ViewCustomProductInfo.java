/*
 * Shows extra information about one product as a plain text list, read from the local database,
 * and lets the user pull fresh data for it from a web service through a toolbar menu action. The
 * activity sets up the toolbar and adds one fragment under a fixed tag; the refresh menu item
 * finds that fragment by tag and asks it to start a background request. The fragment takes the
 * product and document details from the launching intent and sends the document's terminal index
 * with the request. On success, the JSON reply is parsed with Gson, stored through DbComm and the
 * list is rebuilt from the database, with a progress dialog shown while the request runs.
 */
package si.garleno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import com.google.gson.Gson;

import java.util.ArrayList;

import si.garleno.database.DbComm;
import si.garleno.database.WebService;
import si.garleno.domain.CustomProductInfo;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Product;
import si.garleno.domain.WebServiceResponse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;

public class ViewCustomProductInfo extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context becomes the activity's base, so resources the activity loads use the
        // language chosen by CommonFunctions; MultiDex is installed before the superclass attaches
        // it.
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_product_info);

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        final TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The menu and custom title are set only when an action bar exists; the title is copied
        // into the toolbar's own TextView and the default title hidden, so it is not drawn twice.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.view_custom_product_info);
            toolbar.setTitle(toolbarTitle, String.valueOf(getSupportActionBar().getTitle()));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // On recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would put two fragments under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "VIEW_CUSTOM_PRODUCT_INFO")
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.view_custom_product_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {

            onBackPressed();
            return true;
        }
        // After starting the refresh the item still goes to the superclass, and its result is
        // returned.
        if (id == R.id.online_refresh_custom_product_info) {
            PlaceholderFragment mainFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("VIEW_CUSTOM_PRODUCT_INFO");
            if (mainFragment != null) {
                mainFragment.refreshCustomProductInfoOnline();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public static class PlaceholderFragment extends Fragment {


        ListView lvMain;
        ArrayList<String> displayList;


        /**
         * Both stay null if the launching intent carries no extras.
         */
        Product product;
        DocInfo docInfo;
        /**
         * Holds the most recent refresh task so onDestroyView can close its dialog; each refresh
         * replaces it.
         */
        private AsyncGetCustomProductInfo runningTask;

        public PlaceholderFragment() {

        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);

            lvMain = v.findViewById(R.id.view_custom_product_info_lv_main);
            getActivity();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_view_custom_product_info, container, false);

            if (getActivity() != null) {
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    product = (Product) extras.getSerializable("PRODUCT");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                }
            }

            return rootView;
        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // This runs after onViewCreated, so lvMain is already set when the list is filled.
            refreshListView();
        }

        @Override
        public void onDestroyView() {
            // The task's onPostExecute dismisses the dialog only while the fragment is added, so
            // this covers a view destroyed during a request.
            if (runningTask != null && runningTask.pbUdbWorking != null) {
                runningTask.pbUdbWorking.dismiss();
            }
            super.onDestroyView();
        }

        /**
         * Builds a new adapter from the database on every call, so the list shows whatever was
         * stored last; it runs at startup and after each successful online update.
         */
        private void refreshListView() {
            DbComm db = new DbComm(getActivity());
            displayList = db.getCustomProductInfoNjiva(product);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, displayList);
            lvMain.setAdapter(adapter);
        }

        public void refreshCustomProductInfoOnline() {
            // The product goes to the task through its constructor, and the terminal index from
            // docInfo is the task's only execute parameter.
            AsyncGetCustomProductInfo asyncGetCreditPolicyInfo = new AsyncGetCustomProductInfo(getActivity(), product);
            runningTask = asyncGetCreditPolicyInfo;
            asyncGetCreditPolicyInfo.execute(docInfo.get_terminalIdx());
        }

        /**
         * Takes the terminal index as its Integer parameter and returns the service response, or
         * null when no request is made.
         */
        private class AsyncGetCustomProductInfo extends AsyncTask<Integer, Integer, WebServiceResponse> {
            private Activity mActivity;
            private Product asyncProduct;
            ProgressDialog pbUdbWorking;

            public AsyncGetCustomProductInfo(Activity activity, Product valProduct) {
                this.mActivity = activity;
                this.asyncProduct = valProduct;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Created on the UI thread before doInBackground starts, so the dialog is visible
                // for the whole request.
                pbUdbWorking = new ProgressDialog(mActivity);
                pbUdbWorking.setMessage(getString(R.string.custom_product_info_progress_dialog_message));
                pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Not cancelable, so the dialog closes only in onPostExecute, onCancelled or when the fragment's view is destroyed.
                pbUdbWorking.setCancelable(false);
                pbUdbWorking.show();
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                Integer.valueOf(progress[0] * 2);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                Log.i("WebService", "PREKLICAN");
                pbUdbWorking.dismiss();

            }

            @Override
            protected WebServiceResponse doInBackground(Integer... params) {
                WebServiceResponse result = null;
                // If the fragment is no longer attached, no request is made and null is returned,
                // which onPostExecute ignores.
                if (isAdded()) {


                    // Any exception during the call becomes an error response, which onPostExecute
                    // shows.
                    try {
                        // With no parameter the result stays null and no request is sent.
                        if (params.length > 0) {
                            // The Integer goes through its string form and back, so a value such
                            // as 7 arrives as 7.
                            int tempIdx = Integer.parseInt(params[0].toString());
                            WebService webService = new WebService(mActivity);
                            result = webService.getCustomProductInfo(tempIdx, asyncProduct);
                        }
                    } catch (Exception e) {
                        result = WebServiceResponse.newInstanceWithErrorMessage(CommonFunctions.getExceptionMessage(e));
                    }
                }
                return result;
            }


            @Override
            protected void onPostExecute(WebServiceResponse response) {
                super.onPostExecute(response);
                // getString and getActivity below need an attached fragment, so nothing is done
                // once it is detached.
                if (isAdded()) {

                    pbUdbWorking.dismiss();
                    // A failed call shows its error message; nothing is stored or redrawn then.
                    if (response != null && !response.is_error()) {
                        // The reply's text is JSON for one CustomProductInfo; after saving it, the
                        // list is reloaded from the database rather than from this object.
                        CustomProductInfo customProductInfo = new Gson().fromJson(response.get_response_string(), CustomProductInfo.class);
                        DbComm db = new DbComm(getActivity());
                        db.updateCustomProductInfo(customProductInfo);
                        refreshListView();
                    } else if (response != null) {
                        Toast.makeText(mActivity, getString(R.string.error) + ": " + response.get_error_message(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }
}
