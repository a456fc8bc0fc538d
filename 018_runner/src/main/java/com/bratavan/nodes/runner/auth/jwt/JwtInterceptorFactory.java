/*
 * Builds an OkHttp interceptor that sends a stored JWT as a bearer Authorization header on every
 * request. The identifier links data written by a node to this factory, createInterceptor applies
 * the token to each request, and describe returns a masked value so the token is never displayed.
 */
package com.bratavan.nodes.runner.auth.jwt;

import com.bratavan.nodes.runner.InterceptorFactory;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class JwtInterceptorFactory
    extends InterceptorFactory<JwtInterceptorFactory.HttpAuthData> {
  public static final String IDENTIFIER = "jwt";

  public static final class HttpAuthData {
    String bearer;
  }

  public JwtInterceptorFactory() {
    super(IDENTIFIER, HttpAuthData.class);
  }

  @Override
  protected Interceptor createInterceptor(HttpAuthData data) {
    return new Interceptor() {
      @Override
      public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request authRequest = originalRequest.newBuilder()
            .header("Authorization", "Bearer " + data.bearer)
            .build();
        return chain.proceed(authRequest);
      }
    };
  }

  @Override
  protected List<ConfigPortObjectSpec.Description> describe(HttpAuthData data) {
    return List.of(new ConfigPortObjectSpec.Description("Bearer Token", "*****************"));
  }

}
