package si.garleno;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import si.garleno.adapter.DocPositionRowAdapter;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.GS1;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.domain.Stock;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

/**
 * Positions of a POS document, read from and written to the local database. PosDocAddInfo opens
 * it with DOCINFO and HEAD (request code 44); back returns DOCINFO and HEAD. Products come from
 * PosAddNew or a scan. A plain product gets a new position (amount 0) that PosDocPositionDetails
 * fills; leaving that screen without confirming removes the new position again. A lot or serial
 * product goes to PosDocObjectLotDetails, after PosAddNewLotOrSerial has picked the lot or serial
 * on stock when the document issues from a warehouse. A tap on a position opens its details.
 * Forward opens the final edit (PickingFinalEditActivity).
 */
public class PosDocPositionList extends DocPositionListActivity {

    public PosDocPositionList() {
        super(R.layout.activity_pos_doc_position_list, R.menu.pos_doc_position_list, "POS_DOC_POSITION");
    }

    @Override
    protected PositionFragment newPositionFragment() {
        return new PlaceholderFragment();
    }

    public static class PlaceholderFragment extends PositionFragment {
        private PosDocPositionCommon posCommon;
        private List<Position> positionList;
        private ArrayAdapter<Position> listAdapter;
        /** The product waiting for its lot or serial from PosAddNewLotOrSerial (request 5). */
        private Product pendingProduct;

        private TextView tvEmptyListMessage;
        private TextView tvItemCount;
        private TextView tvSumPrice;
        private TextView tvSumCurrency;
        private LinearLayout llCustomerDiscounts;
        private TextView tvDiscount1;
        private TextView tvDiscount2;
        private TextView tvDiscount3;
        private TextView tvDiscount4;
        private TextView tvDiscount5;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_pos_doc_position_list, container, false);
            db = new DbComm(getActivity());

            etCode = v.findViewById(R.id.pos_doc_position_list_et_code);
            lvPositions = v.findViewById(R.id.pos_doc_position_list_lv_positions);
            tvEmptyListMessage = v.findViewById(R.id.pos_doc_position_list_tv_empty_list_message);
            tvItemCount = v.findViewById(R.id.pos_doc_position_list_tv_number_of_positions);
            tvSumPrice = v.findViewById(R.id.pos_doc_position_list_tv_price_sum_value);
            tvSumCurrency = v.findViewById(R.id.pos_doc_position_list_tv_price_sum_currency);
            llCustomerDiscounts = v.findViewById(R.id.pos_doc_position_list_ll_customer_discounts);
            tvDiscount1 = v.findViewById(R.id.pos_doc_position_list_tv_discount);
            tvDiscount2 = v.findViewById(R.id.pos_doc_position_list_tv_discount_2);
            tvDiscount3 = v.findViewById(R.id.pos_doc_position_list_tv_discount_3);
            tvDiscount4 = v.findViewById(R.id.pos_doc_position_list_tv_discount_4);
            tvDiscount5 = v.findViewById(R.id.pos_doc_position_list_tv_discount_5);
            Button btnForward = v.findViewById(R.id.add_info_position_details_btn_forward);
            Button btnBack = v.findViewById(R.id.add_info_position_details_btn_back);

            btnForward.setOnClickListener(view -> openFinalEdit());
            btnBack.setOnClickListener(view -> requireActivity().onBackPressed());

            readCodeOnEnter();

            lvPositions.setOnItemClickListener((parent, view, index, id) -> {
                if (isDocumentChangesAllowed()) {
                    openPositionDetails(listAdapter.getItem(index), 0, true, false);
                }
            });
            registerForContextMenu(lvPositions);

