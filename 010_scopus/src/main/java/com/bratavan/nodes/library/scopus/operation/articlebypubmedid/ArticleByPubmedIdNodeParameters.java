/*
 * Holds the dialog settings for one GET request to /article/pubmed_id/{pubmed_id} and turns them
 * into request parameters. Each optional setting is a pair: a boolean toggle registered as a
 * reference, and a value field the dialog shows only while that toggle is set. validate rejects a
 * missing PubMed ID or result format. getRequestParams then sends the path value, every enabled
 * query parameter and the one optional header. A static, priority-sorted list of response mappers
 * supplies both the Result Format choices and the mapper picked for the request.
 */
package com.bratavan.nodes.library.scopus.operation.articlebypubmedid;

import com.bratavan.nodes.library.scopus.ExtensionResponseMapper;
import com.bratavan.nodes.library.scopus.HttpRequestNodeParameters;
import com.bratavan.nodes.library.scopus.NodeParametersUtils;
import com.bratavan.nodes.library.scopus.NodeParametersUtils.BooleanChoicesPersistor;
import com.bratavan.nodes.library.scopus.NodeParametersUtils.BooleanChoicesProvider;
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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Every setting lives in a plain field whose initializer is its default; with loadDefaultIfAbsent,
 * settings that lack a field's key load that initializer instead.
 */
final class ArticleByPubmedIdNodeParameters implements HttpRequestNodeParameters {

