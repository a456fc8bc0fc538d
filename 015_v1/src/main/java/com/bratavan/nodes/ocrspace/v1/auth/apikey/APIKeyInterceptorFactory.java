/*
 * Builds the OkHttp interceptor for the "APIKey" authentication kind. The base InterceptorFactory
 * is given the identifier and the ApiKeyAuthData class. createInterceptor then wraps one
 * ApiKeyAuthData in an interceptor that puts the key into the "apikey" header of every request
 * passing through it.
 */
package com.bratavan.nodes.ocrspace.v1.auth.apikey;

import com.bratavan.nodes.ocrspace.v1.InterceptorFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class APIKeyInterceptorFactory extends InterceptorFactory<APIKeyInterceptorFactory.ApiKeyAuthData> {

  public static final class ApiKeyAuthData {
    String apiKey;
  }

  public static final String IDENTIFIER = "APIKey";

  /**
   * While this stays null, the key is sent without a prefix; a non-null value would give "prefix
   * key".
   */
  private static final String API_KEY_PREFIX = null;

  public APIKeyInterceptorFactory() {
    super(IDENTIFIER, ApiKeyAuthData.class);
  }

  @Override
  protected Interceptor createInterceptor(final ApiKeyAuthData data) {
    return new Interceptor() {

      @Override
      public Response intercept(final Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();

        String apikey = data.apiKey;

        if (API_KEY_PREFIX != null) {
          apikey = API_KEY_PREFIX + " " + apikey;
        }

        // header() replaces any "apikey" header already on the request rather than adding a second
        // one.
        Request authRequest = originalRequest.newBuilder().header("apikey", apikey).build();

        return chain.proceed(authRequest);
      }
    };
  }

}
