/*
 * Compound view that shows a title and an expand icon over a hidden spinner, which a short tap
 * opens as a dropdown. The constructors read the XML attributes, and onFinishInflate applies them
 * and routes every touch on the title, icon and container through touchEvent. Spinner open and
 * close events swap the expand icon. A flag shared by setItems, setSelection and the selection
 * listener keeps the automatic selection after a new adapter from reaching the caller's listener.
 * performClick sets mIsExpanded, and the spinner's selection callbacks clear it.
 */
package si.garleno.customviews;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import si.garleno.R;
import si.garleno.adapter.CustomButtonSpinnerArrayAdapter;

public class CustomButtonSpinnerView extends LinearLayout {

    RelativeLayout llParent;
    TextView tvTitle;
    CustomSpinner spnValues;
    ImageButton btnExpandButton;

    Context mContext;
    boolean mInteractionEnabled;
    String mTitle;
    private Drawable mExpandIconExpanded;
    private Drawable mExpandIconCollapsed;
    private boolean mExpandIconVisible;
    OnAfterSelectedItemChangedListener itemChangedListener = null;
    /**
     * Stays true until the first onItemSelected after a new adapter, and that event is swallowed
     * instead of forwarded.
     */
    private boolean initialSpinnerFill = true;
    private AdapterView.OnItemSelectedListener internalSpinnerListener;
    private boolean mIsExpanded;

    private long startClickTime;

    /**
     * A touch counts as a tap when the time from down to up is under this many milliseconds: 150
     * ms opens the spinner, 300 ms does nothing.
     */
    private static final int MAX_CLICK_DURATION = 200;

    public interface OnAfterSelectedItemChangedListener {
        void afterSelectionChanged(int position);
    }

    public CustomButtonSpinnerView(Context context) {
        super(context);
        mContext = context;
        initializeViews(context);
        // A view built in code is not inflated from XML, so onFinishInflate is called here to look
        // up the children and wire the listeners.
        onFinishInflate();
    }

    public CustomButtonSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index, so these positions must match the order of attributes in
        // the CustomButtonSpinnerView styleable array.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButtonSpinnerView);
        mTitle = a.getString(4);
        mInteractionEnabled = a.getBoolean(3, false);
        mExpandIconExpanded = a.getDrawable(1);
        mExpandIconCollapsed = a.getDrawable(0);
        mExpandIconVisible = a.getBoolean(2, false);
        a.recycle();

