/*
 * Holds the dialog settings for the tag list-IDs request: tag id, API revision and result format.
 * MAPPERS feeds both the result-format choices shown in the dialog and the lookup in
 * getResponseMapper, so each stored resultFormat must match the identifier of one of its entries.
 * A migration fills in "raw_response" for stored settings that have no resultFormat key. The model
 * calls validateSettings in configure and getResponseType when it builds the request.
 */
package com.bratavan.nodes.klaviyo.operation.getlistidsfortag;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetListIdsForTagNodeSettings implements DefaultNodeSettings {

	/**
	 * Defaults to null, so a new node fails validation until an id is entered; loadDefaultIfAbsent
	 * restores this default when the key is missing.
	 */
	@Widget(title = "Id", description = "" //
			+ "The Tag ID\n" //
	)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Sent unchanged as the revision header of the request.
	 */
	@Widget(title = "Revision", description = "" //
			+ "API endpoint revision (format: YYYY-MM-DD[.suffix])\n" //
	)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * The default is the first mapper, the structured table; MAPPERS is static, so it is
	 * initialized before any instance field initializer reads it.
	 */
	@Widget(title = "Result Format",
			description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
					+ "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n"
					+ "<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> The IDs of all lists that are associated with the Tag</li>\n</ul>\n"
					+ "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
					+ "<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Offers one choice per mapper, in array order, with the identifier as the stored value and
	 * the label as the displayed text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * The Jolt shift puts each element of data into a row indexed by its position, with type in
	 * column 0 and id in column 1. For example,
	 * {"data":[{"type":"list","id":"A"},{"type":"list","id":"B"}]} gives rows ["list","A"] and
	 * ["list","B"]. The column order below must match these indices.
	 */
	private static final ResponseMapper[] MAPPERS = { //
			new TransformToTableMapper.Builder() //
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")//
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
					.build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * Matches only stored settings where resultFormat is absent, so they load "raw_response"
	 * instead of the field default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	ResponseMapper getResponseMapper() {
		// If no mapper identifier equals resultFormat, orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks the fields in order and reports only the first one that is null or empty.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.id == null || this.id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String getResponseType() {
		// Used both as the accept header and as the type passed to the mapper.
		return "application/vnd.api+json";
	}
}
