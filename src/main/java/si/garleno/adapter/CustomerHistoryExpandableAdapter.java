/*
 * Shows customer document history as an expandable list. Each group is a CustomerHeadHistory, and
 * its children are the CustomerPositionHistory lines stored for that head in a map. The groups on
 * screen are a filtered copy of the original list, rebuilt by the adapter's Filter from the mode
 * set through setDocumentsFilter. Child lookups go through the displayed list, so group positions
 * always mean visible rows. Children can be loaded later for one head with setChildrenData, which
 * also marks that head for expansion. Taps and long presses on a group row go to an
 * OnSelectedListener; a tap carries the head's index in the unfiltered list.
 */
package si.garleno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import si.garleno.R;
import si.garleno.domain.CustomerHeadHistory;
import si.garleno.domain.CustomerPositionHistory;
import si.garleno.supportclasses.IFC;

public class CustomerHistoryExpandableAdapter extends BaseExpandableListAdapter implements Filterable {
    /**
     * Groups currently on screen; each published filter result replaces this with a new list.
     */
    private List<CustomerHeadHistory> _listDataCustomerHeadHistory;
    /**
     * Full unfiltered group list; every filter pass starts from it, and group taps are resolved
     * against it.
     */
    private List<CustomerHeadHistory> _listDataCustomerHeadHistory_original;
    /**
     * Children keyed by head; a head with no entry simply reports zero children.
     */
    private HashMap<CustomerHeadHistory, List<CustomerPositionHistory>> _listDataChild;
    private final Context _context;
    private OnSelectedListener mListener;
    /**
     * Starts as ShowAll, so every head is shown until another mode is set.
     */
    private filter showFilter = filter.ShowAll;

