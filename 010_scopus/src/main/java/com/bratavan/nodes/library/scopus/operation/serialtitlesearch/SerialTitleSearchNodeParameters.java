/*
 * Holds the dialog settings of the serial title search node and turns them into an HTTP request
 * description. Most settings come in pairs: a boolean toggle, published through its own
 * BooleanReference class, which shows or hides a value widget. getRequestParams adds that value as
 * a query parameter only when its toggle is on. Fixed string arrays feed the dropdowns through
 * small provider classes. A static list of response mappers, sorted by priority, supplies both the
 * Result Format choices and the mapper chosen when the request is built.
 */
package com.bratavan.nodes.library.scopus.operation.serialtitlesearch;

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

/**
 * Instances are created by the parameters framework from the class named in the factory; every
 * field default below is the value a new node starts with.
 */
final class SerialTitleSearchNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers VIEW_VALUES in their declared order, so the dropdown order matches the array and the
     * first entry is the field default.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    /**
     * Unlike the other providers, this one overrides computeState and returns StringChoice entries
     * built by NodeParametersUtils from RESPONSE_TYPE_VALUES, so the labels are whatever that
     * helper produces; the stored value must still match the "auto" default or one of the array
     * strings.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * Lists OA_VALUES as given; oa defaults to the first entry, so reordering the array changes
     * the default for new nodes.
     */
    private static final class OaChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(OA_VALUES);
        }
    }

    /**
     * Lists CONTENT_VALUES as given; the content field defaults to index 0 of that array.
     */
    private static final class ContentChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(CONTENT_VALUES);
        }
    }

    /**
     * Defaults to false, so a new node sends no access_token parameter. loadDefaultIfAbsent lets
     * settings saved without this key load as false instead of failing.
     */
    @Widget(title = "Set Access Token", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;
    /**
     * Marker type that links this toggle's value to the SHOW effect on the accessToken widget.
     */
    private static final class AccessTokenEnabledRef implements BooleanReference {}

    /**
     * Starts as null and is only shown while accessTokenEnabled is true; hiding the widget does
     * not clear the value, getRequestParams just skips it.
     */
    @Widget(title = "Access Token", description = "Override for Authorization header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String accessToken = null;

    /**
     * Same toggle pattern as accessTokenEnabled; it controls whether insttoken is sent.
     */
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

    /**
     * Toggle for apiKey; off by default, so new nodes send no apiKey parameter.
     */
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

    /**
     * Toggle for the title filter; when it is on, the text field below is shown and its value is
     * sent as the title query parameter, even if that value is still null.
     */
    @Widget(title = "Set Title", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(TitleEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean titleEnabled = false;
    private static final class TitleEnabledRef implements BooleanReference {}

    @Widget(title = "Title", description = "Full or partial title of the serial.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = TitleEnabledRef.class, type = Effect.EffectType.SHOW)
    String title = null;

    /**
     * Toggle for the issn filter, same show and send rule as the title toggle.
     */
    @Widget(title = "Set Issn", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(IssnEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean issnEnabled = false;
    private static final class IssnEnabledRef implements BooleanReference {}

    @Widget(title = "Issn", description = "ISSN of the serial.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IssnEnabledRef.class, type = Effect.EffectType.SHOW)
    String issn = null;

    @Widget(title = "Set Pub", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(PubEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pubEnabled = false;
    private static final class PubEnabledRef implements BooleanReference {}

    @Widget(title = "Pub", description = "Publisher name pattern to match.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PubEnabledRef.class, type = Effect.EffectType.SHOW)
    String pub = null;

    @Widget(title = "Set Subj", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(SubjEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean subjEnabled = false;
    private static final class SubjEnabledRef implements BooleanReference {}

    @Widget(title = "Subj", description = "SCOPUS subject area abbreviation.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SubjEnabledRef.class, type = Effect.EffectType.SHOW)
    String subj = null;

    @Widget(title = "Set Subj Code", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(SubjCodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean subjCodeEnabled = false;
    private static final class SubjCodeEnabledRef implements BooleanReference {}

    /**
     * Stored as one string and passed through unchanged; nothing in this class splits it into the
     * several codes the description mentions.
     */
    @Widget(title = "Subj Code", description = "SCOPUS subject area code (one or more values).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SubjCodeEnabledRef.class, type = Effect.EffectType.SHOW)
    String subjCode = null;

    @Widget(title = "Set Content", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ContentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean contentEnabled = false;
    private static final class ContentEnabledRef implements BooleanReference {}

    @Widget(title = "Content", description = "Source type filter.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ContentEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(ContentChoicesProvider.class)
    String content = CONTENT_VALUES[0];
    /**
     * Fixed values for the content dropdown; index 0 is the default, so "tradejournal" is
     * preselected once the toggle is switched on.
     */
    private static final String[] CONTENT_VALUES = {"tradejournal", "journal", "conferenceproceeding", "bookseries"};

    @Widget(title = "Set Date", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(DateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean dateEnabled = false;
    private static final class DateEnabledRef implements BooleanReference {}

    /**
     * Free text with no format check here; for a range such as 2017-2019 the whole string is sent
     * as the date parameter.
     */
    @Widget(title = "Date", description = "Date range for filtering info entries (year granularity), e.g. 2017-2019.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DateEnabledRef.class, type = Effect.EffectType.SHOW)
    String date = null;

    @Widget(title = "Set Oa", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(OaEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean oaEnabled = false;
    private static final class OaEnabledRef implements BooleanReference {}

    @Widget(title = "Oa", description = "Open Access filter.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OaEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(OaChoicesProvider.class)
    String oa = OA_VALUES[0];
    /**
     * Fixed values for the oa dropdown; "all" is preselected because it sits at index 0.
     */
    private static final String[] OA_VALUES = {"all", "full", "partial", "none"};

    @Widget(title = "Set View", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;
    private static final class ViewEnabledRef implements BooleanReference {}

    @Widget(title = "View", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = VIEW_VALUES[0];
    /**
     * Fixed values for the view dropdown; "STANDARD" is the initial choice.
     */
    private static final String[] VIEW_VALUES = {"STANDARD", "ENHANCED", "CITESCORE"};

    @Widget(title = "Set Field", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;
    private static final class FieldEnabledRef implements BooleanReference {}

    /**
     * Plain comma-separated text, sent unchanged as the field parameter when its toggle is on;
     * this class does not remove the view parameter when both are set.
     */
    @Widget(title = "Field", description = "Comma-separated list of specific fields to return. Overrides view.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = Effect.EffectType.SHOW)
    String field = null;

    @Widget(title = "Set Start", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(StartEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startEnabled = false;
    private static final class StartEnabledRef implements BooleanReference {}

    /**
     * Primitive int, so it can never be null; if the toggle is on and the value is left alone,
     * start=0 is sent.
     */
    @Widget(title = "Start", description = "Results offset (0-based).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StartEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int start = 0;

    @Widget(title = "Set Count", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(CountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean countEnabled = false;
    private static final class CountEnabledRef implements BooleanReference {}

    /**
     * Also defaults to 0, and a 0 is sent as count=0 when the toggle is on, because
     * getRequestParams adds the value without checking it.
     */
    @Widget(title = "Count", description = "Maximum number of results to return.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CountEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int count = 0;

    // response parameters
    private static final String[] RESPONSE_TYPE_VALUES = { "text/xml", "application/xml", "application/json", "application/rdf+xml" };

    /**
     * "auto" is not in RESPONSE_TYPE_VALUES; it is the default and is passed to the builder as is,
     * while the array is passed separately as the alternatives.
     */
    @Widget(
        title = "Response Type",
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
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    /**
     * Defaults to the identifier of the first mapper in the sorted MAPPERS list, which is the
     * mapper with the lowest priority and not necessarily the raw body mapper. The migration
     * handles how older stored values are loaded.
     */
    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(SerialTitleSearchNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = SerialTitleSearchNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Feeds the shared choices logic in NodeParametersUtils with this node's own MAPPERS list, so
     * the dropdown and getRequestParams draw on the same list.
     */
    private static final class SerialTitleSearchNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Mutable list that is filled once in the static block below and then only read; it must be
     * declared before that block so that the list already exists when the block adds to it.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The raw response mapper, built with the body column, is always present, so the list
        // holds at least one entry and the get(0) default for resultFormat cannot fail.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for the operation id serialTitleSearch; there may
        // be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("serialTitleSearch"));
        // List.sort is stable, so mappers with equal priority keep their insertion order. For
        // example, if the raw mapper and one extension mapper both have priority 0, the raw mapper
        // stays first and becomes the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks only that a result format is present; enabled toggles with null or empty values are
     * not checked here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Both null and the empty string are rejected, so settings loaded without a usable mapper
        // id stop at validation instead of reaching pickResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the full request description from the current field values. It is called for each
     * request, so changes to the settings take effect the next time it runs.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        // A new builder per call keeps each result free of parameters from earlier calls.
        var builder = new HttpRequestParams.Builder();
        // Method and path are fixed for this operation and match the GET /serial/title keyword in
        // the factory.
        builder.setMethod("GET");
        builder.setPath("/serial/title");
        // Each optional parameter follows the same rule: the toggle alone decides whether it is
        // added, and the value is added as a QUERY parameter. Parameters are added in field order,
        // so the order of the if blocks sets the order of the query parameters.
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
        if (titleEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "title", title));
        }
        if (issnEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "issn", issn));
        }
        if (pubEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "pub", pub));
        }
        if (subjEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "subj", subj));
        }
        if (subjCodeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "subjCode", subjCode));
        }
        if (contentEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "content", content));
        }
        if (dateEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "date", date));
        }
        if (oaEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "oa", oa));
        }
        if (viewEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "view", view));
        }
        if (fieldEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "field", field));
        }
        // Numeric parameters pass the int directly rather than a string; with the defaults,
        // enabling both start and count adds start=0 and count=0.
        if (startEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "start", start));
        }
        if (countEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "count", count));
        }
        // GET requests carry no body, so the body type is fixed to NONE.
        builder.setBodyType(BodyType.NONE);
        // Passes the selected type, which may be "auto", to the builder; how "auto" is resolved is
        // left to the builder and the model that runs the request.
        builder.setResponseType(responseType);
        // The full list of concrete response types is always supplied, whichever responseType was
        // selected.
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Picks the mapper whose identifier matches resultFormat from the same MAPPERS list that
        // fills the dropdown, so every choice the dialog offers can be found here.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        // Returns the finished description; this class keeps no reference to the builder after
        // this call.
        return builder.build();
    }
}
