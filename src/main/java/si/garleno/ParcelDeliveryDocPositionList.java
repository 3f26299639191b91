package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.util.ArrayList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.Head;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.Utils;

/**
 * Parcels of a parcel delivery document: the delivery numbers kept for its head in
 * HeadDeliveryNumber. ParcelDeliveryDocAddInfo opens it with DOCINFO and HEAD (request 50); back
 * returns DOCINFO and HEAD. A scanned or typed number is added, the context menu removes one, and
 * forward opens ParcelDeliveryFinalEdit with the DOCUMENT and DOCINFO, which closes one head per
 * parcel.
 */
public class ParcelDeliveryDocPositionList extends AppCompatActivity {

    public String _scanBuffer = "";

    @Override
    protected void attachBaseContext(Context base) {
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    /**
     * Key presses of a scanner that types like a keyboard are collected until ENTER, then the
     * buffer goes to the fragment as one parcel number.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    if (event.getUnicodeChar(event.getMetaState()) != 0) {
                        _scanBuffer += String.valueOf((char) event.getUnicodeChar(event.getMetaState()));
                    }
                } else if (!_scanBuffer.isEmpty()) {
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !_scanBuffer.isEmpty()) {
                PlaceholderFragment fragment = getPositionFragment();
                if (fragment != null) {
                    fragment.barcodeScannerFired(_scanBuffer);
                }
                _scanBuffer = "";
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_delivery_doc_position_list);
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.parcel_delivery_doc_position_list);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "PARCEL_DELIVERY_DOC_POSITION")
                    .commit();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private PlaceholderFragment getPositionFragment() {
        return (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PARCEL_DELIVERY_DOC_POSITION");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.parcel_delivery_doc_position_list, menu);
        return true;
    }

    /**
     * Scanning is disabled once the document is closed (status above 1).
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        PlaceholderFragment fragment = getPositionFragment();
        if (fragment != null && !fragment.isDocumentChangesAllowed() && menu.findItem(R.id.action_barcode_scan) != null) {
            menu.findItem(R.id.action_barcode_scan).setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        PlaceholderFragment fragment = getPositionFragment();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (fragment != null) {
            if (id == R.id.action_barcode_scan) {
                new Utils(this).startBarcodeScanning();
                return true;
            } else if (id == R.id.action_forward) {
                fragment.openFinalEdit();
                return true;
            } else if (id == R.id.action_about) {
                fragment.showDocumentInfo();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives docInfo and head back, so the caller sees the head as it is now.
     */
    @Override
    public void onBackPressed() {
        PlaceholderFragment fragment = getPositionFragment();
        if (fragment != null) {
            Intent intent = new Intent();
            intent.putExtra("DOCINFO", fragment.docInfo);
            intent.putExtra("HEAD", fragment.head);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 16: the camera scanner answers with SCAN_RESULT.
        if (requestCode == 16 && resultCode == RESULT_OK && intent != null) {
            PlaceholderFragment fragment = getPositionFragment();
            if (fragment != null) {
                fragment.barcodeScannerFired(intent.getStringExtra("SCAN_RESULT"));
            }
        }
    }

    public static class PlaceholderFragment extends Fragment {
        DbComm db;
        Head head;
        DocInfo docInfo;
        private List<String> parcelList = new ArrayList<>();
        private ArrayAdapter<String> listAdapter;

        private EditText etCode;
        private ListView lvParcels;
        private TextView tvEmptyListMessage;
        private TextView tvParcelCount;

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
                toolbar.setTitle(requireActivity().findViewById(R.id.toolbar_title), docInfo.get_docTitle());
                toolbar.setSubtitle(requireActivity().findViewById(R.id.toolbar_subtitle), head.get_head());
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_parcel_delivery_doc_position_list, container, false);
            db = new DbComm(getActivity());

            etCode = v.findViewById(R.id.parcel_delivery_doc_position_list_et_code);
            lvParcels = v.findViewById(R.id.parcel_delivery_doc_position_list_lv_parcels);
            tvEmptyListMessage = v.findViewById(R.id.parcel_delivery_doc_position_list_tv_empty_list_message);
            tvParcelCount = v.findViewById(R.id.parcel_delivery_doc_position_list_tv_number_of_parcels);
            Button btnForward = v.findViewById(R.id.add_info_position_details_btn_forward);
            Button btnBack = v.findViewById(R.id.add_info_position_details_btn_back);

            btnForward.setOnClickListener(view -> openFinalEdit());
            btnBack.setOnClickListener(view -> requireActivity().onBackPressed());

            // ENTER in the number field takes the typed text as a scanned parcel.
            etCode.setOnKeyListener((view, keyCode, event) -> {
                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    barcodeScannerFired(etCode.getText() != null ? etCode.getText().toString() : "");
                }
                return true;
            });

            registerForContextMenu(lvParcels);
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            refreshParcelList();
        }

