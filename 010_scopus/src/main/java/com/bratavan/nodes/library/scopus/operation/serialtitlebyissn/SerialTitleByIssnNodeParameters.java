/*
 * Holds the dialog settings for a GET request that looks up a serial title by ISSN, and turns them
 * into request parameters. Each optional query parameter is a pair: a boolean toggle and the value
 * itself. The toggle is tied to its own BooleanReference class, and an Effect on that reference
 * shows the value field only while the toggle is on. validate rejects a missing ISSN or result
 * format. getRequestParams then assembles the method, the path, the enabled parameters, the
 * response type and the chosen mapper. The static MAPPERS list feeds the result format default,
 * its choices provider and getRequestParams.
 */
package com.bratavan.nodes.library.scopus.operation.serialtitlebyissn;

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
 * Silences restricted-API warnings raised by the WidgetInternal annotation, which comes from an
 * experimental package.
 */
@SuppressWarnings("restriction")
final class SerialTitleByIssnNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the fixed VIEW_VALUES as the choices for view, ignoring the context.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    /**
     * Hands RESPONSE_TYPE_VALUES to NodeParametersUtils to build the response type dropdown. The
     * same array is later passed as the alternative response types in getRequestParams.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * The only mandatory input, which fills the path placeholder. Settings saved without this key
     * load it as null, so validate fails until a value is entered.
     */
    @Widget(title = "Issn",
        description = "Print or electronic ISSN (8 digits without hyphen).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String issn = null;

    /**
     * Only when this is true does getRequestParams send accessToken. The same pattern repeats for
     * every optional parameter below. The hidden description keeps these repetitive toggles out of
     * the node description.
     */
    @Widget(title = "Set Access Token", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    /**
     * Marker reference linking this toggle's value to the SHOW effect on accessToken.
     */
    private static final class AccessTokenEnabledRef implements BooleanReference {}

    /**
     * Sent as the query parameter access_token. Its value stays in the settings while the toggle
     * is off, but it is then not sent.
     */
    @Widget(title = "Access Token", description = "Override for Authorization header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String accessToken = null;

    @Widget(title = "Set Insttoken", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;

    private static final class InsttokenEnabledRef implements BooleanReference {}

    @Widget(title = "Insttoken", description = "Override for X-ELS-Insttoken header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String insttoken = null;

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

    @Widget(title = "Set Date", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(DateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean dateEnabled = false;

    private static final class DateEnabledRef implements BooleanReference {}

    @Widget(title = "Date", description = "Date range for filtering info entries (year granularity), e.g. 2017-2019.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DateEnabledRef.class, type = Effect.EffectType.SHOW)
    String date = null;

    @Widget(title = "Set View", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    private static final class ViewEnabledRef implements BooleanReference {}

    /**
     * Defaults to STANDARD, but that default is sent only when viewEnabled is true. Otherwise the
     * request carries no view parameter at all.
     */
    @Widget(title = "View", description = "COVERIMAGE returns a GIF cover image instead of metadata.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "STANDARD";
    /**
     * Read by ViewChoicesProvider when the dialog asks for choices, after class initialization has
     * finished, so declaring it below its user is harmless.
     */
    private static final String[] VIEW_VALUES = {"STANDARD", "ENHANCED", "CITESCORE", "COVERIMAGE"};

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
     * The value auto is not in RESPONSE_TYPE_VALUES. It is passed to the builder unchanged, and
     * per the description it means the type is taken from the response.
     */
    @Widget(title = "Response Type", description = """
            Specify the response type. With <b>Auto-detect</b> \u2013 the default \u2013 the type is taken from the response itself, which
            is the appropriate choice whenever the API determines the type based on the request parameters; note that in this
            case the structure of the output table is only known once the node was executed. The following response types are
            available:
            <ul>
            	<li><tt>text/xml</tt></li>
            	<li><tt>application/xml</tt></li>
            	<li><tt>application/json</tt></li>
            	<li><tt>application/rdf+xml</tt></li>
            	<li><tt>image/gif</tt></li>
            </ul>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";
    /**
     * Shared by the choices provider and getRequestParams, so the dropdown and the request's
     * alternative types come from one list.
     */
    private static final String[] RESPONSE_TYPE_VALUES = {"text/xml","application/xml","application/json","application/rdf+xml","image/gif"};

    /**
     * Defaults to the identifier of the first mapper after sorting, which is the one with the
     * lowest priority. For example, if the raw mapper has priority 5 and an extension mapper has
     * priority 1, the extension mapper becomes the default. The instance initializer can read
     * MAPPERS because static initialization completes before any instance exists.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(com.bratavan.nodes.library.scopus.NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(SerialTitleByIssnNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = SerialTitleByIssnNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block below. The default, the choices provider and every request
     * all read this same list instance.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    // The raw response mapper plus any mappers contributed by extensions, ordered by priority.
    static {
        // The raw-body mapper is always added, so MAPPERS.get(0) cannot fail even when no
        // extension matches.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds the extension mappers registered under this operation id; an empty result leaves
        // only the raw mapper.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("serialTitleByIssn"));
        // Sorts ascending, so a smaller priority comes first and becomes the default. List.sort is
        // stable, so mappers with equal priorities keep their insertion order, with the raw mapper
        // ahead.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Supplies the shared MAPPERS to the common mapper choices logic. The same class is also the
     * predicate of the SHOW effect on the result format control.
     */
    private static final class SerialTitleByIssnNodeParametersResponseMapperChoicesProvider
            extends com.bratavan.nodes.library.scopus.NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Only issn and resultFormat are checked, and only for null or empty, so a value made of
     * spaces passes. Optional values are not checked, even when their toggle is on.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (issn == null || issn.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cIssn\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Each optional parameter is added as a query parameter only if its toggle is true, in the
     * fixed order below. For example, with only dateEnabled and viewEnabled set and view left at
     * its default, the query gets date and then view=STANDARD.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/serial/title/issn/{issn}");
        // The name issn matches the {issn} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "issn", issn));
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
        if (dateEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "date", date));
        }
        if (viewEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "view", view));
        }
        if (fieldEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "field", field));
        }
        // A GET request carries no body.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType(responseType);
        // The full list of types goes along beside the selected one, which may be auto.
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Passes every mapper together with the stored identifier, leaving the selection to the
        // builder.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
