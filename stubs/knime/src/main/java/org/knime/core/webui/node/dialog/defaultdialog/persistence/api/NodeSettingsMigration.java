/* Stand-in for the KNIME API (not KNIME's code): the migrations of one setting, tried in order. */
package org.knime.core.webui.node.dialog.defaultdialog.persistence.api;

import java.util.List;

import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;

public interface NodeSettingsMigration<T> {

	List<ConfigMigration<T>> getConfigMigrations();
}
