/*
 * Holds the dialog settings for the article-by-Scopus-ID request and turns them into an
 * HttpRequestParams description. The Scopus ID is a required path value. Every other request
 * option is a pair: a boolean "Set" field and a value field, where the boolean's ValueReference
 * drives an Effect that shows the value field, and getRequestParams adds the parameter only when
 * that boolean is true. validate() checks the two required settings. Static tables shared by all
 * instances supply the view choices, the response types and the sorted list of response mappers
 * from which the result format is chosen.
 */
package com.bratavan.nodes.library.scopus.operation.articlebyscopusid;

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
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoice;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("restriction")
final class ArticleByScopusIdNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the five fixed view names as dropdown entries; Arrays.asList returns a fixed-size
     * list backed by VIEW_VALUES rather than a copy.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    /**
     * Builds the response type dropdown from RESPONSE_TYPE_VALUES by delegating the conversion to
     * NodeParametersUtils.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    @Widget(title = "Scopus Id", description = "Unique Scopus identifier of the article.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class
    )
    String scopusId = null;

    /**
     * First of the optional-parameter pairs. This checkbox's value is published through
     * CRClickthroughClientTokenEnabledRef, and the Effect on the matching value field shows that
     * field only while the checkbox is true. getRequestParams sends the value only in that case.
     * Every pair below follows the same pattern, and settings saved without the key load as false.
     */
    @Widget(title = "Set CR Clickthrough Client Token", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
    		+ "hence it would only add noise to the node description.")
    @ValueReference(CRClickthroughClientTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
	boolean cRClickthroughClientTokenEnabled = false;

	/**
	 * Empty marker class whose only job is to be the key that links the checkbox's ValueReference
	 * to the Effect predicate on the value field.
	 */
	private static final class CRClickthroughClientTokenEnabledRef implements BooleanReference {
	}

    /**
     * Sent as the CR-Clickthrough-Client-Token request header, the only header parameter this node
     * builds. It stays null until typed, and validate() does not check it, so ticking the checkbox
     * with an empty field still adds the parameter.
     */
    @Widget(title = "CR Clickthrough Client Token", description = "Crossref client token for clickthrough tracking.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CRClickthroughClientTokenEnabledRef.class, type = EffectType.SHOW)
    String cRClickthroughClientToken = null;

    @Widget(title = "Set Access Token", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
    		+ "hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
	boolean accessTokenEnabled = false;

	private static final class AccessTokenEnabledRef implements BooleanReference {
	}

    /**
     * Whatever its description says, getRequestParams sends this value as the access_token query
     * parameter.
     */
    @Widget(title = "Access Token", description = "Override for Authorization header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = EffectType.SHOW)
    String accessToken = null;

    @Widget(title = "Set Insttoken", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
    		+ "hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
	boolean insttokenEnabled = false;

	private static final class InsttokenEnabledRef implements BooleanReference {
	}

    /**
     * Sent as the insttoken query parameter when its checkbox is set.
     */
    @Widget(title = "Insttoken", description = "Override for X-ELS-Insttoken header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = EffectType.SHOW)
    String insttoken = null;

    @Widget(title = "Set Api Key", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
    		+ "hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
	boolean apiKeyEnabled = false;

	private static final class ApiKeyEnabledRef implements BooleanReference {
	}

    /**
     * Sent as the query parameter named apiKey when its checkbox is set.
     */
    @Widget(title = "Api Key", description = "Override for X-ELS-APIKey header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = EffectType.SHOW)
    String apiKey = null;

    @Widget(title = "Set Req Id", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
    		+ "hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
	boolean reqIdEnabled = false;

	private static final class ReqIdEnabledRef implements BooleanReference {
	}

    /**
     * Passed as the reqId query parameter with no format check.
     */
    @Widget(title = "Req Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = EffectType.SHOW)
    String reqId = null;

    @Widget(title = "Set Ver", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
    		+ "hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
	boolean verEnabled = false;

	private static final class VerEnabledRef implements BooleanReference {
	}

    /**
     * Passed as the ver query parameter with no format check.
     */
    @Widget(title = "Ver", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = EffectType.SHOW)
    String ver = null;

    @Widget(title = "Set View", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
    		+ "hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
	boolean viewEnabled = false;

	private static final class ViewEnabledRef implements BooleanReference {
	}

    /**
     * Defaults to META, the first entry of VIEW_VALUES. The dropdown limits the choice to that
     * list. The value is ignored unless viewEnabled is true, even though it always has a default.
     */
    @Widget(title = "View", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "META";

    /**
     * Used by ViewChoicesProvider above. Declaring it later causes no problem, because static
     * fields are set when the class loads, before any provider call.
     */
    private static final String[] VIEW_VALUES = new String[] {
        "META",
        "META_ABS",
        "META_ABS_REF",
        "FULL",
        "ENTITLED"
    };

    @Widget(title = "Set Field", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
    		+ "hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
	boolean fieldEnabled = false;

	private static final class FieldEnabledRef implements BooleanReference {
	}

    /**
     * Sent as the field query parameter independently of view; if both checkboxes are set,
     * getRequestParams adds both parameters.
     */
    @Widget(title = "Field", description = "Comma-separated list of specific fields to return. Overrides view.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = EffectType.SHOW)
    String field = null;

    @Widget(title = "Set Xml Encode", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
    		+ "hence it would only add noise to the node description.")
    @ValueReference(XmlEncodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
	boolean xmlEncodeEnabled = false;

	private static final class XmlEncodeEnabledRef implements BooleanReference {
	}

    /**
     * Held as the string "true" or "false" from the shared boolean choices, and that string is
     * what goes into the xml-encode query parameter. Its custom persistor stores it under the key
     * xmlEncode.
     */
    @Widget(title = "Xml Encode", description = "Retain original markup as XML-encoded characters.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = XmlEncodeEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Xml_EncodePersistor.class)
    String xmlEncode = "false";

    /**
     * Supplies only the config key; saving and loading come from
     * NodeParametersUtils.BooleanChoicesPersistor.
     */
    private static final class Xml_EncodePersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "xmlEncode";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Set Xml Decode", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
    		+ "hence it would only add noise to the node description.")
    @ValueReference(XmlDecodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
	boolean xmlDecodeEnabled = false;

	private static final class XmlDecodeEnabledRef implements BooleanReference {
	}

    /**
     * Same string-boolean pattern as xmlEncode; sent as the xml-decode query parameter and stored
     * under the key xmlDecode.
     */
    @Widget(title = "Xml Decode", description = "Retain original markup in response fields.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = XmlDecodeEnabledRef.class, type = EffectType.SHOW)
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

    @Widget(title = "Set Ams Redirect", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
    		+ "hence it would only add noise to the node description.")
    @ValueReference(AmsRedirectEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
	boolean amsRedirectEnabled = false;

	private static final class AmsRedirectEnabledRef implements BooleanReference {
	}

    /**
     * Same string-boolean pattern; sent as the amsRedirect query parameter and stored under the
     * key amsRedirect.
     */
    @Widget(title = "Ams Redirect", description = "Redirect to Author Manuscript version if available.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AmsRedirectEnabledRef.class, type = EffectType.SHOW)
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
     * Used twice: as the dropdown entries for responseType and as the alternative response types
     * handed to the request builder, so changing this list changes both.
     */
    private static final String[] RESPONSE_TYPE_VALUES = new String[] {
        "text/xml",
        "application/json",
        "application/pdf",
        "image/png",
        "text/plain",
        "application/rdf+xml"
    };

    /**
     * The default "auto" is not one of RESPONSE_TYPE_VALUES; it goes to setResponseType unchanged
     * like any chosen type.
     */
    @Widget(title = "Response Type", description = """
        Specify the response type. With <b>Auto-detect</b> – the default – the type is taken from the response itself, which
        is the appropriate choice whenever the API determines the type based on the request parameters; note that in this
        case the structure of the output table is only known once the node was executed. The following response types are
        available:
        <ul>
        	<li><tt>text/xml</tt></li>
        	<li><tt>application/json</tt></li>
        	<li><tt>application/pdf</tt></li>
        	<li><tt>image/png</tt></li>
        	<li><tt>text/plain</tt></li>
        	<li><tt>application/rdf+xml</tt></li>
        </ul>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    /**
     * Defaults to the identifier of MAPPERS.get(0). Instance field initializers run only after the
     * class's static initialization, so MAPPERS is already filled and sorted here even though it
     * is declared below. Loading of this key goes through
     * NodeParametersUtils.ResponseMapperMigration.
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
    @ChoicesProvider(ArticleByScopusIdNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = ArticleByScopusIdNodeParametersResponseMapperChoicesProvider.class, type = EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once at class load. The raw body mapper goes in first, followed by any mappers
     * registered for the operation id articleByScopusId. The list is then sorted in ascending
     * priority. List.sort is stable, so an extension mapper with the same priority as the raw
     * mapper stays behind it. With no extension mappers, MAPPERS holds one entry, and that entry
     * is the default result format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("articleByScopusId"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Returns the same static MAPPERS list that getRequestParams passes to the builder, so the
     * dialog choices and the mapper picked at request time share one source. The class also serves
     * as the Effect predicate on resultFormat.
     */
    private static final class ArticleByScopusIdNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

	/**
	 * Checks only the two required settings. An enabled optional value that is null or empty
	 * passes here and reaches getRequestParams as it is.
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

	/**
	 * Builds a new request description from the current field values on every call. The path
	 * parameter is added first, then the query parameters in a fixed order, then the header. This
	 * order differs from the order in which the fields are declared.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

		builder.setMethod("GET");
		builder.setPath("/article/scopus_id/{scopus_id}");

		// Always added, under the name that matches the {scopus_id} placeholder in the path
		// template set just above.
		builder.addParam(new Param(ParamType.PATH, "scopus_id", scopusId));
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
			builder.addParam(new Param(ParamType.QUERY, "xml-encode", xmlEncode));
		}
		if (xmlDecodeEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "xml-decode", xmlDecode));
		}
		if (amsRedirectEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "amsRedirect", amsRedirect));
		}
		if (cRClickthroughClientTokenEnabled) {
			builder.addParam(new Param(ParamType.HEADER, "CR-Clickthrough-Client-Token", cRClickthroughClientToken));
		}

		// A GET request with no body, so no body parameters are collected.
		builder.setBodyType(BodyType.NONE);

		builder.setResponseType(responseType);
		builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);

		// Hands the full mapper list and the stored identifier to the builder, which does the
		// selection. The list is the one fixed at class load, so mappers registered later are not
		// seen.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}

}
