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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import si.garleno.asynctask.AsyncLoadServicePositions;
import si.garleno.barcodeparsers.GS1Parser;
import si.garleno.database.DbComm;
import si.garleno.database.DbCommService;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.Document;
import si.garleno.domain.GS1;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Stock;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.MultiInput;

/**
 * Positions of a service document. ServiceDocAddInfo opens it with DOCINFO, HEAD and
 * LINKED_DOCUMENT, the service orders the document is made for (request 58); back returns HEAD.
 * The positions are shown by service group (tasks, device components, material, work): the
 * order's lines of the group with what is done of each, and the document's own lines of it
 * (AsyncLoadServicePositions). A plain product's amount is typed in a number dialog, a lot or
 * serial product's in ServiceDocObjectLotDetails; products that are not on the order come from
 * ServiceAddNew or a scan. A device component gets its counter after the service. Forward opens
 * ServiceFinalEditActivity with the whole document.
 */
public class ServiceDocPositionList extends DocPositionListActivity {

    public ServiceDocPositionList() {
        super(R.layout.activity_service_doc_position_list, R.menu.service_doc_position_list, "SERVICE_DOC_POSITION_LIST");
    }

    @Override
    protected PositionFragment newPositionFragment() {
        return new PlaceholderFragment();
    }

    /**
     * One row per line: number, code, name, amount with unit, the ordered amount and, for a device
     * component, its counters.
     */
    private static class PositionArrayAdapter extends ArrayAdapter<Position> {
        private final LayoutInflater inflater;

        PositionArrayAdapter(Context context, List<Position> positions) {
            super(context, R.layout.lv_service_doc_position_list, R.id.lv_service_doc_position_list_tv_code, positions);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : inflater.inflate(R.layout.lv_service_doc_position_list, parent, false);
            Position position = getItem(index);
            Product product = position.get_product();

            ((TextView) row.findViewById(R.id.lv_service_doc_position_list_tv_position)).setText(String.valueOf(position.get_position()));
            ((TextView) row.findViewById(R.id.lv_service_doc_position_list_tv_code)).setText(product != null ? product.get_code() : "");
            String name = position.get_serviceNameFull() != null ? position.get_serviceNameFull() : (product != null ? product.get_name_full() : "");
            ((TextView) row.findViewById(R.id.lv_service_doc_position_list_tv_name_full)).setText(name);
            String unit = product != null && product.get_unitTitle() != null ? " " + product.get_unitTitle() : "";
            ((TextView) row.findViewById(R.id.lv_service_doc_position_list_tv_amount)).setText(
                    (position.get_amount1() != null ? position.get_amount1().stripTrailingZeros().toPlainString() : "0") + unit);

            TextView tvExpected = row.findViewById(R.id.lv_service_doc_position_list_tv_expected);
            boolean ordered = position.get_expectedAmount() != null && position.get_expectedAmount().compareTo(BigDecimal.ZERO) > 0;
            tvExpected.setText(ordered ? MessageFormat.format(getContext().getString(R.string.service_doc_position_list_expected_amount),
                    position.get_expectedAmount().stripTrailingZeros().toPlainString()) : "");
            tvExpected.setVisibility(ordered ? View.VISIBLE : View.GONE);

            TextView tvCounter = row.findViewById(R.id.lv_service_doc_position_list_tv_counter);
            boolean component = Integer.valueOf(IFC.SERVICE_GROUP.DEVICE_COMPONENT).equals(position.get_serviceGroupId());
            tvCounter.setText(component ? MessageFormat.format(getContext().getString(R.string.service_doc_position_list_counter),
                    String.valueOf(position.get_serviceCounterBefore() != null ? position.get_serviceCounterBefore() : 0), String.valueOf(position.get_serviceCounterAfter())) : "");
            tvCounter.setVisibility(component ? View.VISIBLE : View.GONE);
            return row;
        }
    }

