/*
 * Network contract built on Volley listeners. The single-request methods differ only in body
 * encoding: none, JSON array, JSON object, form-urlencoded map or multipart map; each also takes a
 * Context, extra headers and an InputStream named verifier. makeMultipleRequest sends a list of
 * URLs with one shared method and reports each answer with its URL through
 * IStringResponseListener. Connectivity checks split into a callback-based internet test and
 * synchronous Wi-Fi and mobile data checks, and setTimeOut takes an integer timeout.
 */
package com.zalmerel.distributor.logic.impl;

import android.content.Context;

import com.android.volley.Response;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IConnectivityController {

    /**
     * Each response arrives with the URL it came from, so one listener can tell the requests
     * apart; errors come only as a message string through IErrorListener.
     */
    void makeMultipleRequest(final int method, final List<String> requestList,
                             IStringResponseListener listener,
                             IErrorListener errorConnectionListener,
                             final Context context, final InputStream verifier);

    void makeRequest(final int type, final String source, final Response.Listener<String> listener,
                     final Response.ErrorListener errorConnectionListener, final Context context, final InputStream verifier,
                     final Map<String, String> headers);

    void makeRequestJsonArrayBody(final int type, final String source, final Response.Listener<String> listener,
                                  final Response.ErrorListener errorConnectionListener, final Context context, final JSONArray body,
                                  final InputStream verifier, final Map<String, String> headers);

    void makeRequestJsonBody(int method, String url, final Response.Listener<String> listener,
                             final Response.ErrorListener errorConnectionListener, final Context context, final JSONObject body,
                             final InputStream verifier, final Map<String, String> headers);

    void makeRequestFormUrlEncoded(final int method, final String url, final Response.Listener<String> listener,
                                   final Response.ErrorListener errorConnectionListener, final Context context,
                                   final HashMap<String, Object> body, final InputStream verifier,
                                   final Map<String, String> headers);

    void makeMultiPartRequest(final int method, final String url, final Response.Listener<String> listener,
                              final Response.ErrorListener errorConnectionListener, final Context context,
                              final Map<String, String> multipartEntity, final InputStream verifier, final Map<String, String> headers);

    /**
     * Answers through the IInternetAvailable callbacks instead of a return value, unlike the Wi-Fi
     * and mobile data checks below.
     */
    void isInternetAvailable(IInternetAvailable iInternetAvailable, Context ctx);

    boolean isWifiAvailable(Context ctx);

    boolean isMobileDataAvailable(Context ctx);

    void setTimeOut(int timeOut);

    boolean isServerUrlAvailable();

    /**
     * Sends a message to a Telegram chat given by its id and reports the outcome through
     * IApplicationCallback.
     */
    void sendTelegramMessage(final Context context, final String message, final String chat_id, IApplicationCallback callback);

}
