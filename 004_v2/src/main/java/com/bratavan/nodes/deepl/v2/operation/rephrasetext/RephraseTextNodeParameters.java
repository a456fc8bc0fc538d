/*
 * Holds the settings of a node that sends a form-encoded POST to the DeepL rephrase endpoint, and
 * builds that request from them. Each row of the text array becomes its own "text" body parameter.
 * Target language, writing style and tone are sent only when their enable flags are set, and the
 * same flags show or hide those fields in the dialog. Choice lists come from static string arrays
 * through small providers. A static block fills and sorts the shared response-mapper list, and the
 * stored result format is handed with that list to the request builder.
 */
package com.bratavan.nodes.deepl.v2.operation.rephrasetext;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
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

/**
 * Node parameters for Rephrase Text
 */
@SuppressWarnings({ "restriction", "squid:S1192" })
final class RephraseTextNodeParameters implements HttpRequestNodeParameters {

    // Offers the nine writing-style strings in array order, whatever the dialog context.
    private static final class Writing_StyleChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(WRITING_STYLE_VALUES);
        }
    }


    // Offers the nine tone strings in array order, whatever the dialog context.
    private static final class ToneChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(TONE_VALUES);
        }
    }

    // Saves the Text rows as one flat string array under the single key "text", so row order is
    // kept across save and load.
    private static final class TextPersistor implements NodeParametersPersistor<Text[]> {

        static final String CONFIG_KEY = "text";

        @Override
        public Text[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Wraps each stored string in a new Text, rebuilding one dialog row per saved string.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Text::new).toArray(Text[]::new);
        }

        @Override
        public void save(final Text[] obj, final NodeSettingsWO settings) {
            // Unwraps each row to its string; the default single row holds null, so null elements
            // can be written here.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // The one path matches the single key used by load and save.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    // Wraps one string so each array element is shown as one input row; title and description are
    // empty because the array widget carries the label.
    static final class Text implements WidgetGroup {

        @Widget(title = "", description = "")
        String text;

        /**
         * Leaves text null, the same state as the default single row.
         */
        Text() {
        }

        Text(final String text) {
            this.text = text;
        }
    }

    // Offers the fourteen language codes in array order.
    private static final class Target_LangChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(TARGET_LANG_VALUES);
        }
    }

    // parameter definition

    @Widget(title = "Text", description = """
            Text to be improved. Only UTF-8-encoded plain text is supported. Improvements are returned in the same order \
            as they are requested.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(TextPersistor.class)
    Text[] text = { new Text(null) };

    // Drives two things: through TargetLangEnabledRef it shows targetLang in the dialog, and in
    // getRequestParams it decides whether target_lang is sent.
    @Widget(title = "Set Target Language", description = """
            Enable to set the optional field <b>Target Language</b>""")
    @ValueReference(TargetLangEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean targetLangEnabled = false;

    // Marker type that links the flag above to the SHOW effect on targetLang.
    private static final class TargetLangEnabledRef implements BooleanReference {
    }

    // Defaults to "de", the first array entry; the value is kept while hidden but ignored unless
    // the flag is on.
    @Widget(title = "Target Language", description = """
            	<p>The language for the text improvement. Options currently available:</p>
            <ul>
            <li><tt>de</tt> - German</li>
            <li><tt>en</tt> - English (unspecified variant, defaults to <tt>en-US</tt>)</li>
            <li><tt>en-GB</tt> - English (British)</li>
            <li><tt>en-US</tt> - English (American)</li>
            <li><tt>es</tt> - Spanish</li>
            <li><tt>fr</tt> - French</li>
            <li><tt>it</tt> - Italian</li>
            <li><tt>ja</tt> - Japanese</li>
            <li><tt>ko</tt> - Korean</li>
            <li><tt>pt</tt> - Portuguese (unspecified variant, defaults to <tt>pt-PT</tt>)</li>
            <li><tt>pt-BR</tt> - Portuguese (Brazilian)</li>
            <li><tt>pt-PT</tt> - Portuguese (all Portuguese variants excluding Brazilian Portuguese)</li>
            <li><tt>zh</tt> - Chinese (unspecified variant, defaults to <tt>zh-Hans</tt>)</li>
            <li><tt>zh-Hans</tt> - Chinese (simplified)</li>
            </ul>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = TargetLangEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(value = Target_LangChoicesProvider.class)
    String targetLang = TARGET_LANG_VALUES[0];
    // Order here is the dialog order, and index 0 is the default, so reordering changes the
    // default. Class initialization fills this array before any instance initializer reads it.
    private static final String[] TARGET_LANG_VALUES = {
    		"de",
    		"en",
    		"en-GB",
    		"en-US",
    		"es",
    		"fr",
    		"it",
    		"ja",
    		"ko",
    		"pt",
    		"pt-BR",
    		"pt-PT",
    		"zh",
    		"zh-Hans"
    };

    // Shows writingStyle via WritingStyleEnabledRef and gates the writing_style parameter.
    @Widget(title = "Set Writing Style", description = """
            Enable to set the optional field <b>Writing Style</b>""")
    @ValueReference(WritingStyleEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean writingStyleEnabled = false;

    private static final class WritingStyleEnabledRef implements BooleanReference {
    }

    // Defaults to "academic", the first array entry.
    @Widget(title = "Writing Style", description = """
            	Specify a style to rephrase your text in a way that fits your audience and goals.
            The <tt>prefer_</tt> prefix allows falling back to the default style if the language does not yet support styles.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = WritingStyleEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(value = Writing_StyleChoicesProvider.class)
    String writingStyle = WRITING_STYLE_VALUES[0];
    // The prefer_ entries are separate values sent as-is; they are not combined with the plain
    // ones.
    private static final String[] WRITING_STYLE_VALUES = {
    		"academic",
    		"business",
    		"casual",
    		"default",
    		"simple",
    		"prefer_academic",
    		"prefer_business",
    		"prefer_casual",
    		"prefer_simple"
    };

    // Shows tone via ToneEnabledRef and gates the tone parameter.
    @Widget(title = "Set Tone", description = """
            Enable to set the optional field <b>Tone</b>""")
    @ValueReference(ToneEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean toneEnabled = false;

    private static final class ToneEnabledRef implements BooleanReference {
    }

    // Defaults to "confident", the first array entry.
    @Widget(title = "Tone", description = """
            	Specify the desired tone for your text.
            The <tt>prefer_</tt> prefix allows falling back to the default tone if the language does not yet support tones.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ToneEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(value = ToneChoicesProvider.class)
    String tone = TONE_VALUES[0];
    private static final String[] TONE_VALUES = {
    		"confident",
    		"default",
    		"diplomatic",
    		"enthusiastic",
    		"friendly",
    		"prefer_confident",
    		"prefer_diplomatic",
    		"prefer_enthusiastic",
    		"prefer_friendly"
    };

    // Stores the identifier of one mapper from MAPPERS. The default is the first mapper after
    // sorting, which is safe to read because the static block has run before any instance exists.
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Detected Source Language:</b> The language detected in the source text.</li>
            	<li><b>Text:</b> The improved text.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            	<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RephraseTextNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    // Filled once by the static block and shared by every instance; the choices provider returns
    // this same list.
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    // Feeds the sorted mapper list to the shared base provider, which turns it into the Result
    // Format choices.
    private static final class RephraseTextNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    static {
        // The Jolt shift turns each element of "improvements" into one row: #2 is that element's
        // index, so improvement 0 goes to rows[0][0] (language) and rows[0][1] (text). For
        // example, two improvements give a two-row, two-column table.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping(
                """
                        [{"operation":"shift","spec":{"improvements":{"*":{"detected_source_language":"rows[#2][0]","text":"rows[#2][1]"}}}}]""")
                        .addBodyColumn(new DataColumnSpecCreator("Detected Source Language", StringCell.StringCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Text", StringCell.StringCellFactory.TYPE).createSpec())
                .build()
        );

        // Raw mapper: the body plus the X-Trace-ID response header as an extra column.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody()
            .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
            .build()
        );

        // Adds any extension mappers registered for the operation id "rephraseText".
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("rephraseText"));
        
        // Sorts by ascending priority. This sets both the order of the choices and which mapper is
        // the default, since resultFormat takes element 0. List.sort is stable, so ties keep the
        // order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Rejects a null or zero-length array, since at least one text row is expected.
        if (text == null || text.length == 0) {
            throw new InvalidSettingsException("Value for “Text” is required.");
        }
        // A missing format would leave no mapper to pick.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath(
                "/v2/write/rephrase");
        // Parameters are sent as form fields in the body, not as JSON.
        builder.setBodyType(BodyType.FORM);

        // Adds one "text" parameter per row under the same name, in row order: rows "a" and "b"
        // give text=a then text=b.
        Arrays.stream(this.text).forEach( value -> builder.addParam(new Param(ParamType.BODY,
                "text",
                value.text)));
        if (targetLangEnabled) {
            builder.addParam(new Param(ParamType.BODY,
                    "target_lang",
                    this.targetLang));
        }

        if (writingStyleEnabled) {
            builder.addParam(new Param(ParamType.BODY,
                    "writing_style",
                    this.writingStyle));
        }

        if (toneEnabled) {
            builder.addParam(new Param(ParamType.BODY,
                    "tone",
                    this.tone));
        }

        builder.setResponseType("application/json");
        // Picks, from the mapper list, the one matching the stored resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
