/*
 * Describes the settings for a KNIME node that sends a GET request to "/api/object-types" and
 * turns the reply into a table. Each optional query parameter has a boolean toggle and a value
 * field that the dialog shows only while the toggle is on. Each array field has a persistor that
 * stores it as a flat string array under one settings key. getRequestParams reads the current
 * field values and turns only the enabled ones into query parameters; it always adds the revision
 * header. It also passes the stored result format to the builder, which uses it to pick one of the
 * shared MAPPERS, and validate rejects an empty revision or result format beforehand.
 */
package com.bratavan.nodes.klaviyo.operation.getobjecttypes;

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

final class GetObjectTypesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the Include array as a plain string array under one key, so each element's text is
     * saved without its wrapper object. On load, the KNIME settings API falls back to the given
     * default when the key is absent, which here is a one-element array.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {
        /**
         * The first allowed value, "current-schema", serves as the default element both on load
         * and in the field initializer of include.
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string is wrapped back into an Include in the same order, so the saved
            // order becomes the order of the query parameters.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(Include::new)
                .toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // The single path matches CONFIG_KEY, which tells the framework that this one key
            // holds the whole array.
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One row of the Include array; wrapping a single string lets the array widget show each row
     * as its own dropdown.
     */
    static final class Include implements WidgetGroup {

        /**
         * The title and description are empty because the row sits inside the array widget, which
         * already carries the label.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        Include() {
        }

        Include(final String text) {
            this.text = text;
        }

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // The offered choices are the fixed INCLUDE_VALUES list; the context input is not
                // consulted.
                return Arrays.asList(INCLUDE_VALUES);
            }

        }

    }

    /**
     * Works like IncludePersistor, but under the key "fieldsObjectType"; its default element is
     * "created_at", the first entry of FIELDS_OBJECT_TYPE_VALUES.
     */
    private static final class Fields_Object_TypePersistor implements NodeParametersPersistor<Fields_Object_Type[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_TYPE_VALUES[0];

        static final String CONFIG_KEY = "fieldsObjectType";

        @Override
        public Fields_Object_Type[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Object_Type::new).toArray(Fields_Object_Type[]::new);
        }

        @Override
        public void save(Fields_Object_Type[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One row of the Fields[object Type] array, holding a single choice from
     * FIELDS_OBJECT_TYPE_VALUES.
     */
    static final class Fields_Object_Type implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Object_TypeChoicesProvider.class)
        String text;

        Fields_Object_Type() {
        }

        Fields_Object_Type(final String text) {
            this.text = text;
        }

        private static final class Fields_Object_TypeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // The choices come from the static list, so the dialog and the persistor default
                // draw on the same values.
                return Arrays.asList(FIELDS_OBJECT_TYPE_VALUES);
            }

        }

    }

    /**
     * Works like IncludePersistor, but under the key "fieldsObjectSchema"; its default element is
     * "description", the first entry of FIELDS_OBJECT_SCHEMA_VALUES.
     */
    private static final class Fields_Object_SchemaPersistor
        implements NodeParametersPersistor<Fields_Object_Schema[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_SCHEMA_VALUES[0];

        static final String CONFIG_KEY = "fieldsObjectSchema";

        @Override
        public Fields_Object_Schema[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Object_Schema::new).toArray(Fields_Object_Schema[]::new);
        }

        @Override
        public void save(Fields_Object_Schema[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One row of the Fields[object Schema] array, holding a single choice from
     * FIELDS_OBJECT_SCHEMA_VALUES.
     */
    static final class Fields_Object_Schema implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Object_SchemaChoicesProvider.class)
        String text;

        Fields_Object_Schema() {
        }

        Fields_Object_Schema(final String text) {
            this.text = text;
        }

        private static final class Fields_Object_SchemaChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_OBJECT_SCHEMA_VALUES);
            }

        }

    }

    /**
     * When this is false, fieldsObjectSchema is hidden in the dialog and left out of the request.
     * Because of loadDefaultIfAbsent, settings that lack this key load it as false instead of
     * failing.
     */
    @Widget(
        title = "Set Fields[object Schema]",
        description = "Enable to set the optional field <b>Fields[object Schema]</b>"
    )
    @ValueReference(FieldsObjectSchemaEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsObjectSchemaEnabled = false;

    /**
     * A marker type that links the toggle's value to the Effect on fieldsObjectSchema.
     */
    private static final class FieldsObjectSchemaEnabledRef implements BooleanReference {
    }

    /**
     * The dialog shows this field only while the toggle is on, but the array keeps its value while
     * hidden. It starts with one "description" row.
     */
    @Widget(
        title = "Fields[object Schema]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsObjectSchemaEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add"
    )
    @Persistor(Fields_Object_SchemaPersistor.class)
    Fields_Object_Schema[] fieldsObjectSchema = {new Fields_Object_Schema(Fields_Object_SchemaPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * This list sets both the dropdown choices and, through its first entry, the default element.
     */
    private static final String[] FIELDS_OBJECT_SCHEMA_VALUES = {
        "description",
        "id",
        "properties",
        "published_at",
        "required",
        "status",
        "title",
        "visibility"
    };

    /**
     * When this is false, fieldsObjectType is hidden in the dialog and left out of the request;
     * older settings without this key load it as false.
     */
    @Widget(
        title = "Set Fields[object Type]",
        description = "Enable to set the optional field <b>Fields[object Type]</b>"
    )
    @ValueReference(FieldsObjectTypeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsObjectTypeEnabled = false;

    private static final class FieldsObjectTypeEnabledRef implements BooleanReference {
    }

    /**
     * The dialog shows this field only while fieldsObjectTypeEnabled is true; it starts with one
     * "created_at" row.
     */
    @Widget(
        title = "Fields[object Type]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsObjectTypeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add"
    )
    @Persistor(Fields_Object_TypePersistor.class)
    Fields_Object_Type[] fieldsObjectType = {new Fields_Object_Type(Fields_Object_TypePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * The allowed values for each Fields[object Type] row; the first entry is the default.
     */
    private static final String[] FIELDS_OBJECT_TYPE_VALUES = {
        "created_at",
        "description",
        "id",
        "namespace",
        "status",
        "title",
        "updated_at"
    };

    /**
     * Controls whether the filter text is shown in the dialog and sent as a query parameter.
     */
    @Widget(
        title = "Set Filter",
        description = "Enable to set the optional field <b>Filter</b>"
    )
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * The text is free-form and sent unchanged as the single "filter" parameter; it starts as
     * null.
     */
    @Widget(
        title = "Filter",
        description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>namespace</tt>: <tt>equals</tt>\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    /**
     * Controls whether the include rows are shown in the dialog and sent as query parameters.
     */
    @Widget(
        title = "Set Include",
        description = "Enable to set the optional field <b>Include</b>"
    )
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one "current-schema" row; each row becomes its own "include" parameter.
     */
    @Widget(
        title = "Include",
        description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add"
    )
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * There are two allowed values; index 0 is the persistor default.
     */
    private static final String[] INCLUDE_VALUES = {
        "current-schema",
        "draft-schema"
    };

    /**
     * This value is sent as the "revision" header on every request. The dialog rejects empty
     * input, and validate repeats that check for settings loaded from elsewhere.
     */
    @Widget(
        title = "Revision",
        description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one entry in MAPPERS. The default reads index 0, which works because
     * the static block has already filled and sorted the list before any instance field
     * initializer runs.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The ULID ID of the object type</li>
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
    @ChoicesProvider(GetObjectTypesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Offers the dialog the same shared MAPPERS list that getRequestParams later searches.
     */
    private static final class GetObjectTypesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Shared by every instance and filled only once, in the static block below.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    // Available response mappers, ordered by priority
    static {
      // The Jolt shift sends each element of the reply's data array to row #2, which is that
      // element's index in the array. Its five members land in columns 0 to 4; for example,
      // data[1].id goes to rows[1][1]. The body columns added next follow that same column order.
      MAPPERS.add(new TransformToTableMapper.Builder()
          .useJoltMapping(
              "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]"
          ).addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())

          .build());
      // The raw response option, which returns the body in one row.
      MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
      // Adds any extension mappers registered for the operation id "get_object_types".
      MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_object_types"));
      // Sorts in ascending order of priority, so the smallest value becomes index 0 and thus the
      // default resultFormat. List.sort is stable, so mappers with equal priority keep the order
      // in which they were added.
      MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Null and empty strings are both rejected, because the header needs a value.
        if ((this.revision == null) || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CRevision\u201D is required.");
        }
        // Without an identifier, no mapper could be picked in getRequestParams.
        if ((this.resultFormat == null) || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/object-types");

        // Each row becomes its own query parameter with the same name, in array order. For
        // example, rows "id" and "title" give two "fields[object-schema]" parameters.
        if (this.fieldsObjectSchemaEnabled) {
            Arrays.stream(this.fieldsObjectSchema).forEach(value -> builder.addParam(new Param(
                ParamType.QUERY,
                "fields[object-schema]",
                value.text
            )));
        }
        if (this.fieldsObjectTypeEnabled) {
            Arrays.stream(this.fieldsObjectType).forEach(value -> builder.addParam(new Param(
                ParamType.QUERY,
                "fields[object-type]",
                value.text
            )));
        }
        // The filter is added as one parameter with its raw text, but only when the toggle is on.
        if (this.filterEnabled) {
            builder.addParam(new Param(
                ParamType.QUERY,
                "filter",
                this.filter
            ));
        }
        if (this.includeEnabled) {
            Arrays.stream(this.include).forEach(value -> builder.addParam(new Param(
                ParamType.QUERY,
                "include",
                value.text
            )));
        }

        // This header is added whatever the toggles are set to.
        builder.addParam(new Param(
            ParamType.HEADER,
            "revision",
            this.revision
        ));
        // A GET request carries no body, and the declared response type is the JSON:API media
        // type.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");

        // Passes the full list together with the stored identifier, so the builder can choose the
        // matching mapper.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }
}
