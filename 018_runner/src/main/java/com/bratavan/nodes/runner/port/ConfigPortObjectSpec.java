/*
 * Holds a server URL and an ordered list of interceptor settings, and turns them into an OkHttp
 * client setup. addInterceptors sets 10-second timeouts, applies each stored interceptor in list
 * order through InterceptorFactory, and then adds a User-Agent header. append never changes the
 * receiver; it copies the list and returns a new spec. The spec is persisted as the URL plus one
 * JSON string per interceptor, and getDescription supplies the key/value rows shown in the port
 * view.
 */
package com.bratavan.nodes.runner.port;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bratavan.nodes.runner.InterceptorFactory;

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

    public static class Serializer extends AbstractSimplePortObjectSpecSerializer<ConfigPortObjectSpec> {
    }

    /**
     * One property row in the port view, for example key "URL" with the server address as value.
     */
    public record Description(String key, String value) {
    }

    /**
     * Pairs a factory identifier with that factory's parsed config object; the identifier picks
     * the InterceptorFactory each time the config is parsed, applied or described.
     */
    public static class InterceptorConfig {

        private final String identifier;
        private final Object config;

        public static InterceptorConfig fromJson(final String json) {
            // TODO: fail more gracefully if setting doesn't match
            final var gson = new Gson();
            final var jsonObject = gson.fromJson(json, JsonObject.class);
            // The identifier is read first because only the matching factory can parse the config,
            // and the returned object comes from that factory's parseConfig.
            final var ident = jsonObject.get("identifier").getAsString();
            final var interceptorFactory = InterceptorFactory.create(ident);
            return interceptorFactory.parseConfig(jsonObject.get("config"));
        }

        public InterceptorConfig(final String identifier, final Object config) {
            this.identifier = identifier;
            this.config = config;
        }

        private void applyToBuilder(final OkHttpClient.Builder builder) {
            final var factory = InterceptorFactory.create(identifier);
            builder.addInterceptor(factory.createInterceptorCast(config));
            factory.applyAdditionalConfig(builder);
        }

        public String toJson() {
            final var gson = new Gson();
            // Gson writes the identifier and config fields, which is the shape fromJson reads
            // back.
            return gson.toJson(this);
        }

        private List<Description> getDescription() {
            final var factory = InterceptorFactory.create(identifier);
            return factory.describeCast(config);
        }
    }

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ConfigPortObjectSpec.class);

    /**
     * The system property com.bratavan.nodes.runner.server replaces the public server (e.g. to reach
     * a local stand-in server).
     */
    public static final String DEFAULT_SERVER_URL = System.getProperty("com.bratavan.nodes.runner.server",
            "https://api.runner.bratavan.com");

    public static final int DEFAULT_NETWORK_TIMEOUT = 10;

    /**
     * Shared spec that points at DEFAULT_SERVER_URL and has no interceptors.
     */
    public static final ConfigPortObjectSpec DEFAULT = new ConfigPortObjectSpec();

    private static final String USER_AGENT = "com.bratavan.nodes.runner/2.6.0";

    private String url;
    private List<InterceptorConfig> interceptors = new ArrayList<>();

    public ConfigPortObjectSpec() {
        this(DEFAULT_SERVER_URL);
    }

    private ConfigPortObjectSpec(final String url, final List<InterceptorConfig> interceptors) {
        this.url = url;
        this.interceptors = interceptors;
    }

    public ConfigPortObjectSpec(final String url) {
        // Collections.emptyList is immutable, which is why append builds a new list instead of
        // adding to this one.
        this(url, Collections.emptyList());
    }

    public static ConfigPortObjectSpec getOrDefault(final ConfigPortObjectSpec specOrNull) {
        // Falls back to a fresh default spec, not the shared DEFAULT instance, when null is
        // passed.
        return Optional.ofNullable(specOrNull).orElseGet(ConfigPortObjectSpec::new);
    }

    public ConfigPortObjectSpec append(final InterceptorConfig config) {
        // Copying also means specs created earlier keep their own interceptor list unchanged.
        final var newInterceptors = new ArrayList<>(interceptors);
        newInterceptors.add(config);
        return new ConfigPortObjectSpec(url, newInterceptors);
    }

    public String getUrl() {
        return url;
    }

    public OkHttpClient.Builder addInterceptors(final OkHttpClient.Builder builder) {
        builder //
                .connectTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS);
        // Interceptors are added in list order, so the first one appended is the first to see each
        // request in OkHttp's application chain.
        for (final var interceptor : interceptors) {
            LOGGER.debugWithFormat("Adding interceptor %s", interceptor.identifier);
            interceptor.applyToBuilder(builder);
        }
        // Added after the configured interceptors, so this is the innermost one, and its
        // User-Agent replaces any value they set earlier.
        builder.addInterceptor(chain -> {
                    final Request request = chain.request().newBuilder().header("User-Agent", USER_AGENT).build();
                    return chain.proceed(request);
                }
        );
        return builder;
    }

    @Override
    protected void save(final ModelContentWO model) {
        model.addString("url", url);
        // One JSON string per interceptor, in list order; load parses them back in the same order.
        model.addStringArray("interceptors", interceptors.stream().map(InterceptorConfig::toJson).toArray(String[]::new));
    }

    @Override
    protected void load(final ModelContentRO model) throws InvalidSettingsException {
        this.url = model.getString("url");
        // Rebuilds each interceptor through InterceptorConfig.fromJson, so its factory is resolved
        // again at load time.
        this.interceptors = Arrays.stream(model.getStringArray("interceptors")).map(InterceptorConfig::fromJson).collect(Collectors.toList());
    }

    /**
     * Package-private so the viewer can build its table: the URL row comes first, then each
     * interceptor's rows in list order.
     */
    List<Description> getDescription() {
        final ArrayList<Description> description = new ArrayList<>();
        description.add(new Description("URL", url));
        for (InterceptorConfig interceptor : interceptors) {
            description.addAll(interceptor.getDescription());
        }
        return description;
    }
}
