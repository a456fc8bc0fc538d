/*
 * Holds the dialog settings of the list-fields node and builds one multipart POST request from
 * them. After the framework fills the fields, validate requires a file path and a result format.
 * getRequestParams puts the path into the body, accepts any response type and selects the mapper
 * whose identifier resultFormat stores. MAPPERS supplies the field default, the dialog choices and
 * the mapper lookup.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.listfields;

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

@SuppressWarnings({"restriction", "unused"})
final class ListFieldsNodeParameters implements HttpRequestNodeParameters {

    // Anchor: File
    @Widget(title = "File", description = """
            The input PDF file
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget()
    String file = "";

    // Anchor: Result Format
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListFieldsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    // The resultFormat initializer can use this array because static fields are set when the class
    // initializes, before any instance is made. With a single mapper, Result Format has only one
    // choice.
    private static final ResponseMapper[] MAPPERS =
            new ResponseMapper[] {
                    new SimpleResponseMapper.Builder().withBody().build()
            };

    private static final class ListFieldsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Null and empty values are rejected, but a blank-looking path of spaces passes. File is
        // checked before Result Format, so when both are missing only the File message appears.
        if (file == null || file.isEmpty()) {
            throw new InvalidSettingsException("Value for “File” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder requestParamsBuilder = new HttpRequestParams.Builder();

        requestParamsBuilder.setMethod("POST");
        requestParamsBuilder.setPath("/api/v1/form/fields");
        requestParamsBuilder.setBodyType(BodyType.MULTIPART);

        // The body part is named file here, while the converter nodes use fileInput.
        requestParamsBuilder.addParam(new Param(ParamType.BODY, "file", new File(file)));

        // Unlike the PDF converters, this asks for any content type, since the reply describes
        // fields rather than a document.
        requestParamsBuilder.setResponseType("*/*");

        // With default settings the identifier matches the only entry, the body-only mapper.
        requestParamsBuilder.pickResponseMapper(MAPPERS, resultFormat);

        return requestParamsBuilder.build();
    }
}
