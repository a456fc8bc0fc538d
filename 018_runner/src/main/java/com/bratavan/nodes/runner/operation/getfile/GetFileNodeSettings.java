/*
 * Holds the dialog settings for fetching one file record by its ID and decides how the JSON
 * response becomes a table. The MAPPERS array is the single list of output formats. The dialog's
 * choices are built from it, the default format is its first entry, and getResponseMapper resolves
 * the stored resultFormat string back to an entry by identifier. A migration fills in a format for
 * stored settings that lack one. validateSettings checks that both ID and format are non-empty
 * before the mapper is looked up.
 */
package com.bratavan.nodes.runner.operation.getfile;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

@SuppressWarnings("restriction")
class GetFileNodeSettings implements DefaultNodeSettings {

	/**
	 * The dialog refuses an empty ID, but the field itself can still hold null. With
	 * loadDefaultIfAbsent, stored settings that lack this key load that null default instead of
	 * failing, and validateSettings then reports it.
	 */
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	@Widget(title = "ID", description = """
				Stringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
			""")
	@Migrate(loadDefaultIfAbsent = true)
	String id = null;

    /**
     * New nodes default to the first mapper, the structured table. The stored value must match
     * some mapper identifier or getResponseMapper throws. Reading the static MAPPERS here works
     * because static fields are initialized before any instance is created.
     */
    @Widget(title = "Result Format", description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
					<li><b>Kind:</b> </li>
					<li><b>Original Name:</b> </li>
					<li><b>Mime Type:</b> </li>
					<li><b>Size:</b> </li>
					<li><b>Path:</b> </li>
					<li><b>Created At:</b> </li>
					<li><b>Created By:</b> </li>
					<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
					<li><b>Download:</b> </li>
					<li><b>Deletable:</b> </li>
					<li><b>Type:</b> </li>
					<li><b>Preview:</b> </li>
				</ul>
				<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
				<ul>
					<li><b>body:</b> Response body</li>
					<li><b>status:</b> HTTP status code</li>
				</ul>
			""")    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(GetFileNodeSettings.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

	/**
	 * Offers one choice per entry of MAPPERS, in array order, with the identifier as the stored
	 * value and the label as the shown text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettings.DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}
	}

	// Settings stored without a result format fall back to the raw response.
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// The matcher applies this only when the stored settings have no resultFormat string.
			// So older settings get "raw_response" while new nodes get the first mapper, and this
			// fixed value must equal a mapper identifier for getResponseMapper to succeed later.
			return Arrays.asList(ConfigMigration.builder((NodeSettingsRO settings) -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build());
		}
	}

	/**
	 * The first mapper's Jolt shift moves each top-level field of the reply into one cell of a
	 * single row, by position. For example, "_id" lands in rows[0][0], read as the ID column, and
	 * "preview" lands in rows[0][12], the Preview column. The column list below must keep that
	 * same order. Cell types vary: Size is an int, Created At a zoned date-time, Created By JSON
	 * and Deletable a boolean.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"originalName\":\"rows[0][2]\",\"mimeType\":\"rows[0][3]\",\"size\":\"rows[0][4]\",\"path\":\"rows[0][5]\",\"createdAt\":\"rows[0][6]\",\"createdBy\":\"rows[0][7]\",\"project\":\"rows[0][8]\",\"download\":\"rows[0][9]\",\"deletable\":\"rows[0][10]\",\"type\":\"rows[0][11]\",\"preview\":\"rows[0][12]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Original Name", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Mime Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Size", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Path", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Download", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Preview", StringCell.StringCellFactory.TYPE).createSpec())
			.build(),
			new SimpleResponseMapper.Builder().withBody().build()
	};

	/**
	 * Finds the mapper whose identifier equals resultFormat. A null or unknown format matches
	 * nothing, and orElseThrow then throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	/**
	 * Always application/json, whatever result format is chosen.
	 */
	String getResponseType() {
		return "application/json";
	}

	/**
	 * A null or empty ID, or a null or empty format, raises InvalidSettingsException naming that
	 * field. The ID is tested first, so when both are missing only the ID is reported.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “ID” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

}
