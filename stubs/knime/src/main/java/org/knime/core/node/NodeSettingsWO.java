/* Stand-in for the KNIME API (not KNIME's code): write access to node settings. */
package org.knime.core.node;

public interface NodeSettingsWO {

	void addString(String key, String value);

	void addPassword(String key, String encryptionKey, String value);

	void addStringArray(String key, String... value);

	void addBoolean(String key, boolean value);

	void addInt(String key, int value);

	void addLong(String key, long value);

	void addDouble(String key, double value);
}
