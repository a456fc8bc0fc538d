/*
 * Stand-in for the KNIME API (not KNIME's code): a logger on java.util.logging; debug messages appear
 * when the JVM property "knime.debug" is set.
 */
package org.knime.core.node;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class NodeLogger {

	private static final boolean DEBUG = Boolean.getBoolean("knime.debug");

	private final Logger logger;

	private NodeLogger(final String name) {
		this.logger = Logger.getLogger(name);
	}

	public static NodeLogger getLogger(final Class<?> cls) {
		return new NodeLogger(cls.getName());
	}

	public static NodeLogger getLogger(final String name) {
		return new NodeLogger(name);
	}

	public void debug(final Object message) {
		if (DEBUG) {
			logger.log(Level.INFO, "DEBUG " + message);
		}
	}

	public void debugWithFormat(final String format, final Object... args) {
		debug(String.format(format, args));
	}

	public void info(final Object message) {
		logger.info(String.valueOf(message));
	}

	public void error(final Object message, final Throwable t) {
		logger.log(Level.SEVERE, String.valueOf(message), t);
	}
}
