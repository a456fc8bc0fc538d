/*
 * Holds the settings of the update-source-mapping node and turns them into one PATCH request
 * description. The user enters a mapping ID, a revision value, a JSON body and, optionally, sparse
 * field names. validate rejects missing required strings. getRequestParams then maps each setting
 * to a path, query or header parameter and picks the response mapper named by resultFormat. One
 * static mapper list, built and sorted once at class load, feeds the Result Format choices,
 * supplies that field's default and is searched at request time.
 */
package com.bratavan.nodes.klaviyo.operation.updatesourcemapping;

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
 * <pre>
 * Update the source mapping with the given ID.
 * Scopes: custom-objects:write.
 * OpenAPI Spec: https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_source_mapping.json
 * </pre>
 */
final class UpdateSourceMappingNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required, because validate throws when it is null or empty. It fills the {id} placeholder of
     * the request path.
     */
    @Widget(title = "Id", description = """
            The ULID ID of the source mapping
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Controls both whether the field list is shown, through the reference below, and whether any
     * fields[source-mapping] query parameters are sent. When false, the list is kept but ignored.
     */
    @Widget(title = "Set Fields[source Mapping]", description = "Enable to set the optional field <b>Fields[source Mapping]</b>")
    @ValueReference(FieldsSourceMappingEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsSourceMappingEnabled = false;

    /**
     * Marker type that links the checkbox value to the Effect on the field list; it has no
     * members.
     */
    private static final class FieldsSourceMappingEnabledRef implements BooleanReference {
    }

    /**
     * Stored through a custom persistor as one plain string array. It defaults to a single element
     * holding the first allowed value.
     */
    @Widget(title = "Fields[source Mapping]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsSourceMappingEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Source_MappingPersistor.class)
    Fields_Source_Mapping[] fieldsSourceMapping = new Fields_Source_Mapping[] {
        new Fields_Source_Mapping(Fields_Source_MappingPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed names for each list element, offered as dropdown choices. Index 0 is the default for
     * new elements and for absent settings.
     */
    private static final String[] FIELDS_SOURCE_MAPPING_VALUES = {"id", "property_mappings", "relationship_mappings"};

    /**
     * Converts the element array to and from one string-array setting, storing only each element's
     * text.
     */
    private static final class Fields_Source_MappingPersistor implements NodeParametersPersistor<Fields_Source_Mapping[]> {

        /**
         * Resolves to "id", the first allowed value.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_SOURCE_MAPPING_VALUES[0];

        /**
         * Settings key; it differs from the query parameter name fields[source-mapping] used in
         * getRequestParams.
         */
        static final String CONFIG_KEY = "fieldsSourceMapping";

        @Override
        public Fields_Source_Mapping[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the default one-element array is used, so settings without
            // this key load as ["id"] instead of failing.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Source_Mapping::new)
                .toArray(i -> new Fields_Source_Mapping[i]);
        }

        @Override
        public void save(final Fields_Source_Mapping[] obj, final NodeSettingsWO settings) {
            // Copies each element's text in list order; an element with no selection gives a null
            // entry.
            final var stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single settings key that load and save use.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One entry of the field list; text holds the chosen field name.
     */
    static final class Fields_Source_Mapping implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Source_MappingChoicesProvider.class)
        String text;

        /**
         * Returns the same fixed list every time, whatever the node's input is.
         */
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
     * Sent as the revision header; validate requires it to be non-empty.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed as-is to setJsonBody as the JSON request body.
     */
    @Widget(title = "Body", description = """
            Update a source mapping by ID
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Holds the identifier of one mapper in MAPPERS. The default is the identifier of the mapper
     * that sorts first by priority. This works because the static block has already filled and
     * sorted MAPPERS before any instance is created.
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
    @ChoicesProvider(UpdateSourceMappingNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled only in the static block. The choices provider and getRequestParams read it, and this
     * class never changes it afterwards.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    /**
     * Hands out MAPPERS, so the Result Format dropdown lists exactly the mappers that
     * getRequestParams can pick from.
     */
    private static final class UpdateSourceMappingNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    static {
        // The Jolt shift copies data.type, data.id, data.attributes and data.links into cells 0 to
        // 3 of row 0, so the four columns must be added in this same order. Unlike the segment
        // node, there is no relationships column.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("""
                        [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Adds the raw-response mapper, which keeps the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for the operation ID update_source_mapping.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_source_mapping"));
        // Sorts by ascending priority, so the mapper with the lowest value becomes index 0 and
        // thus the default format. List.sort is stable, so equal priorities keep their insertion
        // order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in field order, so only the first missing value is reported.
        if ((id == null) || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if ((revision == null) || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        // Fills the builder in a fixed sequence: method and path, path parameter, optional query
        // parameters, revision header, body, response type and mapper.
        final var b = new HttpRequestParams.Builder();
        b.setMethod("PATCH");
        b.setPath("/api/source-mappings/{id}");
        // The parameter name matches the {id} placeholder in the path.
        b.addParam(new Param(ParamType.PATH, "id", id));
        // Adds one query parameter per list element, in list order. With
        // ["id","property_mappings"] the request gets fields[source-mapping]=id and
        // fields[source-mapping]=property_mappings; an empty list adds none.
        if (fieldsSourceMappingEnabled) {
            Arrays.stream(fieldsSourceMapping)
                    .forEach(value -> b.addParam(new Param(ParamType.QUERY, "fields[source-mapping]", value.text)));
        }
        // The revision goes out as a header, not as a query parameter.
        b.addParam(new Param(ParamType.HEADER, "revision", revision));
        b.setBodyType(BodyType.JSON);
        b.setJsonBody(body);
        // Asks for the JSON:API media type as the response type.
        b.setResponseType("application/vnd.api+json");
        // Passes the whole mapper list along with resultFormat, so the mapper whose identifier
        // equals the saved choice is used.
        b.pickResponseMapper(MAPPERS, resultFormat);
        return b.build();
    }

}
