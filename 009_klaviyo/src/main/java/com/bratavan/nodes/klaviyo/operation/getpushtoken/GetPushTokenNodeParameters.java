/*
 * Defines the settings for a node that fetches one push token by its id with an HTTP GET and turns
 * the reply into a table. The dialog holds a required id and revision, three optional multi-value
 * lists whose choices come from fixed string arrays, and a result format chosen from a list of
 * response mappers. Custom persistors store each list as a plain string array under its own
 * settings key. At execution, validate() rejects missing required values, and getRequestParams()
 * maps the fields to path, query and header parameters and selects the mapper whose identifier
 * matches the stored format.
 */
package com.bratavan.nodes.klaviyo.operation.getpushtoken;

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
 * Holds the dialog state. A checkbox reference and an Effect tie each optional list to its
 * checkbox, and getRequestParams reads these fields to build the HTTP request.
 */
@SuppressWarnings("restriction")
final class GetPushTokenNodeParameters
implements
        HttpRequestNodeParameters {

    /**
     * Stores the profile field list as a string array instead of nested element settings, so each
     * element's text is what ends up in the settings.
     */
    private static final class Fields_ProfilePersistor
    implements
            NodeParametersPersistor<Fields_Profile[]> {

        /**
         * This is the first entry of FIELDS_PROFILE_VALUES, which is "created". It is both the
         * fallback on load and the single element of the field's initial array.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_VALUES[0];

        static final String CONFIG_KEY = "fieldsProfile";

        @Override
        public Fields_Profile[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // If the key is absent, getStringArray returns the default, so the list loads with one
            // "created" element. Each stored string is wrapped back into an element object.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY,
                DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Profile::new)
                    .toArray(Fields_Profile[]::new);
        }

        @Override
        public void save(final Fields_Profile[] obj,
                final NodeSettingsWO settings) {
            // Only each element's text is saved; the element objects themselves are not stored.
            String[] strings = Arrays.stream(obj)
                    .map(v -> v.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, strings);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one settings key this persistor reads and writes.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One selectable entry in the profile field list. Its empty widget title means each array row
     * shows only the dropdown.
     */
    static final class Fields_Profile
    implements
            WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ProfileChoicesProvider.class)
        String text;

        Fields_Profile() {
        }

        Fields_Profile(final String text) {
            this.text = text;
        }

        private static final class Fields_ProfileChoicesProvider
        implements
                StringChoicesProvider {

            @Override
            public List<String> choices(NodeParametersInput context) {
                // The choices are fixed and ignore the context. A saved value that is not in
                // FIELDS_PROFILE_VALUES is still loaded, because the persistor does not check
                // values against the list.
                return Arrays.asList(FIELDS_PROFILE_VALUES);
            }
        }
    }
    /**
     * One entry in the include list. Its only offered choice is "profile", from INCLUDE_VALUES.
     */
    static final class Include
    implements
            WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        Include() {
        }

        Include(final String text) {
            this.text = text;
        }

        private static final class IncludeChoicesProvider
        implements
                StringChoicesProvider {

            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
    }
    /**
     * Same scheme as the profile persistor, under the key "fieldsPushToken". Its default element
     * is "background", the first entry of FIELDS_PUSH_TOKEN_VALUES.
     */
    private static final class Fields_Push_TokenPersistor
    implements
            NodeParametersPersistor<Fields_Push_Token[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PUSH_TOKEN_VALUES[0];

        static final String CONFIG_KEY = "fieldsPushToken";

        @Override
        public Fields_Push_Token[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // When the key is absent, the list loads as the single element "background".
            return Arrays.stream(settings.getStringArray(CONFIG_KEY,
                DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Push_Token::new)
                    .toArray(Fields_Push_Token[]::new);
        }

        @Override
        public void save(final Fields_Push_Token[] obj,
                final NodeSettingsWO settings) {
            String[] strings = Arrays.stream(obj)
                    .map(v -> v.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, strings);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One selectable entry in the push-token field list. Its choices come from
     * FIELDS_PUSH_TOKEN_VALUES.
     */
    static final class Fields_Push_Token
    implements
            WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Push_TokenChoicesProvider.class)
        String text;

        Fields_Push_Token() {
        }

        Fields_Push_Token(final String text) {
            this.text = text;
        }

        private static final class Fields_Push_TokenChoicesProvider
        implements
                StringChoicesProvider {

            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_PUSH_TOKEN_VALUES);
            }
        }
    }
    private static final class FieldsProfileEnabledRef
    implements
            BooleanReference {
    }

    private static final class FieldsPushTokenEnabledRef
    implements
            BooleanReference {
    }

    private static final class IncludeEnabledRef
    implements
            BooleanReference {
    }

    /**
     * Persists the include list under the key "include". Its default element is "profile", the
     * only entry of INCLUDE_VALUES.
     */
    private static final class IncludePersistor
    implements
            NodeParametersPersistor<Include[]> {

        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            return Arrays.stream(
                settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Include::new)
                    .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj,
                final NodeSettingsWO settings) {
            String[] strings = Arrays.stream(obj)
                    .map(v -> v.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, strings);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Starts as null, so a new node fails validate() until an id is entered. The text widget's
     * non-empty check only applies in the dialog; validate() repeats it.
     */
    @Widget(title = "Id", description = "The value of the push token\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
            minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Only controls whether the profile list is shown and sent. The list's stored values are kept
     * when this is off.
     */
    @Widget(title = "Set Fields[profile]",
            description = "Enable to set the optional field <b>Fields[profile]</b>")
    @ValueReference(GetPushTokenNodeParameters.FieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileEnabled = false;

    /**
     * Each element becomes its own query parameter. For example, {"email", "phone_number"}
     * produces two fields[profile] parameters, one per value, in array order.
     */
    @Widget(title = "Fields[profile]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Persistor(GetPushTokenNodeParameters.Fields_ProfilePersistor.class)
    @Effect(
            predicate = GetPushTokenNodeParameters.FieldsProfileEnabledRef.class,
            type = Effect.EffectType.SHOW)
    @ArrayWidget(
            elementLayout = org.knime.node.parameters.array.ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    Fields_Profile[] fieldsProfile = new Fields_Profile[] {
            new Fields_Profile(GetPushTokenNodeParameters.Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Allowed values for the profile list. Index 0 sets the persistor default, so reordering this
     * array changes the default element.
     */
    private static final String[] FIELDS_PROFILE_VALUES = new String[] {
            "created", "email", "external_id", "first_name", "id", "image",
            "last_event_date", "last_name", "locale", "location",
            "location.address1", "location.address2", "location.city",
            "location.country", "location.ip", "location.latitude",
            "location.longitude", "location.region", "location.timezone",
            "location.zip", "organization", "phone_number", "properties",
            "title", "updated" };

    /**
     * Turns sending of the push-token list on or off. Hidden values stay saved but are not used.
     */
    @Widget(title = "Set Fields[push Token]",
            description = "Enable to set the optional field <b>Fields[push Token]</b>")
    @ValueReference(GetPushTokenNodeParameters.FieldsPushTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsPushTokenEnabled = false;

    /**
     * The query name used in getRequestParams is "fields[push-token]", with a hyphen. It differs
     * from the settings key "fieldsPushToken".
     */
    @Widget(title = "Fields[push Token]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Persistor(GetPushTokenNodeParameters.Fields_Push_TokenPersistor.class)
    @Effect(
            predicate = GetPushTokenNodeParameters.FieldsPushTokenEnabledRef.class,
            type = Effect.EffectType.SHOW)
    @ArrayWidget(
            elementLayout = org.knime.node.parameters.array.ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    Fields_Push_Token[] fieldsPushToken = new Fields_Push_Token[] {
            new Fields_Push_Token(GetPushTokenNodeParameters.Fields_Push_TokenPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Allowed values for the push-token list. Its first entry, "background", is the persistor
     * default.
     */
    private static final String[] FIELDS_PUSH_TOKEN_VALUES = new String[] {
            "background", "created", "enablement_status", "id", "metadata",
            "metadata.app_build", "metadata.app_id", "metadata.app_name",
            "metadata.app_version", "metadata.device_id",
            "metadata.device_model", "metadata.environment",
            "metadata.klaviyo_sdk", "metadata.manufacturer",
            "metadata.os_name", "metadata.os_version", "metadata.sdk_version",
            "platform", "recorded_date", "token", "vendor" };

    /**
     * Turns sending of the include list on or off.
     */
    @Widget(title = "Set Include",
            description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(GetPushTokenNodeParameters.IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
     * Each element is sent as a separate "include" query parameter.
     */
    @Widget(title = "Include",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Persistor(GetPushTokenNodeParameters.IncludePersistor.class)
    @Effect(
            predicate = GetPushTokenNodeParameters.IncludeEnabledRef.class,
            type = Effect.EffectType.SHOW)
    @ArrayWidget(
            elementLayout = org.knime.node.parameters.array.ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    Include[] include = new Include[] {
            new Include(GetPushTokenNodeParameters.IncludePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Holds a single entry, so every include element can only be "profile".
     */
    private static final String[] INCLUDE_VALUES = new String[] {
            "profile" };

    /**
     * Sent as the request header named "revision". validate() rejects it if empty.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
            minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores the identifier of one entry in MAPPERS. The default is the identifier of the first
     * mapper after sorting.
     */
    @Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Type:</b> </li>
	<li><b>Id:</b> ID of push token</li>
	<li><b>Attributes:</b> </li>
	<li><b>Relationships:</b> </li>
	<li><b>Links:</b> </li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetPushTokenNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block below. The dialog choices provider and getRequestParams
     * share this same list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec copies data.type, data.id, data.attributes, data.relationships and
        // data.links into cells 0 to 4 of row 0. These line up in order with the five body columns
        // added below, so the result is a single row.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(
                        new DataColumnSpecCreator("Type",
                                StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id",
                        StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Attributes",
                                JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Relationships",
                                JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links",
                        JSONCellFactory.TYPE).createSpec())
                .build());
        // Raw-response option that returns the body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension-provided mappers registered for the "get_push_token" operation. There
        // may be none.
        MAPPERS.addAll(
            ExtensionResponseMapper.matchingOperationId("get_push_token"));
        // Sorting by priority decides which mapper is first, and so the default resultFormat.
        // List.sort is stable, so mappers with equal priority keep the order they were added in.
        // The list holds at least the two built-in mappers, so get(0) is safe.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    };

    /**
     * Supplies the sorted MAPPERS list to the shared choices provider, which offers the
     * result-format options.
     */
    private static final class GetPushTokenNodeParametersResponseMapperChoicesProvider
    extends
            NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Checks the required fields in order: id, then revision, then resultFormat. The first failure
     * throws, so when several are empty, only the id message is reported.
     */
    @Override
    public void validate()
            throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    /**
     * Builds a new request object on every call from the current field values. Optional lists are
     * included only when their checkbox is on.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder is filled by the PATH parameter named "id" added next.
        builder.setPath("/api/push-tokens/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        if (this.fieldsProfileEnabled) {
            // Adds one parameter per element, in array order. An empty array adds nothing, even
            // when the checkbox is on.
            Arrays.stream(fieldsProfile).forEach(v -> builder.addParam(
                new Param(ParamType.QUERY, "fields[profile]", v.text)));
        }
        if (this.fieldsPushTokenEnabled) {
            // Each push-token field value becomes its own fields[push-token] parameter.
            Arrays.stream(fieldsPushToken).forEach(v -> builder.addParam(
                new Param(ParamType.QUERY, "fields[push-token]", v.text)));
        }
        if (this.includeEnabled) {
            Arrays.stream(include).forEach(v -> builder
                    .addParam(new Param(ParamType.QUERY, "include", v.text)));
        }
        // Added after all query parameters, so the revision header is present whichever optional
        // lists are on.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Selects from MAPPERS the mapper whose identifier equals resultFormat. That mapper then
        // turns the JSON:API response into the node's output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
