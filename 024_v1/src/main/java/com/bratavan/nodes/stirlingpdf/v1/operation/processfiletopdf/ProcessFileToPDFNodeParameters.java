/*
 * Holds the settings of the file-to-PDF node and turns them into a multipart POST carrying one
 * uploaded file. The framework fills fileInput and resultFormat from the dialog. validate() stops
 * on a blank value, and getRequestParams() builds the request and picks the response mapper. The
 * nested provider and the request code both read the static MAPPERS array, so the dialog choice
 * always names one of its mappers.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processfiletopdf;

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
final class ProcessFileToPDFNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget()
    String fileInput = "";

    // Response Mapper
    
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ProcessFileToPDFNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    
    /**
     * Gives the shared base provider the MAPPERS array so the Result Format dropdown shows its
     * entries.
     */
    private static final class ProcessFileToPDFNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
        
    }
    
    /**
     * Holds only the raw-response mapper, with the body enabled. The array is static, so it exists
     * before the resultFormat initializer reads index 0.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        // The raw response
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    /**
     * Rejects only null or empty strings. The file is checked first, so it is the one reported
     * when both values are blank.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if(fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CFile Input\u201D is required.");
        }

        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {

        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/v1/convert/file/pdf");
        // Multipart encoding is needed to send the file as a body part.
        builder.setBodyType(BodyType.MULTIPART);
        // The part name fileInput is a fixed literal; renaming the field does not change it.
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        builder.setResponseType("application/pdf");

        // Picks the mapper whose identifier matches resultFormat. With a single entry, the default
        // selects MAPPERS[0].
        builder.pickResponseMapper(MAPPERS, resultFormat);
        
        return builder.build();
    }
}
