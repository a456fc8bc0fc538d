/*
 * Holds the dialog settings for the Update Eval request and turns them into request parts. The
 * eval id fills the path, the body is sent as JSON, and the chosen result format picks one of two
 * response mappers. validate checks the settings in a fixed order and stops at the first failure.
 * The path, body, response type and mapper are then exposed through the HttpRequestNodeParameters
 * getters.
 */
package com.bratavan.nodes.openai.v1.operation.updateeval;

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

class UpdateEvalNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so validate rejects the node until an id is entered. When saved settings
     * lack this key, loadDefaultIfAbsent falls back to that null default.
     */
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Widget(title = "Eval Id", description = "The ID of the evaluation to update.\n")
    @Migrate(loadDefaultIfAbsent = true)
    String evalId = null;

    /**
     * Instance initializers run after static initialization, so BODY_DEFAULT_VALUE is already set
     * here even though it is declared further down.
     */
    @TextAreaWidget(rows = 15)
    @Widget(title = "Body", description = "Request to update an evaluation\n")
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;

    /**
     * The example body is read once per class load from the resource body_example.json, which is
     * resolved relative to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString(
        "body_example.json", UpdateEvalNodeParameters.class
    );

    /**
     * validate checks the body against this schema resource only after it has confirmed the body
     * is non-empty.
     */
    private static final String BODY_JSON_SCHEMA_FILE =  "body_schema.json";

    @Widget(
        title = "Result Format",
        description = """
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
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateEvalNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Order matters: index 0 is the default format, and the choices provider lists the mappers in
     * this order. The Jolt shift moves each top-level response field to a fixed cell of a single
     * row, whose index must match the position of the addBodyColumn call. For example, "id" goes
     * to rows[0][1] and so lands in the second column, "Id". "created_at" goes to rows[0][5] and
     * is typed as a long.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"data_source_config\":\"rows[0][3]\",\"testing_criteria\":\"rows[0][4]\",\"created_at\":\"rows[0][5]\",\"metadata\":\"rows[0][6]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Data Source Config", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Testing Criteria", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };

    /**
     * Feeds the Result Format dropdown from the same MAPPERS array, so the choices offered and the
     * identifiers resolved by getResponseMapper always agree.
     */
    private static final class UpdateEvalNodeParametersResponseMapperChoicesProvider // NOSONAR
     extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Returns the first mapper whose identifier equals resultFormat. If none matches, including
     * when resultFormat is null, orElseThrow throws NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
            .orElseThrow();
    }

    /**
     * The checks run in sequence: id, then body presence, then schema conformance, then result
     * format. The first failure throws, so later problems are reported only after earlier ones are
     * fixed.
     */
    public void validate() throws InvalidSettingsException {
        if (evalId == null || evalId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Eval Id” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Runs only after the null and empty checks, so the schema validator never receives a
        // missing body.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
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
        var params = new ArrayList<Param>();

        // The parameter name matches the {eval_id} placeholder in the path template registered by
        // UpdateEvalNodeFactory.
        params.add(new Param("eval_id", evalId));

        return params;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    /**
     * Returns the text area content unchanged; validate is the only place it is checked against
     * the schema.
     */
    @Override
    public String getJsonBody() {
        return body;
    }
}
