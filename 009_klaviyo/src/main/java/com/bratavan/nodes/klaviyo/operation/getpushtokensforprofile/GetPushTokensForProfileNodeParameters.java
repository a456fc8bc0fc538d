/*
 * Holds the settings for a GET request that lists a profile's push tokens, and turns those
 * settings into request parameters. validate rejects empty required text. getRequestParams then
 * builds the request: the id fills the path placeholder, the optional sparse field names become
 * repeated query parameters only while their toggle is on, and the revision goes into a header.
 * The chosen result format is looked up in a static list of response mappers. That list is built
 * and sorted by priority once, at class load, and it also supplies the choices shown in the format
 * dropdown.
 */
package com.bratavan.nodes.klaviyo.operation.getpushtokensforprofile;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * The framework fills the package-private fields below from stored settings, and the node model
 * then calls validate and getRequestParams on them.
 */
final class GetPushTokensForProfileNodeParameters implements HttpRequestNodeParameters {

   /**
     * Custom persistor for multi-element array fields that stores all element values
     * as a single string array setting.
     *
     */
    private static final class Fields_Push_TokenPersistor implements NodeParametersPersistor<Fields_Push_Token[]> {

        /**
         * Resolves to the first choice, "background", so a fresh node or settings that lack the
         * key start with a single-entry list.
         */
        static final String DEFAULT_ELEMENT_VALUE = GetPushTokensForProfileNodeParameters.FIELDS_PUSH_TOKEN_VALUES[0];
        /**
         * The whole array is stored under this one key as a plain string array, rather than as one
         * nested setting per element.
         */
        static final String CONFIG_KEY = "fieldsPushToken";

        @Override
        public Fields_Push_Token[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, this falls back to the one-element default. Each stored string
            // becomes a wrapper, so a stored {"id", "token"} loads as two rows.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                .map(Fields_Push_Token::new)
                .toArray(Fields_Push_Token[]::new);
        }

        @Override
        public void save(final Fields_Push_Token[] obj, final NodeSettingsWO settings) {
            // Unwraps each row back to its text, which keeps the element order the user set.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor writes, so the framework knows which setting
            // it owns.
            return new String[][] { { CONFIG_KEY }};
        }
    }

    /**
     * Wrapper class to provide the widget declarations in a multi-element format
     *
     */
   static final class Fields_Push_Token implements WidgetGroup {
        /**
         * Each array row is one untitled dropdown, whose options come from the provider below.
         */
        @Widget(title = "", description="")
        @ChoicesProvider(Fields_Push_TokenChoicesProvider.class)
        String text;

        private static final class Fields_Push_TokenChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Arrays.asList gives a fixed-size view backed by the static array, not a copy.
                return Arrays.asList(GetPushTokensForProfileNodeParameters.FIELDS_PUSH_TOKEN_VALUES);
            }
        }

        /**
         * Leaves text null until a value is set.
         */
        Fields_Push_Token() {
        }

        Fields_Push_Token(final String text) {
            this.text=text;
        }
    }


    /**
     * Starts as null. Settings that lack this key also load the null default, so the field stays
     * empty until the user fills it in. The widget flags an empty value, and validate rejects it.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
String id = null;

    /**
     * Custom reference class to track when the <b>Fields[push Token]</b> should be shown.
     */
    private static final class FieldsPushTokenEnabledRef implements BooleanReference {
    }

    /**
     * Its reference class drives the SHOW effect on the field list. The same flag also decides in
     * getRequestParams whether the list is sent at all.
     */
    @Widget(title = "Set Fields[push Token]", description = "Enable to set the optional field <b>Fields[push Token]</b>")
    @ValueReference(FieldsPushTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsPushTokenEnabled = false;

    /**
     * Hidden while the toggle is off. Whatever values it holds are sent only when
     * fieldsPushTokenEnabled is true.
     */
    @Widget(title = "Fields[push Token]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsPushTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Push_TokenPersistor.class)
    Fields_Push_Token[] fieldsPushToken = new Fields_Push_Token[] {
        new Fields_Push_Token(Fields_Push_TokenPersistor.DEFAULT_ELEMENT_VALUE)};
    // Choices for the multi-element list
    private static final String[] FIELDS_PUSH_TOKEN_VALUES = {
          "background",
          "created",
          "enablement_status",
          "id",
          "metadata",
          "metadata.app_build",
          "metadata.app_id",
          "metadata.app_name",
          "metadata.app_version",
          "metadata.device_id",
          "metadata.device_model",
          "metadata.environment",
          "metadata.klaviyo_sdk",
          "metadata.manufacturer",
          "metadata.os_name",
          "metadata.os_version",
          "metadata.sdk_version",
          "platform",
          "recorded_date",
          "token",
          "vendor",
    };
        
    /**
     * Required. The default is sent as the revision header unless the user edits it.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Defaults to the identifier of the first mapper after sorting. MAPPERS is filled in the
     * static block at class load, before any instance initializer runs, so index 0 exists even
     * though its declaration comes later.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> ID of push token</li>
        \t<li><b>Attributes:</b> </li>
        \t<li><b>Relationships:</b> </li>
        \t<li><b>Links:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetPushTokensForProfileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Hands the same MAPPERS list to the shared choices provider, so the dropdown offers exactly
     * the identifiers that pickResponseMapper can resolve.
     */
    private static final class GetPushTokensForProfileNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Mutable, but filled and sorted only once, in the static block below.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec sends each element of the response's data array to its own row; #2 uses
        // that element's array index as the row number. Within a row, type, id, attributes,
        // relationships and links go to columns 0 to 4, matching the five columns added next. A
        // response with two tokens gives two rows.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build()
        );
        // The raw-response option, which returns the response body as a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers registered for this operation identifier, which may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_push_tokens_for_profile"));
        // The sort is stable, so mappers with equal priority keep their insertion order. Whichever
        // mapper ends up first becomes the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The null check runs first because id starts as null when nothing was entered.
        if (this.id == null || this.id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/profiles/{id}/push-tokens");
        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        if (this.fieldsPushTokenEnabled) {
            // Adds one query parameter per list row, all under the same name. For example, rows
            // "id" and "token" give two fields[push-token] parameters.
            Arrays.stream(this.fieldsPushToken).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[push-token]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));        
        // A GET request carries no body.
        builder.setBodyType(BodyType.NONE);
        // Declares the JSON:API media type expected in the response.
        builder.setResponseType("application/vnd.api+json");
        // Looks up the mapper whose identifier equals the saved result format, in the same list
        // the dropdown was built from.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }
}
