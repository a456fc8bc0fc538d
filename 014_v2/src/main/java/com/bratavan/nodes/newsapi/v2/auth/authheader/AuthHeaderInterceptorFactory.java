/*
 * Supplies OkHttp interceptors that put a configured API key into the Authorization header of each
 * request. The constructor gives the base factory the "auth_header" identifier and the
 * ApiKeyAuthData class. createInterceptor then wraps one such data object, and each request reads
 * its key.
 */
package com.bratavan.nodes.newsapi.v2.auth.authheader;

import com.bratavan.nodes.newsapi.v2.InterceptorFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthHeaderInterceptorFactory extends InterceptorFactory<AuthHeaderInterceptorFactory.ApiKeyAuthData> {

    /**
     * The node model tags its InterceptorConfig with this same value, which links the stored key
     * data to this factory.
     */
    public static final String IDENTIFIER = "auth_header";

    public static final class ApiKeyAuthData {
        String apiKey;
    }

    /** Optional prefix for the API key, e.g. 'Bearer' */
    private static final String API_KEY_PREFIX = null;

    public AuthHeaderInterceptorFactory() {
        super(IDENTIFIER, ApiKeyAuthData.class);
    }

    @Override
    protected Interceptor createInterceptor(final ApiKeyAuthData data) {
        return new Interceptor() {
            @Override
            public Response intercept(final Chain chain) throws IOException {
                final Request originalRequest = chain.request();
                // API_KEY_PREFIX is null, so the header holds the bare key; a prefix of "Bearer"
                // would give "Bearer <key>".
                String apikey = data.apiKey;
                if (API_KEY_PREFIX != null) {
                    apikey = API_KEY_PREFIX + " " + apikey;
                }
                // header() replaces any Authorization header already on the request instead of
                // adding a second one.
                final Request authRequest = originalRequest.newBuilder() //
                        .header("Authorization", apikey) //
                        .build();
                return chain.proceed(authRequest);
            }

        };
    }
}
