/* Stand-in for the KNIME API (not KNIME's code): copies and edits the settings of a migrated node. */
package org.knime.workflow.migration;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

public final class NodeSettingsMigrationManager {

	private final NodeSettingsRO source;

	private final NodeSettings destination;

	NodeSettingsMigrationManager(final NodeSettingsRO source, final NodeSettings destination) {
		this.source = source;
		this.destination = destination;
	}

	/** Copies the model settings (the stand-in has no flow variable settings). */
	public SettingsCopy copyAllModelAndOptionalVariableSettings() {
		return new SettingsCopy(true);
	}

	/** Copies the miscellaneous settings (the stand-in has none, so this copies nothing). */
	public SettingsCopy copyAllMiscellaneousSettings() {
		return new SettingsCopy(false);
	}

	public NodeSettingsRO getSourceModelSettings() {
		return source;
	}

	public NodeSettingsWO getDestinationModelSettings() {
		return destination;
	}

	/** A pending copy, carried out by {@link #toIdentical()}. */
	public final class SettingsCopy {

		private final boolean modelSettings;

		private SettingsCopy(final boolean modelSettings) {
			this.modelSettings = modelSettings;
		}

		/** Copies every entry unchanged, under the same key. */
		public void toIdentical() {
			if (modelSettings) {
				copy(source, destination);
			}
		}
	}

	private static void copy(final NodeSettingsRO from, final NodeSettings to) {
		if (from instanceof NodeSettings settings) {
			to.copyFrom(settings);
			return;
		}
		for (final String key : from.keySet()) {
			copyEntry(from, key, to);
		}
	}

	/** Copies one entry of a settings object other than NodeSettings, trying the value types in turn. */
	private static void copyEntry(final NodeSettingsRO from, final String key, final NodeSettingsWO to) {
		try {
			to.addStringArray(key, from.getStringArray(key));
			return;
		} catch (InvalidSettingsException | ClassCastException e) { // NOSONAR: try the next type
		}
		try {
			to.addString(key, from.getString(key));
			return;
		} catch (InvalidSettingsException | ClassCastException e) { // NOSONAR: try the next type
		}
		try {
			to.addBoolean(key, from.getBoolean(key));
			return;
		} catch (InvalidSettingsException | ClassCastException e) { // NOSONAR: try the next type
		}
		try {
			to.addInt(key, from.getInt(key));
			return;
		} catch (InvalidSettingsException | ClassCastException e) { // NOSONAR: try the next type
		}
		try {
			to.addLong(key, from.getLong(key));
			return;
		} catch (InvalidSettingsException | ClassCastException e) { // NOSONAR: try the next type
		}
		try {
			to.addDouble(key, from.getDouble(key));
		} catch (InvalidSettingsException | ClassCastException e) {
			throw new IllegalStateException("Cannot copy the setting \"" + key + "\".", e);
		}
	}
}
