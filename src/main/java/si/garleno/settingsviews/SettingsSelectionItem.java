/*
 * Renders a settings row with a title, an optional value line and a tinted navigator button, and
 * forwards short taps to an optional runnable. The value line first takes the value attribute. It
 * is then overwritten with the string stored under the preference name when that preference
 * exists. The row also holds four strings for fiscal certificate aliases and business premises,
 * which are set and read only through their accessors.
 */
package si.garleno.settingsviews;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Calendar;

import si.garleno.R;
import si.garleno.supportclasses.CommonFunctions;

public class SettingsSelectionItem extends LinearLayout {

    private Context     mContext;

    private TextView    mSettingTitle;
    private TextView    mSettingValue;
    private Button      mSettingNavigator;

    private String      mTitle;
    private String      mValue;
    private String      mPreferenceName;
    private String      mFiscalSiCertificateAlias;      // This is for Slovenian certificate alias name.
    private String      mFiscalSiBusinessPremise;
    private String      mFiscalHrCertificateAlias;
    private String      mFiscalHrBusinessPremise;

    /**
     * Both visibilities default to GONE when their attributes are missing.
     */
    private int         mNavigatorVisibility;
    private int         mValueVisibility;
    private Drawable    mIcon;

    Runnable            onClickRunnable = null;

    private static final int MAX_CLICK_DURATION = 200;
    private long startClickTime;


    /**
     * Calls onFinishInflate by hand because nothing is inflated from XML here. With no attributes,
     * the icon comes from the layout and the value text is cleared.
     */
    public SettingsSelectionItem(Context context) {
        super(context);

        mContext = context;

        initializeViews(context);
        onFinishInflate();
    }

