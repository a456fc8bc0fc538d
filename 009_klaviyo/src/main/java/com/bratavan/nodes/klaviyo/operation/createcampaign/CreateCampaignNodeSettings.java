/*
 * Holds the dialog settings for campaign creation: API revision, JSON body and result format. The
 * result format chooses between a structured-table mapper and a raw-response mapper.
 * getResponseMapper resolves the stored identifier against MAPPERS, and the same array feeds the
 * dialog choices. getResponseType supplies both the accept header and the type handed to the
 * mapper. A migration fills in the format for settings saved without it.
 */
package com.bratavan.nodes.klaviyo.operation.createcampaign;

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

class CreateCampaignNodeSettings implements DefaultNodeSettings {

	/**
	 * Lists MAPPERS in array order, so the structured table appears first; each choice stores the
	 * identifier and shows the label.
	 */
	private static final class ResponseMapperChoicesProvider 
		implements TypedStringChoicesProvider
	{
		@Override
		public List<TypedStringChoice> computeState(
				DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(),
					m.label(), null)).toList();
		}
	}

	/**
	 * Missing keys in stored settings fall back to this default rather than failing the load.
	 */
	@Widget(title = "Revision", description = """
		API endpoint revision (format: YYYY-MM-DD[.suffix])
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(
		minLengthValidation = IsNotEmptyValidation.class
	)
	String revision = "2025-07-15";

	/**
	 * Null unless set; the model then sends an empty POST body, and otherwise it posts this text
	 * as JSON.
	 */
	@Widget(title = "Body", description = """
		Creates a campaign from parameters
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(
		minLengthValidation = IsNotEmptyValidation.class
	)
	String body = null;

	/**
	 * Defaults to the structured-table mapper; the static MAPPERS array is initialised with the
	 * class, before this instance field reads it.
	 */
	@Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Structured Table:</b> Returns a parsed table with data split into rows
		and columns.</p>
		<ul>
			<li><b>Type:</b> </li>
			<li><b>Id:</b> The campaign ID</li>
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
	 * The Jolt shift moves data.type, data.id, data.attributes, data.relationships and data.links
	 * into row 0, columns 0 to 4. The addBodyColumn calls must keep the same order: Type at 0 and
	 * Id at 1 as strings, and Attributes, Relationships and Links at 2 to 4 as JSON. The second
	 * mapper is built with withBody().
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping(
				"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]"
			)
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE)
					.createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
					.createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE)
					.createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships",
					JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(
					new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder().withBody()
			.build(),
	};

	/**
	 * Matches only settings that have no resultFormat string and then loads "raw_response", so
	 * such settings do not get the structured-table default that new settings receive.
	 */
	private static final class ResponseMapperMigration
		implements NodeSettingsMigration<String>
	{
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(
				settings -> "raw_response")
				.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat; an unknown value makes
	 * orElseThrow throw NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(this.resultFormat)).findFirst()
				.orElseThrow();
	}
	
	/**
	 * Checks only revision and resultFormat for null or empty values; the body is not checked
	 * here.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for \u201cRevision\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * The node model uses this JSON:API media type both as the accept header and when it asks the
	 * mapper for a spec or table.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}

}
