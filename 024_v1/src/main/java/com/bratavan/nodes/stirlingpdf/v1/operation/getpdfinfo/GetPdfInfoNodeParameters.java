/*
 * Holds the dialog settings for the PDF info request and turns them into one multipart POST to
 * /api/v1/security/get-info-on-pdf that expects JSON back. validate rejects an empty file path or
 * result format before the request is built. The single-entry MAPPERS array backs the default
 * result format, the dialog's choices and the mapper lookup in getRequestParams.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpdfinfo;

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

@SuppressWarnings("restriction")
final class GetPdfInfoNodeParameters implements HttpRequestNodeParameters {
    /**
     * The local path of the PDF to inspect. It is empty by default, so validate fails until a file
     * is chosen.
     */
    @Widget(title = "File Input", description = """
        
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetPdfInfoNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Offers only one result option, built to include the response body. The default result format
     * and the choices provider both read this entry.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final class GetPdfInfoNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
          return MAPPERS;
        }
    };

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
        var b = new HttpRequestParams.Builder();
        b.setMethod("POST");
        b.setPath("/api/v1/security/get-info-on-pdf");
        b.setBodyType(BodyType.MULTIPART);
        // The path string becomes a File part named fileInput. validate has already ensured the
        // path is non-empty by this point.
        b.addParam(new Param(ParamType.BODY, "fileInput", new File(this.fileInput)));
        b.setResponseType("application/json");
        // Selects the mapper whose identifier matches the saved result format, taken from the same
        // MAPPERS array the dialog offered.
        b.pickResponseMapper(MAPPERS, this.resultFormat);
        return b.build();
    }
}
