/*
 * Holds the dialog settings for assigning a template to a campaign message: the API revision, an
 * optional JSON body and the result format. The model reads the fields directly, calls
 * validateSettings during configure, and uses getResponseMapper and getResponseType to build its
 * output. MAPPERS offers two formats: a structured table built by a Jolt transform, and a raw
 * response with body and status. The first is the default for new settings, while stored settings
 * without a resultFormat are migrated to "raw_response".
 */
package com.bratavan.nodes.klaviyo.operation.assigntemplatetocampaignmessage;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class AssignTemplateToCampaignMessageNodeSettings implements DefaultNodeSettings {

	/**
	 * Lists each entry of MAPPERS as a dialog choice, with the mapper's identifier as the stored
	 * value and its label as the display text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	String revision = "2025-07-15";

	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Widget(title = "Body", description = "Takes a reusable template, clones it, and assigns the non-reusable clone to the message.\n")
	@Migrate(loadDefaultIfAbsent = true)
	String body = null;

	/**
	 * Defaults to the structured-table mapper at MAPPERS[0]. The static array is set when the
	 * class loads, before this instance initialiser reads it.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The message ID</li>
				<li><b>Attributes:</b> </li>
				<li><b>Relationships:</b> </li>
				<li><b>Links:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * The Jolt shift copies data.type, data.id, data.attributes, data.relationships and data.links
	 * from the response into columns 0–4 of row 0, so one response gives one row. The five
	 * addBodyColumn calls must stay in that same order: Type and Id are typed as strings and the
	 * other three as JSON.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * Applies only when the stored settings have no resultFormat string, and then loads
	 * "raw_response", so such settings do not take the structured-table default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays
					.asList(ConfigMigration.builder((final NodeSettingsRO settings) -> "raw_response")
							.withMatcher(s -> s.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Looks up the mapper by identifier. A resultFormat that equals no mapper identifier makes
	 * orElseThrow throw NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * The model sends this as the accept header and also passes it to the mapper's getSpec and
	 * getTable.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}

	/**
	 * Only revision and resultFormat are required. They are checked in that order and the first
	 * failure is reported; a null body is allowed and is posted as an empty request.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
}
