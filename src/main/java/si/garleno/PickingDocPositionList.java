package si.garleno;

import android.app.Activity;
import android.content.Context;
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.GS1;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Stock;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.MultiInput;

/**
 * Positions of a picking document. PickingDocAddInfo opens it with DOCINFO, HEAD and
 * LINKED_DOCUMENT, the picking orders the document is made for (request code 52); back returns
 * DOCINFO and HEAD. Every line of the orders is shown with its ordered amount and what is picked
 * of it so far. A plain product's picked amount is typed in a number dialog, a lot or serial
 * product's in PickingDocLotDetailsInput; the picked rows are positions of the document linked to
 * the order line (PositionLink, EHIdd). Products that are not on an order come from SaleAddNew or
 * a scan. Forward opens PickingFinalEditActivity.
 */
public class PickingDocPositionList extends DocPositionListActivity {

    public PickingDocPositionList() {
        super(R.layout.activity_picking_doc_position_list, R.menu.picking_doc_position_list, "PICKING_DOC_POSITION");
    }

    @Override
    protected PositionFragment newPositionFragment() {
        return new PlaceholderFragment();
    }

    /**
     * One row per line: number, code, name, picked amount with unit and the ordered amount.
     */
    private static class PositionArrayAdapter extends ArrayAdapter<Position> {
        private final LayoutInflater inflater;

        PositionArrayAdapter(Context context, List<Position> positions) {
            super(context, R.layout.lv_picking_doc_position_list, R.id.lv_picking_doc_position_list_tv_code, positions);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View rowView = convertView;
            PositionViewHolder holder;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.lv_picking_doc_position_list, parent, false);
                holder = new PositionViewHolder();
                holder.tvPosition = rowView.findViewById(R.id.lv_picking_doc_position_list_tv_position);
                holder.tvCode = rowView.findViewById(R.id.lv_picking_doc_position_list_tv_code);
                holder.tvNameFull = rowView.findViewById(R.id.lv_picking_doc_position_list_tv_name_full);
                holder.tvAmount = rowView.findViewById(R.id.lv_picking_doc_position_list_tv_amount);
                holder.tvExpected = rowView.findViewById(R.id.lv_picking_doc_position_list_tv_expected);
                rowView.setTag(holder);
            } else {
                holder = (PositionViewHolder) rowView.getTag();
            }

