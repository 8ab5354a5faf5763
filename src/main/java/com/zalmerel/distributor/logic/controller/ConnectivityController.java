/*
 * Sends all HTTP calls through one lazily built Volley queue and answers connectivity checks. Each
 * public make method wraps its arguments in one of three private request types and hands it to
 * addToQueue, which sets the current time out and the retry rule before queuing. TextRequest
 * carries plain and form-encoded calls, JsonBodyRequest carries JSON text and MultiPartRequest
 * carries multipart forms. The context captured when the queue is first built is kept in a field
 * and reused by isServerUrlAvailable, so that blocking check returns false until some request has
 * built the queue. The timeOut field is read each time a request is queued.
 */
package com.zalmerel.distributor.logic.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.impl.IApplicationCallback;
import com.zalmerel.distributor.logic.impl.IConnectivityController;
import com.zalmerel.distributor.logic.impl.IErrorListener;
import com.zalmerel.distributor.logic.impl.IInternetAvailable;
import com.zalmerel.distributor.logic.impl.IStringResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Volley sender for every request of the app. One RequestQueue is built on first use and kept for
 * the controller's life. All listeners get the raw body text; the callers parse it themselves.
 * The verifier stream the interface carries is not applied: requests go through the queue's
 * default stack.
 */
public class ConnectivityController implements IConnectivityController {

    /**
     * Charset name used to encode every body and to decode a response that names no charset.
     */
    private static final String UTF_8 = "UTF-8";
    /**
     * Milliseconds, so 20 s, used by both the Volley retry policy and the blocking connection
     * check until setTimeOut changes it.
     */
    private static final int DEFAULT_TIME_OUT = 20000;

    /**
     * Built once by getRequestQueue and shared by every request. It is never rebuilt, so the
     * context of a later caller is not used for it.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set only when the queue is built. The application context is taken when the given context
     * has one, so an activity passed by the first caller is not held for the controller's life.
     */
    private Context context = null;
    private int timeOut = DEFAULT_TIME_OUT;

