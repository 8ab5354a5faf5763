/*
 * Collects who received an order, given as name, last name and CI, plus a list of products paired
 * with incidents, and then passes them to a listener. The product choices come from the order's
 * voucher JSON, parsed with Gson. The incident choices come from a fixed list of ten labels. Each
 * Add pairs the chosen product with the checked incidents and stores the row both in the adapter
 * and in arrays. The QR button asks for the camera permission through Dexter and opens a scanner
 * whose text fills the fields. Confirm checks the CI, may warn about empty name fields, and then
 * executeConfirmed writes everything into the argument bundle for IConfirmOrder.
 */
package com.zalmerel.distributor.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.controller.ControllerManager;
import com.zalmerel.distributor.logic.impl.IBaseApplication;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.persistence.domain.DeliveryVoucherJSON;
import com.zalmerel.distributor.persistence.domain.Product;
import com.zalmerel.distributor.persistence.domain.ProductIncident;
import com.zalmerel.distributor.persistence.domain.ProviderProduct;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.view.activity.ScannerBarActivity;
import com.zalmerel.distributor.view.adapter.ProductVsIncidentsAdapter;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConfirmIncidentsBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "ConfirmIncidentsBottomSheet";
    /**
     * Request code passed to startActivityForResult in scannerQR; onActivityResult only reads
     * results that carry this code and RESULT_OK.
     */
    private static final int START_FOR_RESULT_SCANNER_SIMPLE = 1111;
    @BindView(R.id.txtOrderid)
    TextView txtOrderid;
    @BindView(R.id.editDeliveryName)
    EditText editDeliveryName;
    @BindView(R.id.editDeliveryLastName)
    EditText editDeliveryLastName;
    @BindView(R.id.editUserCI)
    EditText editUserCI;
    @BindView(R.id.btnScannerQR)
    RelativeLayout btnScannerQR;
    @BindView(R.id.btnConfirm)
    Button btnConfirm;
    @BindView(R.id.spinnerProduct)
    LinearLayout spinnerProduct;
    @BindView(R.id.txtProductValue)
    TextView txtProductValue;
    @BindView(R.id.spinnerIncidents)
    LinearLayout spinnerIncidents;
    @BindView(R.id.txtIncidentsValue)
    TextView txtIncidentsValue;
    @BindView(R.id.btnAddIncidents)
    Button btnAddIncidents;
    @BindView(R.id.txtProductVSIncidents)
    TextView txtProductVSIncidents;
    @BindView(R.id.recyclerViewProductsVSIncidents)
    RecyclerView recyclerViewProductsVSIncidents;
    /**
     * Set through addConfirmOrderListener. While it is null, a confirm that passes validation
     * neither dismisses the sheet nor reports anything.
     */
    private IConfirmOrder iConfirmOrder = null;
    /**
     * Same object as the fragment arguments, so the keys that executeConfirmed adds go into the
     * arguments themselves.
     */
    private Bundle bundle;
    EOrder eOrder = null;
    IControllerManager controllerManager;
    IPersistenceController persistenceController;
    private IBaseApplication baseApplication;
    ProductVsIncidentsAdapter adapter;


    /**
     * Incident rows in the order they were added. executeConfirmed reads this list, not the
     * adapter, when it builds the result.
     */
    List<ProductIncident> arrays = new ArrayList<>();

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

    public ConfirmIncidentsBottomSheet() {
    }

    /**
     * Only the most recent listener is kept; a later call replaces an earlier one.
     */
    public void addConfirmOrderListener(IConfirmOrder iConfirmOrder) {
        this.iConfirmOrder = iConfirmOrder;
    }

    /**
     * The bundle should carry a long under ORDER_ID. setupDialog reads it, and Bundle.getLong
     * gives 0 when the key is missing.
     */
    public static ConfirmIncidentsBottomSheet newInstance(Bundle bundle) {
        ConfirmIncidentsBottomSheet confirmBottomSheet = new ConfirmIncidentsBottomSheet();
        confirmBottomSheet.setArguments(bundle);
        return confirmBottomSheet;
    }

    /**
     * Keeps a reference to the bundle, not a copy.
     */
    private void readArguments(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        readArguments(getArguments());

        View contentView = View.inflate(getContext(), R.layout.bottom_confirm_incidents_order, null);
        ButterKnife.bind(this, contentView);

        baseApplication = ((IBaseApplication) getActivity().getApplication());
        controllerManager = ControllerManager.Instance(getContext());
        persistenceController = controllerManager.getPersistenceController();
        // For example, ORDER_ID 42 shows "Confirmar con incidencias" and then "Orden: 42" on a
        // second line.
        txtOrderid.setText("Confirmar con incidencias \nOrden: " + String.valueOf(bundle.getLong("ORDER_ID")));
        // eOrder can be null if the repository has no order for this id and session; the product
        // picker then lists nothing.
        eOrder = persistenceController.getOrderRepository().getOrder(bundle.getLong("ORDER_ID"), baseApplication.getSession());

        btnConfirm.setOnClickListener(view -> OnConfirm());
        btnScannerQR.setOnClickListener(scannerQRClickListener);
        spinnerProduct.setOnClickListener(spinnerProductClickListener);
        spinnerIncidents.setOnClickListener(spinnerIncidentsClickListener);
        btnAddIncidents.setOnClickListener(addIncidentsClickListener);
        recyclerViewProductsVSIncidents.setHasFixedSize(true);
        recyclerViewProductsVSIncidents.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Taps on a row are ignored; rows are only added, never edited here.
        adapter = new ProductVsIncidentsAdapter(requireContext(), new IOnclick() {
            @Override
            public void onClick(Object object) {

            }
        });

        recyclerViewProductsVSIncidents.setAdapter(adapter);

        dialog.setContentView(contentView);
    }


    /**
     * Returns null when the text is not valid JSON for DeliveryVoucherJSON. Gson also gives null
     * for null or empty input, so callers must check for null.
     */
    private DeliveryVoucherJSON createJSON(String body) {
        Gson gson = new Gson();
        Type type = new TypeToken<DeliveryVoucherJSON>() {
        }.getType();
        DeliveryVoucherJSON vouchers = null;
        try {
            vouchers = gson.fromJson(body, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
        return vouchers;
    }

    /**
     * The camera is only opened from showPermissionGranted, which AppPermissionListener calls once
     * Dexter reports the grant.
     */
    private void onStartScanBarCode() {

        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new AppPermissionListener(this))
                .check();
    }

    /**
     * Product names are listed in voucher order, provider by provider. A name that appears under
     * two providers is listed twice.
     */
    private final View.OnClickListener spinnerProductClickListener = view -> {
        List<String> products = new ArrayList<>();
        // A missing order, a null or unparsable voucher or one without providers leaves the list
        // empty.
        DeliveryVoucherJSON json = eOrder == null ? null : createJSON(eOrder.getValeJson());
        if (json != null && json.providerProduct != null) for (ProviderProduct pv : json.providerProduct) {
            for (Product p : pv.products) {
                products.add(p.ProductName);
            }
        }

        // With an empty list, item 0 is preselected but does not exist, and getCheckedItemPosition
        // still returns 0; nothing is set unless the position names a product.
        String[] namesArr = products.toArray(new String[products.size()]);
        new AlertDialog.Builder(view.getContext())
                .setTitle("Productos")
                .setSingleChoiceItems(namesArr, 0, null)
                .setNegativeButton("Cancelar", (dialog, whichButton) -> dialog.cancel())
                .setPositiveButton("Seleccionar", (dialog, whichButton) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }

                    int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    if (selectedPosition >= 0 && selectedPosition < products.size())
                        txtProductValue.setText(products.get(selectedPosition));
                }).show();

    };
    /**
     * The ten labels are rebuilt on every tap, so their indices always match the positions in the
     * dialog.
     */
    private final View.OnClickListener spinnerIncidentsClickListener = view -> {
        List<String> incidents = new ArrayList<>();
        incidents.add("Incidencia #1");
        incidents.add("Incidencia #2");
        incidents.add("Incidencia #3");
        incidents.add("Incidencia #4");
        incidents.add("Incidencia #5");
        incidents.add("Incidencia #6");
        incidents.add("Incidencia #7");
        incidents.add("Incidencia #8");
        incidents.add("Incidencia #9");
        incidents.add("Incidencia #10");

        String[] namesArr = incidents.toArray(new String[incidents.size()]);
        // A fresh list is made each time the dialog opens. Reopening therefore starts empty, and
        // the labels shown after the first toggle replace the earlier choice.
        final List<String> selected = new ArrayList<>();
        new AlertDialog.Builder(view.getContext())
                .setTitle("Incidencias")
                .setMultiChoiceItems(namesArr, null, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        if (isChecked) {
                            selected.add(incidents.get(which));
                        } else {
                            selected.remove(incidents.get(which));
                        }
                        // The text and the tag are updated on each toggle, not on Seleccionar, so
                        // Cancel keeps whatever was toggled.
                        txtIncidentsValue.setText(TextUtils.join(", ", selected));
                        // The tag holds the list itself. addIncidentsClickListener copies its
                        // contents into the new row.
                        txtIncidentsValue.setTag(selected);
                    }
                }).setNegativeButton("Cancelar", (dialog, whichButton) -> dialog.cancel())
                .setPositiveButton("Seleccionar", (dialog, whichButton) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }).show();

    };
    /**
     * An Add needs both a product and at least one incident; if either text is empty, nothing
     * happens.
     */
    private final View.OnClickListener addIncidentsClickListener = view -> {
        if (txtProductValue.getText().toString().isEmpty()) return;
        if (txtIncidentsValue.getText().toString().isEmpty()) return;
        txtProductVSIncidents.setVisibility(View.VISIBLE);

        ProductIncident p = new ProductIncident(txtProductValue.getText().toString());
        // The tag is the List<String> that spinnerIncidentsClickListener stored. addAll copies it,
        // so later toggles do not change rows already added.
        p.incidents.addAll((List<String>) txtIncidentsValue.getTag());
        ((ProductVsIncidentsAdapter) recyclerViewProductsVSIncidents.getAdapter()).add(p);
        // The row goes to both the adapter and arrays, which keeps the shown list and the
        // confirmed data in step.
        arrays.add(p);

        // Both texts are cleared but the tag is kept. The empty-text guards stop it from being
        // reused until a new incident is chosen.
        txtProductValue.setText("");
        txtIncidentsValue.setText("");


    };
    private final View.OnClickListener scannerQRClickListener = view -> {
        onStartScanBarCode();
    };


    /**
     * Validation stops at the first problem and shows a toast. Empty name fields only raise a
     * flag, because the user can still confirm after the warning.
     */
    private void OnConfirm() {

        // Set when the name or the last name is empty. It decides later whether ShowWarningDialog
        // may be needed.
        Boolean check = false;
        if (editDeliveryName.getText().toString().isEmpty()) {
            check = true;
        }
        if (editDeliveryLastName.getText().toString().isEmpty()) {
            check = true;
        }
        if (editUserCI.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "CI no puede estar vacio.", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the length is checked, not that every character is a digit. A non-digit in the
        // first two places is reported as an invalid birth date.
        if (editUserCI.getText().toString().length() != 11) {
            Toast.makeText(getContext(), "Formato inválido. Se permiten solo 11 dígitos.", Toast.LENGTH_LONG).show();
            return;
        }

        String cis = editUserCI.getText().toString();
        String year = "";
        String month = "";
        String day = "";

        // Splits the first six characters into two-character year, month and day. For example,
        // "85031212345" gives year "85", month "03" and day "12".
        for (int x = 0; x < cis.length(); x++) {
            if (x == 0 || x == 1) {
                year = year + cis.charAt(x);
            } else if (x == 2 || x == 3) {
                month = month + cis.charAt(x);
            } else if (x == 4 || x == 5) {
                day = day + cis.charAt(x);
            }

        }

        // VALIDATE CI

        Log.e(ConfirmIncidentsBottomSheet.class.getName(), "Year: " + year + " Month: " + month + " Day: " + day);

        int yearValue;
        try {
            // A year part that is not a number stops here with the same toast that a bad date
            // shows.
            yearValue = Integer.valueOf(year);
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "Fecha de nacimiento inválida.", Toast.LENGTH_LONG).show();
            return;
        }
        // Years above 50 are put in the 1900s and the rest in the 2000s. For example, "85" becomes
        // "1985", while "05" and "50" become "2005" and "2050".
        if (yearValue > 50)
            year = "19" + year;
        else
            year = "20" + year;

        // Accepts a four-digit year from 19xx or 20xx, a month from 1 to 12 and a day from 1 to
        // 31, each with an optional leading zero. For example, "1985-03-12" matches and
        // "1985-13-01" does not. The day is not checked against the month.
        String regex = "^((19|20)\\d\\d)-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01])$";
        String date = year + "-" + month + "-" + day;


        if (!date.matches(regex)) {
            Toast.makeText(getContext(), "Fecha de nacimiento inválida.", Toast.LENGTH_LONG).show();
            return;
        }


        // The warning appears only when a name field is empty and the user has not chosen to skip
        // it. Otherwise the result goes straight to executeConfirmed.
        if (check) {
            if (!Preferences.getBooleanPreference(getContext(), "SHOW_CONFIRM_DIALOG", false)) {
                ShowWarningDialog();
            } else {
                executeConfirmed();
            }
        } else {
            executeConfirmed();
        }


    }

    /**
     * Does nothing without a listener. Adds name and ci to the same argument bundle, so the
     * listener also receives ORDER_ID. The incident rows go in as the ids of their products in the
     * voucher and as the annotation text, one "product: incidents" line each. The last name is not
     * put in the bundle.
     */
    private void executeConfirmed() {

        if (iConfirmOrder != null) {
            // The sheet is dismissed before the bundle is filled; the listener runs after the
            // dismiss call.
            dismiss();
            // The bundle may be shared with the confirm sheet, which can have left outOfPlace set.
            bundle.remove("outOfPlace");
            bundle.putString("name", editDeliveryName.getText().toString());
            bundle.putString("ci", editUserCI.getText().toString());
            // The voucher is parsed again here rather than kept from the product dialog.
            DeliveryVoucherJSON json = createJSON(eOrder.getValeJson());
            ArrayList<Integer> ids = new ArrayList<>();
            List<String> lines = new ArrayList<>();
            // Each row adds the id of every voucher product whose name equals the row's name. A
            // product added in two rows therefore gives its id twice, and a name shared by two
            // products gives both ids.
            for (ProductIncident incident : arrays) {
                for (ProviderProduct pv : json.providerProduct) {
                    for (Product p : pv.products) {
                        if (p.ProductName.equals(incident.productName)) {
                            ids.add(p.ProductId);
                        }
                    }
                }
                // For example, a row for "Leche" with incidents #1 and #3 gives "Leche: Incidencia
                // #1, Incidencia #3".
                lines.add(incident.productName + ": " + TextUtils.join(", ", incident.incidents));
            }
            bundle.putIntegerArrayList("productsWithIncidence", ids);
            // With no rows, ids is empty and the annotation is an empty string.
            bundle.putString("annotation", TextUtils.join("\n", lines));
            iConfirmOrder.OnConfirm(this.bundle);
        }
    }


    /**
     * Each of the two confirming buttons calls executeConfirmed. Cancel only closes the dialog and
     * leaves the sheet open for changes.
     */
    private void ShowWarningDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Hay campos que se encuentran vacios. Deseas confirmar?");

        builder.setPositiveButton("Confirmar", (dialog, which) -> {
            dialog.cancel();
            executeConfirmed();
        });
        // Saves SHOW_CONFIRM_DIALOG as true, so OnConfirm skips this dialog from then on and
        // confirms directly, even with empty name fields.
        builder.setNeutralButton(getString(R.string.no_view), (dialog, which) -> {
            dialog.cancel();
            Preferences.saveBooleanPreference(getContext(), "SHOW_CONFIRM_DIALOG", true);
            executeConfirmed();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /**
     * Shows the same toast whether the denial is permanent or not; both parameters are ignored.
     */
    public void showPermissionDenied(String permission, boolean isPermanentlyDenied) {
        Toast.makeText(getContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(final PermissionToken token) {

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {

                    }
                    token.cancelPermissionRequest();
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {

                    }
                    token.continuePermissionRequest();
                })
                .setOnDismissListener(dialog -> token.cancelPermissionRequest())
                .show();
    }

    /**
     * Only the camera permission leads on to the scanner; other permission names are ignored.
     */
    public void showPermissionGranted(String permission) {

        if (permission.equals(Manifest.permission.CAMERA)) {
            scannerQR();
        }
    }


    /**
     * Forwards each Dexter callback to the matching show method on the sheet it was created with.
     */
    public class AppPermissionListener implements PermissionListener {

        private final ConfirmIncidentsBottomSheet activity;

        public AppPermissionListener(ConfirmIncidentsBottomSheet activity) {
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
     * The scanner.simple extra is set to true, and the result comes back to onActivityResult under
     * START_FOR_RESULT_SCANNER_SIMPLE.
     */
    private void scannerQR() {
        Intent i = new Intent(getContext(), ScannerBarActivity.class);
        i.putExtra("scanner.simple", true);
        startActivityForResult(i, START_FOR_RESULT_SCANNER_SIMPLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes, or a scan that was cancelled, leave the fields as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == START_FOR_RESULT_SCANNER_SIMPLE) {

            // The "code" extra is read as lines, one field per line. Lines without a known prefix
            // are skipped, and a later line with the same prefix overwrites an earlier one.
            String[] token = data.getStringExtra("code").split("\n");
            for (String tk : token) {

                String cb = tk.trim();
                // replace removes every occurrence of the prefix in the line, not only the leading
                // one. For example, "N:Ana" fills the name with "Ana".
                if (cb.startsWith("N:")) {
                    editDeliveryName.setText(cb.replace("N:", ""));
                } else if (cb.startsWith("A:")) {
                    editDeliveryLastName.setText(cb.replace("A:", ""));
                } else if (cb.startsWith("CI:")) {
                    editUserCI.setText(cb.replace("CI:", ""));
                }
            }
        }
    }

    /**
     * Receives the argument bundle with "name", "ci", "productsWithIncidence" and "annotation"
     * added.
     */
    public interface IConfirmOrder {
        void OnConfirm(Bundle bundle);
    }


}
