/*
 * Builds one print-label row per stock position of a single product and keeps each row's checked
 * flag and label count in RequestPrintLabel objects held by the adapter. The constructor only
 * stores the product and positions. Rows exist only after fillOriginalList turns the positions
 * into labels, unchecking any label whose serial appears among the given responses. Checkbox
 * toggles write straight into those label objects, an amount tap reports the row and its count to
 * an OnAmountClickListener, and setLabelAmount writes a new count back. getCheckedPrintLabels then
 * collects the labels to print.
 */
package si.garleno.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.garleno.R;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.RequestPrintLabel;
import si.garleno.domain.ResponsePrintLabel;

public class PrintLabelDetailRecyclerAdapter extends RecyclerView.Adapter<PrintLabelDetailRecyclerAdapter.PrintLabelDetailViewHolder> {

    private Context mContext;
    /**
     * Labels shown by the adapter, one per non-null position. The list is empty until
     * fillOriginalList runs and is replaced as a whole on each call to it.
     */
    private List<RequestPrintLabel> mOriginalList;
    private List<Position> mDetailList;
    private Product mProduct;
    private OnAmountClickListener mAmountListener;

    class PrintLabelDetailViewHolder extends RecyclerView.ViewHolder{
        AppCompatCheckBox cbPrint;
        TextView tvSerial;
        TextView tvSerialDueDate;
        LinearLayout llLabelAmount;
        TextView tvLabelAmount;
        PrintLabelDetailViewHolder(View view){
            super(view);
            cbPrint = (AppCompatCheckBox) view.findViewById(R.id.rv_print_label_detail_element_cb_print);
            tvSerial = (TextView) view.findViewById(R.id.rv_print_label_detail_element_tv_serial);
            tvSerialDueDate = (TextView) view.findViewById(R.id.rv_print_label_detail_element_tv_serial_due_date);
            llLabelAmount = (LinearLayout) view.findViewById(R.id.rv_print_label_detail_element_ll_label_amount);
            tvLabelAmount = (TextView) view.findViewById(R.id.rv_print_label_detail_element_tv_label_amount);
        }
    }

    public PrintLabelDetailRecyclerAdapter(Context myContext,Product myProduct, List<Position> myDetailList){
        mContext = myContext;
        mProduct = myProduct;
        mDetailList = myDetailList;
        mOriginalList = new ArrayList<>();
    }

    public void setListeners(OnAmountClickListener amountListener){
        mAmountListener = amountListener;
    }

