/*
 * Holds the dialog settings for the heartbeat node: the executor id and which of two response
 * mappers turns the reply into a table. The mappers sit in a static array whose order defines both
 * the choices offered in the dialog and the default, the structured table. The model gets its
 * mapper through getResponseMapper, which matches resultFormat against each mapper's identifier.
 * validateSettings rejects an empty id or format, and a migration fills in resultFormat for stored
 * settings that lack it.
 */
package com.bratavan.nodes.runner.operation.sendheartbeat;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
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

@SuppressWarnings({"restriction"})
class SendHeartbeatNodeSettings implements DefaultNodeSettings {

    // The widget blocks an empty id in the dialog. Settings saved without this key load as null,
    // which validateSettings then reports.
    @Widget(title = "ID", description = """
	Stringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
""")
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String id = null;

	// The default is the first mapper's identifier. MAPPERS is static, so it is set when the class
	// loads and can be read here even though it is declared below.
	@Widget(title = "Result Format", description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
	and columns.</p>
	<ul>
		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
		<li><b>Kind:</b> </li>
		<li><b>Description:</b> </li>
		<li><b>Tags:</b> </li>
		<li><b>Version:</b> </li>
		<li><b>Deletable:</b> </li>
		<li><b>Status:</b> </li>
		<li><b>Created At:</b> </li>
		<li><b>Updated At:</b> </li>
		<li><b>Paused:</b> </li>
		<li><b>Last Seen At:</b> </li>
		<li><b>Run Count:</b> </li>
	</ul>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>body:</b> Response body</li>
		<li><b>status:</b> HTTP status code</li>
	</ul>
""")
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	@Migration(ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();

	// There are two mappers, and their order matters. The first uses a Jolt shift that moves each
	// top-level field of the response object to a fixed column index in row 0, from _id at 0 to
	// runCount at 11. Body columns are added in the same order, so index i gets the i-th column's
	// name and type; for example, createdAt at index 7 becomes the "Created At" date-time column,
	// and tags becomes a JSON column. The second mapper works from the body without a Jolt
	// mapping.
	private static final ResponseMapper[] MAPPERS = {
	new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"description\":\"rows[0][2]\",\"tags\":\"rows[0][3]\",\"version\":\"rows[0][4]\",\"deletable\":\"rows[0][5]\",\"status\":\"rows[0][6]\",\"createdAt\":\"rows[0][7]\",\"updatedAt\":\"rows[0][8]\",\"paused\":\"rows[0][9]\",\"lastSeenAt\":\"rows[0][10]\",\"runCount\":\"rows[0][11]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Version", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Paused", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Last Seen At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Run Count", IntCell.IntCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder().withBody().build()
	};

	// Offers one choice per mapper in MAPPERS order, storing the identifier as the value and
	// showing the label as the text.
	static private final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	// The matcher reads the stored key with a null default, so any stored value, even one not
	// found in MAPPERS, is kept as it is.
	static private final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// settings without a stored result format fall back to the raw response
			return Arrays.asList(
					ConfigMigration.builder(t -> "raw_response").withMatcher(t -> t.getString("resultFormat", null) == null).build()
			);
		}
	}

	// Matches the stored identifier exactly. If no mapper matches, orElseThrow raises
	// NoSuchElementException in configure or execute.
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	// Null and empty strings are treated alike. ID is checked first, so it is the error reported
	// when both fields are missing.
	void validateSettings() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
	        throw new InvalidSettingsException("Value for “ID” is required.");
	    }
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	// Fixed to JSON. The model sends it as the accept header and passes it to the mapper for both
	// the table spec and the table.
	String getResponseType() {
	    return "application/json";
	}
}
