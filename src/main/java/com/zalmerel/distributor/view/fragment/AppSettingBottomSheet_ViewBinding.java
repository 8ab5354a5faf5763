/*
 * Connects each annotated view field of AppSettingBottomSheet to the view with the matching id
 * inside a given root view, and later releases those references. The constructor looks up each id
 * in source and checks its class, failing with the field's name when a view is missing or of the
 * wrong type. unbind clears the stored target first and then nulls every field, so the fragment
 * stops holding the views; calling unbind a second time throws.
 */
package com.zalmerel.distributor.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class AppSettingBottomSheet_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null marks a binding that has already been cleared.
   */
  private AppSettingBottomSheet target;

  /**
   * Must run on the UI thread, and every lookup must succeed before setupDialog attaches
   * listeners; its field list matches the fragment's annotated fields one for one.
   */
  @UiThread
  public AppSettingBottomSheet_ViewBinding(AppSettingBottomSheet target, View source) {
    this.target = target;

    // The quoted string names the field in the error raised when the id is absent or the view is
    // not of the given class.
    target.btnApkSetting = Utils.findRequiredViewAsType(source, R.id.btnApkSetting, "field 'btnApkSetting'", LinearLayout.class);
    target.txtUpdateVersion = Utils.findRequiredViewAsType(source, R.id.txtUpdateVersion, "field 'txtUpdateVersion'", TextView.class);
    target.btnAboutApp = Utils.findRequiredViewAsType(source, R.id.btnAboutApp, "field 'btnAboutApp'", LinearLayout.class);
    target.btnActionRequestWifiAndMobileDate = Utils.findRequiredViewAsType(source, R.id.btnActionRequestWifiAndMobileDate, "field 'btnActionRequestWifiAndMobileDate'", LinearLayout.class);
    target.radiobuttonWifiAndMobileData = Utils.findRequiredViewAsType(source, R.id.radiobuttonWifiAndMobileData, "field 'radiobuttonWifiAndMobileData'", RadioButton.class);
    target.btnActionRequestNauta = Utils.findRequiredViewAsType(source, R.id.btnActionRequestNauta, "field 'btnActionRequestNauta'", LinearLayout.class);
    target.radiobuttonNauta = Utils.findRequiredViewAsType(source, R.id.radiobuttonNauta, "field 'radiobuttonNauta'", RadioButton.class);
    target.layoutNauta = Utils.findRequiredViewAsType(source, R.id.layoutNauta, "field 'layoutNauta'", LinearLayout.class);
    target.swipeNauta = Utils.findRequiredViewAsType(source, R.id.swipeNauta, "field 'swipeNauta'", ImageView.class);
    target.layoutFrmNauta = Utils.findRequiredViewAsType(source, R.id.layoutFrmNauta, "field 'layoutFrmNauta'", LinearLayout.class);
    target.saveAccountNauta = Utils.findRequiredViewAsType(source, R.id.saveAccountNauta, "field 'saveAccountNauta'", Button.class);
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.passwordEdit, "field 'passwordEdit'", EditText.class);
    target.usernameEdit = Utils.findRequiredViewAsType(source, R.id.usernameEdit, "field 'usernameEdit'", EditText.class);
    target.usernameLabel = Utils.findRequiredViewAsType(source, R.id.usernameLabel, "field 'usernameLabel'", TextInputLayout.class);
    target.passwordLabel = Utils.findRequiredViewAsType(source, R.id.passwordLabel, "field 'passwordLabel'", TextInputLayout.class);
    target.btnPDFPrinter = Utils.findRequiredViewAsType(source, R.id.btnPDFPrinter, "field 'btnPDFPrinter'", LinearLayout.class);
    target.btnPrinter = Utils.findRequiredViewAsType(source, R.id.btnPrinter, "field 'btnPrinter'", LinearLayout.class);
    target.btnActionRequestGroupDispatch = Utils.findRequiredViewAsType(source, R.id.btnActionRequestGroupDispatch, "field 'btnActionRequestGroupDispatch'", LinearLayout.class);
    target.radiobuttonGroupDispatch = Utils.findRequiredViewAsType(source, R.id.radiobuttonGroupDispatch, "field 'radiobuttonGroupDispatch'", RadioButton.class);
    target.btnActionGroupDate = Utils.findRequiredViewAsType(source, R.id.btnActionGroupDate, "field 'btnActionGroupDate'", LinearLayout.class);
    target.radiobuttonGroupDate = Utils.findRequiredViewAsType(source, R.id.radiobuttonGroupDate, "field 'radiobuttonGroupDate'", RadioButton.class);
  }

  /**
   * CallSuper requires any subclass that overrides unbind to call this version.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field nulled before the views are cleared, so a
    // repeat call reaches the guard and throws instead of clearing again.
    AppSettingBottomSheet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, any fragment code that touches these fields sees null.
    target.btnApkSetting = null;
    target.txtUpdateVersion = null;
    target.btnAboutApp = null;
    target.btnActionRequestWifiAndMobileDate = null;
    target.radiobuttonWifiAndMobileData = null;
    target.btnActionRequestNauta = null;
    target.radiobuttonNauta = null;
    target.layoutNauta = null;
    target.swipeNauta = null;
    target.layoutFrmNauta = null;
    target.saveAccountNauta = null;
    target.passwordEdit = null;
    target.usernameEdit = null;
    target.usernameLabel = null;
    target.passwordLabel = null;
    target.btnPDFPrinter = null;
    target.btnPrinter = null;
    target.btnActionRequestGroupDispatch = null;
    target.radiobuttonGroupDispatch = null;
    target.btnActionGroupDate = null;
    target.radiobuttonGroupDate = null;
  }
}
