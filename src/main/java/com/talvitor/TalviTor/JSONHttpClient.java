/*
 * Sends GET and POST requests to the timing web service and maps JSON to and from objects with one
 * shared Gson instance. Both methods build their URI through toUri, which may swap the build's
 * base URL for a test address and then appends the query parameters. Each call opens its own HTTP
 * client and closes it before returning. Get decodes only 200 answers and turns any failure into
 * null. PostParams drains the answer and hands back the response, so the caller can check its
 * status.
 */
package com.talvitor.TalviTor;

import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URIBuilder;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Calls the timing web service. The parameters go into the URL's query and bodies are JSON, named
 * as the fields of TimingsDBContract's classes. The system property talvitor.baseUrl, when set,
 * takes the place of BuildConfig.BASE_URL at the head of each URL.
 */
public class JSONHttpClient {

    /**
     * Shared by every call and every instance, because Gson keeps no per-request state.
     */
    private static final Gson gson = new Gson();

    /**
     * Returns the body decoded into the type, or null when the call fails or its status isn't 200.
     */
    public <T> T Get(String url, List<NameValuePair> params, Class<T> type) {
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpResponse response = client.execute(new HttpGet(toUri(url, params)));
            // The body is read in full before the status is checked, so the entity is consumed
            // whatever the status turns out to be.
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (response.getStatusLine().getStatusCode() != 200) return null;
            return gson.fromJson(body, type);
        } catch (Exception e) {
            // Catching Exception also turns malformed JSON into null, so callers cannot tell a
            // network failure from a bad body.
            return null;
        }
    }

    /**
     * Posts the body as JSON (or as the given content type) and returns the response, or null when
     * the call fails.
     */
    public HttpResponse PostParams(String url, List<NameValuePair> params, Object body, Class<?> type, String contentType) {
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(toUri(url, params));
            post.setEntity(new StringEntity(gson.toJson(body, type),
                    ContentType.create(contentType != null ? contentType : "application/json", "UTF-8")));
            HttpResponse response = client.execute(post);
            // The entity is drained here, and the client is closed on return, so callers can read
            // only the status line and headers of the response.
            EntityUtils.consume(response.getEntity());
            return response;
        } catch (IOException | URISyntaxException e) {
            // Only I/O and URI errors become null; a runtime exception from Gson reaches the
            // caller.
            return null;
        }
    }

    private static URI toUri(String url, List<NameValuePair> params) throws URISyntaxException {
        String baseUrl = System.getProperty("talvitor.baseUrl");
        if (baseUrl != null && url.startsWith(BuildConfig.BASE_URL)) {
            url = baseUrl + url.substring(BuildConfig.BASE_URL.length());
        }
        URIBuilder builder = new URIBuilder(url);
        // A null list adds no query.
        if (params != null) builder.addParameters(params);
        return builder.build();
    }
}
