/*
 * Holds the dialog settings for the PubMed-ID entitlement request and turns them into request
 * parameters. Most optional query parameters come as a pair: a boolean toggle published through a
 * BooleanReference, and a value field that an Effect shows only while that toggle is on.
 * getRequestParams sends an optional value only when its toggle is set. validate checks the two
 * required settings. The static MAPPERS list, built when the class loads, supplies both the Result
 * Format choices and the mapper picked for each request.
 */
package com.bratavan.nodes.library.scopus.operation.articleentitlementbypubmedid;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for "Article Entitlement by Pubmed Id"
 */
@SuppressWarnings("restriction")
final class ArticleEntitlementByPubmedIdNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers exactly the strings in VIEW_VALUES; the view field's default "FULL" is that array's
     * only entry, so the default is always a valid choice.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }
    /**
     * Builds the dropdown through NodeParametersUtils from RESPONSE_TYPE_VALUES, the same array
     * later passed to the builder as alternative response types.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * Required path value: it starts as null and is also loaded as null from settings that lack
     * the key, so validate must reject it before a request is built.
     */
    @Widget(title = "Pubmed Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String pubmedId = null;

    /**
     * Its state, published through AccessTokenEnabledRef, decides both whether the accessToken
     * field is shown and whether access_token is added to the query.
     */
    @Widget(title = "Set Access Token", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    /**
     * Empty marker type that only links the toggle to the Effect on accessToken.
     */
    private static final class AccessTokenEnabledRef implements BooleanReference {}

    /**
     * Read only when accessTokenEnabled is true; validate never checks it, so an enabled null or
     * empty token still reaches the builder.
     */
    @Widget(title = "Access Token", description = "Override for Authorization header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String accessToken = null;

    /**
     * Controls the visibility of insttoken and whether it is sent as the insttoken query
     * parameter.
     */
    @Widget(title = "Set Insttoken", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;

    private static final class InsttokenEnabledRef implements BooleanReference {}

    /**
     * Like the other optional values, it is passed to the builder unchanged and is not validated.
     */
    @Widget(title = "Insttoken", description = "Override for X-ELS-Insttoken header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String insttoken = null;

    /**
     * Controls the visibility of apiKey and whether it is sent as the apiKey query parameter.
     */
    @Widget(title = "Set Api Key", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    private static final class ApiKeyEnabledRef implements BooleanReference {}

    @Widget(title = "Api Key", description = "Override for X-ELS-APIKey header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = Effect.EffectType.SHOW)
    String apiKey = null;

    /**
     * Controls the visibility of reqId and whether it is sent as the reqId query parameter.
     */
    @Widget(title = "Set Req Id", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    private static final class ReqIdEnabledRef implements BooleanReference {}

    @Widget(title = "Req Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String reqId = null;

    /**
     * Controls the visibility of ver and whether it is sent as the ver query parameter.
     */
    @Widget(title = "Set Ver", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;

    private static final class VerEnabledRef implements BooleanReference {}

    @Widget(title = "Ver", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = Effect.EffectType.SHOW)
    String ver = null;

    /**
     * With this toggle off, no view parameter is sent at all, even though view still holds "FULL".
     */
    @Widget(title = "Set View", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    private static final class ViewEnabledRef implements BooleanReference {}

    /**
     * Limited to VIEW_VALUES by the choices provider.
     */
    @Widget(title = "View", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "FULL";

    /**
     * Static, so it is already filled when ViewChoicesProvider reads it, even though it is
     * declared below that class.
     */
    private static final String[] VIEW_VALUES = { "FULL" };

    /**
     * Controls the visibility of field and whether it is sent as the field query parameter.
     */
    @Widget(title = "Set Field", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;

    private static final class FieldEnabledRef implements BooleanReference {}

    @Widget(title = "Field", description = "Comma-separated list of specific fields to return. Overrides view.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = Effect.EffectType.SHOW)
    String field = null;

    /**
     * Used in two places: it feeds the Response Type dropdown and is passed as the alternative
     * response types in getRequestParams.
     */
    private static final String[] RESPONSE_TYPE_VALUES = { "text/xml", "application/xml", "application/json" };

    /**
     * The default "auto" is not one of RESPONSE_TYPE_VALUES; whichever value is selected goes to
     * setResponseType unchanged.
     */
    @Widget(title = "Response Type", description = """
    Specify the response type. With <b>Auto-detect</b> – the default – the type is taken from the response itself, which
    is the appropriate choice whenever the API determines the type based on the request parameters; note that in this
    case the structure of the output table is only known once the node was executed. The following response types are
    available:
    <ul>
    	<li><tt>text/xml</tt></li>
    	<li><tt>application/xml</tt></li>
    	<li><tt>application/json</tt></li>
    </ul>
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    /**
     * The default is the identifier of the first mapper after the static sort. Instance fields are
     * set only after the static block has finished, so this always sees the sorted list. The
     * Effect takes the choices provider as its predicate, so that class decides whether the
     * control is shown.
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
    @ChoicesProvider(ArticleEntitlementByPubmedIdNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = ArticleEntitlementByPubmedIdNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Points the shared provider logic at this node's MAPPERS, so the dropdown and
     * pickResponseMapper work from the same list.
     */
    private static final class ArticleEntitlementByPubmedIdNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Mutable list that is filled only once, in the static block below, and is read-only
     * afterwards.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The body-only mapper is always added first, so the list is never empty and
        // MAPPERS.get(0) cannot fail.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("articleEntitlementByPubmedId"));
        // List.sort is stable, so mappers with equal priority keep their insertion order. For
        // example, if the body mapper and an extension mapper share a priority, the body mapper
        // stays first and remains the default. An extension mapper with a lower priority value
        // would come first and become the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks only the two required settings; none of the optional values are checked here, even
     * when their toggles are on.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // An empty string is treated the same as null, which matches the dialog's not-empty
        // validation.
        if (pubmedId == null || pubmedId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Pubmed Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Assembles a GET request from the current fields. For example, with pubmedId "123" and only
     * viewEnabled set, the request gets the path parameter pubmed_id=123, which fills the
     * {pubmed_id} placeholder, plus the query parameter view=FULL, and nothing else.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/article/entitlement/pubmed_id/{pubmed_id}");
        // Added without a toggle, since validate has already required a non-empty value.
        builder.addParam(new Param(ParamType.PATH, "pubmed_id", pubmedId));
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
        if (viewEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "view", view));
        }
        if (fieldEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "field", field));
        }
        // A GET sends no body. The response type, the alternatives and the mapper chosen by its
        // resultFormat identifier are passed on for the request and for mapping the response.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType(responseType);
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
