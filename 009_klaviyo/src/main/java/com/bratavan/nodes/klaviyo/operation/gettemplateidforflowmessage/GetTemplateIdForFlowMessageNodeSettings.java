/*
 * Holds the dialog settings for the flow-message template lookup and the two ways its JSON reply
 * can be turned into a table. The node model reads id and revision for the request,
 * getResponseType for the accept header, and getResponseMapper to choose an entry of MAPPERS by
 * the stored resultFormat identifier. The format choices and the default both come from that one
 * array, so the identifiers that are offered, saved and looked up match.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplateidforflowmessage;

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

@SuppressWarnings("restriction") class GetTemplateIdForFlowMessageNodeSettings
		implements
		DefaultNodeSettings {

	/**
	 * Lists one choice for each entry of MAPPERS, in array order, using the mapper's identifier as
	 * the saved value and its label as the text shown.
	 */
	private static final class ResponseMapperChoicesProvider
			implements
			TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(
				final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return List.of(MAPPERS)
					.stream()
					.map(m -> new TypedStringChoice(m.identifier(), m
							.label(), null))
					.toList();
		}

	}

	@Widget(title = "Id", description = "\n")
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
				<li><b>Id:</b> The ID of template</li>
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
	 * The first mapper applies a Jolt shift. Given {"data":{"type":"template","id":"X1"}} it sets
	 * rows[0][0] = template and rows[0][1] = X1, producing one row with Type template and Id X1.
	 * The second is a SimpleResponseMapper built with the body included.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping("""
							[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]"}}}]""")
					.addBodyColumn(
							new DataColumnSpecCreator("Type",
									StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Id",
									StringCell.StringCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build()
	};

	/**
	 * Settings saved without a resultFormat key are given raw_response, not the structured default
	 * that a new node begins with.
	 */
	private static final class ResponseMapperMigration
			implements
			NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration
					.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build());
		}

	}

	/**
	 * Picks the first mapper whose identifier equals resultFormat. When none matches, such as a
	 * stored value that no mapper has, orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.asList(MAPPERS)
				.stream()
				.filter(m -> m.identifier().equals(this.resultFormat))
				.findFirst()
				.orElseThrow();
	}

	/**
	 * A constant JSON:API media type, sent as the accept header and handed to the mapper for both
	 * the spec and the table.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}

	/**
	 * Fields are checked in order, and the first null or empty one throws, so only one missing
	 * value is reported per attempt.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.id == null || this.id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for “Revision” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for “Result Format” is required.");
		}
	}

}
