/*
 * Builds an OkHttp interceptor that adds the bearer token to each request as an Authorization
 * header. The constructor passes the identifier and HttpAuthData to the base class.
 * createInterceptor wraps the data in the interceptor, and describe returns a masked entry for
 * display.
 */
package com.bratavan.nodes.library.scopus.auth.bearerauth;

import com.bratavan.nodes.library.scopus.InterceptorFactory;
import com.bratavan.nodes.library.scopus.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BearerAuthInterceptorFactory extends InterceptorFactory<BearerAuthInterceptorFactory.HttpAuthData> {

    public static final String IDENTIFIER = "BearerAuth";

    public BearerAuthInterceptorFactory() {
        super(IDENTIFIER, HttpAuthData.class);
    }

    public static final class HttpAuthData {
        /**
         * Package-private, so the node model in this package fills it in directly.
         */
        String bearer;
    }

    @Override
    protected Interceptor createInterceptor(HttpAuthData data) {

        return new Interceptor() {
            @SuppressWarnings("NullableProblems")
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // header replaces any Authorization value already on the request instead of adding
                // a second one; for example, token abc is sent as "Bearer abc".
                Request authRequest = originalRequest.newBuilder()
                    .header("Authorization", "Bearer " + data.bearer)
                    .build();

                return chain.proceed(authRequest);
            }
        };
    }

    @Override
    protected List<ConfigPortObjectSpec.Description> describe(HttpAuthData data) {
        // A fixed mask, so the description never shows the token.
        return List.of(new ConfigPortObjectSpec.Description("Bearer Token", "*****************"));
    }
}
