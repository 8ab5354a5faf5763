/*
 * Lists the session's assigned orders that carry a note from the office, newest first, and then
 * marks those notes as observed so the badge of the main screen's notifications item drops to
 * zero the next time the dashboard is drawn.
 */
package com.zalmerel.distributor.view.activity.order;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.view.activity.BaseActivity;
import com.zalmerel.distributor.view.adapter.NotificationAdapter;

import java.util.List;

public class NotificationActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycleViewNotification)
    RecyclerView recycleViewNotification;
    @BindView(R.id.textEmptyNotification)
    TextView textEmptyNotification;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimaryInverse));
        getSupportActionBar().setTitle("Notificaciones");

        recycleViewNotification.setHasFixedSize(true);
        recycleViewNotification.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        new Handler().postDelayed(this::initView, 30);
    }

    /**
     * The list is read before the notes are marked, so it holds every note of the assigned
     * orders, seen or not.
     */
    private void initView() {
        List<EOrder> notes = persistenceController.getOrderRepository().getNotes(baseApplication.getSession());

        textEmptyNotification.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
        recycleViewNotification.setAdapter(new NotificationAdapter(this, notes));

        persistenceController.getOrderRepository().noteObserved(baseApplication.getSession());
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
