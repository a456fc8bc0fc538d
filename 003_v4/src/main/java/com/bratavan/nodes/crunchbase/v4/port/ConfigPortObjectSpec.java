/*
 * Holds what an API call needs: the server URL and an ordered chain of interceptor configs, each
 * naming an InterceptorFactory by identifier plus that factory's own config. Nodes extend the
 * chain with append, which returns a new spec. addInterceptors turns the chain into OkHttp
 * interceptors and adds timeouts and a fixed User-Agent. save stores each config as JSON text, and
 * load parses it back through the factory for its identifier, keeping the order.
 */
package com.bratavan.nodes.crunchbase.v4.port;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bratavan.nodes.crunchbase.v4.InterceptorFactory;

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
 * Carries a server URL and an ordered list of interceptor configs. append returns a new spec and
 * leaves this one unchanged.
 */
public class ConfigPortObjectSpec extends AbstractSimplePortObjectSpec {

    /**
     * Pairs a factory identifier with that factory's config object; both are fixed at
     * construction.
     */
    public static class InterceptorConfig {
        private final String identifier;
        /**
         * Its runtime type is whatever the factory's parseConfig produced, and
         * createInterceptorCast gets it back unchanged.
         */
        private final Object config;

        /**
         * Expects a JSON object with "identifier" and "config" members. The factory for that
         * identifier parses the config. A missing "identifier" member gives a
         * NullPointerException.
         */
        public static InterceptorConfig fromJson(final String json) {
            final JsonObject jsonObject = new Gson().fromJson(json, JsonObject.class);
            final String identifier = jsonObject.get("identifier").getAsString();

            final InterceptorFactory<?> interceptorFactory = InterceptorFactory.create(identifier);
            // The factory builds the returned InterceptorConfig from the "config" member, so the
            // config object is of the factory's own type.
            return interceptorFactory.parseConfig(jsonObject.get("config"));
        }

        public InterceptorConfig(final String identifier, final Object config) {
            this.identifier = identifier;
            this.config = config;
        }

        private Interceptor createInterceptor() {
            // The factory is looked up by identifier on every call, so each client builder gets a
            // newly created interceptor.
            final InterceptorFactory<?> factory = InterceptorFactory.create(identifier);
            return factory.createInterceptorCast(config);
        }

        /**
         * Gson writes the identifier and config fields under their field names, which are the
         * members fromJson reads.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    public static class Serializer extends AbstractSimplePortObjectSpecSerializer<ConfigPortObjectSpec> {
    }

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ConfigPortObjectSpec.class);
    /**
     * The system property com.bratavan.nodes.crunchbase.v4.server replaces the public server (e.g. to
     * reach a local stand-in server).
     */
    public static final String DEFAULT_SERVER_URL = System.getProperty("com.bratavan.nodes.crunchbase.v4.server",
            "https://api.crunchbase.com/api/v4");
    public static final int DEFAULT_NETWORK_TIMEOUT = 10;
    /**
     * Shared default using the public server URL and no interceptors.
     */
    public static final ConfigPortObjectSpec DEFAULT = new ConfigPortObjectSpec();

    /**
     * Sent as User-Agent on every request by the last interceptor that addInterceptors adds.
     */
    private static final String USER_AGENT = "com.bratavan.nodes.crunchbase/1.0.0";

    private String url;
    /**
     * Only ever replaced, never changed in place, by the constructors and load; append copies it.
     */
    private List<InterceptorConfig> interceptors = new ArrayList<>();

    public ConfigPortObjectSpec() {
        // DEFAULT_SERVER_URL is read once when the class is first loaded, so setting the system
        // property after that has no effect here.
        this(DEFAULT_SERVER_URL);
    }

    private ConfigPortObjectSpec(final String url, final List<InterceptorConfig> interceptors) {
        this.url = url;
        // The list is stored without copying; the only callers pass either the shared empty list
        // or a new list from append.
        this.interceptors = interceptors;
    }

    public ConfigPortObjectSpec(final String url) {
        // The empty list cannot be changed. append copies it into a new ArrayList before adding,
        // so it never writes to it.
        this(url, Collections.emptyList());
    }

    /**
     * Returns a new default spec when null is passed.
     */
    public static ConfigPortObjectSpec getOrDefault(final ConfigPortObjectSpec specOrNull) {
        // A non-null argument is returned as is; null gives a new instance, not the shared
        // DEFAULT.
        return Optional.ofNullable(specOrNull) //
                .orElseGet(ConfigPortObjectSpec::new);
    }

    public ConfigPortObjectSpec append(InterceptorConfig config) {
        // Copying first keeps this spec's list untouched, so specs handed out earlier still
        // produce their old chain.
        final List<InterceptorConfig> newInterceptors = new ArrayList<>(interceptors);
        newInterceptors.add(config);

        return new ConfigPortObjectSpec(url, newInterceptors);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Configures the given builder in place and returns it for chaining; calling it twice on one
     * builder adds the whole chain twice.
     */
    public OkHttpClient.Builder addInterceptors(final OkHttpClient.Builder builder) {
        // The same 10-second limit applies to connecting, reading and writing.
        builder.connectTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS) //
                .readTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS) //
                .writeTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS);

        // add all interceptors
        for (final InterceptorConfig config : interceptors) {
            LOGGER.debugWithFormat("Adding interceptor %s", config.identifier);
            // Interceptors run in the order they were appended.
            builder.addInterceptor(config.createInterceptor());
        }

        // Set user agent
        builder.addInterceptor(chain -> {
            // This is added after the configured interceptors, so it sets User-Agent last and
            // replaces any value they set.
            final Request request = chain.request()
                    .newBuilder()
                    .header("User-Agent",
                            USER_AGENT)
                    .build();
            // Passes the rewritten request on through the rest of the chain and returns its
            // response.
            return chain.proceed(request);
        });

        return builder;
    }

    @Override
    protected void save(final ModelContentWO model) {
        model.addString("url", url);
        // Each interceptor is stored as a JSON string. load rebuilds them in the same order
        // through fromJson.
        model.addStringArray("interceptors",
                interceptors.stream().map(InterceptorConfig::toJson).toArray(String[]::new));
    }

    @Override
    protected void load(final ModelContentRO model) throws InvalidSettingsException {
        // getString without a default throws InvalidSettingsException when the key is missing.
        this.url = model.getString("url");
        // A missing "interceptors" key also throws InvalidSettingsException, and an empty array
        // gives an empty chain.
        this.interceptors = Arrays.stream(model.getStringArray("interceptors"))
                .map(InterceptorConfig::fromJson)
                .collect(Collectors.toList());
    }
}
