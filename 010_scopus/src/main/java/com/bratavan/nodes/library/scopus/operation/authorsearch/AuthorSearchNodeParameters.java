/*
 * Holds the dialog settings of the author search node and turns them into a `GET` request on
 * `/search/author`. Each optional query parameter is a pair: a boolean toggle, bound through a
 * `BooleanReference` marker class, shows or hides the value widget and decides whether
 * `getRequestParams` sends the value. Choice lists for version, view and response type come from
 * static string arrays. The result formats come from `MAPPERS`, a list filled once in a static
 * block. `validate` checks only the result format, and `getRequestParams` then adds the enabled
 * parameters, sets no body and picks the mapper named by `resultFormat`.
 */
package com.bratavan.nodes.library.scopus.operation.authorsearch;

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

/** Node Parameters */
final class AuthorSearchNodeParameters implements HttpRequestNodeParameters {

    // FIELDS *********************************************************************************************************

    // ACCOUNT ****************************************************************************************************


    @Widget(title = "Set Access Token", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional "
        + "parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    private static final class AccessTokenEnabledRef implements BooleanReference {
    }

    /**
     * Despite the description, `getRequestParams` sends this value as the query parameter
     * `access_token`, and only while `accessTokenEnabled` is true. It stays null until the user
     * types something.
     */
    @Widget(title = "Access Token", description = """
            Override for Authorization header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String accessToken = null;
    
    /**
     * Toggle for `insttoken`; when false, the value is kept in the settings but left out of the
     * request.
     */
    @Widget(title = "Set Insttoken", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional "
        + "parameter, hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;

    /**
     * Marker type that ties `insttokenEnabled` to the visibility of `insttoken`.
     */
    private static final class InsttokenEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the query parameter `insttoken` when enabled. The default is null.
     */
    @Widget(title = "Insttoken", description = """
            Override for X-ELS-Insttoken header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String insttoken = null;
    
    /**
     * Toggle for `apiKey`; it controls both the widget's visibility and whether the parameter is
     * added.
     */
    @Widget(title = "Set Api Key", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional "
        + "parameter, hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    /**
     * Marker type that ties `apiKeyEnabled` to the visibility of `apiKey`.
     */
    private static final class ApiKeyEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the query parameter `apiKey`, not as a header, when `apiKeyEnabled` is true.
     */
    @Widget(title = "Api Key", description = """
            Override for X-ELS-APIKey header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = Effect.EffectType.SHOW)
    String apiKey = null;
    
    /**
     * Toggle for `reqId`, which is passed through unchanged when enabled.
     */
    @Widget(title = "Set Req Id", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional "
        + "parameter, hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    /**
     * Marker type that ties `reqIdEnabled` to the visibility of `reqId`.
     */
    private static final class ReqIdEnabledRef implements BooleanReference {
    }

    /**
     * Free-text value sent as the query parameter `reqId`; the default is null.
     */
    @Widget(title = "Req Id", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String reqId = null;
    
    /**
     * Toggle for `ver`; while it is off, no `ver` parameter is sent even though `ver` holds a
     * default.
     */
    @Widget(title = "Set Ver", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional "
        + "parameter, hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;

    /**
     * Marker type that ties `verEnabled` to the visibility of `ver`.
     */
    private static final class VerEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to the first entry of `VER_VALUES`, which is `facetexpand`. Reading a static array
     * declared further down is fine here, because statics are set when the class initialises,
     * before any instance exists.
     */
    @Widget(title = "Ver", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(VerChoicesProvider.class)
    String ver = VER_VALUES[0];

    /**
     * Supplies the dropdown entries for `ver` from `VER_VALUES`, in array order.
     */
    private static final class VerChoicesProvider implements StringChoicesProvider {
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VER_VALUES);
        }
    }

    /**
     * Fixed list of version choices; its first element is the default of `ver`, so reordering it
     * changes that default.
     */
    private static final String[] VER_VALUES = new String[] { //
        "facetexpand", //
        "subjexpand", //
        "allexpand", //
        "new", //
    };
    
    // REQUEST *******************************************************************************************************

    @Widget(title = "Set Query", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional "
        + "parameter, hence it would only add noise to the node description.")
    @ValueReference(QueryEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean queryEnabled = false;

    /**
     * Marker type that ties `queryEnabled` to the visibility of `query`.
     */
    private static final class QueryEnabledRef implements BooleanReference {
    }

    /**
     * Free-text search sent as the query parameter `query` when `queryEnabled` is true; the code
     * does not check its syntax.
     */
    @Widget(title = "Query", description = """
            Boolean search query. Use <tt>co-author</tt> as an alternative.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = QueryEnabledRef.class, type = Effect.EffectType.SHOW)
    String query = null;
    
    @Widget(title = "Set Co Author", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional "
        + "parameter, hence it would only add noise to the node description.")
    @ValueReference(CoAuthorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean coAuthorEnabled = false;

    /**
     * Marker type that ties `coAuthorEnabled` to the visibility of `coAuthor`.
     */
    private static final class CoAuthorEnabledRef implements BooleanReference {
    }

    /**
     * Held as a `double` and passed to `Param` as a number, so its text form in the URL is decided
     * there. Enabling the toggle without editing it sends 0.
     */
    @Widget(title = "Co Author", description = """
            Author identifier; returns all co-authors. Overrides <tt>query</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CoAuthorEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    double coAuthor = 0;
    
    @Widget(title = "Set View", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional "
        + "parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    /**
     * Marker type that ties `viewEnabled` to the visibility of `view`.
     */
    private static final class ViewEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to `STANDARD`, which is also the only choice `ViewChoicesProvider` offers.
     */
    @Widget(title = "View", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "STANDARD";

    /**
     * Returns `VIEW_VALUES` as the dropdown list for `view`.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    /**
     * Single-entry list, so the view dropdown has only one selectable value.
     */
    private static final String[] VIEW_VALUES = new String[] { //
        "STANDARD", //
    };
    
    @Widget(title = "Set Field", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional "
        + "parameter, hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;

    /**
     * Marker type that ties `fieldEnabled` to the visibility of `field`.
     */
    private static final class FieldEnabledRef implements BooleanReference {
    }

    /**
     * Comma-separated text passed on unchanged as the query parameter `field`; nothing here splits
     * or checks it.
     */
    @Widget(title = "Field", description = """
            Comma-separated list of specific fields to return. Overrides view.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = Effect.EffectType.SHOW)
    String field = null;
    
    @Widget(title = "Set Suppress Nav Links", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional "
        + "parameter, hence it would only add noise to the node description.")
    @ValueReference(SuppressNavLinksEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean suppressNavLinksEnabled = false;

    /**
     * Marker type that ties `suppressNavLinksEnabled` to the visibility of `suppressNavLinks`.
     */
    private static final class SuppressNavLinksEnabledRef implements BooleanReference {
    }

    /**
     * Boolean held as the text `true` or `false` from the shared boolean choices. It starts as
     * `false` and is stored through `Suppress_Nav_LinksPersistor`.
     */
    @Widget(title = "Suppress Nav Links", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SuppressNavLinksEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Suppress_Nav_LinksPersistor.class)
    String suppressNavLinks = Boolean.toString(false);

    /**
     * Reuses the shared boolean-choice persistence and only names the settings key.
     */
    private static final class Suppress_Nav_LinksPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "suppressNavLinks";

        @Override
        public String getConfigKey() {
            // Key under which the inherited persistor stores this setting; settings saved earlier
            // are read back under the same name.
            return CONFIG_KEY;
        }
    }
    
    // PAGINATION *****************************************************************************************************

    @Widget(title = "Set Start", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional "
        + "parameter, hence it would only add noise to the node description.")
    @ValueReference(StartEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startEnabled = false;

    /**
     * Marker type that ties `startEnabled` to the visibility of `start`.
     */
    private static final class StartEnabledRef implements BooleanReference {
    }

    /**
     * Zero-based offset sent as `start`. The default 0 means enabling it unchanged requests the
     * first page.
     */
    @Widget(title = "Start", description = """
            Results offset (0-based).
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StartEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int start = 0;
    
    @Widget(title = "Set Count", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional "
        + "parameter, hence it would only add noise to the node description.")
    @ValueReference(CountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean countEnabled = false;

    /**
     * Marker type that ties `countEnabled` to the visibility of `count`.
     */
    private static final class CountEnabledRef implements BooleanReference {
    }

    /**
     * Sent as `count` only when enabled. The default is 0, so turning the toggle on without
     * editing it sends `count=0`.
     */
    @Widget(title = "Count", description = """
            Maximum number of results to return.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CountEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int count = 0;
    
    // SORT & FACETS **************************************************************************************************

    @Widget(title = "Set Sort", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional "
        + "parameter, hence it would only add noise to the node description.")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    /**
     * Marker type that ties `sortEnabled` to the visibility of `sort`.
     */
    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Free text listing the sort fields, forwarded as `sort`; the options in the description are
     * not enforced by the code.
     */
    @Widget(title = "Sort", description = """
            	Sort fields. Options: affiliation-city, affiliation-country, affiliation-name,
            affilsortname, document-count, eid, given-name, initials, preffirstsort, surname.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    String sort = null;
    
    @Widget(title = "Set Facets", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional "
        + "parameter, hence it would only add noise to the node description.")
    @ValueReference(FacetsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean facetsEnabled = false;

    /**
     * Marker type that ties `facetsEnabled` to the visibility of `facets`.
     */
    private static final class FacetsEnabledRef implements BooleanReference {
    }

    /**
     * Free-text facet list forwarded as `facets` when enabled.
     */
    @Widget(title = "Facets", description = """
            Available facets: af-id, affilcity, affilcountry, active.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FacetsEnabledRef.class, type = Effect.EffectType.SHOW)
    String facets = null;
    
    @Widget(title = "Set Alias", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional "
        + "parameter, hence it would only add noise to the node description.")
    @ValueReference(AliasEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean aliasEnabled = false;

    /**
     * Marker type that ties `aliasEnabled` to the visibility of `alias`.
     */
    private static final class AliasEnabledRef implements BooleanReference {
    }

    /**
     * The field defaults to the text `false`, so enabling the toggle without changing the choice
     * sends `alias=false`.
     */
    @Widget(title = "Alias", description = """
            Whether to substitute superseded author identifiers (default true).
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AliasEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(AliasPersistor.class)
    String alias = Boolean.toString(false);

    /**
     * Shared boolean-choice persistence for `alias`, stored under its own key.
     */
    private static final class AliasPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "alias";

        @Override
        public String getConfigKey() {
            // Name under which the inherited persistor saves and loads `alias`.
            return CONFIG_KEY;
        }
    }
    
    // RESPONSE *******************************************************************************************************

    private static final String[] RESPONSE_TYPE_VALUES = new String[] { //
        "application/json", //
        "application/atom+xml", //
        "application/xml", //
    };

    /**
     * Builds the response-type dropdown from `RESPONSE_TYPE_VALUES` through the shared helper,
     * which produces the offered choices, including the `auto` value used as the default.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * Defaults to `auto`, meaning the type is read from the response. Any other value is one of
     * `RESPONSE_TYPE_VALUES`.
     */
    @Widget(title = "Response Type", description = """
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
     * Holds the identifier of one entry in `MAPPERS`. The default is the identifier of the first
     * mapper after sorting by priority, so it follows the sort rather than insertion order.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AuthorSearchNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = AuthorSearchNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class AuthorSearchNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared static list itself, the same one `getRequestParams` uses to
            // resolve `resultFormat`.
            return MAPPERS;
        }

    }

    /**
     * One mutable list shared by all instances; the static block below fills it once, before any
     * instance exists.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // A raw-body mapper is always added, so the list is never empty when `resultFormat`'s
        // default reads element 0.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for the `authorSearch` operation id; there may be
        // none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("authorSearch"));
        // `List.sort` is stable, so mappers with equal priority keep their order. Example: if the
        // body mapper has priority 10 and an extension mapper has 5, the extension mapper moves to
        // index 0 and becomes the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }


    // VALIDATION *****************************************************************************************************

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the result format is checked. Enabled parameters with null or empty values pass
        // validation unchanged.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // REQUEST CREATION ***********************************************************************************************

    @Override
    public HttpRequestParams getRequestParams() {
        // Builds a fresh request from the current field values on each call; no state is kept
        // between calls.
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        // Fixed method and path. Every setting below only adds query parameters or response
        // handling.
        builder.setMethod("GET");
        builder.setPath("/search/author");

        // QUERY PARAMETERS

        if (accessTokenEnabled) {
            // Each parameter below is added only when its toggle is on, in the order the fields
            // are declared. The value's own contents do not matter here: a null is added as it is.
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
        if (queryEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "query", query));
        }
        if (coAuthorEnabled) {
            // The `double` is handed over as is; how it is turned into text is left to `Param`.
            builder.addParam(new Param(ParamType.QUERY, "co-author", coAuthor));
        }
        if (viewEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "view", view));
        }
        if (fieldEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "field", field));
        }
        if (suppressNavLinksEnabled) {
            // Sends the stored text `true` or `false`, not a Java boolean.
            builder.addParam(new Param(ParamType.QUERY, "suppressNavLinks", suppressNavLinks));
        }
        if (startEnabled) {
            // `start` and `count` go in as `int` values, next to each other, once their toggles
            // are set.
            builder.addParam(new Param(ParamType.QUERY, "start", start));
        }
        if (countEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "count", count));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        if (facetsEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "facets", facets));
        }
        if (aliasEnabled) {
            // Last parameter added; after it the request has no body.
            builder.addParam(new Param(ParamType.QUERY, "alias", alias));
        }

        // BODY

        builder.setBodyType(BodyType.NONE);

        // RESPONSE

        builder.setResponseType(responseType);
        // Also passes the full list of known types, presumably so the builder can handle a
        // response whose type differs from `responseType`.
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Resolves `resultFormat` against the same sorted `MAPPERS` list offered in the dialog, so
        // the identifier saved there is found here.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        // Produces the finished request description that `HttpRequestNodeModel` receives through
        // the node's `configure` and `execute` hooks.
        return builder.build();
    }

}
