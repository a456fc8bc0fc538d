/*
 * Holds the dialog settings for a GET request that fetches one affiliation by id, and turns them
 * into an HTTP request description. The required id fills the path placeholder. Each optional
 * value is paired with a boolean toggle: its BooleanReference shows or hides the value's input,
 * and getRequestParams uses the toggle to decide whether the value is sent as a query parameter.
 * Response type and result format are picked from choice lists. The MAPPERS list built at class
 * load feeds the result-format dropdown and is also handed to the request builder.
 */
package com.bratavan.nodes.library.scopus.operation.affiliationbyaffiliationid;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class AffiliationByAffiliationIdNodeParameters implements HttpRequestNodeParameters {
	
	@Widget(
		title = "Affiliation Id",
		description = """
			
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String affiliationId = null;
	
	@Widget(
		title = "Set Access Token",
		description = """
			"""
	)
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(AccessTokenEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean accessTokenEnabled = false;

	/**
	 * Empty marker type whose only job is to link this toggle to the Effect on accessToken; the
	 * other *Ref classes below work the same way.
	 */
	private static final class AccessTokenEnabledRef implements BooleanReference {
	}

	@Widget(
		title = "Access Token",
		description = """
			Override for Authorization header.
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
	String accessToken = null;
	
	@Widget(
		title = "Set Insttoken",
		description = """
			"""
	)
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(InsttokenEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean insttokenEnabled = false;

	private static final class InsttokenEnabledRef implements BooleanReference {
	}

	@Widget(
		title = "Insttoken",
		description = """
			Override for X-ELS-Insttoken header.
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = InsttokenEnabledRef.class, type = Effect.EffectType.SHOW)
	String insttoken = null;
	
	@Widget(
		title = "Set Api Key",
		description = """
			"""
	)
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(ApiKeyEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean apiKeyEnabled = false;

	private static final class ApiKeyEnabledRef implements BooleanReference {
	}

	@Widget(
		title = "Api Key",
		description = """
			Override for X-ELS-APIKey header.
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ApiKeyEnabledRef.class, type = Effect.EffectType.SHOW)
	String apiKey = null;
	
	@Widget(
		title = "Set Req Id",
		description = """
			"""
	)
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(ReqIdEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean reqIdEnabled = false;

	private static final class ReqIdEnabledRef implements BooleanReference {
	}

	@Widget(
		title = "Req Id",
		description = """
			
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ReqIdEnabledRef.class, type = Effect.EffectType.SHOW)
	String reqId = null;
	
	@Widget(
		title = "Set Ver",
		description = """
			"""
	)
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(VerEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean verEnabled = false;

	private static final class VerEnabledRef implements BooleanReference {
	}

	@Widget(
		title = "Ver",
		description = """
			
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = VerEnabledRef.class, type = Effect.EffectType.SHOW)
	String ver = null;
	
	@Widget(
		title = "Set View",
		description = """
			"""
	)
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(ViewEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean viewEnabled = false;

	private static final class ViewEnabledRef implements BooleanReference {
	}

	@Widget(
		title = "View",
		description = """
			\tLIGHT – basic metadata; STANDARD – extended; DOCUMENTS – associated docs;
			AUTHORS – associated authors; ENTITLED – entitlement check.
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ViewEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(ViewChoicesProvider.class)
	String view = "LIGHT";

	/**
	 * Array order is the order of the dropdown entries.
	 */
	private static final String[] VIEW_VALUES = {"LIGHT", "STANDARD", "DOCUMENTS", "AUTHORS", "ENTITLED"};
	
	private static final class ViewChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(NodeParametersInput context) {
			// Arrays.asList returns a fixed-size list backed by the shared static array.
			return Arrays.asList(VIEW_VALUES);
		}
	}

	@Widget(
		title = "Set Field",
		description = """
			"""
	)
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(FieldEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldEnabled = false;

	private static final class FieldEnabledRef implements BooleanReference {
	}

	@Widget(
		title = "Field",
		description = """
			Comma-separated list of specific fields to return. Overrides view.
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldEnabledRef.class, type = Effect.EffectType.SHOW)
	String field = null;
	
	@Widget(
		title = "Set Startref",
		description = """
			"""
	)
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(StartrefEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean startrefEnabled = false;

	private static final class StartrefEnabledRef implements BooleanReference {
	}

	@Widget(
		title = "Startref",
		description = """
			Starting offset for resolved references (REF view).
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = StartrefEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget()
	int startref = 0;
	
	@Widget(
		title = "Set Refcount",
		description = """
			"""
	)
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(RefcountEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean refcountEnabled = false;

	private static final class RefcountEnabledRef implements BooleanReference {
	}

	@Widget(
		title = "Refcount",
		description = """
			Maximum number of resolved references (REF view).
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = RefcountEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget()
	int refcount = 0;

	/**
	 * Used twice, as the source of the dropdown choices and as the alternative response types
	 * given to the builder, so editing it changes both.
	 */
	private static final String[] RESPONSE_TYPE_VALUES = {
		"text/xml",
		"application/xml",
		"application/json",
		"application/rdf+xml"
	};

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

	private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
		@Override
		public List<StringChoice> computeState(NodeParametersInput context) {
			// Choices are rebuilt from RESPONSE_TYPE_VALUES by the shared helper every time the
			// state is computed.
			return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
		}
	}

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
    @ChoicesProvider(AffiliationByAffiliationIdNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = AffiliationByAffiliationIdNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * A mutable static list shared by all instances; it is written only in the static block below.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The raw-body mapper is always added first, so the list is never empty and get(0) above
        // cannot fail even when no extension mapper matches.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends every extension mapper registered for this operation id; this may add none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("affiliationByAffiliationId"));
        // Sorts in ascending priority. List.sort is stable, so if an extension mapper ties with
        // the simple mapper, the simple one stays ahead. If an extension mapper compares lower, it
        // moves to index 0 and becomes the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Supplies only the mapper list; the base class in NodeParametersUtils builds the dropdown
     * from it. The same class also serves as the Effect predicate on resultFormat.
     */
    private static final class AffiliationByAffiliationIdNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared static list itself, not a copy.
            return MAPPERS;
        }
    }

	@Override
	public void validate() throws InvalidSettingsException {
		if (affiliationId == null || affiliationId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Affiliation Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	@Override
	public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
		final HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
		builder.setMethod("GET");
		// The {affiliation_id} placeholder name must equal the PATH param name on the next line.
		builder.setPath("/affiliation/affiliation_id/{affiliation_id}");
		builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "affiliation_id", affiliationId));
		// Each optional value is added only while its toggle is true. A value still stored in a
		// hidden field is not sent; for example, view set to STANDARD with viewEnabled false adds
		// no view parameter.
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
		if (viewEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "view", view));
		}
		if (fieldEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "field", field));
		}
		if (startrefEnabled) {
			// startref and refcount are passed as int values, so enabling either without editing
			// it sends 0.
			builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "startref", startref));
		}
		if (refcountEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "refcount", refcount));
		}
		// GET carries no body, so the body type is NONE.
		builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
		builder.setResponseType(responseType);
		// Lists the possible types alongside the chosen one, which may be "auto".
		builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
		// Hands over the whole sorted mapper list together with the stored identifier in
		// resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
