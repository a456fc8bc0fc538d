/*
 * Holds the dialog settings for one text translation request and turns them into a form-encoded
 * HTTP POST to /v2/translate. Each optional request field is paired with a boolean switch. The
 * switch shows or hides the field in the dialog through a BooleanReference, and it also decides in
 * getRequestParams whether the field is sent, so a hidden field keeps its stored value but is left
 * out of the request. The texts to translate are an array of single-string groups, which a custom
 * persistor flattens to a plain string array in the settings. validate checks the required values,
 * and getRequestParams then builds the request and picks a response mapper by the identifier in
 * resultFormat from a static list sorted by priority.
 */
package com.bratavan.nodes.deepl.v2.operation.translatetext;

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
import org.knime.core.data.def.LongCell;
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
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;

final class TranslateTextNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts with one row holding a null string, so the dialog opens with a single input line.
	 * Each array element becomes its own repeated text form field in getRequestParams, in array
	 * order. The structured result table then holds one row per translation in that same order.
	 * TextPersistor saves and loads this field as a whole.
	 */
	@Widget(
			title = "Text",
			description = """
					Text to be translated. Only UTF-8-encoded plain text is supported. The parameter may be specified multiple times and translations are returned in the same order as they are requested. Each of the parameter values may contain multiple sentences.
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(TextPersistor.class)
	Text[] text = new Text[] { new Text(null) };

	/**
	 * Wraps one string so the array widget can show each entry as a row with a single input.
	 */
	static final class Text implements WidgetGroup {

	    /**
	     * Empty title and description give the row's input no label or help text of its own; the
	     * array's own widget carries the title and description.
	     */
	    @Widget(title="", description="")
	    String text;

	    /**
	     * Delegates to the one-argument constructor with null, giving a blank row for code that
	     * needs to create an element without arguments.
	     */
	    Text() {
	        this(null);
	    }

	    /**
	     * Used for the default first row and by TextPersistor.load as the Text::new mapping
	     * function.
	     */
	    Text(String text) {
	        this.text = text;
	    }
	}

	/**
	 * Stores the text array as one flat string array under the key "text". For example, rows
	 * {"Hello"} and {"World"} save as ["Hello", "World"] and load back as two Text rows in the
	 * same order.
	 */
	private static final class TextPersistor implements NodeParametersPersistor<Text[]> {

		/**
		 * Same name as the field, and also the only path that getConfigPaths reports.
		 */
		static final String CONFIG_KEY = "text";

		@Override
		public Text[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// Reads the stored string array and wraps each entry in a new Text, keeping order. Any
			// error reading the key propagates as the InvalidSettingsException this method
			// declares, so the load fails rather than falling back to a default.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Text::new).toArray(Text[]::new);
		}

		@Override
		public void save(Text[] obj, NodeSettingsWO settings) {
			// Unwraps each row back to its string, giving exactly one entry per row in row order.
			// A row whose string was never filled is written as a null entry.
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// One path with one element, the key written by save, so the framework can link the
			// text widget to that single settings entry.
			return new String[][] { { CONFIG_KEY } };
		}
	}

	private static final class SourceLangEnabledRef implements BooleanReference {}

	/**
	 * False by default, so a request omits source_lang until the user turns this on. The value in
	 * sourceLang is saved either way.
	 */
	@Widget(
	        title = "Set Source Language",
	        description = "Enable to set the optional field <b>Source Language</b>"
	)
	@ValueReference(SourceLangEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sourceLangEnabled = false;

	/**
	 * Defaults to the first entry of SOURCE_LANG_VALUES. Instance initializers run at
	 * construction, after the static array has been set up, so referring to the array before its
	 * declaration is legal here.
	 */
	@Widget(
			title = "Source Language",
			description = """
					\t<p>Language of the text to be translated. If this parameter is omitted, the API will attempt to detect the language of the text and translate it.</p>
					<p><b>Note:</b> Some languages only work with <tt>model_type</tt> set to <tt>quality_optimized</tt>. See <a href="https://developers.deepl.com/docs/getting-started/supported-languages">supported languages</a> for more details.</p>
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SourceLangEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(Source_LangChoicesProvider.class)
	String sourceLang = SOURCE_LANG_VALUES[0];

	/**
	 * Offers every entry of SOURCE_LANG_VALUES in array order. Arrays.asList returns a fixed-size
	 * view over the array rather than a copy.
	 */
	private static final class Source_LangChoicesProvider implements StringChoicesProvider  {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(SOURCE_LANG_VALUES);
		}

	}

	/**
	 * Allowed source codes, in alphabetical order. The target list below repeats all of these and
	 * adds regional variants, and the two arrays are independent, so editing one leaves the other
	 * unchanged.
	 */
	private static final String[] SOURCE_LANG_VALUES = {
			"ACE",
			"AF",
			"AN",
			"AR",
			"AS",
			"AY",
			"AZ",
			"BA",
			"BE",
			"BG",
			"BHO",
			"BN",
			"BR",
			"BS",
			"CA",
			"CEB",
			"CKB",
			"CS",
			"CY",
			"DA",
			"DE",
			"EL",
			"EN",
			"EO",
			"ES",
			"ET",
			"EU",
			"FA",
			"FI",
			"FR",
			"GA",
			"GL",
			"GN",
			"GOM",
			"GU",
			"HA",
			"HE",
			"HI",
			"HR",
			"HT",
			"HU",
			"HY",
			"ID",
			"IG",
			"IS",
			"IT",
			"JA",
			"JV",
			"KA",
			"KK",
			"KMR",
			"KO",
			"KY",
			"LA",
			"LB",
			"LMO",
			"LN",
			"LT",
			"LV",
			"MAI",
			"MG",
			"MI",
			"MK",
			"ML",
			"MN",
			"MR",
			"MS",
			"MT",
			"MY",
			"NB",
			"NE",
			"NL",
			"OC",
			"OM",
			"PA",
			"PAG",
			"PAM",
			"PL",
			"PRS",
			"PS",
			"PT",
			"QU",
			"RO",
			"RU",
			"SA",
			"SCN",
			"SK",
			"SL",
			"SQ",
			"SR",
			"ST",
			"SU",
			"SV",
			"SW",
			"TA",
			"TE",
			"TG",
			"TH",
			"TK",
			"TL",
			"TN",
			"TR",
			"TS",
			"TT",
			"UK",
			"UR",
			"UZ",
			"VI",
			"WO",
			"XH",
			"YI",
			"YUE",
			"ZH",
			"ZU"
			};

	/**
	 * Has no enable switch, so it is sent on every request, and validate rejects a null or empty
	 * value. Defaults to the first entry of TARGET_LANG_VALUES.
	 */
	@Widget(
			title = "Target Language",
			description = """
					\t<p>The language into which the text should be translated.</p>
					<p><b>Note:</b> Some languages only work with <tt>model_type</tt> set to <tt>quality_optimized</tt>. See <a href="https://developers.deepl.com/docs/getting-started/supported-languages">supported languages</a> for more details.</p>
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(Target_LangChoicesProvider.class)
	String targetLang = TARGET_LANG_VALUES[0];

	/**
	 * Offers every entry of TARGET_LANG_VALUES in array order, as a fixed-size list view over that
	 * array.
	 */
	private static final class Target_LangChoicesProvider implements StringChoicesProvider  {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(TARGET_LANG_VALUES);
		}

	}

	/**
	 * Compared with the source list, this adds hyphenated regional variants such as EN-GB, ES-419,
	 * PT-BR and ZH-HANT. Several of these are the codes that the formality description refers to.
	 */
	private static final String[] TARGET_LANG_VALUES = {
			"ACE",
			"AF",
			"AN",
			"AR",
			"AS",
			"AY",
			"AZ",
			"BA",
			"BE",
			"BG",
			"BHO",
			"BN",
			"BR",
			"BS",
			"CA",
			"CEB",
			"CKB",
			"CS",
			"CY",
			"DA",
			"DE",
			"EL",
			"EN",
			"EN-GB",
			"EN-US",
			"EO",
			"ES",
			"ES-419",
			"ET",
			"EU",
			"FA",
			"FI",
			"FR",
			"GA",
			"GL",
			"GN",
			"GOM",
			"GU",
			"HA",
			"HE",
			"HI",
			"HR",
			"HT",
			"HU",
			"HY",
			"ID",
			"IG",
			"IS",
			"IT",
			"JA",
			"JV",
			"KA",
			"KK",
			"KMR",
			"KO",
			"KY",
			"LA",
			"LB",
			"LMO",
			"LN",
			"LT",
			"LV",
			"MAI",
			"MG",
			"MI",
			"MK",
			"ML",
			"MN",
			"MR",
			"MS",
			"MT",
			"MY",
			"NB",
			"NE",
			"NL",
			"OC",
			"OM",
			"PA",
			"PAG",
			"PAM",
			"PL",
			"PRS",
			"PS",
			"PT",
			"PT-BR",
			"PT-PT",
			"QU",
			"RO",
			"RU",
			"SA",
			"SCN",
			"SK",
			"SL",
			"SQ",
			"SR",
			"ST",
			"SU",
			"SV",
			"SW",
			"TA",
			"TE",
			"TG",
			"TH",
			"TK",
			"TL",
			"TN",
			"TR",
			"TS",
			"TT",
			"UK",
			"UR",
			"UZ",
			"VI",
			"WO",
			"XH",
			"YI",
			"YUE",
			"ZH",
			"ZH-HANS",
			"ZH-HANT",
			"ZU"
			};

	/**
	 * Switch reference for the context field. It controls the field's visibility and whether
	 * context is sent.
	 */
	private static final class ContextEnabledRef implements BooleanReference {}

	@Widget(
	        title = "Set Context",
	        description = "Enable to set the optional field <b>Context</b>"
	)
	@ValueReference(ContextEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean contextEnabled = false;

	/**
	 * Free text with no choices list. When ContextEnabledRef is on, getRequestParams sends it
	 * unchanged under the form key context.
	 */
	@Widget(
			title = "Context",
			description = """
					\t<p>The <tt>context</tt> parameter makes it possible to include additional context that can influence a translation but is not translated itself.
					This additional context can potentially improve translation quality when translating short, low-context source texts such
					as product names on an e-commerce website, article headlines on a news website, or UI elements.</p>
					<p>For example...</p>
					<ul>
					<li>When translating a product name, you might pass the product description as context.</li>
					<li>When translating a news article headline, you might pass the first few sentences or a summary of the article as context.</li>
					</ul>
					<p>For best results, we recommend sending a few complete sentences of context in the same language as the source text.
					There is no size limit for the <tt>context</tt> parameter itself, but the request body size limit of 128 KiB still applies to
					all text translation requests.</p>
					<p>If you send a request with multiple <tt>text</tt> parameters, the <tt>context</tt> parameter will be applied to each one.</p>
					<p>Characters included in the <tt>context</tt> parameter will not be counted toward billing (i.e. there is no additional
					cost for using the <tt>context</tt> parameter, and only characters sent in the text parameter(s) will be counted toward
					billing for text translation even when the <tt>context</tt> parameter is included in a request).</p>
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ContextEnabledRef.class, type = EffectType.SHOW)
	String context = null;

	/**
	 * Switch reference for the billed-characters option. It controls both visibility and whether
	 * the field is sent.
	 */
	private static final class ShowBilledCharactersEnabledRef implements BooleanReference {}

	@Widget(
	        title = "Set Show Billed Characters",
	        description = "Enable to set the optional field <b>Show Billed Characters</b>"
	)
	@ValueReference(ShowBilledCharactersEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean showBilledCharactersEnabled = false;

	/**
	 * Held as a string drawn from the shared boolean choices rather than as a Java boolean, and
	 * sent as that string. If the switch is turned on without another pick, "false" is what goes
	 * into show_billed_characters.
	 */
	@Widget(
			title = "Show Billed Characters",
			description = """
					\t<p>When true, the response will include the billed_characters parameter, giving the
					number of characters from the request that will be counted by DeepL for billing purposes.</p>
					<p>Note: for requests sent as URL-encoded forms, boolean values should be specified as &quot;1&quot; or &quot;0&quot;.</p>
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ShowBilledCharactersEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
	@Persistor(Show_Billed_CharactersPersistor.class)
	String showBilledCharacters = "false";

	/**
	 * Reuses the shared boolean-choice persistence and supplies only the settings key, which here
	 * matches the field name.
	 */
	private static final class Show_Billed_CharactersPersistor extends NodeParametersUtils.BooleanChoicesPersistor {

		static final String CONFIG_KEY = "showBilledCharacters";

		@Override
		public String getConfigKey() {
			return CONFIG_KEY;
		}
	}

	/**
	 * Switch reference for the sentence-splitting option. It gates both visibility and sending.
	 */
	private static final class SplitSentencesEnabledRef implements BooleanReference {}

	@Widget(
	        title = "Set Split Sentences",
	        description = "Enable to set the optional field <b>Split Sentences</b>"
	)
	@ValueReference(SplitSentencesEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean splitSentencesEnabled = false;

	/**
	 * Default "1" is the second entry of SPLIT_SENTENCES_VALUES rather than the first. Enabling
	 * the switch without picking a value therefore sends split_sentences=1.
	 */
	@Widget(
			title = "Split Sentences",
			description = """
					\t<p>Sets whether the translation engine should first split the input into sentences. For text translations where
					<tt>tag_handling</tt> is not set to <tt>html</tt>, the default value is <tt>1</tt>, meaning the engine splits on punctuation and on newlines.</p>
					<p>For text translations where <tt>tag_handling=html</tt>, the default value is <tt>nonewlines</tt>, meaning the engine splits on punctuation only, ignoring newlines.</p>
					<p>The use of <tt>nonewlines</tt> as the default value for text translations where <tt>tag_handling=html</tt> is new behavior that was implemented in November 2022,
					when HTML handling was moved out of beta.</p>
					<p>Possible values are:</p>
					<ul>
					<li><tt>0</tt> - no splitting at all, whole input is treated as one sentence</li>
					<li><tt>1</tt> (default when <tt>tag_handling</tt> is not set to <tt>html</tt>) - splits on punctuation and on newlines</li>
					<li><tt>nonewlines</tt> (default when <tt>tag_handling=html</tt>) - splits on punctuation only, ignoring newlines</li>
					</ul>
					<p>For applications that send one sentence per text parameter, we recommend setting <tt>split_sentences</tt> to <tt>0</tt>, in order to prevent the engine from splitting the sentence unintentionally.</p>
					<p>Please note that newlines will split sentences when <tt>split_sentences=1</tt>. We recommend cleaning files so they don't contain breaking sentences or setting the parameter <tt>split_sentences</tt> to <tt>nonewlines</tt>.</p>
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SplitSentencesEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(Split_SentencesChoicesProvider.class)
	String splitSentences = "1";

	/**
	 * Offers the three split modes in array order.
	 */
	private static final class Split_SentencesChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(SPLIT_SENTENCES_VALUES);
		}

	}

	/**
	 * Accepted values, stored and sent verbatim. "nonewlines" is a plain string like the two
	 * digits.
	 */
	private static final String[] SPLIT_SENTENCES_VALUES = {
			"0",
			"1",
			"nonewlines"
			};

	/**
	 * Switch reference for preserve formatting. It gates both visibility and sending.
	 */
	private static final class PreserveFormattingEnabledRef implements BooleanReference {}

	@Widget(
	        title = "Set Preserve Formatting",
	        description = "Enable to set the optional field <b>Preserve Formatting</b>"
	)
	@ValueReference(PreserveFormattingEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean preserveFormattingEnabled = false;

	/**
	 * Default "0" matches the first of the two choices below, so switching this on without a pick
	 * sends preserve_formatting=0.
	 */
	@Widget(
			title = "Preserve Formatting",
			description = """
					\t<p>Sets whether the translation engine should respect the original formatting, even if it would usually correct some aspects. Possible values are:</p>
					<ul>
					<li><tt>0</tt> (default)</li>
					<li><tt>1</tt></li>
					</ul>
					<p>The formatting aspects affected by this setting include:</p>
					<ul>
					<li>Punctuation at the beginning and end of the sentence</li>
					<li>Upper/lower case at the beginning of the sentence</li>
					</ul>
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PreserveFormattingEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(Preserve_FormattingChoicesProvider.class)
	String preserveFormatting = "0";

	/**
	 * Offers the two values of PRESERVE_FORMATTING_VALUES.
	 */
	private static final class Preserve_FormattingChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(PRESERVE_FORMATTING_VALUES);
		}

	}

	private static final String[] PRESERVE_FORMATTING_VALUES = {
			"0",
			"1"
			};

	/**
	 * Switch reference for formality. It gates both visibility and sending.
	 */
	private static final class FormalityEnabledRef implements BooleanReference {}

	@Widget(
	        title = "Set Formality",
	        description = "Enable to set the optional field <b>Formality</b>"
	)
	@ValueReference(FormalityEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean formalityEnabled = false;

	/**
	 * Defaults to "default", the first of the five values. The value is sent as stored under the
	 * form key formality, and this class does not check it against targetLang.
	 */
	@Widget(
			title = "Formality",
			description = """
					\t<p>Sets whether the translated text should lean towards formal or informal language.
					This feature currently only works for target languages
					<tt>DE</tt> (German),
					<tt>FR</tt> (French),
					<tt>IT</tt> (Italian),
					<tt>ES</tt> (Spanish),
					<tt>ES-419</tt> (Latin American Spanish),
					<tt>NL</tt> (Dutch),
					<tt>PL</tt> (Polish),
					<tt>PT-BR</tt> and <tt>PT-PT</tt> (Portuguese),
					<tt>JA</tt> (Japanese),
					and <tt>RU</tt> (Russian).
					Learn more about the plain/polite feature for Japanese <a href="https://support.deepl.com/hc/en-us/articles/6306700061852-About-the-plain-polite-feature-in-Japanese">here</a>.
					Setting this parameter with a target language that does not support formality will fail,
					unless one of the <tt>prefer_...</tt> options are used.
					Possible options are:</p>
					<ul>
					<li><tt>default</tt> (default)</li>
					<li><tt>more</tt> - for a more formal language</li>
					<li><tt>less</tt> - for a more informal language</li>
					<li><tt>prefer_more</tt> - for a more formal language if available, otherwise fallback to default formality</li>
					<li><tt>prefer_less</tt> - for a more informal language if available, otherwise fallback to default formality</li>
					</ul>
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FormalityEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(FormalityChoicesProvider.class)
	String formality = "default";

	/**
	 * Offers the five formality values in array order.
	 */
	private static final class FormalityChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(FORMALITY_VALUES);
		}

	}

	private static final String[] FORMALITY_VALUES = {
		"default",
			"more",
			"less",
			"prefer_more",
			"prefer_less"
			};

	/**
	 * Switch reference for the model type. It gates both visibility and sending.
	 */
	private static final class ModelTypeEnabledRef implements BooleanReference {}

	@Widget(
	        title = "Set Model Type",
	        description = "Enable to set the optional field <b>Model Type</b>"
	)
	@ValueReference(ModelTypeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean modelTypeEnabled = false;

	/**
	 * Defaults to index 0 of MODEL_TYPE_VALUES, which is quality_optimized. Enabling the switch
	 * without picking a value therefore sends model_type=quality_optimized.
	 */
	@Widget(
			title = "Model Type",
			description =  """
					\t<p>Specifies which DeepL model should be used for translation.</p>
					<p>Possible values are:</p>
					<ul>
					<li><tt>latency_optimized</tt> (default) - uses lower latency “classic” translation models, which support all language pairs;
					default value</li>
					<li><tt>quality_optimized</tt> - uses higher latency, improved quality “next-gen” translation models, which support only a
					subset of language pairs; if a language pair that is not supported by next-gen models is included in the
					request, it will fail. Consider using prefer_quality_optimized instead.</li>
					<li><tt>prefer_quality_optimized</tt> - prioritizes use of higher latency, improved quality “next-gen” translation models,
					which support only a subset of DeepL languages; if a request includes a language pair not supported by
					next-gen models, the request will fall back to latency_optimized classic models.</li>
					</ul>
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ModelTypeEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(Model_TypeChoicesProvider.class)
	String modelType = MODEL_TYPE_VALUES[0];

	/**
	 * Offers the model types in array order, which is also the order of the dialog choices.
	 */
	private static final class Model_TypeChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(MODEL_TYPE_VALUES);
		}

	}

	/**
	 * The first entry doubles as the default for modelType, so reordering this array changes the
	 * default value.
	 */
	private static final String[] MODEL_TYPE_VALUES = {
			"quality_optimized",
			"prefer_quality_optimized",
			"latency_optimized"
			};

	/**
	 * Switch reference for the glossary ID. It gates both visibility and sending.
	 */
	private static final class GlossaryIdEnabledRef implements BooleanReference {}

	@Widget(
	        title = "Set Glossary ID",
	        description = "Enable to set the optional field <b>Glossary ID</b>"
	)
	@ValueReference(GlossaryIdEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean glossaryIdEnabled = false;

	/**
	 * Free text, sent unchanged under glossary_id when enabled. This class does not require
	 * sourceLangEnabled to be on alongside it.
	 */
	@Widget(
			title = "Glossary ID",
			description = """
					Specify the glossary to use for the translation. <b>Important:</b> This requires the <tt>source_lang</tt> parameter to be set and the language pair of the glossary has to match the language pair of the request.
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = GlossaryIdEnabledRef.class, type = EffectType.SHOW)
	String glossaryId = null;

	/**
	 * Switch reference for the translation memory ID. It gates both visibility and sending.
	 */
	private static final class TranslationMemoryIdEnabledRef implements BooleanReference {}

	@Widget(
	        title = "Set Translation Memory Id",
	        description = "Enable to set the optional field <b>Translation Memory Id</b>"
	)
	@ValueReference(TranslationMemoryIdEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean translationMemoryIdEnabled = false;

	/**
	 * Free text, sent unchanged under translation_memory_id when enabled. It is not cross-checked
	 * against modelType here.
	 */
	@Widget(
			title = "Translation Memory Id",
			description = """
					\t<p>A unique ID assigned to a translation memory.</p>
					<p><b>Note:</b> Requests with the <tt>translation_memory_id</tt> parameter must use the <tt>quality_optimized</tt> model type. Requests combining <tt>translation_memory_id</tt> and <tt>model_type: latency_optimized</tt> will be rejected.</p>
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = TranslationMemoryIdEnabledRef.class, type = EffectType.SHOW)
	String translationMemoryId = null;

	/**
	 * Switch reference for the translation memory threshold. It gates both visibility and sending.
	 */
	private static final class TranslationMemoryThresholdEnabledRef implements BooleanReference {}

	@Widget(
	        title = "Set Translation Memory Threshold",
	        description = "Enable to set the optional field <b>Translation Memory Threshold</b>"
	)
	@ValueReference(TranslationMemoryThresholdEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean translationMemoryThresholdEnabled = false;

	/**
	 * Integer percentage with a default of 75. The two validation classes bound the dialog input
	 * to the closed range 0 to 100, so 0 and 100 are both accepted.
	 */
	@Widget(
			title = "Translation Memory Threshold",
			description = """
					The minimum matching percentage required for a translation memory segment to be applied (recommended to be 75% or higher).
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = TranslationMemoryThresholdEnabledRef.class, type = EffectType.SHOW)
	@NumberInputWidget(minValidation = Translation_Memory_ThresholdMinValidation.class, maxValidation = Translation_Memory_ThresholdMaxValidation.class)
	int translationMemoryThreshold = 75;

	/**
	 * Lower bound for the number input. getMin returns a double because the validation base class
	 * works in doubles, and the int field still holds whole numbers.
	 */
	private static final class Translation_Memory_ThresholdMinValidation extends NumberInputWidgetValidation.MinValidation {
		@Override
		public double getMin() {
			return 0;
		}
	}

	/**
	 * Upper bound for the number input. Together with the minimum, it admits 0 through 100
	 * inclusive.
	 */
	private static final class Translation_Memory_ThresholdMaxValidation extends NumberInputWidgetValidation.MaxValidation {
		@Override
		public double getMax() {
			return 100;
		}
	}

	/**
	 * Switch reference for tag handling. It gates both visibility and sending.
	 */
	private static final class TagHandlingEnabledRef implements BooleanReference {}

	@Widget(
	        title = "Set Tag Handling",
	        description = "Enable to set the optional field <b>Tag Handling</b>"
	)
	@ValueReference(TagHandlingEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean tagHandlingEnabled = false;

	/**
	 * Defaults to "xml", the first of the two choices below.
	 */
	@Widget(
			title = "Tag Handling",
			description = """
					\t<p>Sets which kind of tags should be handled. Options currently available:</p>
					<ul>
					<li><tt>xml</tt>: Enable XML tag handling; see <a href="https://www.deepl.com/docs-api/xml">XML Handling</a>.</li>
					<li><tt>html</tt>: Enable HTML tag handling; see <a href="https://www.deepl.com/docs-api/html">HTML Handling</a>.</li>
					</ul>
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = TagHandlingEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(Tag_HandlingChoicesProvider.class)
	String tagHandling = TAG_HANDLING_VALUES[0];

	/**
	 * Offers xml and html in array order.
	 */
	private static final class Tag_HandlingChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(TAG_HANDLING_VALUES);
		}

	}

	/**
	 * Values sent verbatim as tag_handling. The first entry is the field default.
	 */
	private static final String[] TAG_HANDLING_VALUES = {
			"xml",
			"html"
			};

	/**
	 * Switch reference for the tag handling version. It gates both visibility and sending.
	 */
	private static final class TagHandlingVersionEnabledRef implements BooleanReference {}

	@Widget(
	        title = "Set Tag Handling Version",
	        description = "Enable to set the optional field <b>Tag Handling Version</b>"
	)
	@ValueReference(TagHandlingVersionEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean tagHandlingVersionEnabled = false;

	/**
	 * Defaults to "v2", the first entry of TAG_HANDLING_VERSION_VALUES. It is sent independently
	 * of whether tag handling itself is enabled.
	 */
	@Widget(
			title = "Tag Handling Version",
			description = """
					\t<p>Sets which version of the tag handling algorithm should be used. Options currently available:</p>
					<ul>
					<li><tt>v2</tt>: Improved algorithm released in October 2025 (default as of December 2025).</li>
					<li><tt>v1</tt>: Traditional algorithm (default until December 2025).</li>
					</ul>
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = TagHandlingVersionEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(Tag_Handling_VersionChoicesProvider.class)
	String tagHandlingVersion = TAG_HANDLING_VERSION_VALUES[0];

	/**
	 * Offers v2 and v1 in that order.
	 */
	private static final class Tag_Handling_VersionChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(TAG_HANDLING_VERSION_VALUES);
		}

	}

	private static final String[] TAG_HANDLING_VERSION_VALUES = {
			"v2",
			"v1"
			};

	/**
	 * Switch reference for outline detection. It gates both visibility and sending.
	 */
	private static final class OutlineDetectionEnabledRef implements BooleanReference {}

	@Widget(
	        title = "Set Outline Detection",
	        description = "Enable to set the optional field <b>Outline Detection</b>"
	)
	@ValueReference(OutlineDetectionEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean outlineDetectionEnabled = false;

	/**
	 * Defaults to the only choice, "0". Turning the switch on always sends outline_detection=0,
	 * and leaving it off omits the field altogether.
	 */
	@Widget(
			title = "Outline Detection",
			description = """
					\t<p>The automatic detection of the XML structure won't yield best results in all XML files. You can disable this automatic mechanism altogether by setting the <tt>outline_detection</tt> parameter to <tt>0</tt> and selecting the tags that should be considered structure tags. This will split sentences using the <tt>splitting_tags</tt> parameter.</p>
					<p>In the example below, we achieve the same results as the automatic engine by disabling automatic detection with <tt>outline_detection=0</tt> and setting the parameters manually to <tt>tag_handling=xml</tt>, <tt>split_sentences=nonewlines</tt>,  and <tt>splitting_tags=par,title</tt>.</p>
					<ul>
					<li>Example request:
					<pre>&lt;document&gt;
					  &lt;meta&gt;
					    &lt;title&gt;A document's title&lt;/title&gt;
					  &lt;/meta&gt;
					  &lt;content&gt;
					    &lt;par&gt;This is the first sentence. Followed by a second one.&lt;/par&gt;
					    &lt;par&gt;This is the third sentence.&lt;/par&gt;
					  &lt;/content&gt;
					&lt;/document&gt;
					</pre>
					</li>
					<li>Example response:
					<pre>&lt;document&gt;
					  &lt;meta&gt;
					    &lt;title&gt;Der Titel eines Dokuments&lt;/title&gt;
					  &lt;/meta&gt;
					  &lt;content&gt;
					    &lt;par&gt;Das ist der erste Satz. Gefolgt von einem zweiten.&lt;/par&gt;
					    &lt;par&gt;Dies ist der dritte Satz.&lt;/par&gt;
					  &lt;/content&gt;
					&lt;/document&gt;
					</pre>
					</li>
					</ul>
					<p>While this approach is slightly more complicated, it allows for greater control over the structure of the translation output.</p>
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OutlineDetectionEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(Outline_DetectionChoicesProvider.class)
	String outlineDetection = OUTLINE_DETECTION_VALUES[0];

	/**
	 * Returns a one-element list, so the dialog shows a single option.
	 */
	private static final class Outline_DetectionChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(OUTLINE_DETECTION_VALUES);
		}

	}

	/**
	 * Single accepted value. The field's own default depends on this being index 0.
	 */
	private static final String[] OUTLINE_DETECTION_VALUES = {
			"0"
			};

	/**
	 * Switch reference for non-splitting tags. It gates both visibility and sending.
	 */
	private static final class NonSplittingTagsEnabledRef implements BooleanReference {}

	@Widget(
	        title = "Set Non Splitting Tags",
	        description = "Enable to set the optional field <b>Non Splitting Tags</b>"
	)
	@ValueReference(NonSplittingTagsEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean nonSplittingTagsEnabled = false;

	/**
	 * Comma-separated tag names kept as one string. No splitting or trimming is done here; the
	 * whole string is one form value.
	 */
	@Widget(
			title = "Non Splitting Tags",
			description = """
					\t<p>Comma-separated list of XML tags which never split sentences.</p>
					<p>For some XML files, finding tags with textual content and splitting sentences using those tags won't yield the best results. The following example shows the engine splitting sentences on <tt>par</tt> tags and proceeding to translate the parts separately, resulting in an incorrect translation:</p>
					<ul>
					<li>Example request:</li>
					</ul>
					<pre>&lt;par&gt;The firm said it had been &lt;/par&gt;&lt;par&gt; conducting an internal investigation.&lt;/par&gt;
					</pre>
					<ul>
					<li>Example response:</li>
					</ul>
					<pre>&lt;par&gt;Die Firma sagte, es sei eine gute Idee gewesen.&lt;/par&gt;&lt;par&gt; Durchführung einer internen Untersuchung.&lt;/par&gt;
					</pre>
					<p>As this can lead to bad translations, this type of structure should either be avoided, or the <tt>non_splitting_tags</tt> parameter should be set. The following example shows the same call, with the parameter set to <tt>par</tt>:</p>
					<ul>
					<li>Example request:</li>
					</ul>
					<pre>&lt;par&gt;The firm said it had been &lt;/par&gt;&lt;par&gt; conducting an internal investigation.&lt;/par&gt;
					</pre>
					<ul>
					<li>Example response:</li>
					</ul>
					<pre>&lt;par&gt;Die Firma sagte, dass sie&lt;/par&gt;&lt;par&gt; eine interne Untersuchung durchgeführt&lt;/par&gt;&lt;par&gt; habe&lt;/par&gt;&lt;par&gt;.&lt;/par&gt;
					</pre>
					<p>This time, the sentence is translated as a whole. The XML tags are now considered markup and copied into the translated sentence. As the translation of the words &quot;had been&quot; has moved to another position in the German sentence, the two par tags are duplicated (which is expected here).</p>
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = NonSplittingTagsEnabledRef.class, type = EffectType.SHOW)
	String nonSplittingTags = null;

	/**
	 * Switch reference for splitting tags. It gates both visibility and sending.
	 */
	private static final class SplittingTagsEnabledRef implements BooleanReference {}

	@Widget(
	        title = "Set Splitting Tags",
	        description = "Enable to set the optional field <b>Splitting Tags</b>"
	)
	@ValueReference(SplittingTagsEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean splittingTagsEnabled = false;

	/**
	 * Comma-separated tag names, sent as a single form value under splitting_tags when enabled.
	 */
	@Widget(
			title = "Splitting Tags",
			description = """
					\t<p>Comma-separated list of XML tags which always cause splits.</p>
					<p>See the example in the <tt>outline_detection</tt> parameter's description.</p>
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SplittingTagsEnabledRef.class, type = EffectType.SHOW)
	String splittingTags = null;

	/**
	 * Switch reference for ignore tags. It gates both visibility and sending.
	 */
	private static final class IgnoreTagsEnabledRef implements BooleanReference {}

	@Widget(
	        title = "Set Ignore Tags",
	        description = "Enable to set the optional field <b>Ignore Tags</b>"
	)
	@ValueReference(IgnoreTagsEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean ignoreTagsEnabled = false;

	/**
	 * Comma-separated tag names, sent as a single form value under ignore_tags when enabled.
	 */
	@Widget(
			title = "Ignore Tags",
			description = """
					\t<p>Comma-separated list of XML tags that indicate text not to be translated.</p>
					<p>Use this parameter to ensure that elements in the original text are not altered in the translation (e.g., trademarks, product names) and insert tags into your original text. In the following example, the <tt>ignore_tags</tt> parameter is set to <tt>keep</tt>:</p>
					<ul>
					<li>Example request:
					<pre>Please open the page &lt;keep&gt;Settings&lt;/keep&gt; to configure your system.
					</pre>
					</li>
					<li>Example response:
					<pre>Bitte öffnen Sie die Seite &lt;keep&gt;Settings&lt;/keep&gt; um Ihr System zu konfigurieren.
					</pre>
					</li>
					</ul>
					"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IgnoreTagsEnabledRef.class, type = EffectType.SHOW)
	String ignoreTags = null;

	@Widget(
	        title = "Result Format",
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Structured Table:</b> Returns a parsed table with data split into rows
					and columns.</p>
					<ul>
						<li><b>Detected Source Language:</b> The language detected in the source text. It reflects the value of the <tt>source_lang</tt> parameter, when specified.</li>
						<li><b>Text:</b> The translated text.</li>
						<li><b>Billed Characters:</b> Number of characters counted by DeepL for billing purposes. Only present if the show_billed_characters parameter is set to true.</li>
						<li><b>Model Type Used:</b> Indicates the translation model used. Only present if model_type parameter is included in the request.</li>
					</ul>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
						<li><b>body:</b> Response body</li>
						<li><b>status:</b> HTTP status code</li>
						<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
					</ul>
					"""
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(TranslateTextNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Gives the static MAPPERS list to the shared choices provider, so the dialog offers the same
	 * mappers that getRequestParams later picks from.
	 */
	private final static class TranslateTextNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

	/**
	 * Filled once in the static block and only read afterwards. Its order after sorting decides
	 * which identifier becomes the default resultFormat.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// Jolt shift that turns each element of translations into one row. [#2] takes the
		// element's index within translations, so translations[1].text lands in rows[1][1]. Cell
		// positions 0 to 3 line up with the four body columns added below in the same order. For
		// example, {"translations":[{"detected_source_language":"EN","text":"Hallo"}]} sets only
		// cells 0 and 1 of row 0, because the other two keys are absent.
		MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping("""
				[{"operation":"shift","spec":{"translations":{"*":{"detected_source_language":"rows[#2][0]","text":"rows[#2][1]","billed_characters":"rows[#2][2]","model_type_used":"rows[#2][3]"}}}}]""")
				.addBodyColumn(new DataColumnSpecCreator("Detected Source Language", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Text", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Billed Characters", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Model Type Used", StringCell.StringCellFactory.TYPE).createSpec())
				.build());
		// Raw mapper with a body column plus one column taken from the X-Trace-ID response header.
		MAPPERS.add(new SimpleResponseMapper.Builder()
				.withBody()
				.addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
				.build());
		// Adds every extension mapper registered for the operation id translateText. These join
		// the same list and are sorted together with the two built-in mappers.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("translateText"));
		// Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
		// their insertion order: table first, then raw, then extensions.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}


	/**
	 * Checks only the three required values. For text, only the array is checked, so a single row
	 * whose string is empty or null still passes. Optional fields are not checked, even when their
	 * switch is on.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (text == null || text.length == 0) {
			throw new InvalidSettingsException("Value for “Text” is required.");
		}
		if (targetLang == null || targetLang.isEmpty()) {
			throw new InvalidSettingsException("Value for “Target Language” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

    /**
     * Builds the request in a fixed order: every text row, then source_lang, then target_lang,
     * then each enabled optional field in declaration order. Fields whose switch is off add
     * nothing, whatever value they hold. Arrays.stream needs text to be non-null, which validate
     * enforces.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        // A new builder per call, so repeated calls do not share parameters.
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/v2/translate");
        // Form body: each Param below becomes one form field, and repeated keys stay separate
        // entries.
        builder.setBodyType(BodyType.FORM);

        // Adds one body param per row, all under the same key text. For example, rows "Hi" and
        // "Bye" give text=Hi and text=Bye, and the translations in the response come back in that
        // order.
        Arrays.stream(text).forEach(
        	value -> builder.addParam(new Param(ParamType.BODY, "text", value.text))
        );
	    // source_lang is sent only when enabled. When it is omitted, the API detects the language
	    // and the detected value fills the first table column.
	    if (sourceLangEnabled) {
			builder.addParam(new Param(ParamType.BODY, "source_lang", sourceLang));
		}
		// Unconditional, because this field has no switch.
		builder.addParam(new Param(ParamType.BODY, "target_lang", targetLang));
	    if (contextEnabled) {
			builder.addParam(new Param(ParamType.BODY, "context", context));
		}
	    // Sends the chosen string, for example "true". Only then does the response carry
	    // billed_characters for the third table column.
	    if (showBilledCharactersEnabled) {
			builder.addParam(new Param(ParamType.BODY, "show_billed_characters", showBilledCharacters));
		}
	    if (splitSentencesEnabled) {
			builder.addParam(new Param(ParamType.BODY, "split_sentences", splitSentences));
		}
	    if (preserveFormattingEnabled) {
			builder.addParam(new Param(ParamType.BODY, "preserve_formatting", preserveFormatting));
		}
	    if (formalityEnabled) {
			builder.addParam(new Param(ParamType.BODY, "formality", formality));
		}
	    // When enabled, the response can carry model_type_used, which fills the fourth table
	    // column.
	    if (modelTypeEnabled) {
			builder.addParam(new Param(ParamType.BODY, "model_type", modelType));
		}
	    if (glossaryIdEnabled) {
			builder.addParam(new Param(ParamType.BODY, "glossary_id", glossaryId));
		}
	    if (translationMemoryIdEnabled) {
			builder.addParam(new Param(ParamType.BODY, "translation_memory_id", translationMemoryId));
		}
	    if (translationMemoryThresholdEnabled) {
			// Passes the int itself, already bounded to 0 through 100 by the dialog validations.
			builder.addParam(new Param(ParamType.BODY, "translation_memory_threshold", translationMemoryThreshold));
		}
	    if (tagHandlingEnabled) {
			builder.addParam(new Param(ParamType.BODY, "tag_handling", tagHandling));
		}
	    if (tagHandlingVersionEnabled) {
			builder.addParam(new Param(ParamType.BODY, "tag_handling_version", tagHandlingVersion));
		}
	    // Always sends "0" when enabled, since that is the only choice.
	    if (outlineDetectionEnabled) {
			builder.addParam(new Param(ParamType.BODY, "outline_detection", outlineDetection));
		}
	    if (nonSplittingTagsEnabled) {
			builder.addParam(new Param(ParamType.BODY, "non_splitting_tags", nonSplittingTags));
		}
	    if (splittingTagsEnabled) {
			builder.addParam(new Param(ParamType.BODY, "splitting_tags", splittingTags));
		}
	    if (ignoreTagsEnabled) {
			builder.addParam(new Param(ParamType.BODY, "ignore_tags", ignoreTags));
		}

        // The JSON response type matches what the Jolt spec of the structured table mapper parses.
        builder.setResponseType("application/json");
        // Selects, by the stored identifier, one of the same mappers that the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
