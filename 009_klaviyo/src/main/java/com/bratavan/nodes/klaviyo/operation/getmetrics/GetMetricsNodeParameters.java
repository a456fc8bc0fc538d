/*
 * Holds the dialog settings for the metrics request and turns them into HTTP request parameters.
 * Each optional query parameter pairs a boolean toggle with an input. The toggle's ValueReference
 * drives an Effect, so the input is shown only while the toggle is on. getRequestParams reads the
 * same toggles and emits a parameter only when its toggle is on. It always adds the revision
 * header and picks a response mapper from the static MAPPERS list by the resultFormat identifier.
 * Array inputs use custom persistors that store plain string arrays. validate checks the two
 * required fields.
 */
package com.bratavan.nodes.klaviyo.operation.getmetrics;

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
 * Implements HttpRequestNodeParameters, whose validate and getRequestParams methods are the
 * contract the shared HTTP node model works against.
 */
@SuppressWarnings("restriction")
final class GetMetricsNodeParameters implements HttpRequestNodeParameters {

    // Include
    static final class Include implements WidgetGroup {

        /**
         * Offers the fixed INCLUDE_VALUES as dropdown choices, ignoring the context. The result is
         * a fixed-size list view backed by the array.
         */
        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }

        }

        /**
         * Holds one chosen value. The title and description are blank because each element is
         * rendered as a row inside the array widget.
         */
        @Widget(
                title = "",
                description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * Leaves text null until it is set by the dialog or the persistor.
         */
        Include() {
        }

        /**
         * Used by the persistor and the field default to wrap one stored string.
         */
        Include(final String text) {
            this.text = text;
        }
    }
    /**
     * Stores the include array as a flat string array under one settings key instead of as nested
     * widget-group settings.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        /**
         * Resolves to "flow-triggers", the only allowed value.
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the varargs default applies, so loading yields a single
            // element holding DEFAULT_ELEMENT_VALUE. A stored array of N strings becomes N Include
            // objects in the same order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Include::new) //
                    .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Extracts each element's text in array order, so save followed by load round-trips
            // the same sequence.
            final var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single key this persistor writes, so the framework can map it to
            // settings paths.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    // Fields_Metric
    static final class Fields_Metric implements WidgetGroup {

        /**
         * Same pattern as the include group, offering the FIELDS_METRIC_VALUES entries as choices.
         */
        private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_METRIC_VALUES);
            }

        }

        @Widget(
                title = "",
                description = "")
        @ChoicesProvider(Fields_MetricChoicesProvider.class)
        String text;

        Fields_Metric() {
        }

        Fields_Metric(final String text) {
            this.text = text;
        }
    }
    /**
     * Persists the metric field selection under the "fieldsMetric" key, falling back to a single
     * default element when the key is absent.
     */
    private static final class Fields_MetricPersistor implements NodeParametersPersistor<Fields_Metric[]> {

        /**
         * Resolves to "created", the first entry of FIELDS_METRIC_VALUES.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_METRIC_VALUES[0];

        static final String CONFIG_KEY = "fieldsMetric";

        @Override
        public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Metric::new) //
                    .toArray(Fields_Metric[]::new);
        }

        @Override
        public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    // Fields_Flow
    static final class Fields_Flow implements WidgetGroup {

        /**
         * Offers the FIELDS_FLOW_VALUES entries as choices for each flow field element.
         */
        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_FLOW_VALUES);
            }

        }

        @Widget(
                title = "",
                description = "")
        @ChoicesProvider(Fields_FlowChoicesProvider.class)
        String text;

        Fields_Flow() {
        }

        Fields_Flow(final String text) {
            this.text = text;
        }
    }
    /**
     * Persists the flow field selection under the "fieldsFlow" key, using the same load and save
     * scheme as the other array persistors.
     */
    private static final class Fields_FlowPersistor implements NodeParametersPersistor<Fields_Flow[]> {

        /**
         * Resolves to "archived", the first entry of FIELDS_FLOW_VALUES.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_VALUES[0];

        static final String CONFIG_KEY = "fieldsFlow";

        @Override
        public Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Flow::new) //
                    .toArray(Fields_Flow[]::new);
        }

        @Override
        public void save(final Fields_Flow[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Off by default. loadDefaultIfAbsent makes settings saved without this key load as false
     * instead of failing.
     */
    @Widget(
            title = "Set Fields[flow]",
            description = "Enable to set the optional field <b>Fields[flow]</b>")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;

    /**
     * Marker type that lets the Effect on fieldsFlow react to this toggle.
     */
    private static final class FieldsFlowEnabledRef implements BooleanReference {
    }

    /**
     * Starts as one element holding the first allowed value. The input stays hidden, and is
     * ignored by getRequestParams, while the toggle is off.
     */
    @Widget(
            title = "Fields[flow]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
            predicate = FieldsFlowEnabledRef.class,
            type = Effect.EffectType.SHOW)
    @ArrayWidget(
            elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    @Persistor(Fields_FlowPersistor.class)
    Fields_Flow[] fieldsFlow = {new Fields_Flow(Fields_FlowPersistor.DEFAULT_ELEMENT_VALUE)};
    /**
     * Allowed flow field names; the first entry is also the default element.
     */
    private static final String[] FIELDS_FLOW_VALUES = {"archived", "created", "id", "name", "status", "trigger_type", "updated"};

    /**
     * Toggle gating both the visibility and the sending of the metric fields parameter.
     */
    @Widget(
            title = "Set Fields[metric]",
            description = "Enable to set the optional field <b>Fields[metric]</b>")
    @ValueReference(FieldsMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMetricEnabled = false;

    private static final class FieldsMetricEnabledRef implements BooleanReference {
    }

    /**
     * Starts as one element holding the first allowed value, "created", and is shown only while
     * fieldsMetricEnabled is true.
     */
    @Widget(
            title = "Fields[metric]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
            predicate = FieldsMetricEnabledRef.class,
            type = Effect.EffectType.SHOW)
    @ArrayWidget(
            elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    @Persistor(Fields_MetricPersistor.class)
    Fields_Metric[] fieldsMetric = {new Fields_Metric(Fields_MetricPersistor.DEFAULT_ELEMENT_VALUE)};
    private static final String[] FIELDS_METRIC_VALUES = {"created", "id", "integration", "name", "updated"};

    /**
     * Toggle gating the filter query parameter; settings lacking the key load as false.
     */
    @Widget(
            title = "Set Filter",
            description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Free text passed unchanged as the filter query value. The dialog does not check it against
     * the allowed fields listed in its description.
     */
    @Widget(
            title = "Filter",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>integration.name</tt>: <tt>equals</tt><br/><tt>integration.category</tt>: <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
            predicate = FilterEnabledRef.class,
            type = Effect.EffectType.SHOW)
    String filter = null;

    /**
     * Toggle gating the include query parameter.
     */
    @Widget(
            title = "Set Include",
            description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one element holding "flow-triggers"; each element becomes a separate include
     * parameter.
     */
    @Widget(
            title = "Include",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
            predicate = IncludeEnabledRef.class,
            type = Effect.EffectType.SHOW)
    @ArrayWidget(
            elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};
    /**
     * Single allowed relationship name, which is also the default element.
     */
    private static final String[] INCLUDE_VALUES = {"flow-triggers"};

    /**
     * Toggle gating the page cursor query parameter.
     */
    @Widget(
            title = "Set Page[cursor]",
            description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Cursor value sent verbatim as page[cursor] when enabled.
     */
    @Widget(
            title = "Page[cursor]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(
            predicate = PageCursorEnabledRef.class,
            type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Required. The widget blocks empty input in the dialog, and validate repeats the check for
     * settings that arrive by other routes.
     */
    @Widget(
            title = "Revision",
            description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Defaults to the identifier of MAPPERS element 0. That element is read after the static block
     * has sorted the list, so the default is the mapper with the lowest priority value. The
     * Migration handles settings stored in older formats.
     */
    @Widget(
            title = "Result Format",
            description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
                    + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
                    + "and columns.</p>\n" + "<ul>\n"
                    + "\t<li><b>Type:</b> </li>\n"
                    + "\t<li><b>Id:</b> The Metric ID</li>\n"
                    + "\t<li><b>Attributes:</b> </li>\n"
                    + "\t<li><b>Relationships:</b> </li>\n"
                    + "\t<li><b>Links:</b> </li>\n"
                    + "</ul>\n"
                    + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
                    + "<ul>\n"
                    + "\t<li><b>body:</b> Response body</li>\n"
                    + "\t<li><b>status:</b> HTTP status code</li>\n"
                    + "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetMetricsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled and sorted once in the static block and then shared by the choices provider, the
     * field default and getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift sends each element of the response's data array to a row indexed by its
        // position, two levels up (#2). It puts type, id, attributes, relationships and links into
        // columns 0 to 4. For example, data[1].id lands at rows[1][1], the Id cell of the second
        // row. The column specs are added in that same order, Type and Id as strings and the rest
        // as JSON.
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                .build() //
        );

        // Mapper that returns the raw body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build() //
        );

        // Appends any extension-provided mappers registered for the get_metrics operation id.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_metrics"));

        // Sorts by ascending priority. List.sort is stable, so mappers with equal priority keep
        // their insertion order, and element 0 fixes the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Supplies the same shared MAPPERS list to the dialog's Result Format choices.
     */
    private static final class GetMetricsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Checks only the two required fields and throws on null or empty. The optional inputs are not
     * checked, even when their toggles are on.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Assembles the request from the current settings: method and path first, then the gated query
     * parameters, then the header, body type, response type and mapper.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");

        builder.setPath("/api/metrics");

        // Each array element becomes its own repeated query parameter with the same name. For
        // example, {"id","name"} yields fields[flow]=id and fields[flow]=name. Duplicate entries
        // are sent as duplicates.
        if (fieldsFlowEnabled) {
            java.util.Arrays.stream(fieldsFlow).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[flow]", value.text)));
        }
        if (fieldsMetricEnabled) {
            java.util.Arrays.stream(fieldsMetric).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[metric]", value.text)));
        }
        // Added only when toggled on, with the filter text as is.
        if (filterEnabled) { builder.addParam(new Param(ParamType.QUERY, "filter", filter)); }
        if (includeEnabled) {
            java.util.Arrays.stream(include).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }
        if (pageCursorEnabled) { builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor)); }

        // Always sent, whatever the toggles, since revision is required.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        builder.setBodyType(BodyType.NONE);

        // Expects the JSON:API media type in the response.
        builder.setResponseType("application/vnd.api+json");

        // Selects the mapper whose identifier matches resultFormat from the sorted shared list.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
