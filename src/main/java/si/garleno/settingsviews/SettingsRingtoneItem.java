/*
 * Renders a settings row for a ringtone choice, whose value line shows the path stored under a
 * preference name. A short tap fades the background and calls performClick, which runs an optional
 * runnable, registers a one-shot broadcast receiver and starts RingtoneSelectActivity. When a
 * broadcast with the matching action arrives, the receiver unregisters itself. If the broadcast
 * carries a selected Uri, the receiver shows and stores that Uri's path.
 */
package si.garleno.settingsviews;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import si.garleno.R;
import si.garleno.supportclasses.CommonFunctions;

public class SettingsRingtoneItem extends LinearLayout {

    private Context     mContext;

    private TextView    mSettingTitle;
    private TextView    mSettingValue;

    private String      mTitle;
    private String      mValue;
    private String      mPreferenceName;
    private int         mValueVisibility;

    Runnable            onClickRunnable = null;

    private static final int    MAX_CLICK_DURATION = 200;
    private long        startClickTime;

    /**
     * Only inflates and looks up the children. The title, stored value and touch handling are set
     * in onFinishInflate, which is not called on this path.
     */
    public SettingsRingtoneItem(Context context){
        super(context);

        mContext = context;

        initializeViews(context);

        mSettingTitle = findViewById(R.id.setting_ringtone_view_title);
        mSettingValue = findViewById(R.id.setting_ringtone_view_value);
    }

    public SettingsRingtoneItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsRingtoneItem);
        // Missing attributes become the text "null" through String.valueOf.
        mPreferenceName = String.valueOf(a.getText(0));
        mTitle = String.valueOf(a.getText(1));
        mValue = String.valueOf(a.getText(2));
        // The value line is hidden unless the visibility attribute is set.
        mValueVisibility = a.getInt(3, View.GONE);

        a.recycle();

        initializeViews(context);
    }

    public SettingsRingtoneItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;


        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsRingtoneItem);
        mPreferenceName = String.valueOf(a.getText(0));
        mTitle = String.valueOf(a.getText(1));
        mValue = String.valueOf(a.getText(2));
        mValueVisibility = a.getInt(3, View.GONE);

        a.recycle();


        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.setting_ringtone_view, this);
        }
    }

    /**
     * Unregisters on the first broadcast it gets, so it must be registered again for each
     * selection; performClick does that.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mContext.unregisterReceiver(mMessageReceiver);

            // A broadcast without the extra still ends the registration but changes nothing.
            if (intent.hasExtra("SELECTED_URI")) {
                Uri selected = intent.getParcelableExtra("SELECTED_URI");
                // The path part of the Uri is both shown and stored, so the preference holds a
                // path rather than the full Uri.
                mSettingValue.setText(selected.getPath());
                CommonFunctions.PreferencesPutString(mContext,
                        mPreferenceName,
                        selected.getPath());
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSettingTitle = findViewById(R.id.setting_ringtone_view_title);
        mSettingValue = findViewById(R.id.setting_ringtone_view_value);

        mSettingTitle.setText(mTitle);
        // Shows the stored text, passing the not-selected string as the fallback.
        mSettingValue.setText(CommonFunctions.PreferencesGetString(mContext,
                mPreferenceName,
                getResources().getString(R.string.settings_value_not_selected)));

        mSettingValue.setVisibility(mValueVisibility);

        // Consumes all touch events. A press released within 200 ms counts as a tap: it fades the
        // background from blue to white over 250 ms and calls performClick.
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

        if (onClickRunnable != null) {
            onClickRunnable.run();
        }

        Intent selectActivity = new Intent(mContext, RingtoneSelectActivity.class);
        // Registered before the activity starts, and it only hears broadcasts with this action
        // string.
        mContext.registerReceiver(mMessageReceiver, new IntentFilter("si.GARLENO.SelectedFromList"));
        mContext.startActivity(selectActivity);

        return super.performClick();
    }

    public void setTitle(String title) {
        mSettingTitle.setText(title);
    }

    public String getTitle() {
        return mSettingTitle.getText().toString();
    }

    public void setValue(String value) {
        mSettingValue.setText(value);
    }

    /**
     * Returns the shown text, which setValue changes without touching the preference.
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


    public String getPreferenceName() {
        return mPreferenceName;
    }

    /**
     * The receiver reads this when saving, so a change here redirects later saves.
     */
    public void setPreferenceName(String mPreferenceName) {
        this.mPreferenceName = mPreferenceName;
    }

    public void setRunnableMethod(Runnable method) {
        onClickRunnable = method;
    }
}
