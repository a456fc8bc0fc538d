/*
 * Settings of the JSON-to-PDF node: a required local file path and a result format, mapped to a
 * multipart POST to /api/v1/convert/text-editor/pdf. validate rejects either value when null or
 * empty; getRequestParams then sends the file as the only body part and picks the response mapper
 * from MAPPERS by the stored identifier.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.convertjsontopdf;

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

@SuppressWarnings({ "restriction", "deprecation" })
final class ConvertJsonToPdfNodeParameters implements HttpRequestNodeParameters {

    // Starts empty, so validate fails until a file is chosen; loadDefaultIfAbsent gives older
    // settings without this key the empty default.
    @Widget(title = "File Input", description = "\n")
    @LocalFileReaderWidget
    @Migrate(loadDefaultIfAbsent = true)
    String fileInput = "";

    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" //
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" //
            + "<ul>\n" //
            + "	<li><b>body:</b> Response body</li>\n" //
            + "	<li><b>status:</b> HTTP status code</li>\n" //
            + "</ul>\n")
    @ChoicesProvider(ConvertJsonToPdfNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    // Static and built at class load, so the resultFormat initializer can read MAPPERS[0]; with
    // one body mapper the dialog offers exactly one format.
    private static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder() //
                .withBody() //
                .build(), //
        };

    private static final class ConvertJsonToPdfNodeParametersResponseMapperChoicesProvider
        extends
            NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Null and empty are both treated as missing, so no request is built without a file.
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        // The request goes to the text-editor conversion path, and the file is the single
        // multipart part with no optional fields.
        builder.setPath("/api/v1/convert/text-editor/pdf");
        builder.setBodyType(HttpRequestNodeParameters.BodyType.MULTIPART);
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        builder.setResponseType("application/pdf");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
