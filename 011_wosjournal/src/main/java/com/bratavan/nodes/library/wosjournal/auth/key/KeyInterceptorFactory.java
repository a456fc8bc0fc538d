/*
 * Turns the API-key data carried in the configuration port into an OkHttp interceptor that adds
 * the key as an X-ApiKey header to each request passing through it. It also describes that data
 * for display with the key masked. The identifier handed to the superclass is the one KeyNodeModel
 * uses when it appends the data, so the two must stay equal.
 */
package com.bratavan.nodes.library.wosjournal.auth.key;

import com.bratavan.nodes.library.wosjournal.InterceptorFactory;
import com.bratavan.nodes.library.wosjournal.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor factory for authentication with API keys.
 *
 */
public class KeyInterceptorFactory extends InterceptorFactory<KeyInterceptorFactory.ApiKeyAuthData> {

	public static final String IDENTIFIER = "key";

	public static final class ApiKeyAuthData {

		/**
		 * Set by KeyNodeModel from the password of the node's credentials; it is package-private
		 * so that class can assign it directly.
		 */
		String apiKey;
	}

	private static final String API_KEY_PREFIX = null;

	/**
	 * Constructor
	 */
	public KeyInterceptorFactory() {
		super(IDENTIFIER, ApiKeyAuthData.class);
	}

	@Override
	protected Interceptor createInterceptor(final ApiKeyAuthData data) {
		// Each request is rebuilt with the header. header() replaces any X-ApiKey value already
		// present instead of adding a second one.
		return new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				Request originalRequest = chain.request();
				var apikey = data.apiKey;
				// When a prefix is set, it is joined to the key with one space before the header
				// is written.
				if (API_KEY_PREFIX != null) {
					apikey = API_KEY_PREFIX + ' ' + apikey;
				}
				Request authRequest = originalRequest.newBuilder().header("X-ApiKey", apikey).build();
				return chain.proceed(authRequest);
			}
		};
	}

	@Override
	protected List<ConfigPortObjectSpec.Description> describe(final ApiKeyAuthData data) {
		// Only a fixed run of asterisks is reported, so the description shows neither the key nor
		// its length.
		return List.of(new ConfigPortObjectSpec.Description("API Key", "*****************"));
	}
}
