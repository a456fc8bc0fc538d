/* Stand-in for the KNIME API (not KNIME's code): whether a rule applies to a node, and how. */
package org.knime.workflow.migration;

import java.util.Objects;

import org.knime.workflow.migration.model.MigrationNode;

public final class MigrationNodeMatchResult {

	/** The rule does not apply. */
	public static final MigrationNodeMatchResult NO_MATCH = new MigrationNodeMatchResult(null, null);

	private final MigrationNode node;

	private final NodeMigrationAction action;

	private MigrationNodeMatchResult(final MigrationNode node, final NodeMigrationAction action) {
		this.node = node;
		this.action = action;
	}

	public static MigrationNodeMatchResult of(final MigrationNode node, final NodeMigrationAction action) {
		return new MigrationNodeMatchResult(Objects.requireNonNull(node, "node"), Objects.requireNonNull(action, "action"));
	}

	/** The matched node; null for {@link #NO_MATCH}. */
	public MigrationNode getNode() {
		return node;
	}

	/** The action; null for {@link #NO_MATCH}. */
	public NodeMigrationAction getAction() {
		return action;
	}

	public boolean isMatch() {
		return action != null;
	}
}
