/*
 * Holds the dialog settings of the abstract-by-EID node and turns them into one GET request
 * description. Each optional request parameter is a pair of a toggle and a value field. The toggle
 * shows the value field in the dialog, and getRequestParams reads it to decide whether that value
 * is sent as a query parameter. The static arrays of view values and response types, and the
 * sorted list of response mappers, feed the dialog's choice widgets and are reused when the
 * request is built, so the dialog and the request draw on the same options. Only validate rejects
 * a missing EID or result format; getRequestParams does not check them again.
 */
package com.bratavan.nodes.library.scopus.operation.abstractbyeid;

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
final class AbstractByEidNodeParameters implements HttpRequestNodeParameters {

    /**
     * Feeds the View dropdown from VIEW_VALUES in declaration order; Arrays.asList returns a
     * fixed-size list backed by that shared array.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {        
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    /**
     * Builds the Response Type choices through NodeParametersUtils from the same array that
     * getRequestParams passes as alternative response types.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @SuppressWarnings("restriction")
        @Override
        public List<StringChoice> computeState(NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }
	
    /**
     * Required path value. The widget rejects empty input in the dialog, and validate rejects null
     * or empty before a request is built. loadDefaultIfAbsent lets saved settings without this key
     * load with the null default.
     */
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Widget(title = "Eid", description = "Electronic Identifier of the abstract.\n")
    @Migrate(loadDefaultIfAbsent = true)
    String eid = null;

