/*
 * Holds the dialog settings for the PDF/A conversion node and turns them into one multipart POST
 * request. The framework fills the annotated fields from the dialog. validate() rejects a blank
 * file path, output format or result format. getRequestParams() packs the file and the chosen
 * format into the request body and picks the response mapper. The nested providers fill the
 * dropdowns from the static arrays OUTPUT_FORMAT_VALUES and MAPPERS, so the dialog offers exactly
 * the values the request code works with.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pdftopdfa;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

@SuppressWarnings("restriction")
final class PdfToPdfANodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget()
    String fileInput = "";

    /**
     * Sent as the outputFormat part. It defaults to the first array entry, and the dropdown offers
     * only the entries of OUTPUT_FORMAT_VALUES.
     */
    @Widget(title = "Output Format", description = """
        The output PDF/A type
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Output_FormatChoicesProvider.class)
    String outputFormat = OUTPUT_FORMAT_VALUES[0];

    /**
     * Static, so it is filled during class initialization, before any instance initializer such as
     * outputFormat's reads index 0, even though it is declared below that field.
     */
    private static final String[] OUTPUT_FORMAT_VALUES = {"pdfa", "pdfa-1"};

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
    @ChoicesProvider(PdfToPdfANodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    
    /**
     * Hands MAPPERS to the shared provider base class that fills the Result Format choices. The
     * resultFormat field defaults to the identifier of MAPPERS[0], the only entry here.
     */
    private static final class PdfToPdfANodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
        
    }
    
    /**
     * Single mapper, built with only the body enabled. Because the array is static, the
     * resultFormat initializer above can already read MAPPERS[0].
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        // The raw response
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    /**
     * Feeds the Output Format dropdown. Arrays.asList gives a fixed-size list view of the array,
     * so choices cannot be added through the returned list.
     */
    private static final class Output_FormatChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput ctx) {
            return Arrays.asList(OUTPUT_FORMAT_VALUES);
        }
    }

    /**
     * Each check rejects only null or empty strings, and the first failing check throws. With
     * every field blank, the message names File Input.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if(fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CFile Input\u201D is required.");
        }

        if(outputFormat == null || outputFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201COutput Format\u201D is required.");
        }

        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {

        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/v1/convert/pdf/pdfa");
        // Multipart is used because a file travels as one part next to the plain text outputFormat
        // part.
        builder.setBodyType(BodyType.MULTIPART);
        // The part names are string literals, so renaming the Java fields leaves the request
        // unchanged, while editing these strings changes what the server receives.
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        builder.addParam(new Param(ParamType.BODY, "outputFormat", outputFormat));
        // The expected response type is PDF, matching the Output:PDF noted in the factory
        // description.
        builder.setResponseType("application/pdf");

        // Chooses among MAPPERS by the stored resultFormat identifier. With one mapper, the
        // default value selects MAPPERS[0].
        builder.pickResponseMapper(MAPPERS, resultFormat);
        
        return builder.build();
    }
}
