/*
 * Holds the dialog settings for the DOI entitlement request and turns them into a GET request
 * description. Each optional query parameter is a pair of fields: a boolean enabler, whose
 * BooleanReference drives a SHOW effect on the value field, and the value itself. getRequestParams
 * adds a value only when its enabler is true. The DOI is required and fills the path template. The
 * Result Format choices come from the static MAPPERS list, which joins a body-only
 * SimpleResponseMapper with extension mappers for the same operation id, sorted by priority.
 */
package com.bratavan.nodes.library.scopus.operation.articleentitlementbydoi;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * <p>Parameters for the "Article Entitlement by Doi" node.</p>
 */
@SuppressWarnings("restriction")
/* package */ final class ArticleEntitlementByDoiNodeParameters implements HttpRequestNodeParameters {

    /**
     * Gives the View dropdown its options straight from VIEW_VALUES, so the selectable views are
     * exactly the literals in that array.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    /**
     * Builds the Response Type options by passing RESPONSE_TYPE_VALUES to
     * NodeParametersUtils.getResponseTypeChoices; the field default "auto" is not one of those
     * array entries.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * Required path value. The text widget rejects empty input in the dialog, and validate repeats
     * the check so that a null from missing saved settings also fails. The string is not split on
     * commas here; it is passed whole as the PATH param that fills {doi}.
     */
    @Widget(
            title = "Doi",
            description = "DOI or comma-separated list of DOIs.\n")
    // set default for parameter "doi"
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
            minLengthValidation = IsNotEmptyValidation.class)
    String doi = null;

    /**
     * Enabler for the access_token query parameter. getRequestParams checks this flag, so a hidden
     * value is not sent even if a string is still stored in accessToken.
     */
    @Widget(
            title = "Set Access Token",
            description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory "
                + "and the same for every optional parameter, "
                + "hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    // set default for parameter "access_token" enabler
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;
    /**
     * Marker type that links the enabler to the Effect predicate; it has no members.
     */
    private static final class AccessTokenEnabledRef implements BooleanReference {}

    /**
     * Read only when accessTokenEnabled is true. validate does not check optional fields, so an
     * enabled but empty value is still added as the parameter.
     */
    @Widget(
            title = "Access Token",
            description = "Override for Authorization header.\n")
    // set default for parameter "access_token" marked with "access_token_enabled"
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = EffectType.SHOW)
    String accessToken = null;

    @Widget(
            title = "Set Insttoken",
            description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory "
                + "and the same for every optional parameter, "
                + "hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    // set default for parameter "insttoken" enabler
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;
    private static final class InsttokenEnabledRef implements BooleanReference {}

    /**
     * getRequestParams sends this value as the insttoken query parameter when insttokenEnabled is
     * set.
     */
    @Widget(
            title = "Insttoken",
            description = "Override for X-ELS-Insttoken header.\n")
    // set default for parameter "insttoken" marked with "insttoken_enabled"
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = EffectType.SHOW)
    String insttoken = null;

    @Widget(
            title = "Set Api Key",
            description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory "
                + "and the same for every optional parameter, "
                + "hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    // set default for parameter "apiKey" enabler
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;
    private static final class ApiKeyEnabledRef implements BooleanReference {}

    /**
     * getRequestParams sends this value as the apiKey query parameter when apiKeyEnabled is set.
     */
    @Widget(
            title = "Api Key",
            description = "Override for X-ELS-APIKey header.\n")
    // set default for parameter "apiKey" marked with "apiKey_enabled"
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = EffectType.SHOW)
    String apiKey = null;

    @Widget(
            title = "Set Req Id",
            description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory "
                + "and the same for every optional parameter, "
                + "hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    // set default for parameter "reqId" enabler
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;
    private static final class ReqIdEnabledRef implements BooleanReference {}

    /**
     * Free text sent as the reqId query parameter; neither the dialog nor validate enforces a
     * format.
     */
    @Widget(
            title = "Req Id",
            description = "\n")
    // set default for parameter "reqId" marked with "reqId_enabled"
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = EffectType.SHOW)
    String reqId = null;

    @Widget(
            title = "Set Ver",
            description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory "
                + "and the same for every optional parameter, "
                + "hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    // set default for parameter "ver" enabler
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;
    private static final class VerEnabledRef implements BooleanReference {}

    @Widget(
            title = "Ver",
            description = "\n")
    // set default for parameter "ver" marked with "ver_enabled"
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = EffectType.SHOW)
    String ver = null;

    @Widget(
            title = "Set View",
            description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory "
                + "and the same for every optional parameter, "
                + "hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    // set default for parameter "view" enabler
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;
    private static final class ViewEnabledRef implements BooleanReference {}

    /**
     * Defaults to "FULL", the only entry in VIEW_VALUES, so a freshly enabled View already holds a
     * valid choice.
     */
    @Widget(
            title = "View",
            description = "\n")
    // set default for parameter "view" marked with "view_enabled"
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "FULL";
    /**
     * Backing array for ViewChoicesProvider; adding values here widens the dropdown without other
     * changes.
     */
    private static final String[] VIEW_VALUES = new String[]{"FULL"};

    @Widget(
            title = "Set Field",
            description = "")
    @WidgetInternal(
            hideControlInNodeDescription = "The title is self-explanatory "
                + "and the same for every optional parameter, "
                + "hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    // set default for parameter "field" enabler
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;
    private static final class FieldEnabledRef implements BooleanReference {}

    /**
     * Sent as the field query parameter. It is added independently of view, so both go out when
     * both enablers are on.
     */
    @Widget(
            title = "Field",
            description = "Comma-separated list of specific fields to return. Overrides view.\n")
    // set default for parameter "field" marked with "field_enabled"
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = EffectType.SHOW)
    String field = null;

    /**
     * Concrete media types shared by the Response Type choices and setAlternativeResponseTypes, so
     * the dialog and the request builder use the same list.
     */
    private static final String[] RESPONSE_TYPE_VALUES = new String[]{
            "text/xml",
            "application/xml",
            "application/json"
    };

    /**
     * Defaults to "auto", which the description presents as Auto-detect. The chosen string is
     * passed unchanged to setResponseType.
     */
    @Widget(
            title = "Response Type",
            description = "Specify the response type. With <b>Auto-detect</b> – the default – the type is taken from the response itself, which\n" +
                          "is the appropriate choice whenever the API determines the type based on the request parameters; note that in this\n" +
                          "case the structure of the output table is only known once the node was executed. The following response types are\n" +
                          "available:\n" +
                          "<ul>\n" +
                          "\t<li><tt>text/xml</tt></li>\n" +
                          "\t<li><tt>application/xml</tt></li>\n" +
                          "\t<li><tt>application/json</tt></li>\n" +
                          "</ul>\n")
    // default for "responseType"
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    /**
     * Stores a mapper identifier. Unlike the other fields, it loads through
     * NodeParametersUtils.ResponseMapperMigration rather than loadDefaultIfAbsent. The default
     * reads MAPPERS.get(0) during instance creation, which works because static initialisation
     * completes before any instance field initialiser runs.
     */
    @Widget(
            title = "Result Format",
            description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" +
                          "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" +
                          "<ul>\n" +
                          "\t<li><b>body:</b> Response body</li>\n" +
                          "\t<li><b>status:</b> HTTP status code</li>\n" +
                          "</ul>\n")
    // default for "resultFormat"
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ArticleEntitlementByDoiNodeParametersResponseMapperChoicesProvider.class)
    @Effect(
            predicate = ArticleEntitlementByDoiNodeParametersResponseMapperChoicesProvider.class,
            type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Supplies this node's MAPPERS to the shared provider, which also serves as the Effect
     * predicate that decides whether Result Format is shown.
     */
    private static final class ArticleEntitlementByDoiNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block below and never reassigned. It is shared by the resultFormat
     * default, the choices provider and pickResponseMapper.
     */
    private static final List<ResponseMapper> MAPPERS;
    static {
        MAPPERS = new ArrayList<>();
        // The built-in raw-response mapper is added first, so the list is non-empty even when no
        // extension matches, and MAPPERS.get(0) cannot fail.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Adds mappers from extensions that match the operation id "articleEntitlementByDoi", the
        // same id used in the factory keywords.
        MAPPERS.addAll(ExtensionResponseMapper
                .matchingOperationId("articleEntitlementByDoi"));
        // Sorts in ascending priority, so the smallest priority value becomes the default. For
        // example, priorities 5 and 1 put the priority-1 mapper first. The sort is stable, so on
        // equal priority the built-in mapper stays ahead of the extension mappers.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks only the two required values; optional values are not checked, even when their
     * enabler is on.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // null covers settings loaded without a doi entry and empty covers a cleared field;
        // whitespace-only text passes.
        if (doi == null || doi.isEmpty()) {
            throw new InvalidSettingsException("Value for “Doi” is required.");
        }
        // resultFormat is not checked against MAPPERS here, so an identifier missing from that
        // list passes and reaches pickResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Assembles the request in a fixed order: method, path template, the required path param, each
     * enabled query param in field order, then body type, response types and the mapper selected
     * by resultFormat.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        // HTTP method
        builder.setMethod("GET");

        // URL path
        builder.setPath("/article/entitlement/doi/{doi}");

        // path → doi
        builder.addParam(new Param(ParamType.PATH, "doi", doi));

        // query → access_token
        if (accessTokenEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "access_token", accessToken));
        }

        // query → insttoken
        if (insttokenEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "insttoken", insttoken));
        }

        // query → apiKey
        if (apiKeyEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "apiKey", apiKey));
        }

        // query → reqId
        if (reqIdEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "reqId", reqId));
        }

        // query → ver
        if (verEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "ver", ver));
        }

        // query → view
        if (viewEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "view", view));
        }

        // query → field
        if (fieldEnabled) {
            // Added after view when both are enabled; this method does not resolve which one takes
            // effect.
            builder.addParam(new Param(ParamType.QUERY, "field", field));
        }

        // body type
        builder.setBodyType(BodyType.NONE);

        // response type
        builder.setResponseType(responseType);

        // set alternative response types
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);

        // response mapper
        builder.pickResponseMapper(MAPPERS, resultFormat);

        // Each call starts a new builder, so repeated calls reflect the current field values.
        return builder.build();
    }

}
