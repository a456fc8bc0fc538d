/*
 * Defines what a result format must provide: an identifier that is stored in the settings, a label
 * to show, a check on which response types it handles, the output spec (known beforehand when
 * possible), and the table built from the live response. The nested renderer lets a selection list
 * display mapper objects by their labels.
 */
package com.bratavan.nodes.library.scopus;

import java.awt.Component;
import java.io.IOException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import okhttp3.Response;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;

/**
 * Maps an HTTP response to the node's output table.
 */
public interface ResponseMapper {

	/**
	 * The value stored in the node's "resultFormat" setting.
	 */
	String identifier();

	/**
	 * The name shown to the user.
	 */
	String label();

	/**
	 * Mappers are offered in ascending priority; the first one is the default. Equal priorities keep
	 * their order.
	 */
	default int priority() {
		return 0;
	}

	/**
	 * The argument can be null when no type is known, and SimpleResponseMapper accepts that case.
	 */
	boolean supportsResponseType(String responseType);

	/**
	 * The spec of the table getTable creates, or null if it is not known before the response arrives.
	 */
	DataTableSpec getSpec(String responseType);

	/**
	 * The responseType picks the body column type, so the table should match
	 * getSpec(responseType).
	 */
	BufferedDataTable getTable(ExecutionContext exec, Response response, String responseType) throws IOException;

	/**
	 * Shows a mapper by its label in a combo box.
	 */
	final class ListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
				final boolean isSelected, final boolean cellHasFocus) {
			// Values that are not mappers, null included, pass through unchanged and keep the
			// default rendering.
			final Object shown = value instanceof ResponseMapper mapper ? mapper.label() : value;
			return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
		}
	}
}
