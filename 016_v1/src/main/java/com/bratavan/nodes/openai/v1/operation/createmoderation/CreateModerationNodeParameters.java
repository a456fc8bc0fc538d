/*
 * Holds the Create Moderation settings and turns them into what the shared HTTP request code asks
 * for: a JSON body, the content types, and a mapper that shapes the response. The body starts from
 * a bundled example and is checked against a bundled schema in validate. The result format is an
 * identifier from MAPPERS. The choices provider offers that same array and getResponseMapper
 * searches it, so the two stay in step.
 */
package com.bratavan.nodes.openai.v1.operation.createmoderation;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * {@link NodeParameters} for the "CreateModeration" Node.
 * Create moderation
 *
 *
 */
class CreateModerationNodeParameters implements HttpRequestNodeParameters {

    /**
     * getJsonBody sends this text unchanged. Settings saved without this key load the default.
     */
    @Widget(title = "Body", description = """
    		
    		""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Static fields are set when the class loads, before any instance initializer runs, so body
     * and resultFormat can use constants declared below them.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            CreateModerationNodeParameters.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    @Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Id:</b> The unique identifier for the moderation request.</li>
				<li><b>Model:</b> The model used to generate the moderation results.</li>
				<li><b>Results:</b> A list of moderation objects.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateModerationNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final class CreateModerationNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The Jolt shift puts id, model and results at row 0, columns 0, 1 and 2, which is the order
     * of the addBodyColumn calls. For example, {"id":"a","model":"b","results":[…]} gives one row
     * with Id=a, Model=b and Results as JSON. To add a field, extend the spec and the columns
     * together.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"model\":\"rows[0][1]\",\"results\":\"rows[0][2]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Model", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Results", JSONCellFactory.TYPE).createSpec())
                    .build()
            , new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // A null or unknown resultFormat matches nothing, and orElseThrow then throws
        // NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks stop at the first failure, so schema validation never sees an empty body.
     */
    public void validate() throws InvalidSettingsException {
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
        }
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("\u201cBody\u201d does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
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
