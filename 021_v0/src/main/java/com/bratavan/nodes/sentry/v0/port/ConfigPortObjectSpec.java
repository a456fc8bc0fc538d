/*
 * Describes how to reach the server: a base URL plus an ordered list of interceptor
 * configurations. append returns a new spec instead of changing this one. addInterceptors applies
 * fixed timeouts, the configured interceptors and then a User-Agent interceptor to an OkHttp
 * builder. save and load store the URL and each interceptor as a JSON string, and each interceptor
 * is rebuilt through InterceptorFactory by its identifier.
 */
package com.bratavan.nodes.sentry.v0.port;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bratavan.nodes.sentry.v0.InterceptorFactory;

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

    public static class InterceptorConfig {
        
        /**
         * Expects an object with "identifier" and "config" members, which are the field names Gson
         * writes in toJson. The factory chosen by the identifier parses the config.
         */
        public static InterceptorConfig fromJson(String json) {
            JsonObject jsonObject = new Gson().fromJson(json, JsonObject.class);
            String identifier = jsonObject.get("identifier").getAsString();
            InterceptorFactory<?> interceptorFactory = InterceptorFactory.create(identifier);
            return interceptorFactory.parseConfig(jsonObject.get("config"));
        }
        
        private final String identifier;
        
        private final Object config;
        
        public InterceptorConfig(String identifier, Object config) {
            this.identifier = identifier;
            this.config = config;
        }
        
        /**
         * The factory is looked up on every call, so each addInterceptors call builds new
         * interceptor instances.
         */
        private Interceptor createInterceptor() {
            InterceptorFactory<?> factory = InterceptorFactory.create(this.identifier);
            return factory.createInterceptorCast(this.config);
        }
        
        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    public static class Serializer extends AbstractSimplePortObjectSpecSerializer<ConfigPortObjectSpec> {}

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ConfigPortObjectSpec.class);

    /**
     * The system property com.bratavan.nodes.sentry.v0.server replaces the public server (e.g. to
     * reach a local stand-in server).
     */
    public static final String DEFAULT_SERVER_URL = System.getProperty("com.bratavan.nodes.sentry.v0.server",
            "https://sentry.io");
    
    /**
     * Measured in seconds, and used for the connect, read and write timeouts alike.
     */
    public static final int DEFAULT_NETWORK_TIMEOUT = 10;

    /**
     * Built once when the class loads, with DEFAULT_SERVER_URL and no interceptors.
     */
    public static final ConfigPortObjectSpec DEFAULT = new ConfigPortObjectSpec();

    private static final String USER_AGENT = "com.bratavan.nodes.sentry/2.2.0";

    private String url;

    private List<InterceptorConfig> interceptors = new ArrayList<InterceptorConfig>();

    public ConfigPortObjectSpec() {
        this(DEFAULT_SERVER_URL);
    }

    /**
     * The given list is kept as is; the public constructor passes Collections.emptyList(), which
     * is why append copies the list before adding to it.
     */
    private ConfigPortObjectSpec(String url, List<InterceptorConfig> interceptors) {
        this.url = url;
        this.interceptors = interceptors;
    }
    
    public ConfigPortObjectSpec(String url) {
        this(url, Collections.emptyList());
    }

    /**
     * When the argument is null, this returns a newly built default spec, not the shared DEFAULT
     * instance.
     */
    public static ConfigPortObjectSpec getOrDefault(final ConfigPortObjectSpec specOrNull) {
        return Optional.ofNullable(specOrNull).orElseGet(ConfigPortObjectSpec::new);
    }

    /**
     * The receiver is left unchanged. For example, a spec holding [a] after append(b) yields a new
     * spec holding [a, b], while the original still holds [a].
     */
    public ConfigPortObjectSpec append(InterceptorConfig config) {
        List<InterceptorConfig> newInterceptors = new ArrayList<InterceptorConfig>(this.interceptors);
        newInterceptors.add(config);
        return new ConfigPortObjectSpec(this.url, newInterceptors);
    }

    public String getUrl() {
        return url;
    }

    public OkHttpClient.Builder addInterceptors(OkHttpClient.Builder builder) {
       
        builder
            .connectTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS);
        
        // OkHttp runs application interceptors in the order they are added, so this list order is
        // the order in which they see each request.
        for (InterceptorConfig config : this.interceptors) {
            LOGGER.debugWithFormat("Adding interceptor %s", config.identifier);
            builder.addInterceptor(config.createInterceptor());
        }
        
        // Always add the user agent interceptor
        builder
            .addInterceptor(chain -> {
                // Added after every configured interceptor, so it runs last. header() replaces any
                // User-Agent an earlier interceptor set.
                Request request = chain.request().newBuilder()
                    .header("User-Agent", USER_AGENT)
                    .build();
                return chain.proceed(request);
            });
        
        return builder;
    }

    @Override
    protected void save(final ModelContentWO model) {
        model.addString("url", url);
        // Each interceptor is stored as one JSON string in list order; load reverses this through
        // InterceptorFactory.
        model.addStringArray("interceptors", this.interceptors.stream().map(InterceptorConfig::toJson).toArray(String[]::new));
    }

    @Override
    protected void load(final ModelContentRO model) throws InvalidSettingsException {
        // Both keys are read without defaults, unlike the node settings.
        this.url = model.getString("url");
        this.interceptors = Arrays.stream(model.getStringArray("interceptors"))
                .map(InterceptorConfig::fromJson)
                .collect(Collectors.toList());
    }
}