    public CustomerHistoryExpandableAdapter(Context context, List<CustomerHeadHistory> listDataCustomerHeadHistory,
                                            HashMap<CustomerHeadHistory, List<CustomerPositionHistory>> listChildData, OnSelectedListener listener) {
        // Both fields point at the caller's list at first; the first filter pass swaps the
        // displayed one for a new list and leaves this one as the original.
        this._listDataCustomerHeadHistory = listDataCustomerHeadHistory;
        this._listDataCustomerHeadHistory_original = listDataCustomerHeadHistory;
        this._listDataChild = listChildData;
        this._context = context;
        this.mListener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {

        // The head is taken from the displayed (filtered) list, so groupPosition is a position
        // among the visible rows.
        return this._listDataChild.get(this._listDataCustomerHeadHistory.get(groupPosition))
                .get(childPosititon);
    }

    /**
     * performFiltering ignores the constraint text and decides only from showFilter, so an empty
     * string is enough to rerun it.
     */
    public void setDocumentsFilter(filter filterContent) {
        this.showFilter = filterContent;
        getFilter().filter("");
    }

    public void setChildrenData(CustomerHeadHistory head, List<CustomerPositionHistory> listChildData) {
        // Created lazily when the adapter was built with a null map.
        if (_listDataChild == null)
            _listDataChild = new HashMap<>();

        // HashMap.put on an existing equal key keeps the old key object; removing first makes this
        // head instance the stored key.
        _listDataChild.remove(head);
        _listDataChild.put(head, listChildData);
        // Marks the head for expansion; notifyDataSetChanged then redraws with the new child
        // count.
        head.setExpandGroup(true);
        notifyDataSetChanged();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, matching hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final CustomerPositionHistory item = (CustomerPositionHistory) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(parent.getContext());
            convertView = infalInflater.inflate(R.layout.lv_customer_history_list_child, parent, false);
        }

        TextView tvPosition = (TextView) convertView.findViewById(R.id.lv_customer_history_position);
        TextView tvProductCode = (TextView) convertView.findViewById(R.id.lv_customer_history_product_code);
        TextView tvProductTitle = (TextView) convertView.findViewById(R.id.lv_customer_history_product_title);
        TextView tvAmount = (TextView) convertView.findViewById(R.id.lv_customer_history_amount);
        TextView tvPrice = (TextView) convertView.findViewById(R.id.lv_customer_history_product_price);
        TextView tvDiscount = (TextView) convertView.findViewById(R.id.lv_customer_history_product_discount);


        tvPosition.setText(String.valueOf(item.getPosition()));
        tvProductCode.setText(item.getProductCode());
        tvProductTitle.setText(item.getProductName());
        // A null amount shows as "0"; toPlainString avoids exponent forms such as 1E+2.
        tvAmount.setText(item.getAmount1() == null ? "0" : item.getAmount1().toPlainString());
        tvPrice.setText(String.format(_context.getString(R.string.customer_position_price), item.getPrice1() == null ? "0" : item.getPrice1()));

        // Discounts are joined in order with two spaces and stop at the first null, which prints
        // "0": discount 5, discount2 10, discount3 null gives "5  10  0".
        tvDiscount.setText(String.format(_context.getString(R.string.customer_position_discount),
                (item.getDiscount() != null ? item.getDiscount().toPlainString() + "  " +
                        (item.getDiscount2() != null ? item.getDiscount2().toPlainString() + "  " +
                                (item.getDiscount3() != null ? item.getDiscount3().toPlainString() + "  " +
                                        (item.getDiscount4() != null ? item.getDiscount4().toPlainString() + "  " +
                                                (item.getDiscount5() != null ? item.getDiscount5().toPlainString() : "0")
                                                : "0")
                                        : "0")
                                : "0")
                        : "0")
        ));

        // compareTo rather than equals, so zero at any scale (0, 0.00) also hides the price.
        if (item.getPrice1() == null || item.getPrice1().compareTo(BigDecimal.ZERO) == 0)
            tvPrice.setVisibility(View.GONE);
        else
            tvPrice.setVisibility(View.VISIBLE);

        // The discount line is hidden only when all five values are null or zero, even though the
        // text above stops at the first null.
        if ((item.getDiscount() == null || item.getDiscount().compareTo(BigDecimal.ZERO) == 0) &&
                (item.getDiscount2() == null || item.getDiscount2().compareTo(BigDecimal.ZERO) == 0) &&
                (item.getDiscount3() == null || item.getDiscount3().compareTo(BigDecimal.ZERO) == 0) &&
                (item.getDiscount4() == null || item.getDiscount4().compareTo(BigDecimal.ZERO) == 0) &&
                (item.getDiscount5() == null || item.getDiscount5().compareTo(BigDecimal.ZERO) == 0)) {
            tvDiscount.setVisibility(View.GONE);
        } else
            tvDiscount.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Out-of-range positions and heads with no map entry yield zero rather than throwing.
        if (_listDataChild == null || groupPosition < 0 || groupPosition >= _listDataCustomerHeadHistory.size() ||
                !_listDataChild.containsKey(_listDataCustomerHeadHistory.get(groupPosition)))
            return 0;

        List<CustomerPositionHistory> tmpList = this._listDataChild.get(this._listDataCustomerHeadHistory.get(groupPosition));

        // A head may be mapped to a null list, which also counts as zero children.
        return tmpList != null ? tmpList.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataCustomerHeadHistory.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataCustomerHeadHistory.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, which shift whenever filtering changes the visible rows.
        return groupPosition;
    }

