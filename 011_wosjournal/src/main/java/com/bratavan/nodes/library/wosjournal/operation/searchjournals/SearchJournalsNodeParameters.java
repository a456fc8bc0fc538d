/*
 * Holds the dialog settings for a journal search and turns them into a GET request on /journals.
 * Each optional query parameter is a pair: a boolean "Set …" toggle registered as a
 * BooleanReference, and a value field that an Effect shows only while that toggle is on.
 * getRequestParams adds a parameter only when its toggle is true, so hidden values are never sent.
 * Choice fields take their options from static arrays through StringChoicesProvider classes. A
 * mapper list, built once in a static block, supplies the Result Format choices and also resolves
 * the chosen identifier when the request is built.
 */
package com.bratavan.nodes.library.wosjournal.operation.searchjournals;

import com.bratavan.nodes.library.wosjournal.ExtensionResponseMapper;
import com.bratavan.nodes.library.wosjournal.HttpRequestNodeParameters;
import com.bratavan.nodes.library.wosjournal.NodeParametersUtils;
import com.bratavan.nodes.library.wosjournal.ResponseMapper;
import com.bratavan.nodes.library.wosjournal.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.experimental.widget.WidgetInternal;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * Silences the access-restriction warnings raised by using the experimental WidgetInternal
 * annotation.
 */
@SuppressWarnings("restriction")
final class SearchJournalsNodeParameters implements HttpRequestNodeParameters {