    /**
     * Returns the fixed VIEW_VALUES array as the View dropdown options; the array is a static
     * constant, so it is already set when the dialog asks.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(VIEW_VALUES);
        }

    }

    /**
     * Hands the six raw media types to the shared helper, which turns them into the Response Type
     * dropdown entries.
     */
    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {

        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }

    }

    /**
     * Starts as null, so a fresh node fails validate until an ID is entered; the dialog's
     * non-empty check and validate enforce the same rule, and the value fills the {pubmed_id} path
     * segment.
     */
    @Widget(title = "Pubmed Id", description = """
          PubMed/Medline identifier of the article.
          """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String pubmedId = null;

    /**
     * Each optional setting follows this pattern: a toggle tagged with its own reference type, and
     * a value field shown only while the toggle is true. getRequestParams sends the value only
     * when the toggle is set, whatever the value holds.
     */
    @Widget(
          title = "Set CR Clickthrough Client Token",
          description = ""
    )
    @WidgetInternal(
          hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
                + "hence it would only add noise to the node description."
    )
    @ValueReference(CRClickthroughClientTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean cRClickthroughClientTokenEnabled = false;

    /**
     * Marker type with no members; the ValueReference on the toggle and the Effect predicate on
     * the value field both name it, which links the two.
     */
    private static final class CRClickthroughClientTokenEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the CR-Clickthrough-Client-Token header, the only optional value that travels in a
     * header rather than the query string.
     */
    @Widget(title = "CR Clickthrough Client Token", description = """
          Crossref client token for clickthrough tracking.
          """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CRClickthroughClientTokenEnabledRef.class, type = EffectType.SHOW)
    String cRClickthroughClientToken = null;

    @Widget(
          title = "Set Access Token",
          description = ""
    )
    @WidgetInternal(
          hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
                + "hence it would only add noise to the node description."
    )
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    private static final class AccessTokenEnabledRef implements BooleanReference {
    }

    /**
     * getRequestParams sends this as the access_token query parameter.
     */
    @Widget(title = "Access Token", description = """
          Override for Authorization header.
          """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AccessTokenEnabledRef.class, type = EffectType.SHOW)
    String accessToken = null;

    @Widget(
          title = "Set Insttoken",
          description = ""
    )
    @WidgetInternal(
          hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
                + "hence it would only add noise to the node description."
    )
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;

    private static final class InsttokenEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the insttoken query parameter when insttokenEnabled is set.
     */
    @Widget(title = "Insttoken", description = """
          Override for X-ELS-Insttoken header.
          """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = InsttokenEnabledRef.class, type = EffectType.SHOW)
    String insttoken = null;

    @Widget(
          title = "Set Api Key",
          description = ""
    )
    @WidgetInternal(
          hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
                + "hence it would only add noise to the node description."
    )
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    private static final class ApiKeyEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the apiKey query parameter when apiKeyEnabled is set.
     */
    @Widget(title = "Api Key", description = """
          Override for X-ELS-APIKey header.
          """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyEnabledRef.class, type = EffectType.SHOW)
    String apiKey = null;

    @Widget(
          title = "Set Req Id",
          description = ""
    )
    @WidgetInternal(
          hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
                + "hence it would only add noise to the node description."
    )
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    private static final class ReqIdEnabledRef implements BooleanReference {
    }

    /**
     * Free text sent as the reqId query parameter; the dialog offers no choices or validation for
     * it.
     */
    @Widget(title = "Req Id", description = """

          """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReqIdEnabledRef.class, type = EffectType.SHOW)
    String reqId = null;

    @Widget(
          title = "Set Ver",
          description = ""
    )
    @WidgetInternal(
          hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
                + "hence it would only add noise to the node description."
    )
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;

    private static final class VerEnabledRef implements BooleanReference {
    }

    /**
     * Free text sent as the ver query parameter when verEnabled is set.
     */
    @Widget(title = "Ver", description = """

          """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = VerEnabledRef.class, type = EffectType.SHOW)
    String ver = null;

    @Widget(
          title = "Set View",
          description = ""
    )
    @WidgetInternal(
          hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
                + "hence it would only add noise to the node description."
    )
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    private static final class ViewEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to META, the first of VIEW_VALUES, yet no view parameter is sent until viewEnabled
     * is switched on.
     */
    @Widget(title = "View", description = """

          """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ViewEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "META";
    /**
     * Declared after the provider and field that use it; as a static constant it is initialized
     * before any instance or dialog call reads it.
     */
    private static final String[] VIEW_VALUES = new String[]{"META", "META_ABS", "META_ABS_REF", "FULL", "ENTITLED"};

    @Widget(
          title = "Set Field",
          description = ""
    )
    @WidgetInternal(
          hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
                + "hence it would only add noise to the node description."
    )
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;

    private static final class FieldEnabledRef implements BooleanReference {
    }

    /**
     * Passed through as typed in the field query parameter; nothing here splits or trims the
     * comma-separated list.
     */
    @Widget(title = "Field", description = """
          Comma-separated list of specific fields to return. Overrides view.
          """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = EffectType.SHOW)
    String field = null;

    @Widget(
          title = "Set Xml Encode",
          description = ""
    )
    @WidgetInternal(
          hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
                + "hence it would only add noise to the node description."
    )
    @ValueReference(XmlEncodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean xmlEncodeEnabled = false;

    private static final class XmlEncodeEnabledRef implements BooleanReference {
    }

    /**
     * Holds a string offered by BooleanChoicesProvider, "false" by default, which is sent verbatim
     * as the xml-encode query value and stored through the persistor below.
     */
    @Widget(title = "Xml Encode", description = """
          Retain original markup as XML-encoded characters.
          """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = XmlEncodeEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(BooleanChoicesProvider.class)
    @Persistor(Xml_EncodePersistor.class)
    String xmlEncode = "false";

    /**
     * Gives the shared boolean-choice persistence the settings key xmlEncode, which matches the
     * field name.
     */
    private static final class Xml_EncodePersistor extends BooleanChoicesPersistor {

        static final String CONFIG_KEY = "xmlEncode";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }

    }

    @Widget(
          title = "Set Xml Decode",
          description = ""
    )
    @WidgetInternal(
          hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
                + "hence it would only add noise to the node description."
    )
    @ValueReference(XmlDecodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean xmlDecodeEnabled = false;

    private static final class XmlDecodeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Xml Decode", description = """
          Retain original markup in response fields.
          """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = XmlDecodeEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(BooleanChoicesProvider.class)
    @Persistor(Xml_DecodePersistor.class)
    String xmlDecode = "false";

    /**
     * Same as Xml_EncodePersistor, under the key xmlDecode.
     */
    private static final class Xml_DecodePersistor extends BooleanChoicesPersistor {

        static final String CONFIG_KEY = "xmlDecode";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }

    }

    @Widget(
          title = "Set Ams Redirect",
          description = ""
    )
    @WidgetInternal(
          hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, "
                + "hence it would only add noise to the node description."
    )
    @ValueReference(AmsRedirectEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean amsRedirectEnabled = false;

    private static final class AmsRedirectEnabledRef implements BooleanReference {
    }

    /**
     * Uses the same string choice scheme as xmlEncode and is sent as the amsRedirect query
     * parameter.
     */
    @Widget(title = "Ams Redirect", description = """
          Redirect to Author Manuscript version if available.
          """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AmsRedirectEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(BooleanChoicesProvider.class)
    @Persistor(Ams_RedirectPersistor.class)
    String amsRedirect = "false";

    private static final class Ams_RedirectPersistor extends BooleanChoicesPersistor {

        static final String CONFIG_KEY = "amsRedirect";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }

    }

    /**
     * The six media types listed in the Response Type description. They are used both for the
     * dropdown choices and as the alternative response types handed to the request builder.
     */
    private static final String[] RESPONSE_TYPE_VALUES = new String[]{"text/xml", "application/json", "application/pdf", "image/png", "text/plain", "application/rdf+xml"};

    /**
     * Defaults to "auto", which is not among RESPONSE_TYPE_VALUES; getRequestParams passes
     * whatever is stored here to setResponseType unchanged.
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
     * The default is the identifier of whichever mapper sorts first in MAPPERS. This instance
     * initializer runs after the static block, so the list is already filled and sorted. It is
     * never empty because the body-only simple mapper is always added. The choices provider class
     * also serves as the predicate for showing this control.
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
    @ChoicesProvider(ArticleByPubmedIdNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = ArticleByPubmedIdNodeParametersResponseMapperChoicesProvider.class, type = EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Exposes the shared MAPPERS list to the common provider, which builds the Result Format
     * choices from it.
     */
    private static final class ArticleByPubmedIdNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Static and filled once in the block below; the dropdown and pickResponseMapper both read
     * this same list, so their choices stay in step.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Added unconditionally, which keeps the list non-empty for the get(0) in the resultFormat
        // default.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers registered for the operation id articleByPubmedId, the same id used in
        // the factory's keywords; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("articleByPubmedId"));
        // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
        // insertion order, and the simple mapper stays ahead of extensions that tie with it. If an
        // extension has a lower priority value than the simple mapper, it moves to index 0 and
        // becomes the default Result Format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks only the two required values; enabled optional parameters with a null or empty value
     * still pass.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Only null and the empty string fail; an ID made of spaces passes this check.
        if ((pubmedId == null) || pubmedId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Pubmed Id” is required.");
        }
        // As above, only null and the empty string are rejected.
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds a fresh parameter set from the current field values on each call; it does not call
     * validate itself.
     */
    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/article/pubmed_id/{pubmed_id}");
        // The path parameter is always added and fills the {pubmed_id} placeholder set just above.
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "pubmed_id", pubmedId));
        // Each optional block below checks only its toggle, so an enabled parameter is added even
        // if its value is null. Disabled values stay saved but are never sent.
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
        // The three choice-based parameters send their stored string, such as the default "false",
        // not a Java boolean.
        if (xmlEncodeEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "xml-encode", xmlEncode));
        }
        if (xmlDecodeEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "xml-decode", xmlDecode));
        }
        if (amsRedirectEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "amsRedirect", amsRedirect));
        }
        // The header is added last, after all query parameters.
        if (cRClickthroughClientTokenEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "CR-Clickthrough-Client-Token", cRClickthroughClientToken));
        }
        // A GET carries no body here, so the body type is fixed to NONE.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType(responseType);
        // All six media types are passed, whichever responseType was chosen.
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Passes the sorted mapper list together with the stored identifier, so the mapper for
        // this request comes from the same list the dropdown showed.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
