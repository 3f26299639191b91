package si.garleno;

import android.app.Activity;
import android.content.Context;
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
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.IFC;

/**
 * Looks up the serials (or lots) of a product in the ERP (GetSerialDetails), by serial or by date.
 * ServiceDocObjectLotDetails starts it with PRODUCT, DOCINFO and MYFILTER (request 61); a filter
 * with search text searches at once. The chosen row goes back with RESULT_OK as a Lot under "LOT".
 */
public class ServiceDocOnlineLotOrSerialCheck extends AppCompatActivity {

    public String _scannBuffer = "";

    /**
     * A scanner that types like a keyboard: the characters up to ENTER are one serial search.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (IFC.scanDispatchHookEnabled && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                if (event.getUnicodeChar(event.getMetaState()) != 0) {
                    _scannBuffer += String.valueOf((char) event.getUnicodeChar(event.getMetaState()));
                }
            } else if (!_scannBuffer.isEmpty()) {
                PlaceholderFragment fragment = getFragment();
                if (fragment != null) {
                    fragment.startSearch(_scannBuffer, null);
                }
                _scannBuffer = "";
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_doc_online_lot_or_serial_check);

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(findViewById(R.id.toolbar_title), getString(R.string.service_doc_online_lot_or_serial_check_title));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "SERVICE_DOC_ONLINE_LOT_OR_SERIAL_CHECK")
                    .commit();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private PlaceholderFragment getFragment() {
        return (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_ONLINE_LOT_OR_SERIAL_CHECK");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.service_doc_online_lot_or_serial_check, menu);

        SearchView search = (SearchView) menu.findItem(R.id.action_search_by_serial).getActionView();
        if (search != null) {
            search.setQueryHint(getString(R.string.action_search_by_serial));
            search.setInputType(InputType.TYPE_CLASS_TEXT);
            search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    PlaceholderFragment fragment = getFragment();
                    if (fragment != null) {
                        fragment.startSearch(query, null);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_search_by_date) {
            PlaceholderFragment fragment = getFragment();
            if (fragment != null) {
                fragment.callDatePicker();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class PlaceholderFragment extends Fragment {

        private DocInfo docInfo;
        private Product product;
        private MyFilter myFilter;
        private ProgressBar pbStatus;
        private TextView tvEmptyListMessage;
        private ListView lvLots;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            Bundle bundle = requireActivity().getIntent().getExtras();
            if (bundle != null) {
                product = (Product) bundle.getSerializable("PRODUCT");
                docInfo = (DocInfo) bundle.getSerializable("DOCINFO");
                myFilter = (MyFilter) bundle.getSerializable("MYFILTER");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_service_doc_online_lot_or_serial_check, container, false);
            lvLots = v.findViewById(R.id.service_doc_online_lot_or_serial_check_lv_lots);
            pbStatus = v.findViewById(R.id.service_doc_online_lot_or_serial_check_pb_status);
            tvEmptyListMessage = v.findViewById(R.id.service_doc_online_lot_or_serial_check_tv_empty_list_message);

            // Each row is the serial text as the ERP gives it; it goes back as the lot.
            lvLots.setOnItemClickListener((parent, view, position, id) -> {
                String serial = (String) lvLots.getAdapter().getItem(position);
                if (serial != null) {
                    Lot lot = new Lot();
                    lot.set_lot(serial);

                    Intent intent = new Intent();
                    intent.putExtra("LOT", lot);
                    requireActivity().setResult(Activity.RESULT_OK, intent);
                    requireActivity().finish();
                }
            });

            tvEmptyListMessage.setText(getString(R.string.service_doc_online_lot_or_serial_check_empty_list_message,
                    getString(R.string.action_search_by_serial), getString(R.string.action_search_by_date)));
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (myFilter != null && myFilter.get_searchText() != null && !myFilter.get_searchText().trim().isEmpty()) {
                startSearch(myFilter.get_searchText(), null);
            }
        }

        public void callDatePicker() {
            final View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.alert_box_date_picker,
                    (ViewGroup) requireActivity().findViewById(R.id.custom_alert_box_date_input_layout_root));
            final DatePicker dpDate = dialogLayout.findViewById(R.id.custom_alert_box_date_input_picker);
            new AlertDialog.Builder(requireActivity())
                    .setView(dialogLayout)
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> startSearch(null, CommonFunctions.getDateFromDatePicker(dpDate)))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();
        }

        /**
         * Searches by serial or by date (one of them is needed) for the terminal of docInfo.
         */
        public void startSearch(String serial, Date date) {
            if ((serial != null || date != null) && docInfo != null) {
                pbStatus.setVisibility(View.VISIBLE);
                new AsyncGetSerialDetails(getActivity(), serial, date).execute(docInfo.get_terminalIdx());
            }
        }

        public class AsyncGetSerialDetails extends AsyncTask<Integer, Integer, List<String>> {
            private final Activity _activity;
            private final String serial;
            private final Date date;

            public AsyncGetSerialDetails(Activity activity, String bySerial, Date byDate) {
                _activity = activity;
                serial = bySerial;
                date = byDate;
            }

            @Override
            protected List<String> doInBackground(Integer... param) {
                if (isAdded() && param.length > 0) {
                    return new WebService(_activity).getSerialDetails(product, param[0], serial, date);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<String> serials) {
                super.onPostExecute(serials);
                if (isAdded()) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_selectable_list_item,
                            serials != null ? serials : new ArrayList<>());
                    lvLots.setAdapter(adapter);
                    tvEmptyListMessage.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                    pbStatus.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
