package si.garleno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.garleno.adapter.DocPositionRowAdapter;
import si.garleno.database.DbComm;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.GS1;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.domain.Stock;
import si.garleno.pricelist.RecalculatedPrice;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.MultiInput;

/**
 * Positions of a warehouse transfer (10002), read from and written to the local database as the
 * positions of a sale are, with the checks of SaleDocPositionCommon. WarehouseTransferDocAddInfo
 * opens it with DOCINFO and HEAD (request 40); back returns HEAD and DOCINFO. Products come from
 * WarehouseTransferAddNew (request 1, PRODUCT back) or a scan: plain products get their amount in
 * a dialog, serial and lot products take their serial or lot on the source warehouse from
 * SaleAddNewLotOrSerial first and go on to SaleDocObjectSerialDetails or SaleDocLotDetailsInput.
 * Forward opens SaleFinalEditActivity, which closes and sends the transfer.
 */
public class WarehouseTransferDocPositionList extends DocPositionListActivity {

    public WarehouseTransferDocPositionList() {
        super(R.layout.activity_warehouse_transfer_doc_position_list, R.menu.warehouse_transfer_doc_position_list, "WAREHOUSE_TRANSFER_DOC_POSITION");
    }

    @Override
    protected PositionFragment newPositionFragment() {
        return new PlaceholderFragment();
    }

    public static class PlaceholderFragment extends PositionFragment {
        private SaleDocPositionCommon saleCommon;
        private List<Position> positionList = new ArrayList<>();
        private ArrayAdapter<Position> listAdapter;
        private MultiInput multiInput;
        /** The product waiting for its serial or lot from SaleAddNewLotOrSerial (request 5). */
        private Product pendingProduct;

        private TextView tvEmptyListMessage;
        private TextView tvItemCount;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_warehouse_transfer_doc_position_list, container, false);
            db = new DbComm(getActivity());

            etCode = v.findViewById(R.id.warehouse_transfer_doc_position_list_et_code);
            lvPositions = v.findViewById(R.id.warehouse_transfer_doc_position_list_lv_positions);
            tvEmptyListMessage = v.findViewById(R.id.warehouse_transfer_doc_position_list_tv_empty_list_message);
            tvItemCount = v.findViewById(R.id.warehouse_transfer_doc_position_list_tv_number_of_positions);
            Button btnForward = v.findViewById(R.id.add_info_position_details_btn_forward);
            Button btnBack = v.findViewById(R.id.add_info_position_details_btn_back);

            btnForward.setOnClickListener(view -> openFinalEdit());
            btnBack.setOnClickListener(view -> requireActivity().onBackPressed());

            readCodeOnEnter();

