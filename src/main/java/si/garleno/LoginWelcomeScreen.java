package si.garleno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/*  this activity is shown when application is first time installed on the device */
public class LoginWelcomeScreen extends AppCompatActivity {

    private LinearLayout llContainer;
    private ImageView ivSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_fresh_install_welcome);

        llContainer = (LinearLayout) findViewById(R.id.login_welcome_ll_containter);
        // A tap anywhere on the container dismisses the welcome screen.
        llContainer.setOnClickListener(this::CloseWelcomeScreen);
        ivSettings = (ImageView) findViewById(R.id.iv_settings);
        ivSettings.setOnClickListener(this::OpenSettings);
    }

    public void CloseWelcomeScreen(View view) {
        finish();
    }

    /**
     * Finishing after the launch means Back from settings does not return to this screen.
     */
    public void OpenSettings(View view) {
        // Launch Settings
        Intent settings = new Intent(this, SettingsMainActivity.class);
        startActivity(settings);
        finish();
    }
}
