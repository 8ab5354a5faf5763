/*
 * Crash screen fed by CustomActivityOnCrash. It shows the error details from the launching intent
 * and wires restart and close to the library config. It also lets the user send the details as
 * chat messages. onCreate fills the error field that onSend later splits and sends, each piece
 * prefixed with the session email or "Anonimo".
 */
package com.zalmerel.distributor.security.trycatch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.view.activity.BaseActivity;

public class CustomErrorActivity extends BaseActivity {

    @BindView(R.id.error_details)
    TextView errorDetailsText;

    CaocConfig config;
    String error = "";
    @BindView(R.id.restart_button)
    Button restartButton;
    @BindView(R.id.closeButton)
    Button closeButton;
    @BindView(R.id.sendButton)
    Button sendButton;

    Boolean Test_Mode = false;
    String path = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_error);
        ButterKnife.bind(this);

        //Get error details
        error = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());
        // Kept in a field so onSend sends exactly the text shown here.
        errorDetailsText.setText(error);

        //Get config
        config = CustomActivityOnCrash.getConfigFromIntent(getIntent());

        //If config is null then finish
        if (config == null) {
            // Without a config, neither restart nor close can run, so the screen ends before any
            // listener is set.
            finish();
            return;
        }

        //On click listeners for close and restart buttons
        if (config.isShowRestartButton() && config.getRestartActivityClass() != null) {
            restartButton.setText(R.string.restart_app);
            restartButton.setOnClickListener(v -> CustomActivityOnCrash.restartApplication(CustomErrorActivity.this, config));
        } else {
            restartButton.setOnClickListener(v -> CustomActivityOnCrash.closeApplication(CustomErrorActivity.this, config));
        }
        closeButton.setOnClickListener(v -> CustomActivityOnCrash.closeApplication(CustomErrorActivity.this, config));

        sendButton.setOnClickListener(view -> {
            onSend();
        });

    }

    private void onSend() {
        String email = "Anonimo: ";
        // A null session keeps the "Anonimo: " prefix.
        IDistributor distributor = ((BaseApplication) this.getApplication()).getSession();
        if (distributor != null) {
            email = distributor.getEmail() + ": ";
        }

        // Split the error into chunks of Telegram's maximum message length
        final int TELEGRAM_MAX_STRING_LENGTH = 4096;
        int len = error.length();
        // Integer division plus the inclusive loop bound give cycles + 1 messages. A
        // 9000-character error yields chunks 0–4096, 4096–8192 and 8192–9000. When the length is
        // zero or an exact multiple of 4096, the last message carries only the prefix.
        int cycles = len / TELEGRAM_MAX_STRING_LENGTH;
        for (int i = 0; i <= cycles; i++) {
            int index = (i * TELEGRAM_MAX_STRING_LENGTH);
            if (len > (index + TELEGRAM_MAX_STRING_LENGTH)) {
                connectivityController.sendTelegramMessage(
                    getBaseContext(),
                    (email + error.substring(index, index + TELEGRAM_MAX_STRING_LENGTH)),
                    "YOUR_TELEGRAM_CHAT_ID",
                    (bool, object) -> {
                        //Result is ignored
                    });
            } else {
                connectivityController.sendTelegramMessage(
                    getBaseContext(),
                    (email + error.substring(index, len)),
                    "YOUR_TELEGRAM_CHAT_ID",
                    (bool, object) -> {
                        //Result is ignored
                    });
            }
        }
    }
}
