/*
 * Holds the dialog settings for updating one tag group: id, API revision, JSON body and result
 * format. Two mappers are offered: a structured table built by a Jolt shift of the response's data
 * object, and a raw response with body and status. The stored resultFormat picks one of them
 * through getResponseMapper, and getResponseType supplies the media type used both for the accept
 * header and for parsing. Saved settings lacking a format are migrated to "raw_response".
 */
package com.bratavan.nodes.klaviyo.operation.updatetaggroup;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class UpdateTagGroupNodeSettings implements DefaultNodeSettings {
	/**
	 * Offers one choice per mapper in MAPPERS order, so the structured table is listed first and
	 * the raw response second.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
			throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * Null until the user enters an id, so validateSettings blocks configure on a new node.
	 * Settings saved without this key load that default.
	 */
	@Widget(title = "Id", description = """
		The Tag Group ID
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * The default revision is sent unless changed; saved settings without the key load it as well.
	 */
	@Widget(title = "Revision", description = """
		API endpoint revision (format: YYYY-MM-DD[.suffix])
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * A null body makes the model send an empty PATCH body with no media type.
	 */
	@Widget(title = "Body", description = """

		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

	/**
	 * Defaults to MAPPERS[0], the structured table. The static MAPPERS array is set up at class
	 * load, so it exists before this instance field is initialized despite its later position.
	 */
	@Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Structured Table:</b> Returns a parsed table with data split into rows
		and columns.</p>
		<ul>
			<li><b>Type:</b> </li>
			<li><b>Id:</b> The Tag Group ID</li>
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
	 * Only stored settings with no resultFormat string match, and they receive "raw_response"
	 * rather than the structured-table default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
				.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Picks the first mapper whose identifier equals resultFormat; an unknown or null value makes
	 * orElseThrow throw NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks id, revision and resultFormat in that order and stops at the first null or empty
	 * value; body is not checked.
	 */
	void validateSettings() throws InvalidSettingsException {
		if ((id == null) || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if ((revision == null) || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if ((resultFormat == null) || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * The same value is used as the accept header and as the type handed to the mapper in
	 * configure and execute.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}

	/**
	 * The Jolt shift moves data.type, data.id, data.attributes, data.relationships and data.links
	 * into row 0 at indexes 0 to 4. The addBodyColumn calls declare the columns in that same
	 * order, so their order must follow those indexes. For example, data
	 * {"type":"tag-group","id":"7",...} yields one row with Type "tag-group" and Id "7" as strings
	 * and the other three fields as JSON cells. The second mapper returns the raw response
	 * including its body.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
			new TransformToTableMapper.Builder()
				.useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build(),
			new SimpleResponseMapper.Builder().withBody().build() };
}
