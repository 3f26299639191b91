package si.garleno.customviews;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Calendar;

import si.garleno.R;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Android custom UI view that enables to add or subtract selected text value
 */
public class CustomItemAddSubtractView extends LinearLayout {
    private onValueAddedListener mOnValueAdded;
    private onValueSubtractedListener mOnValueSubtracted;
    private onValueClickedListener mOnValueClicked;

    /**
     * Custom UI view that displays the title
     */
    TextView tvTitle;
    /**
     * Custom UI view that displays the value
     */
    TextView tvValue;

    /**
     * Button that increases the value
     */
    ImageButton ibAdd;
    /**
     * Button that decreases the value
     */
    ImageButton ibSubtract;

    /**
     * Title of the view
     */
    String mTitle;
    /**
     * Current value text of the view
     */
    String mText;

    // Maximum allowed duration for click gesture
    private static final int MAX_CLICK_DURATION = 200;
    private long startClickTime;

    /**
     * Interface to notify about increased value.
     */
    public interface onValueAddedListener {
        /**
         * Function is called once button is clicked to signal that value should be increased
         * @param value - value to return
         */
        void onValueAdded(BigDecimal value);
    }

    /**
     * Interface to notify about decreased value.
     */
    public interface onValueSubtractedListener {
        /**
         * Function is called once button is clicked to signal that value should be decreased
         * @param value - value to return
         */
        void onValueSubtracted(BigDecimal value);
    }

    /**
     * Interface to notify about clicked value.
     */
    public interface onValueClickedListener {
        /**
         * Signal that value was clicked.
         * @param value - value to return
         */
        void onValueClicked(BigDecimal value);
    }

    /**
     * Set the listener
     * @param listener listener object
     */
    public void setOnValueAddedListener(onValueAddedListener listener) { this.mOnValueAdded = listener;}

    /**
     * Set the listener
     * @param listener listener object
     */
    public void setOnValueSubtractedListener(onValueSubtractedListener listener) { this.mOnValueSubtracted = listener;}

    /**
     * Set the listener
     * @param listener listener object
     */
    public void setOnValueClickedListener(onValueClickedListener listener) { this.mOnValueClicked = listener;}

    /**
     * Construct Custom UI View
     * @param context Application context
     */
    public CustomItemAddSubtractView(Context context) {
        // No attributes are read here, so title and text start null.
        super(context);
        initializeViews(context);
        onFinishInflate();
    }

    /**
     * Construct Custom UI View
     * @param context Application context
     * @param attrs attributes
     */
    public CustomItemAddSubtractView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indexes are positions within the CustomItemAddSubtractView styleable. Missing attributes
        // leave title and text null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomItemAddSubtractView);
        this.mTitle = typedArray.getString(0);
        this.mText = typedArray.getString(1);
        typedArray.recycle();

