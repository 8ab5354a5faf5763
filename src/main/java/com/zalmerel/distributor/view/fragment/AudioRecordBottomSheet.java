/*
 * Shows a bottom sheet where the user records audio notes and manages the saved ones for either an
 * order or a remittance, chosen by the "type" argument (0 means order, any other value means
 * remittance). setupDialog inflates and binds the layout, takes the persistence and file
 * controllers from the application, points the record button at a storage folder and schedules
 * init. init reloads every audio annotation for the bundle's id, decodes each JSON body into an
 * Audio and shows them in a grid, then asks for the microphone permission. Finishing a recording,
 * editing a description and deleting a note each write to the matching repository and then call
 * init again, so the list always reflects the stored rows. All of these read the bundle field, so
 * setupDialog must have run before any of them.
 */
package com.zalmerel.distributor.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.logic.impl.IFileController;
import com.zalmerel.distributor.persistence.domain.Audio;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrder;
import com.zalmerel.distributor.persistence.entities.EAnnotationRemittance;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.view.adapter.AudioAdapter;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.impl.IOnclick;
import com.zalmerel.distributor.view.widget.ButtonRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class AudioRecordBottomSheet extends BottomSheetDialogFragment {
	final static public String TAG = "AudioRecordBottomSheet";
	/**
	 * Holds the arguments copied in setupDialog; every branch keys on its "type", "orderId" and
	 * "remittanceId" entries.
	 */
	private Bundle bundle = null;
	/**
	 * Set in setupDialog from the application's controller manager and null until then.
	 */
	IPersistenceController persistenceController;
	IFileController iFileController;

	@BindView(R.id.fabRecord) ButtonRecord fabRecord;
	@BindView(R.id.recycleViewAudio) RecyclerView recycleViewAudio;

	public AudioRecordBottomSheet() {
	}

	/**
	 * Expects "type" as an int plus "orderId" or "remittanceId" as a long; arguments set this way
	 * are kept by the framework when the fragment is re-created.
	 */
	public static AudioRecordBottomSheet newInstance(Bundle arg) {
		AudioRecordBottomSheet audioRecordBottomSheet = new AudioRecordBottomSheet();
		audioRecordBottomSheet.setArguments(arg);
		return audioRecordBottomSheet;
	}

	private void readArguments(Bundle arg) {
		bundle = arg;
	}

	/**
	 * Adds the sheet through its own transaction; if commit throws IllegalStateException, for
	 * example after the host's state was saved, the error is logged and the sheet is not shown.
	 */
	public void show(FragmentManager fragmentmanager, String tag){
		try {
			FragmentTransaction ft = fragmentmanager.beginTransaction();
			ft.add(this, tag);
			ft.commit();
		} catch (IllegalStateException e) {
			Log.e("NetworkErrorBottomSheet", "Exception", e);
		}
	}

	@Override
	@SuppressLint("RestrictedApi")
	public void setupDialog(Dialog dialog, int style) {
		super.setupDialog(dialog, style);
		// Must come before init, which reads the bundle for the type and id.
		readArguments(getArguments());
		View contentView = View.inflate(getContext(), R.layout.bottom_sheet_audio_record, null);
		ButterKnife.bind(this, contentView);
		// The cast requires the host's Application to be a BaseApplication.
		persistenceController = ((BaseApplication) getActivity().getApplication()).getControllerManager().getPersistenceController();
		iFileController = ((BaseApplication) getActivity().getApplication()).getControllerManager().getFileController();

		recycleViewAudio.setHasFixedSize(true);

		// Lays the audio items out in two columns.
		recycleViewAudio.setLayoutManager(new GridLayoutManager(getContext(), 2));
		// Recordings are written under the app's external music directory.
		fabRecord.setFilePath(getContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath());
		fabRecord.addRecordingListener(recordAudioListener);
		// init runs one second after setup, so the bundle and views are read then; a fragment
		// that is gone by that time is skipped.
		new Handler().postDelayed(
			() -> {
				if (isAdded()) init();
			},
			1000
		);
		dialog.setContentView(contentView);
	}

	/**
	 * Rebuilds the whole list from storage on each call rather than patching the adapter, so a
	 * new, edited or deleted note shows up only through this reload.
	 */
	private void init(){
		List<Audio> audioList = new ArrayList<>();

		// Type 0 reads order annotations for "orderId"; any other type reads remittance
		// annotations for "remittanceId", in both cases only rows of the audio annotation type.
		if(bundle.getInt("type") == 0){
			List<EAnnotationOrder> tracks = persistenceController.getAnnotationOrderRepository()
					.getAnnotationOrder(bundle.getLong("orderId"), Utils.AUDIO_ANNOTATION);
			for (EAnnotationOrder annotationOrder : tracks) {
				// A body that fails to parse gives null and is skipped, so with three rows of
				// which one is malformed the list shows two items.
				Audio audio = convertStringToGSON(annotationOrder.getBody());
				if(audio != null)
					audioList.add(audio);
			}
		}else {
			List<EAnnotationRemittance> tracks = persistenceController.getAnnotationRemittanceRepository()
					.getAnnotationRemittance(bundle.getLong("remittanceId"), Utils.AUDIO_ANNOTATION);
			for (EAnnotationRemittance annotationRemittance : tracks) {
				Audio audio = convertStringToGSON(annotationRemittance.getBody());
				if(audio != null)
					audioList.add(audio);
			}
		}

		// A fresh adapter replaces the previous one on each reload; the edit and delete listeners
		// receive the clicked item's annotation id as a String.
		AudioAdapter audioAdapter = new AudioAdapter(
				getContext(),
				audioList,
				false,
				addOrEditDescriptionListener,
				deleteAudioListener,
				null,
				iFileController
		);
		recycleViewAudio.setAdapter(audioAdapter);
		// The permission check is posted 30 ms later and runs again after every reload; Dexter
		// reports the outcome to AppPermissionListener, which calls back into this fragment.
		new Handler().postDelayed(
				() -> {
					Dexter.withActivity(getActivity())
							.withPermission(Manifest.permission.RECORD_AUDIO)
							.withListener(new AppPermissionListener(this))
							.check();
				},
				30
		);
	}

	/**
	 * Dismisses the whole dialog once the sheet is dragged to the hidden state.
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
	 * Only on API levels above 22 does it re-check the runtime permission and pass the result to
	 * the record button.
	 */
	public void showPermissionGranted(String permission) {
		Log.e("showPermissionGranted",permission);
		if (Build.VERSION.SDK_INT > 22) {
			if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				fabRecord.CheckingAssignedPermissions(false);
			}else{
				fabRecord.CheckingAssignedPermissions(true);
			}
		}
	}
	/**
	 * Only shows a short toast; the denied state is not passed to the record button.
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
					try{ dialog.dismiss(); }catch (Exception e){}
					token.cancelPermissionRequest();
				})
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					try{ dialog.dismiss(); }catch (Exception e){}
					token.continuePermissionRequest();
				})
				.setOnDismissListener(dialog -> token.cancelPermissionRequest())
				.show();
	}

	/**
	 * Decodes an annotation body into an Audio; a JsonSyntaxException is logged and turned into
	 * null, which every caller checks before use or, in the edit dialog, before opening it.
	 */
	private Audio convertStringToGSON(String body) {
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<Audio>(){}.getType();
		try { return gson.fromJson(body, type); } catch (JsonSyntaxException e) { Log.e(AudioRecordBottomSheet.class.getName(), "convertStringToGSON - " + e.toString()); return null; }
	}

	// Listener event that the user press record audio
	private ButtonRecord.IRecording recordAudioListener = new ButtonRecord.IRecording() {
		@Override
		public void onTimeString(String aTimeText) {
			Log.e("IRecording", aTimeText);
		}

		@Override
		public void onFinish(String aFilePath) {
			Log.e("IRecording", aFilePath);
			Audio audio = new Audio();
			// The same UUID becomes the row's primary key, which is what the edit and delete
			// listeners later look rows up by.
			audio.Id = UUID.randomUUID().toString();
			audio.Description = "";
			audio.Path = aFilePath;
			Gson gson = new Gson();
			if(bundle.getInt("type") == 0){
				EAnnotationOrder annotationOrder = new EAnnotationOrder();
				annotationOrder.setId(audio.Id);
				annotationOrder.setBody(gson.toJson(audio));
				annotationOrder.setOrderId(bundle.getLong("orderId"));
				annotationOrder.setType(Utils.AUDIO_ANNOTATION);
				annotationOrder.setCurrent(new Date());
				persistenceController.getAnnotationOrderRepository().create(annotationOrder);
			}else {
				EAnnotationRemittance annotationRemittance = new EAnnotationRemittance();
				annotationRemittance.setId(audio.Id);
				annotationRemittance.setBody(gson.toJson(audio));
				annotationRemittance.setRemittanceId(bundle.getLong("remittanceId"));
				annotationRemittance.setType(Utils.AUDIO_ANNOTATION);
				annotationRemittance.setCurrent(new Date());
				persistenceController.getAnnotationRemittanceRepository().create(annotationRemittance);
			}
			init();
		}
	};

	private IOnclick addOrEditDescriptionListener = new IOnclick() {
		// The clicked object is cast to String, so the adapter must pass the annotation id.
		public void onClick(Object o) { OnAddAnnotation((String) o); }
	};

	/**
	 * Loads the row by id, decodes it and opens a dialog prefilled with its current description;
	 * if the body cannot be decoded no dialog appears.
	 */
	public void OnAddAnnotation(String aId){
		Audio audio = null;
		if(bundle.getInt("type") == 0){
			EAnnotationOrder annotationOrder = persistenceController.getAnnotationOrderRepository().byPrimaryKey(aId);
			audio = convertStringToGSON(annotationOrder.getBody());
		}else {
			EAnnotationRemittance annotationRemittance = persistenceController.getAnnotationRemittanceRepository().byPrimaryKey(aId);
			audio = convertStringToGSON(annotationRemittance.getBody());
		}
		if(audio == null) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.edit_audio).setIcon(R.drawable.ic_app_logo);
		View viewInflated = getLayoutInflater().inflate(R.layout.edit, null);
		EditText editText = (EditText) viewInflated.findViewById(R.id.editText);
		TextInputLayout txtInpuntLayout = (TextInputLayout) viewInflated.findViewById(R.id.txtInpuntLayout);
		txtInpuntLayout.setHint(getString(R.string.description));
		editText.setText(audio.Description);
		builder.setView(viewInflated);

		// Set up the buttons
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
		// An empty field leaves the row unchanged and skips the reload, while text such as "  " is
		// not empty and is saved; the row is read again here and its JSON rewritten with only the
		// description changed.
		builder.setPositiveButton(R.string.ok, (dialog, which) -> {
			if(editText.getText().toString().isEmpty()) return;
			Gson gson = new Gson();
			if(bundle.getInt("type") == 0){
				EAnnotationOrder annotationOrder = persistenceController.getAnnotationOrderRepository().byPrimaryKey(aId);
				Audio audioRecord = convertStringToGSON(annotationOrder.getBody());
				audioRecord.Description = editText.getText().toString();
				annotationOrder.setBody(gson.toJson(audioRecord));
				persistenceController.getAnnotationOrderRepository().update(annotationOrder);
			}else {
				EAnnotationRemittance annotationRemittance = persistenceController.getAnnotationRemittanceRepository().byPrimaryKey(aId);
				Audio audioRecord =  convertStringToGSON(annotationRemittance.getBody());
				audioRecord.Description = editText.getText().toString();
				annotationRemittance.setBody(gson.toJson(audioRecord));
				persistenceController.getAnnotationRemittanceRepository().update(annotationRemittance);
			}
			init();
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private IOnclick deleteAudioListener = new IOnclick() {
		@Override
		public void onClick(Object o) {
			// Asks for confirmation first; on OK the row with the clicked id is deleted from the
			// repository chosen by "type" and the list is reloaded.
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.delete)
					.setIcon(R.drawable.ic_app_logo);
			builder.setMessage(R.string.question_delete_video);
			builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
			builder.setPositiveButton(R.string.ok, (dialog, which) -> {
				if(bundle.getInt("type") == 0){
					persistenceController.getAnnotationOrderRepository().delete((String)o);
				}else {
					persistenceController.getAnnotationRemittanceRepository().delete((String)o);
				}
				init();
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};

	/**
	 * Forwards Dexter's three permission callbacks to the matching show methods of the given
	 * sheet, held in the field named activity.
	 */
	public class AppPermissionListener implements PermissionListener {
		private final AudioRecordBottomSheet activity;
		public AppPermissionListener (AudioRecordBottomSheet activity) { this.activity = activity; }
		public void onPermissionGranted(PermissionGrantedResponse response) { activity.showPermissionGranted(response.getPermissionName()); }
		public void onPermissionDenied(PermissionDeniedResponse response) { activity.showPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied()); }

		public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) { activity.showPermissionRationale(token); }
	}
}
