/*
 * Holds the dialog settings for the user-creation request: the JSON body, which is sent as it is,
 * and the chosen result format, which picks one of two response mappers. MAPPERS is the single
 * list behind the format choices, the default format and getResponseMapper, so a mapper added
 * there shows up in all three. When older saved settings lack the body, it loads its default, and
 * a missing format is migrated to "raw_response". The request and response media type is fixed to
 * JSON.
 */
package com.bratavan.nodes.runner.operation.createuser;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;
import com.bratavan.nodes.runner.Utils;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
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

class CreateUserNodeSettings implements DefaultNodeSettings {

	/**
	 * The initialiser reads a static constant declared further down. Static fields are set when
	 * the class loads, before any instance initialiser runs, so the order of these declarations
	 * does no harm. Settings saved without this key fall back to the example body.
	 */
	@Widget(title = "Body", description = "\n")
	@TextAreaWidget(rows = 15)
	@Migrate(loadDefaultIfAbsent = true)
	String body = BODY_DEFAULT_VALUE;

	/**
	 * Read once from a resource next to this class when the class loads.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
			CreateUserNodeSettings.class);

	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	/**
	 * Offers each entry of MAPPERS in array order, with its identifier as the stored value and its
	 * label as the text shown.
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
	 * Settings saved with no "resultFormat" key are loaded with "raw_response" rather than the
	 * field default, which is the identifier of MAPPERS[0].
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Defaults to the first mapper, the structured table.
	 */
	@Widget(title = "Result Format", description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
					<li><b>Kind:</b> </li>
					<li><b>Email:</b> </li>
					<li><b>Role:</b> </li>
					<li><b>Confirmed At:</b> </li>
					<li><b>Last Login At:</b> </li>
					<li><b>Created At:</b> </li>
					<li><b>Updated At:</b> </li>
					<li><b>Deletable:</b> </li>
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

	/**
	 * The Jolt shift spec puts each top-level response field into row 0 at a fixed column index.
	 * Indexes 0 to 8 line up with the order of the addBodyColumn calls, e.g. "email" goes to
	 * rows[0][2], the third column, "Email", so reordering one side means reordering the other.
	 * The second entry is built with only the body option set.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"email\":\"rows[0][2]\",\"role\":\"rows[0][3]\",\"confirmedAt\":\"rows[0][4]\",\"lastLoginAt\":\"rows[0][5]\",\"createdAt\":\"rows[0][6]\",\"updatedAt\":\"rows[0][7]\",\"deletable\":\"rows[0][8]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Confirmed At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Last Login At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * Picks the first mapper whose identifier equals resultFormat. A non-empty value that matches
	 * none passes validateSettings but makes orElseThrow raise NoSuchElementException here, during
	 * configure as well as execute.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Rejects only a null or empty format and does not check the value against MAPPERS.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Used both as the Accept header and as the type the mapper parses, so the two always agree.
	 */
	String getResponseType() {
		return "application/json";
	}
}