    /**
     * Returns the adapter's own map object, so changes made through it affect what getChild and
     * getChildrenCount see.
     */
    public HashMap<CustomerHeadHistory, List<CustomerPositionHistory>> getChildrenData() {
        return this._listDataChild;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final CustomerHeadHistory headerTitle = (CustomerHeadHistory) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.lv_customer_history_list_parent,
                    null);
        }

        TextView tvDocumentHead = (TextView) convertView.findViewById(R.id.lv_customer_history_head);
        TextView tvDocumentHeadTitle = (TextView) convertView.findViewById(R.id.lv_customer_history_document_title);
        TextView tvDocumentHeadDate = (TextView) convertView.findViewById(R.id.lv_customer_history_document_date);
        TextView tvDocumentSourceType = (TextView) convertView.findViewById(R.id.lv_customer_history_document_source_type);

        // The header shows a label picked from DocType by getDocumentTitle.
        tvDocumentHead.setText(getDocumentTitle(headerTitle.DocType));
        tvDocumentHeadTitle.setText(headerTitle.getHead());
        tvDocumentHeadDate.setText(IFC.DATE_MASK_UI.format(headerTitle.getDTCreation()));
        tvDocumentSourceType.setText(headerTitle.isERPDocument() ? _context.getString(R.string.lv_document_history_is_erp_title) :
                _context.getString(R.string.lv_document_history_is_mobos_title));

        final View row = convertView;
        final LinearLayout llRowContainer = (LinearLayout) row.findViewById(R.id.lv_customer_history_document_list);

        // Listeners are set again on every call because convertView is reused; each closure holds
        // the head bound in this call.
        llRowContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LinearLayout tempRow = (LinearLayout) v;
                if (mListener != null) {
                    mListener.onLongClick(headerTitle.getHead());
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        llRowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout tempRow = (LinearLayout) v;
                // Stays -1 when no head in the original list has an equal head string.
                int selectedParent = -1;

                if (mListener != null) {
                    // Scans the unfiltered list, so the reported index is a position in that list,
                    // not the visible row; if several heads share the string, the last match wins.
                    for (int i = 0; i < _listDataCustomerHeadHistory_original.size(); i++) {
                        if (_listDataCustomerHeadHistory_original.get(i).getHead().equals(headerTitle.getHead())) {
                            selectedParent = i;
                        }
                    }
                    mListener.onClick(selectedParent);
                }
            }
        });
        return convertView;
    }

    private String getDocumentTitle(int docType) {
        // Type 2 maps to the sale label and 3 to the order label; any other code is appended, e.g.
        // 7 gives the unknown label followed by " (7 )".
        switch (docType) {
            case 2:
                return _context.getString(R.string.document_type_history_sale);
            case 3:
                return _context.getString(R.string.document_type_history_order);
            default:
                return _context.getString(R.string.document_type_history_unknown) + " (" + docType + " )";
        }
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which are not stable across filtering.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * onClick receives an index in the unfiltered list, or -1; onLongClick receives the head
     * string.
     */
    public interface OnSelectedListener {
        void onClick(int position);
        void onLongClick(String head);
    }

    /**
     * ShowERPOnly keeps heads whose isERPDocument is true; ShowMOBOSOnly keeps the rest.
     */
    public enum filter {ShowAll, ShowERPOnly, ShowMOBOSOnly}

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, and it reads showFilter when filtering runs, not
        // when it is created.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<CustomerHeadHistory> searchData = new ArrayList<>();
                // Always starts from the original list, so switching from a narrow mode back to
                // ShowAll brings every head back.
                for (CustomerHeadHistory currHead : _listDataCustomerHeadHistory_original) {
                    if (showFilter == CustomerHistoryExpandableAdapter.filter.ShowAll)
                        searchData.add(currHead);
                    else if (showFilter == CustomerHistoryExpandableAdapter.filter.ShowERPOnly && currHead.isERPDocument())
                        searchData.add(currHead);
                    else if (showFilter == CustomerHistoryExpandableAdapter.filter.ShowMOBOSOnly && !currHead.isERPDocument())
                        searchData.add(currHead);
                }
                filterResults.values = searchData;
                filterResults.count = searchData.size();
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The displayed list is swapped and redrawn only when a result list is present.
                if (results.values != null) {
                    _listDataCustomerHeadHistory = (List<CustomerHeadHistory>) results.values;
                    notifyDataSetChanged();
                }
            }

        };
        return filter;
    }
}
