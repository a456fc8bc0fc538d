/*
 * Holds the dialog settings for listing runs and turns the chosen result format into a response
 * mapper. Each optional query field pairs with a boolean flag whose BooleanReference drives an
 * Effect that shows the field only while the flag is set. The node model reads the same flag to
 * decide whether the parameter is sent. Choice lists come from static arrays, and the result
 * format string is matched against the identifiers of the two mappers in MAPPERS. Missing keys in
 * earlier saved settings load the field defaults.
 */
package com.bratavan.nodes.runner.operation.listruns;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.DoubleCell;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.NumberInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation;

/**
 * Settings for the "ListRuns" operation of the runner API.
 *
 */
@SuppressWarnings("restriction")
class ListRunsNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers the status values as dialog choices, as a fixed-size list view over STATUS_VALUES.
	 */
	private static final class StatusChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(DefaultNodeSettingsContext context) {
			return Arrays.asList(STATUS_VALUES);
		}
	}

	/**
	 * Offers the six entries of SORT_VALUES, each key paired with a minus-prefixed form.
	 */
	private static final class SortChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(DefaultNodeSettingsContext context) {
			return Arrays.asList(SORT_VALUES);
		}
	}

	/**
	 * Flag for the optional before parameter; its reference lets the Before field be shown or
	 * hidden, and loadDefaultIfAbsent loads false when saved settings lack the key.
	 */
	@Widget(title = "Set Before", description = "Enable to set the optional field <b>Before</b>")
	@ValueReference(BeforeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean beforeEnabled = false;

	/**
	 * Marker type naming the before flag; the Effect on the Before field refers to it to toggle
	 * visibility.
	 */
	private static final class BeforeEnabledRef implements BooleanReference {
	}

	/**
	 * Sent as text when enabled; with the flag off the value stays in the settings but is left out
	 * of the request.
	 */
	@Widget(title = "Before", description = "\n")
	@Effect(predicate = BeforeEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String before = null;

	@Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
	@ValueReference(AfterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean afterEnabled = false;

	private static final class AfterEnabledRef implements BooleanReference {
	}

	@Widget(title = "After", description = "\n")
	@Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String after = null;

	/**
	 * When off, the limit parameter is left out of the request entirely.
	 */
	@Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	private static final class LimitEnabledRef implements BooleanReference {
	}

	/**
	 * Dialog input for the page size, checked against LimitMinValidation so values below 1 are
	 * rejected in the dialog; the default of 1 already meets that bound.
	 */
	@Widget(title = "Limit", description = "\n")
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget(minValidation = LimitMinValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	int limit = 1;

	/**
	 * Supplies the lower bound that NumberInputWidget reads for the limit field.
	 */
	private static final class LimitMinValidation extends NumberInputWidgetValidation.MinValidation {
		// Specify a min double value
		@Override
		public double getMin() {
			// Minimum value is 1.0
			return 1;
		}
	}

	/**
	 * Gates both the Status dropdown's visibility and whether status is sent.
	 */
	@Widget(title = "Set Status", description = "Enable to set the optional field <b>Status</b>")
	@ValueReference(StatusEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean statusEnabled = false;

	private static final class StatusEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to the first status value, pending. The static array is initialized when the class
	 * loads, before any instance field initializer runs, so reading it here works even though it
	 * is declared below.
	 */
	@Widget(title = "Status", description = "\n")
	@ChoicesProvider(StatusChoicesProvider.class)
	@Effect(predicate = StatusEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String status = STATUS_VALUES[0];

	/**
	 * Order matters: index 0 is the default status and the dialog lists the values in this order.
	 */
	private static final String[] STATUS_VALUES = new String[] { "pending", "running", "canceling", "passed", "canceled",
			"failed", "all" };

	@Widget(title = "Set Project", description = "Enable to set the optional field <b>Project</b>")
	@ValueReference(ProjectEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean projectEnabled = false;

	private static final class ProjectEnabledRef implements BooleanReference {
	}

	/**
	 * Sent unchanged as the project query parameter, with no local format check.
	 */
	@Widget(title = "Project", description = """
			\tStringified ObjectId (hexadecimal string with 24 characters).
			See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>
			""")
	@Effect(predicate = ProjectEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String project = null;

	@Widget(title = "Set Query", description = "Enable to set the optional field <b>Query</b>")
	@ValueReference(QEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean qEnabled = false;

	private static final class QEnabledRef implements BooleanReference {
	}

	/**
	 * Free-text query sent as the q parameter when enabled.
	 */
	@Widget(title = "Query", description = "\n")
	@Effect(predicate = QEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String q = null;

	@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	private static final class SortEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to status, the first sort key; like STATUS_VALUES, SORT_VALUES is a static array
	 * read by an instance initializer.
	 */
	@Widget(title = "Sort", description = "\n")
	@ChoicesProvider(SortChoicesProvider.class)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String sort = SORT_VALUES[0];

	private static final String[] SORT_VALUES = new String[] { "status", "-status", "description", "-description", "startedAt",
			"-startedAt" };

	@Widget(title = "Set Cursor", description = "Enable to set the optional field <b>Cursor</b>")
	@ValueReference(CursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean cursorEnabled = false;

	private static final class CursorEnabledRef implements BooleanReference {
	}

	/**
	 * Passed verbatim as the cursor parameter; the value comes from the dialog, not from any
	 * earlier response.
	 */
	@Widget(title = "Cursor", description = "\n")
	@Effect(predicate = CursorEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String cursor = null;

	@Widget(title = "Set Executor", description = "Enable to set the optional field <b>Executor</b>")
	@ValueReference(ExecutorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean executorEnabled = false;

	private static final class ExecutorEnabledRef implements BooleanReference {
	}

	/**
	 * Like project, free text sent unchanged as the executor parameter.
	 */
	@Widget(title = "Executor", description = """
			\tStringified ObjectId (hexadecimal string with 24 characters).
			See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>
			""")
	@Effect(predicate = ExecutorEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String executor = null;

	/**
	 * Stores the identifier of the chosen mapper, defaulting to the first entry of MAPPERS, the
	 * structured table; the string must equal some mapper identifier or getResponseMapper throws.
	 */
	@Widget(title = "Result Format", description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
					<li><b>Kind:</b> </li>
					<li><b>Environment:</b> </li>
					<li><b>Schedule:</b> </li>
					<li><b>Description:</b> </li>
					<li><b>Active:</b> </li>
					<li><b>Status:</b> </li>
					<li><b>Cancelable:</b> </li>
					<li><b>Deletable:</b> </li>
					<li><b>Retryable:</b> </li>
					<li><b>Artifact:</b> </li>
					<li><b>Created At:</b> </li>
					<li><b>Updated At:</b> </li>
					<li><b>Created By:</b> </li>
					<li><b>Updated By:</b> </li>
					<li><b>Started At:</b> </li>
					<li><b>Finished At:</b> </li>
					<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
					<li><b>Source:</b> </li>
					<li><b>Tags:</b> </li>
					<li><b>Executor:</b> </li>
					<li><b>Estimated Running Duration in Seconds:</b> </li>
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
	 * When saved settings have no resultFormat key, the matcher fires and the builder loads the
	 * fixed identifier raw_response, so such settings get that value rather than the first
	 * mapper's identifier.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Builds one choice per mapper, with the identifier as stored value and the label as displayed
	 * text, in MAPPERS order.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * Index 0, the structured table, is the default format. Its shift spec walks each element of
	 * the runs array; #2 stands for that element's array index, so field values land in
	 * rows[index][column]. For example, the status of the fourth run goes to rows[3][6], the
	 * Status column. The column numbers 0 to 21 must match the order of the 22 addBodyColumn
	 * calls. Nested objects such as environment or tags become JSON cells, timestamps zoned
	 * date-time cells, flags booleans and the duration a double.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

			/* Fully structured mapping of the responses as table */
			new TransformToTableMapper.Builder().useJoltMapping(
					"[{\"operation\":\"shift\",\"spec\":{\"runs\":{\"*\":{\"_id\":\"rows[#2][0]\",\"kind\":\"rows[#2][1]\",\"environment\":\"rows[#2][2]\",\"schedule\":\"rows[#2][3]\",\"description\":\"rows[#2][4]\",\"active\":\"rows[#2][5]\",\"status\":\"rows[#2][6]\",\"cancelable\":\"rows[#2][7]\",\"deletable\":\"rows[#2][8]\",\"retryable\":\"rows[#2][9]\",\"artifact\":\"rows[#2][10]\",\"createdAt\":\"rows[#2][11]\",\"updatedAt\":\"rows[#2][12]\",\"createdBy\":\"rows[#2][13]\",\"updatedBy\":\"rows[#2][14]\",\"startedAt\":\"rows[#2][15]\",\"finishedAt\":\"rows[#2][16]\",\"project\":\"rows[#2][17]\",\"source\":\"rows[#2][18]\",\"tags\":\"rows[#2][19]\",\"executor\":\"rows[#2][20]\",\"estimatedRunningDurationInSeconds\":\"rows[#2][21]\"}}}}]") //
					.addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Environment", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Schedule", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Active", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Cancelable", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Retryable", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Artifact", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Started At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
					.addBodyColumn(
							new DataColumnSpecCreator("Finished At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Source", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Executor", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Estimated Running Duration in Seconds",
							DoubleCell.DoubleCellFactory.TYPE).createSpec()) //
					.build(), //
			/* Raw response with the body */
			new SimpleResponseMapper.Builder().withBody().build() //
	};

	/**
	 * Returns the selected response mapper.
	 * 
	 * @return selected table mapper
	 */
	ResponseMapper getResponseMapper() {
		// Picks the first mapper whose identifier equals resultFormat; if none matches,
		// orElseThrow throws NoSuchElementException, so a stored format unknown to MAPPERS fails
		// at configure or execute.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Validates the current selection of options.
	 * 
	 * @throws InvalidSettingsException if the settings are invalid
	 */
	void validateSettings() throws InvalidSettingsException {
		// Null or empty formats are rejected with a readable message before getResponseMapper
		// would fail on them.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Return the response MIME type sent in the accept header.
	 * 
	 * @return The response MIME type.
	 */
	String getResponseType() {
		// Always the JSON MIME type, used both for the accept header and for the mapper's spec and
		// table.
		return "application/json";
	}
}
