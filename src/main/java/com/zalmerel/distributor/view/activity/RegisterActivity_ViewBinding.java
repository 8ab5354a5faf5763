/*
 * Connects RegisterActivity's annotated fields to the views of its inflated layout and later
 * releases them. The constructor looks up every view by id and assigns it to the matching field of
 * the activity; unbind sets those fields back to null. One instance serves one activity, kept in
 * target, and unbind may succeed only once per instance. ButterKnife.bind(this) in the activity's
 * onCreate creates this binding.
 */
package com.zalmerel.distributor.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are written. It becomes null in unbind and then marks this binding
   * as already cleared.
   */
  private RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the search root, so lookups cover the whole activity
    // hierarchy. setContentView must already have run, or the required lookups below cannot find
    // their views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, quoting the field description, when the id is absent or the
    // view has a different type. A layout missing any of these views therefore fails at bind time
    // instead of at first use.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.layoutFormDistributor = Utils.findRequiredViewAsType(source, R.id.layoutFormDistributor, "field 'layoutFormDistributor'", LinearLayout.class);
    target.rbButtonOk = Utils.findRequiredViewAsType(source, R.id.rbButtonOk, "field 'rbButtonOk'", RadioButton.class);
    target.rbButtonNo = Utils.findRequiredViewAsType(source, R.id.rbButtonNo, "field 'rbButtonNo'", RadioButton.class);
    target.editUserName = Utils.findRequiredViewAsType(source, R.id.editUserName, "field 'editUserName'", EditText.class);
    target.editProviderName = Utils.findRequiredViewAsType(source, R.id.editProviderName, "field 'editProviderName'", EditText.class);
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.editPhone, "field 'editPhone'", EditText.class);
    target.editAddress = Utils.findRequiredViewAsType(source, R.id.editAddress, "field 'editAddress'", EditText.class);
    target.editCommercialProviderName = Utils.findRequiredViewAsType(source, R.id.editCommercialProviderName, "field 'editCommercialProviderName'", EditText.class);
    target.editTimeShippingHav = Utils.findRequiredViewAsType(source, R.id.editTimeShippingHav, "field 'editTimeShippingHav'", EditText.class);
    target.editCostShippingHav = Utils.findRequiredViewAsType(source, R.id.editCostShippingHav, "field 'editCostShippingHav'", EditText.class);
    target.editTimeShippingProv = Utils.findRequiredViewAsType(source, R.id.editTimeShippingProv, "field 'editTimeShippingProv'", EditText.class);
    target.editCostShippingProv = Utils.findRequiredViewAsType(source, R.id.editCostShippingProv, "field 'editCostShippingProv'", EditText.class);
    target.btnRegister = Utils.findRequiredViewAsType(source, R.id.btnRegister, "field 'btnRegister'", Button.class);
    target.rbButtonParentOk = Utils.findRequiredViewAsType(source, R.id.rbButtonParentOk, "field 'rbButtonParentOk'", RadioButton.class);
    target.rbButtonParentNo = Utils.findRequiredViewAsType(source, R.id.rbButtonParentNo, "field 'rbButtonParentNo'", RadioButton.class);
    target.editParentProvider = Utils.findRequiredViewAsType(source, R.id.editParentProvider, "field 'editParentProvider'", EditText.class);
    target.layoutFormParentProvider = Utils.findRequiredViewAsType(source, R.id.layoutFormParentProvider, "field 'layoutFormParentProvider'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // target is read and nulled before the fields are cleared, so a second call reaches this check
    // and throws instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to its views. The activity's listeners
    // dereference these fields, so none of them may run after unbind.
    target.toolbar = null;
    target.layoutFormDistributor = null;
    target.rbButtonOk = null;
    target.rbButtonNo = null;
    target.editUserName = null;
    target.editProviderName = null;
    target.editPhone = null;
    target.editAddress = null;
    target.editCommercialProviderName = null;
    target.editTimeShippingHav = null;
    target.editCostShippingHav = null;
    target.editTimeShippingProv = null;
    target.editCostShippingProv = null;
    target.btnRegister = null;
    target.rbButtonParentOk = null;
    target.rbButtonParentNo = null;
    target.editParentProvider = null;
    target.layoutFormParentProvider = null;
  }
}
