/*
 * Holds what a node's HTTP client is built from: a base URL and an ordered list of interceptor
 * configs, each tied to an InterceptorFactory by its identifier. addInterceptors applies the spec
 * to an OkHttpClient builder. Save and load keep the URL and one JSON string per interceptor, and
 * getDescription turns both into key/value rows. New interceptors come in only through append,
 * which returns a copy, so a spec handed downstream is never altered afterwards.
 */
package com.bratavan.nodes.evatr.port;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bratavan.nodes.evatr.InterceptorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.AbstractSimplePortObjectSpec;

/**
 * Connection settings: server URL plus interceptors, applied in list order.
 */
public class ConfigPortObjectSpec extends AbstractSimplePortObjectSpec {

	/**
	 * One key/value row of the readable description a spec produces.
	 */
	public static record Description(String key, String value) {}

	public static class InterceptorConfig {

		/**
		 * Passed to InterceptorFactory.create each time this config is applied or described; the
		 * factory object is not kept.
		 */
		private final String identifier;
		/**
		 * Factory-specific settings, typed Object so that one list can hold configs of different
		 * factories; the factory's cast methods receive it as is.
		 */
		private final Object config;

		/**
		 * Reads {"identifier": ..., "config": ...}; the factory for that identifier parses config
		 * into the result.
		 */
		@SuppressWarnings("unchecked")
		public static InterceptorConfig fromJson(String json) {
			final var jsonObject = new Gson().fromJson(json, JsonObject.class);
			final var identifier = jsonObject.get("identifier").getAsString();
			final var interceptorFactory = InterceptorFactory.create(identifier);
			// The factory builds the result, so applyToBuilder and getDescription later resolve
			// whatever identifier the factory stored in it.
			return interceptorFactory.parseConfig(jsonObject.get("config"));
		}

		public InterceptorConfig(String identifier, Object config) {
			this.identifier = identifier;
			this.config = config;
		}

		@SuppressWarnings("unchecked")
		private void applyToBuilder(OkHttpClient.Builder builder) {
			final var factory = InterceptorFactory.create(identifier);
			builder.addInterceptor(factory.createInterceptorCast(config));
			// Runs after this factory's interceptor is added, for builder settings beyond the
			// interceptor itself.
			factory.applyAdditionalConfig(builder);
		}

		/**
		 * Gson writes the identifier and config fields, the shape fromJson reads back.
		 */
		public String toJson() {
			// Gson reads the private fields by reflection, so config is written with the fields of
			// its runtime type.
			return new Gson().toJson(this);
		}

		@SuppressWarnings("unchecked")
		private List<Description> getDescription() {
			InterceptorFactory<Object> interceptorFactory =
					(InterceptorFactory<Object>) InterceptorFactory.create(identifier);
			return interceptorFactory.describeCast(config);
		}
	}

	public static class Serializer
			extends AbstractSimplePortObjectSpecSerializer<ConfigPortObjectSpec> {
	}

	private final static NodeLogger LOGGER = NodeLogger.getLogger(ConfigPortObjectSpec.class);

	/**
	 * The system property com.bratavan.nodes.evatr.server replaces the public server (e.g. to reach a
	 * local stand-in server).
	 */
	public static final String DEFAULT_SERVER_URL = System.getProperty("com.bratavan.nodes.evatr.server",
			"https://api.evatr.vies.bzst.de/app");
	public static final int DEFAULT_NETWORK_TIMEOUT = 10;
	/**
	 * Built once when the class initializes, from DEFAULT_SERVER_URL, which also reads the system
	 * property only at that point; setting the property later changes neither value.
	 */
	public static final ConfigPortObjectSpec DEFAULT = new ConfigPortObjectSpec();
    /**
     * Sent as User-Agent on every request by the interceptor that addInterceptors adds last.
     */
    private static final String USER_AGENT = "com.bratavan.nodes.evatr/1.0.0";

	private String url;
	/**
	 * The public constructors set an immutable empty list; append copies it, so the list is never
	 * changed in place.
	 */
	private List<InterceptorConfig> interceptors = new ArrayList<>();

	public ConfigPortObjectSpec() {
		this(DEFAULT_SERVER_URL);
	}

	/**
	 * Stores the list as given, without copying; callers pass either an immutable empty list or a
	 * fresh copy.
	 */
	private ConfigPortObjectSpec(String url, List<InterceptorConfig> interceptors) {
		this.url = url;
		this.interceptors = interceptors;
	}

	public ConfigPortObjectSpec(String url) {
		this(url, Collections.emptyList());
	}

	/**
	 * Null gives a fresh spec for DEFAULT_SERVER_URL with no interceptors.
	 */
	public static ConfigPortObjectSpec getOrDefault(ConfigPortObjectSpec specOrNull) {
		return Optional.ofNullable(specOrNull).orElseGet(ConfigPortObjectSpec::new);
	}

	/**
	 * Returns a new spec and leaves this one unchanged, so one spec can be shared by several
	 * ports.
	 */
	public ConfigPortObjectSpec append(InterceptorConfig config) {
		// Copying also turns the immutable empty list into one that accepts the new entry.
		final var newInterceptors = new ArrayList<>(interceptors);
		newInterceptors.add(config);
		return new ConfigPortObjectSpec(url, newInterceptors);
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Sets 10-second connect, read and write timeouts first, so a factory's applyAdditionalConfig
	 * can still change them. Interceptors are added in list order.
	 */
	public OkHttpClient.Builder addInterceptors(OkHttpClient.Builder builder) {
		builder
				.connectTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS)
				.readTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS)
				.writeTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS);
		for (var interceptor : interceptors) {
			LOGGER.debugWithFormat("Adding interceptor %s", interceptor.identifier);
			interceptor.applyToBuilder(builder);
		}

        // Add user agent header
        builder.addInterceptor(chain -> {
            // This interceptor is added after all configured interceptors, so it sees the request
            // they produced, and header() replaces any User-Agent they set.
            Request request = chain.request().newBuilder()
                    .header("User-Agent", USER_AGENT)
                    .build();
            return chain.proceed(request);
        });

        // Returns the same builder it was given, now carrying the timeouts and interceptors.
        return builder;
	}

	@Override
	protected void save(ModelContentWO model) {
		// Each interceptor is stored as one JSON string; load maps them back in the same order.
		model.addString("url", url);
		model.addStringArray("interceptors", interceptors.stream().map(InterceptorConfig::toJson)
				.toArray(String[]::new));
	}

	@Override
	protected void load(ModelContentRO model) throws InvalidSettingsException {
		// A missing key makes getString throw InvalidSettingsException, which load passes on to
		// its caller.
		url = model.getString("url");
		// Each string goes back through fromJson in the order save wrote them; the collected list
		// is mutable, but append copies it anyway.
		interceptors = Arrays.stream(model.getStringArray("interceptors"))
				.map(InterceptorConfig::fromJson)
				.collect(Collectors.toList());
	}

	/**
	 * The URL row comes first, then each interceptor's rows in list order.
	 */
	List<Description> getDescription() {
		final var description = new ArrayList<Description>();
		description.add(new Description("URL", url));
		for (var interceptor : interceptors) {
			description.addAll(interceptor.getDescription());
		}
		return description;
	}
}
