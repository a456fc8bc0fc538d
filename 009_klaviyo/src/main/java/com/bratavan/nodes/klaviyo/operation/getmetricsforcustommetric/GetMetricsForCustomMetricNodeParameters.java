/*
 * Holds the dialog settings for a GET request that lists the metrics of one custom metric, and
 * turns them into request parameters. The enable flag both shows the sparse-fieldset array in the
 * dialog and decides whether its entries become query parameters. The array is saved through a
 * custom persistor as a flat string array. A static, priority-sorted list of response mappers
 * supplies the Result Format choices and the mapper picked at request time by identifier. validate
 * rejects empty required values, and getRequestParams reads the fields without checking them
 * again.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricsforcustommetric;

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
 * One instance carries one node's settings; the annotated package-private fields are the values
 * that are saved and shown.
 */
@SuppressWarnings("restriction")
final class GetMetricsForCustomMetricNodeParameters implements HttpRequestNodeParameters {

    // ====================== node parameters ======================
    @Widget(title = "Id",
        description = """
                The ID of the custom metric
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Defaults to off, and while it is off the array is kept and saved but no fields[metric]
     * parameter is sent.
     */
    @Widget(title = "Set Fields[metric]",
        description = "Enable to set the optional field <b>Fields[metric]</b>")
    @ValueReference(FieldsMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMetricEnabled = false;

    /**
     * Has no members; its identity links the flag's ValueReference to the Effect on the array
     * below.
     */
    private static final class FieldsMetricEnabledRef implements BooleanReference {
    }

    /**
     * Each element becomes its own fields[metric] query parameter, so entries "id" and "name"
     * produce two parameters with the same name, and duplicates are sent as they are. The default
     * is one element holding "created".
     */
    @Widget(title = "Fields[metric]",
        description =
            "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add")
    @Persistor(Fields_MetricPersistor.class)
    Fields_Metric[] fieldsMetric = {new Fields_Metric(Fields_MetricPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Stores the element texts as one string array under a single key instead of one nested
     * setting per element.
     */
    private static final class Fields_MetricPersistor implements NodeParametersPersistor<Fields_Metric[]> {
        /**
         * Reads the outer array when this nested class is first initialized, which happens after
         * the outer static fields are set, giving "created".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_METRIC_VALUES[0];
        /**
         * This same key is reported by getConfigPaths, so the two must change together.
         */
        static final String CONFIG_KEY = "fieldsMetric";

        @Override
        public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the varargs default yields a one-element array, so an old
            // setting loads as ["created"].
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Metric::new).toArray(Fields_Metric[]::new);
        }

        @Override
        public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
            // Copies each element's text in order, and a null text stays null in the stored array.
            final String[] stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports one path with a single key, matching what load and save use.
            return new String[][]{
                {CONFIG_KEY}
            };
        }
    }

    /**
     * Wraps each entry so the array widget gives every element its own dropdown limited to
     * FIELDS_METRIC_VALUES.
     */
    static final class Fields_Metric implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_MetricChoicesProvider.class)
        String text;

        /**
         * Leaves text null until a value is set.
         */
        Fields_Metric() {
        }

        Fields_Metric(final String text) {
            this.text = text;
        }

        /**
         * Returns a fixed-size list view over the shared array, so the dropdown lists the five
         * names in array order.
         */
        private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_METRIC_VALUES);
            }
        }
    }

    /**
     * Index 0 is the default element and the value loaded when the key is missing, so reordering
     * changes both.
     */
    private static final String[] FIELDS_METRIC_VALUES =
        new String[]{"created", "id", "integration", "name", "updated"};

    /**
     * Sent as the "revision" header. Beyond non-emptiness nothing checks the stated format.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * The default is the identifier of the first mapper after sorting, that is, the lowest
     * priority. The static block has already filled MAPPERS before this instance initializer runs.
     */
    @Widget(title = "Result Format",
        description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                	<li><b>Type:</b> </li>
                	<li><b>Id:</b> The Metric ID</li>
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
    @ChoicesProvider(GetMetricsForCustomMetricNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block below, and shared by the choices provider and by
     * getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {

        // The shift sends each element of the response's data array to its own row, keyed by its
        // array index. For example, data[1].id lands in rows[1][1], the Id cell of the second row.
        // Column positions 0–4 must match the order of the addBodyColumn calls.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping(
                """
                        [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","relationships":"rows[#2][3]","links":"rows[#2][4]"}}}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());
        // Adds the raw option, which returns the body and status in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody().build());
        // Appends any extension mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_metrics_for_custom_metric"));
        // List.sort is stable, so mappers with equal priority keep their insertion order, and the
        // first one becomes the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Returns the same list used in getRequestParams, so every offered choice can be resolved by
     * identifier.
     */
    private static final class GetMetricsForCustomMetricNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks only null or empty. Whitespace-only values pass, and fields[metric] entries are not
     * checked.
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
     * Example: id "abc", flag on with ["id","name"], default revision. This gives GET with a PATH
     * param id=abc for the {id} placeholder, two fields[metric] query params, the revision header
     * and no body. The mapper is then picked by the resultFormat identifier.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder b = new HttpRequestParams.Builder();
        b.setMethod("GET");
        b.setPath("/api/custom-metrics/{id}/metrics");
        b.addParam(new Param(ParamType.PATH, "id", id));
        // Adds the query parameters in array order, and only when the flag is set.
        if (fieldsMetricEnabled) {
            Arrays.stream(fieldsMetric)
                .forEach(value -> b.addParam(new Param(ParamType.QUERY, "fields[metric]", value.text)));
        }
        b.addParam(new Param(ParamType.HEADER, "revision", revision));
        b.setBodyType(BodyType.NONE);
        // Declares the JSON:API media type for the response.
        b.setResponseType("application/vnd.api+json");
        b.pickResponseMapper(MAPPERS, resultFormat);
        return b.build();
    }
}
