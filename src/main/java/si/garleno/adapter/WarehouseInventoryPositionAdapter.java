/*
 * Shows the positions of a warehouse inventory document in a RecyclerView, with product code,
 * barcode, name, stock and processed amounts, unit and a traceability color tag. Row coloring
 * depends on the current inventory phase and on whether changes are allowed; both are set in the
 * constructor and later through setInvPhaseChanged, which rebinds every row. Taps and long taps go
 * to an OnItemClickListener. addAsFirst grows the list at the top, replacePositionAsFirst moves an
 * existing product to the top, and appendToList grows it at the end, each sending the matching
 * fine-grained change notification.
 */
package si.garleno.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.garleno.R;
import si.garleno.domain.Position;

public class WarehouseInventoryPositionAdapter extends RecyclerView.Adapter<WarehouseInventoryPositionAdapter.RecentDetailsViewHolder> {

    private Context mContext;
    private List<Position> mOriginalList ;
    private OnItemClickListener mListener;
    /**
     * Inventory phase number. Phase 1 shows stock as "0", and only phases above 1 color rows by
     * amount match.
     */
    private int mCurrInvPhase;
    private boolean mIsChangeAllowed;


    public WarehouseInventoryPositionAdapter(Context context, List<Position> positionList,int currInvPhase, boolean isChangeAllowed){
        this.mContext = context;
        this.mOriginalList = positionList;
        this.mCurrInvPhase = currInvPhase;
        this.mIsChangeAllowed = isChangeAllowed;
    }


    class RecentDetailsViewHolder extends RecyclerView.ViewHolder{
        TextView tvCode;
        TextView tvNameFull;
        TextView tvStockAmount;
        TextView tvProcessed;
        TextView tvProductType;
        TextView tvUnitName;
        RelativeLayout rlRowContainer;
        TextView tvDefaultBarcode;


        RecentDetailsViewHolder(View view){
            super(view);
            tvCode = view.findViewById(R.id.lv_warehouse_inventory_doc_position_list_tv_code);
            tvNameFull = view.findViewById(R.id.lv_warehouse_inventory_doc_position_list_tv_name_full);
            tvStockAmount = view.findViewById(R.id.lv_warehouse_inventory_doc_position_list_tv_stock);
            tvProcessed = view.findViewById(R.id.lv_warehouse_inventory_doc_position_list_tv_processed);
            tvProductType = view.findViewById(R.id.tv_color_signature);
            tvUnitName = view.findViewById(R.id.lv_warehouse_inventory_doc_position_list_tv_unit_title);
            rlRowContainer = view.findViewById(R.id.lv_warehouse_inventory_doc_position_list_rl_RowContainer);
            tvDefaultBarcode = view.findViewById(R.id.lv_warehouse_inventory_doc_position_list_tv_default_barcode);

        }
    }

