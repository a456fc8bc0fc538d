/*
 * Holds the dialog settings for the executor request: a free-text JSON body prefilled from
 * body_example.json, and the choice of how the response becomes a table. The MAPPERS array is the
 * single source for both the dialog's dropdown entries and the mapper the node model looks up by
 * identifier, so an entry added there becomes selectable and executable at once. Settings saved
 * without a resultFormat key load the value raw_response through the migration. The response type
 * is fixed to application/json.
 */
package com.bratavan.nodes.runner.operation.createexecutor;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;
import com.bratavan.nodes.runner.Utils;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.IntCell.IntCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextAreaWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;

@SuppressWarnings("restriction")
class CreateExecutorNodeSettings implements DefaultNodeSettings {

	/**
	 * Sent verbatim as the request body. Migrate(loadDefaultIfAbsent = true) makes settings saved
	 * without this key load the default body instead of failing.
	 */
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	String body = BODY_DEFAULT_VALUE;

	/**
	 * Read once during class initialisation and used as the starting body of every new settings
	 * instance.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateExecutorNodeSettings.class);
	
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	/**
	 * Stores a mapper identifier, not an index, and defaults to the first mapper, the structured
	 * table. MAPPERS is static, so it is already built when this instance initializer runs.
	 */
	@SuppressWarnings("serial")
	@Widget(
		title = "Result Format",
		description = """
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
				"""
	)
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier(); // default result format

	/**
	 * Order matters: index 0 is the default format, and the dropdown lists entries in this order.
	 * The Jolt shift sends each top-level response key to rows[0][n], giving a single row, and n
	 * lines up with the n-th addBodyColumn call. For example, runCount lands in rows[0][11], the
	 * twelfth column, Run Count, an int. Adding or renaming a field means changing the spec and
	 * the column list together.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
			new TransformToTableMapper.Builder() //
	.useJoltMapping(
			"[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"description\":\"rows[0][2]\",\"tags\":\"rows[0][3]\",\"version\":\"rows[0][4]\",\"deletable\":\"rows[0][5]\",\"status\":\"rows[0][6]\",\"createdAt\":\"rows[0][7]\",\"updatedAt\":\"rows[0][8]\",\"paused\":\"rows[0][9]\",\"lastSeenAt\":\"rows[0][10]\",\"runCount\":\"rows[0][11]\"}}]") //
			.addBodyColumn(new DataColumnSpecCreator("ID", StringCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Kind", StringCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Description", StringCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Version", StringCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Paused", BooleanCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Last Seen At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Run Count", IntCellFactory.TYPE).createSpec()) //
			.build(),
			new SimpleResponseMapper.Builder().withBody().build() //
	};

	/**
	 * Applies only when the saved settings have no resultFormat entry, and supplies raw_response
	 * so those settings still load.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(
					ConfigMigration.<String> builder(settings -> "raw_response")
							.withMatcher(settings -> settings.getString("resultFormat", null) == null)
							.build()
			);
		}
	}

	/**
	 * Each mapper becomes a dropdown entry whose stored value is its identifier and whose shown
	 * text is its label.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
			return Arrays.stream(MAPPERS) //
					.map(mapper -> new TypedStringChoice(mapper.identifier(), mapper.label(), null)).toList();
		}
	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat. A null or unknown value
	 * matches none, so orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS) //
				.filter(mapper -> mapper.identifier().equals(resultFormat)) //
				.findFirst() // get first matching mapper
				.orElseThrow();
	}

	/**
	 * Checks only that a value is present. Whether it names a known mapper is left to
	 * getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Serves as both the accept header value and the type passed to the mapper, so the two always
	 * agree.
	 */
	String getResponseType() {
		return "application/json";
	}

}
