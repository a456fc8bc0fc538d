/*
 * Holds the dialog settings for a GET to /abstract/pui/{pui} and turns them into HttpRequestParams
 * for the shared HTTP node model. Each optional query parameter is paired with a boolean toggle:
 * the toggle's BooleanReference class drives a SHOW effect, so the value field appears only while
 * the toggle is on. getRequestParams adds a query parameter only when its toggle is true. The
 * static MAPPERS list is filled when the class loads. It supplies the Result Format choices in the
 * dialog, gives resultFormat its default, and is searched again by pickResponseMapper when the
 * request is built. validate rejects a missing PUI or result format; getRequestParams does not
 * check them itself.
 */
package com.bratavan.nodes.library.scopus.operation.abstractbypui;

import static com.bratavan.nodes.library.scopus.HttpRequestNodeParameters.ParamType.PATH;
import static com.bratavan.nodes.library.scopus.HttpRequestNodeParameters.ParamType.QUERY;
import static java.util.Comparator.comparing;

import com.bratavan.nodes.library.scopus.ExtensionResponseMapper;
import com.bratavan.nodes.library.scopus.HttpRequestNodeParameters;
import com.bratavan.nodes.library.scopus.NodeParametersUtils;
import com.bratavan.nodes.library.scopus.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.library.scopus.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.library.scopus.ResponseMapper;
import com.bratavan.nodes.library.scopus.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Arrays;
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
 * Node parameters for node that retrieves a specific abstract by PUI.
 */
@SuppressWarnings("restriction")
final class AbstractByPuiNodeParameters implements HttpRequestNodeParameters {

