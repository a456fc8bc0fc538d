/*
 * Holds the state shared by the configuration ports: the API base URL and an ordered list of
 * interceptor settings. Nodes extend a spec with append(), which returns a new spec and leaves the
 * old one unchanged. The request side calls addInterceptors() to set up an OkHttp builder in a
 * fixed order. save() and load() store each interceptor as a JSON string and rebuild it through
 * the InterceptorFactory named by its identifier.
 */
package com.bratavan.nodes.openai.v1.port;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bratavan.nodes.openai.v1.InterceptorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.AbstractSimplePortObjectSpec;

/**
 * The spec belonging to {@link ConfigPortObject}.
 *
 */
public class ConfigPortObjectSpec extends AbstractSimplePortObjectSpec {

    /**
     * Pairs a factory identifier with a config object specific to that factory. The identifier
     * picks the InterceptorFactory both when the config is applied and when it is parsed back.
     */
    public static class InterceptorConfig {

        // field names are the JSON keys written by toJson and read by fromJson
        private final String identifier;

        private final Object config;

        /**
         * The factory named in the JSON parses the "config" element and returns the finished
         * InterceptorConfig. A timeout entry, for example, reads
         * {"identifier":"timeout","config":{"connectTimeout":60,"readTimeout":60,"writeTimeout":60}}.
         */
        public static InterceptorConfig fromJson(final String json) {
            var jsonObject = new Gson().fromJson(json, JsonObject.class);
            var identifier = jsonObject.get("identifier").getAsString();
            var interceptorFactory = InterceptorFactory.create(identifier);
            return interceptorFactory.parseConfig(jsonObject.get("config"));
        }

        public InterceptorConfig(final String identifier, final Object config) {
            this.identifier = identifier;
            this.config = config;
        }

        /**
         * The factory's interceptor is added before any extra builder settings the factory
         * applies.
         */
        private void applyToBuilder(final OkHttpClient.Builder builder) {
            var factory = InterceptorFactory.create(identifier);
            builder.addInterceptor(factory.createInterceptorCast(config));
            factory.applyAdditionalConfig(builder);
        }

        /**
         * Gson writes the identifier and config fields, with config serialized by its runtime
         * type, so fromJson can read the same keys back.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

    }

    /**
     * The serializer used to save and load the port object spec.
     */
    public static class Serializer extends AbstractSimplePortObjectSpecSerializer<ConfigPortObjectSpec> {
    }

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ConfigPortObjectSpec.class);

    /**
     * The system property com.bratavan.nodes.openai.v1.server replaces the public server (e.g. to
     * reach a local stand-in server).
     */
    public static final String DEFAULT_SERVER_URL = System.getProperty("com.bratavan.nodes.openai.v1.server",
            "https://api.openai.com/v1");

    /**
     * In seconds. addInterceptors uses it for connect, read and write alike.
     */
    public static final int DEFAULT_NETWORK_TIMEOUT = 60; // 1 min

    /**
     * Must stay below DEFAULT_SERVER_URL. Static fields are set in order of declaration, and this
     * constructor reads that URL.
     */
    public static final ConfigPortObjectSpec DEFAULT = new ConfigPortObjectSpec();

    private static final String USER_AGENT = "com.bratavan.nodes.openai/2.3.0";

    private String m_url;

    /**
     * Every constructor overwrites this initializer. On the public constructor paths it becomes an
     * immutable empty list, which is why append copies the list instead of adding to it.
     */
    private List<InterceptorConfig> m_interceptors = new ArrayList<>();

    public ConfigPortObjectSpec() {
        this(DEFAULT_SERVER_URL);
    }

    private ConfigPortObjectSpec(final String url, final List<InterceptorConfig> interceptors) {
        m_url = url;
        m_interceptors = interceptors;
    }

    public ConfigPortObjectSpec(final String url) {
        this(url, Collections.emptyList());
    }

    /**
     * A missing upstream spec, such as an unconnected optional port, becomes a fresh spec with the
     * default URL and no interceptors.
     */
    public static ConfigPortObjectSpec getOrDefault(final ConfigPortObjectSpec spec) {
        return Optional.ofNullable(spec).orElseGet(ConfigPortObjectSpec::new);
    }

    /**
     * Example: on a spec holding [timeout], append(x) returns a new spec holding [timeout, x] with
     * the same URL, and the original still holds [timeout].
     */
    public ConfigPortObjectSpec append(final InterceptorConfig config) {
        var newInterceptors =  new ArrayList<>(m_interceptors);
        newInterceptors.add(config);
        return new ConfigPortObjectSpec(m_url, newInterceptors);
    }

    public String getUrl() {
        return m_url;
    }

    /**
     * The default timeouts are set first, so any timeout interceptor overrides them per call.
     * Interceptors run in list order. The User-Agent interceptor is added last, so it sees the
     * request after the configured ones, and header() replaces any User-Agent they set. The same
     * builder is returned for chaining.
     */
    public OkHttpClient.Builder addInterceptors(final OkHttpClient.Builder builder) {
        builder.connectTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS);
        for (var interceptor : m_interceptors) {
            LOGGER.debugWithFormat("Adding interceptor %s", interceptor.identifier);
            interceptor.applyToBuilder(builder);
        }
        builder.addInterceptor(chain -> {
                    var request = chain //
                            .request() //
                            .newBuilder() //
                            .header("User-Agent", USER_AGENT) //
                            .build();
                    return chain.proceed(request);
                });
        return builder;
    }

    @Override
    protected void save(final ModelContentWO model) {
        model.addString("url", m_url);
        // One JSON string per interceptor, kept in list order, so load() rebuilds the same chain.
        model.addStringArray("interceptors", m_interceptors.stream().map(InterceptorConfig::toJson).toArray(String[]::new));
    }

    @Override
    protected void load(final ModelContentRO model) throws InvalidSettingsException {
        m_url = model.getString("url");
        // Each entry goes back through InterceptorConfig.fromJson. The result is a fresh list, so
        // a loaded spec never shares its list with another spec.
        m_interceptors = //
            Arrays.stream(model.getStringArray("interceptors")) //
                .map(InterceptorConfig::fromJson) //
                .collect(Collectors.toList());
    }

}
