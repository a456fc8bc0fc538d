/*
 * Builds an OkHttp interceptor that authenticates each outgoing request by adding the configured
 * key to its URL as the apiKey query parameter. The constructor passes the identifier and the data
 * class to the base class. createInterceptor wraps one ApiKeyAuthData in the interceptor, and
 * describe returns a masked line for display.
 */
package com.bratavan.nodes.library.scopus.auth.apikeyquery;

import com.bratavan.nodes.library.scopus.InterceptorFactory;
import com.bratavan.nodes.library.scopus.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiKeyQueryInterceptorFactory extends InterceptorFactory<ApiKeyQueryInterceptorFactory.ApiKeyAuthData> {

    /**
     * The node model files its ApiKeyAuthData under this same constant, which ties the stored data
     * to this factory.
     */
    public static final String IDENTIFIER = "ApiKeyQuery";

    public ApiKeyQueryInterceptorFactory() {
        super(IDENTIFIER, ApiKeyAuthData.class);
    }

    public static final class ApiKeyAuthData {
        /**
         * Package-private, so the node model in this package sets it directly when it builds the
         * spec.
         */
        String apiKey;
    }

    @Override
    protected Interceptor createInterceptor(ApiKeyAuthData data) {

        return new Interceptor() {
            @SuppressWarnings("NullableProblems")
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();

                var apikey = data.apiKey;
                // API_KEY_PREFIX is null, so the key goes out unchanged. A non-null prefix would
                // be joined to the key with one space; for example, prefix P and key k would give
                // "P k".
                if (API_KEY_PREFIX != null) {
                    apikey = API_KEY_PREFIX + ' ' + apikey;
                }

                // addQueryParameter percent-encodes the value and appends rather than replaces, so
                // a URL that already carries apiKey would end up with two.
                HttpUrl url = originalRequest.url().newBuilder()
                    .addQueryParameter("apiKey", apikey)
                    .build();

                Request authRequest = originalRequest.newBuilder()
                    .url(url)
                    .build();

                return chain.proceed(authRequest);
            }
        };
    }

    private static final String API_KEY_PREFIX = null;

    @Override
    protected List<ConfigPortObjectSpec.Description> describe(ApiKeyAuthData data) {
        // Returns a fixed mask whatever the key's length, so the description never shows the key.
        return List.of(new ConfigPortObjectSpec.Description("API Key", "*****************"));
    }
}
