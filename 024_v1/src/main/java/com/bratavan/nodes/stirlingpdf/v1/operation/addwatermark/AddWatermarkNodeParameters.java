/*
 * Holds the dialog settings for the watermark node and turns them into one HTTP request
 * description. Each optional field is paired with a "Set ..." boolean whose reference class is
 * linked by @ValueReference and @Effect, so ticking it shows the value widget. The same boolean
 * later decides in getRequestParams whether that field is sent at all. validate must pass before
 * the request is built; it rejects an empty file path, watermark type or result format. Fixed
 * choice lists and the result-format default come from static arrays that are shared by the dialog
 * providers and the request builder.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addwatermark;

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
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * Add Watermark
 *
 * This endpoint adds a watermark to a given PDF file. Users can specify the watermark type (text or image), rotation, opacity, width spacer, and height spacer.
 * Input:PDF
 * Output:PDF
 * Type:SISO
 *
 */
final class AddWatermarkNodeParameters implements HttpRequestNodeParameters {

    // File Input
    @Widget(
        title = "File Input",
        description = """

            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    // Watermark Type
    @Widget(
        title = "Watermark Type",
        description = """
            The watermark type (text or image)
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Watermark_TypeChoicesProvider.class)
    String watermarkType = WATERMARK_TYPE_VALUES[0];

