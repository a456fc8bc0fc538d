/*
 * Holds the dialog settings for converting a PDF to images and turns them into one multipart POST
 * request to /api/v1/convert/pdf/img. The framework fills the annotated fields from the dialog and
 * from saved settings. validate() rejects empty required strings, and getRequestParams() copies
 * each field into a body part along with the chosen response type and result mapper. Static value
 * arrays back the choice providers, and a boolean toggle decides whether the optional annotations
 * field is shown and sent.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.converttoimage;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Parameter widgets for Convert to Image, Convert to Image.
 * This endpoint converts a PDF file to image(s) with the specified image format, color type, and DPI. Users can choose to get a single image or multiple images.  Input:PDF Output:Image Type:SI-Conditional
 * <br><br>Endpoint: POST /api/v1/convert/pdf/img
 * Optional fields for this node:
 * <ul>
 * <li>Include Annotations
 * </ul>
 * @see HttpRequestNodeModel
 */
@SuppressWarnings("restriction")
final class ConvertToImageNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the two layout choices; Arrays.asList wraps the static array directly, so the list is
     * fixed-size and backed by that array.
     */
    private static final class Single_Or_MultipleChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SINGLE_OR_MULTIPLE_VALUES);
        }
    }

    /**
     * Unlike the other providers, this one builds the list with Stream.toList, which returns an
     * unmodifiable copy of the response types.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.stream(RESPONSE_TYPE_VALUES).toList();
        }
    }

    /**
     * Lists five image formats; jpeg and jpg are separate entries, and whichever is picked is
     * passed to the server unchanged.
     */
    private static final class Image_FormatChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(IMAGE_FORMAT_VALUES);
        }
    }

    private static final class Color_TypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(COLOR_TYPE_VALUES);
        }
    }

    /**
     * Read only when the dialog asks for choices, so declaring it after the provider that uses it
     * is harmless; class initialization has finished by then.
     */
    @SuppressWarnings("hiding")
    private final static String[] SINGLE_OR_MULTIPLE_VALUES = { //
        "single", //
        "multiple" //
    };
    /**
     * Path of the local PDF. The empty default makes validate() fail until a file is picked. This
     * path is the only value wrapped in File when the request is built.
     */
    @Widget(
            title = "File Input",
            description = "\n"
        )
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";
    /**
     * Sent as text without any parsing here. The dialog blocks an empty entry, and validate()
     * repeats the same check.
     */
    @Widget(
            title = "Page Numbers",
            description = """
The pages to select, Supports ranges (e.g., '1,3,5-9'), or 'all' or functions in the format 'an+b' where 'a' is the multiplier of the page number 'n', and 'b' is a constant (e.g., '2n+1', '3n', '6n-5')
"""
        )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String pageNumbers = "all";
    @Widget(
            title = "Image Format",
            description = """
The output image format
"""
        )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Image_FormatChoicesProvider.class)
    String imageFormat = "png";
    private final static String[] IMAGE_FORMAT_VALUES = { //
        "png", //
        "jpeg", //
        "jpg", //
        "gif", //
        "webp" //
    };
    @Widget(
            title = "Single or Multiple",
            description = """
Choose between a single image containing all pages or separate images for each page
"""
        )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Single_Or_MultipleChoicesProvider.class)
    String singleOrMultiple = "multiple";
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
     * An int always holds a value, so validate() has no check for it; the number goes into the dpi
     * part as is.
     */
    @Widget(
            title = "DPI",
            description = """
The DPI (dots per inch) for the output image(s)
"""
        )
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int dpi = 300;
    /**
     * Switch for the optional field. Through IncludeAnnotationsEnabledRef it drives the SHOW
     * effect on includeAnnotations, and it also decides whether getRequestParams() adds that part
     * at all.
     */
    @Widget(
            title = "Set Include Annotations",
            description = """
Enable to set the optional field <b>Include Annotations</b>"""
        )
    @ValueReference(IncludeAnnotationsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeAnnotationsEnabled = false;

    private static final class IncludeAnnotationsEnabledRef implements BooleanReference {}
    /**
     * Holds the string "true" or "false" from the boolean choices and is saved by
     * Include_AnnotationsPersistor. It is sent only when includeAnnotationsEnabled is true, so
     * with the toggle off no includeAnnotations part exists, whatever this value is.
     */
    @Widget(
            title = "Include Annotations",
            description = """
Include annotations such as comments in the output image(s)
"""
        )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeAnnotationsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Include_AnnotationsPersistor.class)
    String includeAnnotations = "false";

    /**
     * Only supplies the config key; all other behaviour is inherited from BooleanChoicesPersistor.
     */
    private static final class Include_AnnotationsPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "includeAnnotations";
        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }
    /**
     * Offered response types; the chosen one is passed to setResponseType unchanged.
     */
    private final static String[] RESPONSE_TYPE_VALUES = { //
        "application/pdf", //
        "application/zip", //
        "image/png", //
        "image/jpeg" //
    };
    private final static String RESPONSE_TYPE_DEFAULT_VALUE = "application/pdf";
    @Widget(
        title = "Response Type",
        description = """
            Specify the response type. The following response types are available:
            <ul>
            	<li><tt>application/pdf</tt> – Single PDF file result</li>
            	<li><tt>application/zip</tt> – ZIP archive containing multiple output files</li>
            	<li><tt>image/png</tt> – Single image file (PNG)</li>
            	<li><tt>image/jpeg</tt> – Single image file (JPEG)</li>
            </ul>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

    /**
     * Defaults to the identifier of the first mapper. MAPPERS is static, so it is set during class
     * initialization, before any instance field initializer reads it, even though it is declared
     * further down.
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
    @ChoicesProvider(ConvertToImageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Hands the same MAPPERS array to the shared provider, so the offered choices match what
     * pickResponseMapper later searches.
     */
    private static final class ConvertToImageNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }
    /**
     * A single mapper built with withBody(). Its identifier is both the default of resultFormat
     * and a value that pickResponseMapper is given.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build() //
    };

    /**
     * Checks the required strings in declaration order and throws on the first null or empty one,
     * so only that field is named. dpi, responseType and the annotations pair are not checked.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (pageNumbers == null || pageNumbers.isEmpty()) {
            throw new InvalidSettingsException("Value for “Page Numbers” is required.");
        }
        if (imageFormat == null || imageFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Image Format” is required.");
        }
        if (singleOrMultiple == null || singleOrMultiple.isEmpty()) {
            throw new InvalidSettingsException("Value for “Single or Multiple” is required.");
        }
        if (colorType == null || colorType.isEmpty()) {
            throw new InvalidSettingsException("Value for “Color Type” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds a multipart POST whose body parts follow the field order. For example, with defaults
     * and a chosen file the parts are fileInput, pageNumbers=all, imageFormat=png,
     * singleOrMultiple=multiple, colorType=color and dpi=300, with no includeAnnotations part.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/convert/pdf/img");
        builder.setBodyType(HttpRequestNodeParameters.BodyType.MULTIPART);
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(//
                fileInput//
        )));
        builder.addParam(new Param(ParamType.BODY, "pageNumbers", pageNumbers));
        builder.addParam(new Param(ParamType.BODY, "imageFormat", imageFormat));
        builder.addParam(new Param(ParamType.BODY, "singleOrMultiple", singleOrMultiple));
        builder.addParam(new Param(ParamType.BODY, "colorType", colorType));
        builder.addParam(new Param(ParamType.BODY, "dpi", dpi));
        if (includeAnnotationsEnabled) {
            builder
                .addParam(new Param(ParamType.BODY, "includeAnnotations", includeAnnotations));
        }
        builder.setResponseType(responseType);
        // Chooses from MAPPERS using the stored resultFormat identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
