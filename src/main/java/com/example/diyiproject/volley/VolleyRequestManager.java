/*
 * Static helpers that send GET and POST string requests through the application's shared Volley
 * queue. Each request method builds a StringRequest whose headers always include user-agent
 * ExampleAndroid. It wires the request to a success listener and an error listener made here, then
 * queues it with addRequest, which tags it and sets a 30-second, single-attempt policy. Overloads
 * taking a Context show a LoadingDialog before queueing, and the listener that fires later
 * dismisses it. URLs pass through encodeURL first, except in the short getString overload.
 */
package com.example.diyiproject.volley;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.example.diyiproject.BaseApplication;
import com.example.diyiproject.view.dialog.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class VolleyRequestManager {
    private static void addRequest(StringRequest stringRequest, String tag) {
        if (tag != null) {
            stringRequest.setTag(tag);
        }
        // 30 * 1000 is the initial timeout in milliseconds and 0 is the retry count, so each
        // request is tried once; with a null tag the request stays untagged and cancelAll cannot
        // reach it.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }
    /**
     * 对URL进行编码
     */
    public static String encodeURL(String url) throws UnsupportedEncodingException {
        String newURL = url;
        // A URL without ? is returned unchanged; otherwise only parameter values are encoded,
        // while the path and the names stay as written. Example: a?q=a b&x becomes a?q=a+b&x=.
        String[] split = url.split("\\?");
        if(split.length > 1){
            newURL = split[0] + "?";
            String[] parameters = split[1].split("&");
            for(int i = 0; i < parameters.length; i++){
                // The limit of 2 keeps any later = inside the value, so k=a=b becomes k=a%3Db.
                String[] split1 = parameters[i].split("=", 2);
                if(split1.length > 1){
                    if(i == 0){
                        newURL = newURL + split1[0] + "=" + URLEncoder.encode(split1[1],"UTF-8");
                    }else{
                        newURL = newURL + "&" + split1[0] + "=" + URLEncoder.encode(split1[1], "UTF-8");
                    }
                }else{
                    // A parameter without = gets an empty value, so x becomes x=.
                    if(i == 0){
                        newURL = newURL + split1[0] + "=" + URLEncoder.encode("","UTF-8");
                    }else{
                        newURL = newURL + "&" + split1[0] + "=" + URLEncoder.encode("", "UTF-8");
                    }
                }
            }
        }
        return newURL;
    }

    /**
     * Cancels every request that addRequest gave this tag; Volley then delivers no response or
     * error for them.
     */
    public static void cancelAll(String tag) {
        BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
    }

    /**
     * The dialog is shown before queueing and dismissed only from the response or error listener;
     * an encoding failure returns before the dialog is created. This overload never Base64-decodes
     * the response.
     */
    public static void getString(String url, final Context context, final String requestTag, String loadingMsg, boolean touchCancel, boolean outsideCancel, final StringRequestListener listener) {
        String newURL = "";
        try {
            newURL = encodeURL(url);
        } catch (UnsupportedEncodingException e1) {
            // The error is reported on the caller's thread and nothing is queued.
            listener.requestError(new VolleyError("编码错误"));
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.setTitle(loadingMsg);
        loadingDialog.setCancelable(touchCancel);
        loadingDialog.setCanceledOnTouchOutside(outsideCancel);
        loadingDialog.show();
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                newURL,
                responseListener(listener,true, loadingDialog,false),
                responseError(listener,true, loadingDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headMap = super.getHeaders();
                // A null or empty header map is replaced with a new HashMap, so put cannot fail on
                // an immutable empty map.
                if (headMap == null || headMap.isEmpty()) {
                    headMap = new HashMap<String, String>();
                }
                headMap.put("user-agent", "ExampleAndroid");
                return headMap;
            }
        };
        addRequest(stringRequest, requestTag);
    }

    /**
     * Sends the URL as given, without encodeURL or a loading dialog; isNeeddecode must be
     * non-null, because responseListener unboxes it.
     */
    public static void getString(String url, String requestTag, final StringRequestListener listener, final Boolean isNeeddecode){
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                responseListener(listener,false, null,isNeeddecode),
                responseError(listener,false, null)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headMap = super.getHeaders();
                if (headMap == null || headMap.isEmpty()) {
                    headMap = new HashMap<String, String>();
                }
                headMap.put("user-agent", "ExampleAndroid");
                return headMap;
            }
        };
        addRequest(stringRequest, requestTag);
    }

    /**
     * Like the GET overload with a dialog, but params become the form body through getParams, and
     * the reply can be Base64-decoded when isNeeddecode is true.
     */
    public static void postString(String url, final Context context, final String requestTag, final Boolean isNeeddecode, final Map<String, String> params, String loadingMsg, boolean touchCancel, boolean outsideCancel,final StringRequestListener listener) {
        String newURL = "";
        try {
            newURL = encodeURL(url);
        } catch (UnsupportedEncodingException e1) {
            listener.requestError(new VolleyError("编码错误"));
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.setTitle(loadingMsg);
        loadingDialog.setCancelable(touchCancel);
        loadingDialog.setCanceledOnTouchOutside(outsideCancel);
        loadingDialog.show();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                newURL,
                responseListener(listener,true, loadingDialog,isNeeddecode),
                responseError(listener,true, loadingDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headMap = super.getHeaders();
                if (headMap == null || headMap.isEmpty()) {
                    headMap = new HashMap<String,String>();
                }
                headMap.put("user-agent", "ExampleAndroid");
                return headMap;
            }

            @Override
            protected Map<String, String> getParams() {
                // params is returned exactly as passed; Volley sends no body when it is null or
                // empty.
                return params;
            }
        };
        addRequest(stringRequest, requestTag);
    }
    /**
     * Variant with no dialog; a null isNeeddecode throws NullPointerException on booleanValue
     * before anything is queued.
     */
    public static void postString(String url,  String requestTag, final Boolean isNeeddecode, final Map<String, String> params,final StringRequestListener listener) {
        String newURL = "";
        try {
            newURL = encodeURL(url);
            boolean isURLNeed = isNeeddecode.booleanValue();
        } catch (UnsupportedEncodingException e1) {
            listener.requestError(new VolleyError("编码错误"));
            return ;
        }
        String newURL1 = newURL;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                newURL1,
                responseListener(listener,false, null,isNeeddecode),
                responseError(listener,false, null)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headMap = super.getHeaders();
                if (headMap == null || headMap.isEmpty()) {
                    headMap = new HashMap<String,String>();
                }
                headMap.put("user-agent", "ExampleAndroid");
                return headMap;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        addRequest(stringRequest, requestTag);
    }

    private static Response.ErrorListener responseError(final StringRequestListener listener, final boolean hasDilog, final LoadingDialog loadingDialog) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (
                        error instanceof NetworkError
                                || error instanceof ServerError
                                || error instanceof AuthFailureError
                                || error instanceof ParseError
                                || error instanceof NoConnectionError
                                || !(error instanceof TimeoutError)) {
                }
                // The caller is told about the error before the dialog is dismissed.
                listener.requestError(error);
                // isShowing skips a dialog the user has already cancelled through touchCancel or
                // outsideCancel.
                if (hasDilog && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        };
    }

    /**
     * isNeeddecode is unboxed, so null throws NullPointerException. When it is true, the response
     * is Base64-decoded and turned into text with the platform default charset; a body that is not
     * Base64 is reported as an error.
     */
    private static Response.Listener<String> responseListener(final StringRequestListener listener, final boolean hasDilog, final LoadingDialog loadingDialog, final Boolean isNeeddecode) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(isNeeddecode){
                    byte[] decode;
                    try {
                        decode = Base64.decode(response, Base64.DEFAULT);
                    } catch (IllegalArgumentException e) {
                        // A decode failure goes through a new error listener built from the same
                        // arguments, so the caller gets a ParseError and the dialog is dismissed
                        // the same way as for network errors.
                        responseError(listener, hasDilog, loadingDialog).onErrorResponse(new ParseError(e));
                        return;
                    }
                    response = new String(decode);
                }
                listener.requestSuccess(response);
                // On success too, the caller is notified before the dialog closes.
                if (hasDilog && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        };
    }
}
