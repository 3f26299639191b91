/*
 * Settings row with a title, an optional value and an optional icon; the value is edited in a
 * modal dialog and stored as a string preference. The constructors read attributes and inflate the
 * layout. onFinishInflate() tints the icon, loads the stored value over the attribute value, and
 * turns short taps into performClick(). performClick() builds the input dialog, whose OK button
 * updates the shown value, saves it, then runs the optional Runnable. Preferences are read only
 * once, in onFinishInflate(), so later setValue() or setPreferenceName() calls change only view
 * state.
 */
package si.garleno.settingsviews;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Calendar;

import si.garleno.R;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Settings row with a title and a value that is edited in an input dialog.
 */
public class SettingsInputItem extends LinearLayout {
    private TextView mSettingTitle;
    private TextView mSettingValue;
    private Button mSettingIcon;
    private Drawable mIcon;
    private String mTitle;
    private String mValue;
    /**
     * Visibility codes from attributes, defaulting to GONE. mValueVisibility is applied whenever a
     * value is shown.
     */
    private int mNavigatorVisibility;
    private int mValueVisibility;
    private int inputType;
    private String mPreferenceName;
    Context mContext;
    Runnable onClickRunnable = null;
    /**
     * Time of the last ACTION_DOWN. A press shorter than MAX_CLICK_DURATION milliseconds counts as
     * a tap.
     */
    private long startClickTime;
    private static final int MAX_CLICK_DURATION = 200;


    public SettingsInputItem(Context context) {
        super(context);
        mContext = context;
        initializeViews(context);
        // As in the checkbox row, onFinishInflate() is called by hand here. The preference name
        // stays null with this constructor.
        onFinishInflate();
    }

    public SettingsInputItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Read by index into the SettingsInputItem styleable, and missing text attributes become
        // the string "null". inputType defaults to TYPE_NULL, which later means the EditText keeps
        // its own input type.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsInputItem);
        mPreferenceName = String.valueOf(a.getText(4));
        mTitle = String.valueOf(a.getText(5));
        mValue = String.valueOf(a.getText(6));
        mNavigatorVisibility = a.getInt(3, View.GONE);
        mValueVisibility = a.getInt(7, View.GONE);
        mIcon = a.getDrawable(2);
        inputType = a.getInt(0, InputType.TYPE_NULL);


