/* Stand-in for the KNIME API (not KNIME's code): thrown when a provider cannot compute its state. */
package org.knime.core.webui.node.dialog.defaultdialog.util.updates;

public class StateComputationFailureException extends Exception {

	private static final long serialVersionUID = 1L;

	public StateComputationFailureException() {
		super();
	}

	public StateComputationFailureException(final String message) {
		super(message);
	}
}
