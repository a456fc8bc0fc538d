/*
 * Holds the dialog settings for the metric flow-trigger request: the metric id, the revision sent
 * as a header, and the result format that picks a response mapper. MAPPERS is the single list of
 * mappers. The dialog choices, the default format and getResponseMapper all read from it, so a
 * mapper added there becomes both selectable and resolvable. A migration fills in the result
 * format for stored settings that lack it. validateSettings rejects empty values before the node
 * model builds a request.
 */
package com.bratavan.nodes.klaviyo.operation.getidsforflowstriggeredbymetric;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

class GetIdsForFlowsTriggeredByMetricNodeSettings implements DefaultNodeSettings {
	/**
	 * Starts as null, so validateSettings fails until an id is entered; loadDefaultIfAbsent lets
	 * stored settings without this key still load.
	 */
	@Widget(title = "Id", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Sent unchanged as the value of the revision header.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * The value is a mapper identifier, which getResponseMapper resolves. It defaults to the first
	 * mapper in MAPPERS. MAPPERS is declared further down, but as a static field it is initialized
	 * before any instance field runs.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> </li>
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
	 * Mapper 0 applies a Jolt shift that turns each element of the data array into one row, with
	 * type in column 0 (Type) and id in column 1 (Id). Mapper 1 returns the raw body. Because the
	 * default takes index 0, reordering this array changes the default format.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new TransformToTableMapper.Builder()
			.useJoltMapping(
					"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.build(), new SimpleResponseMapper.Builder().withBody().build() };

	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			// One choice per mapper, in MAPPERS order, using the identifier as the value and the
			// label as the text shown.
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}

	}

	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// Fires only when the stored settings have no resultFormat string, and then loads
			// raw_response; that literal must equal some mapper's identifier, or getResponseMapper
			// throws later.
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	ResponseMapper getResponseMapper() {
		// Linear search by identifier; when no mapper matches, orElseThrow raises
		// NoSuchElementException, which validateSettings does not catch, since it checks only for
		// emptiness.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	void validateSettings() throws InvalidSettingsException {
		// The checks run in field order, so only the first missing value is reported.
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	String getResponseType() {
		// A fixed JSON:API media type, used both as the accept header and as the format argument
		// to the mapper's getSpec and getTable.
		return "application/vnd.api+json";
	}
	
}
