/*
 * Holds the dialog settings for the get-object-schema request and turns them into
 * HttpRequestParams. The required id fills the path. Four optional string lists, three sparse
 * fieldsets and include, are each guarded by a boolean toggle: the toggle shows the list in the
 * dialog and decides whether its values are sent as query parameters. Revision goes out as a
 * header. Each list is saved as a flat string array through its own persistor. The result format
 * names one entry of MAPPERS, which is filled and sorted once in a static block and is searched by
 * getRequestParams to choose how the response becomes a table.
 */
package com.bratavan.nodes.klaviyo.operation.getobjectschema;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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

@SuppressWarnings("restriction")
final class GetObjectSchemaNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null. The dialog rejects empty input, and validate rejects both null and empty, so
     * no request is built without an id.
     */
    @Widget(
        title = "Id",
        description = """
            The ULID ID of the object schema.
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Marker type that links the toggle below to the Effect on fieldsObjectSchema, so the list
     * widget shows only while the toggle is true.
     */
    @SuppressWarnings("java:S1171")
    private static final class FieldsObjectSchemaEnabledRef implements BooleanReference {}

    /**
     * When false, getRequestParams adds none of the list's values, but the list itself is still
     * saved and kept.
     */
    @Widget(
        title = "Set Fields[object Schema]",
        description = """
            Enable to set the optional field <b>Fields[object Schema]</b>"""
    )
    @ValueReference(FieldsObjectSchemaEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsObjectSchemaEnabled = false;

    /**
     * Defaults to one row holding the first allowed value, "description". With the toggle on and
     * this default, the request carries fields[object-schema]=description.
     */
    @Widget(
        title = "Fields[object Schema]",
        description = """
            For more information please visit \
            https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsObjectSchemaEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add"
    )
    @Persistor(Fields_Object_SchemaPersistor.class)
    Fields_Object_Schema[] fieldsObjectSchema = { new Fields_Object_Schema(Fields_Object_SchemaPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Allowed choices for each row. Element 0 also serves as the default for new fields and for
     * missing settings, so reordering this array changes that default.
     */
    private static final String[] FIELDS_OBJECT_SCHEMA_VALUES = {
        "description",
        "id",
        "meta",
        "meta.description",
        "meta.name",
        "meta.relationship_id",
        "properties",
        "published_at",
        "required",
        "status",
        "title",
        "visibility"
    };

    /**
     * One row of the array widget. It wraps a single string so that each row can offer its own
     * dropdown of choices.
     */
    static final class Fields_Object_Schema implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Object_SchemaChoicesProvider.class)
        String text;

        private static final class Fields_Object_SchemaChoicesProvider implements StringChoicesProvider {
            /**
             * Arrays.asList gives a fixed-size list view backed by the constant array, so every
             * row offers the same choices in the same order.
             */
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_OBJECT_SCHEMA_VALUES);
            }
        }

        Fields_Object_Schema() {
        }

        Fields_Object_Schema(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the rows as a single string array under CONFIG_KEY, keeping their order, instead of
     * one nested settings entry per row.
     */
    private static final class Fields_Object_SchemaPersistor implements NodeParametersPersistor<Fields_Object_Schema[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_SCHEMA_VALUES[0];
        static final String CONFIG_KEY = "fieldsObjectSchema";

        @Override
        public Fields_Object_Schema[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, this loads the one-element default, so older settings without
            // this key come back as ["description"]. A stored empty array loads as zero rows.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                .map(Fields_Object_Schema::new)
                .toArray(Fields_Object_Schema[]::new);
        }

        @Override
        public void save(final Fields_Object_Schema[] arr, final NodeSettingsWO settings) {
            // Copies each row's text in order, so a load after a save rebuilds the same rows.
            final var values = Arrays.stream(arr)
                .map(elem -> elem.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, values);
        }

        /**
         * Reports the single key that load and save use, so the settings path matches CONFIG_KEY.
         */
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Same toggle pattern as for the object-schema fieldset, applied to the profile-object-schema
     * list.
     */
    @SuppressWarnings("java:S1171")
    private static final class FieldsProfileObjectSchemaEnabledRef implements BooleanReference {}

    @Widget(
        title = "Set Fields[profile Object Schema]",
        description = """
            Enable to set the optional field <b>Fields[profile Object Schema]</b>"""
    )
    @ValueReference(FieldsProfileObjectSchemaEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileObjectSchemaEnabled = false;

    /**
     * Defaults to one row with "id". When the toggle is on, each row becomes a separate
     * fields[profile-object-schema] query parameter.
     */
    @Widget(
        title = "Fields[profile Object Schema]",
        description = """
            For more information please visit \
            https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileObjectSchemaEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add"
    )
    @Persistor(Fields_Profile_Object_SchemaPersistor.class)
    Fields_Profile_Object_Schema[] fieldsProfileObjectSchema = { new Fields_Profile_Object_Schema(Fields_Profile_Object_SchemaPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Element 0, "id", is the default row value used by the field initializer and by the persistor
     * when the key is missing.
     */
    private static final String[] FIELDS_PROFILE_OBJECT_SCHEMA_VALUES = {
        "id",
        "meta",
        "meta.description",
        "meta.name",
        "meta.relationship_id"
    };

    static final class Fields_Profile_Object_Schema implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Profile_Object_SchemaChoicesProvider.class)
        String text;

        private static final class Fields_Profile_Object_SchemaChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_PROFILE_OBJECT_SCHEMA_VALUES);
            }
        }

        Fields_Profile_Object_Schema() {
        }

        Fields_Profile_Object_Schema(final String text) {
            this.text = text;
        }
    }

    /**
     * Same flat string-array storage as the other list persistors, under the key
     * "fieldsProfileObjectSchema".
     */
    private static final class Fields_Profile_Object_SchemaPersistor implements NodeParametersPersistor<Fields_Profile_Object_Schema[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_OBJECT_SCHEMA_VALUES[0];
        static final String CONFIG_KEY = "fieldsProfileObjectSchema";

        @Override
        public Fields_Profile_Object_Schema[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, this yields a single "id" row. An empty stored array yields no
            // rows.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                .map(Fields_Profile_Object_Schema::new)
                .toArray(Fields_Profile_Object_Schema[]::new);
        }

        @Override
        public void save(final Fields_Profile_Object_Schema[] arr, final NodeSettingsWO settings) {
            final var values = Arrays.stream(arr)
                .map(elem -> elem.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, values);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Gates the source-mapping fieldset the same way the other toggles gate theirs.
     */
    @SuppressWarnings("java:S1171")
    private static final class FieldsSourceMappingEnabledRef implements BooleanReference {}

    @Widget(
        title = "Set Fields[source Mapping]",
        description = """
            Enable to set the optional field <b>Fields[source Mapping]</b>"""
    )
    @ValueReference(FieldsSourceMappingEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsSourceMappingEnabled = false;

    /**
     * Defaults to one row with "id". Rows are sent as fields[source-mapping] only while the toggle
     * is true.
     */
    @Widget(
        title = "Fields[source Mapping]",
        description = """
            For more information please visit \
            https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsSourceMappingEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add"
    )
    @Persistor(Fields_Source_MappingPersistor.class)
    Fields_Source_Mapping[] fieldsSourceMapping = { new Fields_Source_Mapping(Fields_Source_MappingPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * The first entry, "id", is the default for new rows and for missing settings.
     */
    private static final String[] FIELDS_SOURCE_MAPPING_VALUES = {
        "id",
        "property_mappings",
        "relationship_mappings"
    };

    static final class Fields_Source_Mapping implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Source_MappingChoicesProvider.class)
        String text;

        private static final class Fields_Source_MappingChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_SOURCE_MAPPING_VALUES);
            }
        }

        Fields_Source_Mapping() {
        }

        Fields_Source_Mapping(final String text) {
            this.text = text;
        }
    }

    /**
     * Persists the source-mapping rows as one ordered string array under "fieldsSourceMapping".
     */
    private static final class Fields_Source_MappingPersistor implements NodeParametersPersistor<Fields_Source_Mapping[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_SOURCE_MAPPING_VALUES[0];
        static final String CONFIG_KEY = "fieldsSourceMapping";

        @Override
        public Fields_Source_Mapping[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                .map(Fields_Source_Mapping::new)
                .toArray(Fields_Source_Mapping[]::new);
        }

        @Override
        public void save(final Fields_Source_Mapping[] arr, final NodeSettingsWO settings) {
            final var values = Arrays.stream(arr)
                .map(elem -> elem.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, values);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Controls both whether the Include list is shown and whether it is sent.
     */
    @SuppressWarnings("java:S1171")
    private static final class IncludeEnabledRef implements BooleanReference {}

    @Widget(
        title = "Set Include",
        description = """
            Enable to set the optional field <b>Include</b>"""
    )
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
     * Defaults to one row with "object-schemas". Each row adds its own include query parameter.
     */
    @Widget(
        title = "Include",
        description = """
            For more information please visit \
            https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add"
    )
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Element 0, "object-schemas", is the default row value for this list.
     */
    private static final String[] INCLUDE_VALUES = {
        "object-schemas",
        "profile-object-schemas",
        "source-mapping"
    };

    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include() {
        }

        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Persists the include rows as one ordered string array under the key "include".
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];
        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                .map(Include::new)
                .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] arr, final NodeSettingsWO settings) {
            final var values = Arrays.stream(arr)
                .map(elem -> elem.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, values);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Sent only as the revision header. The dialog and validate both reject an empty value.
     */
    @Widget(
        title = "Revision",
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * The default is the identifier of MAPPERS.get(0). Instance initializers run after the static
     * block, so this is the first mapper after the priority sort, not simply the first one added.
     */
    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The ULID ID of the object schema</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Relationships:</b> </li>
            \t<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(GetObjectSchemaNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Gives the dropdown the same MAPPERS list that pickResponseMapper searches, so any offered
     * choice names a mapper that exists.
     */
    private static final class GetObjectSchemaNodeParametersResponseMapperChoicesProvider extends ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Filled only in the static block below. The table mapper's Jolt shift moves data.type, id,
     * attributes, relationships and links into columns 0 to 4 of row 0, so one schema becomes one
     * row. The simple mapper returns the body as it is.
     */
    @SuppressWarnings("java:S125")
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // @formatter:off
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        // @formatter:on
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Appends any mappers registered for this operation id; there may be none, which leaves
        // only the two built-in ones.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_object_schema"));

        // Sorts by ascending priority. List.sort is stable, so mappers with equal priority keep
        // their insertion order: table, raw, then extensions.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks id, revision and result format in that order, and the first failure throws, so only
     * one message is shown at a time. List contents are not checked here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Adds parameters in a fixed order: the path id, the four optional query groups, then the
     * revision header. Each enabled list adds one query parameter per row under a repeated name.
     * For example, fieldsObjectSchema rows ["id","title"] with the toggle on give two
     * fields[object-schema] parameters. An enabled but empty list adds nothing.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        // @formatter:off
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/object-schemas/{id}");
        // The name "id" matches the {id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // A disabled toggle skips the list entirely, even when its rows hold values.
        if (fieldsObjectSchemaEnabled) {
            Arrays.stream(fieldsObjectSchema)
                .forEach(value -> {
                    builder.addParam(new Param(ParamType.QUERY, "fields[object-schema]", value.text));
                });
        }
        if (fieldsProfileObjectSchemaEnabled) {
            Arrays.stream(fieldsProfileObjectSchema)
                .forEach(value -> {
                    builder.addParam(new Param(ParamType.QUERY, "fields[profile-object-schema]", value.text));
                });
        }
        if (fieldsSourceMappingEnabled) {
            Arrays.stream(fieldsSourceMapping)
                .forEach(value -> {
                    builder.addParam(new Param(ParamType.QUERY, "fields[source-mapping]", value.text));
                });
        }
        if (includeEnabled) {
            Arrays.stream(include)
                .forEach(value -> {
                    builder.addParam(new Param(ParamType.QUERY, "include", value.text));
                });
        }
        // Sends the revision as a header, not as a query parameter, using the value already
        // required by validate.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // GET carries no request body.
        builder.setBodyType(BodyType.NONE);
        // Expects a JSON:API response, which the table mapper's Jolt spec reads through its
        // top-level data object.
        builder.setResponseType("application/vnd.api+json");
        // Picks the mapper whose identifier matches resultFormat from the same sorted list the
        // dropdown offers.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
        // @formatter:on
    }

}
