/*
 * Holds the settings of the glossary-entries node and turns them into an HTTP request description.
 * The dialog edits a glossary ID, a source and a target language chosen from fixed code lists, and
 * a result format. validate requires all four to be non-empty. getRequestParams then builds a GET
 * request with the ID as a path parameter and both languages as query parameters. The result
 * format selects an entry of the static MAPPERS list. A static block fills that list with a
 * structured-table mapper, a raw-response mapper and any extension mappers for this operation id,
 * then sorts it by priority.
 */
package com.bratavan.nodes.deepl.v2.operation.getmultilingualglossaryentries;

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
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * Node parameters for GetMultilingualGlossaryEntriesNode.
 */
@SuppressWarnings("restriction")
final class GetMultilingualGlossaryEntriesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a new node has no ID until the user enters one. Both the widget's
     * non-empty check and validate guard it.
     */
    @Widget(title = "Glossary ID", description = """
        A unique ID assigned to the glossary.
        """)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String glossaryId = null;

    /**
     * Defaults to "ar", the first element of SOURCE_LANG_VALUES. That array is static, so it is
     * set up during class initialization, before this instance initializer reads it, even though
     * it is declared further down.
     */
    @Widget(title = "Source Language", description = """
        The language in which the source texts in the glossary are specified.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Source_LangChoicesProvider.class)
    String sourceLang = SOURCE_LANG_VALUES[0];

    /**
     * Arrays.asList gives a fixed-size list view over the array each time it is called, so the
     * dialog sees exactly SOURCE_LANG_VALUES in its declared order.
     */
    private static final class Source_LangChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SOURCE_LANG_VALUES);
        }
    }

    /**
     * The allowed source language codes. TARGET_LANG_VALUES holds the same codes in a separate
     * array, so editing one list does not change the other.
     */
    private static final String[] SOURCE_LANG_VALUES = new String[] {"ar",
        "bg",
        "cs",
        "da",
        "de",
        "el",
        "en",
        "es",
        "et",
        "fi",
        "fr",
        "he",
        "hu",
        "id",
        "it",
        "ja",
        "ko",
        "lt",
        "lv",
        "nb",
        "nl",
        "pl",
        "pt",
        "ro",
        "ru",
        "sk",
        "sl",
        "sv",
        "th",
        "tr",
        "uk",
        "vi",
        "zh"};

    /**
     * Also defaults to "ar", so a freshly created node has the same source and target language
     * until the user changes one.
     */
    @Widget(title = "Target Language", description = """
        The language in which the target texts in the glossary are specified.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Target_LangChoicesProvider.class)
    String targetLang = TARGET_LANG_VALUES[0];

    /**
     * Offers TARGET_LANG_VALUES as a fixed-size list in declared order.
     */
    private static final class Target_LangChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(TARGET_LANG_VALUES);
        }
    }

    private static final String[] TARGET_LANG_VALUES = new String[] {"ar",
        "bg",
        "cs",
        "da",
        "de",
        "el",
        "en",
        "es",
        "et",
        "fi",
        "fr",
        "he",
        "hu",
        "id",
        "it",
        "ja",
        "ko",
        "lt",
        "lv",
        "nb",
        "nl",
        "pl",
        "pt",
        "ro",
        "ru",
        "sk",
        "sl",
        "sv",
        "th",
        "tr",
        "uk",
        "vi",
        "zh"};

    /**
     * Defaults to the identifier of the mapper that sorts first by priority, read after the static
     * block has filled and sorted MAPPERS.
     */
    @Widget(title = "Result Format", description = """
        	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
        	and columns.</p>
        	<ul>
        		<li><b>Source Language:</b> The language in which the source texts in the glossary are specified.</li>
        		<li><b>Target Language:</b> The language in which the target texts in the glossary are specified.</li>
        		<li><b>Entries:</b> The entries of the glossary. The entries have to be specified in the format provided by the <tt>entries_format</tt> parameter.</li>
        		<li><b>Entries Format:</b> <p>The format in which the glossary entries are provided. Formats currently available:</p>
        <ul>
        <li><tt>tsv</tt> (default) - tab-separated values</li>
        <li><tt>csv</tt> - comma-separated values</li>
        </ul>
        <p>See <a href="https://www.deepl.com/docs-api/glossaries/formats">Supported Glossary Formats</a> for details about each format.</p></li>
        	</ul>
        	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        	<ul>
        		<li><b>body:</b> Response body</li>
        		<li><b>status:</b> HTTP status code</li>
        		<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
        	</ul>
        """)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Uses MAPPERS as the choice list, so extension mappers appear in the dialog as formats.
     */
    private static final class ResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Shared by all instances. getRequestParams passes it with resultFormat to pickResponseMapper.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        {
            // index 0, default
            final var table = new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"source_lang\":\"rows[0][0]\",\"target_lang\":\"rows[0][1]\",\"entries\":\"rows[0][2]\",\"entries_format\":\"rows[0][3]\"}}]")
                .addBodyColumn(
                    new DataColumnSpecCreator("Source Language", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Target Language", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Entries", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Entries Format", StringCell.StringCellFactory.TYPE).createSpec())
                .build();
            // The Jolt shift maps each top-level field to one cell of row 0. For example,
            // {"source_lang":"en","target_lang":"de","entries":"a\tb","entries_format":"tsv"}
            // becomes rows[0] = ["en","de","a\tb","tsv"]. The whole entries text stays in one
            // string cell and is not split into rows.
            MAPPERS.add(table);
        }
        {
            // index 1
            MAPPERS.add(new SimpleResponseMapper.Builder().withBody()
                .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
                .build());
        }
        { // Extend with Extensibility Extension Nodes
            // Adds extension mappers registered under "getMultilingualGlossaryEntries" after the
            // two built-in mappers.
            MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getMultilingualGlossaryEntries"));
        }
        // The sort is stable, so mappers with equal priority keep their insertion order. The
        // default result format is whichever mapper ends up first.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * The checks run in field order, so only the first missing value is reported. Only null or
     * empty fails; nothing here checks that a value is one of the offered choices.
     */
    @Override
    public void validate() throws InvalidSettingsException {

        if (glossaryId == null || glossaryId.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Glossary ID” is required.");
        }

        if (sourceLang == null || sourceLang.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Source Language” is required.");
        }

        if (targetLang == null || targetLang.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Target Language” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Result Format” is required.");
        }

    }

    /**
     * Combines the path, the parameters, no body and a JSON response type into one
     * HttpRequestParams. The placeholder {glossary_id} in the path has the same name as the PATH
     * parameter added below it.
     */
    @Override
    public HttpRequestParams getRequestParams() {

        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/v3/glossaries/{glossary_id}/entries");
        builder.addParam(new Param(ParamType.PATH, "glossary_id", glossaryId));
        // Sent as QUERY parameters, unlike glossary_id. With the defaults, both source_lang and
        // target_lang are "ar".
        builder.addParam(new Param(ParamType.QUERY, "source_lang", sourceLang));
        builder.addParam(new Param(ParamType.QUERY, "target_lang", targetLang));

        builder.setBodyType(BodyType.NONE);

        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
