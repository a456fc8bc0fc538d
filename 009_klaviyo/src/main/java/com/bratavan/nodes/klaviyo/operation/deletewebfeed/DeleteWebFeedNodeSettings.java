/*
 * Holds the dialog settings for the web feed delete node: the feed id, the API revision header and
 * the result format, each with a default used when a saved key is absent. The static MAPPERS array
 * backs both the dialog's format choices and getResponseMapper, which the node model uses at
 * configure and execute. validateSettings lets the model reject missing required values before it
 * builds a request.
 */
package com.bratavan.nodes.klaviyo.operation.deletewebfeed;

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

class DeleteWebFeedNodeSettings implements DefaultNodeSettings {

	/**
	 * Null by default, so a fresh node has no id; both the dialog's non-empty check and
	 * validateSettings demand a value.
	 */
	@Widget(title = "Id", description = "The ID of the web feed\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Defaults to a fixed revision string sent unchanged as the revision header;
	 * loadDefaultIfAbsent fills it in when older settings lack the key.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Stores a mapper identifier. Reading MAPPERS in the initializer works even though it is
	 * declared later, since static fields are ready before any instance is built.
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
	 * There is a single mapper, so the dialog shows one format and that mapper is the default.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
		new SimpleResponseMapper.Builder().build()
	};
	/**
	 * Each choice uses the mapper identifier as the stored value and the mapper label as the
	 * visible text.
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
	 * If saved settings have no resultFormat string, the field is loaded as raw_response rather
	 * than failing.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder((NodeSettingsRO settings) -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build());
		}
	}

	/**
	 * Picks the first mapper whose identifier equals resultFormat; when no identifier matches,
	 * orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}

	/**
	 * Checks id, revision and resultFormat in that order and stops at the first one missing; null
	 * and empty are treated alike.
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
	 * This empty string is the response type given to the mapper's getSpec and getTable.
	 */
	String getResponseType() {
		return "";
	}
}
