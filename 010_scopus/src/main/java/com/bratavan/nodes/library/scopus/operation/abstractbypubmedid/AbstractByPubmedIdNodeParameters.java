/*
 * Holds the dialog settings for the GET /abstract/pubmed_id/{pubmed_id} request and turns them
 * into a request description. A required PubMed ID fills the path, and each optional query
 * parameter is paired with a boolean toggle: the toggle's value reference drives a SHOW effect on
 * the value widget, and getRequestParams adds the parameter only when its toggle is on. Response
 * type and result format are picked from fixed lists. The result formats come from a static mapper
 * list built once when the class is initialized, and validate rejects an empty PubMed ID or result
 * format.
 */
package com.bratavan.nodes.library.scopus.operation.abstractbypubmedid;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * This is the parameters class for the "Abstract by Pubmed Id" node.
 */
@SuppressWarnings({"restriction", "squid:MethodCyclomaticComplexity"})
final class AbstractByPubmedIdNodeParameters implements HttpRequestNodeParameters {
    /** Reason for hiding the "Set ..." toggles of optional parameters from the node description. */
    private static final String HIDDEN_HINT_DESCRIPTION = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.";

    // Required path value; the widget rejects empty input in the dialog, but settings saved
    // without this key load the null default, so validate checks it again.
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Widget(title = "Pubmed Id", description = """

                """)
    @Migrate(loadDefaultIfAbsent = true)
    String pubmedId = null;

	// Toggle for the access token; its reference class lets the value widget appear only while
	// this is true, and getRequestParams sends the value only then. Every optional parameter below
	// follows the same toggle, reference and value pattern.
	@WidgetInternal(hideControlInNodeDescription = HIDDEN_HINT_DESCRIPTION)
    @Widget(
        title = "Set Access Token",
        description = ""
    )
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    // Empty marker type; the framework only needs the class itself as the key that links the
    // toggle to the SHOW effect.
    private static final class AccessTokenEnabledRef implements BooleanReference {
    }

    // When enabled, this value is sent as the query parameter access_token.
    @Widget(title = "Access Token", description = """
Override for Authorization header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = EffectType.SHOW)
    String accessToken = null;

	@WidgetInternal(hideControlInNodeDescription = HIDDEN_HINT_DESCRIPTION)
    @Widget(
        title = "Set Insttoken",
        description = ""
    )
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;

    private static final class InsttokenEnabledRef implements BooleanReference {
    }

    // When enabled, this value is sent as the query parameter insttoken.
    @Widget(title = "Insttoken", description = """
Override for X-ELS-Insttoken header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = EffectType.SHOW)
    String insttoken = null;

	@WidgetInternal(hideControlInNodeDescription = HIDDEN_HINT_DESCRIPTION)
    @Widget(
        title = "Set Api Key",
        description = ""
    )
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    private static final class ApiKeyEnabledRef implements BooleanReference {
    }

    // When enabled, this value is sent as the query parameter apiKey, spelled in camel case unlike
    // the other query names.
    @Widget(title = "Api Key", description = """
Override for X-ELS-APIKey header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = EffectType.SHOW)
    String apiKey = null;

	@WidgetInternal(hideControlInNodeDescription = HIDDEN_HINT_DESCRIPTION)
    @Widget(
        title = "Set Req Id",
        description = ""
    )
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    private static final class ReqIdEnabledRef implements BooleanReference {
    }

    @Widget(title = "Req Id", description = """

                """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = EffectType.SHOW)
    String reqId = null;

	@WidgetInternal(hideControlInNodeDescription = HIDDEN_HINT_DESCRIPTION)
    @Widget(
        title = "Set Ver",
        description = ""
    )
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;

    private static final class VerEnabledRef implements BooleanReference {
    }

    @Widget(title = "Ver", description = """

                """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = EffectType.SHOW)
    String ver = null;

	@WidgetInternal(hideControlInNodeDescription = HIDDEN_HINT_DESCRIPTION)
    @Widget(
        title = "Set View",
        description = ""
    )
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    private static final class ViewEnabledRef implements BooleanReference {
    }

    // The default META is one of VIEW_VALUES, so the dropdown starts on a valid choice; the value
    // is still sent only while viewEnabled is true, even though it is never null by default.
    @Widget(title = "View", description = """

                """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "META";

    // Order here is the order shown in the dropdown; Arrays.asList wraps this array, so the
    // provider returns a fixed-size list.
    private static final String[] VIEW_VALUES = { "META", "META_ABS", "FULL", "REF", "ENTITLED" };

    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

	@WidgetInternal(hideControlInNodeDescription = HIDDEN_HINT_DESCRIPTION)
    @Widget(
        title = "Set Field",
        description = ""
    )
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;

    private static final class FieldEnabledRef implements BooleanReference {
    }

    // Sent as one query value exactly as typed; the comma-separated list is not split or checked
    // here.
    @Widget(title = "Field", description = """
Comma-separated list of specific fields to return. Overrides view.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = EffectType.SHOW)
    String field = null;

