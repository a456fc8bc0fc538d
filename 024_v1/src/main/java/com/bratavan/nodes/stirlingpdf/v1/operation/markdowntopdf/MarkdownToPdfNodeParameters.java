/*
 * Holds the Markdown-to-PDF dialog settings and turns them into one multipart POST request. The
 * framework fills the fields, then validate rejects a blank file path or result format.
 * getRequestParams sends the path as the only body part, asks for a PDF response and picks the
 * mapper matching resultFormat. The one-element MAPPERS array feeds the field default, the dialog
 * choices and that lookup.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.markdowntopdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

@SuppressWarnings({"restriction", "unused"})
final class MarkdownToPdfNodeParameters implements HttpRequestNodeParameters {

    // Starts empty, so validate fails until a file is picked. Settings saved without this key load
    // that empty default.
    @Widget(title = "File Input", description = """
            \n""")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget()
    String fileInput = "";

    // Anchor: Result Format
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(MarkdownToPdfNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    // The resultFormat initializer above may read this array, because static fields are set at
    // class initialization, before any instance exists. One entry means exactly one Result Format
    // choice.
    private static final ResponseMapper[] MAPPERS =
            new ResponseMapper[] {
                    new SimpleResponseMapper.Builder().withBody().build()
            };

    private static final class MarkdownToPdfNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null or empty strings fail, so a path of spaces passes. File Input is tested first,
        // so when both values are missing only its message appears.
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder requestParamsBuilder = new HttpRequestParams.Builder();

        requestParamsBuilder.setMethod("POST");
        requestParamsBuilder.setPath("/api/v1/convert/markdown/pdf");
        requestParamsBuilder.setBodyType(BodyType.MULTIPART);

        // This is the only body part, since this node has no option fields.
        requestParamsBuilder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));

        requestParamsBuilder.setResponseType("application/pdf");

        // With default settings this selects the single body-only mapper.
        requestParamsBuilder.pickResponseMapper(MAPPERS, resultFormat);

        return requestParamsBuilder.build();
    }
}
