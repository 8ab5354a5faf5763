/*
 * Looks up each view of the confirmation form by id and stores it in the matching field of a
 * ConfirmBottomSheet, then clears those fields again when unbind is called. The form's views cover
 * the order id text, the name, last name and editUserCI inputs with their TextInputLayout labels,
 * three comment inputs, the question and status checkboxes, the QR scan and photo buttons, three
 * photo previews with their container, and the confirm and add-products buttons. Each lookup
 * requires the id to exist in the given view and to be of the declared class, so a layout change
 * that drops or retypes a view breaks the binding as soon as the constructor runs.
 */
package com.zalmerel.distributor.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class ConfirmBottomSheet_ViewBinding implements Unbinder {
  /**
   * Non-null only between the constructor and the first unbind call.
   */
  private ConfirmBottomSheet target;

  @UiThread
  public ConfirmBottomSheet_ViewBinding(ConfirmBottomSheet target, View source) {
    // The lookups run in order, so a failure on one id leaves that field and every field after it
    // unassigned.
    this.target = target;

    // The quoted field name is the text used in the error message if the lookup fails.
    target.txtOrderid = Utils.findRequiredViewAsType(source, R.id.txtOrderid, "field 'txtOrderid'", TextView.class);
    target.editDeliveryName = Utils.findRequiredViewAsType(source, R.id.editDeliveryName, "field 'editDeliveryName'", EditText.class);
    target.editUserCI = Utils.findRequiredViewAsType(source, R.id.editUserCI, "field 'editUserCI'", EditText.class);
    target.labelDeliveryCommentItemOrder = Utils.findRequiredViewAsType(source, R.id.labelDeliveryCommentItemOrder, "field 'labelDeliveryCommentItemOrder'", TextInputLayout.class);
    target.editDeliveryCommentItemOrder = Utils.findRequiredViewAsType(source, R.id.editDeliveryCommentItemOrder, "field 'editDeliveryCommentItemOrder'", EditText.class);
    target.labelDeliveryCommentAddress = Utils.findRequiredViewAsType(source, R.id.labelDeliveryCommentAddress, "field 'labelDeliveryCommentAddress'", TextInputLayout.class);
    target.editDeliveryCommentAddress = Utils.findRequiredViewAsType(source, R.id.editDeliveryCommentAddress, "field 'editDeliveryCommentAddress'", EditText.class);
    target.labelDeliveryComment = Utils.findRequiredViewAsType(source, R.id.labelDeliveryComment, "field 'labelDeliveryComment'", TextInputLayout.class);
    target.editDeliveryComment = Utils.findRequiredViewAsType(source, R.id.editDeliveryComment, "field 'editDeliveryComment'", EditText.class);
    target.chxQuestionProducts = Utils.findRequiredViewAsType(source, R.id.chxQuestionProducts, "field 'chxQuestionProducts'", CheckBox.class);
    target.chxQuestionAddress = Utils.findRequiredViewAsType(source, R.id.chxQuestionAddress, "field 'chxQuestionAddress'", CheckBox.class);
    // The scan and photo controls are bound as RelativeLayout containers, so the layout must
    // declare them with that class rather than as buttons.
    target.btnScannerQR = Utils.findRequiredViewAsType(source, R.id.btnScannerQR, "field 'btnScannerQR'", RelativeLayout.class);
    target.btnTakePhoto = Utils.findRequiredViewAsType(source, R.id.btnTakePhoto, "field 'btnTakePhoto'", RelativeLayout.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btnConfirm, "field 'btnConfirm'", Button.class);
    // The three confirmation photos are bound one field each, with their shared container bound
    // below as lytPhotoConfirmation.
    target.photoConfirmation1 = Utils.findRequiredViewAsType(source, R.id.photoConfirmation1, "field 'photoConfirmation1'", ImageView.class);
    target.photoConfirmation2 = Utils.findRequiredViewAsType(source, R.id.photoConfirmation2, "field 'photoConfirmation2'", ImageView.class);
    target.photoConfirmation3 = Utils.findRequiredViewAsType(source, R.id.photoConfirmation3, "field 'photoConfirmation3'", ImageView.class);
    target.lytPhotoConfirmation = Utils.findRequiredViewAsType(source, R.id.lytPhotoConfirmation, "field 'lytPhotoConfirmation'", LinearLayout.class);
    target.editDeliveryLastName = Utils.findRequiredViewAsType(source, R.id.editDeliveryLastName, "field 'editDeliveryLastName'", EditText.class);
    target.labelUserCI = Utils.findRequiredViewAsType(source, R.id.labelUserCI, "field 'labelUserCI'", TextInputLayout.class);
    target.labelDeliveryLastName = Utils.findRequiredViewAsType(source, R.id.labelDeliveryLastName, "field 'labelDeliveryLastName'", TextInputLayout.class);
    target.labelDeliveryName = Utils.findRequiredViewAsType(source, R.id.labelDeliveryName, "field 'labelDeliveryName'", TextInputLayout.class);
    target.chxProductsOk = Utils.findRequiredViewAsType(source, R.id.chxProductsOk, "field 'chxProductsOk'", CheckBox.class);
    target.chxOutOfPlace = Utils.findRequiredViewAsType(source, R.id.chxOutOfPlace, "field 'chxOutOfPlace'", CheckBox.class);
    target.layoutDeliveryCommentItemOrder = Utils.findRequiredViewAsType(source, R.id.layoutDeliveryCommentItemOrder, "field 'layoutDeliveryCommentItemOrder'", LinearLayout.class);
    target.btnAddProducts = Utils.findRequiredViewAsType(source, R.id.btnAddProducts, "field 'btnAddProducts'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmBottomSheet target = this.target;
    // A second unbind call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before its fields, so even a partial failure below leaves this binding
    // unusable.
    this.target = null;

    // Nulls every field set in the constructor so the sheet no longer holds views from a destroyed
    // layout.
    target.txtOrderid = null;
    target.editDeliveryName = null;
    target.editUserCI = null;
    target.labelDeliveryCommentItemOrder = null;
    target.editDeliveryCommentItemOrder = null;
    target.labelDeliveryCommentAddress = null;
    target.editDeliveryCommentAddress = null;
    target.labelDeliveryComment = null;
    target.editDeliveryComment = null;
    target.chxQuestionProducts = null;
    target.chxQuestionAddress = null;
    target.btnScannerQR = null;
    target.btnTakePhoto = null;
    target.btnConfirm = null;
    target.photoConfirmation1 = null;
    target.photoConfirmation2 = null;
    target.photoConfirmation3 = null;
    target.lytPhotoConfirmation = null;
    target.editDeliveryLastName = null;
    target.labelUserCI = null;
    target.labelDeliveryLastName = null;
    target.labelDeliveryName = null;
    target.chxProductsOk = null;
    target.chxOutOfPlace = null;
    target.layoutDeliveryCommentItemOrder = null;
    target.btnAddProducts = null;
  }
}