    @Override
    public RecentDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new RecentDetailsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_warehouse_inventory_doc_position_list,parent,false));
    }

    @Override
    public void onBindViewHolder(RecentDetailsViewHolder holder, int position) {

        final Position currPosition = mOriginalList.get(position);

        // Products with a fixed-asset flag of 1 show their serial in parentheses after the code,
        // with empty parentheses when the serial is null; e.g. code "X1" and serial "S9" give "X1
        // (S9)".
        if (currPosition.get_product().get_fixedAsset() == 1) {
            holder.tvCode.setText(currPosition.get_product().get_code() + " (" + (currPosition.get_product().get_fixedAssetSerial() == null ? "" : currPosition.get_product().get_fixedAssetSerial()) + ")");
        } else {
            holder.tvCode.setText(currPosition.get_product().get_code());
        }

        if (currPosition.get_product().get_defaultBarcode() != null) {
            holder.tvDefaultBarcode.setText("EAN: ".concat(currPosition.get_product().get_defaultBarcode()));
        } else {
            holder.tvDefaultBarcode.setText("");
        }

        holder.tvNameFull.setText(currPosition.get_product().get_name_full());
        // Phase 1 shows "0". Other phases show amount2 in plain notation without an exponent, or a
        // blank when it is null.
        holder.tvStockAmount.setText(mCurrInvPhase == 1 ? "0" : (currPosition.get_amount2() != null ? currPosition.get_amount2().toPlainString() : ""));
        holder.tvProcessed.setText(currPosition.get_amount1().toPlainString());
        holder.tvProductType.setText(currPosition.get_product().get_addParam1());
        holder.tvUnitName.setText(currPosition.get_product().get_unitTitle());

        // Tag color by traceability type; when the type is null, the background is left as it was
        // before.
        if (currPosition.get_product().get_product_traceability_type() != null) {

            switch (currPosition.get_product().get_product_traceability_type()) {
                case NONE:
                    holder.tvProductType.setBackgroundColor(Color.parseColor("#006D85"));
                    break;
                case LOT:
                    holder.tvProductType.setBackgroundColor(Color.parseColor("#137D00"));
                    break;
                case SERIAL:
                    holder.tvProductType.setBackgroundColor(Color.parseColor("#A60000"));
                    break;
                default:
                    holder.tvProductType.setBackgroundColor(Color.parseColor("#000000"));
            }
        }


        // When changes are allowed and the phase is above 1, the row gets one of two backgrounds
        // depending on isPositionAmountMatches. When changes are not allowed, every row gets a
        // single fixed background.
        if (mIsChangeAllowed){

            if(mCurrInvPhase > 1 ){
                if(isPositionAmountMatches(currPosition)){
                    holder.rlRowContainer.setBackgroundColor(Color.parseColor("#99FF99"));
                }else{
                    holder.rlRowContainer.setBackgroundColor(Color.parseColor("#FF9999"));
                }
            }

        }else{
            holder.rlRowContainer.setBackgroundColor(Color.parseColor("#B3B3B3"));
        }


        holder.rlRowContainer.setOnClickListener(v -> {
            if (mListener != null){
                mListener.onPositionClicked(currPosition);
            }
        });

        holder.rlRowContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press plays a shake animation shortened to 70 ms before notifying. The
                // method returns true only when a listener handled the event.
                Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.wh_inventory_shake);
                animation.setDuration(70);
                v.startAnimation(animation);

                if (mListener != null){
                    mListener.onPositionLongClicked(currPosition);
                    return true;
                }
                return false;
            }
        });


    }

    @Override
    public int getItemCount() {

        return mOriginalList != null ? mOriginalList.size() : 0;
    }


    public interface OnItemClickListener {
        void onPositionClicked(Position position);
        void onPositionLongClicked(Position position);
    }


    public void setListeners(OnItemClickListener onItemClickListener){ this.mListener = onItemClickListener; }


    /**
     * Finds the first position whose product code equals that of the given one and returns its
     * index, or -1 if none matches. Matching is by code, not by object identity.
     */
    private int getItemIndex(Position position) {
        if (position != null) {

            for (Position curr : mOriginalList) {
                if (curr.get_product().get_code().equals(position.get_product().get_code())) {
                    return mOriginalList.indexOf(curr);
                }
            }

        }
        return -1;
    }


    /**
     * Inserts at index 0 and notifies only that insert, creating the list if it was null.
     */
    public void addAsFirst(Position position) {

        if (position != null) {
            if (mOriginalList == null) {
                this.mOriginalList = new ArrayList<>();
            }
            this.mOriginalList.add(0, position);
            notifyItemInserted(0);
        }

    }

    /**
     * Removes the existing entry with the same product code and notifies its removal, then inserts
     * the new position on top; with [A, B, C] and a new B this gives [B, A, C].
     */
    public void replacePositionAsFirst(Position position) {

        if (position != null) {
            if (mOriginalList == null) {
                this.mOriginalList = new ArrayList<>();
            }
            int index = getItemIndex(position);
            if (index >= 0) {
                mOriginalList.remove(index);
                notifyItemRemoved(index);
            }
            addAsFirst(position);
        }

    }

    public void appendToList(List<Position> posList) {

        if (posList == null) {
            posList = new ArrayList<Position>();
        }
        if (mOriginalList == null) {
            mOriginalList = new ArrayList<Position>();
        }
        // The start index is read before addAll, so the notified range covers only the new items;
        // e.g. 3 existing and 2 appended items notify range (3, 2).
        int positionStart = getItemCount();
        this.mOriginalList.addAll(posList);
        notifyItemRangeInserted(positionStart, posList.size());

    }

    /**
     * Phase and permission affect every row's colors and stock text, so all rows are rebound.
     */
    public void setInvPhaseChanged(int currInvPhase, boolean isChangeAllowed) {
        this.mCurrInvPhase = currInvPhase;
        this.mIsChangeAllowed = isChangeAllowed;
        notifyDataSetChanged();
    }


    /**
     * Returns true when amountInv equals one by compareTo, so scale is ignored and 1.00 matches. A
     * null position counts as matching, and a null amountInv counts as not matching.
     */
    private boolean isPositionAmountMatches(Position pos) {

        if (pos != null) {

            if (pos.get_amountInv() != null && pos.get_amountInv().compareTo(BigDecimal.ONE) == 0) {
                return true;
            } else {
                return false;
            }

        }

        return true;
    }

}
