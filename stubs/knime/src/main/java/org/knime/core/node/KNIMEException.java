/* Stand-in for the KNIME API (not KNIME's code): a node's failure with a message for the user. */
package org.knime.core.node;

public class KNIMEException extends Exception {

	private static final long serialVersionUID = 1L;

	public KNIMEException(final String message) {
		super(message);
	}

	public KNIMEException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
