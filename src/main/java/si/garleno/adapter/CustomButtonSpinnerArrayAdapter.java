package si.garleno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import si.garleno.domain.CustomButtonSpinnerRowItem;

/**
 * Rows of a CustomButtonSpinnerView: each row is the given layout with the item's title in the
 * given text view, both in the spinner and in its drop-down.
 */
public class CustomButtonSpinnerArrayAdapter extends ArrayAdapter<CustomButtonSpinnerRowItem> {

    private final int mResource;
    private final int mTextViewResourceId;

    public CustomButtonSpinnerArrayAdapter(Context context, int resource, int textViewResourceId, List<CustomButtonSpinnerRowItem> items) {
        super(context, resource, textViewResourceId, items);
        mResource = resource;
        mTextViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createRow(position, convertView, parent);
    }

    private View createRow(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }
        TextView tvTitle = row.findViewById(mTextViewResourceId);
        CustomButtonSpinnerRowItem item = getItem(position);
        if (tvTitle != null && item != null) {
            tvTitle.setText(item.getTitle());
        }
        return row;
    }
}
