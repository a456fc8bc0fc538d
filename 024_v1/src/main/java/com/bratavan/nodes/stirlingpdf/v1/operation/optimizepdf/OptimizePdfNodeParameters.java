/*
 * Holds the dialog settings for the compress-pdf request and converts them into a multipart POST.
 * The three yes/no options are kept as the strings "true" or "false". They are offered through a
 * shared boolean choices provider and saved under their own config keys by small persistor
 * classes. validate rejects a missing file, output size or result format. getRequestParams then
 * sends every field regardless of its value, and the result format picks one of MAPPERS to shape
 * the output table.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.optimizepdf;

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
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class OptimizePdfNodeParameters implements HttpRequestNodeParameters {

    /**
     * Empty by default, so validate fails until a file is chosen. Settings saved without this key
     * load this default.
     */
    @Widget(
            title = "File Input",
            description = "\n"
    )
    @LocalFileReaderWidget
    @Migrate(loadDefaultIfAbsent = true)
    String fileInput = "";

    /**
     * No range is set on the widget, so any int, including the default 0, is sent as entered.
     */
    @Widget(
            title = "Optimize Level",
            description = "The level of optimization to apply to the PDF file. Higher values indicate greater compression but may reduce quality.\n"
    )
    @NumberInputWidget
    @Migrate(loadDefaultIfAbsent = true)
    int optimizeLevel = 0;

    /**
     * The widget flags empty text, and validate repeats the check for settings that bypass the
     * dialog. Text such as 25KB is forwarded as is, without parsing.
     */
    @Widget(
            title = "Expected Output Size",
            description = "The expected output size, e.g. '100MB', '25KB', etc.\n"
    )
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String expectedOutputSize = "25KB";

    /**
     * Stored as text so it can be picked from the provider's list and sent verbatim as a form
     * value.
     */
    @Widget(
            title = "Linearize",
            description = "Whether to linearize the PDF for faster web viewing. Default is false.\n"
    )
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(LinearizePersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    String linearize = "false";

    /**
     * Supplies the config key linearize, under which the inherited boolean persistor saves and
     * loads this field.
     */
    private static final class LinearizePersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "linearize";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(
            title = "Normalize",
            description = "Whether to normalize the PDF content for better compatibility. Default is false.\n"
    )
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(NormalizePersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    String normalize = "false";

    /**
     * Same pattern as LinearizePersistor, using the key normalize.
     */
    private static final class NormalizePersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "normalize";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(
            title = "Grayscale",
            description = "Whether to convert the PDF to grayscale. Default is false.\n"
    )
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(GrayscalePersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    String grayscale = "false";

    /**
     * Same pattern again, using the key grayscale.
     */
    private static final class GrayscalePersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "grayscale";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * Defaults to the identifier of the only mapper in MAPPERS.
     */
    @Widget(
            title = "Result Format",
            description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(OptimizePdfNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * A single mapper with body only. Being static, it is set up at class load, before the
     * resultFormat initializer reads MAPPERS[0].
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Returns the same MAPPERS array that getRequestParams picks from, so the dialog lists exactly
     * the selectable identifiers.
     */
    private static final class OptimizePdfNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Checks presence only. optimizeLevel and the three flag strings are not checked here, and a
     * non-empty path passes even if no file exists there.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cFile Input\u201d is required.");
        }

        if (expectedOutputSize == null || expectedOutputSize.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cExpected Output Size\u201d is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {

        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/v1/misc/compress-pdf");

        builder.setBodyType(BodyType.MULTIPART);
        // Every part below is added on each call. With the defaults this sends optimizeLevel=0,
        // expectedOutputSize=25KB and the three flags as false.
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        // Passed as an int, not as text.
        builder.addParam(new Param(ParamType.BODY, "optimizeLevel", optimizeLevel));
        builder.addParam(new Param(ParamType.BODY, "expectedOutputSize", expectedOutputSize));
        // The flags go out as the literal strings chosen in the dialog, e.g. linearize=false.
        builder.addParam(new Param(ParamType.BODY, "linearize", linearize));
        builder.addParam(new Param(ParamType.BODY, "normalize", normalize));
        builder.addParam(new Param(ParamType.BODY, "grayscale", grayscale));

        // Asks for a PDF reply. With the body-only mapper, the result row holds that body and the
        // HTTP status.
        builder.setResponseType("application/pdf");
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
