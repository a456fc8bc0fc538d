/*
 * Holds the dialog settings of the metric-aggregates node and turns them into one HTTP request
 * description. Each field is a widget that is saved and loaded through annotations, and the
 * optional field list uses a custom persistor that stores plain strings. validate checks the
 * required values, and getRequestParams then builds a POST with the optional repeated query
 * parameter, the revision header and the JSON body. The same static MAPPERS list supplies both the
 * Result Format choices and the mapper picked for the request, so the stored identifier must match
 * one of its entries.
 */
package com.bratavan.nodes.klaviyo.operation.querymetricaggregates;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class QueryMetricAggregatesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Only this flag decides whether the field list below is sent. The Effect just shows or hides
     * the list, so hidden entries are still kept in the settings.
     */
    @Widget(title = "Set Fields[metric Aggregate]", description = "Enable to set the optional field <b>Fields[metric Aggregate]</b>")
    @ValueReference(FieldsMetricAggregateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMetricAggregateEnabled = false;

    private static final class FieldsMetricAggregateEnabledRef implements BooleanReference {
    }

    /**
     * The array starts with one element holding the first allowed value. Empty or repeated entries
     * are not rejected here.
     */
    @Widget(title = "Fields[metric Aggregate]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMetricAggregateEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Metric_AggregatePersistor.class)
    Fields_Metric_Aggregate[] fieldsMetricAggregate = new Fields_Metric_Aggregate[] { new Fields_Metric_Aggregate(
            Fields_Metric_AggregatePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * These are the only values offered in each element's dropdown, and index 0 also serves as the
     * default when nothing is stored.
     */
    private static final String[] FIELDS_METRIC_AGGREGATE_VALUES = { "data", "dates", "id" };

    /**
     * Persistor that saves/loads the selected values of the array widget as an array of strings.
     */
    private static final class Fields_Metric_AggregatePersistor implements NodeParametersPersistor<Fields_Metric_Aggregate[]> {

        /**
         * Read from the values array when the class initializes, so with the current order it is
         * "data".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_METRIC_AGGREGATE_VALUES[0];
        static final String CONFIG_KEY = "fieldsMetricAggregate";

        @Override
        public Fields_Metric_Aggregate[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is missing, the varargs default gives a one-element array, so older
            // settings load as a single "data" entry instead of failing.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Metric_Aggregate::new) //
                    .toArray(Fields_Metric_Aggregate[]::new);
        }

        @Override
        public void save(final Fields_Metric_Aggregate[] obj, final NodeSettingsWO settings) {
            // Only each element's text is stored, in order, so after loading, the element order
            // and the order of the query parameters stay the same.
            String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * Single element of the array widget, holding one of the choices in {@link #FIELDS_METRIC_AGGREGATE_VALUES}.
     */
    static final class Fields_Metric_Aggregate implements WidgetGroup {

        /**
         * The empty title and description leave each row showing just the dropdown, whose choices
         * come from the shared values array.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Metric_AggregateChoicesProvider.class)
        String text;

        private static final class Fields_Metric_AggregateChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_METRIC_AGGREGATE_VALUES);
            }
        }

        /**
         * The no-argument constructor leaves text null, so the framework can create a fresh row
         * and then fill it in.
         */
        Fields_Metric_Aggregate() {
        }

        Fields_Metric_Aggregate(final String text) {
            this.text = text;
        }
    }

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Starts as null, and the text widget's not-empty rule flags this in the dialog; validate
     * below does not check the body.
     */
    @Widget(title = "Body", description = "Retrieve Metric Aggregations\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String body = null;


    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> Ephemeral ID associated with the aggregation query</li>
        	<li><b>Attributes:</b> </li>
        	<li><b>Links:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(QueryMetricAggregatesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class QueryMetricAggregatesNodeParametersResponseMapperChoicesProvider
                extends NodeParametersUtils.ResponseMapperChoicesProvider{
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * This list is mutable, and it is shared by the choices provider, the default format and
     * request building, so adding or removing entries changes all three at once.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift moves data.type, data.id, data.attributes and data.links into row 0 at cells 0
        // to 3, which must line up with the four columns added below. For example,
        // {"data":{"type":"t","id":"7"}} gives one row with Type "t" and Id "7".
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping("""
            [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // The raw option returns the body and the status in one row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extra mappers registered for this operation id are appended, and their priorities decide
        // where they land after sorting.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("query_metric_aggregates"));
        // Sorting is ascending by priority, so an extension mapper with a lower priority than the
        // table mapper becomes the first choice and the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Both checks treat an empty string like null, because neither could be used to build the
        // request.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/metric-aggregates");
        if (fieldsMetricAggregateEnabled) {
            // Each selected element adds its own query parameter under the same name. For example,
            // choosing "data" and "id" sends fields[metric-aggregate] twice, in list order.
            Arrays.stream(fieldsMetricAggregate).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[metric-aggregate]", value.text)));
        }
        // The revision is always sent as a header, and validate has already made sure it is not
        // empty.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        // The body text is passed to the builder as it is; this method does not parse it or check
        // it.
        builder.setJsonBody(body);
        builder.setResponseType("application/vnd.api+json");
        // The stored identifier is matched against the same list offered as choices, so an
        // identifier saved when a different set of mappers was present may no longer match any
        // entry.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
