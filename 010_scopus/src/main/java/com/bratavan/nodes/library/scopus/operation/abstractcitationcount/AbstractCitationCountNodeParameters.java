/*
 * Holds the dialog settings for the citation-count request and turns them into request parameters
 * in getRequestParams. Each optional query parameter is a pair: a boolean toggle whose
 * BooleanReference drives a SHOW effect on its value field, and the value itself, which is sent
 * only while the toggle is true. The response-type choices and the alternative response types both
 * come from RESPONSE_TYPE_VALUES. The result-format choices, their default and the mapper picked
 * at request time all come from the single static MAPPERS list.
 */
package com.bratavan.nodes.library.scopus.operation.abstractcitationcount;

import com.bratavan.nodes.library.scopus.ExtensionResponseMapper;
import com.bratavan.nodes.library.scopus.HttpRequestNodeParameters;
import com.bratavan.nodes.library.scopus.NodeParametersUtils;
import com.bratavan.nodes.library.scopus.ResponseMapper;
import com.bratavan.nodes.library.scopus.SimpleResponseMapper;

import java.util.ArrayList;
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

/**
 * Node parameters for GET&nbsp;<tt>/abstract/citation-count</tt>.
 */
@SuppressWarnings("restriction")
final class AbstractCitationCountNodeParameters
		implements HttpRequestNodeParameters {

	/**
	 * Builds the Response Type dropdown by handing RESPONSE_TYPE_VALUES to NodeParametersUtils, so
	 * that array is the one list to edit to change the offered types.
	 */
	private static final class ResponseTypeChoicesProvider
			implements StringChoicesProvider {

		@Override
		public List<StringChoice> computeState(
				final NodeParametersInput context) {

			return NodeParametersUtils
					.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
		}
	}

	/**
	 * Marker type that links the accessTokenEnabled toggle to the visibility of the accessToken
	 * field.
	 */
	private static final class AccessTokenEnabledRef implements BooleanReference {
	}

	/**
	 * Only gates the request: when false, getRequestParams skips access_token even if accessToken
	 * holds text, and the hidden text stays stored.
	 */
	@Widget( //
			title = "Set Access Token", //
			description = "")
	@WidgetInternal( //
			hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description." //
	)
	@ValueReference(AccessTokenEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean accessTokenEnabled = false;

	/**
	 * Sent as the access_token query parameter; it stays null unless typed, so enabling the toggle
	 * alone puts a null value into the Param.
	 */
	@Widget( //
			title = "Access Token", //
			description = "Override for Authorization header.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect( //
			predicate = AccessTokenEnabledRef.class, //
			type = Effect.EffectType.SHOW //
	)
	String accessToken = null;

	private static final class ApiKeyEnabledRef implements BooleanReference {
	}

	/**
	 * When true, getRequestParams adds apiKey as a query parameter named apiKey.
	 */
	@Widget( //
			title = "Set Api Key", //
			description = "")
	@WidgetInternal( //
			hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description." //
	)
	@ValueReference(ApiKeyEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean apiKeyEnabled = false;

	@Widget( //
			title = "Api Key", //
			description = "Override for X-ELS-APIKey header.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect( //
			predicate = ApiKeyEnabledRef.class, //
			type = Effect.EffectType.SHOW //
	)
	String apiKey = null;

	/**
	 * Marker type tying reqIdEnabled to the visibility of reqId.
	 */
	private static final class ReqIdEnabledRef implements BooleanReference {
	}

	@Widget( //
			title = "Set Req Id", //
			description = "")
	@WidgetInternal( //
			hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description." //
	)
	@ValueReference(ReqIdEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean reqIdEnabled = false;

	/**
	 * Passed unchanged as the reqId query parameter when reqIdEnabled is set.
	 */
	@Widget( //
			title = "Req Id", //
			description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect( //
			predicate = ReqIdEnabledRef.class, //
			type = Effect.EffectType.SHOW //
	)
	String reqId = null;

	private static final class VerEnabledRef implements BooleanReference {
	}

	@Widget( //
			title = "Set Ver", //
			description = "")
	@WidgetInternal( //
			hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description." //
	)
	@ValueReference(VerEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean verEnabled = false;

	/**
	 * Passed unchanged as the ver query parameter when verEnabled is set.
	 */
	@Widget( //
			title = "Ver", //
			description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect( //
			predicate = VerEnabledRef.class, //
			type = Effect.EffectType.SHOW //
	)
	String ver = null;

	private static final class ScopusIdEnabledRef implements BooleanReference {
	}

	@Widget( //
			title = "Set Scopus Id", //
			description = "")
	@WidgetInternal( //
			hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description." //
	)
	@ValueReference(ScopusIdEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean scopusIdEnabled = false;

	/**
	 * The comma-separated list is sent as one scopus_id value; nothing here splits it or checks
	 * the single-value rule for images.
	 */
	@Widget( //
			title = "Scopus Id", //
			description = "Comma-separated Scopus IDs. Single value for image responses.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect( //
			predicate = ScopusIdEnabledRef.class, //
			type = Effect.EffectType.SHOW //
	)
	String scopusId = null;

	private static final class DoiEnabledRef implements BooleanReference {
	}

	@Widget( //
			title = "Set Doi", //
			description = "")
	@WidgetInternal( //
			hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description." //
	)
	@ValueReference(DoiEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean doiEnabled = false;

	/**
	 * Like scopusId, sent unchanged as the doi query parameter; any mix of the identifier toggles
	 * may be on at once, and each enabled one becomes its own parameter.
	 */
	@Widget( //
			title = "Doi", //
			description = "Comma-separated DOIs. Single value for image responses.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect( //
			predicate = DoiEnabledRef.class, //
			type = Effect.EffectType.SHOW //
	)
	String doi = null;

	private static final class PiiEnabledRef implements BooleanReference {
	}

	@Widget( //
			title = "Set Pii", //
			description = "")
	@WidgetInternal( //
			hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description." //
	)
	@ValueReference(PiiEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean piiEnabled = false;

	@Widget( //
			title = "Pii", //
			description = "Comma-separated PIIs. Single value for image responses.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect( //
			predicate = PiiEnabledRef.class, //
			type = Effect.EffectType.SHOW //
	)
	String pii = null;

	private static final class PubmedIdEnabledRef implements BooleanReference {
	}

	@Widget( //
			title = "Set Pubmed Id", //
			description = "")
	@WidgetInternal( //
			hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description." //
	)
	@ValueReference(PubmedIdEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pubmedIdEnabled = false;

	/**
	 * Sent unchanged as the pubmed_id query parameter when pubmedIdEnabled is set.
	 */
	@Widget( //
			title = "Pubmed Id", //
			description = "Comma-separated PubMed IDs. Single value for image responses.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect( //
			predicate = PubmedIdEnabledRef.class, //
			type = Effect.EffectType.SHOW //
	)
	String pubmedId = null;

	/**
	 * Feeds both the dropdown choices and setAlternativeResponseTypes, so an entry added here
	 * shows in the dialog and in the request's alternatives.
	 */
	private static final String[] RESPONSE_TYPE_VALUES = { //
			"image/jpeg", // 0
			"application/json", // 1
			"text/xml", // 2
			"application/xml", // 3
			"text/html", // 4
	};

	/**
	 * The default "auto" is not one of the RESPONSE_TYPE_VALUES entries; whatever string is stored
	 * goes unchanged to setResponseType.
	 */
	@Widget( //
			title = "Response Type", //
			description = "Specify the response type. With <b>Auto-detect</b> – the default – the type is taken from the response itself, which\n" //
					+ "is the appropriate choice whenever the API determines the type based on the request parameters; note that in this\n"
					+ "case the structure of the output table is only known once the node was executed. The following response types are\n" //
					+ "available:\n" //
					+ "<ul>\n" //
					+ "\t<li><tt>image/jpeg</tt></li>\n" //
					+ "\t<li><tt>application/json</tt></li>\n" //
					+ "\t<li><tt>text/xml</tt></li>\n" //
					+ "\t<li><tt>application/xml</tt></li>\n" //
					+ "\t<li><tt>text/html</tt></li>\n" //
					+ "</ul>\n")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(ResponseTypeChoicesProvider.class)
	String responseType = "auto";

	/**
	 * Defaults to the identifier of the first entry in MAPPERS after sorting, and getRequestParams
	 * looks the mapper up by this identifier.
	 */
	@Widget( //
			title = "Result Format", //
			description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" //
					+ "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" //
					+ "<ul>\n" //
					+ "\t<li><b>body:</b> Response body</li>\n" //
					+ "\t<li><b>status:</b> HTTP status code</li>\n" //
					+ "</ul>\n")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(AbstractCitationCountNodeParametersResponseMapperChoicesProvider.class)
	@Effect( //
			predicate = AbstractCitationCountNodeParametersResponseMapperChoicesProvider.class, //
			type = Effect.EffectType.SHOW //
	)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Built once at class load; because it is static, it is filled before any instance initializer
	 * reads MAPPERS.get(0) for resultFormat.
	 */
	private static final List<ResponseMapper> MAPPERS;
	static {
		final var mappers = new ArrayList<ResponseMapper>();
		// The body-only SimpleResponseMapper is always present, so the list is never empty and
		// MAPPERS.get(0) cannot fail.
		mappers.add(new SimpleResponseMapper.Builder() //
				.withBody() //
				.build());
		// Adds whatever extension mappers are registered for the abstractCitationCount operation
		// id; there may be none.
		mappers.addAll(ExtensionResponseMapper
				.matchingOperationId("abstractCitationCount"));
		// Sorts ascending by priority; ArrayList.sort is stable, so equal priorities keep
		// insertion order. With the simple mapper at priority 10 and an extension at 0, the
		// extension comes first and becomes the default Result Format.
		mappers.sort(Comparator.comparing(ResponseMapper::priority));
		MAPPERS = mappers;
	}

	/**
	 * Returns the same MAPPERS list used for the default and for pickResponseMapper, so the dialog
	 * offers exactly the mappers the request can resolve.
	 */
	private static final class AbstractCitationCountNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {

			return MAPPERS;
		}
	}

	/**
	 * Rejects only a null or empty resultFormat. Enabled toggles with null or empty values, and a
	 * resultFormat that names no mapper, pass this check.
	 */
	@Override
	public void validate() throws InvalidSettingsException {

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for “Result Format” is required.");
		}
	}

	/**
	 * Builds a GET to the fixed path, adding query parameters in the order of the if blocks below,
	 * so that order is the one the builder receives.
	 */
	@Override
	public HttpRequestParams getRequestParams() {

		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/abstract/citation-count");
		if (accessTokenEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "access_token",
					accessToken));
		}
		if (apiKeyEnabled) {
			builder.addParam(
					new Param(ParamType.QUERY, "apiKey", apiKey));
		}
		if (reqIdEnabled) {
			builder.addParam(
					new Param(ParamType.QUERY, "reqId", reqId));
		}
		if (verEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "ver", ver));
		}
		if (scopusIdEnabled) {
			builder.addParam(
					new Param(ParamType.QUERY, "scopus_id", scopusId));
		}
		if (doiEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "doi", doi));
		}
		if (piiEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "pii", pii));
		}
		if (pubmedIdEnabled) {
			builder.addParam(
					new Param(ParamType.QUERY, "pubmed_id", pubmedId));
		}
		// Uses no body type, since the request is a GET and this class defines no body field.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType(responseType);
		builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
		// Resolves the Result Format identifier against MAPPERS last, after the response type and
		// its alternatives are set on the builder.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
