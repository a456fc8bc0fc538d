/*
 * Describes how to reach the service: a base URL plus an ordered list of interceptor
 * configurations, each an identifier and a config object. addInterceptors turns this description
 * into an OkHttp client setup with default timeouts, the configured interceptors and a User-Agent
 * header. Specs are extended with append, which returns a copy. Each interceptor is stored as a
 * JSON string that names its factory, and on load that factory parses the JSON back into an
 * InterceptorConfig.
 */
package com.bratavan.nodes.spoonacular.port;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bratavan.nodes.spoonacular.InterceptorFactory;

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

public class ConfigPortObjectSpec extends AbstractSimplePortObjectSpec {

    /**
     * Pairs a factory identifier with that factory's config object, so the interceptor can be
     * rebuilt after serialization.
     */
    public static class InterceptorConfig {

        /**
         * Expects a JSON object with keys "identifier" and "config". The identifier selects the
         * factory, and that factory parses the "config" element and returns the finished
         * InterceptorConfig.
         */
        public static InterceptorConfig fromJson(final String json) {
            final JsonObject jsonObject = new Gson().fromJson(json, JsonObject.class);
            final String identifier = jsonObject.get("identifier").getAsString();
            final InterceptorFactory<?> interceptorFactory = InterceptorFactory.create(identifier);
            return interceptorFactory.parseConfig(jsonObject.get("config"));
        }

        private final String identifier;
        private final Object config;

        public InterceptorConfig(final String identifier, final Object config) {
            this.identifier = identifier;
            this.config = config;
        }

        /**
         * Builds a new interceptor from the stored config each time it is called, using the
         * factory named by the identifier.
         */
        private Interceptor createInterceptor() {
            final InterceptorFactory<?> factory = InterceptorFactory.create(identifier);
            return factory.createInterceptorCast(config);
        }

        /**
         * Gson writes the fields identifier and config, which gives the same two keys that
         * fromJson reads back.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    public static class Serializer extends AbstractSimplePortObjectSpecSerializer<ConfigPortObjectSpec> {
    }

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ConfigPortObjectSpec.class);

    /**
     * The system property com.bratavan.nodes.spoonacular.server replaces the public server (e.g. to
     * reach a local stand-in server).
     */
    public static final String DEFAULT_SERVER_URL = System.getProperty("com.bratavan.nodes.spoonacular.server",
            "https://api.spoonacular.com");
    /**
     * Measured in seconds, and used for the connect, read and write timeouts in addInterceptors.
     */
    public static final int DEFAULT_NETWORK_TIMEOUT = 10;

    public static final ConfigPortObjectSpec DEFAULT = new ConfigPortObjectSpec();

    private String m_url;
    private List<InterceptorConfig> interceptors = new ArrayList<>();

    public ConfigPortObjectSpec() {
        this(DEFAULT_SERVER_URL);
    }

    private ConfigPortObjectSpec(final String url, final List<InterceptorConfig> interceptors) {
        m_url = url;
        this.interceptors = interceptors;
    }

    public ConfigPortObjectSpec(final String url) {
        // The empty list cannot be changed, but this is harmless because append always copies the
        // list before adding.
        this(url, Collections.emptyList());
    }

    /**
     * A null spec, such as one from an unconnected optional port, becomes a new spec with the
     * default server URL and no interceptors.
     */
    public static ConfigPortObjectSpec getOrDefault(final ConfigPortObjectSpec specOrNull) {
        return Optional.ofNullable(specOrNull).orElseGet(ConfigPortObjectSpec::new);
    }

    /**
     * Leaves this spec unchanged and returns a new one with the same URL and a copied list that
     * has config added at the end.
     */
    public ConfigPortObjectSpec append(final InterceptorConfig config) {
        List<InterceptorConfig> newInterceptors = new ArrayList<>(this.interceptors);
        newInterceptors.add(config);
        return new ConfigPortObjectSpec(m_url, newInterceptors);
    }

    public String getUrl() {
        return m_url;
    }

    private static final String USER_AGENT = "com.bratavan.nodes.spoonacular/1.2.1";

    /**
     * Order matters here. The client first gets 10-second default timeouts, then the interceptors
     * in list order, then the User-Agent interceptor last. A timeout interceptor can override the
     * defaults for the rest of the chain.
     */
    public OkHttpClient.Builder addInterceptors(final OkHttpClient.Builder builder) {
        builder
                .connectTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS);
        for (InterceptorConfig config : interceptors) {
            LOGGER.debugWithFormat("Adding interceptor %s", config.identifier);
            builder.addInterceptor(config.createInterceptor());
        }

        // Sets User-Agent with header(), which replaces any value an earlier interceptor put in
        // place.
        builder.addInterceptor(chain -> {
            final Request request = chain.request()
                    .newBuilder()
                    .header("User-Agent", USER_AGENT)
                    .build();
            return chain.proceed(request);
        });

        return builder;
    }

    @Override
    protected void save(final ModelContentWO model) {
        model.addString("url", m_url);
        // Stores each interceptor as a single JSON string so that load can rebuild it through its
        // factory.
        model.addStringArray("interceptors", interceptors.stream().map(InterceptorConfig::toJson).toArray(String[]::new));
    }

    @Override
    protected void load(final ModelContentRO model) throws InvalidSettingsException {
        m_url = model.getString("url");
        // Replaces the whole interceptor list with a fresh mutable list in the saved order.
        interceptors = Arrays.stream(model.getStringArray("interceptors")).map(InterceptorConfig::fromJson).collect(Collectors.toList());
    }
}
