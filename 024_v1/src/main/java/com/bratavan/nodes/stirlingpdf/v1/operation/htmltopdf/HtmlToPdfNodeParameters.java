/*
 * Holds the HTML-to-PDF dialog settings and turns them into one multipart POST request. The
 * framework fills the fields, then validate rejects a blank file path or result format.
 * getRequestParams packs the path and zoom into the body, asks for a PDF response and picks the
 * mapper named by resultFormat. The single MAPPERS entry is shared by the field default, the
 * choices provider and that lookup.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.htmltopdf;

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
import org.knime.node.parameters.widget.number.NumberInputWidget;

@SuppressWarnings({"restriction", "unused"})
final class HtmlToPdfNodeParameters implements HttpRequestNodeParameters {

    // The empty default fails validate until a file is chosen. loadDefaultIfAbsent lets settings
    // saved without this key load that empty default.
    @Widget(title = "File Input", description = """
            \n""")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget()
    String fileInput = "";

    // Anchor: Zoom
    @Widget(title = "Zoom", description = """
            Zoom level for displaying the website. Default is '1'.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget()
    double zoom = 1;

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
    @ChoicesProvider(HtmlToPdfNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    // The resultFormat initializer above reads this array, and that works because static fields
    // are set during class initialization, before any instance exists. With one mapper, the dialog
    // offers exactly one Result Format choice.
    private static final ResponseMapper[] MAPPERS =
            new ResponseMapper[] {
                    new SimpleResponseMapper.Builder().withBody().build()
            };

    private static final class HtmlToPdfNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null and empty strings are rejected, so a whitespace-only path passes. The file
        // check runs first, so when both values are missing only the File Input message appears.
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
        requestParamsBuilder.setPath("/api/v1/convert/html/pdf");
        requestParamsBuilder.setBodyType(BodyType.MULTIPART);

        requestParamsBuilder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        // validate places no range on zoom, so whatever double the dialog holds, zero or negative
        // included, goes into the body unchanged.
        requestParamsBuilder.addParam(new Param(ParamType.BODY, "zoom", zoom));

        requestParamsBuilder.setResponseType("application/pdf");

        // Resolves the stored identifier against MAPPERS, which with default settings is the one
        // body-only mapper.
        requestParamsBuilder.pickResponseMapper(MAPPERS, resultFormat);

        return requestParamsBuilder.build();
    }
}
