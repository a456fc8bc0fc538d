/* Stand-in for the KNIME API (not KNIME's code): the migrations of one parameter, tried in order. */
package org.knime.node.parameters.migration;

import java.util.List;

public interface NodeParametersMigration<T> {

	List<ConfigMigration<T>> getConfigMigrations();
}
