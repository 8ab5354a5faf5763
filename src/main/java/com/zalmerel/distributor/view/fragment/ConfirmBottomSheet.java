/*
 * Collects the recipient's identity, delivery incidences and an optional photo for one order, then
 * hands the result to a listener that confirms that order. The fragment keeps a single arguments
 * Bundle that holds ORDER_ID. OnConfirm validates the form and executeConfirmed writes annotation
 * rows and fills that same Bundle before passing it to IConfirmOrder. The photo and scanner
 * buttons share one Dexter CAMERA request, and the takePhoto flag decides which action runs once
 * permission is granted. Photo results go from the camera into a uCrop crop, a compression task
 * and a border trim before the preview is shown.
 */
package com.zalmerel.distributor.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.data.LocationRepository;
import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.logic.controller.ControllerManager;
import com.zalmerel.distributor.logic.impl.IBaseApplication;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.logic.task.ImageCompressTask;
import com.zalmerel.distributor.persistence.domain.DeliveryVoucherJSON;
import com.zalmerel.distributor.persistence.domain.Product;
import com.zalmerel.distributor.persistence.domain.ProviderProduct;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrder;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.view.activity.ScannerBarActivity;
import com.zalmerel.distributor.view.common.Dimensioner;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.widget.ProgressBarDialog;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ConfirmBottomSheet extends BottomSheetDialogFragment {

    @BindView(R.id.editDeliveryName)
    EditText editDeliveryName;

    @BindView(R.id.editUserCI)
    EditText editUserCI;

    @BindView(R.id.editDeliveryLastName)
    EditText editDeliveryLastName;

    @BindView(R.id.chxOutOfPlace)
    CheckBox chxOutOfPlace;

    @BindView(R.id.labelDeliveryName)
    TextInputLayout labelDeliveryName;

    @BindView(R.id.labelDeliveryLastName)
    TextInputLayout labelDeliveryLastName;

    @BindView(R.id.labelDeliveryCommentAddress)
    TextInputLayout labelDeliveryCommentAddress;

    @BindView(R.id.labelDeliveryCommentItemOrder)
    TextInputLayout labelDeliveryCommentItemOrder;

    @BindView(R.id.labelDeliveryComment)
    TextInputLayout labelDeliveryComment;

    @BindView(R.id.labelUserCI)
    TextInputLayout labelUserCI;

    @BindView(R.id.txtOrderid)
    TextView txtOrderid;

    @BindView(R.id.btnConfirm)
    Button btnConfirm;

    @BindView(R.id.btnAddProducts)
    ImageButton btnAddProducts;

    @BindView(R.id.chxProductsOk)
    CheckBox chxProductsOk;

    @BindView(R.id.chxQuestionProducts)
    CheckBox chxQuestionProducts;

    @BindView(R.id.chxQuestionAddress)
    CheckBox chxQuestionAddress;

    @BindView(R.id.editDeliveryCommentAddress)
    EditText editDeliveryCommentAddress;

    @BindView(R.id.editDeliveryCommentItemOrder)
    EditText editDeliveryCommentItemOrder;

    @BindView(R.id.editDeliveryComment)
    EditText editDeliveryComment;

    @BindView(R.id.lytPhotoConfirmation)
    LinearLayout lytPhotoConfirmation;

    @BindView(R.id.layoutDeliveryCommentItemOrder)
    LinearLayout layoutDeliveryCommentItemOrder;

    /**
     * Product ids checked in the product dialog, in the same order as the names written to
     * editDeliveryCommentItemOrder. The field is null until that dialog is first accepted, and
     * each acceptance replaces it.
     */
    private List<Integer> selectedIds;

    public static final String TAG = "ConfirmBottomSheet";
    /**
     * Receives the filled Bundle on confirmation. When it is null, executeConfirmed does nothing,
     * so no annotations are written and the sheet stays open.
     */
    private IConfirmOrder iConfirmOrder = null;
    /**
     * The same Bundle passed to newInstance. It is read for ORDER_ID and later gets the
     * confirmation keys, so the listener sees the original arguments plus the form values.
     */
    private Bundle bundle;
    IPersistenceController persistenceController;
    IControllerManager controllerManager;
    private IBaseApplication baseApplication;

    public void addConfirmOrderListener(IConfirmOrder iConfirmOrder) {
        this.iConfirmOrder = iConfirmOrder;
    }

    @BindView(R.id.photoConfirmation1)
    ImageView photoConfirmation1;

    @BindView(R.id.photoConfirmation2)
    ImageView photoConfirmation2;

    @BindView(R.id.photoConfirmation3)
    ImageView photoConfirmation3;

    @BindView(R.id.btnTakePhoto)
    RelativeLayout btnTakePhoto;

    @BindView(R.id.btnScannerQR)
    RelativeLayout btnScannerQR;

    /**
     * Request codes checked in onActivityResult; uCrop results arrive under UCrop.REQUEST_CROP
     * instead.
     */
    private static final int REQUEST_SELECT_TAKE = 1;
    private static final int REQUEST_SELECT_PICTURE = 2;
    private static final int START_FOR_RESULT_SCANNER_SIMPLE = 1111;

    /**
     * Content URI (API 24 and up) or file URI of the file the camera writes to, kept from
     * takePhoto until the result returns.
     */
    Uri outputFileUri;
    Uri uriDestination;
    /**
     * Empty until a camera result is returned. executeConfirmed only writes a photo annotation
     * when this holds a path.
     */
    String pathImage = "";
    private String pendingPathImage = "";
    /**
     * Set by the two camera buttons before the shared permission check, so showPermissionGranted
     * knows whether to open the camera or the scanner.
     */
    Boolean takePhoto = true;

    /**
     * Dismisses the fragment once the sheet reports STATE_HIDDEN; slide offsets are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * The Bundle should carry a long under ORDER_ID. Bundle.getLong returns 0 when the key is
     * missing, and that 0 is then used as the order id throughout.
     */
    public static ConfirmBottomSheet newInstance(Bundle bundle) {
        ConfirmBottomSheet bottomSheet = new ConfirmBottomSheet();
        bottomSheet.setArguments(bundle);
        return bottomSheet;
    }

    private void readArguments(Bundle aBundle) {
        bundle = aBundle;
    }

    /**
     * Builds the sheet's content and wires all listeners. The Bundle is read first because
     * txtOrderid uses it, and binding has to come before any bound view is touched.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        readArguments(getArguments());
        View contentView = View.inflate(getContext(), R.layout.bottom_confirm_order, null);
        ButterKnife.bind(this, contentView);
        // The Application has to implement IBaseApplication, because its session is used when
        // loading the order.
        baseApplication = (IBaseApplication) getActivity().getApplication();
        controllerManager = ControllerManager.Instance(getContext());
        persistenceController = controllerManager.getPersistenceController();
        txtOrderid.setText("Confirmar Orden: " + bundle.getLong("ORDER_ID"));
        // The out-of-place checkbox is read at click time and passed in, so OnConfirm can set or
        // remove the outOfPlace key before validation.
        btnConfirm.setOnClickListener((v) -> OnConfirm(chxOutOfPlace.isChecked()));
        chxQuestionProducts.setOnCheckedChangeListener(questionProductCheckListener);
        chxQuestionAddress.setOnCheckedChangeListener(questionProductCheckListener);
        btnScannerQR.setOnClickListener(scannerQRClickListener);
        btnTakePhoto.setOnClickListener(takePhotoClickListener);

        // A click can only leave this box checked. It also unchecks the incidence box, which runs
        // questionProductCheckListener's unchecked branch, and clears the product text.
        chxProductsOk.setOnClickListener((v) -> {
            chxProductsOk.setChecked(true);
            chxQuestionProducts.setChecked(false);
            editDeliveryCommentItemOrder.setText("");
        });
        btnAddProducts.setOnClickListener(imageButtonListener);
        dialog.setContentView(contentView);
        // The product field is read-only, so its text only comes from the product dialog or gets
        // cleared.
        editDeliveryCommentItemOrder.setEnabled(false);
    }


    /**
     * Names and ids are loaded by two separate passes over the same order JSON. Index i of each
     * list refers to the same product because both loops walk providers and products in the same
     * order.
     */
    private View.OnClickListener imageButtonListener = (view) -> {
        List<String> elements = multipleProduct();
        List<Integer> ids = multipleProductIds();
        //the string array which we will pass to show in the dialog
        String[] elementsList = ConfirmBottomSheet.this.toStringArray(elements);
        boolean[] checked = ConfirmBottomSheet.this.defaultBooleanArray(elements);
        ConfirmBottomSheet.this.showDialog(elementsList, ids ,checked);
    };

    /**
     * Loads the order for ORDER_ID and the current session, parses its voucher JSON and flattens
     * every provider's products into one list of names.
     */
    private List<String> multipleProduct() {
        EOrder order = persistenceController.getOrderRepository()
                .getOrder(
                        bundle.getLong("ORDER_ID"), baseApplication.getSession()
                );
        // Any exception here, such as a missing order, null JSON or a null product list, is
        // logged, and the method then returns an empty list. The dialog then shows no items.
        try {
            DeliveryVoucherJSON vale = getValeJSON(order.getValeJson());
            List<String> elements = new ArrayList<String>();

            for (ProviderProduct pp : vale.providerProduct) {
                for (Product p : pp.products) {
                    elements.add(p.ProductName);
                }
            }
            return elements;
        } catch (Exception ex) {
            Log.e("Error catch json", ex.toString());
        }
        return new ArrayList<>();
    }

    /**
     * Works like multipleProduct but collects ProductId, so the two lists line up by index when
     * both parses succeed.
     */
    private List<Integer> multipleProductIds() {
        EOrder order = persistenceController.getOrderRepository()
                .getOrder(
                        bundle.getLong("ORDER_ID"), baseApplication.getSession()
                );
        try {
            DeliveryVoucherJSON vale = getValeJSON(order.getValeJson());
            List<Integer> elements = new ArrayList<Integer>();

            for (ProviderProduct pp : vale.providerProduct) {
                for (Product p : pp.products) {
                    elements.add(p.ProductId);
                }
            }
            return elements;
        } catch (Exception ex) {
            Log.e("Error catch json", ex.toString());
        }
        return new ArrayList<>();
    }


    /**
     * Copies the names in list order into an array of the same length, which is the form
     * setMultiChoiceItems needs.
     */
    private String[] toStringArray(List<String> products) {
        String[] strings = new String[products.size()];
        int index = 0;
        for (String name : products) {
            strings[index++] = name;
        }
        return strings;
    }

    /**
     * Gives one unchecked flag per product, so the dialog opens with nothing selected each time.
     */
    private boolean[] defaultBooleanArray(List<String> products) {
        boolean[] checked = new boolean[products.size()];
        int index = 0;
        for (String product : products) {
            checked[index++] = false;
        }
        return checked;
    }


    //Function to show dialog
    public void showDialog(final String[] productsName, List<Integer> productsId, boolean[] checked) {
        //Creating the AlertDialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.MyDialogTheme);

        //The builder will have multiChoiceItems instead of items
        //MultiChoiceItems will have the list of elements to show as items in dialog
        //Second parameter is for checking whether the item is selected by default
        //Third parameter is for listening the changes the user makes to selection
        builder.setMultiChoiceItems(productsName, checked, (dialog1, which, isChecked) -> {
            //any changes made by user in selection will come here
            //The index parameter is the index of item the user has checked or unchecked
            //And isChecked parameter gives whether the item is checked or unchecked
            checked[which] = isChecked;
        });
        // With cancel disabled, the dialog can only be closed with Aceptar or Cancelar.
        builder.setCancelable(false);

        //Set the positive button with yes name
        //OnclickListener to handle the yes button click
        builder.setTitle("Selecciona los productos no entregados");
        // The checked array was updated in place by the multi-choice listener. Each true index i
        // adds productsName[i] and productsId.get(i). For example, flags {false, true, true} on
        // names {A, B, C} give the text "B, C" and the ids of B and C.
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Re-created on each acceptance, so accepting with nothing checked leaves an empty
                // list. executeConfirmed then leaves productsWithIncidence out.
                selectedIds = new ArrayList<>();

                List<String> selected = new ArrayList<String>();
                for (int i = 0; i < checked.length; i++) {
                    if (checked[i]) {
                        selected.add(productsName[i]);
                        selectedIds.add(productsId.get(i));
                    }
                }
                editDeliveryCommentItemOrder.setText(TextUtils.join(", ", selected));
            }
        });

        // Cancelar keeps the earlier selection and text. Flags toggled in this session are lost,
        // because the next open builds a fresh all-false array.
        builder.setNegativeButton("Cancelar", (d, s) -> {

        });

        //finally create and show the dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Deserialises the voucher with Gson. A malformed string throws, and the callers' catch blocks
     * handle that.
     */
    private DeliveryVoucherJSON getValeJSON(String aValeJSON) {
        Gson gson = new Gson();
        Type type = new TypeToken<DeliveryVoucherJSON>() {
        }.getType();
        DeliveryVoucherJSON vale = gson.fromJson(aValeJSON, type);
        return vale;
    }

    /**
     * The flag must be set before the permission check, because a grant can arrive through the
     * callback at any later point.
     */
    private View.OnClickListener scannerQRClickListener = v -> {
        takePhoto = false;
        onStartScanBarCode();
    };

    private View.OnClickListener takePhotoClickListener = v -> {
        takePhoto = true;
        onTakePhoto();
    };

    /**
     * Asks for CAMERA through Dexter. The listener sends a grant, denial or rationale request back
     * to this fragment's show* methods.
     */
    private void onStartScanBarCode() {
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new AppPermissionListener(this))
                .check();
    }

    /**
     * Shared by the two question checkboxes and told apart by view id. Calls to setChecked from
     * inside the handlers can fire it again.
     */
    private CompoundButton.OnCheckedChangeListener questionProductCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.chxQuestionProducts:
                    // Checking the incidence box first asks for confirmation. Until a button is
                    // pressed, the box stays checked and the product field stays hidden.
                    if (isChecked) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(buttonView.getContext(), R.style.MyDialogTheme);
                        builder.setTitle(ConfirmBottomSheet.this.getString(R.string.app_name));
                        builder.setMessage("Está seguro que no fueron entregados todos los productos?");
                        builder.setCancelable(false);

                        // The incidence box is already checked, so setChecked(true) fires no
                        // change. Unchecking chxProductsOk and showing the product layout finish
                        // the switch.
                        builder.setPositiveButton("Aceptar", (dialog, which) -> {
                            dialog.cancel();
                            ConfirmBottomSheet.this.chxQuestionProducts.setChecked(true);
                            ConfirmBottomSheet.this.chxProductsOk.setChecked(false);
                            ConfirmBottomSheet.this.layoutDeliveryCommentItemOrder.setVisibility(View.VISIBLE);
                        });


                        // Unchecking here runs this listener's unchecked branch again. That branch
                        // re-checks chxProductsOk, clears the text and hides the layout.
                        builder.setNegativeButton("Cancelar", (dialog, which) -> {
                            dialog.cancel();
                            ConfirmBottomSheet.this.chxQuestionProducts.setChecked(false);
                            ConfirmBottomSheet.this.chxProductsOk.setChecked(true);
                            ConfirmBottomSheet.this.layoutDeliveryCommentItemOrder.setVisibility(View.GONE);
                        });
                        builder.show();
                    } else {
                        // Returning to "all delivered" clears the product names. selectedIds keeps
                        // its old values, but executeConfirmed only reads them while the incidence
                        // box is checked.
                        ConfirmBottomSheet.this.chxProductsOk.setChecked(true);
                        editDeliveryCommentItemOrder.setText("");
                        ConfirmBottomSheet.this.layoutDeliveryCommentItemOrder.setVisibility(View.GONE);
                    }
                    break;
                // The corrected-address field is only shown while its box is checked. OnConfirm
                // only requires it to be filled in that state.
                case R.id.chxQuestionAddress:
                    if (isChecked) {
                        ConfirmBottomSheet.this.labelDeliveryCommentAddress.setVisibility(View.VISIBLE);
                    } else {
                        ConfirmBottomSheet.this.labelDeliveryCommentAddress.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Validates in a fixed order and stops at the first blocking error. Empty name or last name
     * does not stop the run; it only routes through the warning dialog at the end.
     */
    private void OnConfirm(boolean aOutOfPlace) {
        if (aOutOfPlace) {
            // outOfPlace is set only while the box is checked and removed otherwise.
            bundle.putBoolean("outOfPlace", true);
        } else {
            bundle.remove("outOfPlace");
        }
        // Set only by the name and last-name checks. Every other failure returns at once.
        Boolean emptyField = false;
        // Errors from the previous attempt are cleared before re-checking, so only the current
        // problems are shown.
        labelDeliveryCommentAddress.setError("");
        labelDeliveryCommentItemOrder.setError("");
        labelUserCI.setError("");
        labelDeliveryLastName.setError("");
        labelDeliveryName.setError("");
        labelDeliveryComment.setError("");


        if (editDeliveryName.getText().toString().isEmpty()) {
            labelDeliveryName.setError("El campo no puede estar vacío.");
            emptyField = true;
        }

        if (editDeliveryLastName.getText().toString().isEmpty()) {
            labelDeliveryLastName.setError("El campo no puede estar vacío.");
            emptyField = true;
        }

        // An empty CI stops validation at once. Name and last-name errors found above stay
        // visible.
        if (editUserCI.getText().toString().isEmpty()) {
            labelUserCI.setError("El campo no puede estar vacío.");
            return;
        }

        // Only the length is checked here; a non-digit year is reported below as an invalid birth
        // date.
        if (editUserCI.getText().toString().length() != 11) {
            labelUserCI.setError("El campo no puede estar vacío.");
            return;
        }

        // The first six digits of the CI hold the birth date as YYMMDD
        String cis = editUserCI.getText().toString();
        String year = "";
        String month = "";
        String day = "";
        // Only indexes 0 to 5 are copied. A length of 11 was checked above, so each part gets
        // exactly two characters. For example, "85031512345" gives year 85, month 03 and day 15.
        for (int i = 0; i < cis.length(); i++) {

            if (i == 0 || i == 1) {
                year += cis.charAt(i);
            } else if (i == 2 || i == 3) {
                month += cis.charAt(i);
            } else if (i == 4 || i == 5) {
                day += cis.charAt(i);
            }

        }
        Log.e(ConfirmBottomSheet.class.getName(), "Year: " + year + " Month: " + month + " Day: " + day);
        // Integer.valueOf accepts a leading sign, so a pair like "-1" parses and is then rejected
        // by the regex once a century prefix is added.
        int yearValue;
        try {
            yearValue = Integer.valueOf(year);
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "CI, Fecha del nacimiento inválida.", Toast.LENGTH_LONG).show();
            labelUserCI.setError("CI, Fecha del nacimiento inválida.");
            return;
        }
        // Two-digit years above 50 are read as 19xx and the rest as 20xx. So 85 becomes 1985,
        // while 50 and 05 become 2050 and 2005.
        if (yearValue > 50)
            year = "19" + year;
        else
            year = "20" + year;

        // Checks a month from 1 to 12 and a day from 1 to 31 without matching day to month. For
        // example, "1985-02-31" passes and "1985-13-01" fails.
        String regex = "^((19|20)\\d\\d)-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01])$";
        String date = year + "-" + month + "-" + day;
        if (!date.matches(regex)) {
            Toast.makeText(getContext(), "CI, Fecha del nacimiento inválida.", Toast.LENGTH_LONG).show();
            labelUserCI.setError("CI, Fecha del nacimiento inválida.");
            return;
        }


        // The address text is only required while the corrected-address box is checked.
        if (chxQuestionAddress.isChecked() && editDeliveryCommentAddress.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "El campo \"Escriba la dirección correcta\" no puede estar vacío.", Toast.LENGTH_LONG).show();
            labelDeliveryCommentAddress.setError("El campo no puede estar vacío.");
            return;
        }

        // While incidence is marked, both the product list and the general observation must be
        // filled.
        if (chxQuestionProducts.isChecked()) {
            if (editDeliveryCommentItemOrder.getText().toString().isEmpty()) {
                Toast.makeText(getContext(), "El campo \"Indique los productos no entregados\" no puede estar vacío.", Toast.LENGTH_LONG).show();
                labelDeliveryCommentItemOrder.setError("El campo no puede estar vacío.");
                return;
            }

            if (editDeliveryComment.getText().toString().isEmpty()) {
                Toast.makeText(getContext(), "El campo \"Observación\" no puede estar vacío.", Toast.LENGTH_LONG).show();
                labelDeliveryComment.setError("El campo no puede estar vacío.");
                return;
            }
        }

        // Reached only after all blocking checks pass. It confirms at once unless name or last
        // name is empty and the SHOW_CONFIRM_DIALOG preference is still false; in that case the
        // warning dialog decides.
        if (!emptyField || (emptyField && Preferences.getBooleanPreference(getContext(), "SHOW_CONFIRM_DIALOG", false))) {
            executeConfirmed();
        } else {
            ShowWarningDialog();
        }

    }

    /**
     * Stores the photo path as an annotation of the order's image type, with a random UUID id, the
     * current time and the session user's id, and marks it sync true.
     */
    private void addPhotoAnnotation(String path) {
        EAnnotationOrder eAnnotationOrder = new EAnnotationOrder();
        eAnnotationOrder.setId(UUID.randomUUID().toString());
        eAnnotationOrder.setBody(path);
        eAnnotationOrder.setOrderId(bundle.getLong("ORDER_ID"));
        eAnnotationOrder.setCurrent(new Date());
        eAnnotationOrder.setType(Utils.IMAGE_ANNOTATION);
        eAnnotationOrder.setSync(true);
        eAnnotationOrder.setUserId(((BaseApplication) getActivity().getApplication()).getSession().getId());
        persistenceController.getAnnotationOrderRepository().create(eAnnotationOrder);
    }

    /**
     * Same as addPhotoAnnotation but with the observation type. executeConfirmed uses it for each
     * non-empty text field.
     */
    private void addAnnotation(String path) {
        EAnnotationOrder eAnnotationOrder = new EAnnotationOrder();
        eAnnotationOrder.setId(UUID.randomUUID().toString());
        eAnnotationOrder.setCurrent(new Date());
        eAnnotationOrder.setType(Utils.OBSERVATION_ANNOTATION);
        eAnnotationOrder.setOrderId(bundle.getLong("ORDER_ID"));
        eAnnotationOrder.setBody(path);
        eAnnotationOrder.setSync(true);
        eAnnotationOrder.setUserId(((BaseApplication) getActivity().getApplication()).getSession().getId());
        persistenceController.getAnnotationOrderRepository().create(eAnnotationOrder);
    }

    /**
     * Writes one observation per non-empty field (address, products, comment) and a photo
     * annotation if one was taken. It then dismisses the sheet and adds the form values to the
     * Bundle for the listener.
     */
    private void executeConfirmed() {
        if (iConfirmOrder != null) {
            // The annotations are written only once the order is actually confirmed.
            if (!editDeliveryCommentAddress.getText().toString().isEmpty()) {
                addAnnotation(editDeliveryCommentAddress.getText().toString());
            }

            if (!editDeliveryCommentItemOrder.getText().toString().isEmpty()) {
                addAnnotation(editDeliveryCommentItemOrder.getText().toString());
            }

            if (!editDeliveryComment.getText().toString().isEmpty()) {
                bundle.putString("annotation", editDeliveryComment.getText().toString());
                addAnnotation(editDeliveryComment.getText().toString());
            }

            if (!pathImage.isEmpty()) {
                addPhotoAnnotation(pathImage);
            }

            // The sheet is dismissed before the rest of the bundle is filled. This is fine because
            // the bundle and the edit texts remain referenced by the fragment.
            this.dismiss();
            // productsWithIncidence is only filled when the incidence box is checked and the product
            // dialog was accepted with at least one item checked. The receiver must treat a missing
            // key as "no product ids".
            if (chxQuestionProducts.isChecked() && selectedIds != null && !selectedIds.isEmpty())
                bundle.putIntegerArrayList("productsWithIncidence", new ArrayList<Integer>(selectedIds));

            // The Bundle finally holds name, ci and incidence, plus annotation, outOfPlace and
            // productsWithIncidence when they apply. The last name is stored only through the
            // validation, not as a key here.
            bundle.putString("name", editDeliveryName.getText().toString());
            bundle.putString("ci", editUserCI.getText().toString());
            bundle.putBoolean("incidence", chxQuestionProducts.isChecked());
            iConfirmOrder.OnConfirm(bundle);
        }
    }

    /**
     * Shown only when name or last name is empty. Confirmar goes ahead once; the neutral button
     * goes ahead and saves SHOW_CONFIRM_DIALOG as true, so OnConfirm skips this dialog from then
     * on. Cancel returns to the form.
     */
    private void ShowWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Hay campos que se encuentran vacíos. Deseas confirmar?");
        builder.setPositiveButton("Confirmar", (dialog, which) -> {
            dialog.cancel();
            executeConfirmed();
        });
        // The saved preference is read on the default-false check in OnConfirm. Once true, it
        // stays true for this preference store.
        builder.setNeutralButton(getString(R.string.no_view), (dialog, which) -> {
            dialog.cancel();
            Preferences.saveBooleanPreference(getContext(), "SHOW_CONFIRM_DIALOG", true);
            executeConfirmed();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.cancel();
        });
        builder.show();
    }

    /**
     * Inner Dexter listener that forwards each permission outcome to the fragment it was given.
     */
    public class AppPermissionListener implements PermissionListener {

        private final com.zalmerel.distributor.view.fragment.ConfirmBottomSheet activity;

        public AppPermissionListener(com.zalmerel.distributor.view.fragment.ConfirmBottomSheet activity) {
            this.activity = activity;
        }

        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            activity.showPermissionGranted(response.getPermissionName());
        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
            activity.showPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            activity.showPermissionRationale(token);
        }

    }

    /**
     * Both the permission name and the permanent flag are ignored; any denial shows the same
     * toast.
     */
    public void showPermissionDenied(String permission, boolean isPermanentlyDenied) {
        Toast.makeText(getContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * The two buttons either continue or cancel the pending Dexter request after closing the
     * dialog. The dismiss listener also cancels it whenever the dialog closes.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(final PermissionToken token) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    token.cancelPermissionRequest();
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    token.continuePermissionRequest();
                })
                .setOnDismissListener(dialog -> token.cancelPermissionRequest())
                .show();
    }

    /**
     * Only a CAMERA grant acts. The takePhoto flag set by the pressed button chooses the camera or
     * the scanner.
     */
    public void showPermissionGranted(String permission) {

        if (permission.equals(Manifest.permission.CAMERA)) {
            if (takePhoto) {
                takePhoto();
            } else {
                scannerQR();
            }
        }

    }

    /**
     * Starts the scanner in its simple mode. The scanned text comes back under
     * START_FOR_RESULT_SCANNER_SIMPLE in the "code" extra.
     */
    private void scannerQR() {
        Intent i = new Intent(getContext(), ScannerBarActivity.class);
        i.putExtra("scanner.simple", true);
        startActivityForResult(i, START_FOR_RESULT_SCANNER_SIMPLE);
    }

    /**
     * Creates an empty JPEG file with a UUID name in the app's external pictures directory and
     * asks the camera app to write into it.
     */
    private void takePhoto() {
        Intent chooseImageIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File fotoDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), UUID.randomUUID().toString() + ".jpg");
        try {
            // A failure to create the file is only printed. The intent is still sent with a URI to
            // that path.
            fotoDir.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputFileUri = FileProvider.getUriForFile(
                    getContext(),
                    "com.zalmerel.distributor",
                    fotoDir);

            // Every activity that can handle the capture intent gets read and write access to the
            // URI, since it is not known in advance which camera app the user picks.
            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(chooseImageIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            // Below API 24, a plain file URI is passed to the camera.
            outputFileUri = Uri.fromFile(fotoDir);
        }
        // The path is held as pending before the camera runs and becomes pathImage only once a
        // picture is returned. It is then both the crop source and its destination, and on
        // confirm it becomes the photo annotation.
        pendingPathImage = fotoDir.getAbsolutePath();
        chooseImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(chooseImageIntent, REQUEST_SELECT_TAKE);
    }

    /**
     * Only RESULT_OK results are handled. A cancelled camera, crop or scan leaves every field as
     * it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PICTURE) {

                // A picked image is cropped into a new UUID-named file in the pictures directory
                // rather than over the source.
                final Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    Uri photoDestination = Uri.fromFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), UUID.randomUUID().toString() + ".jpg"));
                    onImageCrop(selectedUri, photoDestination);
                } else {
                    Toast.makeText(getContext(), getString(R.string.select_a_photo), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            } else if (requestCode == REQUEST_SELECT_TAKE) {
                // The camera file is promoted to pathImage only here. Source and destination are
                // the same URI, so the crop overwrites the captured file.
                pathImage = pendingPathImage;
                uriDestination = Uri.fromFile(new File(pathImage));
                if (uriDestination != null) {
                    onImageCrop(uriDestination, uriDestination);
                } else {
                    Toast.makeText(getContext(), getString(R.string.select_a_photo), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == START_FOR_RESULT_SCANNER_SIMPLE) {
                // The scan text is split into lines, and each trimmed line fills a field by
                // prefix. For example, "N:Ana\nA:Perez\nCI:85031512345" sets name Ana, last name
                // Perez and that CI. Lines with other prefixes are ignored.
                String cb = data.getStringExtra("code");
                String[] code = cb.split("\n");
                for (String tk : code) {
                    String token = tk.trim();
                    if (token.startsWith("N:")) {
                        editDeliveryName.setText(token.replace("N:", ""));
                    } else if (token.startsWith("A:")) {
                        editDeliveryLastName.setText(token.replace("A:", ""));
                    } else if (token.startsWith("CI:")) {
                        editUserCI.setText(token.replace("CI:", ""));
                    }
                }
            }
        }
    }

    /**
     * Uses the cropped file path returned by uCrop. Without an output URI, only a toast is shown.
     */
    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            String photoPath = resultUri.getPath();
            Log.e("handleCropResult", photoPath);
            showProgressBar(R.string.image_processing);
            Handler handler = new Handler();
            // The progress dialog is shown first. Compression starts one second later on a Handler
            // bound to the calling thread's looper.
            handler.postDelayed(() -> imageProcessing(photoPath), 1000);
        } else {
            Toast.makeText(getContext(), getString(R.string.select_a_photo), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Crops with a single 1:1 aspect option and writes JPEG at quality 80 to the destination. The
     * result returns to this fragment under UCrop.REQUEST_CROP.
     */
    private void onImageCrop(Uri aUriSource, Uri aUriDestination) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(80);
        options.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        options.setToolbarWidgetColor(ContextCompat.getColor(getContext(), R.color.textColorPrimaryInverse));
        options.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        // Index 0 with a single ratio makes square the default and only crop choice.
        options.setAspectRatioOptions(0,
                new AspectRatio("1:1", 1, 1));
        Log.e("aUriDestination", aUriDestination.getPath());
        Log.e("aUriSource", aUriSource.getPath());
        UCrop.of(aUriSource, aUriDestination)
                .withOptions(options)
                .start(getContext(), this);
    }

    /**
     * Same CAMERA request as the scanner button. The takePhoto flag, already set to true, sends
     * the grant to the camera.
     */
    public void onTakePhoto() {
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new AppPermissionListener(this))
                .check();
    }

    /**
     * Compresses the cropped file with limits of 512 by 512. The callback treats its result as the
     * output path, fills the preview and then closes the progress dialog.
     */
    private void imageProcessing(String photoPath) {
        new ImageCompressTask(getContext(), 512f, 512f, (result) -> {
            Log.e("ConfirmBottomSheet", "ImageCompress: " + result);
            String resultCompress = (String) result;
            addImage(resultCompress);
            dismissProgressBar();
        }).execute(photoPath);
    }

    /**
     * Decodes the compressed file and cuts a bitmap starting 10 px in from the left and top. It
     * then rewrites the same file as JPEG at quality 100; a 512x384 image becomes 502x374. A write
     * failure is ignored.
     */
    private void addImage(String photoPath) {
        Bitmap bitmapOriginal = BitmapFactory.decodeFile(photoPath);
        // The width and height are each reduced by 10, so x plus width equals the original width
        // and the region stays inside the bitmap.
        Bitmap croppedImage = Bitmap.createBitmap(bitmapOriginal, 10, 10, bitmapOriginal.getWidth() - 10, bitmapOriginal.getHeight() - 10);
        File path = new File(photoPath);
        try {
            FileOutputStream out = new FileOutputStream(path);
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {

        }
        // The preview is set from the decoded bitmap, and only the first of the three image slots
        // is used.
        lytPhotoConfirmation.setVisibility(View.VISIBLE);
        photoConfirmation1.setImageBitmap(bitmapOriginal);
    }


    /**
     * Created on demand and set to null on dismiss, so each processing run gets a fresh dialog.
     */
    ProgressBarDialog progressDialog = null;

    /**
     * The size is set after show() so that the dialog's window exists when defaultDialogSize
     * changes its layout.
     */
    protected void showProgressBar(int titleResourceId) {
        if (progressDialog == null) {
            progressDialog = new ProgressBarDialog(getContext());
        }
        progressDialog.setProgressTitle(titleResourceId);
        progressDialog.show();
        defaultDialogSize();
    }

    /**
     * Safe to call when no dialog exists. The field is always cleared, so the next show creates a
     * new one.
     */
    protected void dismissProgressBar() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Gives the progress dialog 95 % of the activity's visible width and a fixed 150 dp height. A
     * 1080 px visible frame gives 1026 px.
     */
    private void defaultDialogSize() {
        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        int height = Dimensioner.dpToPx(150, this.getContext());
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        progressDialog.getWindow().setLayout((int) (displayRectangle.width() * 0.95f), height);
    }

    /**
     * Each time the fragment is destroyed, it resets the shared location repository's interval
     * before the normal teardown.
     */
    @Override
    public void onDestroy() {
        LocationRepository locationRepository = LocationRepository.getInstance(getContext());
        locationRepository.resetInterval();
        super.onDestroy();
    }

    /**
     * Callback for the host. The Bundle holds ORDER_ID plus the keys added in OnConfirm and
     * executeConfirmed.
     */
    public interface IConfirmOrder {
        void OnConfirm(Bundle aBundle);
    }
}
