/*
 * Holds the dialog settings for the document-status request and turns them into request
 * parameters. The document ID fills the URL path and the document key goes into a form-encoded
 * POST body. One static list of response mappers, sorted by priority, feeds the Result Format
 * choices and is also searched when the request is built. A stored format identifier is therefore
 * resolved against the same list it was picked from. getRequestParams does no checks of its own,
 * so null or empty values are stopped only by validate.
 */
package com.bratavan.nodes.deepl.v2.operation.getdocumentstatus;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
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

/**
 * Node Parameters.
 */
final class GetDocumentStatusNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, and loadDefaultIfAbsent also yields null when stored settings lack this key.
     * The dialog's not-empty check therefore cannot cover loaded settings, and validate rejects
     * them instead.
     */
    @Widget(title = "Document ID", description = """
        The document ID that was sent to the client when the document was uploaded to the API.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String documentId = null;

    /**
     * Follows the same rules as the document ID: null by default, caught as empty in the dialog
     * and again in validate.
     */
    @Widget(title = "Document Key", description = """
        The document encryption key that was sent to the client when the document was uploaded to the API.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String documentKey = null;

    /**
     * Defaults to the identifier of the first mapper after sorting, meaning the one with the
     * lowest priority. This instance initializer runs only after the static block has filled and
     * sorted MAPPERS, and the list always holds at least the two built-in mappers, so get(0) has
     * an element.
     */
    @Widget(title = "Result Format", description = "\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n\tand columns.</p>\n\t<ul>\n\t\t<li><b>Document ID:</b> A unique ID assigned to the uploaded document and the requested translation process. The same ID that was used when requesting the translation status.</li>\n\t\t<li><b>Status:</b> <p>A short description of the state the document translation process is currently in. Possible values are:</p>\n<ul>\n<li><tt>queued</tt> - the translation job is waiting in line to be processed</li>\n<li><tt>translating</tt> - the translation is currently ongoing</li>\n<li><tt>done</tt> - the translation is done and the translated document is ready for download</li>\n<li><tt>error</tt> - an irrecoverable error occurred while translating the document</li>\n</ul></li>\n\t\t<li><b>Seconds Remaining:</b> Estimated number of seconds until the translation is done.\nThis parameter is only included while <tt>status</tt> is <tt>&quot;translating&quot;</tt>.</li>\n\t\t<li><b>Billed Characters:</b> The number of characters billed to your account. The characters will only be billed after a successful download request.</li>\n\t\t<li><b>Error Message:</b> A short description of the error, if available.\nNote that the content is subject to change.\nThis parameter may be included if an error occurred during translation.</li>\n\t</ul>\n\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n\t<ul>\n\t\t<li><b>body:</b> Response body</li>\n\t\t<li><b>status:</b> HTTP status code</li>\n\t\t<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>\n\t</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetDocumentStatusNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec places each top-level JSON field at a fixed index of the single row
        // rows[0]. These indexes must match the order of the addBodyColumn calls below. For
        // example, "status" goes to index 1 and so lands in the second column, "Status", while
        // "seconds_remaining" goes to index 2, a long column.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"document_id\":\"rows[0][0]\",\"status\":\"rows[0][1]\",\"seconds_remaining\":\"rows[0][2]\",\"billed_characters\":\"rows[0][3]\",\"error_message\":\"rows[0][4]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Document ID", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Seconds Remaining", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Billed Characters", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Error Message", StringCell.TYPE).createSpec())
            .build());
        // Raw format: one row with the body, plus the X-Trace-ID response header as an extra
        // string column.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.TYPE).createSpec())
            .build());
        // Adds any mappers that are registered for this operation ID next to the two built-in
        // ones.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getDocumentStatus"));
        // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
        // the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetDocumentStatusNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, so the choices offered in the dialog are exactly the
            // ones pickResponseMapper searches.
            return MAPPERS;
        }
    }

    /**
     * Checks the fields in declaration order and throws on the first one that is null or empty. A
     * value made only of spaces is not empty and passes.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (documentId == null || documentId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Document ID” is required.");
        }
        if (documentKey == null || documentKey.isEmpty()) {
            throw new InvalidSettingsException("Value for “Document Key” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/v2/document/{document_id}");
        // The parameter name must match the {document_id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "document_id", documentId));
        // A form body is needed because the document key is sent as a body field rather than in
        // the URL.
        builder.setBodyType(BodyType.FORM);
        builder.addParam(new Param(ParamType.BODY, "document_key", documentKey));
        builder.setResponseType("application/json");
        // Resolves the stored resultFormat identifier against MAPPERS, the same list the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
