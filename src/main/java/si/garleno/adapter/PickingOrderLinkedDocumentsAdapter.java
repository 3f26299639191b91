/*
 * Lists linked picking orders, each with a checkbox, and tracks which are ticked. The constructor
 * puts each PickingOrderSelector into a checked or an unchecked set according to its selected
 * flag. A checkbox tap writes the new state back to the flag and moves the order between the two
 * sets. Callers read the selection as sets of pickingHeadNumber strings.
 */
package si.garleno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import si.garleno.R;
import si.garleno.domain.PickingOrderSelector;

public class PickingOrderLinkedDocumentsAdapter extends RecyclerView.Adapter<PickingOrderLinkedDocumentsAdapter.LinkedOrdersViewHolder> {

    private List<PickingOrderSelector> originalList;
    /**
     * Set membership follows PickingOrderSelector's equals and hashCode, as HashSet requires.
     */
    private Set<PickingOrderSelector> checkedItems = new HashSet<>();
    private Set<PickingOrderSelector> uncheckedItems = new HashSet<>();
    private Set<String> checkedItemsString = new HashSet<>();
    private Set<String> uncheckedItemsString = new HashSet<>();
    private OnPositionDetailSelectionChangedListener mSelectListener;
    private Context mContext;

    public PickingOrderLinkedDocumentsAdapter(Context context, List<PickingOrderSelector> linkedOrdersList) {
        this.mContext = context;
        this.originalList = linkedOrdersList;

        for (PickingOrderSelector currItem : linkedOrdersList)
        {
            if(currItem.selected)
                getCheckedItemsInternal().add(currItem);
            else
                getUncheckedItemsInternal().add(currItem);
        }
    }

    private Set<PickingOrderSelector> getCheckedItemsInternal() {
        return checkedItems;
    }

    private Set<PickingOrderSelector> getUncheckedItemsInternal() {
        return uncheckedItems;
    }

    /**
     * Clears and refills the same set instance on every call, so a set a caller kept is
     * overwritten by the next call. Orders sharing a head number collapse into one string.
     */
    public Set<String> getCheckedItems() {
        checkedItemsString.clear();
        for (PickingOrderSelector currHead : checkedItems) {
            checkedItemsString.add(currHead.pickingHeadNumber);
        }
        return checkedItemsString;
    }

    /**
     * Same rebuild as getCheckedItems, over the unchecked orders, reusing its own set instance.
     */
    public Set<String> getUncheckedItems() {
        uncheckedItemsString.clear();
        for (PickingOrderSelector currHead : uncheckedItems) {
            uncheckedItemsString.add(currHead.pickingHeadNumber);
        }
        return uncheckedItemsString;
    }

    @Override
    public LinkedOrdersViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_linked_order_element, viewGroup, false);
        return new LinkedOrdersViewHolder(v);
    }

    public void setListeners(OnPositionDetailSelectionChangedListener mListener) {

        this.mSelectListener = mListener;
    }

    /**
     * Builds the checked string set and tests it; true once at least one order is ticked.
     */
    public boolean isAnyItemSelected() {
        return !getCheckedItems().isEmpty();
    }

    public interface OnPositionDetailSelectionChangedListener {
        void onPositionDetailSelectionChanged(PickingOrderSelector selectedOrder);
    }

    @Override
    public void onBindViewHolder(LinkedOrdersViewHolder linkedOrdersViewHolder, int i) {
        final PickingOrderSelector currentOrder = originalList.get(i);
        linkedOrdersViewHolder.tvOrderHead.setText(currentOrder.pickingHeadNumber);
        // setChecked does not trigger the click listener set below, so binding leaves both sets
        // unchanged.
        linkedOrdersViewHolder.cbSelector.setChecked(currentOrder.selected);

        // A new listener is attached on each bind so a recycled row updates the order it shows
        // now, not the one it showed before.
        linkedOrdersViewHolder.cbSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles before its click listener runs, so isChecked here is the
                // state after the tap.
                currentOrder.selected = ((AppCompatCheckBox)v).isChecked();

                // Adding to one set and removing from the other keeps this order in only one of
                // them.
                if(((AppCompatCheckBox)v).isChecked()) {
                    getCheckedItemsInternal().add(currentOrder);
                    getUncheckedItemsInternal().remove(currentOrder);
                }
                else {
                    getCheckedItemsInternal().remove(currentOrder);
                    getUncheckedItemsInternal().add(currentOrder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return originalList.size();
    }

    public class LinkedOrdersViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvOrderHead;
        protected CheckBox cbSelector;
        protected LinearLayout llContainer;

        public LinkedOrdersViewHolder(View view) {
            super(view);
            tvOrderHead = (TextView) view.findViewById(R.id.linked_order_element_tv_element_order_head);
            cbSelector = (CheckBox) view.findViewById(R.id.linked_order_cb_select);
            llContainer = (LinearLayout) view.findViewById(R.id.linked_order_element_ll_container);
        }
    }
}
