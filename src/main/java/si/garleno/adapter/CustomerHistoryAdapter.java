/*
 * A RecyclerView adapter that shows a customer's sale history rows, each with its date, amount and
 * a label telling ERP documents apart from others. Eleven flags are fixed at construction. One
 * master flag shows or hides the prices and both discount sections, and five head and five
 * position flags each show or hide one discount field while the master flag is on. The constructor
 * copies the given list, so later changes to the caller's list do not reach the adapter. A tap on
 * a row passes that row to the listener set through setListeners.
 */
package si.garleno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import si.garleno.R;
import si.garleno.domain.CustomerSaleHistory;

public class CustomerHistoryAdapter extends RecyclerView.Adapter<CustomerHistoryAdapter.CustomerHistoryViewHolder> {

    /**
     * Used to resolve the string resources for the source label and the price formats.
     */
    Context _context;
    /**
     * Holds the copy of the constructor's list. Binding and the item count read only this list.
     */
    private List<CustomerSaleHistory> mFilteredList;


    /**
     * The master flag. When it is false, the ten discount flags below have no visible effect,
     * because their sections are hidden.
     */
    boolean _showPricesAndDiscounts;
    boolean _showHeadDiscount1;
    boolean _showHeadDiscount2;
    boolean _showHeadDiscount3;
    boolean _showHeadDiscount4;
    boolean _showHeadDiscount5;
    boolean _showPositionDiscount1;
    boolean _showPositionDiscount2;
    boolean _showPositionDiscount3;
    boolean _showPositionDiscount4;
    boolean _showPositionDiscount5;




    /**
     * Stays null until setListeners is called, and it is checked at click time.
     */
    private OnItemClickListener mItemListener;


    public CustomerHistoryAdapter(List<CustomerSaleHistory> docList,
                                  boolean showPricesAndDiscounts,
                                  boolean showHeadDiscount1,
                                  boolean showHeadDiscount2,
                                  boolean showHeadDiscount3,
                                  boolean showHeadDiscount4,
                                  boolean showHeadDiscount5,
                                  boolean showPositionDiscount1,
                                  boolean showPositionDiscount2,
                                  boolean showPositionDiscount3,
                                  boolean showPositionDiscount4,
                                  boolean showPositionDiscount5,
                                    Context context) {

        _context = context;

        _showPricesAndDiscounts = showPricesAndDiscounts;
        _showHeadDiscount1 = showHeadDiscount1;
        _showHeadDiscount2 = showHeadDiscount2;
        _showHeadDiscount3 = showHeadDiscount3;
        _showHeadDiscount4 = showHeadDiscount4;
        _showHeadDiscount5 = showHeadDiscount5;
        _showPositionDiscount1 = showPositionDiscount1;
        _showPositionDiscount2 = showPositionDiscount2;
        _showPositionDiscount3 = showPositionDiscount3;
        _showPositionDiscount4 = showPositionDiscount4;
        _showPositionDiscount5 = showPositionDiscount5;


        // A null docList gives an empty list, so getItemCount returns 0 and no row is ever bound.
        if (docList != null) {
            mFilteredList = new ArrayList<>(docList);
        } else {
            mFilteredList = new ArrayList<>();
        }
    }

    /**
     * Set OnClickListener for LinearLayout on RecyclerView item.
     * @param onItemClickListener
     */
    public void setListeners(OnItemClickListener onItemClickListener) {
        // Can be called at any time, including after rows are bound, because each click reads the
        // current listener.
        mItemListener = onItemClickListener;
    }

