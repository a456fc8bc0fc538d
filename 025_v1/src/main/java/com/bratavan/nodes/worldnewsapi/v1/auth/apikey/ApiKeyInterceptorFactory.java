/*
 * Builds an OkHttp interceptor that adds the stored API key as an "api-key" query parameter to
 * each request passing through it. The factory is registered under IDENTIFIER, the same string
 * ApiKeyNodeModel puts into its InterceptorConfig together with an ApiKeyAuthData, so the two are
 * matched by that name.
 */
package com.bratavan.nodes.worldnewsapi.v1.auth.apikey;

import com.bratavan.nodes.worldnewsapi.v1.InterceptorFactory;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiKeyInterceptorFactory extends InterceptorFactory<ApiKeyInterceptorFactory.ApiKeyAuthData> {

	public static final String IDENTIFIER = "apiKey";

	public static final class ApiKeyAuthData {
		String apiKey;
	}

	private static final String API_KEY_PREFIX = null;

	public ApiKeyInterceptorFactory() {
		super(IDENTIFIER, ApiKeyAuthData.class);
	}

	@Override
	protected Interceptor createInterceptor(final ApiKeyAuthData data) {
		return new Interceptor() {
			@Override
			public Response intercept(final Interceptor.Chain chain) throws IOException {
				final Request originalRequest = chain.request();
				var apikey = data.apiKey;
				// While the prefix is null the key is sent unchanged; a non-null prefix is joined
				// to the key with a single space.
				if (API_KEY_PREFIX != null) {
					apikey = API_KEY_PREFIX + " " + apikey;
				}
				// A new URL and request are built from the original, and the rebuilt request goes
				// down the chain in its place.
				final HttpUrl url = originalRequest.url().newBuilder() //
						.addQueryParameter("api-key", apikey) //
						.build();
				final Request authRequest = originalRequest.newBuilder() //
						.url(url) //
						.build();
				return chain.proceed(authRequest);
			}
		};
	}
}
