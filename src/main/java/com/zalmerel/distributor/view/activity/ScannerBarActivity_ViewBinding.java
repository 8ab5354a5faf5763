/*
 * Binds ScannerBarActivity's single scanner view by id and clears it again on unbind, which throws
 * if called a second time because target is already null. The one-argument constructor searches
 * the activity's decor view, so the layout must already be set.
 */
package com.zalmerel.distributor.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerBarActivity_ViewBinding implements Unbinder {
  private ScannerBarActivity target;

  @UiThread
  public ScannerBarActivity_ViewBinding(ScannerBarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScannerBarActivity_ViewBinding(ScannerBarActivity target, View source) {
    this.target = target;

    target.mScannerView = Utils.findRequiredViewAsType(source, R.id.scannerView, "field 'mScannerView'", ZXingScannerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScannerBarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScannerView = null;
  }
}
