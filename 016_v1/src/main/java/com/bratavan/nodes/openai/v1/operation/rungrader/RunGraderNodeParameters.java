/*
 * Holds the settings of the grader-run node: a JSON request body and a result format that picks
 * one of two response mappers. The HttpRequestNodeParameters methods report a JSON body type, an
 * application/json response type and the body text itself. validate rejects an empty body, a body
 * that fails the bundled schema check, and an empty format. The format string is looked up by
 * identifier in the static MAPPERS array. The same array feeds the dropdown choices, so the
 * offered choices and the lookup always see the same mappers.
 */
package com.bratavan.nodes.openai.v1.operation.rungrader;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * Package-private and reached only through the factory's parametersClass. Default construction
 * selects the structured table format.
 */
class RunGraderNodeParameters implements HttpRequestNodeParameters {

    // The name of the JSON schema file used for validation
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    // Initialization of JSON body parameter with default value read from a file
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Static, so it is set when the class is initialized, before any instance exists. That is why
     * the body field above can use it as its initial value even though it is declared later. The
     * example file is read once and shared by all instances.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
        RunGraderNodeParameters.class);

    // Various response mappers for transforming and displaying API responses
    private static final ResponseMapper[] MAPPERS = { //
                                                    new TransformToTableMapper.Builder() //
                                                                            .useJoltMapping("""
                                                        [{"operation":"shift","spec":{"reward":"rows[0][0]","metadata":"rows[0][1]","sub_rewards":"rows[0][2]","model_grader_token_usage_per_model":"rows[0][3]"}}]""")
                                                                            .addBodyColumn(
                                                                                new DataColumnSpecCreator("Reward",
                                                                                        DoubleCell.DoubleCellFactory.TYPE)
                                                                                    .createSpec())
                                                                            .addBodyColumn(new DataColumnSpecCreator(
                                                                                "Metadata", JSONCellFactory.TYPE).createSpec())
                                                                            .addBodyColumn(new DataColumnSpecCreator(
                                                                                "Sub Rewards", JSONCellFactory.TYPE)
                                                                                .createSpec())
                                                                            .addBodyColumn(new DataColumnSpecCreator(
                                                                                "Model Grader Token Usage Per Model",
                                                                                JSONCellFactory.TYPE).createSpec())
                                                                            .build(), //
                                                    new SimpleResponseMapper.Builder() //
                                                                            .withBody() //
                                                                            .build() //
    };

    // Control widget for selecting result format
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Reward:</b> </li>
        	<li><b>Metadata:</b> </li>
        	<li><b>Sub Rewards:</b> </li>
        	<li><b>Model Grader Token Usage Per Model:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RunGraderNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat; // Selected format for response mapping

    // ChoicesProvider implementation for providing response mapper options
    private static final class RunGraderNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            // Returns the shared array itself, so the choices shown in the dialog are the very
            // mapper objects that getResponseMapper searches.
            return MAPPERS;
        }
    }

    // Default constructor initializing with the first mapper as default
    RunGraderNodeParameters() {
        // MAPPERS[0] is the structured table mapper. Its Jolt shift moves reward, metadata,
        // sub_rewards and model_grader_token_usage_per_model into cells 0 to 3 of row 0, in the
        // order the four columns are added. For example, a response with reward 0.75 yields one
        // row whose Reward cell holds 0.75.
        this.resultFormat = MAPPERS[0].identifier();
    }

    // Method to get the selected response mapper based on user choice
    @Override
    public ResponseMapper getResponseMapper() {
        // Linear search by identifier; if two mappers shared an identifier, the first would win. A
        // null or unknown resultFormat matches nothing, and orElseThrow then raises
        // NoSuchElementException rather than falling back to a default.
        return Arrays.stream(MAPPERS) //
                     .filter(m -> m.identifier().equals(resultFormat)) //
                     .findFirst() //
                     .orElseThrow();
    }

    // Validate required fields and JSON against the schema before request generation
    public void validate() throws InvalidSettingsException {
        // Runs before the schema check, so that check only ever sees a non-empty body and a
        // missing body gets its own message.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
        }
        // Only a true or false result comes back, so the message cannot say which part of the body
        // broke the schema.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("\u201cBody\u201d does not conform to the JSON schema.");
        }
        // Checked last, so when the body and the format are both wrong, the body error is the one
        // reported; only the first failure is thrown.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    // Implementation of methods from HttpRequestNodeParameters to define request specifics
    @Override
    public String getResponseType() {
        // Constant, and the same whichever result format is selected.
        return "application/json";
    }

    @Override
    public BodyType getBodyType() {
        // Goes with getJsonBody below, which supplies the text for this body type.
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        // Returns the stored text unchanged, with no parsing or reformatting, so it is exactly the
        // text that validate checked.
        return body;
    }

}