    @NonNull
    @Override
    public CustomerHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.lv_customer_position_history, parent, false);
        return new CustomerHistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomerHistoryViewHolder holder, int position) {
        final CustomerSaleHistory currRow = mFilteredList.get(position);

        // DTCreation must not be null, because SimpleDateFormat.format throws on null. Locale.US
        // keeps the digits ASCII whatever the device locale is, and the pattern gives two-digit
        // day and month separated by dots.
        holder.tvDate.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(currRow.DTCreation));
        // A null amount shows as "/". toPlainString avoids exponent notation, so a value of 1E+2
        // shows as "100".
        holder.tvAmount.setText(currRow.Amount1 == null ? "/" : currRow.Amount1.toPlainString());
        // Picks between two string resources depending on isErpDocument for the row.
        holder.tvFromERP.setText(currRow.isErpDocument() ?
                _context.getString(R.string.lv_document_history_is_erp_title) :
                _context.getString(R.string.lv_document_history_is_mobos_title));


        // Both branches set visibility explicitly, so a row's state does not depend on the layout
        // defaults or on a holder's earlier bind.
        if (_showPricesAndDiscounts) {


            holder.lvCustomerDiscounts.setVisibility(View.VISIBLE);
            holder.lvProductDiscounts.setVisibility(View.VISIBLE);
            holder.tvPrice1.setVisibility(View.VISIBLE);
            holder.tvPrice2.setVisibility(View.VISIBLE);

            // tvPrice1 gets getPrice2 through the customer_history_price format, and tvPrice2 gets
            // getPrice1 through the sum format. For null, "/" is passed as the argument, so each
            // format's placeholder must accept a string. String.format here uses the default
            // locale.
            holder.tvPrice1.setText(String.format(_context.getString(R.string.customer_history_price),currRow.getPrice2() == null ? "/" : currRow.getPrice2()));
            holder.tvPrice2.setText(String.format(_context.getString(R.string.customer_history_price_sum),currRow.getPrice1() == null ? "/" : currRow.getPrice1()));

            // Each of the five head flags toggles its own customer discount view, using GONE so
            // that hidden fields take up no space.
            if (_showHeadDiscount1) {
                holder.tvCustomerDiscount1.setVisibility(View.VISIBLE);
            } else {
                holder.tvCustomerDiscount1.setVisibility(View.GONE);
            }

            if (_showHeadDiscount2) {
                holder.tvCustomerDiscount2.setVisibility(View.VISIBLE);
            } else {
                holder.tvCustomerDiscount2.setVisibility(View.GONE);
            }

            if (_showHeadDiscount3) {
                holder.tvCustomerDiscount3.setVisibility(View.VISIBLE);
            } else {
                holder.tvCustomerDiscount3.setVisibility(View.GONE);
            }

            if (_showHeadDiscount4) {
                holder.tvCustomerDiscount4.setVisibility(View.VISIBLE);
            } else {
                holder.tvCustomerDiscount4.setVisibility(View.GONE);
            }
            if (_showHeadDiscount5) {
                holder.tvCustomerDiscount5.setVisibility(View.VISIBLE);
            } else {
                holder.tvCustomerDiscount5.setVisibility(View.GONE);
            }


            // The five position flags work the same way on the position discount views.
            if (_showPositionDiscount1) {
                holder.tvPositionDiscount1.setVisibility(View.VISIBLE);
            } else {
                holder.tvPositionDiscount1.setVisibility(View.GONE);
            }

            if (_showPositionDiscount2) {
                holder.tvPositionDiscount2.setVisibility(View.VISIBLE);
            } else {
                holder.tvPositionDiscount2.setVisibility(View.GONE);
            }

            if (_showPositionDiscount3) {
                holder.tvPositionDiscount3.setVisibility(View.VISIBLE);
            } else {
                holder.tvPositionDiscount3.setVisibility(View.GONE);
            }

            if (_showPositionDiscount4) {
                holder.tvPositionDiscount4.setVisibility(View.VISIBLE);
            } else {
                holder.tvPositionDiscount4.setVisibility(View.GONE);
            }
            if (_showPositionDiscount5) {
                holder.tvPositionDiscount5.setVisibility(View.VISIBLE);
            } else {
                holder.tvPositionDiscount5.setVisibility(View.GONE);
            }



            // Texts are set whatever the visibility is. getValue turns a missing discount into
            // "0", unlike the "/" used for amount and prices.
            holder.tvCustomerDiscount1.setText(getValue(currRow.CustomerDiscount1));
            holder.tvCustomerDiscount2.setText(getValue(currRow.CustomerDiscount2));
            holder.tvCustomerDiscount3.setText(getValue(currRow.CustomerDiscount3));
            holder.tvCustomerDiscount4.setText(getValue(currRow.CustomerDiscount4));
            holder.tvCustomerDiscount5.setText(getValue(currRow.CustomerDiscount5));
            holder.tvPositionDiscount1.setText(getValue(currRow.PositionDiscount1));
            holder.tvPositionDiscount2.setText(getValue(currRow.PositionDiscount2));
            holder.tvPositionDiscount3.setText(getValue(currRow.PositionDiscount3));
            holder.tvPositionDiscount4.setText(getValue(currRow.PositionDiscount4));
            holder.tvPositionDiscount5.setText(getValue(currRow.PositionDiscount5));



        } else {
            // With the master flag off, only the two discount containers and the price views are
            // hidden; the individual discount views are neither filled nor toggled.
            holder.lvCustomerDiscounts.setVisibility(View.GONE);
            holder.lvProductDiscounts.setVisibility(View.GONE);
            holder.tvPrice1.setVisibility(View.GONE);
            holder.tvPrice2.setVisibility(View.GONE);
        }

        //handle item click
        holder.lvRootView.setOnClickListener(v -> {
            if (mItemListener != null) {
                mItemListener.onItemClick(currRow);
            }
        });
    }

    /**
     * Returns "0" for null and otherwise the plain decimal text, for example 1.5E+1 becomes "15".
     */
    private String getValue(BigDecimal input) {
        return input == null ? "0" : input.toPlainString();
    }

    @Override
    public int getItemCount() {
        // The constructor never leaves the list null, so this guard only matters if the field is
        // changed elsewhere.
        return (mFilteredList != null) ? mFilteredList.size() : 0;
    }

    /**
     * Static, so it holds no reference to the adapter. It looks up 18 views once per inflated row:
     * fifteen text views and three layouts.
     */
    public static class CustomerHistoryViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvDate, tvPrice1, tvPrice2, tvAmount, tvFromERP, tvCustomerDiscount1, tvCustomerDiscount2, tvCustomerDiscount3, tvCustomerDiscount4, tvCustomerDiscount5, tvPositionDiscount1, tvPositionDiscount2, tvPositionDiscount3, tvPositionDiscount4, tvPositionDiscount5;
        protected LinearLayout lvRootView, lvCustomerDiscounts, lvProductDiscounts;

        public CustomerHistoryViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.lv_customer_position_history_date);
            tvPrice1 = view.findViewById(R.id.lv_customer_position_history_price_1);
            tvPrice2 = view.findViewById(R.id.lv_customer_position_history_price_2);
            tvAmount = view.findViewById(R.id.lv_customer_position_history_amount);
            tvFromERP = view.findViewById(R.id.lv_customer_position_history_is_erp);

            tvCustomerDiscount1 = view.findViewById(R.id.lv_customer_position_history_head_discount1);
            tvCustomerDiscount2 = view.findViewById(R.id.lv_customer_position_history_head_discount2);
            tvCustomerDiscount3 = view.findViewById(R.id.lv_customer_position_history_head_discount3);
            tvCustomerDiscount4 = view.findViewById(R.id.lv_customer_position_history_head_discount4);
            tvCustomerDiscount5 = view.findViewById(R.id.lv_customer_position_history_head_discount5);


            tvPositionDiscount1 = view.findViewById(R.id.lv_customer_position_history_position_discount1);
            tvPositionDiscount2 = view.findViewById(R.id.lv_customer_position_history_position_discount2);
            tvPositionDiscount3 = view.findViewById(R.id.lv_customer_position_history_position_discount3);
            tvPositionDiscount4 = view.findViewById(R.id.lv_customer_position_history_position_discount4);
            tvPositionDiscount5 = view.findViewById(R.id.lv_customer_position_history_position_discount5);


            lvRootView = view.findViewById(R.id.lv_customer_position_history_main_view);
            lvCustomerDiscounts = view.findViewById(R.id.lv_customer_position_history_ll_customer_discounts);
            lvProductDiscounts = view.findViewById(R.id.lv_customer_position_history_ll_product_discounts);
        }
    }

    /**
     * Defines interface for click event on RecyclerView item
     */
    public interface OnItemClickListener {
        /**
         * Receives the CustomerSaleHistory of the tapped row.
         */
        void onItemClick(CustomerSaleHistory doc);
    }


}