    /**
     * Supplies the dropdown entries for watermarkType from WATERMARK_TYPE_VALUES, so the dialog
     * and the default read the same array.
     */
    private static final class Watermark_TypeChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Arrays.asList gives a fixed-size list backed by the static array rather than a copy.
            return Arrays.asList(WATERMARK_TYPE_VALUES);
        }
    }

    /**
     * Static fields are initialized when the class loads, before any instance initializer runs, so
     * the field default WATERMARK_TYPE_VALUES[0] ("text") works even though this array is declared
     * after the field.
     */
    private static final String[] WATERMARK_TYPE_VALUES = new String[] {
        "text",
        "image"
    };

    // Watermark Text (Optional)
    @Widget(title = "Set Watermark Text",
        description = "Enable to set the optional field <b>Watermark Text</b>")
    @ValueReference(WatermarkTextEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean watermarkTextEnabled = false;

    private static final class WatermarkTextEnabledRef implements BooleanReference {
    }
    /**
     * Sent only when watermarkTextEnabled is true, whatever watermarkType says; when the flag is
     * off the value stays stored but is left out of the request.
     */
    @Widget(
        title = "Watermark Text",
        description = """
            The watermark text
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = WatermarkTextEnabledRef.class, type = EffectType.SHOW)
    String watermarkText = "Stirling Software";

    // Watermark Image (Optional)
    @Widget(title = "Set Watermark Image",
        description = "Enable to set the optional field <b>Watermark Image</b>")
    @ValueReference(WatermarkImageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean watermarkImageEnabled = false;

    /**
     * Links the watermarkImageEnabled checkbox to the visibility of the image path widget.
     */
    private static final class WatermarkImageEnabledRef implements BooleanReference {
    }
    /**
     * Not checked by validate, even when the flag is on or the type is "image"; the path is sent
     * as a file part only when watermarkImageEnabled is true.
     */
    @Widget(
        title = "Watermark Image",
        description = """

            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = WatermarkImageEnabledRef.class, type = EffectType.SHOW)
    @LocalFileReaderWidget
    String watermarkImage = "";

    // Alphabet (Optional)
    @Widget(title = "Set Alphabet",
        description = "Enable to set the optional field <b>Alphabet</b>")
    @ValueReference(AlphabetEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean alphabetEnabled = false;

    /**
     * Links the alphabetEnabled checkbox to the visibility of the alphabet dropdown.
     */
    private static final class AlphabetEnabledRef implements BooleanReference {
    }
    @Widget(
        title = "Alphabet",
        description = """
            The selected alphabet
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AlphabetEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(AlphabetChoicesProvider.class)
    String alphabet = "roman";

    /**
     * Offers the five entries of ALPHABET_VALUES as the alphabet choices.
     */
    private static final class AlphabetChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(ALPHABET_VALUES);
        }
    }

    /**
     * The field default "roman" is written as a literal and matches the first entry here.
     */
    private static final String[] ALPHABET_VALUES = new String[] {
        "roman",
        "arabic",
        "japanese",
        "korean",
        "chinese"
    };

    // Font Size (Optional)
    @Widget(title = "Set Font Size",
        description = "Enable to set the optional field <b>Font Size</b>")
    @ValueReference(FontSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fontSizeEnabled = false;

    /**
     * Links fontSizeEnabled to the font size widget.
     */
    private static final class FontSizeEnabledRef implements BooleanReference {
    }
    /**
     * Held as a double, so the request carries a decimal value such as 30.0 when enabled.
     */
    @Widget(
        title = "Font Size",
        description = """
            The font size of the watermark text
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FontSizeEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    double fontSize = 30.0;

    // Rotation (Optional)
    @Widget(title = "Set Rotation",
        description = "Enable to set the optional field <b>Rotation</b>")
    @ValueReference(RotationEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean rotationEnabled = false;

    /**
     * Links rotationEnabled to the rotation widget.
     */
    private static final class RotationEnabledRef implements BooleanReference {
    }
    /**
     * A double in degrees; with the flag set and 45 entered, the request gets rotation = 45.0.
     */
    @Widget(
        title = "Rotation",
        description = """
            The rotation of the watermark in degrees
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = RotationEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    double rotation = 0.0;

    // Opacity (Optional)
    @Widget(title = "Set Opacity",
        description = "Enable to set the optional field <b>Opacity</b>")
    @ValueReference(OpacityEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean opacityEnabled = false;

    /**
     * Links opacityEnabled to the opacity widget.
     */
    private static final class OpacityEnabledRef implements BooleanReference {
    }
    /**
     * Passed as entered; this class applies no range check to it.
     */
    @Widget(
        title = "Opacity",
        description = """
            The opacity of the watermark (0.0 - 1.0)
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OpacityEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    double opacity = 0.5;

    // Width Spacer (Optional)
    @Widget(title = "Set Width Spacer",
        description = "Enable to set the optional field <b>Width Spacer</b>")
    @ValueReference(WidthSpacerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean widthSpacerEnabled = false;

    /**
     * Links widthSpacerEnabled to the width spacer widget.
     */
    private static final class WidthSpacerEnabledRef implements BooleanReference {
    }
    /**
     * Unlike the double fields above, both spacers are ints, so they are sent as whole numbers
     * such as 50.
     */
    @Widget(
        title = "Width Spacer",
        description = """
            The width spacer between watermark elements
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = WidthSpacerEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int widthSpacer = 50;

    // Height Spacer (Optional)
    @Widget(title = "Set Height Spacer",
        description = "Enable to set the optional field <b>Height Spacer</b>")
    @ValueReference(HeightSpacerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean heightSpacerEnabled = false;

    /**
     * Links heightSpacerEnabled to the height spacer widget.
     */
    private static final class HeightSpacerEnabledRef implements BooleanReference {
    }
    @Widget(
        title = "Height Spacer",
        description = """
            The height spacer between watermark elements
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = HeightSpacerEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int heightSpacer = 50;

    // Custom Color (Optional)
    @Widget(title = "Set Custom Color",
        description = "Enable to set the optional field <b>Custom Color</b>")
    @ValueReference(CustomColorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean customColorEnabled = false;

    /**
     * Links customColorEnabled to the color text field.
     */
    private static final class CustomColorEnabledRef implements BooleanReference {
    }
    /**
     * A free-text string sent unchanged when enabled; its format is not checked here.
     */
    @Widget(
        title = "Custom Color",
        description = """
            The color for watermark
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CustomColorEnabledRef.class, type = EffectType.SHOW)
    String customColor = "#d3d3d3";

    // Convert PDF to Image
    @Widget(
        title = "Convert PDF to Image",
        description = """
            Convert the redacted PDF to an image
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Convert_PDF_To_ImagePersistor.class)
    String convertPDFToImage = "false";

    /**
     * Supplies the config key that the inherited BooleanChoicesPersistor uses for
     * convertPDFToImage; the key equals both the field name and the request parameter name.
     */
    private static final class Convert_PDF_To_ImagePersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "convertPDFToImage";
        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AddWatermarkNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Exposes MAPPERS to the dialog, so the offered identifiers are exactly those
     * pickResponseMapper can resolve later.
     */
    private static final class AddWatermarkNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Holds a single mapper built with the body column, so the Result Format list has one entry
     * and the default is that entry.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Checks only the required values, each for null or empty. Optional fields, the image path and
     * convertPDFToImage are not inspected.
     */
    @Override
    public void validate() throws InvalidSettingsException {

        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (watermarkType == null || watermarkType.isEmpty()) {
            throw new InvalidSettingsException("Value for “Watermark Type” is required.");
        }

        // resultFormat must be non-empty because getRequestParams passes it to pickResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds a multipart POST in which every value is a BODY param, added in dialog order. The
     * file, the watermark type and convertPDFToImage are always added; each optional field is
     * added only if its flag is set. Example: with defaults and only rotationEnabled set to 45,
     * the params are fileInput, watermarkType "text", rotation 45.0 and convertPDFToImage "false".
     */
    @Override
    public HttpRequestParams getRequestParams() {

        final var builder = new HttpRequestParams.Builder();

        builder.setMethod(METHOD);
        builder.setPath(PATH);
        builder.setBodyType(BodyType.MULTIPART);

        // The path strings are wrapped in File, unlike the plain values, which marks them as file
        // parts of the multipart body.
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        builder.addParam(new Param(ParamType.BODY, "watermarkType", watermarkType));
        if (watermarkTextEnabled) {
            builder.addParam(new Param(ParamType.BODY, "watermarkText", watermarkText));
        }
        if (watermarkImageEnabled) {
            builder.addParam(new Param(ParamType.BODY, "watermarkImage", new File(watermarkImage)));
        }
        if (alphabetEnabled) {
            builder.addParam(new Param(ParamType.BODY, "alphabet", alphabet));
        }
        if (fontSizeEnabled) {
            builder.addParam(new Param(ParamType.BODY, "fontSize", fontSize));
        }
        if (rotationEnabled) {
            builder.addParam(new Param(ParamType.BODY, "rotation", rotation));
        }
        if (opacityEnabled) {
            builder.addParam(new Param(ParamType.BODY, "opacity", opacity));
        }
        if (widthSpacerEnabled) {
            builder.addParam(new Param(ParamType.BODY, "widthSpacer", widthSpacer));
        }
        if (heightSpacerEnabled) {
            builder.addParam(new Param(ParamType.BODY, "heightSpacer", heightSpacer));
        }
        if (customColorEnabled) {
            builder.addParam(new Param(ParamType.BODY, "customColor", customColor));
        }
        // Always sent, as the string chosen in the dialog ("false" by default), rather than gated
        // by a flag.
        builder.addParam(new Param(ParamType.BODY, "convertPDFToImage", convertPDFToImage));
        builder.setResponseType("application/pdf");
        // Selects the mapper in MAPPERS whose identifier matches resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

    /**
     * The route here matches the one listed in the factory's keywords.
     */
    private static final String METHOD = "POST";
    private static final String PATH = "/api/v1/security/add-watermark";
}
