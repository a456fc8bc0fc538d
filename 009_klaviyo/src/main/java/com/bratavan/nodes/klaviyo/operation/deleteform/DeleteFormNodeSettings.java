/*
 * Stores the dialog settings for deleting a form: the form id, the revision header value and the
 * result format that chooses a ResponseMapper. During configure the node model runs
 * validateSettings, then uses getResponseMapper and getResponseType for the spec and the table. A
 * migration fills in a result format for settings saved without one.
 */
package com.bratavan.nodes.klaviyo.operation.deleteform;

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

class DeleteFormNodeSettings implements DefaultNodeSettings {
	
	/**
	 * Null by default, so both the dialog's not-empty validation and validateSettings block
	 * execution until an id is set. Settings saved without this key load the default.
	 */
	@Widget(title = "Id", description = "The ID of the form\n")
    @Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation=IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Copied verbatim into the revision request header. The default is used if saved settings lack
	 * the key.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation=IsNotEmptyValidation.class)
	String revision = "2025-07-15";
	/**
	 * Choices provider class for {@link ResponseMapper}s.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		/**
		 * Produces one dialog choice per mapper in MAPPERS, using the identifier as the stored
		 * value and the label as the shown text.
		 */
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettings.DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}

	}

	/**
	 * Initialised to the first mapper's identifier. getResponseMapper requires an exact identifier
	 * match.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	@Migration(ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Uses the “Raw Response” mapper as result format for settings saved without one.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// Applies only when saved settings have no resultFormat string, and then sets the
			// value to raw_response.
			return Arrays.asList(ConfigMigration.builder(s -> "raw_response")
					.withMatcher(s -> s.getString("resultFormat", null) == null).build());
		}

	}

	/**
	 * Only one mapper exists, so the dialog lists one choice.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().build() };

	ResponseMapper getResponseMapper() {
		// The mapper is found by exact identifier equality. An unmatched value, null included,
		// makes orElseThrow throw NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	
	/**
	 * Validates mandatory fields.
	 * 
	 * @throws InvalidSettingsException if a required value is missing
	 */
	void validateSettings() throws InvalidSettingsException {
		// Fields are checked in order and the first missing one is reported. Null and empty both
		// count as missing.
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	/**
	 * Gets the response type for this operation.
	 * @return JSON string describing the response type (empty if not in use)
	 */
	String getResponseType() {
		// The mapper receives this empty string in both getSpec and getTable.
		return "";
	}
}
