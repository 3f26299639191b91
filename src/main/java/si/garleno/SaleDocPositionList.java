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
import java.util.List;

import si.garleno.adapter.DocPositionRowAdapter;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.GS1;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.domain.Stock;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.pricelist.RecalculatedPrice;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.MultiInput;

/**
 * Positions of a sale document, read from and written to the local database. SaleDocAddInfo and
 * CvarParcelDeliveryDocAddInfo open it with DOCINFO and HEAD (request code 10); back returns
 * DOCINFO and HEAD. Products come from SaleAddNew or a scan: plain products get their amount in a
 * dialog here, serial products go to SaleDocObjectSerialDetails, lot products to
 * SaleDocLotDetailsInput; for an issuing document the serial or lot on stock is picked first in
 * SaleAddNewLotOrSerial. Forward opens SaleFinalEditActivity, or EsotronAddInfo for firm 411.
 */
public class SaleDocPositionList extends DocPositionListActivity {

    public SaleDocPositionList() {
        super(R.layout.activity_sale_doc_position_list, R.menu.sale_doc_position_list, "SALE_DOC_POSITION");
    }

    @Override
    protected PositionFragment newPositionFragment() {
        return new PlaceholderFragment();
    }

    public static class PlaceholderFragment extends PositionFragment {
        private SaleDocPositionCommon saleCommon;
        private List<Position> positionList;
        private ArrayAdapter<Position> listAdapter;
        private MultiInput multiInput;
        /** The product waiting for its serial or lot from SaleAddNewLotOrSerial (request 5). */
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
            View v = inflater.inflate(R.layout.fragment_sale_doc_position_list, container, false);
            db = new DbComm(getActivity());

            etCode = v.findViewById(R.id.sale_doc_position_list_et_code);
            lvPositions = v.findViewById(R.id.sale_doc_position_list_lv_positions);
            tvEmptyListMessage = v.findViewById(R.id.sale_doc_position_list_tv_empty_list_message);
            tvItemCount = v.findViewById(R.id.sale_doc_position_list_tv_number_of_positions);
            tvSumPrice = v.findViewById(R.id.sale_doc_position_list_tv_price_sum_value);
            tvSumCurrency = v.findViewById(R.id.sale_doc_position_list_tv_price_sum_currency);
            llCustomerDiscounts = v.findViewById(R.id.sale_doc_position_list_ll_customer_discounts);
            tvDiscount1 = v.findViewById(R.id.sale_doc_position_list_tv_discount);
            tvDiscount2 = v.findViewById(R.id.sale_doc_position_list_tv_discount_2);
            tvDiscount3 = v.findViewById(R.id.sale_doc_position_list_tv_discount_3);
            tvDiscount4 = v.findViewById(R.id.sale_doc_position_list_tv_discount_4);
            tvDiscount5 = v.findViewById(R.id.sale_doc_position_list_tv_discount_5);
            Button btnForward = v.findViewById(R.id.add_info_position_details_btn_forward);
            Button btnBack = v.findViewById(R.id.add_info_position_details_btn_back);

            btnForward.setOnClickListener(view -> openFinalEdit());
            btnBack.setOnClickListener(view -> requireActivity().onBackPressed());

            readCodeOnEnter();

            lvPositions.setOnItemClickListener((parent, view, index, id) -> editPosition(listAdapter.getItem(index)));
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
            saleCommon = new SaleDocPositionCommon(getActivity(), head, docInfo);
            String currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
            if (currencySymbol != null && !currencySymbol.isEmpty()) {
                tvSumCurrency.setText(currencySymbol);
            }
            refreshPositionList();
        }

        // ---- list

        public void refreshPositionList() {
            positionList = db.getSale().getSaleDocPositions(head);
            if (positionList == null) {
                positionList = new ArrayList<>();
            }
            refreshPriceValues();
            listAdapter = new DocPositionRowAdapter(getActivity(), positionList, R.layout.lv_sale_doc_position_list,
                    R.id.lv_sale_doc_position_list_tv_position, R.id.lv_sale_doc_position_list_tv_code,
                    R.id.lv_sale_doc_position_list_tv_name_full, R.id.lv_sale_doc_position_list_tv_serial,
                    R.id.lv_sale_doc_position_list_tv_amount, R.id.lv_sale_doc_position_list_tv_price);
            lvPositions.setAdapter(listAdapter);
            tvItemCount.setText(String.valueOf(positionList.size()));
            tvEmptyListMessage.setVisibility(positionList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        /**
         * The document sum is shown when prices are used (doc setting 15056 or 15144).
         */
        private void refreshPriceValues() {
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1 || db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_PRICE_CALCULATIONS, docInfo).getIValue() == 1) {
                new PriceCalculation().getPositionPrices(positionList, head, db.getERPId(docInfo.get_firm()), getActivity());
                tvSumPrice.setText(String.valueOf(head.getPriceSumValues().get_sumTaxBase()));
            }
        }

