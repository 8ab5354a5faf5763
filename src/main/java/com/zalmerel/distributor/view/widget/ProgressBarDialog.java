/*
 * Borderless busy dialog built from widget_progress_bar. The constructor removes the title bar,
 * sets the layout and looks up the bar and both texts, so every setter works as soon as the dialog
 * exists. Title and subtitle each accept plain text or a string resource id, and the ids are
 * resolved with the dialog's context. The tint setter colors the bar's background, not its
 * indicator.
 */
package com.zalmerel.distributor.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.view.impl.IProgressBar;

/**
 * Busy dialog with a spinning bar, a title and a subtitle that is hidden while empty.
 */
public class ProgressBarDialog extends Dialog implements IProgressBar {

    private ProgressBar progressbar;
    private TextView txtTitle;
    private TextView txtSubtitle;

    public ProgressBarDialog(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        // requestWindowFeature must run before setContentView; the platform throws if it is called
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_progress_bar);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtSubtitle = (TextView) findViewById(R.id.txtSubtitle);
    }

    @Override
    public void setProgressTitle(String aTitle) {
        txtTitle.setText(aTitle);
    }

    @Override
    public void setProgressTitle(Integer aStringResourceId) {
        // The Integer is unboxed when it is passed to getString, so a null id throws
        // NullPointerException.
        txtTitle.setText(getContext().getString(aStringResourceId));
    }

    @Override
    public void setProgressSubTitle(String aSubTitle) {
        txtSubtitle.setText(aSubTitle);
        // Visibility follows the text actually shown. null or "" hides the subtitle, and any later
        // non-empty text shows it again.
        txtSubtitle.setVisibility(txtSubtitle.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setProgressSubTitle(Integer aStringResourceId) {
        // Resolves the id and reuses the text overload so the same hide-when-empty rule applies.
        setProgressSubTitle(getContext().getString(aStringResourceId));
    }

    @Override
    public void setBackgroundProgressTint(int aColor) {
        progressbar.setBackgroundColor(aColor);
    }
}
