package si.garleno.customviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import si.garleno.R;

/** 
 * The class that represents custom view used as a password input with an icon that shows or hides the password
 */
public class CustomEditTextPasswordWithIcon extends LinearLayout {
    private Context mContext;

    /**
     * main edit text (for inputting data)
     */
    public TextView textView;

    /**
     * additional information for the edit text
     */
    public TextView tvAdditionalInfo;

    /**
     * Preferences that store if password should be shown
     */
    private SharedPreferences settings;

    /**
     * Icon that toggles password visibility
     */
    private ImageView mImageView;

    /**
     * Input type
     */
    private int mInputType;

    /**
     * IME options
     */
    private int mImeOptions;

    /**
     * Icon
     */
    private Drawable mIcon;

    /**
     * Construct password view
     * @param context
     */
    public CustomEditTextPasswordWithIcon(Context context) {
        // Built this way, no attributes are read. The icon stays null, and input type and IME
        // options stay 0.
        super(context);
        mContext = context;
        settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        initializeViews(context);
        onFinishInflate();
    }

    /**
     * Construct view
     * @param context - application context
     * @param attrs - attributes
     */
    public CustomEditTextPasswordWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Indexes are positions within the CustomEditTextWithIcon styleable and must follow its
        // attribute order. Missing attributes leave the icon null and both input type and IME
        // options at 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomEditTextWithIcon);
        mIcon = typedArray.getDrawable(2);
        mInputType = typedArray.getInt(0, 0);
        mImeOptions = typedArray.getInt(1, 0);
        typedArray.recycle();

        settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        initializeViews(context);
    }

    /**
     * Construct class view
     * @param context - calling activity context
     * @param attrs - attributes
     * @param defStyle - style
     */
    public CustomEditTextPasswordWithIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        // Reads the same attributes as the two-argument constructor, so keep both in step.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomEditTextWithIcon);
        mIcon = typedArray.getDrawable(2);
        mInputType = typedArray.getInt(0, 0);
        mImeOptions = typedArray.getInt(1, 0);
        typedArray.recycle();

        settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        initializeViews(context);
    }

    /**
     * Inflate the layout of the view
     * @param context - current context
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater no children exist, and the lookups in onFinishInflate return null.
        if (inflater != null) {
            inflater.inflate(R.layout.custom_edittext_with_password_and_icon, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.textView = this.findViewById(R.id.edittext_with_password_and_icon_et_control);
        this. tvAdditionalInfo = this.findViewById(R.id.edittext_with_password_and_icon_et_additional_parameter);
        this.mImageView = this.findViewById(R.id.edittext_with_password_and_icon_iv_icon);
        if(this.mIcon != null) {
            this.mImageView.setImageDrawable(this.mIcon);
        }
        this.tvAdditionalInfo.setText("%");
        this.textView.setImeOptions(mImeOptions);
        // Input type is applied before the transformation method below. setInputType can install
        // its own transformation, which would override the stored visibility choice.
        this.textView.setInputType(mInputType);
        // Changing password with eye icon for viewing or hiding password
        if (settings.getBoolean("show_rvc_eye_click", false)) {
            textView.setTransformationMethod(null);
            // The eye is set as the background so the image slot stays free for mIcon or setTitle.
            this.mImageView.setBackgroundResource(R.drawable.baseline_visibility_black_36);
        } else {
            textView.setTransformationMethod(new PasswordTransformationMethod());
            this.mImageView.setBackgroundResource(R.drawable.baseline_visibility_off_black_36);
        }

        this.mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current transformation, not the preference, decides the toggle. Null means
                // the password is visible.
                if (textView.getTransformationMethod() != null) {
                    textView.setTransformationMethod(null);
                    // apply writes asynchronously. Later instances read the updated value.
                    settings.edit().putBoolean("show_rvc_eye_click", true).apply();
                    mImageView.setBackgroundResource(R.drawable.baseline_visibility_black_36);
                } else {
                    textView.setTransformationMethod(new PasswordTransformationMethod());
                    settings.edit().putBoolean("show_rvc_eye_click", false).apply();
                    mImageView.setBackgroundResource(R.drawable.baseline_visibility_off_black_36);
                }
            }
        });
    }

    /**
     * Adds Icon to the Edit Text View
     * @param icon - given icon
     */
    public void setTitle(Drawable icon){
        // Replaces only the foreground image, and the eye background stays. onFinishInflate must
        // have run first.
        this.mImageView.setImageDrawable(icon);
    }

    /**
     * Adds a given string to the custom edit text view
     * @param text - string to input
     */
    public void setText(String text) {
        this.textView.setText(text);
    }

    /**
     * Set the additional info for the custom edit text view
     * @param value - additional information text
     */
    public void setAdditionalInfo(String value) {
        this.tvAdditionalInfo.setText(value);
    }
}
