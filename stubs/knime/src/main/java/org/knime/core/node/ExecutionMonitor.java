/* Stand-in for the KNIME API (not KNIME's code): progress reporting of a running node. */
package org.knime.core.node;

import java.util.function.Supplier;

public class ExecutionMonitor {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ExecutionMonitor.class);

	private double progress;

	private String message;

	public void setProgress(final String message) {
		this.message = message;
		LOGGER.debug(message);
	}

	public void setProgress(final double progress) {
		this.progress = progress;
	}

	public void setProgress(final double progress, final Supplier<String> message) {
		this.progress = progress;
		this.message = message.get();
	}

	public double getProgress() {
		return progress;
	}

	public String getMessage() {
		return message;
	}

	public ExecutionMonitor createSubProgress(final double fraction) {
		return new ExecutionMonitor();
	}

	public void checkCanceled() throws CanceledExecutionException {
		// the stand-in host does not cancel
	}
}
