/*
 * Contract for a mail progress view. It sets the title and subtitle from text or an Integer, the
 * background tint and a retry countdown value. It also sets tool-button visibility and the subject
 * and body of the mail.
 */
package com.zalmerel.distributor.view.impl;

public interface IMailProgressBar {
    void setProgressTitle(String title);

    void setProgressTitle(Integer title);

    void setProgressSubTitle(String subTitle);

    void setProgressSubTitle(Integer subTitle);

    void setBackgroundProgressTint(int color);

    void updateTimerRetrieve(Integer timeSlap);

    void setVisibilityToolButton(Boolean visibility);

    void setSubject(String subject);

    void setBody(String body);
}
