/*
 * Extends the AppCompat spinner to tell a listener when its dropdown opens and closes, and to
 * report reselection of the current item. A click marks the spinner open and fires the open
 * callback. When the window later regains focus while marked open, that is treated as the dropdown
 * closing, which clears the flag and fires the close callback. Both setSelection overloads call
 * the item-selected listener themselves when the position is unchanged.
 */
package si.garleno.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {
    /**
     * True from a click until performClosedEvent runs; read through hasBeenOpened.
     */
    private boolean mOpenInitiated = false;
    private OnSpinnerEventsListener mListener;

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened(Spinner spin);
        void onSpinnerClosed(Spinner spin);
    }

    public CustomSpinner(final Context context, final AttributeSet attrs,
                         final int defStyle, final int mode) {
        super(context, attrs, defStyle, mode);
    }

    public CustomSpinner(final Context context, final AttributeSet attrs,
                         final int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(final Context context, final int mode) {
        super(context, mode);
    }

    public CustomSpinner(final Context context) {
        super(context);
    }

    @Override
    public boolean performClick() {
        // Set before super shows the dropdown, so the focus change on closing sees the spinner as
        // open.
        mOpenInitiated = true;
        if (mListener != null) {
            mListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(
            OnSpinnerEventsListener onSpinnerEventsListener) {
        mListener = onSpinnerEventsListener;
    }

    /**
     * Resets the open state and notifies the listener that the dropdown was closed.
     */
    public void performClosedEvent() {
        mOpenInitiated = false;
        if (mListener != null) {
            mListener.onSpinnerClosed(this);
        }
    }

    public boolean hasBeenOpened() {
        return mOpenInitiated;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Requiring the open flag means focus gains not preceded by a click fire nothing, and
        // clearing it in performClosedEvent stops repeated close callbacks.
        if (hasBeenOpened() && hasFocus) {
            performClosedEvent();
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Compared before super changes the position; e.g. with item 2 selected, setSelection(2,
        // true) leaves it at 2, so the listener is called here.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            if(getOnItemSelectedListener() != null){
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
            }

        }
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            if(getSelectedView() != null && getOnItemSelectedListener() != null){
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
            }

        }
    }


}