    /**
     * Its ValueReference is the predicate that shows the access token field, and getRequestParams
     * reads this flag to decide whether access_token is sent; every optional parameter below
     * repeats this toggle-plus-value pattern.
     */
    @Widget(title = "Set Access Token", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    /**
     * Marker type that links the toggle to the Effect on accessToken; only its identity matters,
     * so it has no body.
     */
    private static final class AccessTokenEnabledRef implements BooleanReference {}

    /**
     * Sent as the access_token query parameter only while the toggle is on; with the toggle off, a
     * stored value is kept in the settings but not sent.
     */
    @Widget(title = "Access Token", description = "Override for Authorization header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = EffectType.SHOW)
    String accessToken = null;

    @Widget(title = "Set Insttoken", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;

    private static final class InsttokenEnabledRef implements BooleanReference {}

    @Widget(title = "Insttoken", description = "Override for X-ELS-Insttoken header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = EffectType.SHOW)
    String insttoken = null;

    @Widget(title = "Set Api Key", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    private static final class ApiKeyEnabledRef implements BooleanReference {}

    @Widget(title = "Api Key", description = "Override for X-ELS-APIKey header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = EffectType.SHOW)
    String apiKey = null;

    @Widget(title = "Set Req Id", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    private static final class ReqIdEnabledRef implements BooleanReference {}

    @Widget(title = "Req Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = EffectType.SHOW)
    String reqId = null;

    @Widget(title = "Set Ver", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;

    private static final class VerEnabledRef implements BooleanReference {}

    @Widget(title = "Ver", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = EffectType.SHOW)
    String ver = null;

    @Widget(title = "Set View", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    private static final class ViewEnabledRef implements BooleanReference {}

    /**
     * Defaults to the first entry of VIEW_VALUES, so enabling the View toggle without touching the
     * dropdown sends view=META.
     */
    @ChoicesProvider(ViewChoicesProvider.class)
    @Widget(title = "View", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = EffectType.SHOW)
    String view = "META";
    /**
     * The order of this array is the dropdown order. ViewChoicesProvider reads it only when
     * choices are requested, so declaring it after the field causes no problem.
     */
    private static final String[] VIEW_VALUES = { "META", "META_ABS", "FULL", "REF", "ENTITLED" };

    @Widget(title = "Set Field", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;

    private static final class FieldEnabledRef implements BooleanReference {}

    /**
     * Sent unchanged as one string; the comma-separated list is neither split nor checked here.
     */
    @Widget(title = "Field", description = "Comma-separated list of specific fields to return. Overrides view.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = EffectType.SHOW)
    String field = null;

    @Widget(title = "Set Startref", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(StartrefEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startrefEnabled = false;

    private static final class StartrefEnabledRef implements BooleanReference {}

    /**
     * Sent only while its toggle is on, so enabling the toggle without editing the default sends
     * startref with the value 0.
     */
    @NumberInputWidget
    @Widget(title = "Startref", description = "Starting offset for resolved references (REF view).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StartrefEnabledRef.class, type = EffectType.SHOW)
    int startref = 0;

    @Widget(title = "Set Refcount", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(RefcountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean refcountEnabled = false;

    private static final class RefcountEnabledRef implements BooleanReference {}

    /**
     * Same as startref: enabling the toggle with the default untouched sends refcount with the
     * value 0.
     */
    @NumberInputWidget
    @Widget(title = "Refcount", description = "Maximum number of resolved references (REF view).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = RefcountEnabledRef.class, type = EffectType.SHOW)
    int refcount = 0;
    /**
     * Shared by the Response Type choices and the request's alternative types, so an entry added
     * here changes both. The widget description below lists the types by hand and does not follow
     * this array.
     */
    private static final String[] RESPONSE_TYPE_VALUES = {"text/xml", "application/xml", "application/json", "application/rdf+xml"};
    /**
     * The default "auto" is not in RESPONSE_TYPE_VALUES; it is passed to the request unchanged,
     * with the full array given as the alternatives.
     */
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    @Widget(title = "Response Type", description = "" +
            "Specify the response type. With <b>Auto-detect</b> \u2013 the default \u2013 the type is taken from the response itself, which\n" +
            "is the appropriate choice whenever the API determines the type based on the request parameters; note that in this\n" +
            "case the structure of the output table is only known once the node was executed. The following response types are\n" +
            "available:\n" +
            "<ul>\n" +
            "\t<li><tt>text/xml</tt></li>\n" +
            "\t<li><tt>application/xml</tt></li>\n" +
            "\t<li><tt>application/json</tt></li>\n" +
            "\t<li><tt>application/rdf+xml</tt></li>\n" +
            "</ul>\n")
    @Migrate(loadDefaultIfAbsent = true)
    String responseType = "auto";

    /**
     * Built once when the class loads and shared by every instance and by the choices provider;
     * the first element after sorting supplies the default Result Format.
     */
    private static final List<ResponseMapper> MAPPERS;

    static {
        MAPPERS = new ArrayList<>();
        // The built-in mapper returns the response body and is always added. MAPPERS is therefore
        // never empty, and MAPPERS.get(0) for the default cannot fail.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Adds the mappers that ExtensionResponseMapper reports for the operation id
        // abstractByEid; if it reports none, only the raw body mapper remains.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("abstractByEid"));
        // Sorts by ascending priority with List.sort, which is stable, so equal priorities keep
        // insertion order and the built-in mapper stays first among ties. Example: built-in
        // priority 10 and an extension with 5 puts the extension at index 0, making it the
        // default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Supplies MAPPERS to the shared choices logic, so the dropdown, the default value and
     * pickResponseMapper all work from one list.
     */
    private static final class AbstractByEidNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Defaults to the identifier of the first sorted mapper; ResponseMapperMigration from
     * NodeParametersUtils controls how stored values of this setting are loaded.
     */
    @Widget(title = "Result Format", description = "" +
            "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" +
            "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" +
            "<ul>\n" +
            "\t<li><b>body:</b> Response body</li>\n" +
            "\t<li><b>status:</b> HTTP status code</li>\n" +
            "</ul>\n"
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AbstractByEidNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = AbstractByEidNodeParametersResponseMapperChoicesProvider.class, type = EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Checks only the two values the request cannot do without. Enabled optional fields are not
     * checked, so an enabled but empty field reaches the request unchanged.
     */
    @Override
    public void validate() throws InvalidSettingsException {

        // An empty EID fails here just as null does, with the same message.
        if (eid == null || eid.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cEid\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Builds a new request description from the current field values on each call. Parameters are
     * added in a fixed order: the path parameter first, then each enabled query parameter in
     * declaration order.
     */
    @Override
    public HttpRequestParams getRequestParams() {

        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/abstract/eid/{eid}");
        // The name eid matches the {eid} placeholder in the path template set above, and the two
        // names must stay equal.
        builder.addParam(new Param(ParamType.PATH, "eid", eid));
        // Each block below adds its parameter only while its toggle is on; a disabled toggle omits
        // the parameter entirely instead of sending an empty value.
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
            // startref and refcount are passed as the int fields themselves rather than as
            // strings.
            builder.addParam(new Param(ParamType.QUERY, "startref", startref));
        }
        if (refcountEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "refcount", refcount));
        }
        // A GET request here carries no body.
        builder.setBodyType(BodyType.NONE);
        // Either the chosen type or "auto"; the full array is passed as the alternatives whatever
        // the choice.
        builder.setResponseType(responseType);
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Picks the mapper for the stored resultFormat from the same sorted list the dialog
        // offered; validate has already rejected a null or empty format.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
