/*
 * Holds the node's settings and turns them into a description of one HTTP request. The id comes
 * from a fixed list of mapping types. The sparse-fieldset values are sent only while their toggle
 * is on, and a non-empty revision header is required. validate rejects a null or empty id,
 * revision or result format. getRequestParams then builds a GET with path, query and header
 * parameters and picks the response mapper whose identifier matches resultFormat. MAPPERS is
 * filled and sorted once in the static initializer, so the default result format is whichever
 * mapper sorts first by priority.
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetricformappedmetric;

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
 * Node parameters for Get Custom Metric for Mapped Metric ('GetCustomMetricForMappedMetric')
 */
final class GetCustomMetricForMappedMetricNodeParameters implements HttpRequestNodeParameters {

    // Path Parameters and Widgets
    @Widget(title = "Id", description = """
            The type of mapping.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(IdChoicesProvider.class)
    String id = ID_VALUES[0];

    /**
     * Offers the fixed ID_VALUES list. The id field starts at its first entry, added_to_cart.
     */
    private static final class IdChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(ID_VALUES);
        }
    }

    /**
     * Order matters because the first entry is used as the default id.
     */
    private static final String[] ID_VALUES = {"added_to_cart", "cancelled_sales", "ordered_product",
            "refunded_sales", "revenue", "started_checkout", "viewed_product"};

    // Query Parameters and Widgets
    @Widget(title = "Set Fields[custom Metric]", //
            description = "Enable to set the optional field <b>Fields[custom Metric]</b>")
    @ValueReference(FieldsCustomMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCustomMetricEnabled = false;

    private static final class FieldsCustomMetricEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one element holding the first allowed value, created. It is stored through the
     * custom persistor rather than per element.
     */
    @Widget(title = "Fields[custom Metric]", //
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCustomMetricEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Custom_MetricPersistor.class)
    Fields_Custom_Metric[] fieldsCustomMetric = new Fields_Custom_Metric[] {
            new Fields_Custom_Metric(Fields_Custom_MetricPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * A single entry of the {@code fieldsCustomMetric} array widget.
     */
    static final class Fields_Custom_Metric implements WidgetGroup {
        /**
         * Each entry is picked from FIELDS_CUSTOM_METRIC_VALUES. The empty title and description
         * keep each single-line row bare.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Custom_MetricChoicesProvider.class)
        String text;

        Fields_Custom_Metric() {
        }

        Fields_Custom_Metric(final String text) {
            this.text = text;
        }

        private static final class Fields_Custom_MetricChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CUSTOM_METRIC_VALUES);
            }
        }
    }

    /**
     * Stores the whole array as one flat string array under CONFIG_KEY, one string per element's
     * text.
     */
    private static final class Fields_Custom_MetricPersistor implements NodeParametersPersistor<Fields_Custom_Metric[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CUSTOM_METRIC_VALUES[0];

        static final String CONFIG_KEY = "fieldsCustomMetric";

        @Override
        public Fields_Custom_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, this falls back to a single default element. For example, a
            // stored array {"id","name"} loads as two elements, while a missing key loads as one
            // element holding created.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Custom_Metric::new).toArray(Fields_Custom_Metric[]::new);
        }

        @Override
        public void save(final Fields_Custom_Metric[] obj, final NodeSettingsWO settings) {
            // Writes each element's text in array order, which is the exact reverse of load.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key the array is saved under.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * The first entry, created, is also the persistor's DEFAULT_ELEMENT_VALUE and the field's
     * initial element.
     */
    private static final String[] FIELDS_CUSTOM_METRIC_VALUES = {"created", "definition",
            "definition.aggregation_method", "definition.metric_groups", "id", "name", "updated"};

    // Header Parameters and Widgets
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    // Response Format Widget
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The ID of the custom metric</li>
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
    @ChoicesProvider(GetCustomMetricForMappedMetricNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Feeds this node's MAPPERS list into the shared choices logic that fills the Result Format
     * dropdown.
     */
    private static final class GetCustomMetricForMappedMetricNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Mutable, but only written in the static block below. Instance field initialisers run after
     * that block, so they see the finished, sorted list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift copies data.type, id, attributes, relationships and links into row 0,
        // columns 0 to 4, matching the five body columns in that order. For example,
        // {"data":{"type":"custom-metric","id":"X"}} yields one row with Type custom-metric and Id
        // X.
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping("""
                        [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""") //
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                .build());
        // Raw mapper that returns the response body in one row, alongside the status as the widget
        // text describes.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension-supplied mappers registered for this operation id.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_custom_metric_for_mapped_metric"));
        // The sort decides which mapper sits at index 0 and so which one becomes the default
        // resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in field order, and only the first failing field is reported.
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
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");

        // The {id} placeholder is filled by the PATH parameter named id added next.
        builder.setPath("/api/mapped-metrics/{id}/custom-metric");

        // Set path parameters
        builder.addParam(new Param(ParamType.PATH, "id", id));

        // Set query parameters
        if (fieldsCustomMetricEnabled) {
            // Adds one query parameter per element, all with the same name. For example, elements
            // id and name give two fields[custom-metric] entries. While the toggle is off, nothing
            // is sent even if the array holds values.
            Arrays.stream(fieldsCustomMetric).forEach(
                    value -> builder.addParam(new Param(ParamType.QUERY, "fields[custom-metric]", value.text)));
        }

        // Set header parameters
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // A GET here carries no body, and the response is expected in the JSON:API media type.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Chooses from MAPPERS the mapper whose identifier equals the saved resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
