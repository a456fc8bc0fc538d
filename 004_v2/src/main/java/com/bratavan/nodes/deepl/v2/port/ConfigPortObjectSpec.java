/*
 * Carries the server URL and an ordered list of interceptor settings that configure an OkHttp
 * client for each request node. append never changes the receiver: it copies the list and returns
 * a new spec. save and load round-trip the URL and each interceptor as a JSON string.
 * addInterceptors applies the timeouts, then each interceptor in list order, then a final
 * User-Agent header, and getDescription supplies the rows shown in the port view.
 */
package com.bratavan.nodes.deepl.v2.port;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bratavan.nodes.deepl.v2.InterceptorFactory;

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

public class ConfigPortObjectSpec extends AbstractSimplePortObjectSpec {

    public static class Serializer extends AbstractSimplePortObjectSpecSerializer<ConfigPortObjectSpec> {
    }

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ConfigPortObjectSpec.class);

    /**
     * The system property com.bratavan.nodes.deepl.v2.server replaces the public server (e.g. to
     * reach a local stand-in server).
     */
    public static final String DEFAULT_SERVER_URL = System.getProperty("com.bratavan.nodes.deepl.v2.server",
            "https://api.deepl.com");
    private static final String USER_AGENT = "com.bratavan.nodes.deepl/3.4.1";
    /**
     * Used for the connect, read and write timeouts alike.
     */
    public static final int DEFAULT_NETWORK_TIMEOUT = 10; // seconds

    public static final ConfigPortObjectSpec DEFAULT = new ConfigPortObjectSpec();

    private String url;
    /**
     * Order matters: addInterceptors registers the entries in list order, so earlier ones sit
     * further out in the OkHttp application interceptor chain.
     */
    private List<InterceptorConfig> interceptors = new ArrayList<>();

    public ConfigPortObjectSpec() {
        this(DEFAULT_SERVER_URL);
    }

    private ConfigPortObjectSpec(final String url, final List<InterceptorConfig> interceptors) {
        this.url = url;
        this.interceptors = interceptors;
    }

    public ConfigPortObjectSpec(final String url) {
        // Public constructors start with an empty list; entries are added only through append or
        // load.
        this(url, Collections.emptyList());
    }

    public static ConfigPortObjectSpec getOrDefault(final ConfigPortObjectSpec specOrNull) {
        // A null input yields a fresh spec for the default server rather than the shared DEFAULT
        // instance.
        return Optional.ofNullable(specOrNull).orElseGet(ConfigPortObjectSpec::new);
    }

    public ConfigPortObjectSpec append(final InterceptorConfig interceptor) {
        // Copying leaves the receiver unchanged, so a spec already handed downstream is not
        // altered when a later node appends. For example, appending to a spec with two entries
        // gives a new spec with three while the old one keeps two.
        final var newInterceptors = new ArrayList<>(interceptors);
        newInterceptors.add(interceptor);

        return new ConfigPortObjectSpec(url, newInterceptors);
    }

    public String getUrl() {
        return url;
    }

    public OkHttpClient.Builder addInterceptors(final OkHttpClient.Builder builder) {
        builder
                .connectTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS);

        for (final var interceptorConfig : interceptors) {
            LOGGER.debugWithFormat("Adding interceptor %s", interceptorConfig.identifier);
            interceptorConfig.applyToBuilder(builder);
        }

        // Added after the configured interceptors, so it is the innermost of them, and its
        // User-Agent replaces any value they set.
        builder.addInterceptor(chain -> {
            final var newRequest = chain.request()
                    .newBuilder().header("User-Agent",
                            USER_AGENT)
                    .build();
            return chain.proceed(newRequest);
        });

        return builder;
    }

    @Override
    protected void save(final ModelContentWO model) {
        model.addString("url", url);
        // Each interceptor is stored as the JSON from InterceptorConfig.toJson, which fromJson
        // reads back in load, keeping the saved order.
        model.addStringArray("interceptors",
                interceptors.stream().map(InterceptorConfig::toJson).toArray(String[]::new));
    }

    @Override
    protected void load(final ModelContentRO model) throws InvalidSettingsException {
        url = model.getString("url");
        interceptors = Arrays.stream(model.getStringArray("interceptors"))
                .map(InterceptorConfig::fromJson)
                .collect(Collectors.toList());
    }

    public static class InterceptorConfig {
        private final String identifier;
        private final Object config;

        public static InterceptorConfig fromJson(final String json) {
            // Expects the shape toJson writes, an identifier string and a config element. The
            // factory named by the identifier parses the config and returns the resulting
            // InterceptorConfig.
            final var jsonObject = new Gson().fromJson(json, JsonObject.class);
            final var identifier = jsonObject.get("identifier").getAsString();
            final var interceptorFactory = InterceptorFactory.create(identifier);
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
            // Gson serialises the private identifier and config fields by reflection, which gives
            // the two keys fromJson reads.
            return new Gson().toJson(this);
        }

        private List<Description> getDescription() {
            return InterceptorFactory.create(identifier).describeCast(config);
        }
    }

    /**
     * Lists the URL first, then the entries each interceptor's factory describes, in list order.
     * The port view renders one table row per entry.
     */
    List<Description> getDescription() {
        final var description = new ArrayList<Description>();
        description.add(new Description("URL", url));
        for (final var interceptor : interceptors) {
            description.addAll(interceptor.getDescription());
        }
        return description;
    }

    public record Description(String key, String value) {
    }
}
