/*
 * Describes one HTTP call: its method, a path that ends in a URL-encoded query string, an optional
 * body, a JSON decoder, an auth flag and optional per-request hooks. After the call it also
 * carries the result or error. Instances come only from Builder: build checks the method, the path
 * and the body's MIME type, then copies every builder field in and fixes the final path through
 * generatePath. After build, the only mutators are setResult, setError and setSubscriptionUri.
 * Body holds either a raw string or an object with its JsonEncoder, and Pagination supplies the
 * max, before and after query parameters.
 */
package com.dorvania.model.internal;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.internal.adapter.decoder.JsonDecoder;
import com.dorvania.model.internal.adapter.encoder.GenericJsonEncoder;
import com.dorvania.model.internal.adapter.encoder.JsonEncoder;
import com.dorvania.model.internal.network.NetworkResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Request<Result> {

    public static final String GET = "GET";

    public static final String POST = "POST";

    public static final String PUT = "PUT";

    public static final String DELETE = "DELETE";

    private static final String DEFAULT_CHAR_SET = "utf-8";

    protected static final String EXCEPTION_NO_METHOD = "Request builder - no method specified.";

    protected static final String EXCEPTION_BAD_PATH = "Request builder - no path or bad path.";

    protected static final String EXCEPTION_MISSING_MIME_TYPE =
            "Request builder - no mime type specified for request with a body.";

    private String method;

    private String path;

    private Body body;

    private JsonDecoder<Result> decoder;

    private boolean requiresAuthorisation;

    private String accessToken;

    /**
     * Filled in through setResult once the request has been handled; null until then.
     */
    private Result result;

    /**
     * hasError checks only this field, so a request can carry both a result and an error at once.
     */
    private Exception error;

    private NetworkResponseHandler<Result> networkResponseHandler;

    private String overrideServer;

    /**
     * Only Builder creates instances, and build always overwrites this initial true with the
     * builder's flag, which starts false. A built request therefore supports offline only after
     * offline() or before() was called.
     */
    private boolean hasOffline = true;

    private RequestRunnable<Result> preRunnable;

    private RequestRunnable<Result> postRunnable;

    /**
     * Builder never sets this, so it is null on every freshly built request until
     * setSubscriptionUri is called.
     */
    private Uri subscriptionUri;

    private Request() {
        // Nothing to do now.
    }

    /**
     * Never null or empty on a built request, because build rejects a missing method.
     */
    @NonNull
    public String getMethod() {
        return method;
    }

    /**
     * The full path produced by generatePath, including sub-paths and the query string, not the
     * bare path given to the builder.
     */
    @NonNull
    public String getPath() {
        return path;
    }

    @Nullable
    public Body getBody() {
        return body;
    }

    @Nullable
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public boolean getRequiresAuthorisation() {
        return requiresAuthorisation;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean hasError() {
        return error != null;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    @Nullable
    public JsonDecoder<Result> getDecoder() {
        return decoder;
    }

    @Override
    public String toString() {
        // For example "GET users/42?max=20", since path already holds the query string.
        return method + " " + path;
    }

    @Nullable
    public NetworkResponseHandler<Result> getNetworkResponseHandler() {
        return this.networkResponseHandler;
    }

    @Nullable
    public String getOverrideServer() {
        return this.overrideServer;
    }

    @Nullable
    public RequestRunnable<Result> getPreRunnable() {
        return preRunnable;
    }

    public RequestRunnable<Result> getPostRunnable() {
        return postRunnable;
    }

    public boolean hasOfflineSupport() {
        return hasOffline;
    }

    @Nullable
    public Uri getSubscriptionUri() {
        return subscriptionUri;
    }

    public void setSubscriptionUri(@Nullable Uri uri) {
        this.subscriptionUri = uri;
    }

    /**
     * Settings can be given in any order, and a later call overwrites an earlier one for the same
     * field; nothing is checked until build.
     */
    public static class Builder<Result> {

        private String method;

        private String path;

        private List<String> subPaths;

        /**
         * Requests need authorisation unless noAuth is called.
         */
        private boolean requiresAuthorisation = true;

        private String accessToken;

        /**
         * Created lazily by query; while it is null, generatePath writes no query string at all.
         */
        private Map<String, String> queryParams;

        private Body body;

        private JsonDecoder<Result> decoder;

        private NetworkResponseHandler<Result> networkResponseHandler;

        private String overrideServer;

        private RequestRunnable<Result> preRunnable;

        private RequestRunnable<Result> postRunnable;

        /**
         * Starts false, unlike Request's own default, and is copied as is by build.
         */
        private boolean hasOffline;

        /**
         * Each verb method replaces both the method and the base path from any earlier verb call;
         * sub-paths added through path() are kept.
         */
        @NonNull
        public Builder<Result> get(@NonNull String path) {
            this.method = GET;
            this.path = path;
            return this;
        }

        @NonNull
        public Builder<Result> post(@NonNull String path) {
            this.method = POST;
            this.path = path;
            return this;
        }

        @NonNull
        public Builder<Result> put(@NonNull String path) {
            this.method = PUT;
            this.path = path;
            return this;
        }

        @NonNull
        public Builder<Result> delete(@NonNull String path) {
            this.method = DELETE;
            this.path = path;
            return this;
        }

        @NonNull
        public Builder<Result> method(@NonNull String method, @NonNull String path) {
            this.method = method;
            this.path = path;
            return this;
        }

        /**
         * Appends one segment. generatePath joins it after the base path with "/" and does not
         * URL-encode it: get("users").path("42").path("posts") gives "users/42/posts".
         */
        @NonNull
        public Builder<Result> path(@NonNull String path) {
            if (subPaths == null) {
                subPaths = new ArrayList<>();
            }
            subPaths.add(path);
            return this;
        }

        /**
         * Replaces any earlier body with a new Body that holds only the MIME type, so calling this
         * after a body(...) method discards that body's content.
         */
        @NonNull
        public Builder<Result> contentType(@NonNull String mimeType) {
            Body b = new Body();
            b.setMimeType(mimeType);
            return body(b);
        }

        @NonNull
        public Builder<Result> contentTypeJson() {
            return contentType(Body.MIME_TYPE_JSON);
        }

        @NonNull
        public Builder<Result> body(@NonNull Body b) {
            this.body = b;
            return this;
        }

        /**
         * Stores the string as the raw body with the given MIME type; no data or encoder is set.
         */
        @NonNull
        public Builder<Result> body(@NonNull String mimeType, @NonNull String body) {
            this.body = new Body();
            this.body.setMimeType(mimeType);
            this.body.setBody(body);
            return this;
        }

        /**
         * Always marks the body as JSON, so build's MIME check passes even when data or encoder is
         * null.
         */
        @NonNull
        public <T> Builder<Result> body(@Nullable T data, @Nullable JsonEncoder<T> encoder) {
            this.body = new Body();
            this.body.setData(data, encoder);
            this.body.setMimeType(Body.MIME_TYPE_JSON);
            return this;
        }

        /**
         * Same as the encoder overload, but builds a GenericJsonEncoder for clazz instead of
         * taking one.
         */
        @NonNull
        public <T> Builder<Result> body(@Nullable T data, @Nullable Class<T> clazz) {
            JsonEncoder<T> encoder = new GenericJsonEncoder<>(clazz);
            this.body = new Body();
            this.body.setData(data, encoder);
            this.body.setMimeType(Body.MIME_TYPE_JSON);
            return this;
        }

        /**
         * Keeps parameters in a TreeMap ordered by String.compareTo, so the query string lists
         * names alphabetically whatever the call order. A repeated name keeps only its last value.
         */
        @NonNull
        public Builder<Result> query(@NonNull String name, @NonNull String value) {
            if (queryParams == null) {
                queryParams = new TreeMap<>(new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
            }
            this.queryParams.put(name, value);
            return this;
        }

        public Builder<Result> decoder(@NonNull JsonDecoder<Result> decoder) {
            this.decoder = decoder;
            return this;
        }

        public Builder<Result> noAuth() {
            requiresAuthorisation = false;
            return this;
        }

        public Builder<Result> networkResponseHandler(@NonNull
                NetworkResponseHandler<Result> networkResponseHandler) {
            this.networkResponseHandler = networkResponseHandler;
            return this;
        }

        public Builder<Result> overrideServer(@NonNull String url) {
            this.overrideServer = url;
            return this;
        }

        /**
         * Copied into the request as given; build does not check it against the authorisation
         * flag.
         */
        @NonNull
        public Builder<Result> setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * Adds only positive values, so zero or negative fields are left out, and each one it adds
         * replaces an earlier query of the same name. For example, a default Pagination with
         * setBefore(1000) adds max=20 and before=1000, which generatePath writes as
         * "?before=1000&max=20".
         */
        public Builder<Result> paginate(@NonNull Pagination pagination) {
            int pageSize = pagination.getPageSize();
            if (pageSize > 0) {
                query(Pagination.PARAM_MAX, Integer.toString(pageSize));
            }
            long before = pagination.getBefore();
            if (before > 0) {
                query(Pagination.PARAM_BEFORE, Long.toString(before));
            }
            long after = pagination.getAfter();
            if (after > 0) {
                query(Pagination.PARAM_AFTER, Long.toString(after));
            }
            return this;
        }

        /**
         * Also turns offline support on; a notOffline() call after this turns it off again, so the
         * order of the two calls matters.
         */
        public Builder<Result> before(@NonNull RequestRunnable<Result> preRunnable) {
            this.preRunnable = preRunnable;
            // Implicitly add offline flag if setting the pre runnable.
            hasOffline = true;
            return this;
        }

        public Builder<Result> after(@NonNull RequestRunnable<Result> postRunnable) {
            this.postRunnable = postRunnable;
            return this;
        }

        /**
         * Sets offline on this request.
         *
         * @return a reference to this builder for fluent construction.
         */
        public Builder<Result> offline() {
            this.hasOffline = true;
            return this;
        }

        /**
         * Sets offline to false on this request.
         * @return a reference to this builder for fluent construction.
         */
        public Builder<Result> notOffline() {
            this.hasOffline = false;
            return this;
        }

        /**
         * Checks the method, then the path, then that any body has a MIME type, throwing
         * IllegalArgumentException with the matching message. The builder keeps its state, so it
         * can build again, and each request built that way shares the same Body instance.
         */
        @NonNull
        public Request<Result> build() throws IllegalArgumentException {
            Request<Result> request = new Request<>();

            if (this.method == null || this.method.isEmpty()) {
                throw new IllegalArgumentException(EXCEPTION_NO_METHOD);
            }

            if (this.path == null || this.path.isEmpty()) {
                throw new IllegalArgumentException(EXCEPTION_BAD_PATH);
            }

            if (this.body != null) {
                String mimeType = this.body.getMimeType();
                if (mimeType == null || mimeType.isEmpty()) {
                    throw new IllegalArgumentException(EXCEPTION_MISSING_MIME_TYPE);
                }
            }

            request.method = this.method;
            try {
                // URLEncoder throws this only for an unsupported charset name, and every Java
                // platform must support UTF-8.
                request.path = generatePath();
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
            request.body = this.body;
            request.decoder = this.decoder;
            request.requiresAuthorisation = this.requiresAuthorisation;
            request.accessToken = this.accessToken;
            request.networkResponseHandler = this.networkResponseHandler;
            request.overrideServer = this.overrideServer;
            request.preRunnable = this.preRunnable;
            request.postRunnable = this.postRunnable;
            request.hasOffline = this.hasOffline;

            return request;
        }

        /**
         * Joins the base path, the "/"-prefixed sub-paths and the query string. For example, base
         * "conversations", sub-path "abc" and queries max=20 and after=5 give
         * "conversations/abc?after=5&max=20". Only query names and values are URL-encoded, with
         * spaces turned into "+".
         */
        private String generatePath() throws UnsupportedEncodingException {
            StringBuilder pathBuilder = new StringBuilder(this.path);

            // Add sub paths
            if (subPaths != null) {
                for (String subpath : subPaths) {
                    pathBuilder.append("/").append(subpath);
                }
            }

            // Add query parameters
            if (queryParams != null) {
                // The "?" is written only once at least one query has been added, because
                // queryParams stays null until then.
                pathBuilder.append("?");
                int currentCount = 0;
                int queryCount = queryParams.size();
                for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                    String name = URLEncoder.encode(entry.getKey(), DEFAULT_CHAR_SET);
                    String value = URLEncoder.encode(entry.getValue(), DEFAULT_CHAR_SET);
                    pathBuilder.append(name).append("=").append(value);
                    // Counting entries places "&" between pairs but not after the last one.
                    currentCount++;
                    if (currentCount < queryCount) {
                        pathBuilder.append("&");
                    }
                }
            }

            return pathBuilder.toString();
        }
    }

    /**
     * Holds either a raw string, set through setBody, or an object plus the encoder that turns it
     * into JSON, set through setData, together with the MIME type that build requires whenever a
     * body is present.
     */
    public static class Body {

        public static final String MIME_TYPE_JSON = "application/json";

        private String mimeType;

        private String body;

        private Object data;

        /**
         * A raw type because data is held as Object; setData keeps the two values paired by their
         * type parameter.
         */
        private JsonEncoder dataEncoder;

        @Nullable
        public String getMimeType() {
            return this.mimeType;
        }

        public void setMimeType(@Nullable String type) {
            this.mimeType = type;
        }

        @Nullable
        public String getBody() {
            return this.body;
        }

        public void setBody(@Nullable String body) {
            this.body = body;
        }

        @Nullable
        public Object getData() {
            return this.data;
        }

        @Nullable
        public JsonEncoder getDataEncoder() {
            return this.dataEncoder;
        }

        public <T> void setData(@Nullable T data, @Nullable JsonEncoder<T> encoder) {
            this.data = data;
            this.dataEncoder = encoder;
        }
    }

    /**
     * Fluent holder for the paging values that Builder.paginate reads and turns into query
     * parameters.
     */
    public static class Pagination {

        public static final String PARAM_MAX = "max";

        public static final String PARAM_BEFORE = "before";

        public static final String PARAM_AFTER = "after";

        public static final int DEFAULT_PAGE_SIZE = 20;

        /**
         * A value of 0 or less is left out of the query by paginate, so setPageSize(0) drops the
         * max parameter.
         */
        private int pageSize = DEFAULT_PAGE_SIZE;

        /**
         * before and after default to 0, which paginate treats as absent.
         */
        private long before;

        private long after;

        /**
         * Get the page size.
         */
        public int getPageSize() {
            return this.pageSize;
        }

        /**
         * Set the page size.
         * @param pageSize the max size for a given page request.
         * @return the current reference to the Pagination object for fluent building.
         */
        @NonNull
        public Pagination setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * Get the before parameter.
         */
        public long getBefore() {
            return this.before;
        }

        /**
         * Set the before parameter.
         * @return the current reference to the Pagination object for fluent building.
         */
        @NonNull
        public Pagination setBefore(long before) {
            this.before = before;
            return this;
        }

        /**
         * Get the after parameter.
         */
        public long getAfter() {
            return this.after;
        }

        /**
         * Set the after parameter.
         * @return the current reference to the Pagination object for fluent building.
         */
        @NonNull
        public Pagination setAfter(long after) {
            this.after = after;
            return this;
        }

    }

}
