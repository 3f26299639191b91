package si.garleno;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import si.garleno.adapter.WarehouseInventoryPositionAdapter;
import si.garleno.database.DbComm;
import si.garleno.database.DbCommWarehouseInventory;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.KeyValuePair;
import si.garleno.domain.Position;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.IFC;

/**
 * All positions of an inventory document by state. WarehouseInventoryDocPositionList shows only
 * the positions counted now; this screen (opened from its filter item with DOCINFO and HEAD,
 * request 20) lists every position, narrowed by a text in code, name or fixed asset serial and
 * by the states deficit, surplus, matching stock, not counted and counted now (none ticked shows
 * all), ordered by name, code or last change.
 */
public class WarehouseInventoryDocPositionListFilter extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_inventory_doc_position_list_filter);
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "WAREHOUSE_INVENTORY_DOC_POSITION_LIST_FILTER")
                    .commit();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class PlaceholderFragment extends Fragment {
        Head head;
        DocInfo docInfo;
        private DbCommWarehouseInventory dbWarInv;
        private int currInvPhase = 1;

        private EditText etSearch;
        private CheckBox cbDeficit;
        private CheckBox cbSurplus;
        private CheckBox cbProcessed;
        private CheckBox cbNotProcessed;
        private CheckBox cbChanged;
        private Spinner spnOrderColumn;
        private Spinner spnOrderDirection;
        private RecyclerView rvPositions;
        private TextView tvEmptyListMessage;
        private TextView tvPositionCount;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (head == null) {
                Bundle extras = requireActivity().getIntent().getExtras();
                if (extras != null) {
                    head = (Head) extras.getSerializable("HEAD");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                }
            }
            if (docInfo != null && head != null && ((AppCompatActivity) requireActivity()).getSupportActionBar() != null) {
                GarlenoToolbar toolbar = requireActivity().findViewById(R.id.top_toolbar);
                toolbar.setTitle(requireActivity().findViewById(R.id.toolbar_title), getString(R.string.filter_title));
                toolbar.setSubtitle(requireActivity().findViewById(R.id.toolbar_subtitle), head.get_head());
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_warehouse_inventory_doc_position_list_filter, container, false);
            etSearch = v.findViewById(R.id.warehouse_inventory_doc_position_list_filter_et_search);
            cbDeficit = v.findViewById(R.id.warehouse_inventory_doc_position_list_filter_cb_deficit);
            cbSurplus = v.findViewById(R.id.warehouse_inventory_doc_position_list_filter_cb_surplus);
            cbProcessed = v.findViewById(R.id.warehouse_inventory_doc_position_list_filter_cb_processed);
            cbNotProcessed = v.findViewById(R.id.warehouse_inventory_doc_position_list_filter_cb_not_processed);
            cbChanged = v.findViewById(R.id.warehouse_inventory_doc_position_list_filter_cb_changed);
            spnOrderColumn = v.findViewById(R.id.warehouse_inventory_doc_position_list_filter_spn_order_column);
            spnOrderDirection = v.findViewById(R.id.warehouse_inventory_doc_position_list_filter_spn_order_direction);
            rvPositions = v.findViewById(R.id.warehouse_inventory_doc_position_list_filter_rv_positions);
            tvEmptyListMessage = v.findViewById(R.id.warehouse_inventory_doc_position_list_filter_tv_empty_list_message);
            tvPositionCount = v.findViewById(R.id.warehouse_inventory_doc_position_list_filter_tv_position_count);
            rvPositions.setLayoutManager(new LinearLayoutManager(getActivity()));

            ArrayList<KeyValuePair> orderColumns = new ArrayList<>();
            orderColumns.add(new KeyValuePair(IFC.POSITION_SORT_BY.DT_LAST_CHANGE, getString(R.string.order_doc_position_list_filter_dtlastchange)));
            orderColumns.add(new KeyValuePair(IFC.POSITION_SORT_BY.PRODUCTS_NAME_FULL, getString(R.string.order_doc_position_list_filter_title)));
            orderColumns.add(new KeyValuePair(IFC.POSITION_SORT_BY.PRODUCTS_CODE, getString(R.string.order_doc_position_list_filter_code)));
            setSpinnerItems(spnOrderColumn, orderColumns);
            ArrayList<KeyValuePair> orderDirections = new ArrayList<>();
            orderDirections.add(new KeyValuePair(IFC.POSITION_SORT_BY.DESC, getString(R.string.default_filter_direction_descending)));
            orderDirections.add(new KeyValuePair(IFC.POSITION_SORT_BY.ASC, getString(R.string.default_filter_direction_ascending)));
            setSpinnerItems(spnOrderDirection, orderDirections);

            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    refreshPositionList();
                }
            });
            for (CheckBox checkBox : new CheckBox[]{cbDeficit, cbSurplus, cbProcessed, cbNotProcessed, cbChanged}) {
                checkBox.setOnCheckedChangeListener((button, isChecked) -> refreshPositionList());
            }
            return v;
        }

        private void setSpinnerItems(Spinner spinner, List<KeyValuePair> items) {
            ArrayAdapter<KeyValuePair> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    refreshPositionList();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        /**
         * Stock is shown (as on the position list) once the inventory left phase 1: after its
         * first print, or from the start when it starts in phase 2.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            DbComm db = new DbComm(getActivity());
            dbWarInv = new DbCommWarehouseInventory(getActivity(), db);
            if (db.getDTLastPrint(head) != null || db.getStartInventoryPhase(docInfo) == 2) {
                currInvPhase = 2;
            }
            refreshPositionList();
        }

        public void refreshPositionList() {
            if (dbWarInv == null) {
                return;
            }
            List<String> filters = new ArrayList<>();
            if (cbDeficit.isChecked()) filters.add(IFC.WAREHOUSE_INVENTORY_FILTER.DEFICIT);
            if (cbSurplus.isChecked()) filters.add(IFC.WAREHOUSE_INVENTORY_FILTER.SURPLUS);
            if (cbProcessed.isChecked()) filters.add(IFC.WAREHOUSE_INVENTORY_FILTER.PROCESSED);
            if (cbNotProcessed.isChecked()) filters.add(IFC.WAREHOUSE_INVENTORY_FILTER.NOTPROCESSED);
            if (cbChanged.isChecked()) filters.add(IFC.WAREHOUSE_INVENTORY_FILTER.CHANGED);
            Pair<String, String> orderBy = new Pair<>(((KeyValuePair) spnOrderColumn.getSelectedItem()).get_key(),
                    ((KeyValuePair) spnOrderDirection.getSelectedItem()).get_key());

            List<Position> positions = dbWarInv.getWarehouseInventoryDocPositions(head, etSearch.getText().toString().trim(),
                    null, orderBy, filters, null, null);
            rvPositions.setAdapter(new WarehouseInventoryPositionAdapter(getActivity(), positions, currInvPhase,
                    head.get_status() == null || head.get_status() <= 1));
            tvPositionCount.setText(String.format("%s%s", getString(R.string.ItemCount), positions.size()));
            tvEmptyListMessage.setVisibility(positions.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
