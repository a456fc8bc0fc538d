/*
 * Holds the settings for a GET request to /schedule/{id} and turns them into request parameters.
 * The id field fills the path placeholder. The resultFormat field picks one entry from a static
 * list of response mappers, which is built once when the class loads: a Jolt-based table mapper
 * giving one row of 31 typed columns, a raw-response mapper, and any extension mappers found for
 * the operation id "GetSchedule". The list is then sorted by priority. The dialog's choices
 * provider and getRequestParams read that same list, so a stored format identifier resolves
 * against the same entries in both. getRequestParams does not check its inputs itself; empty or
 * null values are rejected only by validate.
 */
package com.bratavan.nodes.runner.operation.getschedule;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for GetSchedule.
 */
@SuppressWarnings({ "restriction", "unused" })
final class GetScheduleNodeParameters implements HttpRequestNodeParameters {

    // The default is null. If saved settings lack this key, @Migrate loads that null default. Both
    // the dialog's minimum-length check and validate() reject an empty value. Nothing here checks
    // the 24-character hexadecimal form the description mentions.
    @Widget(title = "ID", description = """
            	Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    // This is an instance field that reads the static MAPPERS declared below it. That works
    // because the class's static initializer has filled and sorted the list before any instance
    // exists. The default is therefore the identifier of the mapper with the smallest priority()
    // value.
    @Widget(title = "Result Format", description = """
    	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
    	and columns.</p>
    	<ul>
    		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
    		<li><b>Kind:</b> </li>
    		<li><b>Environment:</b> </li>
    		<li><b>Type:</b> </li>
    		<li><b>Description:</b> </li>
    		<li><b>Cron:</b> </li>
    		<li><b>Active:</b> </li>
    		<li><b>Notes:</b> Markdown-formatted notes about the schedule.</li>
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
    		<li><b>Reset Workflow:</b> </li>
    		<li><b>Xvfb:</b> experimental functionality</li>
    		<li><b>Script:</b> </li>
    	</ul>
    	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    	<ul>
    		<li><b>body:</b> Response body</li>
    		<li><b>status:</b> HTTP status code</li>
    	</ul>
    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetScheduleNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
    * Response Mappers for GetSchedule.
    */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves each top-level response field to a fixed cell of row 0. The column
        // index in each target must match the position of the matching addBodyColumn call. For
        // example, "cron" goes to rows[0][5], the sixth column "Cron" (string), and "nextRun" goes
        // to rows[0][15], the sixteenth column "Next Run" (zoned date-time). Indices 0 to 30 give
        // the 31 columns. If you insert, remove or reorder a field, shift both the spec and the
        // column list together.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("""
               [{"operation":"shift","spec":{"_id":"rows[0][0]","kind":"rows[0][1]","environment":"rows[0][2]","type":"rows[0][3]","description":"rows[0][4]","cron":"rows[0][5]","active":"rows[0][6]","notes":"rows[0][7]","cleanupRunAfterMinutes":"rows[0][8]","notifyOnRunCanceled":"rows[0][9]","notifyOnRunFailed":"rows[0][10]","notifyOnRunPassed":"rows[0][11]","deletable":"rows[0][12]","runnable":"rows[0][13]","latestRun":"rows[0][14]","nextRun":"rows[0][15]","additionalFiles":"rows[0][16]","createdAt":"rows[0][17]","updatedAt":"rows[0][18]","createdBy":"rows[0][19]","updatedBy":"rows[0][20]","project":"rows[0][21]","tags":"rows[0][22]","cancelRunningRunAfterMinutes":"rows[0][23]","cancelRunningRunAfterMinutesEnabled":"rows[0][24]","workflow":"rows[0][25]","flowVariables":"rows[0][26]","credentials":"rows[0][27]","resetWorkflow":"rows[0][28]","xvfb":"rows[0][29]","script":"rows[0][30]"}}]""")
            .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Environment", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cron", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Active", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Notes", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cleanup Run After Minutes", IntCell.IntCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Notify on Run Canceled", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Notify on Run Failed", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Notify on Run Passed", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Runnable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Latest Run", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Next Run", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Additional Files", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cancel Running Run After Minutes", IntCell.IntCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cancel Running Run After Minutes Enabled", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Workflow", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Flow Variables", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Credentials", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Reset Workflow", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Xvfb", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Script", JSONCellFactory.TYPE).createSpec())
            .build());
        // This is the "Raw Response" choice from the description. Its output columns are defined
        // by SimpleResponseMapper, not here.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds whatever mappers the extension lookup returns for this exact operation id string.
        // The number added depends on that lookup.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("GetSchedule"));
        // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
        // the order they were added in: table, raw, then extensions. Changing any priority can
        // change which mapper is first, and so the default resultFormat for new nodes.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    // The @ChoicesProvider annotation needs a class. This subclass exists only to hand the shared
    // MAPPERS list to the generic provider logic in NodeParametersUtils.
    private static final class GetScheduleNodeParametersResponseMapperChoicesProvider extends
        NodeParametersUtils.ResponseMapperChoicesProvider {

      @Override
      public List<ResponseMapper> getResponseMappers() {
        // Returns the static list itself, so the dialog offers the same entries in the same sorted
        // order that getRequestParams selects from.
        return MAPPERS;
      }
    }

    // Checks the two required settings in order and throws on the first one that is missing, so an
    // empty ID is reported even when the format is also empty.
    @Override
    public void validate() throws InvalidSettingsException {
        // Null and the empty string both count as missing. A value of only whitespace, such as "
        // ", passes this check.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        // Only checks that the field is present. Which mapper the identifier names is settled
        // later by pickResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // The builder collects the method, path, parameters, body type, response type and chosen
        // mapper. build() then produces the params object the shared request model uses.
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder is filled by the PATH parameter named "id" added next. That name
        // must stay identical to the placeholder text.
        builder.setPath("/schedule/{id}");
        // Passes the id exactly as entered. For example, an id of "abc" is registered as the path
        // parameter id = "abc".
        builder.addParam(new Param(ParamType.PATH, "id", id));

        // A GET to this route sends no request body.
        builder.setBodyType(BodyType.NONE);

        // Declares JSON as the expected response type, which is the form the Jolt table mapper
        // transforms.
        builder.setResponseType("application/json");

        // Selects the mapper whose identifier matches resultFormat from the same list the dialog
        // showed, so the table layout follows the user's Result Format choice.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
