/* Stand-in for the KNIME API (not KNIME's code): a node cannot be migrated. */
package org.knime.workflow.migration;

public class MigrationException extends Exception {

	private static final long serialVersionUID = 1L;

	public MigrationException(final String message) {
		super(message);
	}

	public MigrationException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
