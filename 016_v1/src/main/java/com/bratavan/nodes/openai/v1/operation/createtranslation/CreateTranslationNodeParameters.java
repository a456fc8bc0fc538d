/*
 * Holds the dialog settings for the audio translation request and turns them into a multipart
 * request body and a response-to-table mapping. The file and model are always sent. Prompt,
 * response format and temperature each pair with a checkbox that both shows the input in the
 * dialog and decides whether the field is sent. The result format picks one entry from a static
 * mapper array that both feeds the dialog choices and maps the response, and validate rejects an
 * empty file or result format.
 */
package com.bratavan.nodes.openai.v1.operation.createtranslation;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell;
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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class CreateTranslationNodeParameters implements HttpRequestNodeParameters {

    /**
     * Holds the local file path chosen in the dialog; with the empty default validate fails until
     * a file is picked, and getBodyParams sends the path as the file part.
     */
    @Widget(title = "File", description = """
            The audio file object (not file name) translate, in one of these formats: flac, mp3, mp4, mpeg, mpga, m4a, ogg, wav, or webm.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String file = "";

    /**
     * Starts as null; the non-empty check comes only from the text widget's validation, because
     * validate covers just the file and the result format.
     */
    @Widget(title = "Model", description = """
            ID of the model to use. Only <tt>whisper-1</tt> (which is powered by our open source Whisper V2 model) is currently available.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
            minLengthValidation = IsNotEmptyValidation.class
    )
    String model = null;

    /**
     * Marker type linking the promptEnabled checkbox to the Effect on prompt, so the prompt input
     * is shown only while the box is ticked.
     */
    @SuppressWarnings("unused")
    private static final class PromptEnabledRef implements BooleanReference {
    }
    /**
     * Besides controlling visibility, this flag decides in getBodyParams whether a prompt part is
     * sent at all; when false, any stored prompt text is ignored.
     */
    @Widget(title = "Set Prompt", description = "Enable to set the optional field <b>Prompt</b>")
    @ValueReference(PromptEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean promptEnabled = false;

    @Widget(title = "Prompt", description = """
            An optional text to guide the model's style or continue a previous audio segment. The <a href="https://platform.openai.com/docs/guides/speech-to-text#prompting">prompt</a> should be in English.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PromptEnabledRef.class, type = Effect.EffectType.SHOW)
    String prompt = null;

    @SuppressWarnings("unused")
    private static final class ResponseFormatEnabledRef implements BooleanReference {
    }
    @Widget(title = "Set Response Format", description = "Enable to set the optional field <b>Response Format</b>")
    @ValueReference(ResponseFormatEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean responseFormatEnabled = false;

    /**
     * Defaults to json but is sent only when responseFormatEnabled is true; the dropdown offers
     * exactly the values in RESPONSE_FORMAT_VALUES.
     */
    @Widget(title = "Response Format", description = """
            The format of the output, in one of these options: <tt>json</tt>, <tt>text</tt>, <tt>srt</tt>, <tt>verbose_json</tt>, or <tt>vtt</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ResponseFormatEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Response_FormatChoicesProvider.class)
    String responseFormat = "json";

    /**
     * Returns a fixed-size list view over the static array, read at call time, so declaring the
     * array below this class causes no initialization problem.
     */
    private static final class Response_FormatChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(RESPONSE_FORMAT_VALUES);
        }
    }
    private static final String[] RESPONSE_FORMAT_VALUES = new String[]{"json", "text", "srt", "verbose_json", "vtt"};

    @SuppressWarnings("unused")
    private static final class TemperatureEnabledRef implements BooleanReference {
    }
    @Widget(title = "Set Temperature", description = "Enable to set the optional field <b>Temperature</b>")
    @ValueReference(TemperatureEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean temperatureEnabled = false;

    /**
     * Kept as text rather than a number, so no range check happens here; when enabled, the string
     * is passed on as entered, e.g. "0.2" is sent as the text 0.2.
     */
    @Widget(title = "Temperature", description = """
            The sampling temperature, between 0 and 1. Higher values like 0.8 will make the output more random, while lower values like 0.2 will make it more focused and deterministic. If set to 0, the model will use <a href="https://en.wikipedia.org/wiki/Log_probability">log probability</a> to automatically increase the temperature until certain thresholds are hit.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = TemperatureEnabledRef.class, type = Effect.EffectType.SHOW)
    String temperature = null;

    /**
     * Stores the identifier of the chosen mapper, defaulting to the first entry of MAPPERS, the
     * structured table; static MAPPERS is initialized before any instance field, so this reference
     * works despite its position below.
     */
    @Widget(title = "Result Format", description= """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Text:</b> The translated text.</li>
            	<li><b>Language:</b> The language of the output translation (always <tt>english</tt>).</li>
            	<li><b>Duration:</b> The duration of the input audio.</li>
            	<li><b>Segments:</b> Segments of the translated text and their corresponding details.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateTranslationNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 is the structured table: the Jolt shift moves the response keys text, language,
     * duration and segments into row 0, columns 0 to 3, in the order of the added columns, e.g.
     * {"text":"Hello","language":"english","duration":3.5} becomes one row with Text Hello,
     * Language english, Duration 3.5; index 1 returns the raw response body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"text\":\"rows[0][0]\",\"language\":\"rows[0][1]\",\"duration\":\"rows[0][2]\",\"segments\":\"rows[0][3]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Text", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Language", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Duration", DoubleCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Segments", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Hands the same MAPPERS array to the shared choices provider, so the dialog options and
     * getResponseMapper draw from one list.
     */
    private static final class CreateTranslationNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Picks the first mapper whose identifier equals resultFormat; if none matches, including when
     * resultFormat is null, orElseThrow raises NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (file == null || file.isEmpty()) {
           throw new InvalidSettingsException("Value for “File” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * The multipart body type goes with getBodyParams supplying the request content, while
     * getJsonBody returns null.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.MULTIPART;
    }

    @Override
    public List<Param> getBodyParams() {
        final List<Param> params = new ArrayList<>();
        params.add(new Param("file", new File(file)));
        params.add(new Param("model", String.valueOf(model)));
        if (promptEnabled) {
            params.add(new Param("prompt", String.valueOf(prompt)));
        }
        if (responseFormatEnabled) {
            params.add(new Param("response_format", String.valueOf(responseFormat)));
        }
        if (temperatureEnabled) {
            params.add(new Param("temperature", String.valueOf(temperature)));
        }
        return params;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
