/*
 * A Volley HurlStack that sends requests implementing MultiPartRequest through Apache HttpClient,
 * and passes all other requests to the stock HurlStack path. performRequest picks the route.
 * performMultiPartRequest builds the Apache request with createMultiPartRequest, copies the extra
 * headers and then the request's own headers onto it, sets the socket timeout and runs it on a new
 * DefaultHttpClient. setMultiPartBody puts the file parts and then the text parts into a single
 * entity for POST and PUT.
 */
package com.example.diyiproject.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MultiPartStack extends HurlStack {

    private static final String TAG = MultiPartStack.class.getSimpleName();
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    /**
     * Each key is looked up in the same map; a null map throws NullPointerException on keySet.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        Set<String> keys = headers.keySet();
        for (String key: keys){
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    /**
     * Create the HTTP request for the given Volley request.
     */
    static HttpUriRequest createMultiPartRequest(Request<?> request, Map<String, String> additionalHeaders) throws AuthFailureError {
        // Maps each Volley method constant to the matching Apache request class; a method with no
        // case here, such as OPTIONS, reaches default and throws IllegalStateException.
        HttpUriRequest httpRequest;
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                // Ensure backwards compatibility.  Volley assumes a request with a null body is a GET.
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    HttpPost postRequest = new HttpPost(request.getUrl());
                    httpRequest = postRequest;
                    if(request.getBodyContentType() != null){
                        postRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                    }
                    // The body bytes are sent unchanged as the entity; the Content-Type header is
                    // added above only when the request reports one.
                    ByteArrayEntity entity = new ByteArrayEntity(postBody);
                    postRequest.setEntity(entity);
                } else {
                    httpRequest = new HttpGet(request.getUrl());
                }
                break;
            // GET and DELETE carry neither an entity nor a Content-Type header.
            case Request.Method.GET:
                httpRequest = new HttpGet(request.getUrl());
                break;
            case Request.Method.DELETE:
                httpRequest = new HttpDelete(request.getUrl());
                break;
            // The body content type comes from the request, or from the multipart entity when there
            // is one. A multipart entity is attached only when the request implements
            // MultiPartRequest; otherwise the POST has no entity.
            case Request.Method.POST: {
                HttpPost postRequest = new HttpPost(request.getUrl());
                httpRequest = postRequest;
                if(!(request instanceof MultiPartRequest) && request.getBodyContentType() != null){
                    postRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }
                setMultiPartBody(postRequest, request);
                break;
            }
            // PUT adds the request's content type whether or not it is a MultiPartRequest; the
            // multipart entity is then attached just as for POST.
            case Request.Method.PUT: {
                HttpPut putRequest = new HttpPut(request.getUrl());
                httpRequest = putRequest;
                if(request.getBodyContentType() != null){
                    putRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }
                setMultiPartBody(putRequest, request);
                break;
            }
            // HEAD gets the content-type header only and no entity.
            case Request.Method.HEAD: {
                HttpHead headRequest = new HttpHead(request.getUrl());
                httpRequest = headRequest;
                if(request.getBodyContentType() != null){
                    headRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }
                break;
            }
            default:
                throw new IllegalStateException("Unknown request method.");
        }
        return httpRequest;
    }

    /**
     * Add multi-part body to httpRequest.
     */
    private static void setMultiPartBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) {
        // A request that is not a MultiPartRequest gets no entity here, so it is sent without a
        // body.
        if (request instanceof MultiPartRequest) {
            MultiPartRequest multiPartRequest = (MultiPartRequest) request;
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            // Set up the multipart object.
            for (Map.Entry<String, File> entry: multiPartRequest.getFileUploads().entrySet()){
                File value = entry.getValue();
                builder.addPart(entry.getKey(), new FileBody(value));
            }
            // Every text part is labelled text/plain with the UTF-8 charset, so non-ASCII values
            // are sent as UTF-8.
            ContentType contentType = ContentType.create("text/plain", "UTF-8");
            for (Map.Entry<String, String> entry: multiPartRequest.getStringUploads().entrySet()){
                // A text part that throws while being built is logged and left out; the other
                // parts are still sent.
                try{
                    builder.addPart(entry.getKey(), new StringBody(entry.getValue(), contentType));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            httpRequest.setEntity(builder.build());
        }
    }

    /**
     * Use multi-part request stacking.
     */
    public HttpResponse performMultiPartRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        HttpUriRequest httpRequest = createMultiPartRequest(request, additionalHeaders);
        // setHeader replaces a header of the same name, so adding additionalHeaders first and the
        // request's headers second lets the request's own values win on a shared key.
        addHeaders(httpRequest, additionalHeaders);
        // Apply volley headers.
        addHeaders(httpRequest, request.getHeaders());

        // The timeout goes into the request's own HttpParams, which then configure the client; -1
        // leaves the socket timeout unset, so the client default applies.
        HttpParams params = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        if(timeoutMs != -1) {
            HttpConnectionParams.setSoTimeout(params, timeoutMs);
        }
        // A new client is created for each call, so multipart requests share no connections.
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        HttpResponse httpResponse = httpClient.execute(httpRequest);
        return httpResponse;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Only MultiPartRequest instances take the Apache path; every other request uses the
        // unchanged HurlStack behaviour.
        if (request instanceof MultiPartRequest){
            return performMultiPartRequest(request, additionalHeaders);
        }
        else {
            // use normal body stacking.
            return super.performRequest(request, additionalHeaders);
        }
    }
}
