package com.bratavan.nodes.spoonacular.auth.apikeyscheme;

import com.bratavan.nodes.spoonacular.InterceptorFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Supplies the interceptor that adds the user's API key to every request that passes through it.
 */
public class ApiKeySchemeInterceptorFactory extends InterceptorFactory<ApiKeySchemeInterceptorFactory.ApiKeyAuthData> {

	public final static class ApiKeyAuthData {
		String apiKey;
    }

    /**
     * Must match the identifier ApiKeySchemeNodeModel attaches to its InterceptorConfig, so the
     * config is matched back to this factory.
     */
    public final static String IDENTIFIER = "apiKeyScheme";

	private final static String API_KEY_PREFIX = null;

	/**
	 * Constructor
	 */
	public ApiKeySchemeInterceptorFactory() {
		super(IDENTIFIER, ApiKeyAuthData.class);
	}

	/**
	 * Create an interceptor
	 *
	 * @param data
	 *            contains user data, like credentials, tokens, and whatever other
	 *            user input is needed
	 *
	 * @return an {@link Interceptor} with the given user data
	 */
	@Override
	protected Interceptor createInterceptor(final ApiKeyAuthData data) {
		return new Interceptor() {
			@Override
			public Response intercept(final Chain chain) throws IOException {
				final Request originalRequest = chain.request();

				String apikey = data.apiKey;
				// The prefix is null, so the key is sent exactly as entered.
				if (API_KEY_PREFIX != null) {
					apikey = API_KEY_PREFIX + " " + apikey;
				}

				// header() replaces any x-api-key header already on the request instead of adding
				// a second one.
				final Request authRequest = originalRequest.newBuilder().header("x-api-key",
						apikey).build();

				return chain.proceed(authRequest);
			}
		};
	}
}
