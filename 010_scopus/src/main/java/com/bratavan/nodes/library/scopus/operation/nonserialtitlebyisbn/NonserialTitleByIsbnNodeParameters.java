/*
 * Holds the dialog settings for the ISBN lookup node and turns them into an HTTP request
 * description. Each optional query parameter is a pair: a boolean toggle, whose marker class
 * drives a SHOW effect on its value field, and the value itself. The framework calls validate to
 * reject settings that lack an ISBN or a result format. getRequestParams then builds a GET for the
 * ISBN path, adds only the toggled query parameters, and chooses an output mapper. The static
 * MAPPERS list, built once per class, supplies both the dialog choices and the mapper chosen for
 * the request.
 */
package com.bratavan.nodes.library.scopus.operation.nonserialtitlebyisbn;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Parameters and parameter validation.
 * NonserialTitleByIsbnNodeParameters class.
 *
 */
@SuppressWarnings("restriction")
final class NonserialTitleByIsbnNodeParameters implements HttpRequestNodeParameters {

    /**
     * Parameter {@link #isbn}.
     */
    @Widget(title="Isbn", description="ISBN of the book (13 or 10 digits).\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String isbn;

    /**
     * Parameter {@link #accessTokenEnabled}.
     */
    @Widget(title="Set Access Token", description="") 
    @WidgetInternal(hideControlInNodeDescription="The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(AccessTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean accessTokenEnabled;

    private static final class AccessTokenEnabledRef implements BooleanReference {}

    /**
     * Parameter {@link #accessToken}.
     */
    @Widget(title="Access Token", description="Override for Authorization header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=AccessTokenEnabledRef.class, type= Effect.EffectType.SHOW)
    String accessToken;

    /**
     * Parameter {@link #apiKeyEnabled}.
     */
    @Widget(title="Set Api Key", description="") 
    @WidgetInternal(hideControlInNodeDescription="The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ApiKeyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyEnabled;

    /**
     * Links apiKeyEnabled to the visibility of apiKey. If the box is unticked, the field is hidden
     * and getRequestParams also leaves the apiKey query parameter out.
     */
    private static final class ApiKeyEnabledRef implements BooleanReference {}

    /**
     * Parameter {@link #apiKey}.
     */
    @Widget(title="Api Key", description="Override for X-ELS-APIKey header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=ApiKeyEnabledRef.class, type= Effect.EffectType.SHOW)
    String apiKey;

    /**
     * Parameter {@link #reqIdEnabled}.
     */
    @Widget(title="Set Req Id", description="") 
    @WidgetInternal(hideControlInNodeDescription="The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ReqIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reqIdEnabled;

    /**
     * Controls the visibility of reqId; the value is sent only while the toggle is set.
     */
    private static final class ReqIdEnabledRef implements BooleanReference {}

    /**
     * Parameter {@link #reqId}.
     */
    @Widget(title="Req Id", description="\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=ReqIdEnabledRef.class, type= Effect.EffectType.SHOW)
    String reqId;

    /**
     * Parameter {@link #verEnabled}.
     */
    @Widget(title="Set Ver", description="") 
    @WidgetInternal(hideControlInNodeDescription="The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(VerEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean verEnabled;

    /**
     * Controls the visibility of ver, and whether it is sent.
     */
    private static final class VerEnabledRef implements BooleanReference {}

    /**
     * Parameter {@link #ver}.
     */
    @Widget(title="Ver", description="\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=VerEnabledRef.class, type= Effect.EffectType.SHOW)
    String ver;

    /**
     * Parameter {@link #viewEnabled}.
     */
    @Widget(title="Set View", description="") 
    @WidgetInternal(hideControlInNodeDescription="The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ViewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean viewEnabled;

    /**
     * Controls the visibility of view. While the box is unticked, the "STANDARD" default is never
     * sent.
     */
    private static final class ViewEnabledRef implements BooleanReference {}

    /**
     * Parameter {@link #view}.
     */
    @Widget(title="View", description="COVERIMAGE returns a GIF cover image instead of metadata.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=ViewEnabledRef.class, type= Effect.EffectType.SHOW)
    @ChoicesProvider(ViewChoicesProvider.class)
    String view = "STANDARD";
    /**
     * Lists the allowed view values in display order. The field default "STANDARD" is the first
     * entry.
     */
    private static final String[]  VIEW_VALUES = new String[] { //
        "STANDARD", //
        "COVERIMAGE" //
    }; 

    /*    
     * Values display widget, allows a user to see the allowed enum values. 
     */
    private static final class ViewChoicesProvider  implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Arrays.asList wraps the array as a fixed-size list, so the dialog offers exactly
            // these two values in declaration order.
            return Arrays.asList(NonserialTitleByIsbnNodeParameters.VIEW_VALUES);
        }
    }

    /**
     * Parameter {@link #fieldEnabled}.
     */
    @Widget(title="Set Field", description="") 
    @WidgetInternal(hideControlInNodeDescription="The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(FieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldEnabled;

    /**
     * Controls the visibility of field, and whether it is sent.
     */
    private static final class FieldEnabledRef implements BooleanReference {}

    /**
     * Parameter {@link #field}.
     */
    @Widget(title="Field", description="Comma-separated list of specific fields to return. Overrides view.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=FieldEnabledRef.class, type= Effect.EffectType.SHOW)
    String field;

    /**
     * Parameter {@link #responseType}.
     */
    private static final String[] RESPONSE_TYPE_VALUES = new String[] { //
        "text/xml", //
        "application/xml", //
        "application/json", //
        "image/gif" //
    };

    /**
     * The default "auto" is not one of RESPONSE_TYPE_VALUES; it stands for the Auto-detect choice
     * named in the description.
     */
    @Widget(title = "Response Type",
        description = "Specify the response type. With <b>Auto-detect</b> \u2013 the default \u2013 the type is taken from the response itself, which\n"
            + "is the appropriate choice whenever the API determines the type based on the request parameters; note that in this\n"
            + "case the structure of the output table is only known once the node was executed. The following response types are\n"
            + "available:\n"
            + "<ul>\n"
            + "\t<li><tt>text/xml</tt></li>\n"
            + "\t<li><tt>application/xml</tt></li>\n"
            + "\t<li><tt>application/json</tt></li>\n"
            + "\t<li><tt>image/gif</tt></li>\n"
            + "</ul>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {

        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            // Builds the choices from the same array that getRequestParams passes as alternative
            // response types, so the dialog and the request stay in step.
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * Parameter {@link #resultFormat}.
     *
     */
    @Widget(title = "Result Format",
        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + "<ul>\n" + "\t<li><b>body:</b> Response body</li>\n" + "\t<li><b>status:</b> HTTP status code</li>\n"
            + "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(NonserialTitleByIsbnNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = NonserialTitleByIsbnNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * This list is filled in the static block below, before any instance exists, so the instance
     * initializer of resultFormat can read MAPPERS.get(0). The block must stay after this
     * declaration.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The body-only mapper is always added, so the list is never empty and the resultFormat
        // default always has a first entry.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds the mappers registered by extensions for the operation id "nonserialTitleByIsbn".
        // This is the same id used as a keyword in the node factory.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("nonserialTitleByIsbn"));
        // Sorts in ascending priority order. After sorting, the default result format is whichever
        // mapper has the lowest priority, which need not be the body-only mapper.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class NonserialTitleByIsbnNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared static list, the same instance that getRequestParams uses to
            // choose a mapper.
            return MAPPERS;
        }
    }

    /**
     * Checks only isbn and resultFormat. The optional parameters may be blank even when their
     * toggles are set.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // This repeats the widget's non-empty rule, so stored settings with a missing or empty
        // ISBN are rejected here as well.
        if (isbn == null || isbn.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cIsbn\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        // The {isbn} placeholder is filled by the PATH parameter named "isbn" added next, so the
        // two names must match.
        builder.setPath("/nonserial/title/isbn/{isbn}");
        builder.addParam(new Param(ParamType.PATH, "isbn", isbn));
        // Each query parameter is added only when its toggle is set. For example, with
        // apiKeyEnabled true and the other toggles false, the request carries the isbn path value
        // and one query parameter, apiKey. The wire names can differ from the field names:
        // accessToken is sent as access_token.
        if (accessTokenEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "access_token", accessToken));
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
            // The view value comes from VIEW_VALUES through the choices widget.
            builder.addParam(new Param(ParamType.QUERY, "view", view));
        }
        if (fieldEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "field", field));
        }
        // A GET sends no request body.
        builder.setBodyType(BodyType.NONE);

        // Passes the user's selection as-is, including the "auto" default.
        builder.setResponseType(responseType);
        // The full list of known types is also supplied alongside the selected one.
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);

        // Resolves the stored resultFormat identifier against the same sorted MAPPERS list that
        // filled the dialog choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
