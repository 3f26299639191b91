package si.garleno.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import si.garleno.R;

/**
 * Custom User Interface view that should be used to simplify every universal ui information item that should be customizable
 */
public class CustomItemInfoView extends LinearLayout {

    Context mContext;

    boolean mInteractionEnabled;
    boolean mHintShown;
    int mTextPosition;
    boolean mHintVisible;
    boolean mHideAdditionalContent;
    Integer mMaxLines;

    /**
     * Custom UI view that displays the information
     */
    TextView tvTitle;
    /**
     * Custom UI view that displays the information
     */
    TextView tvText;
    /**
     * Custom UI view that displays the information
     */
    TextView tvCode;
    /**
     * Custom UI view that displays the information
     */
    TextView tvAdditional;
    /**
     * Custom UI view that displays the information
     */
    RelativeLayout rlTextAndCode;

    /**
     * Title value of the custom ui item
     */
    String mTitle;

    /**
     * Code value of the custom ui item
     */
    String mCode;
    /**
     * Text value of the custom ui item
     */
    String mText;
    /**
     * Hint text of the custom ui item
     */
    String mHint;

    /**
     * Additional information of the custom ui item
     */
    String mAddInfo;
    /**
     * Linear layout container of elements
     */
    LinearLayout llParent;

    /**
     * Progress bar view
     */
    ProgressBar progressBar;

    /**
     * Background color of the bottom line shape
     */
    private int mBackColor;


    ImageButton btnActionButton;
    /**
     * Icon to show at the end of edit text
     */
    private Drawable mIcon;
    boolean mProgressBarVisible;
    private boolean mIconVisible;

    // Maximum allowed duration for click gesture
    private static final int MAX_CLICK_DURATION = 200;
    private long startClickTime;

    /**
     * Interface to notify about text changed value
     */
    public interface onValueChangedListener {
        /**
         * Get value
         * @param value value
         */
        void afterValueChanged(String value);
    }

    /**
     * Interface to notify about button clicked
     */
    public interface OnActionIconClickedListener {
        /**
         * On button clicked listener
         */
        void onActionIconClicked();
    }

    /**
     * listener for handling action button clicks
     */
    OnActionIconClickedListener actionListener = null;

    /**
     * Listener notified about text value changes
     */
    private onValueChangedListener mOnValueChanged;

    /**
     * Add text changed listener
     * @param listener listener object
     */
    public void addTextChangedListener(onValueChangedListener listener) { this.mOnValueChanged = listener;}

    /**
     * Constructor for custom item info view (UI)
     * @param context application context
     */
    public CustomItemInfoView(Context context) {
        super(context);
        initializeViews(context);
        // mContext is set here, before setInteractionColors first reads it in onFinishInflate.
        this.mContext = context;
        this.mHintVisible = true;
        this.mMaxLines = 1;
        this.mBackColor = this.getResources().getColor(R.color.default_white);
        onFinishInflate();
    }

    /**
     * Constructor for custom item info view (UI)
     * @param context application context
     * @param attrs attributes
     */
    public CustomItemInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indexes are positions within the CustomItemInfoView styleable. Defaults are interaction
        // off, hint visible, one text line, text position 0, no icon, no progress bar and a white
        // bottom line.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomItemInfoView);
        this.mTitle = typedArray.getString(13);
        this.mText = typedArray.getString(11);
        this.mCode = typedArray.getString(5);
        this.mAddInfo = typedArray.getString(3);
        this.mInteractionEnabled = typedArray.getBoolean(9, false);
        this.mHint = typedArray.getString(7);
        this.mHintVisible = typedArray.getBoolean(8, true);
        this.mHideAdditionalContent = typedArray.getBoolean(6, false);
        this.mMaxLines = typedArray.getInt(0, 1);
        this.mHint = typedArray.getString(7);
        this.mTextPosition = typedArray.getInt(12, 0);
        this.mIcon = typedArray.getDrawable(1);
        this.mIconVisible = typedArray.getBoolean(2, false);
        this.mProgressBarVisible = typedArray.getBoolean(10, false);
        this.mBackColor = typedArray.getColor(4, this.getResources().getColor(R.color.default_white));
        typedArray.recycle();

