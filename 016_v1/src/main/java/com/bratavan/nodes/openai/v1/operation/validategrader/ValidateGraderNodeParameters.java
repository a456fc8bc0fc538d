/*
 * Holds the dialog settings for grader validation: a JSON request body and the name of the result
 * format. validate() requires a non-empty body that conforms to body_schema.json, and it requires
 * a result format. The request side reads the content type, body type and body through the
 * HttpRequestNodeParameters getters. getResponseMapper() turns the chosen format name into one of
 * the two mappers in MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.validategrader;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * Here you can find all settings exposed in the dialog.
 */
@SuppressWarnings("unused")
class ValidateGraderNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to the text of body_example.json, read relative to this class. If a saved setting
     * has no body, the default is loaded.
     */
    @Widget(title = "Body", description = """

        """)
    @TextAreaWidget(rows = 15)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Static fields are set before any instance exists, so the instance initializer of body can
     * use this constant even though it is declared lower down.
     */
    private static final String BODY_DEFAULT_VALUE =
        Utils.readToString("body_example.json", ValidateGraderNodeParameters.class);

    /**
     * Passed with getClass() to Utils.validateJsonBySchema in validate().
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * The default is the identifier of MAPPERS[0], the structured table. This works for the same
     * reason as body: static fields are set before instance fields.
     */
    @Widget(title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Grader:</b> The grader used for the fine-tuning job.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ValidateGraderNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Both the dialog choices and getResponseMapper read this one array, so they always offer and
     * resolve the same options. Its order sets the default. The Jolt shift moves the top-level
     * "grader" value of the response into row 0, column 0, which is the JSON column "Grader". For
     * example, {"grader":{...}} becomes one row whose single cell holds that object.
     */
    private static final ResponseMapper[] MAPPERS = //
        new ResponseMapper[] { //
            new TransformToTableMapper.Builder() //
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"grader\":\"rows[0][0]\"}}]") //
                    .addBodyColumn(new DataColumnSpecCreator("Grader", JSONCellFactory.TYPE)
                            .createSpec()) //
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build() //
        };

    private static final class ValidateGraderNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Compares the stored identifier with each mapper's identifier. If no mapper matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst().orElseThrow();
    }

    /**
     * The body checks run in order, so schema validation only ever sees a non-null, non-empty
     * string. The result format is only checked for being present; whether it matches a mapper is
     * settled in getResponseMapper.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // body
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        } else if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        // result format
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

    @Override
    public String getJsonBody() {
        return body;
    }

}
