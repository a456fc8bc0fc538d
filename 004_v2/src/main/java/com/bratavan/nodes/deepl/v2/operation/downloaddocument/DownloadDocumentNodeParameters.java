/*
 * Holds the settings of the Download Document node and turns them into one HTTP request: a POST to
 * the document result path with the document ID in the path and the document key sent as a form
 * field, asking for a binary response. The dialog's result formats come from a static list of
 * response mappers. A choices provider exposes that list, and getRequestParams looks the chosen
 * identifier up in the same list. validate rejects the null defaults of both IDs, so a node left
 * unconfigured fails there.
 */
package com.bratavan.nodes.deepl.v2.operation.downloaddocument;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class DownloadDocumentNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a fresh node has no ID. loadDefaultIfAbsent lets settings saved without
     * this key load with that null default, and the text widget flags an empty value in the
     * dialog.
     */
    @Widget(title = "Document ID",
            description = """
                The document ID that was sent to the client when the document was uploaded to the API.
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String documentId = null;

    @Widget(title = "Document Key",
            description = """
                The document encryption key that was sent to the client when the document was uploaded to the API.
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String documentKey = null;

    @Widget(title = "Result Format",
            description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                \t<li><b>body:</b> Response body</li>
                \t<li><b>status:</b> HTTP status code</li>
                \t<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
                </ul>
                """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DownloadDocumentNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by every instance and by the choices provider. Its order after sorting is the order
     * of the choices and decides the default format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        MAPPERS.add(
            new SimpleResponseMapper.Builder()
                .withBody()
                .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
                .build()
        );
        // Mappers registered elsewhere for the downloadDocument operation join the built-in raw
        // one. Because sorting comes afterwards, one of them can end up first and become the
        // default.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("downloadDocument"));

        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class DownloadDocumentNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Checks run in field order, so only the first missing value is reported. An empty string
     * fails the same way as null.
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
        builder.setPath("/v2/document/{document_id}/result");

        // The name matches the {document_id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "document_id", documentId));

        builder.setBodyType(BodyType.FORM);

        builder.addParam(new Param(ParamType.BODY, "document_key", documentKey));

        builder.setResponseType("application/octet-stream");

        // Looks the chosen format up in the same list the dialog offered, so the dialog and the
        // request share one set of identifiers.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
