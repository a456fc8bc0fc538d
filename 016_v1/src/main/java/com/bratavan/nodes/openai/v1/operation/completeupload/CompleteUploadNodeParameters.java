/*
 * Holds the user settings for the Complete Upload request and turns them into request parts. The
 * upload ID becomes the upload_id path parameter, the body text is sent as JSON, and the chosen
 * result format selects one of two response mappers. validate() rejects a missing ID or body, a
 * body that fails the bundled JSON schema, and an empty result format. The single MAPPERS array
 * supplies the dialog choices, the default result format and the lookup in getResponseMapper, so
 * all three work from the same identifiers.
 */
package com.bratavan.nodes.openai.v1.operation.completeupload;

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
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class CompleteUploadNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so validate() rejects a fresh node until an ID is entered. The widget's
     * not-empty check applies in the dialog, and validate() repeats the check on its own.
     */
    @Widget(title = "Upload Id", description = """
        The ID of the Upload.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String uploadId = null;

    @Widget(title = "Body", description = """
        
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Read from a resource beside this class when the class is initialised. Because it is static,
     * it is ready before any instance copies it into body, even though it appears after that field
     * in the source.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CompleteUploadNodeParameters.class);
    /**
     * Holds only a resource name; validate() passes it together with this class to
     * Utils.validateJsonBySchema, the same name-plus-class pairing used to read the example body.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    @Widget(title = "Result Format", description = """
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
    @ChoicesProvider(CompleteUploadNodeParameters.CompleteUploadNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Index 0 is the structured table mapper and also the default result format; index 1 returns
     * the raw body. The Jolt shift spec writes each response field into row 0 at a column index
     * that must equal the position of the matching addBodyColumn call. For example, bytes goes to
     * rows[0][3], which is the fourth column, Bytes, typed as a long. Adding or reordering a field
     * means changing both lists together. The file field goes into a string column.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"filename\":\"rows[0][2]\",\"bytes\":\"rows[0][3]\",\"purpose\":\"rows[0][4]\",\"status\":\"rows[0][5]\",\"expires_at\":\"rows[0][6]\",\"object\":\"rows[0][7]\",\"file\":\"rows[0][8]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Filename", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Bytes", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Purpose", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Expires At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("File", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder().withBody().build()
          };
    /**
     * Gives the dialog the same MAPPERS array, so the identifiers offered there are exactly the
     * ones getResponseMapper can match.
     */
    private static final class CompleteUploadNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Searches MAPPERS in order for the first mapper whose identifier equals resultFormat;
        // with the default value this returns MAPPERS[0]. If resultFormat is null or matches no
        // identifier, orElseThrow raises NoSuchElementException instead of returning null.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Runs the checks in order and stops at the first failure. The body is tested for null or
     * empty before the schema check, so an empty body is reported as missing rather than as a
     * schema mismatch. resultFormat is checked only for presence here; an unknown value is caught
     * later by getResponseMapper.
     */
    public void validate() throws InvalidSettingsException {
        if (uploadId == null || uploadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Upload Id” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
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
        ArrayList<Param> params = new ArrayList<>();
        // The name upload_id matches the placeholder in the factory's path template; the value is
        // passed exactly as entered.
        params.add(new Param("upload_id", uploadId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // Together with getJsonBody, marks the body field as a JSON payload for the shared request
        // code.
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        return body;
    }
}
