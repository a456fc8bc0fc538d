/*
 * Holds the dialog settings for the artifact-metrics request node and turns them into a request
 * description. Category, type and value are chosen or typed in, and they become the three path
 * segments. Each optional query parameter pairs a boolean toggle with a value field: the toggle
 * shows the field and decides whether the parameter is sent. Response type and result format
 * decide how the reply is read and mapped; the result format comes from a list of mappers sorted
 * by priority and built once in a static block. validate rejects missing required settings, and
 * getRequestParams builds the request.
 */
package com.bratavan.nodes.library.scopus.operation.plumxmetrics;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
final class PlumxMetricsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Each field marked loadDefaultIfAbsent takes its initializer when stored settings lack its
     * key, so settings saved before the field existed still load. Here that gives "artifact", the
     * first entry of CATEGORY_VALUES.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Category", description = """
            Artifact category (e.g. artifact, book, chapter, dataset).
            """)
    @ChoicesProvider(CategoryChoicesProvider.class)
    String category = CATEGORY_VALUES[0];

    /**
     * Offers the four CATEGORY_VALUES as the choices and ignores the context input.
     */
    private static final class CategoryChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(CATEGORY_VALUES);
        }
    }

    /**
     * Static, so it is filled when the class loads, before any instance initializer reads index 0
     * for the default, even though it is declared below that field.
     */
    private static final String[] CATEGORY_VALUES = new String[] {
            "artifact",
            "book",
            "chapter",
            "dataset"};

    /**
     * Defaults to "doi", the first of TYPE_VALUES; like category, its choices are fixed and do not
     * depend on the node input.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Type", description = """
            Identifier type (e.g. doi, isbn, pmid, scopus_id).
            """)
    @ChoicesProvider(TypeChoicesProvider.class)
    String type = TYPE_VALUES[0];

    private static final class TypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(TYPE_VALUES);
        }
    }

    private static final String[] TYPE_VALUES = new String[] {
            "doi",
            "isbn",
            "pmid",
            "scopus_id",
            "eid",
            "pii"};

    /**
     * Has no default: while it stays null it fails the dialog's non-empty check and validate, so
     * an identifier must be entered before the request can be built.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Value", description = """
            The identifier value.
            """)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String value = null;

    /**
     * Every optional parameter uses this toggle pattern. The boolean is referenced through its
     * marker class, that class drives the SHOW effect on the paired field, and getRequestParams
     * adds the parameter only when the boolean is true.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Set Access Token", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    boolean accessTokenEnabled = false;

    /**
     * Marker class with no code of its own; it links the toggle above to the effect on
     * accessToken.
     */
    private static final class AccessTokenEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while accessTokenEnabled is true, and sent as the "access_token" query parameter
     * only then; validate places no rule on it.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Access Token", description = """
            Override for Authorization header.
            """)
    @Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String accessToken = null;

    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Set Insttoken", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    boolean insttokenEnabled = false;

    private static final class InsttokenEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the "insttoken" query parameter, and only while insttokenEnabled is true.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Insttoken", description = """
            Override for X-ELS-Insttoken header.
            """)
    @Effect(predicate = InsttokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String insttoken = null;

    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Set Api Key", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    boolean apiKeyEnabled = false;

    private static final class ApiKeyEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the "apiKey" query parameter, and only while apiKeyEnabled is true.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Api Key", description = """
            Override for X-ELS-APIKey header.
            """)
    @Effect(predicate = ApiKeyEnabledRef.class, type = Effect.EffectType.SHOW)
    String apiKey = null;

    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Set Req Id", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    boolean reqIdEnabled = false;

    private static final class ReqIdEnabledRef implements BooleanReference {
    }

    /**
     * Its description is blank. It is sent as the "reqId" query parameter when reqIdEnabled is
     * set.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Req Id", description = """

            """)
    @Effect(predicate = ReqIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String reqId = null;

    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Set Include Sources", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(IncludeSourcesEnabledRef.class)
    boolean includeSourcesEnabled = false;

    private static final class IncludeSourcesEnabledRef implements BooleanReference {
    }

    /**
     * Kept as one of the string values from the boolean choices provider rather than as a boolean,
     * with default "false". That text is sent as the "includeSources" query parameter while its
     * toggle is on.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Include Sources", description = """
            Whether to include metric source breakdown.
            """)
    @Effect(predicate = IncludeSourcesEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Include_SourcesPersistor.class)
    String includeSources = "false";

    /**
     * Reuses the shared boolean-choice persistor and only supplies the settings key that it stores
     * under.
     */
    private static final class Include_SourcesPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "includeSources";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * The fixed response types offered besides auto-detection. The same array is also handed to
     * the request as the alternative response types.
     */
    private static final String[] RESPONSE_TYPE_VALUES = new String[] {
            "text/xml",
            "application/xml",
            "application/json",
            "application/rdf+xml"};

    /**
     * The default "auto" is not one of RESPONSE_TYPE_VALUES; whatever is chosen goes unchanged to
     * setResponseType.
     */
    @Migrate(loadDefaultIfAbsent = true)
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
    String responseType = "auto";

    /**
     * Overrides computeState rather than choices because it returns full StringChoice entries,
     * which NodeParametersUtils builds from the fixed type list.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * Uses a dedicated migration instead of loadDefaultIfAbsent. It defaults to the identifier of
     * the first mapper once MAPPERS is sorted by priority.
     */
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(PlumxMetricsNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = PlumxMetricsNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Used both as the choice source and as the SHOW predicate for the field above, and in both
     * roles it supplies MAPPERS.
     */
    private static final class PlumxMetricsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block below, which finishes before any instance exists, so the
     * resultFormat initializer can always read index 0.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The raw-body mapper is added without any condition, so the list has at least one entry
        // even when no extension mapper matches.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds every mapper registered for this operation id; finding none is allowed.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("plumxMetrics"));
        // Sorts by ascending priority, and List.sort is stable, so mappers with equal priority
        // keep their insertion order, with the raw mapper ahead. For example, priorities 5 for the
        // raw mapper and 1 for an extension mapper put the extension mapper at index 0, which
        // makes it the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks only the four required settings, in field order, and throws for the first one that is
     * null or empty. The optional values and responseType are not checked.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (category == null || category.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cCategory\u201d is required.");
        }
        if (type == null || type.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cType\u201d is required.");
        }
        if (value == null || value.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cValue\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Maps the current settings onto a request description. The three path parameters carry the
     * same names as the placeholders in the path template, and the enabled query parameters follow
     * in a fixed order.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/plumx/{category}/{type}/{value}");
        builder.addParam(new Param(ParamType.PATH, "category", category));
        builder.addParam(new Param(ParamType.PATH, "type", type));
        builder.addParam(new Param(ParamType.PATH, "value", value));
        // Each query parameter is added only when its toggle is on, so with every toggle off the
        // request carries no query parameters.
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
        if (includeSourcesEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "includeSources", includeSources));
        }
        // A GET request here carries no body.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType(responseType);
        // Passes the fixed types as alternatives next to the chosen type, which may be "auto".
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Passes the whole sorted mapper list together with the stored identifier, so the builder
        // can pick the mapper that matches resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
