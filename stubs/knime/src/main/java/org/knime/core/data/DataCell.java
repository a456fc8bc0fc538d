/* Stand-in for the KNIME API (not KNIME's code): one cell of a table row. */
package org.knime.core.data;

/**
 * Subclasses need only toString here. KNIME's DataCell also requires equalsDataCell and hashCode.
 */
public abstract class DataCell {

	public boolean isMissing() {
		return false;
	}

	@Override
	public abstract String toString();
}