        a.recycle();
        initializeViews(context);
    }

    public SettingsInputItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsInputItem);
        mPreferenceName = String.valueOf(a.getText(4));
        mTitle = String.valueOf(a.getText(5));
        mValue = String.valueOf(a.getText(6));
        mNavigatorVisibility = a.getInt(3, View.GONE);
        mValueVisibility = a.getInt(7, View.GONE);
        mIcon = a.getDrawable(2);
        inputType = a.getInt(0, InputType.TYPE_NULL);

        a.recycle();
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.setting_input_view, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSettingTitle = (TextView) findViewById(R.id.setting_input_view_title);
        mSettingValue = (TextView) findViewById(R.id.setting_input_view_value);
        mSettingIcon = (Button) findViewById(R.id.setting_input_view_btn_icon);

        // An icon given in attributes replaces the layout's left drawable; otherwise the layout's
        // own left drawable is tinted. Each drawable is wrapped first so DrawableCompat can tint
        // it.
        if(mIcon != null) {
            mIcon = DrawableCompat.wrap(mIcon);
            DrawableCompat.setTint(mIcon, getResources().getColor(R.color.default_gray));
            mSettingIcon.setCompoundDrawablesWithIntrinsicBounds(mIcon, null, null, null);
        } else {
            Drawable drawable = mSettingIcon.getCompoundDrawables()[0];//if right drawable we get 2
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.default_gray));
            mSettingIcon.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        String currentSetting = null;
        // The stored preference overrides the attribute value only when the key exists.
        if (mPreferenceName != null && !mPreferenceName.equals("null") && CommonFunctions.PreferenceExists(mContext, mPreferenceName)) {
            currentSetting = CommonFunctions.PreferencesGetString(mContext, mPreferenceName, "");
        }
        if (currentSetting != null) {
            mValue = currentSetting;
        }
        mSettingTitle.setText(mTitle);
        // The value row is shown only for a non-empty value other than "null". Example: with no
        // value attribute and no preference, mValue is "null", so the row is GONE whatever
        // mValueVisibility says.
        if (mValue != null && !mValue.isEmpty() && !mValue.equals("null")) {
            mSettingValue.setVisibility(mValueVisibility);
            mSettingValue.setText(mValue);
        } else mSettingValue.setVisibility(GONE);

        // Tints whichever left drawable is set now, including an attribute icon set above.
        Drawable drawable = mSettingIcon.getCompoundDrawables()[0];//if right drawable we get 2
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.default_gray));
        mSettingIcon.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        mSettingIcon.setVisibility(mNavigatorVisibility);

        // Returning true consumes every event, so this timing check is the row's only way to
        // click. A press under 200 ms flashes the background from blue to white over 250 ms and
        // calls performClick(); longer presses do nothing.
        setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Example: down at 1000 ms and up at 1150 ms gives 150, a tap. Up at 1250 ms
                    // gives 250, which is ignored.
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    if (clickDuration < MAX_CLICK_DURATION) {
                        int colorFrom = getResources().getColor(R.color.default_blue);
                        int colorTo = getResources().getColor(R.color.default_white);
                        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                        colorAnimation.setDuration(250);
                        colorAnimation.addUpdateListener(animator -> view.setBackgroundColor((int) animator.getAnimatedValue()));
                        colorAnimation.start();
                        view.performClick();
                    }
                }
            }
            return true;
        });
    }

    @Override
    public boolean performClick() {

        // A new EditText and dialog are built on every click; nothing carries over between
        // openings except mValue.
        final EditText input = new EditText(mContext);

        // Not cancelable, so it closes only through OK or Cancel. Cancel leaves the value and the
        // preference unchanged.
        final AlertDialog builder = new AlertDialog.Builder(mContext)
            .setTitle(mTitle)
            .setMessage("")
            .setCancelable(false)
            .setView(input)
            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {

                    // Empty input is accepted; it is shown and saved, and the value row is made
                    // visible.
                    mValue = input.getText().toString();
                    mSettingValue.setText(mValue);
                    // Input of the literal text "null", or a name read as "null", skips the save,
                    // but the row is still updated.
                    if (!mValue.equals("null") && !mPreferenceName.equals("null"))
                        CommonFunctions.PreferencesPutString(mContext, mPreferenceName, mValue);
                    mSettingValue.setVisibility(mValueVisibility);

                    // Runs after the save, so the Runnable can read the new preference value,
                    // unlike in the checkbox row.
                    if(onClickRunnable != null) onClickRunnable.run();
                }
            })
            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            }).create();

        if (inputType != InputType.TYPE_NULL) {
            input.setInputType(inputType);
        }

        // The existing value is preselected so typing replaces it.
        if (mValue != null && !mValue.isEmpty() && !mValue.equals("null")) {

            input.setText(mValue);
            input.selectAll();
        }

        //confirm the dialog on enter or done
        input.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Clicking the positive button runs the OK handler above and closes the dialog.
            // Returning false leaves the event to the editor as well.
            if ((keyEvent != null && (66 == keyEvent.getKeyCode())) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                builder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            return false;
        });

        builder.show();
        // getWindow() is used after show(), and the soft input mode asks for the keyboard to stay
        // visible while the dialog is open.
        builder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Calling the superclass still fires any OnClickListener registered on the row.
        return super.performClick();
    }


    public void setTitle(String Value) {
        mSettingTitle.setText(Value);
    }
    public String getTitle() {
        return mSettingTitle.getText().toString();
    }
    /**
     * Updates the display and mValue, which seeds the next dialog, but does not write the
     * preference.
     */
    public void setValue(String Value) {
        mSettingValue.setText(Value);
        mValue = Value;
        mSettingValue.setVisibility(mValueVisibility);
    }
    public String getValue() {
        return mSettingValue.getText().toString();
    }
    /**
     * Sets visibility once; the next OK or setValue() resets it to mValueVisibility.
     */
    public void setValueVisibility(int visibilityType) {
        mSettingValue.setVisibility(visibilityType);
    }
    public int getValueVisibility() {
        return mSettingValue.getVisibility();
    }
    public void setNavigatorVisibility(int visibilityType) {
        mSettingIcon.setVisibility(visibilityType);
    }
    public int getNavigatorVisibility() {
        return mSettingIcon.getVisibility();
    }
    public String getPreferenceName() { return mPreferenceName; }
    /**
     * Affects only later saves, because the stored value was already loaded in onFinishInflate().
     */
    public void setPreferenceName(String _mPreferenceName) { mPreferenceName = _mPreferenceName; }


    public void setRunnableMethod(Runnable r){
        onClickRunnable = r;
    }
}
