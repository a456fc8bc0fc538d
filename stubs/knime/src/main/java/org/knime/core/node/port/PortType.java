/* Stand-in for the KNIME API (not KNIME's code): the type of a port; one instance per class and optional flag. */
package org.knime.core.node.port;

public final class PortType {

	private final Class<? extends PortObject> objectClass;

	private final boolean optional;

	PortType(final Class<? extends PortObject> objectClass, final boolean optional) {
		this.objectClass = objectClass;
		this.optional = optional;
	}

	public Class<? extends PortObject> getPortObjectClass() {
		return objectClass;
	}

	public boolean isOptional() {
		return optional;
	}

	/** Whether an output of the given type may feed this (input) port. */
	public boolean acceptsPortObjectClass(final Class<?> other) {
		return objectClass.isAssignableFrom(other);
	}

	public String getName() {
		return objectClass.getSimpleName() + (optional ? " (optional)" : "");
	}

	@Override
	public String toString() {
		return getName();
	}
}
