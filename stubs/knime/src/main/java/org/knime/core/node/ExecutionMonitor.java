/* Stand-in for the KNIME API (not KNIME's code): progress reporting of a running node; the host shows none. */
package org.knime.core.node;

import java.util.function.Supplier;

public class ExecutionMonitor {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ExecutionMonitor.class);

	public void setProgress(final String message) {
		LOGGER.debug(message);
	}

	public void setProgress(final double progress, final Supplier<String> message) {
		// the host shows no progress
	}

	public ExecutionMonitor createSubProgress(final double fraction) {
		// Unlike KNIME, where a sub-monitor reports back to its parent, the new monitor here is
		// not linked to this one.
		return new ExecutionMonitor();
	}
}
