/*
 * Holds the settings of the transcription node and turns them into a multipart request body. Each
 * optional API field is paired with a boolean flag, and a BooleanReference marker links the two.
 * The marker shows or hides the value in the dialog, and getBodyParams sends the field only while
 * its flag is on. The two array fields use custom persistors that store plain string arrays.
 * resultFormat holds the identifier of one entry of MAPPERS, and getResponseMapper looks it up.
 */
package com.bratavan.nodes.openai.v1.operation.createtranscription;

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
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Suppresses access-restriction warnings; the file widget annotation is imported from an internal
 * package.
 */
@SuppressWarnings("restriction")
class CreateTranscriptionNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to an empty string, which validate rejects, so a file must be chosen. In
     * getBodyParams it is wrapped in a File part instead of being sent as text.
     */
    @Widget(title = "File", description = """
              The audio file object (not file name) to transcribe, in one of these formats: flac, mp3, mp4, mpeg, mpga, m4a, ogg, wav, or webm.
                  """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String file = "";

    /**
     * Defaults to null and is sent in every request through String.valueOf, so an unset model goes
     * out as the text "null". Only its text widget annotation checks that it is non-empty;
     * validate does not.
     */
    @Widget(title = "Model", description = """
              ID of the model to use. The options are <tt>gpt-4o-transcribe</tt>, <tt>gpt-4o-mini-transcribe</tt>, and <tt>whisper-1</tt> (which is powered by our open source Whisper V2 model).
                  """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
            minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String model = null;

    /**
     * Flag for the optional language field: it drives the SHOW effect on language through
     * LanguageEnabledRef and decides whether getBodyParams adds a "language" part. The other "Set
     * ..." flags below follow the same pattern.
     */
    @Widget(title = "Set Language", description = "Enable to set the optional field <b>Language</b>")
    @ValueReference(LanguageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean languageEnabled = false;

    /**
     * Marker type only; it links this flag's value to the Effect predicate on the language field.
     */
    private static final class LanguageEnabledRef
            implements BooleanReference {
    }

    /**
     * Visible only while languageEnabled is true; if the flag is on and the value is still null,
     * the part is sent as "null".
     */
    @Widget(title = "Language", description = """
              The language of the input audio. Supplying the input language in <a href="https://en.wikipedia.org/wiki/List_of_ISO_639-1_codes">ISO-639-1</a> (e.g. <tt>en</tt>) format will improve accuracy and latency.
                  """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LanguageEnabledRef.class, type = Effect.EffectType.SHOW)
    String language = null;

    @Widget(title = "Set Prompt", description = "Enable to set the optional field <b>Prompt</b>")
    @ValueReference(PromptEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean promptEnabled = false;

    private static final class PromptEnabledRef
            implements BooleanReference {
    }

    /**
     * Sent as "prompt" only when promptEnabled is true; this class does not check it against the
     * audio language.
     */
    @Widget(title = "Prompt", description = """
              An optional text to guide the model's style or continue a previous audio segment. The <a href="https://platform.openai.com/docs/guides/speech-to-text#prompting">prompt</a> should match the audio language.
                  """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PromptEnabledRef.class, type = Effect.EffectType.SHOW)
    String prompt = null;

    @Widget(title = "Set Response Format", description = "Enable to set the optional field <b>Response Format</b>")
    @ValueReference(ResponseFormatEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean responseFormatEnabled = false;

    private static final class ResponseFormatEnabledRef
            implements BooleanReference {
    }

    /**
     * The default "json" is one of the offered choices, so a newly created node shows a valid
     * selection. The value is sent only when responseFormatEnabled is on.
     */
    @Widget(title = "Response Format", description = """
              The format of the output, in one of these options: <tt>json</tt>, <tt>text</tt>, <tt>srt</tt>, <tt>verbose_json</tt>, or <tt>vtt</tt>. For <tt>gpt-4o-transcribe</tt> and <tt>gpt-4o-mini-transcribe</tt>, the only supported format is <tt>json</tt>.
                  """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ResponseFormatEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Response_FormatChoicesProvider.class)
    String responseFormat = "json";

    /**
     * Fixed list of response formats offered in the dialog; the responseFormat default must stay
     * in this list.
     */
    private static final String[] RESPONSE_FORMAT_VALUES = { "json", "text", "srt", "verbose_json", 
                "vtt" };

    private static final class Response_FormatChoicesProvider
            implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Returns the same fixed list whatever the dialog context.
            return Arrays.asList(CreateTranscriptionNodeParameters.RESPONSE_FORMAT_VALUES);
        }

    }

    @Widget(title = "Set Temperature", description = "Enable to set the optional field <b>Temperature</b>")
    @ValueReference(TemperatureEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean temperatureEnabled = false;

    private static final class TemperatureEnabledRef
            implements BooleanReference {
    }

    /**
     * Kept as a string and sent unchanged; the 0 to 1 range stated in the description is not
     * checked in this class.
     */
    @Widget(title = "Temperature", description = """
              The sampling temperature, between 0 and 1. Higher values like 0.8 will make the output more random, while lower values like 0.2 will make it more focused and deterministic. If set to 0, the model will use <a href="https://en.wikipedia.org/wiki/Log_probability">log probability</a> to automatically increase the temperature until certain thresholds are hit.
                  """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = TemperatureEnabledRef.class, type = Effect.EffectType.SHOW)
    String temperature = null;

    @Widget(title = "Set Stream", description = "Enable to set the optional field <b>Stream</b>")
    @ValueReference(StreamEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean streamEnabled = false;

    private static final class StreamEnabledRef
            implements BooleanReference {
    }

    /**
     * Stored as the string "true" or "false", chosen from the shared boolean choices, and written
     * to settings through StreamPersistor.
     */
    @Widget(title = "Stream", description = """
            \t<p>If set to true, the model response data will be streamed to the client
            as it is generated using <a href="https://developer.mozilla.org/en-US/docs/Web/API/Server-sent_events/Using_server-sent_events#Event_stream_format">server-sent events</a>.
            See the <a href="https://platform.openai.com/docs/guides/speech-to-text?lang=curl#streaming-transcriptions">Streaming section of the Speech-to-Text guide</a>
            for more information.</p>
            <p>Note: Streaming is not supported for the <tt>whisper-1</tt> model and will be ignored.</p>
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StreamEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(StreamPersistor.class)
    String stream = Boolean.FALSE.toString();

    /**
     * Only supplies the settings key "stream"; load and save are inherited from the shared
     * boolean-choice persistor in NodeParametersUtils.
     */
    @SuppressWarnings("restriction")
    private static final class StreamPersistor
            extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "stream";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }

    }

    @Widget(title = "Set Chunking Strategy", description = "Enable to set the optional field <b>Chunking Strategy</b>")
    @ValueReference(ChunkingStrategyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean chunkingStrategyEnabled = false;

    private static final class ChunkingStrategyEnabledRef
            implements BooleanReference {
    }

    /**
     * Free text sent unchanged as "chunking_strategy"; this class does not check whether it holds
     * "auto" or an object.
     */
    @Widget(title = "Chunking Strategy", description = """
              Controls how the audio is cut into chunks. When set to <tt>&quot;auto&quot;</tt>, the server first normalizes loudness and then uses voice activity detection (VAD) to choose boundaries. <tt>server_vad</tt> object can be provided to tweak VAD detection parameters manually. If unset, the audio is transcribed as a single block.
                  """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ChunkingStrategyEnabledRef.class, type = Effect.EffectType.SHOW)
    String chunkingStrategy = null;

    @Widget(title = "Set Timestamp Granularities", description = "Enable to set the optional field <b>Timestamp Granularities</b>")
    @ValueReference(TimestampGranularitiesEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean timestampGranularitiesEnabled = false;

    private static final class TimestampGranularitiesEnabledRef
            implements BooleanReference {
    }

    /**
     * Defaults to a single "segment" entry. The default has no effect on the request until
     * timestampGranularitiesEnabled is switched on.
     */
    @Widget(title = "Timestamp Granularities", description = """
              The timestamp granularities to populate for this transcription. <tt>response_format</tt> must be set <tt>verbose_json</tt> to use timestamp granularities. Either or both of these options are supported: <tt>word</tt>, or <tt>segment</tt>. Note: There is no additional latency for segment timestamps, but generating word timestamps incurs additional latency.
                  """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = TimestampGranularitiesEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Timestamp_GranularitiesPersistor.class)
    Timestamp_Granularities[] timestampGranularities = { new Timestamp_Granularities(
            "segment")};

    /**
     * Values offered in the drop-down of each timestamp granularity entry.
     */
    private static final String[] TIMESTAMP_GRANULARITIES_VALUES = { 
                "word", "segment" };

    /**
     * Stores the whole array under the one key "timestampGranularities" as a string array holding
     * each entry's text.
     */
    private static final class Timestamp_GranularitiesPersistor
            implements NodeParametersPersistor<Timestamp_Granularities[]> {

        static final String CONFIG_KEY = "timestampGranularities";

        @Override
        public Timestamp_Granularities[] load(
                final NodeSettingsRO settings) throws InvalidSettingsException {
            // Wraps each stored string in a new entry. For example, a stored ["word", "segment"]
            // loads as two entries with those texts. Loaded values are not checked against
            // TIMESTAMP_GRANULARITIES_VALUES.
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY))
                    .map(Timestamp_Granularities::new)
                    .toArray(Timestamp_Granularities[]::new);
        }

        @Override
        public void save(
                final Timestamp_Granularities[] obj,
                final NodeSettingsWO settings) {
            // Keeps only each entry's text, in array order, so save and load round-trip the same
            // sequence.
            final String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key as the only settings path this persistor owns.
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * Wrapper that lets the array widget show each element as a drop-down of the allowed values
     * instead of a bare string.
     */
    static final class Timestamp_Granularities
            implements WidgetGroup {

        /**
         * The empty title and description leave each array element without its own label or help
         * text.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Timestamp_GranularitiesChoicesProvider.class)
        String text;

        private static final class Timestamp_GranularitiesChoicesProvider
                implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(
                        CreateTranscriptionNodeParameters.TIMESTAMP_GRANULARITIES_VALUES);
            }

        }

        /**
         * An element created through this constructor has null text until a value is chosen.
         */
        Timestamp_Granularities() {
        }

        Timestamp_Granularities(final String text) {
            this.text = text;
        }

    }

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef
            implements BooleanReference {
    }

    /**
     * Defaults to one entry holding INCLUDE_VALUES[0], that is "logprobs". Like the other optional
     * fields, it is sent only while includeEnabled is true.
     */
    @Widget(title = "Include", description = """
                \tAdditional information to include in the transcription response.
                <tt>logprobs</tt> will return the log probabilities of the tokens in the
                response to understand the model's confidence in the transcription.
                <tt>logprobs</tt> only works with response_format set to <tt>json</tt> and only with
                the models <tt>gpt-4o-transcribe</tt> and <tt>gpt-4o-mini-transcribe</tt>.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(
            CreateTranscriptionNodeParameters.INCLUDE_VALUES[0]) };

    /**
     * Static fields are initialized when the class loads, before any instance field initializer
     * runs, so the include default above can read this array even though it is declared below it;
     * the same holds for MAPPERS and resultFormat.
     */
    private static final String[] INCLUDE_VALUES = { "logprobs" };

    /**
     * Same scheme as the timestamp persistor: the entries' texts are saved as one string array
     * under "include" and wrapped again on load.
     */
    private static final class IncludePersistor
            implements NodeParametersPersistor<Include[]> {

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(
                final NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string becomes one Include entry, in stored order; an empty stored array
            // loads as an empty array.
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY))
                    .map(Include::new)
                    .toArray(Include[]::new);
        }

        @Override
        public void save(
                final Include[] obj,
                final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * Array element wrapper giving each include entry a drop-down limited to INCLUDE_VALUES.
     */
    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider
                implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(
                        CreateTranscriptionNodeParameters.INCLUDE_VALUES);
            }

        }

        /**
         * An element created through this constructor has null text until a value is chosen.
         */
        Include() {
        }

        Include(final String text) {
            this.text = text;
        }

    }

    /**
     * Defaults to the identifier of MAPPERS[0], the structured-table mapper. The Migration
     * annotation handles loading this value from older settings.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Text:</b> The transcribed text.</li>
            \t<li><b>Logprobs:</b> The log probabilities of the tokens in the transcription. Only returned with the models <tt>gpt-4o-transcribe</tt> and <tt>gpt-4o-mini-transcribe</tt> if <tt>logprobs</tt> is added to the <tt>include</tt> array.</li>
            \t<li><b>Usage:</b> Usage statistics for models billed by audio input duration.</li>
            \t<li><b>Language:</b> The language of the input audio.</li>
            \t<li><b>Duration:</b> The duration of the input audio.</li>
            \t<li><b>Words:</b> Extracted words and their corresponding timestamps.</li>
            \t<li><b>Segments:</b> Segments of the transcribed text and their corresponding details.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateTranscriptionNodeParameters.CreateTranscriptionNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = CreateTranscriptionNodeParameters.MAPPERS[0]
            .identifier();

    /**
     * The order of the mappers sets the order of the dialog choices and the default. In the first
     * mapper, the Jolt shift moves each top-level response field to one cell of row 0, and the
     * index rows[0][i] must match the order of the addBodyColumn calls. For example,
     * {"text":"hi","duration":2.5} puts "hi" in column 0 (Text) and 2.5 in column 4 (Duration).
     * The second mapper is the raw-response option.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping(
                            """
                                    [{"operation":"shift","spec":{"text":"rows[0][0]","logprobs":"rows[0][1]","usage":"rows[0][2]","language":"rows[0][3]","duration":"rows[0][4]","words":"rows[0][5]","segments":"rows[0][6]"}}]""")
                    .addBodyColumn(new DataColumnSpecCreator("Text",
                            StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Logprobs",
                            JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Usage",
                            JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Language",
                            StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Duration",
                            DoubleCell.DoubleCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Words",
                            JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Segments",
                            JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build() };

    /**
     * Hands this node's MAPPERS to the shared provider, which builds the Result Format choices
     * from them.
     */
    private static final class CreateTranscriptionNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return CreateTranscriptionNodeParameters.MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Picks the first mapper whose identifier equals resultFormat. If no identifier matches,
        // for example with a null or unknown stored value, orElseThrow raises
        // NoSuchElementException.
        return Arrays.stream(CreateTranscriptionNodeParameters.MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }

    /**
     * Checks only that the file and the result format are non-empty; no other field is checked
     * here.
     */
    @Override
    public void validate()
            throws InvalidSettingsException {
        if (file == null || file.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “File” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Multipart is chosen so that the audio file can go out as a file part. For that reason the
     * body comes from getBodyParams and getJsonBody returns null.
     */
    @Override
    public BodyType getBodyType() {
        return HttpRequestNodeParameters.BodyType.MULTIPART;
    }

    /**
     * Builds the parts in a fixed order: file and model always, then each optional field whose
     * flag is on. String.valueOf turns a null value into the text "null". For example, with only
     * languageEnabled set and language "en", the list is file, model, language.
     */
    @Override
    public List<Param> getBodyParams() {
        var params = new ArrayList<Param>();

        params.add(new Param("file",
                new HttpRequestNodeParameters.File(this.file)));

        params.add(new Param("model", String.valueOf(this.model)));

        if (this.languageEnabled) {
            params.add(
                    new Param("language", String.valueOf(this.language)));
        }

        if (this.promptEnabled) {
            params.add(new Param("prompt", String.valueOf(this.prompt)));
        }

        if (this.responseFormatEnabled) {
            params.add(new Param("response_format",
                    String.valueOf(this.responseFormat)));
        }

        if (this.temperatureEnabled) {
            params.add(new Param("temperature",
                    String.valueOf(this.temperature)));
        }

        if (this.streamEnabled) {
            params.add(
                    new Param("stream", String.valueOf(this.stream)));
        }

        if (this.chunkingStrategyEnabled) {
            params.add(new Param("chunking_strategy",
                    String.valueOf(this.chunkingStrategy)));
        }

        // Each entry becomes its own part with the same name "timestamp_granularities". For
        // example, the entries word and segment give two parts. When the flag is off, nothing is
        // sent, even though the default array is non-empty.
        if (this.timestampGranularitiesEnabled) {
            Arrays.stream(this.timestampGranularities)
                    .forEach(value -> params.add(new Param(
                            "timestamp_granularities", value.text)));
        }

        if (this.includeEnabled) {
            // Same as above: one "include" part for each entry, in array order, and none while
            // includeEnabled is false.
            Arrays.stream(this.include)
                    .forEach(value -> params.add(new Param("include", value.text)));
        }

        return params;
    }

    /**
     * No JSON body, because getBodyType selects multipart and the parts come from getBodyParams.
     */
    @Override
    public String getJsonBody() {
        return null;
    }

}
