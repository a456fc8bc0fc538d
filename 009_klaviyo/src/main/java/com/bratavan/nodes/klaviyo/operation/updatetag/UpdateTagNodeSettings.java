/*
 * Holds the dialog settings for updating one tag: id, API revision, JSON body and result format.
 * ResponseMapperChoicesProvider offers the entries of MAPPERS as format choices, and
 * getResponseMapper resolves the stored choice back to one of them. validateSettings checks the
 * required text fields before the model uses them. Saved settings without a result format are
 * migrated to "raw_response".
 */
package com.bratavan.nodes.klaviyo.operation.updatetag;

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
class UpdateTagNodeSettings implements DefaultNodeSettings {
	/**
	 * Builds one dialog choice per entry of MAPPERS, using the mapper's identifier as the stored
	 * value and its label as the display text; with the single mapper here the list has one entry.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
			throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * Starts as null, so a fresh node fails validateSettings until an id is entered.
	 * loadDefaultIfAbsent lets saved settings lacking this key load with that null default.
	 */
	@Widget(title = "Id", description = """
		The Tag ID
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * New nodes send this default revision unless the user changes it; older saved settings
	 * without the key also load it.
	 */
	@Widget(title = "Revision", description = """
		API endpoint revision (format: YYYY-MM-DD[.suffix])
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * When left null, the model sends an empty PATCH body with no media type instead of JSON.
	 */
	@Widget(title = "Body", description = """

		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

	/**
	 * Defaults to the first mapper's identifier. MAPPERS is static, so it is initialized at class
	 * load before this instance initializer runs, even though it is declared further down.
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
	 * The matcher fires only when the stored settings have no resultFormat string, and then
	 * supplies "raw_response" as the value instead of the field default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
				.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat. When none matches, including
	 * a null resultFormat, orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks id, revision and resultFormat in that order and throws on the first one that is null
	 * or empty; body is not checked here.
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
	 * The empty string is handed to the mapper as the response type in both configure and execute.
	 */
	String getResponseType() {
		return "";
	}

	/**
	 * Holds one raw-response mapper built without the body column, matching the dialog text that
	 * lists only status.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().build() };
}
