/*
 * Supplies an OkHttp interceptor that sends the configured API key on every request, plus a masked
 * description of the configuration. The superclass receives IDENTIFIER and the data class, and the
 * node model stores ApiKeyAuthData under the same IDENTIFIER.
 */
package com.bratavan.nodes.library.scopus.auth.apikeyheader;

import com.bratavan.nodes.library.scopus.InterceptorFactory;
import com.bratavan.nodes.library.scopus.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiKeyHeaderInterceptorFactory extends InterceptorFactory<ApiKeyHeaderInterceptorFactory.ApiKeyAuthData> {
  public static final String IDENTIFIER = "ApiKeyHeader";

  public static final class ApiKeyAuthData {
    /**
     * Filled by the node model from the password part of the credentials.
     */
    String apiKey;
  }

  private static final String API_KEY_PREFIX = null;

  public ApiKeyHeaderInterceptorFactory() {
    super(IDENTIFIER, ApiKeyAuthData.class);
  }

  @Override
  protected Interceptor createInterceptor(final ApiKeyAuthData data) {
    return new Interceptor() {
      @Override
      public Response intercept(final Chain chain) throws IOException {
        Request originalRequest = chain.request();

        String apikey = data.apiKey;
        if (API_KEY_PREFIX != null) {
          apikey = API_KEY_PREFIX + " " + apikey;
        }

        // header() replaces any value the request already has under this name; the original
        // request is left unchanged.
        Request authRequest = originalRequest.newBuilder() //
            .header("X-ELS-APIKey", apikey) //
            .build();
        return chain.proceed(authRequest);
      }
    };
  }

  @Override
  protected List<ConfigPortObjectSpec.Description> describe(final ApiKeyAuthData data) {
    // A fixed mask, so the key itself never appears in the description.
    return List.of(new ConfigPortObjectSpec.Description("API Key", "*****************")//
    );
  }
}
