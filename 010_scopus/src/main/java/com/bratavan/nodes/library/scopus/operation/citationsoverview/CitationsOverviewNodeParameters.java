/*
 * Holds the dialog settings for a GET to /abstract/citation/{scopus_id}, checks them, and turns
 * them into HttpRequestParams. The Scopus id always fills the path placeholder. Each optional
 * query parameter is a pair: a boolean toggle whose BooleanReference marker drives an Effect that
 * shows the value field, and the value itself, which getRequestParams sends only when the toggle
 * is on. A static list of response mappers, built once, supplies the Result Format choices and is
 * then searched again to pick the mapper for the request. getRequestParams does not check the
 * Scopus id itself, so validate is what rejects a missing one.
 */
package com.bratavan.nodes.library.scopus.operation.citationsoverview;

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

/**
 * Configuration parameters for the node dialog.
 */
final class CitationsOverviewNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers VIEW_VALUES as the View dropdown; with one entry the only choice is STANDARD. The
     * array is read when the method runs, so declaring it further down causes no ordering problem.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }
    
    /**
     * The Response Type choices are built by NodeParametersUtils from the four media types in
     * RESPONSE_TYPE_VALUES.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }

    }
    
    /**
     * Starts as null and must not be empty in the dialog; validate repeats the check, because the
     * value goes straight into the path placeholder.
     */
    @Widget(title = "Scopus Id", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String scopusId = null;

    /**
     * A toggle of this kind does two things: through AccessTokenEnabledRef it shows or hides the
     * Access Token field, and getRequestParams uses it to decide whether access_token is sent at
     * all.
     */
    @Widget(title = "Set Access Token", description = """
        """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;
    /**
     * Marker type that links the toggle above to the Effect on the accessToken field.
     */
    private static final class AccessTokenEnabledRef implements BooleanReference {}

    /**
     * Sent as the access_token query parameter only while accessTokenEnabled is true; the value is
     * kept when the toggle is turned off, but it is not sent.
     */
    @Widget(title = "Access Token", description = """
        Override for Authorization header.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = EffectType.SHOW)
    String accessToken = null;

    /**
     * Same toggle pattern: it gates both the visibility and the sending of the insttoken query
     * parameter.
     */
    @Widget(title = "Set Insttoken", description = """
        """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;
    private static final class InsttokenEnabledRef implements BooleanReference {}

    @Widget(title = "Insttoken", description = """
        Override for X-ELS-Insttoken header.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = EffectType.SHOW)
    String insttoken = null;

    /**
     * Same toggle pattern, for the apiKey query parameter.
     */
    @Widget(title = "Set Api Key", description = """
        """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;
    private static final class ApiKeyEnabledRef implements BooleanReference {}

    @Widget(title = "Api Key", description = """
        Override for X-ELS-APIKey header.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = EffectType.SHOW)
    String apiKey = null;

    /**
     * Same toggle pattern, for the reqId query parameter.
     */
    @Widget(title = "Set Req Id", description = """
        """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;
    private static final class ReqIdEnabledRef implements BooleanReference {}

    @Widget(title = "Req Id", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = EffectType.SHOW)
    String reqId = null;

    /**
     * Same toggle pattern, for the ver query parameter.
     */
    @Widget(title = "Set Ver", description = """
        """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;
    private static final class VerEnabledRef implements BooleanReference {}

    @Widget(title = "Ver", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = EffectType.SHOW)
    String ver = null;

    @Widget(title = "Set Date", description = """
        """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(DateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean dateEnabled = false;
    private static final class DateEnabledRef implements BooleanReference {}

    /**
     * Free text that is not checked here; a value such as 2010-2020 is sent as the date query
     * parameter exactly as typed.
     */
    @Widget(title = "Date", description = """
        Year range, e.g. 2010-2020.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DateEnabledRef.class, type = EffectType.SHOW)
    String date = null;

    @Widget(title = "Set View", description = """
        """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;
    private static final class ViewEnabledRef implements BooleanReference {}

    /**
     * Defaults to STANDARD, the only choice in VIEW_VALUES, so turning the toggle on without
     * changing anything sends view=STANDARD.
     */
    @Widget(title = "View", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "STANDARD";
    private static final String[] VIEW_VALUES = { 
		"STANDARD",
    };

    @Widget(title = "Set Startref", description = """
        """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(StartrefEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startrefEnabled = false;
    private static final class StartrefEnabledRef implements BooleanReference {}

    /**
     * Because the value is an int it cannot be absent; the default 0 is still sent when the toggle
     * is on, and nothing is sent when it is off.
     */
    @Widget(title = "Startref", description = """
        Starting offset for resolved references (REF view).
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StartrefEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int startref = 0;

    @Widget(title = "Set Refcount", description = """
        """)
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(RefcountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean refcountEnabled = false;
    private static final class RefcountEnabledRef implements BooleanReference {}

    /**
     * Works like startref: an int defaulting to 0, sent as refcount only while refcountEnabled is
     * true.
     */
    @Widget(title = "Refcount", description = """
        Maximum number of resolved references (REF view).
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = RefcountEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int refcount = 0;

    /**
     * Used in two places: to build the Response Type choices, and as the alternative response
     * types handed to the request builder.
     */
    private static final String[] RESPONSE_TYPE_VALUES = {
        "text/xml",
        "application/xml",
        "application/json",
        "application/rdf+xml"
    };

    /**
     * Defaults to "auto", a value that is not among the four media types, so it stands for the
     * Auto-detect case described above.
     */
    @Widget(title = "Response Type", description = """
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
     * Defaults to the identifier of the first mapper after the priority sort. MAPPERS is static,
     * so it is always filled before this instance field is set. The same choices provider class
     * also acts as the predicate that decides whether this field is shown.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CitationsOverviewNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = CitationsOverviewNodeParametersResponseMapperChoicesProvider.class, type = EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * A single mutable list shared by every instance. It is filled once in the static block and is
     * not changed afterwards.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The order of these steps matters: the body-only simple mapper goes in first, then any
        // extension mappers registered for the operation id citationsOverview, then everything is
        // sorted by priority. List.sort is stable, so a mapper whose priority ties with the simple
        // mapper stays after it, and the simple mapper remains the default in that case.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("citationsOverview"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    /**
     * Hands the shared MAPPERS list to the base provider, which builds the Result Format choices
     * from it.
     */
    private static final class CitationsOverviewNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks only the two required values. A toggled-on optional value that is still null or empty
     * passes this check.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (scopusId == null || scopusId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Scopus Id” is required.");
        }
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Sets the method and the path template first, then adds parameters in a fixed order: the
        // path parameter, then the query parameters in declaration order, each behind its toggle.
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
        builder.setPath("/abstract/citation/{scopus_id}");
        // Added every time without a condition; the name scopus_id must match the placeholder in
        // the path set just above.
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "scopus_id", scopusId));
        // Every optional block follows this shape; a field whose toggle is off is left out of the
        // request entirely instead of being sent empty.
        if (accessTokenEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "access_token", accessToken));
        }
        if (insttokenEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "insttoken", insttoken));
        }
        if (apiKeyEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "apiKey", apiKey));
        }
        if (reqIdEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "reqId", reqId));
        }
        if (verEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "ver", ver));
        }
        if (dateEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "date", date));
        }
        if (viewEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "view", view));
        }
        if (startrefEnabled) {
            // startref and refcount are passed as int values, while the other query parameters are
            // passed as strings.
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "startref", startref));
        }
        if (refcountEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "refcount", refcount));
        }

        // Configure body, response type and response mapper
        builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
        builder.setResponseType(responseType);
        // The full list of known types is passed along with the selected responseType, which may
        // be "auto".
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Looks up the mapper in MAPPERS by the stored resultFormat identifier, using the same
        // list that supplied the dialog choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
