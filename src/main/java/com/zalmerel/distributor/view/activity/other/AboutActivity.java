/*
 * Shows the app's name and the installed version, as the build names it: version name and, in
 * brackets, the version code.
 */
package com.zalmerel.distributor.view.activity.other;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.BuildConfig;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.view.activity.BaseActivity;

/**
 * The screen keeps no state of its own beyond the three bound views; nothing is read from the
 * intent or saved across recreation.
 */
public class AboutActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.textAppName)
    TextView textAppName;
    @BindView(R.id.textAppVersion)
    TextView textAppVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout and a missing id fails the bind.
        ButterKnife.bind(this);

        // The toolbar must be set as the action bar before getSupportActionBar is used; otherwise
        // that call returns null and the lines below throw.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimaryInverse));
        getSupportActionBar().setTitle("Acerca de");

        // The name comes from the string resource.
        textAppName.setText(R.string.app_name);
        // For example "Versión 2.1.58 (234)".
        textAppVersion.setText("Versión " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow reports as the platform home id and simply closes this screen; every
            // other item is left to the base class.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