            HeadDiscounts.showOnList(db, docInfo, head, tvDiscount1, tvDiscount2, tvDiscount3, tvDiscount4, tvDiscount5);
            llCustomerDiscounts.setOnClickListener(view -> {
                if (isDocumentChangesAllowed()) {
                    callInputHeadDiscounts();
                }
            });

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            posCommon = new PosDocPositionCommon(getActivity(), head, docInfo);
            String currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
            if (currencySymbol != null && !currencySymbol.isEmpty()) {
                tvSumCurrency.setText(currencySymbol);
            }
            refreshPositionList();
        }

        // ---- list

        public void refreshPositionList() {
            positionList = db.getPosDocPositions(head);
            if (positionList == null) {
                positionList = new ArrayList<>();
            }
            refreshPriceValues();
            listAdapter = new DocPositionRowAdapter(getActivity(), positionList, R.layout.lv_pos_doc_position_list,
                    R.id.lv_pos_doc_position_list_tv_position, R.id.lv_pos_doc_position_list_tv_code,
                    R.id.lv_pos_doc_position_list_tv_name_full, R.id.lv_pos_doc_position_list_tv_serial,
                    R.id.lv_pos_doc_position_list_tv_amount, R.id.lv_pos_doc_position_list_tv_price);
            lvPositions.setAdapter(listAdapter);
            tvItemCount.setText(String.valueOf(positionList.size()));
            tvEmptyListMessage.setVisibility(positionList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        /**
         * The amount to pay is shown when prices are used (doc setting 15056 or 15144).
         */
        private void refreshPriceValues() {
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1 || db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_PRICE_CALCULATIONS, docInfo).getIValue() == 1) {
                new PriceCalculation().getPositionPrices(positionList, head, db.getERPId(docInfo.get_firm()), getActivity());
                tvSumPrice.setText(String.valueOf(head.getPriceSumValues().get_sumPriceForPay()));
            }
        }

        /**
         * The dialog of the five head discounts. Its OK button is set when the dialog shows
         * (PosDocPositionListOnShowListener), so a refused value keeps it open.
         */
        private void callInputHeadDiscounts() {
            HeadDiscounts.showDialog(this, db, docInfo, head, (dialog, inputs) -> new PosDocPositionListOnShowListener(
                    this, dialog, inputs[0], inputs[1], inputs[2], inputs[3], inputs[4]));
        }

        /**
         * Called by PosDocPositionListOnShowListener when the head discount dialog shows.
         */
        public static void handleDialogShow(PlaceholderFragment fragment, AlertDialog dialog,
                                            CustomItemInfoView iiDiscount1, CustomItemInfoView iiDiscount2,
                                            CustomItemInfoView iiDiscount3, CustomItemInfoView iiDiscount4,
                                            CustomItemInfoView iiDiscount5, DialogInterface dialogInterface) {
            HeadDiscounts.onDialogShow(dialog, fragment.head, fragment::onHeadDiscountsSaved,
                    iiDiscount1, iiDiscount2, iiDiscount3, iiDiscount4, iiDiscount5);
        }

        /**
         * OK of the head discount dialog: the new discounts are shown and stored, and the sums
         * recalculated.
         */
        private void onHeadDiscountsSaved() {
            HeadDiscounts.setTexts(head, tvDiscount1, tvDiscount2, tvDiscount3, tvDiscount4, tvDiscount5);
            db.updateHead(head);
            refreshPriceValues();
        }

        // ---- adding and changing positions

        void selectProduct() {
            Intent intent = new Intent(getActivity(), PosAddNew.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("HEAD", head);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_PRODUCT);
        }

        /**
         * A scanned code is looked up as a barcode; a GS1 code gives its GTIN, and its lot or
         * serial goes on to the lot screen.
         */
        public void barcodeScannerFired(String contents) {
            if (!isDocumentChangesAllowed() || contents == null || contents.isEmpty()) {
                return;
            }
            etCode.setText("");
            ScannedProduct.lookUp(this, db, docInfo, contents, (product, gs1Result) -> addProduct(product, gs1Result, true));
        }

        /**
         * A lot or serial product goes to the lot screen (with the lot or serial of a GS1 scan,
         * or the one picked on stock first); a plain product opens the details of its position,
         * a new one when the document does not have it yet.
         */
        void addProduct(Product product, GS1 gs1Result, boolean actionViaScanner) {
            product.set_firm(docInfo.get_firm());
            product.set_gs1Result(gs1Result);

            if (product.get_product_traceability_type() != IFC.PRODUCT_TRACEABILITY_TYPE.NONE) {
                String serialOrLot = gs1Result != null && gs1Result.isGS1() ? gs1Result.getSerialOrLot() : null;
                if (serialOrLot != null) {
                    openObjectLotDetails(newPosition(product), serialOrLot, gs1Result.getSerialDueDate());
                } else if (head.get_sourceWarehouseCode() != null) {
                    pendingProduct = product;
                    Intent intent = new Intent(getActivity(), PosAddNewLotOrSerial.class);
                    intent.putExtra("DOCINFO", docInfo);
                    intent.putExtra("HEAD", head);
                    intent.putExtra("PRODUCT", product);
                    startActivityForResult(intent, 5);
                } else {
                    openObjectLotDetails(newPosition(product), "", null);
                }
                return;
            }

            for (Position position : positionList) {
                if (position.get_product().get_code().equals(product.get_code())
                        && position.get_product().get_type() == product.get_type()) {
                    openPositionDetails(position, 0, true, actionViaScanner);
                    return;
                }
            }
            insertNewPosition(product, actionViaScanner);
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

        /**
         * The new position is stored with amount 0 and its price from the price list, then its
         * details open as a new position (trigger 1).
         */
        private void insertNewPosition(Product product, boolean actionViaScanner) {
            Position position = newPosition(product);
            PosDocPositionCommon.RecalculatedPrice recalculatedPrice = posCommon.recalculatePrice(position, BigDecimal.ONE);
            CommonFunctions.updatePriceAndDiscountOnPosition(position, docInfo, recalculatedPrice.get_priceList(),
                    null, null, null, null, null, null, db);
            DbReturnObject result = db.insertNewPosPositionOfTypeN(position, head, docInfo);
            refreshPositionList();
            if (result != null && result.is_success()) {
                openPositionDetails(position, 1, false, actionViaScanner);
            } else {
                Toast.makeText(getActivity(), getString(R.string.pos_doc_position_list_insert_error)
                        + (result != null && result.get_errorText() != null ? result.get_errorText() : ""), Toast.LENGTH_LONG).show();
            }
        }

        private void openPositionDetails(Position position, int trigger, boolean productPresent, boolean actionViaScanner) {
            if (position == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), PosDocPositionDetails.class);
            intent.putExtra("POSITION", position);
            intent.putExtra("HEAD", head);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("INTENT_TRIGGER", trigger);
            intent.putExtra("PRODUCT_PRESENT", productPresent);
            intent.putExtra("ACTION_VIA_SCANNER", actionViaScanner);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.POSITION_ADD_INFO);
        }

        private void openObjectLotDetails(Position position, String lot, Date dueDate) {
            Intent intent = new Intent(getActivity(), PosDocObjectLotDetails.class);
            intent.putExtra("POSITION", position);
            intent.putExtra("HEAD", head);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("LOT", lot);
            intent.putExtra("DUE_DATE", dueDate);
            intent.putExtra("EXPECTED_POSITION_AMOUNT", position.get_expectedAmount());
            startActivityForResult(intent, 2);
        }

        // ---- deleting

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            if (isDocumentChangesAllowed()) {
                menu.setHeaderTitle(getString(R.string.doc_head_list_menu_select_action));
                menu.add(2, 1, 0, getString(R.string.doc_position_list_context_menu_delete_position_title));
            }
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            if (item.getGroupId() == 2 && item.getItemId() == 1) {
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
            if (posCommon.deletePositionPermissionChecks(position, false)) {
                if (!db.deletePosPosition(position, head, docInfo)) {
                    Toast.makeText(getActivity(), getString(R.string.pos_doc_position_list_delete_error), Toast.LENGTH_LONG).show();
                }
                refreshPositionList();
            }
        }

        // ---- onward

        void openFinalEdit() {
            Intent intent = new Intent(getActivity(), PickingFinalEditActivity.class);
            intent.putExtra("HEAD", head);
            intent.putExtra("DOCINFO", docInfo);
            startActivityForResult(intent, 4);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            Bundle extras = intent != null ? intent.getExtras() : null;

            if (requestCode == IFC.ACTIVITY_RESULT.GET_PRODUCT) {
                if (resultCode == Activity.RESULT_OK && extras != null) {
                    Product product = (Product) extras.getSerializable("PRODUCT");
                    if (product != null) {
                        addProduct(product, null, false);
                    }
                }
            } else if (requestCode == 5) {
                if (resultCode == Activity.RESULT_OK && extras != null && pendingProduct != null) {
                    Serial serial = (Serial) extras.getSerializable("SERIAL");
                    if (serial != null) {
                        openObjectLotDetails(newPosition(pendingProduct), serial.get_serial(), null);
                    }
                }
                pendingProduct = null;
            } else if (requestCode == IFC.ACTIVITY_RESULT.POSITION_ADD_INFO) {
                // Leaving the details of a new position unconfirmed gives it back with amount 0:
                // the position is removed again.
                if (resultCode == Activity.RESULT_CANCELED && extras != null && extras.getInt("INTENT_TRIGGER") == 1) {
                    Position position = (Position) extras.getSerializable("POSITION");
                    if (position != null && !db.deletePosPosition(position, head, docInfo)) {
                        Toast.makeText(getActivity(), getString(R.string.pos_doc_position_list_delete_error), Toast.LENGTH_LONG).show();
                    }
                }
                refreshPositionList();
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
            } else if (requestCode == 2) {
                // The lot screens write their positions themselves.
                refreshPositionList();
            }
        }
    }
}
