/*
 * Holds the dialog settings of the project listing node: an optional query switched on by a
 * checkbox, and a result format that picks one of two response mappers. The first mapper reshapes
 * the JSON body with a Jolt shift into fourteen typed columns, while the second returns the body
 * as is. The node model calls validateSettings, getResponseMapper and getResponseType from both
 * configure and execute. Saved settings that lack a result format are migrated when they are
 * loaded.
 */
package com.bratavan.nodes.runner.operation.listprojects;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;

@SuppressWarnings("restriction")
class ListProjectsNodeSettings implements DefaultNodeSettings {

	/**
	 * Widget provides a list of supported response mappers.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * Checkbox that decides whether the query is sent. QEnabledRef lets the Query field react to
	 * it, and loadDefaultIfAbsent fills in false for saved settings that lack this key.
	 */
	@Widget(title = "Set Query", description = "Enable to set the optional field <b>Query</b>")
	@ValueReference(QEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean qEnabled = false;

	/**
	 * Marker reference that exposes qEnabled to the Effect on the Query field.
	 */
	private static final class QEnabledRef implements BooleanReference { }

	/**
	 * Shown in the dialog only while qEnabled is true; the model sends it as parameter q only in
	 * that case.
	 */
	@Widget(title = "Query", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = QEnabledRef.class, type = Effect.EffectType.SHOW)
	String q = null;

	/**
	 * Stores the identifier of the chosen mapper. It defaults to the first entry of MAPPERS, the
	 * structured table.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
		See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
				<li><b>Kind:</b> </li>
				<li><b>Description:</b> </li>
				<li><b>Deletable:</b> </li>
				<li><b>Created At:</b> </li>
				<li><b>Updated At:</b> </li>
				<li><b>Created By:</b> </li>
				<li><b>Updated By:</b> </li>
				<li><b>Members:</b> </li>
				<li><b>Environment Count:</b> </li>
				<li><b>File Count:</b> </li>
				<li><b>Schedule Count:</b> </li>
				<li><b>Run Count:</b> </li>
				<li><b>User Count:</b> </li>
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

	/**
	 * Order matters here, because index 0 is the default result format. The Jolt shift moves each
	 * field of every projects element into rows[i][n], where #2 supplies the element's index i and
	 * n is the column position. The body columns are added in the same order, so column n of the
	 * spec must line up with the n-th column added. For example, projects[3].runCount lands in
	 * rows[3][12], the Run Count integer column.
	 */
	private static final ResponseMapper[] MAPPERS = {
		new TransformToTableMapper.Builder()
		.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"projects\":{\"*\":{\"_id\":\"rows[#2][0]\",\"kind\":\"rows[#2][1]\",\"description\":\"rows[#2][2]\",\"deletable\":\"rows[#2][3]\",\"createdAt\":\"rows[#2][4]\",\"updatedAt\":\"rows[#2][5]\",\"createdBy\":\"rows[#2][6]\",\"updatedBy\":\"rows[#2][7]\",\"members\":\"rows[#2][8]\",\"environmentCount\":\"rows[#2][9]\",\"fileCount\":\"rows[#2][10]\",\"scheduleCount\":\"rows[#2][11]\",\"runCount\":\"rows[#2][12]\",\"userCount\":\"rows[#2][13]\"}}}}]")
		.addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Members", JSONCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Environment Count", IntCell.IntCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("File Count", IntCell.IntCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Schedule Count", IntCell.IntCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Run Count", IntCell.IntCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("User Count", IntCell.IntCellFactory.TYPE).createSpec())
		.build(),
		new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		// Settings saved without a result format fall back to the raw response mapper

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// The matcher fires only when the stored settings have no resultFormat value, that is,
			// when getString falls back to null. The converter then ignores the settings and
			// returns the fixed identifier raw_response.
			return Arrays.asList(ConfigMigration.builder(settings -> {
				return "raw_response";
			}).withMatcher(t -> {
				return t.getString("resultFormat", null) == null;
			}).build());
		}
	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat. orElseThrow raises
	 * NoSuchElementException when nothing matches, for example for an unknown stored value. Null
	 * or empty values are stopped earlier by validateSettings, which gives a readable message
	 * instead.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks only that a value is present; whether it names a known mapper is decided by
	 * getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Fixed to JSON. It is used both as the accept header and as the type passed to the mapper for
	 * its spec and its table.
	 */
	String getResponseType() {
		return "application/json";
	}
}
