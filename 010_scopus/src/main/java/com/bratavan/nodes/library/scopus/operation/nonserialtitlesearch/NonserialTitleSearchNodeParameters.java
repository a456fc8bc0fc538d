/*
 * Holds the dialog settings for the nonserial title search and turns them into HttpRequestParams
 * for a GET on /nonserial/title. Each optional query parameter is a pair: a boolean toggle, tied
 * through a BooleanReference and @Effect SHOW so the value widget appears only when the toggle is
 * on, and the value field itself. getRequestParams adds a query parameter only for toggles that
 * are set. The result format is chosen from the static MAPPERS list, which is filled and sorted at
 * class initialization and shared by the dialog's choices provider and by request building.
 * validate checks only that a result format is present.
 */
package com.bratavan.nodes.library.scopus.operation.nonserialtitlesearch;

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

final class NonserialTitleSearchNodeParameters implements HttpRequestNodeParameters {

    /**
     * Marker type that links the accessTokenEnabled toggle to the visibility of the accessToken
     * widget. Each Ref class below plays the same role for its own pair.
     */
    private static final class AccessTokenEnabledRef implements BooleanReference {
    }
    /**
     * Defaults to false, so the parameter is left out of the request. loadDefaultIfAbsent lets
     * saved settings that lack this key load as false instead of failing.
     */
    @Widget(title = "Set Access Token",
            description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    /**
     * Read only when accessTokenEnabled is true. It is then sent as the access_token query
     * parameter, not as a header, whatever the description says.
     */
    @Widget(title = "Access Token", description = "Override for Authorization header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String accessToken = null;
    private static final class ApiKeyEnabledRef implements BooleanReference {
    }
    @Widget(title = "Set Api Key",
            description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    /**
     * Sent as the apiKey query parameter when apiKeyEnabled is set.
     */
    @Widget(title = "Api Key", description = "Override for X-ELS-APIKey header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = Effect.EffectType.SHOW)
    String apiKey = null;
    private static final class ReqIdEnabledRef implements BooleanReference {
    }
    @Widget(title = "Set Req Id",
            description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    /**
     * Passed through verbatim as reqId when its toggle is on.
     */
    @Widget(title = "Req Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String reqId = null;
    private static final class VerEnabledRef implements BooleanReference {
    }
    @Widget(title = "Set Ver",
            description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;

    @Widget(title = "Ver", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = Effect.EffectType.SHOW)
    String ver = null;
    private static final class TitleEnabledRef implements BooleanReference {
    }
    @Widget(title = "Set Title",
            description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(TitleEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean titleEnabled = false;

    /**
     * Sent as title. This toggle and the isbn and subj toggles are independent, so any combination
     * of the three can be sent.
     */
    @Widget(title = "Title", description = "Full or partial title of the book / book series.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = TitleEnabledRef.class, type = Effect.EffectType.SHOW)
    String title = null;
    private static final class IsbnEnabledRef implements BooleanReference {
    }
    @Widget(title = "Set Isbn",
            description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(IsbnEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean isbnEnabled = false;

    /**
     * The whole string goes into a single isbn query parameter. Nothing here splits multiple
     * values.
     */
    @Widget(title = "Isbn", description = "ISBN filter (one or more values).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IsbnEnabledRef.class, type = Effect.EffectType.SHOW)
    String isbn = null;
    private static final class SubjEnabledRef implements BooleanReference {
    }
    @Widget(title = "Set Subj",
            description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(SubjEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean subjEnabled = false;

    @Widget(title = "Subj", description = "ScienceDirect subject area abbreviation(s).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SubjEnabledRef.class, type = Effect.EffectType.SHOW)
    String subj = null;
    private static final class ViewEnabledRef implements BooleanReference {
    }
    @Widget(title = "Set View",
            description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    /**
     * Supplies the dialog's fixed choice list from VIEW_VALUES. Arrays.asList returns a fixed-size
     * view over that static array.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    /**
     * The default equals the only allowed choice. It reaches the request only when viewEnabled is
     * true.
     */
    @Widget(title = "View", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "STANDARD";
    /**
     * Declared after the provider that reads it. This works because the provider runs at dialog
     * time, after class initialization has finished.
     */
    private static final String [] VIEW_VALUES = new String [] {"STANDARD"};
    private static final class FieldEnabledRef implements BooleanReference {
    }
    @Widget(title = "Set Field",
            description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;

    /**
     * getRequestParams sends field and view independently, so with both toggles on both query
     * parameters go out.
     */
    @Widget(title = "Field",
            description = "Comma-separated list of specific fields to return. Overrides view.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = Effect.EffectType.SHOW)
    String field = null;
    private static final class StartEnabledRef implements BooleanReference {
    }
    @Widget(title = "Set Start",
            description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(StartEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startEnabled = false;

    /**
     * With startEnabled true and start 25, getRequestParams adds a QUERY Param named start
     * carrying the int 25.
     */
    @Widget(title = "Start", description = "Results offset (0-based).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StartEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int start = 0;
    private static final class CountEnabledRef implements BooleanReference {
    }
    @Widget(title = "Set Count",
            description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(CountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean countEnabled = false;

    /**
     * The default of 0 reaches the request only if countEnabled is switched on.
     */
    @Widget(title = "Count", description = "Maximum number of results to return.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CountEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int count = 0;
    /**
     * Builds the dialog options from RESPONSE_TYPE_VALUES via NodeParametersUtils. It overrides
     * computeState rather than choices, unlike ViewChoicesProvider.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * Used twice: as the dialog choices and as the alternative response types passed to the
     * request builder.
     */
    private static final String [] RESPONSE_TYPE_VALUES = new String [] {"text/xml",
        "application/xml", "application/json"};
    /**
     * Defaults to auto, which is not one of the three listed values. The selected string is passed
     * unchanged to setResponseType.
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
            </ul>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    /**
     * ResponseMapperMigration handles loading older settings. The default is the identifier of
     * whichever mapper sorts first in MAPPERS.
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
    @ChoicesProvider(NonserialTitleSearchNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = NonserialTitleSearchNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Exposes the same MAPPERS list that getRequestParams picks from, so the dialog offers exactly
     * the identifiers that can be resolved at request time.
     */
    private static final class NonserialTitleSearchNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Mutable static list, filled once in the static block below and then shared by all instances
     * and by the choices provider.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // A simple mapper that includes the response body. It is inserted first, so on a priority
        // tie it stays ahead of the extension mappers.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds every extension mapper registered for this operation id. The string must match the
        // factory keyword for the pairing to hold.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("nonserialTitleSearch"));
        // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
        // their insertion order. Index 0 after the sort becomes the default resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Rejects both null, as from absent settings, and the empty string. Toggled parameters
        // with null or empty values are not checked here.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/nonserial/title");
        if (accessTokenEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "access_token", accessToken));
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
        if (titleEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "title", title));
        }
        if (isbnEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "isbn", isbn));
        }
        if (subjEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "subj", subj));
        }
        if (viewEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "view", view));
        }
        if (fieldEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "field", field));
        }
        if (startEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "start", start));
        }
        if (countEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "count", count));
        }
        // A GET carries no body, so the body type is fixed to NONE.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType(responseType);
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Resolves resultFormat against the sorted MAPPERS list by identifier. This is why the
        // dialog choices and the lookup must share that list.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