    public static class PlaceholderFragment extends PositionFragment {
        /** The service orders of the document; null for a document without an order. */
        private List<Head> serviceOrders;
        private ServiceDocPositionCommon serviceCommon;
        private int serviceGroup = IFC.SERVICE_GROUP.TASK_TYPE;
        private List<Position> positionList = new ArrayList<>();
        private ArrayAdapter<Position> listAdapter;
        private MultiInput multiInput;

        private TextView tvEmptyListMessage;
        private TextView tvItemCount;

        @Override
        @SuppressWarnings("unchecked")
        void readExtras(Bundle extras) {
            super.readExtras(extras);
            serviceOrders = (List<Head>) extras.getSerializable("LINKED_DOCUMENT");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_service_doc_position_list, container, false);
            db = new DbComm(getActivity());

            RadioGroup rgServiceGroup = v.findViewById(R.id.service_doc_position_list_rg_service_group);
            etCode = v.findViewById(R.id.service_doc_position_list_et_code);
            lvPositions = v.findViewById(R.id.service_doc_position_list_lv_positions);
            tvEmptyListMessage = v.findViewById(R.id.service_doc_position_list_tv_empty_list_message);
            tvItemCount = v.findViewById(R.id.service_doc_position_list_tv_number_of_positions);

            v.findViewById(R.id.add_info_position_details_btn_forward).setOnClickListener(view -> openFinalEdit());
            v.findViewById(R.id.add_info_position_details_btn_back).setOnClickListener(view -> requireActivity().onBackPressed());

            rgServiceGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.service_doc_position_list_rb_device_component) {
                    serviceGroup = IFC.SERVICE_GROUP.DEVICE_COMPONENT;
                } else if (checkedId == R.id.service_doc_position_list_rb_material) {
                    serviceGroup = IFC.SERVICE_GROUP.MATERIAL;
                } else if (checkedId == R.id.service_doc_position_list_rb_service) {
                    serviceGroup = IFC.SERVICE_GROUP.SERVICE;
                } else {
                    serviceGroup = IFC.SERVICE_GROUP.TASK_TYPE;
                }
                refreshPositionList();
            });

            readCodeOnEnter();

            lvPositions.setOnItemClickListener((parent, view, index, id) -> {
                if (isDocumentChangesAllowed()) {
                    editLine(listAdapter.getItem(index), null);
                }
            });
            registerForContextMenu(lvPositions);
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            serviceCommon = new ServiceDocPositionCommon(getActivity(), head, docInfo);
            refreshPositionList();
        }

        // ---- list

        /**
         * Loads the lines of the chosen service group in the background: the document's rows
         * merged with the order's lines (an order line with nothing done yet has amount 0).
         */
        public void refreshPositionList() {
            final int group = serviceGroup;
            new AsyncLoadServicePositions(getActivity(), (positions, heads) -> {
                if (!isAdded() || group != serviceGroup) {
                    return;
                }
                if (heads != null) {
                    serviceOrders = heads;
                }
                positionList = positions != null ? positions : new ArrayList<>();
                listAdapter = new PositionArrayAdapter(getActivity(), positionList);
                lvPositions.setAdapter(listAdapter);
                tvItemCount.setText(String.valueOf(positionList.size()));
                tvEmptyListMessage.setVisibility(positionList.isEmpty() ? View.VISIBLE : View.GONE);
            }, docInfo, head, group).execute();
        }

        /** A line of an order: done against it already, or one of the order's own lines. */
        private boolean isOrderLine(Position line) {
            if (line.get_positionLink() != null) {
                return true;
            }
            if (serviceOrders == null) {
                return false;
            }
            for (Position orderLine : db.getPicking().getPickingDocPositions(serviceOrders)) {
                if (orderLine.get_position() == line.get_position() && CommonFunctions.equalIntegers(orderLine.get_eHIdd(), line.get_eHIdd())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The document's own rows of a line: those linked to the order line, or for a line
         * without an order the row itself.
         */
        private List<Position> ownRows(Position line) {
            boolean orderLine = isOrderLine(line);
            List<Position> rows = new ArrayList<>();
            for (Position row : db.getPicking().getPickingDocPositions(head)) {
                if (orderLine
                        ? row.get_positionLink() != null && row.get_positionLink() == (line.get_positionLink() != null ? line.get_positionLink() : line.get_position()) && CommonFunctions.equalIntegers(row.get_eHIdd(), line.get_eHIdd())
                        : row.get_positionLink() == null && row.get_position() == line.get_position()) {
                    rows.add(row);
                }
            }
            return rows;
        }

        /**
         * A new row of the document for a line, in the chosen service group, linked to its order
         * line and with the order's amount, price, discounts and counter.
         */
        private Position newPosition(Position line) {
            Position position = new Position();
            position.set_head(head.get_head());
            position.set_docType(head.get_docType());
            position.set_firm(head.get_firm());
            position.set_product(line.get_product());
            position.set_delNote(db.getDelnote(head).get_delNote());
            position.set_stock(new Stock());
            position.set_serviceGroupId(serviceGroup);
            if (isOrderLine(line)) {
                position.set_positionLink(line.get_positionLink() != null ? line.get_positionLink() : line.get_position());
                position.set_eHIdd(line.get_eHIdd());
                position.set_servicePosition(line.get_servicePosition());
                position.set_serviceCounterBefore(line.get_serviceCounterBefore());
                position.set_serviceSerialNumber(line.get_serviceSerialNumber());
                position.set_serviceWarranty(line.is_serviceWarranty());
                position.set_price1(line.get_price1());
                position.set_price2(line.get_price2());
                position.set_discount(line.get_discount());
                position.set_discount2(line.get_discount2());
                position.set_discount3(line.get_discount3());
                position.set_discount4(line.get_discount4());
                position.set_discount5(line.get_discount5());
            }
            position.set_expectedAmount(line.get_expectedAmount());
            position.set_amount1(BigDecimal.ZERO);
            position.set_prevAmount1(BigDecimal.ZERO);
            return position;
        }

        // ---- adding and changing

        void selectProduct() {
            Intent intent = new Intent(getActivity(), ServiceAddNew.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("HEAD", head);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_PRODUCT);
        }

        /**
         * A scanned code is looked up as a barcode; a GS1 code gives its GTIN, and its lot goes on
         * to the lot screen.
         */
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
         * The product is entered on its line of the chosen group; a product without one gets a
         * new line.
         */
        void addProduct(Product product, GS1 gs1Result) {
            product.set_firm(docInfo.get_firm());
            Position line = null;
            for (Position position : positionList) {
                if (position.get_product().get_code().equals(product.get_code()) && position.get_product().get_type() == product.get_type()) {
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
                line.set_serviceGroupId(serviceGroup);
            }
            editLine(line, gs1Result);
        }

        void editLine(Position line, GS1 gs1Result) {
            if (line.get_product().get_product_traceability_type() == IFC.PRODUCT_TRACEABILITY_TYPE.NONE) {
                if (multiInput == null || !multiInput.isShowing()) {
                    // The decimal form, as picking's: the titled one cut 1.5 kg to 1.
                    multiInput = new MultiInput(getActivity(), line.get_amount1(), value -> savePositionAmount(line, value));
                    multiInput.setTitle(line.get_product().get_name_full());
                    multiInput.show();
                }
            } else {
                Intent intent = new Intent(getActivity(), ServiceDocObjectLotDetails.class);
                intent.putExtra("POSITION", newPosition(line));
                intent.putExtra("HEAD", head);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("LOT", gs1Result != null && gs1Result.isGS1() && gs1Result.getSerialOrLot() != null ? gs1Result.getSerialOrLot() : "");
                intent.putExtra("EXPECTED_POSITION_AMOUNT", line.get_expectedAmount());
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.SERVICE_DOC_OBJECT_LOT_DETAILS);
            }
        }

        /**
         * The line's row gets the new amount, or a new row is added for it; the price comes from
         * the price list for the amount (an ordered line keeps the order's price) and the checks
         * of ServiceDocPositionCommon run first.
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
            ServiceDocPositionCommon.RecalculatedPrice recalculatedPrice = serviceCommon.recalculatePrice(position, amount);
            CommonFunctions.updatePriceAndDiscountOnPosition(position, docInfo, recalculatedPrice.get_priceList(),
                    recalculatedPrice.get_price(), recalculatedPrice.get_discount1(), recalculatedPrice.get_discount2(),
                    recalculatedPrice.get_discount3(), recalculatedPrice.get_discount4(), recalculatedPrice.get_discount5(), db);

            if (serviceCommon.permissionChecks(position)) {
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

        /**
         * The counter of a device component after the service; it may not be lower than before.
         */
        private void callCounterAfterInput(Position row) {
            if (multiInput != null && multiInput.isShowing()) {
                return;
            }
            multiInput = new MultiInput(getActivity(), getString(R.string.service_doc_position_list_counter_after_title),
                    new BigDecimal(row.get_serviceCounterAfter()), value -> {
                if (value == null) {
                    return;
                }
                if (row.get_serviceCounterBefore() != null && value.intValue() < row.get_serviceCounterBefore()) {
                    CommonFunctions.ShowAlertDialogCounterNotValid(getActivity());
                    return;
                }
                row.set_serviceCounterAfter(value.intValue());
                new DbCommService(getActivity()).updateServiceCounter(row, head);
                refreshPositionList();
            });
            multiInput.show();
        }

        // ---- context menu: counter, delete

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            if (isDocumentChangesAllowed()) {
                menu.setHeaderTitle(getString(R.string.doc_head_list_menu_select_action));
                menu.add(3, 1, 0, getString(R.string.doc_position_list_context_menu_delete_position_title));
                if (serviceGroup == IFC.SERVICE_GROUP.DEVICE_COMPONENT) {
                    menu.add(3, 2, 1, getString(R.string.service_doc_position_list_context_menu_counter));
                }
            }
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            if (item.getGroupId() == 3) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (info != null) {
                    Position line = listAdapter.getItem(info.position);
                    List<Position> rows = ownRows(line);
                    if (item.getItemId() == 1) {
                        confirmDeleteLine(line, rows);
                    } else if (item.getItemId() == 2 && !rows.isEmpty()) {
                        callCounterAfterInput(rows.get(0));
                    }
                    return true;
                }
            }
            return super.onContextItemSelected(item);
        }

        private void confirmDeleteLine(Position line, List<Position> rows) {
            if (rows.isEmpty()) {
                return;
            }
            confirmDelete(line, () -> deleteRows(rows));
        }

        /**
         * Removes the document's rows of a line; an order line stays, with nothing done.
         */
        void deleteRows(List<Position> rows) {
            for (Position row : rows) {
                if (!serviceCommon.deletePositionPermissionChecks(row, false)) {
                    break;
                }
                if (!db.deleteServicePosition(row, head, docInfo)) {
                    Toast.makeText(getActivity(), getString(R.string.service_doc_position_list_delete_error), Toast.LENGTH_LONG).show();
                    break;
                }
            }
            refreshPositionList();
        }

        // ---- onward

        void openFinalEdit() {
            Document document = db.getServiceAllDocumentInfo(docInfo, head);
            Intent intent = new Intent(getActivity(), ServiceFinalEditActivity.class);
            intent.putExtra("DOCUMENT", document);
            intent.putExtra("DOCINFO", docInfo);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.SERVICE_FINAL_EDIT);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            Bundle extras = intent != null ? intent.getExtras() : null;

            if (requestCode == IFC.ACTIVITY_RESULT.GET_PRODUCT) {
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
                head.set_status(db.getHeadStatus(head, null));
                refreshPositionList();
                if (!isDocumentChangesAllowed()) {
                    disableDocumentChanges();
                }
            } else if (requestCode == IFC.ACTIVITY_RESULT.SERVICE_DOC_OBJECT_LOT_DETAILS) {
                // The lot screen writes its rows itself.
                refreshPositionList();
            }
        }
    }
}
