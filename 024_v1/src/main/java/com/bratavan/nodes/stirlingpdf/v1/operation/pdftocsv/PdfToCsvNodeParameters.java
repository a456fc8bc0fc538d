/*
 * Holds the PDF to CSV dialog settings and turns them into a multipart POST request. Unlike the
 * Page Size settings, the accepted response type is a user choice: it is offered from
 * RESPONSE_TYPE_VALUES and passed straight to the request builder. The framework fills the fields,
 * validate checks the required strings, and getRequestParams reads the fields in a fixed order to
 * build the parts.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pdftocsv;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for PDF to CSV (PdfToCsv).
 *
 */
final class PdfToCsvNodeParameters implements HttpRequestNodeParameters {

    /**
     * Arrays.stream(...).toList() returns an unmodifiable list in array order, so text/csv is
     * listed first in the dropdown.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.stream(RESPONSE_TYPE_VALUES).toList();
        }
    }

    
    /**
     * Empty by default, so validate fails until a local file is chosen.
     */
    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget  String fileInput="";
    
    /**
     * Supports ranges, 'all', or functions ('2n+1', '3n', etc.)
     */
    @Widget(title = "Page Numbers", description = """
            The pages to select, Supports ranges (e.g., '1,3,5-9'), or 'all' or functions in the format 'an+b' where 'a' is the multiplier of the page number 'n', and 'b' is a constant (e.g., '2n+1', '3n', '6n-5')
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String pageNumbers = "all";
    
    /**
     * Used as the default of responseType below. It must stay one of RESPONSE_TYPE_VALUES so that
     * the default is a listed choice.
     */
    private static final String RESPONSE_TYPE_DEFAULT_VALUE = "text/csv";
    
    /**
     * `text/csv` returns a CSV file with extracted table data. `application/zip` returns a ZIP archive containing multiple CSV files.
     */
    @Widget(title = "Response Type", description = """
            Specify the response type. The following response types are available:
            <ul>
            \t<li><tt>text/csv</tt> \u2013 CSV file containing extracted table data</li>
            \t<li><tt>application/zip</tt> \u2013 ZIP archive containing multiple CSV files when multiple tables are extracted</li>
            </ul>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = RESPONSE_TYPE_DEFAULT_VALUE;
    
    /**
     * text/csv asks for one CSV file and application/zip asks for an archive of several. The
     * chosen string is handed unchanged to setResponseType.
     */
    private static final String[] RESPONSE_TYPE_VALUES =
        new String[] { "text/csv", "application/zip" };

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(PdfToCsvNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * One mapper that keeps the body. resultFormat takes its identifier as the default, and
     * pickResponseMapper looks up the chosen identifier in this array.
     */
    private final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };

    private static final class PdfToCsvNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Throws on the first blank value among fileInput, pageNumbers and resultFormat. pageNumbers
     * is not parsed here, so strings such as 2n+1 or 1,3,5-9 pass as long as they are not empty.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (this.fileInput == null || this.fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CFile Input\u201D is required.");
        }
        if (this.pageNumbers == null || this.pageNumbers.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CPage Numbers\u201D is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }

    /**
     * Builds the request in the same order as the Page Size node: method, path and multipart body
     * type first. It then adds a file part from fileInput and a pageNumbers form value, sets the
     * chosen responseType, and resolves the mapper from resultFormat against MAPPERS.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/convert/pdf/csv");
        builder.setBodyType(HttpRequestNodeParameters.BodyType.MULTIPART);
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        builder.addParam(new Param(ParamType.BODY, "pageNumbers", pageNumbers));
        builder.setResponseType(responseType);
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
