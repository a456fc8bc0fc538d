/*
 * Replaces server nodes whose "server" setting ends in "/v2" with a new node of the same factory,
 * with that suffix removed from the URL. The migration framework calls match first to pick nodes,
 * then asks getReplacementNodeFactoryClass for the new node's type, then calls migrate to rewire
 * ports and carry settings over.
 */
package com.bratavan.nodes.deepl.v2.migration;

import com.bratavan.nodes.deepl.v2.server.ServerNodeFactory;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeSettingsRO;
import org.knime.workflow.migration.MigrationException;
import org.knime.workflow.migration.MigrationNodeMatchResult;
import org.knime.workflow.migration.NodeMigrationAction;
import org.knime.workflow.migration.NodeMigrationRule;
import org.knime.workflow.migration.NodeSettingsMigrationManager;
import org.knime.workflow.migration.model.MigrationNode;

public class V3ServerMigrationRule extends NodeMigrationRule {

	/**
	 * The matched node is swapped for a fresh node of its own type, so only its settings change.
	 */
	@Override
	protected Class<? extends NodeFactory<?>> getReplacementNodeFactoryClass(MigrationNode migrationNode,
			MigrationNodeMatchResult matchResult) {

		return ServerNodeFactory.class;
	}

	@Override
	protected MigrationNodeMatchResult match(MigrationNode toReplace) {

		// only server nodes whose configured URL still ends with the "/v2" path are migrated
		if (ServerNodeFactory.class.equals(toReplace.getOriginalNodeFactoryClass())) {

			try {

				NodeSettingsRO nodeSettings = toReplace.getOriginalNodeModelSettings();
				// A missing key raises InvalidSettingsException, which the catch below turns into
				// NO_MATCH.
				String server = nodeSettings.getString("server");
				if (server.endsWith("/v2")) {

					return MigrationNodeMatchResult.of(toReplace, NodeMigrationAction.REPLACE);
				}
			} catch (MigrationException | InvalidSettingsException e) {
				// unreadable settings: leave the node as it is
			}
		}

		return MigrationNodeMatchResult.NO_MATCH;
	}

	@Override
	protected void migrate(MigrationNode toReplace, MigrationNodeMatchResult matchResult) throws MigrationException {

		associateEveryOriginalPortWithNew(toReplace);

		NodeSettingsMigrationManager settingsManager = createSettingsManager(toReplace);

		// Every setting is copied unchanged first, so the server entry written below overwrites
		// the copied one.
		settingsManager.copyAllModelAndOptionalVariableSettings()
				.toIdentical();
		settingsManager.copyAllMiscellaneousSettings()
				.toIdentical();

		// strip the trailing "/v2" path from the server URL
		String server = settingsManager.getSourceModelSettings()
				.getString("server", "https://api.deepl.com")
				.replaceAll("/v2$", "");
		settingsManager.getDestinationModelSettings()
				.addString("server", server);
	}
}
