/*
 * Base class for pluggable OkHttp interceptor factories found through an Eclipse extension point.
 * Each factory is keyed by an identifier and bound to a configuration class. create looks up a
 * factory by its identifier. parseConfig turns JSON into the typed config with Gson and tags it
 * with the identifier. createInterceptorCast and describeCast later receive that config as an
 * Object, cast it to the bound class and pass it to the subclass's createInterceptor and describe.
 * applyAdditionalConfig lets a factory adjust the client builder beyond adding an interceptor.
 */
package com.bratavan.nodes.klaviyo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.util.List;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Creates an OkHttp interceptor.
 *
 * <p>
 * The interceptors are loaded from the `.plugin.interceptors` extension point.
 * </p>
 *
 * @param <ConfigData> intermediate object holding the interceptor's configuration
 */
public abstract class InterceptorFactory<ConfigData> {

	/**
	 * The full id of the extension point that create searches. If no point has this id, create
	 * throws IllegalStateException.
	 */
	private static final String INTERCEPTOR_EXTENSION_POINT_ID = "com.bratavan.nodes.klaviyo.plugin.interceptors";

	/**
	 * Names the class attribute on each extension element. It is used both in error text and for
	 * creating the instance.
	 */
	private static final String INTERCEPTOR_FACTORY_CLASS_ATTRIBUTE = "factoryClass";

	private final String identifier;

	/**
	 * Drives both the Gson parsing in parseConfig and the runtime casts, so parsing and use always
	 * agree on one type.
	 */
	private final Class<ConfigData> configDataType;

	/**
	 * Both arguments are mandatory. The identifier is the key that create matches against.
	 */
	protected InterceptorFactory(final String identifier, final Class<ConfigData> configDataType) {
		this.identifier = Objects.requireNonNull(identifier, "identifier was null");
		this.configDataType = Objects.requireNonNull(configDataType, "configDataType was null");
	}

	/**
	 * Final, so subclasses cannot change the key that create matches on.
	 */
	public final String getIdentifier() {
		return identifier;
	}

	/**
	 * Creates the interceptor instance.
	 *
	 * @param config according to {@link #configDataType}
	 *
	 * @return the interceptor instance
	 */
	protected abstract Interceptor createInterceptor(ConfigData config);

	/**
	 * Applies some additional configuration to the OkHttp client builder.
	 *
	 * @param clientBuilder to modify
	 */
	public void applyAdditionalConfig(final OkHttpClient.Builder clientBuilder) {
		// default implementation
	}

	/**
	 * Creates the interceptor instance.
	 *
	 * @param interceptorConfig must be of type {@link #configDataType}
	 *
	 * @return the interceptor instance
	 */
	public final Interceptor createInterceptorCast(final Object interceptorConfig) {
		// The config is cast before the subclass sees it, so a config of the wrong type fails here
		// with ClassCastException.
		return createInterceptor(castConfigData(interceptorConfig));
	}

	/**
	 * Creates the interceptor config object from the JSON config.
	 *
	 * @param json the config as JSON
	 *
	 * @return the interceptor config object
	 */
	public final ConfigPortObjectSpec.InterceptorConfig parseConfig(final JsonElement json) {
		// Gson maps the JSON onto configDataType. A JSON null yields a null config wrapped with
		// this factory's identifier.
		final ConfigData config = new Gson().fromJson(json, this.configDataType);
		// The config is kept untyped inside InterceptorConfig and recovered later through the Cast
		// methods.
		return new ConfigPortObjectSpec.InterceptorConfig(getIdentifier(), config);
	}

	/**
	 * Instantiates registered factories in registry order until one has an equal identifier,
	 * returning a new instance on each call. Unlike the mapper lookup, an unregistered extension
	 * point is an error here. An unknown identifier throws IllegalArgumentException.
	 */
	public static InterceptorFactory<?> create(final String identifier) {
		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		final IExtensionPoint point = registry.getExtensionPoint(INTERCEPTOR_EXTENSION_POINT_ID);
		if (point == null) {
			throw new IllegalStateException("No extension for '" + INTERCEPTOR_EXTENSION_POINT_ID + "'.");
		}
		for (final IConfigurationElement element : point.getConfigurationElements()) {
			final String constructorClassName = element.getAttribute(INTERCEPTOR_FACTORY_CLASS_ATTRIBUTE);
			// An extension without the attribute aborts the search, even if a later extension
			// would match.
			if (constructorClassName == null || constructorClassName.isEmpty()) {
				throw new IllegalStateException("Extension is missing attribute '" + INTERCEPTOR_FACTORY_CLASS_ATTRIBUTE + "'.");
			}
			try {
				// Each element is instantiated before its identifier can be compared, so every
				// factory ahead of the match is created and then dropped. A class that is not an
				// InterceptorFactory fails this cast with ClassCastException.
				final InterceptorFactory<?> instance = (InterceptorFactory<?>) element
						.createExecutableExtension(INTERCEPTOR_FACTORY_CLASS_ATTRIBUTE);
				// The match is exact and case-sensitive. A null identifier argument never matches
				// and ends in IllegalArgumentException.
				if (instance.getIdentifier().equals(identifier)) {
					return instance;
				}
			} catch (final CoreException e) {
				// Wraps the platform's failure together with the class name taken from the
				// attribute.
				throw new IllegalStateException("Could not instantiate '" + constructorClassName + "'.", e);
			}
		}
		// Reached when no element matched, including when the point has no elements at all.
		throw new IllegalArgumentException("No interceptor for " + identifier);
	}

	/**
	 * Describes the configuration.
	 *
	 * @param config the interceptor configuration
	 *
	 * @return the description rows
	 */
	protected abstract List<ConfigPortObjectSpec.Description> describe(ConfigData config);

	/**
	 * Describes the configuration.
	 *
	 * @param interceptorConfig the interceptor configuration; must be of type {@link #configDataType}
	 *
	 * @return the description rows
	 */
	public List<ConfigPortObjectSpec.Description> describeCast(final Object interceptorConfig) {
		// Not final, unlike createInterceptorCast, so a subclass may override how descriptions are
		// produced.
		return describe(castConfigData(interceptorConfig));
	}

	/**
	 * Both Cast methods share this helper, so a config object from a different factory fails the
	 * same way in each.
	 */
	private ConfigData castConfigData(final Object interceptorConfig) {
		// Class.cast lets null through and throws ClassCastException for any other type.
		return this.configDataType.cast(interceptorConfig);
	}

}
