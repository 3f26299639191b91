package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import si.garleno.barcodeparsers.GS1Parser;
import si.garleno.database.DbComm;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.Document;
import si.garleno.domain.GS1;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Stock;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.pricelist.RecalculatedPrice;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.MultiInput;

/**
 * Positions of a replacement document (goods exchanged with a customer between the head's two
 * warehouses). ReplacementDocAddInfo opens it with DOCINFO and HEAD (request 10) and reads the
 * head's status when it returns. A product comes from SaleAddNew or a scan; a plain product's
 * amount is typed in a number dialog, a serial or lot product goes to the sale serial and lot
 * screens. Forward opens ServiceFinalEditActivity with the whole document, which leads back to
 * ReplacementDocList.
 */
public class ReplacementDocPositionList extends DocPositionListActivity {

    public ReplacementDocPositionList() {
        super(R.layout.activity_replacement_doc_position_list, R.menu.replacement_doc_position_list, "REPLACEMENT_DOC_POSITION_LIST");
    }

    @Override
    protected PositionFragment newPositionFragment() {
        return new PlaceholderFragment();
    }

    /**
     * One row per position: number, code, name, amount with unit and its value.
     */
    private static class PositionArrayAdapter extends ArrayAdapter<Position> {
        private final LayoutInflater inflater;

        PositionArrayAdapter(Context context, List<Position> positions) {
            super(context, R.layout.lv_replacement_doc_position_list, R.id.lv_replacement_doc_position_list_tv_code, positions);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : inflater.inflate(R.layout.lv_replacement_doc_position_list, parent, false);
            Position position = getItem(index);
            Product product = position.get_product();
            String unit = product.get_unitTitle() != null ? " " + product.get_unitTitle() : "";

            ((TextView) row.findViewById(R.id.lv_replacement_doc_position_list_tv_position)).setText(String.valueOf(position.get_position()));
            ((TextView) row.findViewById(R.id.lv_replacement_doc_position_list_tv_code)).setText(product.get_code());
            ((TextView) row.findViewById(R.id.lv_replacement_doc_position_list_tv_name_full)).setText(product.get_name_full());
            ((TextView) row.findViewById(R.id.lv_replacement_doc_position_list_tv_amount)).setText(
                    (position.get_amount1() != null ? position.get_amount1().stripTrailingZeros().toPlainString() : "0") + unit);
            ((TextView) row.findViewById(R.id.lv_replacement_doc_position_list_tv_price)).setText(
                    position.get_price1() != null ? CommonFunctions.getFormatedValue(position.get_price1()) : "");
            return row;
        }
    }

    public static class PlaceholderFragment extends PositionFragment {
        private SaleDocPositionCommon saleCommon;
        private List<Position> positionList = new ArrayList<>();
        private ArrayAdapter<Position> listAdapter;
        private MultiInput multiInput;

        private TextView tvEmptyListMessage;
        private TextView tvItemCount;
        private TextView tvSumPrice;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_replacement_doc_position_list, container, false);
            db = new DbComm(getActivity());

            etCode = v.findViewById(R.id.replacement_doc_position_list_et_code);
            lvPositions = v.findViewById(R.id.replacement_doc_position_list_lv_positions);
            tvEmptyListMessage = v.findViewById(R.id.replacement_doc_position_list_tv_empty_list_message);
            tvItemCount = v.findViewById(R.id.replacement_doc_position_list_tv_number_of_positions);
            tvSumPrice = v.findViewById(R.id.replacement_doc_position_list_tv_price_sum_value);

            v.findViewById(R.id.add_info_position_details_btn_forward).setOnClickListener(view -> openFinalEdit());
            v.findViewById(R.id.add_info_position_details_btn_back).setOnClickListener(view -> requireActivity().onBackPressed());

            readCodeOnEnter();

