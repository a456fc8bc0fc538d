/*
 * Defines the settings of a node that sends a GET request to /api/custom-metrics and turns the
 * response into a table. Each optional query parameter is a boolean toggle plus an array of chosen
 * strings. A persistor per array stores it as a flat string array under its own key, and a choices
 * provider limits each element to a fixed list. getRequestParams reads the toggles, arrays,
 * revision and result format to build the request and to pick a mapper from MAPPERS. The static
 * block fills and sorts MAPPERS before any instance exists.
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetrics;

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

@SuppressWarnings({"restriction", "squid:S00103"})
final class GetCustomMetricsNodeParameters implements HttpRequestNodeParameters {

    // Stores the include array as a plain string array of each element's text and rebuilds the
    // wrapper objects on load, so the saved settings hold only strings and no nested groups.
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        /**
         * Reading INCLUDE_VALUES[0] here is not a compile-time constant, so the first use of this
         * field triggers this class's initialization after the outer class's static arrays are
         * set. With the single choice listed below, the default is that choice.
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {

            // When the key is absent, the varargs default yields a one-element array holding
            // DEFAULT_ELEMENT_VALUE, so old settings load as one default element. A stored empty
            // array loads as an empty array, not as the default.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))//
                    .map(Include::new)//
                    .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Each element maps one-to-one to a string in the same order, so load and save
            // round-trip the array unchanged.
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single settings key this persistor reads and writes, matching CONFIG_KEY
            // used in load and save.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    // Wraps one chosen string so the array widget can render each entry as its own row with a
    // dropdown. The no-argument constructor leaves text null until a value is set.
    static final class Include implements WidgetGroup {

        Include() {
        }

        Include(final String text) {
            this.text = text;
        }

        @SuppressWarnings("javadoc")
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

    }

    // Same scheme as the include persistor, but under the key fieldsMetric and defaulting to the
    // first entry of FIELDS_METRIC_VALUES.
    private static final class Fields_MetricPersistor implements NodeParametersPersistor<Fields_Metric[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_METRIC_VALUES[0];

        static final String CONFIG_KEY = "fieldsMetric";

        @Override
        public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {

            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))//
                    .map(Fields_Metric::new)//
                    .toArray(Fields_Metric[]::new);
        }

        @Override
        public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    // One row of the metric field list; text holds one of FIELDS_METRIC_VALUES when picked through
    // the dropdown.
    static final class Fields_Metric implements WidgetGroup {

        Fields_Metric() {
        }

        Fields_Metric(final String text) {
            this.text = text;
        }

        @SuppressWarnings("javadoc")
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_MetricChoicesProvider.class)
        String text;

        private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_METRIC_VALUES);
            }
        }

    }

    // Same flat string array scheme for the custom metric field list, stored under
    // fieldsCustomMetric.
    private static final class Fields_Custom_MetricPersistor implements NodeParametersPersistor<Fields_Custom_Metric[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CUSTOM_METRIC_VALUES[0];

        static final String CONFIG_KEY = "fieldsCustomMetric";

        @Override
        public Fields_Custom_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {

            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))//
                    .map(Fields_Custom_Metric::new)//
                    .toArray(Fields_Custom_Metric[]::new);
        }

        @Override
        public void save(final Fields_Custom_Metric[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    // One row of the custom metric field list; its dropdown offers FIELDS_CUSTOM_METRIC_VALUES.
    static final class Fields_Custom_Metric implements WidgetGroup {

        Fields_Custom_Metric() {
        }

        Fields_Custom_Metric(final String text) {
            this.text = text;
        }

        @SuppressWarnings("javadoc")
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Custom_MetricChoicesProvider.class)
        String text;

        private static final class Fields_Custom_MetricChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CUSTOM_METRIC_VALUES);
            }
        }

    }

    // Settings saved without this key load false, thanks to loadDefaultIfAbsent, so the parameter
    // stays off. The toggle also feeds the SHOW effect of the array below through its reference.
    @Widget(title = "Set Fields[custom Metric]", description = "Enable to set the optional field "
            + "<b>Fields[custom Metric]</b>")
    @ValueReference(FieldsCustomMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCustomMetricEnabled = false;

    private static final class FieldsCustomMetricEnabledRef implements BooleanReference {
    }

    // Hidden unless the toggle above is on. getRequestParams checks the same toggle, so a filled
    // but hidden array sends nothing.
    @Widget(title = "Fields[custom Metric]", description = "For more information please visit "
            + "https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCustomMetricEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(addButtonText = "Add", elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE)
    @Persistor(Fields_Custom_MetricPersistor.class)
    Fields_Custom_Metric[] fieldsCustomMetric = {new Fields_Custom_Metric(Fields_Custom_MetricPersistor.DEFAULT_ELEMENT_VALUE)};

    // Order matters only for the default: the first entry becomes the value of a newly loaded
    // default element.
    private static final String[] FIELDS_CUSTOM_METRIC_VALUES = { "created", "definition",
            "definition.aggregation_method", "definition.metric_groups", "id", "name", "updated" };

    @Widget(title = "Set Fields[metric]", description = "Enable to set the optional field <b>Fields[metric]</b>")
    @ValueReference(FieldsMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMetricEnabled = false;

    private static final class FieldsMetricEnabledRef implements BooleanReference {
    }

    // Shown only while fieldsMetricEnabled is true. Each element becomes its own fields[metric]
    // query parameter.
    @Widget(title = "Fields[metric]", description = "For more information please visit "
            + "https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(addButtonText = "Add", elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE)
    @Persistor(Fields_MetricPersistor.class)
    Fields_Metric[] fieldsMetric = {new Fields_Metric(Fields_MetricPersistor.DEFAULT_ELEMENT_VALUE)};

    private static final String[] FIELDS_METRIC_VALUES = { "created", "id", "integration", "name", "updated" };

    // Controls both the visibility of the include array and whether include parameters are added
    // to the request.
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Include", description = "For more information please visit "
            + "https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(addButtonText = "Add", elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE)
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    // One choice only, so a default include element and every dropdown pick hold the same string.
    private static final String[] INCLUDE_VALUES = { "metrics" };

    // Sent as a request header on every call. Validation in the dialog and in validate() both
    // reject an empty value.
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    // Holds the identifier of the chosen mapper. Its default is the identifier of whichever mapper
    // sorts first in MAPPERS, which may be an extension mapper if its priority value is lowest.
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. "
            + "The following formats are available:</p>\n" + "<p><b>Structured Table:</b> "
            + "Returns a parsed table with data split into rows\n" + "and columns.</p>\n" + "<ul>\n"
            + "\t<li><b>Type:</b> </li>\n" + "\t<li><b>Id:</b> The ID of the custom metric</li>\n"
            + "\t<li><b>Attributes:</b> </li>\n" + "\t<li><b>Relationships:</b> </li>\n"
            + "\t<li><b>Links:</b> </li>\n" + "</ul>\n" + "<p><b>Raw Response:</b> Returns the raw response in a single "
            + "row with the following columns:</p>\n" + "<ul>\n"
            + "\t<li><b>body:</b> Response body</li>\n"
            + "\t<li><b>status:</b> HTTP status code</li>\n" + "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetCustomMetricsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // Offers exactly the mappers in MAPPERS as result format choices, so the dropdown and
    // pickResponseMapper draw from the same list.
    private static final class GetCustomMetricsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    // Filled once by the static block below. Every instance's resultFormat default and every
    // request read from it.
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec sends each element of the response's data array to row i, with its fields
        // at fixed column slots. For example, data[1].id lands in rows[1][1], under the Id column.
        // The five body columns must stay in the same order as slots 0 to 4.
        MAPPERS.add(new TransformToTableMapper.Builder()//
                .useJoltMapping("[" //
                        + "  {" //
                        + "    \"operation\": \"shift\"," //
                        + "    \"spec\": {" //
                        + "      \"data\": {" //
                        + "        \"*\": {" //
                        + "          \"type\": \"rows[#2][0]\"," //
                        + "          \"id\": \"rows[#2][1]\"," //
                        + "          \"attributes\": \"rows[#2][2]\"," //
                        + "          \"relationships\": \"rows[#2][3]\"," //
                        + "          \"links\": \"rows[#2][4]\"" //
                        + "        }" //
                        + "      }" //
                        + "    }" //
                        + "  }" //
                        + "]")//
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())//
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())//
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())//
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())//
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())//
                .build());
        // Fallback mapper that returns the raw body, and per the description also the status, in a
        // single row.
        MAPPERS.add(new SimpleResponseMapper.Builder()//
                .withBody()//
                .build());
        // Adds any extra mappers registered for this operation id, so the list can grow beyond the
        // two built here.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_custom_metrics"));
        // Sorts ascending by priority, so the lowest priority value comes first and becomes the
        // default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/custom-metrics");

        // Adds one query parameter per element, all with the same name. For example, elements "id"
        // and "name" produce fields[custom-metric]=id and fields[custom-metric]=name.
        if (fieldsCustomMetricEnabled) {
            Arrays.stream(fieldsCustomMetric)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[custom-metric]", value.text)));
        }
        if (fieldsMetricEnabled) {
            Arrays.stream(fieldsMetric)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[metric]", value.text)));
        }
        if (includeEnabled) {
            Arrays.stream(include).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }

        // Added whether or not any optional parameter is enabled, after all query parameters.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        builder.setBodyType(BodyType.NONE);

        builder.setResponseType("application/vnd.api+json");
        // Chooses the mapper in MAPPERS whose identifier equals resultFormat. The choice must
        // match an entry offered by the choices provider above.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
