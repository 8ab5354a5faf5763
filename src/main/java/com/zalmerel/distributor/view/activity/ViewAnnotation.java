/*
 * Shows the annotations of one order or one remittance, as chosen by intent extras, in a single
 * RecyclerView. The layout manager and adapter are swapped for each kind: a three-column image
 * grid, a two-column audio grid, a divided comment list, or a hand-off of a stored coordinate to a
 * map app. onCreate stores the extras in bundle and posts initView; every later load and reload
 * goes through initView. Each delete listener asks for confirmation in a dialog, deletes the row
 * through the order or remittance repository picked by the "type" extra, and calls initView again
 * to rebuild the list. Audio bodies are JSON parsed by convertStringToGSON, and editing a
 * description writes that JSON back to the row.
 */
package com.zalmerel.distributor.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.domain.Audio;
import com.zalmerel.distributor.persistence.domain.Coordinate;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrder;
import com.zalmerel.distributor.persistence.entities.EAnnotationRemittance;
import com.zalmerel.distributor.view.adapter.AudioAdapter;
import com.zalmerel.distributor.view.adapter.CommentAdapter;
import com.zalmerel.distributor.view.adapter.GalleryAdapter;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.fragment.AudioRecordBottomSheet;
import com.zalmerel.distributor.view.impl.IOnLongClick;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses persistenceController, fileController, showProgressBar, dismissProgressBar and showSnackbar
 * from BaseActivity without declaring them here.
 */
public class ViewAnnotation extends BaseActivity {

    @BindView(R.id.recycleViewAnnotation)
    RecyclerView recycleViewAnnotation;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Intent extras read by initView and by every dialog callback, so they must be assigned in
     * onCreate before any list is built; the keys used are "option", "type", "orderId" and
     * "remittanceId".
     */
    Bundle bundle;

    private RecyclerView.ItemDecoration commentDivider;

    /**
     * Tapping a gallery image does nothing; only a long press has an effect.
     */
    private IOnclick iOnclickListener = object -> {

    };

