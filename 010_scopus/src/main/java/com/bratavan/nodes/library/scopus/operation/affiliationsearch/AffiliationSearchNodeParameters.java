/*
 * Holds the dialog settings of the Affiliation Search node and turns them into a GET request on
 * /search/affiliation. Each optional query parameter comes as a pair: a boolean "Set …" toggle,
 * exposed through a BooleanReference class, and a value field whose @Effect shows it only while
 * the toggle is on. getRequestParams reads the same toggles, so a parameter is added only when its
 * toggle is true. The query parameter has no toggle and is always sent, and validate rejects an
 * empty query or result format. Result formats come from a static, priority-sorted list of
 * response mappers that both the dialog choices and the request builder read.
 */
package com.bratavan.nodes.library.scopus.operation.affiliationsearch;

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
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoice;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for 'Affiliation Search'.
 */
@SuppressWarnings("restriction")
final class AffiliationSearchNodeParameters implements HttpRequestNodeParameters {

    /**
     * Shared reason text for hiding every "Set …" toggle from the node description; only the value
     * fields behind the toggles are documented there.
     */
    private static final String HIDDEN_CONTROL_EXPLANATION = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.";

    /**
     * The reference class below publishes this boolean to the SHOW effect on accessToken, and
     * getRequestParams tests it too. A value typed in while the toggle is on is therefore never
     * sent once the toggle is off again.
     */
    @Widget(title = "Set Access Token", description = "")
    @WidgetInternal(hideControlInNodeDescription = HIDDEN_CONTROL_EXPLANATION)
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    private static final class AccessTokenEnabledRef implements BooleanReference {}

