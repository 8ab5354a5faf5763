/*
 * Lets the user capture a photo for an order, crop it, shrink it, and return it as an image
 * annotation that is also saved locally. Tapping the photo button asks for the camera permission
 * through Dexter. On a grant, takePhoto creates an empty file, launches the camera with that file
 * as its output, and records its path in pathImage. onActivityResult sends that file to uCrop,
 * which writes back to the same file, and the crop result is compressed by ImageCompressTask
 * behind a progress dialog before addImage rewrites it and shows a preview. The send button checks
 * pathImage, stores the annotation and hands it to the listener.
 */
package com.zalmerel.distributor.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.logic.controller.ControllerManager;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.logic.task.ImageCompressTask;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrder;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.view.common.Dimensioner;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.widget.ProgressBarDialog;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class AnnotationPhotoBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "AnnotationPhotoBottomSheet";
    /**
     * Request code for the camera activity, told apart from UCrop.REQUEST_CROP in
     * onActivityResult.
     */
    private final static int REQUEST_SELECT_TAKE = 1;
    @BindView(R.id.btnTakePhoto)
    RelativeLayout btnTakePhoto;
    @BindView(R.id.btnAnnotationPhoto)
    Button btnAnnotationPhoto;

    @BindView(R.id.photoConfirmation1)
    ImageView photoConfirmation1;
    @BindView(R.id.photoConfirmation2)
    ImageView photoConfirmation2;
    @BindView(R.id.photoConfirmation3)
    ImageView photoConfirmation3;

    @BindView(R.id.lytPhotoConfirmation)
    LinearLayout lytPhotoConfirmation;

    private Bundle bundle;
    Uri uriDestination;

    Uri outputFileUri;

    /**
     * Absolute path of the file the camera writes to; it stays empty until the first capture
     * starts, and the same path is carried through cropping and compression.
     */
    String pathImage = "";

    /**
     * Set to true by the photo button and checked in showPermissionGranted, so a camera grant
     * launches the camera only while this is true.
     */
    Boolean takePhoto = true;

    IControllerManager controllerManager;
    IPersistenceController persistenceController;

    /**
     * Receives the saved annotation; if it is null, the record is still written to the repository
     * but no one is told.
     */
    IPhotoAnnotation callback = null;

    public interface IPhotoAnnotation {
        public void sendPhotoAnnotation(EAnnotationOrder eAnnotationOrder);
    }

    public void addPhotoAnnotationListener(IPhotoAnnotation callback) {
        this.callback = callback;
    }

    /**
     * Marks the request as a capture before asking for the permission, so the grant callback knows
     * to open the camera.
     */
    private View.OnClickListener takePhotoClickListener =
            view -> {
                takePhoto = true;
                onTakePhoto();
            };


    private BottomSheetBehavior.BottomSheetCallback
            mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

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

    public static AnnotationPhotoBottomSheet newInstance(Bundle bundle) {
        AnnotationPhotoBottomSheet confirmBottomSheet = new AnnotationPhotoBottomSheet();
        confirmBottomSheet.setArguments(bundle);
        return confirmBottomSheet;
    }


    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {

        super.setupDialog(dialog, style);
        readArguments(getArguments());
        View contentView = View.inflate(getContext(), R.layout.bottom_photo_annotation, null);
        ButterKnife.bind(this, contentView);

        controllerManager = ControllerManager.Instance(getContext());
        persistenceController = controllerManager.getPersistenceController();

        // Sending can be tapped at any time; sendPhotoAnnotation itself refuses until a non-empty
        // photo file exists.
        btnAnnotationPhoto.setOnClickListener(view -> {
            sendPhotoAnnotation();
        });
        btnTakePhoto.setOnClickListener(takePhotoClickListener);

        dialog.setContentView(contentView);
    }

    private void sendPhotoAnnotation() {
        // pathImage is set as soon as the camera starts; a cancelled capture leaves that file
        // empty, which the length check refuses.
        if (pathImage.isEmpty() || new File(pathImage).length() == 0) {
            Toast.makeText(getContext(), "Agregue una foto.", Toast.LENGTH_LONG).show();
            return;
        }

        if (callback != null) {
            callback.sendPhotoAnnotation(addPhotoAnnotation(pathImage));
        }
        dismiss();
    }

    /**
     * The body holds the image file path, and the record also gets the order id from the arguments
     * and the id of the session user. It is written through the annotation repository before it is
     * returned, so the listener receives a record that is already persisted.
     */
    private EAnnotationOrder addPhotoAnnotation(String path) {
        EAnnotationOrder eAnnotationOrder = new EAnnotationOrder();
        eAnnotationOrder.setId(UUID.randomUUID().toString());
        eAnnotationOrder.setBody(path);
        eAnnotationOrder.setOrderId(bundle.getLong("orderId"));
        eAnnotationOrder.setCurrent(new Date());
        eAnnotationOrder.setType(Utils.IMAGE_ANNOTATION);
        eAnnotationOrder.setSync(true);
        eAnnotationOrder.setUserId(((BaseApplication) getActivity().getApplication()).getSession().getId());
        persistenceController.getAnnotationOrderRepository().create(eAnnotationOrder);
        return eAnnotationOrder;
    }

    private void readArguments(Bundle args) {
        bundle = args;
    }

    /**
     * Every denial, permanent or not, gets the same short toast; neither argument is used.
     */
    public void showPermissionDenied(final String permissionName, boolean permanentlyDenied) {
        Toast.makeText(getContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(final PermissionToken token) {
        // With Dexter, continuePermissionRequest goes on to the system permission prompt and
        // cancelPermissionRequest ends the request.
        new AlertDialog.Builder(getContext()).setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                    }
                    token.cancelPermissionRequest();
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                    }
                    token.continuePermissionRequest();
                })
                .setOnDismissListener(dialog -> {
                    token.cancelPermissionRequest();
                })
                .show();
    }

    /**
     * Forwards each Dexter callback to the matching show method of the sheet passed in.
     */
    public class AppPermissionListener implements PermissionListener {

        private final AnnotationPhotoBottomSheet activity;

        public AppPermissionListener(AnnotationPhotoBottomSheet activity) {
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

    public void showPermissionGranted(final String permissionName) {
        // A grant for any other permission, or a grant while takePhoto is false, does nothing.
        if (permissionName.equals(Manifest.permission.CAMERA) && takePhoto) {
            takePhoto();
        }
    }

    private void takePhoto() {
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture gets a new random file name in the app's external pictures folder, so it
        // writes to a new file.
        File fotoDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), UUID.randomUUID().toString() + ".jpg");

        // If creating the file fails, the error is printed and the capture still goes ahead with
        // that path.
        try {
            fotoDir.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 24) {
            outputFileUri = FileProvider.getUriForFile(
                    getContext(), "com.zalmerel.distributor",
                    fotoDir);
            List<ResolveInfo> resInfoList = getActivity().getPackageManager()
                    .queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, outputFileUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            outputFileUri = Uri.fromFile(fotoDir);
        }

        // The path is recorded before the camera starts, so pathImage names the file even if the
        // capture is cancelled.
        pathImage = fotoDir.getAbsolutePath();

        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(captureIntent, REQUEST_SELECT_TAKE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera or crop, are ignored and leave
        // the state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {

                handleCropResult(data);
            } else if (requestCode == REQUEST_SELECT_TAKE) {
                // The path comes from pathImage rather than from data, because with EXTRA_OUTPUT
                // the camera writes to the given file.
                uriDestination = Uri.fromFile(new File(pathImage));
                if (uriDestination != null) {
                    // Source and destination are the same URI, so uCrop overwrites the captured
                    // file with the cropped image.
                    onImageCrop(uriDestination, uriDestination);
                } else {
                    Toast.makeText(getContext(), getString(R.string.select_a_photo), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            final String path = resultUri.getPath();
            Log.e("handleCropResult", path);
            showProgressBar(R.string.image_processing);
            // The processing is posted one second later on a Handler, which lets the progress
            // dialog appear before the work begins.
            Handler handler = new Handler();
            final Runnable rImageProgressBar = () -> imageProcessing(path);
            handler.postDelayed(rImageProgressBar, 1000);

        } else {
            Toast.makeText(getContext(), getString(R.string.select_a_photo), Toast.LENGTH_SHORT).show();
        }
    }

    private void onImageCrop(Uri aUriSource, Uri aUriDestination) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // Output is JPEG at quality 80, with a single 1:1 aspect ratio offered as the first
        // option.
        options.setCompressionQuality(80);
        options.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        options.setToolbarWidgetColor(ContextCompat.getColor(getContext(), R.color.textColorPrimaryInverse));
        options.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        options.setAspectRatioOptions(0, new AspectRatio("1:1", 1, 1));

        Log.e("aUriDestination", aUriDestination.getPath());
        Log.e("aUriSource", aUriSource.getPath());
        UCrop.of(aUriSource, aUriDestination).withOptions(options).start(getContext(), this);

    }

    public void onTakePhoto() {
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new AppPermissionListener(this)).check();

    }


    private void imageProcessing(String path) {
        ImageCompressTask imageCompress;
        // The task gets the crop path and 512 by 512 as its sizes. Its callback receives the
        // output path as an Object and casts it to String; that path is added to the preview and
        // then the progress dialog is closed.
        imageCompress = new ImageCompressTask(getContext(), 512.0F, 512.0F, result -> {
            Log.e(AnnotationPhotoBottomSheet.class.getName(), "ImageCompress: " + result);
            String pathResult = (String) result;
            addImage(pathResult);
            dismissProgressBar();
        });
        imageCompress.execute(path);
    }

    // Trims a 10px border off the image, overwrites the file and shows the preview
    private void addImage(String path) {
        Bitmap myBitmap = BitmapFactory.decodeFile(path);
        // The kept region starts at x=10, y=10 and is 10 pixels narrower and shorter than the
        // source. For a 512 by 512 image that is a 502 by 502 area starting at (10,10), so only
        // the left and top edges lose pixels.
        Bitmap cropped = Bitmap.createBitmap(myBitmap, 10, 10, myBitmap.getWidth() - 10, myBitmap.getHeight() - 10);

        File newImage = new File(path);
        try {
            // The trimmed JPEG replaces the file at quality 100.
            FileOutputStream fos = new FileOutputStream(newImage);
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {

        }

        lytPhotoConfirmation.setVisibility(View.VISIBLE);
        photoConfirmation1.setImageBitmap(myBitmap);

    }

    ProgressBarDialog progressDialog = null;

    /**
     * A single dialog is reused while it exists; each call replaces its title, shows it and
     * resizes it.
     */
    protected void showProgressBar(int title) {
        if (progressDialog == null) {
            progressDialog = new ProgressBarDialog(getContext());
        }
        progressDialog.setProgressTitle(title);
        progressDialog.show();
        defaultDialogSize();
    }

    protected void dismissProgressBar() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Reset to null so the next showProgressBar builds a new dialog.
        progressDialog = null;
    }

    /**
     * Sizes the progress dialog to 95% of the activity's visible width and 150dp high; on a
     * visible frame 1080 pixels wide that is 1026 pixels. It needs progressDialog to be set, as it
     * is when called from showProgressBar after show().
     */
    private void defaultDialogSize() {
        final Rect displayRectangle = new Rect();
        final Window window = this.getActivity().getWindow();
        int height = Dimensioner.dpToPx(150, getContext());
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        progressDialog.getWindow().setLayout((int) (displayRectangle.width() * 0.95f),
                height);
    }
}
