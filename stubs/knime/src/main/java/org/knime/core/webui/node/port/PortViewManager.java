/* Stand-in for the KNIME API (not KNIME's code): keeps the views registered per port object class. */
package org.knime.core.webui.node.port;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.knime.core.node.port.PortObject;

public final class PortViewManager {

	private static final Map<Class<?>, PortViews> VIEWS = new ConcurrentHashMap<>();

	private PortViewManager() {
	}

	/** A view's label and its factory (a {@link PortSpecViewFactory} or a {@link PortViewFactory}). */
	public record PortViewDescriptor(String label, AnyPortViewFactory viewFactory) {
	}

	/**
	 * What was registered for one port object class: the descriptors, and the indices (into the descriptors) of the
	 * views shown for a spec and for an object.
	 */
	public record PortViews(List<PortViewDescriptor> descriptors, List<Integer> specViewIndices,
			List<Integer> objectViewIndices) {
	}

	/** Registers (or replaces) the views of a port object class. */
	public static void registerPortViews(final Class<? extends PortObject> portObjectClass,
			final List<PortViewDescriptor> descriptors, final List<Integer> specViewIndices,
			final List<Integer> objectViewIndices) {
		VIEWS.put(portObjectClass,
				new PortViews(List.copyOf(descriptors), List.copyOf(specViewIndices), List.copyOf(objectViewIndices)));
	}

	/** The views registered for exactly this port object class. */
	public static Optional<PortViews> getPortViews(final Class<?> portObjectClass) {
		return Optional.ofNullable(VIEWS.get(portObjectClass));
	}
}