        /**
         * The dialog of the five head discounts. Its OK button is set when the dialog shows
         * (SaleDocPositionListOnShowListener), so a refused value keeps it open.
         */
        private void callInputHeadDiscounts() {
            HeadDiscounts.showDialog(this, db, docInfo, head, (dialog, inputs) -> new SaleDocPositionListOnShowListener(
                    this, dialog, inputs[0], inputs[1], inputs[2], inputs[3], inputs[4]));
        }

        /**
         * Called by SaleDocPositionListOnShowListener when the head discount dialog shows.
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
            Intent intent = new Intent(getActivity(), SaleAddNew.class);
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
            ScannedProduct.lookUp(this, db, docInfo, contents, (product, gs1Result) -> addProduct(product, gs1Result, true));
        }

        /**
         * The product goes the way of its traceability: a serial or lot product to its own
         * screen, a plain one to the amount dialog (of its existing position, if it has one).
         */
        void addProduct(Product product, GS1 gs1Result, boolean actionViaScanner) {
            product.set_firm(docInfo.get_firm());
            product.set_gs1Result(gs1Result);
            String serialOrLot = gs1Result != null && gs1Result.isGS1() ? gs1Result.getSerialOrLot() : null;
            IFC.PRODUCT_TRACEABILITY_TYPE traceability = product.get_product_traceability_type();

            if (traceability != IFC.PRODUCT_TRACEABILITY_TYPE.NONE && serialOrLot == null && head.get_sourceWarehouseCode() != null) {
                // Issuing from stock: the serial or lot is picked among those on stock first.
                pendingProduct = product;
                Intent intent = new Intent(getActivity(), SaleAddNewLotOrSerial.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("HEAD", head);
                intent.putExtra("PRODUCT", product);
                startActivityForResult(intent, 5);
            } else if (traceability == IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL) {
                openSerialDetails(newPosition(product), serialOrLot);
            } else if (traceability == IFC.PRODUCT_TRACEABILITY_TYPE.LOT) {
                String gs1Amount = gs1Result != null && gs1Result.isGS1() ? gs1Result.getNetWeight() : null;
                openLotInput(findOrCreateLot(newPosition(product), serialOrLot), gs1Amount, actionViaScanner);
            } else {
                Position existing = null;
                for (Position position : positionList) {
                    if (position.get_product().get_code().equals(product.get_code())
                            && position.get_product().get_type() == product.get_type()) {
                        existing = position;
                        break;
                    }
                }
                if (existing != null) {
                    callChangePositionAmount(existing, false);
                } else {
                    callChangePositionAmount(newPosition(product), true);
                }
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
            if (position == null) {
                return;
            }
            IFC.PRODUCT_TRACEABILITY_TYPE traceability = position.get_product().get_product_traceability_type();
            if (traceability == IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL) {
                openSerialDetails(position, null);
            } else if (traceability == IFC.PRODUCT_TRACEABILITY_TYPE.LOT) {
                openLotInput(lotOfPosition(position), null, false);
            } else if (isDocumentChangesAllowed()) {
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
         * the checks of SaleDocPositionCommon run, and the position is inserted or updated. A
         * refused change is reloaded from the database.
         */
        void savePositionAmount(Position position, BigDecimal amount, boolean isNewPosition) {
            if (amount == null) {
                return;
            }
            position.set_amount1(amount);
            RecalculatedPrice recalculatedPrice = saleCommon.recalculatePrice(position, amount);
            CommonFunctions.updatePriceAndDiscountOnPosition(position, docInfo, recalculatedPrice.get_priceList(),
                    null, null, null, null, null, null, db);

            boolean saved = false;
            String error = null;
            if (saleCommon.permissionChecks(position)) {
                DbReturnObject result = isNewPosition
                        ? db.getSale().insertNewSalePositionOfTypeN(position, head, docInfo)
                        : db.getSale().updateSalePositionOfTypeN(position, head, getActivity());
                saved = result != null && result.is_success();
                error = result != null ? result.get_errorText() : null;
            }
            if (!saved && error != null) {
                Toast.makeText(getActivity(), getString(R.string.sale_doc_position_details_toast_confirm_error_message) + error, Toast.LENGTH_LONG).show();
            }
            refreshPositionList();
        }

        private void openSerialDetails(Position position, String serial) {
            Intent intent = new Intent(getActivity(), SaleDocObjectSerialDetails.class);
            intent.putExtra("POSITION", position);
            intent.putExtra("HEAD", head);
            intent.putExtra("DOCINFO", docInfo);
            if (serial != null) {
                intent.putExtra("SERIAL", serial);
            }
            intent.putExtra("EXPECTED_POSITION_AMOUNT", expectedAmount(position));
            startActivityForResult(intent, 3);
        }

        private void openLotInput(Lot lot, String gs1ParsedAmount, boolean actionViaScanner) {
            Intent intent = new Intent(getActivity(), SaleDocLotDetailsInput.class);
            intent.putExtra("HEAD", head);
            intent.putExtra("LOT", lot);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("EXPECTED_POSITION_AMOUNT", expectedAmount(lot.get_position()));
            if (gs1ParsedAmount != null) {
                intent.putExtra("GS1_PARSED_AMOUNT", gs1ParsedAmount);
            }
            intent.putExtra("ACTION_VIA_SCANNER", actionViaScanner);
            startActivityForResult(intent, 6);
        }

        /**
         * A position read from the database has 0 when no amount is expected; the serial and lot
         * screens take only a real expected amount (they close once it is reached).
         */
        private static BigDecimal expectedAmount(Position position) {
            BigDecimal expected = position.get_expectedAmount();
            return expected != null && expected.signum() > 0 ? expected : null;
        }

        /**
         * The lot of that name on the document's warehouse, with its position when it is on the
         * document already; otherwise a new lot (an empty name is typed on the lot screen).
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

        private Lot lotOfPosition(Position position) {
            ArrayList<Lot> lots = db.getSale().getAllSaleLOTsDetails(head, position.get_product(), docInfo);
            if (lots != null) {
                for (Lot lot : lots) {
                    if (lot.get_position() != null && lot.get_position().get_position() == position.get_position()) {
                        return lot;
                    }
                }
            }
            Lot lot = new Lot();
            lot.set_position(position);
            lot.set_isNew(false);
            lot.set_processed(position.get_amount1());
            lot.set_stock(BigDecimal.ZERO);
            lot.set_lot(position.get_stock() != null && position.get_stock().get_objectSerial() != null ? position.get_stock().get_objectSerial() : "");
            return lot;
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
            if (saleCommon.deletePositionPermissionChecks(position, false)) {
                if (!db.getSale().deleteSalePosition(position, head, docInfo)) {
                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_serial_number_input_serial_remove_fail), Toast.LENGTH_LONG).show();
                }
                refreshPositionList();
            }
        }

        // ---- onward

        /**
         * Firm 411 describes the waste (EsotronAddInfo) before the final edit; it needs a waste
         * and a package position.
         */
        void openFinalEdit() {
            if (db.getCompanyID(docInfo.get_firm()) == IFC.COMPANY.ESOTRON) {
                Position positionWaste = null;
                Position positionPackage = null;
                for (Position position : positionList) {
                    if (position.get_product().get_product_bookkeeping_type() == IFC.BOOKKEEPING_TYPE.PACKAGE) {
                        if (positionPackage == null) positionPackage = position;
                    } else if (positionWaste == null) {
                        positionWaste = position;
                    }
                }
                if (positionWaste == null || positionPackage == null) {
                    Toast.makeText(getActivity(), getString(R.string.sale_doc_position_list_waste_and_package_needed), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), EsotronAddInfo.class);
                intent.putExtra("POSITION_WASTE", positionWaste);
                intent.putExtra("POSITION_PACKAGE", positionPackage);
                intent.putExtra("HEAD", head);
                intent.putExtra("DOCINFO", docInfo);
                startActivityForResult(intent, 7);
            } else {
                Intent intent = new Intent(getActivity(), SaleFinalEditActivity.class);
                intent.putExtra("HEAD", head);
                intent.putExtra("DOCINFO", docInfo);
                startActivityForResult(intent, 4);
            }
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
                        if (pendingProduct.get_product_traceability_type() == IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL) {
                            openSerialDetails(newPosition(pendingProduct), serial.get_serial());
                        } else {
                            openLotInput(findOrCreateLot(newPosition(pendingProduct), serial.get_serial()), null, false);
                        }
                    }
                }
                pendingProduct = null;
            } else if (requestCode == 4 || requestCode == 7) {
                // The final edit (or the waste data before it) gives the head back.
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
