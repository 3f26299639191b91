/*
 * Lets the user look up lots or serial numbers online for one product of a sale document and
 * returns the picked one to the caller. The product, DocInfo and MyFilter arrive as intent extras.
 * A search can start four ways: barcode characters buffered until Enter, a submitted toolbar
 * SearchView, the date picker, or the filter's search text when the fragment starts. Each route
 * finds the fragment by the tag "SALE_DOC_ONLINE_LOT_OR_SERIAL_CHECK" and calls startSearch. That
 * call runs an AsyncTask which asks WebService.getSerialDetails for a list of strings and fills
 * the ListView with it. Tapping a row sets RESULT_OK with a Lot under "LOT" and finishes the
 * activity.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import si.garleno.database.WebService;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Lot;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

public class SaleDocOnlineLotOrSerialCheck extends AppCompatActivity {
    /**
     * Collects the characters of key-down events until Enter arrives. It lives across events and
     * is reset after each search it triggers.
     */
    public String _scannBuffer = "";

    public SaleDocOnlineLotOrSerialCheck() {
        super();
    }

    // Hook on dispatch key event; when barcode is finished scanning
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keycode;
        int aux;
        SaleDocOnlineLotOrSerialCheck.PlaceholderFragment fragment;

        // Key-up events, and any event while IFC.scanDispatchHookEnabled is off, skip the
        // buffering and go straight to super.
        if (IFC.scanDispatchHookEnabled && event.getAction() == KeyEvent.ACTION_DOWN) {
            keycode = event.getKeyCode();

            if (keycode != KeyEvent.KEYCODE_ENTER) {
                // Fill scan buffer
                if (event.getUnicodeChar(event.getMetaState()) != 0) {
                    aux = event.getUnicodeChar(event.getMetaState());
                    _scannBuffer = _scannBuffer + ((char) aux);
                }
            }
            else {
                // An Enter with an empty buffer is not consumed and reaches the focused view
                // through super.
                if (!_scannBuffer.isEmpty()) {
                    // Set search string to fragment
                    fragment = (SaleDocOnlineLotOrSerialCheck.PlaceholderFragment) getSupportFragmentManager()
                            .findFragmentByTag("SALE_DOC_ONLINE_LOT_OR_SERIAL_CHECK");

                    // If the fragment is not attached yet, the scan is dropped, but the buffer is
                    // still cleared below.
                    if (fragment != null) {
                        fragment.startSearch(_scannBuffer, null);
                    }

                    // Clear scan buffer
                    _scannBuffer = "";

                    // Consuming the Enter keeps it from also reaching the focused view.
                    return true;
                }
            }

        }

        return super.dispatchKeyEvent(event);
    }

    //-----------------------------------------------------------------------------------------------------------------

    @Override
    protected void attachBaseContext(Context base) {
        Context context;

        // set application locale
        context = CommonFunctions.wrapContextWithLanguage(base);

        // Enable multidex support
        MultiDex.install(this);

        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SaleDocOnlineLotOrSerialCheck.PlaceholderFragment fragment;
        GarlenoToolbar toolbar;
        TextView toolbarTitle;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_doc_online_lot_or_serial_check);

        // Create toolbar
        toolbar = findViewById(R.id.top_toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            toolbar.inflateMenu(R.menu.sale_doc_online_lot_or_serial_check);
            // The action bar title is copied into the custom title view, then the built-in title
            // is hidden so the title is not shown twice.
            toolbar.setTitle(toolbarTitle, String.valueOf(getSupportActionBar().getTitle()));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Create if not created
        if (savedInstanceState == null) {
            fragment = new SaleDocOnlineLotOrSerialCheck.PlaceholderFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "SALE_DOC_ONLINE_LOT_OR_SERIAL_CHECK").commit();
        }

        // Keep soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    //-----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuItem item;
        SearchView serialSearch;

        getMenuInflater().inflate(R.menu.sale_doc_online_lot_or_serial_check, menu);

        // *** Search by serial ***
        item = menu.findItem(R.id.action_search_by_serial);

        serialSearch = (SearchView) item.getActionView();
        serialSearch.setQueryHint(getString(R.string.action_search_by_serial));
        serialSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        serialSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        serialSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                SaleDocOnlineLotOrSerialCheck.PlaceholderFragment fragment;

                // Set search string to fragment
                fragment = (SaleDocOnlineLotOrSerialCheck.PlaceholderFragment) getSupportFragmentManager()
                                                                                    .findFragmentByTag("SALE_DOC_ONLINE_LOT_OR_SERIAL_CHECK");

                if (fragment != null) {
                    // A serial search passes a null date, so only the serial criterion is sent.
                    fragment.startSearch(newText, null);
                }
                // Returning false lets the SearchView carry on with its default submit handling
                // after the search has started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never searches; only a submit does.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Home acts as Back, so the activity closes without setting a result.
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_search_by_date) {
            SaleDocOnlineLotOrSerialCheck.PlaceholderFragment fragment;

            // Callback to call date picker
            fragment = (SaleDocOnlineLotOrSerialCheck.PlaceholderFragment) getSupportFragmentManager()
                                                                                    .findFragmentByTag("SALE_DOC_ONLINE_LOT_OR_SERIAL_CHECK");

            // Only opens the dialog; the search itself runs from the dialog's OK button.
            fragment.callDatePicker();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //=================================================================================================================

    /*
     * -----------------
     * *** Fragment ***
     * -----------------
     */

    public static class PlaceholderFragment extends Fragment {
        /**
         * product is sent with every query. docInfo supplies the terminal index and startSearch
         * does nothing without it. myFilter's search text triggers the first search.
         */
        private Product         product;
        private MyFilter        myFilter;
        private DocInfo         docInfo;

        private ListView        lvLots;
        private ProgressBar     pbStatus;
        private TextView        tvEmptyListMessage;

        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            Intent dataToFragment;

            super.onCreate(savedInstanceState);
            // The retained instance keeps the extras and the list state across configuration
            // changes.
            setRetainInstance(true);

            // Get params from intent extras if intent holds any
            dataToFragment = getActivity().getIntent();
            Bundle dataExtras = dataToFragment.getExtras();

            if (dataExtras != null) {
                product = (Product) dataExtras.getSerializable("PRODUCT");
                docInfo = (DocInfo) dataExtras.get("DOCINFO");
                myFilter = (MyFilter) dataExtras.getSerializable("MYFILTER");
            }
            else {
                // Without extras docInfo stays null, so no search can ever start.
                product = null;
                docInfo = null;
                myFilter = null;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v;

            v = inflater.inflate(R.layout.fragment_sale_doc_online_lot_or_serial_check, container, false);

            lvLots = v.findViewById(R.id.sale_doc_online_lot_or_serial_check_lv_lots);
            pbStatus = v.findViewById(R.id.sale_doc_online_lot_or_serial_check_pb_status);
            tvEmptyListMessage = v.findViewById(R.id.sale_doc_online_lot_or_serial_check_tv_empty_list_message);

            lvLots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Check parameters
                    if (lvLots != null && lvLots.getAdapter() != null) {
                        // Adapter rows are the plain strings returned by the web service.
                        String serial = (String) lvLots.getAdapter().getItem(position);

                        // Prepare return intent and set result
                        if (serial != null) {
                            // Only the lot field of the Lot is filled, with the picked string; the
                            // caller reads it from the "LOT" extra.
                            Lot       lot = new Lot();
                            Intent    oReturnIntent = new Intent();

                            lot.set_lot(serial);

                            oReturnIntent.putExtra("LOT", lot);
                            getActivity().setResult(RESULT_OK, oReturnIntent);
                            getActivity().finish();
                        }
                    }
                }
            });

            // The format arguments are filled with the labels of both search actions, so the hint
            // names the menu entries the user can use.
            tvEmptyListMessage.setText(String.format(getString(R.string.sale_doc_online_lot_or_serial_check_empty_list_message),
                                                        getString(R.string.action_search_by_serial),
                                                        getString(R.string.action_search_by_date)));

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // A null or whitespace-only filter text skips the automatic search. Otherwise the text
            // is used as a serial, with no date.
            if (myFilter != null &&
                myFilter.get_searchText() != null &&
                !myFilter.get_searchText().trim().isEmpty()) {

                startSearch(myFilter.get_searchText(),  null);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        public void callDatePicker() {
            LayoutInflater  inflater;
            View            dialoglayout;
            DatePicker      dpDate;
            AlertDialog.Builder alert;

            // Create layout for alert dialog
            inflater = (LayoutInflater) getActivity().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            dialoglayout = inflater.inflate (R.layout.alert_box_date_picker,
                    (ViewGroup) getActivity().findViewById(R.id.custom_alert_box_date_input_layout_root));
            // Get parameters
            dpDate = dialoglayout.findViewById(R.id.custom_alert_box_date_input_picker);
            // Create alert builder
            alert = new AlertDialog.Builder(getActivity());
            // Set layout for alert dialog
            alert.setView(dialoglayout);
            // Define buttons
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Search by the picked date
                    startSearch(null, CommonFunctions.getDateFromDatePicker(dpDate));
                }
            });

            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                // Cancel only closes the dialog, and no search starts.
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            alert.show();

        }

        public void startSearch(String bySerial, Date byDate) {
            AsyncGetSerialDetails asyncGetSerialDetails;

            // A search needs at least one criterion and a docInfo. Otherwise the call does
            // nothing, and the progress bar is not shown.
            if ((bySerial != null || byDate != null) && docInfo != null ) {
                pbStatus.setVisibility(View.VISIBLE);
                // *** Start asynchronous searching ***
                asyncGetSerialDetails = new AsyncGetSerialDetails(getActivity(), bySerial, byDate);
                // The terminal index is the task's only parameter; the serial and date travel in
                // the task's fields.
                asyncGetSerialDetails.execute(docInfo.get_terminalIdx());
            }
        }

        /**
         * Asynchronous task for fetching serial numbers
         */
        public class AsyncGetSerialDetails extends AsyncTask<Integer, Integer, List<String>> {
            private Activity _activity;
            private String   serial;
            private Date     date;

            public AsyncGetSerialDetails(Activity oActivity, String bySerial, Date byDateDue) {
                _activity = oActivity;
                serial = bySerial;
                date = byDateDue;
            }

            @Override
            protected List<String> doInBackground(Integer... param) {
                List<String> items;

                // If the fragment is detached, or no parameter was given, the task skips the
                // network call and returns null.
                if (isAdded() && param.length > 0) {
                    int iTerminalIdx = Integer.parseInt(param[0].toString());
                    WebService webService = new WebService(_activity);
                    // One of serial or date may be null, depending on which search started the
                    // task.
                    items = webService.getSerialDetails(product, iTerminalIdx, serial, date);

                    return items;
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(List<String> serials) {
                ArrayAdapter<String> adapter;

                super.onPostExecute(serials);

                // onPostExecute runs on the UI thread. A detached fragment has no activity, so the
                // result is dropped.
                if (isAdded()) {
                    // A null result is treated as an empty list, so the empty message still
                    // appears.
                    if (serials == null) {
                        serials = new ArrayList<>();
                    }

                    adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_selectable_list_item, serials);
                    lvLots.setAdapter(adapter);

                    // When the list is empty, the message is shown and also set as the ListView's
                    // empty view.
                    if (adapter.isEmpty()) {
                        tvEmptyListMessage.setVisibility(View.VISIBLE);
                        lvLots.setEmptyView(tvEmptyListMessage);
                    }
                    else {
                        tvEmptyListMessage.setVisibility(View.GONE);
                        lvLots.setBackgroundResource(0);
                    }

                    // INVISIBLE rather than GONE keeps the progress bar's space in the layout.
                    pbStatus.setVisibility(View.INVISIBLE);

                }
            }
        }

    }
}
