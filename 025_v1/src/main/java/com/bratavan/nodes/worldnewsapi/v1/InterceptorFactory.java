/*
 * Subclasses bind an identifier to a config class and build an OkHttp interceptor from a config of
 * that class. parseConfig turns JSON into a typed config tagged with the identifier. Later, create
 * finds the factory for that identifier in the extension registry, and createInterceptorCast hands
 * the stored config back to createInterceptor after checking its type. applyAdditionalConfig lets
 * a factory also adjust the client builder.
 */
package com.bratavan.nodes.worldnewsapi.v1;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bratavan.nodes.worldnewsapi.v1.port.ConfigPortObjectSpec;

import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Turns JSON settings of type ConfigData into an OkHttp interceptor. Factories are found through
 * an Eclipse extension point and matched by identifier.
 */
public abstract class InterceptorFactory<ConfigData> {

    /**
     * create throws IllegalStateException if no plugin defines this extension point.
     */
    private static final String INTERCEPTOR_EXTENSION_POINT_ID = "com.bratavan.nodes.worldnewsapi.v1.plugin.interceptors";

    /**
     * The attribute both names the class in error messages and tells the registry which class to
     * instantiate.
     */
    private static final String INTERCEPTOR_FACTORY_CLASS_ATTRIBUTE = "factoryClass";

    private final String identifier;

    /**
     * Gson uses it to parse and the cast uses it to check, so a config parsed by the same factory
     * passes the cast.
     */
    private final Class<ConfigData> configDataType;

    protected InterceptorFactory(final String identifier, final Class<ConfigData> configDataType) {
        this.identifier = Objects.requireNonNull(identifier, "identifier was null");
        this.configDataType = Objects.requireNonNull(configDataType, "configDataType was null");
    }

    public final String getIdentifier() {
        return this.identifier;
    }

    /**
     * Receives the config already checked against configDataType.
     */
    protected abstract Interceptor createInterceptor(final ConfigData config);

    /**
     * Hook for further client settings; by default the builder is left untouched.
     */
    public void applyAdditionalConfig(OkHttpClient.Builder clientBuilder) {
        // Do nothing
    }

    public final Interceptor createInterceptorCast(final Object interceptorConfig) {
        // The cast throws ClassCastException if the config is not of configDataType.
        return createInterceptor(configDataType.cast(interceptorConfig));
    }

    /**
     * Gson maps the JSON onto configDataType. The result is tagged with this identifier so create
     * can find the matching factory again.
     */
    public final ConfigPortObjectSpec.InterceptorConfig parseConfig(JsonElement json) {
        // A new Gson with default settings on each call, so JSON keys must match the config
        // class's field names.
        final var parser = new Gson();
        final var config = parser.fromJson(json, configDataType);
        return new ConfigPortObjectSpec.InterceptorConfig(this.getIdentifier(), config);
    }

    /**
     * Contributions are instantiated one by one until an identifier matches, and the first match
     * wins. An element lacking the attribute, or failing to instantiate, aborts the search even if
     * a later one would match.
     */
    public static InterceptorFactory<?> create(String identifier) {
        final IExtensionRegistry registry = Platform.getExtensionRegistry();
        final IExtensionPoint point = registry.getExtensionPoint(INTERCEPTOR_EXTENSION_POINT_ID);
        if (point == null) {
            throw new IllegalStateException(
                    "No extension for '" + INTERCEPTOR_EXTENSION_POINT_ID + "'.");
        }
        // Every element visited creates a new factory instance, so each call returns a fresh
        // object.
        for (final var element : point.getConfigurationElements()) {
            final String factoryClassName = element.getAttribute(INTERCEPTOR_FACTORY_CLASS_ATTRIBUTE);
            if (factoryClassName == null || factoryClassName.isEmpty()) {
                throw new IllegalStateException(
                        "Extension is missing attribute '" + INTERCEPTOR_FACTORY_CLASS_ATTRIBUTE + "'.");
            }
            try {
                final var instance = (InterceptorFactory<?>) element.createExecutableExtension(INTERCEPTOR_FACTORY_CLASS_ATTRIBUTE);
                // A null identifier never matches, so the loop ends in the
                // IllegalArgumentException below.
                if (instance.getIdentifier().equals(identifier)) {
                    return instance;
                }
            } catch (CoreException ex) {
                throw new IllegalStateException("Could not instantiate '" + factoryClassName + "'.", ex);
            }
        }
        // Also reached when the extension point has no contributions at all.
        throw new IllegalArgumentException("No interceptor for " + identifier);
    }
}
