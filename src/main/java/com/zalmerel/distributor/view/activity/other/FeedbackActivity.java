/*
 * Lets the user write to the app's makers. The message goes out as a Telegram chat message, the
 * same channel the crash screen uses, prefixed with the session's e-mail or "Anonimo: " when no
 * session is open. An empty message is refused; after a successful send the field is cleared.
 */
package com.zalmerel.distributor.view.activity.other;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.view.activity.BaseActivity;

public class FeedbackActivity extends BaseActivity {

    /**
     * The chat that receives the messages, as the crash screen sends them.
     */
    private static final String TELEGRAM_CHAT_ID = "YOUR_TELEGRAM_CHAT_ID";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.editFeedback)
    EditText editFeedback;
    @BindView(R.id.btnSendFeedback)
    Button btnSendFeedback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimaryInverse));
        getSupportActionBar().setTitle("Enviar opinión");

        btnSendFeedback.setOnClickListener(view -> onSend());
    }

    private void onSend() {
        String message = editFeedback.getText().toString();
        if (message.trim().isEmpty()) {
            showToast("Escriba un mensaje antes de enviarlo.");
            return;
        }

        String email = "Anonimo: ";
        IDistributor distributor = baseApplication.getSession();
        if (distributor != null) {
            email = distributor.getEmail() + ": ";
        }

        btnSendFeedback.setEnabled(false);
        showProgressBar("Enviando mensaje");
        connectivityController.sendTelegramMessage(getBaseContext(), email + message.trim(), TELEGRAM_CHAT_ID, (success, result) -> {
            dismissProgressBar();
            btnSendFeedback.setEnabled(true);
            if (success) {
                editFeedback.setText("");
                showToast("Mensaje enviado. Gracias por su opinión.");
            } else {
                showToast("No se pudo enviar el mensaje. Inténtelo de nuevo.");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
