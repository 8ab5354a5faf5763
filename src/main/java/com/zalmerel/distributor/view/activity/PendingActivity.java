/*
 * Lists the confirmed orders, confirmed remittances and annotations that still have to be
 * uploaded, and uploads them either one at a time or all in sequence. initView rebuilds the shared
 * pending list from four repositories and hands it to PendingAdapter, which calls back into
 * pendingSyncItem on a tap and longClickListener on a long press. The floating button pops the
 * head of that list, and sync dispatches it by its "type", "action" and "entity" keys. Each upload
 * callback then pops the next item, so a batch runs strictly one request at a time. Every upload
 * raises the connection timeout before its request and lowers it again in the callback. Any
 * failure stops the batch, reloads the list and shows a dialog.
 */
package com.zalmerel.distributor.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.logic.controller.DatabaseController;
import com.zalmerel.distributor.persistence.domain.ConfirmOrder;
import com.zalmerel.distributor.persistence.domain.ConfirmRemittance;
import com.zalmerel.distributor.persistence.domain.Coordinate;
import com.zalmerel.distributor.persistence.domain.GeoConfirm;
import com.zalmerel.distributor.persistence.domain.Observation;
import com.zalmerel.distributor.persistence.domain.PhotoConfirm;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrder;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.view.activity.remittance.RemittanceDetailActivity;
import com.zalmerel.distributor.view.adapter.PendingAdapter;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.impl.IOnLongClick;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * Uses members inherited from BaseActivity without declaring them here: persistenceController,
 * serviceController, controllerManager, baseApplication and the progress bar helpers
 * showProgressBar, updateTitleProgressBar and dismissProgressBar.
 */
public class PendingActivity extends BaseActivity {

