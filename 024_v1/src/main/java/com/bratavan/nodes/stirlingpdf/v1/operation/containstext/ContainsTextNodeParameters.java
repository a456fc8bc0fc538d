/*
 * Holds the dialog settings of the "Contains Text" node and turns them into a multipart POST to
 * the filter-contains-text endpoint. validate() rejects any empty setting, and getRequestParams()
 * sends the chosen file, the page selection and the search text as body parts. The one mapper in
 * MAPPERS gives resultFormat its default, is the only option the nested provider offers the
 * dialog, and is the array the builder picks from with the stored identifier.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.containstext;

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
 * Node parameters of "Contains Text" node.
 */
@SuppressWarnings("restriction")
final class ContainsTextNodeParameters implements HttpRequestNodeParameters {
    
    /**
     * Empty by default, so validate() fails on a new node until a file path is set.
     * loadDefaultIfAbsent makes settings saved without this key load that default.
     */
    @Widget(title = "File Input", description = """

    """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget()
    String fileInput = "";
    
    @Widget(title = "Page Numbers", description = """
    The pages to select, Supports ranges (e.g., '1,3,5-9'), or 'all' or functions in the format 'an+b' where 'a' is the multiplier of the page number 'n', and 'b' is a constant (e.g., '2n+1', '3n', '6n-5')
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String pageNumbers = "all";
    
    /**
     * Defaults to "text", so a new node passes validation for this field. The dialog's non-empty
     * rule matches the check in validate().
     */
    @Widget(title = "Text", description = """
    The text to check for
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String text = "text";

    /**
     * MAPPERS is referenced before its declaration. Because it is a static field, it is
     * initialised at class load, ahead of this instance initialiser.
     */
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ContainsTextNodeParametersResponseMapperChoicesProvider.class)
    @Widget(title = "Result Format", description = """
    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    <ul>
    	<li><b>body:</b> Response body</li>
    	<li><b>status:</b> HTTP status code</li>
    </ul>
    """)
    String resultFormat = MAPPERS[0].identifier();
    private static final class ContainsTextNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
       new SimpleResponseMapper.Builder().withBody().build()
    };
    
    @Override
    public void validate() throws InvalidSettingsException {
        // The first empty value wins. With fileInput "" and text "", only the File Input message
        // is thrown and the Text check is never reached.
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (pageNumbers == null || pageNumbers.isEmpty()) {
            throw new InvalidSettingsException("Value for “Page Numbers” is required.");
        }
        if (text == null || text.isEmpty()) {
            throw new InvalidSettingsException("Value for “Text” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    @Override
    public HttpRequestParams getRequestParams() {
        
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        
        // request method
        builder.setMethod("POST");
        
        // request path
        builder.setPath("/api/v1/filter/filter-contains-text");
        
        // request body type
        builder.setBodyType(BodyType.MULTIPART);
        
        // request parameters
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        builder.addParam(new Param(ParamType.BODY, "pageNumbers", pageNumbers));
        // The search text is added as its own body part after the page selection, as a plain
        // string like pageNumbers, while the file path above is wrapped in File.
        builder.addParam(new Param(ParamType.BODY, "text", text));
        
        // response type
        builder.setResponseType("application/pdf");
        
        // response mapper
        builder.pickResponseMapper(MAPPERS, resultFormat);
        
        return builder.build();
    }
}
