/*
 * Holds the dialog settings for an article-by-DOI request and turns them into request parameters.
 * Most optional parameters come as a pair: a boolean "Set …" flag, referenced through its own
 * BooleanReference so that a SHOW effect reveals the value field. getRequestParams sends a value
 * only when its flag is true. validate rejects an empty DOI or result format. getRequestParams
 * builds a GET with path, query and header parameters, no body, the chosen response type and a
 * mapper picked from MAPPERS. MAPPERS is filled once in a static block and shared with the
 * result-format choices.
 */
package com.bratavan.nodes.library.scopus.operation.articlebydoi;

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

final class ArticleByDoiNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the fixed VIEW_VALUES list and ignores the context. Arrays.asList returns a
     * fixed-size list backed by the array itself.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }
    }

    /**
     * Builds the choices from RESPONSE_TYPE_VALUES through NodeParametersUtils. The same array is
     * also passed as the alternative response types in getRequestParams, so the dialog and the
     * request share one list.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    // Path Params
    @Widget(title = "Doi", description = "Digital Object Identifier of the article.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String doi = null;

    // Optional Parameters
    @Widget(title = "Set CR Clickthrough Client Token", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(CRClickthroughClientTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean cRClickthroughClientTokenEnabled = false;

    /**
     * Marker type that links the flag above to the SHOW effect on the token field below.
     */
    private static final class CRClickthroughClientTokenEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the header CR-Clickthrough-Client-Token, the only header parameter here, and only
     * while its flag is set.
     */
    @Widget(title = "CR Clickthrough Client Token", description = "Crossref client token for clickthrough tracking.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CRClickthroughClientTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String cRClickthroughClientToken = null;

    /**
     * Like every "Set …" flag, WidgetInternal hides it from the node description and
     * loadDefaultIfAbsent makes older settings without this key load false.
     */
    @Widget(title = "Set Access Token", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    /**
     * Drives the SHOW effect on the access token field.
     */
    private static final class AccessTokenEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the query parameter access_token, not as a header, when the flag is set.
     */
    @Widget(title = "Access Token", description = "Override for Authorization header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String accessToken = null;

    /**
     * Enables the insttoken query parameter.
     */
    @Widget(title = "Set Insttoken", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;

    /**
     * Drives the SHOW effect on the insttoken field.
     */
    private static final class InsttokenEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the query parameter insttoken when enabled.
     */
    @Widget(title = "Insttoken", description = "Override for X-ELS-Insttoken header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String insttoken = null;

    /**
     * Enables the apiKey query parameter.
     */
    @Widget(title = "Set Api Key", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    /**
     * Drives the SHOW effect on the API key field.
     */
    private static final class ApiKeyEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the query parameter apiKey when enabled.
     */
    @Widget(title = "Api Key", description = "Override for X-ELS-APIKey header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = Effect.EffectType.SHOW)
    String apiKey = null;

    /**
     * Enables the reqId query parameter.
     */
    @Widget(title = "Set Req Id", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    /**
     * Drives the SHOW effect on the request id field.
     */
    private static final class ReqIdEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the query parameter reqId when enabled. There is no choice list, so any text is
     * accepted.
     */
    @Widget(title = "Req Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String reqId = null;

    /**
     * Enables the ver query parameter.
     */
    @Widget(title = "Set Ver", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;

    /**
     * Drives the SHOW effect on the ver field.
     */
    private static final class VerEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the query parameter ver when enabled, as free text.
     */
    @Widget(title = "Ver", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = Effect.EffectType.SHOW)
    String ver = null;

    /**
     * Enables the view query parameter.
     */
    @Widget(title = "Set View", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    /**
     * Drives the SHOW effect on the view dropdown.
     */
    private static final class ViewEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to "META", the first entry of VIEW_VALUES. The default counts only once viewEnabled
     * is true, because otherwise no view parameter is sent at all.
     */
    @Widget(title = "View", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "META";

    /**
     * Read by ViewChoicesProvider at call time. Static initialisation finishes before any provider
     * call, so declaring the array after the field that uses it is harmless.
     */
    private static final String[] VIEW_VALUES = new String[]{"META", "META_ABS", "META_ABS_REF", "FULL", "ENTITLED"};

    /**
     * Enables the field query parameter.
     */
    @Widget(title = "Set Field", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;

    /**
     * Drives the SHOW effect on the field text box.
     */
    private static final class FieldEnabledRef implements BooleanReference {
    }

    /**
     * Sent unchanged as the query parameter field. The text is not split or checked here.
     */
    @Widget(title = "Field", description = "Comma-separated list of specific fields to return. Overrides view.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = Effect.EffectType.SHOW)
    String field = null;

    /**
     * Enables the xml-encode query parameter.
     */
    @Widget(title = "Set Xml Encode", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(XmlEncodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean xmlEncodeEnabled = false;

    /**
     * Drives the SHOW effect on the xml-encode choice.
     */
    private static final class XmlEncodeEnabledRef implements BooleanReference {
    }

    /**
     * Held as the string "false" or "true" chosen through BooleanChoicesProvider. It is saved
     * under the config key xmlEncode but sent as the query parameter xml-encode, so the two names
     * differ.
     */
    @Widget(title = "Xml Encode", description = "Retain original markup as XML-encoded characters.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = XmlEncodeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Xml_EncodePersistor.class)
    String xmlEncode = "false";

    /**
     * Supplies only the config key. Reading and writing the string value is inherited from
     * BooleanChoicesPersistor.
     */
    private static final class Xml_EncodePersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "xmlEncode";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * Enables the xml-decode query parameter.
     */
    @Widget(title = "Set Xml Decode", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(XmlDecodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean xmlDecodeEnabled = false;

    /**
     * Drives the SHOW effect on the xml-decode choice.
     */
    private static final class XmlDecodeEnabledRef implements BooleanReference {
    }

    /**
     * Same scheme as xmlEncode: saved under xmlDecode and sent as the query parameter xml-decode.
     */
    @Widget(title = "Xml Decode", description = "Retain original markup in response fields.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = XmlDecodeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Xml_DecodePersistor.class)
    String xmlDecode = "false";

    /**
     * Supplies the config key xmlDecode to the shared boolean persistor.
     */
    private static final class Xml_DecodePersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "xmlDecode";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * Enables the amsRedirect query parameter.
     */
    @Widget(title = "Set Ams Redirect", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AmsRedirectEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean amsRedirectEnabled = false;

    /**
     * Drives the SHOW effect on the amsRedirect choice.
     */
    private static final class AmsRedirectEnabledRef implements BooleanReference {
    }

    /**
     * Holds "false" or "true". Here the config key and the query parameter name are both
     * amsRedirect.
     */
    @Widget(title = "Ams Redirect", description = "Redirect to Author Manuscript version if available.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AmsRedirectEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Ams_RedirectPersistor.class)
    String amsRedirect = "false";

    /**
     * Supplies the config key amsRedirect to the shared boolean persistor.
     */
    private static final class Ams_RedirectPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "amsRedirect";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    // Response Type
    private static final String[] RESPONSE_TYPE_VALUES = {"text/xml", "application/json", "application/pdf", "image/png",
            "text/plain", "application/rdf+xml"};
    /**
     * Defaults to "auto", which is not in RESPONSE_TYPE_VALUES. The value is handed unchanged to
     * setResponseType, and the choice list comes from ResponseTypeChoicesProvider.
     */
    @Widget(title = "Response Type", description = "Specify the response type. With <b>Auto-detect</b> – the default – the type is taken from the response itself, which\n"
            + "is the appropriate choice whenever the API determines the type based on the request parameters; note that in this\n"
            + "case the structure of the output table is only known once the node was executed. The following response types are\n"
            + "available:\n" + "<ul>\n" + "	<li><tt>text/xml</tt></li>\n" + "	<li><tt>application/json</tt></li>\n"
            + "	<li><tt>application/pdf</tt></li>\n" + "	<li><tt>image/png</tt></li>\n"
            + "	<li><tt>text/plain</tt></li>\n" + "	<li><tt>application/rdf+xml</tt></li>\n" + "</ul>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    // Result Format
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + "<ul>\n" + "	<li><b>body:</b> Response body</li>\n" + "	<li><b>status:</b> HTTP status code</li>\n"
            + "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Effect(type = Effect.EffectType.SHOW, predicate = ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Exposes MAPPERS to the shared provider. On resultFormat the same class also serves as the
     * SHOW effect's predicate, so the provider decides whether the field is shown.
     */
    private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Order matters: index 0 gives the default resultFormat, and pickResponseMapper searches this
     * list.
     */
    private static final List<ResponseMapper> MAPPERS;

    static {
        // Runs at class initialisation, before any instance field initialiser, so MAPPERS.get(0)
        // in resultFormat always sees a populated list.
        MAPPERS = new ArrayList<>();
        // This simple body mapper is always present, so the list is never empty and get(0) cannot
        // fail.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // The operation id must match the factory keyword "articleByDoi", or no extension mappers
        // are found.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("articleByDoi"));
        // Sorts ascending by priority, so insertion order is lost. For example, if an extension
        // mapper's priority sorts before the simple mapper's, it moves to index 0 and becomes the
        // default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks only the two required values. Enabled optional parameters left null or empty pass
     * unchecked.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Path Params
        if (doi == null || doi.isEmpty()) {
            // Needed beyond the dialog's IsNotEmptyValidation, because settings that load the null
            // default never pass through the widget.
            throw new InvalidSettingsException("Value for “Doi” is required.");
        }
        // Result Format
        if (resultFormat == null || resultFormat.isEmpty()) {
            // Catches a result format that the migration or loaded settings left null or empty.
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Assumes validate has passed. Flags are tested one by one, so each enabled option adds
     * exactly one Param, in a fixed order: path, then query, then header.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {doi} placeholder is filled by the PATH param named "doi" below, so the two names
        // must stay identical.
        builder.setPath("/article/doi/{doi}");
        // Path Params
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "doi", doi));
        // Optional Query Parameters
        if (accessTokenEnabled) {
            // The flag alone decides inclusion, so an enabled but null token is still handed to
            // the builder.
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY,
                    "access_token", accessToken));
        }
        if (insttokenEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "insttoken",
                    insttoken));
        }
        if (apiKeyEnabled) {
            builder.addParam(
                    new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "apiKey", apiKey));
        }
        if (reqIdEnabled) {
            builder.addParam(
                    new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "reqId", reqId));
        }
        if (verEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "ver", ver));
        }
        if (viewEnabled) {
            builder.addParam(
                    new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "view", view));
        }
        if (fieldEnabled) {
            builder.addParam(
                    new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "field", field));
        }
        if (xmlEncodeEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY,
                    "xml-encode", xmlEncode));
        }
        if (xmlDecodeEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY,
                    "xml-decode", xmlDecode));
        }
        if (amsRedirectEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY,
                    "amsRedirect", amsRedirect));
        }
        // Optional Header Parameters
        if (cRClickthroughClientTokenEnabled) {
            // The only HEADER param added. Every other optional value goes into the query string.
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER,
                    "CR-Clickthrough-Client-Token", cRClickthroughClientToken));
        }
        // Request Body
        builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
        // Response Type
        builder.setResponseType(responseType);
        // Reuses the dialog's response-type array, so the alternatives always equal the offered
        // choices.
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Result Format
        builder.pickResponseMapper(MAPPERS, resultFormat);
        // resultFormat is looked up in MAPPERS just before this call, so the built request carries
        // the selected mapper.
        return builder.build();
    }

}
