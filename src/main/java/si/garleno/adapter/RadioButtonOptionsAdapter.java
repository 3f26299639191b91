/*
 * Shows a list of key/label string pairs as radio-button rows in a RecyclerView and checks the row
 * whose label belongs to the key stored in a named preference. selectPreferenceItem looks up the
 * stored key and records the matching label in selectedItem, and onBindViewHolder compares each
 * row's label against it. Taps on a row or on its radio button are only forwarded to the listener
 * set through setListeners; the adapter itself does not change selectedItem on a tap.
 */
package si.garleno.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import si.garleno.R;
import si.garleno.supportclasses.CommonFunctions;

public class RadioButtonOptionsAdapter extends RecyclerView.Adapter<RadioButtonOptionsAdapter.RadioButtonOptionsViewHolder> {

    private Context mContext;
    private List<Pair<String,String>>originalList;
    /**
     * Label (the pair's second value) of the row to show checked; it starts empty, so before a
     * preference is applied only a row whose label is empty would match.
     */
    private String selectedItem = "";

    private OnTargetSelectionChangedListener mSelectListener;

    public RadioButtonOptionsAdapter(Context context,List<Pair<String,String>>linkedOrdersList){
        mContext = context;
        originalList = linkedOrdersList;
    }

    public interface OnTargetSelectionChangedListener {
        void onTargetSelectionChanged(Pair<String,String>pair);
    }

    public void setListeners(OnTargetSelectionChangedListener onTargetSelectedChangedListener){
        mSelectListener = onTargetSelectedChangedListener;
    }

    /**
     * Reads the stored key and copies the label of every pair whose first value equals it, so with
     * duplicate keys the last match wins; e.g. pairs (A, Alpha), (B, Beta) and stored "B" give
     * selectedItem "Beta". Rows already bound keep their checked state until they are bound again.
     */
    public void selectPreferenceItem(String mPreferenceName){

        String mValue = CommonFunctions.PreferencesGetString(mContext,mPreferenceName,mContext.getString(R.string.settings_value_not_selected));

        // A null, empty or literal "null" value leaves the previous selection in place.
        if(mValue != null && !mValue.isEmpty() && !mValue.equals("null")){
            for(Pair<String,String> entry : originalList){
                if(entry.first.equals(mValue))
                    this.selectedItem = entry.second.toString();
            }

        }

    }

    public class RadioButtonOptionsViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvOptionName;
        protected RadioButton rbOption;
        protected LinearLayout llContainer;

        public RadioButtonOptionsViewHolder(View view){
            super (view);

            tvOptionName = view.findViewById(R.id.radio_button_options_tv_option);
            rbOption = view.findViewById(R.id.radio_button_options_rb_option);
            llContainer = view.findViewById(R.id.radio_button_options_ll_container);
        }

    }

    @Override
    public RadioButtonOptionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_radio_button_options_element, parent, false);
        return new RadioButtonOptionsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RadioButtonOptionsViewHolder radioButtonOptionsViewHolder, int position) {


        // pairAtIndex is captured by both click listeners, so each bound row reports its own pair
        // whether the container or the radio button is tapped.
        Pair<String,String>pairAtIndex = originalList.get(position);
        radioButtonOptionsViewHolder.tvOptionName.setText(originalList.get(position).second);

        radioButtonOptionsViewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectListener != null) {
                    mSelectListener.onTargetSelectionChanged(pairAtIndex);
                }
            }
        });


        radioButtonOptionsViewHolder.rbOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectListener != null) {
                    mSelectListener.onTargetSelectionChanged(pairAtIndex);
                }
            }
        });

        // Both branches are needed because holders are recycled: a radio button that was checked
        // for an earlier item must be cleared when it shows another item.
        if (pairAtIndex != null && pairAtIndex.second != null && selectedItem != null) {

            if(pairAtIndex.second.equals(selectedItem)){
                radioButtonOptionsViewHolder.rbOption.setChecked(true);
            }else{
                radioButtonOptionsViewHolder.rbOption.setChecked(false);
            }

        }

    }

    @Override
    public int getItemCount() {
        return originalList.size();
    }


}
