/*
 * Holds the dialog settings for a GET request that fetches an affiliation by EID and turns them
 * into request parameters. The required eid fills the path. Each optional query value is paired
 * with a boolean toggle, and a BooleanReference marker class shows the value field only while its
 * toggle is set. getRequestParams sends an optional value only when its toggle is true. Response
 * type and result format choices come from static arrays and from a mapper list that a static
 * initializer fills and sorts. validate checks only the two required settings.
 */
package com.bratavan.nodes.library.scopus.operation.affiliationbyeid;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

// @formatter:off
/**
 * Node parameters for Scopus.
 */
@SuppressWarnings("restriction")
final class AffiliationByEidNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required path value. The dialog flags it when empty, and validate rejects both null and
     * empty, so the default null never reaches a request. With loadDefaultIfAbsent, settings saved
     * without this key load as null instead of failing.
     */
    @Widget(title = "Eid", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String eid = null;

    /**
     * Every optional parameter below follows the same three-part pattern: a boolean toggle, a
     * marker class that exposes the toggle to Effect predicates, and a value field shown only when
     * the toggle is on. Adding a parameter means adding all three and a matching branch in
     * getRequestParams.
     */
    @Widget(title = "Set Access Token", description = "")
    @WidgetInternal(hideControlInNodeDescription="The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    /**
     * Empty marker type. Its only role is to link this toggle's ValueReference to the Effect
     * predicates that point at it.
     */
    private static final class AccessTokenEnabledRef implements BooleanReference {
    }

    /**
     * A value typed here is kept even after its toggle is switched off and the field is hidden. It
     * is just not sent until the toggle is on again.
     */
    @Widget(title = "Access Token", description = "Override for Authorization header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = EffectType.SHOW)
    String accessToken = null;

    @Widget(title = "Set Insttoken", description = "")
    @WidgetInternal(hideControlInNodeDescription="The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;

    private static final class InsttokenEnabledRef implements BooleanReference {
    }

    @Widget(title = "Insttoken", description = "Override for X-ELS-Insttoken header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = EffectType.SHOW)
    String insttoken = null;

    @Widget(title = "Set Api Key", description = "")
    @WidgetInternal(hideControlInNodeDescription="The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    private static final class ApiKeyEnabledRef implements BooleanReference {
    }

    @Widget(title = "Api Key", description = "Override for X-ELS-APIKey header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = EffectType.SHOW)
    String apiKey = null;

    @Widget(title = "Set Req Id", description = "")
    @WidgetInternal(hideControlInNodeDescription="The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    private static final class ReqIdEnabledRef implements BooleanReference {
    }

    @Widget(title = "Req Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = EffectType.SHOW)
    String reqId = null;

    @Widget(title = "Set Ver", description = "")
    @WidgetInternal(hideControlInNodeDescription="The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;

    private static final class VerEnabledRef implements BooleanReference {
    }

    @Widget(title = "Ver", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = EffectType.SHOW)
    String ver = null;

    @Widget(title = "Set View", description = "")
    @WidgetInternal(hideControlInNodeDescription="The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    private static final class ViewEnabledRef implements BooleanReference {
    }

    /**
     * "LIGHT" is only the preselected entry. No view is sent unless viewEnabled is true, whatever
     * this field holds.
     */
    @Widget(title = "View", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ViewChoicesProvider.class)
    @Effect(predicate = ViewEnabledRef.class, type = EffectType.SHOW)
    String view = "LIGHT";

    /**
     * Offers the entries of VIEW_VALUES in array order. Reading the static array at call time is
     * fine even though it is declared below this class.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    private static final String[] VIEW_VALUES = { //
        "LIGHT", //
        "STANDARD", //
        "DOCUMENTS", //
        "AUTHORS", //
        "ENTITLED", //
    };

    @Widget(title = "Set Field", description = "")
    @WidgetInternal(hideControlInNodeDescription="The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;

    private static final class FieldEnabledRef implements BooleanReference {
    }

    @Widget(title = "Field", description = "Comma-separated list of specific fields to return. Overrides view.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = EffectType.SHOW)
    String field = null;

    @Widget(title = "Set Startref", description = "")
    @WidgetInternal(hideControlInNodeDescription="The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(StartrefEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startrefEnabled = false;

    private static final class StartrefEnabledRef implements BooleanReference {
    }

    /**
     * Sent as an int only when startrefEnabled is true. The widget sets no minimum here, so no
     * range is enforced in this class.
     */
    @Widget(title = "Startref", description = "Starting offset for resolved references (REF view).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    @Effect(predicate = StartrefEnabledRef.class, type = EffectType.SHOW)
    int startref = 0;

    @Widget(title = "Set Refcount", description = "")
    @WidgetInternal(hideControlInNodeDescription="The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(RefcountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean refcountEnabled = false;

    private static final class RefcountEnabledRef implements BooleanReference {
    }

    @Widget(title = "Refcount", description = "Maximum number of resolved references (REF view).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    @Effect(predicate = RefcountEnabledRef.class, type = EffectType.SHOW)
    int refcount = 0;

    /**
     * The stored "auto" is not one of RESPONSE_TYPE_VALUES. getRequestParams passes whatever
     * string is stored here to the builder unchanged.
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
            </ul>
            """)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    @Migrate(loadDefaultIfAbsent = true)
    String responseType = "auto";

    /**
     * Builds the dropdown entries through the shared helper from the same array that
     * getRequestParams passes as alternative response types, so the two lists stay in step.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    private static final String[] RESPONSE_TYPE_VALUES = {
            "text/xml",
            "application/xml",
            "application/json",
            "application/rdf+xml"
    };

    /**
     * The default is the identifier of the first mapper after MAPPERS is sorted. This works
     * because the static initializer fills and sorts the list before any instance field
     * initializer runs.
     */
    @Widget(title = "Result Format", description = """
               <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
               <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
               <ul>
               \t<li><b>body:</b> Response body</li>
               \t<li><b>status:</b> HTTP status code</li>
               </ul>
               """
    )
    @ChoicesProvider(AffiliationByEidNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @Effect(predicate = AffiliationByEidNodeParametersResponseMapperChoicesProvider.class, type = EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Reuses the shared choices logic and supplies only this node's mapper list.
     */
    private static final class AffiliationByEidNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block below and then only read, by the choices provider, the
     * resultFormat default, and pickResponseMapper.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The raw-response mapper, with body and status columns as the description says, is added
        // unconditionally, so the list is never empty and MAPPERS.get(0) cannot fail.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());
        // Adds any extension mappers registered for this operation id. If none match, only the raw
        // mapper remains.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("affiliationByEid"));
        // Sorts by ascending priority value. List.sort is stable, so mappers with equal priority
        // keep their insertion order and the raw mapper stays ahead of such ties. If an extension
        // mapper had a lower priority value than the raw mapper, it would move to index 0 and
        // become the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    // @formatter:on

    @Override
    public void validate() throws InvalidSettingsException {
        // Only eid and resultFormat are checked. Optional values are not checked here, even when
        // their toggles are on.
        if (eid == null || eid.isEmpty()) {
            throw new InvalidSettingsException("Value for “Eid” is required.");
        }
        // An empty string is rejected as well as null, since pickResponseMapper later looks the
        // format up by this identifier.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Collects method, path, parameters, body type, response type and mapper in a fresh
        // builder on each call, so repeated calls do not share state.
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/affiliation/eid/{eid}");

        // The parameter name "eid" matches the {eid} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "eid", eid));

        // Each optional parameter is added only when its toggle is true; a disabled value is
        // ignored even if set. For example, with viewEnabled false and view "STANDARD", no view
        // parameter is sent. Parameters are added in field order.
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
            // The int value is passed directly, unlike the String parameters above.
            builder.addParam(new Param(ParamType.QUERY, "startref", startref));
        }
        if (refcountEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "refcount", refcount));
        }

        // A GET request here carries no body, so no body parameters are collected.
        builder.setBodyType(BodyType.NONE);

        builder.setResponseType(responseType);
        // The full list of supported types is passed alongside the selected type, which may be
        // "auto".
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Chooses, from the sorted MAPPERS list, the mapper whose identifier matches the stored
        // result format.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
