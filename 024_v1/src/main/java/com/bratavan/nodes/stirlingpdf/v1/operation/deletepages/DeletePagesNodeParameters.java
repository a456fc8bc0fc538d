/*
 * Holds the settings for a node that posts a PDF and a page selection to the remove-pages endpoint
 * as a multipart request and expects a PDF back. Both parts are sent on every request, because no
 * optional toggles exist here. validate repeats the text widget's non-empty rule for pageNumbers,
 * so an empty value is rejected at validation even if it never went through the widget. The lone
 * mapper in MAPPERS supplies both the Result Format choices and the mapper passed to the request
 * builder.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.deletepages;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * This endpoint removes specified pages from a given PDF file. Users can provide a comma-separated
 * list of page numbers or ranges to delete. Input:PDF Output:PDF Type:SISO
 */
@SuppressWarnings("restriction")
final class DeletePagesNodeParameters implements HttpRequestNodeParameters {

    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {//
            new SimpleResponseMapper.Builder()//
                    .withBody()//
                    .build()//
    };

    /**
     * Empty by default, so a freshly added node fails validate until a file is chosen.
     */
    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * This code never parses the selection; a value such as "1,3,5-9" or "2n+1" reaches the
     * request exactly as typed. The default "all" passes both the widget and validate.
     */
    @Widget(title = "Page Numbers",
            description = "The pages to select, Supports ranges (e.g., '1,3,5-9'), or 'all' or functions in the format 'an+b' where 'a' is the multiplier of the page number 'n', and 'b' is a constant (e.g., '2n+1', '3n', '6n-5')\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String pageNumbers = "all";

    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeletePagesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final class DeletePagesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The checks run in field order and stop at the first failure. With both fileInput and
     * pageNumbers empty, only the File Input message is reported.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (pageNumbers == null || pageNumbers.isEmpty()) {
            throw new InvalidSettingsException("Value for “Page Numbers” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/general/remove-pages");
        builder.setBodyType(BodyType.MULTIPART);

        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));

        // No toggle guards this part, so it is added on every request; validate ensures that it is
        // non-empty.
        builder.addParam(new Param(ParamType.BODY, "pageNumbers", pageNumbers));

        // Declares a PDF response type, which matches the endpoint returning the modified
        // document.
        builder.setResponseType("application/pdf");
        // Uses the same MAPPERS array as the choices provider, so the stored identifier is looked
        // for among the offered formats.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
