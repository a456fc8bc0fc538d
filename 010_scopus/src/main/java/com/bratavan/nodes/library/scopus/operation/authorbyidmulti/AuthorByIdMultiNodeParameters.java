/*
 * Holds the dialog settings for the GET /author request and turns them into a request description.
 * Each optional query parameter is a pair: a boolean toggle and a value field that the dialog
 * shows only while its toggle is on. getRequestParams adds a query parameter only for switched-on
 * toggles, and it sets the fixed method and path, no body, and the chosen response type. It then
 * picks a response mapper from the shared MAPPERS list by the stored resultFormat identifier.
 * MAPPERS is filled and sorted once in the static initializer, and its first entry supplies the
 * default result format.
 */
package com.bratavan.nodes.library.scopus.operation.authorbyidmulti;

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

@SuppressWarnings("restriction")
final class AuthorByIdMultiNodeParameters implements HttpRequestNodeParameters {

	// optional request parameter for access_token
	@Widget(title = "Set Access Token", description = "")  //
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(AccessTokenEnabledRef.class) //
	@Migrate(loadDefaultIfAbsent = true)
	boolean accessTokenEnabled = false;

	private static final class AccessTokenEnabledRef implements BooleanReference {
	}

	/**
	 * The toggle alone decides whether access_token is sent, so a switched-on toggle with the
	 * value left at null still adds the parameter with a null value.
	 */
	@Widget(title = "Access Token", description = "Override for Authorization header.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
	String accessToken = null;
	// optional request parameter for insttoken
	@Widget(title = "Set Insttoken", description = "")  //
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(InsttokenEnabledRef.class) //
	@Migrate(loadDefaultIfAbsent = true)
	boolean insttokenEnabled = false;

	private static final class InsttokenEnabledRef implements BooleanReference {
	}

	@Widget(title = "Insttoken", description = "Override for X-ELS-Insttoken header.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = InsttokenEnabledRef.class, type = Effect.EffectType.SHOW)
	String insttoken = null;
	// optional request parameter for apiKey
	@Widget(title = "Set Api Key", description = "")  //
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(ApiKeyEnabledRef.class) //
	@Migrate(loadDefaultIfAbsent = true)
	boolean apiKeyEnabled = false;

	private static final class ApiKeyEnabledRef implements BooleanReference {
	}

	@Widget(title = "Api Key", description = "Override for X-ELS-APIKey header.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ApiKeyEnabledRef.class, type = Effect.EffectType.SHOW)
	String apiKey = null;
	// optional request parameter for reqId
	@Widget(title = "Set Req Id", description = "")  //
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(ReqIdEnabledRef.class) //
	@Migrate(loadDefaultIfAbsent = true)
	boolean reqIdEnabled = false;

	private static final class ReqIdEnabledRef implements BooleanReference {
	}

	/**
	 * Like every value here, reqId is passed on as typed; nothing in this class trims or checks
	 * its format.
	 */
	@Widget(title = "Req Id", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ReqIdEnabledRef.class, type = Effect.EffectType.SHOW)
	String reqId = null;
	// optional request parameter for ver
	@Widget(title = "Set Ver", description = "")  //
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(VerEnabledRef.class) //
	@Migrate(loadDefaultIfAbsent = true)
	boolean verEnabled = false;

	private static final class VerEnabledRef implements BooleanReference {
	}

	@Widget(title = "Ver", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = VerEnabledRef.class, type = Effect.EffectType.SHOW)
	String ver = null;
	// optional request parameter for eid
	@Widget(title = "Set Eid", description = "")  //
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(EidEnabledRef.class) //
	@Migrate(loadDefaultIfAbsent = true)
	boolean eidEnabled = false;

	private static final class EidEnabledRef implements BooleanReference {
	}

	/**
	 * The description calls this exclusive with author_id. Each is added only if its own toggle is
	 * on, so which of the two are sent depends only on the toggles.
	 */
	@Widget(title = "Eid", description = "Comma-separated EIDs. Mutually exclusive with author_id.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = EidEnabledRef.class, type = Effect.EffectType.SHOW)
	String eid = null;
	// optional request parameter for author_id
	@Widget(title = "Set Author Id", description = "")  //
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(AuthorIdEnabledRef.class) //
	@Migrate(loadDefaultIfAbsent = true)
	boolean authorIdEnabled = false;

	private static final class AuthorIdEnabledRef implements BooleanReference {
	}

	@Widget(title = "Author Id", description = "Comma-separated Author IDs. Mutually exclusive with eid.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AuthorIdEnabledRef.class, type = Effect.EffectType.SHOW)
	String authorId = null;
	// optional request parameter for view
	@Widget(title = "Set View", description = "")  //
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(ViewEnabledRef.class) //
	@Migrate(loadDefaultIfAbsent = true)
	boolean viewEnabled = false;

	private static final class ViewEnabledRef implements BooleanReference {
	}

	/**
	 * Feeds the View dropdown from VIEW_VALUES. The array is declared further down, but as a
	 * static final it is initialised at class load, before any dialog calls choices.
	 */
	private static final class ViewChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(final NodeParametersInput context) {
			return Arrays.asList(VIEW_VALUES);
		}

	}

	/**
	 * LIGHT is preset even while the toggle is off. The value matters only once viewEnabled is
	 * true, as getRequestParams skips it otherwise.
	 */
	@Widget(title = "View", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ViewEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(ViewChoicesProvider.class)
	String view = "LIGHT";
	/**
	 * The default view LIGHT is the first entry here. Renaming either one alone would leave the
	 * default outside the offered choices.
	 */
	private static final String[] VIEW_VALUES = { "LIGHT", "STANDARD", "ENHANCED", "METRICS", "ENTITLED" };
	// optional request parameter for field
	@Widget(title = "Set Field", description = "")  //
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.") //
	@ValueReference(FieldEnabledRef.class) //
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldEnabled = false;

	private static final class FieldEnabledRef implements BooleanReference {
	}

	@Widget(title = "Field", description = "Comma-separated list of specific fields to return. Overrides view.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldEnabledRef.class, type = Effect.EffectType.SHOW)
	String field = null;
	// response type
	private static final String[] RESPONSE_TYPE_VALUES = { "text/xml", "application/xml", "application/json",
			"application/rdf+xml" };

	/**
	 * Delegates the choice list, including how the four types are presented, to
	 * NodeParametersUtils.getResponseTypeChoices.
	 */
	private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {

		@Override
		public List<StringChoice> computeState(final NodeParametersInput context) {
			return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
		}
	}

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
			""")//
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(ResponseTypeChoicesProvider.class)
	String responseType = "auto";

	// response mapper
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The raw-body mapper is always added, so the list has at least one entry and
		// MAPPERS.get(0) cannot fail.
		MAPPERS.add(new SimpleResponseMapper.Builder() //
				.withBody() //
				.build());
		// Extension mappers are added only when their operation id matches "authorByIdMulti", so
		// the list can grow without changing this class.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("authorByIdMulti"));
		// Sorting is ascending by priority, and List.sort is stable, so equal priorities keep
		// insertion order. If an extension's priority sorts below the raw mapper's, the extension
		// becomes the first entry and therefore the default.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class AuthorByIdMultiNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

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
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(AuthorByIdMultiNodeParametersResponseMapperChoicesProvider.class)
	@Effect(predicate = AuthorByIdMultiNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
	String resultFormat = MAPPERS.get(0).identifier();

	@Override
	public void validate() throws InvalidSettingsException {
		// Only resultFormat is checked. An empty identifier is rejected here, before
		// getRequestParams tries to pick a mapper with it.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		// A fresh builder is created on each call, so repeated calls do not share state and
		// reflect the current field values.
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

		// set method and path
		builder.setMethod("GET");
		// The path has no placeholders, so every value travels as a query parameter added below.
		builder.setPath("/author");

		// set optional query parameters

		if (accessTokenEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(
					HttpRequestNodeParameters.ParamType.QUERY, "access_token", accessToken));
		}

		if (insttokenEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(
					HttpRequestNodeParameters.ParamType.QUERY, "insttoken", insttoken));
		}

		if (apiKeyEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(
					HttpRequestNodeParameters.ParamType.QUERY, "apiKey", apiKey));
		}

		if (reqIdEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(
					HttpRequestNodeParameters.ParamType.QUERY, "reqId", reqId));
		}

		if (verEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(
					HttpRequestNodeParameters.ParamType.QUERY, "ver", ver));
		}

		if (eidEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(
					HttpRequestNodeParameters.ParamType.QUERY, "eid", eid));
		}

		if (authorIdEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(
					HttpRequestNodeParameters.ParamType.QUERY, "author_id", authorId));
		}

		if (viewEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(
					HttpRequestNodeParameters.ParamType.QUERY, "view", view));
		}

		if (fieldEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(
					HttpRequestNodeParameters.ParamType.QUERY, "field", field));
		}

		// set body
		builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);

		// set response type
		builder.setResponseType(responseType);
		// The full list is passed even when a specific type was chosen, so the builder knows every
		// type this operation can return.
		builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);

		// pick response mapper
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}

}
