/*
 * A compound control that stacks a title, a hint text and a spinner, with optional expand and
 * action icon buttons, inflated from a layout into this LinearLayout. The constructors copy styled
 * attributes into fields, and onFinishInflate finds the child views, applies those fields and
 * sends touches on the children and on the view itself to touchEvent. A short tap plays an
 * animation, then either notifies the action listener or opens the spinner through performClick.
 * The hint stays in place until an item is chosen, either by setSelection or by a user selection
 * after the first skipped event, and isSelected decides what the getters return.
 */
package si.garleno.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import si.garleno.R;

public class CustomItemSpinnerView extends LinearLayout {

    /**
     * Called once the action button's rotate animation ends, and only if interaction is still
     * enabled at that moment; the spinner is not opened for this tap.
     */
    public interface OnActionIconClickedListener {
        void onActionIconClicked();
    }

    /**
     * Receives the adapter position of each selection that is not skipped as the first event after
     * a new adapter.
     */
    public interface OnAfterSelectedItemChangedListener {
        void afterSelectionChanged(int selectedItemIndex);
    }

    /**
     * Longest press in milliseconds that still counts as a click: a 150 ms press clicks, while a
     * 200 ms or longer press does nothing.
     */
    private static final int MAX_CLICK_DURATION = 200;

    private AdapterView.OnItemSelectedListener internalSpinnerListener;
    /**
     * Written on ACTION_DOWN and read on ACTION_UP; all children share it because they all use the
     * same handler.
     */
    private long startClickTime;

    LinearLayout llParent;
    TextView tvTitle;
    CustomSpinner spnValues;
    TextView tvHint;

    ImageButton btnActionButton;
    ImageButton btnExpandButton;
    /*
        We need two different listeners
        The first is used for the action button - for example when the user clicks on action button to create a new product (in this case we don't want to open the spinner so we can't use performClick)
    */
    OnActionIconClickedListener actionListener = null;
    //The second is notified after the selected item has changed
    OnAfterSelectedItemChangedListener itemChangedListener = null;
    /**
     * While true, the next spinner selection event is swallowed. setItems sets it for a new
     * adapter, and the internal listener (after skipping one event) or setSelection clears it.
     */
    private boolean initialSpinnerFill = true;

    String mTitle;
    String mHint;
    /**
     * Controls touch handling, the delayed callbacks, the spinner background and whether the icon
     * buttons can show.
     */
    boolean mInteractionEnabled;

    private Drawable mExpandIcon;
    private boolean mExpandIconVisible;

    private Drawable mActionIcon;
    private boolean mActionIconVisible;

    //Tells whether an item has been selected in the spinner
    boolean isSelected = false;
    /**
     * setInteractionColors and setEnabled use it to resolve colours, so it must be assigned before
     * onFinishInflate runs.
     */
    Context mContext;

    /**
     * Returns null until setSelection or a counted user selection has happened, and again after
     * clearSelection; otherwise returns the selected item's toString.
     */
    public Object getSelectedItemText() {
        return isSelected ? spnValues.getSelectedItem().toString() : null;
    }

    /**
     * Same rule as getSelectedItemText, but returns the adapter's object itself.
     */
    public Object getSelectedItem() {
        return isSelected ? spnValues.getSelectedItem() : null;
    }


    /**
     * Without attributes, title, hint and icons stay null and interaction stays off;
     * onFinishInflate is called here directly to bind the children and apply these defaults.
     */
    public CustomItemSpinnerView(Context context) {
        super(context);
        initializeViews(context);
        this.mContext = context;
        // This must follow the mContext assignment, because setHint calls setInteractionColors,
        // which reads mContext.
        onFinishInflate();
    }

