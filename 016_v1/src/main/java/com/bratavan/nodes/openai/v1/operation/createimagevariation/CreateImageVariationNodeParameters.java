/*
 * Holds the dialog settings for the image variation request and turns them into a multipart form
 * body and a result table mapper. The required image path is always sent. Each optional field has
 * a boolean toggle that shows its input in the dialog and decides whether getBodyParams sends it.
 * The chosen Result Format identifier selects one of two mappers in MAPPERS: a Jolt-driven
 * structured table or a raw body and status row. The framework is expected to call validate before
 * the body is built, since validate is what rejects an empty image path or result format.
 */
package com.bratavan.nodes.openai.v1.operation.createimagevariation;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;

@SuppressWarnings("restriction")
class CreateImageVariationNodeParameters implements HttpRequestNodeParameters {
    /**
     * Required field; the empty default fails validate, and getBodyParams always sends it as a
     * file part named image.
     */
    @Widget(title = "Image", description = """
            The image to use as the basis for the variation(s). Must be a valid PNG file, less than 4MB, and square.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String image = "";

    /**
     * Each optional field follows this pattern: the toggle's BooleanReference drives the SHOW
     * effect on the field below, and getBodyParams reads the same toggle to decide whether to send
     * it.
     */
    @Widget(title = "Set Model", description = "Enable to set the optional field <b>Model</b>")
    @ValueReference(ModelEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean modelEnabled = false;
    private static final class ModelEnabledRef implements BooleanReference {}

    @Widget(title = "Model", description = """
            The model to use for image generation. Only <tt>dall-e-2</tt> is supported at this time.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ModelEnabledRef.class, type = Effect.EffectType.SHOW)
    String model = null;

    @Widget(title = "Set N", description = "Enable to set the optional field <b>N</b>")
    @ValueReference(NEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean nEnabled = false;
    private static final class NEnabledRef implements BooleanReference {}

    /**
     * The dialog bounds come from the two validation classes below: 1 is the minimum and 10 the
     * maximum. The default of 1 is only sent once the toggle is on.
     */
    @Widget(title = "N", description = """
            The number of images to generate. Must be between 1 and 10.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = NEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = NMinValidation.class, maxValidation = NMaxValidation.class)
    int n = 1;
    private static final class NMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }
    private static final class NMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 10;
        }
    }

    @Widget(title = "Set Response Format", description = "Enable to set the optional field <b>Response Format</b>")
    @ValueReference(ResponseFormatEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean responseFormatEnabled = false;
    private static final class ResponseFormatEnabledRef implements BooleanReference {}

    /**
     * Defaults to url, but nothing is sent while the toggle is off.
     */
    @Widget(title = "Response Format", description = """
            The format in which the generated images are returned. Must be one of <tt>url</tt> or <tt>b64_json</tt>. URLs are only valid for 60 minutes after the image has been generated.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ResponseFormatEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Response_FormatChoicesProvider.class)
    String responseFormat = "url";
    /**
     * The dialog choices come from this array, so adding a value here is enough to offer it in the
     * dialog.
     */
    private static final String[] RESPONSE_FORMAT_VALUES = { "url", "b64_json" };
    private static final class Response_FormatChoicesProvider
            implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(RESPONSE_FORMAT_VALUES);
        }
    }

    @Widget(title = "Set Size", description = "Enable to set the optional field <b>Size</b>")
    @ValueReference(SizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sizeEnabled = false;
    private static final class SizeEnabledRef implements BooleanReference {}

    @Widget(title = "Size", description = """
            The size of the generated images. Must be one of <tt>256x256</tt>, <tt>512x512</tt>, or <tt>1024x1024</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SizeChoicesProvider.class)
    String size = "1024x1024";
    /**
     * These sizes are what the dialog offers for Size; the default 1024x1024 must stay one of
     * them.
     */
    private static final String[] SIZE_VALUES = { "256x256", "512x512", "1024x1024" };
    private static final class SizeChoicesProvider
            implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SIZE_VALUES);
        }
    }

    @Widget(title = "Set User", description = "Enable to set the optional field <b>User</b>")
    @ValueReference(UserEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean userEnabled = false;
    private static final class UserEnabledRef implements BooleanReference {}

    @Widget(title = "User", description = """
            A unique identifier representing your end-user, which can help OpenAI to monitor and detect abuse. <a href="https://platform.openai.com/docs/guides/safety-best-practices#end-user-ids">Learn more</a>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = UserEnabledRef.class, type = Effect.EffectType.SHOW)
    String user = null;

    /**
     * The default is the identifier of MAPPERS[0], the structured table. The Migration converts
     * settings saved in an older form into an identifier.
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
    @ChoicesProvider(CreateImageVariationNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * The order matters: the first entry is the default, and the dialog lists whatever the choices
     * provider returns from this array. In the Jolt shift spec each top-level response field goes
     * to row 0 at a column index, and that index must match the order of addBodyColumn. For
     * example, created goes to rows[0][0], the Long column Created, and usage goes to rows[0][6],
     * the JSON column Usage. Fields missing from the response are not shifted into the row.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"created\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"background\":\"rows[0][2]\",\"output_format\":\"rows[0][3]\",\"size\":\"rows[0][4]\",\"quality\":\"rows[0][5]\",\"usage\":\"rows[0][6]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Created", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Background", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Output Format", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Size", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Quality", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Usage", JSONCellFactory.TYPE).createSpec())
                .build(),
            new SimpleResponseMapper.Builder()
                .withBody()
                .build()
    };
    /**
     * Exposes the same MAPPERS array to the shared choices provider, so the dialog options and
     * getResponseMapper draw on one list.
     */
    private static final class CreateImageVariationNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Returns the first mapper whose identifier equals resultFormat. If no identifier matches,
     * orElseThrow throws NoSuchElementException, so resultFormat must hold an identifier that
     * MAPPERS still contains.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Only the image path and result format are checked. The optional fields are left to the
     * dialog widgets and their toggles.
     */
    public void validate() throws InvalidSettingsException {
        if (image == null || image.isEmpty()) {
            throw new InvalidSettingsException("Value for “Image” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    /**
     * The response is expected to be JSON, which both mappers consume.
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * A multipart body is needed because the image goes as a file part; getBodyParams supplies the
     * parts, and getJsonBody returns nothing.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.MULTIPART;
    }

    /**
     * The image part comes first, then each optional field in declaration order, only when its
     * toggle is on. Values go as text, so n = 3 with nEnabled on adds the part n with the value 3.
     */
    @Override
    public List<Param> getBodyParams() {
        var params = new ArrayList<Param>();
        params.add(new Param("image", new File(this.image)));
        if (modelEnabled) params.add(new Param("model", String.valueOf(this.model)));
        if (nEnabled) params.add(new Param("n", String.valueOf(this.n)));
        if (responseFormatEnabled) params.add(new Param("response_format", String.valueOf(this.responseFormat)));
        if (sizeEnabled) params.add(new Param("size", String.valueOf(this.size)));
        if (userEnabled) params.add(new Param("user", String.valueOf(this.user)));
        return params;
    }

    /**
     * Returns null because getBodyType declares a multipart body, which is built from
     * getBodyParams.
     */
    @Override
    public String getJsonBody() {
        return null;
    }
}
