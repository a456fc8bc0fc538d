/*
 * Supplies an OkHttp interceptor that stamps an HTTP basic Authorization header on each outgoing
 * request, together with a masked description of the credentials it uses. The constructor hands
 * the superclass this factory's identifier and the HttpAuthData class. createInterceptor and
 * describe are the superclass hooks, and each receives an HttpAuthData holding the username and
 * password.
 */
package com.bratavan.nodes.jira.v3.auth.basicauth;

import com.bratavan.nodes.jira.v3.InterceptorFactory;
import com.bratavan.nodes.jira.v3.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public
class BasicAuthInterceptorFactory extends InterceptorFactory<BasicAuthInterceptorFactory.HttpAuthData> {

    /**
     * BasicAuthNodeModel tags its InterceptorConfig with this same constant, so the value stored
     * in the spec and the key this factory registers under always match.
     */
    public static final String IDENTIFIER = "basicAuth";

    /**
     * Credentials stored in the config spec and used to build the basic auth header.
     */
    public
    static final class HttpAuthData {
        String username;
        String password;
    }

    public
    BasicAuthInterceptorFactory() {
        super(IDENTIFIER, HttpAuthData.class);
    }

    @Override
    protected
    Interceptor createInterceptor(HttpAuthData data) {
        // The interceptor captures data, so every request sent through it carries the credentials
        // that were current when it was created.
        return new Interceptor() {
            @Override
            public
            Response intercept(Chain chain) throws IOException {
                var originalRequest = chain.request();
                // header() replaces any Authorization header already on the request instead of
                // adding a second one, and Credentials.basic encodes "username:password" as a
                // Basic token.
                Request authRequest = originalRequest.newBuilder()
                        .header("Authorization", Credentials.basic(data.username, data.password))
                        .build();
                return chain.proceed(authRequest);
            }
        };
    }

    @Override
    protected
    List<ConfigPortObjectSpec.Description> describe(HttpAuthData data) {
        return List.of(
                new ConfigPortObjectSpec.Description("Username", data.username),
                new ConfigPortObjectSpec.Description("Password", "*****************")
        );
    }
}