            Position position = getItem(index);
            Product product = position.get_product();
            holder.tvPosition.setText(String.valueOf(position.get_position()));
            holder.tvCode.setText(product != null ? product.get_code() : "");
            holder.tvNameFull.setText(product != null ? product.get_name_full() : "");
            String unit = product != null && product.get_unitTitle() != null ? " " + product.get_unitTitle() : "";
            holder.tvAmount.setText((position.get_amount1() != null ? position.get_amount1().stripTrailingZeros().toPlainString() : "0") + unit);
            boolean ordered = position.get_expectedAmount() != null && position.get_expectedAmount().compareTo(BigDecimal.ZERO) > 0;
            holder.tvExpected.setText(ordered ? MessageFormat.format(getContext().getString(R.string.picking_doc_position_list_expected_amount),
                    position.get_expectedAmount().stripTrailingZeros().toPlainString()) : "");
            holder.tvExpected.setVisibility(ordered ? View.VISIBLE : View.GONE);
            return rowView;
        }
    }

    private static class PositionViewHolder {
        TextView tvPosition;
        TextView tvCode;
        TextView tvNameFull;
        TextView tvAmount;
        TextView tvExpected;
    }

    public static class PlaceholderFragment extends PositionFragment {
        /** The picking orders of the document; null for a document without an order. */
        private List<Head> pickingHeads;
        private PickingDocPositionCommon pickingCommon;
        private List<Position> positionList;
        private ArrayAdapter<Position> listAdapter;
        private MultiInput multiInput;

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
        @SuppressWarnings("unchecked")
        void readExtras(Bundle extras) {
            super.readExtras(extras);
            pickingHeads = (List<Head>) extras.getSerializable("LINKED_DOCUMENT");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_picking_doc_position_list, container, false);
            db = new DbComm(getActivity());

            etCode = v.findViewById(R.id.picking_doc_position_list_et_code);
            lvPositions = v.findViewById(R.id.picking_doc_position_list_lv_positions);
            tvEmptyListMessage = v.findViewById(R.id.picking_doc_position_list_tv_empty_list_message);
            tvItemCount = v.findViewById(R.id.picking_doc_position_list_tv_number_of_positions);
            tvSumPrice = v.findViewById(R.id.picking_doc_position_list_tv_price_sum_value);
            tvSumCurrency = v.findViewById(R.id.picking_doc_position_list_tv_price_sum_currency);
            llCustomerDiscounts = v.findViewById(R.id.picking_doc_position_list_ll_customer_discounts);
            tvDiscount1 = v.findViewById(R.id.picking_doc_position_list_tv_discount);
            tvDiscount2 = v.findViewById(R.id.picking_doc_position_list_tv_discount_2);
            tvDiscount3 = v.findViewById(R.id.picking_doc_position_list_tv_discount_3);
            tvDiscount4 = v.findViewById(R.id.picking_doc_position_list_tv_discount_4);
            tvDiscount5 = v.findViewById(R.id.picking_doc_position_list_tv_discount_5);
            Button btnForward = v.findViewById(R.id.add_info_position_details_btn_forward);
            Button btnBack = v.findViewById(R.id.add_info_position_details_btn_back);

            btnForward.setOnClickListener(view -> openFinalEdit());
            btnBack.setOnClickListener(view -> requireActivity().onBackPressed());

            readCodeOnEnter();

            lvPositions.setOnItemClickListener((parent, view, index, id) -> {
                if (isDocumentChangesAllowed()) {
                    editLine(listAdapter.getItem(index), null, false);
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
            pickingCommon = new PickingDocPositionCommon(getActivity(), head, docInfo);
            String currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
            if (currencySymbol != null && !currencySymbol.isEmpty()) {
                tvSumCurrency.setText(currencySymbol);
            }
            refreshPositionList();
        }

        // ---- list

        /**
         * The document's picked rows merged with the order lines (DbCommPicking): a picked row
         * carries the number of its order line, an order line with nothing picked yet comes with
         * amount 0 and status 1.
         */
        public void refreshPositionList() {
            positionList = db.getPicking().getPickingDocPositions(head, pickingHeads);
            if (positionList == null) {
                positionList = new ArrayList<>();
            }
            refreshPriceValues();
            listAdapter = new PositionArrayAdapter(getActivity(), positionList);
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

        /** The picking order a line belongs to (linked by its EHIdd); the first order when none matches. */
        private Head pickingHeadOf(Position line) {
            String linkedHead = db.getLinkedHeadFromEhidd(line.get_eHIdd());
            for (Head pickingHead : pickingHeads) {
                if (linkedHead.equals(pickingHead.get_head())) {
                    return pickingHead;
                }
            }
            return pickingHeads.get(0);
        }

        /** A line of an order: picked against it already, or not yet (status 1). */
        private boolean isOrderLine(Position line) {
            return line.get_positionLink() != null || Integer.valueOf(1).equals(line.get_status());
        }

        /**
         * The document's own rows of a line: those linked to the order line, or for a line
         * without an order the row itself.
         */
        private List<Position> ownRows(Position line) {
            List<Position> rows = new ArrayList<>();
            List<Position> stored = db.getPicking().getPickingDocPositions(head);
            if (stored != null) {
                for (Position row : stored) {
                    if (isOrderLine(line)
                            ? row.get_positionLink() != null && row.get_positionLink() == line.get_position() && CommonFunctions.equalIntegers(row.get_eHIdd(), line.get_eHIdd())
                            : row.get_positionLink() == null && row.get_position() == line.get_position()) {
                        rows.add(row);
                    }
                }
            }
            return rows;
        }

        /**
         * A new row of the document for a line, linked to its order line and with the order's
         * amount, price and discounts.
         */
        private Position newPosition(Position line) {
            Position position = new Position();
            position.set_head(head.get_head());
            position.set_docType(head.get_docType());
            position.set_firm(head.get_firm());
            position.set_product(line.get_product());
            position.set_delNote(db.getDelnote(head).get_delNote());
            position.set_stock(new Stock());
            if (isOrderLine(line)) {
                position.set_positionLink(line.get_position());
                position.set_eHIdd(line.get_eHIdd());
            }
            position.set_expectedAmount(line.get_expectedAmount());
            position.set_price1(line.get_price1());
            position.set_price2(line.get_price2());
            position.set_discount(line.get_discount());
            position.set_discount2(line.get_discount2());
            position.set_discount3(line.get_discount3());
            position.set_discount4(line.get_discount4());
            position.set_discount5(line.get_discount5());
            position.set_amount1(BigDecimal.ZERO);
            position.set_prevAmount1(BigDecimal.ZERO);
            return position;
        }

        /**
         * The dialog of the five head discounts. Its OK button is set when the dialog shows
         * (PickingDocPositionListOnShowListener), so a refused
         * value keeps it open.
         */
        private void callInputHeadDiscounts() {
            HeadDiscounts.showDialog(this, db, docInfo, head, (dialog, inputs) -> new PickingDocPositionListOnShowListener(
                    this, dialog, inputs[0], inputs[1], inputs[2], inputs[3], inputs[4]));
        }

        /**
         * Called by PickingDocPositionListOnShowListener when the
         * head discount dialog shows.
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

        // ---- picking

        void selectProduct() {
            Intent intent = new Intent(getActivity(), SaleAddNew.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("HEAD", head);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_PRODUCT);
        }

        /**
         * A scanned code is looked up as a barcode; a GS1 code gives its GTIN, and its lot and
         * weight go on to the lot screen.
         */
        public void barcodeScannerFired(String contents) {
            if (!isDocumentChangesAllowed() || contents == null || contents.isEmpty()) {
                return;
            }
            etCode.setText("");
            ScannedProduct.lookUp(this, db, docInfo, contents, (product, gs1Result) -> addProduct(product, gs1Result, true));
        }

        /**
         * The product is picked on its line; a product without a line gets a new one.
         */
        void addProduct(Product product, GS1 gs1Result, boolean actionViaScanner) {
            product.set_firm(docInfo.get_firm());
            product.set_gs1Result(gs1Result);
            Position line = null;
            for (Position position : positionList) {
                if (position.get_product().get_code().equals(product.get_code())
                        && position.get_product().get_type() == product.get_type()) {
                    line = position;
                    break;
                }
            }
            if (line == null) {
                line = new Position();
                line.set_head(head.get_head());
                line.set_docType(head.get_docType());
                line.set_firm(head.get_firm());
                line.set_product(product);
            }
            editLine(line, gs1Result, actionViaScanner);
        }

        void editLine(Position line, GS1 gs1Result, boolean actionViaScanner) {
            if (line == null) {
                return;
            }
            if (line.get_product().get_product_traceability_type() == IFC.PRODUCT_TRACEABILITY_TYPE.NONE) {
                callChangePositionAmount(line);
            } else {
                boolean gs1 = gs1Result != null && gs1Result.isGS1();
                openLotInput(line, gs1 ? gs1Result.getSerialOrLot() : null, gs1 ? gs1Result.getNetWeight() : null, actionViaScanner);
            }
        }

        /**
         * The picked amount of a plain line is typed in a number dialog; OK stores it.
         */
        private void callChangePositionAmount(Position line) {
            if (multiInput != null && multiInput.isShowing()) {
                return;
            }
            multiInput = new MultiInput(getActivity(), line.get_amount1(), value -> savePositionAmount(line, value));
            multiInput.setTitle(line.get_product().get_name_full());
            multiInput.show();
        }

        /**
         * The line's row of the document gets the new picked amount, or a new row is added for
         * it. The price is taken from the price list for the amount (an ordered line keeps the
         * order's price) and the checks of PickingDocPositionCommon run first.
         */
        void savePositionAmount(Position line, BigDecimal amount) {
            if (amount == null) {
                return;
            }
            List<Position> rows = ownRows(line);
            boolean isNewPosition = rows.isEmpty();
            Position position = isNewPosition ? newPosition(line) : rows.get(0);
            position.set_prevAmount1(isNewPosition ? BigDecimal.ZERO : position.get_amount1());
            position.set_amount1(amount);
            position.set_expectedAmount(line.get_expectedAmount());
            PickingDocPositionCommon.RecalculatedPrice recalculatedPrice = pickingCommon.recalculatePrice(position, amount);
            CommonFunctions.updatePriceAndDiscountOnPosition(position, docInfo, recalculatedPrice.get_priceList(),
                    recalculatedPrice.get_price(), recalculatedPrice.get_discount1(), recalculatedPrice.get_discount2(),
                    recalculatedPrice.get_discount3(), recalculatedPrice.get_discount4(), recalculatedPrice.get_discount5(), db);

            if (pickingCommon.permissionChecks(position)) {
                DbReturnObject result = isNewPosition
                        ? db.getSale().insertNewSalePositionOfTypeN(position, head, docInfo)
                        : db.getSale().updateSalePositionOfTypeN(position, head, getActivity());
                if (result == null || !result.is_success()) {
                    Toast.makeText(getActivity(), getString(R.string.picking_doc_position_list_save_error)
                            + (result != null && result.get_errorText() != null ? result.get_errorText() : ""), Toast.LENGTH_LONG).show();
                }
            }
            refreshPositionList();
        }

        /**
         * PickingDocLotDetailsInput adds the picked lot (or serial) of the line as a new row of
         * the document, linked like the plain rows; the order line's lots come from its order
         * head (PICKING_HEAD).
         */
        private void openLotInput(Position line, String lotName, String gs1ParsedAmount, boolean actionViaScanner) {
            Lot lot = new Lot();
            lot.set_position(newPosition(line));
            lot.set_isNew(true);
            lot.set_processed(BigDecimal.ZERO);
            lot.set_stock(BigDecimal.ZERO);
            lot.set_lot(lotName != null ? lotName : "");

            Intent intent = new Intent(getActivity(), PickingDocLotDetailsInput.class);
            intent.putExtra("HEAD", head);
            intent.putExtra("PICKING_HEAD", pickingHeads != null && !pickingHeads.isEmpty() && isOrderLine(line) ? pickingHeadOf(line) : null);
            intent.putExtra("LOT", lot);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("EXPECTED_POSITION_AMOUNT", line.get_expectedAmount());
            if (gs1ParsedAmount != null) {
                intent.putExtra("GS1_PARSED_AMOUNT", gs1ParsedAmount);
            }
            intent.putExtra("ACTION_VIA_SCANNER", actionViaScanner);
            intent.putExtra("PRICE_LIST_TRANSFER", pickingCommon.recalculatePrice(lot.get_position(), BigDecimal.ONE).get_priceList());
            startActivityForResult(intent, 6);
        }

        // ---- deleting what is picked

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
                    confirmDeleteLine(listAdapter.getItem(info.position));
                    return true;
                }
            }
            return super.onContextItemSelected(item);
        }

        private void confirmDeleteLine(Position line) {
            List<Position> rows = ownRows(line);
            if (rows.isEmpty()) {
                return;
            }
            confirmDelete(line, () -> deleteRows(rows));
        }

        /**
         * Removes the picked rows of a line; the order line stays, with nothing picked.
         */
        void deleteRows(List<Position> rows) {
            for (Position row : rows) {
                if (!pickingCommon.deletePositionPermissionChecks(row, false)) {
                    break;
                }
                if (!db.getSale().deleteSalePosition(row, head, docInfo)) {
                    Toast.makeText(getActivity(), getString(R.string.picking_doc_position_list_delete_error), Toast.LENGTH_LONG).show();
                    break;
                }
            }
            refreshPositionList();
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
            } else if (requestCode == 4) {
                // The final edit gives the head back.
                if (extras != null && extras.getSerializable("HEAD") != null) {
                    head = (Head) extras.getSerializable("HEAD");
                }
                head.set_status(db.getHeadStatus(head, null));
                refreshPositionList();
                if (!isDocumentChangesAllowed()) {
                    disableDocumentChanges();
                }
            } else if (requestCode == 6) {
                // The lot screen writes its rows itself.
                refreshPositionList();
            }
        }
    }
}
