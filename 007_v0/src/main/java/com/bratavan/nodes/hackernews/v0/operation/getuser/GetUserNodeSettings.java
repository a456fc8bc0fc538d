/*
 * Holds the dialog settings for the user lookup: the username, and which response mapper formats
 * the reply. The format choices shown in the dialog and the mapper used at execution both come
 * from the MAPPERS array, matched by identifier, so a mapper added there becomes both selectable
 * and usable. validateSettings guards configure against blank values. A migration assigns the raw
 * format to stored settings that have no format key.
 */
package com.bratavan.nodes.hackernews.v0.operation.getuser;

import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;
import com.bratavan.nodes.hackernews.v0.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.LongCell;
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
class GetUserNodeSettings implements DefaultNodeSettings {

	@Widget(title = "ID", description = """
			The user's unique username. Case-sensitive.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			// Each choice stores the mapper identifier, which is what ends up in resultFormat, and
			// shows the mapper label as its text.
			Stream<TypedStringChoice> choices = Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null));
			return choices.toList();
		}
	}

    @Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>ID:</b> The user's unique username. Case-sensitive.</li>
				<li><b>Created:</b> Creation date of the user, in Unix Time.</li>
				<li><b>Karma:</b> The user's karma.</li>
				<li><b>About:</b> The user's optional self-description. HTML.</li>
				<li><b>Submitted:</b> List of the user's stories, polls and comments.</li>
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

	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// Only stored settings with no resultFormat entry take this path, and they load
			// "raw_response" instead of the structured-table default; stored values are read as
			// saved.
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build());
		}
	}

	/**
	 * Order matters: index 0 supplies the default format.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"created\":\"rows[0][1]\",\"karma\":\"rows[0][2]\",\"about\":\"rows[0][3]\",\"submitted\":\"rows[0][4]\"}}]")
				.addBodyColumn(new DataColumnSpecCreator("ID",StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Created",IntCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Karma",LongCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("About",StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Submitted",JSONCellFactory.TYPE).createSpec())
				.build(),
			new SimpleResponseMapper.Builder()
				.withBody()
				.build()
	};

	ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. If none match, including
        // when the format is null, orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS)
        	.filter(m -> m.identifier().equals(resultFormat))
        	.findFirst()
        	.orElseThrow();
	}

	/**
	 * Called from the node model's configure. An empty string counts as missing, just as null
	 * does.
	 */
	void validateSettings() throws InvalidSettingsException {

		if (this.id == null || this.id.isEmpty()) {
			throw new InvalidSettingsException("Value for “ID” is required.");
		}

		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

}
