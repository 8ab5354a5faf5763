/*
 * Connects the distributor app to its remote order services and keeps the local order table in
 * step with what the server returns. Each public method checks Wi-Fi, then mobile data, then asks
 * the connectivity controller whether the internet is reachable. Only when that check succeeds
 * does it call a private builder, which assembles the URL from string resources, adds auth headers
 * through Utils, serialises a JSON or multipart body, and passes success and error lambdas to the
 * connectivity controller. The response handlers parse with Gson, and some of them create, update
 * or delete rows in the order repository. Results go back through
 * IApplicationCallback.getSyncResult as a map keyed by "code" plus "message", "body", "count" or
 * "result". One result map is created per public call and shared by its availability listener, its
 * builder and processRequestError.
 */
package com.zalmerel.distributor.logic.controller;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.impl.IApplicationCallback;
import com.zalmerel.distributor.logic.impl.IConnectivityController;
import com.zalmerel.distributor.logic.impl.IInternetAvailable;
import com.zalmerel.distributor.logic.impl.IOrderService;
import com.zalmerel.distributor.persistence.domain.Addresses;
import com.zalmerel.distributor.persistence.domain.AppValidation;
import com.zalmerel.distributor.persistence.domain.ConfirmOrder;
import com.zalmerel.distributor.persistence.domain.ConfirmOrderResponse;
import com.zalmerel.distributor.persistence.domain.DOrderIds;
import com.zalmerel.distributor.persistence.domain.DResultSummary;
import com.zalmerel.distributor.persistence.domain.DateRange;
import com.zalmerel.distributor.persistence.domain.GeoConfirm;
import com.zalmerel.distributor.persistence.domain.Observation;
import com.zalmerel.distributor.persistence.domain.Order;
import com.zalmerel.distributor.persistence.domain.PhotoConfirm;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.security.log.Logger;
import com.zalmerel.distributor.view.common.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the three collaborators given to the constructor. Every call therefore
 * builds its own result map, headers and Gson instance, and nothing carries over from one request
 * to the next.
 */
public class OrderServiceController implements IOrderService {
    /**
     * Reports which network is up, checks reachability through an IInternetAvailable listener, and
     * runs the JSON and multipart requests whose lambdas lead back into the handlers of this
     * class.
     */
    private IConnectivityController connectivityController;
    /**
     * Gives access to the session and order repositories. Only the assigned-order sync, date-range
     * retrieval, confirmation and by-array handlers read or write through it.
     */
    private IPersistenceController persistenceController;
    /**
     * Supplies the URL and message string resources and is passed to header building, logging and
     * every connectivity call, so it must stay valid for as long as requests can still complete.
     */
    private Context context;

    public OrderServiceController(IConnectivityController connectivityController, IPersistenceController persistenceController, Context context) {
        this.connectivityController = connectivityController;
        this.persistenceController = persistenceController;
        this.context = context;
    }

    @Override
    public void orderService(IApplicationCallback callback, String token, Long distributorId, Long distributionDate, IDistributor session) {
        // This map is captured by both anonymous listeners and passed down to the builder, so
        // processRequestError writes into the same object. The success path of this flow builds a
        // fresh map in processOrder instead.
        final HashMap<String, Object> result = new HashMap<>();

        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    orderRequest(connectivityController, result, callback, token, distributorId, distributionDate, session);
                }

                @Override
                public void onNotAvailable() {

                    // Here 404 marks a missing connection found on the device, not a status
                    // returned by the server. Only the message resource tells Wi-Fi failures apart
                    // from mobile-data failures.
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else if (connectivityController.isMobileDataAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    orderRequest(connectivityController, result, callback, token, distributorId, distributionDate, session);
                }

                @Override
                public void onNotAvailable() {

                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            // Reached when neither Wi-Fi nor mobile data is reported. No reachability check and no
            // request take place, and the callback runs synchronously inside this call.
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Builds a GET to the assigned-orders endpoint. An empty JSONObject is given as the body
     * because the JSON request helper takes one even for GET. The success lambda ignores the
     * shared result map and hands only the raw text to processOrder.
     */
    private void orderRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, Long distributorId, Long distributionDate, IDistributor session) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        String URL_SERVER = context.getString(R.string.URL_SERVER);
        String URL_GET_ORDER = context.getString(R.string.URL_GET_ORDER);
        String url = URL_SERVER + URL_GET_ORDER;
        // The placeholders are replaced by plain text. For example, with distributorId 12 and
        // distributionDate 345, a template ending in "{iddistributor}/{distributionDate}" becomes
        // ".../12/345". String.valueOf turns a null Long into "null" without throwing, and a
        // placeholder missing from the template leaves the URL unchanged.
        String dispatches = url.replace("{iddistributor}", String.valueOf(distributorId)).replace("{distributionDate}", String.valueOf(distributionDate));

        connectivityController.makeRequestJsonBody(
                Request.Method.GET,
                dispatches,
                response -> {
                    processOrder(callback, response, session);
                },
                error -> {
                    processRequestError(error, result, callback);
                },
                context,
                new JSONObject(),
                null,
                headers);
    }

