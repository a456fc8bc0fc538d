/*
 * Holds the dialog settings for the PDF to text/RTF node and turns them into one multipart POST
 * request. The framework fills the annotated fields and calls validate, which rejects empty
 * required values. getRequestParams then copies the file path and output format into body parts,
 * sets the expected response type and passes the chosen result format on for mapper selection. The
 * dropdowns are fed from the static arrays declared here, and the output format and response type
 * defaults are entries of those arrays.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftortfortxt;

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
final class ProcessPdfToRTForTXTNodeParameters implements HttpRequestNodeParameters {

    /**
     * Local path of the PDF to upload. The empty default makes validate fail until a file is
     * chosen, and loadDefaultIfAbsent lets settings saved without this key load with that empty
     * value.
     */
    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * Defaults to "rtf", the first array entry. Declaring the array after this field is fine,
     * because static fields are set before any instance is created.
     */
    @Widget(title = "Output Format", description = "The output Text or RTF format\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Output_FormatChoicesProvider.class)
    String outputFormat = OUTPUT_FORMAT_VALUES[0];

    private static final String[] OUTPUT_FORMAT_VALUES = new String[] {
        "rtf",
        "txt"
    };
    
private static final class Output_FormatChoicesProvider implements StringChoicesProvider {
        @Override public List<String> choices(final NodeParametersInput context) {
            // Returns a fixed-size list view over the array, so the dropdown shows "rtf" then
            // "txt" in array order.
            return Arrays.asList(OUTPUT_FORMAT_VALUES);
        }
    }
    
    private static final String[] RESPONSE_TYPE_VALUES = new String[] {
        "text/plain",
        "application/rtf"
    };
    
private static final String RESPONSE_TYPE_DEFAULT_VALUE = "text/plain";
    
private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override public List<String> choices(final NodeParametersInput context) {
            return Arrays.stream(RESPONSE_TYPE_VALUES).toList();
        }
    }

    /**
     * Sent to the builder as the expected response type. It is set independently of outputFormat,
     * and validate does not check it.
     */
    @Widget(title = "Response Type", description = """
        Specify the response type. The following response types are available:
        <ul>
        	<li><tt>text/plain</tt> – Plain text content extracted from PDF</li>
        	<li><tt>application/rtf</tt> – Rich Text Format document</li>
        </ul>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = RESPONSE_TYPE_DEFAULT_VALUE;
    
    /**
     * The Migration class governs how older settings for this field are loaded. The default is the
     * identifier of the single body-only mapper in MAPPERS.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ProcessPdfToRTForTXTNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    
    private static final class ProcessPdfToRTForTXTNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }
    
    /**
     * Holds one mapper, built with the body column, so only one result format is offered. Both the
     * choices provider and getRequestParams read this array.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * The checks run in order and the first null or empty value stops validation. With both the
     * file and the result format empty, only the file message is reported.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (outputFormat == null || outputFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Output Format” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/convert/pdf/text");
        builder.setBodyType(BodyType.MULTIPART);
        // The path becomes a file body part named fileInput, and the output format is sent as a
        // second body field named outputFormat.
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        builder.addParam(new Param(ParamType.BODY, "outputFormat", outputFormat));
        builder.setResponseType(responseType);
        // MAPPERS is passed with resultFormat so the builder can pick the mapper that the stored
        // identifier names; with the default, that is the only entry.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
