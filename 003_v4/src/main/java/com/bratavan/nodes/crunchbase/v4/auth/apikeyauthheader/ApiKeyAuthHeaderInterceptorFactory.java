/*
 * Supplies an OkHttp interceptor that sets the "X-cb-user-key" header on each outgoing request to
 * the configured API key. The factory registers under IDENTIFIER with ApiKeyAuthData as its data
 * type, and the node model writes that same identifier into its config spec.
 */
package com.bratavan.nodes.crunchbase.v4.auth.apikeyauthheader;

import com.bratavan.nodes.crunchbase.v4.InterceptorFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiKeyAuthHeaderInterceptorFactory
    extends InterceptorFactory<ApiKeyAuthHeaderInterceptorFactory.ApiKeyAuthData> {
    public static final class ApiKeyAuthData {
        String apiKey;
    }

    public static final String IDENTIFIER = "ApiKeyAuthHeader";

    /**
     * Optional prefix put in front of the API key in the header value; none when <code>null</code>.
     */
    private static final String API_KEY_PREFIX = null;

    public ApiKeyAuthHeaderInterceptorFactory() {
        super(IDENTIFIER, ApiKeyAuthData.class);
    }

    @Override
    protected Interceptor createInterceptor(ApiKeyAuthData data) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // With API_KEY_PREFIX null the header value is the bare key; a prefix such as
                // "Bearer" would give "Bearer <key>".
                String apikey = data.apiKey;
                if (null != API_KEY_PREFIX) {
                    apikey = API_KEY_PREFIX + " " + apikey;
                }
                Request authenticatedRequest =
                    originalRequest.newBuilder().header("X-cb-user-key", apikey)
                        .build();
                return chain.proceed(authenticatedRequest);

            }
        };
    }
}
