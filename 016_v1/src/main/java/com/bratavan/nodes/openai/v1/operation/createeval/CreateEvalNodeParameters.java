/*
 * Holds the settings of the Create Eval node and turns them into what the shared HTTP request
 * model asks for: a JSON body, its body and response types, and a mapper from the reply to a
 * table. The body starts as an example read from a resource. validate checks the body against a
 * schema resource. The result format is stored as a mapper identifier string and looked up in the
 * fixed MAPPERS array. The first entry of that array, a structured table, is the default; the
 * second returns the raw body.
 */
package com.bratavan.nodes.openai.v1.operation.createeval;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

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

/**
 * Parameter class for the "Create Eval" node.
 */
class CreateEvalNodeParameters implements HttpRequestNodeParameters {

    /**
     * Free JSON text sent as the request body. If saved settings lack this key, the example
     * default is loaded instead.
     */
    @Widget(title = "Body", description = """
        
        """)
    @TextAreaWidget(rows = 15)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Static, so it is already read when the instance field above uses it, even though it is
     * declared later.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateEvalNodeParameters.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Stores only an identifier from MAPPERS. The dialog takes its choices from the provider
     * below, so the options match what getResponseMapper searches.
     */
    @Widget(title = "Result Format", description = """
        	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
        	and columns.</p>
        	<ul>
        		<li><b>Object:</b> The object type.</li>
        		<li><b>Id:</b> Unique identifier for the evaluation.</li>
        		<li><b>Name:</b> The name of the evaluation.</li>
        		<li><b>Data Source Config:</b> Configuration of data sources used in runs of the evaluation.</li>
        		<li><b>Testing Criteria:</b> A list of testing criteria.</li>
        		<li><b>Created At:</b> The Unix timestamp (in seconds) for when the eval was created.</li>
        		<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be
        useful for storing additional information about the object in a structured
        format, and querying for objects via API or the dashboard.</p>
        <p>Keys are strings with a maximum length of 64 characters. Values are strings
        with a maximum length of 512 characters.</p></li>
        	</ul>
        	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        	<ul>
        		<li><b>body:</b> Response body</li>
        		<li><b>status:</b> HTTP status code</li>
        	</ul>
        """)
    @ChoicesProvider(CreateEvalNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Gives the shared provider base this node's own MAPPERS array.
     */
    private final static class CreateEvalNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * The Jolt shift puts each top-level reply field into a fixed cell of row 0, and index i pairs
     * with the i-th addBodyColumn call. For example, created_at goes to rows[0][5], the sixth
     * column, Created At, which holds a long; nested objects go to the JSON-typed columns.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"data_source_config\":\"rows[0][3]\",\"testing_criteria\":\"rows[0][4]\",\"created_at\":\"rows[0][5]\",\"metadata\":\"rows[0][6]\"}}]")
        .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Data Source Config", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Testing Criteria", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
        .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // Searches MAPPERS by identifier. If the stored string matches none, orElseThrow raises
        // NoSuchElementException rather than falling back to the default.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Validation logic.
     */
    public void validate() throws InvalidSettingsException {
        // The checks stop at the first failure, so an empty body is reported before any schema
        // check is run.
        if(body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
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
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    /**
     * The text is returned exactly as typed; it is only known to fit the schema once validate has
     * passed.
     */
    @Override
    public String getJsonBody() {
    	return body;
    }

}