        @Override
        public void onResume() {
            super.onResume();
            BarcodeScanService.start(getActivity(), this::barcodeScannerFired);
            if (!isDocumentChangesAllowed()) {
                disableDocumentChanges();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (BarcodeScanService.counter() > 0) BarcodeScanService.stop();
        }

        boolean isDocumentChangesAllowed() {
            return head == null || head.get_status() == null || head.get_status() <= 1;
        }

        private void disableDocumentChanges() {
            unregisterForContextMenu(lvParcels);
            etCode.setEnabled(false);
            requireActivity().invalidateOptionsMenu();
        }

        public void refreshParcelList() {
            List<String> numbers = db.getPackageDelivery().getPackageDeliveryNumbers(head);
            parcelList = numbers != null ? numbers : new ArrayList<>();
            listAdapter = new ArrayAdapter<>(requireActivity(), R.layout.lv_parcel_delivery_doc_position_list, R.id.lv_parcel_delivery_doc_position_list_tv_parcel, parcelList);
            lvParcels.setAdapter(listAdapter);
            tvParcelCount.setText(String.valueOf(parcelList.size()));
            tvEmptyListMessage.setVisibility(parcelList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        /**
         * A scanned or typed parcel number is stored for the head; a number the document has
         * already is reported and not stored again.
         */
        public void barcodeScannerFired(String contents) {
            if (!isDocumentChangesAllowed() || contents == null || contents.trim().isEmpty()) {
                return;
            }
            String number = contents.trim();
            etCode.setText("");
            try {
                if (!db.getPackageDelivery().insertPackageDeliveryNumber(head, number)) {
                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                    Toast.makeText(getActivity(), getString(R.string.parcel_delivery_doc_position_list_already_scanned, number), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.parcel_delivery_doc_position_list_save_error, e.getMessage()), Toast.LENGTH_LONG).show();
            }
            refreshParcelList();
        }

        // ---- removing

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            if (isDocumentChangesAllowed()) {
                menu.setHeaderTitle(getString(R.string.doc_head_list_menu_select_action));
                menu.add(3, 1, 0, getString(R.string.parcel_delivery_doc_position_list_delete_title));
            }
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            if (item.getGroupId() == 3 && item.getItemId() == 1) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (info != null) {
                    confirmDeleteParcel(listAdapter.getItem(info.position));
                    return true;
                }
            }
            return super.onContextItemSelected(item);
        }

        private void confirmDeleteParcel(String number) {
            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
            new AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.parcel_delivery_doc_position_list_delete_title))
                    .setMessage(number)
                    .setPositiveButton(getString(R.string.doc_position_list_context_menu_delete_position_accept), (dialog, which) -> deleteParcel(number))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        void deleteParcel(String number) {
            try {
                db.getPackageDelivery().deletePackageDeliveryNumber(head, number, false);
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.parcel_delivery_doc_position_list_save_error, e.getMessage()), Toast.LENGTH_LONG).show();
            }
            refreshParcelList();
        }

        // ---- onward

        /**
         * The final edit gets the whole document; it needs at least one parcel to close.
         */
        void openFinalEdit() {
            if (parcelList.isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.parcel_delivery_doc_position_list_no_parcels), Toast.LENGTH_LONG).show();
                return;
            }
            Document document = db.getOrderAllDocumentInfo(docInfo, head);
            Intent intent = new Intent(getActivity(), ParcelDeliveryFinalEdit.class);
            intent.putExtra("DOCUMENT", document);
            intent.putExtra("DOCINFO", docInfo);
            startActivityForResult(intent, 4);
        }

        /**
         * The final edit gives back the document it last closed, which for several parcels is a
         * cloned head; this head's own status is read again instead.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            if (requestCode == 4) {
                head.set_status(db.getHeadStatus(head));
                refreshParcelList();
                if (!isDocumentChangesAllowed()) {
                    disableDocumentChanges();
                }
            }
        }

        public void showDocumentInfo() {
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);
            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, null);
            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);
        }
    }
}
