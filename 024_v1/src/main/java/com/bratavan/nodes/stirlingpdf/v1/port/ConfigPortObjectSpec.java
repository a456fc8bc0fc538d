package com.bratavan.nodes.stirlingpdf.v1.port;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bratavan.nodes.stirlingpdf.v1.InterceptorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.AbstractSimplePortObjectSpec;

/**
 * Specification of the port transmitting the configuration of the REST server
 *
 */
public class ConfigPortObjectSpec extends AbstractSimplePortObjectSpec {

	/**
	 * Configuration of an interceptor that is added to the OkHttpClient.
	 * Since an interceptor can have different configuration, there needs to be a mapping
	 * between the type of configuration and the type of interceptor.
	 */
	public static class InterceptorConfig {
		private final String identifier;
		private final Object config;

		/**
		 * Expects the shape toJson() writes: an "identifier" member plus a "config" member. The
		 * factory named by the identifier parses the config and builds the result.
		 */
		public static InterceptorConfig fromJson(final String json) {
			final JsonObject jsonObject = new Gson().fromJson(json, JsonObject.class);
			final String identifier = jsonObject.get("identifier").getAsString();
			final InterceptorFactory<?> interceptorFactory = InterceptorFactory.create(identifier);
			return interceptorFactory.parseConfig(jsonObject.get("config"));
		}

		public InterceptorConfig(final String identifier, final Object config) {
			this.identifier = identifier;
			this.config = config;
		}

		/**
		 * The interceptor is added first, then the factory adjusts the builder further.
		 * Interceptors from several configs are added in list order.
		 */
		private void applyToBuilder(final OkHttpClient.Builder builder) {
			final InterceptorFactory<?> factory = InterceptorFactory.create(identifier);
            final Interceptor interceptor = factory.createInterceptorCast(config);
            builder.addInterceptor(interceptor);
            factory.applyAdditionalConfig(builder);
		}

		public String toJson() {
			return new Gson().toJson(this);
		}
	}

	/**
	 * Serializer of the port object spec.
	 */
	public static class Serializer extends AbstractSimplePortObjectSpecSerializer<ConfigPortObjectSpec> {
	}

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ConfigPortObjectSpec.class);

	// Default values for ConfigPortObjectSpec
	/**
	 * The system property com.bratavan.nodes.stirlingpdf.v1.server replaces the public server (e.g. to
	 * reach a local stand-in server).
	 */
	public static final String DEFAULT_SERVER_URL = System.getProperty("com.bratavan.nodes.stirlingpdf.v1.server",
			"https://api.stirling.com");
	/**
	 * Seconds, applied separately to connect, read and write.
	 */
	public static final int DEFAULT_NETWORK_TIMEOUT = 10;
	@SuppressWarnings("hiding")
	public static final ConfigPortObjectSpec DEFAULT = new ConfigPortObjectSpec();
	private static final String USER_AGENT = "com.bratavan.nodes.stirlingpdf/2.0.0";

	private String url;
	private List<InterceptorConfig> interceptors = new ArrayList<>();

	/**
	 * Constructor for using default values
	 */
	public ConfigPortObjectSpec() {
		this(DEFAULT_SERVER_URL);
	}

	/**
	 * The list is stored as passed. With the public constructor this is an immutable empty list,
	 * which is why append() copies it.
	 */
	private ConfigPortObjectSpec(final String url, final List<InterceptorConfig> interceptors) {
		this.url = url;
		this.interceptors = interceptors;
	}

	/**
	 * @param url of the REST server
	 */
	public ConfigPortObjectSpec(final String url) {
		this(url, Collections.emptyList());
	}

	/**
	 * Get ConfigPortObjectSpec or use default spec, in case optional port is absent.
	 *
	 * @param spec or null of optional port
	 * @return result of fallback
	 */
	public static ConfigPortObjectSpec getOrDefault(final ConfigPortObjectSpec spec) {
		//Optional modeling: use default ConfigPortObjectSpec when nothing is provided
		return Optional.ofNullable(spec).orElseGet(ConfigPortObjectSpec::new);
	}

	/**
	 * Returns a new spec and leaves this one unchanged, so a spec already handed downstream is
	 * never altered.
	 */
	public ConfigPortObjectSpec append(final InterceptorConfig config) {
		final List<InterceptorConfig> newInterceptors = new ArrayList<>(this.interceptors);
		newInterceptors.add(config);
		return new ConfigPortObjectSpec(this.url, newInterceptors);
	}

	/**
	 * @return url of this configuration
	 */
	public String getUrl() {
		return this.url;
	}

	public OkHttpClient.Builder addInterceptors(final OkHttpClient.Builder builder) {
		// Overwrites any timeouts already set on the builder.
		builder //
				.connectTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS) //
				.readTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS) //
				.writeTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS);
		// The default User-Agent interceptor is added after these, so it runs after them and its
		// header replaces any User-Agent they set.
		for (final InterceptorConfig config : this.interceptors) {
			LOGGER.debugWithFormat("Adding interceptor %s", config.identifier);
			config.applyToBuilder(builder);
		}
		//Add default User-Agent interceptor
		builder.addInterceptor(chain -> {
			final Request request = chain.request().newBuilder()
					.header("User-Agent", USER_AGENT)
					.build();
			return chain.proceed(request);
		});
		return builder;
	}

	/** {@inheritDoc} */
	@Override
	protected void save(final ModelContentWO model) {
		// Each interceptor is stored as a JSON string. load() rebuilds them in the same order
		// through fromJson.
		model.addString("url", this.url);
		model.addStringArray("interceptors", this.interceptors.stream() //
				.map(InterceptorConfig::toJson) //
				.toArray(String[]::new) //
		);

	}

	/** {@inheritDoc} */
	@Override
	protected void load(final ModelContentRO model) throws InvalidSettingsException {
		// Replaces the list, with its order kept. A missing key throws InvalidSettingsException.
		this.url = model.getString("url");
		this.interceptors = Arrays.stream(model.getStringArray("interceptors")) //
				.map(InterceptorConfig::fromJson) //
				.collect(Collectors.toList());

	}
}
