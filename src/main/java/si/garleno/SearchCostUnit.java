/*
 * Hosts a search screen where the user picks a cost unit and returns it to the calling activity.
 * The nested search fragment reads document info and header from the intent extras and may prefill
 * the search box with the customer code. It runs an asynchronous load right away, on the search
 * button, and one second after the last edit of the search text. Tapping a row finishes the
 * activity with the chosen unit. The add menu action swaps in an AddNewCostUnit fragment; its
 * reported code is parked in the search fragment and put into the search box when that fragment
 * resumes, which starts a fresh delayed search.
 */
package si.garleno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.multidex.MultiDex;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import si.garleno.asynctask.AsyncLoadCostUnit;
import si.garleno.database.DbComm;
import si.garleno.domain.CostUnit;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.MyFilter;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;

public class SearchCostUnit extends AppCompatActivity implements AddNewCostUnit.OnFragmentInteractionListener {

    @Override
    protected void attachBaseContext(Context base) {
        // The language-wrapped context, not the raw one, is what reaches the superclass, so this
        // activity's resources resolve in the chosen language.
        Context context = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_cost_unit);

        final GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        final TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The custom toolbar shows its own title view, so the action bar's built-in title is
        // hidden to avoid showing it twice.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.search_cost_unit);
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_search_cost_unit));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // On recreation the fragment manager restores the fragment under the same tag, so adding
        // it again would stack a duplicate search fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "SEARCH_COST_UNIT")
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_cost_unit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_cost_unit_add:
                // The add screen needs the search fragment's head and docInfo, found through the
                // tag set in onCreate. If ADD_NEW_COST_UNIT is already showing, repeated taps do
                // nothing. The back stack entry lets the back button return to the search
                // fragment.
                PlaceholderFragment mainFragment = (PlaceholderFragment) getSupportFragmentManager()
                        .findFragmentByTag("SEARCH_COST_UNIT");
                if (mainFragment != null) {
                    AddNewCostUnit addNewCostUnit = (AddNewCostUnit) getSupportFragmentManager()
                            .findFragmentByTag("ADD_NEW_COST_UNIT");
                    if (addNewCostUnit == null) {
                        AddNewCostUnit addNewFragment = AddNewCostUnit.newInstance(mainFragment.head,
                                mainFragment.docInfo);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, addNewFragment, "ADD_NEW_COST_UNIT");
                        transaction.addToBackStack(null);

                        // Commit the transaction
                        transaction.commit();
                    }
                }
                return true;
            default:
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCostUnitAdded(String code) {
        // Both a finished add and a cancelled one (null code) return to the search fragment. The
        // code is only parked here; the fragment's onResume writes it into the search box once it
        // is in front again.
        getSupportFragmentManager().popBackStack(); // Clear one step back

        if (code != null) {
            PlaceholderFragment mainFragment = (PlaceholderFragment) getSupportFragmentManager()
                    .findFragmentByTag("SEARCH_COST_UNIT");
            if (mainFragment != null) {
                mainFragment.addedCostUnitCode = code;
            }
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        private Head head;
        private DocInfo docInfo;
        private DbComm db;
        private ArrayAdapter<CostUnit> listAdapter;
        private ListView lvScCostUnitMain;
        private ImageButton btnScSearchCostUnit;
        private EditText etScSearchCostUnit;
        private TextView tvScResultCounter;
        private ProgressBar pbCostUnitLoading;
        /**
         * A cancelled Timer cannot schedule new tasks, so each text change replaces this with a
         * fresh instance.
         */
        private Timer costUnitSearchTimer = new Timer();
        /**
         * Debounce delay: typing "abc" within one second sends a single search, one second after
         * the "c".
         */
        private final long costUnitSearchDelay = 1000; // milliseconds
        /**
         * Set by the activity after an add; consumed and cleared in onResume.
         */
        private String addedCostUnitCode;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_search_cost_unit, container, false);
            Bundle extras;
            // Both values come as serializable extras of the hosting activity's intent; without
            // extras both are null.
            if (getActivity() != null && (extras = getActivity().getIntent().getExtras()) != null) {
                docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                head = (Head) extras.getSerializable("HEAD");
            } else {
                docInfo = null;
                head = null;
            }
            return rootView;
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            lvScCostUnitMain = v.findViewById(R.id.lvScCostUnitMain);
            btnScSearchCostUnit = v.findViewById(R.id.btnScSearchCostUnit);
            etScSearchCostUnit = v.findViewById(R.id.etScSearchCostUnit);
            tvScResultCounter = v.findViewById(R.id.twScResultCounter);
            pbCostUnitLoading = v.findViewById(R.id.pbScProgressBar);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            db = new DbComm(getActivity());

            // Prefilling depends on a per-firm setting and on the header having a customer.
            boolean prefillWithCustomer = db.getCostUnit()
                    .prefillCostUnitWithCustomerCode(docInfo.get_firm());
            if (prefillWithCustomer && head != null && head.get_customer() != null) {
                Integer erpId = db.getERPId(docInfo.get_firm());
                // ERP 304 uses customer codes padded with leading zeros
                if (erpId != null && erpId == 304) {
                    etScSearchCostUnit.setText(CommonFunctions.trimPaddedStart(head.get_customer().get_code(), "0"));
                }
                else {
                    etScSearchCostUnit.setText(head.get_customer().get_code());
                }
                // Selecting the prefilled text lets the first keystroke replace it.
                etScSearchCostUnit.selectAll();
            }

            // The text watcher is attached only further down, so the prefill above schedules no
            // delayed search; this call runs the first search at once with the prefilled or empty
            // text.
            btnScSearchCostUnitOnClick();

            lvScCostUnitMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    // The chosen unit goes back to the caller as the "COST_UNIT" extra with
                    // RESULT_OK, and the activity closes.
                    CostUnit costUnit = (CostUnit) lvScCostUnitMain.getItemAtPosition(myItemInt);
                    if (costUnit != null) {
                        Intent _result = new Intent();
                        _result.putExtra("COST_UNIT", costUnit);
                        getActivity().setResult(RESULT_OK, _result);
                        getActivity().finish();
                    }
                }
            });

            btnScSearchCostUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnScSearchCostUnitOnClick();
                }
            });

            // The Timer runs its task on a background thread, while a search touches views, so the
            // timer only posts a message to this main-thread handler. The message carries no data;
            // any message starts a search.
            final Handler mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    //This is where you do your work in the UI thread.
                    //Your worker tells you in the message what to do.
                    btnScSearchCostUnitOnClick();
                }
            };

            etScSearchCostUnit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    // restart the delayed search on every change
                    pbCostUnitLoading.setVisibility(View.VISIBLE);
                    // Cancelling drops the pending search, so only the last edit within the delay
                    // leads to a load.
                    costUnitSearchTimer.cancel();
                    costUnitSearchTimer = new Timer();
                    costUnitSearchTimer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = mHandler.obtainMessage(0, null);
                                    message.sendToTarget();
                                }
                            },
                            costUnitSearchDelay
                    );
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // setText fires the text watcher, so the newly added code is searched after the
            // one-second delay. Clearing the field stops a later resume from overwriting what the
            // user has typed since.
            if (addedCostUnitCode != null) {
                etScSearchCostUnit.setText(addedCostUnitCode);
                addedCostUnitCode = null;
            }
        }

        @Override
        public void onDestroy() {
            // Cancels any pending delayed search so the timer thread posts no message after the
            // fragment is gone.
            costUnitSearchTimer.cancel();
            super.onDestroy();
        }

        /**
         * Builds a filter from the current search text and the document's firm, then runs the load
         * asynchronously. Each finished load replaces the list adapter, shows the result count,
         * and hides the spinner.
         */
        private void btnScSearchCostUnitOnClick() {
            MyFilter myFilter = new MyFilter();
            myFilter.set_searchText(etScSearchCostUnit.getText() != null ? etScSearchCostUnit.getText().toString() : null);
            myFilter.set_firm(docInfo.get_firm());

            AsyncLoadCostUnit.LoadCostUnitListener listener = new AsyncLoadCostUnit.LoadCostUnitListener() {
                @Override
                public void onLoadingCostUnitFinished(LinkedList<CostUnit> costUnitLinkedList) {
                    if (getActivity() != null) { //need to check because async can be still running if we use backbutton
                        listAdapter = new CostUnitArrayAdapter(getActivity(), costUnitLinkedList);
                        lvScCostUnitMain.setAdapter(listAdapter);
                        tvScResultCounter.setText(String.valueOf(costUnitLinkedList.size()));
                        pbCostUnitLoading.setVisibility(View.GONE);
                    }
                }
            };

            AsyncLoadCostUnit asyncLoadCostUnit = new AsyncLoadCostUnit(getActivity(), listener, docInfo);
            asyncLoadCostUnit.execute(myFilter);
        }
    }

    // Holds the row views of a list item
    private static class CostUnitViewHolder {
        private TextView tvScCode;
        private TextView tvScNameFull;

        public CostUnitViewHolder() { }

        public CostUnitViewHolder(TextView TvScCode, TextView TvScNameFull) {
            this.tvScCode = TvScCode;
            this.tvScNameFull = TvScNameFull;
        }

        public TextView getTvScCode() {
            return tvScCode;
        }

        public void setTvScCode(TextView tvScCode) {
            this.tvScCode = tvScCode;
        }

        public TextView getTvScNameFull() {
            return tvScNameFull;
        }

        public void setTvScNameFull(TextView tvScNameFull) {
            this.tvScNameFull = tvScNameFull;
        }
    }

    // Custom array adapter that shows a list of cost units
    private static class CostUnitArrayAdapter extends ArrayAdapter<CostUnit> {
        /**
         * The default text colours are read once from the first inflated row; -1 marks a colour
         * not yet read.
         */
        private int _defaultCodeColor = -1;
        private int _defaultNameFullColor = -1;
        private LayoutInflater inflater;

        public CostUnitArrayAdapter(Context context, List<CostUnit> stockList) {
            // The layout and text view id satisfy the superclass, but getView below inflates and
            // fills rows itself.
            super(context, R.layout.lv_search_cost_unit, R.id.tvScCode, stockList);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CostUnit item = getItem(position);
            TextView tvScCode, tvScName;
            // A recycled row already carries its holder in the tag, so lookups happen only for
            // newly inflated rows.
            if (convertView == null) { // Layout not loaded, create new
                convertView = inflater.inflate(R.layout.lv_search_cost_unit, parent, false);
                tvScCode = convertView.findViewById(R.id.tvScCode);
                tvScName = convertView.findViewById(R.id.tvScName);

                CostUnitViewHolder costUnitVH = new CostUnitViewHolder();
                costUnitVH.setTvScCode(tvScCode);
                costUnitVH.setTvScNameFull(tvScName);
                convertView.setTag(costUnitVH);

                if (_defaultCodeColor == -1) {
                    _defaultCodeColor = tvScCode.getCurrentTextColor();
                }

                if (_defaultNameFullColor == -1) {
                    _defaultNameFullColor = tvScName.getCurrentTextColor();
                }
            }
            else {
                CostUnitViewHolder viewHolder = (CostUnitViewHolder) convertView.getTag();
                tvScCode = viewHolder.getTvScCode();
                tvScName = viewHolder.getTvScNameFull();
            }

            // The code column joins code and ERP code: code "A1" with ERP code "77" shows "A1 -
            // 77", only ERP code "77" shows "77", neither shows an empty string. A null item
            // leaves the recycled row's old text in place.
            if (item != null) {
                String code = "";

                if (item.get_code() != null) {
                    code = code.concat(item.get_code());
                }

                if (item.get_erpCode() != null) {
                    code = code.isEmpty() ? code.concat(item.get_erpCode()) : code.concat(" - ").concat(item.get_erpCode());
                }

                tvScCode.setText(code);
                tvScName.setText(item.get_name());
            }

            return convertView;
        }
    }
}