    @NonNull
    @Override
    public PrintLabelDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_print_label_detail_element,parent,false);
        return new PrintLabelDetailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PrintLabelDetailViewHolder holder, int position) {
        // Position and label are captured as of this bind, so an amount tap reports the index and
        // label this row held when it was bound.
        final int tempPos = position;
        final RequestPrintLabel label = mOriginalList.get(position);
        if (label != null){
            // The listener of the label this row showed before must not hear the new state.
            holder.cbPrint.setOnCheckedChangeListener(null);
            holder.cbPrint.setChecked(label.isChecked());
            holder.tvSerial.setText(label.serial);
            if (label.serialDueDate != null){
                holder.tvSerialDueDate.setVisibility(View.VISIBLE);
                holder.tvSerialDueDate.setText(DateFormat.getDateFormat(mContext).format(label.serialDueDate));
            } else {
                holder.tvSerialDueDate.setVisibility(View.GONE);
            }
            holder.tvLabelAmount.setText(String.valueOf(label.labelAmount));
        }
        // Attached only after the stored state is shown, so later taps write into the label object
        // that getCheckedPrintLabels and uncheckAll read.
        holder.cbPrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (label != null){
                    label.setChecked(buttonView.isChecked());
                }
            }
        });

        holder.llLabelAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAmountListener != null){
                    // Reports the count the label holds at tap time; a new value is stored and
                    // shown only once it comes back through setLabelAmount.
                    mAmountListener.onAmountClick(tempPos,label != null ? label.labelAmount : 0);
                }
            }
        });


    }

    /**
     * Positions at or past the item count are ignored. The count is cut to a whole number by
     * intValue, so 2.7 becomes 2, and null gives 0. A count of 0 leaves the label out of
     * getCheckedPrintLabels even when it is checked. Only this row is rebound.
     */
    public void setLabelAmount(int position,BigDecimal labelAmount){
        if (getItemCount() > position){
            mOriginalList.get(position).labelAmount =  labelAmount != null ? labelAmount.intValue() : 0;
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return mOriginalList != null ? mOriginalList.size() : 0;
    }

    /**
     * Null positions are skipped, so a label's index here can differ from its position's index in
     * the detail list. Serials match case-insensitively, so a response serial "ab12" unchecks a
     * label with serial "AB12". Labels without a serial stay checked. A full rebind follows
     * because the whole list is replaced.
     */
    public void fillOriginalList(List<ResponsePrintLabel> responsePrintLabels){
        //create mOriginalList from mDetailList
        mOriginalList = new ArrayList<>();
        if (mDetailList != null){
            for (Position pos : mDetailList){
                RequestPrintLabel temp = null;
                if (pos != null){
                    temp = createNewPrintLabel(pos);
                    //if serial are the same uncheck it
                    if (temp != null && temp.serial != null && responsePrintLabels != null){
                        for (ResponsePrintLabel responseLabel : responsePrintLabels){
                            if (responseLabel != null && responseLabel.serial != null && (temp.serial.equalsIgnoreCase(responseLabel.serial))){
                                temp.setChecked(false);
                            }
                        }

                    }
                    mOriginalList.add(temp);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list holding only labels that are checked and have a count above zero; the
     * label objects in it are the ones the adapter itself holds.
     */
    public List<RequestPrintLabel> getCheckedPrintLabels(){
        if (mOriginalList == null){
            return new ArrayList<>();
        }

        List<RequestPrintLabel> results = new ArrayList<>();
        for (RequestPrintLabel label :mOriginalList){
            if (label.isChecked() && label.labelAmount > 0){
                results.add(label);
            }
        }
        return results;
    }

    /**
     * Clears every checkbox flag but keeps the counts, then rebinds all rows so the boxes show the
     * change.
     */
    public void uncheckAll(){
        if (mOriginalList != null && mOriginalList.size() > 0){
            for (RequestPrintLabel label :mOriginalList){
                label.setChecked(false);
            }
            notifyItemRangeChanged(0, mOriginalList.size());
        }
    }


    /**
     * Each new label starts checked. Its count is the position's amount divided by the product's
     * pack size, rounded up: amount 25 with pack 10 gives 2.5, so 3 labels. If the product is
     * null, or the amount or pack size is null or not above zero, the count stays at 1. Serial and
     * due date come from the position's stock and stay null when it has none.
     */
    private RequestPrintLabel createNewPrintLabel(Position position){
        if (position == null){
            return null;
        }

        RequestPrintLabel temp =  new RequestPrintLabel();
        if (position.get_stock() != null){
            temp.serial = position.get_stock().get_objectSerial();
            temp.serialDueDate = position.get_stock().get_objectDateTime();
        }

        int labelAmount = 1;
        if (mProduct != null) {
            if (position.get_amount1() != null && position.get_amount1().compareTo(BigDecimal.ZERO) > 0){
                if (mProduct.get_productPack() != null && mProduct.get_productPack().compareTo(BigDecimal.ZERO) > 0){
                    labelAmount = position.get_amount1().divide(mProduct.get_productPack(), 0, BigDecimal.ROUND_UP).intValue();
                }
            }
        }
        temp.labelAmount = labelAmount;
        temp.setChecked(true);
        return temp;
    }

    /**
     * Told which row's count was tapped and the count that row holds at that moment.
     */
    public interface OnAmountClickListener {
        void onAmountClick(int position, int amount);
    }
}