    @Override
    public void processOrder(IApplicationCallback callback, String response, IDistributor session) {
        try {
            Gson gson = new Gson();
            // An anonymous TypeToken subclass keeps the generic element type, so Gson builds Order
            // objects instead of maps.
            Type type = new TypeToken<ArrayList<Order>>() {
            }.getType();
            ArrayList<Order> ordersList = gson.fromJson(response, type);

            Integer count = 0;

            // The argument serves only for its id. The copy read from the repository is the one
            // passed to insertOrUpdateOrder, so the distributor id written on each order comes
            // from the stored record.
            IDistributor d = persistenceController.getSessionRepository().byPrimaryKey(session.getId());
            if (d != null) {

                for (Order e : ordersList) {
                    insertOrUpdateOrder(e, d);
                    count++;
                }
            }


            // For example, three stored orders give "Se le han asignado 3 órdenes." and count 3,
            // while an empty array gives the no-orders text. count is also put in the map so the
            // caller can read the number without parsing the message.
            String msg = count > 0 ? "Se le han asignado " + count + " órdenes." : "No tiene órdenes asignadas.";

            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 200);
            result.put("message", msg);
            result.put("count", count);

            callback.getSyncResult(true, result);

        } catch (JsonSyntaxException e) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Copies one server Order onto a new EOrder, then creates it or updates the row matched by
     * transaction id and session. From an existing row only the primary key is carried over, plus
     * lat and lng when the server sends no coordinates. Processing the same transaction twice
     * therefore updates one row instead of adding a second.
     */
    void insertOrUpdateOrder(Order e, IDistributor session) {
        EOrder eOrder = new EOrder();
        eOrder.setTransationID(e.transationId);
        eOrder.setDistributorId(session.getId());
        eOrder.setValeHtml(e.htmlDeliveryVoucher);
        // The voucher object is kept as a Gson JSON string. Gson writes a null value as the text
        // "null", and partialOrders below is stored the same way.
        eOrder.setValeJson(new Gson().toJson(e.jsonDeliveryVoucher));
        eOrder.setAddress(e.address);
        eOrder.setProvinceName(e.province);
        eOrder.setMunicipalityName(e.municipality);
        eOrder.setAction(e.lastAction);
        // The dispatch and delivery dates are parsed with the pattern yyyy-MM-dd'T'HH:mm:ss, for
        // example "2000-01-02T03:04:05". The client delivery date is parsed only when present and
        // is otherwise stored as null.
        eOrder.setDispatch(Utils.ConvertStringToDate(e.dispatchDate, "yyyy-MM-dd'T'HH:mm:ss"));
        eOrder.setShipping(Utils.ConvertStringToDate(e.deliveryDate, "yyyy-MM-dd'T'HH:mm:ss"));
        eOrder.setShippingClient(e.clientDeliveryDate != null ? Utils.ConvertStringToDate(e.clientDeliveryDate, "yyyy-MM-dd'T'HH:mm:ss") : null);
        // auditDate counts seconds, so it is multiplied by 1000 before becoming a Date. For
        // example, an auditDate of 90 gives 90000 milliseconds, which is 90 seconds after the
        // epoch. A missing auditDate leaves the review date null.
        eOrder.setReview(e.auditDate != null ? new Date(Long.valueOf(e.auditDate) * 1000L) : null);
        // A null note or phone is stored as an empty string, so readers of these two columns never
        // see null from this path.
        eOrder.setNote(e.note == null ? "" : e.note);
        eOrder.setOrderReposition(e.order_reposition);
        eOrder.setObservationCount(e.observationCount);
        eOrder.setIdDispatch(e.idDispatch);
        eOrder.setPaymentType(e.paymentType);
        eOrder.setPhone(e.phone != null ? e.phone : "");
        eOrder.setCourrier(e.courrier);
        eOrder.setPartialOrders(new Gson().toJson(e.partialOrders));
        eOrder.setIdDeliveryAddresses(e.idDeliveryAddress);
        eOrder.setState(e.status);

        // The lookup runs before coordinates are chosen because the stored record supplies the
        // fallback lat and lng. The same result later decides between create and update.
        EOrder recordOrder = persistenceController.getOrderRepository().getOrder(e.transationId, session);

        // When the server flags coordinates, they replace whatever is stored locally. Otherwise an
        // existing row keeps its own coordinates, and a new row keeps whatever a fresh EOrder
        // holds.
        if (e.orderWithCoordinates) {
            eOrder.setLat(e.lat.toString());
            eOrder.setLng(e.lng.toString());
        } else {
            if (recordOrder != null) {
                eOrder.setLat(recordOrder.getLat());
                eOrder.setLng(recordOrder.getLng());
            }
        }

        if (recordOrder == null) {
            persistenceController.getOrderRepository().create(eOrder);
        } else {
            // Setting the existing primary key makes update target that row rather than a new one
            // for the same transaction.
            eOrder.setId(recordOrder.getId());

            persistenceController.getOrderRepository().update(eOrder);
        }
    }

    @Override
    public void confirmOrderService(IApplicationCallback callback, String token, ConfirmOrder confirmOrder, IDistributor session) {
        final HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    confirmOrderRequest(connectivityController, result, callback, token, session, confirmOrder);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else if (connectivityController.isMobileDataAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    confirmOrderRequest(connectivityController, result, callback, token, session, confirmOrder);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Serialises the ConfirmOrder with Gson, re-parses it into a JSONObject, and posts it. If that
     * conversion throws, the stack trace is printed and an empty object is posted instead. The
     * transaction id is passed to the handler so it can find the local order.
     */
    private void confirmOrderRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, IDistributor session, ConfirmOrder confirmOrder) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        String URL_SERVER = context.getString(R.string.URL_SERVER);
        String URL_CONFIRM_ORDER = context.getString(R.string.URL_CONFIRM_ORDER);
        String confirmOrderUrl = URL_SERVER + URL_CONFIRM_ORDER;

        Gson gson = new Gson();
        JSONObject body = null;

        try {
            body = new JSONObject(gson.toJson(confirmOrder));
            // The full request body is logged at error level under the DatabaseController class
            // name, the same tag the other builders here use.
            Log.e(DatabaseController.class.getName(), "confirmOrderRequest: " + body.toString());
        } catch (JSONException rex) {
            rex.printStackTrace();
        }

        connectivityController.makeRequestJsonBody(
                Request.Method.POST,
                confirmOrderUrl,
                response -> {
                    processConfirmOrder(callback, response, session, result, confirmOrder.IdTransaction);
                },
                error -> {
                    processRequestError(error, result, callback);
                },
                context,
                body != null ? body : new JSONObject(),
                null,
                headers);
    }

