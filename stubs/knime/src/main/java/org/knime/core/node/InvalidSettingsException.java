/* Stand-in for the KNIME API (not KNIME's code). */
package org.knime.core.node;

public class InvalidSettingsException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidSettingsException(final String message) {
		super(message);
	}

	public InvalidSettingsException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
