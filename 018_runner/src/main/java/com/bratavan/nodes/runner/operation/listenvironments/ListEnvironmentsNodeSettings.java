/*
 * Holds the dialog settings for the environment listing request: four optional query fields, each
 * paired with an enable flag that shows it in the dialog, and a result format that picks one of
 * two response mappers. The MAPPERS array feeds both the format choices shown in the dialog and
 * the run-time lookup by identifier, so both always refer to the same mappers. The first mapper
 * reshapes the JSON "environments" array into a typed table with 23 columns through a Jolt shift
 * spec. The second keeps the body as is. A migration assigns a format to saved settings that lack
 * one, and validateSettings rejects an empty format.
 */
package com.bratavan.nodes.runner.operation.listenvironments;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;

@SuppressWarnings("restriction")
class ListEnvironmentsNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers the fixed TYPE_VALUES as the only dialog choices for the type field.
	 */
	private static final class TypeChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(final DefaultNodeSettingsContext context) {
			return Arrays.asList(TYPE_VALUES);
		}

	}

	/**
	 * Offers the fixed SORT_VALUES as the dialog choices for the sort field; the values are sent
	 * to the server exactly as listed.
	 */
	private static final class SortChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(final DefaultNodeSettingsContext context) {
			return Arrays.asList(SORT_VALUES);
		}

	}

	/**
	 * Builds one dialog choice per mapper, in MAPPERS order, with the identifier as the stored
	 * value and the label as the shown text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}

	}

	/**
	 * Order matters: the entry at index 0 is the default result format. In the Jolt spec,
	 * "rows[#2][k]" places field k of each environment into the row at that environment's position
	 * in the array; for example, environments[1].kind lands in rows[1][1]. The addBodyColumn calls
	 * must follow the same order, because column index k takes the type and name of the k-th added
	 * column. Here index 4 (deletable) is Boolean, 6 (latestRun) is JSON and 10 (createdAt) is a
	 * zoned date-time.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder().useJoltMapping("" +
					"[{	\"operation\": \"shift\",	\"spec\": {		\"environments\": {			\"*\": {"
					+ "				\"_id\": \"rows[#2][0]\"," + "				\"kind\": \"rows[#2][1]\","
					+ "				\"description\": \"rows[#2][2]\"," + "				\"type\": \"rows[#2][3]\","
					+ "				\"deletable\": \"rows[#2][4]\"," + "				\"cacheable\": \"rows[#2][5]\","
					+ "				\"latestRun\": \"rows[#2][6]\"," + "				\"token\": \"rows[#2][7]\","
					+ "				\"additionalDockerInstructions\": \"rows[#2][8]\","
					+ "				\"additionalFiles\": \"rows[#2][9]\"," + "				\"createdAt\": \"rows[#2][10]\","
					+ "				\"updatedAt\": \"rows[#2][11]\"," + "				\"createdBy\": \"rows[#2][12]\","
					+ "				\"updatedBy\": \"rows[#2][13]\"," + "				\"project\": \"rows[#2][14]\","
					+ "				\"tags\": \"rows[#2][15]\"," + "				\"knimeVersion\": \"rows[#2][16]\","
					+ "				\"repositories\": \"rows[#2][17]\"," + "				\"ius\": \"rows[#2][18]\","
					+ "				\"epfFile\": \"rows[#2][19]\"," + "				\"epfRows\": \"rows[#2][20]\","
					+ "				\"vmargs\": \"rows[#2][21]\"," + "				\"vmargsEnabled\": \"rows[#2][22]\"" + "			}"
					+ "		}" + "	}" + "}" + "]")
					.addBodyColumn(
							new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Cacheable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Latest Run", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Token", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Additional Docker Instructions", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Additional Files", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("KNIME Version", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Repositories", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("IUs", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("EPF File", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("EPF Rows", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("JVM Arguments", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Use JVM Arguments", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * When loaded settings hold no "resultFormat" string, the matcher fires and the value becomes
	 * "raw_response" instead of the field's initial default. Settings that do hold the key load
	 * unchanged.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(
					ConfigMigration.builder(settings -> "raw_response").withMatcher(t -> t.getString("resultFormat", null) == null)
							.build());
		}

	}

	/**
	 * The ValueReference makes this flag the predicate that shows or hides the type field. The
	 * node model checks the same flag to decide whether to send the "type" parameter.
	 */
	@Widget(title = "Set Type", description = "Enable to set the optional field <b>Type</b>")
	@ValueReference(TypeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean typeEnabled = false;

	private static final class TypeEnabledRef implements BooleanReference {
	}

	/**
	 * The initial value is the first entry of TYPE_VALUES, "shell". It is stored even while the
	 * flag is off but is not sent then.
	 */
	@Widget(title = "Type", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = TypeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(TypeChoicesProvider.class)
	String type = ListEnvironmentsNodeSettings.TYPE_VALUES[0];
	/**
	 * Also backs TypeChoicesProvider, so changing this array changes both the default and the
	 * offered choices.
	 */
	private static final String[] TYPE_VALUES = { "shell", "knime", "all" };

	/**
	 * Controls both the visibility of the Query field and whether a "q" parameter is sent.
	 */
	@Widget(title = "Set Query", description = "Enable to set the optional field <b>Query</b>")
	@ValueReference(QEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean qEnabled = false;

	private static final class QEnabledRef implements BooleanReference {
	}

	/**
	 * There is no choices provider, so any text can be entered; it is sent as the "q" parameter
	 * only when qEnabled is true.
	 */
	@Widget(title = "Query", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = QEnabledRef.class, type = Effect.EffectType.SHOW)
	String q = null;

	/**
	 * Controls both the visibility of the Project field and whether a "project" parameter is sent.
	 */
	@Widget(title = "Set Project", description = "Enable to set the optional field <b>Project</b>")
	@ValueReference(ProjectEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean projectEnabled = false;

	private static final class ProjectEnabledRef implements BooleanReference {
	}

	/**
	 * The value is sent as typed as the "project" query parameter when projectEnabled is true.
	 */
	@Widget(title = "Project", description = "" +
			"	Stringified ObjectId (hexadecimal string with 24 characters).\n" +
			"See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ProjectEnabledRef.class, type = Effect.EffectType.SHOW)
	String project = null;

	/**
	 * Controls both the visibility of the Sort field and whether a "sort" parameter is sent.
	 */
	@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	private static final class SortEnabledRef implements BooleanReference {
	}

	/**
	 * The initial value is the first entry of SORT_VALUES, "description".
	 */
	@Widget(title = "Sort", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = ListEnvironmentsNodeSettings.SORT_VALUES[0];
	/**
	 * Also backs SortChoicesProvider, so changes here alter both the default and the dialog
	 * choices.
	 */
	private static final String[] SORT_VALUES = { "description", "-description", "updatedAt", "-updatedAt" };

	/**
	 * The stored value is a mapper identifier, not a label. The default is the first mapper, and
	 * the migration reads this field's key, "resultFormat", to detect settings saved without it.
	 */
	@Widget(title = "Result Format", description = "" +
			"	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" +
			"	<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" +
			"	and columns.</p>\n" +
			"	<ul>\n" +
			"		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).\n" +
			"See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n" +
			"		<li><b>Kind:</b> </li>\n" +
			"		<li><b>Description:</b> </li>\n" +
			"		<li><b>Type:</b> </li>\n" +
			"		<li><b>Deletable:</b> </li>\n" +
			"		<li><b>Cacheable:</b> </li>\n" +
			"		<li><b>Latest Run:</b> </li>\n" +
			"		<li><b>Token:</b> </li>\n" +
			"		<li><b>Additional Docker Instructions:</b> </li>\n" +
			"		<li><b>Additional Files:</b> </li>\n" +
			"		<li><b>Created At:</b> </li>\n" +
			"		<li><b>Updated At:</b> </li>\n" +
			"		<li><b>Created By:</b> </li>\n" +
			"		<li><b>Updated By:</b> </li>\n" +
			"		<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).\n" +
			"See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n" +
			"		<li><b>Tags:</b> </li>\n" +
			"		<li><b>KNIME Version:</b> </li>\n" +
			"		<li><b>Repositories:</b> </li>\n" +
			"		<li><b>IUs:</b> </li>\n" +
			"		<li><b>EPF File:</b> </li>\n" +
			"		<li><b>EPF Rows:</b> </li>\n" +
			"		<li><b>JVM Arguments:</b> </li>\n" +
			"		<li><b>Use JVM Arguments:</b> </li>\n" +
			"	</ul>\n" +
			"	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" +
			"	<ul>\n" +
			"		<li><b>body:</b> Response body</li>\n" +
			"		<li><b>status:</b> HTTP status code</li>\n" +
			"	</ul>\n")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = ListEnvironmentsNodeSettings.MAPPERS[0].identifier();

	/**
	 * Scans MAPPERS in order and returns the first one whose identifier equals resultFormat. A
	 * value that matches none makes orElseThrow raise NoSuchElementException, which surfaces from
	 * both configure and execute.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(ListEnvironmentsNodeSettings.MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	/**
	 * Checks only for null or empty; a non-empty value that names no mapper passes here and fails
	 * later in getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * A fixed media type is used both for the accept header and as the format argument given to
	 * the mapper in configure and execute.
	 */
	String getResponseType() {
		return "application/json";
	}

}
