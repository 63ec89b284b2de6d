/*
 * Adapts Volley's HttpStack contract to OkHttp. For each Volley request it builds an OkHttp client
 * that uses the request's timeout, copies the request's headers and then the extra headers Volley
 * supplies, and sends either a GET or a POST with the body. The call runs synchronously. The
 * response code, headers and body stream are then wrapped in Volley's HttpResponse.
 */
package co.kr.torrazo.psapp.network.custom;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley HTTP stack that sends each request through OkHttp.
 */
public class OkHttpStack extends BaseHttpStack {
    /**
     * A single base client; each request derives a client from it through newBuilder, which shares
     * its connection pool and dispatcher.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        // Connect, read and write all use the one timeout Volley gives the request, so a request
        // with a 5000 ms timeout allows 5000 ms for each of these phases.
        OkHttpClient client = mClient.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            // addHeader appends rather than replaces, so a name present in both maps is sent
            // twice.
            builder.addHeader(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }

        // The app sends GET and POST only (NetworkWorker turns any other method into POST).
        if (request.getMethod() == Request.Method.GET) {
            builder.get();
        } else {
            // A null body becomes an empty byte array, because OkHttp's post needs a non-null
            // body.
            byte[] body = request.getBody();
            builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()),
                    body != null ? body : new byte[0]));
        }

        // execute blocks the calling thread until the response headers arrive; Volley calls this
        // stack on its network thread.
        Response response = client.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            // With no body, Volley gets just the code and headers.
            return new HttpResponse(response.code(), headers);
        }
        // contentLength is -1 when the length is unknown. The stream is returned still open, so
        // Volley can read and close it.
        return new HttpResponse(response.code(), headers, (int) responseBody.contentLength(),
                responseBody.byteStream());
    }
}