        initializeViews(context);
        // When the view is inflated from XML, the framework runs onFinishInflate after this
        // constructor, and setInteractionColors there uses mContext.
        mContext = context;
    }

    public CustomButtonSpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButtonSpinnerView);
        mTitle = a.getString(4);
        mInteractionEnabled = a.getBoolean(3, false);
        mExpandIconExpanded = a.getDrawable(1);
        mExpandIconCollapsed = a.getDrawable(0);
        mExpandIconVisible = a.getBoolean(2, false);
        a.recycle();

        initializeViews(context);
        mContext = context;
    }

    public Object getSelectedItem() {
        // Assumes an item is selected, and returns that item's string form.
        return spnValues.getSelectedItem().toString();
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
            inflater.inflate(R.layout.custom_button_spinner_view, this);
        }
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate ();

        llParent = findViewById(R.id.rl_custom_button_spinner_parent);
        tvTitle = findViewById(R.id.tv_custom_button_spinner_title);
        spnValues = findViewById(R.id.spn_custom_button_spinner_spinner);
        btnExpandButton = findViewById(R.id.btn_custom_spinner_expand_button);

        btnExpandButton.setVisibility(INVISIBLE);
        // The spinner stays invisible and is opened only through performClick.
        spnValues.setVisibility(INVISIBLE);

        setTitle(mTitle);
        // Each icon setter shows the button when its drawable is non-null, and the collapsed icon
        // is set last so it is the one shown. This also turns mExpandIconVisible on, so the
        // visibility attribute only matters when no icon is given.
        setExpandedIcon(mExpandIconExpanded);
        setCollapsedIcon(mExpandIconCollapsed);
        setInteractionColors(mInteractionEnabled);

        //touches on every part of the view go through the same click handling
        btnExpandButton.setOnTouchListener(CustomButtonSpinnerView.this::touchEvent);
        tvTitle.setOnTouchListener(CustomButtonSpinnerView.this::touchEvent);
        llParent.setOnTouchListener(CustomButtonSpinnerView.this::touchEvent);
        CustomButtonSpinnerView.this.setOnTouchListener(CustomButtonSpinnerView.this::touchEvent);

        spnValues.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {

            @Override
            public void onSpinnerOpened(Spinner spin) {
                setExpandedIcon(mExpandIconExpanded);
            }

            @Override
            public void onSpinnerClosed(Spinner spin) {
                setCollapsedIcon(mExpandIconCollapsed);
            }
        });
    }

    /**
     * Consumes every event, so the views' own touch handling never runs and taps act only through
     * this method.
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
                    // Fades the container and spinner backgrounds from blue (enabled) or grayish
                    // (disabled) to white over 250 ms, whether or not interaction is on.
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    colorAnimation.setDuration(250); // milliseconds
                    colorAnimation.addUpdateListener(animator -> llParent.setBackgroundColor( (int)animator.getAnimatedValue()));
                    colorAnimation.addUpdateListener(animator -> spnValues.setBackgroundColor( (int)animator.getAnimatedValue()));
                    colorAnimation.start();
                    if(mInteractionEnabled){
                        // The icon is hidden while the dropdown opens, and onSpinnerOpened shows
                        // the expanded icon again if one is set.
                        setExpandIconVisibility(false);
                        performClick();
                    }
                }
            }
        }
        return true;
    }

    private void fillSpinnerValues(CustomButtonSpinnerArrayAdapter items){
        if(items != null){
            // The adapter is swapped only when a different one is given, so passing the same
            // adapter again keeps the current selection.
            if(spnValues.getAdapter() == null || (spnValues.getAdapter() != null && spnValues.getAdapter() != items)){
                spnValues.setAdapter(items);
            }

        }
    }

    /*
     * Title
     * */
    public void setTitle(String value) {
        tvTitle.setText(value);
        mTitle = value;
    }

    /*
     * Hint
     * */
    public void setHint(String value) {
        setInteractionColors(mInteractionEnabled);
    }

    /*
    * Method to set the colors for the input fields and such fields
    */
    private void setInteractionColors(boolean value){
        mInteractionEnabled = value;

        int color = 0;
        if (value) {
            color = mContext.getResources().getColor(R.color.default_white);
        } else {
            color = mContext.getResources().getColor(R.color.default_grayish);
        }
        spnValues.setBackgroundColor( color);

        // Disabling sets mExpandIconVisible to false, so enabling again leaves the icon hidden
        // until an icon setter or setExpandIconVisibility turns it back on.
        if(value){
            setExpandIconVisibility(mExpandIconVisible);
        }
        else{
            setExpandIconVisibility(false);
        }

    }

    @Override
    public void setEnabled(boolean value){
        // touchEvent reads this flag to decide whether a tap opens the spinner.
        mInteractionEnabled = value;

        setInteractionColors(value);

        // The container is transparent when enabled and dark white when disabled;
        // setInteractionColors sets the spinner color.
        if(value){
            llParent.setBackgroundColor(mContext.getResources().getColor(R.color.default_transparent));
        }else{
            llParent.setBackgroundColor(mContext.getResources().getColor(R.color.default_darkwhite));
        }
    }

    public void setExpandedIcon(Drawable value){
        if(value != null){
            setExpandIconVisibility(true);
            btnExpandButton.setBackground( value);
            mExpandIconExpanded = value;
        }
    }

    private void setCollapsedIcon(Drawable value){
        if(value != null){
            setExpandIconVisibility(true);
            btnExpandButton.setBackground( value);
            mExpandIconCollapsed = value;
        }
    }

    public void setExpandIconVisibility(boolean value){
        mExpandIconVisible = value;
        if(mExpandIconVisible){
            btnExpandButton.setVisibility(VISIBLE);
        }else{
            btnExpandButton.setVisibility(INVISIBLE);
        }
    }

    public void setItems(CustomButtonSpinnerArrayAdapter items){
        // After a new adapter, the spinner reports a default selection, and this flag keeps that
        // selection from reaching the caller.
        if(items != null && spnValues.getAdapter() != items){
            initialSpinnerFill = true;
        }
        fillSpinnerValues(items);
    }

    public void setOnItemSelectedListener(OnAfterSelectedItemChangedListener listener){
        itemChangedListener = listener;

        // Replaces any earlier listener. The given listener must be non-null, because every
        // selection after the first is forwarded to it.
        internalSpinnerListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!initialSpinnerFill) {
                    itemChangedListener.afterSelectionChanged(position);
                } else {
                    initialSpinnerFill = false;
                }
                mIsExpanded = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mIsExpanded = false;
            }
        };

        spnValues.setOnItemSelectedListener(internalSpinnerListener);
    }

    public void setSelection(int position) {
        // Clearing the flag first lets this programmatic selection reach the listener.
        initialSpinnerFill = false;
        spnValues.setSelection(position);
    }

    @Override
    public boolean performClick(){
        // Marks the dropdown as open before asking the spinner to show it.
        mIsExpanded = true;
        return spnValues.performClick();
    }

    public boolean isExpanded(){
        return mIsExpanded;
    }
}