    public CustomItemSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The numeric indices must line up with the attribute order of the CustomItemSpinnerView
        // styleable, and every boolean defaults to false.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomItemSpinnerView);
        this.mTitle = a.getString(6);
        this.mHint = a.getString(4);
        this.mInteractionEnabled = a.getBoolean(5, false);
        this.mExpandIcon = a.getDrawable(2);
        this.mExpandIconVisible = a.getBoolean(3, false);
        this.mActionIcon = a.getDrawable(0);
        this.mActionIconVisible = a.getBoolean(1, false);
        // Every value is read before recycle, since the TypedArray must not be used after it.
        a.recycle();
        initializeViews(context);
        this.mContext = context;
    }

    /**
     * Reads attributes the same way as the two-argument constructor; defStyle goes only to super
     * and is not passed to obtainStyledAttributes.
     */
    public CustomItemSpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomItemSpinnerView);
        this.mTitle = a.getString(6);
        this.mHint = a.getString(4);
        this.mInteractionEnabled = a.getBoolean(5, false);
        this.mExpandIcon = a.getDrawable(2);
        this.mExpandIconVisible = a.getBoolean(3, false);
        this.mActionIcon = a.getDrawable(0);
        this.mActionIconVisible = a.getBoolean(1, false);
        a.recycle();
        initializeViews(context);
        this.mContext = context;
    }

    /**
     * The layout is inflated with this view as its root, so onFinishInflate can find the children
     * with findViewById.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.custom_item_spinner_view, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        llParent = findViewById(R.id.ll_custom_spinner_parent);
        tvTitle = findViewById(R.id.tv_custom_spinner_title);
        spnValues = findViewById(R.id.spn_custom_spinner_spinner);
        tvHint = findViewById(R.id.spn_custom_spinner_hint);
        btnExpandButton = findViewById(R.id.btn_custom_spinner_expand_button);
        btnActionButton = findViewById(R.id.btn_custom_spinner_action_button);

        // Both buttons and the spinner start hidden, and the spinner only appears once a selection
        // is made.
        btnExpandButton.setVisibility(View.INVISIBLE);
        btnActionButton.setVisibility(View.INVISIBLE);
        spnValues.setVisibility(View.INVISIBLE);
        if (mHint != null && !mHint.isEmpty())
            tvHint.setVisibility(View.VISIBLE);
        else
            tvHint.setVisibility(View.INVISIBLE);

        // Order matters. setExpandIcon and setActionIcon show their buttons for a non-null icon,
        // the visibility setters then apply the attribute flags, and setInteractionColors
        // finally hides both buttons when interaction is off.
        setTitle(mTitle);
        setHint(mHint);
        // Local copies keep the attribute flags, because setExpandIcon and setActionIcon force the
        // fields to true for a non-null icon; for example, an icon with visibility false is first
        // shown and then hidden again.
        boolean expandIconVisible = mExpandIconVisible;
        boolean actionIconVisible = mActionIconVisible;
        setExpandIcon(mExpandIcon);
        setActionIcon(mActionIcon);
        setExpandIconVisibility(expandIconVisible);
        setActionIconVisibility(actionIconVisible);
        setInteractionColors(mInteractionEnabled);

        /*
            Manually detect a click on each control, because the spinner does not consume the click event
        */
        tvHint.setOnTouchListener(this::touchEvent);
        btnExpandButton.setOnTouchListener(this::touchEvent);
        btnActionButton.setOnTouchListener(this::touchEvent);
        // The spinner's own touches are consumed here, so its dropdown opens only through
        // performClick after the colour fade.
        spnValues.setOnTouchListener(this::touchEvent);
        /*
            Finally, the event is also consumed on the whole view
        */
        this.setOnTouchListener(this::touchEvent);
    }

    /**
     * Shared handler for every child and for the view itself. It always returns true, so the
     * touched view consumes the event even while interaction is off.
     */
    private boolean touchEvent(View view, MotionEvent motionEvent) {
        //Only elements that are currently available will fire these events;
        if (mInteractionEnabled) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Example: down at 1000 ms and up at 1120 ms gives 120, which is below 200 and
                    // counts as a click.
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    //A short press counts as a click
                    if (clickDuration < MAX_CLICK_DURATION) {
                        if (view == btnActionButton) {
                            // The listener is called only when the rotation ends, not when the
                            // touch ends.
                            final Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
                            rotation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Checked again because interaction may have been turned off
                                    // while the animation ran.
                                    if (mInteractionEnabled && actionListener != null)
                                        actionListener.onActionIconClicked();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            view.startAnimation(rotation);
                        } else {
                            //Since we are manually firing these events - we need to set the colors by hand
                            int colorFrom = getResources().getColor(mInteractionEnabled ? R.color.default_blue : R.color.default_grayish);
                            int colorTo = getResources().getColor(R.color.default_white);
                            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                            colorAnimation.setDuration(250); // milliseconds
                            // Each frame sets the parent background, ending on white after 250 ms.
                            colorAnimation.addUpdateListener(animator -> llParent.setBackgroundColor((int) animator.getAnimatedValue()));
                            colorAnimation.start();
                            colorAnimation.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Opens the spinner dropdown through the overridden
                                    // performClick.
                                    if (mInteractionEnabled)
                                        performClick();
                                }
                            });
                        }
                    }
                }
            }
        }
        return true;
    }


    /**
     * The adapter is replaced only when items is non-null and differs from the current adapter;
     * passing null or the same adapter again changes nothing.
     */
    private void fillSpinnerValues(ArrayAdapter<Object> items) {
        if (items != null && (spnValues.getAdapter() == null || (spnValues.getAdapter() != null && spnValues.getAdapter() != items))) {
            spnValues.setAdapter(items);
        }
    }


    public void setTitle(String title) {
        tvTitle.setText(title);
        this.mTitle = title;
    }

    /**
     * The hint text is not stored in mHint. Calling setInteractionColors here also reapplies the
     * stored icon visibility.
     */
    public void setHint(String hint) {
        tvHint.setText(hint);
        setInteractionColors(this.mInteractionEnabled);
    }

    /**
     * Stores the flag and sets the spinner background to white or darkwhite. Disabling hides both
     * buttons with GONE but leaves the stored visibility flags alone, so enabling again restores
     * them.
     */
    private void setInteractionColors(boolean isEnabled) {
        mInteractionEnabled = isEnabled;
        int bgColor = isEnabled ? mContext.getResources().getColor(R.color.default_white) : mContext.getResources().getColor(R.color.default_darkwhite);
        spnValues.setBackgroundColor(bgColor);
        //Icons keep their configured visibility only while interaction is enabled
        if (isEnabled) {
            setActionIconVisibility(this.mActionIconVisible);
            setExpandIconVisibility(this.mExpandIconVisible);
        } else {
            btnActionButton.setVisibility(View.GONE);
            btnExpandButton.setVisibility(View.GONE);
        }
    }

    /**
     * Besides the shared colour logic, sets the parent background to transparent or darkwhite.
     * When enabled, the hint shows only while the spinner is not visible; when disabled, the hint
     * is always hidden.
     */
    @Override
    public void setEnabled(boolean bool) {
        this.mInteractionEnabled = bool;
        setInteractionColors(bool);
        if (bool) {
            llParent.setBackgroundColor(mContext.getResources().getColor(R.color.default_transparent));
            this.tvHint.setVisibility((spnValues.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        } else {
            llParent.setBackgroundColor(mContext.getResources().getColor(R.color.default_darkwhite));
            this.tvHint.setVisibility(View.GONE);
        }
    }

    /**
     * A null icon is ignored and leaves visibility as it was; a non-null icon sets the stored flag
     * to true and shows the button.
     */
    public void setExpandIcon(Drawable icon) {
        if (icon != null) {
            setExpandIconVisibility(true);
            btnExpandButton.setImageDrawable(icon);
        }
    }

    public void setActionIcon(Drawable icon) {
        if (icon != null) {
            setActionIconVisibility(true);
            btnActionButton.setImageDrawable(icon);
        }
    }

    /**
     * Stores the flag that setInteractionColors later reapplies, and applies it right away whether
     * or not interaction is enabled.
     */
    public void setExpandIconVisibility(boolean visibility) {
        this.mExpandIconVisible = visibility;
        if (this.mExpandIconVisible == true)
            btnExpandButton.setVisibility(View.VISIBLE);
        else
            btnExpandButton.setVisibility(View.GONE);
    }

    public void setActionIconVisibility(boolean visibility) {
        this.mActionIconVisible = visibility;
        if (this.mActionIconVisible == true)
            btnActionButton.setVisibility(View.VISIBLE);
        else
            btnActionButton.setVisibility(View.GONE);
    }

    /**
     * Reflects only the action icon flag, not the expand icon flag.
     */
    public boolean isIconVisible() {
        return this.mActionIconVisible;
    }

    public void setOnActionClickedListener(final OnActionIconClickedListener listener) {
        this.actionListener = listener;
    }

    /**
     * Marks the next selection event as the initial one only when a new non-null adapter arrives,
     * so the event fired for that adapter is skipped.
     */
    public void setItems(ArrayAdapter<Object> items) {
        if (items != null && spnValues.getAdapter() != items)
            this.initialSpinnerFill = true;
        fillSpinnerValues(items);
    }

    /**
     * Replaces any earlier internal listener. One event is skipped while initialSpinnerFill is
     * true; each later event shows the spinner, hides the hint, notifies the listener and marks
     * the view as selected.
     */
    public void setOnItemSelectedListener(OnAfterSelectedItemChangedListener listener) {
        this.itemChangedListener = listener;
        this.internalSpinnerListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //The initial fill of the spinner also triggers this listener, so that first event is skipped.
                if (!CustomItemSpinnerView.this.initialSpinnerFill) {
                    spnValues.setVisibility(View.VISIBLE);
                    tvHint.setVisibility(View.INVISIBLE);
                    CustomItemSpinnerView.this.itemChangedListener.afterSelectionChanged(position);
                    CustomItemSpinnerView.this.isSelected = true;
                } else {
                    CustomItemSpinnerView.this.initialSpinnerFill = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        spnValues.setOnItemSelectedListener(internalSpinnerListener);
    }

    /*
        Sets the selection of the CustomItemSpinnerView through the spinner's setSelection
     */
    public void setSelection(int selectedPosition) {
        // The visibility change happens right away, independent of any listener callback.
        tvHint.setVisibility(View.INVISIBLE);
        spnValues.setVisibility(View.VISIBLE);
        // With the flag cleared, a selection event caused by this call is not swallowed and
        // reaches itemChangedListener.
        this.initialSpinnerFill = false;
        spnValues.setSelection(selectedPosition);
        this.isSelected = true;
    }

    /**
     * Only visibility and the flag change; the spinner keeps its adapter and current position.
     */
    public void clearSelection() {
        tvHint.setVisibility(View.VISIBLE);
        spnValues.setVisibility(View.INVISIBLE);
        this.isSelected = false;
    }

    /**
     * Delegates to the spinner, so a click on the compound view opens the dropdown.
     */
    @Override
    public boolean performClick() {
        return this.spnValues.performClick();
    }
}
