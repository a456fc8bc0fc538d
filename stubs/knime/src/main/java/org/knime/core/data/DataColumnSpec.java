/* Stand-in for the KNIME API (not KNIME's code): name and type of a column. */
package org.knime.core.data;

public final class DataColumnSpec {

	private final String name;

	private final DataType type;

	DataColumnSpec(final String name, final DataType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public DataType getType() {
		return type;
	}

	@Override
	public String toString() {
		return name + " (" + type + ")";
	}
}
