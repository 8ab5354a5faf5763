/*
 * Non-cancelable dialog that carries out a request-and-reply exchange by mail. About 200 ms after
 * construction it reads the inbox of the account returned by Utils.getNauta. If no title contains
 * the subject, it sends the subject and body to a fixed address, then rereads the inbox after each
 * 30-second countdown, for up to six attempts. A one-second Handler tick decrements seg while
 * start is true; when seg runs out it calls nextExecute, which triggers the next read. Outcomes go
 * to the INauta listener through getResult, as a success flag plus a map with "message" and, on a
 * match or timeout, "body".
 */
package com.zalmerel.distributor.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.impl.INauta;
import com.zalmerel.distributor.logic.task.ReadingMessageTask;
import com.zalmerel.distributor.logic.task.SendingMessageTask;
import com.zalmerel.distributor.persistence.domain.EmailMessage;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.impl.IMailProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailProgressBarDialog extends Dialog implements IMailProgressBar {

    /**
     * Receives every outcome through getResult; set by addNautaListener.
     */
    private INauta callback = null;
    private ProgressBar progressbar;
    private TextView txtTitle;
    private TextView txtSubtitle;
    private Button btnCancelMailProgressBar;
    private Button btnExecuteMailProgressBar;
    /**
     * Seconds left in the current countdown; reset to 30 at each attempt.
     */
    int seg = 30;
    /**
     * Attempts made so far. retrieveMail checks it against the literal 6, while max_retrieve only
     * feeds the subtitle text.
     */
    int step = 0;
    int max_retrieve = 6;
    /**
     * Pair from Utils.getNauta whose first and second values are passed to both mail tasks.
     */
    Pair<String, String> account = null;
    String subject = "";
    String body = "";
    /**
     * False until the request mail has been sent successfully; after that, a read without a match
     * schedules another attempt instead of sending again.
     */
    Boolean retrieve = false;
    List<EmailMessage> mails;
    private Handler handler;
    private Runnable handlerTask;
    /**
     * The countdown only advances while this is true; nextExecute, stopTimeTask and the timeout
     * branch clear it.
     */
    private Boolean start = false;
    private TextView txtTimerRetrieve;
    private LinearLayout layoutToolbutton;

    public MailProgressBarDialog(@NonNull Context context) {
        super(context);
        init();
        setCancelable(false);
    }


    public MailProgressBarDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
        setCancelable(false);
    }

    public MailProgressBarDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
        setCancelable(false);
    }

    public void addNautaListener(INauta aCallback){
        this.callback = aCallback;
    }


    /**
     * Views are bound before the listeners and the timer, because the timer's first tick runs
     * synchronously inside initTimer.
     */
    private void init() {
        setContentView(R.layout.widget_mail_progress_bar);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtSubtitle = (TextView) findViewById(R.id.txtSubtitle);
        btnCancelMailProgressBar = (Button) findViewById(R.id.btnCancelMailProgressBar);
        btnExecuteMailProgressBar = (Button) findViewById(R.id.btnExecuteMailProgressBar);
        btnCancelMailProgressBar.setOnClickListener(cancelOnClickListener);
        btnExecuteMailProgressBar.setOnClickListener(executeOnClickListener);
        txtTimerRetrieve = (TextView) findViewById(R.id.txtTimerRetrieve);
        layoutToolbutton = (LinearLayout) findViewById(R.id.layoutToolbutton);
        account = Utils.getNauta(getContext());
        mails = new ArrayList<>();
        // With the first read deferred by 200 ms, a subject, body and listener set right after
        // construction are in place when it runs.
        new Handler().postDelayed(() -> initRun(), 200);
        initTimer();
    }

    /**
     * Does nothing without a listener; otherwise it pauses the countdown and reports false with
     * "cancel", leaving the dialog open.
     */
    private View.OnClickListener cancelOnClickListener = v -> {
        if (callback != null) {
            stopTimeTask();
            HashMap<String, Object> result = new HashMap<>();
            result.put("message", "cancel");
            callback.getResult(false, result);
        }
    };


    /**
     * Manual retry: counts an attempt, refreshes the "n de 6" subtitle and rereads the inbox right
     * away.
     */
    private View.OnClickListener executeOnClickListener = v -> {
        step++;
        seg = 30;
        updateCountRetrieve();
        layoutToolbutton.setVisibility(View.VISIBLE);
        txtTimerRetrieve.setVisibility(View.VISIBLE);
        nextExecute();
    };

    private void initRun() {
        readingMail();
    }

    /**
     * Rebuilds mails with matching titles first, each inserted at index 0, followed by the others
     * in their original order. For titles [A, S1, B, S2] and subject S, this gives [S2, S1, A, B].
     * Before the send, a match reports the result and no match sends the request. After the send,
     * a match reports the result and no match goes to retrieveMail.
     */
    private void checkingMail(List<EmailMessage> aMessages) {
        boolean RetriveMail = false;
        mails.clear();
        for (EmailMessage message : aMessages) {
            if (message.title.contains(subject)) {
                mails.add(0, message);
                RetriveMail = true;
                Log.e(MailProgressBarDialog.class.getName(), "checkingMail: YES MAIL FOUND");
            } else {
                mails.add(message);
                Log.e(MailProgressBarDialog.class.getName(), "checkingMail: OTHER MAIL FOUND");
            }
        }
        if (!retrieve) {
            if (!RetriveMail) {
                sendMail();
                Log.e(MailProgressBarDialog.class.getName(), "checkingMail: SEND MAIL");
            } else {
                result();
            }
        } else {
            if (RetriveMail) {
                result();
            } else {
                retrieveMail();
            }
        }
    }

    /**
     * Success result; "body" holds the reordered list with matching mails first.
     */
    private void result() {
        if (callback != null) {
            Log.e(MailProgressBarDialog.class.getName(), "checkingMail: PROCESSING MAIL");
            HashMap<String, Object> param = new HashMap<>();
            param.put("body", mails);
            param.put("message", "processing mail");
            callback.getResult(true, param);
        } else {
            Log.e(MailProgressBarDialog.class.getName(), "Callback is null");
        }
    }

    /**
     * On success, the retrieve flag flips and the first countdown starts; on failure, the task's
     * own result map goes to the listener unchanged.
     */
    private void sendMail() {
        SendingMessageTask task = new SendingMessageTask(getContext(), account.first, account.second, subject, body, "service@mail.example", (success, result) -> {
            if (success) {
                Log.e(MailProgressBarDialog.class.getName(), "Send mail");
                retrieve = true;
                retrieveMail();
            } else {
                Log.e(MailProgressBarDialog.class.getName(), "Error send mail");
                callback.getResult(false, result);
            }
        });
        task.execute();
    }

    /**
     * From step 0 after a send, the calls go 1, 2, … 6, each starting a 30-second countdown. The
     * seventh call finds step at 6 and reports a timeout, with the collected mails in "body".
     */
    private void retrieveMail() {
        if (step >= 6) {
            start = false;
            retrieve = false;
            Log.e(MailProgressBarDialog.class.getName(), "retrieveMail: slow time");
            HashMap<String, Object> result = new HashMap<>();
            result.put("message", "Tiempo de solicitud agotada. Vuelva intentarlo.");
            result.put("body", mails);
            callback.getResult(false, result);
        } else {
            step++;
            if (step > 6) {
                retrieveMail();
            } else {
                seg = 30;
                start = true;
                updateCountRetrieve();
                layoutToolbutton.setVisibility(View.VISIBLE);
                txtTimerRetrieve.setVisibility(View.VISIBLE);
                Log.e(MailProgressBarDialog.class.getName(), "retrieveMail: Next " + step);
            }
        }

    }

    /**
     * A successful read passes the task's "body" list to checkingMail. A failed read reaches the
     * listener only when "code" is 500; other failure codes produce no callback.
     */
    private void readingMail() {
        ReadingMessageTask task = new ReadingMessageTask(getContext(), account.first, account.second, (success, result) -> {
            if (success) {
                Log.e(MailProgressBarDialog.class.getName(), "readingMail");
                @SuppressWarnings(value = "unchecked")
                List<EmailMessage> mails = (ArrayList<EmailMessage>) result.get("body");
                checkingMail(mails);
            } else {
                if (Integer.valueOf(result.get("code").toString()) == 500) {
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("message", "Error access provider account");
                    param.put("code", 500);
                    callback.getResult(false, param);
                }
            }
        });

        task.execute();
    }

    /**
     * The tick reschedules itself every 1000 ms whether or not start is set, and the first tick
     * runs immediately. From seg 30, it takes 29 ticks to reach 1; the next tick calls
     * nextExecute, so one countdown lasts about 30 seconds.
     */
    private void initTimer() {
        handler = new Handler();
        handlerTask = () -> {
            if (start) {
                if (seg > 1) {
                    seg--;
                    updateTimerRetrieve(seg);
                    layoutToolbutton.setVisibility(View.VISIBLE);
                    Log.e(MailProgressBarDialog.class.getName(), String.valueOf(seg));
                } else {
                    seg = 30;
                    Log.e(MailProgressBarDialog.class.getName(), String.valueOf(seg));
                    nextExecute();
                }
            }
            handler.postDelayed(handlerTask, 1000);
        };
        handlerTask.run();

    }

    /**
     * Pauses the countdown only; the tick loop keeps running until onStop.
     */
    private void stopTimeTask() {
        start = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending tick is the only thing that ends the self-rescheduling loop.
        handler.removeCallbacks(handlerTask);
    }

    @Override
    public void setProgressTitle(String aTitle) {
        txtTitle.setText(aTitle);
    }

    @Override
    public void setProgressTitle(Integer aStringResourceId) {
        txtTitle.setText(getContext().getString(aStringResourceId));
    }

    /**
     * The subtitle is hidden whenever the given text is empty.
     */
    @Override
    public void setProgressSubTitle(String aSubTitle) {
        txtSubtitle.setText(aSubTitle);
        txtSubtitle.setVisibility(View.VISIBLE);
        if (txtSubtitle.getText().toString().isEmpty()) txtSubtitle.setVisibility(View.GONE);
    }

    @Override
    public void setProgressSubTitle(Integer aStringResourceId) {
        txtSubtitle.setText(getContext().getString(aStringResourceId));
        txtSubtitle.setVisibility(View.VISIBLE);
        if (txtSubtitle.getText().toString().isEmpty()) txtSubtitle.setVisibility(View.GONE);
    }

    @Override
    public void setBackgroundProgressTint(int aColor) {
        progressbar.setBackgroundColor(aColor);
    }

    /**
     * Shows the seconds left before the next inbox read.
     */
    @Override
    public void updateTimerRetrieve(Integer timeslap) {
        txtTimerRetrieve.setText("Próximo intento " + timeslap + " seg después.");
        txtTimerRetrieve.setVisibility(View.VISIBLE);
        if (txtTimerRetrieve.getText().toString().isEmpty())
            txtTimerRetrieve.setVisibility(View.GONE);
    }

    @Override
    public void setVisibilityToolButton(Boolean visibility) {
        layoutToolbutton.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * For example, step 2 shows "2 de 6 intentos".
     */
    private void updateCountRetrieve() {
        setProgressSubTitle(String.valueOf(step) + " de " + String.valueOf(max_retrieve) + " intentos");
    }

    /**
     * Stops the countdown and hides the timer and tool row before rereading, so no tick fires
     * during the read. The next countdown starts only when retrieveMail sets start again.
     */
    private void nextExecute() {
        seg = 30;
        start = false;
        txtTimerRetrieve.setVisibility(View.GONE);
        layoutToolbutton.setVisibility(View.GONE);
        readingMail();
    }

    /**
     * Used both as the subject of the sent mail and as the substring that checkingMail looks for
     * in titles.
     */
    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public void setBody(String body) {
        this.body = body;
    }
}
