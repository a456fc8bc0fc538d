/*
 * Holds the dialog settings for the bulk-update request: an API revision sent as a header, a JSON
 * body, and the identifier of the result format. The static MAPPERS array feeds the dialog's
 * format choices and is also searched by getResponseMapper, so a stored identifier works only if
 * some mapper in that array has it. The node model calls validateSettings in configure before it
 * looks up the mapper. A migration fills in a result format for saved settings that lack one.
 */
package com.bratavan.nodes.klaviyo.operation.bulkupdatecatalogitems;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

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
class BulkUpdateCatalogItemsNodeSettings implements DefaultNodeSettings {

	/**
	 * Builds one dialog choice for each entry of MAPPERS, using the mapper's identifier as the
	 * stored value and its label as the shown text, so a single mapper gives a single choice.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {

			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}

	}

	/**
	 * Sent as the "revision" request header, and older saved settings without it load this default
	 * through loadDefaultIfAbsent.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Posted as the JSON request body when set, and when null the model sends an empty body.
	 */
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * When saved settings have no "resultFormat" string, this migration loads "raw_response" in
	 * its place, and settings that already hold one load normally.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * The first entry is the default result format, and the array holds one SimpleResponseMapper
	 * built with default builder options.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().build(),

	};

	/**
	 * Returns the first mapper whose identifier equals resultFormat, and for an unknown stored
	 * format orElseThrow throws NoSuchElementException, which fails both configure and execute.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks only revision and resultFormat, so a null body passes.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Passed to the mapper's getSpec and getTable as the response type, and this node always
	 * passes an empty string.
	 */
	String getResponseType() {
		return "";
	}
}
