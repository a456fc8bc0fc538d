/*
 * These are the dialog settings for the citations-count request, and the class turns them into
 * request parameters. Every setting except the response type and the result format comes as a
 * pair: a boolean toggle whose BooleanReference marker drives an Effect that shows the value
 * field, and the value itself, which getRequestParams adds as a query parameter only when its
 * toggle is on. Fixed-choice fields take their options from static arrays through small
 * StringChoicesProvider classes. A static block builds the sorted list of response mappers once
 * per class load, and both the result-format default and the mapper lookup read that list.
 */
package com.bratavan.nodes.library.scopus.operation.citationscount;

import com.bratavan.nodes.library.scopus.ExtensionResponseMapper;
import com.bratavan.nodes.library.scopus.HttpRequestNodeParameters;
import com.bratavan.nodes.library.scopus.NodeParametersUtils;
import com.bratavan.nodes.library.scopus.ResponseMapper;
import com.bratavan.nodes.library.scopus.SimpleResponseMapper;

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
import org.knime.node.parameters.widget.choices.StringChoice;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

final class CitationsCountNodeParameters implements HttpRequestNodeParameters {

    /**
     * This empty marker class only gives the toggle below a name, so that the Effect on
     * accessToken can refer to its value. Every *EnabledRef class in this file follows the same
     * pattern.
     */
    private static final class AccessTokenEnabledRef implements BooleanReference {
    }

