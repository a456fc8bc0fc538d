/*
 * Defines the settings of a node that fetches one object type by its id with a GET request, and
 * turns those settings into request parameters. Each optional multi-value query option pairs a
 * boolean toggle with an array of strings limited to fixed choices. The toggle's reference shows
 * or hides the array in the dialog, and getRequestParams reads the same toggle to decide whether
 * those values are sent. A persistor stores each array under its own key as a plain string array.
 * One static list of response mappers is built when the class loads, and both the result-format
 * choices and the request use it, matched by identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getobjecttype;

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
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Silences Eclipse's restricted-access warnings raised by the framework types used here.
 */
@SuppressWarnings("restriction")
final class GetObjectTypeNodeParameters implements HttpRequestNodeParameters {
    /**
     * Required path value. The dialog's non-empty check only guides input, so validate() checks
     * again at run time, because null is the default.
     */
    @Widget(title = "Id", description = "The ULID ID of the object type.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Marker type that links the schema-fields toggle to the Effect on its array; it carries no
     * logic.
     */
    private static final class FieldsObjectSchemaEnabledRef implements BooleanReference {
    }

    /**
     * Off by default, so a new node sends no fields[object-schema] parameter even though the array
     * already holds one default element.
     */
    @Widget(title = "Set Fields[object Schema]", description = "Enable to set the optional field <b>Fields[object Schema]</b>")
    @ValueReference(FieldsObjectSchemaEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsObjectSchemaEnabled = false;

    /**
     * Visible only while the toggle above is on. Values kept here while the toggle is off are
     * still saved, but they are not sent. The persistor replaces the default widget-group storage
     * with a flat string array.
     */
    @Widget(title = "Fields[object Schema]", //
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsObjectSchemaEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Object_SchemaPersistor.class)
    Fields_Object_Schema[] fieldsObjectSchema = new Fields_Object_Schema[]{new Fields_Object_Schema(
            Fields_Object_SchemaPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * One row of the array widget, holding a single chosen field name. The framework needs the
     * no-argument constructor to create new rows, and persistors use the one-argument constructor
     * when loading.
     */
    static final class Fields_Object_Schema implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Object_SchemaChoicesProvider.class)
        String text;

        /**
         * Offers the fixed schema field names as the dropdown choices for every row, whatever the
         * node's input.
         */
        private static final class Fields_Object_SchemaChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_OBJECT_SCHEMA_VALUES);
            }
        }

        Fields_Object_Schema() {}