    /**
     * Parses the reply as a list of ConfirmOrderResponse and reads only the first element. A
     * non-empty list yields code 200, and the local order, if found, gets a new state. An empty
     * list yields code 303 with the not-confirmed message. Both outcomes report true, so the code,
     * not the flag, carries the result. Only a parse error reports false, with code 500.
     */
    private void processConfirmOrder(IApplicationCallback callback, String response, IDistributor session, HashMap<String, Object> result, Long IdTransaction) {
        final String tag = "processConfirmOrder";

        try {

            Logger.e(context, "ApplicationController - " + tag + " ", response);
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ConfirmOrderResponse>>() {
            }.getType();

            ArrayList<ConfirmOrderResponse> r = gson.fromJson(response, type);

            if (!r.isEmpty()) {
                String msg;
                int code = 200;
                ConfirmOrderResponse cor = r.get(0);

                // This default applies when Status is neither 1 nor 2. The state then stays
                // ASSIGNED_ORDER and the message says the confirmation is pending sync.
                msg = "La orden ha sido confirmada offline, quedando pendiente ha sincronizar.";

                Long state = Utils.ASSIGNED_ORDER;

                // getOrder may find nothing for this transaction and distributor. The local
                // update below is then skipped.
                EOrder order = persistenceController.getOrderRepository().getOrder(IdTransaction, session);

                // Status is compared with equals against the literals 1 and 2. For example, Status
                // 1 selects CONFIRM_ORDER with the confirmed text, and Status 2 selects
                // CANCEL_ORDER with the cancelled text.
                if (cor.Status.equals(1)) {
                    state = Utils.CONFIRM_ORDER;
                    msg = "La orden ha sido confirmada.";

                } else if (cor.Status.equals(2)) {
                    state = Utils.CANCEL_ORDER;
                    msg = "La orden ha sido cancelada.";
                }

                if (order != null) {
                    // These writes happen in all three state cases. A fallback reply therefore
                    // also stamps the current time as shipping, clears sync and writes
                    // ASSIGNED_ORDER back to the row.
                    order.setShipping(new Date());
                    order.setSync(false);
                    order.setState(state);
                    persistenceController.getOrderRepository().update(order);
                }

                result.put("code", code);
                result.put("message", msg);

            } else {
                Logger.e(this.context, "ApplicationController - " + tag, "Confirmar Order: Distribuidor: " + session.getId() + " Orden no confirmada. Body: " + response);

                // 303 is a status used inside the app to mean the server returned no confirmation
                // entry. It is reported with the success flag true, like the 200 case.
                result.put("code", 303);
                result.put("message", "La orden no fue confirmada.");
            }

            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Logger.e(this.context, "ApplicationController - " + tag, "Error: " + e.toString());
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    @Override
    public void addObservationOrder(final IApplicationCallback callback, String token, Observation observation, IDistributor session) {
        final HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    addObservationOderRequest(connectivityController, result, callback, token, session, observation);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else if (connectivityController.isMobileDataAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    addObservationOderRequest(connectivityController, result, callback, token, session, observation);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Serialises the Observation into the JSON body, falling back to an empty object if conversion
     * throws, and posts it to URL_ADD_OBSERVATION_ORDER. Success goes to
     * processAddObservationOrder with the original observation, which is used only for logging.
     */
    private void addObservationOderRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, IDistributor session, Observation observation) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        String URL_SERVER = context.getString(R.string.URL_SERVER);
        String URL_ADD_OBSERVATION_ORDER = context.getString(R.string.URL_ADD_OBSERVATION_ORDER);
        String url = URL_SERVER + URL_ADD_OBSERVATION_ORDER;

        Gson gson = new Gson();
        JSONObject body = null;

        try {
            body = new JSONObject(gson.toJson(observation));
            Log.e(DatabaseController.class.getName(), "observationOderRequest: " + body.toString());
        } catch (JSONException rex) {
            rex.printStackTrace();
        }

        connectivityController.makeRequestJsonBody(
                Request.Method.POST,
                url,
                response -> processAddObservationOrder(callback, response, result, session, observation),
                error -> processRequestError(error, result, callback),
                context,
                body != null ? body : new JSONObject(),
                null,
                headers);
    }

    /**
     * Logs the raw reply and the sent parameters, then reads the reply as a list of Observation.
     * Success requires a first element whose respuesta is "ok". For example, [{"respuesta":"ok"}]
     * gives 200, while [] or any other respuesta gives 500 with flag true. Only a parse failure
     * gives 500 with flag false.
     */
    private void processAddObservationOrder(IApplicationCallback callback, String response, HashMap<String, Object> result, IDistributor session, Observation observation) {
        final String tag = "processAddObservationOrder";

        Logger.e(this.context, "ApplicationController - " + tag + " ", response);

        Logger.e(this.context, "ApplicationController - " + tag, "Agregando observacion a la Orden de entrega. Distribuidor: " + session.getDistributor() + " Body:" + response + " Parameters: " + new Gson().toJson(observation));

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Observation>>() {
        }.getType();
        try {
            List<Observation> observ = gson.fromJson(response, type);
            // isEmpty is checked first, so get(0) is never reached on an empty list.
            if (!observ.isEmpty() && observ.get(0).respuesta.equals("ok")) {
                result.put("code", 200);
                result.put("message", "La observación ha sido guardada.");
                callback.getSyncResult(true, result);
            } else {
                result.put("code", 500);
                result.put("message", "La observación no pudo ser guardada.");
                callback.getSyncResult(true, result);
            }
        } catch (JsonSyntaxException e) {
            Logger.e(this.context, "ApplicationController - " + tag + " ", e.toString());
            result.put("code", 500);
            result.put("message", "La observación no pudo ser guardada.");
            callback.getSyncResult(false, result);
        }
    }

    @Override
    public void addGeoConfirmOrder(IApplicationCallback callback, String token, GeoConfirm geoConfirm, IDistributor session) {
        final HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    addGeoConfirmOderRequest(connectivityController, result, callback, token, session, geoConfirm);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else if (connectivityController.isMobileDataAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    addGeoConfirmOderRequest(connectivityController, result, callback, token, session, geoConfirm);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Posts the Gson-serialised GeoConfirm as JSON to URL_ADD_GEOCONFIRM_ORDER, using an empty
     * object if conversion throws.
     */
    private void addGeoConfirmOderRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, IDistributor session, GeoConfirm geoConfirm) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        String URL_SERVER = context.getString(R.string.URL_SERVER);
        String URL_ADD_GEOCONFIRM_ORDER = context.getString(R.string.URL_ADD_GEOCONFIRM_ORDER);
        String url = URL_SERVER + URL_ADD_GEOCONFIRM_ORDER;

        Gson gson = new Gson();
        JSONObject body = null;

        try {
            body = new JSONObject(gson.toJson(geoConfirm));
            Log.e(DatabaseController.class.getName(), "addGeoConfirmOderRequest: " + body.toString());
        } catch (JSONException rex) {
            rex.printStackTrace();
        }

        connectivityController.makeRequestJsonBody(
                Request.Method.POST,
                url,
                response -> processAddGeoConfirmOrder(callback, response, result, session, geoConfirm),
                error -> processRequestError(error, result, callback),
                context,
                body != null ? body : new JSONObject(),
                null,
                headers);
    }

    /**
     * The reply body is only logged, never parsed. Any response the connectivity controller
     * delivers as a success is reported as code 200 with the coordinates-saved message.
     */
    private void processAddGeoConfirmOrder(IApplicationCallback callback, String response, HashMap<String, Object> result, IDistributor session, GeoConfirm geoConfirm) {
        final String tag = "processAddGeoConfirmOrder";

        Logger.e(context, "ApplicationController - " + tag + " ", response);

        Logger.e(context, "ApplicationController - " + tag, "Agregando GeoConfirmacion a la Orden de entrega. Distribuidor: " + session.getDistributor() + " Body:" + response + " Parameters: " + new Gson().toJson(geoConfirm));

        result.put("code", 200);
        result.put("message", "Las coordenadas fueron guardadas.");
        callback.getSyncResult(true, result);
    }

    @Override
    public void addPhotoConfirmOrder(IApplicationCallback callback, String token, PhotoConfirm photoConfirm, IDistributor session) {
        final HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    addPhotoConfirmOderRequest(connectivityController, result, callback, token, session, photoConfirm);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else if (connectivityController.isMobileDataAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    addPhotoConfirmOderRequest(connectivityController, result, callback, token, session, photoConfirm);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Sends four text fields through makeMultiPartRequest. The date, distributor and transaction
     * values go through String.valueOf, so a null field is sent as "null". The photo is sent in
     * the "file" field as the string PhotoConfirm holds.
     */
    private void addPhotoConfirmOderRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, IDistributor session, PhotoConfirm photoConfirm) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        String URL_SERVER = context.getString(R.string.URL_SERVER);
        String URL_PHOTO_CONFIRMATION = context.getString(R.string.URL_PHOTO_CONFIRMATION);
        String url = URL_SERVER + URL_PHOTO_CONFIRMATION;

        HashMap<String, String> params = new HashMap<>();
        params.put("fldate", String.valueOf(photoConfirm.date));
        params.put("distributorId", String.valueOf(photoConfirm.fldiddistribuidor));
        params.put("transactionId", String.valueOf(photoConfirm.fldTransaction));
        params.put("file", photoConfirm.photo);

        connectivityController.makeMultiPartRequest(
                Request.Method.POST,
                url,
                response -> processAddPhotoConfirmOrder(callback, response, result, session, photoConfirm),
                error -> processRequestError(error, result, callback),
                context,
                params,
                null,
                headers);
    }

    /**
     * Like the geo-confirmation handler, it logs the reply and parameters and reports 200 with a
     * fixed message, whatever the body contains.
     */
    private void processAddPhotoConfirmOrder(IApplicationCallback callback, String response, HashMap<String, Object> result, IDistributor session, PhotoConfirm photoConfirm) {
        final String tag = "processAddPhotoConfirmOrder";

        Logger.e(context, "ApplicationController - " + tag + " ", response);

        Logger.e(context, "ApplicationController - " + tag, "Agregando foto confirmacion a la Orden de entrega. Distribuidor: " + session.getDistributor() + " Body:" + response + " Parameters: " + new Gson().toJson(photoConfirm));

        result.put("code", 200);
        result.put("message", "La fotografía fue guardada.");
        callback.getSyncResult(true, result);
    }

    @Override
    public void retrieveOrderService(IApplicationCallback callback, String token, DateRange dateRange, IDistributor session) {
        final HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    retrieveOrderRequest(connectivityController, result, callback, token, dateRange, session);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else if (connectivityController.isMobileDataAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    retrieveOrderRequest(connectivityController, result, callback, token, dateRange, session);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Posts the Gson form of DateRange to URL_RETRIEVE_ORDER, using an empty object if conversion
     * throws, and routes the reply to processRetrieveOrder together with the shared result map.
     */
    private void retrieveOrderRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, DateRange dateRange, IDistributor session) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        String URL_SERVER = context.getString(R.string.URL_SERVER);
        String URL_RETRIEVE_ORDER = context.getString(R.string.URL_RETRIEVE_ORDER);
        String url = URL_SERVER + URL_RETRIEVE_ORDER;

        Gson gson = new Gson();
        JSONObject body = null;

        try {
            body = new JSONObject(gson.toJson(dateRange));
            Log.e(DatabaseController.class.getName(), "retrieveOrderRequest: " + body.toString());
        } catch (JSONException rex) {
            rex.printStackTrace();
        }

        connectivityController.makeRequestJsonBody(
                Request.Method.POST,
                url,
                response -> processRetrieveOrder(callback, response, result, session),
                error -> processRequestError(error, result, callback),
                context,
                body != null ? body : new JSONObject(),
                null,
                headers);
    }

    /**
     * Stores each order through insertOrUpdateOrder, as the assigned sync does. Unlike
     * processOrder, it does not re-read the session from the repository before storing.
     */
    private void processRetrieveOrder(IApplicationCallback callback, String response, HashMap<String, Object> result, IDistributor session) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Order>>() {
            }.getType();
            ArrayList<Order> ordersList = gson.fromJson(response, type);

            // Unlike processOrder, the count and message go into the shared map passed down from
            // retrieveOrderService rather than a new one.
            Integer count = 0;

            for (Order e : ordersList) {
                insertOrUpdateOrder(e, session);
                count++;
            }

            // For example, two stored orders give "Se han recuperado 2 órdenes." with count 2, and
            // an empty array gives the no-orders text with count 0.
            String msg = count > 0 ? "Se han recuperado " + count + " órdenes." : "No hay órdenes recuperadas.";

            result.put("code", 200);
            result.put("message", msg);
            result.put("count", count);

            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    @Override
    public void gpxToUpload(IApplicationCallback callback, HashMap<String, String> params, String token) {
        final HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    gpxRequest(connectivityController, result, callback, params, token);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else if (connectivityController.isMobileDataAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    gpxRequest(connectivityController, result, callback, params, token);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Passes the caller's params unchanged to makeMultiPartRequest at URL_SERVER plus URL_GPX.
     */
    private void gpxRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, HashMap<String, String> params, String token) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        String URL_SERVER = context.getString(R.string.URL_SERVER);
        String URL_GPX = context.getString(R.string.URL_GPX);
        String gpxUrl = URL_SERVER + URL_GPX;

        connectivityController.makeMultiPartRequest(
                Request.Method.POST,
                gpxUrl,
                response -> processGpx(callback, result, response),
                error -> processRequestError(error, result, callback),
                context,
                params,
                null,
                headers);
    }

    /**
     * Puts the raw reply under the key "result", while the other handlers here use "body". Callers
     * of gpxToUpload must read that key.
     */
    private void processGpx(IApplicationCallback callback, HashMap<String, Object> result, String response) {
        result.put("code", 200);
        result.put("result", response);
        callback.getSyncResult(true, result);
    }

    @Override
    public void sendMyCurrentLocationService(IApplicationCallback callback, String token, Location location, Boolean active, IDistributor session) {
        final HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {

                @Override
                public void onInternetAvailable() {
                    sendMyCurrentLocationRequest(connectivityController, result, callback, token, location, active, session);
                }

                @Override
                public void onNotAvailable() {

                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    if (callback != null) {
                        callback.getSyncResult(false, result);
                    }
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {

                    @Override
                    public void onInternetAvailable() {
                        sendMyCurrentLocationRequest(connectivityController, result, callback, token, location, active, session);
                    }

                    @Override
                    public void onNotAvailable() {

                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        if (callback != null) {
                            callback.getSyncResult(false, result);
                        }
                    }
                }, context);
            } else {

                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                if (callback != null) {
                    callback.getSyncResult(false, result);
                }
            }
        }
    }

    /**
     * Builds a GraphQL-style mutation as text inside a JSON object under "query" and posts it to
     * the location server, whose base URL comes from URL_SERVER_LOCATION rather than URL_SERVER.
     */
    private void sendMyCurrentLocationRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, Location location, Boolean active, IDistributor session) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, "bearer cualquier-cosa");

        JSONObject body = null;
        try {
            body = new JSONObject();
            // The distributor value comes from session.getDistributor(), not getId(), and the
            // coordinates are written as decimal text. For example, distributor 5 at latitude 10.5
            // and longitude -3.25 gives "distributorId: 5, latitude: 10.5, longitude: -3.25". The
            // selection asks for id, distributorId, latitude, longitude and dateTime.
            body.put("query", "mutation{  locationUpdate(locationInput:{    distributorId: " + session.getDistributor() + ",    latitude: " + String.valueOf(location.getLatitude()) + ",    longitude: " + String.valueOf(location.getLongitude()) + ",  }) {    id    distributorId    latitude    longitude    dateTime  }}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(DatabaseController.class.getName(), body.toString());

        String URL_SERVER_LOCATION = context.getString(R.string.URL_SERVER_LOCATION);
        String URL_UPDATE_CURRENT_POSITION = context.getString(R.string.URL_UPDATE_CURRENT_POSITION);
        String updatePositionUrl = URL_SERVER_LOCATION + URL_UPDATE_CURRENT_POSITION;
        Log.e(DatabaseController.class.getName(), updatePositionUrl);

        connectivityController.makeRequestJsonBody(
                Request.Method.POST,
                updatePositionUrl,
                response -> processMyCurrentLocation(callback, response, result),
                error -> processRequestError(error, result, callback),
                context,
                body,
                null,
                headers);
    }

    /**
     * The reply is logged and returned unparsed under "body" with code 200.
     */
    private void processMyCurrentLocation(IApplicationCallback callback, String response, HashMap<String, Object> result) {
        final String tag = "processMyCurrentLocation";

        Log.e(OrderServiceController.class.getName(), tag + ": " + response);

        result.put("code", 200);
        result.put("body", response);

        callback.getSyncResult(true, result);
    }

    @Override
    public void snapToRoadService(IApplicationCallback callback, String locations, Boolean interpolation, String key) {
        final HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {

                @Override
                public void onInternetAvailable() {
                    snapToRoadRequest(connectivityController, result, callback, locations, interpolation, key);
                }

                @Override
                public void onNotAvailable() {

                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    if (callback != null) {
                        callback.getSyncResult(false, result);
                    }
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {

                    @Override
                    public void onInternetAvailable() {
                        snapToRoadRequest(connectivityController, result, callback, locations, interpolation, key);
                    }

                    @Override
                    public void onNotAvailable() {

                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        if (callback != null) {
                            callback.getSyncResult(false, result);
                        }
                    }
                }, context);
            } else {

                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                if (callback != null) {
                    callback.getSyncResult(false, result);
                }
            }
        }
    }

    /**
     * Builds a GET with path, interpolate and key query parameters. The request sends an empty
     * JSON body and an empty header map, so none of the app's auth headers reach this service.
     */
    private void snapToRoadRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String locations, Boolean interpolation, String key) {
        String URL_SERVER = context.getString(R.string.URL_SERVER_API_GOOGLE_ROADS);
        String URL_SNAP_TO_ROADS = context.getString(R.string.URL_ROADS_SNAP_TO_ROADS);
        String updatePositionUrl = URL_SERVER + URL_SNAP_TO_ROADS;
        // Uri.encode escapes reserved characters in locations. For example, "1,2|3,4" becomes
        // "1%2C2%7C3%2C4", and any '&' becomes %26. The only literal "&key=" is therefore the one
        // appended last, which the log line below depends on when it cuts the URL. The Boolean
        // interpolation is appended as "true" or "false".
        updatePositionUrl += "?path=" + Uri.encode(locations) + "&interpolate=" + interpolation + "&key=" + key;
        // The API key is left out of the log
        Log.e(DatabaseController.class.getName(), updatePositionUrl.substring(0, updatePositionUrl.lastIndexOf("&key=")));

        connectivityController.makeRequestJsonBody(
                Request.Method.GET,
                updatePositionUrl,
                response -> processSnapToRoad(callback, response, result),
                error -> processRequestError(error, result, callback),
                context,
                new JSONObject(),
                null,
                new HashMap<>());
    }

    /**
     * Returns the service's raw JSON text under "body" with code 200 and leaves parsing to the
     * caller.
     */
    private void processSnapToRoad(IApplicationCallback callback, String response, HashMap<String, Object> result) {
        final String tag = "processSnapToRoad";

        Log.e(DatabaseController.class.getName(), tag + ": " + response);

        result.put("code", 200);
        result.put("body", response);

        callback.getSyncResult(true, result);
    }

    @Override
    public void exportSummaryProduct(IApplicationCallback callback, String token, IDistributor session, Long idDispatch) {
        final HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    exportSummaryProductRequest(connectivityController, result, callback, token, idDispatch, session);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else if (connectivityController.isMobileDataAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    exportSummaryProductRequest(connectivityController, result, callback, token, idDispatch, session);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, result);
        }
    }

    private void exportSummaryProductRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, Long idDispatch, IDistributor session) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        String URL_SERVER = context.getString(R.string.URL_SERVER);
        String URL_EXPORT_SUMMARY_PRODUCT = context.getString(R.string.URL_EXPORT_SUMMARY_PRODUCT);
        String url = URL_SERVER + URL_EXPORT_SUMMARY_PRODUCT;
        // Example: with getDistributor() returning 40 and idDispatch 9, "{iddistributor}" becomes
        // "40" and "{iddispatch}" becomes "9". Unlike orderRequest, the distributor comes from the
        // session rather than a separate argument.
        String dispatches = url.replace("{iddistributor}", session.getDistributor().toString()).replace("{iddispatch}", idDispatch.toString());

        connectivityController.makeRequestJsonBody(
                Request.Method.GET,
                dispatches,
                response -> processExportSummaryProduct(callback, response),
                error -> processRequestError(error, result, callback),
                context,
                new JSONObject(),
                null,
                headers);
    }

    /**
     * Parses the reply into DResultSummary with a Gson configured for yyyy-MM-dd'T'HH:mm:ss dates
     * and returns the object under "body". If parsing fails, Utils.appValidation reads the same
     * text. When it yields an AppValidation, that StatusCode is reported with the app-upgrade
     * message. Otherwise the result is code 500 with the exception text.
     */
    private void processExportSummaryProduct(IApplicationCallback callback, String response) {
        final String tag = "processExportSummaryProduct";
        HashMap<String, Object> result;

        try {
            Logger.e(this.context, "ApplicationController - " + tag + " ", response);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type type = new TypeToken<DResultSummary>() {
            }.getType();

            DResultSummary r = gson.fromJson(response, type);
            result = new HashMap<>();
            result.put("code", 200);
            result.put("body", r);

            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Logger.e(this.context, "ApplicationController - " + tag, "Error: " + response);
            AppValidation appV = Utils.appValidation(response, this.context);
            result = new HashMap<>();

            if (appV != null) {
                result.put("code", appV.StatusCode);
                result.put("message", this.context.getString(R.string.app_upgrade));
            } else {
                result.put("code", 500);
                result.put("message", e.toString());
            }

            callback.getSyncResult(false, result);
        }
    }

    @Override
    public void ordersByArrayService(IApplicationCallback callback, String token, Long distributorId, DOrderIds ids, IDistributor session) {
        final HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    ordersByArrayRequest(connectivityController, result, callback, token, distributorId, ids, session);
                }

                @Override
                public void onNotAvailable() {

                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    if (callback != null) {
                        callback.getSyncResult(false, result);
                    }
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        ordersByArrayRequest(connectivityController, result, callback, token, distributorId, ids, session);
                    }

                    @Override
                    public void onNotAvailable() {

                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        if (callback != null) {
                            callback.getSyncResult(false, result);
                        }
                    }
                }, context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                if (callback != null) {
                    callback.getSyncResult(false, result);
                }
            }
        }
    }

    /**
     * Serialises DOrderIds as the JSON body. If conversion throws, jsonObject stays null and is
     * passed on as it is, without the empty-object fallback used by the confirmation builders.
     */
    private void ordersByArrayRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, Long distributorId, DOrderIds ids, IDistributor session) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        JSONObject jsonObject = null;
        try {
            Gson gson = new Gson();
            jsonObject = new JSONObject(gson.toJson(ids));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The path segment is written inline rather than read from a resource, and the
        // distributorId argument is appended directly. For example, 40 gives
        // "api/distributor/ordersByArray/40" after URL_SERVER.
        String url = context.getString(R.string.URL_SERVER) + "api/distributor/ordersByArray/" + distributorId;

        connectivityController.makeRequestJsonBody(
                Request.Method.POST,
                url,
                response -> processOrdersByArray(callback, response, session),
                error -> processRequestError(error, result, callback),
                context,
                jsonObject,
                null,
                headers);
    }

    /**
     * Reconciles each returned order with its local row, found by transaction id and session.
     * Returned orders with no local row are skipped, and local rows missing from the reply are
     * left alone. The server status is copied before the ownership checks, so it is saved only on
     * the update branches. The reply always ends with code 200 and an empty message, with no
     * counts.
     */
    private void processOrdersByArray(IApplicationCallback callback, String response, IDistributor session) {
        final String tag = "processOrdersByArray";

        try {


            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Order>>() {
            }.getType();
            ArrayList<Order> ordersList = gson.fromJson(response, type);

            HashMap<String, Object> result;

            for (Order e : ordersList) {
                EOrder eOrder = persistenceController.getOrderRepository().getOrder(e.transationId, session);

                if (eOrder != null) {
                    eOrder.setState(e.status);

                    // If the stored distributor id equals the one the server reports, it is
                    // replaced by the session id and the row is kept.
                    if (eOrder.getDistributorId().equals(e.distributorId)) {
                        eOrder.setDistributorId(session.getId());
                        persistenceController.getOrderRepository().update(eOrder);
                    } else {
                        // If the row belongs to the session id, it is kept only when the server's
                        // distributor equals session.getDistributor(). For example, with session
                        // id 3 and distributor 40, a row holding 3 is updated when the server says
                        // 40 and deleted when it says 41. A row holding neither value is deleted.
                        if (eOrder.getDistributorId().equals(session.getId())) {
                            if (session.getDistributor().equals(e.distributorId)) {
                                persistenceController.getOrderRepository().update(eOrder);
                            } else {
                                persistenceController.getOrderRepository().delete(eOrder.getId());
                            }

                        } else {
                            persistenceController.getOrderRepository().delete(eOrder.getId());
                        }
                    }
                }
            }

            result = new HashMap<>();
            result.put("code", 200);
            result.put("message", "");

            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Logger.e(this.context, "ApplicationController - " + tag, "Error: " + e.toString());
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    @Override
    public void confirmDeliveryAddressesService(IApplicationCallback callback, String token, IDistributor session, List<Integer> deliveryAddresses) {
        final HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    confirmDeliveryAddresses(connectivityController, result, callback, token, session, deliveryAddresses);
                }

                @Override
                public void onNotAvailable() {

                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    if (callback != null) {
                        callback.getSyncResult(false, result);
                    }
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        confirmDeliveryAddresses(connectivityController, result, callback, token, session, deliveryAddresses);
                    }

                    @Override
                    public void onNotAvailable() {

                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        if (callback != null) {
                            callback.getSyncResult(false, result);
                        }
                    }
                }, context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                if (callback != null) {
                    callback.getSyncResult(false, result);
                }
            }
        }
    }

    private void confirmDeliveryAddresses(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, IDistributor session, List<Integer> deliveryAddresses) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        // Addresses wraps the distributor from session.getDistributor() and the id list. As in
        // ordersByArrayRequest, a failed conversion leaves a null body.
        Addresses ad = new Addresses();
        ad.distributor = session.getDistributor();
        ad.deliveryAddresses = deliveryAddresses;

        JSONObject jsonObject = null;
        try {
            Gson gson = new Gson();
            jsonObject = new JSONObject(gson.toJson(ad));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_CONFIRM_DELIVERY_ADDRESSES);

        connectivityController.makeRequestJsonBody(
                Request.Method.POST,
                url,
                response -> processConfirmDeliveryAddresses(callback, response),
                error -> processRequestError(error, result, callback),
                context,
                jsonObject,
                null,
                headers);
    }

    /**
     * Returns the raw reply under "body" with code 200 and an empty message, without checking its
     * content.
     */
    private void processConfirmDeliveryAddresses(IApplicationCallback callback, String response) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("code", 200);
        result.put("body", response);
        result.put("message", "");

        callback.getSyncResult(true, result);
    }

    @Override
    public void notApprovalDeliveryAddressesService(IApplicationCallback callback, String token, IDistributor session, List<Integer> deliveryAddresses) {
        final HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    notApprovalDeliveryAddresses(connectivityController, result, callback, token, session, deliveryAddresses);
                }

                @Override
                public void onNotAvailable() {

                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    if (callback != null) {
                        callback.getSyncResult(false, result);
                    }
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        notApprovalDeliveryAddresses(connectivityController, result, callback, token, session, deliveryAddresses);
                    }

                    @Override
                    public void onNotAvailable() {

                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        if (callback != null) {
                            callback.getSyncResult(false, result);
                        }
                    }
                }, context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                if (callback != null) {
                    callback.getSyncResult(false, result);
                }
            }
        }
    }

    private void notApprovalDeliveryAddresses(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, IDistributor session, List<Integer> deliveryAddresses) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        Addresses ad = new Addresses();
        ad.distributor = session.getDistributor();
        ad.deliveryAddresses = deliveryAddresses;

        JSONObject jsonObject = null;
        try {
            Gson gson = new Gson();
            jsonObject = new JSONObject(gson.toJson(ad));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_NOT_APPROVAL_DELIVERY_ADDRESSES);

        connectivityController.makeRequestJsonBody(
                Request.Method.POST,
                url,
                response -> processNotApprovalDeliveryAddresses(callback, response),
                error -> processRequestError(error, result, callback),
                context,
                jsonObject,
                null,
                headers);
    }

    /**
     * Handles the reply the same way as processConfirmDeliveryAddresses: the raw text goes under
     * "body" with code 200.
     */
    private void processNotApprovalDeliveryAddresses(IApplicationCallback callback, String response) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("code", 200);
        result.put("body", response);
        result.put("message", "");

        callback.getSyncResult(true, result);

    }

    @Override
    public void ordersStatusService(IApplicationCallback callback, String token, IDistributor session, DOrderIds ids) {
        final HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    ordersStatusRequest(connectivityController, result, callback, token, session, ids);
                }

                @Override
                public void onNotAvailable() {

                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    if (callback != null) {
                        callback.getSyncResult(false, result);
                    }
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        ordersStatusRequest(connectivityController, result, callback, token, session, ids);
                    }

                    @Override
                    public void onNotAvailable() {

                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        if (callback != null) {
                            callback.getSyncResult(false, result);
                        }
                    }
                }, context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                if (callback != null) {
                    callback.getSyncResult(false, result);
                }
            }
        }
    }

    private void ordersStatusRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, IDistributor session, DOrderIds ids) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        JSONObject jsonObject = null;
        try {
            Gson gson = new Gson();
            jsonObject = new JSONObject(gson.toJson(ids));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Calls the same path as ordersByArrayRequest, but appends session.getDistributor()
        // instead of a separate distributorId argument.
        String url = context.getString(R.string.URL_SERVER) + "api/distributor/ordersByArray/" + session.getDistributor();
        connectivityController.makeRequestJsonBody(
                Request.Method.POST,
                url,
                response -> processOrdersStatus(callback, response),
                error -> processRequestError(error, result, callback),
                context,
                jsonObject,
                null,
                headers);
    }

    /**
     * Parses the reply as a list of Order and returns it under "body". This handler, unlike
     * processOrdersByArray, leaves the repository untouched.
     */
    private void processOrdersStatus(IApplicationCallback callback, String response) {
        final String tag = "processOrdersStatus";

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Order>>() {
            }.getType();
            ArrayList<Order> ordersList = gson.fromJson(response, type);

            HashMap<String, Object> result;
            result = new HashMap<>();
            result.put("code", 200);
            result.put("message", "");
            result.put("body", ordersList);

            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Logger.e(this.context, "ApplicationController - " + tag, "Error: " + e.toString());
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    @Override
    public void processRequestError(VolleyError error, HashMap<String, Object> result, IApplicationCallback callback) {
        String message;
        final String method = "processRequestError";

        try {
            if (error.networkResponse == null) {
                result.put("code", 599);
                result.put("message", Utils.slowNetwork(this.context));
                Logger.e(this.context, "ApplicationController - " + method, "Error: network is null");
            } else {
                ArrayList<String> messages = new ArrayList<>();

                // The raw bytes are decoded with the platform's default charset before being
                // parsed as JSON.
                JSONObject jsonObjectError = new JSONObject(new String(error.networkResponse.data));
                // The error body is logged as text.
                Logger.e(this.context, "ApplicationController - " + method, "Error: " + new String(error.networkResponse.data));

                message = jsonObjectError.getString("error_description");

                // Both branches add the same slow_network_try_03 text. The server description is
                // only logged. Here "message" is a list of strings, while other paths store a
                // single String, so readers of this key must handle both types.
                if (message != null && !message.isEmpty()) {
                    messages.add(this.context.getString(R.string.slow_network_try_03));
                    Logger.e(this.context, "processRequestError: ", message);
                } else {
                    messages.add(this.context.getString(R.string.slow_network_try_03));
                }

                result.put("code", 599);
                result.put("message", messages);
            }

            callback.getSyncResult(false, result);
        } catch (Exception e) {
            result.put("code", 500);
            result.put("message", Utils.slowNetwork(this.context));
            callback.getSyncResult(false, result);

            Logger.e(this.context, "ApplicationController - " + method, "Error: " + e.toString());
        }
    }
}
