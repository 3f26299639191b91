/*
 * Android screen that looks up lot or serial numbers for one product through the web service and
 * returns the chosen one to the screen that started it. The activity hosts a retained fragment
 * under the tag "POS_DOC_ONLINE_LOT_OR_SERIAL_CHECK". Scanner key presses, the toolbar search
 * field and the date menu item all find that fragment by tag and call startSearch with either a
 * serial text or a date. startSearch runs a background task that queries the service with the
 * document's terminal index, and onPostExecute fills the list. Tapping a row wraps its string in a
 * Lot and finishes with RESULT_OK.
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

public class PosDocOnlineLotOrSerialCheck extends AppCompatActivity {
    /* Scann variable */
    public String _scannBuffer = "";

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Works only while IFC.scanDispatchHookEnabled is set, and only on ACTION_DOWN, so each
        // key is counted once. For example, the keys "A", "1", ENTER lead to startSearch("A1",
        // null).
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    // getUnicodeChar returns 0 for keys that produce no character, such as
                    // modifier keys, so they are not added to the buffer.
                    if (event.getUnicodeChar(event.getMetaState()) != 0) {
                        _scannBuffer += String.valueOf((char) event.getUnicodeChar(event.getMetaState()));
                    }
                }
                else {
                    // An ENTER with an empty buffer falls through to the normal dispatch.
                    // Returning true after a search consumes the ENTER, so focused views never
                    // receive it.
                    if (!_scannBuffer.isEmpty()) {
                        PlaceholderFragment fragment;
                        fragment = (PlaceholderFragment)getSupportFragmentManager().findFragmentByTag("POS_DOC_ONLINE_LOT_OR_SERIAL_CHECK");
                        if (fragment!=null) { fragment.startSearch(_scannBuffer,null); }
                        // The buffer is cleared even when no fragment is found, so a failed scan
                        // does not carry over into the next one.
                        _scannBuffer = "";
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped with the app language before it reaches super, so resources for
        // this activity resolve in that language.
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_doc_online_lot_or_serial_check);

        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The custom toolbar shows the action bar title in its own TextView, and the default
            // title is then hidden so it does not appear twice.
            toolbar.inflateMenu(R.menu.pos_doc_online_lot_or_serial_check);
            toolbar.setTitle(toolbarTitle, String.valueOf(getSupportActionBar().getTitle()));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the tagged fragment itself, so adding it again would create a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PosDocOnlineLotOrSerialCheck.PlaceholderFragment(),"POS_DOC_ONLINE_LOT_OR_SERIAL_CHECK")
                    .commit();
        }

        // The soft keyboard is kept hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pos_doc_online_lot_or_serial_check, menu);

        // The serial search field lives in the action bar. Submitting it starts a serial-only
        // search in the fragment.
        MenuItem item = menu.findItem(R.id.action_search_by_serial);
        SearchView search = (SearchView) item.getActionView();
        search.setQueryHint(getString(R.string.action_search_by_serial));
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                PlaceholderFragment fragment = (PlaceholderFragment)getSupportFragmentManager().findFragmentByTag("POS_DOC_ONLINE_LOT_OR_SERIAL_CHECK");
                if (fragment!=null) { fragment.startSearch(query,null); }
                // Returning false leaves the default submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // The date item opens the fragment's date dialog. It does not return early, so the item
        // also reaches the superclass handler.
        if (id == R.id.action_search_by_date) {
            PlaceholderFragment fragment = (PlaceholderFragment)getSupportFragmentManager().findFragmentByTag("POS_DOC_ONLINE_LOT_OR_SERIAL_CHECK");
            fragment.callDatePicker();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Holds the product, document info and filter from the launching intent, owns the list views
     * and runs the searches.
     */
    public static class PlaceholderFragment extends Fragment {

        private DocInfo docInfo;
        private Product product;
        private ProgressBar pbStatus;
        private TextView tvEmptyListMessage;
        private ListView lvLots;
        private MyFilter myFilter;

        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained instance keeps product, docInfo and myFilter across configuration changes
            // without reading the intent again.
            setRetainInstance(true);
            // Extras come from the host activity's intent. With no extras all three fields stay
            // null, and startSearch then does nothing because docInfo is null.
            Bundle bundle = this.getActivity().getIntent().getExtras();
            if (bundle != null) {
                product = (Product) bundle.getSerializable("PRODUCT");
                docInfo = (DocInfo) bundle.get("DOCINFO");
                myFilter = (MyFilter)bundle.getSerializable("MYFILTER");

            } else {
                product = null;
                docInfo = null;
                myFilter = null;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_pos_doc_online_lot_or_serial_check, container, false);
            lvLots = (ListView)v.findViewById(R.id.pos_doc_online_lot_or_serial_check_lv_lots);
            pbStatus = (ProgressBar)v.findViewById(R.id.pos_doc_online_lot_or_serial_check_pb_status);
            tvEmptyListMessage = (TextView)v.findViewById(R.id.pos_doc_online_lot_or_serial_check_tv_empty_list_message);

            lvLots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List items are the plain strings returned by the service. The tapped one
                    // becomes a new Lot with only its lot value set, and it is returned under the
                    // extra "LOT".
                    if (lvLots!=null && lvLots.getAdapter()!=null) {
                        String serial = (String) lvLots.getAdapter().getItem(position);
                        if (serial!=null){
                            Lot lot = new Lot();
                            lot.set_lot(serial);

                            Intent intent = new Intent();
                            intent.putExtra("LOT",lot);
                            getActivity().setResult(Activity.RESULT_OK,intent);
                            getActivity().finish();
                        }
                    }
                }
            });

            // The empty-list hint is formatted with the labels of both search actions, so it names
            // the two ways to search.
            tvEmptyListMessage.setText(String.format(getString(R.string.pos_doc_online_lot_or_serial_check_empty_list_message), getString(R.string.action_search_by_serial),getString(R.string.action_search_by_date)));
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // A filter with non-blank search text starts a serial search automatically. Text of
            // only spaces trims to empty and starts nothing.
            if (myFilter!=null){
                if (myFilter.get_searchText()!=null && !myFilter.get_searchText().trim().isEmpty()){
                    startSearch(myFilter.get_searchText(),null);
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * Builds a dialog from the date picker layout. OK starts a date-only search with the
         * picked date, and Cancel simply closes the dialog.
         */
        public void callDatePicker() {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialoglayout = inflater.inflate(R.layout.alert_box_date_picker, (ViewGroup) getActivity().findViewById(R.id.custom_alert_box_date_input_layout_root));
            final DatePicker dpDate = (DatePicker) dialoglayout.findViewById(R.id.custom_alert_box_date_input_picker);
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setView(dialoglayout);
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startSearch(null,CommonFunctions.getDateFromDatePicker(dpDate));
                }
            });
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            alert.show();
        }

        /**
         * Needs at least a serial or a date, plus document info; otherwise nothing happens and the
         * progress bar stays as it was. The terminal index is passed as the task's only parameter.
         */
        public void startSearch(String serial, Date date){
            if (serial!=null || date!=null) {
                if (docInfo!=null) {
                    pbStatus.setVisibility(View.VISIBLE);
                    AsyncGetSerialDetails asyncGetSerialDetails = new AsyncGetSerialDetails(getActivity(), serial, date);
                    asyncGetSerialDetails.execute(docInfo.get_terminalIdx());
                }
            }
        }

        /**
         * An inner, non-static class, so it reads the fragment's product and views directly.
         */
        public class AsyncGetSerialDetails extends AsyncTask<Integer, Integer, List<String>> {
            private Activity _activity;
            private String serial;
            private Date date;

            public AsyncGetSerialDetails(Activity activity, String bySerial, Date byDateDue) {
                this._activity = activity;
                this.serial = bySerial;
                this.date = byDateDue;
            }

            @Override
            protected List<String> doInBackground(Integer... param) {
                // Returns null when the fragment is detached or no parameter was given.
                // onPostExecute treats null as an empty result.
                if (isAdded()) {//fragment is attached to current activity
                    if (param.length>0){
                        // Turns the boxed Integer parameter into an int terminal index.
                        int terminalIdx = Integer.parseInt(param[0].toString());
                        WebService webService = new WebService(_activity);
                        return webService.getSerialDetails(product,terminalIdx,serial,date);
                    }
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
                super.onPostExecute(serials);
                // Views are touched only while the fragment is still attached. If it has been
                // detached, the progress bar is left as it was.
                if (isAdded()) {
                    if (serials == null) {
                        serials = new ArrayList<>();
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_selectable_list_item, serials);
                    lvLots.setAdapter(adapter);

                    // An empty result shows the hint and registers it as the list's empty view.
                    // Otherwise the hint is hidden and the list background is cleared.
                    if (adapter.isEmpty()) {
                        tvEmptyListMessage.setVisibility(View.VISIBLE);
                        lvLots.setEmptyView(tvEmptyListMessage);
                    } else {
                        tvEmptyListMessage.setVisibility(View.GONE);
                        lvLots.setBackgroundResource(0);
                    }
                    pbStatus.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
