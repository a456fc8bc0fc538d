/*
 * Holds the settings for the file-lookup node and tells the shared HTTP request code how to build
 * and read the call. The user enters a file ID and picks a result format, and validate rejects
 * either one when it is missing. getPathParams turns the ID into the file_id path parameter, and
 * getResponseMapper returns the entry of MAPPERS whose identifier equals the chosen format. The
 * request sends no body and expects JSON back. MAPPERS supplies both the format choices, through
 * the nested provider, and the lookup.
 */
package com.bratavan.nodes.openai.v1.operation.retrievefile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

class RetrieveFileNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null; with loadDefaultIfAbsent, settings saved without this key load that null
     * default, which validate then rejects until an ID is entered.
     */
    @Widget(title = "File Id", description = """
            The ID of the file to use for this request.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String fileId = null;

    /**
     * Stores a mapper identifier, not the mapper itself, and defaults to the first entry of
     * MAPPERS, the structured table; reading MAPPERS here works because the static array is built
     * before any instance field initializer runs.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Id:</b> The file identifier, which can be referenced in the API endpoints.</li>
            	<li><b>Bytes:</b> The size of the file, in bytes.</li>
            	<li><b>Created At:</b> The Unix timestamp (in seconds) for when the file was created.</li>
            	<li><b>Expires At:</b> The Unix timestamp (in seconds) for when the file will expire.</li>
            	<li><b>Filename:</b> The name of the file.</li>
            	<li><b>Object:</b> The object type, which is always <tt>file</tt>.</li>
            	<li><b>Purpose:</b> The intended purpose of the file. Supported values are <tt>assistants</tt>, <tt>assistants_output</tt>, <tt>batch</tt>, <tt>batch_output</tt>, <tt>fine-tune</tt>, <tt>fine-tune-results</tt>, <tt>vision</tt>, and <tt>user_data</tt>.</li>
            	<li><b>Status:</b> Deprecated. The current status of the file, which can be either <tt>uploaded</tt>, <tt>processed</tt>, or <tt>error</tt>.</li>
            	<li><b>Status Details:</b> Deprecated. For details on why a fine-tuning training file failed validation, see the <tt>error</tt> field on <tt>fine_tuning.job</tt>.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RetrieveFileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Hands the choice list the same MAPPERS array that getResponseMapper searches, so the options
     * and the lookup come from one source.
     */
    private final static class RetrieveFileNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Position 0 is the default format. In the Jolt shift spec each top-level response key goes to
     * rows[0][n], where n is the position of the matching addBodyColumn call. For example, bytes
     * goes to rows[0][1], which is the second column, Bytes, typed as a long. Reordering or
     * inserting columns needs the same change to the indexes.
     */
    private final static ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"bytes\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"expires_at\":\"rows[0][3]\",\"filename\":\"rows[0][4]\",\"object\":\"rows[0][5]\",\"purpose\":\"rows[0][6]\",\"status\":\"rows[0][7]\",\"status_details\":\"rows[0][8]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Bytes", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Expires At", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Filename", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Purpose", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Status Details", StringCell.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // A linear search by identifier; an unknown or null resultFormat matches nothing, and
        // orElseThrow then raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Only null and zero-length values fail here; a value made only of spaces passes.
     */
    public void validate() throws InvalidSettingsException {
        if (fileId == null || fileId.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Id” is required.");
        }
        // A non-empty but unknown identifier passes this check and only fails later, in
        // getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Builds a fresh one-entry list on each call, pairing the file_id name with the current
     * fileId.
     */
    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("file_id", fileId));
        return params;
    }

    /**
     * The GET request carries no body, hence NONE here and a null JSON body below.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
