/*
 * Holds the dialog settings for creating a glossary and turns them into one form-encoded POST
 * request to the glossaries path. Five string fields carry the request values. The source
 * language, target language and entries format fields take their options from fixed string arrays
 * through small choices providers, and each defaults to its array's first entry. A static list of
 * response mappers is filled and sorted by priority when the class loads. It feeds both the Result
 * Format choices and the mapper lookup in getRequestParams, and validate reports the first
 * required setting that is empty.
 */
package com.bratavan.nodes.deepl.v2.operation.createglossary;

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
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class CreateGlossaryNodeParameters implements HttpRequestNodeParameters {

    /**
     * Name to be associated with the glossary. This field is required.
     */
    @Widget(
            title = "Name",
            description = """
                    Name to be associated with the glossary.
                    """
    )
    @TextInputWidget(
            minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class
    )
    @Migrate(
            loadDefaultIfAbsent = true
    )
    String name = null;

    /**
     * The language in which the source texts in the glossary are specified.
     */
    @Widget(
            title = "Source Language",
            description = """
                    The language in which the source texts in the glossary are specified.
                    """
    )
    @ChoicesProvider(Source_LangChoicesProvider.class)
    @Migrate(
            loadDefaultIfAbsent = true
    )
    String sourceLang = SOURCE_LANG_VALUES[0];
    /**
     * Fixed option list of 33 codes for the source language, and the field above defaults to its
     * first entry, "ar". Static arrays are initialised when the class loads, before any instance
     * field initialiser reads them, so the forward reference resolves to a filled array.
     */
    private static final String[] SOURCE_LANG_VALUES = new String[] {
            "ar",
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
            "zh"
    };
    /**
     * Offers the source-language codes in array order. The context argument is ignored, so the
     * choices never depend on the input.
     */
    private static final class Source_LangChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            // Arrays.asList returns a fixed-size list view backed by the array, not a copy.
            return Arrays.asList(SOURCE_LANG_VALUES);
        }
    }

    /**
     * The language in which the target texts in the glossary are specified.
     */
    @Widget(
            title = "Target Language",
            description = """
                    The language in which the target texts in the glossary are specified.
                    """
    )
    @ChoicesProvider(Target_LangChoicesProvider.class)
    @Migrate(
            loadDefaultIfAbsent = true
    )
    String targetLang = TARGET_LANG_VALUES[0];
    /**
     * A separate array that holds the same 33 codes as the source list, so the target field also
     * defaults to "ar".
     */
    private static final String[] TARGET_LANG_VALUES = new String[] {
            "ar",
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
            "zh"
    };
    /**
     * Offers the target-language codes in array order, independent of the context.
     */
    private static final class Target_LangChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            // Same fixed-size view as the source provider, backed here by the target array.
            return Arrays.asList(TARGET_LANG_VALUES);
        }
    }

    /**
     * The entries of the glossary. The entries have to be specified in the
     * format provided by the <tt>entries_format</tt> parameter.
     */
    @Widget(
            title = "Entries",
            description = """
                    The entries of the glossary. The entries have to be specified in the format provided by the <tt>entries_format</tt> parameter.
                    """
    )
    @TextInputWidget(
            minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class
    )
    @Migrate(
            loadDefaultIfAbsent = true
    )
    String entries = null;

    /**
     * The format in which the glossary entries are provided. Formats
     * currently available:
     * <ul>
     * <li><tt>tsv</tt> (default) - tab-separated values</li>
     * <li><tt>csv</tt> - comma-separated values</li>
     * </ul>
     * See <a
     * href="https://www.deepl.com/docs-api/glossaries/formats">Supported
     * Glossary Formats</a> for details about each format.
     */
    @Widget(
            title = "Entries Format",
            description = """
                    	<p>The format in which the glossary entries are provided. Formats currently available:</p>
                    <ul>
                    <li><tt>tsv</tt> (default) - tab-separated values</li>
                    <li><tt>csv</tt> - comma-separated values</li>
                    </ul>
                    <p>See <a href="https://www.deepl.com/docs-api/glossaries/formats">Supported Glossary Formats</a> for details about each format.</p>
                    """
    )
    @ChoicesProvider(Entries_FormatChoicesProvider.class)
    @Migrate(
            loadDefaultIfAbsent = true
    )
    String entriesFormat = ENTRIES_FORMAT_VALUES[0];
    /**
     * Two formats, with "tsv" first, which makes it the initial value of Entries Format.
     */
    private static final String[] ENTRIES_FORMAT_VALUES = new String[] {
            "tsv",
            "csv"
    };
    /**
     * Offers the two entry formats, tsv then csv, regardless of the context.
     */
    private static final class Entries_FormatChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(ENTRIES_FORMAT_VALUES);
        }
    }

    /**
     * Specify how the response should be mapped to the table output.
     */
    @Widget(
            title = "Result Format",
            description = """
                    	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    	and columns.</p>
                    	<ul>
                    		<li><b>Glossary ID:</b> A unique ID assigned to a glossary.</li>
                    		<li><b>Name:</b> Name associated with the glossary.</li>
                    		<li><b>Ready:</b> Indicates if the newly created glossary can already be used in <tt>translate</tt> requests.
                    If the created glossary is not yet ready, you have to wait and check the <tt>ready</tt> status
                    of the glossary before using it in a <tt>translate</tt> request.</li>
                    		<li><b>Source Language:</b> The language in which the source texts in the glossary are specified.</li>
                    		<li><b>Target Language:</b> The language in which the target texts in the glossary are specified.</li>
                    		<li><b>Creation Time:</b> The creation time of the glossary in the ISO 8601-1:2019 format (e.g.: <tt>2021-08-03T14:16:18.329Z</tt>).</li>
                    		<li><b>Entry Count:</b> The number of entries in the glossary.</li>
                    	</ul>
                    	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    	<ul>
                    		<li><b>body:</b> Response body</li>
                    		<li><b>status:</b> HTTP status code</li>
                    		<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
                    	</ul>
                    """
    )
    @ChoicesProvider(CreateGlossaryNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * One class-wide list. After sorting, it is both what the Result Format choices provider
     * returns and what getRequestParams searches. resultFormat starts as the identifier of element
     * 0, so the lowest-priority mapper becomes the default.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Structured mapper. The Jolt shift moves each top-level response key to a fixed cell of
        // row 0, for example glossary_id to rows[0][0] and entry_count to rows[0][6]. The seven
        // body columns below must therefore stay in the same order as those indexes. A response
        // such as {"glossary_id":"g1","ready":false} fills cell 0 with "g1" and cell 2 with false.
        MAPPERS.add(
            new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"glossary_id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"ready\":\"rows[0][2]\",\"source_lang\":\"rows[0][3]\",\"target_lang\":\"rows[0][4]\",\"creation_time\":\"rows[0][5]\",\"entry_count\":\"rows[0][6]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Glossary ID", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Ready", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Source Language", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Target Language", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Creation Time", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Entry Count", LongCell.LongCellFactory.TYPE).createSpec())
                .build()
        );
        // Raw mapper: keeps the response body and adds the X-Trace-ID response header as a string
        // column.
        MAPPERS.add(
            new SimpleResponseMapper.Builder()
                .withBody()
                .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
                .build()
        );
        // Adds the extension mappers registered for the createGlossary operation id, so the Result
        // Format choices can go beyond the two built-in mappers.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("createGlossary"));
        // Sorts by ascending priority. List.sort is stable, so mappers with equal priority keep
        // the order in which they were added above.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Points the shared response-mapper choices logic at this operation's list.
     */
    private static final class CreateGlossaryNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the same static list that getRequestParams searches, so the dialog choices
            // and the request lookup draw on one set of mappers.
            return MAPPERS;
        }
    }

    /**
     * Checks the six settings in declaration order and throws on the first that is null or empty,
     * so only one missing value is reported per call. Name and Entries start as null, so a fresh
     * settings object fails here until both are filled. The other fields start with a list value
     * and fail only if they were loaded empty.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // A name that is null or has zero length is rejected. Whitespace-only text passes, because
        // only isEmpty is tested.
        if (name == null || name.isEmpty()) {
            throw new InvalidSettingsException("Value for “Name” is required.");
        }
        // The language fields normally hold a choice from the array, so this check catches only
        // settings that were loaded or set as empty.
        if (sourceLang == null || sourceLang.isEmpty()) {
            throw new InvalidSettingsException("Value for “Source Language” is required.");
        }
        if (targetLang == null || targetLang.isEmpty()) {
            throw new InvalidSettingsException("Value for “Target Language” is required.");
        }
        // The entries text is checked only for presence. Its layout is not checked against the
        // selected format here.
        if (entries == null || entries.isEmpty()) {
            throw new InvalidSettingsException("Value for “Entries” is required.");
        }
        // Entries Format defaults to "tsv", so this fails only for settings that were stored
        // empty.
        if (entriesFormat == null || entriesFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Entries Format” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Reads the fields as they stand and does not call validate itself. Each value is handed
     * unchanged to its Param.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        // A fresh builder per call, so repeated calls do not share request state.
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        // Fixed path with no path parameters; every setting travels in the body instead.
        builder.setPath("/v2/glossaries");
        // FORM body type: the five BODY params below become form fields under the snake_case names
        // given here.
        builder.setBodyType(BodyType.FORM);
        // The keys name, source_lang and target_lang match the ones the Jolt spec reads back from
        // the response.
        builder.addParam(new Param(ParamType.BODY, "name", name));
        builder.addParam(new Param(ParamType.BODY, "source_lang", sourceLang));
        builder.addParam(new Param(ParamType.BODY, "target_lang", targetLang));
        // The entries text is sent as one field, in the layout named by entries_format on the next
        // line.
        builder.addParam(new Param(ParamType.BODY, "entries", entries));
        builder.addParam(new Param(ParamType.BODY, "entries_format", entriesFormat));
        // Declares a JSON response, which the structured mapper's Jolt spec relies on, since it
        // reads keys from a JSON object.
        builder.setResponseType("application/json");
        // Passes the stored Result Format identifier together with the sorted mapper list, so the
        // builder can pick the mapper chosen in the dialog.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        // The built parameters carry the method, path, body fields, response type and mapper set
        // above.
        return builder.build();
    }
}
