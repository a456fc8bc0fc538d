/*
 * Holds the dialog settings for the delete-project request: the project id and the result format.
 * The format identifier is resolved against the static MAPPERS array. The nested provider builds
 * the dialog's choice list from that same array, so what the user can pick always resolves. A
 * migration supplies a format for saved settings missing one, and the node model calls
 * validateSettings during configure.
 */
package com.bratavan.nodes.runner.operation.deleteproject;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

class DeleteProjectNodeSettings implements DefaultNodeSettings {

	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			// Turns every mapper into one choice, with its identifier as the stored value and its
			// label as the display text. MAPPERS holds one mapper, so there is a single choice.
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	@Widget(title = "ID", description = """
				Stringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String id = null;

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

	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// Matches only saved configs with no resultFormat string, and gives them raw_response.
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().build(), };

	ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat. If none matches,
		// orElseThrow throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst().orElseThrow();
	}

	void validateSettings() throws InvalidSettingsException {
		// Checks presence only; the 24-character hex format mentioned in the dialog text is not
		// verified.
		if (this.id == null || this.id.isEmpty()) {
			throw new InvalidSettingsException("Value for “ID” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String getResponseType() {
		// Both getSpec and getTable are given this empty string as the response type.
		return "";
	}
}