    /**
     * ButterKnife fills these three views in onCreate, so they are null until
     * ButterKnife.bind(this) has run and must not be touched before it.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recyclePending)
    RecyclerView recyclePending;
    @BindView(R.id.btnSyncPending)
    FloatingActionButton btnSyncPending;

    Bundle bundle;
    /**
     * Work queue shared by the batch upload and the list. initView refills it, and the sync button
     * and each successful batch callback pop from its head, so during a run it holds only the
     * items not yet attempted. The same list instance is passed to PendingAdapter.
     */
    LinkedList<HashMap<String, Object>> pending = new LinkedList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending);
        // Binding must come before setSupportActionBar and the listener setup below, which all use
        // the bound views.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // Shows the toolbar back arrow, whose android.R.id.home selection is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimaryInverse));
        getSupportActionBar().setTitle("Por subir");
        bundle = getIntent().getExtras();

        btnSyncPending.setOnClickListener(syncPendingClickListener);
        // A long press only explains the button with a toast. Returning true consumes the event,
        // so no click, and therefore no upload, follows it.
        btnSyncPending.setOnLongClickListener(view -> {
            Toast.makeText(view.getContext(), "Subir todos los elementos pendientes", Toast.LENGTH_LONG).show();
            return true;
        });

        recyclePending.setHasFixedSize(true);
        recyclePending.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The progress bar stays up until initView dismisses it. initView is posted to a Handler
        // created on the main thread with a 1000 delay, so the list is filled about one second
        // after creation.
        showProgressBar(R.string.loading);
        new Handler().postDelayed(() -> initView(), 1000);
    }

    /**
     * The order of the four addAll calls fixes the list order: orders, remittances, order
     * annotations, then remittance annotations. A batch upload follows that order because it pops
     * from the head. Clearing first means whatever storage still reports as pending replaces the
     * queue. For that reason every upload outcome calls this method to bring the view and the
     * queue back in step.
     */
    private void initView() {
        pending.clear();
        pending.addAll(persistenceController.getOrderRepository().getPendingOrderSync(baseApplication.getSession()));
        pending.addAll(persistenceController.getRemittanceRepository().getPendingOrderSync(baseApplication.getSession()));
        pending.addAll(persistenceController.getAnnotationOrderRepository().getPendingOrderSync(baseApplication.getSession()));
        // Unlike the other three repositories, this one is queried with the session id rather than
        // the session object.
        pending.addAll(persistenceController.getAnnotationRemittanceRepository().getPendingOrderSync(baseApplication.getSession().getId()));

        // A new adapter is built on every reload instead of notifying the previous one. It
        // receives the tap and long-press callbacks that route rows back into this activity.
        PendingAdapter pendingAdapter = new PendingAdapter(this, pending, pendingSyncItem, longClickListener);
        recyclePending.setAdapter(pendingAdapter);
        // Shows the sync button once the list has been loaded.
        btnSyncPending.setVisibility(View.VISIBLE);
        dismissProgressBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow only finishes the activity. Every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts a batch upload by popping the first item and handing it to sync. The remaining items
     * are popped one by one from the upload callbacks, not by a loop here. The progress bar shown
     * here is the one those callbacks dismiss when the batch ends or fails.
     */
    private View.OnClickListener syncPendingClickListener = view -> {
        if (!pending.isEmpty()) {
            showProgressBar(R.string.loading);
            sync(pending.pop());
        } else {
            // An empty queue only produces a toast, and no request is made.
            Toast.makeText(view.getContext(), "No hay órdenes pendientes por subir.", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * A tap on a row uploads only that item through the *Single methods, which never pop the queue
     * and so never start a batch. The unchecked cast assumes the adapter passes back the HashMap
     * rows it was given. A row whose "type" is not order, remittance or annotation is ignored.
     */
    private IOnclick pendingSyncItem = object -> {
        HashMap<String, Object> item = (HashMap<String, Object>) object;
        // equals is called on the value stored under "type", so every row must carry a non-null
        // "type".
        if (item.get("type").equals("order")) {
            OnSyncOrderSingle(item);
        } else if (item.get("type").equals("remittance")) {
            OnSyncRemittanceSingle(item);
        } else if (item.get("type").equals("annotation")) {
            OnSyncAnnotationSingle(item);
        }
    };

    /**
     * Metodo encargado de Subir todo.
     */
    private void sync(HashMap<String, Object> item) {
        // Dispatches on the same "type" values as pendingSyncItem, but to the batch variants,
        // whose callbacks continue the chain by popping the next item.
        if (item.get("type").equals("order")) {
            OnSyncOrder(item);
        } else if (item.get("type").equals("remittance")) {
            OnSyncRemittance(item);
        } else if (item.get("type").equals("annotation")) {
            OnSyncAnnotation(item);
        }
    }

    /**
     * Second-level dispatch: "action" picks the kind of annotation and "entity" picks the handler.
     * Any entity other than "annotation_remittance" is treated as an order annotation.
     */
    private void OnSyncAnnotation(HashMap<String, Object> item) {
        if (item.get("action").equals("annotation_audio")) {
            if (item.get("entity").equals("annotation_remittance")) {
                OnSynAnnotationRemittanceAudio(item);
            } else {
                OnSynAnnotationOrderAudio(item);
            }
        } else if (item.get("action").equals("annotation_gps")) {
            if (item.get("entity").equals("annotation_remittance")) {
                OnSynAnnotationRemittanceGPS(item);
            } else {
                OnSynAnnotationOrderGPS(item);
            }
        } else if (item.get("action").equals("annotation_image")) {
            if (item.get("entity").equals("annotation_remittance")) {
                OnSynAnnotationRemittanceImage(item);
            } else {
                OnSynAnnotationOrderImage(item);
            }
        } else if (item.get("action").equals("annotation_observation")) {
            if (item.get("entity").equals("annotation_remittance")) {
                OnSynAnnotationRemittanceObservation(item);
            } else {
                OnSynAnnotationOrderObservation(item);
            }
        }
    }

    /**
     * Builds the observation payload from the annotation and the session's distributor.
     * ModificationDate is the annotation's stored time in whole seconds, dropping milliseconds by
     * integer division; for example, 90500 ms becomes 90.
     */
    private Observation createObservationOrder(EAnnotationOrder eAnnotationOrder){
        Observation observation = new Observation();
        observation.IdDistributor = baseApplication.getSession().getDistributor();
        observation.IdTransaction = eAnnotationOrder.getOrderId();
        observation.Observation = eAnnotationOrder.getBody();
        observation.ModificationDate = eAnnotationOrder.getCurrent().getTime()/1000;
        return observation;
    }

    /**
     * Batch variant. It only retitles the progress bar and relies on the bar already shown by the
     * sync button.
     */
    private void OnSynAnnotationOrderObservation(HashMap<String, Object> item) {
        updateTitleProgressBar("Subiendo la observación");
        // entity_id holds the annotation primary key as text. The record is expected to exist,
        // since initView has just listed it.
        EAnnotationOrder eAnnotationOrder = persistenceController.getAnnotationOrderRepository().byPrimaryKey(item.get("entity_id").toString());
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        // The timeout is raised to 200000 for the upload and put back to 20000 as the first step
        // of the callback, whatever the outcome.
        controllerManager.getConnectionController().setTimeOut(200000);
        Observation observation = createObservationOrder(eAnnotationOrder);

        serviceController.getOrderService().addObservationOrder((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            if (success) {
                // Clears the record's sync flag and saves it before the chain moves on to the next
                // item.
                eAnnotationOrder.setSync(false);
                persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);
                // Continues with the next queued item. Only when the queue is empty does the batch
                // end, with a reload and a success dialog.
                if(!pending.isEmpty()){
                    sync(pending.pop());
                } else{
                    initView();
                    dismissProgressBar();
                    OnShowDialog(getString(R.string.app_name), "La sincronización ha sido un éxito.");
                }
            } else {
                // A failure stops the chain. initView rebuilds the queue from storage, so the
                // items not yet attempted reappear, and the dialog names the order of the failed
                // annotation.
                initView();
                dismissProgressBar();
                OnShowDialog("Anotación " + eAnnotationOrder.getOrderId(), "No se pudo subir la observación.");
            }
        }, token, observation, baseApplication.getSession());
    }

    private void OnSynAnnotationRemittanceObservation(HashMap<String, Object> item) {

    }

    /**
     * Batch photo upload. It follows the same contract as the observation upload: on success it
     * clears the sync flag and pops the next item, and on failure it stops with a reload and a
     * dialog.
     */
    private void OnSynAnnotationOrderImage(HashMap<String, Object> item) {
        updateTitleProgressBar("Subiendo Foto-Confirmación");
        EAnnotationOrder eAnnotationOrder = persistenceController.getAnnotationOrderRepository().byPrimaryKey(item.get("entity_id").toString());
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        PhotoConfirm photoConfirm = createPhotoConfirm(eAnnotationOrder);
        controllerManager.getConnectionController().setTimeOut(200000);

        serviceController.getOrderService().addPhotoConfirmOrder((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            if (success) {
                eAnnotationOrder.setSync(false);
                persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);
                if(!pending.isEmpty()){
                    sync(pending.pop());
                } else{
                    initView();
                    dismissProgressBar();
                    OnShowDialog(getString(R.string.app_name), "La sincronización ha sido un éxito.");
                }
            } else {
                initView();
                dismissProgressBar();
                OnShowDialog("Anotación " + eAnnotationOrder.getOrderId(), "No se pudo subir la Foto-Confirmación");
            }
        }, token, photoConfirm, baseApplication.getSession());
    }

    /**
     * The annotation body is sent unchanged as the photo field, and date is the annotation's
     * stored time in seconds, as in createObservationOrder.
     */
    private PhotoConfirm createPhotoConfirm(EAnnotationOrder eAnnotationOrder) {
        PhotoConfirm photoConfirm = new PhotoConfirm();
        photoConfirm.date = eAnnotationOrder.getCurrent().getTime()/1000;
        photoConfirm.fldiddistribuidor = baseApplication.getSession().getDistributor();
        photoConfirm.fldTransaction = eAnnotationOrder.getOrderId();
        photoConfirm.photo = eAnnotationOrder.getBody();
        return photoConfirm;
    }

    private void OnSynAnnotationRemittanceImage(HashMap<String, Object> item) {

    }

    /**
     * Batch geo-confirmation upload with the same chain contract. Its payload comes from
     * createGeoConfirm, whose coordinates stay unassigned when the body fails to parse.
     */
    private void OnSynAnnotationOrderGPS(HashMap<String, Object> item) {
        updateTitleProgressBar("Subiendo Geo-Confirmación");
        EAnnotationOrder eAnnotationOrder = persistenceController.getAnnotationOrderRepository().byPrimaryKey(item.get("entity_id").toString());
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        GeoConfirm geoConfirm = createGeoConfirm(eAnnotationOrder);
        controllerManager.getConnectionController().setTimeOut(200000);

        serviceController.getOrderService().addGeoConfirmOrder((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            if (success) {
                eAnnotationOrder.setSync(false);
                persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);
                if(!pending.isEmpty()){
                    sync(pending.pop());
                } else{
                    initView();
                    dismissProgressBar();
                    OnShowDialog(getString(R.string.app_name), "La sincronización ha sido un éxito.");
                }
            } else {
                initView();
                dismissProgressBar();
                OnShowDialog("Anotación " + eAnnotationOrder.getOrderId(), "No se pudo subir la Geo-Confirmación.");
            }
        }, token, geoConfirm, baseApplication.getSession());
    }

    /**
     * Unlike the photo and observation payloads, the capture time here is the moment of upload
     * (new Date() and Utils.GetTimestamp()), not the annotation's stored time. The body is
     * expected to be JSON that Gson maps onto Coordinate's Lat and Lng fields.
     */
    private GeoConfirm createGeoConfirm(EAnnotationOrder eAnnotationOrder) {

        GeoConfirm geoConfirm = new GeoConfirm();
        geoConfirm.captureDateTime = new Date();
        geoConfirm.captureTimestamp = Long.valueOf(Utils.GetTimestamp());
        geoConfirm.DistributorName = baseApplication.getSession().getName();
        geoConfirm.idDistributor = baseApplication.getSession().getDistributor();
        geoConfirm.idTransaction = eAnnotationOrder.getOrderId();
        Gson gson = new Gson();
        // A TypeToken yields the target Type; for a non-generic class such as Coordinate this is
        // the same as Coordinate.class.
        Type token = new TypeToken<Coordinate>() { }.getType();
        try {
            Coordinate cord = gson.fromJson(eAnnotationOrder.getBody(), token);
            geoConfirm.latitude = cord.Lat;
            geoConfirm.longitude = cord.Lng;
        } catch (JsonSyntaxException e) {
            Log.e(DatabaseController.class.getName(), "createGeoConfirm: " + e.toString());
        }
        return geoConfirm;
    }

    private void OnSynAnnotationRemittanceGPS(HashMap<String, Object> item) {

    }

    private void OnSynAnnotationOrderAudio(HashMap<String, Object> item) {

    }

    private void OnSynAnnotationRemittanceAudio(HashMap<String, Object> item) {

    }

    /**
     * Metodo encargado de sincronizar una remesa confirmada
     */
    private void OnSyncRemittance(HashMap<String, Object> item) {
        // The row's "id" is parsed as a Long, so a non-numeric value throws NumberFormatException
        // before any request is made.
        Long remittanceID = Long.valueOf(item.get("id").toString());
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        ConfirmRemittance confirmRemittance = new ConfirmRemittance();
        // The service order id is the remittance id prefixed with "C2C"; for example, id 42 gives
        // "C2C42".
        confirmRemittance.ServiceOrderId = "C2C" + remittanceID;
        confirmRemittance.PostedDatetime = Utils.GetTimestamp();
        // Same timeout raise as the other uploads, restored to 20000 first thing in the callback.
        controllerManager.getConnectionController().setTimeOut(200000);

        serviceController.getRemittanceService().remittanceConfirmedService((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            // The progress bar stays up while the chain continues, and every branch that ends the
            // chain dismisses it.
            if (success) {
                // Only a code of 200 continues the chain, and any other code stops it with a dialog
                // and a log line. result must contain a "code" entry that Integer.valueOf can
                // parse from its text.
                if (Integer.valueOf(result.get("code").toString()) == 200) {
                    if(!pending.isEmpty()){
                        sync(pending.pop());
                    } else{
                        initView();
                        dismissProgressBar();
                        OnShowDialog(getString(R.string.app_name), "La sincronización ha sido un éxito.");
                    }
                } else {
                    initView();
                    dismissProgressBar();
                    OnShowDialog("Remesa #:" + remittanceID, "No se puedo subir confirmación orden.");
                    Log.e(RemittanceDetailActivity.class.getName(), "confirmRemittanceService Not confirmed " + result.get("code") + ": " + remittanceID);
                }
            } else {
                // A transport-level failure also stops the chain, reloads the list and reports
                // which remittance failed.
                initView();
                dismissProgressBar();
                Log.e(RemittanceDetailActivity.class.getName(), "confirmRemittanceService: Error");
                OnShowDialog("Remesa #:" + remittanceID, "No se puedo subir confirmación orden.");
            }
        }, token, baseApplication.getSession().getId(), confirmRemittance);
    }

    /**
     * Metodo encargado de sincronizar una orden confirmada
     */
    private void OnSyncOrder(HashMap<String, Object> item) {
        // Reads the order for the current session, converts it with createConfirmOrder and sends
        // it, and the progress bar title shows which order number is being confirmed.
        Long orderId = Long.valueOf(item.get("id").toString());
        updateTitleProgressBar("Confirmando Orden #" + orderId);
        EOrder eo = persistenceController.getOrderRepository().getOrder(orderId, baseApplication.getSession());
        // The token is built from the session's token and token type. The session, like the
        // timeout setting, is reached through the Application cast to BaseApplication.
        String token = Utils.createToken(((BaseApplication) PendingActivity.this.getApplication()).getSession().getToken(), ((BaseApplication) PendingActivity.this.getApplication()).getSession().getTokenType());
        ConfirmOrder confirmOrder = createConfirmOrder(eo);
        ((BaseApplication) PendingActivity.this.getApplication()).getControllerManager().getConnectionController().setTimeOut(200000);

        serviceController.getOrderService().confirmOrderService((success, result) -> {
            ((BaseApplication) PendingActivity.this.getApplication()).getControllerManager().getConnectionController().setTimeOut(20000);
            // Logs the transaction id on every response, success or not, at error level.
            Log.e(PendingActivity.class.getName(), "confirmOrder: " + confirmOrder.IdTransaction);
            if (success) {
                // On success the chain continues with the next item. Nothing is written locally
                // here before moving on.
                if(!pending.isEmpty()){
                    sync(pending.pop());
                } else{
                    initView();
                    dismissProgressBar();
                    OnShowDialog(getString(R.string.app_name), "La sincronización ha sido un éxito.");
                }
            } else {
                initView();
                dismissProgressBar();
                OnShowDialog("Orden " + orderId, "No se puedo subir confirmación orden.");
            }
        }, token, confirmOrder, ((BaseApplication) PendingActivity.this.getApplication()).getSession());
    }

    /**
     * Metodo encargada de generar el confirmOrder para el servicio general
     *
     * @return confirmOrder
     */
    private ConfirmOrder createConfirmOrder(EOrder eOrder) {
        // Null fields are replaced so the payload never carries nulls: name, ci, latitude and
        // longitude become empty strings and incidence becomes false. Status is the order's state
        // unboxed to an int.
        ConfirmOrder confirmOrder = new ConfirmOrder();
        confirmOrder.IdDistributor = ((BaseApplication) PendingActivity.this.getApplication()).getSession().getDistributor();
        confirmOrder.IdTransaction = eOrder.getTransationID();
        confirmOrder.Status = eOrder.getState().intValue();

        // DeliveryClientDate is in seconds. It takes the stored client confirmation date, or now
        // when that is null, and passes it through localToGMT first, which shifts it by the
        // device's UTC offset.
        confirmOrder.DeliveryClientDate = (eOrder.getConfirmedShippingClient() == null) ? localToGMT().getTime()/1000 : localToGMT(eOrder.getConfirmedShippingClient()).getTime()/1000;
        confirmOrder.name = (eOrder.getName() == null) ? "" : eOrder.getName();
        confirmOrder.ci = (eOrder.getCi() == null) ? "" : eOrder.getCi();
        confirmOrder.latitude = (eOrder.getLat() == null) ? "" : eOrder.getLat();
        confirmOrder.longitude = (eOrder.getLng() == null) ? "" : eOrder.getLng();
        confirmOrder.incidence = (eOrder.getIncidence() == null) ? false : eOrder.getIncidence().booleanValue();
        return confirmOrder;
    }

    /**
     * Metodo encargado de transformar la fecha local en GMT
     */
    public static Date localToGMT(Date fecha) {
        // Formats the date as UTC wall-clock text and parses that text back in the device's
        // default zone, so the returned instant is shifted by the zone offset. On a device at
        // UTC-5, for example, 10:00 local becomes the text 15:00, which parses as 15:00 local,
        // five hours later. Seconds survive the round trip, and milliseconds are dropped.
        Date gmt = fecha;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String gmtTime = sdf.format(gmt);
        try {
            // A fresh formatter without setTimeZone parses in the default zone. Reusing the UTC
            // formatter would give back the original instant.
            sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            gmt = sdf.parse(gmtTime);
            return gmt;
        } catch (ParseException ex) {
            return new Date();
        }
    }

    /**
     * Metodo encargado de transformar la fecha local en GMT
     */
    public static Date localToGMT() {
        // Same UTC-text round trip as localToGMT(Date), applied to the current time.
        Date gmt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String gmtTime = sdf.format(gmt);
        try {
            sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            gmt = sdf.parse(gmtTime);
            return gmt;
        } catch (ParseException ex) {
            return new Date();
        }
    }

    /**
     * Metodo encargado de sincronizar un solo item
     */
    private void OnSyncAnnotationSingle(HashMap<String, Object> item) {
        // Mirrors OnSyncAnnotation but routes to the *Single handlers, which upload one item and
        // never pop the queue.
        if (item.get("action").equals("annotation_audio")) {
            if (item.get("entity").equals("annotation_remittance")) {
                OnSynAnnotationRemittanceAudioSingle(item);
            } else {
                OnSynAnnotationOrderAudioSingle(item);
            }
        } else if (item.get("action").equals("annotation_gps")) {
            if (item.get("entity").equals("annotation_remittance")) {
                OnSynAnnotationRemittanceGPSSingle(item);
            } else {
                OnSynAnnotationOrderGPSSingle(item);
            }
        } else if (item.get("action").equals("annotation_image")) {
            if (item.get("entity").equals("annotation_remittance")) {
                OnSynAnnotationRemittanceImageSingle(item);
            } else {
                OnSynAnnotationOrderImageSingle(item);
            }
        } else if (item.get("action").equals("annotation_observation")) {
            if (item.get("entity").equals("annotation_remittance")) {
                OnSynAnnotationRemittanceObservationSingle(item);
            } else {
                OnSynAnnotationOrderObservationSingle(item);
            }
        }
    }


    private void OnSynAnnotationOrderObservationSingle(HashMap<String, Object> item) {
        // Single uploads open their own progress bar with a resource string, because no batch has
        // shown one.
        showProgressBar(R.string.observation_confirm_order);
        EAnnotationOrder eAnnotationOrder = persistenceController.getAnnotationOrderRepository().byPrimaryKey(item.get("entity_id").toString());
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        controllerManager.getConnectionController().setTimeOut(200000);
        Observation observation = createObservationOrder(eAnnotationOrder);
        serviceController.getOrderService().addObservationOrder((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            if (success) {
                // Success and failure both end with a reload and a dialog. The queue is never
                // popped, so the remaining items stay for a later tap or batch.
                eAnnotationOrder.setSync(false);
                persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);
                initView();
                dismissProgressBar();
                OnShowDialog("Anotación " + eAnnotationOrder.getOrderId(), "La anotación fue sincronizada.");
            } else {
                initView();
                dismissProgressBar();
                OnShowDialog("Anotación " + eAnnotationOrder.getOrderId(), "No se pudo subir la observación.");
            }
        }, token, observation, baseApplication.getSession());
    }


    private void OnSynAnnotationRemittanceObservationSingle(HashMap<String, Object> item) {

    }

    /**
     * Single photo upload. It clears the sync flag on success and reloads in both outcomes.
     */
    private void OnSynAnnotationOrderImageSingle(HashMap<String, Object> item) {
        showProgressBar(R.string.photo_confirm_order);
        EAnnotationOrder eAnnotationOrder = persistenceController.getAnnotationOrderRepository().byPrimaryKey(item.get("entity_id").toString());
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        PhotoConfirm photoConfirm = createPhotoConfirm(eAnnotationOrder);
        controllerManager.getConnectionController().setTimeOut(200000);

        serviceController.getOrderService().addPhotoConfirmOrder((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            if (success) {
                eAnnotationOrder.setSync(false);
                persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);
                initView();
                dismissProgressBar();
                OnShowDialog("Anotación " + eAnnotationOrder.getOrderId(), "La anotación fue sincronizada.");
            } else {
                initView();
                dismissProgressBar();
                OnShowDialog("Anotación " + eAnnotationOrder.getOrderId(), "No se pudo subir la Foto-Confirmación");
            }
        }, token, photoConfirm, baseApplication.getSession());
    }

    private void OnSynAnnotationRemittanceImageSingle(HashMap<String, Object> item) {

    }

    /**
     * Single geo-confirmation upload, using the same createGeoConfirm payload as the batch
     * variant.
     */
    private void OnSynAnnotationOrderGPSSingle(HashMap<String, Object> item) {
        showProgressBar(R.string.geo_confirm_order);
        EAnnotationOrder eAnnotationOrder = persistenceController.getAnnotationOrderRepository().byPrimaryKey(item.get("entity_id").toString());
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        GeoConfirm geoConfirm = createGeoConfirm(eAnnotationOrder);
        controllerManager.getConnectionController().setTimeOut(200000);

        serviceController.getOrderService().addGeoConfirmOrder((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            if (success) {
                eAnnotationOrder.setSync(false);
                persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);
                initView();
                dismissProgressBar();
                OnShowDialog("Anotación " + eAnnotationOrder.getOrderId(), "La anotación fue sincronizada.");
            } else {
                initView();
                dismissProgressBar();
                OnShowDialog("Anotación " + eAnnotationOrder.getOrderId(), "No se pudo subir la Geo-Confirmación.");
            }
        }, token, geoConfirm, baseApplication.getSession());
    }


    private void OnSynAnnotationRemittanceGPSSingle(HashMap<String, Object> item) {

    }

    private void OnSynAnnotationOrderAudioSingle(HashMap<String, Object> item) {

    }

    private void OnSynAnnotationRemittanceAudioSingle(HashMap<String, Object> item) {

    }

    /**
     * Metodo encargado de sincronizar una orden confirmada en Remesas
     */
    private void OnSyncRemittanceSingle(HashMap<String, Object> item) {
        // Same request as OnSyncRemittance, but with its own progress bar, and a code of 200 ends
        // in a success dialog instead of continuing a chain.
        showProgressBar(R.string.confirmed_remittance_orders);
        Long remittanceID = Long.valueOf(item.get("id").toString());
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        ConfirmRemittance confirmRemittance = new ConfirmRemittance();
        // Same "C2C" plus id service order id as the batch variant.
        confirmRemittance.ServiceOrderId = "C2C" + remittanceID;
        confirmRemittance.PostedDatetime = Utils.GetTimestamp();

        controllerManager.getConnectionController().setTimeOut(200000);

        serviceController.getRemittanceService().remittanceConfirmedService((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            dismissProgressBar();
            if (success) {
                // Codes other than 200 and 303 fall through both branches.
                if (Integer.valueOf(result.get("code").toString()) == 200) {
                    initView();
                    dismissProgressBar();
                    OnShowDialog("Remesa #" + remittanceID, "Fue sincronizada.");
                } else if (Integer.valueOf(result.get("code").toString()) == 303) {
                    initView();
                    dismissProgressBar();
                    OnShowDialog("Remesa #:" + remittanceID, "No se pudo confirmar. Intente de nuevo o más tarde.");
                    Log.e(RemittanceDetailActivity.class.getName(), "confirmRemittanceService Not confirmed 303: " + remittanceID);
                }
            } else {
                initView();
                dismissProgressBar();
                Log.e(RemittanceDetailActivity.class.getName(), "confirmRemittanceService: Error");
                OnShowDialog("Remesa #:" + remittanceID, "No se pudo confirmar. Intente de nuevo o más tarde.");
            }
        }, token, baseApplication.getSession().getId(), confirmRemittance);
    }

    /**
     * Metodo encargado de sincronizar una orden confirmada
     */
    private void OnSyncOrderSingle(HashMap<String, Object> item) {
        // Shows a progress bar, then retitles it with the order number before building and sending
        // the confirmation.
        showProgressBar(R.string.confirmed_order);
        Long orderId = Long.valueOf(item.get("id").toString());
        updateTitleProgressBar("Confirmando Orden #" + orderId);
        EOrder eo = persistenceController.getOrderRepository().getOrder(orderId, baseApplication.getSession());
        String token = Utils.createToken(((BaseApplication) PendingActivity.this.getApplication()).getSession().getToken(), ((BaseApplication) PendingActivity.this.getApplication()).getSession().getTokenType());
        ConfirmOrder confirmOrder = createConfirmOrder(eo);
        ((BaseApplication) PendingActivity.this.getApplication()).getControllerManager().getConnectionController().setTimeOut(200000);

        serviceController.getOrderService().confirmOrderService((success, result) -> {
            ((BaseApplication) PendingActivity.this.getApplication()).getControllerManager().getConnectionController().setTimeOut(20000);
            // Logs the transaction id on every response, as the batch variant does.
            Log.e(PendingActivity.class.getName(), "confirmOrder: " + confirmOrder.IdTransaction);
            if (success) {
                initView();
                dismissProgressBar();
                OnShowDialog("Orden #" + orderId, "La orden fue sincronizada.");
            } else {
                initView();
                dismissProgressBar();
                OnShowDialog("Orden #" + orderId, "No se puedo subir la confirmación de la orden.");
            }
        }, token, confirmOrder, ((BaseApplication) PendingActivity.this.getApplication()).getSession());
    }

    /**
     * Plain informational dialog with the app logo and a single OK button. Any exception thrown
     * while dismissing it is swallowed.
     */
    private void OnShowDialog(String title, String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(body)
                .setTitle(title)
                .setIcon(R.drawable.ic_app_logo);
        builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
            try {
                dialogInterface.dismiss();
            } catch (Exception e) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A long press asks for confirmation before discarding a pending item. Only OK calls
     * OnRemovePending; Cancel just closes the dialog.
     */
    private IOnLongClick longClickListener = object -> {
        HashMap<String, Object> item = (HashMap<String, Object>) object;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setMessage("Deseas remover este elemento pendiente?")
                .setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_app_logo);
        builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
            try {
                dialogInterface.dismiss();
            } catch (Exception e) {
            }
            // The dialog is closed first, and then the item is removed and the list reloaded.
            OnRemovePending(item);
        });
        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
            try {
                dialogInterface.dismiss();
            } catch (Exception e) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    };

    /**
     * Discarding uploads nothing. Annotation rows of every action are deleted by entity_id from the
     * remittance or order annotation repository that the entity names. Confirmed orders and
     * remittances are kept but reverted to their assigned state.
     */
    private void OnRemovePending(HashMap<String, Object> item) {
        if (item.get("entity").equals("annotation_remittance")) {
            persistenceController.getAnnotationRemittanceRepository().delete(item.get("entity_id").toString());
        } else if (item.get("action").equals("annotation_audio")) {
            persistenceController.getAnnotationOrderRepository().delete(item.get("entity_id").toString());
        } else if (item.get("action").equals("annotation_gps")) {
            persistenceController.getAnnotationOrderRepository().delete(item.get("entity_id").toString());
        } else if (item.get("action").equals("annotation_image")) {
            persistenceController.getAnnotationOrderRepository().delete(item.get("entity_id").toString());
        } else if (item.get("action").equals("annotation_observation")) {
            persistenceController.getAnnotationOrderRepository().delete(item.get("entity_id").toString());
        } else if (item.get("action").equals("confirmed_order")) {
            // The order returns to ASSIGNED_ORDER with incidence and its sync flag cleared, then
            // is saved.
            EOrder eOrder = persistenceController.getOrderRepository().getOrder(Long.valueOf(item.get("id").toString()), baseApplication.getSession());
            eOrder.setState(Utils.ASSIGNED_ORDER);
            eOrder.setIncidence(false);
            eOrder.setSync(false);
            persistenceController.getOrderRepository().update(eOrder);
        } else if (item.get("action").equals("confirmed_remittance")) {
            // The remittance returns to ASSIGNED_REMITTANCE with its sync flag cleared and its
            // delivery date set to now, then is saved.
            ERemittance er = persistenceController.getRemittanceRepository().getRemittance(Long.valueOf(item.get("id").toString()));
            er.setStatus(Utils.ASSIGNED_REMITTANCE);
            er.setSync(false);
            er.setDelivery(new Date());
            persistenceController.getRemittanceRepository().update(er);
        }
        // Reloads so the list and queue reflect storage again. An action matching none of the
        // branches changes nothing but still reloads.
        initView();
    }
}