    public SettingsSelectionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsSelectionItem);
        // String.valueOf makes a missing attribute the text "null", which onFinishInflate checks
        // for.
        mPreferenceName = String.valueOf(a.getText(2));
        mTitle = String.valueOf(a.getText(3));
        mValue = String.valueOf(a.getText(4));
        mNavigatorVisibility = a.getInt(1, View.GONE);
        mValueVisibility = a.getInt(5, View.GONE);
        mIcon = a.getDrawable(0);

        a.recycle();

        initializeViews(context);
    }

    public SettingsSelectionItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsSelectionItem);
        mPreferenceName = String.valueOf(a.getText(2));
        mTitle = String.valueOf(a.getText(3));
        mValue = String.valueOf(a.getText(4));
        mNavigatorVisibility = a.getInt(1, View.GONE);
        mValueVisibility = a.getInt(5, View.GONE);
        mIcon = a.getDrawable(0);

        a.recycle();


        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.setting_selection_view, this);
        }
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSettingTitle = findViewById(R.id.setting_selection_view_title);
        mSettingValue = findViewById(R.id.setting_selection_view_value);
        mSettingNavigator = findViewById(R.id.setting_selection_view_btn_icon);


        // A custom icon is wrapped, tinted gray and placed as the left drawable. Otherwise the
        // layout's own left drawable gets the same tint.
        if (mIcon != null) {
            Drawable drawable = DrawableCompat.wrap(mIcon);
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.default_gray));

            mIcon = drawable;
            mSettingNavigator.setCompoundDrawablesWithIntrinsicBounds(mIcon, null, null, null);

        } else {
            Drawable drawable = mSettingNavigator.getCompoundDrawables()[0];
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.default_gray));

            mSettingNavigator.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        mSettingTitle.setText(mTitle);

        // A missing value attribute gives empty text.
        if (mValue != null && !mValue.equals("null")) {
            mSettingValue.setText(mValue);
            mSettingValue.setVisibility(View.VISIBLE);
        } else {
            mSettingValue.setText("");
            mSettingValue.setVisibility(View.GONE);
        }

        mSettingNavigator.setVisibility(mNavigatorVisibility);
        // The final visibility comes from the value-visibility attribute, whichever branch ran
        // above.
        mSettingValue.setVisibility(mValueVisibility);

        // An existing preference overrides the attribute text. The "" fallback is only passed
        // along.
        if (mPreferenceName != null && !mPreferenceName.equals("null")) {
            boolean pref_exists = CommonFunctions.PreferenceExists(mContext, mPreferenceName);
            if (pref_exists) {

                mSettingValue.setText(CommonFunctions.PreferencesGetString(mContext,
                        mPreferenceName,
                        ""));
            }
        }

        // Consumes all touch events. A press released within 200 ms, for example down at 1000 ms
        // and up at 1150 ms, fades the background from blue to white over 250 ms and calls
        // performClick.
        setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    if(clickDuration < MAX_CLICK_DURATION) {
                        // Do the color fade transition.
                        int colorFrom = getResources().getColor(R.color.default_blue);
                        int colorTo = getResources().getColor(R.color.default_white);
                        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

                        colorAnimation.setDuration(250);
                        colorAnimation.addUpdateListener(animator -> view.setBackgroundColor((int)animator.getAnimatedValue()));
                        colorAnimation.start();

                        view.performClick();
                    }
                    break;
            }
            return true;
        });
    }

    /**
     * Runs the optional runnable first, then super.performClick notifies any click listener.
     */
    @Override
    public boolean performClick() {
        if (onClickRunnable != null) {
            onClickRunnable.run();
        }
        return super.performClick();
    }

    public void setTitle(String title) {
        mSettingTitle.setText(title);
    }

    public String getTitle() {
        return mSettingTitle.getText().toString();
    }

    /**
     * Reapplies the configured visibility, which undoes any earlier setValueVisibility call.
     */
    public void setValue(String value) {
        mSettingValue.setText(value);
        mValue = value;
        mSettingValue.setVisibility(mValueVisibility);
    }

    /**
     * Returns the shown text, which may have come from preferences, rather than the mValue field.
     */
    public String getValue() {
        return mSettingValue.getText().toString();
    }

    public void setValueVisibility(int visibility) {
        mSettingValue.setVisibility(visibility);
    }

    public int getValueVisibility() {
        return mSettingValue.getVisibility();
    }

    public void setNavigatorVisibility(int visibility) {
        mSettingNavigator.setVisibility(visibility);
    }

    public int getNavigatorVisibility() {
        return mSettingNavigator.getVisibility();
    }


    public String getPreferenceName() {
        return mPreferenceName;
    }

    public void setPreferenceName(String mPreferenceName) {
        // The name is read only in onFinishInflate, so changing it later does not refresh the
        // value.
        this.mPreferenceName = mPreferenceName;
    }

    public void setRunnableMethod(Runnable method) {
        onClickRunnable = method;
    }

    /**
     * Plain accessor. The shown text and the click behavior do not depend on the fiscal fields.
     */
    public String getFiscalSiCertificateAlias() {
        return mFiscalSiCertificateAlias;
    }

    public void setFiscalSiCertificateAlias(String mFiscalSiCertificateAlias) {
        this.mFiscalSiCertificateAlias = mFiscalSiCertificateAlias;
    }

    public String getFiscalSiBusinessPremise() {
        return mFiscalSiBusinessPremise;
    }

    public void setFiscalSiBusinessPremise(String mFiscalSiBusinessPremise) {
        this.mFiscalSiBusinessPremise = mFiscalSiBusinessPremise;
    }

    public String getFiscalHrCertificateAlias() {
        return mFiscalHrCertificateAlias;
    }

    public void setFiscalHrCertificateAlias(String mFiscalHrCertificateAlias) {
        this.mFiscalHrCertificateAlias = mFiscalHrCertificateAlias;
    }

    public String getFiscalHrBusinessPremise() {
        return mFiscalHrBusinessPremise;
    }

    public void setFiscalHrBusinessPremise(String mFiscalHrBusinessPremise) {
        this.mFiscalHrBusinessPremise = mFiscalHrBusinessPremise;
    }
}
