/* Stand-in for the KNIME API (not KNIME's code): read access to node settings. */
package org.knime.core.node;

/**
 * Unlike KNIME's NodeSettingsRO, this has no getNodeSettings and no char, byte, short or float
 * getters.
 */
public interface NodeSettingsRO {

	String getKey();

	boolean containsKey(String key);

	java.util.Set<String> keySet();

	String getString(String key) throws InvalidSettingsException;

	String getString(String key, String def);

	String getPassword(String key, String encryptionKey) throws InvalidSettingsException;

	String getPassword(String key, String encryptionKey, String def);

	String[] getStringArray(String key) throws InvalidSettingsException;

	String[] getStringArray(String key, String... def);

	boolean getBoolean(String key) throws InvalidSettingsException;

	boolean getBoolean(String key, boolean def);

	int getInt(String key) throws InvalidSettingsException;

	int getInt(String key, int def);

	long getLong(String key) throws InvalidSettingsException;

	long getLong(String key, long def);

	double getDouble(String key) throws InvalidSettingsException;

	double getDouble(String key, double def);
}
