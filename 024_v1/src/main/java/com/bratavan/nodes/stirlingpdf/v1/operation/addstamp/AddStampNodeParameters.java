/*
 * Holds the dialog settings for the add-stamp request and turns them into a multipart POST to
 * /api/v1/misc/add-stamp. Each @Widget field becomes a dialog control, and
 * @Migrate(loadDefaultIfAbsent = true) falls back to the field's initial value when a saved
 * setting is missing. Each "Set ..." boolean is linked through a BooleanReference class to its
 * optional field. The flag shows that field in the dialog and also decides in getRequestParams
 * whether the field is sent at all. validate rejects empty required strings, and getRequestParams
 * then collects every value into HttpRequestParams, with resultFormat choosing the response mapper
 * from MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addstamp;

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
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class AddStampNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts empty, so validate fails until a file path is chosen. The path is later wrapped in a
     * File as a multipart body part.
     */
    @Widget(title = "File Input", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * The dialog's IsNotEmptyValidation only guards input typed in the dialog. validate repeats
     * the non-empty check for settings that arrive another way.
     */
    @Widget(title = "Page Numbers", description = """
            The pages to select, Supports ranges (e.g., '1,3,5-9'), or 'all' or functions in the format 'an+b' where 'a' is the multiplier of the page number 'n', and 'b' is a constant (e.g., '2n+1', '3n', '6n-5')
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String pageNumbers = "all";

    /**
     * Static arrays are set up when the class loads, before any instance exists, so this forward
     * reference to STAMP_TYPE_VALUES is legal. The default is "text".
     */
    @Widget(title = "Stamp Type", description = """
            The stamp type (text or image)
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Stamp_TypeChoicesProvider.class)
    String stampType = STAMP_TYPE_VALUES[0];

    private static final String[] STAMP_TYPE_VALUES = { "text", "image" };

    /**
     * Returns a fixed-size list backed by the static array, offering exactly the two values "text"
     * and "image".
     */
    private static final class Stamp_TypeChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(STAMP_TYPE_VALUES);
        }

    }

    /**
     * When false, stampText is left out of the request entirely, even though the field keeps its
     * "Stirling Software" value.
     */
    @Widget(title = "Set Stamp Text", description = "Enable to set the optional field <b>Stamp Text</b>")
    @ValueReference(StampTextEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean stampTextEnabled = false;

    private static final class StampTextEnabledRef implements BooleanReference {
    }

    @Widget(title = "Stamp Text", description = """
            The stamp text
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StampTextEnabledRef.class, type = EffectType.SHOW)
    String stampText = "Stirling Software";

    @Widget(title = "Set Stamp Image", description = "Enable to set the optional field <b>Stamp Image</b>")
    @ValueReference(StampImageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean stampImageEnabled = false;

    private static final class StampImageEnabledRef implements BooleanReference {
    }

    /**
     * A local path string that is sent as a File, and only when stampImageEnabled is true.
     */
    @Widget(title = "Stamp Image", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StampImageEnabledRef.class, type = EffectType.SHOW)
    @LocalFileReaderWidget
    String stampImage = "";

    @Widget(title = "Set Alphabet", description = "Enable to set the optional field <b>Alphabet</b>")
    @ValueReference(AlphabetEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean alphabetEnabled = false;

    private static final class AlphabetEnabledRef implements BooleanReference {
    }

    /**
     * The default "roman" is written out as a literal rather than taken from ALPHABET_VALUES, so
     * it must be kept in step with that array by hand.
     */
    @Widget(title = "Alphabet", description = """
            The selected alphabet of the stamp text
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AlphabetEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(AlphabetChoicesProvider.class)
    String alphabet = "roman";

    private static final String[] ALPHABET_VALUES = { "roman", "arabic", "japanese", "korean", "chinese" };

    private static final class AlphabetChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(ALPHABET_VALUES);
        }

    }

    /**
     * fontSize, rotation, opacity, position, overrideX and overrideY have no enable flag, so each
     * one is always sent with whatever value it holds.
     */
    @Widget(title = "Font Size", description = """
            The font size of the stamp text and image
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    double fontSize = 30.0;

    @Widget(title = "Rotation", description = """
            The rotation of the stamp in degrees
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    double rotation = 0.0;

    /**
     * No range is set on the widget here, so a value outside 0.0 to 1.0 reaches the request
     * unchanged.
     */
    @Widget(title = "Opacity", description = """
            The opacity of the stamp (0.0 - 1.0)
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    double opacity = 0.5;

    /**
     * The widget sets no bounds, so any int, including values outside 1 to 9, is passed through.
     */
    @Widget(title = "Position", description = """
            Position for stamp placement based on a 1-9 grid (1: bottom-left, 2: bottom-center, 3: bottom-right, 4: middle-left, 5: middle-center, 6: middle-right, 7: top-left, 8: top-center, 9: top-right)
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int position = 1;

    /**
     * Defaults to -1.0, the negative value the description names as "no override". overrideY
     * follows the same rule.
     */
    @Widget(title = "Override X", description = """
            Override X coordinate for stamp placement. If set, it will override the position-based calculation. Negative value means no override.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    double overrideX = -1.0;

    @Widget(title = "Override Y", description = """
            Override Y coordinate for stamp placement. If set, it will override the position-based calculation. Negative value means no override.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    double overrideY = -1.0;

    /**
     * Always sent and required by validate. The default "medium" is the second entry of
     * CUSTOM_MARGIN_VALUES.
     */
    @Widget(title = "Custom Margin", description = """
            Specifies the margin size for the stamp.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Custom_MarginChoicesProvider.class)
    String customMargin = "medium";

    private static final String[] CUSTOM_MARGIN_VALUES = { "small", "medium", "large", "x-large" };

    private static final class Custom_MarginChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(CUSTOM_MARGIN_VALUES);
        }

    }

    @Widget(title = "Set Custom Color", description = "Enable to set the optional field <b>Custom Color</b>")
    @ValueReference(CustomColorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean customColorEnabled = false;

    private static final class CustomColorEnabledRef implements BooleanReference {
    }

    /**
     * Sent only when customColorEnabled is true. The widget applies no pattern check to the hex
     * string.
     */
    @Widget(title = "Custom Color", description = """
            The color of the stamp text
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CustomColorEnabledRef.class, type = EffectType.SHOW)
    String customColor = "#d3d3d3";

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AddStampNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Supplies this class's MAPPERS to the shared choices provider, so the dialog lists exactly
     * those mappers.
     */
    private static final class AddStampNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Holds a single entry, so resultFormat has exactly one valid identifier.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build(), //
    }; //

    /**
     * Checks only the strings that are always sent without a flag: fileInput, pageNumbers,
     * stampType, customMargin and resultFormat. isEmpty lets a whitespace-only value pass, and
     * numeric and flag-gated fields are not checked here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input\u201d is required.");
        }
        if (pageNumbers == null || pageNumbers.isEmpty()) {
            throw new InvalidSettingsException("Value for “Page Numbers\u201d is required.");
        }
        if (stampType == null || stampType.isEmpty()) {
            throw new InvalidSettingsException("Value for “Stamp Type\u201d is required.");
        }
        if (customMargin == null || customMargin.isEmpty()) {
            throw new InvalidSettingsException("Value for “Custom Margin\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format\u201d is required.");
        }
    }

    /**
     * Adds body parts in a fixed order. Each optional field is added only when its flag is true;
     * for example, with only alphabetEnabled set, the request carries alphabet but no stampText,
     * stampImage or customColor.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/misc/add-stamp");
        builder.setBodyType(BodyType.MULTIPART);
        // Wraps the path in java.io.File without checking that it exists. A relative path resolves
        // against the process working directory.
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        builder.addParam(new Param(ParamType.BODY, "pageNumbers", pageNumbers));
        builder.addParam(new Param(ParamType.BODY, "stampType", stampType));
        if (stampTextEnabled) {
            builder.addParam(new Param(ParamType.BODY, "stampText", stampText));
        }
        if (stampImageEnabled) {
            builder.addParam(new Param(ParamType.BODY, "stampImage", new File(stampImage)));
        }
        if (alphabetEnabled) {
            builder.addParam(new Param(ParamType.BODY, "alphabet", alphabet));
        }
        // Numbers go in as double or int values. How they are turned into text is left to Param
        // and the builder.
        builder.addParam(new Param(ParamType.BODY, "fontSize", fontSize));
        builder.addParam(new Param(ParamType.BODY, "rotation", rotation));
        builder.addParam(new Param(ParamType.BODY, "opacity", opacity));
        builder.addParam(new Param(ParamType.BODY, "position", position));
        builder.addParam(new Param(ParamType.BODY, "overrideX", overrideX));
        builder.addParam(new Param(ParamType.BODY, "overrideY", overrideY));
        builder.addParam(new Param(ParamType.BODY, "customMargin", customMargin));
        if (customColorEnabled) {
            builder.addParam(new Param(ParamType.BODY, "customColor", customColor));
        }
        // Declares that the response is expected to be a PDF.
        builder.setResponseType("application/pdf");
        // Passes the stored identifier together with MAPPERS so the builder can choose the
        // matching mapper for the table output.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
