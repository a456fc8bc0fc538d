/*
 * Holds the dialog settings for a GET request to /article/eid/{eid} and turns them into request
 * parameters. Each optional parameter is a pair: a boolean toggle tied to a BooleanReference
 * marker class, and a value field whose Effect shows it only while that toggle is set.
 * getRequestParams adds a parameter only when its toggle is true, whatever value is stored.
 * validate rejects a missing Eid or Result Format. The static MAPPERS list, filled and sorted in
 * the static initializer, supplies both the Result Format choices and their default.
 */
package com.bratavan.nodes.library.scopus.operation.articlebyeid;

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
 * Every field carries loadDefaultIfAbsent, so its initializer value is also what is used when a
 * setting is missing from the loaded settings.
 */
final class ArticleByEidNodeParameters implements HttpRequestNodeParameters {

    /**
     * Supplies the fixed View options from VIEW_VALUES, so the dropdown and the list of allowed
     * values stay in step.
     */
    private static final class ViewChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            // Arrays.asList wraps the array without copying it, so the returned list is fixed-size
            // and reflects VIEW_VALUES directly.
            return Arrays.asList(VIEW_VALUES);
        }
    }

    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(NodeParametersInput context) {
            // Passes this node's six media types to the shared helper. getRequestParams also sends
            // the same array as the alternative response types, so the dropdown and the request
            // draw on one list.
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * Required, with a null default. The dialog rejects empty text, and validate repeats the check
     * in code so that null is caught as well as an empty string.
     */
    @Widget(
        title = "Eid",
        description = "Electronic Identifier of the article.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = IsNotEmptyValidation.class)
    String eid = null;

    /**
     * This is the toggle pattern used for every optional parameter below. The boolean is the
     * switch, and its BooleanReference marker lets the paired value field's Effect show that field
     * only while the boolean is true.
     */
    @Widget(
        title = "Set CR Clickthrough Client Token",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(CRClickthroughClientTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean cRClickthroughClientTokenEnabled = false;

    /**
     * A marker type with no body. It exists only to name this toggle as the predicate of an
     * Effect.
     */
    private static final class CRClickthroughClientTokenEnabledRef implements BooleanReference { }

    /**
     * The only optional value sent as an HTTP header rather than a query parameter. See the last
     * conditional branch in getRequestParams.
     */
    @Widget(
        title = "CR Clickthrough Client Token",
        description = "Crossref client token for clickthrough tracking.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = CRClickthroughClientTokenEnabledRef.class,
        type = Effect.EffectType.SHOW)
    String cRClickthroughClientToken = null;

    @Widget(
        title = "Set Access Token",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled = false;

    private static final class AccessTokenEnabledRef implements BooleanReference { }

    /**
     * Sent as the query parameter access_token, and only while accessTokenEnabled is true.
     */
    @Widget(
        title = "Access Token",
        description = "Override for Authorization header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = AccessTokenEnabledRef.class,
        type = Effect.EffectType.SHOW)
    String accessToken = null;

    @Widget(
        title = "Set Insttoken",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(InsttokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean insttokenEnabled = false;

    private static final class InsttokenEnabledRef implements BooleanReference { }

    /**
     * Sent as the query parameter insttoken, and only while insttokenEnabled is true.
     */
    @Widget(
        title = "Insttoken",
        description = "Override for X-ELS-Insttoken header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = InsttokenEnabledRef.class,
        type = Effect.EffectType.SHOW)
    String insttoken = null;

    @Widget(
        title = "Set Api Key",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled = false;

    private static final class ApiKeyEnabledRef implements BooleanReference { }

    /**
     * Sent as the query parameter apiKey, and only while apiKeyEnabled is true.
     */
    @Widget(
        title = "Api Key",
        description = "Override for X-ELS-APIKey header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = ApiKeyEnabledRef.class,
        type = Effect.EffectType.SHOW)
    String apiKey = null;

    @Widget(
        title = "Set Req Id",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled = false;

    private static final class ReqIdEnabledRef implements BooleanReference { }

    @Widget(
        title = "Req Id",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = ReqIdEnabledRef.class,
        type = Effect.EffectType.SHOW)
    String reqId = null;

    @Widget(
        title = "Set Ver",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled = false;

    private static final class VerEnabledRef implements BooleanReference { }

    @Widget(
        title = "Ver",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = VerEnabledRef.class,
        type = Effect.EffectType.SHOW)
    String ver = null;

    @Widget(
        title = "Set View",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled = false;

    private static final class ViewEnabledRef implements BooleanReference { }

    /**
     * META is only the preselected choice. Nothing is sent unless viewEnabled is true, so a node
     * with default settings sends no view parameter at all.
     */
    @Widget(
        title = "View",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = ViewEnabledRef.class,
        type = Effect.EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "META";

    /**
     * The array order is the dropdown order. validate does not check that a stored view value
     * appears in this list.
     */
    private static final String[] VIEW_VALUES = new String[] { "META", "META_ABS", "META_ABS_REF", "FULL", "ENTITLED" };

    @Widget(
        title = "Set Field",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled = false;

    private static final class FieldEnabledRef implements BooleanReference { }

    /**
     * Free text sent exactly as entered. Nothing here splits or checks the comma-separated list,
     * and view is still sent alongside it when both toggles are on.
     */
    @Widget(
        title = "Field",
        description = "Comma-separated list of specific fields to return. Overrides view.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = FieldEnabledRef.class,
        type = Effect.EffectType.SHOW)
    String field = null;

    @Widget(
        title = "Set Xml Encode",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(XmlEncodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean xmlEncodeEnabled = false;

    private static final class XmlEncodeEnabledRef implements BooleanReference { }

    /**
     * Stored as the string "false" or "true", not as a boolean, so the value can be sent as query
     * text unchanged. The custom persistor decides how it is saved.
     */
    @Widget(
        title = "Xml Encode",
        description = "Retain original markup as XML-encoded characters.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = XmlEncodeEnabledRef.class,
        type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Xml_EncodePersistor.class)
    String xmlEncode = "false";

    /**
     * Saves and loads this string choice under the key xmlEncode. The request uses the separate
     * wire name xml-encode, so renaming CONFIG_KEY changes only where the setting is stored and
     * read, not what is sent.
     */
    private static final class Xml_EncodePersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "xmlEncode";
        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(
        title = "Set Xml Decode",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(XmlDecodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean xmlDecodeEnabled = false;

    private static final class XmlDecodeEnabledRef implements BooleanReference { }

    /**
     * Works the same way as xmlEncode: a string choice saved under xmlDecode and sent as
     * xml-decode.
     */
    @Widget(
        title = "Xml Decode",
        description = "Retain original markup in response fields.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = XmlDecodeEnabledRef.class,
        type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Xml_DecodePersistor.class)
    String xmlDecode = "false";

    /**
     * The base persistor receives only this key. Keep it equal to the key used for previously
     * saved settings.
     */
    private static final class Xml_DecodePersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "xmlDecode";
        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(
        title = "Set Ams Redirect",
        description = "")
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AmsRedirectEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean amsRedirectEnabled = false;

    private static final class AmsRedirectEnabledRef implements BooleanReference { }

    /**
     * A string choice saved under amsRedirect. It is sent under that same name, unlike the two XML
     * options.
     */
    @Widget(
        title = "Ams Redirect",
        description = "Redirect to Author Manuscript version if available.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
        predicate = AmsRedirectEnabledRef.class,
        type = Effect.EffectType.SHOW)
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
     * The six media types offered as fixed response types. getRequestParams also passes this array
     * as the alternatives, so adding an entry here updates both the dropdown and the request.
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
     * The default "auto" is not one of RESPONSE_TYPE_VALUES. validate does not check this field,
     * so whatever string is stored is passed to the builder.
     */
    @Widget(
        title = "Response Type",
        description =
            "Specify the response type. With <b>Auto-detect</b> \u2013 the default \u2013 the type is taken from the response itself, which\n"
                + "is the appropriate choice whenever the API determines the type based on the request parameters; note that in this\n"
                + "case the structure of the output table is only known once the node was executed. The following response types are\n"
                + "available:\n" + "<ul>\n" +
                "\t<li><tt>text/xml</tt></li>\n" +
                "\t<li><tt>application/json</tt></li>\n" +
                "\t<li><tt>application/pdf</tt></li>\n" +
                "\t<li><tt>image/png</tt></li>\n" +
                "\t<li><tt>text/plain</tt></li>\n" +
                "\t<li><tt>application/rdf+xml</tt></li>\n" +
            "</ul>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    /**
     * The default is taken from MAPPERS.get(0). This instance initializer runs only after the
     * class's static block has filled and sorted MAPPERS, so the default is the first mapper in
     * priority order.
     */
    @Widget(
        title = "Result Format",
        description =
            "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + "<ul>\n" + "\t<li><b>body:</b> Response body</li>\n"
            + "\t<li><b>status:</b> HTTP status code</li>\n" + "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ArticleByEidNodeParametersResponseMapperChoicesProvider.class)
    @Effect(
        predicate = ArticleByEidNodeParametersResponseMapperChoicesProvider.class,
        type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Gives the shared choices logic this node's mapper list, so the Result Format options and the
     * default come from one source.
     */
    private static final class ArticleByEidNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }


    /**
     * Changed only while the class initializes. It is filled and then sorted in the static block,
     * and afterwards read by the choices provider, by the resultFormat default and by
     * pickResponseMapper.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The raw-body mapper is added first. After sorting it keeps first place only if no other
        // mapper has a lower priority.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
        .build());

        // Appends whatever mappers ExtensionResponseMapper returns for the operation id
        // articleByEid.
        MAPPERS.addAll(ExtensionResponseMapper //
            .matchingOperationId("articleByEid"));

        // The sort sets which mapper becomes the default. For example, if the raw mapper had
        // priority 10 and an extension mapper 5, the extension mapper would move to index 0 and
        // become the default Result Format. List.sort is stable, so mappers with equal priority
        // keep insertion order, and the raw mapper stays ahead of them.
        MAPPERS.sort(//
            Comparator //
            .comparing(ResponseMapper::priority) //
        );
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Eid is checked before Result Format. Text made only of whitespace passes, because only
        // isEmpty is tested. Optional values are never checked, so a toggle that is on with a null
        // value also passes.
        if (eid == null || eid.isEmpty())
        	throw new InvalidSettingsException("Value for “Eid” is required.");
        else if (resultFormat == null || resultFormat.isEmpty())
        	throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams //
            .Builder();

        // Sets a fixed method and path template. The {eid} placeholder is matched by name with the
        // PATH parameter added next.
        builder.setMethod("GET");
        builder.setPath("/article/eid/{eid}");

        // Added unconditionally, unlike every parameter after it, because validate requires Eid.
        builder.addParam(new Param(//
            ParamType.PATH, //
            "eid", //
            eid)
        );
        // Every optional parameter uses this same guard: it is added only when its toggle is true.
        // For example, with accessTokenEnabled false the token is left out even if text was typed
        // into the field.
        if (accessTokenEnabled)
        builder.addParam(new Param(//
            ParamType.QUERY, //
            "access_token", //
            accessToken)
        );
        if (insttokenEnabled)
        builder.addParam(new Param(//
            ParamType.QUERY, //
            "insttoken", //
            insttoken)
        );
        if (apiKeyEnabled)
        builder.addParam(new Param(//
            ParamType.QUERY, //
            "apiKey", //
            apiKey)
        );
        if (reqIdEnabled)
        builder.addParam(new Param(//
            ParamType.QUERY, //
            "reqId", //
            reqId)
        );
        if (verEnabled)
        builder.addParam(new Param(//
            ParamType.QUERY, //
            "ver", //
            ver)
        );
        // The field's default META matters only here, once viewEnabled is true.
        if (viewEnabled)
        builder.addParam(new Param(//
            ParamType.QUERY, //
            "view", //
            view)
        );
        if (fieldEnabled)
        builder.addParam(new Param(//
            ParamType.QUERY, //
            "field", //
            field)
        );
        // The boolean-choice strings are sent as text under hyphenated wire names that differ from
        // their config keys.
        if (xmlEncodeEnabled)
        builder.addParam(new Param(//
            ParamType.QUERY, //
            "xml-encode", //
            xmlEncode)
        );
        if (xmlDecodeEnabled)
        builder.addParam(new Param(//
            ParamType.QUERY, //
            "xml-decode", //
            xmlDecode)
        );
        if (amsRedirectEnabled)
        builder.addParam(new Param(//
            ParamType.QUERY, //
            "amsRedirect", //
            amsRedirect)
        );
        // Added last, after all query parameters. It is the only HEADER parameter in this request.
        if (cRClickthroughClientTokenEnabled)
        builder.addParam(new Param(//
            ParamType.HEADER, //
            "CR-Clickthrough-Client-Token", //
            cRClickthroughClientToken)
        );


        // A GET request, so no body is attached.
        builder.setBodyType(BodyType.NONE);
        // Sets the chosen type, which may be "auto", and the full fixed list of alternatives
        // separately.
        builder.setResponseType(responseType);
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Picks from MAPPERS using the identifier stored in resultFormat. validate ensures the
        // identifier is not empty, but not that it matches a mapper in the list.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
