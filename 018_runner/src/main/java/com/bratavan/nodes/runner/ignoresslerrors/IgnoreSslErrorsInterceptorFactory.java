/*
 * Plugs into InterceptorFactory under IDENTIFIER with a Void configuration, so the node carries no
 * settings and describe always reports the same single entry. applyAdditionalConfig replaces the
 * client's TLS setup with a trust manager whose checks never throw.
 */
package com.bratavan.nodes.runner.ignoresslerrors;

import com.bratavan.nodes.runner.InterceptorFactory;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Makes the client accept any certificate and any host name. The interceptor itself changes
 * nothing; the work is done in applyAdditionalConfig.
 */
public class IgnoreSslErrorsInterceptorFactory extends InterceptorFactory<Void> {

	/**
	 * Must match the identifier IgnoreSslErrorsNodeModel puts into InterceptorConfig.
	 */
	public static final String IDENTIFIER = "ignore_ssl_errors";

	public IgnoreSslErrorsInterceptorFactory() {
		// Void.class as the config type means createInterceptor and describe always receive a
		// config without content.
		super(IDENTIFIER, Void.class);
	}

	@Override
	protected Interceptor createInterceptor(final Void config) {
		// Forwards the request unchanged, so the rest of the chain proceeds as normal.
		return chain -> chain.proceed(chain.request());
	}

	@Override
	public void applyAdditionalConfig(final OkHttpClient.Builder clientBuilder) {
		final X509TrustManager trustAll = new X509TrustManager() {

			@Override
			public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
				// every certificate is trusted
			}

			@Override
			public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
				// every certificate is trusted
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				// An empty array advertises no acceptable certificate issuers.
				return new X509Certificate[0];
			}
		};
		try {
			final SSLContext context = SSLContext.getInstance("TLS");
			// A new context is made on every call and holds only the trustAll manager.
			context.init(null, new TrustManager[] {trustAll}, new SecureRandom());
			// OkHttp takes the trust manager together with the socket factory, so the same
			// trustAll instance is passed to both.
			clientBuilder.sslSocketFactory(context.getSocketFactory(), trustAll);
		} catch (GeneralSecurityException e) {
			// The checked exception from creating or initializing the context is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
		// Certificate trust and host name checks are separate in OkHttp, so both must be replaced
		// to accept a certificate issued for another host.
		clientBuilder.hostnameVerifier((hostname, session) -> true);
	}

	@Override
	protected List<ConfigPortObjectSpec.Description> describe(final Void config) {
		return List.of(new ConfigPortObjectSpec.Description("SSL Errors", "ignored"));
	}

}
