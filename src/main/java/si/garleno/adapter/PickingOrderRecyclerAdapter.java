/*
 * Shows picking orders as clickable cards and narrows them with a text search. The list passed in
 * is kept as is, while rows are bound from a separate filtered copy. filter clears and refills
 * that copy by case-insensitive substring matching over head, customer code and name, delivery
 * date, delivery name and two spellings of the ERP number. Tapping a card passes its order to an
 * OnItemClickListener.
 */
package si.garleno.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import si.garleno.R;
import si.garleno.domain.PickingOrder;

public class PickingOrderRecyclerAdapter extends RecyclerView.Adapter<PickingOrderRecyclerAdapter.PickingOrderViewHolder> {

    /**
     * Kept by reference; filter only reads it.
     */
    private List<PickingOrder>          mOriginalList;
    /**
     * Rows are bound from this list; it starts as a full copy, or empty when the input list is
     * null.
     */
    private List<PickingOrder>          mFilteredList;
    private OnItemClickListener mItemListener;

    public PickingOrderRecyclerAdapter(List<PickingOrder> docList) {
        mOriginalList = docList;
        // With a null input there are no rows, and filter returns early because mOriginalList is
        // null.
        if(docList != null)
            mFilteredList = new ArrayList<>(docList);
        else
            mFilteredList = new ArrayList<>();
    }

    public void setListeners(OnItemClickListener mListener){
        this.mItemListener = mListener;
    }

    public class PickingOrderViewHolder extends RecyclerView.ViewHolder{
        protected TextView      tvHead;
        protected TextView      tvCustomerCode;
        protected TextView      tvCustomerName;
        protected TextView      tvExpectedDeliveryDate;
        protected TextView      tvDeliveryName;
        protected TextView      tvErpNumber;
        protected TextView      tvHeadNote;
        protected TableRow      trHeadNote;
        protected TableLayout   tlContainer;

        public PickingOrderViewHolder(View view) {
            super(view);
            tvHead = (TextView) view.findViewById(R.id.vh_picking_order_doc_tv_head);
            tvCustomerCode = (TextView) view.findViewById(R.id.vh_picking_order_doc_tv_customer_code);
            tvCustomerName = (TextView) view.findViewById(R.id.vh_picking_order_doc_tv_customer_name);
            tvExpectedDeliveryDate = (TextView) view.findViewById(R.id.vh_picking_order_doc_tv_expected_delivery_date);
            tvDeliveryName = (TextView) view.findViewById(R.id.vh_picking_order_doc_tv_delivery_name);
            tvErpNumber = (TextView) view.findViewById(R.id.vh_picking_order_doc_tv_erp_number);
            tvHeadNote = (TextView) view.findViewById(R.id.vh_picking_order_doc_tv_head_note);
            trHeadNote = (TableRow) view.findViewById(R.id.vh_picking_order_doc_head_note_table_row);
            tlContainer = (TableLayout) view.findViewById(R.id.vh_picking_order_doc_tl_container);
        }
    }

