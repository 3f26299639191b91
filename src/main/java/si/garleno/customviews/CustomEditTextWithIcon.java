/*
 * Builds a LinearLayout that inflates a layout holding an EditText and an ImageView, then fills
 * them from XML attributes. Each constructor stores the icon, input type and IME options in fields
 * before inflating, and onFinishInflate looks up the children and applies those fields. The
 * one-argument constructor reads no attributes, so it applies zeros and shows no icon.
 */
package si.garleno.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import si.garleno.R;

public class CustomEditTextWithIcon extends LinearLayout {

    private ImageView mImageView;
    private Drawable mIcon;
    private int mInputType;
    private int mImeOptions;
    public EditText EditTextView;

    private Context mContext;

    public CustomEditTextWithIcon(Context context) {
        super(context);
        mContext = context;
        this.initializeViews(context);
        onFinishInflate();
    }

    public CustomEditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Load attributes
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CustomEditTextWithIcon);
        // The indexes are positions in R.styleable.CustomEditTextWithIcon; missing integers
        // default to 0, and a missing drawable gives null, which skips the icon step later.
        mIcon = styledAttributes.getDrawable(2);
        mInputType = styledAttributes.getInt(0, 0);
        mImeOptions = styledAttributes.getInt(1, 0);

        // The TypedArray must not be read after recycle, so every value is taken into a field
        // first.
        styledAttributes.recycle();
        this.initializeViews(context);
    }

    public CustomEditTextWithIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Load attributes
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CustomEditTextWithIcon);
        mIcon = styledAttributes.getDrawable(2);
        mInputType = styledAttributes.getInt(0, 0);
        mImeOptions = styledAttributes.getInt(1, 0);
        styledAttributes.recycle();
        this.initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.custom_edittext_with_icon, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Android calls onFinishInflate only when this view is inflated from XML; the one-argument
        // constructor calls it itself.
        EditTextView = findViewById(R.id.edittext_with_icon_et_control);
        mImageView = findViewById(R.id.edittext_with_icon_iv_icon);

        // Set icon if available
        if (mIcon != null) {
            mImageView.setImageDrawable(mIcon);
        }
        this.EditTextView.setImeOptions(mImeOptions);
        this.EditTextView.setInputType(mInputType);
    }

    /**
     * Despite its name, this swaps the icon; it needs onFinishInflate to have run, or mImageView
     * is still null.
     */
    public void setTitle(Drawable icon) {
        mImageView.setImageDrawable(icon);
    }
}
