package si.garleno;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import si.garleno.customviews.CustomLoginSpinner;
import si.garleno.database.DbComm;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.User;

/**
 * Login pager page. The spinner lists the users of the selected connection's terminal from its
 * downloaded database; the right password of the selected user opens MainMenuActivity.
 */
public class LoginMainFragmentPage extends Fragment {
    private Button btnLogin;
    private Button btnSwitchSettingsPage;
    private EditText etPassword;

    public User SelectedUser;

    private CustomLoginSpinner csUsersSpinner;

    public static LoginMainFragmentPage newInstance() {
        return new LoginMainFragmentPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_login_main, container, false);

        btnSwitchSettingsPage = (Button) view.findViewById(R.id.login_main_btn_settings_page);
        btnSwitchSettingsPage.setOnClickListener(this::JumpToSettingsScreen);

        etPassword = (EditText) view.findViewById(R.id.login_main_et_password);

        btnLogin = (Button) view.findViewById(R.id.login_main_btn_login);
        btnLogin.setOnClickListener(this::Login);

        csUsersSpinner = (CustomLoginSpinner) view.findViewById(R.id.login_main_spn_users);
        csUsersSpinner.SpinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                SelectedUser = (User) csUsersSpinner.SpinnerView.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                SelectedUser = null;
            }
        });

        return view;
    }

    public void JumpToSettingsScreen(View v) {
        ((LoginViewPagerActivity) getActivity()).JumpToSettingsScreen(v);
    }

    /**
     * Lists the users that the Settings of the downloaded database assign to the connection's
     * terminal. The database is the one named by the preference "selected_database", which
     * LoginSelectSettingsFragmentPage sets for the same connection. No connection: no users.
     */
    public void fillUsersSpinner(ConnectionSettingsValues connectionSettings) {
        List<User> users = new ArrayList<>();
        if (connectionSettings != null) {
            users = new DbComm(getActivity()).getAllUsersForTerminal(connectionSettings.get_terminalIdx());
        }

        ArrayAdapter<User> usersAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, users);
        usersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        csUsersSpinner.SpinnerView.setAdapter(usersAdapter);
        SelectedUser = (User) csUsersSpinner.SpinnerView.getSelectedItem();
    }

    /**
     * Opens the main menu for the selected user when the password typed is the user's password
     * from the Users table; an empty or other password is refused.
     */
    public void Login(View v) {
        if (SelectedUser == null) {
            Toast.makeText(getActivity(), getString(R.string.login_main_no_user), Toast.LENGTH_LONG).show();
            return;
        }

        String password = etPassword.getText().toString();
        if (password.isEmpty() || !password.equals(SelectedUser.get_password())) {
            Toast.makeText(getActivity(), getString(R.string.login_main_wrong_password), Toast.LENGTH_LONG).show();
            return;
        }

        etPassword.setText("");
        Intent mainMenu = new Intent(getActivity(), MainMenuActivity.class);
        mainMenu.putExtra("USER", SelectedUser);
        mainMenu.putExtra("USERIDX", SelectedUser.get_userIdx());
        startActivity(mainMenu);
    }
}
