/*
 * Looks up response mappers contributed through an Eclipse extension point. For an operation id,
 * matchingOperationId asks the platform registry for each declared mapper class, creates it, and
 * keeps those whose matches method accepts the id. Subclasses provide matches along with the
 * ResponseMapper methods.
 */
package com.bratavan.nodes.evatr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * A {@link ResponseMapper} that is loaded from the {@code .plugin.mappers}
 * extension point.
 */
public abstract class ExtensionResponseMapper implements ResponseMapper {

	private static final String MAPPER_EXTENSION_POINT_ID = "com.bratavan.nodes.evatr.plugin.mappers";

	/**
	 * Names the attribute that holds the mapper class. It is both checked for presence and handed
	 * to createExecutableExtension, which builds the instance from it.
	 */
	private static final String MAPPER_FACTORY_CLASS_ATTRIBUTE = "factoryClass";

	/**
	 * Instantiates every registered mapper on each call and keeps, in registry order, those whose
	 * matches accepts the id. If the extension point is not registered, this returns an empty list
	 * rather than failing.
	 */
	public static List<ResponseMapper> matchingOperationId(final String operationId) {
		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		final IExtensionPoint point = registry.getExtensionPoint(MAPPER_EXTENSION_POINT_ID);
		if (point == null) {
			return Collections.emptyList();
		}
		final ArrayList<ResponseMapper> result = new ArrayList<>();
		for (final IConfigurationElement element : point.getConfigurationElements()) {
			// Used only for the presence check and the error message; the registry creates the
			// instance from the attribute itself.
			final String constructorClassName = element.getAttribute(MAPPER_FACTORY_CLASS_ATTRIBUTE);
			// One extension without the attribute aborts the whole lookup instead of being
			// skipped.
			if (constructorClassName == null || constructorClassName.isEmpty()) {
				throw new IllegalStateException("Extension is missing attribute '" + MAPPER_FACTORY_CLASS_ATTRIBUTE + "'.");
			}
			try {
				// The declared class must extend ExtensionResponseMapper. Otherwise this cast
				// throws a ClassCastException, which the catch below does not wrap.
				final ExtensionResponseMapper instance = (ExtensionResponseMapper) element
						.createExecutableExtension(MAPPER_FACTORY_CLASS_ATTRIBUTE);
				if (instance.matches(operationId)) {
					result.add(instance);
				}
			} catch (final CoreException e) {
				// A CoreException raised while creating the mapper is rethrown unchecked, with the
				// class name from the attribute.
				throw new IllegalStateException("Could not instantiate '" + constructorClassName + "'.", e);
			}
		}
		return result;
	}

	/**
	 * Decides whether this mapper applies to an operation id. It is called on a freshly created
	 * instance during each lookup.
	 */
	public abstract boolean matches(String operationId);

}
