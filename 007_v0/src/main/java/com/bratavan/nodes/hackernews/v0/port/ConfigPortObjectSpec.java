/*
 * Holds the configuration shared over the configuration port: a server URL and an ordered list of
 * interceptor settings. addInterceptors applies it to an OkHttp client builder in three steps:
 * timeouts first, then each stored interceptor in list order, then a User-Agent interceptor.
 * append returns a new spec rather than changing this one. save and load store the URL and each
 * interceptor as a JSON string, which InterceptorConfig converts in both directions through
 * InterceptorFactory.
 */
package com.bratavan.nodes.hackernews.v0.port;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bratavan.nodes.hackernews.v0.InterceptorFactory;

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
 * The Hacker News configuration to manage authentication and execution environment.
 *
 */
public class ConfigPortObjectSpec extends AbstractSimplePortObjectSpec {

    public static class InterceptorConfig {

      /**
       * Reads the "identifier" and "config" keys, the names Gson gives the two fields in toJson.
       * The factory chosen by the identifier then rebuilds the whole object from the config
       * element.
       */
      @SuppressWarnings("unchecked")
      public static InterceptorConfig fromJson(String json) {
        final var jsonObject = new Gson().fromJson(json, JsonObject.class);
        final var identifier = jsonObject.get("identifier").getAsString();
        final var interceptorFactory = (InterceptorFactory<Object>) InterceptorFactory.create(identifier);
        return interceptorFactory.parseConfig(jsonObject.get("config"));
      }

      private final String identifier;
      private final Object config;

      public InterceptorConfig(final String identifier, final Object config) {
        this.identifier = identifier;
        this.config = config;
      }

      @SuppressWarnings("unchecked")
      private void applyToBuilder(OkHttpClient.Builder builder) {
        final var factory = (InterceptorFactory<Object>) InterceptorFactory.create(identifier);
        builder.addInterceptor(factory.createInterceptorCast(config));
        factory.applyAdditionalConfig(builder);
      }

      public String toJson() {
        return new Gson().toJson(this);
      }

    }

    /**
     * Serializer definition.
     */
  public static class Serializer extends AbstractSimplePortObjectSpecSerializer<ConfigPortObjectSpec> {
  }

  private static final NodeLogger LOGGER = NodeLogger.getLogger(ConfigPortObjectSpec.class);

  /**
   * The system property com.bratavan.nodes.hackernews.v0.server replaces the public server (e.g. to
   * reach a local stand-in server).
   */
  public static final String DEFAULT_SERVER_URL = System.getProperty("com.bratavan.nodes.hackernews.v0.server",
      "https://hacker-news.firebaseio.com/v0");

  /**
   * Applied in seconds to the connect, read and write timeouts.
   */
  public static final int DEFAULT_NETWORK_TIMEOUT = 10;

  public static final ConfigPortObjectSpec DEFAULT  = new ConfigPortObjectSpec();

  private static final String USER_AGENT = "com.bratavan.nodes.hackernews/1.2.2";

  private String url;

  private List<InterceptorConfig> interceptors = new ArrayList<>();

  public ConfigPortObjectSpec() {
    // The list from Collections.emptyList cannot be modified, which is why append copies it
    // instead of adding in place.
    this(DEFAULT_SERVER_URL);
  }

  private ConfigPortObjectSpec(final String url, final List<InterceptorConfig> interceptors) {
    this.url = url;
    this.interceptors = interceptors;
  }

  public ConfigPortObjectSpec(final String url) {
    this(url, Collections.emptyList());
  }

  /**
   * A null argument yields a fresh default spec, not the shared DEFAULT instance.
   */
  public static ConfigPortObjectSpec getOrDefault(final ConfigPortObjectSpec specOrNull) {
    return Optional.ofNullable(specOrNull).orElseGet(ConfigPortObjectSpec::new);
  }

  public ConfigPortObjectSpec append(final InterceptorConfig config) {
    // Copying leaves this spec unchanged, so anything else holding it still sees the old list.
    final var newInterceptors = new ArrayList<InterceptorConfig>(interceptors);
    newInterceptors.add(config);
    return new ConfigPortObjectSpec(url, newInterceptors);
  }

  public String getUrl() {
    return url;
  }

  public OkHttpClient.Builder addInterceptors(OkHttpClient.Builder builder) {
    builder //
        .connectTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS) //
        .readTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS) //
        .writeTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.SECONDS);
    // add interceptors
    for (InterceptorConfig config : interceptors) {
      LOGGER.debugWithFormat("Adding interceptor %s", config.identifier);
      config.applyToBuilder(builder);
    }
    // default interceptor
    builder.addInterceptor(chain -> {
      Request request = chain.request().newBuilder().header("User-Agent", USER_AGENT).build();
      return chain.proceed(request);
    });
    return builder;
  }

  @Override
  protected void save(final ModelContentWO model) {
    model.addString("url", url);
    // Each interceptor is stored as its JSON text, and load reverses this with fromJson in the
    // same order.
    model.addStringArray("interceptors", interceptors.stream().map(InterceptorConfig::toJson).toArray(String[]::new));
  }

  @Override
  protected void load(final ModelContentRO model) throws InvalidSettingsException {
    url = model.getString("url");
    interceptors = Arrays.stream(model.getStringArray("interceptors")).map(InterceptorConfig::fromJson)
      .collect(Collectors.toList());
  }
}