	/**
	 * The default of null means settings saved without this key load as null, which validate then
	 * rejects; the widget validation flags an empty value in the dialog as well.
	 */
	@Widget(title = "Pui", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	/*package*/ String pui = null;

	/**
	 * While false, getRequestParams leaves out access_token entirely, even if accessToken still
	 * holds a value from earlier editing.
	 */
	@Widget(title = "Set Access Token", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(AccessTokenEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	/*package*/ boolean accessTokenEnabled = false;

	/**
	 * Has no members; the class serves only as the key linking the toggle's value to the Effect on
	 * accessToken.
	 */
	private static final class AccessTokenEnabledRef implements BooleanReference {}

	/**
	 * When the toggle is on but this field was never filled, null is passed as the value of the
	 * access_token query parameter.
	 */
	@Widget(title = "Access Token", description = "Override for Authorization header.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AccessTokenEnabledRef.class, type = EffectType.SHOW)
	/*package*/ String accessToken = null;

	/**
	 * Same toggle pattern as accessTokenEnabled; it controls both the visibility of insttoken and
	 * whether the insttoken query parameter is sent.
	 */
	@Widget(title = "Set Insttoken", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(InsttokenEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	/*package*/ boolean insttokenEnabled = false;

	private static final class InsttokenEnabledRef implements BooleanReference {}

	@Widget(title = "Insttoken", description = "Override for X-ELS-Insttoken header.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = InsttokenEnabledRef.class, type = EffectType.SHOW)
	/*package*/ String insttoken = null;

	@Widget(title = "Set Api Key", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(ApiKeyEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	/*package*/ boolean apiKeyEnabled = false;

	private static final class ApiKeyEnabledRef implements BooleanReference {}

	/**
	 * Sent as the query parameter apiKey, and only when apiKeyEnabled is true.
	 */
	@Widget(title = "Api Key", description = "Override for X-ELS-APIKey header.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ApiKeyEnabledRef.class, type = EffectType.SHOW)
	/*package*/ String apiKey = null;

	@Widget(title = "Set Req Id", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(ReqIdEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	/*package*/ boolean reqIdEnabled = false;

	private static final class ReqIdEnabledRef implements BooleanReference {}

	@Widget(title = "Req Id", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ReqIdEnabledRef.class, type = EffectType.SHOW)
	/*package*/ String reqId = null;

	@Widget(title = "Set Ver", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(VerEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	/*package*/ boolean verEnabled = false;

	private static final class VerEnabledRef implements BooleanReference {}

	@Widget(title = "Ver", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = VerEnabledRef.class, type = EffectType.SHOW)
	/*package*/ String ver = null;

	@Widget(title = "Set View", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(ViewEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	/*package*/ boolean viewEnabled = false;

	private static final class ViewEnabledRef implements BooleanReference {}

	/**
	 * The default "META" is the first entry of VIEW_VALUES, so a freshly created setting is
	 * already one of the offered choices.
	 */
	@Widget(title = "View", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ViewEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(ViewChoicesProvider.class)
	/*package*/ String view = "META";

	/**
	 * Ignores the context and always offers the fixed VIEW_VALUES list as plain strings.
	 */
	private static final class ViewChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(final NodeParametersInput context) {
			return Arrays.asList(VIEW_VALUES);
		}

	}

	/**
	 * Declared after the provider that reads it; this works because the provider reads the array
	 * only when called, after class initialisation has finished.
	 */
	private static final String[] VIEW_VALUES //
			= new String[] { "META", "META_ABS", "FULL", "REF", "ENTITLED" };

	@Widget(title = "Set Field", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(FieldEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	/*package*/ boolean fieldEnabled = false;

	private static final class FieldEnabledRef implements BooleanReference {}

	/**
	 * Sent as a single string, so the user writes the comma-separated list; no splitting or
	 * checking is done here.
	 */
	@Widget(title = "Field", description = "Comma-separated list of specific fields to return. Overrides view.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldEnabledRef.class, type = EffectType.SHOW)
	/*package*/ String field = null;

	@Widget(title = "Set Startref", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(StartrefEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	/*package*/ boolean startrefEnabled = false;

	private static final class StartrefEnabledRef implements BooleanReference {}

	/**
	 * An int field cannot be absent, so startrefEnabled is the only way to omit the parameter;
	 * when enabled, the default 0 is sent as the value 0.
	 */
	@Widget(title = "Startref", description = "Starting offset for resolved references (REF view).\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = StartrefEnabledRef.class, type = EffectType.SHOW)
	@NumberInputWidget
	/*package*/ int startref = 0;

	@Widget(title = "Set Refcount", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(RefcountEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	/*package*/ boolean refcountEnabled = false;

	private static final class RefcountEnabledRef implements BooleanReference {}

	@Widget(title = "Refcount", description = "Maximum number of resolved references (REF view).\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = RefcountEnabledRef.class, type = EffectType.SHOW)
	@NumberInputWidget
	/*package*/ int refcount = 0;

	/**
	 * The default "auto" is not in RESPONSE_TYPE_VALUES; it is passed unchanged to
	 * setResponseType, while the listed types are passed separately as alternatives.
	 */
	@Widget(title = "Response Type", //
			description = "Specify the response type. With <b>Auto-detect</b> – the default – the type is taken from the response itself, which\n" //
					+ "is the appropriate choice whenever the API determines the type based on the request parameters; note that in this\n" //
					+ "case the structure of the output table is only known once the node was executed. The following response types are\n" //
					+ "available:\n" //
					+ "<ul>\n" //
					+ "	<li><tt>text/xml</tt></li>\n" //
					+ "	<li><tt>application/xml</tt></li>\n" //
					+ "	<li><tt>application/json</tt></li>\n" //
					+ "	<li><tt>application/rdf+xml</tt></li>\n" //
					+ "</ul>\n")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(ResponseTypeChoicesProvider.class)
	/*package*/ String responseType = "auto";

	/**
	 * Unlike the view provider, this one builds full StringChoice entries through
	 * NodeParametersUtils from RESPONSE_TYPE_VALUES.
	 */
	private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {

		@Override
		public List<StringChoice> computeState(final NodeParametersInput context) {
			return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
		}

	}

	private static final String[] RESPONSE_TYPE_VALUES //
			= new String[] { "text/xml", "application/xml", "application/json", "application/rdf+xml" };

	/**
	 * Loaded through ResponseMapperMigration rather than loadDefaultIfAbsent. The SHOW effect is
	 * keyed to the same class that supplies the choices, so that class decides both the options
	 * and whether the control is shown.
	 */
	@Widget(title = "Result Format", description = "" //
			+ "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" //
			+ "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" //
			+ "<ul>\n" //
			+ "	<li><b>body:</b> Response body</li>\n" //
			+ "	<li><b>status:</b> HTTP status code</li>\n" //
			+ "</ul>\n")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(CustomResponseMapperChoicesProvider.class)
	@Effect(predicate = CustomResponseMapperChoicesProvider.class, type = EffectType.SHOW)
	/*package*/ String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Returns the shared MAPPERS list itself, so the identifiers shown in the dialog are the ones
	 * pickResponseMapper later searches.
	 */
	private static final class CustomResponseMapperChoicesProvider extends ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

	/**
	 * Must be filled and sorted by the static block below before any instance exists, because the
	 * resultFormat initializer reads element 0.
	 */
	private static final List<ResponseMapper> MAPPERS //
			= new ArrayList<>();
	static {
		// The raw-response mapper is always added, so MAPPERS is never empty and get(0) for the
		// default cannot fail.
		final SimpleResponseMapper.Builder builder = new SimpleResponseMapper.Builder();
		builder.withBody();
		MAPPERS.add(builder.build());
		// Adds any extension mappers registered for the operation id "abstractByPui"; if none
		// match, only the raw mapper remains.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("abstractByPui"));
		// Sorts by ascending priority, and element 0 becomes the default format. For example, if
		// the raw mapper had priority 2 and an extension mapper priority 1, the extension mapper
		// would become the default.
		MAPPERS.sort(comparing(ResponseMapper::priority));
	}

	/**
	 * Only pui and resultFormat are checked. Either null or "" throws; for example, pui = "" fails
	 * with "Value for “Pui” is required." An enabled optional field that is still null passes.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (pui != null && !pui.isEmpty()) {
		} else {
			throw new InvalidSettingsException("Value for “Pui” is required.");
		}
		if (resultFormat != null && !resultFormat.isEmpty()) {
		} else {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		// Optional parameters are added in a fixed order, and only when their toggles are on; for
		// example, with only viewEnabled set, the request has the path parameter pui plus
		// view=META.
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/abstract/pui/{pui}");
		// Added with no toggle; its name "pui" matches the {pui} placeholder in the path set
		// above.
		builder.addParam(new Param(PATH, "pui", pui));
		if (accessTokenEnabled) {
			// The query names used here differ from some field names; for example, accessToken is
			// sent as access_token.
			builder.addParam(new Param(QUERY, "access_token", accessToken));
		}
		if (insttokenEnabled) {
			builder.addParam(new Param(QUERY, "insttoken", insttoken));
		}
		if (apiKeyEnabled) {
			builder.addParam(new Param(QUERY, "apiKey", apiKey));
		}
		if (reqIdEnabled) {
			builder.addParam(new Param(QUERY, "reqId", reqId));
		}
		if (verEnabled) {
			builder.addParam(new Param(QUERY, "ver", ver));
		}
		if (viewEnabled) {
			builder.addParam(new Param(QUERY, "view", view));
		}
		if (fieldEnabled) {
			builder.addParam(new Param(QUERY, "field", field));
		}
		if (startrefEnabled) {
			builder.addParam(new Param(QUERY, "startref", startref));
		}
		if (refcountEnabled) {
			// Like startref, an enabled refcount of 0 is sent as 0 rather than being left out.
			builder.addParam(new Param(QUERY, "refcount", refcount));
		}
		// No request body is built, so getRequestParams does not serialise any field into one.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType(responseType);
		builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
		// Chooses the mapper from the same sorted MAPPERS list by the resultFormat identifier that
		// the dialog offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
