/*
 * A RecyclerView adapter that lists string pairs: first goes to the idd label and second to the
 * name label. A tap on a row's container passes that row's pair to the listener set through
 * setListeners. The listener may be set after construction, because it is only read when a click
 * happens.
 */
package si.garleno.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import si.garleno.R;

public class ConversionOptionsAdapter extends RecyclerView.Adapter<ConversionOptionsAdapter.ConversionOptionsViewHolder> {

    private Context mContext;
    private OnTargetSelectionChangedListener mSelectListener;
    private List<Pair<String, String>> originalList;

    /**
     * The list is kept by reference and must not be null, since getItemCount calls size on it
     * directly.
     */
    public ConversionOptionsAdapter(Context context, List<Pair<String, String>> linkedOrdersList) {
        mContext = context;
        originalList = linkedOrdersList;
    }

    public void setListeners(OnTargetSelectionChangedListener onTargetSelectedChangedListener) {
        mSelectListener = onTargetSelectedChangedListener;
    }

    @Override
    public ConversionOptionsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.rv_conversion_options_element, viewGroup, false);

        return new ConversionOptionsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ConversionOptionsViewHolder conversionOptionsViewHolder, int i) {
        // The pair is captured when the row is bound, so a click reports this row's pair. Each
        // bind sets a new click listener, which replaces the one left from the holder's earlier
        // position.
        final Pair<String, String> pairAtIndex = originalList.get(i);
        conversionOptionsViewHolder.tvTargetDocName.setText(originalList.get(i).second);
        conversionOptionsViewHolder.tvTargetDocIdd.setText(originalList.get(i).first);
        conversionOptionsViewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before setListeners has been called do nothing.
                if (mSelectListener != null) {
                    mSelectListener.onTargetSelectionChanged(pairAtIndex);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return originalList.size();
    }

    public class ConversionOptionsViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvTargetDocName, tvTargetDocIdd;
        protected LinearLayout llContainer;

        public ConversionOptionsViewHolder(View view) {
            super(view);
            tvTargetDocName = view.findViewById(R.id.conversion_options_tv_name);
            tvTargetDocIdd = view.findViewById(R.id.conversion_options_tv_erp_doc_idd);
            llContainer = view.findViewById(R.id.conversion_options_ll_container);
        }

    }

    /**
     * Interface for selection event on ConversionOptions RecyclerView
     */
    public interface OnTargetSelectionChangedListener {
        /**
         * Receives the pair of the tapped row, with first being the text shown in the idd label
         * and second the name.
         */
        void onTargetSelectionChanged(Pair<String, String> selected);
    }

}
