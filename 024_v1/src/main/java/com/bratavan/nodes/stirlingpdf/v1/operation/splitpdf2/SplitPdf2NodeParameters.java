/*
 * Holds the dialog settings for the split-pages call and turns them into a multipart POST that
 * carries a local PDF path and a page selection string. validate rejects empty values before
 * getRequestParams builds the request. resultFormat chooses among the mappers in MAPPERS, and the
 * choices provider offers the same array in the dialog.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.splitpdf2;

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

final class SplitPdf2NodeParameters implements HttpRequestNodeParameters {



    /**
     * Path of the local PDF to upload. It starts as the empty string, so validate fails until a
     * file is chosen.
     */
    @Widget(title = "File Input", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * Sent verbatim as text. The default all selects every page. The widget checks only that the
     * value is not empty; the range and function syntax is not checked here.
     */
    @Widget(title = "Page Numbers", description =
            "The pages to select, Supports ranges (e.g., '1,3,5-9'), or 'all' or functions " +
                    "in the format 'an+b' where 'a' is the multiplier of the page number 'n', " +
                    "and 'b' is a constant (e.g., '2n+1', '3n', '6n-5')\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String pageNumbers = "all";



    /**
     * Feeds the Result Format dropdown from the same MAPPERS array that getRequestParams picks
     * from, so the offered identifiers match the ones the lookup can resolve.
     */
    private static final class SplitPdf2NodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return SplitPdf2NodeParameters.MAPPERS;
        }
    }

    /**
     * Defaults to the identifier of the first mapper. The reference to MAPPERS, declared further
     * down, works because static fields are initialised before any instance field initialiser
     * runs.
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
    @ChoicesProvider(SplitPdf2NodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder()
                    .withBody() // Raw Response
                    .build()
    };

    /**
     * Repeats the emptiness checks on the stored values, so settings that never passed through the
     * dialog still fail here. For example, a fresh instance fails on File Input because that field
     * defaults to the empty string.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (this.fileInput == null || this.fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (this.pageNumbers == null || this.pageNumbers.isEmpty()) {
            throw new InvalidSettingsException("Value for “Page Numbers” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/v1/general/split-pages");
        builder.setBodyType(BodyType.MULTIPART);
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(this.fileInput)));
        builder.addParam(new Param(ParamType.BODY, "pageNumbers", this.pageNumbers));
        // The expected response is a zip archive, since one input PDF can yield several documents.
        builder.setResponseType("application/zip");


        // Selects the mapper for resultFormat from MAPPERS. With a single entry, Raw Response is
        // the only choice.
        builder.pickResponseMapper(SplitPdf2NodeParameters.MAPPERS, this.resultFormat);


        return builder.build();
    }
}
