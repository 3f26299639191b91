/*
 * Compound view with a title, an optional text and hint, and a checkbox, whose look follows an
 * interaction-enabled flag. The constructors store the XML attributes in fields, and
 * onFinishInflate applies them. onFinishInflate also keeps mChecked in step with the checkbox and
 * forwards changes to an optional OnCheckChangedListener. A short tap on the view flashes its
 * background, and when interaction is enabled it also performs a click.
 */
package si.garleno.customviews;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import si.garleno.R;

public class CustomCheckboxItem extends LinearLayout {

    LinearLayout llParent;
    TextView tvTitle;
    TextView tvText;
    TextView tvTextHint;

    CheckBox cbItemCheck;

    Context mContext;
    boolean mInteractionEnabled;
    boolean mValueInputEnabled;
    String mTitle;
    String mText;
    String mTextHint;
    boolean mChecked;

    private OnCheckChangedListener mOnCheckChangedListener;

    private long startClickTime;

    private static final int MAX_CLICK_DURATION = 200;

    public CustomCheckboxItem(Context context) {
        super(context);
        initializeViews(context);
        // mContext must be set before the direct onFinishInflate call below, because
        // setInteractionColors uses it.
        mContext = context;
        // A view built in code is not inflated from XML, so this runs the child lookup and setup
        // directly.
        onFinishInflate();
    }

    public CustomCheckboxItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index, so these positions must match the order of attributes in
        // the CustomCheckboxItem styleable array.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckboxItem);
        mTitle = a.getString(4);
        mText = a.getString(2);
        mTextHint = a.getString(3);
        mChecked = a.getBoolean(0, false);
        mInteractionEnabled = a.getBoolean(1, false);
        mValueInputEnabled = a.getBoolean(5, false);

        a.recycle();

        initializeViews(context);
        mContext = context;
    }

    public CustomCheckboxItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckboxItem);
        mTitle = a.getString(4);
        mText = a.getString(2);
        mTextHint = a.getString(3);
        mChecked = a.getBoolean(0, false);
        mInteractionEnabled = a.getBoolean(1, false);
        mValueInputEnabled = a.getBoolean(5, false);

        a.recycle();

        initializeViews(context);
        mContext = context;
    }

    /**
     * Inflates the views in the layout.
     *
     * @param context
     *           the current context for the view.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.custom_checkbox_item, this);
        }
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate ();

        llParent = findViewById(R.id.ll_custom_checkbox_item_parent);
        tvTitle = findViewById(R.id.tv_custom_checkbox_title);
        tvText = findViewById(R.id.tv_custom_checkbox_text);
        tvTextHint = findViewById(R.id.tv_custom_checkbox_text_hint);
        cbItemCheck = findViewById(R.id.btn_custom_checkbox_cb_button);

        setTitle(mTitle);
        setText(mText);
        setTextHint(mTextHint);
        // The check listener is attached only after this line, so restoring the stored state does
        // not call the callback.
        setChecked(mChecked);
        setValueInputVisibility(mValueInputEnabled);
        setInteractionColors(mInteractionEnabled);

        // Setting the checkbox to the value it already has does not fire this listener again, so
        // the nested setChecked call does not loop.
        cbItemCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            setChecked(b);
            if(mOnCheckChangedListener != null) {
                mOnCheckChangedListener.onCheckChangedListener(b);
            }
        });

        // Only the outer view gets this listener, so the view passed to touchEvent is this item.
        setOnTouchListener(this::touchEvent);
    }


    /**
     * Consumes every event on this view. A down-to-up time under MAX_CLICK_DURATION counts as a
     * tap: 150 ms flashes the background, 300 ms does nothing.
     */
    private boolean touchEvent(View view, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startClickTime = Calendar.getInstance().getTimeInMillis();
                break;
            }
            case MotionEvent.ACTION_UP: {
                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                if (clickDuration < MAX_CLICK_DURATION) {


                    int colorFrom = getResources().getColor( mInteractionEnabled ? R.color.default_blue : R.color.default_grayish);
                    int colorTo = getResources().getColor(R.color.default_white);
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    colorAnimation.setDuration(250); // milliseconds
                    colorAnimation.addUpdateListener(animator -> view.setBackgroundColor((int)animator.getAnimatedValue()));
                    colorAnimation.start();
                    // Only an enabled item passes the tap on as a click.
                    if(mInteractionEnabled){
                        view.performClick();
                    }
                }
            }
        }
        return  true;
    }


    /*
     * Prompt
     * */
    private void setValueInputVisibility(boolean value) {
        mValueInputEnabled = value;
        if(value) {
            tvText.setVisibility(VISIBLE);
            tvTextHint.setVisibility(VISIBLE);
        } else {
            // GONE is used rather than INVISIBLE, so a hidden text and hint take no space.
            tvText.setVisibility(GONE);
            tvTextHint.setVisibility(GONE);
        }
    }

    public boolean getValueInputEnabled() {
        return mValueInputEnabled;
    }


    /*
     * Title
     * */
    public void setTitle(String value) {
        tvTitle.setText(value);
        mTitle = value;
    }

    public void setText(String value) {
        tvText.setText(value);
        mText = value;
    }

    public void setTextHint(String value) {
        tvTextHint.setText(value);
        mTextHint = value;
    }

    /**
     * Returns the last value given to setText, not what the TextView shows, and turns null into an
     * empty string.
     */
    public String getText() {
        if(mText == null){
            mText = "";
        }
        return mText;
    }

    /**
     * The parameter is boxed, so a null value fails when it is unboxed for the checkbox.
     */
    public void setChecked(Boolean value) {
        cbItemCheck.setChecked(value);
        mChecked = value;
    }

    public boolean isChecked() {
        // The stored flag is kept in step with user toggles by the checkbox listener.
        return mChecked;
    }

    /*
     * Method to set the colors for the input fields and such fields
     */
    private void setInteractionColors(boolean value){
        mInteractionEnabled = value;

        int color = 0;
        if (value) {
            // Text is black when enabled and blue when disabled. The bottom-line shape marks an
            // enabled item, and dark white marks a disabled one.
            color = mContext.getResources().getColor(R.color.default_black);
        } else {
            color = mContext.getResources().getColor(R.color.default_blue);
        }

        tvText.setTextColor( color);
        if(value){
            llParent.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bottom_line));
        }else{
            llParent.setBackgroundColor(mContext.getResources().getColor(R.color.default_darkwhite));
        }

        // A disabled checkbox ignores taps, so mChecked can then change only through setChecked.
        cbItemCheck.setEnabled( value);
    }

    @Override
    public void setEnabled(boolean value){
        // touchEvent reads this flag to decide whether a tap becomes a click.
        mInteractionEnabled = value;

        setInteractionColors(value);
    }

    /*
     * Callback
     * */
    public interface OnCheckChangedListener {
        void onCheckChangedListener(boolean isChecked);
    }

    public void setOnCheckChangedListener(OnCheckChangedListener onCheckChangedListener) {
        mOnCheckChangedListener = onCheckChangedListener;
    }
}
