/*
 * Launcher screen and the restart target of the crash handler. It shows the logo, keeps the screen
 * height for the calendar dialog (VMultipleCalendarSelected reads "dimensioner.height") and routes
 * at once: an open session goes to MainActivity with the dashboard figures MainActivity reads from
 * its extras, no session goes to LoginActivity. Either way this screen finishes.
 */
package com.zalmerel.distributor.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.view.common.Preferences;

import java.util.Date;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Full screen height in pixels; the calendar dialog takes 80% of it.
        Preferences.saveIntPreference(this, "dimensioner.height",
                getResources().getDisplayMetrics().heightPixels);

        startNextScreen();
    }

    /**
     * A session counts as open when the stored session row exists and is still marked as open,
     * and it holds at least one of the two roles MainActivity picks its layout from.
     */
    private void startNextScreen() {
        baseApplication.reloadSession();
        IDistributor session = baseApplication.getSession();

        Intent intent;
        if (session != null && Boolean.TRUE.equals(session.getSession())
                && (session.getDistributor() != null || session.getRemittanceDistributor() != null)) {
            intent = new Intent(this, MainActivity.class);

            // Same text MainActivity.initDashboard shows for the last sync.
            String lastSyncUp = getString(R.string.last_sync_up) + " --/--/----";
            Date date = session.getSyncLastDate();
            if (date != null) {
                lastSyncUp = getString(R.string.last_sync_up) + ": "
                        + DateFormat.format("MMM, dd 'a las' hh:mm a", date).toString().toUpperCase();
            }
            Long deliveryVoucher = persistenceController.getOrderRepository().getDeliveryVoucher(session);
            Long remittance = persistenceController.getRemittanceRepository().getRemittances(session.getId());
            Double balance = session.getSaldoActual();

            intent.putExtra(MainActivity.LAST_SYNC_UP, lastSyncUp);
            intent.putExtra(MainActivity.BALANCE, balance != null ? balance : 0d);
            intent.putExtra(MainActivity.DELIVERY_VOUCHER, deliveryVoucher != null ? deliveryVoucher : 0L);
            intent.putExtra(MainActivity.REMITTANCE, remittance != null ? remittance : 0L);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }

        startActivity(intent);
        finish();
    }
}
