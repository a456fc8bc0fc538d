/* Stand-in for the KNIME API (not KNIME's code): the key of a row. */
package org.knime.core.data;

public final class RowKey {

	private final String key;

	public RowKey(final String key) {
		this.key = key;
	}

	public static RowKey createRowKey(final long index) {
		return new RowKey("Row" + index);
	}

	public String getString() {
		return key;
	}

	@Override
	public String toString() {
		return key;
	}
}
