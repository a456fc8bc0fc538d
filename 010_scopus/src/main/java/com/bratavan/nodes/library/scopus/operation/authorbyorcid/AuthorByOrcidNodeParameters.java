/*
 * Holds the settings of the author-by-ORCID request node, checks them, and turns them into the
 * request description that the shared node model sends. The required ORCID fills the path
 * placeholder. Each optional query parameter pairs a boolean toggle with a value field: the value
 * is shown in the dialog, and added to the request, only while its toggle is set. The View and
 * Response Type dropdowns come from fixed static arrays. The static MAPPERS list, built once at
 * class load, feeds three things: the Result Format choices, its default value and the mapper
 * picked at request time.
 */
package com.bratavan.nodes.library.scopus.operation.authorbyorcid;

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

@SuppressWarnings("restriction")
final class AuthorByOrcidNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the fixed VIEW_VALUES names as dialog choices. The array is read when the dialog
     * asks, not when this class is declared, so declaring VIEW_VALUES further down is fine.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }

    }

    /**
     * Builds the Response Type entries by passing RESPONSE_TYPE_VALUES to the shared helper. The
     * dialog list and the alternative types handed to the request builder therefore come from the
     * same array.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {

        @Override
        public List<StringChoice> computeState(NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }

    }

// ======================== PARAMETER DEFINITIONS =========================================

    // Orcid
    @Widget(title = "Orcid", description = """
            ORCID identifier, e.g. 0000-0002-1825-0097
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String orcid = null;

    // Access Token
    @Widget(title = "Set Access Token", description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    private static final class AccessTokenEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while its toggle is on. getRequestParams adds it only when the toggle is true, so
     * text left in the field is not sent once the toggle is cleared.
     */
    @Widget(title = "Access Token", description = """
            Override for Authorization header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = EffectType.SHOW)
    String accessToken = null;

    // Insttoken
    @Widget(title = "Set Insttoken", description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;

    private static final class InsttokenEnabledRef implements BooleanReference {
    }

    @Widget(title = "Insttoken", description = """
            Override for X-ELS-Insttoken header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = EffectType.SHOW)
    String insttoken = null;

    // Api Key
    @Widget(title = "Set Api Key", description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    private static final class ApiKeyEnabledRef implements BooleanReference {
    }

    @Widget(title = "Api Key", description = """
            Override for X-ELS-APIKey header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = EffectType.SHOW)
    String apiKey = null;

    // Req Id
    @Widget(title = "Set Req Id", description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    private static final class ReqIdEnabledRef implements BooleanReference {
    }

    /**
     * Req Id and Ver carry empty descriptions. Their values go out as the reqId and ver query
     * parameters when enabled.
     */
    @Widget(title = "Req Id", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = EffectType.SHOW)
    String reqId = null;

    // Ver
    @Widget(title = "Set Ver", description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;

    private static final class VerEnabledRef implements BooleanReference {
    }

    @Widget(title = "Ver", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = EffectType.SHOW)
    String ver = null;

    // View
    @Widget(title = "Set View", description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    private static final class ViewEnabledRef implements BooleanReference {
    }

    /**
     * Only names from VIEW_VALUES can be picked. The default LIGHT is the first entry and is sent
     * as the view parameter only after Set View is ticked.
     */
    @Widget(title = "View", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "LIGHT";

    /**
     * Entries appear in the View dropdown in this order.
     */
    private static final String[] VIEW_VALUES = new String[] { "LIGHT", "STANDARD", "ENHANCED", "METRICS", "DOCUMENTS", //
            "ENTITLED", "ORCID", "ORCID_BIO", "ORCID_WORKS" };

    // Field
    @Widget(title = "Set Field", description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;

    private static final class FieldEnabledRef implements BooleanReference {
    }

    @Widget(title = "Field", description = """
            Comma-separated list of specific fields to return. Overrides view.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = EffectType.SHOW)
    String field = null;

    // Alias
    @Widget(title = "Set Alias", description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AliasEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean aliasEnabled = false;

    private static final class AliasEnabledRef implements BooleanReference {
    }

    /**
     * Alias is stored as a string offered with boolean choices, not as a boolean field. When
     * enabled, its default "true" is sent as the alias query parameter. The custom persistor below
     * handles saving and loading it.
     */
    @Widget(title = "Alias", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AliasEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(AliasPersistor.class)
    String alias = "true";

    /**
     * Reuses the shared boolean-choice persistence and only supplies the settings key.
     */
    private static final class AliasPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        /**
         * This key decides where the alias value is written to and read from in the node settings.
         * Changing it would move that entry.
         */
        static final String CONFIG_KEY = "alias";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }

    }

    // Startref
    @Widget(title = "Set Startref", description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(StartrefEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startrefEnabled = false;

    private static final class StartrefEnabledRef implements BooleanReference {
    }

    /**
     * Startref and Refcount are ints defaulting to 0. With their toggles off nothing is sent, so 0
     * reaches the API only when the user enables the option.
     */
    @Widget(title = "Startref", description = """
            Starting offset for resolved references (REF view).
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StartrefEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int startref = 0;

    // Refcount
    @Widget(title = "Set Refcount", description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(RefcountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean refcountEnabled = false;

    private static final class RefcountEnabledRef implements BooleanReference {
    }

    @Widget(title = "Refcount", description = """
            Maximum number of resolved references (REF view).
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = RefcountEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int refcount = 0;

    // General Options
    private static final String[] RESPONSE_TYPE_VALUES = new String[] { "text/xml", "application/xml",
            "application/json", "application/rdf+xml", "application/x-orcid+xml", "application/x-orcid+json" };

    /**
     * Defaults to "auto". The chosen value goes to setResponseType, while the full
     * RESPONSE_TYPE_VALUES array is always passed as alternatives, so the builder gets every type
     * this operation lists.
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
     * The default is the identifier of the first mapper after MAPPERS is sorted by priority.
     * Loading of older settings is delegated to NodeParametersUtils.ResponseMapperMigration.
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
    @ChoicesProvider(AuthorByOrcidNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = AuthorByOrcidNodeParametersResponseMapperChoicesProvider.class, type = EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class AuthorByOrcidNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Filled once in the static block below and not reassigned afterwards. Static initialisation
     * finishes before any instance is created, so resultFormat's initializer can safely read
     * MAPPERS.get(0).
     */
    private static final List<ResponseMapper> MAPPERS;

    static {
        // Starts with the raw-body mapper that the Result Format description documents. It then
        // appends any extension mappers registered for the operation id "authorByOrcid".
        MAPPERS = new ArrayList<>();
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("authorByOrcid"));
        // List.sort is stable, so mappers with equal priority keep their insertion order. For
        // example, if the raw mapper and one extension mapper both have priority 0, raw stays
        // first and becomes the default. An extension mapper with priority -1 would move ahead and
        // become the default instead.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }


// ======================== NODE LOGIC =========================================

    @Override
    public void validate() throws InvalidSettingsException {
        // required parameters
        if (orcid == null || orcid.isEmpty()) {
            // Rejects null and "", but a blank string such as " " passes this check and is put
            // into the request path as it is.
            throw new InvalidSettingsException("Value for “Orcid” is required.");
        }
        // default options
        if (resultFormat == null || resultFormat.isEmpty()) {
            // Result Format is required as well, because getRequestParams passes it to
            // pickResponseMapper to choose from MAPPERS.
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request for GET /author/orcid/{orcid}. The orcid value is added as a PATH param,
     * then each optional query param is appended in a fixed order only when its toggle is true.
     * Example: with only Set View ticked and view set to STANDARD, the params are orcid (path) and
     * view=STANDARD (query). The other fields stay out even if filled.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/author/orcid/{orcid}");
        // The param name must match the {orcid} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "orcid", orcid));
        if (accessTokenEnabled) {
            // Only accessToken is renamed, to access_token. Every other optional field is sent
            // under its own field name.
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
        if (startrefEnabled) {
            // Startref and refcount are passed as ints. Once their toggles are on, the default 0
            // is sent like any other value.
            builder.addParam(new Param(ParamType.QUERY, "startref", startref));
        }
        if (refcountEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "refcount", refcount));
        }
        // default options
        builder.setBodyType(BodyType.NONE);
        // The "auto" default is passed here unchanged, alongside the fixed alternatives below.
        builder.setResponseType(responseType);
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Hands the whole MAPPERS list and the chosen resultFormat identifier to the builder,
        // which picks the mapper for the output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
