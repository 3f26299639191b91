/*
 * Settings row that inflates a title-and-checkbox layout into itself and ties the checkbox to a
 * boolean preference. The XML constructors read the preference name, title and default value from
 * styled attributes. onFinishInflate() then shows the stored preference if one exists, otherwise
 * the default. It also installs a click listener that runs an optional Runnable and writes the new
 * state back. setChecked() changes only the view, not the preference.
 */
package si.garleno.settingsviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import si.garleno.R;
import si.garleno.supportclasses.CommonFunctions;

/**
 * Settings row with a title and a checkbox bound to a boolean preference.
 */
public class SettingsCheckBoxItem extends LinearLayout {
    private TextView mSettingTitle;
    private CheckBox mCheckBox;
    private String mTitle;
    private boolean mCheckBoxValue;
    private String mPreferenceName;
    private Context mContext;
    Runnable onClickRunnable = null;


    public SettingsCheckBoxItem(Context context) {
        super(context);
        mContext = context;
        initializeViews(context);
        // Creating the view from code does not trigger onFinishInflate(), so it is called here to
        // find the child views. With this constructor the preference name stays null, so nothing
        // is loaded or saved.
        onFinishInflate();
    }

    public SettingsCheckBoxItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attributes are read by index into the SettingsCheckBoxItem styleable. String.valueOf on
        // a missing text attribute gives the string "null", which is why the preference checks
        // below compare against "null".
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsCheckBoxItem);
        mPreferenceName = String.valueOf(a.getText(2));
        mTitle = String.valueOf(a.getText(3));
        mCheckBoxValue = a.getBoolean(1, false);


        a.recycle();
        // When the view is built from XML, the framework calls onFinishInflate() afterwards, and
        // it reads the fields set above.
        initializeViews(context);
    }

    public SettingsCheckBoxItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsCheckBoxItem);
        mPreferenceName = String.valueOf(a.getText(2));
        mTitle = String.valueOf(a.getText(3));
        mCheckBoxValue = a.getBoolean(1, false);

        a.recycle();
        initializeViews(context);
    }


    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.setting_checkbox_view, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSettingTitle = (TextView) findViewById(R.id.setting_checkbox_title);
        mCheckBox = (CheckBox) findViewById(R.id.setting_checkbox_cb);

            // The stored value wins only when the preference exists. Example: with default true, a
            // stored false shows unchecked, while nothing stored shows checked.
            if (mPreferenceName != null && !mPreferenceName.equals("null") && CommonFunctions.PreferenceExists(mContext, mPreferenceName)) {
                    mCheckBox.setChecked(CommonFunctions.PreferencesGetBoolean(mContext, mPreferenceName, mCheckBoxValue));
        } else {
            mCheckBox.setChecked(mCheckBoxValue);
        }
        mSettingTitle.setText(mTitle);

        mCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when this listener runs, but the Runnable runs
                // before the save. It therefore sees the new isChecked() but the old preference
                // value.
                if(onClickRunnable != null) onClickRunnable.run();
                if(mPreferenceName != null && !mPreferenceName.isEmpty() && !mPreferenceName.equals("null")) {
                    CommonFunctions.PreferencesPutBoolean(mContext, mPreferenceName, mCheckBox.isChecked());
                }
            }
        });

    }

    public void setTitle(String Value) {
        mSettingTitle.setText(Value);
    }

    public String getTitle() {
        return mSettingTitle.getText().toString();
    }

    public void setChecked(boolean Value) {
        mCheckBox.setChecked(Value);
    }

    public Boolean getChecked() {
        return mCheckBox.isChecked();
    }


    public void setRunnableMethod(Runnable r){
        onClickRunnable = r;
    }
}
