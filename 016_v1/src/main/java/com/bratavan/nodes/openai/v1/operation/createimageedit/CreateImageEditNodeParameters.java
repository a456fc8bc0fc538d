/*
 * Holds the dialog settings for a node that sends an image edit request as a multipart form and
 * turns the JSON reply into a table. Each optional request field is paired with a boolean toggle.
 * The toggle's BooleanReference class drives an Effect that shows the field in the dialog only
 * while the toggle is set, and getBodyParams reads the same toggles to decide which form parts to
 * add. validate rejects missing required values, getBodyType and getBodyParams supply the
 * multipart body, and getResponseMapper picks the MAPPERS entry whose identifier equals
 * resultFormat. Fixed choice lists live in static string arrays that small StringChoicesProvider
 * classes expose to the dialog.
 */
package com.bratavan.nodes.openai.v1.operation.createimageedit;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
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
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class CreateImageEditNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a freshly created node fails validate until a path is entered. The dialog
     * flags empty text through IsNotEmptyValidation, and getBodyParams wraps the text in a File.
     */
    @Widget(title = "Image", description = """
        	<p>The image(s) to edit. Must be a supported image file or an array of images.</p>
        <p>For <tt>gpt-image-1</tt>, each image should be a <tt>png</tt>, <tt>webp</tt>, or <tt>jpg</tt> file less
        than 50MB. You can provide up to 16 images.</p>
        <p>For <tt>dall-e-2</tt>, you can only provide one image, and it should be a square
        <tt>png</tt> file less than 4MB.</p>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String image = null;

    /**
     * Starts as null and is checked by validate like image. It is sent through String.valueOf, so
     * once validate passes the part carries exactly the entered text.
     */
    @Widget(title = "Prompt", description = "A text description of the desired image(s). The maximum length is 1000 characters for <tt>dall-e-2</tt>, and 32000 characters for <tt>gpt-image-1</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String prompt = null;

    private static final class MaskEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Mask", description = "Enable to set the optional field <b>Mask</b>")
    @ValueReference(MaskEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean maskEnabled = false;

    /**
     * Defaults to the empty string rather than null. While hidden it keeps whatever path it held,
     * but getBodyParams checks maskEnabled, not visibility, so a hidden mask is not sent.
     */
    @Widget(title = "Mask", description = "An additional image whose fully transparent areas (e.g. where alpha is zero) indicate where <tt>image</tt> should be edited. If there are multiple images provided, the mask will be applied on the first image. Must be a valid PNG file, less than 4MB, and have the same dimensions as <tt>image</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = MaskEnabledRef.class, type = Effect.EffectType.SHOW)
    @LocalFileReaderWidget
    @SuppressWarnings("restriction")
    String mask = "";

    private static final class BackgroundEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Background", description = "Enable to set the optional field <b>Background</b>")
    @ValueReference(BackgroundEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean backgroundEnabled = false;

    /**
     * The default "auto" is one of BACKGROUND_VALUES, so the dropdown starts on a listed entry.
     */
    @Widget(title = "Background", description = """
        	<p>Allows to set transparency for the background of the generated image(s).
        This parameter is only supported for <tt>gpt-image-1</tt>. Must be one of
        <tt>transparent</tt>, <tt>opaque</tt> or <tt>auto</tt> (default value). When <tt>auto</tt> is used, the
        model will automatically determine the best background for the image.</p>
        <p>If <tt>transparent</tt>, the output format needs to support transparency, so it
        should be set to either <tt>png</tt> (default value) or <tt>webp</tt>.</p>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BackgroundEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(BackgroundChoicesProvider.class)
    String background = "auto";
    /**
     * Array order is the order BackgroundChoicesProvider hands to the dropdown.
     */
    private static final String[] BACKGROUND_VALUES = new String[] { "transparent", "opaque", "auto" };

    private static final class ModelEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Model", description = "Enable to set the optional field <b>Model</b>")
    @ValueReference(ModelEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean modelEnabled = false;

    /**
     * Free text with no choices provider, defaulting to null. If the toggle is set while the field
     * is still null, String.valueOf in getBodyParams yields the four-letter text null as the part
     * value.
     */
    @Widget(title = "Model", description = "The model to use for image generation. Only <tt>dall-e-2</tt> and <tt>gpt-image-1</tt> are supported. Defaults to <tt>dall-e-2</tt> unless a parameter specific to <tt>gpt-image-1</tt> is used.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ModelEnabledRef.class, type = Effect.EffectType.SHOW)
    String model = null;

    private static final class NEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set N", description = "Enable to set the optional field <b>N</b>")
    @ValueReference(NEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean nEnabled = false;

    /**
     * The default 1 lies inside the 1 to 10 bounds set by NMinValidation and NMaxValidation.
     */
    @Widget(title = "N", description = "The number of images to generate. Must be between 1 and 10.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = NEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = NMinValidation.class, maxValidation = NMaxValidation.class)
    int n = 1;

                                            /**
                                             * Lower bound for n; the widget API works in double,
                                             * so returning 1 means an entered 0 is rejected in the
                                             * dialog.
                                             */
                                            private static final class NMinValidation extends NumberInputWidgetValidation.MinValidation {
                                                @Override
                                                public double getMin() {
                                                    return 1;
                                                }
                                            }

                                            /**
                                             * Upper bound for n; an entered 11 is rejected in the
                                             * dialog, while 10 is accepted.
                                             */
                                            private static final class NMaxValidation extends NumberInputWidgetValidation.MaxValidation {
                                                @Override
                                                public double getMax() {
                                                    return 10;
                                                }
                                            }

    private static final class SizeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Size", description = "Enable to set the optional field <b>Size</b>")
    @ValueReference(SizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sizeEnabled = false;

    /**
     * The default 1024x1024 appears in the size lists of both models named in the description.
     */
    @Widget(title = "Size", description = "The size of the generated images. Must be one of <tt>1024x1024</tt>, <tt>1536x1024</tt> (landscape), <tt>1024x1536</tt> (portrait), or <tt>auto</tt> (default value) for <tt>gpt-image-1</tt>, and one of <tt>256x256</tt>, <tt>512x512</tt>, or <tt>1024x1024</tt> for <tt>dall-e-2</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SizeChoicesProvider.class)
    String size = "1024x1024";
    /**
     * Holds the sizes of both models in one list, and SizeChoicesProvider ignores the model field,
     * so the same six entries are offered whatever model is set.
     */
    private static final String[] SIZE_VALUES = new String[] { "256x256", "512x512", "1024x1024", "1536x1024",
        "1024x1536", "auto" };

    private static final class ResponseFormatEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Response Format", description = "Enable to set the optional field <b>Response Format</b>")
    @ValueReference(ResponseFormatEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean responseFormatEnabled = false;

    /**
     * Sent under the form key response_format; the default url is the first entry of
     * RESPONSE_FORMAT_VALUES.
     */
    @Widget(title = "Response Format", description = "The format in which the generated images are returned. Must be one of <tt>url</tt> or <tt>b64_json</tt>. URLs are only valid for 60 minutes after the image has been generated. This parameter is only supported for <tt>dall-e-2</tt>, as <tt>gpt-image-1</tt> will always return base64-encoded images.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ResponseFormatEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Response_FormatChoicesProvider.class)
    String responseFormat = "url";
    private static final String[] RESPONSE_FORMAT_VALUES = new String[] { "url", "b64_json" };

    private static final class OutputFormatEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Output Format", description = "Enable to set the optional field <b>Output Format</b>")
    @ValueReference(OutputFormatEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean outputFormatEnabled = false;

    @Widget(title = "Output Format", description = """
        	The format in which the generated images are returned. This parameter is
        only supported for <tt>gpt-image-1</tt>. Must be one of <tt>png</tt>, <tt>jpeg</tt>, or <tt>webp</tt>.
        The default value is <tt>png</tt>.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OutputFormatEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Output_FormatChoicesProvider.class)
    String outputFormat = "png";
    /**
     * Order here is the dropdown order; the default png is the first entry.
     */
    private static final String[] OUTPUT_FORMAT_VALUES = new String[] { "png", "jpeg", "webp" };

    private static final class OutputCompressionEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Output Compression", description = "Enable to set the optional field <b>Output Compression</b>")
    @ValueReference(OutputCompressionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean outputCompressionEnabled = false;

    /**
     * Unlike n and partialImages, no min or max validation class is attached to this widget. The
     * value is sent as decimal text, so the default 100 becomes the part "100".
     */
    @Widget(title = "Output Compression", description = """
        	The compression level (0-100%) for the generated images. This parameter
        is only supported for <tt>gpt-image-1</tt> with the <tt>webp</tt> or <tt>jpeg</tt> output
        formats, and defaults to 100.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OutputCompressionEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int outputCompression = 100;

    private static final class UserEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set User", description = "Enable to set the optional field <b>User</b>")
    @ValueReference(UserEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean userEnabled = false;

    /**
     * Free text defaulting to null; like model, it is passed through String.valueOf only when
     * userEnabled is set.
     */
    @Widget(title = "User", description = "A unique identifier representing your end-user, which can help OpenAI to monitor and detect abuse. <a href=\"https://platform.openai.com/docs/guides/safety-best-practices#end-user-ids\">Learn more</a>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = UserEnabledRef.class, type = Effect.EffectType.SHOW)
    String user = null;

    private static final class InputFidelityEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Input Fidelity", description = "Enable to set the optional field <b>Input Fidelity</b>")
    @ValueReference(InputFidelityEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean inputFidelityEnabled = false;

    /**
     * The default low is listed in INPUT_FIDELITY_VALUES, and the value is sent under the key
     * input_fidelity.
     */
    @Widget(title = "Input Fidelity", description = """
        	Control how much effort the model will exert to match the style and features,
        especially facial features, of input images. This parameter is only supported
        for <tt>gpt-image-1</tt>. Supports <tt>high</tt> and <tt>low</tt>. Defaults to <tt>low</tt>.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InputFidelityEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Input_FidelityChoicesProvider.class)
    String inputFidelity = "low";
    private static final String[] INPUT_FIDELITY_VALUES = new String[] { "high", "low" };

    private static final class StreamEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Stream", description = "Enable to set the optional field <b>Stream</b>")
    @ValueReference(StreamEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean streamEnabled = false;

    /**
     * Kept as a String rather than a boolean so it can use the shared BooleanChoicesProvider
     * dropdown. Storage goes through StreamPersistor, and the part carries the selected text as
     * is.
     */
    @Widget(title = "Stream", description = """
        	Edit the image in streaming mode. Defaults to <tt>false</tt>. See the
        <a href="https://platform.openai.com/docs/guides/image-generation">Image generation guide</a> for more information.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StreamEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(StreamPersistor.class)
    String stream = "false";

    /**
     * Supplies only the config key to the shared BooleanChoicesPersistor base. All other load and
     * save behaviour comes from that base class.
     */
    @SuppressWarnings("restriction")
    private static final class StreamPersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        /**
         * The settings key under which the stream value is stored; getConfigKey returns this
         * constant.
         */
        static final String CONFIG_KEY = "stream";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    private static final class PartialImagesEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Partial Images", description = "Enable to set the optional field <b>Partial Images</b>")
    @ValueReference(PartialImagesEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean partialImagesEnabled = false;

    /**
     * The default 0 sits at the lower bound checked by Partial_ImagesMinValidation, and the value
     * is sent as decimal text under partial_images.
     */
    @Widget(title = "Partial Images", description = """
        	<p>The number of partial images to generate. This parameter is used for
        streaming responses that return partial images. Value must be between 0 and 3.
        When set to 0, the response will be a single image sent in one streaming event.</p>
        <p>Note that the final image may be sent before the full number of partial images
        are generated if the full image is generated more quickly.</p>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PartialImagesEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Partial_ImagesMinValidation.class, maxValidation = Partial_ImagesMaxValidation.class)
    int partialImages = 0;

                                                                        /**
                                                                         * Lower bound 0 for partialImages, so a negative
                                                                         * entry is rejected in the dialog.
                                                                         */
                                                                        private static final class Partial_ImagesMinValidation extends NumberInputWidgetValidation.MinValidation {
                                                                            @Override
                                                                            public double getMin() {
                                                                                return 0;
                                                                            }
                                                                        }

                                                                        /**
                                                                         * Upper bound 3 for partialImages, so an entry of 4
                                                                         * is rejected in the dialog while 3 passes.
                                                                         */
                                                                        private static final class Partial_ImagesMaxValidation extends NumberInputWidgetValidation.MaxValidation {
                                                                            @Override
                                                                            public double getMax() {
                                                                                return 3;
                                                                            }
                                                                        }

    private static final class QualityEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Quality", description = "Enable to set the optional field <b>Quality</b>")
    @ValueReference(QualityEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean qualityEnabled = false;

    @Widget(title = "Quality", description = "The quality of the image that will be generated. <tt>high</tt>, <tt>medium</tt> and <tt>low</tt> are only supported for <tt>gpt-image-1</tt>. <tt>dall-e-2</tt> only supports <tt>standard</tt> quality. Defaults to <tt>auto</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = QualityEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(QualityChoicesProvider.class)
    String quality = "auto";
    /**
     * Mixes the standard value named for one model with low, medium and high named for the other.
     * The default auto is the last entry.
     */
    private static final String[] QUALITY_VALUES = new String[] { "standard", "low", "medium", "high", "auto" };

    /**
     * Ignores the context argument and returns a fixed-size list view over SIZE_VALUES. The four
     * providers below follow the same pattern over their own arrays.
     */
    @SuppressWarnings("restriction")
    private static final class SizeChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(CreateImageEditNodeParameters.SIZE_VALUES);
        }
    }

    @SuppressWarnings("restriction")
    private static final class Response_FormatChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(CreateImageEditNodeParameters.RESPONSE_FORMAT_VALUES);
        }
    }

    @SuppressWarnings("restriction")
    private static final class QualityChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(CreateImageEditNodeParameters.QUALITY_VALUES);
        }
    }

    @SuppressWarnings("restriction")
    private static final class Output_FormatChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(CreateImageEditNodeParameters.OUTPUT_FORMAT_VALUES);
        }
    }

    @SuppressWarnings("restriction")
    private static final class Input_FidelityChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(CreateImageEditNodeParameters.INPUT_FIDELITY_VALUES);
        }
    }

    @SuppressWarnings("restriction")
    private static final class BackgroundChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(CreateImageEditNodeParameters.BACKGROUND_VALUES);
        }
    }

    /**
     * The initializer reads MAPPERS[0] although MAPPERS is declared further down. This is legal
     * because static fields are set when the class initializes, before any instance initializer
     * runs, so a new instance defaults to the structured-table mapper.
     */
    @Widget(title = "Result Format", description = """
        	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Created:</b> The Unix timestamp (in seconds) of when the image was created.</li>
        	<li><b>Data:</b> The list of generated images.</li>
        	<li><b>Background:</b> The background parameter used for the image generation. Either <tt>transparent</tt> or <tt>opaque</tt>.</li>
        	<li><b>Output Format:</b> The output format of the image generation. Either <tt>png</tt>, <tt>webp</tt>, or <tt>jpeg</tt>.</li>
        	<li><b>Size:</b> The size of the image generated. Either <tt>1024x1024</tt>, <tt>1024x1536</tt>, or <tt>1536x1024</tt>.</li>
        	<li><b>Quality:</b> The quality of the image generated. Either <tt>low</tt>, <tt>medium</tt>, or <tt>high</tt>.</li>
        	<li><b>Usage:</b> For <tt>gpt-image-1</tt> only, the token usage information for the image generation.</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateImageEditNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Hands the dialog the same MAPPERS array that getResponseMapper searches. The offered result
     * formats and the lookup therefore always draw on one list.
     */
    private final static class CreateImageEditNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Index 0 is the structured-table mapper and index 1 the raw body mapper. The Jolt shift moves
     * each top-level response key into one cell of row 0, and the cell index matches the position
     * of the matching addBodyColumn call. For example, a reply holding created 42 and size
     * 1024x1024 puts 42 at rows[0][0], the Long column Created, and 1024x1024 at rows[0][4], the
     * String column Size.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{"created":"rows[0][0]","data":"rows[0][1]","background":"rows[0][2]","output_format":"rows[0][3]","size":"rows[0][4]","quality":"rows[0][5]","usage":"rows[0][6]"}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Created", LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Background", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Output Format", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Size", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Quality", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Usage", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    @Override
    public ResponseMapper getResponseMapper() {
    // Compares each mapper's identifier with resultFormat, calling equals on the identifier, so a
    // null resultFormat matches nothing. When no mapper matches, orElseThrow raises
    // NoSuchElementException, and the first match wins when identifiers repeat.
    return Arrays.stream(MAPPERS) //
    .filter(m -> m.identifier().equals(this.resultFormat)) //
    .findFirst() //
    .orElseThrow();
    }

    /**
     * Only image, prompt and result format are checked here, each failing on null or empty with a
     * message naming the field. Ranges such as N from 1 to 10 are enforced by the dialog widgets, not
     * here.
     */
    @Override
        public void validate() throws InvalidSettingsException {
            // Checks run in this order and stop at the first failure. When both image and prompt
            // are missing, only the image message is reported.
            if (image == null || image.isEmpty()) {
                throw new InvalidSettingsException("Value for “Image” is required.");
            }
            if (prompt == null || prompt.isEmpty()) {
                throw new InvalidSettingsException("Value for “Prompt” is required.");
            }
            // An empty string counts as missing here too, so a format that passes this check can
            // still fail to match any mapper in getResponseMapper.
            if (resultFormat == null || resultFormat.isEmpty()) {
                throw new InvalidSettingsException("Value for “Result Format” is required.");
            }
        }

        @Override
        public String getResponseType() {
            // States that the reply is expected as JSON, which is the input the Jolt mapping in
            // MAPPERS works on.
            return "application/json";
        }

        @Override
        public BodyType getBodyType() {
            // The request goes out as a multipart form, so the body comes from getBodyParams and
            // not from getJsonBody.
            return BodyType.MULTIPART;
        }

        @Override
        public String getJsonBody() {
            // Returns null because a multipart body has no JSON text.
            return null;
        }

        @Override
        public List<Param> getBodyParams() {
             // A new list is built on each call, so the result reflects the fields as they are at
             // that moment.
             final var params = new ArrayList<Param>();
             // Image and prompt are added unconditionally and always occupy the first two
             // positions.
             params.add(new Param("image", new File(image)));
             params.add(new Param("prompt", String.valueOf(prompt)));
             // optional fields are only sent when their toggle is enabled
             if(maskEnabled) {
             	// Like the image, the mask is passed as a File, built from the chosen path.
             	params.add(new Param("mask", new File(mask)));
             }
             if(backgroundEnabled) {
             	params.add(new Param("background", String.valueOf(background)));
             }
             if(modelEnabled) {
             	params.add(new Param("model", String.valueOf(model)));
             }
             if(nEnabled) {
             	// The int is turned into decimal text; for example, n set to 3 becomes the part
             	// "3".
             	params.add(new Param("n", String.valueOf(n)));
             }
             if(sizeEnabled) {
             	params.add(new Param("size", String.valueOf(size)));
             }
             if(responseFormatEnabled) {
             	params.add(new Param("response_format", String.valueOf(responseFormat)));
             }
             if(outputFormatEnabled) {
             	params.add(new Param("output_format", String.valueOf(outputFormat)));
             }
             if(outputCompressionEnabled) {
             	// Sent as decimal text with no clamping here; an entry of 100 becomes "100".
             	params.add(new Param("output_compression", String.valueOf(outputCompression)));
             }
             if(userEnabled) {
             	params.add(new Param("user", String.valueOf(user)));
             }
             if(inputFidelityEnabled) {
             	params.add(new Param("input_fidelity", String.valueOf(inputFidelity)));
             }
             if(streamEnabled) {
             	// Carries the dropdown text itself, so selecting true sends the part "true".
             	params.add(new Param("stream", String.valueOf(stream)));
             }
             if(partialImagesEnabled) {
             	params.add(new Param("partial_images", String.valueOf(partialImages)));
             }
             if(qualityEnabled) {
             	params.add(new Param("quality", String.valueOf(quality)));
             }

            // Parts follow the order of the checks above. For example, with only nEnabled and
            // sizeEnabled set, the list is image, prompt, n, size.
            return params;
        }
}
