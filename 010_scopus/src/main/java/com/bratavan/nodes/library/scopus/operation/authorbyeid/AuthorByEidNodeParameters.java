/*
 * Holds the dialog settings for the GET request on /author/eid/{eid} and turns them into request
 * parameters for the shared HTTP node model. The required EID fills the path placeholder. Each
 * optional query value is paired with a boolean toggle that both shows its input through an Effect
 * and decides in getRequestParams whether the value is sent. validate checks only the EID and the
 * result format. The static MAPPERS list is filled and sorted in a static initializer before any
 * instance exists, and its first entry supplies the default result format.
 */
package com.bratavan.nodes.library.scopus.operation.authorbyeid;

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

@SuppressWarnings("restriction")
final class AuthorByEidNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to null, and loadDefaultIfAbsent makes settings saved without this key load that
     * null. The dialog flags an empty value, and validate rejects both null and empty before
     * execution.
     */
    @Widget(title = "Eid", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String eid = null;

    private static final class AccessTokenEnabledRef implements BooleanReference {
    }

    /**
     * When false, the access token stays stored but getRequestParams leaves it out of the request
     * entirely.
     */
    @Widget(title = "Set Access Token", description = "")
    // not adding a description or hideControlInNodeDescription would only add noise to the node description,
    // because it would be exactly the same as the widget's title
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
            + "hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    /**
     * Sent as a query parameter named access_token when enabled, and may still be null if the user
     * enables the toggle without typing a value.
     */
    @Widget(title = "Access Token", description = """
            Override for Authorization header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String accessToken = null;

    private static final class InsttokenEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Insttoken", description = "")
    // not adding a description or hideControlInNodeDescription would only add noise to the node description,
    // because it would be exactly the same as the widget's title
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
            + "hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;

    /**
     * When enabled, it is sent as the query parameter insttoken, and a null value is passed
     * through unchanged.
     */
    @Widget(title = "Insttoken", description = """
            Override for X-ELS-Insttoken header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String insttoken = null;

    private static final class ApiKeyEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Api Key", description = "")
    // not adding a description or hideControlInNodeDescription would only add noise to the node description,
    // because it would be exactly the same as the widget's title
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
            + "hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    /**
     * When enabled, it is sent as the query parameter apiKey.
     */
    @Widget(title = "Api Key", description = """
            Override for X-ELS-APIKey header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = Effect.EffectType.SHOW)
    String apiKey = null;

    private static final class ReqIdEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Req Id", description = "")
    // not adding a description or hideControlInNodeDescription would only add noise to the node description,
    // because it would be exactly the same as the widget's title
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
            + "hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    @Widget(title = "Req Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String reqId = null;

    private static final class VerEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Ver", description = "")
    // not adding a description or hideControlInNodeDescription would only add noise to the node description,
    // because it would be exactly the same as the widget's title
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
            + "hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;

    @Widget(title = "Ver", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = Effect.EffectType.SHOW)
    String ver = null;

    private static final class ViewEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set View", description = "")
    // not adding a description or hideControlInNodeDescription would only add noise to the node description,
    // because it would be exactly the same as the widget's title
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
            + "hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    /**
     * Offers the fixed VIEW_VALUES list. The array is declared further down, which works because
     * it is read only when the dialog asks for choices, long after static initialization.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    /**
     * Defaults to LIGHT, the first entry of VIEW_VALUES, and is sent only when viewEnabled is
     * true. For example, view set to METRICS with the toggle off adds no view parameter.
     */
    @Widget(title = "View", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "LIGHT";

    private static final String[] VIEW_VALUES = new String[]{ //
            "LIGHT", //
            "STANDARD", //
            "ENHANCED", //
            "METRICS", //
            "DOCUMENTS", //
            "ENTITLED", //
            "ORCID", //
            "ORCID_BIO", //
            "ORCID_WORKS" //
    };

    private static final class FieldEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Field", description = "")
    // not adding a description or hideControlInNodeDescription would only add noise to the node description,
    // because it would be exactly the same as the widget's title
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
            + "hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;

    /**
     * When enabled, it is sent verbatim as the query parameter field, and the comma-separated text
     * is not split or checked here.
     */
    @Widget(title = "Field", description = """
            Comma-separated list of specific fields to return. Overrides view.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = Effect.EffectType.SHOW)
    String field = null;

    private static final class AliasEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Alias", description = "")
    // not adding a description or hideControlInNodeDescription would only add noise to the node description,
    // because it would be exactly the same as the widget's title
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
            + "hence it would only add noise to the node description.")
    @ValueReference(AliasEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean aliasEnabled = false;

    /**
     * Reuses the shared boolean-choices persistence but stores the value under the config key
     * alias.
     */
    private static final class AliasPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "alias";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * Kept as the string "true" rather than a boolean so the dialog can present it through
     * BooleanChoicesProvider. When aliasEnabled is true, it goes to the request as that string.
     */
    @Widget(title = "Alias", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AliasEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(AliasPersistor.class)
    String alias = "true";

    private static final class StartrefEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Startref", description = "")
    // not adding a description or hideControlInNodeDescription would only add noise to the node description,
    // because it would be exactly the same as the widget's title
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
            + "hence it would only add noise to the node description.")
    @ValueReference(StartrefEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startrefEnabled = false;

    /**
     * Passed to Param as an int, so an enabled toggle with the default 0 sends startref=0 rather
     * than omitting it.
     */
    @Widget(title = "Startref", description = """
            Starting offset for resolved references (REF view).
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StartrefEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int startref = 0;

    private static final class RefcountEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Refcount", description = "")
    // not adding a description or hideControlInNodeDescription would only add noise to the node description,
    // because it would be exactly the same as the widget's title
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
            + "hence it would only add noise to the node description.")
    @ValueReference(RefcountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean refcountEnabled = false;

    /**
     * Like startref, it is sent as an int only when its toggle is on, including the default 0.
     */
    @Widget(title = "Refcount", description = """
            Maximum number of resolved references (REF view).
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = RefcountEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int refcount = 0;

    /**
     * Builds the dialog choices from RESPONSE_TYPE_VALUES via NodeParametersUtils. The stored
     * default "auto" corresponds to the Auto-detect entry named in the description.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * One array feeds both the dialog choices and setAlternativeResponseTypes in getRequestParams,
     * so adding a type here updates both places.
     */
    private static final String[] RESPONSE_TYPE_VALUES =
            new String[]{"text/xml", "application/xml", "application/json", "application/rdf+xml",
                    "application/x-orcid+xml", "application/x-orcid+json"};

    /**
     * Forwarded unchanged to the request builder. With "auto", the output table structure is known
     * only after execution.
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
            	<li><tt>application/rdf+xml</tt></li>
            	<li><tt>application/x-orcid+xml</tt></li>
            	<li><tt>application/x-orcid+json</tt></li>
            </ul>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    /**
     * Exposes MAPPERS to the shared choices logic. The same class also serves as the Effect
     * predicate that decides whether the Result Format control is shown.
     */
    private static final class AuthorByEidNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Mutable static list shared by all instances. It is filled and sorted exactly once in the
     * static block below, and later read by the choices provider, the resultFormat default and
     * pickResponseMapper.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The body-only mapper is added unconditionally, so the list is never empty and
        // MAPPERS.get(0) in the resultFormat initializer cannot fail.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());
        // Adds any mappers contributed by extensions for the operation id authorByEid, which may
        // be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("authorByEid"));
        // Sorts ascending by priority, and List.sort is stable, so equal priorities keep insertion
        // order with the body mapper first. For example, if an extension mapper has priority 5 and
        // the body mapper 10, the extension moves to index 0 and becomes the default result
        // format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AuthorByEidNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = AuthorByEidNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Runs before the request is built and checks only the two required values. Enabled optional
     * fields with null or empty values pass. For example, an empty eid raises "Value for “Eid” is
     * required."
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (eid == null || eid.isEmpty()) {
            throw new InvalidSettingsException("Value for “Eid” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Assembles the request in a fixed sequence: method and path template, then the path value,
     * then the optional query parameters in declaration order, then the body and response
     * settings.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/author/eid/{eid}");

        // Substitutes the EID for the {eid} placeholder. Because validate runs first, it is
        // non-null and non-empty at this point.
        builder.addParam(new Param(ParamType.PATH, "eid", eid));

        // Every optional block below uses the same rule: only the toggle controls inclusion, and
        // the paired value is sent as is, even if it is null.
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

        if (aliasEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "alias", alias));
        }

        // The two numeric parameters are added as int values, so a toggle that is on always sends
        // a number, with 0 as the default.
        if (startrefEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "startref", startref));
        }

        if (refcountEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "refcount", refcount));
        }

        // No request body is sent because the operation is a GET.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType(responseType);
        // Passes the full list of allowed response types alongside the selected one, which may be
        // "auto".
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Selects from MAPPERS the mapper whose identifier matches resultFormat. The matching
        // itself is done by the builder.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
