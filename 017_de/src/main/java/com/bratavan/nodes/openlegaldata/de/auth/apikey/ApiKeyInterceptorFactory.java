/*
 * Turns stored API-key data into an OkHttp interceptor that sets the Authorization header on each
 * request passing through it, and supplies a masked description of that data. The constructor
 * hands the superclass the identifier and data class, and the superclass works through the two
 * overridden hooks.
 */
package com.bratavan.nodes.openlegaldata.de.auth.apikey;

import com.bratavan.nodes.openlegaldata.de.InterceptorFactory;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiKeyInterceptorFactory extends InterceptorFactory<ApiKeyInterceptorFactory.ApiKeyAuthData> {

    /**
     * Same identifier that ApiKeyNodeModel attaches to the interceptor config, so the config and
     * this factory are paired through it.
     */
    public static final String IDENTIFIER = "api_key";

    private static final String API_KEY_PREFIX = "Token";

    public static final class ApiKeyAuthData {
        /**
         * Package-private and filled in by ApiKeyNodeModel from the dialog's password.
         */
        String apiKey;
    }

    public ApiKeyInterceptorFactory() {
        super(IDENTIFIER, ApiKeyAuthData.class);
    }

    @Override
    protected Interceptor createInterceptor(ApiKeyAuthData data) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Add the API key header to the original request
                Request originalRequest = chain.request();
                String apikey = data.apiKey;
                if (API_KEY_PREFIX != null) {
                    // For example, a key "abc" is sent as "Token abc".
                    apikey = API_KEY_PREFIX + " " + apikey;
                }
                // header() replaces any Authorization header already on the request instead of
                // adding a second one.
                Request authRequest = originalRequest.newBuilder().header("Authorization", apikey).build();
                return chain.proceed(authRequest);
            }
        };
    }

    @Override
    protected List<ConfigPortObjectSpec.Description> describe(ApiKeyAuthData data) {
        // The placeholder does not depend on the data, so the real key is not put into the
        // description.
        return List.of(new ConfigPortObjectSpec.Description("API Key", "*****************"));
    }

}
