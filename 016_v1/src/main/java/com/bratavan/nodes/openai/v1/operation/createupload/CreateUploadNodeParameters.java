/*
 * Holds the settings for the upload-creation request, whose body is free JSON text prefilled from
 * a bundled example resource and checked against a bundled JSON schema in validate. That text is
 * sent verbatim as the JSON body through getJsonBody. The result format chooses one of two
 * response mappers from a static array shared with the dialog's choices provider.
 * getResponseMapper resolves the chosen identifier back to its mapper.
 */
package com.bratavan.nodes.openai.v1.operation.createupload;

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
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

@SuppressWarnings("restriction")
class CreateUploadNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Edited as raw JSON in a 15-row text area; when loaded settings lack this key the example
	 * body is used, and whatever text is stored is sent unchanged.
	 */
	@Widget(title = "Body", description = """
    
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Read from the body_example.json resource beside this class during static initialization,
     * which runs before any instance exists, so the body default above can use it.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateUploadNodeParameters.class);

    /**
     * Resource name looked up relative to getClass() when validate checks the body.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    @Widget(title = "Result Format", description= """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Id:</b> The Upload unique identifier, which can be referenced in API endpoints.</li>
            	<li><b>Created At:</b> The Unix timestamp (in seconds) for when the Upload was created.</li>
            	<li><b>Filename:</b> The name of the file to be uploaded.</li>
            	<li><b>Bytes:</b> The intended number of bytes to be uploaded.</li>
            	<li><b>Purpose:</b> The intended purpose of the file. <a href="https://platform.openai.com/docs/api-reference/files/object#files/object-purpose">Please refer here</a> for acceptable values.</li>
            	<li><b>Status:</b> The status of the Upload.</li>
            	<li><b>Expires At:</b> The Unix timestamp (in seconds) for when the Upload will expire.</li>
            	<li><b>Object:</b> The object type, which is always &quot;upload&quot;.</li>
            	<li><b>File:</b> The ready File object after the Upload is completed.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateUploadNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The structured mapper shifts nine response keys into row 0, columns 0 to 8, in the order of
     * the added columns; created_at, bytes and expires_at land in long cells, so a size such as
     * 2147483648 bytes, beyond the int range, still fits, and the second mapper returns the raw
     * body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"filename\":\"rows[0][2]\",\"bytes\":\"rows[0][3]\",\"purpose\":\"rows[0][4]\",\"status\":\"rows[0][5]\",\"expires_at\":\"rows[0][6]\",\"object\":\"rows[0][7]\",\"file\":\"rows[0][8]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Filename", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Bytes", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Purpose", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Expires At", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("File", StringCell.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final class CreateUploadNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Picks the first mapper whose identifier equals resultFormat; with no match, including a null
     * resultFormat, orElseThrow raises NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in order: emptiness first, so the schema check never receives a null or empty
        // body, then schema conformance, then the result format.
        if (body == null || body.isEmpty()) {
           throw new InvalidSettingsException("Value for “Body” is required.");
        }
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

    /**
     * The JSON body type goes with getJsonBody returning the stored body text as the request
     * content.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        return body;
    }
}
