/*
 * Assembles a Volley JsonDecoderRequest through a fluent chain. A verb method sets method and path
 * and returns the Params holder, whose setters record URL parts, headers, body, listener and
 * decoder until build creates the request. build picks the response handler by whether the
 * listener also wants headers, adds the User-Agent and the optional token and session headers, and
 * installs a retry policy. Each RequestBuilder owns one Params object, so every verb call returns
 * that same holder.
 */
package com.dorvania.model.internal.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvania.model.Model;
import com.dorvania.model.internal.DataSourceListener;
import com.dorvania.model.internal.adapter.decoder.GenericJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.JsonDecoder;
import com.dorvania.model.internal.adapter.encoder.GenericJsonEncoder;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a JSON decoding request object from the specified parameters
 */
class RequestBuilder<RequestResult> {
    private static final String CONTENT_TYPE_JSON = "application/json";
    private Params<RequestResult> params;

    public RequestBuilder(String serverAddress) {
        this.params = new Params<>(serverAddress);
    }

    public Params<RequestResult> get(String path) {
        return params.init(Request.Method.GET, path);
    }

    public Params<RequestResult> post(String path) {
        return params.init(Request.Method.POST, path);
    }

    public Params<RequestResult> put(String path) {
        return params.init(Request.Method.PUT, path);
    }

    public Params<RequestResult> delete(String path) {
        return params.init(Request.Method.DELETE, path);
    }

    public static class Params<RequestResult> {
        private static final String HEADER_USER_AGENT = "User-Agent";
        private static final String HEADER_ACCESS_TOKEN = "access_token";
        private static final String HEADER_SESSION_ID = "session-id";

        private String serverAddress;

        private String sessionId;
        private String accessToken;

        private int method;
        private String path;
        private List<String> subPaths;
        private Map<String, String> queryParams;
        private String body;
        private String contentType;
        /**
         * Holds a body-encoding failure until build reports it to the listener.
         */
        private Exception builderException;
        private DataSourceListener<RequestResult> listener;
        private JsonDecoder<RequestResult> responseAdapter;
        private boolean cacheEnabled;

        private Params(String serverAddress) {
            this.serverAddress = serverAddress;
        }

        /**
         * Only method and path are reset here; sub-paths, query parameters, token, session id,
         * body and listener from an earlier chain on the same builder remain.
         */
        private Params<RequestResult> init(int method, String path) {
            this.method = method;
            this.path = path;
            return this;
        }

        public Params<RequestResult> subPath(String subPath) {
            if (subPaths == null) {
                subPaths = new ArrayList<>();
            }
            subPaths.add(subPath);
            return this;
        }

        public Params<RequestResult> accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Params<RequestResult> sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Params<RequestResult> contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Params<RequestResult> asJson() {
            this.contentType = CONTENT_TYPE_JSON;
            return this;
        }

        public Params<RequestResult> body(String body) {
            this.body = body;
            return this;
        }

        /**
         * Also switches the content type to JSON. An encoding failure leaves the previous body in
         * place and is stored instead of thrown.
         */
        public <T> Params<RequestResult> body(T body, Class<T> bodyClazz) {
            this.contentType = CONTENT_TYPE_JSON;
            try {
                this.body = new GenericJsonEncoder<>(bodyClazz).encode(body);
            } catch (Exception ex) {
                builderException = ex;
            }
            return this;
        }

        public Params<RequestResult> cache() {
            cacheEnabled = true;
            return this;
        }

        public Params<RequestResult> listener(DataSourceListener<RequestResult> listener) {
            this.listener = listener;
            return this;
        }

        public Params<RequestResult> responseAdapter(JsonDecoder<RequestResult> responseAdapter) {
            this.responseAdapter = responseAdapter;
            return this;
        }

        public Params<RequestResult> responseAdapter(Class<RequestResult> resultClazz) {
            this.responseAdapter = new GenericJsonDecoder<>(resultClazz);
            return this;
        }

        public Params<RequestResult> queryParam(String key, String value) {
            if (queryParams == null) {
                queryParams = new LinkedHashMap<>();
            }
            // LinkedHashMap keeps parameters in call order; repeating a key replaces its value but
            // keeps its first position.
            queryParams.put(key, value);
            return this;
        }

        public Request<RequestResult> build() {
            // The error is reported, but building continues and a request is still returned.
            if (builderException != null && listener != null) {
                listener.onError(builderException);
            }
            String url = generateUrl();

            Response.Listener<RequestResult> responseListener = null;
            Response.ErrorListener errorListener = null;
            if(listener != null){
                // A listener that also implements ResponseListenerWithHeaders gets the
                // header-aware handler, whose constructor demands that type. Otherwise the plain
                // handler is used. In both cases one object serves as success and error listener,
                // and with no listener both stay null.
                if(listener instanceof ResponseListenerWithHeaders){
                    VolleyNetworkResponseHandlerWithHeaders<RequestResult> handler = new VolleyNetworkResponseHandlerWithHeaders<>(url, listener);
                    responseListener = handler;
                    errorListener = handler;
                }else{
                    VolleyNetworkResponseHandler<RequestResult> handler = new VolleyNetworkResponseHandler<>(url, listener);
                    responseListener = handler;
                    errorListener = handler;
                }
            }
            JsonDecoderRequest<RequestResult> request = new JsonDecoderRequest<>(method, url, responseListener, errorListener, responseAdapter);
            request.setBodyContentType(contentType);
            request.setBody(body);
            // Every request carries a User-Agent built by UserAgent.format from the Model's agent.
            request.putHeader(HEADER_USER_AGENT, Model.getUserAgent().format());

            if(accessToken != null){
                request.putHeader(HEADER_ACCESS_TOKEN, accessToken);
            }

            if(sessionId != null){
                request.putHeader(HEADER_SESSION_ID, sessionId);
            }

            // Uses a 10 s first timeout, one retry and a backoff multiplier of 1.0. Volley adds
            // timeout × multiplier before retrying, so the second attempt waits 10000 + 10000 =
            // 20000 ms. A 401 response is rethrown, so it goes straight to the error listener
            // without a second attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f){
                @Override
                public void retry(VolleyError error) throws VolleyError {
                    if(error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
                        throw error;
                    }
                    super.retry(error);
                }
            });

            return request;
        }

        /**
         * With server address S, path "items", subPath "7" and query params a=1 then b=2, the
         * result is S/items/7?a=1&b=2. A path that already starts with a slash gets no extra one.
         * Keys and values are inserted as given.
         */
        private String generateUrl() {
            StringBuilder sb = new StringBuilder(serverAddress);
            if (!path.startsWith("/")) {
                sb.append("/");
            }
            sb.append(path);
            if (subPaths != null) {
                for (int i = 0; i < subPaths.size(); i++) {
                    sb.append("/").append(subPaths.get(i));
                }
            }
            if (queryParams != null) {
                sb.append("?");
                int i = 0;
                int size = queryParams.size();
                for (Map.Entry<String, String> queryParam : queryParams.entrySet()) {
                    sb.append(queryParam.getKey()).append("=").append(queryParam.getValue());
                    // The pre-increment counts pairs already written, so "&" goes between pairs
                    // and never after the last.
                    if (++i < size) {
                        sb.append("&");
                    }
                }
            }

            return sb.toString();
        }
    }
}
