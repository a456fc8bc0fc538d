package com.bratavan.nodes.stirlingpdf.v1.auth.apikey;

import com.bratavan.nodes.stirlingpdf.v1.InterceptorFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registered under IDENTIFIER. The interceptor receives an ApiKeyAuthData instance, which is the
 * class passed to super.
 */
public class ApiKeyInterceptorFactory extends InterceptorFactory<ApiKeyInterceptorFactory.ApiKeyAuthData> {

	public static final String IDENTIFIER = "apiKey";

	public static final class ApiKeyAuthData {
		String apiKey;
	}

	public ApiKeyInterceptorFactory() {
		super(IDENTIFIER, ApiKeyAuthData.class);
	}

	private static final String API_KEY_PREFIX = null;

	@Override
	protected Interceptor createInterceptor(ApiKeyAuthData data) {
		return new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request originalRequest = chain.request();

				// The key is read from data on every request. With API_KEY_PREFIX null, it is sent
				// exactly as entered. header() replaces any existing X-API-KEY value rather than
				// adding a second one.
				var apikey = data.apiKey;

				// If an API key prefix is provided, add it to the API key
				if (API_KEY_PREFIX != null) {
					apikey = API_KEY_PREFIX + " " + apikey;
				}

				// Add the API key to the request headers
				Request authRequest = originalRequest.newBuilder()
					.header("X-API-KEY", apikey)
					.build();

				// Proceed with the modified request
				return chain.proceed(authRequest);
			}
		};
	}
}
