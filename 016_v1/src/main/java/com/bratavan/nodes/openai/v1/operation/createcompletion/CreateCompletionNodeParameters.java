/*
 * Holds the settings for the completion request: an editable JSON body that is checked against a
 * bundled schema, and a choice of how the response is turned into the Result table. The request
 * side reads getBodyType, getJsonBody and getResponseType, while getResponseMapper picks from
 * MAPPERS the mapper whose identifier equals resultFormat. The same MAPPERS array feeds the
 * dropdown choices and the default result format, so new settings start with its first entry, the
 * structured table. validate rejects an empty body, a body that fails the schema, and an empty
 * result format.
 */
package com.bratavan.nodes.openai.v1.operation.createcompletion;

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

class CreateCompletionNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as the bundled example body. Because of loadDefaultIfAbsent, settings saved without
     * this field load that example.
     */
    @Widget(title = "Body", description = """

            """)
    @TextAreaWidget(rows = 15)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Read once at class load by Utils.readToString from the resource named body_example.json,
     * looked up with this class. Every new instance starts from the same text.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateCompletionNodeParameters.class);
    /**
     * Resource name passed with this.getClass() to Utils.validateJsonBySchema in validate.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Stores the identifier of one MAPPERS entry rather than a display label. It defaults to the
     * first entry, the structured table, and getResponseMapper turns it back into the mapper
     * object.
     */
    @Widget(title = "Result Format", description = """
            	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            	and columns.</p>
            	<ul>
            		<li><b>Id:</b> A unique identifier for the completion.</li>
            		<li><b>Choices:</b> The list of completion choices the model generated for the input prompt.</li>
            		<li><b>Created:</b> The Unix timestamp (in seconds) of when the completion was created.</li>
            		<li><b>Model:</b> The model used for completion.</li>
            		<li><b>System Fingerprint:</b> <p>This fingerprint represents the backend configuration that the model runs with.</p>
            <p>Can be used in conjunction with the <tt>seed</tt> request parameter to understand when backend changes have been made that might impact determinism.</p></li>
            		<li><b>Object:</b> The object type, which is always &quot;text_completion&quot;</li>
            		<li><b>Usage:</b> Usage statistics for the completion request.</li>
            	</ul>
            	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            	<ul>
            		<li><b>body:</b> Response body</li>
            		<li><b>status:</b> HTTP status code</li>
            	</ul>
            """)
    @ChoicesProvider(CreateCompletionNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Fills the Result Format dropdown by returning MAPPERS, so the choices offered and the lookup
     * in getResponseMapper always use the same array.
     */
    private static final class CreateCompletionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
        public ResponseMapper[] getResponseMappers() {
        	return MAPPERS;
        }
    }

    /**
     * Order matters, because index 0 is the default result format. The Jolt shift spec moves each
     * named top-level response field into row 0 at a column index, and those indices follow the
     * order of the addBodyColumn calls. For example, "created" goes to rows[0][2], the third
     * column added, "Created" of LongCell type. Adding or moving a column means changing both
     * places. The second entry is the Raw Response option built with the body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
                .useJoltMapping("""
                    [
                        {
                            "operation": "shift",
                            "spec": {
                                "id": "rows[0][0]",
                                "choices": "rows[0][1]",
                                "created": "rows[0][2]",
                                "model": "rows[0][3]",
                                "system_fingerprint": "rows[0][4]",
                                "object": "rows[0][5]",
                                "usage": "rows[0][6]"
                            }
                        }
                    ]
                    """)
                .addBodyColumn(
                    new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Choices", JSONCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Created", LongCell.LongCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Model", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("System Fingerprint", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Usage", JSONCellFactory.TYPE)
                        .createSpec())
                .build(),
        new SimpleResponseMapper.Builder()
                .withBody()
                .build()
        };

    /**
     * Searches MAPPERS in order for the first identifier equal to resultFormat. If none matches,
     * orElseThrow raises NoSuchElementException.
     */
    @Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Together with getJsonBody, tells the request side that the body is the JSON text from the
     * Body field.
     */
    @Override
    public BodyType getBodyType() {
    	return BodyType.JSON;
    }

    /**
     * Returns the text exactly as entered. Any checking is done only in validate.
     */
    @Override
    public String getJsonBody() {
        return body;
    }

    public void validate() throws InvalidSettingsException {
        // Runs first so that the schema check never receives a null or empty body. Text made only
        // of whitespace passes this step and is left to the schema.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // A false result from the schema check becomes a settings error for the user, naming the
        // Body field.
        if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        // Only checks that a value is present. Matching it to a mapper happens in
        // getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

}