    /**
     * Only the first call uses ctx. Later calls return the existing queue and ignore their
     * argument.
     */
    private RequestQueue getRequestQueue(Context ctx) {
        if (requestQueue == null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Applies the current time out. Only GETs are retried, so a slow POST never reaches the server
     * twice (credits, transfers and confirmations are not idempotent).
     */
    private void addToQueue(Context ctx, Request<?> request) {
        // A GET gets Volley's default number of extra attempts, each waiting timeOut scaled by the
        // backoff multiplier. Any other method gets 0 retries, so it makes exactly one attempt.
        int retries = request.getMethod() == Request.Method.GET ? DefaultRetryPolicy.DEFAULT_MAX_RETRIES : 0;
        request.setRetryPolicy(new DefaultRetryPolicy(timeOut, retries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The same URL answers differently per account token, so nothing is served from cache.
        request.setShouldCache(false);
        // Builds the queue here if no earlier call has done so.
        getRequestQueue(ctx).add(request);
    }

    @Override
    public void makeMultipleRequest(final int method, final List<String> requestList,
                                    IStringResponseListener listener,
                                    IErrorListener errorConnectionListener,
                                    final Context context, final InputStream verifier) {
        // One request per URL, all queued at once and with no headers, so responses may arrive in
        // any order. The URL handed back to the listener tells them apart, and each failed URL
        // calls the error listener once.
        for (final String url : requestList) {
            addToQueue(context, new TextRequest(method, url,
                    response -> listener.onResponse(response, url),
                    error -> errorConnectionListener.onError(errorMessage(error)),
                    null));
        }
    }

    @Override
    public void makeRequest(final int type, final String source, final Response.Listener<String> listener,
                            final Response.ErrorListener errorConnectionListener, final Context context, final InputStream verifier,
                            final Map<String, String> headers) {
        // Headers may be null, in which case TextRequest falls back to Volley's default headers.
        addToQueue(context, new TextRequest(type, source, listener, errorConnectionListener, headers));
    }

    @Override
    public void makeRequestJsonArrayBody(final int type, final String source, final Response.Listener<String> listener,
                                         final Response.ErrorListener errorConnectionListener, final Context context, final JSONArray body,
                                         final InputStream verifier, final Map<String, String> headers) {
        // The array is turned into text here, when the request is queued. A null array means the
        // request carries no body.
        addToQueue(context, new JsonBodyRequest(type, source, listener, errorConnectionListener, headers,
                body == null ? null : body.toString()));
    }

    @Override
    public void makeRequestJsonBody(int method, String url, final Response.Listener<String> listener,
                                    final Response.ErrorListener errorConnectionListener, final Context context, final JSONObject body,
                                    final InputStream verifier, final Map<String, String> headers) {
        // Same as the array form, for a single object.
        addToQueue(context, new JsonBodyRequest(method, url, listener, errorConnectionListener, headers,
                body == null ? null : body.toString()));
    }

    @Override
    public void makeRequestFormUrlEncoded(final int method, final String url, final Response.Listener<String> listener,
                                          final Response.ErrorListener errorConnectionListener, final Context context,
                                          final HashMap<String, Object> body, final InputStream verifier,
                                          final Map<String, String> headers) {
        // Values are sent as their toString text, so an Integer 5 is sent as the field text "5".
        final Map<String, String> params = new HashMap<>();
        if (body != null) {
            for (Map.Entry<String, Object> entry : body.entrySet()) {
                // Volley refuses null values in a form, so a null field is left out.
                if (entry.getValue() != null) {
                    params.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        // Volley's default getBody encodes whatever getParams returns as a form-url-encoded body.
        // Overriding it makes this map the body, and an empty map sends no body.
        addToQueue(context, new TextRequest(method, url, listener, errorConnectionListener, headers) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }

    @Override
    public void makeMultiPartRequest(final int method, final String url, final Response.Listener<String> listener,
                                     final Response.ErrorListener errorConnectionListener, final Context context,
                                     final Map<String, String> multipartEntity, final InputStream verifier, final Map<String, String> headers) {
        // The body is assembled in memory only when Volley asks the request for it.
        addToQueue(context, new MultiPartRequest(method, url, listener, errorConnectionListener, headers, multipartEntity));
    }

    /**
     * Reaches the server root. Any HTTP answer, whatever its status, means the network works; only
     * a request that gets no response at all counts as not available.
     */
    @Override
    public void isInternetAvailable(IInternetAvailable iInternetAvailable, Context ctx) {
        // The server root comes from a string resource.
        String url = ctx.getString(R.string.URL_SERVER);
        TextRequest request = new TextRequest(Request.Method.GET, url,
                response -> iInternetAvailable.onInternetAvailable(),
                error -> {
                    // A VolleyError with networkResponse set means the server answered with an
                    // error status such as 404 or 500. A time out or a failed connection leaves it
                    // null.
                    if (error.networkResponse != null) {
                        iInternetAvailable.onInternetAvailable();
                    } else {
                        iInternetAvailable.onNotAvailable();
                    }
                }, null);
        // Set here instead of through addToQueue, so even this GET gets no retries and reports
        // after a single time out. Caching is off so a stored answer cannot stand for a live
        // network.
        request.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        getRequestQueue(ctx).add(request);
    }

    @Override
    public boolean isWifiAvailable(Context ctx) {
        return isConnected(ctx, ConnectivityManager.TYPE_WIFI);
    }

    @Override
    public boolean isMobileDataAvailable(Context ctx) {
        return isConnected(ctx, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * True only when the active network is connected and of the given type. With Wi-Fi and mobile
     * both up, only the network Android marks active counts, so isMobileDataAvailable is false
     * while Wi-Fi is active.
     */
    private boolean isConnected(Context ctx, int type) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }

    /**
     * Used as the time out of every request queued after this call.
     */
    @Override
    public void setTimeOut(int timeOut) {
        // Requests already queued keep the retry policy they were built with.
        this.timeOut = timeOut;
    }

    /**
     * Blocking check of the server root, so it must run off the main thread. It needs a context
     * from an earlier request to know the server URL.
     */
    @Override
    public boolean isServerUrlAvailable() {
        // context stays null until the queue has been built by an earlier request.
        if (context == null) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            // A plain connection to the server root, made on the calling thread and not through
            // the Volley queue.
            connection = (HttpURLConnection) new URL(context.getString(R.string.URL_SERVER)).openConnection();
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            // getResponseCode gives -1 when the reply is not valid HTTP. Any real status, even an
            // error status, counts as reachable, while a failed connection throws and returns
            // false from the catch.
            return connection.getResponseCode() != -1;
        } catch (IOException e) {
            Log.e(ConnectivityController.class.getName(), e.toString());
            return false;
        } finally {
            if (connection != null) {
                // Releases the connection on every outcome.
                connection.disconnect();
            }
        }
    }

    /**
     * Telegram Bot API sendMessage, sent form-url-encoded. The base URL and the bot token are
     * string resources. The callback gets code 200 and the raw answer when the API says "ok".
     */
    @Override
    public void sendTelegramMessage(final Context context, final String message, final String chat_id, IApplicationCallback callback) {
        String url = context.getString(R.string.URL_TELEGRAM) + "bot" + context.getString(R.string.telegram_bot_token) + "/sendMessage";
        HashMap<String, Object> body = new HashMap<>();
        body.put("chat_id", chat_id);
        body.put("text", message);
        // An empty but non-null header map is passed, so TextRequest sends it in place of the
        // defaults. A reply that is not JSON, or lacks "ok": true, still reaches this listener and
        // is reported as failed with code 500 and the raw body.
        makeRequestFormUrlEncoded(Request.Method.POST, url, response -> {
            HashMap<String, Object> result = new HashMap<>();
            boolean ok = false;
            try {
                ok = new JSONObject(response).optBoolean("ok", false);
            } catch (JSONException e) {
                Log.e(ConnectivityController.class.getName(), e.toString());
            }
            result.put("code", ok ? 200 : 500);
            result.put("body", response);
            callback.getSyncResult(ok, result);
        }, error -> {
            HashMap<String, Object> result = new HashMap<>();
            // 599 marks a call that got no HTTP answer at all, such as a time out, so the callback
            // always finds an integer code.
            result.put("code", error.networkResponse != null ? error.networkResponse.statusCode : 599);
            result.put("message", errorMessage(error));
            callback.getSyncResult(false, result);
        }, context, body, null, new HashMap<>());
    }

    /**
     * When the error carries no message, toString still gives at least the error's class name.
     */
    private static String errorMessage(VolleyError error) {
        return error.getMessage() != null ? error.getMessage() : error.toString();
    }

    /**
     * String request carrying the caller's headers. A body without a charset is read as UTF-8.
     */
    private static class TextRequest extends StringRequest {

        /**
         * May be null, in which case Volley's default headers are sent.
         */
        private final Map<String, String> headers;

        TextRequest(int method, String url, Response.Listener<String> listener,
                    Response.ErrorListener errorListener, Map<String, String> headers) {
            super(method, url, listener, errorListener);
            this.headers = headers;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // The caller's map replaces the default headers rather than adding to them.
            return headers != null ? headers : super.getHeaders();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                // parseCharset takes the charset from the Content-Type header, or UTF-8 when none
                // is named. For example, "text/html; charset=ISO-8859-1" is decoded as Latin-1.
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, UTF_8));
            } catch (UnsupportedEncodingException e) {
                // Reached when the header names a charset the platform does not know. The bytes
                // are then decoded as UTF-8 instead of failing the request.
                parsed = new String(response.data, Charset.forName(UTF_8));
            }
            // Cache headers are still parsed, although every request queued by this class has
            // caching turned off.
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * JSON text body (object or array); a null body sends nothing.
     */
    private static class JsonBodyRequest extends TextRequest {

        private final String body;

        JsonBodyRequest(int method, String url, Response.Listener<String> listener,
                        Response.ErrorListener errorListener, Map<String, String> headers, String body) {
            super(method, url, listener, errorListener, headers);
            this.body = body;
        }

        @Override
        public String getBodyContentType() {
            // Replaces Volley's form content type so the server reads the body as JSON.
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            // Encoded as UTF-8 to match the charset named in the content type.
            return body == null ? null : body.getBytes(Charset.forName(UTF_8));
        }
    }

    /**
     * multipart/form-data body. A value that names an existing file is sent as a file part with
     * the file's bytes; every other value is a text part.
     */
    private static class MultiPartRequest extends TextRequest {

        private static final String LINE_END = "\r\n";
        /**
         * A fresh random boundary per request: four dashes and 32 hex digits, so it is very
         * unlikely to occur inside a part.
         */
        private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        /**
         * Maps field name to value. May be null, which yields a body holding only the closing
         * boundary.
         */
        private final Map<String, String> parts;

        MultiPartRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener, Map<String, String> headers, Map<String, String> parts) {
            super(method, url, listener, errorListener, headers);
            this.parts = parts;
        }

        @Override
        public String getBodyContentType() {
            // The boundary in this header must match the one written between the parts in getBody.
            return "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                if (parts != null) {
                    for (Map.Entry<String, String> part : parts.entrySet()) {
                        // A null value becomes an empty text part. An empty value is never looked
                        // up as a file.
                        String value = part.getValue() == null ? "" : part.getValue();
                        File file = value.isEmpty() ? null : new File(value);
                        out.write(("--" + boundary + LINE_END).getBytes(UTF_8));
                        // A value naming a folder or a missing path falls to the text branch and
                        // is sent as that path text.
                        if (file != null && file.isFile()) {
                            // The type is guessed from the file extension. An unknown extension is
                            // sent as application/octet-stream.
                            String contentType = URLConnection.guessContentTypeFromName(file.getName());
                            out.write(("Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END).getBytes(UTF_8));
                            out.write(("Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + LINE_END + LINE_END).getBytes(UTF_8));
                            writeFile(file, out);
                        } else {
                            out.write(("Content-Disposition: form-data; name=\"" + part.getKey() + "\"" + LINE_END).getBytes(UTF_8));
                            out.write(("Content-Type: text/plain; charset=utf-8" + LINE_END + LINE_END).getBytes(UTF_8));
                            out.write(value.getBytes(UTF_8));
                        }
                        // Ends the part's content before the next boundary line.
                        out.write(LINE_END.getBytes(UTF_8));
                    }
                }
                // The closing boundary carries two trailing dashes, which mark the end of the
                // body.
                out.write(("--" + boundary + "--" + LINE_END).getBytes(UTF_8));
            } catch (IOException e) {
                // Volley's getBody declares only AuthFailureError, so a file read failure is
                // wrapped in it.
                throw new AuthFailureError("No se pudo construir el cuerpo multipart", e);
            }
            return out.toByteArray();
        }

        private static void writeFile(File file, ByteArrayOutputStream out) throws IOException {
            try (FileInputStream in = new FileInputStream(file)) {
                // Copies the file in 8 KB chunks into the in-memory body.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }
}
