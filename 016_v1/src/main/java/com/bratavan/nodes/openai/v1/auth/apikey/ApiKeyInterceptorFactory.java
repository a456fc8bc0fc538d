package com.bratavan.nodes.openai.v1.auth.apikey;

import com.bratavan.nodes.openai.v1.InterceptorFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This class creates a generic http interceptor that adds an api key to the
 * Authorization header, preceded by the prefix 'Bearer'.
 */
public class ApiKeyInterceptorFactory extends InterceptorFactory<ApiKeyInterceptorFactory.ApiKeyAuthData> {

	/**
	 * ApiKeyNodeModel tags its interceptor config with this identifier.
	 */
	public static final String IDENTIFIER = "apiKey";
	private static final String API_KEY_PREFIX = "Bearer";

	public static final class ApiKeyAuthData {
		String apiKey;
	}

	public ApiKeyInterceptorFactory() {
		super(IDENTIFIER, ApiKeyAuthData.class);
	}

	@Override
	protected Interceptor createInterceptor(ApiKeyAuthData data) {
		return new Interceptor() {

			@Override
			public Response intercept(Chain chain) throws IOException {
				// Set api key
				Request originalRequest = chain.request();
				String apikey = data.apiKey;

				// Add prefix
				if (API_KEY_PREFIX != null) {
					// The prefix is a non-null constant, so the key is always prefixed: "abc" is
					// sent as "Bearer abc".
					apikey = API_KEY_PREFIX + " " + apikey;
				}

				// Build request with authorization header
				Request authRequest = originalRequest.newBuilder()
						.header("Authorization", apikey)
						.build();
				// header() replaces any Authorization value already on the request.
				return chain.proceed(authRequest);
			}
		};
	}
}
