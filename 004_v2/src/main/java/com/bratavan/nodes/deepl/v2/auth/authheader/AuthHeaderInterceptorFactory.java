/*
 * Attaches the stored API key to every outgoing HTTP request as an Authorization header using the
 * DeepL-Auth-Key scheme, registered under the identifier "auth_header". The base
 * InterceptorFactory is given ApiKeyAuthData as its data type. createInterceptor wraps one such
 * object in an OkHttp interceptor, and describe returns a masked entry for display.
 */
package com.bratavan.nodes.deepl.v2.auth.authheader;

import com.bratavan.nodes.deepl.v2.InterceptorFactory;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthHeaderInterceptorFactory extends InterceptorFactory<AuthHeaderInterceptorFactory.ApiKeyAuthData> {

	public static final String IDENTIFIER = "auth_header";
	private static final String API_KEY_PREFIX = "DeepL-Auth-Key";

	/**
	 * Filled by the node model. The key is read on each intercepted request, not when the
	 * interceptor is created.
	 */
	public static final class ApiKeyAuthData {
		String apiKey;
	}

	public AuthHeaderInterceptorFactory() {
		super(IDENTIFIER, ApiKeyAuthData.class);
	}

	@Override
	protected Interceptor createInterceptor(ApiKeyAuthData data) {
		return new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				final Request originalRequest = chain.request();
				String apikey = data.apiKey;
				final Request authRequest = originalRequest.newBuilder()
						.header("Authorization", API_KEY_PREFIX != null ? (API_KEY_PREFIX + " " + apikey) : apikey)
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
