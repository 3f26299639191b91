/*
 * A RecyclerView adapter that shows each InfoElement as a row of title, note and value. It reads
 * the list passed to the constructor directly, without copying it, so changes to that list show
 * only after the adapter is notified. Rows titled "SQL" get a gray background and all other rows a
 * transparent one.
 */
package si.garleno.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import si.garleno.R;
import si.garleno.domain.InfoElement;

public class BarcodeScanOverviewAdapter extends RecyclerView.Adapter<BarcodeScanOverviewAdapter.BarcodeScanOverviewHolder> {

    private LinkedList<InfoElement> mOriginalList;

    public BarcodeScanOverviewAdapter(LinkedList<InfoElement> items) {
        mOriginalList = items;
    }

    @NonNull
    @Override
    public BarcodeScanOverviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.rv_barcode_scan_overview_element, parent, false);
        return new BarcodeScanOverviewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BarcodeScanOverviewHolder holder, int position) {
        // LinkedList.get walks the list from the nearer end, so each bind costs time in proportion
        // to the list's length.
        InfoElement element = mOriginalList.get(position);

        // A null entry leaves the holder's views showing whatever they were last bound to.
        if (element != null) {
            holder.tvInfoTitle.setText(element.getInfoTitle());
            holder.tvInfoNote.setText(element.getInfoNote());
            holder.tvInfoValue.setText(element.getInfoValue());

            // Calling equals on the literal handles a null title. The else branch resets the
            // background because holders are reused; otherwise a recycled "SQL" row would keep its
            // gray on other rows.
            if ("SQL".equals(element.getInfoTitle())) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.default_gray_transparent));
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (mOriginalList != null) ? mOriginalList.size() : 0;
    }

    /**
     * The three text views are looked up once per inflated row and reused on each bind.
     */
    class BarcodeScanOverviewHolder extends RecyclerView.ViewHolder {

        TextView tvInfoTitle, tvInfoNote, tvInfoValue;

        BarcodeScanOverviewHolder(View view) {
            super(view);
            tvInfoTitle = view.findViewById(R.id.rv_barcode_scan_overview_element_tv_info_title);
            tvInfoNote = view.findViewById(R.id.rv_barcode_scan_overview_element_tv_info_note);
            tvInfoValue = view.findViewById(R.id.rv_barcode_scan_overview_element_tv_info_value);
        }
    }

}
