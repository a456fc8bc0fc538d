/*
 * Holds the dialog settings of the article-entitlement node and turns them into a single HTTP GET
 * request description. Each optional query parameter is a pair: a boolean toggle and a value. The
 * toggle's BooleanReference drives an Effect that shows the value only while it is enabled, and
 * getRequestParams adds the parameter only when that same toggle is true. validate rejects a
 * missing Eid or Result Format. The static MAPPERS list, filled once at class load, supplies both
 * the Result Format choices and the mapper picked for the response.
 */
package com.bratavan.nodes.library.scopus.operation.articleentitlementbyeid;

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

@SuppressWarnings("restriction") // NOSONAR web UI classes are still experimental
final class ArticleEntitlementByEidNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the fixed VIEW_VALUES array as the View dropdown; it reads the static array declared
     * further down, which is already initialised by the time the dialog calls this.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    /**
     * Delegates the Response Type choices to NodeParametersUtils, handing it the same three MIME
     * types that getRequestParams later passes as alternatives, so both lists stay in step.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }



    /**
     * Required path value, null by default, so a fresh node fails validate until it is filled; a
     * comma-separated list such as "a,b" stays one string and is passed as a single PATH parameter
     * value, not split.
     */
    @Widget(title = "Eid", description = "EID or comma-separated list of EIDs.\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String eid = null;

    /**
     * Pattern repeated for every optional parameter below: the boolean is bound to its own
     * reference class, the value field is shown only while it is true, and loadDefaultIfAbsent
     * lets settings saved without these keys load with the defaults false and null.
     */
    @Widget(title = "Set Access Token", description = "")
    @ValueReference(AccessTokenEnabledRef.class)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;
    /**
     * Marker type that links the toggle to the Effect on accessToken; it carries no logic of its
     * own.
     */
    private static final class AccessTokenEnabledRef implements BooleanReference {}

    /**
     * Sent as the access_token query parameter when enabled; validate does not check it, so an
     * enabled but null value still reaches the builder.
     */
    @Widget(title = "Access Token", description = "Override for Authorization header.\n")
    @Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String accessToken = null;

    @Widget(title = "Set Insttoken", description = "")
    @ValueReference(InsttokenEnabledRef.class)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;
    private static final class InsttokenEnabledRef implements BooleanReference {}

    /**
     * Sent as the insttoken query parameter only while insttokenEnabled is true.
     */
    @Widget(title = "Insttoken", description = "Override for X-ELS-Insttoken header.\n")
    @Effect(predicate = InsttokenEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String insttoken = null;

    @Widget(title = "Set Api Key", description = "")
    @ValueReference(ApiKeyEnabledRef.class)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;
    private static final class ApiKeyEnabledRef implements BooleanReference {}

    /**
     * Sent as the apiKey query parameter only while apiKeyEnabled is true.
     */
    @Widget(title = "Api Key", description = "Override for X-ELS-APIKey header.\n")
    @Effect(predicate = ApiKeyEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String apiKey = null;

    @Widget(title = "Set Req Id", description = "")
    @ValueReference(ReqIdEnabledRef.class)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;
    private static final class ReqIdEnabledRef implements BooleanReference {}

    @Widget(title = "Req Id", description = "\n")
    @Effect(predicate = ReqIdEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String reqId = null;

    @Widget(title = "Set Ver", description = "")
    @ValueReference(VerEnabledRef.class)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;
    private static final class VerEnabledRef implements BooleanReference {}

    @Widget(title = "Ver", description = "\n")
    @Effect(predicate = VerEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String ver = null;

    @Widget(title = "Set View", description = "")
    @ValueReference(ViewEnabledRef.class)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;
    private static final class ViewEnabledRef implements BooleanReference {}

    /**
     * Defaults to FULL, the only entry in VIEW_VALUES, so the dropdown holds a valid selection
     * from the start; the value reaches the request only while viewEnabled is true.
     */
    @Widget(title = "View", description = "\n")
    @Effect(predicate = ViewEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    @Migrate(loadDefaultIfAbsent = true)
    String view = "FULL";
    private static final String[] VIEW_VALUES = new String[]{
        "FULL"
    };

    @Widget(title = "Set Field", description = "")
    @ValueReference(FieldEnabledRef.class)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;
    private static final class FieldEnabledRef implements BooleanReference {}

    /**
     * Sent as the field query parameter; if view is enabled too, both parameters are sent
     * unchanged.
     */
    @Widget(title = "Field", description = "Comma-separated list of specific fields to return. Overrides view.\n")
    @Effect(predicate = FieldEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String field = null;

    /**
     * Single list of selectable response types, reused by the choices provider and as the
     * alternatives in getRequestParams; responseType itself defaults to "auto", which is not in
     * this array.
     */
    private static final String[] RESPONSE_TYPE_VALUES =
        new String[]{"text/xml", "application/xml", "application/json"};

    // spotless:off
    @Widget(title="Response Type", description="Specify the response type. With <b>Auto-detect</b> – the default – the type is taken from the response itself, which\n"
    + "is the appropriate choice whenever the API determines the type based on the request parameters; note that in this\n"
    + "case the structure of the output table is only known once the node was executed. The following response types are\n"
    + "available:\n"
    + "<ul>\n"
    + "\t<li><tt>text/xml</tt></li>\n"
    + "\t<li><tt>application/xml</tt></li>\n"
    + "\t<li><tt>application/json</tt></li>\n"
    + "</ul>\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    /**
     * Defaults to the identifier of whichever mapper sorts first in MAPPERS; this instance
     * initializer can read the list because the static block has already filled and sorted it at
     * class load.
     */
    @Widget(title="Result Format", description="<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
    + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
    + "<ul>\n"
    + "\t<li><b>body:</b> Response body</li>\n"
    + "\t<li><b>status:</b> HTTP status code</li>\n"
    + "</ul>\n"
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Effect(predicate = ResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * Never empty: the body mapper is added unconditionally, so MAPPERS.get(0) always finds an
     * element.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds the extension-contributed mappers registered for this operation id; if none match,
        // only the body mapper remains.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("articleEntitlementByEid"));
        // Sorts by ascending priority, so the smallest priority value becomes the default; for
        // example, priorities 5 and 1 make the priority-1 mapper the default, even if it is not
        // the body mapper.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    // spotless:on

    private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        /**
         * Exposes the shared static list, so the dialog choices and pickResponseMapper see the
         * same mappers in the same order.
         */
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Only the two required strings are checked; the optional values are not, and a
     * whitespace-only Eid such as " " passes because only isEmpty is tested.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (eid == null || eid.isEmpty()) {
            throw new InvalidSettingsException("Value for “Eid” is required.");
        }
        // Guards against a null or empty format in loaded settings, because resultFormat is the
        // key that getRequestParams hands to pickResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Builds the request in a fixed order: method, path template, path parameter, optional
        // query parameters, body type, then response handling.
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/article/entitlement/eid/{eid}");
        // The name "eid" must match the {eid} placeholder in the path template set above.
        builder.addParam(new Param(ParamType.PATH, "eid", eid));
        // Each optional parameter is added only when its toggle is on; the value itself is not
        // inspected, so an enabled empty or null value is still added.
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
        // A GET request carries no body, so no body type is set.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType(responseType);
        // Supplies the three known types alongside the selected one, which may be "auto".
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Passes the same sorted list offered in the dialog together with the stored resultFormat
        // identifier, so the request uses the mapper the user chose.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
