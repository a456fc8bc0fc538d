/*
 * Holds the dialog settings for the flatten request and turns them into one multipart POST to
 * /api/v1/misc/flatten that expects a PDF back. The framework fills the annotated fields. validate
 * rejects an empty file path or result format, and getRequestParams then builds the request from
 * the same fields. The static MAPPERS array is shared by the default result format, the dialog's
 * choices provider and the final mapper lookup, so all three see the same single option.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.flatten;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

@SuppressWarnings("restriction")
final class FlattenNodeParameters implements HttpRequestNodeParameters {
    @Widget(title = "File Input", description = """
        
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * Kept as the string "true" or "false" rather than a boolean. The custom persistor below
     * writes it under the key flattenOnlyForms, and validate does not check it.
     */
    @Widget(title = "Flatten Only Forms", description = """
        True to flatten only the forms, false to flatten full PDF (Convert page to image)
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(FlattenOnlyFormsPersistor.class)
    String flattenOnlyForms = "false";

    private static final class FlattenOnlyFormsPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "flattenOnlyForms";
        @Override public String getConfigKey() { return CONFIG_KEY; }
    }

    /**
     * Defaults to the identifier of the first and only mapper. The initializer can read MAPPERS
     * because static fields are set before any instance is created.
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
    @ChoicesProvider(FlattenNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Offers one mapper only, built to include the response body. Adding an entry here offers it
     * in the dialog and makes it selectable in getRequestParams.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final class FlattenNodeParametersResponseMapperChoicesProvider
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
        b.setPath("/api/v1/misc/flatten");
        b.setBodyType(BodyType.MULTIPART);
        b.addParam(new Param(ParamType.BODY, "fileInput", new File(this.fileInput)));
        // The choice goes into the form as its text value, for example "false" to convert whole
        // pages rather than only the form fields.
        b.addParam(new Param(ParamType.BODY, "flattenOnlyForms", this.flattenOnlyForms));
        b.setResponseType("application/pdf");
        b.pickResponseMapper(MAPPERS, this.resultFormat);
        return b.build();
    }
}
