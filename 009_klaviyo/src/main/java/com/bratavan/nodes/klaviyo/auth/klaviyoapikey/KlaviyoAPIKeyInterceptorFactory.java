/*
 * Builds an OkHttp interceptor that adds Klaviyo private-key authentication to each request it
 * handles, using the key carried in ApiKeyAuthData. The base InterceptorFactory is given
 * IDENTIFIER and the data class. The node model stores that same identifier next to the key so the
 * two can be paired later.
 */
package com.bratavan.nodes.klaviyo.auth.klaviyoapikey;

import com.bratavan.nodes.klaviyo.InterceptorFactory;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

public class KlaviyoAPIKeyInterceptorFactory
    extends InterceptorFactory<KlaviyoAPIKeyInterceptorFactory.ApiKeyAuthData> {

    public static final String IDENTIFIER = "Klaviyo-API-Key";

    private static final String API_KEY_PREFIX = "Klaviyo-API-Key";

    public static final class ApiKeyAuthData {
        String apiKey;
    }

    public KlaviyoAPIKeyInterceptorFactory() {
        super(IDENTIFIER, ApiKeyAuthData.class);
    }

    @Override
    protected Interceptor createInterceptor(final ApiKeyAuthData data) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                var originalRequest = chain.request();

                // Example: a key abc becomes the header value Klaviyo-API-Key abc.
                String apikey = data.apiKey;
                if (API_KEY_PREFIX != null) {
                    apikey = API_KEY_PREFIX + " " + apikey;
                }

                // header replaces any Authorization value already on the request rather than
                // adding a second one.
                var authRequest = originalRequest.newBuilder()
                    .header("Authorization", apikey).build();
                return chain.proceed(authRequest);
            }
        };
    }

    @SuppressWarnings("java:S6966")
    @Override
    protected List<ConfigPortObjectSpec.Description> describe(final ApiKeyAuthData data) {
        // The value is a fixed mask that does not depend on data, so the key itself never appears
        // in the description.
        return List.of(new ConfigPortObjectSpec.Description("API Key", "*****************"));
    }
}
