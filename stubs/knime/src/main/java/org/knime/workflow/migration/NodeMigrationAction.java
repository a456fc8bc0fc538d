/* Stand-in for the KNIME API (not KNIME's code): what a matching rule does to a node. */
package org.knime.workflow.migration;

public enum NodeMigrationAction {
	REPLACE
}
