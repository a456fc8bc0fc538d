/*
 * Holds the dialog settings of the abstract-by-Scopus-ID node and turns them into a single GET
 * request. A required Scopus id fills the path placeholder. Each optional query parameter pairs a
 * boolean toggle with a value field; the toggle both shows the field and decides whether its value
 * is sent. Response type and result format are picked from fixed lists, the latter from a static
 * mapper list built once at class load. validate rejects a missing id or format, while
 * getRequestParams checks nothing and uses the values as they stand.
 */
package com.bratavan.nodes.library.scopus.operation.abstractbyscopusid;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class AbstractByScopusIdNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the five fixed view names in declaration order, so the view default META appears
     * first in the list.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    /**
     * Derives the response type choices from the same four media types that getRequestParams
     * passes on as alternatives, which keeps the dialog and the request in step.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * With loadDefaultIfAbsent, a settings file that lacks this key loads the null default, and
     * validate then rejects it.
     */
    @Widget(
        title = "Scopus Id",
        description = "Unique Scopus identifier of the abstract.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String scopusId = null;

    /**
     * Toggle pattern shared by every optional parameter below. The boolean is referenced through
     * its Ref class, and the matching value field is shown only while it is true. getRequestParams
     * also sends the value only while it is true, so a hidden value stays in the settings but is
     * not sent.
     */
    @Widget(
        title = "Set Access Token",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    private static final class AccessTokenEnabledRef implements BooleanReference {}

    /**
     * When its toggle is on, this value is sent as the access_token query parameter.
     */
    @Widget(
        title = "Access Token",
        description = "Override for Authorization header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = AccessTokenEnabledRef.class,
        type = Effect.EffectType.SHOW)
    String accessToken = null;

    @Widget(
        title = "Set Insttoken",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;

    private static final class InsttokenEnabledRef implements BooleanReference {}

    /**
     * When its toggle is on, this value is sent as the insttoken query parameter.
     */
    @Widget(
        title = "Insttoken",
        description = "Override for X-ELS-Insttoken header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = InsttokenEnabledRef.class,
        type = Effect.EffectType.SHOW)
    String insttoken = null;

    @Widget(
        title = "Set Api Key",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    private static final class ApiKeyEnabledRef implements BooleanReference {}

    /**
     * When its toggle is on, this value is sent as the query parameter named apiKey, written in
     * camel case.
     */
    @Widget(
        title = "Api Key",
        description = "Override for X-ELS-APIKey header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = ApiKeyEnabledRef.class,
        type = Effect.EffectType.SHOW)
    String apiKey = null;

    @Widget(
        title = "Set Req Id",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    private static final class ReqIdEnabledRef implements BooleanReference {}

    @Widget(
        title = "Req Id",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = ReqIdEnabledRef.class,
        type = Effect.EffectType.SHOW)
    String reqId = null;

    @Widget(
        title = "Set Ver",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;

    private static final class VerEnabledRef implements BooleanReference {}

    @Widget(
        title = "Ver",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = VerEnabledRef.class,
        type = Effect.EffectType.SHOW)
    String ver = null;

    @Widget(
        title = "Set View",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    private static final class ViewEnabledRef implements BooleanReference {}

    /**
     * Defaults to META, the first entry of VIEW_VALUES, so the dropdown holds a valid choice even
     * before its toggle is switched on.
     */
    @Widget(
        title = "View",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = ViewEnabledRef.class,
        type = Effect.EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "META";

    /**
     * ViewChoicesProvider reads this array only when it is called, so declaring it after the field
     * is harmless. The default of view must remain one of these strings.
     */
    private static final String[] VIEW_VALUES = new String[] {
        "META",
        "META_ABS",
        "FULL",
        "REF",
        "ENTITLED"
    };

    @Widget(
        title = "Set Field",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;

    private static final class FieldEnabledRef implements BooleanReference {}

    /**
     * Sent through as one comma-separated string; nothing here splits or trims it.
     */
    @Widget(
        title = "Field",
        description = "Comma-separated list of specific fields to return. Overrides view.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = FieldEnabledRef.class,
        type = Effect.EffectType.SHOW)
    String field = null;

    @Widget(
        title = "Set Startref",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(StartrefEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startrefEnabled = false;

    private static final class StartrefEnabledRef implements BooleanReference {}

    /**
     * A primitive int has no unset state, so once its toggle is on a value is always sent,
     * including 0.
     */
    @Widget(
        title = "Startref",
        description = "Starting offset for resolved references (REF view).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = StartrefEnabledRef.class,
        type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int startref = 0;

    @Widget(
        title = "Set Refcount",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(RefcountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean refcountEnabled = false;

    private static final class RefcountEnabledRef implements BooleanReference {}

    @Widget(
        title = "Refcount",
        description = "Maximum number of resolved references (REF view).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = RefcountEnabledRef.class,
        type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int refcount = 0;

    /**
     * Used twice: as the choice list for responseType and as the alternative types handed to the
     * request builder.
     */
    private static final String[] RESPONSE_TYPE_VALUES = new String[] {
        "text/xml",
        "application/xml",
        "application/json",
        "application/rdf+xml"
    };

    /**
     * The default auto is not one of RESPONSE_TYPE_VALUES; it is passed to the builder as is,
     * alongside the four listed types.
     */
    @Widget(
        title = "Response Type",
        description = "Specify the response type. With <b>Auto-detect</b> \u2013 the default \u2013 the type is taken from the response itself, which\nis the appropriate choice whenever the API determines the type based on the request parameters; note that in this\ncase the structure of the output table is only known once the node was executed. The following response types are\navailable:\n<ul>\n\t<li><tt>text/xml</tt></li>\n\t<li><tt>application/xml</tt></li>\n\t<li><tt>application/json</tt></li>\n\t<li><tt>application/rdf+xml</tt></li>\n</ul>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    /**
     * Defaults to the identifier of the first mapper after sorting. This instance initializer
     * relies on MAPPERS already being filled, and class initialization finishes the static block
     * before any instance exists. The choices provider class also serves as the predicate for
     * showing this field.
     */
    @Widget(
        title = "Result Format",
        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AbstractByScopusIdNodeParametersResponseMapperChoicesProvider.class)
    @Effect(
        predicate = AbstractByScopusIdNodeParametersResponseMapperChoicesProvider.class,
        type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Static, mutable list that is filled only by the static block below. That block must stay
     * after this declaration so the list exists when it runs.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The body-only mapper is always added, so the list is never empty and MAPPERS.get(0)
        // cannot fail.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Adds any extension mappers registered under this operation id, the same id the factory
        // lists as a keyword.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("abstractByScopusId"));
        // Sorts in ascending order, so the smallest priority value comes first and becomes the
        // default format. List.sort is stable, so on a tie the body mapper stays ahead of the
        // extension mappers added after it.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Shows the dialog the same shared MAPPERS list, so the offered entries and the default
     * resultFormat come from one ordering.
     */
    private static final class AbstractByScopusIdNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks for null, the field default, as well as the empty string.
        if (scopusId == null || scopusId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cScopus Id\u201d is required.");
        }
        // Only null and empty are rejected. A non-empty identifier that matches no mapper passes
        // this check and is left to pickResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Builds the request in a fixed order: method, path template, the path parameter, then the
        // enabled query parameters in field order.
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/abstract/scopus_id/{scopus_id}");
        // The name scopus_id must match the placeholder in the path template above. Example: id
        // 85012345678 with only view enabled and set to FULL gives this path parameter plus one
        // query parameter, view=FULL.
        builder.addParam(new Param(ParamType.PATH, "scopus_id", scopusId));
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
        // Ints go to the builder as numbers, not strings. With both toggles on and the values
        // untouched, startref=0 and refcount=0 are added.
        if (startrefEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "startref", startref));
        }
        if (refcountEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "refcount", refcount));
        }
        // A GET carries no request body.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType(responseType);
        // The four known types go to the builder together with the chosen type, which may be auto.
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Selects, by resultFormat, a mapper from the same sorted list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
