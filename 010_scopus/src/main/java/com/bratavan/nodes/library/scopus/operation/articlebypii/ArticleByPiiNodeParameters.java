/*
 * Holds the dialog settings for the article-by-PII request and turns them into request parameters.
 * Each optional query or header value is paired with a boolean "Set …" toggle, whose
 * BooleanReference shows the value field in the dialog while it is on. getRequestParams checks the
 * same toggle to decide whether the value is sent. A static block fills and sorts the response
 * mapper list before any instance exists, and the default of resultFormat is read from its first
 * entry. validate rejects an empty PII or result format, and getRequestParams then builds the GET
 * request from the current field values.
 */
package com.bratavan.nodes.library.scopus.operation.articlebypii;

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
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoice;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for "Article by Pii".
 *
 */
@SuppressWarnings("restriction")
final class ArticleByPiiNodeParameters implements HttpRequestNodeParameters {
	
	/**
	 * Offers the five VIEW_VALUES entries as dropdown options in their declared order; the array
	 * is static, so it is initialised before the dialog asks for choices.
	 */
	private static final class ViewChoicesProvider implements StringChoicesProvider {
    
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }    
    }
	
	/**
	 * Builds the response type options from RESPONSE_TYPE_VALUES, the same array getRequestParams
	 * passes as alternative response types, so the dialog and the request share one list.
	 */
	private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {

	    @Override
	    public List<StringChoice> computeState(final NodeParametersInput context) {
	        return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
	    }
	}
	
    /**
     * The only required request value; it starts as null, the text widget flags it as empty in the
     * dialog, and validate rejects null or empty before any request is built.
     */
    @Widget(title = "Pii", description = "Publication Item Identifier of the article.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String pii = null;
    /**
     * When true, the field below is shown and getRequestParams sends it; when false, a stored
     * token stays in the settings but is not sent. loadDefaultIfAbsent lets settings saved without
     * this key load with the default false.
     */
    @Widget(title = "Set CR Clickthrough Client Token",
		    description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
			+ "hence it would only add noise to the node description.")
	@ValueReference(CRClickthroughClientTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean cRClickthroughClientTokenEnabled = false;
    /**
     * Has no body and only serves as the key linking the toggle's ValueReference to the Effect
     * predicate of the token field.
     */
    private static final class CRClickthroughClientTokenEnabledRef implements BooleanReference {
    }
    /**
     * This is the only optional value that getRequestParams sends as an HTTP header; all the
     * others go out as query parameters.
     */
    @Widget(title = "CR Clickthrough Client Token",
		    description = "Crossref client token for clickthrough tracking.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CRClickthroughClientTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String cRClickthroughClientToken = null;
    @Widget(title = "Set Access Token",
		    description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
			+ "hence it would only add noise to the node description.")
	@ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;
    private static final class AccessTokenEnabledRef implements BooleanReference {
    }
    /**
     * getRequestParams sends this value as the query parameter access_token, and only while
     * accessTokenEnabled is true.
     */
    @Widget(title = "Access Token",
		    description = "Override for Authorization header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String accessToken = null;
    @Widget(title = "Set Insttoken",
		    description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
			+ "hence it would only add noise to the node description.")
	@ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;
    private static final class InsttokenEnabledRef implements BooleanReference {
    }
    /**
     * Sent as the query parameter insttoken while insttokenEnabled is true.
     */
    @Widget(title = "Insttoken",
		    description = "Override for X-ELS-Insttoken header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String insttoken = null;
    @Widget(title = "Set Api Key",
		    description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
			+ "hence it would only add noise to the node description.")
	@ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;
    private static final class ApiKeyEnabledRef implements BooleanReference {
    }
    /**
     * Sent as the query parameter apiKey while apiKeyEnabled is true.
     */
    @Widget(title = "Api Key",
		    description = "Override for X-ELS-APIKey header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = Effect.EffectType.SHOW)
    String apiKey = null;
    @Widget(title = "Set Req Id",
		    description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
			+ "hence it would only add noise to the node description.")
	@ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;
    private static final class ReqIdEnabledRef implements BooleanReference {
    }
    @Widget(title = "Req Id",
		    description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String reqId = null;
    @Widget(title = "Set Ver",
		    description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
			+ "hence it would only add noise to the node description.")
	@ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;
    private static final class VerEnabledRef implements BooleanReference {
    }
    @Widget(title = "Ver",
		    description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = Effect.EffectType.SHOW)
    String ver = null;
    @Widget(title = "Set View",
		    description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
			+ "hence it would only add noise to the node description.")
	@ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;
    private static final class ViewEnabledRef implements BooleanReference {
    }
    /**
     * Defaults to "META", the first entry of VIEW_VALUES. When both viewEnabled and fieldEnabled
     * are on, getRequestParams adds view and field independently and drops neither.
     */
    @Widget(title = "View",
		    description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "META";
    private static final String[] VIEW_VALUES = {
        "META",
        "META_ABS",
        "META_ABS_REF",
        "FULL",
        "ENTITLED"
    };
    @Widget(title = "Set Field",
		    description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
			+ "hence it would only add noise to the node description.")
	@ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;
    private static final class FieldEnabledRef implements BooleanReference {
    }
    /**
     * Passed through as a single string; the code neither splits nor checks the comma-separated
     * list.
     */
    @Widget(title = "Field",
		    description = "Comma-separated list of specific fields to return. Overrides view.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = Effect.EffectType.SHOW)
    String field = null;
    @Widget(title = "Set Xml Encode",
		    description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
			+ "hence it would only add noise to the node description.")
	@ValueReference(XmlEncodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean xmlEncodeEnabled = false;
    private static final class XmlEncodeEnabledRef implements BooleanReference {
    }
    @Widget(title = "Xml Encode",
		    description = "Retain original markup as XML-encoded characters.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = XmlEncodeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Xml_EncodePersistor.class)
    String xmlEncode = "false";
    /**
     * Only names the config key; the storage itself is inherited from
     * NodeParametersUtils.BooleanChoicesPersistor. The two persistors below follow the same
     * pattern.
     */
    private static final class Xml_EncodePersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "xmlEncode";
        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }
    @Widget(title = "Set Xml Decode",
		    description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
			+ "hence it would only add noise to the node description.")
	@ValueReference(XmlDecodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean xmlDecodeEnabled = false;
    private static final class XmlDecodeEnabledRef implements BooleanReference {
    }
    @Widget(title = "Xml Decode",
		    description = "Retain original markup in response fields.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = XmlDecodeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Xml_DecodePersistor.class)
    String xmlDecode = "false";
    private static final class Xml_DecodePersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "xmlDecode";
        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }
    @Widget(title = "Set Ams Redirect",
		    description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
			+ "hence it would only add noise to the node description.")
	@ValueReference(AmsRedirectEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean amsRedirectEnabled = false;
    private static final class AmsRedirectEnabledRef implements BooleanReference {
    }
    @Widget(title = "Ams Redirect",
		    description = "Redirect to Author Manuscript version if available.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AmsRedirectEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Ams_RedirectPersistor.class)
    String amsRedirect = "false";
    private static final class Ams_RedirectPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "amsRedirect";
        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }
    /**
     * The order here fixes both the dialog option order and the order of alternatives handed to
     * the request builder.
     */
    private static final String[] RESPONSE_TYPE_VALUES = {
        "text/xml",
        "application/json",
        "application/pdf",
        "image/png",
        "text/plain",
        "application/rdf+xml"
    };
    @Widget(title = "Response Type",
    		description = "Specify the response type. With <b>Auto-detect</b> \u2013 the default \u2013 the type is taken from the response itself, which\n"
    				+ "is the appropriate choice whenever the API determines the type based on the request parameters; note that in this\n"
    				+ "case the structure of the output table is only known once the node was executed. The following response types are\n"
    				+ "available:\n"
    				+ "<ul>\n"
    				+ "\t<li><tt>text/xml</tt></li>\n"
    				+ "\t<li><tt>application/json</tt></li>\n"
    				+ "\t<li><tt>application/pdf</tt></li>\n"
    				+ "\t<li><tt>image/png</tt></li>\n"
    				+ "\t<li><tt>text/plain</tt></li>\n"
    				+ "\t<li><tt>application/rdf+xml</tt></li>\n"
    				+ "</ul>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";
    
    @Widget(title = "Result Format",
    		description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
    				+ "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
    				+ "<ul>\n"
    				+ "\t<li><b>body:</b> Response body</li>\n"
    				+ "\t<li><b>status:</b> HTTP status code</li>\n"
    				+ "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ArticleByPiiNodeParametersResponseMapperChoicesProvider.class)
    @Effect(
        predicate = ArticleByPiiNodeParametersResponseMapperChoicesProvider.class,
        type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * A mutable list shared by the choices provider, the resultFormat default and
     * pickResponseMapper. The provider returns the list itself, not a copy.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    /**
     * The same class is also the SHOW predicate of resultFormat, so it decides both the offered
     * mappers and whether the field appears.
     */
    private static final class ArticleByPiiNodeParametersResponseMapperChoicesProvider
    extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    static {
        // The raw-body mapper is added first, so the list is never empty. Any extension mappers
        // registered for the operation id articleByPii are appended after it.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("articleByPii"));
        // Sorts by ascending priority, and List.sort is stable, so on equal priority the body
        // mapper stays first. For example, if the body mapper has priority 10 and an extension
        // mapper has 5, the extension mapper becomes the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks only the PII and the result format. An enabled optional value that is null, such as
     * apiKeyEnabled true with apiKey null, passes and reaches getRequestParams as null.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (pii == null || pii.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cPii\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Builds the request from the current field values, so the parameter order is fixed: path,
     * query parameters in the order below, then the header.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The path keeps the {pii} placeholder; the PATH parameter named pii added next carries
        // its value.
        builder.setPath("/article/pii/{pii}");
        builder.addParam(new Param(ParamType.PATH, "pii", pii));

        // Each optional value is added only when its toggle is true. A value entered while the
        // toggle is off stays saved but never reaches the request.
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
        if (xmlEncodeEnabled) {
            // The query names use hyphens (xml-encode, xml-decode) although the fields and config
            // keys are camelCase.
            builder.addParam(new Param(ParamType.QUERY, "xml-encode", xmlEncode));
        }
        if (xmlDecodeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "xml-decode", xmlDecode));
        }
        if (amsRedirectEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "amsRedirect", amsRedirect));
        }
        if (cRClickthroughClientTokenEnabled) {
        	// Added last and as a header, so it is not part of the query string.
        	builder.addParam(new Param(ParamType.HEADER, "CR-Clickthrough-Client-Token", cRClickthroughClientToken));
        }
        // A GET carries no body, so no body parameters are collected.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType(responseType);
        // The same six types offered in the dialog are passed as alternatives next to the chosen
        // type, which may be "auto".
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Selects from MAPPERS the mapper whose identifier equals resultFormat, which holds either
        // the stored choice or the sorted list's first identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