    /**
     * The toggle defaults to false, so a fresh node sends no access_token parameter.
     * getRequestParams tests this flag, not whether accessToken is null or empty.
     */
    @Widget(title = "Set Access Token", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    /**
     * The SHOW effect only hides this field in the dialog while the toggle is off. The field keeps
     * whatever value it holds, and getRequestParams ignores it until the toggle is on again.
     */
    @Widget(title = "Access Token", description = """
            Override for Authorization header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String accessToken = null;

    private static final class InsttokenEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Insttoken", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;

    @Widget(title = "Insttoken", description = """
            Override for X-ELS-Insttoken header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String insttoken = null;

    private static final class ApiKeyEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Api Key", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    @Widget(title = "Api Key", description = """
            Override for X-ELS-APIKey header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = Effect.EffectType.SHOW)
    String apiKey = null;

    private static final class ReqIdEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Req Id", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    @Widget(title = "Req Id", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String reqId = null;

    private static final class VerEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Ver", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;

    @Widget(title = "Ver", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = Effect.EffectType.SHOW)
    String ver = null;

    private static final class ScopusIdEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Scopus Id", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(ScopusIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean scopusIdEnabled = false;

    /**
     * Nothing in this class splits or checks the comma-separated list. The whole string, for
     * example "123,456", becomes the single scopus_id query value.
     */
    @Widget(title = "Scopus Id", description = """
            Comma-separated Scopus IDs.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ScopusIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String scopusId = null;

    private static final class EidEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Eid", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(EidEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean eidEnabled = false;

    @Widget(title = "Eid", description = """
            Comma-separated EIDs.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = EidEnabledRef.class, type = Effect.EffectType.SHOW)
    String eid = null;

    private static final class DoiEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Doi", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(DoiEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean doiEnabled = false;

    @Widget(title = "Doi", description = """
            Comma-separated DOIs.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DoiEnabledRef.class, type = Effect.EffectType.SHOW)
    String doi = null;

    private static final class PubmedIdEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Pubmed Id", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(PubmedIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pubmedIdEnabled = false;

    @Widget(title = "Pubmed Id", description = """
            Comma-separated PubMed IDs.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PubmedIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String pubmedId = null;

    private static final class PiiEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Pii", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(PiiEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean piiEnabled = false;

    @Widget(title = "Pii", description = """
            Comma-separated PIIs.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PiiEnabledRef.class, type = Effect.EffectType.SHOW)
    String pii = null;

    private static final class DateEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Date", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(DateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean dateEnabled = false;

    /**
     * This is free text. No code here checks the year-range format, so a value such as 2010-2020
     * reaches the date parameter exactly as typed.
     */
    @Widget(title = "Date", description = """
            Date range filter with year-level granularity, e.g. 2010-2020.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DateEnabledRef.class, type = Effect.EffectType.SHOW)
    String date = null;

    private static final class SortEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Sort", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    /* Valid values: sort-year, rowTotal */
    @Widget(title = "Sort", description = """
            Sort field with +/- prefix for order.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    /**
     * Static arrays are initialized when the class loads, before any instance exists, so the sort
     * field above can read SORT_VALUES[0] even though the array is declared after it. Reordering
     * the entries changes that default, which is currently sort-year.
     */
    private static final String[] SORT_VALUES = {
        "sort-year",
        "rowTotal"
    };

    /**
     * This provider offers exactly the two entries of SORT_VALUES as dialog choices. Arrays.asList
     * returns a fixed-size view backed by the array, so the returned list cannot grow or shrink.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    private static final class CitationEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Citation", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(CitationEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean citationEnabled = false;

    /* Valid values: exclude-self, exclude-books */
    @Widget(title = "Citation", description = """
            Exclude specific citation types.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CitationEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(CitationChoicesProvider.class)
    String citation = CITATION_VALUES[0];

    /**
     * The same ordering rule as SORT_VALUES applies here: the first entry, exclude-self, is the
     * initial value of the citation field.
     */
    private static final String[] CITATION_VALUES = {
        "exclude-self",
        "exclude-books"
    };

    private static final class CitationChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(CITATION_VALUES);
        }
    }

    private static final class AuthorIdEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Author Id", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(AuthorIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean authorIdEnabled = false;

    @Widget(title = "Author Id", description = """
            Author identifier(s) to exclude from citation counts.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AuthorIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String authorId = null;

    private static final class ViewEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set View", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    /* Valid values: STANDARD */
    @Widget(title = "View", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "STANDARD";

    /**
     * The view field's default is the literal STANDARD, not VIEW_VALUES[0]. Both agree today, but
     * adding or reordering entries here will not move that default.
     */
    private static final String[] VIEW_VALUES = {
        "STANDARD"
    };

    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    private static final class StartEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Start", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(StartEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startEnabled = false;

    /**
     * This value is sent only when its toggle is on, so the default 0 is never transmitted
     * implicitly. It is handed to Param as an int, not as text.
     */
    @Widget(title = "Start", description = """
            Results offset (0-based).
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StartEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int start = 0;

    private static final class CountEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Count", description = """
            """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional " +
            "parameter, hence it would only add noise to the node description.")
    @ValueReference(CountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean countEnabled = false;

    /**
     * With the toggle off, no count parameter is sent at all, so the 0 default does not request
     * zero results. Nothing in this class rejects negative numbers.
     */
    @Widget(title = "Count", description = """
            Maximum number of results to return.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CountEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int count = 0;

    /**
     * Response types offered as choices and passed to the request as alternative response types.
     */
    private static final String[] RESPONSE_TYPE_VALUES = { //
            "text/xml", //
            "application/xml", //
            "application/json", //
            "application/rdf+xml" //
    };

    /**
     * The same RESPONSE_TYPE_VALUES array feeds this dropdown and is also passed to the request
     * builder as alternative response types. Adding an entry therefore changes both the dialog and
     * the request.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {

        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            // The choice list itself, including its labels, is produced by NodeParametersUtils
            // from the four types in the array.
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }

    }

    @Widget(title = "Response Type",
            description = """
                    Specify the response type. With <b>Auto-detect</b> – the default – the type is taken from the response itself, which
                    is the appropriate choice whenever the API determines the type based on the request parameters; note that in this
                    case the structure of the output table is only known once the node was executed. The following response types are
                    available:
                    <ul>
                    	<li><tt>text/xml</tt></li>
                    	<li><tt>application/xml</tt></li>
                    	<li><tt>application/json</tt></li>
                    	<li><tt>application/rdf+xml</tt></li>
                    </ul>
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    /**
     * MAPPERS is filled and sorted once in the static block below, and this class does not change
     * it afterwards. It is shared by the choices provider, the resultFormat default and
     * getRequestParams, so its order decides which format a new node starts with.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    /**
     * This subclass hands the shared MAPPERS list to the generic provider in NodeParametersUtils.
     * The same class also serves as the SHOW predicate on the resultFormat field.
     */
    private static final class CitationsCountNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    static {
        // The raw-body mapper is added unconditionally, so MAPPERS is never empty. MAPPERS.get(0)
        // in the resultFormat initializer therefore has an element to read even when no extension
        // matches.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());
        // This adds the mappers that extensions provide for the operation id citationsCount. With
        // zero matches, only the raw-body mapper remains.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("citationsCount"));
        // The list is sorted ascending by priority. List.sort is stable, so mappers with equal
        // priority keep their insertion order. For example, if the raw mapper has priority 10 and
        // an extension mapper has priority 5, the extension mapper moves to index 0 and becomes
        // the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * The default is the identifier of the first mapper after sorting. It is evaluated per
     * instance, and instance initializers run only after class initialization, including the
     * static block above, has finished.
     */
    @Widget(title = "Result Format",
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>body:</b> Response body</li>
                    	<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CitationsCountNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = CitationsCountNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the result format is required here, and no other setting is checked. For example,
        // an enabled Scopus Id toggle with an empty value still passes validation.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The request is built in a fixed order: method and path, then one query parameter per enabled
     * toggle in declaration order, then body type, response types and the chosen mapper. Disabled
     * settings add nothing, so with every toggle off the request is a bare GET to
     * /abstract/citations.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/abstract/citations");
        // Each enabled value is passed unchanged, which includes null when a toggle is on but its
        // text field was never filled.
        if (accessTokenEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "access_token", accessToken));
        }
        if (insttokenEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "insttoken", insttoken));
        }
        if (apiKeyEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "apiKey", apiKey));
        }
        if (reqIdEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "reqId", reqId));
        }
        if (verEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "ver", ver));
        }
        if (scopusIdEnabled) {
            // The query name is scopus_id, not the field name. pubmed_id and author_id below
            // follow the same snake_case pattern, so renaming a Java field does not change what is
            // sent.
            builder.addParam(new Param(ParamType.QUERY, "scopus_id", scopusId));
        }
        if (eidEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "eid", eid));
        }
        if (doiEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "doi", doi));
        }
        if (pubmedIdEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "pubmed_id", pubmedId));
        }
        if (piiEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "pii", pii));
        }
        if (dateEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "date", date));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        if (citationEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "citation", citation));
        }
        if (authorIdEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "author_id", authorId));
        }
        if (viewEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "view", view));
        }
        if (startEnabled) {
            // start and count are the only int-valued parameters in this request, and they reach
            // Param without being converted to text.
            builder.addParam(new Param(ParamType.QUERY, "start", start));
        }
        if (countEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "count", count));
        }
        // This GET request carries no body.
        builder.setBodyType(BodyType.NONE);
        // The selected type, or auto by default, is stored together with the full list of
        // alternatives set on the next line.
        builder.setResponseType(responseType);
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // The mapper is chosen from the sorted MAPPERS list using the stored resultFormat
        // identifier. validate only guarantees that this identifier is non-empty.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
