/*
 * Builds the settings and outgoing request for a node that sends a file to a scanner-effect
 * endpoint as a multipart POST. The dialog fields carry the values: a file path, quality and
 * rotation presets that are always sent, and a set of optional fields, each paired with a boolean
 * toggle that both shows the field in the dialog and decides whether it goes into the request.
 * validate() rejects missing required values before getRequestParams() turns the fields into an
 * HttpRequestParams. The result format picks one entry from the shared MAPPERS array, which the
 * result-format choices provider also offers.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.scannereffect;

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
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

@SuppressWarnings({"restriction", "unused"})
final class ScannerEffectNodeParameters implements HttpRequestNodeParameters {


    // Required: validate() rejects null or empty. getRequestParams() wraps this path in
    // HttpRequestNodeParameters.File rather than sending it as a plain string, so it is sent as
    // the file part of the multipart body.
    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    // Defaults to "low", the first preset. The static array is declared further down, but static
    // initialization finishes before any instance field initializer runs, so this forward read is
    // legal.
    @Widget(title = "Quality", description = "Scan quality preset\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(QualityChoicesProvider.class)
    String quality = QUALITY_VALUES[0];

    // Offers the dialog a fixed-size list view backed by QUALITY_VALUES, so the dropdown order
    // matches the array order.
    private static final class QualityChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(QUALITY_VALUES);
        }

    }

    // The first entry is the default for quality, so reordering this array changes the value of
    // fresh settings.
    private static final String[] QUALITY_VALUES = { "low", "medium", "high" };

    // Defaults to "none", the first entry of ROTATION_VALUES. It is sent on every request, unlike
    // the numeric rotate fields below.
    @Widget(title = "Rotation", description = "Rotation preset\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(RotationChoicesProvider.class)
    String rotation = ROTATION_VALUES[0];

    // Same pattern as QualityChoicesProvider, backed by ROTATION_VALUES.
    private static final class RotationChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(ROTATION_VALUES);
        }

    }

    // Index 0 is the default rotation preset.
    private static final String[] ROTATION_VALUES = { "none", "slight", "moderate", "severe" };

    // Controls two things: through ColorspaceEnabledRef it shows the colorspace dropdown, and in
    // getRequestParams() it decides whether "colorspace" is added. Turning it off hides the value
    // but keeps it in the settings, so it returns unchanged when turned back on.
    @Widget(title = "Set Colorspace", description = "Enable to set the optional field <b>Colorspace</b>")
    @ValueReference(ColorspaceEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean colorspaceEnabled = false;

    // Marker type with no body; only its identity matters, linking the toggle's @ValueReference to
    // the SHOW effect on the colorspace field.
    private static final class ColorspaceEnabledRef implements BooleanReference { }
    // Defaults to "grayscale", the first entry of COLORSPACE_VALUES. It is sent only while
    // colorspaceEnabled is true.
    @Widget(title = "Colorspace", description = "Colorspace for output image\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ColorspaceEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(ColorspaceChoicesProvider.class)
    String colorspace = COLORSPACE_VALUES[0];

    private static final class ColorspaceChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(COLORSPACE_VALUES);
        }

    }

    private static final String[] COLORSPACE_VALUES = { "grayscale", "color" };

    // Gates the border field in the same way as the colorspace toggle.
    @Widget(title = "Set Border", description = "Enable to set the optional field <b>Border</b>")
    @ValueReference(BorderEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean borderEnabled = false;

    private static final class BorderEnabledRef implements BooleanReference { }
    // Sent as an int only when borderEnabled is true; with the toggle off, the default 0 never
    // reaches the request.
    @Widget(title = "Border", description = "Border thickness in pixels\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BorderEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int border = 0;

    // Gates rotate, a numeric base rotation that is separate from the rotation preset, which is
    // always sent.
    @Widget(title = "Set Rotate", description = "Enable to set the optional field <b>Rotate</b>")
    @ValueReference(RotateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean rotateEnabled = false;

    private static final class RotateEnabledRef implements BooleanReference { }
    // Sent only when rotateEnabled is true.
    @Widget(title = "Rotate", description = "Base rotation in degrees\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = RotateEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int rotate = 0;

    // Gates rotateVariance.
    @Widget(title = "Set Rotate Variance", description = "Enable to set the optional field <b>Rotate Variance</b>")
    @ValueReference(RotateVarianceEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean rotateVarianceEnabled = false;

    private static final class RotateVarianceEnabledRef implements BooleanReference { }
    // Sent only when rotateVarianceEnabled is true.
    @Widget(title = "Rotate Variance", description = "Random rotation variance in degrees\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = RotateVarianceEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int rotateVariance = 0;

    // Gates brightness.
    @Widget(title = "Set Brightness", description = "Enable to set the optional field <b>Brightness</b>")
    @ValueReference(BrightnessEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean brightnessEnabled = false;

    private static final class BrightnessEnabledRef implements BooleanReference { }
    // A double sent unchanged when brightnessEnabled is true. The default 0 applies only while the
    // toggle is off, because then the field is not sent.
    @Widget(title = "Brightness", description = "Brightness multiplier (1.0 = no change)\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BrightnessEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    double brightness = 0;

    // Gates contrast.
    @Widget(title = "Set Contrast", description = "Enable to set the optional field <b>Contrast</b>")
    @ValueReference(ContrastEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean contrastEnabled = false;

    private static final class ContrastEnabledRef implements BooleanReference { }
    // A double sent unchanged when contrastEnabled is true.
    @Widget(title = "Contrast", description = "Contrast multiplier (1.0 = no change)\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ContrastEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    double contrast = 0;

    // Gates blur.
    @Widget(title = "Set Blur", description = "Enable to set the optional field <b>Blur</b>")
    @ValueReference(BlurEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean blurEnabled = false;

    private static final class BlurEnabledRef implements BooleanReference { }
    // A double, sent only when blurEnabled is true.
    @Widget(title = "Blur", description = "Blur amount (0 = none, higher = more blur)\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BlurEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    double blur = 0;

    // Gates noise.
    @Widget(title = "Set Noise", description = "Enable to set the optional field <b>Noise</b>")
    @ValueReference(NoiseEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean noiseEnabled = false;

    private static final class NoiseEnabledRef implements BooleanReference { }
    // A double, sent only when noiseEnabled is true.
    @Widget(title = "Noise", description = "Noise amount (0 = none, higher = more noise)\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = NoiseEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    double noise = 0;

    // Gates yellowish.
    @Widget(title = "Set Yellowish", description = "Enable to set the optional field <b>Yellowish</b>")
    @ValueReference(YellowishEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean yellowishEnabled = false;

    private static final class YellowishEnabledRef implements BooleanReference { }
    // Kept as the string "true" or "false" and chosen from the shared boolean choices provider,
    // not stored as a Java boolean. It is sent as that string, and the custom persistor controls
    // how it is saved.
    @Widget(title = "Yellowish", description = "Simulate yellowed paper\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = YellowishEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(YellowishPersistor.class)
    String yellowish = "false";

    // Saves yellowish through the shared boolean-choices persistor under the key "yellowish".
    // getConfigKey() returns a literal that equals CONFIG_KEY, so changing one without the other
    // makes them disagree.
    private static final class YellowishPersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "yellowish";

        @Override
        public String getConfigKey() {
            return "yellowish";
        }

    }

    // Gates resolution.
    @Widget(title = "Set Resolution", description = "Enable to set the optional field <b>Resolution</b>")
    @ValueReference(ResolutionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean resolutionEnabled = false;

    private static final class ResolutionEnabledRef implements BooleanReference { }
    // An int, sent only when resolutionEnabled is true.
    @Widget(title = "Resolution", description = "Rendering resolution in DPI\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ResolutionEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int resolution = 0;

    // The toggle for the advancedEnabled field. The doubled "Enabled" in the name comes from the
    // toggle naming pattern applied to a field that is itself called advancedEnabled.
    @Widget(title = "Set Advanced Enabled", description = "Enable to set the optional field <b>Advanced Enabled</b>")
    @ValueReference(AdvancedEnabledEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean advancedEnabledEnabled = false;

    private static final class AdvancedEnabledEnabledRef implements BooleanReference { }
    // Another string-encoded boolean, sent only when advancedEnabledEnabled is true, so leaving
    // its toggle off omits the parameter entirely rather than sending "false".
    @Widget(title = "Advanced Enabled", description = "Whether advanced settings are enabled\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdvancedEnabledEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Advanced_EnabledPersistor.class)
    String advancedEnabled = "false";

    // Saves advancedEnabled under the key "advancedEnabled". As with YellowishPersistor,
    // CONFIG_KEY and the getConfigKey() literal must stay equal.
    private static final class Advanced_EnabledPersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "advancedEnabled";

        @Override
        public String getConfigKey() {
            return "advancedEnabled";
        }

    }

    // Gates rotationValue.
    @Widget(title = "Set Rotation Value", description = "Enable to set the optional field <b>Rotation Value</b>")
    @ValueReference(RotationValueEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean rotationValueEnabled = false;

    private static final class RotationValueEnabledRef implements BooleanReference { }
    // A numeric parameter separate from the rotation preset; both can appear in one request when
    // this toggle is on.
    @Widget(title = "Rotation Value", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = RotationValueEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int rotationValue = 0;

    // Gates qualityValue.
    @Widget(title = "Set Quality Value", description = "Enable to set the optional field <b>Quality Value</b>")
    @ValueReference(QualityValueEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean qualityValueEnabled = false;

    private static final class QualityValueEnabledRef implements BooleanReference { }
    // A numeric parameter separate from the quality preset; both can appear in one request when
    // this toggle is on.
    @Widget(title = "Quality Value", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = QualityValueEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int qualityValue = 0;

    // Stores the identifier of the chosen mapper and defaults to the identifier of MAPPERS[0]. The
    // @Migration supplies a value for settings that lack this key, and validate() still rejects a
    // null or empty value.
    @Widget(
        title = "Result Format",
        description = //
    """
    <p>Specify how the response should be mapped to the table output. \
    The following formats are available:</p>
    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    <ul>
    \t<li><b>body:</b> Response body</li>
    \t<li><b>status:</b> HTTP status code</li>
    </ul>
    """
    )
    @ChoicesProvider(ScannerEffectNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    // Hands the shared MAPPERS array to the generic provider, so the dropdown lists exactly the
    // mappers that getRequestParams() chooses from.
    private static final class ScannerEffectNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    // Holds a single mapper that maps the response body, so the result format has only one choice
    // and the default always selects it. Adding a mapper here adds it to both the dropdown and the
    // request.
    private static final ResponseMapper[] MAPPERS = { //
        new SimpleResponseMapper.Builder() //
            .withBody() //
    .build() //

    };

    // Checks only the four values that are always used; optional fields are never checked, whether
    // or not their toggles are on. The null checks cover settings whose string fields load as
    // null.
    @Override
    public void validate() throws InvalidSettingsException {
        // An empty path is rejected here, so the request never carries a file part with no path.
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for \u201cFile Input\u201d is required.");
        }

        // Quality can only be empty if loaded settings bypass the dropdown, since every preset is
        // non-empty.
        if (quality == null || quality.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for \u201cQuality\u201d is required.");
        }

        // Rotation is checked the same way as quality.
        if (rotation == null || rotation.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for \u201cRotation\u201d is required.");
        }

        // Without an identifier the mapper lookup in getRequestParams() would have nothing to
        // match against MAPPERS.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for \u201cResult Format\u201d is required.");
        }

    }

    // Adds the file part and the two presets first, then each optional field in declaration order
    // when its toggle is true. Example: with only borderEnabled true and border 5, the body holds
    // fileInput, quality, rotation and border=5, and nothing else.
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/misc/scanner-effect");
        // Multipart encoding is needed because the body mixes a file part with plain form values.
        builder.setBodyType(HttpRequestNodeParameters.BodyType.MULTIPART);
        // The file goes first, ahead of any form value.
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "fileInput", new HttpRequestNodeParameters.File(this.fileInput)));
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "quality", this.quality));
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "rotation", this.rotation));
        // Each if adds one parameter and has no braces, so a second statement added below an if
        // would run whether or not its toggle is on.
        if (colorspaceEnabled)
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "colorspace", this.colorspace));
        if (borderEnabled)
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "border", this.border));
        if (rotateEnabled)
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "rotate", this.rotate));
        if (rotateVarianceEnabled)
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "rotateVariance", this.rotateVariance));
        if (brightnessEnabled)
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "brightness", this.brightness));
        if (contrastEnabled)
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "contrast", this.contrast));
        if (blurEnabled)
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "blur", this.blur));
        if (noiseEnabled)
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "noise", this.noise));
        // Sends the string value "true" or "false", not a boolean.
        if (yellowishEnabled)
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "yellowish", this.yellowish));
        if (resolutionEnabled)
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "resolution", this.resolution));
        if (advancedEnabledEnabled)
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "advancedEnabled", this.advancedEnabled));
        if (rotationValueEnabled)
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "rotationValue", this.rotationValue));
        if (qualityValueEnabled)
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.BODY, "qualityValue", this.qualityValue));
        // Declares that a PDF is expected back.
        builder.setResponseType("application/pdf");
        // Looks up the mapper in MAPPERS by the stored resultFormat identifier, the same array the
        // dropdown offers.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