	@WidgetInternal(hideControlInNodeDescription = HIDDEN_HINT_DESCRIPTION)
    @Widget(
        title = "Set Startref",
        description = ""
    )
    @ValueReference(StartrefEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startrefEnabled = false;

    private static final class StartrefEnabledRef implements BooleanReference {
    }

    // A primitive int defaults to 0 and cannot be null, so with the toggle on a 0 is still sent as
    // startref=0.
    @Widget(title = "Startref", description = """
Starting offset for resolved references (REF view).
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StartrefEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int startref = 0;

	@WidgetInternal(hideControlInNodeDescription = HIDDEN_HINT_DESCRIPTION)
    @Widget(
        title = "Set Refcount",
        description = ""
    )
    @ValueReference(RefcountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean refcountEnabled = false;

    private static final class RefcountEnabledRef implements BooleanReference {
    }

    // Same as startref: 0 by default and sent only while refcountEnabled is true.
    @Widget(title = "Refcount", description = """
Maximum number of resolved references (REF view).
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = RefcountEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int refcount = 0;

    // Used twice: the helper builds the dropdown entries from it, and getRequestParams passes it
    // as the alternative response types.
    private static final String[] RESPONSE_TYPE_VALUES = {
		"text/xml",
		"application/xml",
		"application/json",
		"application/rdf+xml"
	};

    // The default auto is not one of RESPONSE_TYPE_VALUES; it is handed to setResponseType
    // unchanged like any selected type.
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

    // Returns StringChoice entries built by the shared helper instead of plain strings, so each
    // entry can carry its own label.
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    // Stores a mapper identifier; the default reads MAPPERS at instance creation, which works
    // because the static block has already filled and sorted the list by then. Older saved
    // settings are loaded through ResponseMapperMigration.
    @Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(AbstractByPubmedIdNodeParametersResponseMapperChoicesProvider.class)
	@Effect(predicate = AbstractByPubmedIdNodeParametersResponseMapperChoicesProvider.class, type = EffectType.SHOW)
	String resultFormat = MAPPERS.get(0).identifier();

    // Filled only in the static block below and afterwards only read, by the default above, the
    // choices provider and getRequestParams.
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Start with the raw body mapper, add any extension mappers registered for operation id
        // abstractByPubmedId, then sort ascending by priority; the sort decides the default result
        // format. For example, an extension mapper with a lower priority than the raw mapper would
        // come first and become the default.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("abstractByPubmedId"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    // Gives the dialog the same sorted list; the class also serves as the predicate for the SHOW
    // effect on the result format widget.
    private static final class AbstractByPubmedIdNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }


    AbstractByPubmedIdNodeParameters() {
    }

    @Override
    public void validate() throws InvalidSettingsException {
    	// Only these two values are checked: a whitespace-only ID such as " " passes, and enabled
    	// optional values are not inspected.
    	if (pubmedId == null || pubmedId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Pubmed Id” is required.");
		}
    	if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
    }

    // Builds the request in a fixed order: method, path template, the path value, then each
    // enabled query parameter in field order, then body and response settings. Example: ID 12345
    // with only view enabled and set to FULL gives GET /abstract/pubmed_id/{pubmed_id} with
    // pubmed_id=12345 as the path value and view=FULL as the sole query parameter.
    @Override
    public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		// The placeholder name pubmed_id matches the name of the PATH param added on the next
		// line.
		builder.setPath("/abstract/pubmed_id/{pubmed_id}");
		builder.addParam(new Param(ParamType.PATH, "pubmed_id", pubmedId));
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
			builder.addParam(new Param(ParamType.QUERY, "startref", startref));
		}
		if (refcountEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "refcount", refcount));
		}
		// A GET request carries no body.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType(responseType);
		builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Passes the full mapper list together with the stored identifier, the same list the
        // dialog offered, so the builder can pick the chosen mapper.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
