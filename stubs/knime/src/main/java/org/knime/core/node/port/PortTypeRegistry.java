/* Stand-in for the KNIME API (not KNIME's code): hands out the one PortType per port object class. */
package org.knime.core.node.port;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PortTypeRegistry {

	private static final PortTypeRegistry INSTANCE = new PortTypeRegistry();

	private final Map<Class<?>, List<PortType>> types = new ConcurrentHashMap<>();

	public static PortTypeRegistry getInstance() {
		return INSTANCE;
	}

	public PortType getPortType(final Class<? extends PortObject> objectClass) {
		return getPortType(objectClass, false);
	}

	public PortType getPortType(final Class<? extends PortObject> objectClass, final boolean optional) {
		final List<PortType> pair = types.computeIfAbsent(objectClass,
				c -> List.of(new PortType(objectClass, false), new PortType(objectClass, true)));
		return pair.get(optional ? 1 : 0);
	}
}
