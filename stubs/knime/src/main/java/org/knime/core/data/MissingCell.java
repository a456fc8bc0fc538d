/* Stand-in for the KNIME API (not KNIME's code): a cell without a value, with an optional reason. */
package org.knime.core.data;

public class MissingCell extends DataCell {

	private final String error;

	public MissingCell(final String error) {
		this.error = error;
	}

	@Override
	public boolean isMissing() {
		return true;
	}

	@Override
	public String toString() {
		return error == null ? "?" : "? (" + error + ")";
	}
}
