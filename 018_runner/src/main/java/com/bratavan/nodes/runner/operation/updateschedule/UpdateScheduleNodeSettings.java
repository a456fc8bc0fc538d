/*
 * Holds the dialog settings for the schedule update node: the schedule id, the JSON body and the
 * result format. It also defines the two ways a response can become a table. The node model calls
 * validateSettings during configure, then uses getResponseMapper and getResponseType in both
 * configure and execute. A migration fills in the result format for stored settings that lack it,
 * and a choices provider builds the dialog's format list from the same MAPPERS array that
 * getResponseMapper searches.
 */
package com.bratavan.nodes.runner.operation.updateschedule;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

/**
 * Static fields are initialized when the class loads, before any instance field initializer runs.
 * So body and resultFormat can refer to BODY_DEFAULT_VALUE and MAPPERS even though those are
 * declared further down.
 */
@SuppressWarnings({ "restriction", "unused" })
class UpdateScheduleNodeSettings implements DefaultNodeSettings {

    // Starts as null, so validateSettings rejects the node until an id is entered. The dialog's
    // validation also flags an empty entry.
    @Widget(title = "ID", description = """
            	Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;
    
    // Defaults to the example JSON loaded in BODY_DEFAULT_VALUE, which gives the user a template
    // to edit.
    @Widget(title = "Body", description = """
            
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    
    // Read once, when the class loads, from the resource file named here, located through this
    // class.
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateScheduleNodeSettings.class);
    
    // Only the file name is stored; validateSettings passes it together with this class to
    // Utils.validateJsonBySchema.
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	// Stores a mapper identifier rather than the mapper itself. It defaults to the first entry of
	// MAPPERS, the structured table, and getResponseMapper resolves it back to a mapper.
	@Widget(title = "Result Format", description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
					<li><b>Kind:</b> </li>
					<li><b>Environment:</b> Stringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
					<li><b>Type:</b> </li>
					<li><b>Description:</b> </li>
					<li><b>Cron:</b> </li>
					<li><b>Active:</b> </li>
					<li><b>Cleanup Run After Minutes:</b> The time in minutes since execution, when the run data will be removed.</li>
					<li><b>Notify on Run Canceled:</b> </li>
					<li><b>Notify on Run Failed:</b> </li>
					<li><b>Notify on Run Passed:</b> </li>
					<li><b>Deletable:</b> </li>
					<li><b>Runnable:</b> </li>
					<li><b>Latest Run:</b> </li>
					<li><b>Next Run:</b> </li>
					<li><b>Additional Files:</b> </li>
					<li><b>Created At:</b> </li>
					<li><b>Updated At:</b> </li>
					<li><b>Created By:</b> </li>
					<li><b>Updated By:</b> </li>
					<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
			See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
					<li><b>Tags:</b> </li>
					<li><b>Cancel Running Run After Minutes:</b> The time in minutes after which a running run will be canceled.</li>
					<li><b>Cancel Running Run After Minutes Enabled:</b> </li>
					<li><b>Workflow:</b> </li>
					<li><b>Flow Variables:</b> </li>
					<li><b>Credentials:</b> </li>
					<li><b>Xvfb:</b> experimental functionality</li>
					<li><b>Script:</b> </li>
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

	// Offers one choice per entry in MAPPERS, in array order, using each mapper's identifier as
	// the stored value and its label as the display text. Adding a mapper to the array therefore
	// adds it to the dialog.
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {

			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}
	}

	// When stored settings have no resultFormat key, getString returns the given default of null,
	// the matcher fires, and the setting is loaded as the identifier "raw_response". Settings that
	// already hold a value are loaded unchanged.
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(settings -> settings.getString("resultFormat", null) == null).build());
		}
	}

	// The first mapper's Jolt shift copies each top-level field of the response object into row 0
	// at a fixed column index. The addBodyColumn calls must keep the same order, since index n
	// names the n-th column. For example, "_id" goes to rows[0][0], the String column "ID", and
	// "script" goes to rows[0][28], the JSON column "Script", giving 29 columns in one row. The
	// second mapper returns the raw response body instead.
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"environment\":\"rows[0][2]\",\"type\":\"rows[0][3]\",\"description\":\"rows[0][4]\",\"cron\":\"rows[0][5]\",\"active\":\"rows[0][6]\",\"cleanupRunAfterMinutes\":\"rows[0][7]\",\"notifyOnRunCanceled\":\"rows[0][8]\",\"notifyOnRunFailed\":\"rows[0][9]\",\"notifyOnRunPassed\":\"rows[0][10]\",\"deletable\":\"rows[0][11]\",\"runnable\":\"rows[0][12]\",\"latestRun\":\"rows[0][13]\",\"nextRun\":\"rows[0][14]\",\"additionalFiles\":\"rows[0][15]\",\"createdAt\":\"rows[0][16]\",\"updatedAt\":\"rows[0][17]\",\"createdBy\":\"rows[0][18]\",\"updatedBy\":\"rows[0][19]\",\"project\":\"rows[0][20]\",\"tags\":\"rows[0][21]\",\"cancelRunningRunAfterMinutes\":\"rows[0][22]\",\"cancelRunningRunAfterMinutesEnabled\":\"rows[0][23]\",\"workflow\":\"rows[0][24]\",\"flowVariables\":\"rows[0][25]\",\"credentials\":\"rows[0][26]\",\"xvfb\":\"rows[0][27]\",\"script\":\"rows[0][28]\"}}]") 
                .addBodyColumn(new DataColumnSpecCreator("ID", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Kind", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Environment", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Description", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Cron", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Active", BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Cleanup Run After Minutes", IntCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Notify on Run Canceled", BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Notify on Run Failed", BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Notify on Run Passed", BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Runnable", BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Latest Run", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Next Run", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Additional Files", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Project", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Cancel Running Run After Minutes", IntCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Cancel Running Run After Minutes Enabled", BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Workflow", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Flow Variables", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Credentials", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Xvfb", BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Script", JSONCellFactory.TYPE).createSpec())
                .build(),
			new SimpleResponseMapper.Builder().withBody().build()
	};

	// Scans MAPPERS for the first identifier equal to resultFormat. If none matches, for example a
	// value that no mapper defines, orElseThrow throws NoSuchElementException.
	ResponseMapper getResponseMapper() {

		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst()
				.orElseThrow();
	}
	
	// The checks run in order, id, then body, then body schema, then result format, and the first
	// failure is thrown. Null and empty strings are rejected alike.
	void validateSettings() throws InvalidSettingsException {

        if ((this.id == null) || this.id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        if ((this.body == null) || this.body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        } else {
            // The schema check runs only once the body is known to be non-empty, so a missing body
            // reports "required" rather than a schema mismatch.
            if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, getClass())) {
                throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
            }
        }
		// Only presence is checked here; a value that matches no mapper passes this check and
		// fails later in getResponseMapper.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	// Always JSON. The node model uses it both as the accept header and as the type handed to the
	// response mapper.
	String getResponseType() {
		return "application/json";
	}
}
