/*
 * Holds the settings for the unlock-pdf-forms call, a local PDF path and a result format, and
 * builds a multipart POST from them. validate must pass before the request is built. The mapper
 * selected by resultFormat comes from MAPPERS, the same array the choices provider offers in the
 * dialog.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.unlockpdfforms;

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

final class UnlockPDFFormsNodeParameters implements HttpRequestNodeParameters {



    /**
     * Path of the PDF to upload. The empty default makes validate fail until a file is chosen.
     */
    @Widget(title = "File Input", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";



    /**
     * Backs the Result Format dropdown with MAPPERS, so the offered identifiers equal the ones
     * getRequestParams can pick.
     */
    private static final class UnlockPDFFormsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return UnlockPDFFormsNodeParameters.MAPPERS;
        }
    }

    /**
     * Initialised from the first mapper. MAPPERS is static, so it is already set when this
     * instance initialiser runs, even though it is declared below.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UnlockPDFFormsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder()
                    .withBody() // Raw Response
                    .build()
    };

    /**
     * This operation takes no options beyond the file, so only two settings are checked. Both
     * reject null and the empty string.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (this.fileInput == null || this.fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/v1/misc/unlock-pdf-forms");
        builder.setBodyType(BodyType.MULTIPART);
        // The path is wrapped as a file parameter and sent as the body part named fileInput.
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(this.fileInput)));
        // One PDF comes back, so the expected type is application/pdf rather than the zip the
        // split operation expects.
        builder.setResponseType("application/pdf");


        // Selects the mapper matching resultFormat from MAPPERS, which offers only Raw Response.
        builder.pickResponseMapper(UnlockPDFFormsNodeParameters.MAPPERS, this.resultFormat);


        return builder.build();
    }
}
