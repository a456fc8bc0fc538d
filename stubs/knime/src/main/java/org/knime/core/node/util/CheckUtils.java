/* Stand-in for the KNIME API (not KNIME's code). */
package org.knime.core.node.util;

import org.knime.core.node.InvalidSettingsException;

public final class CheckUtils {

	public static void checkSetting(final boolean condition, final String template, final Object... args)
			throws InvalidSettingsException {
		if (!condition) {
			throw new InvalidSettingsException(String.format(template, args));
		}
	}

	private CheckUtils() {
	}
}