    private IOnLongClick iOnLongClick = object -> {
        // The payload is the Pair built in loadPhotoOrder or loadPhotoRemittance: first is the
        // annotation id as a string, second is the stored body.
        Pair<String, String> image = (Pair<String, String>) object;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(R.string.delete).setIcon(R.drawable.ic_app_logo);
        builder.setMessage(R.string.question_delete_image);

        builder.setNegativeButton(R.string.cancel, (dialogInterface, id) -> dialogInterface.dismiss());

        builder.setPositiveButton(R.string.ok, (dialogInterface, id) -> {
            // A "type" of 0 deletes from the order repository; any other value deletes from the
            // remittance repository.
            if (bundle.getInt("type") == 0) {
                persistenceController.getAnnotationOrderRepository().delete(image.first);
            } else {
                persistenceController.getAnnotationRemittanceRepository().delete(image.first);
            }
            // Once the row is deleted, the image named by the body is removed through
            // fileController, and the grid is rebuilt from the repository.
            fileController.removeImage(image.second);
            initView(Utils.IMAGE_ANNOTATION);
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    };

    /**
     * The audio adapter passes the annotation id string, which OnAddAnnotation uses as a primary
     * key.
     */
    private IOnclick addOrEditDescriptionListener = audioTrackId -> OnAddAnnotation((String) audioTrackId);

    private IOnclick deleteAudioListener = new IOnclick() {
        @Override
        public void onClick(Object object) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ViewAnnotation.this, R.style.MyDialogTheme);
            builder.setTitle(R.string.delete).setIcon(R.drawable.ic_app_logo);
            builder.setMessage(R.string.question_delete_video);

            builder.setNegativeButton(R.string.cancel, (dialogInterface, id) -> dialogInterface.dismiss());

            // The payload is the annotation id string; only the row is deleted here, and the audio
            // grid is then reloaded.
            builder.setPositiveButton(R.string.ok, (dialogInterface, id) -> {
                // A "type" of 1 selects the order repository, as initView checks for audio.
                if (bundle.getInt("type") == 1) {
                    persistenceController.getAnnotationOrderRepository().delete((String) object);
                } else {
                    persistenceController.getAnnotationRemittanceRepository().delete((String) object);
                }
                initView(Utils.AUDIO_ANNOTATION);
            });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    };

    private IOnLongClick iCommentLongListener = new IOnLongClick() {
        @Override
        public void onLongClick(Object object) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ViewAnnotation.this, R.style.MyDialogTheme);
            builder.setTitle(R.string.delete).setIcon(R.drawable.ic_app_logo);
            builder.setMessage(R.string.question_delete_comment);

            builder.setNegativeButton(R.string.cancel, (dialogInterface, id) -> dialogInterface.dismiss());

            builder.setPositiveButton(R.string.ok, (dialogInterface, id) -> {
                // Unlike the image and audio listeners, a "type" of 2 is what selects the order
                // repository here, the same value initView checks for observations.
                if (bundle.getInt("type") == 2) {
                    persistenceController.getAnnotationOrderRepository().delete((String) object);
                } else {
                    persistenceController.getAnnotationRemittanceRepository().delete((String) object);
                }
                initView(Utils.OBSERVATION_ANNOTATION);
            });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_annotation);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimaryInverse));
        getSupportActionBar().setTitle("Anotaciones");

        // Read once and kept for the activity's lifetime; reloads after a delete or edit reuse the
        // same ids.
        bundle = getIntent().getExtras();

        // The list is replaced wholesale on every load instead of resized item by item, so a fixed
        // size is declared.
        recycleViewAnnotation.setHasFixedSize(true);
        showProgressBar(R.string.loading);

        // Loading is deferred by 100 ms to a later main-thread message, so onCreate returns and
        // the progress indicator is shown before initView's synchronous queries run and dismiss
        // it.
        new Handler().postDelayed(() -> initView(bundle.getInt("option")), 100);
    }

    // option picks the annotation kind (0 photo, 1 audio, 2 observation, 3 GPS);
    // the "type" extra decides between the order and the remittance source
    private void initView(Integer option) {
        // An option outside 0 to 3 leaves the current adapter untouched, but the progress
        // indicator is still dismissed below.
        switch (option) {
            case 0:
                if (bundle.getInt("type") == 0) {
                    loadPhotoOrder(bundle.getLong("orderId"));
                } else {
                    loadPhotoRemittance(bundle.getLong("remittanceId"));
                }
                break;
            case 1:
                if (bundle.getInt("type") == 1) {
                    loadAudioOrder(bundle.getLong("orderId"));
                } else {
                    loadAudioRemittance(bundle.getLong("remittanceId"));
                }
                break;
            case 2:
                if (bundle.getInt("type") == 2) {
                    loadObservationOrder(bundle.getLong("orderId"));
                } else {
                    loadObservationRemittance(bundle.getLong("remittanceId"));
                }
                break;
            case 3:
                if (bundle.getInt("type") == 3) {
                    loadGPSOrder(bundle.getLong("orderId"));
                } else {
                    loadGPSRemittance(bundle.getLong("remittanceId"));
                }
                break;
        }

        // Runs after every case, including GPS, where a map activity may already have been
        // launched.
        dismissProgressBar();
    }

    private void loadGPSRemittance(long id) {
        // The GPS view shows no list, so the adapter is cleared and no earlier list stays visible.
        recycleViewAnnotation.setAdapter(null);
        List<EAnnotationRemittance> roGpsList = persistenceController.getAnnotationRemittanceRepository().getAnnotationRemittance(id, Utils.GPS_ANNOTATION);
        // Only the first GPS row is used. With no rows nothing happens, and no message is shown.
        if (!roGpsList.isEmpty()) {
            EAnnotationRemittance eAnnotationRemittance = roGpsList.get(0);
            StringBuffer sb = new StringBuffer();
            // The recipient address becomes the label passed to OnViewMap.
            sb.append(eAnnotationRemittance.getRemittance().getRecipientAddress());

            Gson gson = new Gson();
            Type type = new TypeToken<Coordinate>() {
            }.getType();
            Coordinate coordinate = null;
            try {
                // The body is expected to be JSON for a Coordinate with Lat and Lng strings;
                // malformed JSON is caught and nothing is shown.
                coordinate = gson.fromJson(eAnnotationRemittance.getBody(), type);
                OnViewMap(coordinate.Lat, coordinate.Lng, sb.toString());
            } catch (JsonSyntaxException e) {

            }
        }
    }

    private void loadGPSOrder(long id) {
        recycleViewAnnotation.setAdapter(null);
        List<EAnnotationOrder> eAnnotationOrders = persistenceController.getAnnotationOrderRepository().getAnnotationOrder(id, Utils.GPS_ANNOTATION);
        if (!eAnnotationOrders.isEmpty()) {
            EAnnotationOrder eAnnotationOrder = eAnnotationOrders.get(0);
            StringBuffer sb = new StringBuffer();
            // For orders, the label comes from the order's address instead of a recipient address.
            sb.append(eAnnotationOrder.getOrder().getAddress());

            Gson gson = new Gson();
            Type type = new TypeToken<Coordinate>() {
            }.getType();
            Coordinate coordinate = null;
            try {
                coordinate = gson.fromJson(eAnnotationOrder.getBody(), type);
                OnViewMap(coordinate.Lat, coordinate.Lng, sb.toString());
            } catch (JsonSyntaxException e) {

            }
        }
    }

    /**
     * Builds a geo URI from the coordinate and the label. For example, lat "10.5", lng "-66.9" and
     * name "Main St" give "geo:10.5,-66.9?q=Main St". If either coordinate string is empty, a
     * snackbar is shown instead.
     */
    public void OnViewMap(String lat, String lng, String nameSite) {

        Log.e("OnViewMap", lat + " - " + lng + " - " + nameSite);
        if (lat.isEmpty() || lng.isEmpty()) {
            showSnackbar(toolbar, "No tiene asignado una ubicación.");
        } else {
            final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + nameSite));
            // The intent is pinned to the package and activity named here, so it only resolves
            // when that app is installed; otherwise resolveActivity returns null and nothing
            // starts.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            if (intent.resolveActivity(getPackageManager()) != null) {

                startActivity(intent);
            }
        }
    }

    private void loadObservationRemittance(long id) {
        // Each load installs a new layout manager, because the same RecyclerView switches between
        // grid and list layouts.
        recycleViewAnnotation.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        List<EAnnotationRemittance> eAnnotationRemittances = persistenceController.getAnnotationRemittanceRepository().getAnnotationRemittance(id, Utils.OBSERVATION_ANNOTATION);
        List<Pair<String, String>> comments = new ArrayList<>();
        for (EAnnotationRemittance eAnnotationRemittance : eAnnotationRemittances) {
            // Each comment is a Pair of the annotation id as a string and its text, the same shape
            // the gallery uses. The id is what the long-click listener deletes.
            Pair<String, String> text = Pair.create(String.valueOf(eAnnotationRemittance.getId()), eAnnotationRemittance.getBody());
            comments.add(text);
        }

        // The divider follows the vertical orientation of a default LinearLayoutManager.
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                recycleViewAnnotation.getContext(),
                new LinearLayoutManager(this.getBaseContext()).getOrientation()
        );

        if (commentDivider != null) recycleViewAnnotation.removeItemDecoration(commentDivider);
        commentDivider = mDividerItemDecoration;
        recycleViewAnnotation.addItemDecoration(mDividerItemDecoration);

        CommentAdapter commentAdapter = new CommentAdapter(this, comments, iCommentLongListener);

        recycleViewAnnotation.setAdapter(commentAdapter);
    }

    private void loadObservationOrder(long id) {
        recycleViewAnnotation.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        List<EAnnotationOrder> eAnnotationOrders = persistenceController.getAnnotationOrderRepository().getAnnotationOrder(id, Utils.OBSERVATION_ANNOTATION);
        List<Pair<String, String>> comments = new ArrayList<>();
        for (EAnnotationOrder eAnnotationOrder : eAnnotationOrders) {
            Pair<String, String> text = Pair.create(String.valueOf(eAnnotationOrder.getId()), eAnnotationOrder.getBody());
            comments.add(text);
        }

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                getBaseContext(),
                new LinearLayoutManager(this.getBaseContext()).getOrientation()
        );

        // The order comment list uses the app's own divider drawable, while the remittance list
        // keeps the default divider.
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.divider));

        if (commentDivider != null) recycleViewAnnotation.removeItemDecoration(commentDivider);
        commentDivider = mDividerItemDecoration;
        recycleViewAnnotation.addItemDecoration(mDividerItemDecoration);

        CommentAdapter commentAdapter = new CommentAdapter(this, comments, iCommentLongListener);

        recycleViewAnnotation.setAdapter(commentAdapter);
    }

    private void loadPhotoRemittance(long id) {
        List<Pair<String, String>> galleries = new ArrayList<>();
        // Images are laid out three per row.
        recycleViewAnnotation.setLayoutManager(new GridLayoutManager(getBaseContext(), 3));
        List<EAnnotationRemittance> eAnnotationRemittances = persistenceController.getAnnotationRemittanceRepository().getAnnotationRemittance(id, Utils.IMAGE_ANNOTATION);
        for (EAnnotationRemittance eAnnotationRemittance : eAnnotationRemittances) {
            Pair<String, String> image = Pair.create(String.valueOf(eAnnotationRemittance.getId()), eAnnotationRemittance.getBody());
            galleries.add(image);
        }
        // The no-op tap listener and the delete-on-long-press listener are both handed to the
        // gallery, along with fileController.
        GalleryAdapter galleryAdapter = new GalleryAdapter(this, galleries, fileController, iOnclickListener, iOnLongClick);
        recycleViewAnnotation.setAdapter(galleryAdapter);
    }

    private void loadPhotoOrder(long id) {
        List<Pair<String, String>> galleries = new ArrayList<>();
        recycleViewAnnotation.setLayoutManager(new GridLayoutManager(getBaseContext(), 3));
        List<EAnnotationOrder> eAnnotationOrders = persistenceController.getAnnotationOrderRepository().getAnnotationOrder(id, Utils.IMAGE_ANNOTATION);
        for (EAnnotationOrder eAnnotationOrder : eAnnotationOrders) {
            Pair<String, String> image = Pair.create(String.valueOf(eAnnotationOrder.getId()), eAnnotationOrder.getBody());
            galleries.add(image);
        }
        GalleryAdapter galleryAdapter = new GalleryAdapter(this, galleries, fileController, iOnclickListener, iOnLongClick);
        recycleViewAnnotation.setAdapter(galleryAdapter);
    }

    private void loadAudioRemittance(long id) {
        Audio audio;
        List<Audio> audios = new ArrayList<>();
        // Audio cards are laid out two per row.
        recycleViewAnnotation.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        List<EAnnotationRemittance> eAnnotationRemittances = persistenceController.getAnnotationRemittanceRepository().getAnnotationRemittance(id, Utils.AUDIO_ANNOTATION);
        for (EAnnotationRemittance eAnnotationRemittance : eAnnotationRemittances) {
            // Bodies that fail to parse come back as null and are skipped, so the grid can hold
            // fewer items than there are stored rows.
            audio = convertStringToGSON(eAnnotationRemittance.getBody());
            if (audio != null)
                audios.add(audio);
        }
        // Description edits route to OnAddAnnotation and deletions to deleteAudioListener.
        AudioAdapter audioAdapter = new AudioAdapter(this, audios, false, addOrEditDescriptionListener, deleteAudioListener, null, fileController);
        recycleViewAnnotation.setAdapter(audioAdapter);
    }

    private void loadAudioOrder(long id) {
        Audio audio;
        List<Audio> audios = new ArrayList<>();
        recycleViewAnnotation.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        List<EAnnotationOrder> eAnnotationOrders = persistenceController.getAnnotationOrderRepository().getAnnotationOrder(id, Utils.AUDIO_ANNOTATION);
        for (EAnnotationOrder eAnnotationOrder : eAnnotationOrders) {
            audio = convertStringToGSON(eAnnotationOrder.getBody());
            if (audio != null)
                audios.add(audio);
        }
        AudioAdapter audioAdapter = new AudioAdapter(this, audios, false, addOrEditDescriptionListener, deleteAudioListener, null, fileController);
        recycleViewAnnotation.setAdapter(audioAdapter);
    }

    /**
     * Looks up the row by the id string from the audio adapter, parses its Audio body, and opens a
     * dialog prefilled with the current Description. If the body does not parse, it returns
     * without showing anything.
     */
    public void OnAddAnnotation(String audioTrackId) {
        Audio audio;
        if (bundle.getInt("type") == 0) {
            EAnnotationOrder eAnnotationOrder = persistenceController.getAnnotationOrderRepository().byPrimaryKey(audioTrackId);
            audio = convertStringToGSON(eAnnotationOrder.getBody());
        } else {
            EAnnotationRemittance eAnnotationRemittance = persistenceController.getAnnotationRemittanceRepository().byPrimaryKey(audioTrackId);
            audio = convertStringToGSON(eAnnotationRemittance.getBody());
        }
        if (audio == null) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(ViewAnnotation.this, R.style.MyDialogTheme);
        builder.setTitle(R.string.edit_audio).setIcon(R.drawable.ic_app_logo);
        // Inflated with a null parent because the dialog, not a view group, hosts the layout.
        View viewInflater = getLayoutInflater().inflate(R.layout.edit, null);
        EditText editText = viewInflater.findViewById(R.id.editText);
        TextInputLayout textInputLayout = viewInflater.findViewById(R.id.txtInpuntLayout);
        textInputLayout.setHint(getString(R.string.description));
        editText.setText(audio.Description);
        builder.setView(viewInflater);
        builder.setNegativeButton(R.string.cancel, (dialogInterface, id) -> dialogInterface.dismiss());
        builder.setPositiveButton(R.string.ok, (dialogInterface, id) -> {
            // An empty entry keeps the old description; the row is not touched and the list is not
            // reloaded.
            if (editText.getText().toString().isEmpty()) return;
            Gson gson = new Gson();
            if (bundle.getInt("type") == 0) {
                // The row is read again at confirm time rather than reusing the audio parsed
                // earlier, and only Description is overwritten on that fresh copy.
                EAnnotationOrder eAnnotationOrder = persistenceController.getAnnotationOrderRepository().byPrimaryKey(audioTrackId);
                Audio audio1 = convertStringToGSON(eAnnotationOrder.getBody());
                audio1.Description = editText.getText().toString();
                // The whole Audio object is serialized back into the body, so its other fields
                // keep the values read just above.
                eAnnotationOrder.setBody(gson.toJson(audio1));
                persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);
            } else {
                EAnnotationRemittance eAnnotationRemittance = persistenceController.getAnnotationRemittanceRepository().byPrimaryKey(audioTrackId);
                Audio audio1 = convertStringToGSON(eAnnotationRemittance.getBody());
                audio1.Description = editText.getText().toString();
                eAnnotationRemittance.setBody(gson.toJson(audio1));
                persistenceController.getAnnotationRemittanceRepository().update(eAnnotationRemittance);
            }

            // Reloads through the same constant the audio queries use, so the edited description
            // is shown.
            initView(Utils.AUDIO_ANNOTATION);

        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Parses an annotation body into an Audio with Gson. Malformed JSON is logged and yields null,
     * and Gson also returns null for a null body. Callers in the load loops and in OnAddAnnotation
     * check for null before using the result.
     */
    private Audio convertStringToGSON(String body) {
        Gson gson = new Gson();
        Type type = new TypeToken<Audio>() {
        }.getType();
        Audio audio = null;
        try {
            audio = gson.fromJson(body, type);
        } catch (JsonSyntaxException e) {
            // The log tag is the class name of AudioRecordBottomSheet, not of this activity.
            Log.e(AudioRecordBottomSheet.class.getName(), "convertStringToGSON - " + e.toString());
        }

        return audio;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's back arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
