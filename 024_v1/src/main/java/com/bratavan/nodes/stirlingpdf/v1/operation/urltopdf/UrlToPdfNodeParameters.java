/*
 * Holds the settings for converting a web address to PDF: the URL text and a result format. Unlike
 * the file-based operations, the multipart POST carries only a text part, so no local file is
 * read. validate rejects a missing URL before getRequestParams builds the request with a mapper
 * chosen from MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.urltopdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class UrlToPdfNodeParameters implements HttpRequestNodeParameters {



    /**
     * Defaults to null rather than empty, so the null check in validate is what stops a fresh
     * instance. The text is sent as is; its URL form is not checked here.
     */
    @Widget(title = "Url Input", description = """
            The input URL to be converted to a PDF file
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String urlInput = null;



    /**
     * Supplies the Result Format options from MAPPERS, the same array getRequestParams picks from.
     */
    private static final class UrlToPdfNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return UrlToPdfNodeParameters.MAPPERS;
        }
    }

    /**
     * Starts at the first mapper's identifier. The static MAPPERS is initialised before this
     * instance field, so its later declaration causes no problem.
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
    @ChoicesProvider(UrlToPdfNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder()
                    .withBody() // Raw Response
                    .build()
    };

    /**
     * Rejects null and empty values for both settings. For a fresh instance the URL check fails
     * first, because urlInput is null.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (this.urlInput == null || this.urlInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “Url Input” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/v1/convert/url/pdf");
        builder.setBodyType(BodyType.MULTIPART);
        // Added as a plain string part named urlInput; nothing is uploaded from disk for this
        // operation.
        builder.addParam(new Param(ParamType.BODY, "urlInput", this.urlInput));
        builder.setResponseType("application/pdf");


        builder.pickResponseMapper(UrlToPdfNodeParameters.MAPPERS, this.resultFormat);


        return builder.build();
    }
}
