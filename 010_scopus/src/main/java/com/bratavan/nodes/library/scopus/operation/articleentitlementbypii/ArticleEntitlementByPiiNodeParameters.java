/*
 * Holds the settings of one GET request to /article/entitlement/pii/{pii} and turns them into
 * request parameters. Each optional query value is paired with a boolean toggle: its
 * BooleanReference shows or hides the value's widget through an Effect, and getRequestParams reads
 * the same toggle to decide whether the value is sent. The static MAPPERS list is filled and
 * sorted by priority in the static initializer, and it supplies both the Result Format choices and
 * the default for resultFormat. validate rejects a missing PII or result format, and
 * getRequestParams builds path, query, response type and mapper in one pass.
 */
package com.bratavan.nodes.library.scopus.operation.articleentitlementbypii;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class ArticleEntitlementByPiiNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Offers the entries of VIEW_VALUES as dropdown choices for the view field; the array is read
	 * each time the dialog asks, not copied here.
	 */
	private static final class ViewChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final NodeParametersInput context) {
			return Arrays.asList(VIEW_VALUES);
		}
	}

	/**
	 * Builds the Response Type choices from RESPONSE_TYPE_VALUES through the shared helper, so the
	 * dropdown and the alternatives passed in getRequestParams come from one array.
	 */
	private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
		@Override
		public List<StringChoice> computeState(final NodeParametersInput context) {
			return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
		}
	}

	/**
	 * Required path value; the dialog blocks an empty entry, and validate repeats the check, so a
	 * null from older settings is rejected as well.
	 */
	@Widget(title = "Pii", description = "PII or comma-separated list of PIIs.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String pii = null;

	/**
	 * Every "Set …" toggle follows the same pattern: loadDefaultIfAbsent makes settings saved
	 * without the key load as false, and when the toggle is false the matching value is both
	 * hidden and left out of the request.
	 */
	@Widget(title = "Set Access Token", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(AccessTokenEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean accessTokenEnabled = false;

	private static final class AccessTokenEnabledRef implements BooleanReference {}

	/**
	 * Sent as the access_token query parameter in getRequestParams, and only when
	 * accessTokenEnabled is true.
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

	@Widget(title = "Set View", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(ViewEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean viewEnabled = false;

	private static final class ViewEnabledRef implements BooleanReference {}

	/**
	 * Defaults to "FULL", the only entry in VIEW_VALUES, so turning the toggle on sends view=FULL
	 * unless the choices grow.
	 */
	@Widget(title = "View", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ViewEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(ViewChoicesProvider.class)
	String view = "FULL";

	/**
	 * Must stay in step with the view default above, because the dropdown offers only these
	 * entries.
	 */
	private static final String[] VIEW_VALUES = {
			"FULL"
	};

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
	 * Serves both the Response Type dropdown and the alternative response types handed to the
	 * request builder; adding a type here changes both.
	 */
	private static final String[] RESPONSE_TYPE_VALUES = {
			"text/xml", "application/xml", "application/json"
	};

	/**
	 * The default "auto" is passed unchanged to setResponseType, so the value outside
	 * RESPONSE_TYPE_VALUES stays meaningful to the builder.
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
	 * Holds the identifier of one mapper in MAPPERS; the initial value is the identifier of the
	 * lowest-priority-value mapper after sorting, because the instance field is set only after the
	 * static initializer has run.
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
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	@Effect(predicate = ResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Feeds this operation's MAPPERS to the shared provider, which turns them into the Result
	 * Format choices.
	 */
	private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Mutable only during static initialization; afterwards it is read by the choices provider,
	 * the resultFormat default and pickResponseMapper.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The raw-body mapper is added first so that, under the stable sort below, it stays ahead
		// of extension mappers with the same priority.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds mappers registered for the operation id "articleEntitlementByPii"; this can add
		// none, in which case the raw mapper is the only choice.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("articleEntitlementByPii"));
		// Orders by ascending priority; because List.sort is stable, equal priorities keep
		// insertion order. For example, a raw mapper and an extension mapper that share priority 0
		// stay raw first, so raw is the default.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only null and "" fail here; a value of spaces passes, and a comma-separated list such as
		// "a,b" is sent as a single path value.
		if ((pii == null || pii.isEmpty())) {
			throw new InvalidSettingsException("Value for “Pii” is required.");
		}
		// Guards against settings whose migrated result format is empty, since pickResponseMapper
		// needs an identifier to match.
		if ((resultFormat == null || resultFormat.isEmpty())) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		// Each call builds a fresh parameter set from the current field values, so the field
		// values can change freely between calls.
		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/article/entitlement/pii/{pii}");
		// Fills the {pii} placeholder in the path set above; the parameter name must match the
		// placeholder text.
		builder.addParam(new Param(ParamType.PATH, "pii", pii));
		// Each optional parameter is added only when its toggle is on; the value is sent as it
		// stands, even if it is still null.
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
		// A GET request here carries no body.
		builder.setBodyType(BodyType.NONE);
		// Passes the selected type or "auto"; RESPONSE_TYPE_VALUES is given next as the set of
		// types the node also knows.
		builder.setResponseType(responseType);
		builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
		// Selects the mapper in MAPPERS whose identifier equals resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