    /**
     * This is the first of the toggle-and-value pairs. Migrate with loadDefaultIfAbsent lets
     * settings that lack this key load with the declared default, here false, instead of failing.
     */
    @Widget(
        title = "Set Query",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description."
    )
    @ValueReference(QEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean qEnabled = false;

    /**
     * An empty marker type; its class identity links the toggle through ValueReference to the
     * Effect predicate on the q field.
     */
    private static final class QEnabledRef implements BooleanReference {
    }


    /**
     * Stays null until the user enters text, and getRequestParams passes it on unchanged when the
     * toggle is on.
     */
    @Widget(
        title = "Query",
        description = "\t<p>Free-text search by journal name (e.g. <i>Nature Genetics</i>), JCR abbreviation (e.g. <i>NAT GENET</i>), publisher (e.g. <i>PUBLIC LIBRARY SCIENCE</i>) or <a href=\"https://www.issn.org/understanding-the-issn/what-is-an-issn/\">ISSN / eISSN code</a> (e.g. <i>1061-4036</i>)</p>\n" +
                "<p>The search logic is described in the section <a href=\"#search\">Search</a>.</p>\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = QEnabledRef.class, type = Effect.EffectType.SHOW)
    String q = null;

    @Widget(
        title = "Set Edition",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description."
    )
    @ValueReference(EditionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean editionEnabled = false;

    private static final class EditionEnabledRef implements BooleanReference {
    }

    /**
     * Starts at the first array entry, "SCIE". The static array is initialised before any
     * instance, so reading it from this instance initialiser is legal even though it is declared
     * further down.
     */
    @Widget(
        title = "Edition",
        description = "	<p>Filter by Web of Science Citation Index. The following indexes (editions) are presented:</p>\n" +
                "<ul>\n" +
                "<li>SCIE - Science Citation Index Expanded</li>\n" +
                "<li>SSCI - Social Sciences Citation Index</li>\n" +
                "<li>AHCI - Arts &amp; Humanities Citation Index</li>\n" +
                "<li>ESCI - Emerging Sources Citation Index</li>\n" +
                "</ul>\n" +
                "<p>Multiple values are allowed, separated by a semicolon ( <b>;</b> )</p>\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = EditionEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(EditionChoicesProvider.class)
    String edition = EDITION_VALUES[0];

    /**
     * Returns a fixed-size list view backed by EDITION_VALUES, so the dialog offers exactly these
     * four entries in array order.
     */
    private static final class EditionChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(EDITION_VALUES);
        }
    }

    /**
     * Also the source of the default for edition; reordering it changes that default.
     */
    private static final String[] EDITION_VALUES = {
            "SCIE",
            "SSCI",
            "AHCI",
            "ESCI"
    };


    @Widget(
        title = "Set Category Code",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description."
    )
    @ValueReference(CategoryCodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean categoryCodeEnabled = false;

    private static final class CategoryCodeEnabledRef implements BooleanReference {
    }


    /**
     * Plain free text with no choices provider, so the semicolon-separated list is sent exactly as
     * typed.
     */
    @Widget(
        title = "Category Code",
        description = "	<p>Filter journals by category identifiers.</p>\n" +
                "<p>Each journal in JCR is assigned to at least one of the subject categories, indicating a general area of science or the social sciences. Journals may be included in more than one subject category.</p>\n" +
                "<p>Multiple values are allowed, separated by a semicolon ( <b>;</b> )</p>\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CategoryCodeEnabledRef.class, type = Effect.EffectType.SHOW)
    String categoryCode = null;

    @Widget(
        title = "Set JCR Year",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description."
    )
    @ValueReference(JcrYearEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean jcrYearEnabled = false;

    private static final class JcrYearEnabledRef implements BooleanReference {
    }

    /**
     * The value is sent as stored, with no range check here, so turning the toggle on without
     * editing it sends jcrYear 0. The requirement in the description that jcrYear accompany the
     * metric filters is not enforced by this class either.
     */
    @Widget(
        title = "JCR Year",
        description = "	<p>Filter by Journal Citation Report year (from 1997).</p>\n" +
                "<p><b>NOTE:</b> The filter <b>jcrYear</b> is mandatory while using <b>jif</b>, <b>jifPercentile</b>, <b>jifQuartile</b>, and <b>jci</b> filters</p>\n" +
                "<p>Only one value is allowed.</p>\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = JcrYearEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int jcrYear = 0;


    @Widget(
        title = "Set JIF",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description."
    )
    @ValueReference(JifEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean jifEnabled = false;

    private static final class JifEnabledRef implements BooleanReference {
    }

    /**
     * A String rather than a number, so whatever range syntax the user types reaches the query
     * unchanged.
     */
    @Widget(
        title = "JIF",
        description = "	<p>Filter by <a href=\"http://jcr.help.clarivate.com/Content/jcr3-glossary.htm\">Journal Impact Factor</a> (JIF).</p>\n" +
                "<p><b>NOTE:</b> The filter <b>jcrYear</b> is mandatory while using <b>jif</b> filter</p>\n" +
                "<p>Filter logic is described in the section <a href=\"#range\">Filter by range</a></p>\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = JifEnabledRef.class, type = Effect.EffectType.SHOW)
    String jif = null;


    @Widget(
        title = "Set JIF Percentile",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description."
    )
    @ValueReference(JifPercentileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean jifPercentileEnabled = false;

    private static final class JifPercentileEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "JIF Percentile",
        description = "	<p>Filter by <a href=\"http://jcr.help.clarivate.com/Content/glossary-journal-impact-factor-percentile.htm\">Journal Impact Factor Percentile</a>, ranging from 0 to 100</p>\n" +
                "<p><b>NOTE:</b> The filter <b>jcrYear</b> is mandatory while using <b>jifPercentile</b> filter</p>\n" +
                "<p>Filter logic is described in the section <a href=\"#range\">Filter by range</a></p>\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = JifPercentileEnabledRef.class, type = Effect.EffectType.SHOW)
    String jifPercentile = null;


    @Widget(
        title = "Set JIF Quartile",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description."
    )
    @ValueReference(JifQuartileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean jifQuartileEnabled = false;

    private static final class JifQuartileEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to "Q1", the first entry of JIF_QUARTILE_VALUES.
     */
    @Widget(
        title = "JIF Quartile",
        description = "	<p>Filter by JIF quartile rank for a category, from highest to lowest based on their JIF value: <br />" +
                "Q1 is represented by the top 25% of journals in the category; <br />" +
                "Q2 is occupied by journals in the 25 to 50% group; <br />" +
                "Q3 is occupied by journals in the 50 to 75% group; <br />" +
                "Q4 is occupied by journals in the 75 to 100% group.</p>\n" +
                "<p><b>NOTE:</b> The filter <b>jcrYear</b> is mandatory while using <b>jifQuartile</b> filter</p>\n" +
                "<p>Multiple values are allowed, separated by a semicolon ( <b>;</b> )</p>\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = JifQuartileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SearchJournalsNodeParameters.Jif_QuartileChoicesProvider.class)
    String jifQuartile = JIF_QUARTILE_VALUES[0];

    /**
     * Works the same way as EditionChoicesProvider, but over the quartile array.
     */
    private static final class Jif_QuartileChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(JIF_QUARTILE_VALUES);
        }
    }

    /**
     * Kept separate from JCI_QUARTILE_VALUES even though both hold the same four labels, so each
     * field's choices can change on its own.
     */
    private static final String[] JIF_QUARTILE_VALUES = {
            "Q1",
            "Q2",
            "Q3",
            "Q4"
    };

    @Widget(
        title = "Set JCI",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description."
    )
    @ValueReference(JciEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean jciEnabled = false;

    private static final class JciEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "JCI",
        description = "	<p>Filter by <a href=\"http://jcr.help.clarivate.com/Content/jcr3-glossary.htm\">Journal Citation Indicator</a> (JCI).</p>\n" +
                "<p><b>NOTE:</b> The filter <b>jcrYear</b> is mandatory while using <b>jci</b> filter</p>\n" +
                "<p>Filter logic is described in the section <a href=\"#range\">Filter by range</a></p>\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = JciEnabledRef.class, type = Effect.EffectType.SHOW)
    String jci = null;


    @Widget(
        title = "Set JCI Quartile",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description."
    )
    @ValueReference(JciQuartileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean jciQuartileEnabled = false;

    private static final class JciQuartileEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to "Q1" and is only sent when jciQuartileEnabled is true.
     */
    @Widget(
        title = "JCI Quartile",
        description = "	<p>Filter by JCI quartile rank for a category, from highest to lowest based on their JCI value:\n" +
                "Q1 is represented by the top 25% of journals in the category;\n" +
                "Q2 is occupied by journals in the 25 to 50% group;\n" +
                "Q3 is occupied by journals in the 50 to 75% group;\n" +
                "Q4 is occupied by journals in the 75 to 100% group.</p>\n" +
                "<p><b>NOTE:</b> The filter <b>jcrYear</b> is mandatory while using <b>jciQuartile</b> filter</p>\n" +
                "<p>Multiple values are allowed, separated by a semicolon ( <b>;</b> )</p>\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = JciQuartileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Jci_QuartileChoicesProvider.class)
    String jciQuartile = JCI_QUARTILE_VALUES[0];

    private static final class Jci_QuartileChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(JCI_QUARTILE_VALUES);
        }
    }

    /**
     * Serves both as the choice list and as the default source for jciQuartile.
     */
    private static final String[] JCI_QUARTILE_VALUES = {
            "Q1",
            "Q2",
            "Q3",
            "Q4"
    };


    @Widget(
        title = "Set JCI Percentile",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description."
    )
    @ValueReference(JciPercentileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean jciPercentileEnabled = false;

    private static final class JciPercentileEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "JCI Percentile",
        description = "	<p>Filter by Journal Citation Indicator (JCI) percentile, ranging from 0 to 100</p>\n" +
                "<p><b>NOTE:</b> The filter <b>jcrYear</b> is mandatory while using <b>jciPercentile</b> filter</p>\n" +
                "<p>Filter logic is described in the section <a href=\"#range\">Filter by range</a></p>\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = JciPercentileEnabledRef.class, type = Effect.EffectType.SHOW)
    String jciPercentile = null;


    @Widget(
        title = "Set Page",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description."
    )
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageEnabled = false;

    private static final class PageEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to 1 and has no lower bound set here; it is sent only when pageEnabled is true.
     */
    @Widget(
        title = "Page",
        description = "Specifying a page to retrieve\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int page = 1;


    @Widget(
        title = "Set Limit",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description."
    )
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to 10. The range of 1 to 50 in the description is not checked here, so a value such
     * as 0 or 100 goes through as entered.
     */
    @Widget(
        title = "Limit",
        description = "Number of returned results, ranging from 1 to 50\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 10;


    /**
     * Stores the identifier of a mapper from MAPPERS rather than the mapper itself. It loads
     * through NodeParametersUtils.ResponseMapperMigration, and the same provider class also serves
     * as the SHOW predicate. The default is whichever mapper sorts first after the static block
     * runs.
     */
    @Widget(
        title = "Result Format",
        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" +
                "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" +
                "<ul>\n" +
                "	<li><b>body:</b> Response body</li>\n" +
                "	<li><b>status:</b> HTTP status code</li>\n" +
                "</ul>\n"
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(SearchJournalsNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = SearchJournalsNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Ties the generic mapper choices provider to this operation's MAPPERS list.
     */
    private static final class SearchJournalsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared static list itself, so callers see the same sorted order that
            // decides the default.
            return MAPPERS;
        }
    }

    /**
     * Filled only in the static block below, and it must be complete before any instance reads
     * MAPPERS.get(0) for resultFormat.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    // Raw body mapper plus any mappers contributed for this operation, ordered by priority
    static {
        // Always adds one mapper that writes the raw body, so the list is never empty and get(0)
        // cannot fail.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers registered for the operation id "searchJournals"; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("searchJournals"));
        // Sorts by ascending priority. List.sort is stable, so mappers with equal priority keep
        // their insertion order and the raw mapper stays ahead of such ties. If a contributed
        // mapper has a smaller priority, it becomes index 0 and therefore the default Result
        // Format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Only the result format is checked. An enabled parameter with a null value, such as q, still
     * passes validation.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // An empty string counts as missing, the same as null.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Builds a GET on /journals from the enabled parameters. For example, with qEnabled set and q
     * "nature", and limitEnabled set and limit 20, the request carries q=nature and limit=20, and
     * every other parameter is left out.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/journals");

        // Each block follows the same rule: the toggle decides whether the parameter appears,
        // never whether its value is empty.
        if (this.qEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "q", q));
        }
        if (this.editionEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "edition", edition));
        }
        if (this.categoryCodeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "categoryCode", categoryCode));
        }
        if (this.jcrYearEnabled) {
            // jcrYear is passed as an int, and so are page and limit below; the other parameters
            // are Strings.
            builder.addParam(new Param(ParamType.QUERY, "jcrYear", jcrYear));
        }
        if (this.jifEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "jif", jif));
        }
        if (this.jifPercentileEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "jifPercentile", jifPercentile));
        }
        if (this.jifQuartileEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "jifQuartile", jifQuartile));
        }
        if (this.jciEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "jci", jci));
        }
        if (this.jciQuartileEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "jciQuartile", jciQuartile));
        }
        if (this.jciPercentileEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "jciPercentile", jciPercentile));
        }
        if (this.pageEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page", page));
        }
        if (this.limitEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "limit", limit));
        }

        // A GET sends no request body.
        builder.setBodyType(BodyType.NONE);
        // Sets the expected response type to JSON.
        builder.setResponseType("application/json");
        // Passes the whole sorted list together with the stored identifier, so the mapper chosen
        // in the dialog is resolved here by its identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        // Each call builds a new request object from the current field values.
        return builder.build();
    }
}
