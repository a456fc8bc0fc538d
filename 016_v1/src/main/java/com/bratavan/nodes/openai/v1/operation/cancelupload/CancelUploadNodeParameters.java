/*
 * Holds the dialog settings for the cancel-upload node and turns them into request parts: one path
 * parameter, no body and a JSON response type. The selected result format is stored as a mapper
 * identifier string. When the response is processed, that string is resolved back to one of two
 * ResponseMapper instances. validate rejects missing values before a request is built.
 */
package com.bratavan.nodes.openai.v1.operation.cancelupload;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class CancelUploadNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as null, so a fresh node has no ID. With loadDefaultIfAbsent, settings saved without
	 * this key also load that null, which validate then rejects.
	 */
	@Widget(title = "Upload Id", description = """
    The ID of the Upload.
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String uploadId = null;

    /**
     * MAPPERS is declared below, but it is static and so is initialized before this instance
     * field. The default is therefore the structured-table mapper's identifier.
     */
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
	@ChoicesProvider(CancelUploadNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 is the structured table and index 1 is the raw body with its status. The Jolt shift
     * moves each response field into row 0 at a fixed index that follows the addBodyColumn order.
     * For example, with {"id":"u1","status":"cancelled"}, id lands at rows[0][0] (Id) and status
     * at rows[0][5] (Status). When adding or removing a field, keep the spec indices and the
     * column list in step.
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
     * Hands this node's MAPPERS to the shared ResponseMapperChoicesProvider base behind the Result
     * Format dropdown.
     */
    private static final class CancelUploadNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    	@Override
    	public ResponseMapper[] getResponseMappers() {
    		return MAPPERS;
    	}
    }

	/**
	 * Searches MAPPERS linearly by identifier. If resultFormat is null or names no mapper,
	 * orElseThrow raises NoSuchElementException instead of falling back to a default.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks run in field order and stop at the first failure. A non-empty but unknown
	 * resultFormat passes here and only fails later, in getResponseMapper.
	 */
	public void validate() throws InvalidSettingsException {
    	if (uploadId == null || uploadId.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Upload Id” is required.");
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
	 * The name upload_id must equal the placeholder in the factory's path template. A new list is
	 * built on each call.
	 */
	@Override
	public List<Param> getPathParams() {
		var params = new ArrayList<Param>();
		params.add(new Param("upload_id", uploadId));
		return params;
	}

	/**
	 * No request body is sent, which matches the null returned by getJsonBody.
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
