/*
 * Holds the dialog settings for the universal content delete node: the content id, the API
 * revision header and the result format. A default is loaded whenever saved settings lack a key.
 * The static MAPPERS array supplies both the format choices shown in the dialog and the lookup in
 * getResponseMapper, which the node model calls at configure and execute. validateSettings is the
 * required-field check the model runs before any request is built.
 */
package com.bratavan.nodes.klaviyo.operation.deleteuniversalcontent;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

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

class DeleteUniversalContentNodeSettings implements DefaultNodeSettings {

	/**
	 * Starts as null, so a new node has no id; both the dialog's non-empty check and
	 * validateSettings require a value before the node can run.
	 */
	@Widget(title = "Id", description = "The ID of the template universal content\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Defaults to a fixed revision string that is sent verbatim as the revision header.
	 * loadDefaultIfAbsent restores that default when saved settings lack the key.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Stores a mapper identifier. The initializer may read MAPPERS even though it is declared
	 * below, because static fields are set when the class loads, before any instance field.
	 */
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
	 * There is only one mapper, so the dialog offers a single format, and that mapper is the
	 * default.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
		new SimpleResponseMapper.Builder().build()
	};
	/**
	 * Each choice stores the mapper identifier as its value and shows the mapper label as its
	 * text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
				.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
				.toList();
		}
	}
	/**
	 * When saved settings hold no resultFormat string, the field is loaded as raw_response instead
	 * of failing.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder((NodeSettingsRO settings) -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build());
		}
	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat; if none matches, orElseThrow
	 * throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}

	/**
	 * Checks id, revision and resultFormat in that order and reports only the first one missing;
	 * null and empty both count as missing.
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
	 * The empty string is passed as the response type to the mapper's getSpec and getTable calls.
	 */
	String getResponseType() {
		return "";
	}
}