        initializeViews(context);
    }

    /**
     * Construct Custom UI View
     * @param context Application context
     * @param attrs attributes
     * @param defStyle style
     */
    public CustomItemAddSubtractView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomItemAddSubtractView);
        this.mTitle = typedArray.getString(0);
        this.mText = typedArray.getString(1);
        typedArray.recycle();

        initializeViews(context);
    }

    /**
     * Method initialise views
     * @param context Application context
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.custom_item_add_subtract_view, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.tvTitle = this.findViewById(R.id.tv_custom_info_title);
        this.tvValue = this.findViewById(R.id.tv_custom_info_value);
        this.ibAdd = this.findViewById(R.id.btn_add_amount);
        this.ibSubtract = this.findViewById(R.id.btn_subtract_amount);

        // Button clicks arrive only through performClick in touchEvent, because the touch listener
        // consumes every event.
        this.ibAdd.setOnClickListener(view -> {
            // Any non-null amount takes the else branch, which steps by exactly one. The size of
            // the amount is not used.
            addAmount(new BigDecimal(1));
        });
        this.ibSubtract.setOnClickListener(view -> {
            subtractAmount(new BigDecimal(-1));
        });
        // getText parses the stored text, so a non-numeric value throws inside this click; with no
        // value set it gives null.
        this.tvValue.setOnClickListener(view -> {
            if (null != this.mOnValueClicked) {
                this.mOnValueClicked.onValueClicked(this.getText());
            }
        });

        this.setTitle(this.mTitle);
        this.setText(this.mText);
        // Touch listeners return true, so the buttons' own click handling never sees the raw
        // events.
        this.ibAdd.setOnTouchListener(this::touchEvent);
        this.ibSubtract.setOnTouchListener(this::touchEvent);
    }

    /**
     * Handle touch: a short tap flashes the value background and performs a click
     * @param view current view
     * @param motionEvent motion event
     */
    private boolean touchEvent(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN :
                startClickTime = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_UP:
                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                // Presses of 200 ms or longer do nothing: no flash and no click.
                if (clickDuration < MAX_CLICK_DURATION) {
                    int colorFrom = this.getResources().getColor(R.color.default_blue);
                    int colorTo = this.getResources().getColor(R.color.default_white);
                    // Flashes the value text from blue to white over 250 ms. The click runs
                    // immediately, without waiting for the animation.
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(
                            new ArgbEvaluator(),
                            colorFrom,
                            colorTo
                    );
                    colorAnimation.setDuration(250);
                    colorAnimation.addUpdateListener(animator -> {
                        this.tvValue.setBackgroundColor((int) animator.getAnimatedValue());
                    });
                    colorAnimation.start();

                    view.performClick();
                }
                break;
        }
        return true;
    }

    /**
     * Method to add a given amount to the current value
     * @param amount - given amount
     */
    private void addAmount(BigDecimal amount) {
        String previousText = this.mText;
        try {
            BigDecimal value;
            // A null amount yields 1 regardless of the current value.
            if (null == amount || amount.toString().trim().isEmpty()) {
                value = BigDecimal.ONE;
            } else {
                // Parses the shown text and truncates toward zero before adding. 2.7 becomes 2
                // then 3, and -2.7 becomes -2 then -1.
                BigDecimal oldValue = CommonFunctions.newBigDecimal(this.tvValue.getText().toString().trim()).setScale(0, BigDecimal.ROUND_DOWN);
                value = oldValue.add(BigDecimal.ONE);
            }

            // set the current amount
            this.setText(value.toPlainString());

            if (null != this.mOnValueAdded) {
                this.mOnValueAdded.onValueAdded(value);
            }
        } catch (Exception e) {
            Log.e("CustomItemAddSubtractView", "Adding value failed", e);
            this.setText(previousText);
        }
    }

    /**
     * Method to subtract a given amount from the current value
     * @param amount - given amount to subtract
     */
    private void subtractAmount(BigDecimal amount) {
        String previousText = this.mText;
        try {
            BigDecimal value;
            if (null == amount || amount.toString().trim().isEmpty()) {
                value = BigDecimal.ONE;
            } else {
                // Rounds toward positive infinity before subtracting. 2.3 becomes 3 then 2, and
                // -2.7 becomes -2 then -3.
                BigDecimal oldValue = CommonFunctions.newBigDecimal(this.tvValue.getText().toString().trim()).setScale(0, BigDecimal.ROUND_CEILING);
                value = oldValue.subtract(BigDecimal.ONE);
            }

            // set the text to new value
            this.setText(value.toPlainString());

            // notify the listener if one is set
            if (null != this.mOnValueSubtracted) {
                this.mOnValueSubtracted.onValueSubtracted(value);
            }
        } catch (Exception e) {
            Log.e("CustomItemAddSubtractView", "Subtracting value failed", e);
            this.setText(previousText);
        }
    }

    /**
     * Set the title of the view. Set now, because it should be easy to retrieve it later on
     * @param value value
     */
    public void setTitle(String value) {
        // Must run after onFinishInflate. mTitle mirrors the shown title.
        this.tvTitle.setText(value);
        this.mTitle = value;
    }

    /**
     * Set the text of the view. Set now, because it should be easy to retrieve it later on
     * @param value value
     */
    public void setText(String value) {
        // getText reads mText, so the two must change together.
        this.tvValue.setText(value);
        this.mText = value;
    }

    /**
     * Get text
     * @return text as a number, null while no value is set
     */
    public BigDecimal getText() {
        // Throws NumberFormatException when mText is not a plain number.
        return this.mText == null ? null : new BigDecimal(this.mText);
    }
}