            lvPositions.setOnItemClickListener((parent, view, index, id) -> {
                if (isDocumentChangesAllowed()) {
                    editPosition(listAdapter.getItem(index), null);
                }
            });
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
            positionList = db.getSale().getSaleDocPositions(head);
            if (positionList == null) {
                positionList = new ArrayList<>();
            }
            new PriceCalculation().getPositionPrices(positionList, head, db.getERPId(docInfo.get_firm()), getActivity());
            if (head.getPriceSumValues() != null && head.getPriceSumValues().get_sumTaxBase() != null) {
                tvSumPrice.setText(CommonFunctions.getFormatedValue(head.getPriceSumValues().get_sumTaxBase()));
            }
            listAdapter = new PositionArrayAdapter(getActivity(), positionList);
            lvPositions.setAdapter(listAdapter);
            tvItemCount.setText(String.valueOf(positionList.size()));
            tvEmptyListMessage.setVisibility(positionList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        // ---- adding and changing

        void selectProduct() {
            Intent intent = new Intent(getActivity(), SaleAddNew.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("HEAD", head);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.REPLACEMENT_DOC_POSITION_ADD);
        }

        public void barcodeScannerFired(String contents) {
            if (!isDocumentChangesAllowed() || contents == null || contents.isEmpty()) {
                return;
            }
            GS1 gs1Result = new GS1Parser().parse(contents);
            String code = gs1Result != null && gs1Result.isGS1() && gs1Result.getGtin() != null ? gs1Result.getGtin() : contents;
            etCode.setText("");

            List<Product> foundProducts = db.getProductFromBarcode(code, docInfo);
            if (foundProducts == null || foundProducts.isEmpty()) {
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                new AlertDialog.Builder(requireActivity())
                        .setTitle(getString(R.string.order_doc_position_list_item_doesnt_exist_title))
                        .setMessage(MessageFormat.format(getString(R.string.order_doc_position_list_item_doesnt_exist_message), code))
                        .setPositiveButton(getString(R.string.ok), null)
                        .show();
            } else if (foundProducts.size() == 1) {
                addProduct(foundProducts.get(0), gs1Result);
            } else {
                String[] titles = new String[foundProducts.size()];
                for (int i = 0; i < foundProducts.size(); i++) {
                    titles[i] = foundProducts.get(i).get_code() + " " + foundProducts.get(i).get_name_full();
                }
                new AlertDialog.Builder(requireActivity())
                        .setTitle(R.string.alert_box_select_product_title)
                        .setItems(titles, (dialog, which) -> addProduct(foundProducts.get(which), gs1Result))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        }

        /**
         * A plain product already on the document changes that position's amount; otherwise a
         * new position is made.
         */
        void addProduct(Product product, GS1 gs1Result) {
            product.set_firm(docInfo.get_firm());
            product.set_gs1Result(gs1Result);
            Position existing = null;
            if (product.get_product_traceability_type() == IFC.PRODUCT_TRACEABILITY_TYPE.NONE) {
                for (Position position : positionList) {
                    if (position.get_product().get_code().equals(product.get_code()) && position.get_product().get_type() == product.get_type()) {
                        existing = position;
                        break;
                    }
                }
            }
            editPosition(existing != null ? existing : newPosition(product), gs1Result);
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
         * A serial goes to SaleDocObjectSerialDetails, a lot to SaleDocLotDetailsInput (both
         * write their positions), a plain amount to the number dialog.
         */
        void editPosition(Position position, GS1 gs1Result) {
            String serialOrLot = gs1Result != null && gs1Result.isGS1() ? gs1Result.getSerialOrLot() : null;
            IFC.PRODUCT_TRACEABILITY_TYPE traceability = position.get_product().get_product_traceability_type();
            if (traceability == IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL) {
                Intent intent = new Intent(getActivity(), SaleDocObjectSerialDetails.class);
                intent.putExtra("POSITION", position);
                intent.putExtra("HEAD", head);
                intent.putExtra("DOCINFO", docInfo);
                if (serialOrLot != null) {
                    intent.putExtra("SERIAL", serialOrLot);
                }
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.SALE_DOC_OBJECT_SERIAL_DETAILS);
            } else if (traceability == IFC.PRODUCT_TRACEABILITY_TYPE.LOT) {
                Lot lot = new Lot();
                lot.set_position(position);
                lot.set_isNew(position.get_position() == 0);
                lot.set_processed(position.get_amount1());
                lot.set_stock(BigDecimal.ZERO);
                lot.set_lot(serialOrLot != null ? serialOrLot
                        : position.get_stock() != null && position.get_stock().get_objectSerial() != null ? position.get_stock().get_objectSerial() : "");
                Intent intent = new Intent(getActivity(), SaleDocLotDetailsInput.class);
                intent.putExtra("HEAD", head);
                intent.putExtra("LOT", lot);
                intent.putExtra("DOCINFO", docInfo);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.SALE_DOC_LOT_DETAILS_INPUT);
            } else if (multiInput == null || !multiInput.isShowing()) {
                boolean isNewPosition = position.get_position() == 0;
                // The decimal form, as picking's: the titled one cut 1.5 kg to 1.
                multiInput = new MultiInput(getActivity(), isNewPosition ? null : position.get_amount1(),
                        value -> savePositionAmount(position, value, isNewPosition));
                multiInput.setTitle(position.get_product().get_name_full());
                multiInput.show();
            }
        }

        /**
         * The price comes from the price list for the amount (unless set by hand), the checks of
         * SaleDocPositionCommon run, and the position is inserted or updated.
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
                if (result == null || !result.is_success()) {
                    Toast.makeText(getActivity(), getString(R.string.service_doc_position_list_save_error)
                            + (result != null && result.get_errorText() != null ? result.get_errorText() : ""), Toast.LENGTH_LONG).show();
                }
            }
            refreshPositionList();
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
            if (saleCommon.deletePositionPermissionChecks(position, false) && !db.getSale().deleteSalePosition(position, head, docInfo)) {
                Toast.makeText(getActivity(), getString(R.string.service_doc_position_list_delete_error), Toast.LENGTH_LONG).show();
            }
            refreshPositionList();
        }

        // ---- onward

        void openFinalEdit() {
            Intent intent = new Intent(getActivity(), ServiceFinalEditActivity.class);
            intent.putExtra("DOCUMENT", db.getServiceAllDocumentInfo(docInfo, head));
            intent.putExtra("DOCINFO", docInfo);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.SERVICE_FINAL_EDIT);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            Bundle extras = intent != null ? intent.getExtras() : null;

            if (requestCode == IFC.ACTIVITY_RESULT.REPLACEMENT_DOC_POSITION_ADD) {
                Product product = resultCode == Activity.RESULT_OK && extras != null ? (Product) extras.getSerializable("PRODUCT") : null;
                if (product != null) {
                    addProduct(product, null);
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.SERVICE_FINAL_EDIT) {
                // The final edit gives the document back, with the head's new status.
                Document document = extras != null ? (Document) extras.getSerializable("DOCUMENT") : null;
                if (document != null && document.get_head() != null) {
                    head = document.get_head();
                }
                head.set_status(db.getHeadStatus(head));
                refreshPositionList();
                if (!isDocumentChangesAllowed()) {
                    disableDocumentChanges();
                }
            } else {
                // The serial and lot screens write their positions themselves.
                refreshPositionList();
            }
        }
    }
}
