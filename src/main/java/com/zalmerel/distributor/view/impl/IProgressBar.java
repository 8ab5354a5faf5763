/*
 * Progress view contract: set the title or subtitle from text or an Integer, and set the
 * background tint color.
 */
package com.zalmerel.distributor.view.impl;

public interface IProgressBar {
    void setProgressTitle(String title);

    void setProgressTitle(Integer title);

    void setProgressSubTitle(String subTitle);

    void setProgressSubTitle(Integer subTitle);

    void setBackgroundProgressTint(int color);
}
