/*
 * Holds the dialog settings for the source-mapping GET node and turns them into an HTTP request
 * description. The framework persists the annotated fields, and a custom persistor stores the
 * field-selection rows as a flat string array. validate rejects missing required values.
 * getRequestParams then fills in the path id, the optional sparse-field query values and the
 * revision header, and picks a response mapper by the chosen format identifier. The static MAPPERS
 * list supplies the result-format choices, the default format and the mapper lookup, so all three
 * see the same ordering.
 */
package com.bratavan.nodes.klaviyo.operation.getsourcemappingforobjectschema;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * This is like a Bean class that contains all the user settings in terms of a model.
 *
 */
@SuppressWarnings("restriction")
final class GetSourceMappingForObjectSchemaNodeParameters implements HttpRequestNodeParameters {

    /**
     * Has no default, so a freshly created node fails validate until an id is entered; the value
     * is substituted into the {id} path segment.
     */
    @Widget(title = "Id", description = """
        The ULID ID of the object schema.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Drives the SHOW effect on the field array through FieldsSourceMappingEnabledRef; when false,
     * getRequestParams sends no sparse-field query values, although the array is still stored.
     */
    @Widget(title = "Set Fields[source Mapping]", description = "Enable to set the optional field <b>Fields[source Mapping]</b>")
    @ValueReference(FieldsSourceMappingEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsSourceMappingEnabled = false;

    /**
     * Reference class to explicitly specify which parameter an {@link Effect} depends on:
     * GetSourceMappingForObjectSchemaNodeParameters.fieldsSourceMappingEnabledRef
     */
    private static final class FieldsSourceMappingEnabledRef implements BooleanReference { }

    /**
     * Starts with one row holding the first allowed value, so turning the toggle on gives a usable
     * selection at once; each row becomes its own query parameter.
     */
    @Widget(title = "Fields[source Mapping]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsSourceMappingEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Source_MappingPersistor.class)
    Fields_Source_Mapping[] fieldsSourceMapping = new Fields_Source_Mapping[] {
        new Fields_Source_Mapping(Fields_Source_MappingPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * One row of the field selection, wrapping a single string so the array widget can offer it as
     * a choice.
     */
    static final class Fields_Source_Mapping implements WidgetGroup {
        /**
         * The empty title and description leave the row unlabeled; the allowed values come from
         * FIELDS_SOURCE_MAPPING_VALUES.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Source_MappingChoicesProvider.class)
        String text;

        private static final class Fields_Source_MappingChoicesProvider implements StringChoicesProvider {
            /**
             * Returns a fixed-size list backed by the shared constant, so the choices always match
             * the values the persistor falls back to.
             */
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_SOURCE_MAPPING_VALUES);
            }
        }

        /**
         * Leaves text null; the persistor's load path uses the one-argument constructor instead.
         */
        Fields_Source_Mapping() {
        }

        Fields_Source_Mapping(final String text) {
            this.text = text;
        }
    }

    /**
     * Persistor storing the array of fields as a plain string array.
     */
    private static final class Fields_Source_MappingPersistor implements NodeParametersPersistor<Fields_Source_Mapping[]> {

        /**
         * The first allowed value, "id", which serves both as the field's initial row and as the
         * load fallback.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_SOURCE_MAPPING_VALUES[0];
        /**
         * The single settings key that holds the whole array; load, save and getConfigPaths must
         * all use the same key.
         */
        static final String CONFIG_KEY = "fieldsSourceMapping";

        @Override
        public Fields_Source_Mapping[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is missing, the default varargs value yields a one-element array such
            // as ["id"], which matches the field's initializer; each stored string becomes one
            // row.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))//
                    .map(Fields_Source_Mapping::new)//
                    .toArray(Fields_Source_Mapping[]::new);
        }

        @Override
        public void save(final Fields_Source_Mapping[] obj, final NodeSettingsWO settings) {
            // Flattens the rows to their text, keeping both order and length, so [id,
            // property_mappings] is saved as a two-element string array.
            final var stringArray = Arrays.stream(obj)//
                    .map(s -> s.text)//
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports that this setting occupies exactly the one key above, so the framework can map
         * it to where it is stored.
         */
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Lists the allowed field names for the sparse fieldset, with index 0 as the default row
     * value; the array must stay non-empty because DEFAULT_ELEMENT_VALUE reads element 0.
     */
    private static final String[] FIELDS_SOURCE_MAPPING_VALUES = new String[]{ "id", "property_mappings", "relationship_mappings" };
    /**
     * Sent as the revision request header; both the dialog and validate require it to be
     * non-empty.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds a mapper identifier, not a display label; it defaults to the identifier of whichever
     * mapper sorts first in MAPPERS, which the static block fills before any instance exists.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The ULID ID of the source mapping</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetSourceMappingForObjectSchemaNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * All available response mappers (ordered, first mapper of this list is the default).
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec copies data.type, data.id, data.attributes and data.links into cells 0 to
        // 3 of a single row, matching the four body columns in the same order; attributes and
        // links stay JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Mapper that returns the raw response body instead of parsed columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any extra mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_source_mapping_for_object_schema"));
        // The priority order decides the default format; List.sort is stable, so mappers with
        // equal priority keep the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    /**
     * Exposes the shared MAPPERS list as the Result Format choices, so the dialog and the
     * request-time lookup use the same identifiers.
     */
    private static final class GetSourceMappingForObjectSchemaNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks only isEmpty, so an id made of spaces passes here and reaches the path unchanged.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // Guards against settings where no mapper identifier was stored; whether the identifier
        // matches a mapper is left to pickResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // These steps only fill the builder: the query values are added after the path id and
        // before the header.
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/object-schemas/{id}/source-mapping");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        if (fieldsSourceMappingEnabled) {
            // Adds one fields[source-mapping] query parameter per row, so selecting id and
            // property_mappings adds two parameters with the same name.
            Arrays.stream(fieldsSourceMapping).forEach(
                    value -> builder.addParam(new Param(ParamType.QUERY, "fields[source-mapping]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A GET request here carries no body.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Resolves resultFormat by identifier against the same MAPPERS list that the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
