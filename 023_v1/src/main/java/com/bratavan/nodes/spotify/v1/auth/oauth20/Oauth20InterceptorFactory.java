/*
 * Builds an OkHttp interceptor that authorizes outgoing requests with an OAuth 2.0 access token.
 * The superclass is given the identifier and the Oauth20Data type. createInterceptor takes the
 * client credentials, refresh token and scopes from that data. For each request it exchanges the
 * refresh token at the accounts server, adds the new token as a Bearer header and passes the
 * request on.
 */
package com.bratavan.nodes.spotify.v1.auth.oauth20;

import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.bratavan.nodes.spotify.v1.InterceptorFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class Oauth20InterceptorFactory extends InterceptorFactory<Oauth20InterceptorFactory.Oauth20Data> {

    public static final String IDENTIFIER = "oauth_2_0";

    /**
     * Credentials, refresh token and scope names that each token refresh uses.
     */
    public static final class Oauth20Data {
        String clientId;
        String clientSecret;
        String refreshToken;
        String[] scopes;
    }

    public Oauth20InterceptorFactory() {
        super(IDENTIFIER, Oauth20Data.class);
    }

    @Override
    protected Interceptor createInterceptor(final Oauth20Data data) {

        return new Interceptor() {

            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                final Request originalRequest = chain.request();

                // A new token is fetched on every call, so each request costs one extra round trip
                // to the token endpoint. A failed refresh comes out of here as
                // IllegalStateException.
                final String renewedAccessToken = refreshToken(data);

                final Request authRequest = originalRequest.newBuilder()
                    .header("Authorization", "Bearer " + renewedAccessToken).build();

                return chain.proceed(authRequest);
            }

            private String refreshToken(Oauth20Data data) {
                System.out.println("renewing token \u2026");

                // Scope names are joined with commas, e.g. {"a","b"} becomes "a,b".
                String scope = Arrays.stream(data.scopes)
                        .collect(Collectors.joining(","));

                final OAuth20Service oauthService = new ServiceBuilder(data.clientId)
                    .apiSecret(data.clientSecret)
                    .callback(Oauth20NodeSettings.REDIRECT_URI)
                    .defaultScope(scope)
                    .build(new Oauth20NodeDialog.OAuthAPI());

                final OAuth2AccessToken accessTokenResult;
                try {
                    accessTokenResult = oauthService.refreshAccessToken(data.refreshToken);
                } catch (IOException | InterruptedException | ExecutionException e) {
                    throw new IllegalStateException("Could not refresh access token", e);
                }
                final String newAccessToken = accessTokenResult.getAccessToken();
                System.out.println("access token renewed");

                return newAccessToken;
            }

        };
    }

}
