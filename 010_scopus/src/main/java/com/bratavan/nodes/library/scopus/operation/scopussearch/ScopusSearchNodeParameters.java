/*
 * Holds the dialog settings of the search node and turns them into one GET request on
 * /search/scopus. Each optional query parameter has a boolean toggle whose BooleanReference drives
 * an Effect that shows the value field only while the toggle is on. getRequestParams sends a
 * parameter only when its toggle is on. The query has no toggle, and validate checks it together
 * with the chosen result format. A static list of response mappers, sorted by priority, supplies
 * the Result Format choices; its first entry is the default, and getRequestParams picks the mapper
 * whose identifier is stored.
 */
package com.bratavan.nodes.library.scopus.operation.scopussearch;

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
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoice;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class ScopusSearchNodeParameters implements HttpRequestNodeParameters {

    /**
     * Marker type that links the toggle below to the Effect on accessToken; the same Ref, toggle
     * and value pattern repeats for every optional parameter in this class.
     */
    private static final class AccessTokenEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Access Token", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    @Widget(
            title = "Access Token",
            description = """
                    Override for Authorization header.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String accessToken = null;

    private static final class InsttokenEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Insttoken", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;

    @Widget(
            title = "Insttoken",
            description = """
                    Override for X-ELS-Insttoken header.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String insttoken = null;

    private static final class ApiKeyEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Api Key", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    @Widget(
            title = "Api Key",
            description = """
                    Override for X-ELS-APIKey header.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = Effect.EffectType.SHOW)
    String apiKey = null;

    private static final class ReqIdEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Req Id", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    @Widget(
            title = "Req Id",
            description = """

                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String reqId = null;

    private static final class VerEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Ver", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;

    /**
     * Allowed values for ver, in dropdown order; the ver field takes its default from index 0, so
     * reordering this array changes the default for new nodes.
     */
    private static final String VER_VALUES[] = new String[]{
            "facetexpand", "allexpand", "new"};

    @ChoicesProvider(VerChoicesProvider.class)
    @Widget(
            title = "Ver",
            description = """

                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = Effect.EffectType.SHOW)
    String ver = VER_VALUES[0];

    /**
     * Feeds the ver dropdown straight from VER_VALUES; Arrays.asList returns a fixed-size list
     * backed by that array.
     */
    private static final class VerChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VER_VALUES);
        }
    }

    @Widget(
            title = "Query",
            description = """
                    Boolean search query against the Scopus index.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String query = null;

    private static final class ViewEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set View", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    /**
     * view's default is written out as the literal "STANDARD" and is not read from this array, so
     * renaming an entry here does not update that default.
     */
    private static final String VIEW_VALUES[] = new String[]{"STANDARD", "COMPLETE"};

    @ChoicesProvider(ViewChoicesProvider.class)
    @Widget(
            title = "View",
            description = """

                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = Effect.EffectType.SHOW)
    String view = "STANDARD";

    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    private static final class FieldEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Field", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;

    @Widget(
            title = "Field",
            description = """
                    Comma-separated list of specific fields to return. Overrides view.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = Effect.EffectType.SHOW)
    String field = null;

    private static final class SuppressNavLinksEnabledRef implements BooleanReference {
    }

    @Widget(
            title = "Set Suppress Nav Links",
            description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(SuppressNavLinksEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean suppressNavLinksEnabled = false;

    @Widget(
            title = "Suppress Nav Links",
            description = """

                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SuppressNavLinksEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(ScopusSearchNodeParameters.Suppress_Nav_LinksPersistor.class)
    String suppressNavLinks = "false";

    /**
     * Supplies only the config key; the conversion between the stored setting and the text value
     * is inherited from BooleanChoicesPersistor.
     */
    private static final class Suppress_Nav_LinksPersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "suppressNavLinks";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    private static final class DateEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Date", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(DateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean dateEnabled = false;

    @Widget(
            title = "Date",
            description = """
                    Date range filter (year granularity), e.g. 2002-2007.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DateEnabledRef.class, type = Effect.EffectType.SHOW)
    String date = null;

    private static final class StartEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Start", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(StartEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startEnabled = false;

    @Widget(
            title = "Start",
            description = """
                    Results offset (0-based).
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StartEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int start = 0;

    private static final class CountEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Count", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(CountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean countEnabled = false;

    @Widget(
            title = "Count",
            description = """
                    Maximum number of results to return.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CountEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int count = 0;

    private static final class SortEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Sort", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    @Widget(
            title = "Sort",
            description = """
                    Sort field(s), prefix + for ASC, - for DESC. Up to three comma-separated fields.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    String sort = null;

    private static final class ContentEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Content", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ContentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean contentEnabled = false;

    /**
     * content's default "all" is the last entry here, not index 0 as for ver.
     */
    private static final String CONTENT_VALUES[] = new String[]{"core", "dummy", "all"};

    @ChoicesProvider(ContentChoicesProvider.class)
    @Widget(
            title = "Content",
            description = """

                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ContentEnabledRef.class, type = Effect.EffectType.SHOW)
    String content = "all";

    /**
     * Feeds the content dropdown directly from CONTENT_VALUES.
     */
    private static final class ContentChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(CONTENT_VALUES);
        }
    }

    private static final class SubjEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Subj", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(SubjEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean subjEnabled = false;

    @Widget(
            title = "Subj",
            description = """
                    Subject area code (e.g. COMP, MEDI). Multiple values comma-separated.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SubjEnabledRef.class, type = Effect.EffectType.SHOW)
    String subj = null;

    private static final class AliasEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Alias", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AliasEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean aliasEnabled = false;

    @Widget(
            title = "Alias",
            description = """
                    Return superseded author profiles (default true).
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AliasEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(ScopusSearchNodeParameters.AliasPersistor.class)
    String alias = "true";

    /**
     * Same pattern as Suppress_Nav_LinksPersistor, differing only in the config key.
     */
    private static final class AliasPersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "alias";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    private static final class FacetsEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Facets", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(FacetsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean facetsEnabled = false;

    @Widget(
            title = "Facets",
            description = """
                    	Semicolon-separated facet navigators to include.
                    Available: af-id, aucite, au-id, authname, country, exactsrctitle,
                    fund-sponsor, language, openaccess, pubyear, restype, srctype, subjarea.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FacetsEnabledRef.class, type = Effect.EffectType.SHOW)
    String facets = null;

    /**
     * Concrete response types offered in the dialog and also passed to the request as
     * alternatives; the "auto" default of responseType is not in this array.
     */
    private static final String[] RESPONSE_TYPE_VALUES = {
            "application/json", "application/atom+xml", "application/xml"};

    @Widget(
            title = "Response Type",
            description = """
                    Specify the response type. With <b>Auto-detect</b> – the default – the type is taken from the response itself, which
                    is the appropriate choice whenever the API determines the type based on the request parameters; note that in this
                    case the structure of the output table is only known once the node was executed. The following response types are
                    available:
                    <ul>
                    	<li><tt>application/json</tt></li>
                    	<li><tt>application/atom+xml</tt></li>
                    	<li><tt>application/xml</tt></li>
                    </ul>
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    /**
     * Overrides computeState rather than choices, returning StringChoice entries built by
     * NodeParametersUtils from RESPONSE_TYPE_VALUES instead of plain strings.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * Static and shared by every instance; filled once in the static block below before any field
     * default reads it.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The raw mapper that returns the body is always added, so the list is never empty and
        // MAPPERS.get(0) below always finds an entry.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds the extension mappers registered for the operation id "scopusSearch", the same id
        // the factory uses as a keyword.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("scopusSearch"));
        // Sorts by ascending priority. List.sort is stable, so mappers with equal priority keep
        // insertion order and the raw mapper stays ahead of extensions that tie with it. A mapper
        // with a lower priority value can still move to index 0.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Widget(
            title = "Result Format",
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>body:</b> Response body</li>
                    	<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ScopusSearchNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = ScopusSearchNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Returns the shared static list itself, so the dialog choices and pickResponseMapper always
     * see the same mappers in the same order.
     */
    private static final class ScopusSearchNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks run in order and the first failure throws, so a missing query is reported before a
     * missing result format; null and the empty string both fail, but a query of only spaces
     * passes.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if(query == null || query.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cQuery\u201d is required.");
        }
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Builds the request from the current field values; the optional parameters follow field
     * order, with query placed after ver. Example: with only countEnabled on, count 10 and query
     * "abc", the parameters are query=abc then count=10.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/search/scopus");
        // Each optional block checks only its toggle, not its value, so a toggle switched on with
        // a null or empty value still adds that parameter.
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
        // Added unconditionally; validate is what guarantees it is non-empty.
        builder.addParam(new Param(ParamType.QUERY, "query", query));
        if (viewEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "view", view));
        }
        if (fieldEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "field", field));
        }
        if (suppressNavLinksEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "suppressNavLinks", suppressNavLinks));
        }
        if (dateEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "date", date));
        }
        if (startEnabled) {
            // start and count are passed to Param as int values, while every other parameter is
            // passed as text.
            builder.addParam(new Param(ParamType.QUERY, "start", start));
        }
        if (countEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "count", count));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        if (contentEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "content", content));
        }
        if (subjEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "subj", subj));
        }
        if (aliasEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "alias", alias));
        }
        if (facetsEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "facets", facets));
        }
        // A GET request here carries no body, so no body settings exist in this class.
        builder.setBodyType(BodyType.NONE);
        // May be "auto"; the alternative types set next list the concrete types the response can
        // be handled as.
        builder.setResponseType(responseType);
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Chooses from MAPPERS the mapper whose identifier matches resultFormat, which validate
        // has already required to be non-empty.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
