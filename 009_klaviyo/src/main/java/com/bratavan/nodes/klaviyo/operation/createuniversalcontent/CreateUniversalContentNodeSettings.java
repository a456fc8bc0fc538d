/*
 * Holds the dialog settings for creating template universal content: the revision header, the JSON
 * request body, and the choice between two response mappers. Widget and persistence annotations
 * define the dialog and how saved values load. The choices provider offers every mapper in
 * MAPPERS, and getResponseMapper resolves the stored identifier against that same array. The node
 * model calls validateSettings in configure and uses getResponseType as both the accept header and
 * the mapper's media type.
 */
package com.bratavan.nodes.klaviyo.operation.createuniversalcontent;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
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

class CreateUniversalContentNodeSettings implements DefaultNodeSettings {

	/**
	 * Sent as the revision header without change. A saved configuration lacking this key loads the
	 * default rather than failing.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Posted as JSON. A null value makes the model send an empty body with no content type.
	 */
	@Widget(title = "Body", description = "Create a template universal content\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String body = null;
	
	/**
	 * Holds the identifier of one MAPPERS entry. The default is the first entry, the structured
	 * table; the static array is already initialised when an instance sets this field.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The ID of the universal content</li>
				<li><b>Attributes:</b> </li>
				<li><b>Links:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	@Migration(ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();
	
	/**
	 * Produces one dropdown choice per mapper, using its identifier as the stored value and its
	 * label as the shown text, in array order.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}
	}

	/**
	 * When loaded settings have no resultFormat key, the value raw_response is used instead of the
	 * default. Settings that have the key are unaffected.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(//
					ConfigMigration.builder(ignore -> "raw_response")
							.withMatcher(persistor -> persistor.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * The Jolt shift copies data.type, data.id, data.attributes and data.links of the response
	 * into cells 0 to 3 of row 0, in the order of the four columns added below. Type and Id are
	 * strings; Attributes and Links are JSON. The second mapper returns the body as received.
	 */
	private static final ResponseMapper[] MAPPERS = {
		new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build(), new SimpleResponseMapper.Builder().withBody().build()
	};
	
	/**
	 * Picks the first mapper whose identifier equals resultFormat. No match, including a null
	 * resultFormat, throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}
	
	/**
	 * Validates user settings
	 *
	 * @throws InvalidSettingsException
	 */
	void validateSettings() throws InvalidSettingsException {
		// An empty or null revision fails configure, so no request goes out without the revision
		// header value.
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
		}
		// Guards against loaded settings with an empty or null format before the mapper lookup in
		// configure.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * @return response type
	 */
	String getResponseType() {
		// A constant media type, used by the model as the accept header and passed to the mapper
		// for both spec and table.
		return "application/vnd.api+json";
	}
}
