/*
 * Describes how to reach the server: a base URL plus an ordered list of interceptor
 * configurations, each naming a factory by identifier together with that factory's config. append
 * returns a copy instead of changing the receiver, so a spec handed downstream keeps its own list.
 * addInterceptors prepares an OkHttp client builder: it sets the timeouts, installs each
 * configured interceptor in list order, and finally adds one that sets the User-Agent header. save
 * and load persist the URL and each interceptor as a JSON string holding its identifier and
 * config.
 */
package com.bratavan.nodes.openlegaldata.de.port;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bratavan.nodes.openlegaldata.de.InterceptorFactory;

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

public class ConfigPortObjectSpec extends AbstractSimplePortObjectSpec {

    public static class Serializer extends
            AbstractSimplePortObjectSpecSerializer<ConfigPortObjectSpec> {
    }

    private static final NodeLogger LOGGER = NodeLogger
        .getLogger(ConfigPortObjectSpec.class);

    /**
     * The system property com.bratavan.nodes.openlegaldata.de.server replaces the public server (e.g.
     * to reach a local stand-in server).
     */
    public static final String DEFAULT_SERVER_URL = System.getProperty("com.bratavan.nodes.openlegaldata.de.server",
            "https://de.openlegaldata.io/");
    /**
     * Measured in seconds and applied alike to the connect, read and write timeouts.
     */
    public static final int DEFAULT_NETWORK_TIMEOUT = 10;
    /**
     * Shared spec with the default server URL and no interceptors.
     */
    public final static ConfigPortObjectSpec DEFAULT = new ConfigPortObjectSpec();

    private final static String USER_AGENT = "com.bratavan.nodes.openlegaldata/1.3.0";

    private String url;

    /**
     * Pairs a factory identifier with an untyped config. The factory looked up by that identifier
     * interprets the config, both when building the client and when describing it.
     */
    public static class InterceptorConfig {

        public static InterceptorConfig fromJson(final String json) {
            // The identifier selects the factory, which parses the config.
            JsonObject jsonObject = new Gson().fromJson(json, JsonObject.class);
            // The JSON must hold an identifier string and a config element, the same two names
            // toJson produces from this class's fields.
            String identifier = jsonObject.get("identifier").getAsString();
            InterceptorFactory<?> interceptorFactory = InterceptorFactory.create(identifier);
            return interceptorFactory.parseConfig(jsonObject.get("config"));
        }

        private final String identifier;
        @SuppressWarnings("unused")
        private final Object config;

        public InterceptorConfig(final String identifier, final Object config) {
            this.identifier = identifier;
            this.config = config;
        }

        private void applyToBuilder(final OkHttpClient.Builder builder) {
            InterceptorFactory<?> factory = InterceptorFactory.create(identifier);
            // Adds the factory's interceptor first and then lets the factory apply its extra
            // builder settings. This happens once per entry in the list.
            builder.addInterceptor(factory.createInterceptorCast(config));
            factory.applyAdditionalConfig(builder);
        }

        /**
         * Gson writes the private fields identifier and config, giving the shape fromJson reads
         * back.
         */
        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
        /**
         * Describes this interceptor via its factory.
         */
        private List<Description> getDescription() {
            return InterceptorFactory.create(identifier).describeCast(config);
        }
    }

    /**
     * Order matters, because the interceptors are installed in this order when the client is
     * built.
     */
    private List<InterceptorConfig> interceptors = new ArrayList<>();

    public ConfigPortObjectSpec() {
        this(DEFAULT_SERVER_URL);
    }

    /**
     * Keeps the given list as is; the callers pass either an unmodifiable empty list or a fresh
     * copy.
     */
    private ConfigPortObjectSpec(final String url, final List<InterceptorConfig> interceptors) {
        this.url = url;
        this.interceptors = interceptors;
    }

    public ConfigPortObjectSpec(final String url) {
        this(url, Collections.emptyList());
    }

    /**
     * @param specOrNull null or a spec
     * @return the ConfigPortObjectSpec containing {@value #DEFAULT_SERVER_URL} if null was given
     */
    public static ConfigPortObjectSpec getOrDefault(final ConfigPortObjectSpec specOrNull) {
        // Builds a new default instance on each call instead of returning DEFAULT.
        return Optional.ofNullable(specOrNull).orElseGet(ConfigPortObjectSpec::new);
    }

    /**
     * @param config The new intercepter configuration to append.
     * @return a new ConfigPortObjectSpec containing a copy of this, but with the given config as new item of the tail.
     */
    public ConfigPortObjectSpec append(final InterceptorConfig config) {
        // Copying leaves this spec's list unchanged, so two specs appended from the same upstream
        // spec do not share entries.
        List<InterceptorConfig> newInterceptors = new ArrayList<>(this.interceptors);
        newInterceptors.add(config);
        return new ConfigPortObjectSpec(this.url, newInterceptors);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Applies the timeouts, the configured interceptors and the User-Agent header to the builder.
     *
     * @param builder The builder to append our logic into.
     * @return The builder, possibly modified.
     */
    public OkHttpClient.Builder addInterceptors(final OkHttpClient.Builder builder) {
        builder
            .connectTimeout(ConfigPortObjectSpec.DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(ConfigPortObjectSpec.DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(ConfigPortObjectSpec.DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS);

        // OkHttp runs application interceptors in the order they are added, so list order becomes
        // call order.
        for (InterceptorConfig config : this.interceptors) {
            LOGGER.debugWithFormat("Adding interceptor %s", config.identifier);
            config.applyToBuilder(builder);
        }

        // Added after all configured interceptors, so it runs last before the request goes out.
        // Its header call replaces any User-Agent set earlier.
        builder.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            // User-Agent
            requestBuilder.header("User-Agent", USER_AGENT);
            Request request = requestBuilder.build();

            return chain.proceed(request);
        });

        return builder;
    }

    @Override
    protected void save(ModelContentWO model) {
        model.addString("url", this.url);
        // Each interceptor becomes one JSON string in an array that load maps back in the same
        // order.
        model.addStringArray("interceptors", interceptors.stream().map(InterceptorConfig::toJson).toArray(String[]::new));
    }

    @Override
    protected void load(ModelContentRO model) throws InvalidSettingsException {
        url = model.getString("url");
        // Replaces the list with a new mutable one built from the stored strings. An empty array
        // yields no interceptors.
        interceptors = Arrays.stream(model.getStringArray("interceptors")).map(InterceptorConfig::fromJson).collect(Collectors.toList());
    }

    public record Description(String key, String value) {}

    /**
     * The URL entry comes first, followed by each interceptor's own entries in list order.
     */
    List<Description> getDescription() {
        ArrayList<Description> description = new ArrayList<>();
        description.add(new Description("URL", url));

        for (var interceptor : interceptors) {
            description.addAll(interceptor.getDescription());
        }

        return description;
    }
}
