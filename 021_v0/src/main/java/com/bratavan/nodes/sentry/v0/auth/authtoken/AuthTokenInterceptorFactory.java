/*
 * Builds OkHttp interceptors that add a bearer token to each request passing through them. The
 * token comes from an HttpAuthData registered under the auth_token identifier.
 */
package com.bratavan.nodes.sentry.v0.auth.authtoken;

import com.bratavan.nodes.sentry.v0.InterceptorFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthTokenInterceptorFactory extends InterceptorFactory<AuthTokenInterceptorFactory.HttpAuthData> {

  public static final String IDENTIFIER = "auth_token";

  /**
   * Credential holder whose package-private fields are filled directly, as AuthTokenNodeModel does
   * for bearer.
   */
  public static final class HttpAuthData {
    String username;
    String password;
    String bearer;
  }

  public AuthTokenInterceptorFactory() {
    super(IDENTIFIER, HttpAuthData.class);
  }

  @Override
  protected Interceptor createInterceptor(final HttpAuthData data) {
    return new Interceptor() {

      // header() replaces any Authorization header already on the request, so this token wins over
      // one set earlier in the chain. The data fields are read on every call, not copied when the
      // interceptor is created.
      @Override
      public Response intercept(final Chain chain) throws IOException {

        // Step 1: Prepare
        final Request originalRequest = chain.request();

        // Step 2: Request preprocessing
        final Request authenticatedRequest = originalRequest //
            .newBuilder() //
            .header("Authorization", "Bearer " + data.bearer) //
            .build(); //

        // Step 3: Proceed with request
        final Response response = chain.proceed(authenticatedRequest);
        /*
         * -------------
         * - From here on the response is available
         * -------------
         */

        // Step 4: Response post-processing
        // nothing todo in this case

        return response;
      }
    };
  }

}
