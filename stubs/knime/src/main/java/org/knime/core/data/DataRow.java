/* Stand-in for the KNIME API (not KNIME's code): one row of a table. */
package org.knime.core.data;

/**
 * Not Iterable over its cells, unlike KNIME's DataRow.
 */
public interface DataRow {

	RowKey getKey();

	int getNumCells();

	DataCell getCell(int index);
}
