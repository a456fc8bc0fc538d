/*
 * Holds the dialog settings of the rotate node and turns them into one multipart POST to the
 * rotate endpoint. The dialog fills the fields, validate checks them, and getRequestParams sends
 * the file path and angle as body parts. It also chooses the table mapper named by resultFormat
 * from the single-entry MAPPERS array.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.rotatepdf;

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

final class RotatePDFNodeParameters implements HttpRequestNodeParameters {
    /**
     * The only mapper is one that keeps the response body. Its identifier is the default result
     * format, and the choices provider below returns this same array, so the dialog offers only
     * entries the request builder can pick.
     */
    private static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder().withBody().build()};

    private static final class RotatePDFNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Widget(title = "File Input", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    @Widget(title = "Angle", description = """
        The angle by which to rotate the PDF file. This should be a multiple of 90.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int angle = 0;

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RotatePDFNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    @Override
    public void validate() throws InvalidSettingsException {
        // The path defaults to an empty string, so a newly created node fails here until a file is
        // chosen.
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/general/rotate-pdf");
        builder.setBodyType(BodyType.MULTIPART);
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        builder.addParam(new Param(ParamType.BODY, "angle", angle));
        builder.setResponseType("application/pdf");
        // Hands the stored identifier and MAPPERS to the builder, which picks the mapper; with
        // default settings the identifier is that of MAPPERS[0].
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
