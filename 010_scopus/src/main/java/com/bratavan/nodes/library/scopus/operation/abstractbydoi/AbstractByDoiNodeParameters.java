/*
 * Holds the dialog settings for the abstract-by-DOI GET request and turns them into an
 * HttpRequestParams description. Each optional query parameter is paired with a boolean toggle,
 * and the toggle's reference class drives an Effect that shows the value field only while the
 * toggle is on. getRequestParams adds a query parameter only for enabled toggles, so a value whose
 * field is hidden is not sent. The static MAPPERS list is filled in the static initializer and
 * serves twice: it supplies the Result Format choices, and it is the list the request mapper is
 * picked from. validate rejects a missing DOI or result format.
 */
package com.bratavan.nodes.library.scopus.operation.abstractbydoi;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("restriction")
final class AbstractByDoiNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the fixed View dropdown. VIEW_VALUES is declared further down, but it is a static
     * field, so it is already set when choices is called. Arrays.asList returns a fixed-size list
     * backed by that array.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }

    }

    /**
     * Overrides computeState rather than choices, returning StringChoice entries that
     * NodeParametersUtils builds from the same RESPONSE_TYPE_VALUES array that getRequestParams
     * passes as alternative response types.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {

        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }

    }

    /**
     * Required path parameter. The dialog's non-empty validation and validate() both enforce it,
     * but the field itself starts as null. With loadDefaultIfAbsent, settings saved without this
     * key load the null default instead of failing.
     */
    @Widget(title = "Doi", description = """
            DOI of the abstract.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String doi = null;

    /**
     * First of the toggle/value pairs that repeat below. The boolean's reference class is the
     * predicate in the matching value field's SHOW effect, and the same flag gates the parameter
     * in getRequestParams.
     */
    @Widget(title = "Set Access Token", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;
    private static final class AccessTokenEnabledRef implements BooleanReference {}

    @Widget(title = "Access Token", description = """
            Override for Authorization header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String accessToken = null;

    @Widget(title = "Set Insttoken", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;
    private static final class InsttokenEnabledRef implements BooleanReference {}

    @Widget(title = "Insttoken", description = """
            Override for X-ELS-Insttoken header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String insttoken = null;

    @Widget(title = "Set Api Key", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;
    private static final class ApiKeyEnabledRef implements BooleanReference {}

    @Widget(title = "Api Key", description = """
            Override for X-ELS-APIKey header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = Effect.EffectType.SHOW)
    String apiKey = null;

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

    @Widget(title = "Set View", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;
    private static final class ViewEnabledRef implements BooleanReference {}

    /**
     * Defaults to "META", the first entry of VIEW_VALUES. The value is sent only when viewEnabled
     * is true; otherwise the request carries no view parameter at all.
     */
    @Widget(title = "View", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "META";
    private final static String[] VIEW_VALUES = {"META", "META_ABS", "FULL", "REF", "ENTITLED"};

    @Widget(title = "Set Field", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;
    private static final class FieldEnabledRef implements BooleanReference {}

    @Widget(title = "Field", description = """
            Comma-separated list of specific fields to return. Overrides view.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = Effect.EffectType.SHOW)
    String field = null;

    @Widget(title = "Set Startref", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(StartrefEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startrefEnabled = false;
    private static final class StartrefEnabledRef implements BooleanReference {}

    /**
     * Defaults to 0. Once the toggle is enabled, the int is passed as is, so an untouched value
     * sends startref=0 rather than omitting it.
     */
    @Widget(title = "Startref", description = """
            Starting offset for resolved references (REF view).
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StartrefEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int startref = 0;

    @Widget(title = "Set Refcount", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(RefcountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean refcountEnabled = false;
    private static final class RefcountEnabledRef implements BooleanReference {}

    /**
     * Like startref, an enabled but untouched refcount is sent as 0 rather than being left out of
     * the request.
     */
    @Widget(title = "Refcount", description = """
            Maximum number of resolved references (REF view).
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = RefcountEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int refcount = 0;

    /**
     * Shared by two callers: the response-type choices provider and setAlternativeResponseTypes in
     * getRequestParams. Adding an entry here changes both the dropdown and the request
     * description.
     */
    private static final String[] RESPONSE_TYPE_VALUES = {//
        "text/xml", //
        "application/xml", //
        "application/json", //
        "application/rdf+xml"};

    /**
     * The default "auto" is not one of RESPONSE_TYPE_VALUES, and getRequestParams passes it to
     * setResponseType unchanged.
     */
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
     * The default is the identifier of whatever mapper sits first in MAPPERS after sorting. This
     * works because the static initializer has already run before any instance field is
     * initialized. The same choices provider class also serves as the predicate of this widget's
     * SHOW effect.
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
    @ChoicesProvider(AbstractByDoiNodeParametersResponseMapperChoicesProvider.class)
    @Effect(type = Effect.EffectType.SHOW, predicate = AbstractByDoiNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Mutable static list shared by all instances. The choices provider returns it directly, and
     * pickResponseMapper searches it by resultFormat.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    private static final class AbstractByDoiNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    static {
        // The body-only simple mapper is added first, followed by any extension mappers registered
        // for operation id "abstractByDoi". The list is then sorted by ascending priority.
        // List.sort is stable, so mappers with equal priority keep the order they were added in.
        // For example, if the simple mapper had priority 10 and an extension mapper had priority
        // 5, the extension mapper would move to index 0 and become the default Result Format.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("abstractByDoi"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (doi == null || doi.isEmpty()) {
            throw new InvalidSettingsException("Value for “Doi” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/abstract/doi/{doi}");
        builder.addParam(new Param(ParamType.PATH, "doi", doi));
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
        if (startrefEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "startref", startref));
        }
        if (refcountEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "refcount", refcount));
        }
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType(responseType);
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
