/*
 * Holds the dialog settings for a GET request that fetches an abstract by PII, and turns them into
 * HttpRequestParams. Each optional query parameter is a pair: a boolean toggle whose
 * ValueReference drives the Effect that shows the value field, and the value itself.
 * getRequestParams sends a query parameter only when its toggle is set, and always sends the PII
 * as a path parameter. A static list of response mappers, sorted by priority, supplies both the
 * Result Format choices and its default, and the builder uses the same list to resolve the chosen
 * format. validate rejects a missing PII or result format before any request is built.
 */
package com.bratavan.nodes.library.scopus.operation.abstractbypii;

import com.bratavan.nodes.library.scopus.ExtensionResponseMapper;
import com.bratavan.nodes.library.scopus.HttpRequestNodeParameters;
import com.bratavan.nodes.library.scopus.NodeParametersUtils;
import com.bratavan.nodes.library.scopus.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.library.scopus.NodeParametersUtils.ResponseMapperMigration;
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

@SuppressWarnings("restriction")
final class AbstractByPiiNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Offers the fixed VIEW_VALUES as the View dropdown; the list is backed by the array, so the
	 * array order is the order shown.
	 */
	private static final class ViewChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final NodeParametersInput context) {
			return Arrays.asList(VIEW_VALUES);
		}
	}

	/**
	 * Builds the Response Type choices from RESPONSE_TYPE_VALUES, the same array that
	 * getRequestParams passes as alternative response types, so both stay in step.
	 */
	private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
		@Override
		public List<StringChoice> computeState(final NodeParametersInput context) {
			return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
		}
	}

	@Widget( //
			title = "Pii", //
			description = "\n" //
	)
	@Migrate(loadDefaultIfAbsent = true) //
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String pii = null;

	/**
	 * Toggle pattern repeated for every optional parameter: when false, the value field is hidden
	 * and getRequestParams leaves the query parameter out entirely instead of sending a default.
	 */
	@Widget( //
			title = "Set Access Token", //
			description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(AccessTokenEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean accessTokenEnabled = false;

	/**
	 * Empty marker type; its class is the key that links the toggle's ValueReference to the Effect
	 * predicate on accessToken, and each later Enabled reference does the same for its own field.
	 */
	private static final class AccessTokenEnabledRef implements BooleanReference {
	}

	@Widget( //
			title = "Access Token", //
			description = "Override for Authorization header.\n" //
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AccessTokenEnabledRef.class, type = EffectType.SHOW)
	String accessToken = null;

	@Widget( //
			title = "Set Insttoken", //
			description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(InsttokenEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean insttokenEnabled = false;

	private static final class InsttokenEnabledRef implements BooleanReference {
	}

	@Widget( //
			title = "Insttoken", //
			description = "Override for X-ELS-Insttoken header.\n" //
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = InsttokenEnabledRef.class, type = EffectType.SHOW)
	String insttoken = null;

	@Widget( //
			title = "Set Api Key", //
			description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(ApiKeyEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean apiKeyEnabled = false;

	private static final class ApiKeyEnabledRef implements BooleanReference {
	}

	@Widget( //
			title = "Api Key", //
			description = "Override for X-ELS-APIKey header.\n" //
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ApiKeyEnabledRef.class, type = EffectType.SHOW)
	String apiKey = null;

	@Widget( //
			title = "Set Req Id", //
			description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(ReqIdEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean reqIdEnabled = false;

	private static final class ReqIdEnabledRef implements BooleanReference {
	}

	@Widget( //
			title = "Req Id", //
			description = "\n" //
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ReqIdEnabledRef.class, type = EffectType.SHOW)
	String reqId = null;

	@Widget( //
			title = "Set Ver", //
			description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(VerEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean verEnabled = false;

	private static final class VerEnabledRef implements BooleanReference {
	}

	@Widget( //
			title = "Ver", //
			description = "\n" //
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = VerEnabledRef.class, type = EffectType.SHOW)
	String ver = null;

	@Widget( //
			title = "Set View", //
			description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(ViewEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean viewEnabled = false;

	private static final class ViewEnabledRef implements BooleanReference {
	}

	@Widget( //
			title = "View", //
			description = "\n" //
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ViewEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(ViewChoicesProvider.class)
	String view = "META";

	/**
	 * The order here is the dropdown order; the default assigned to view must stay one of these
	 * entries.
	 */
	private static final String[] VIEW_VALUES = { "META", "META_ABS", "FULL", "REF", "ENTITLED" };

	@Widget( //
			title = "Set Field", //
			description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(FieldEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldEnabled = false;

	private static final class FieldEnabledRef implements BooleanReference {
	}

	@Widget( //
			title = "Field", //
			description = "Comma-separated list of specific fields to return. Overrides view.\n" //
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldEnabledRef.class, type = EffectType.SHOW)
	String field = null;

	@Widget( //
			title = "Set Startref", //
			description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(StartrefEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean startrefEnabled = false;

	private static final class StartrefEnabledRef implements BooleanReference {
	}

	@Widget( //
			title = "Startref", //
			description = "Starting offset for resolved references (REF view).\n" //
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = StartrefEnabledRef.class, type = EffectType.SHOW)
	@NumberInputWidget
	int startref = 0;

	@Widget( //
			title = "Set Refcount", //
			description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(RefcountEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean refcountEnabled = false;

	private static final class RefcountEnabledRef implements BooleanReference {
	}

	@Widget( //
			title = "Refcount", //
			description = "Maximum number of resolved references (REF view).\n" //
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = RefcountEnabledRef.class, type = EffectType.SHOW)
	@NumberInputWidget
	int refcount = 0;

	/**
	 * Shared by the Response Type dropdown and setAlternativeResponseTypes; the same four types
	 * are also written out by hand in the Response Type description below, so that text must be
	 * updated along with this array.
	 */
	private static final String[] RESPONSE_TYPE_VALUES = { "text/xml", "application/xml", "application/json",
			"application/rdf+xml" };

	@Widget( //
			title = "Response Type", //
			description = "Specify the response type. With <b>Auto-detect</b> – the default – the type is taken from the response itself, which\nis the appropriate choice whenever the API determines the type based on the request parameters; note that in this\ncase the structure of the output table is only known once the node was executed. The following response types are\navailable:\n<ul>\n\t<li><tt>"
					+ "text/xml"
					+ "</tt></li>\n\t<li><tt>"
					+ "application/xml"
					+ "</tt></li>\n\t<li><tt>"
					+ "application/json"
					+ "</tt></li>\n\t<li><tt>"
					+ "application/rdf+xml"
					+ "</tt></li>\n</ul>\n" //
	)
    @Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(ResponseTypeChoicesProvider.class)
	String responseType = "auto";

	/**
	 * Filled once in the static block below, before any instance exists; the choices provider, the
	 * resultFormat default and pickResponseMapper all read this one list.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The body-only mapper is added unconditionally, so the list is never empty and
		// MAPPERS.get(0) for the resultFormat default cannot fail.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any extension mappers registered for this operation id; there may be none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("abstractByPii"));
		// Ascending sort on priority decides both the dropdown order and which mapper becomes the
		// default; for example, mappers with priorities 5 and 1 end up with the priority-1 mapper
		// first.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Exposes MAPPERS to the base provider; the same class also serves as the Effect predicate for
	 * Result Format, so the base class decides when that field is shown.
	 */
	private static final class AbstractByPiiNodeParametersResponseMapperChoicesProvider
			extends ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(AbstractByPiiNodeParametersResponseMapperChoicesProvider.class)
	@Effect(predicate = AbstractByPiiNodeParametersResponseMapperChoicesProvider.class, type = EffectType.SHOW)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Null and empty strings are treated alike; PII is checked first, so when both values are
	 * missing, only the Pii message is reported.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (pii == null || pii.isEmpty()) {
			throw new InvalidSettingsException("Value for “Pii” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/abstract/pii/{pii}");
		builder.addParam(new Param(ParamType.PATH, "pii", this.pii));
		if (accessTokenEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "access_token", this.accessToken));
		}
		if (insttokenEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "insttoken", this.insttoken));
		}
		if (apiKeyEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "apiKey", this.apiKey));
		}
		if (reqIdEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "reqId", this.reqId));
		}
		if (verEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "ver", this.ver));
		}
		if (viewEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "view", this.view));
		}
		if (fieldEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "field", this.field));
		}
		if (startrefEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "startref", this.startref));
		}
		if (refcountEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "refcount", this.refcount));
		}
		// GET carries no request body.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType(this.responseType);
		// Lists the types the request may accept besides the selected responseType, taken from the
		// same array as the dropdown choices.
		builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
		// Resolves the stored resultFormat identifier against the same sorted MAPPERS list that
		// supplied the dialog choices.
		builder.pickResponseMapper(MAPPERS, this.resultFormat);
		return builder.build();
	}
}
