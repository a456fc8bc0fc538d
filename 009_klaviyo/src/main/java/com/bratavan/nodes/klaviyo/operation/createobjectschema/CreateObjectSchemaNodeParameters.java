/*
 * Holds the dialog settings for creating an object schema and turns them into one HTTP request
 * description. The user sets a revision header, a JSON body, optional sparse-field names and a
 * result format. The field names go through a custom persistor that stores them as plain strings.
 * getRequestParams builds a POST from these values and picks a response mapper from the static
 * MAPPERS list, the same list that feeds the Result Format choices.
 */
package com.bratavan.nodes.klaviyo.operation.createobjectschema;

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

final class CreateObjectSchemaNodeParameters implements HttpRequestNodeParameters {

    /**
     * Wraps one chosen field name so the array widget can show each entry as its own row with a
     * dropdown.
     */
    static final class Fields_Object_Schema implements WidgetGroup {

        /**
         * Offers the fixed list of schema field names as the only choices for every entry.
         */
        private static final class Fields_Object_SchemaChoicesProvider
            implements StringChoicesProvider {

            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_OBJECT_SCHEMA_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Object_SchemaChoicesProvider.class)
        String text;

        Fields_Object_Schema() {
        }

        Fields_Object_Schema(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the entry array as a flat string array under one key rather than as nested groups,
     * and rebuilds the groups on load.
     */
    private static final class Fields_Object_SchemaPersistor
        implements NodeParametersPersistor<Fields_Object_Schema[]> {

        /**
         * The first listed field name is the default, both for a fresh node and for settings that
         * lack the key.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_SCHEMA_VALUES[0];

        static final String CONFIG_KEY = "fieldsObjectSchema";

        @Override
        public Fields_Object_Schema[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // A missing key yields a one-element array holding the default. A stored empty array
            // loads as no entries at all.
            final var persistedValues =
                    settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE});

            // Each stored string becomes one entry in the same order, so a stored {"id","title"}
            // loads as two entries, id then title.
            return Arrays.stream(persistedValues)//
                    .map(Fields_Object_Schema::new)//
                    .toArray(Fields_Object_Schema[]::new);
        }

        @Override
        public void save(final Fields_Object_Schema[] params, final NodeSettingsWO settings) {
            // Keeps entry order, writing one string per entry, so load rebuilds the same list.
            final var values =
                    Arrays.stream(params)//
                            .map(p -> p.text)//
                            .toArray(String[]::new);

            settings.addStringArray(CONFIG_KEY, values);
        }

        /**
         * Reports the single settings key this persistor owns, so the framework knows where the
         * array is stored.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Controls whether the list below is shown and whether it reaches the request. The list is
     * still saved while this is off.
     */
    @Widget(title = "Set Fields[object Schema]",
            description = "Enable to set the optional field <b>Fields[object Schema]</b>")
    @ValueReference(FieldsObjectSchemaEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsObjectSchemaEnabled = false;

    private static final class FieldsObjectSchemaEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while the checkbox above is ticked, and starts with one entry holding the default
     * field name.
     */
    @Widget(title = "Fields[object Schema]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsObjectSchemaEnabledRef.class,
            type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    @Persistor(Fields_Object_SchemaPersistor.class)
    Fields_Object_Schema[] fieldsObjectSchema = new Fields_Object_Schema[]{
            new Fields_Object_Schema(Fields_Object_SchemaPersistor.DEFAULT_ELEMENT_VALUE)
    };
    private static final String[] FIELDS_OBJECT_SCHEMA_VALUES =
            new String[]{ "description", "id", "properties", "published_at", "required", "status",
                    "title", "visibility" };

    /**
     * Sent as the revision header. validate also rejects a null or empty value at run time.
     */
    @Widget(title = "Revision",
            description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed unchanged as the JSON request body text, so its shape is not checked in this class.
     */
    @Widget(title = "Body", description = "Create an object schema\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores a mapper identifier. The default is the identifier of entry 0 of MAPPERS. It is read
     * when an instance is created, after the static block has filled and sorted the list.
     */
    @Widget(title = "Result Format",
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
                    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateObjectSchemaNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class CreateObjectSchemaNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled and sorted once in the static block, then shared by the choices provider, the default
     * result format and getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec copies data.type, data.id, data.attributes, data.relationships and
        // data.links from the response into cells 0 to 4 of row 0. These match, in the same order,
        // the five body columns added below, and the last three become JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(
                        """
                        [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
                .addBodyColumn(
                    new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // withBody adds the body column listed under Raw Response next to the status column.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any further mappers registered for this operation id.
        MAPPERS.addAll(ExtensionResponseMapper
                .matchingOperationId("create_object_schema"));
        // Sorts ascending by priority, so the smallest priority value becomes entry 0 and thus the
        // default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in order and the first failure throws, so a missing revision is reported
        // before a missing result format.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/object-schemas");

        // Each entry adds its own fields[object-schema] query parameter, so three entries give
        // three parameters of that name. Duplicates are sent as they are, and an empty array adds
        // none.
        if (fieldsObjectSchemaEnabled) {
            Arrays.stream(fieldsObjectSchema).forEach(value -> {
                builder.addParam(new Param(ParamType.QUERY, "fields[object-schema]",
                    value.text));
            });
        }

        // The revision goes out as a header whether or not the field list is enabled.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/vnd.api+json");

        // Selects from the sorted MAPPERS list using the stored resultFormat identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