        initializeViews(context);
        this.mContext = context;
    }

    /**
     * Constructor for custom item info view (UI)
     * @param context application context
     * @param attrs attributes
     * @param defStyle style
     */
    public CustomItemInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Reads the same attributes as the two-argument constructor, so keep both in step.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomItemInfoView);
        this.mTitle = typedArray.getString(13);
        this.mText = typedArray.getString(11);
        this.mCode = typedArray.getString(5);
        this.mAddInfo = typedArray.getString(3);
        this.mInteractionEnabled = typedArray.getBoolean(9, false);
        this.mHideAdditionalContent = typedArray.getBoolean(6, false);
        this.mMaxLines = typedArray.getInt(0, 1);
        this.mHint = typedArray.getString(7);
        this.mHintVisible = typedArray.getBoolean(8, true);
        this.mTextPosition = typedArray.getInt(12, 0);
        this.mIcon = typedArray.getDrawable(1);
        this.mIconVisible = typedArray.getBoolean(2, false);
        this.mProgressBarVisible = typedArray.getBoolean(10, false);
        this.mBackColor = typedArray.getColor(4, this.getResources().getColor(R.color.default_white));
        typedArray.recycle();

        initializeViews(context);
        this.mContext = context;
    }

    /**
     * Method initialise views
     * @param context
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.custom_item_info_view, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.llParent = this.findViewById(R.id.ll_custom_info_view_parent);

        this.tvTitle = this.findViewById(R.id.tv_custom_info_title);
        this.tvText = this.findViewById(R.id.tv_custom_info_value);
        this.tvCode = this.findViewById(R.id.tv_custom_info_code);

        this.tvAdditional = this.findViewById(R.id.tv_custom_info_additional_parameter);
        this.rlTextAndCode = this.findViewById(R.id.rl_text_and_code_value_container);

        this.btnActionButton = this.findViewById(R.id.btn_custom_info_action_button);
        this.progressBar = this.findViewById(R.id.pb_custom_info_progress_bar);
        this.tvText.setMaxLines(this.mMaxLines);

        // Position 1 moves the text and code block below the title and aligns text and code to the
        // start. It also lets the additional info take up to three lines at the end. Other values
        // keep the layout file's placement.
        if (this.mTextPosition == 1) {
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlParams.addRule(RelativeLayout.BELOW, R.id.tv_custom_info_title);
            rlParams.setMargins(0,0,0,0);
            this.rlTextAndCode.setLayoutParams(rlParams);
            this.tvText.setGravity(Gravity.START);
            this.tvCode.setGravity(Gravity.START);
            this.tvAdditional.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            this.tvAdditional.setMaxLines(3);
        } else {
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // These fresh params hold only CENTER_HORIZONTAL. setHint, called below, replaces them
            // again with params holding only CENTER_VERTICAL.
            if (!this.mHintVisible) {
                rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                this.tvTitle.setLayoutParams(rlParams);
            }
        }
        if (this.mHideAdditionalContent) {
            this.tvAdditional.setVisibility(GONE);
        } else {
            this.tvAdditional.setVisibility(VISIBLE);
        }

        // Order matters here. setText posts to the main looper, so it runs after this method
        // returns. setHint below shows the hint only while the text is empty. The posted update then
        // shows a non-empty text, or shows the hint again for an empty one.
        this.setTitle(this.mTitle);
        this.setCode(this.mCode);
        this.setText(this.mText);
        this.setHint(this.mHint);
        this.setAdditionalInfo(this.mAddInfo);
        // setIcon below forces the button visible when an icon is set. setInteractionColors then
        // hides it again if interaction is disabled.
        this.setIconVisibility(this.mIconVisible);
        this.showProgressBar(this.mProgressBarVisible);
        this.setIcon(this.mIcon);

        this.setInteractionColors(this.mInteractionEnabled);

        //Change background of custom item information view
        Drawable backgroundDrawable = this.llParent.getBackground();
        // Only a LayerDrawable background is recoloured. Its shape_bottom_line layer must be a
        // GradientDrawable, otherwise the cast throws.
        if (backgroundDrawable instanceof LayerDrawable) {
            LayerDrawable gradientDrawable = (LayerDrawable) backgroundDrawable;
            GradientDrawable bgShape = (GradientDrawable) gradientDrawable.findDrawableByLayerId(R.id.shape_bottom_line);
            bgShape.setGradientCenter(0,0);
            bgShape.setColor(this.mBackColor);
        }


        // set on touch event
        this.tvTitle.setOnTouchListener(this::touchEvent);
        this.tvText.setOnTouchListener(this::touchEvent);
        this.tvCode.setOnTouchListener(this::touchEvent);
        this.tvAdditional.setOnTouchListener(this::touchEvent);
        this.btnActionButton.setOnTouchListener(this::touchEvent);
        // The view itself also gets the handler. Since the handler consumes every event, clicks
        // reach listeners only through performClick after the flash.
        this.setOnTouchListener(this::touchEvent);
    }

    /**
     * Handle touch: a short tap rotates the action button or flashes the background and performs a click
     * @param view current view
     * @param motionEvent motion event
     */
    private boolean touchEvent(View view, MotionEvent motionEvent) {
        // With interaction disabled, every event is still consumed and ignored.
        if (this.mInteractionEnabled) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    if (clickDuration < MAX_CLICK_DURATION) {
                        // Only the action button is an ImageButton among the views handled here.
                        // It rotates and then calls actionListener, not performClick.
                        if (view instanceof ImageButton) {
                            // handle image button client click
                            Animation rotateAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate);
                            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Rechecked because interaction may have been disabled while
                                    // the rotation ran.
                                    if (CustomItemInfoView.this.mInteractionEnabled) {
                                        if (null != actionListener) {
                                            actionListener.onActionIconClicked();
                                        }
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            view.startAnimation(rotateAnimation);
                        } else {
                            int colorFrom = this.getResources().getColor(this.mInteractionEnabled ? R.color.default_blue : R.color.default_grayish);
                            int colorTo = this.getResources().getColor(R.color.default_white);
                            ValueAnimator colorAnimation = ValueAnimator.ofObject(
                                    new ArgbEvaluator(),
                                    colorFrom,
                                    colorTo
                            );
                            colorAnimation.setDuration(250);
                            colorAnimation.addUpdateListener(animator -> {
                                // Replaces llParent's background with a plain colour, so later
                                // setBackColor calls no longer find the layer drawable.
                                this.llParent.setBackgroundColor((int) animator.getAnimatedValue());
                            });
                            colorAnimation.start();
                            // The end callback arrives on a later frame, so registering after
                            // start still catches it. The click is performed on this whole view,
                            // whichever child was touched.
                            colorAnimation.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Rechecked because interaction may have been disabled during
                                    // the 250 ms flash.
                                    if (CustomItemInfoView.this.mInteractionEnabled) {
                                        performClick();
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Method to set background color
     * @param value - color resource id
     */
    public void setBackColor(int value) {
        // value is a colour resource id, resolved here. It has an effect only while llParent still
        // has its LayerDrawable background, which setEnabled and the tap flash replace.
        this.mBackColor = this.getResources().getColor(value);

        Drawable backgroundDrawable = this.llParent.getBackground();
        if (backgroundDrawable instanceof LayerDrawable) {
            LayerDrawable gradientDrawable = (LayerDrawable) backgroundDrawable;
            GradientDrawable bgShape = (GradientDrawable) gradientDrawable.findDrawableByLayerId(R.id.shape_bottom_line);
            bgShape.setColor(this.mBackColor);
        }
    }

    /**
     * Method to set title
     * @param value - string that describes the value
     */
    public void setTitle(String value) {
        this.tvTitle.setText(value);
        mTitle = value;
    }

    /**
     * Method to set main text of the view
     * @param value - string that represents information
     */
    public void setText(String value) {
        // Null becomes an empty string. The update is always posted, even from the main thread, so
        // getText returns the previous value until it runs.
        final String finalValue = null == value ? "" : value;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tvText.setText(finalValue);
                mText = finalValue;
                // The hint flag is cleared before colouring so real text gets the normal colour.
                mHintShown = false;
                setInteractionColors(mInteractionEnabled);

                if (null != mOnValueChanged) {
                    // The listener receives the real value, before any hint replaces the shown
                    // text.
                    mOnValueChanged.afterValueChanged(mText);
                }
                // For empty text the hint is shown instead, while mText stays empty. getText
                // therefore returns an empty string rather than the hint.
                if (finalValue.isEmpty()) {
                    if (null != mHint && !mHint.isEmpty()) {
                        setHint(mHint);
                    }
                }
            }
        });
    }

    /**
     * Method to set main text but instantly, not by using handler
     * @param value - string that represents information
     */
    public void setTextNow(String value) {
        // Synchronous twin of setText. As with any view change, it must run on the main thread.
        final String finalValue = null == value ? "" : value;
        tvText.setText(finalValue);
        mText = finalValue;
        mHintShown = false;
        setInteractionColors(mInteractionEnabled);

        if (null != mOnValueChanged) {
            mOnValueChanged.afterValueChanged(mText);
        }
        if (finalValue.isEmpty()) {
            if (null != mHint && !mHint.isEmpty()) {
                setHint(mHint);
            }
        }
    }

    /**
     * Method allowing to set code value
     * @param value - string that represents unique code
     */
    public void setCode(String value) {
        // A null code hides the code view and stores an empty string, so getCode never returns
        // null.
        if (value != null) {
            this.tvCode.setText(value);
            mCode = value;
            this.tvCode.setVisibility(VISIBLE);
        } else {
            this.tvCode.setVisibility(GONE);
            mCode = "";
            this.tvCode.setText("");
        }
    }

    /**
     * Get the code of item
     * @return code value
     */
    public String getCode() {
        if (null != mCode) {
            return mCode;
        }
        return "";
    }

    /**
     * Get text
     * @return text
     */
    public String getText() {
        if (null != mText) {
            return mText;
        }
        return "";
    }

    /**
     * Method allowing to set custom item additional information
     * @param value - string that represents additional information of user view
     */
    public void setAdditionalInfo(String value) {
        this.tvAdditional.setText(value);
        mAddInfo = value;
    }

    /**
     * Set interaction colors - clickable colors and non-clickable colors
     * which should be implemented at custom view creation
     * @param value - boolean value indicating if interaction is allowed
     */
    private void setInteractionColors(boolean value) {
        this.mInteractionEnabled = value;

        int txtColor;

        // Enabled text is black and disabled text is blue. A shown hint overrides both with grey.
        if (value) {
            txtColor = mContext.getResources().getColor(R.color.default_black);
        } else {
            txtColor = mContext.getResources().getColor(R.color.default_blue);
        }

        if (this.mHintShown) {
            txtColor = mContext.getResources().getColor(R.color.default_grayish);
        }

        tvText.setTextColor(txtColor);
        // Disabling hides the button but keeps mIconVisible, so enabling again shows it as before.
        if (value) {
            this.setIconVisibility(this.mIconVisible);
        } else {
            this.btnActionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Set hint text and change color
     * @param value - hint text
     */
    public void setHint(String value) {
        this.mHint = value;
        if (this.mHintVisible) {
            this.tvText.setVisibility(VISIBLE);
            // An empty hint only clears the flag and leaves the current text in place.
            if (null == value || value.isEmpty()) {
                this.mHintShown = false;
            } else if (null == this.mText || this.mText.isEmpty()) {
                this.tvText.setText(value);

                this.mHintShown = true;
                this.setInteractionColors(this.mInteractionEnabled);
            }
        } else {
            // With hints off, the text view becomes INVISIBLE and keeps its space. The title gets
            // new params centred vertically, which discards earlier rules.
            this.mHintShown = false;
            this.tvText.setVisibility(INVISIBLE);

            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (!this.mHintVisible) {
                rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
                this.tvTitle.setLayoutParams(rlParams);
            }
        }
    }

    /**
     * Method allows to get to know if hint value is shown
     * @return boolean true if hint is shown
     */
    public boolean isHintShown() {
        return this.mHintShown;
    }

    /**
     * Method to set visibility of progress bar
     * @param isVisible - boolean value indicating if progress bar is shown
     */
    public void showProgressBar(boolean isVisible) {
        if (isVisible) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Enable or disable interaction and update the background color
     * @param value true to enable interaction
     */
    @Override
    public void setEnabled(boolean value) {
        this.mInteractionEnabled = value;
        setInteractionColors(value);

        // Besides text colours, the background becomes a plain transparent or dark-white colour,
        // replacing any layer drawable.
        if (value) {
            this.llParent.setBackgroundColor(mContext.getResources().getColor(R.color.default_transparent));
        } else {
            this.llParent.setBackgroundColor(mContext.getResources().getColor(R.color.default_darkwhite));
        }
    }

    /**
     * show icon clickable button
     * @param icon drawable icon to show
     */
    public void setIcon(Drawable icon) {
        // A null icon changes nothing, neither image nor visibility.
        if (null != icon){
            this.setIconVisibility(true);
            this.btnActionButton.setImageDrawable(icon);
        }
    }

    /**
     * Set the icon visibility
     * @param visibility boolean visibility
     */
    public void setIconVisibility(boolean visibility) {
        this.mIconVisible = visibility;
        if (this.mIconVisible) {
            this.btnActionButton.setVisibility(View.VISIBLE);
        } else {
            this.btnActionButton.setVisibility(View.GONE);
        }
    }

    /**
     * check if icon is visible
     * @return boolean visible
     */
    public boolean isIconVisible() {
        return this.mIconVisible;
    }

    /**
     * Method allowing to set on action click clicked listener
     * @param listener given listener
     */
    public void setOnActionClickedListener(OnActionIconClickedListener listener) {
        this.actionListener = listener;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
