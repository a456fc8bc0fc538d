/*
 * Builds an OkHttp interceptor that adds an API key Authorization header to every outgoing
 * request, using key data that a node stored in the configuration spec. The base factory is
 * constructed with the identifier and data class. createInterceptor puts the key into the header,
 * and describe supplies a masked entry for display so the key itself is never shown.
 */
package com.bratavan.nodes.runner.auth.accesstoken;

import com.bratavan.nodes.runner.InterceptorFactory;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AccessTokenInterceptorFactory
    extends InterceptorFactory<AccessTokenInterceptorFactory.ApiKeyAuthData> {
  public static final String IDENTIFIER = "accessToken";

  public static final class ApiKeyAuthData {
    String apiKey;
  }

  private static final String API_KEY_PREFIX = "ApiKey";

  public AccessTokenInterceptorFactory() {
    super(IDENTIFIER, ApiKeyAuthData.class);
  }

  @Override
  protected Interceptor createInterceptor(ApiKeyAuthData data) {
    return new Interceptor() {
      @Override
      public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // For a key abc123 this yields "ApiKey abc123". OkHttp's header call then replaces any
        // Authorization value the request already carried.
        final String apikey = API_KEY_PREFIX != null ? API_KEY_PREFIX + " " + data.apiKey : data.apiKey;
        Request authRequest = originalRequest.newBuilder()
            .header("Authorization", apikey)
            .build();
        return chain.proceed(authRequest);
      }
    };
  }

  @Override
  protected List<ConfigPortObjectSpec.Description> describe(ApiKeyAuthData data) {
    return List.of(new ConfigPortObjectSpec.Description("API Key", "*****************"));
  }

}
