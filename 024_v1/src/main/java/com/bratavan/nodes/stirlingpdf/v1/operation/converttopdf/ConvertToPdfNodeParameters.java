/*
 * Holds the settings for turning one or more local images into a PDF and builds a multipart POST
 * to /api/v1/convert/img/pdf from them. The image paths live in an array of single-field rows,
 * which a custom persistor flattens to one string array; the other settings are plain choice
 * strings. validate() requires at least one row with a path plus the choice fields.
 * getRequestParams() emits one fileInput part per row, followed by the options, and always asks
 * for application/pdf.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.converttopdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

/**
 * Parameter widgets for Convert to PDF, Convert to PDF.
 * This endpoint converts one or more images to a PDF file. Users can specify whether to stretch the images to fit the PDF page, and whether to automatically rotate the images. Input:Image Output:PDF Type:MISO
 * <br><br>Endpoint: POST /api/v1/convert/img/pdf
 * @see HttpRequestNodeModel
 */
@SuppressWarnings("restriction")
final class ConvertToPdfNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the rows as one flat string array under the key fileInput. For example, rows holding
     * a.png and b.png save as {"a.png", "b.png"} and load back as two File_Input objects in the
     * same order.
     */
    @SuppressWarnings("hiding")
    private static final class File_InputPersistor implements NodeParametersPersistor<File_Input[]> {
        static final String CONFIG_KEY = "fileInput";
        @Override
        public File_Input[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string becomes a new row through the one-argument constructor.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(File_Input::new).toArray(File_Input[]::new);
        }

        @Override
        public void save(final File_Input[] obj, final NodeSettingsWO settings) {
            // Only each row's text is written, which is the sole field File_Input has.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // One config path, matching the single key this persistor reads and writes.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    private static final class Fit_OptionChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(FIT_OPTION_VALUES);
        }
    }

    private static final class Color_TypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(COLOR_TYPE_VALUES);
        }
    }

    /**
     * Starts with one row whose text is null, so validate() fails until a path is filled in.
     */
    @Widget(
            title = "File Input",
            description = """
The input images to be converted to a PDF file
"""
        )
    @Migrate(loadDefaultIfAbsent = true)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(File_InputPersistor.class)
    File_Input[] fileInput = new File_Input[] { new File_Input(null) };

    /**
     * One row of the array widget, holding a single local file path in text.
     */
    static final class File_Input implements WidgetGroup {
        @Widget(
                title = "File",
                description = ""
            )
        @LocalFileReaderWidget
        String text;

        File_Input() {
        }

        File_Input(final String text) {
            this.text = text;
        }
    }
    /**
     * Sent unchanged as fitOption; it must be one of FIT_OPTION_VALUES only because the dialog
     * offers nothing else.
     */
    @Widget(
            title = "Fit Option",
            description = """
Option to determine how the image will fit onto the page
"""
        )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Fit_OptionChoicesProvider.class)
    String fitOption = "fillPage";
    private final static String[] FIT_OPTION_VALUES = { //
        "fillPage", //
        "fitDocumentToImage", //
        "maintainAspectRatio" //
    };
    @Widget(
            title = "Color Type",
            description = """
The color type of the output image(s)
"""
        )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Color_TypeChoicesProvider.class)
    String colorType = "color";
    private final static String[] COLOR_TYPE_VALUES = { //
        "color", //
        "greyscale", //
        "blackwhite" //
    };
    /**
     * Always sent, as "true" or "false" from the boolean choices, and saved through
     * Auto_RotatePersistor. Unlike the optional field of the image node, there is no enable toggle
     * here.
     */
    @Widget(
            title = "Auto Rotate",
            description = """
Whether to automatically rotate the images to better fit the PDF page
"""
        )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Auto_RotatePersistor.class)
    String autoRotate = "false";

    /**
     * Only names the config key; everything else comes from BooleanChoicesPersistor.
     */
    private static final class Auto_RotatePersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "autoRotate";
        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * Defaults to the first mapper's identifier. MAPPERS is static and set during class
     * initialization, before this instance initializer runs.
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
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ConvertToPdfNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    private static final class ConvertToPdfNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }
    /**
     * Single mapper returning the body, shared by the choices provider and pickResponseMapper.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build() //
    };

    @Override
    public void validate() throws InvalidSettingsException {
        // Rejects an empty list and any row without a path.
        if (fileInput == null || fileInput.length == 0
            || Arrays.stream(fileInput).anyMatch(fi -> fi == null || fi.text == null || fi.text.isEmpty())) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        // The remaining checks stop at the first empty choice string; autoRotate is not checked.
        if (fitOption == null || fitOption.isEmpty()) {
            throw new InvalidSettingsException("Value for “Fit Option” is required.");
        }
        if (colorType == null || colorType.isEmpty()) {
            throw new InvalidSettingsException("Value for “Color Type” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request in a fixed order: one fileInput part per row, then fitOption, colorType
     * and autoRotate. With two rows and defaults the parts are fileInput, fileInput,
     * fitOption=fillPage, colorType=color and autoRotate=false.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/convert/img/pdf");
        builder.setBodyType(HttpRequestNodeParameters.BodyType.MULTIPART);
        // Every row adds a part under the same name fileInput, so the row order is the order in
        // which the images appear in the body.
        Arrays.stream(fileInput).forEach(value -> builder.addParam(new Param(ParamType.BODY, "fileInput", new File(value.text))));
        builder.addParam(new Param(ParamType.BODY, "fitOption", fitOption));
        builder.addParam(new Param(ParamType.BODY, "colorType", colorType));
        builder.addParam(new Param(ParamType.BODY, "autoRotate", autoRotate));
        // The response type is fixed because this node has no response type setting.
        builder.setResponseType("application/pdf");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