    @Override
    public PickingOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_picking_order_doc, parent, false);
        return new PickingOrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PickingOrderViewHolder holder, int position) {
        // position indexes the filtered list, not the original.
        final PickingOrder currOrder = mFilteredList.get(position);
        holder.tvHead.setText(currOrder.getHead());

        // Each field falls back to "" so a recycled holder does not keep the previous order's
        // text.
        if(currOrder.getCode() != null)
            holder.tvCustomerCode.setText(currOrder.getCode());
        else
            holder.tvCustomerCode.setText("");
        if(currOrder.getName_full() != null)
            holder.tvCustomerName.setText(currOrder.getName_full());
        else
            holder.tvCustomerName.setText("");
        if(currOrder.getDtAdd1() != null)
            holder.tvExpectedDeliveryDate.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(currOrder.getDtAdd1()));
        else
            holder.tvExpectedDeliveryDate.setText("");
        if(currOrder.getDeliveryName() != null)
            holder.tvDeliveryName.setText(currOrder.getDeliveryName());
        else
            holder.tvDeliveryName.setText("");
        // Built as C+B+A only when all three parts exist: A "12", B "34", C "56" shows "563412".
        if(currOrder.getPartC() != null && currOrder.getPartB() != null && currOrder.getPartA() != null){
            String erpNumber = currOrder.getPartC().concat(currOrder.getPartB()).concat(currOrder.getPartA());
            holder.tvErpNumber.setText(erpNumber);
        }
        else
            holder.tvErpNumber.setText("");

        // The note row is shown only for a non-empty note and hidden otherwise.
        if(currOrder.getNote() != null && !currOrder.getNote().isEmpty()) {
            holder.tvHeadNote.setText(currOrder.getNote());
            holder.trHeadNote.setVisibility(View.VISIBLE);
        }
        else if(holder.trHeadNote != null){
            holder.trHeadNote.setVisibility(View.GONE);
        }

        // Each bind attaches a listener holding this bind's order, so recycled rows report the
        // right order.
        holder.tlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemListener != null)
                    mItemListener.onItemClick(currOrder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilteredList != null ? mFilteredList.size() : 0;
    }

    public interface OnItemClickListener{
        void onItemClick(PickingOrder selectedOrder);
    }

    /**
     * Rebuilds mFilteredList from mOriginalList for the query and refreshes the list.
     */
    public void filter(String search) {
        String query;

        // A null search or null original list returns without changing the rows or notifying.
        if (search != null && mOriginalList != null) {
            query = search.toLowerCase();
        }
        else
            return;

        mFilteredList.clear();
        // An empty query restores every order.
        if (query.isEmpty()) {
            mFilteredList.addAll(mOriginalList);
        } else {
            String headLower;
            String customerCode;
            String customerName;
            String expDeliveryDate;
            String deliveryName;
            String erpNumber;
            String erpNumberSaop;

            for (PickingOrder currOrder : mOriginalList) {
                // Null entries in the original list are skipped and never shown.
                if(currOrder != null) {

                    headLower = (currOrder.getHead() != null ? currOrder.getHead().toLowerCase() : "");
                    customerCode = (currOrder.getCode() != null ? currOrder.getCode().toLowerCase() : "");
                    customerName = (currOrder.getName_full() != null ? currOrder.getName_full().toLowerCase() : "");
                    // Matched against Date.toString() text, not the dd.MM.yyyy form shown on the
                    // card.
                    expDeliveryDate = (currOrder.getDtAdd1() != null ? currOrder.getDtAdd1().toString().toLowerCase() : "");
                    deliveryName = (currOrder.getDeliveryName() != null ? currOrder.getDeliveryName().toLowerCase() : "");
                    erpNumber = "";
                    erpNumberSaop = "";
                    if(currOrder.getPartC() != null && currOrder.getPartB() != null && currOrder.getPartA() != null) {
                        erpNumber = currOrder.getPartC().concat(currOrder.getPartB()).concat(currOrder.getPartA()).toLowerCase();
                        // A second spelling, B-A/C, is also searched: A "12", B "34", C "56" gives
                        // "34-12/56" besides "563412".
                        erpNumberSaop = currOrder.getPartB().concat("-").concat(currOrder.getPartA()).concat("/").concat(currOrder.getPartC()).toLowerCase();
                    }

                    // An order is kept when any one field contains the lowered query.
                    if (headLower.contains(query) || customerCode.contains(query) || customerName.contains(query) || expDeliveryDate.contains(query) ||
                            deliveryName.contains(query) || erpNumber.contains(query) || erpNumberSaop.contains(query)) {
                        mFilteredList.add(currOrder);
                    }
                }
            }
        }
        // A single full refresh after the rebuild, since rows may both appear and disappear.
        notifyDataSetChanged();
    }
}
