/*
 * Holds the dialog settings for a node that sends a PUT to
 * /v3/glossaries/{glossary_id}/dictionaries and turns them into request parameters. Each optional
 * form field (source language, target language, entries, entries format) is paired with a boolean
 * toggle. Through its BooleanReference, the toggle shows the field in the dialog, and
 * getRequestParams checks the same toggle to decide whether the value is sent. The static MAPPERS
 * list is built once per class load. It supplies the Result Format choices, the default result
 * format and the mappers handed to the request builder. validate rejects an empty glossary ID or
 * result format; getRequestParams does not check them itself.
 */
package com.bratavan.nodes.deepl.v2.operation.replacedictionary;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Replace Dictionary node parameters.
 */
@SuppressWarnings("restriction")
final class ReplaceDictionaryNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required path value that starts as null, so a fresh node fails validate until an ID is
     * entered; the text widget also flags an empty entry in the dialog.
     */
    @Widget(title = "Glossary ID", description = "A unique ID assigned to the glossary.\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String glossaryId = null;

    /**
     * Marker type that lets the Source Language field's Effect read sourceLangEnabled.
     */
    private static final class SourceLangEnabledRef implements BooleanReference {
    }

    /**
     * When false, sourceLang is still stored but is left out of the request body.
     */
    @Widget(title = "Set Source Language", description = "Enable to set the optional field <b>Source Language</b>")
    @ValueReference(SourceLangEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sourceLangEnabled = false;

    /**
     * Feeds the dialog drop-down with SOURCE_LANG_VALUES in array order.
     */
    private static final class Source_LangChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(SOURCE_LANG_VALUES);
		}

    }

    /**
     * Defaults to the first array entry; reading SOURCE_LANG_VALUES here works even though it is
     * declared below, because static fields are set before any instance field initializer runs.
     */
    @Widget(title = "Source Language", description = "The language in which the source texts in the glossary are specified.\n")
    @Effect(predicate = SourceLangEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(Source_LangChoicesProvider.class)
    @Migrate(loadDefaultIfAbsent = true)
    String sourceLang = SOURCE_LANG_VALUES[0];

    /**
     * Shared by the choices provider and the sourceLang default, so reordering it changes the
     * default language.
     */
    private static final String[] SOURCE_LANG_VALUES = new String[] {"ar", "bg", "cs", "da", "de", "el", "en", "es", "et", "fi", "fr", "he", "hu", "id", "it", "ja", "ko", "lt", "lv", "nb", "nl", "pl", "pt", "ro", "ru", "sk", "sl", "sv", "th", "tr", "uk", "vi", "zh"};

    private static final class TargetLangEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Target Language", description = "Enable to set the optional field <b>Target Language</b>")
    @ValueReference(TargetLangEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean targetLangEnabled = false;

    private static final class Target_LangChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(TARGET_LANG_VALUES);
		}

    }

    /**
     * Same pattern as sourceLang: it is shown and sent only when targetLangEnabled is true, and
     * its default is the first TARGET_LANG_VALUES entry.
     */
    @Widget(title = "Target Language", description = "The language in which the target texts in the glossary are specified.\n")
    @Effect(predicate = TargetLangEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(Target_LangChoicesProvider.class)
    @Migrate(loadDefaultIfAbsent = true)
    String targetLang = TARGET_LANG_VALUES[0];

    private static final String[] TARGET_LANG_VALUES = new String[] {"ar", "bg", "cs", "da", "de", "el", "en", "es", "et", "fi", "fr", "he", "hu", "id", "it", "ja", "ko", "lt", "lv", "nb", "nl", "pl", "pt", "ro", "ru", "sk", "sl", "sv", "th", "tr", "uk", "vi", "zh"};

    private static final class EntriesEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Entries", description = "Enable to set the optional field <b>Entries</b>")
    @ValueReference(EntriesEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean entriesEnabled = false;

    /**
     * Free text whose layout has to match entriesFormat; validate does not check it, so an enabled
     * but untouched field still holds null when the request is built.
     */
    @Widget(title = "Entries", description = "The entries of the glossary. The entries have to be specified in the format provided by the <tt>entries_format</tt> parameter.\n")
    @Effect(predicate = EntriesEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String entries = null;

    private static final class EntriesFormatEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Entries Format", description = "Enable to set the optional field <b>Entries Format</b>")
    @ValueReference(EntriesFormatEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean entriesFormatEnabled = false;

    private static final class Entries_FormatChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(ENTRIES_FORMAT_VALUES);
		}

    }

    /**
     * The default "tsv" equals the first ENTRIES_FORMAT_VALUES entry; the value is sent only when
     * entriesFormatEnabled is true.
     */
    @Widget(title = "Entries Format", description = """
      \t<p>The format in which the glossary entries are provided. Formats currently available:</p>
      <ul>
      <li><tt>tsv</tt> (default) - tab-separated values</li>
      <li><tt>csv</tt> - comma-separated values</li>
      </ul>
      <p>See <a href="https://www.deepl.com/docs-api/glossaries/formats">Supported Glossary Formats</a> for details about each format.</p>
      """)
    @Effect(predicate = EntriesFormatEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(Entries_FormatChoicesProvider.class)
    @Migrate(loadDefaultIfAbsent = true)
    String entriesFormat = "tsv";

    private static final String[] ENTRIES_FORMAT_VALUES = new String[] {"tsv", "csv"};

    /**
     * Stores a mapper identifier, defaulting to that of the first mapper after sorting, so an
     * extension mapper with a lower priority than the built-in ones becomes the default; loading
     * is handed to NodeParametersUtils.ResponseMapperMigration.
     */
    @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Structured Table:</b> Returns a parsed table with data split into rows
      and columns.</p>
      <ul>
      	<li><b>Source Language:</b> The language in which the source texts in the glossary are specified.</li>
      	<li><b>Target Language:</b> The language in which the target texts in the glossary are specified.</li>
      	<li><b>Entry Count:</b> The number of entries in the glossary.</li>
      </ul>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      	<li><b>body:</b> Response body</li>
      	<li><b>status:</b> HTTP status code</li>
      	<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
      </ul>
      """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ReplaceDictionaryNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled in the static block below. The first built-in mapper's Jolt shift spec moves the JSON
     * keys source_lang, target_lang and entry_count to row 0, columns 0, 1 and 2, matching the
     * three body columns in order, so the structured table has a single row.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
    	// @formatter:off
    	MAPPERS.add(new TransformToTableMapper.Builder()
    			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"source_lang\":\"rows[0][0]\",\"target_lang\":\"rows[0][1]\",\"entry_count\":\"rows[0][2]\"}}]")
        			.addBodyColumn(new DataColumnSpecCreator("Source Language", StringCell.StringCellFactory.TYPE).createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Target Language", StringCell.StringCellFactory.TYPE).createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Entry Count", LongCell.LongCellFactory.TYPE).createSpec())
            		.build());
    	// Raw mapper that keeps the response body and adds the X-Trace-ID response header as a
    	// string column.
    	MAPPERS.add(new SimpleResponseMapper.Builder().withBody()
    			.addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
    			.build());
    	// @formatter:on
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("replaceDictionary"));
        // Sorts by ascending priority; List.sort is stable, so mappers with equal priority keep
        // insertion order, with the built-in ones ahead of extension mappers.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Returns the same list instance used for the default and the request, so the dialog choices
     * and the request see one order.
     */
    private static final class ReplaceDictionaryNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

    }

    /**
     * Checks only the two required settings; the optional toggled fields are not checked here.
     */
    @Override
	public void validate() throws InvalidSettingsException {
		if (glossaryId == null || glossaryId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Glossary ID” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

    /**
     * Fills the {glossary_id} placeholder in the path from the PATH param, puts each optional
     * value into a form body only when its toggle is on, and expects JSON back. Example: with only
     * targetLangEnabled set and targetLang "de", the body carries just target_lang=de.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("PUT");
        builder.setPath("/v3/glossaries/{glossary_id}/dictionaries");
        builder.addParam(new Param(ParamType.PATH, "glossary_id", glossaryId));
        builder.setBodyType(BodyType.FORM);
        if (sourceLangEnabled) {
            builder.addParam(new Param(ParamType.BODY, "source_lang", sourceLang));
        }
        if (targetLangEnabled) {
            builder.addParam(new Param(ParamType.BODY, "target_lang", targetLang));
        }
        if (entriesEnabled) {
            builder.addParam(new Param(ParamType.BODY, "entries", entries));
        }
        if (entriesFormatEnabled) {
            builder.addParam(new Param(ParamType.BODY, "entries_format", entriesFormat));
        }
        builder.setResponseType("application/json");
        // Hands over the full mapper list together with the stored identifier, so the builder can
        // pick the mapper the user selected.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