            lvPositions.setOnItemClickListener((parent, view, index, id) -> editPosition(listAdapter.getItem(index)));
            registerForContextMenu(lvPositions);
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            saleCommon = new SaleDocPositionCommon(getActivity(), head, docInfo);
            refreshPositionList();
        }

        public void refreshPositionList() {
            List<Position> positions = db.getSale().getSaleDocPositions(head);
            positionList = positions != null ? positions : new ArrayList<>();
            listAdapter = new DocPositionRowAdapter(getActivity(), positionList, R.layout.lv_warehouse_transfer_doc_position_list,
                    R.id.lv_warehouse_transfer_doc_position_list_tv_position, R.id.lv_warehouse_transfer_doc_position_list_tv_code,
                    R.id.lv_warehouse_transfer_doc_position_list_tv_name_full, R.id.lv_warehouse_transfer_doc_position_list_tv_serial,
                    R.id.lv_warehouse_transfer_doc_position_list_tv_amount);
            lvPositions.setAdapter(listAdapter);
            tvItemCount.setText(String.valueOf(positionList.size()));
            tvEmptyListMessage.setVisibility(positionList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        // ---- adding and changing positions

        void selectProduct() {
            Intent intent = new Intent(getActivity(), WarehouseTransferAddNew.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("HEAD", head);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_PRODUCT);
        }

        /**
         * A scanned code is looked up as a barcode; a GS1 code gives its GTIN, and its serial or
         * lot goes on to the serial or lot screen.
         */
        public void barcodeScannerFired(String contents) {
            if (!isDocumentChangesAllowed() || contents == null || contents.isEmpty()) {
                return;
            }
            etCode.setText("");
            ScannedProduct.lookUp(this, db, docInfo, contents, (product, gs1Result) -> addProduct(product, gs1Result));
        }

        /**
         * A serial or lot product goes to its own screen (after its serial or lot on the source
         * warehouse is picked, unless the scan carried one); a plain one to the amount dialog of
         * its existing position or of a new one.
         */
        void addProduct(Product product, GS1 gs1Result) {
            product.set_firm(docInfo.get_firm());
            product.set_gs1Result(gs1Result);
            String serialOrLot = gs1Result != null && gs1Result.isGS1() ? gs1Result.getSerialOrLot() : null;
            IFC.PRODUCT_TRACEABILITY_TYPE traceability = product.get_product_traceability_type();

            if (traceability != IFC.PRODUCT_TRACEABILITY_TYPE.NONE && serialOrLot == null) {
                pendingProduct = product;
                Intent intent = new Intent(getActivity(), SaleAddNewLotOrSerial.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("HEAD", head);
                intent.putExtra("PRODUCT", product);
                startActivityForResult(intent, 5);
            } else if (traceability != IFC.PRODUCT_TRACEABILITY_TYPE.NONE) {
                openSerialOrLot(product, serialOrLot);
            } else {
                Position existing = null;
                for (Position position : positionList) {
                    if (position.get_product().get_code().equals(product.get_code())
                            && position.get_product().get_type() == product.get_type()) {
                        existing = position;
                        break;
                    }
                }
                callChangePositionAmount(existing != null ? existing : newPosition(product), existing == null);
            }
        }

        private Position newPosition(Product product) {
            Position position = new Position();
            position.set_head(head.get_head());
            position.set_docType(head.get_docType());
            position.set_firm(head.get_firm());
            position.set_product(product);
            position.set_delNote(db.getDelnote(head).get_delNote());
            position.set_stock(new Stock());
            position.set_amount1(BigDecimal.ZERO);
            position.set_prevAmount1(BigDecimal.ZERO);
            return position;
        }

        void editPosition(Position position) {
            if (position == null || !isDocumentChangesAllowed()) {
                return;
            }
            if (position.get_product().get_product_traceability_type() != IFC.PRODUCT_TRACEABILITY_TYPE.NONE) {
                openSerialOrLot(position, position.get_stock() != null ? position.get_stock().get_objectSerial() : null);
            } else {
                callChangePositionAmount(position, false);
            }
        }

        /**
         * The amount of a plain position is typed in a number dialog; OK stores it.
         */
        private void callChangePositionAmount(Position position, boolean isNewPosition) {
            if (multiInput != null && multiInput.isShowing()) {
                return;
            }
            multiInput = new MultiInput(getActivity(), isNewPosition ? null : position.get_amount1(),
                    value -> savePositionAmount(position, value, isNewPosition));
            multiInput.setTitle(position.get_product().get_name_full());
            multiInput.show();
        }

        /**
         * The price is taken from the price list for the new amount (unless it was set by hand),
         * the checks of SaleDocPositionCommon run (the source warehouse must not go negative),
         * and the position is inserted or updated. A refused change is reloaded from the database.
         */
        void savePositionAmount(Position position, BigDecimal amount, boolean isNewPosition) {
            if (amount == null) {
                return;
            }
            position.set_amount1(amount);
            RecalculatedPrice recalculatedPrice = saleCommon.recalculatePrice(position, amount);
            CommonFunctions.updatePriceAndDiscountOnPosition(position, docInfo, recalculatedPrice.get_priceList(),
                    null, null, null, null, null, null, db);

            if (saleCommon.permissionChecks(position)) {
                DbReturnObject result = isNewPosition
                        ? db.getSale().insertNewSalePositionOfTypeN(position, head, docInfo)
                        : db.getSale().updateSalePositionOfTypeN(position, head, getActivity());
                if (result != null && !result.is_success() && result.get_errorText() != null) {
                    Toast.makeText(getActivity(), getString(R.string.sale_doc_position_details_toast_confirm_error_message) + result.get_errorText(), Toast.LENGTH_LONG).show();
                }
            }
            refreshPositionList();
        }

        /**
         * A new serial or lot of the product, or the serial or lot of an existing position.
         */
        private void openSerialOrLot(Product product, String serialOrLot) {
            openSerialOrLot(newPosition(product), serialOrLot);
        }

        private void openSerialOrLot(Position position, String serialOrLot) {
            if (position.get_product().get_product_traceability_type() == IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL) {
                Intent intent = new Intent(getActivity(), SaleDocObjectSerialDetails.class);
                intent.putExtra("POSITION", position);
                intent.putExtra("HEAD", head);
                intent.putExtra("DOCINFO", docInfo);
                if (serialOrLot != null) {
                    intent.putExtra("SERIAL", serialOrLot);
                }
                intent.putExtra("EXPECTED_POSITION_AMOUNT", position.get_expectedAmount());
                startActivityForResult(intent, 3);
            } else {
                Intent intent = new Intent(getActivity(), SaleDocLotDetailsInput.class);
                intent.putExtra("HEAD", head);
                intent.putExtra("LOT", findOrCreateLot(position, serialOrLot));
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("EXPECTED_POSITION_AMOUNT", position.get_expectedAmount());
                startActivityForResult(intent, 6);
            }
        }

        /**
         * The lot of that name on the source warehouse, with its position when it is on the
         * document already; otherwise a new lot.
         */
        private Lot findOrCreateLot(Position template, String lotName) {
            ArrayList<Lot> lots = db.getSale().getAllSaleLOTsDetails(head, template.get_product(), docInfo);
            if (lots != null && lotName != null) {
                for (Lot lot : lots) {
                    if (lotName.equals(lot.get_lot())) {
                        if (lot.get_position() == null) {
                            lot.set_position(template);
                        }
                        return lot;
                    }
                }
            }
            Lot lot = new Lot();
            lot.set_position(template);
            lot.set_isNew(true);
            lot.set_processed(BigDecimal.ZERO);
            lot.set_stock(BigDecimal.ZERO);
            lot.set_lot(lotName != null ? lotName : "");
            return lot;
        }

        // ---- deleting

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            if (isDocumentChangesAllowed()) {
                menu.setHeaderTitle(getString(R.string.doc_head_list_menu_select_action));
                menu.add(4, 1, 0, getString(R.string.doc_position_list_context_menu_delete_position_title));
            }
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            if (item.getGroupId() == 4 && item.getItemId() == 1) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (info != null) {
                    Position position = listAdapter.getItem(info.position);
                    confirmDelete(position, () -> deletePosition(position));
                    return true;
                }
            }
            return super.onContextItemSelected(item);
        }

        void deletePosition(Position position) {
            if (saleCommon.deletePositionPermissionChecks(position, false)) {
                if (!db.getSale().deleteSalePosition(position, head, docInfo)) {
                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_serial_number_input_serial_remove_fail), Toast.LENGTH_LONG).show();
                }
                refreshPositionList();
            }
        }

        // ---- onward

        void openFinalEdit() {
            Intent intent = new Intent(getActivity(), SaleFinalEditActivity.class);
            intent.putExtra("HEAD", head);
            intent.putExtra("DOCINFO", docInfo);
            startActivityForResult(intent, 4);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            Bundle extras = intent != null ? intent.getExtras() : null;

            if (requestCode == IFC.ACTIVITY_RESULT.GET_PRODUCT) {
                if (resultCode == Activity.RESULT_OK && extras != null && extras.getSerializable("PRODUCT") != null) {
                    addProduct((Product) extras.getSerializable("PRODUCT"), null);
                }
            } else if (requestCode == 5) {
                if (resultCode == Activity.RESULT_OK && extras != null && pendingProduct != null && extras.getSerializable("SERIAL") != null) {
                    openSerialOrLot(pendingProduct, ((Serial) extras.getSerializable("SERIAL")).get_serial());
                }
                pendingProduct = null;
            } else if (requestCode == 4) {
                // The final edit gives the head back.
                if (extras != null && extras.getSerializable("HEAD") != null) {
                    head = (Head) extras.getSerializable("HEAD");
                }
                head.set_status(db.getHeadStatus(head));
                refreshPositionList();
                if (!isDocumentChangesAllowed()) {
                    disableDocumentChanges();
                }
            } else if (requestCode == 3 || requestCode == 6) {
                // Serial and lot screens write their positions themselves.
                refreshPositionList();
            }
        }
    }
}
