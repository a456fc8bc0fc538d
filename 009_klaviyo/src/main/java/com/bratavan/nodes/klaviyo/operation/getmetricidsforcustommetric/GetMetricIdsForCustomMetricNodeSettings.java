/*
 * Holds the dialog settings for the custom-metric lookup and the formats its reply can be turned
 * into. MAPPERS is the single source of formats. The choices provider lists it for the dialog,
 * resultFormat starts at its first entry, and getResponseMapper resolves the stored identifier
 * back to a mapper. The node model calls validateSettings and getResponseMapper from configure,
 * and getResponseMapper and getResponseType from execute.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricidsforcustommetric;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetMetricIdsForCustomMetricNodeSettings implements DefaultNodeSettings {

	/**
	 * Lists one dialog choice per MAPPERS entry, in array order, with the identifier as stored
	 * value and the label as display text; the context argument is unused.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
		    throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	@Widget(title = "Id", description = "The ID of the custom metric\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	@Widget(title = "Result Format", description = """
	    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
	    and columns.</p>
	    <ul>
	    	<li><b>Type:</b> </li>
	    	<li><b>Id:</b> The Metric ID</li>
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
	 * Applies only when the saved settings have no resultFormat key, loading "raw_response" rather
	 * than the field default, so such settings are not switched to the structured table.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
			    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Index 0 is the default and the first dialog choice. The Jolt shift walks every element of
	 * the data array and writes its type and id into columns 0 and 1 of the row at that element's
	 * index. For example, data [{type "metric", id "A"}, {type "metric", id "B"}] gives rows
	 * ["metric", "A"] and ["metric", "B"]. Type and Id are added in that column order to match.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
	    // Transform response to table
	    new TransformToTableMapper.Builder().useJoltMapping(
	        """
	            [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]"}}}}]\
	            """)
	        .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
	        .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()).build(),
	    new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * Finds the first mapper whose identifier equals resultFormat; a null or unknown format
	 * matches none and orElseThrow raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Fields are checked in order and the first missing one ends the check, so a single message is
	 * reported.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * Constant JSON:API media type, used as the accept header and as the format passed to the
	 * mapper.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
