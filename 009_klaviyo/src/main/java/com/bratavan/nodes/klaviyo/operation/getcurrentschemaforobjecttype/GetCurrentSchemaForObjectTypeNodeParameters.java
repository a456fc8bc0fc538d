/*
 * Holds the dialog settings for the current-schema request and turns them into request parameters.
 * These are a required path id, an optional repeated fields[object-schema] query parameter, a
 * revision header and a choice of response mapper. The widgets, validate() and getRequestParams()
 * all read the same instance fields, and validate() rejects an empty id, revision or result
 * format. Response mappers are gathered in a static list, sorted by priority and offered as
 * result-format choices; the chosen identifier selects the mapper applied to the response.
 */
package com.bratavan.nodes.klaviyo.operation.getcurrentschemaforobjecttype;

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

@SuppressWarnings({ "restriction", "unused" })
final class GetCurrentSchemaForObjectTypeNodeParameters
    implements HttpRequestNodeParameters {

    // Substituted for the {id} placeholder in the path. It starts as null, so a new node fails
    // validate() until a value is entered.
    @Widget(title = "Id", description = """
		The ULID ID of the object type.
		""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    // Has two roles: through FieldsObjectSchemaEnabledRef it shows or hides the field list, and in
    // getRequestParams() it decides whether any fields[object-schema] query parameters are sent at
    // all.
    @Widget(title = "Set Fields[object Schema]", //
        description = "Enable to set the optional field <b>Fields[object Schema]</b>")
    @ValueReference(FieldsObjectSchemaEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsObjectSchemaEnabled = false;

    // Marker type that links the checkbox above to the SHOW effect on the field list.
    private static final class FieldsObjectSchemaEnabledRef
            implements BooleanReference {
    }

    // Defaults to one element holding "description". The array is kept even while the checkbox is
    // off; it is just neither shown nor sent.
    @Widget(title = "Fields[object Schema]", description = """
		For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
		""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsObjectSchemaEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Object_SchemaPersistor.class)
    Fields_Object_Schema[] fieldsObjectSchema = { //
            new Fields_Object_Schema(
                    Fields_Object_SchemaPersistor.DEFAULT_ELEMENT_VALUE) //
    };

    private static final class Fields_Object_SchemaPersistor
            implements NodeParametersPersistor<Fields_Object_Schema[]> {

        /**
         * Resolves to "description", the first entry of FIELDS_OBJECT_SCHEMA_VALUES. This nested
         * class is initialized on first use, after the outer class has set that array.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_SCHEMA_VALUES[0];

        static final String CONFIG_KEY = "fieldsObjectSchema";

        @Override
        public Fields_Object_Schema[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // When the key is absent, the varargs default yields a one-element array
            // ["description"]. Each stored string is then wrapped in its own Fields_Object_Schema.
            return Arrays //
                    .stream(settings.getStringArray( //
                            CONFIG_KEY, //
                            DEFAULT_ELEMENT_VALUE //
                    )) //
                    .map(Fields_Object_Schema::new) //
                    .toArray(Fields_Object_Schema[]::new);
        }

        @Override
        public void save(Fields_Object_Schema[] obj, final NodeSettingsWO settings) {
            // Stores only each element's text, in array order, under the single CONFIG_KEY.
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one settings key this persistor owns.
            return new String[][] { new String[] { CONFIG_KEY } };
        }
    }

    // The allowed field names, offered as dropdown choices for each element. The entry at index 0
    // is also the default element value.
    private static final String[] FIELDS_OBJECT_SCHEMA_VALUES = new String[] { //
            "description", //
            "id", //
            "properties", //
            "published_at", //
            "required", //
            "status", //
            "title", //
            "visibility" //
    };

    // Sent as the revision request header. validate() rejects an empty value.
    @Widget(title = "Revision", description = """
		API endpoint revision (format: YYYY-MM-DD[.suffix])
		""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Structured Table:</b> Returns a parsed table with data split into rows
		and columns.</p>
		<ul>
			<li><b>Type:</b> </li>
			<li><b>Id:</b> The ULID ID of the object schema</li>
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
    @ChoicesProvider(GetCurrentSchemaForObjectTypeNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // Filled and sorted in the static block below, before any instance exists. This is why the
    // resultFormat initializer can safely read MAPPERS.get(0).
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift copies data.type, data.id, data.attributes, data.relationships and
        // data.links into row 0, columns 0 to 4. This matches the five columns added below in the
        // same order, so a response with one data object becomes one row. For example, data.id "X"
        // lands in the Id column.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]") //
                .addBodyColumn(new DataColumnSpecCreator(
                    "Type",
                    StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator(
                    "Id",
                    StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator(
                    "Attributes",
                    JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator(
                    "Relationships",
                    JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator(
                    "Links",
                    JSONCellFactory.TYPE).createSpec())
            .build());
        // Raw-response mapper, which returns the body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_current_schema_for_object_type"));
        // Sorts by ascending priority, so the lowest priority value comes first and becomes the
        // default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetCurrentSchemaForObjectTypeNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared static list itself, the same one getRequestParams() picks from.
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in order, so only the first missing value is reported.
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

    @Override
    public final HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        // The {id} placeholder is matched by the PATH parameter named "id" added next.
        builder.setPath("/api/object-types/{id}/current-schema");

        builder.addParam(new Param(
            ParamType.PATH,
            "id",
            id) //
        );

        // Adds one query parameter per array element, all under the same name. For example,
        // elements "id" and "title" give two fields[object-schema] parameters.
        if (fieldsObjectSchemaEnabled) {
            Arrays.stream(fieldsObjectSchema).forEach(value -> 
                builder.addParam(new Param(
                    ParamType.QUERY,
                    "fields[object-schema]",
                    value.text)) //
            );
        }

        builder.addParam(new Param(
            ParamType.HEADER,
            "revision",
            revision) //
        );

        // GET sends no body. The response type and the mapper chosen by its identifier decide how
        // the reply becomes the output table.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
    
    // Wraps one field name so the array widget can render each element as its own dropdown row.
    static final class Fields_Object_Schema implements WidgetGroup {
    
        @Widget(title = "", description = """
		""")
        @ChoicesProvider(Fields_Object_SchemaChoicesProvider.class)
        String text;
    
        private static final class Fields_Object_SchemaChoicesProvider
                implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_OBJECT_SCHEMA_VALUES);
            }
        }
    
        /**
         * Leaves text null, for instances created without a value.
         */
        Fields_Object_Schema() {
        }
    
        /**
         * Used by the persistor and the default array to wrap a stored or default field name.
         */
        Fields_Object_Schema(String text) {
            this.text = text;
        }
    }
}
