/*
 * Renders one settings row with a title, an optional value line and a tinted icon, and lets the
 * user pick one option from a radio-button dialog. Options are (stored key, display text) pairs
 * built from the entries and values string arrays, or supplied later through setOptions. A short
 * tap fades the background and calls performClick, which runs an optional runnable and then shows
 * either a no-options message or the option dialog. Picking an option updates the shown text and
 * the key and value fields, notifies the SelectListener and writes the key under the preference
 * name. updateValueFromPreferences reads that key back and shows the matching display text.
 */
package si.garleno.settingsviews;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import si.garleno.R;
import si.garleno.adapter.RadioButtonOptionsAdapter;
import si.garleno.supportclasses.AlertDialogWithAdapter;
import si.garleno.supportclasses.CommonFunctions;

public class SettingsRadioButtonListItem extends LinearLayout {

    private Context     mContext;

    private TextView    mSettingTitle;
    private TextView    mSettingValue;
    private Button      mButtonIcon;

    private String      mTitle;
    private String      mValue;
    private String      mKey;
    private String      mPreferenceName;
    /**
     * Visibility applied to the value line whenever it is shown. It defaults to GONE when the
     * attribute is absent, so the value stays hidden unless the layout asks for it.
     */
    private int         mValueVisibility;
    private Drawable    mIcon;

    /**
     * Parallel arrays: entries[i] is the text shown and values[i] the key stored, so values must
     * have at least as many items as entries.
     */
    String[]            entries;
    String[]            values;

    /**
     * Each pair is (stored key, display text). An empty list means a click shows the no-options
     * message instead of the dialog.
     */
    List<Pair<String, String>> options = new ArrayList<>();

    /**
     * Optional action run at the start of every click. When it is set and no options exist, it
     * replaces the no-options message.
     */
    Runnable            onClickRunnable = null;

    /**
     * Longest press, in milliseconds, still counted as a tap.
     */
    private static final int    MAX_CLICK_DURATION = 200;
    private long        startClickTime;

    /**
     * Callback that receives the chosen (key, display text) pair after a pick in the dialog.
     */
    public interface SelectListener{
        void onSelected(Pair<String, String> selectedTarget);
    }
    private SelectListener mListener;

    /**
     * A view built in code is not inflated from XML, so onFinishInflate is called here by hand to
     * look up the children and set up touch handling. With no attributes, the icon falls back to
     * the layout's own left drawable.
     */
    public SettingsRadioButtonListItem(Context context){
        super(context);

        mContext = context;

        initializeViews(context);
        onFinishInflate();
    }