        Fields_Object_Schema(final String text) {
            this.text = text;
        }
    }

    /**
     * Allowed sparse-fieldset names for the object schema. The first entry doubles as the default
     * row value, so reordering this array changes what new nodes start with.
     */
    private static final String[] FIELDS_OBJECT_SCHEMA_VALUES = new String[]{"description", "id", "properties",
            "published_at", "required", "status", "title", "visibility"};

    /**
     * Stores the rows as one string array, with each row reduced to its text. This keeps the saved
     * settings a flat list rather than nested groups.
     */
    private static final class Fields_Object_SchemaPersistor implements NodeParametersPersistor<Fields_Object_Schema[]> {
        /**
         * Taken from the first choice, here "description". The field initializer and load() both
         * use it, so a fresh node and settings that lack the key agree.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_SCHEMA_VALUES[0];

        static final String CONFIG_KEY = "fieldsObjectSchema";

        @Override
        public Fields_Object_Schema[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, the fallback yields exactly one row holding the default value.
            // A stored empty array stays empty and loads as zero rows, not one.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Object_Schema::new).toArray(Fields_Object_Schema[]::new);
        }

        @Override
        public void save(final Fields_Object_Schema[] obj, final NodeSettingsWO settings) {
            // Null row text is copied through as a null entry; nothing is filtered or
            // deduplicated, so duplicates selected in the dialog are saved twice.
            String[] stringArray = Arrays.stream(obj).map(f -> f.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single settings key this persistor owns, so the framework can map the
            // field to its stored location.
            return new String[][]{new String[]{CONFIG_KEY}};
        }
    }

    /**
     * Marker type for the object-type fields toggle, used the same way as the schema toggle.
     */
    private static final class FieldsObjectTypeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Fields[object Type]", description = "Enable to set the optional field <b>Fields[object Type]</b>")
    @ValueReference(FieldsObjectTypeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsObjectTypeEnabled = false;

    /**
     * Shown and sent only while fieldsObjectTypeEnabled is true. It starts with one row holding
     * "created_at".
     */
    @Widget(title = "Fields[object Type]", //
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsObjectTypeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Object_TypePersistor.class)
    Fields_Object_Type[] fieldsObjectType = new Fields_Object_Type[]{new Fields_Object_Type(
            Fields_Object_TypePersistor.DEFAULT_ELEMENT_VALUE)};

    static final class Fields_Object_Type implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Object_TypeChoicesProvider.class)
        String text;

        private static final class Fields_Object_TypeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_OBJECT_TYPE_VALUES);
            }
        }

        Fields_Object_Type() {}

        Fields_Object_Type(final String text) {
            this.text = text;
        }
    }

    /**
     * Allowed field names for the object type, including dotted meta sub-fields that are passed
     * through as literal strings.
     */
    private static final String[] FIELDS_OBJECT_TYPE_VALUES = new String[]{"created_at", "description", "id", "meta",
            "meta.description", "meta.name", "meta.relationship_id", "namespace", "status", "title", "updated_at"};

    private static final class Fields_Object_TypePersistor implements NodeParametersPersistor<Fields_Object_Type[]> {
        /**
         * The first allowed name, "created_at", serves as both the field default and the load
         * fallback.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_TYPE_VALUES[0];

        static final String CONFIG_KEY = "fieldsObjectType";

        @Override
        public Fields_Object_Type[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Same load rule as the schema persistor: a missing key gives one default row, and an
            // empty stored array gives none.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Object_Type::new).toArray(Fields_Object_Type[]::new);
        }

        @Override
        public void save(final Fields_Object_Type[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(f -> f.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{new String[]{CONFIG_KEY}};
        }
    }

    /**
     * Marker type for the profile-object-type fields toggle.
     */
    private static final class FieldsProfileObjectTypeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Fields[profile Object Type]", //
            description = "Enable to set the optional field <b>Fields[profile Object Type]</b>")
    @ValueReference(FieldsProfileObjectTypeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileObjectTypeEnabled = false;

    /**
     * Starts with a single "id" row and takes part in the request only when its toggle is enabled.
     */
    @Widget(title = "Fields[profile Object Type]", //
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileObjectTypeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Profile_Object_TypePersistor.class)
    Fields_Profile_Object_Type[] fieldsProfileObjectType = new Fields_Profile_Object_Type[]{new Fields_Profile_Object_Type(
            Fields_Profile_Object_TypePersistor.DEFAULT_ELEMENT_VALUE)};

    static final class Fields_Profile_Object_Type implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Profile_Object_TypeChoicesProvider.class)
        String text;

        private static final class Fields_Profile_Object_TypeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_PROFILE_OBJECT_TYPE_VALUES);
            }
        }

        Fields_Profile_Object_Type() {}

        Fields_Profile_Object_Type(final String text) {
            this.text = text;
        }
    }

    /**
     * Choices for profile-object-type fields; "id" comes first and becomes the default.
     */
    private static final String[] FIELDS_PROFILE_OBJECT_TYPE_VALUES = new String[]{"id", "meta", "meta.description",
            "meta.name", "meta.relationship_id"};

    private static final class Fields_Profile_Object_TypePersistor
            implements NodeParametersPersistor<Fields_Profile_Object_Type[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_OBJECT_TYPE_VALUES[0];

        static final String CONFIG_KEY = "fieldsProfileObjectType";

        @Override
        public Fields_Profile_Object_Type[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Rebuilds rows from the stored strings under "fieldsProfileObjectType", falling back
            // to a single "id" row when the key is missing.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Profile_Object_Type::new).toArray(Fields_Profile_Object_Type[]::new);
        }

        @Override
        public void save(final Fields_Profile_Object_Type[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(f -> f.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{new String[]{CONFIG_KEY}};
        }
    }

    /**
     * Marker type for the include toggle.
     */
    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
     * Names of related resources to request. Each row becomes its own include query parameter when
     * the toggle is on.
     */
    @Widget(title = "Include", //
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[]{new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    static final class Include implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include() {}

        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Allowed relationship names; "current-schema" comes first and is therefore the default row.
     */
    private static final String[] INCLUDE_VALUES = new String[]{"current-schema", "draft-schema", "object-types",
            "profile-object-types", "schema-versions"};

    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing "include" key yields one "current-schema" row, while an empty stored array
            // yields no rows.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(f -> f.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{new String[]{CONFIG_KEY}};
        }
    }

    /**
     * Sent as a request header, not a query parameter, and has to be non-empty for validate() to
     * pass.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one mapper in MAPPERS. Its default is the identifier of the first
     * mapper after sorting, so an extension mapper with a lower priority would become the default.
     */
    @Widget(title = "Result Format", //
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    \t<li><b>Type:</b> </li>
                    \t<li><b>Id:</b> The ULID ID of the object type</li>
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
    @ChoicesProvider(GetObjectTypeNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block below and shared by every instance. The constructor of any
     * instance runs after class initialization, so the field initializer of resultFormat can
     * safely read its first entry.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Map the response data to a structured table
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping( //
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]" //
                                + "\",\"id\":\"rows[0][1]" //
                                + "\",\"attributes\":\"rows[0][2]" //
                                + "\",\"relationships\":\"rows[0][3]" //
                                + "\",\"links\":\"rows[0][4]\"}}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                .build());

        // Raw response with body and status columns
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());

        // Add mappers contributed by extensions for this operation
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_object_type"));

        // Sort mappers by priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Hands the shared mapper list to the common choices provider, which fills the result-format
     * dropdown from it.
     */
    private static final class GetObjectTypeNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the live shared list itself, so the dropdown and pickResponseMapper see the
            // same sorted order.
            return MAPPERS;
        }
    }

    /**
     * Checks in a fixed order and reports only the first missing value. Empty strings are rejected
     * the same way as null.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // The id is checked here because it fills the path placeholder, and a request without it
        // would have no target.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // An empty format would leave pickResponseMapper without an identifier to match, so it is
        // rejected before the request is built.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request from the current field values. validate() is expected to have passed
     * first, since this method does not check id or revision itself.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The path template keeps a {id} placeholder; the PATH parameter added next carries its
        // value under the same name.
        builder.setPath("/api/object-types/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Each selected row adds a separate query parameter with the same name. For example, rows
        // "id" and "title" add two fields[object-schema] entries. When the toggle is off the array
        // is skipped entirely.
        if (fieldsObjectSchemaEnabled) {
            Arrays.stream(fieldsObjectSchema)
                    .forEach(f -> builder.addParam(new Param(ParamType.QUERY, "fields[object-schema]", f.text)));
        }
        if (fieldsObjectTypeEnabled) {
            Arrays.stream(fieldsObjectType)
                    .forEach(f -> builder.addParam(new Param(ParamType.QUERY, "fields[object-type]", f.text)));
        }
        if (fieldsProfileObjectTypeEnabled) {
            Arrays.stream(fieldsProfileObjectType)
                    .forEach(f -> builder.addParam(new Param(ParamType.QUERY, "fields[profile-object-type]", f.text)));
        }
        // Uses the same repeated-parameter pattern for relationships. Two rows, "object-types" and
        // "schema-versions", add two include parameters.
        if (includeEnabled) {
            Arrays.stream(include).forEach(i -> builder.addParam(new Param(ParamType.QUERY, "include", i.text)));
        }
        // The revision travels as a header named "revision" on every request, whatever the toggles
        // are set to.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        // Declares the JSON:API media type that the chosen mapper will receive.
        builder.setResponseType("application/vnd.api+json");
        // Finds the mapper whose identifier equals resultFormat in the shared list and attaches
        // it, so the response is shaped as a table or as raw body and status.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
