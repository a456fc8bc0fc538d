/*
 * Holds the settings of the Create Eval Run node: the evaluation ID that goes into the request
 * path, a JSON body, and the result format. The shared HTTP request model reads these through the
 * interface overrides. getPathParams supplies the path value, getJsonBody and getBodyType supply
 * the payload, and getResponseMapper picks how the reply becomes a table. validate checks the ID,
 * the body presence, the body schema and the result format, in that order. Both the default body
 * and the list of result formats are static, so they are fixed when the class loads and shared by
 * all instances.
 */
package com.bratavan.nodes.openai.v1.operation.createevalrun;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Parameter class for the "Create Eval Run" node.
 */
class CreateEvalRunNodeParameters implements HttpRequestNodeParameters {

    /**
     * The dialog widget rejects an empty entry. validate repeats the check, because the field
     * starts as null and stays null when saved settings lack it.
     */
    @Widget(title = "Eval Id", description = """
        The ID of the evaluation to create a run for.
        """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String evalId = null;

    /**
     * Request body as JSON text. If saved settings have no body, the bundled example is loaded
     * instead.
     */
    @Widget(title = "Body", description = """
        
        """)
    @TextAreaWidget(rows = 15)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Read once when the class loads, so it is ready before any instance uses it as the body
     * default.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateEvalRunNodeParameters.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Stores the identifier of one MAPPERS entry; the default is the first, the structured table.
     */
    @Widget(title = "Result Format", description = """
        	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
        	and columns.</p>
        	<ul>
        		<li><b>Object:</b> The type of the object. Always &quot;eval.run&quot;.</li>
        		<li><b>Id:</b> Unique identifier for the evaluation run.</li>
        		<li><b>Eval Id:</b> The identifier of the associated evaluation.</li>
        		<li><b>Status:</b> The status of the evaluation run.</li>
        		<li><b>Model:</b> The model that is evaluated, if applicable.</li>
        		<li><b>Name:</b> The name of the evaluation run.</li>
        		<li><b>Created At:</b> Unix timestamp (in seconds) when the evaluation run was created.</li>
        		<li><b>Report Url:</b> The URL to the rendered evaluation run report on the UI dashboard.</li>
        		<li><b>Result Counts:</b> Counters summarizing the outcomes of the evaluation run.</li>
        		<li><b>Per Model Usage:</b> Usage statistics for each model during the evaluation run.</li>
        		<li><b>Per Testing Criteria Results:</b> Results per testing criteria applied during the evaluation run.</li>
        		<li><b>Data Source:</b> Information about the run's data source.</li>
        		<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be
        useful for storing additional information about the object in a structured
        format, and querying for objects via API or the dashboard.</p>
        <p>Keys are strings with a maximum length of 64 characters. Values are strings
        with a maximum length of 512 characters.</p></li>
        		<li><b>Error:</b> An object representing an error response from the Eval API.</li>
        	</ul>
        	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        	<ul>
        		<li><b>body:</b> Response body</li>
        		<li><b>status:</b> HTTP status code</li>
        	</ul>
        """)
    @ChoicesProvider(CreateEvalRunNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Gives the shared provider base this node's MAPPERS, so the dialog choices and the
     * getResponseMapper lookup use the same array.
     */
    private final static class CreateEvalRunNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Each reply field is shifted to rows[0][i], and i must match the position of the matching
     * addBodyColumn call. For example, report_url goes to rows[0][7], the eighth column, Report
     * Url, a string; error goes to rows[0][13], the fourteenth and last column, which is JSON.
     * Adding a field means adding both a shift entry and a column at the same index.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"eval_id\":\"rows[0][2]\",\"status\":\"rows[0][3]\",\"model\":\"rows[0][4]\",\"name\":\"rows[0][5]\",\"created_at\":\"rows[0][6]\",\"report_url\":\"rows[0][7]\",\"result_counts\":\"rows[0][8]\",\"per_model_usage\":\"rows[0][9]\",\"per_testing_criteria_results\":\"rows[0][10]\",\"data_source\":\"rows[0][11]\",\"metadata\":\"rows[0][12]\",\"error\":\"rows[0][13]\"}}]")
        .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Eval Id", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Model", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Report Url", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Result Counts", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Per Model Usage", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Per Testing Criteria Results", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Data Source", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Error", JSONCellFactory.TYPE).createSpec())
        .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Search by identifier. An unknown stored value throws NoSuchElementException instead of
     * picking a default.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Validation logic.
     */
    public void validate() throws InvalidSettingsException {
        // The evaluation ID is checked first, so a missing ID is reported even when the body is
        // also missing or invalid.
        if(evalId == null || evalId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Eval Id” is required.");
        }
        if(body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Reached only with a non-empty body, so the schema check never sees null or an empty
        // string.
        if(!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())){
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("eval_id", evalId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
    	return body;
    }

}
