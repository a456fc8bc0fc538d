/* Stand-in for the KNIME API (not KNIME's code). */
package org.knime.core.node;

public class CanceledExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public CanceledExecutionException(final String message) {
		super(message);
	}

	public CanceledExecutionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
