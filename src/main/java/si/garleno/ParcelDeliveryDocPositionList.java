package si.garleno;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.domain.Document;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

/**
 * Parcels of a parcel delivery document: the delivery numbers kept for its head in
 * HeadDeliveryNumber. ParcelDeliveryDocAddInfo opens it with DOCINFO and HEAD (request 50); back
 * returns DOCINFO and HEAD. A scanned or typed number is added, the context menu removes one, and
 * forward opens ParcelDeliveryFinalEdit with the DOCUMENT and DOCINFO, which closes one head per
 * parcel.
 */
public class ParcelDeliveryDocPositionList extends DocPositionListActivity {

    public ParcelDeliveryDocPositionList() {
        super(R.layout.activity_parcel_delivery_doc_position_list, R.menu.parcel_delivery_doc_position_list, "PARCEL_DELIVERY_DOC_POSITION");
    }

    @Override
    protected PositionFragment newPositionFragment() {
        return new PlaceholderFragment();
    }

    public static class PlaceholderFragment extends PositionFragment {
        private List<String> parcelList = new ArrayList<>();
        private ArrayAdapter<String> listAdapter;

        private TextView tvEmptyListMessage;
        private TextView tvParcelCount;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_parcel_delivery_doc_position_list, container, false);
            db = new DbComm(getActivity());

            etCode = v.findViewById(R.id.parcel_delivery_doc_position_list_et_code);
            lvPositions = v.findViewById(R.id.parcel_delivery_doc_position_list_lv_parcels);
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

            registerForContextMenu(lvPositions);
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            refreshParcelList();
        }

        public void refreshParcelList() {
            List<String> numbers = db.getPackageDelivery().getPackageDeliveryNumbers(head);
            parcelList = numbers != null ? numbers : new ArrayList<>();
            listAdapter = new ArrayAdapter<>(requireActivity(), R.layout.lv_parcel_delivery_doc_position_list, R.id.lv_parcel_delivery_doc_position_list_tv_parcel, parcelList);
            lvPositions.setAdapter(listAdapter);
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

        /** A parcel list has no products to choose; its menu has no new position. */
        void selectProduct() {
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
    }
}
