/*
 * Shows a spinner next to an icon inside a horizontal layout, inflated into this view. The XML
 * constructors read an optional icon from styled attributes; after inflation the children are
 * looked up by id and the icon is applied.
 */
package si.garleno.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import si.garleno.R;

public class CustomLoginSpinner extends LinearLayout {

    private Context mContext;
    private Drawable mIcon;

    public Spinner SpinnerView;
    private ImageView mImageView;


    public CustomLoginSpinner(Context context) {
        super(context);
        mContext = context;
        // Built from code, no XML inflation will call onFinishInflate, so it is called here to
        // bind the child views.
        initializeViews(context);
        onFinishInflate();
    }

    public CustomLoginSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomLoginSpinner);
        // A missing attribute gives null, so no icon is applied in onFinishInflate.
        mIcon = a.getDrawable(0);
        a.recycle();

        initializeViews(context);
    }

    public CustomLoginSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomLoginSpinner);
        mIcon = a.getDrawable(0);
        a.recycle();

        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Attaching to this puts the inflated children inside this layout, where
            // onFinishInflate finds them by id.
            inflater.inflate(R.layout.custom_spinner_with_icon, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        SpinnerView = findViewById(R.id.spinner_with_icon_sp_control);
        mImageView = findViewById(R.id.spinner_with_icon_iv_icon);
        if (mIcon != null) {
            mImageView.setImageDrawable(mIcon);
        }
    }

    public void setTitle(Drawable icon) {
        // mImageView is only assigned in onFinishInflate, so call this only after that has run.
        mImageView.setImageDrawable(icon);
    }
}
