/* Stand-in for the KNIME API (not KNIME's code): a rule that replaces matching nodes, e.g. with a newer version. */
package org.knime.workflow.migration;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.NodeSettingsRO;
import org.knime.workflow.migration.model.MigrationNode;

public abstract class NodeMigrationRule {

	/** The settings of the replacement of each node being migrated. */
	private final Map<MigrationNode, NodeSettings> destinations = new IdentityHashMap<>();

	protected abstract Class<? extends NodeFactory<?>> getReplacementNodeFactoryClass(MigrationNode migrationNode,
			MigrationNodeMatchResult matchResult);

	protected abstract MigrationNodeMatchResult match(MigrationNode migrationNode);

	protected abstract void migrate(MigrationNode migrationNode, MigrationNodeMatchResult matchResult)
			throws MigrationException;

	/** Connects the replacement's ports as the original's were; the stand-in has no workflow, so nothing to do. */
	protected final void associateEveryOriginalPortWithNew(final MigrationNode migrationNode) {
		Objects.requireNonNull(migrationNode, "migrationNode");
	}

	/** The settings manager of a node being migrated: from its original model settings to its replacement's. */
	protected final NodeSettingsMigrationManager createSettingsManager(final MigrationNode migrationNode)
			throws MigrationException {
		final NodeSettings destination;
		synchronized (destinations) {
			destination = destinations.get(migrationNode);
		}
		if (destination == null) {
			throw new MigrationException("The node is not being migrated by this rule.");
		}
		return new NodeSettingsMigrationManager(migrationNode.getOriginalNodeModelSettings(), destination);
	}

	/**
	 * The host's entry point: if the rule matches the node, migrates it and returns the replacement factory and the
	 * replacement's model settings (empty unless the rule copies or adds settings).
	 */
	public final Optional<MigratedNode> applyTo(final Class<? extends NodeFactory<?>> factoryClass,
			final NodeSettingsRO modelSettings) throws MigrationException {
		final MigrationNode node = new MigrationNode(factoryClass, modelSettings);
		final MigrationNodeMatchResult result = match(node);
		if (result == null || !result.isMatch()) {
			return Optional.empty();
		}
		final NodeSettings destination = new NodeSettings(modelSettings == null ? "model" : modelSettings.getKey());
		synchronized (destinations) {
			destinations.put(node, destination);
		}
		try {
			migrate(node, result);
			return Optional.of(new MigratedNode(getReplacementNodeFactoryClass(node, result), destination));
		} finally {
			synchronized (destinations) {
				destinations.remove(node);
			}
		}
	}
}
