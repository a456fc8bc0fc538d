/*
 * Holds the dialog settings for fetching one author profile and turns them into a GET request
 * description. Each optional query value sits behind a boolean toggle. The toggle shows that
 * value's widget in the dialog and, in getRequestParams, decides whether the value is sent at all.
 * validate checks the two required settings. getRequestParams then combines the path template, the
 * author id, the enabled options, the chosen response type and a mapper from the statically built
 * MAPPERS list.
 */
package com.bratavan.nodes.library.scopus.operation.authorbyauthorid;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * Node parameters for the "Author by Author Id" node.
 *
 * Retrieve author profile by Author ID.
 *
 */
final class AuthorByAuthorIdNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required value that fills the path placeholder. Its default of null fails validate until the
     * user enters an id, and validate also rejects empty text. Settings stored without this key
     * load that default.
     */
    @Widget(title = "Author Id", //
        description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String authorId = null;

    /**
     * This toggle pairs with the value field below through its reference class. The value's widget
     * is shown only while the toggle is on, and only then does getRequestParams send the value as
     * a query parameter. The same pattern repeats for every optional setting up to refcount.
     */
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Widget(title = "Set Access Token", description = "")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    /**
     * Marker type that the access token field's SHOW effect uses to read this toggle's current
     * state.
     */
    private static final class AccessTokenEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the access_token query parameter while its toggle is on. validate does not check it
     * for null or emptiness.
     */
    @Widget(title = "Access Token", description = """
        Override for Authorization header.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = EffectType.SHOW)
    String accessToken = null;

    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Widget(title = "Set Insttoken", description = "")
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

    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Widget(title = "Set Api Key", description = "")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    private static final class ApiKeyEnabledRef implements BooleanReference {
    }

    /**
     * Goes out under the query name apiKey, camel case exactly as written in getRequestParams.
     */
    @Widget(title = "Api Key", description = """
        Override for X-ELS-APIKey header.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = EffectType.SHOW)
    String apiKey = null;

    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Widget(title = "Set Req Id", description = "")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    private static final class ReqIdEnabledRef implements BooleanReference {
    }

    @Widget(title = "Req Id", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = EffectType.SHOW)
    String reqId = null;

    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Widget(title = "Set Ver", description = "")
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

    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Widget(title = "Set View", description = "")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    private static final class ViewEnabledRef implements BooleanReference {
    }

    /**
     * The default LIGHT is an entry in VIEW_VALUES, so the dropdown starts on a valid choice. The
     * value is only sent when viewEnabled is true.
     */
    @Widget(title = "View", description = """
        \tLIGHT, STANDARD, ENHANCED, METRICS, DOCUMENTS, ENTITLED,
        ORCID, ORCID_BIO, ORCID_WORKS
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "LIGHT";

    /**
     * Builds the dropdown entries from VIEW_VALUES. Arrays.asList returns a fixed-size list backed
     * by the array, not a copy.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    /**
     * The provider above reads this array only when it is called, so declaring it after that class
     * is fine. The array order is the order the choices are listed in.
     */
    private static final String[] VIEW_VALUES = { "LIGHT", "STANDARD", "ENHANCED", "METRICS", "DOCUMENTS", "ENTITLED",
        "ORCID", "ORCID_BIO", "ORCID_WORKS" };

    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Widget(title = "Set Field", description = "")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;

    private static final class FieldEnabledRef implements BooleanReference {
    }

    /**
     * Passed through unchanged; the comma-separated list is neither split nor checked here.
     */
    @Widget(title = "Field", description = """
        Comma-separated list of specific fields to return. Overrides view.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = EffectType.SHOW)
    String field = null;

    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Widget(title = "Set Alias", description = "")
    @ValueReference(AliasEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean aliasEnabled = false;

    private static final class AliasEnabledRef implements BooleanReference {
    }

    /**
     * Stored as the string "true" or "false" so it can use the shared boolean dropdown. That
     * string is also what goes into the query. AliasPersistor decides how it is saved.
     */
    @Widget(title = "Alias", description = """
        Return superseded author profile if true (default).
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AliasEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(AliasPersistor.class)
    String alias = "true";

    /**
     * Reuses the shared boolean-choices persistence and only supplies the settings key alias under
     * which the value is stored.
     */
    private static final class AliasPersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "alias";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }

    }

    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Widget(title = "Set Startref", description = "")
    @ValueReference(StartrefEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startrefEnabled = false;

    private static final class StartrefEnabledRef implements BooleanReference {
    }

    /**
     * Added to the request as an int. validate sets no range on it, so any integer entered here is
     * passed through as it stands.
     */
    @Widget(title = "Startref", description = """
        Starting offset for resolved references (REF view).
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StartrefEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int startref = 0;

    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Widget(title = "Set Refcount", description = "")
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

    /**
     * Serves both as the source of the Response Type choices and as the alternative types attached
     * to every request.
     */
    private static final String[] RESPONSE_TYPE_VALUES = { "text/xml", "application/xml", "application/json",
        "application/rdf+xml", "application/x-orcid+xml", "application/x-orcid+json" };

    /**
     * The default "auto" is not one of RESPONSE_TYPE_VALUES. Per the description it selects
     * auto-detection, and the choices are built by NodeParametersUtils from the array.
     */
    @Widget(title = "Response Type", description = """
        Specify the response type. With <b>Auto-detect</b> – the default – the type is taken from the response itself, which
        is the appropriate choice whenever the API determines the type based on the request parameters; note that in this
        case the structure of the output table is only known once the node was executed. The following response types are
        available:
        <ul>
        \t<li><tt>text/xml</tt></li>
        \t<li><tt>application/xml</tt></li>
        \t<li><tt>application/json</tt></li>
        \t<li><tt>application/rdf+xml</tt></li>
        \t<li><tt>application/x-orcid+xml</tt></li>
        \t<li><tt>application/x-orcid+json</tt></li>
        </ul>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * Defaults to the identifier of whichever mapper sorts first in MAPPERS. Instance initializers
     * run after the static block below has filled and sorted the list, so MAPPERS.get(0) never
     * meets an empty list. The widget's visibility is driven by the same class that lists the
     * mapper choices.
     */
    @Widget(title = "Result Format", //
        description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                \t<li><b>body:</b> Response body</li>
                \t<li><b>status:</b> HTTP status code</li>
                </ul>
                """ //
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AuthorByAuthorIdNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = AuthorByAuthorIdNodeParametersResponseMapperChoicesProvider.class, type = EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block. The choices provider, the resultFormat default and
     * pickResponseMapper all read this list, so they see the same entries in the same order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Raw mapper that gives the body and status columns described under Result Format. It is
        // always added, so the list is never empty.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds the extension mappers matched to the operation id authorByAuthorId. If none match,
        // the raw mapper is the only choice.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("authorByAuthorId"));
        // Sorts in ascending order of priority. List.sort is stable, so mappers with equal
        // priority keep their insertion order. For example, if the raw mapper had priority 1 and
        // an extension mapper had priority 0, the extension mapper would move to index 0 and
        // become the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the shared provider the sorted MAPPERS list, from which it builds the Result Format
     * choices.
     */
    private static final class AuthorByAuthorIdNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the two required settings are checked; enabled optional values are sent as they
        // stand.
        if (authorId == null || authorId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Author Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Example: authorId "123", viewEnabled true with view STANDARD, and all other toggles off. The
     * result has method GET, the path template, a PATH param author_id=123, a single QUERY param
     * view=STANDARD, no body and responseType auto. If resultFormat was left unchanged, it also
     * gets the first mapper.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/author/author_id/{author_id}");
        // Named to match the {author_id} placeholder in the path template.
        builder.addParam(new Param(ParamType.PATH, "author_id", authorId));
        // Disabled options are skipped entirely, so a value typed earlier and then switched off is
        // not sent.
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
        if (startrefEnabled) {
            // startref and refcount are passed as int values rather than strings.
            builder.addParam(new Param(ParamType.QUERY, "startref", startref));
        }
        if (refcountEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "refcount", refcount));
        }
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType(responseType);
        // The full list of types accompanies the selected one, whether that is a concrete type or
        // auto.
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Chooses the mapper whose identifier matches resultFormat from the same list the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
