/*
 * Lists service orders in a RecyclerView, showing customer, schedule, address, ERP number and note
 * on each card, and passes the tapped order to an OnItemClickListener. The constructor keeps the
 * given list as the source and copies it into a separate filtered list. Only the filtered list is
 * bound and counted. filter rebuilds the filtered list from the source by a lowercase substring
 * search over several order fields, optionally limited to orders whose activation date is today,
 * and then refreshes the whole view.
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
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import si.garleno.R;
import si.garleno.domain.PickingOrder;

public class ServiceOrderRecyclerAdapter extends RecyclerView.Adapter<ServiceOrderRecyclerAdapter.PickingOrderViewHolder> {

    /**
     * Source list as passed to the constructor; filter reads it and does not modify it.
     */
    private List<PickingOrder> mOriginalList;
    /**
     * What the RecyclerView shows; it is never null after construction, so filter can clear and
     * refill it in place.
     */
    private List<PickingOrder> mFilteredList;

    private OnItemClickListener mItemListener;

    public ServiceOrderRecyclerAdapter(List<PickingOrder> docList) {
        this.mOriginalList = docList;
        if(docList != null)
            this.mFilteredList = new ArrayList<PickingOrder>(docList);
        else
            this.mFilteredList = new ArrayList<PickingOrder>();
    }


    public interface OnItemClickListener {
        void onItemClick(PickingOrder item);
    }


    public void setListeners(ServiceOrderRecyclerAdapter.OnItemClickListener onItemClickListener) {
        mItemListener = onItemClickListener;
    }

    public class PickingOrderViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvHead;
        protected TextView tvCustomerCode;
        protected TextView tvCustomerName;
        protected TextView tvServiceDate;
        protected TextView tvServiceTime;
        protected TextView tvDeliveryAddress;
        protected TextView tvErpNumber;
        protected TextView tvHeadNote;
        protected TableRow trHeadNote;

        protected TableLayout tlContainer;

        public PickingOrderViewHolder(View view) {
            super(view);

            tvHead = view.findViewById(R.id.vh_service_order_doc_tv_head);
            tvCustomerCode = view.findViewById(R.id.vh_service_order_doc_tv_customer_code);
            tvCustomerName = view.findViewById(R.id.vh_service_order_doc_tv_customer_name);
            tvServiceDate = view.findViewById(R.id.vh_service_order_doc_tv_expected_delivery_date);
            tvServiceTime = view.findViewById(R.id.vh_service_order_doc_tv_expected_delivery_time);
            tvDeliveryAddress = view.findViewById(R.id.vh_service_order_doc_tv_delivery_address);
            tvErpNumber = view.findViewById(R.id.vh_service_order_doc_tv_erp_number);
            tvHeadNote = view.findViewById(R.id.vh_service_order_doc_tv_head_note);
            trHeadNote = view.findViewById(R.id.vh_service_order_doc_head_note_table_row);

            tlContainer = view.findViewById(R.id.vh_service_order_doc_tl_container);

        }

    }

    @Override
    public PickingOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_service_order_doc, parent, false);
        return new PickingOrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PickingOrderViewHolder holder, int position) {
        // position indexes the filtered list, in line with getItemCount.
        final PickingOrder currOrder = mFilteredList.get(position);

        holder.tvHead.setText(currOrder.getHead());

        if (currOrder.getCode() != null) {
            holder.tvCustomerCode.setText(currOrder.getCode());
        } else {
            holder.tvCustomerCode.setText("");
        }

        if (currOrder.getName_full() != null) {
            holder.tvCustomerName.setText(currOrder.getName_full());
        } else {
            holder.tvCustomerName.setText("");
        }

        // Formatted with the dd.MM.yyyy pattern; a new formatter is created on each bind.
        if (currOrder.getScheduledServiceDate() != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
            holder.tvServiceDate.setText(dateFormat.format(currOrder.getScheduledServiceDate()));
        } else {
            holder.tvServiceDate.setText("");
        }

        // Either end of the time window may be missing, and the absent side becomes blank, so a
        // start of 08:00 with no end shows "08:00 - ".
        if (currOrder.getServiceTimeFrom() != null || currOrder.getServiceTimeTo() != null) {
            holder.tvServiceTime.setText(String.format("%s - %s", (currOrder.getServiceTimeFrom() != null ? (currOrder.getServiceTimeFrom()) : ""), (currOrder.getServiceTimeTo() != null ? (currOrder.getServiceTimeTo()) : "")));
        } else {
            holder.tvServiceTime.setText("");
        }

        if (currOrder.getDeliveryAddress() != null) {
            holder.tvDeliveryAddress.setText(currOrder.getDeliveryAddress());
        } else {
            holder.tvDeliveryAddress.setText("");
        }

        // The ERP number is partC + partB + partA joined without separators, e.g. C "PN", B "25",
        // A "12" gives "PN2512"; if any part is null the field is blanked.
        if (currOrder.getPartC() != null && currOrder.getPartB() != null && currOrder.getPartA() != null) {
            String erpNumber = currOrder.getPartC().concat(currOrder.getPartB().concat(currOrder.getPartA()));
            holder.tvErpNumber.setText(erpNumber);
        } else {
            holder.tvErpNumber.setText("");
        }

        // The note row is shown only for a non-empty note and hidden otherwise, which also resets
        // rows recycled from an order that had a note.
        if (currOrder.getNote() != null && !currOrder.getNote().isEmpty()) {
            holder.tvHeadNote.setText(currOrder.getNote());
            holder.trHeadNote.setVisibility(View.VISIBLE);
        } else {
            if (holder.trHeadNote != null) {
                holder.trHeadNote.setVisibility(View.GONE);
            }
        }

        // currOrder is final, so the listener reports the order bound at this time.
        holder.tlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemListener != null) {
                    mItemListener.onItemClick(currOrder);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mFilteredList != null ? mFilteredList.size() : 0;
    }


    /**
     * Rebuilds mFilteredList from mOriginalList. query is matched case-insensitively as a
     * substring. When today is true, only orders whose serviceActivationDt formats to the current
     * yyyy-MM-dd date are kept. A null query or a null source list leaves the list untouched and
     * skips the refresh.
     */
    public void filter(String query,boolean today) {

        if(query != null && mOriginalList != null) {
            query = query.toLowerCase();
            mFilteredList.clear();
            // An empty query without the today restriction restores the full source in its
            // original order.
            if (query.isEmpty() && !today) {
                mFilteredList.addAll(mOriginalList);
            } else {
                for (PickingOrder currOrder : mOriginalList) {
                    // Null entries are skipped. Each null text field is replaced with an empty
                    // string so that contains() can run on it.
                    if (currOrder != null) {
                        String head;
                        String customerCode;
                        String customerName;
                        String expDeliveryDate;
                        String deliveryAddress;
                        String erpNumber;
                        String erpNumberSaop;

                        if (currOrder.getHead() != null) {
                            head = currOrder.getHead().toLowerCase();
                        } else {
                            head = "";
                        }

                        if (currOrder.getCode() != null) {
                            customerCode = currOrder.getCode().toLowerCase();
                        } else {
                            customerCode = "";
                        }

                        if (currOrder.getName_full() != null) {
                            customerName = currOrder.getName_full().toLowerCase();
                        } else {
                            customerName = "";
                        }

                        // Searches the value's toString() text, which need not match the
                        // dd.MM.yyyy text shown on the card.
                        if (currOrder.getScheduledServiceDate() != null) {
                            expDeliveryDate = currOrder.getScheduledServiceDate().toString().toLowerCase();
                        } else {
                            expDeliveryDate = "";
                        }

                        if (currOrder.getDeliveryAddress() != null) {
                            deliveryAddress = currOrder.getDeliveryAddress().toLowerCase();
                        } else {
                            deliveryAddress = "";
                        }

                        // Both spellings can be searched: the plain concatenation C+B+A and the
                        // B-A/C form. With C "PN", B "25", A "12" these are "pn2512" and
                        // "25-12/pn".
                        if (currOrder.getPartC() != null && currOrder.getPartB() != null && currOrder.getPartA() != null) {
                            erpNumber = currOrder.getPartC().concat(currOrder.getPartB().concat(currOrder.getPartA())).toLowerCase();
                            erpNumberSaop = currOrder.getPartB().concat("-").concat(currOrder.getPartA()).concat("/").concat(currOrder.getPartC()).toLowerCase();
                        } else {
                            erpNumber = "";
                            erpNumberSaop = "";
                        }


                        if(today){

                            // Today's date and each activation date go through the same formatter,
                            // so only the calendar day in the device's default time zone is
                            // compared.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            String todayDate = sdf.format(Calendar.getInstance().getTime());

                            // With an empty query every order counts as a text match, so only the
                            // date decides.
                            if(query.isEmpty()) {
                                if (todayDate.equals(sdf.format(currOrder.serviceActivationDt))){
                                    mFilteredList.add(currOrder);
                                }
                            }else if (head.contains(query)
                                    || customerCode.contains(query)
                                    || customerName.contains(query)
                                    || expDeliveryDate.contains(query)
                                    || deliveryAddress.contains(query)
                                    || erpNumber.contains(query)
                                    || erpNumberSaop.contains(query)) {

                                if (todayDate.equals(sdf.format(currOrder.serviceActivationDt))){
                                    mFilteredList.add(currOrder);
                                }

                            }

                        }

                        else {

                            // This branch is reached only with a non-empty query, because an empty
                            // query without today was handled above by copying the whole source.
                            if (head.contains(query)
                                    || customerCode.contains(query)
                                    || customerName.contains(query)
                                    || expDeliveryDate.contains(query)
                                    || deliveryAddress.contains(query)
                                    || erpNumber.contains(query)
                                    || erpNumberSaop.contains(query)) {
                                mFilteredList.add(currOrder);
                            }

                        }

                    }
                }
            }
            // A full refresh is used because the filtered list may have changed at any position.
            notifyDataSetChanged();
        }
    }



}