    public SettingsRadioButtonListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsRadioButtonListItem);
        // String.valueOf turns a missing attribute into the text "null", which is why later checks
        // compare against that string.
        mPreferenceName = String.valueOf(a.getText(5));
        mTitle = String.valueOf(a.getText(6));
        mValue = String.valueOf(a.getText(7));
        mKey = String.valueOf(a.getText(4));
        mValueVisibility = a.getInt(8, View.GONE);
        mIcon = a.getDrawable(3);

        // A result of 0 means no array resource was given, and the matching array then stays null.
        int entriesResId = a.getResourceId(1, 0);
        int valuesResId = a.getResourceId(2, 0);

        if (entriesResId != 0)
            entries = getResources().getStringArray(entriesResId);

        if (valuesResId != 0)
            values = getResources().getStringArray(valuesResId);

        // Recycled only after every read, because a TypedArray must not be used once recycled.
        a.recycle();

        // Only the child layout is inflated here. The children are looked up in onFinishInflate,
        // which the framework calls once this view's own XML is done.
        initializeViews(context);
    }

    public SettingsRadioButtonListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsRadioButtonListItem);
        mPreferenceName = String.valueOf(a.getText(5));
        mTitle = String.valueOf(a.getText(6));
        mValue = String.valueOf(a.getText(7));
        mKey = String.valueOf(a.getText(4));
        mValueVisibility = a.getInt(8, View.GONE);
        mIcon = a.getDrawable(3);

        int entriesResId = a.getResourceId(1, 0);
        int valuesResId = a.getResourceId(2, 0);

        if (entriesResId != 0)
            entries = getResources().getStringArray(entriesResId);

        if (valuesResId != 0)
            values = getResources().getStringArray(valuesResId);

        a.recycle();


        initializeViews(context);
    }

    /**
     * Inflates the row layout with this view as parent, so the children become direct content of
     * this LinearLayout.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.setting_radiobutton_list_view, this);
        }
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSettingTitle = findViewById(R.id.setting_radiobutton_list_view_title);
        mSettingValue = findViewById(R.id.setting_radiobutton_list_view_value);
        mButtonIcon = findViewById(R.id.setting_selection_view_btn_icon);


        // A custom icon is wrapped, tinted gray and set as the button's left drawable. Otherwise
        // the left drawable already in the layout gets the same tint.
        if (mIcon != null) {
            Drawable drawable = DrawableCompat.wrap(mIcon);
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.default_gray));

            mIcon = drawable;
            mButtonIcon.setCompoundDrawablesWithIntrinsicBounds(mIcon, null, null, null);
        } else {
            // Index 0 of getCompoundDrawables is the left drawable.
            Drawable drawable = mButtonIcon.getCompoundDrawables()[0];
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.default_gray));

            mButtonIcon.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        mSettingTitle.setText(mTitle);
        mSettingTitle.setText(mTitle);

        // The value line is hidden when the value attribute was missing ("null") or empty.
        // Otherwise it is shown with the configured visibility.
        if (mValue == null || mValue.isEmpty() || mValue.equals("null")) {
            mSettingValue.setVisibility(GONE);
        } else {
            mSettingValue.setVisibility(mValueVisibility);
            mSettingValue.setText(mValue);
        }

        // Cleared first so that repeated calls do not duplicate pairs.
        options.clear();

        // Add the selections from the entries to the options. If no entries added, the options.size() will be 0.
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                // Key first, display text second. The key is what gets stored and matched against
                // the preference.
                options.add(new Pair<>(values[i], entries[i]));
            }
        }

        // Runs after the options are built so the stored key can be mapped to its display text.
        updateValueFromPreferences();

        // Returning true consumes every touch event, so clicks happen only through the timing
        // check below. Example: down at 1000 ms and up at 1150 ms gives 150, under 200, so the
        // fade runs and performClick is called. Up at 1250 ms gives 250, and nothing happens.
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
                        // Fades the background from blue to white over 250 ms as tap feedback.
                        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

                        colorAnimation.setDuration(250);
                        colorAnimation.addUpdateListener(animator -> view.setBackgroundColor((int) animator.getAnimatedValue()));
                        colorAnimation.start();

                        view.performClick();
                    }
                    break;
            }
            return true;
        });
    }

    @Override
    public boolean performClick() {

        // The runnable runs before any dialog, on every click.
        if (onClickRunnable != null) {
            onClickRunnable.run();
        }

        //
        // Options are available to choose from. If none are available, just post a message that
        // there are currently no options available.
        //
        if (options != null) {
            if (options.size() == 0) {
                // Check first if there is any onClickRunnable. This means it has been overridden and the
                // user will handle the displaying of the options by itself.

                if (onClickRunnable == null) {
                    AlertDialog messageDialog;
                    messageDialog = new AlertDialog.Builder(mContext)
                            .setMessage(getResources().getString(R.string.settings_no_options_available_title))
                            .setCancelable(true)
                            .setNegativeButton(getResources().getString(R.string.ok), null)
                            .create();

                    messageDialog.show();
                }
            } else {
                AlertDialogWithAdapter alertDialogBuilder = new AlertDialogWithAdapter();


                RadioButtonOptionsAdapter options_adapter = new RadioButtonOptionsAdapter(mContext, options);
                options_adapter.selectPreferenceItem(mPreferenceName);

                // The context is cast to Activity, so this view must be created with an Activity
                // context whenever options exist.
                AlertDialog message = alertDialogBuilder.getAlertWithMessage(mTitle,
                        (Activity)mContext,
                        null,
                        null,
                        0,
                        options_adapter);

                RadioButtonOptionsAdapter.OnTargetSelectionChangedListener targetSelectListener
                        = new RadioButtonOptionsAdapter.OnTargetSelectionChangedListener() {
                    @Override
                    public void onTargetSelectionChanged(Pair<String, String> selectedTarget) {
                        // A pick closes the dialog and updates both the shown text and the key and
                        // value fields that getKey and getValue return.
                        message.dismiss();

                        mSettingValue.setText(selectedTarget.second);
                        mSettingValue.setVisibility(mValueVisibility);
                        mKey = selectedTarget.first;
                        mValue = selectedTarget.second;

                        if (mListener != null) {
                            mListener.onSelected(selectedTarget);
                        }

                        // Save the value into the shared preferences.
                        if (mPreferenceName != null && !mPreferenceName.isEmpty() && !mPreferenceName.equals("null")) {
                            CommonFunctions.PreferencesPutString(mContext,
                                    mPreferenceName,
                                    selectedTarget.first);
                        }
                    }
                };
                options_adapter.setListeners(targetSelectListener);
                message.show();
            }
        }
        // super.performClick is still called so that any registered click listener and
        // accessibility event fire.
        return super.performClick();
    }

    /**
     * Maps the stored key to text for the value line. A null or "null" result hides the line, and
     * an empty result leaves it unchanged. Otherwise the line is shown with one of three texts:
     * the raw stored text when there are no options, the second element of the pair whose key
     * matches (the last match if several do), or the not-selected text when none matches.
     */
    private void updateValueFromPreferences(){
        String preference_value = CommonFunctions.PreferencesGetString(
                mContext,
                mPreferenceName,
                getResources().getString(R.string.settings_value_not_selected));

        if (preference_value == null || preference_value.isEmpty() || preference_value.equals("null")) {
            if (preference_value == null || preference_value.equals("null")) {
                mSettingValue.setVisibility(GONE);
            }
        } else {
            mSettingValue.setVisibility(mValueVisibility);

            boolean optionsFound = false;

            // If the options are not initialized then just set the
            // retrieved text.
            if (options != null && options.size() == 0) {
                mSettingValue.setText(preference_value);
            } else {
                for (Pair entry : options) {
                    if (entry.first.equals(preference_value)) {
                        optionsFound = true;
                        mSettingValue.setText(entry.second.toString());
                    }
                }

                if (!optionsFound) {
                    mSettingValue.setText(getResources().getString(R.string.settings_value_not_selected));
                }
            }
        }
    }

    public void setTitle(String title) {
        mSettingTitle.setText(title);
    }

    public String getTitle() {
        return mSettingTitle.getText().toString();
    }

    public void setValue(String value) {
        mSettingValue.setText(value);
        mValue = value;
        mSettingValue.setVisibility(mValueVisibility);
    }

    /**
     * Returns the field updated by setValue and by dialog picks, not the text read from
     * preferences at start-up.
     */
    public String getValue() {
        return mValue;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Changes only the current view. setValue and later picks reapply the configured visibility.
     */
    public void setValueVisibility(int visibility) {
        mSettingValue.setVisibility(visibility);
    }

    public int getValueVisibility() {
        return mSettingValue.getVisibility();
    }


    public String getPreferenceName() {
        return mPreferenceName;
    }

    /**
     * Affects only later saves and reads; the shown value is not refreshed.
     */
    public void setPreferenceName(String mPreferenceName) {
        this.mPreferenceName = mPreferenceName;
    }

    public List<Pair<String, String>> getOptions() {
        return options;
    }

    public void setOptions(List<Pair<String, String>> options) {
        // A null list becomes an empty one, so the size checks stay valid. The list is kept by
        // reference, and the shown value is recomputed from preferences right away.
        this.options = (options == null ? new ArrayList<>() : options);
        updateValueFromPreferences();
    }

    public void setRunnableMethod(Runnable method) {
        onClickRunnable = method;
    }

    public void setSelectListener(SelectListener listener) {
        mListener = listener;
    }
}
