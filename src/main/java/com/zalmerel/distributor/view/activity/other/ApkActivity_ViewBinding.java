/*
 * Binds ApkActivity's toolbar, update details and download button from the window's decor view,
 * and nulls them on unbind.
 */
package com.zalmerel.distributor.view.activity.other;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class ApkActivity_ViewBinding implements Unbinder {
  private ApkActivity target;

  @UiThread
  public ApkActivity_ViewBinding(ApkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ApkActivity_ViewBinding(ApkActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textApkInstalled = Utils.findRequiredViewAsType(source, R.id.textApkInstalled, "field 'textApkInstalled'", TextView.class);
    target.textApkEmpty = Utils.findRequiredViewAsType(source, R.id.textApkEmpty, "field 'textApkEmpty'", TextView.class);
    target.layoutApkDetails = Utils.findRequiredViewAsType(source, R.id.layoutApkDetails, "field 'layoutApkDetails'", LinearLayout.class);
    target.textApkName = Utils.findRequiredViewAsType(source, R.id.textApkName, "field 'textApkName'", TextView.class);
    target.textApkVersion = Utils.findRequiredViewAsType(source, R.id.textApkVersion, "field 'textApkVersion'", TextView.class);
    target.textApkDate = Utils.findRequiredViewAsType(source, R.id.textApkDate, "field 'textApkDate'", TextView.class);
    target.textApkSize = Utils.findRequiredViewAsType(source, R.id.textApkSize, "field 'textApkSize'", TextView.class);
    target.textApkCategory = Utils.findRequiredViewAsType(source, R.id.textApkCategory, "field 'textApkCategory'", TextView.class);
    target.textApkFeatures = Utils.findRequiredViewAsType(source, R.id.textApkFeatures, "field 'textApkFeatures'", TextView.class);
    target.btnDownloadApk = Utils.findRequiredViewAsType(source, R.id.btnDownloadApk, "field 'btnDownloadApk'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApkActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.textApkInstalled = null;
    target.textApkEmpty = null;
    target.layoutApkDetails = null;
    target.textApkName = null;
    target.textApkVersion = null;
    target.textApkDate = null;
    target.textApkSize = null;
    target.textApkCategory = null;
    target.textApkFeatures = null;
    target.btnDownloadApk = null;
  }
}
