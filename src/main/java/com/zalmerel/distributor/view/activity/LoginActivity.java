/*
 * Login screen. It checks that both fields are filled, calls the account login service, and on
 * success reloads the session and replaces itself with MainActivity; on failure it shows an error
 * snackbar. It also opens a password-recovery web page and starts the registration screen.
 */
package com.zalmerel.distributor.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.btnRegister)
    Button btnRegister;
    @BindView(R.id.labelUserName)
    TextInputLayout labelUserName;
    @BindView(R.id.editUserName)
    EditText editUserName;
    @BindView(R.id.labelPassword)
    TextInputLayout labelPassword;
    @BindView(R.id.editPassword)
    EditText editPassword;
    @BindView(R.id.forgotPassword)
    TextView forgotPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must follow setContentView, and the listeners are attached afterwards because
        // the view fields are null until bound.
        ButterKnife.bind(this);
        btnLogin.setOnClickListener(onClickLogin);
        forgotPassword.setOnClickListener(onClickForgotPassword);
        btnRegister.setOnClickListener(registerClickListener);
    }

    /**
     * The listener fields are set when the object is built, before onCreate, but they touch views
     * only when clicked.
     */
    private View.OnClickListener onClickLogin = view -> {
        if (editUserName.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.username_empty, Toast.LENGTH_LONG).show();
        } else if (editPassword.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.password_empty, Toast.LENGTH_LONG).show();
        } else {
            showProgressBar(R.string.login);
            // Raises the connection timeout to 120000 for the login call; the callback sets it
            // back to 60000 on both success and failure.
            controllerManager.getConnectionController().setTimeOut(120000);
            serviceController.getAccountService().loginService((result, data) -> {
                controllerManager.getConnectionController().setTimeOut(60000);
                if (result) {
                    Log.e(LoginActivity.class.getName(), data.get("message").toString());
                    baseApplication.reloadSession();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack, so back doesn't
                    // return to it.
                    finish();
                } else {
                    showSnackbar(btnLogin, "Usuario y contraseña incorrecta.");
                    Log.e(LoginActivity.class.getName(), data.get("message").toString());
                }
                // Runs on both outcomes, so the progress dialog closes even after a successful
                // login has started MainActivity.
                dismissProgressBar();
            }, editUserName.getText().toString(), editPassword.getText().toString());
        }
    };

    /**
     * Opens the recovery page through ACTION_VIEW, which hands it to whatever app handles web
     * links.
     */
    private View.OnClickListener onClickForgotPassword = view -> {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://accounts.example/AccountSecurity/ForgotPassword"));
        startActivity(intent);
    };

    private View.OnClickListener registerClickListener = view -> {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    };
}