    /**
     * getRequestParams sends this as the access_token query parameter whenever its toggle is on,
     * passing whatever the field holds, null included.
     */
    @Widget(title = "Access Token", description = "Override for Authorization header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = EffectType.SHOW)
    String accessToken = null;

    @Widget(title = "Set Insttoken", description = "")
    @WidgetInternal(hideControlInNodeDescription = HIDDEN_CONTROL_EXPLANATION)
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;

    private static final class InsttokenEnabledRef implements BooleanReference {}

    /**
     * Sent as the insttoken query parameter when insttokenEnabled is true.
     */
    @Widget(title = "Insttoken", description = "Override for X-ELS-Insttoken header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = EffectType.SHOW)
    String insttoken = null;

    @Widget(title = "Set Api Key", description = "")
    @WidgetInternal(hideControlInNodeDescription = HIDDEN_CONTROL_EXPLANATION)
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    private static final class ApiKeyEnabledRef implements BooleanReference {}

    /**
     * Sent under the query parameter name apiKey, not under the header name given in the
     * description.
     */
    @Widget(title = "Api Key", description = "Override for X-ELS-APIKey header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = EffectType.SHOW)
    String apiKey = null;

    @Widget(title = "Set Req Id", description = "")
    @WidgetInternal(hideControlInNodeDescription = HIDDEN_CONTROL_EXPLANATION)
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    private static final class ReqIdEnabledRef implements BooleanReference {}

    /**
     * Sent as reqId only while reqIdEnabled is true; no format is checked.
     */
    @Widget(title = "Req Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = EffectType.SHOW)
    String reqId = null;

    @Widget(title = "Set Ver", description = "")
    @WidgetInternal(hideControlInNodeDescription = HIDDEN_CONTROL_EXPLANATION)
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;

    private static final class VerEnabledRef implements BooleanReference {}

    /**
     * Defaults to the first entry of VER_VALUES. Referring to a static array declared further down
     * is legal because static initialisation completes before any instance field initialiser runs.
     */
    @Widget(title = "Ver", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(VerChoicesProvider.class)
    String ver = VER_VALUES[0];

    private static final class VerChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Arrays.asList wraps the array without copying, so the dialog offers exactly the
            // three strings below, in declared order.
            return Arrays.asList(VER_VALUES);
        }
    }

    /**
     * Order matters: index 0 is the default value of ver.
     */
    private static final String[] VER_VALUES = {//
            "facetexpand", //
            "allexpand", //
            "new" //
    };

    /**
     * The only request parameter without a toggle. The widget blocks an empty string, and validate
     * also catches the initial null.
     */
    @Widget(title = "Query", description = "Boolean search query against the Affiliation cluster.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String query = null;

    @Widget(title = "Set View", description = "")
    @WidgetInternal(hideControlInNodeDescription = HIDDEN_CONTROL_EXPLANATION)
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    private static final class ViewEnabledRef implements BooleanReference {}

    /**
     * STANDARD is the default and the only allowed choice, so enabling this toggle can only send
     * view=STANDARD.
     */
    @Widget(title = "View", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "STANDARD";

    private static final class ViewChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    private static final String[] VIEW_VALUES = {//
            "STANDARD" //
    };

    @Widget(title = "Set Field", description = "")
    @WidgetInternal(hideControlInNodeDescription = HIDDEN_CONTROL_EXPLANATION)
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;

    private static final class FieldEnabledRef implements BooleanReference {}

    /**
     * Passed through unchanged as one string; nothing here splits or checks the commas.
     */
    @Widget(title = "Field", description = "Comma-separated list of specific fields to return. Overrides view.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = EffectType.SHOW)
    String field = null;

    @Widget(title = "Set Suppress Nav Links", description = "")
    @WidgetInternal(hideControlInNodeDescription = HIDDEN_CONTROL_EXPLANATION)
    @ValueReference(SuppressNavLinksEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean suppressNavLinksEnabled = false;

    private static final class SuppressNavLinksEnabledRef implements BooleanReference {}

    /**
     * Kept as a String rather than a boolean so it can use the shared true/false choices. The
     * custom persistor stores it under the key suppressNavLinks.
     */
    @Widget(title = "Suppress Nav Links", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SuppressNavLinksEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Suppress_Nav_LinksPersistor.class)
    String suppressNavLinks = "false";

    private static final class Suppress_Nav_LinksPersistor
            extends NodeParametersUtils.BooleanChoicesPersistor {

        /**
         * Matches the field name, so the stored key and the query parameter name are the same
         * string.
         */
        static final String CONFIG_KEY = "suppressNavLinks";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Set Start", description = "")
    @WidgetInternal(hideControlInNodeDescription = HIDDEN_CONTROL_EXPLANATION)
    @ValueReference(StartEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startEnabled = false;

    private static final class StartEnabledRef implements BooleanReference {}

    /**
     * A primitive int, so it cannot be null. With the toggle on and the value untouched, start=0
     * is sent.
     */
    @Widget(title = "Start", description = "Results offset (0-based).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StartEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int start = 0;

    @Widget(title = "Set Count", description = "")
    @WidgetInternal(hideControlInNodeDescription = HIDDEN_CONTROL_EXPLANATION)
    @ValueReference(CountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean countEnabled = false;

    private static final class CountEnabledRef implements BooleanReference {}

    /**
     * If enabled but left at its default, count=0 is sent; no lower or upper bound is enforced
     * here.
     */
    @Widget(title = "Count", description = "Maximum number of results to return.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CountEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int count = 0;

    @Widget(title = "Set Sort", description = "")
    @WidgetInternal(hideControlInNodeDescription = HIDDEN_CONTROL_EXPLANATION)
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {}

    /**
     * Free text sent as the sort parameter; the listed options are not enforced.
     */
    @Widget(title = "Sort", description = "\tSort fields. Options: affiliation-name, city, country, document-count,\n"
            + "eid, identifier, parent-affiliation-id, prefname, prefparname, relevancy, sortname.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = EffectType.SHOW)
    String sort = null;

    @Widget(title = "Set Facets", description = "")
    @WidgetInternal(hideControlInNodeDescription = HIDDEN_CONTROL_EXPLANATION)
    @ValueReference(FacetsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean facetsEnabled = false;

    private static final class FacetsEnabledRef implements BooleanReference {}

    /**
     * Free text sent as the facets parameter; the facet names are not checked.
     */
    @Widget(title = "Facets", description = "Available facets: affilcity, affilcountry.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FacetsEnabledRef.class, type = EffectType.SHOW)
    String facets = null;

    /**
     * Used twice: to build the dialog choices and as the alternative response types passed to the
     * request builder.
     */
    private static final String[] RESPONSE_TYPE_VALUES = { //
            "application/json", //
            "application/atom+xml", //
            "application/xml", //
    };
    /**
     * The Auto-detect option named in the responseType description is not part of
     * RESPONSE_TYPE_VALUES.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {

        @Override
        public List<StringChoice> computeState(NodeParametersInput context) {
            // Builds the choice entries from the fixed list in declared order.
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * Defaults to "auto" and is handed to the request builder unchanged, together with the
     * concrete alternatives.
     */
    @Widget(title = "Response Type", description = """
            Specify the response type. With <b>Auto-detect</b> \u2013 the default \u2013 the type is taken from the response itself, which
            is the appropriate choice whenever the API determines the type based on the request parameters; note that in this
            case the structure of the output table is only known once the node was executed. The following response types are
            available:
            <ul>
            \t<li><tt>application/json</tt></li>
            \t<li><tt>application/atom+xml</tt></li>
            \t<li><tt>application/xml</tt></li>
            </ul>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    /**
     * The default is the identifier of whichever mapper sorts first. If an extension mapper has a
     * lower priority than the built-in one, the default changes. The choices provider class also
     * serves as the show predicate.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AffiliationSearchNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = AffiliationSearchNodeParametersResponseMapperChoicesProvider.class, type = EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * Filled once in the static block below and shared by all instances and the choices provider.
     * Any later change would affect both the dialog and request building.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<ResponseMapper>();

    static {
        // Built-in mapper returning the body, i.e. the Raw Response format. Because it is always
        // added, MAPPERS.get(0) cannot fail on an empty list.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());
        // Appends any extension mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("affiliationSearch"));
        // Ascending priority. List.sort is stable, so mappers with equal priority keep their
        // insertion order and the built-in mapper wins ties.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    private static final class AffiliationSearchNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, not a copy.
            return MAPPERS;
        }
    }

    /**
     * Both checks treat null and an empty string alike. Other fields, even enabled ones holding
     * null, are not checked here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (query == null || query.isEmpty()) {
            throw new InvalidSettingsException("Value for “Query” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Parameters are appended in a fixed order; each toggled one is added only when enabled.
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/search/affiliation");
        if (accessTokenEnabled) {
            builder.addParam( //
                    new Param(ParamType.QUERY, "access_token", accessToken) //
            );
        }
        if (insttokenEnabled) {
            builder.addParam( //
                    new Param(ParamType.QUERY, "insttoken", insttoken) //
            );
        }
        if (apiKeyEnabled) {
            builder.addParam( //
                    new Param(ParamType.QUERY, "apiKey", apiKey) //
            );
        }
        if (reqIdEnabled) {
            builder.addParam( //
                    new Param(ParamType.QUERY, "reqId", reqId) //
            );
        }
        if (verEnabled) {
            builder.addParam( //
                    new Param(ParamType.QUERY, "ver", ver) //
            );
        }
        // Added unconditionally; validate is what ensures it is non-empty.
        builder.addParam( //
                new Param(ParamType.QUERY, "query", query) //
        );
        if (viewEnabled) {
            builder.addParam( //
                    new Param(ParamType.QUERY, "view", view) //
            );
        }
        if (fieldEnabled) {
            builder.addParam( //
                    new Param(ParamType.QUERY, "field", field) //
            );
        }
        if (suppressNavLinksEnabled) {
            builder.addParam( //
                    new Param(ParamType.QUERY, "suppressNavLinks", suppressNavLinks) //
            );
        }
        if (startEnabled) {
            // start and count are passed to Param as int values, not as strings.
            builder.addParam( //
                    new Param(ParamType.QUERY, "start", start) //
            );
        }
        if (countEnabled) {
            builder.addParam( //
                    new Param(ParamType.QUERY, "count", count) //
            );
        }
        if (sortEnabled) {
            builder.addParam( //
                    new Param(ParamType.QUERY, "sort", sort) //
            );
        }
        if (facetsEnabled) {
            builder.addParam( //
                    new Param(ParamType.QUERY, "facets", facets) //
            );
        }
        // A GET request with no body.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType(responseType);
        // The full list of concrete types is passed along even when responseType is "auto".
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Passes the whole sorted list plus the chosen identifier; validate has already rejected
        // an empty resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
