/*
 * Holds the connection settings passed between nodes: a server URL and an ordered list of
 * interceptor settings, each tagged with an identifier. A spec behaves as a value, so append
 * returns a copy with one more entry and leaves the original unchanged. addInterceptors turns the
 * spec into OkHttp client configuration: it sets timeouts, asks each interceptor's factory to add
 * its interceptor, and then forces a User-Agent header. save writes the URL and each interceptor
 * as JSON, and load rebuilds the list through InterceptorConfig.fromJson, so the factory for every
 * saved identifier must be resolvable when settings are loaded.
 */
package com.bratavan.nodes.library.wosstarter.port;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bratavan.nodes.library.wosstarter.InterceptorFactory;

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
 * The spec for the simple config port objects.
 */
public class ConfigPortObjectSpec extends AbstractSimplePortObjectSpec {

    /**
     * One key/value row of the human-readable description of a spec.
     */
    public record Description(String key, String value) {
    }

    /**
     * Pairs a factory identifier with that factory's config object; the identifier is looked up
     * again through InterceptorFactory.create each time the config is applied or described.
     */
    public static class InterceptorConfig {

        private final String identifier;
        private final Object config;

        /**
         * Expects {"identifier": ..., "config": ...}, the shape toJson produces from the two
         * fields; the factory for that identifier builds the typed config.
         */
        public static InterceptorConfig fromJson(final String json) {
            final var jsonObject = new Gson().fromJson(json, JsonObject.class);
            final var identifier = jsonObject.get("identifier").getAsString();
            final var interceptorFactory = InterceptorFactory.create(identifier);
            return interceptorFactory.parseConfig(jsonObject.get("config"));
        }

        public InterceptorConfig(final String identifier, final Object config) {
            this.identifier = identifier;
            this.config = config;
        }

        /**
         * The interceptor is added before the factory's extra builder settings, which may change
         * values set earlier.
         */
        private void applyToBuilder(final OkHttpClient.Builder builder) {
            final var factory = InterceptorFactory.create(identifier);
            builder.addInterceptor(factory.createInterceptorCast(this.config));
            factory.applyAdditionalConfig(builder);
        }

        public String toJson() {
            // Gson writes the identifier and config fields, and the Object-typed config is written
            // using the fields of its runtime class.
            return new Gson().toJson(this);
        }

        private List<Description> getDescription() {
            return InterceptorFactory.create(identifier).describeCast(this.config);
        }
    }

    public static class Serializer extends
        AbstractSimplePortObjectSpecSerializer<ConfigPortObjectSpec> {
    }

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ConfigPortObjectSpec.class);

    /**
     * Used when no URL is given; the system property com.bratavan.nodes.library.wosstarter.server
     * replaces it (e.g. to reach a local stand-in server).
     */
    public static final String DEFAULT_SERVER_URL = System.getProperty("com.bratavan.nodes.library.wosstarter.server",
        "https://api.clarivate.com/apis/wos-starter/v1");

    /**
     * Default network timeout in seconds
     */
    public static final int DEFAULT_NETWORK_TIMEOUT = 10;

    /**
     * The default spec
     */
    public static final ConfigPortObjectSpec DEFAULT = new ConfigPortObjectSpec();

    private static final String USER_AGENT =
        "com.bratavan.nodes.library.wosstarter/1.0.0";

    private String url;

    /**
     * Applied in list order when a client is built.
     */
    private List<InterceptorConfig> interceptors = new ArrayList<>();

    public ConfigPortObjectSpec() {
        // Gets whatever DEFAULT_SERVER_URL held when this class was initialized; the system
        // property is read only once, so changing it later has no effect here.
        this(DEFAULT_SERVER_URL);
    }

    /**
     * The list is stored as given, without copying.
     */
    private ConfigPortObjectSpec(final String url, final List<InterceptorConfig> interceptors) {
        this.url = url;
        this.interceptors = interceptors;
    }

    /**
     * Starts with an immutable empty list; append copies it before adding.
     */
    public ConfigPortObjectSpec(final String url) {
        this(url, Collections.emptyList());
    }

    public static ConfigPortObjectSpec getOrDefault(final ConfigPortObjectSpec specOrNull) {
        // Only a null argument is replaced, and the fallback is a fresh spec with the default URL
        // and no interceptors, not the shared DEFAULT instance.
        return Optional.ofNullable(specOrNull).orElseGet(ConfigPortObjectSpec::new);
    }

    /**
     * Returns a new spec with the same URL and one more interceptor at the end; this spec is
     * unchanged.
     */
    public ConfigPortObjectSpec append(final InterceptorConfig config) {
        final List<InterceptorConfig> newInterceptors = new ArrayList<>(this.interceptors);
        newInterceptors.add(config);
        // For example, appending twice to DEFAULT gives specs with one and then two interceptors,
        // while DEFAULT itself still has none.
        return new ConfigPortObjectSpec(this.url, newInterceptors);
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Configures the given builder in place and returns it for chaining; the caller still calls
     * build.
     */
    public OkHttpClient.Builder addInterceptors(final OkHttpClient.Builder builder) {
        // Timeouts are set first, 10 s each for connect, read and write, so interceptor factories
        // can override them.
        builder //
            .connectTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS) //
            .readTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS) //
            .writeTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS);
        // OkHttp runs application interceptors in the order they were added, so the first entry in
        // the list sees the request first.
        for (var config : this.interceptors) {
            LOGGER.debugWithFormat("Adding interceptor %s", config.identifier);
            config.applyToBuilder(builder);
        }
        // Added after all configured interceptors, so it runs after them and its User-Agent
        // replaces any value they set.
        builder.addInterceptor(chain -> {
            final Request request = chain.request().newBuilder() //
                    .header("User-Agent", USER_AGENT) //
                    .build();
            // Because the header is already present, OkHttp's own default User-Agent is not added
            // further down the chain.
            return chain.proceed(request);
        });
        return builder;
    }

    /**
     * Each interceptor is stored as one JSON string.
     */
    @Override
    protected void save(final ModelContentWO model) {
        // The keys "url" and "interceptors" must match the ones load reads.
        model.addString("url", this.url);
        // An empty list is saved as an empty array, which load turns back into an empty list.
        model.addStringArray("interceptors", interceptors.stream()
            .map(InterceptorConfig::toJson).toArray(String[]::new));
    }

    /**
     * Both keys are required; a missing key throws InvalidSettingsException.
     */
    @Override
    protected void load(final ModelContentRO model)
            throws InvalidSettingsException {
        this.url = model.getString("url");
        // Every string goes through fromJson, so one entry that cannot be parsed or resolved makes
        // the whole load fail with that exception.
        this.interceptors = Arrays.stream(model.getStringArray("interceptors"))
            .map(InterceptorConfig::fromJson).collect(Collectors.toList());
    }

    /**
     * URL row first, then the rows of each interceptor in list order.
     */
    List<Description> getDescription() {
        final var description = new ArrayList<Description>();
        description.add(new Description("URL", this.url));
        for (final var interceptor : interceptors) {
            // Each interceptor may add any number of rows, including none.
            description.addAll(interceptor.getDescription());
        }
        return description;
    }

}
