/*
 * Holds the dialog settings for a node that fetches one mapped metric by id with an HTTP GET and
 * turns the reply into a table. The Id choice and four optional lists of strings are shown as
 * widgets. Each list is shown only while its boolean toggle is on, and each is saved by its own
 * persistor as a flat string array under its own config key. validate checks the required strings,
 * then getRequestParams builds the method, path, path, query and header params and picks a
 * response mapper. It picks that mapper from the shared MAPPERS list, which a static initializer
 * fills once and sorts by priority.
 */
package com.bratavan.nodes.klaviyo.operation.getmappedmetric;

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
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetMappedMetricNodeParameters implements HttpRequestNodeParameters {

    /**
     * Saves the Include rows as one string array under "include", one string per row in row order,
     * and rebuilds the rows from that array on load.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        /**
         * Read from the outer array when this class is first initialized, giving "custom-metric".
         * The same value seeds the single starting element of the include field.
         */
        final static String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        final static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, the default varargs give a one-element array holding
            // DEFAULT_ELEMENT_VALUE. Each stored string becomes one Include, and the order is
            // kept.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Include::new) //
                    .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Only each row's text is kept, so an array of N rows is stored as N strings under the
            // one key.
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single config key this persistor reads and writes, so the framework can
            // map the include field to that entry.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One row of the Include array widget, wrapping a single string chosen from INCLUDE_VALUES.
     * Title and description are empty because the enclosing array field carries the label.
     */
    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * Leaves text null.
         */
        Include() {
        }

        Include(String text) {
            this.text = text;
        }

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Ignores the context and always offers the same two values. Arrays.asList returns
                // a fixed-size view backed by the shared static array.
                return Arrays.asList(INCLUDE_VALUES);
            }

        }
    }

    /**
     * Offers the seven ID_VALUES entries for the Id dropdown, whatever the context.
     */
    private static final class IdChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(ID_VALUES);
        }
    }

    /**
     * Works like IncludePersistor, but under the key "fieldsMetric". When that key is absent it
     * falls back to one element, "created".
     */
    private static final class Fields_MetricPersistor implements NodeParametersPersistor<Fields_Metric[]> {

        final static String DEFAULT_ELEMENT_VALUE = FIELDS_METRIC_VALUES[0];

        final static String CONFIG_KEY = "fieldsMetric";

        @Override
        public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Metric::new) //
                    .toArray(Fields_Metric[]::new);
        }

        @Override
        public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One row of the Fields[metric] array, holding a string chosen from FIELDS_METRIC_VALUES.
     */
    static final class Fields_Metric implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_MetricChoicesProvider.class)
        String text;

        Fields_Metric() {
        }

        Fields_Metric(String text) {
            this.text = text;
        }

        private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_METRIC_VALUES);
            }

        }
    }

    /**
     * Works like IncludePersistor, under "fieldsMappedMetric". Its default element is "id", the
     * first of only two choices.
     */
    private static final class Fields_Mapped_MetricPersistor implements NodeParametersPersistor<Fields_Mapped_Metric[]> {

        final static String DEFAULT_ELEMENT_VALUE = FIELDS_MAPPED_METRIC_VALUES[0];

        final static String CONFIG_KEY = "fieldsMappedMetric";

        @Override
        public Fields_Mapped_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Mapped_Metric::new) //
                    .toArray(Fields_Mapped_Metric[]::new);
        }

        @Override
        public void save(final Fields_Mapped_Metric[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One row of the Fields[mapped Metric] array, holding a string chosen from
     * FIELDS_MAPPED_METRIC_VALUES.
     */
    static final class Fields_Mapped_Metric implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Mapped_MetricChoicesProvider.class)
        String text;

        Fields_Mapped_Metric() {
        }

        Fields_Mapped_Metric(String text) {
            this.text = text;
        }

        private static final class Fields_Mapped_MetricChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_MAPPED_METRIC_VALUES);
            }

        }
    }

    /**
     * Works like IncludePersistor, under "fieldsCustomMetric", with the default element "created".
     */
    private static final class Fields_Custom_MetricPersistor implements NodeParametersPersistor<Fields_Custom_Metric[]> {

        final static String DEFAULT_ELEMENT_VALUE = FIELDS_CUSTOM_METRIC_VALUES[0];

        final static String CONFIG_KEY = "fieldsCustomMetric";

        @Override
        public Fields_Custom_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Custom_Metric::new) //
                    .toArray(Fields_Custom_Metric[]::new);
        }

        @Override
        public void save(final Fields_Custom_Metric[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One row of the Fields[custom Metric] array, holding a string chosen from
     * FIELDS_CUSTOM_METRIC_VALUES.
     */
    static final class Fields_Custom_Metric implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Custom_MetricChoicesProvider.class)
        String text;

        Fields_Custom_Metric() {
        }

        Fields_Custom_Metric(String text) {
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
     * Required path parameter, starting as "added_to_cart". Saved settings that lack this key load
     * this default instead of failing.
     */
    @Widget(title = "Id", description = """
            The type of mapping.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(IdChoicesProvider.class)
    String id = ID_VALUES[0];

    /**
     * The seven mapping types offered for Id. The first entry is the initial value of id.
     */
    private static final String[] ID_VALUES = new String[] { "added_to_cart", "cancelled_sales", "ordered_product",
            "refunded_sales", "revenue", "started_checkout", "viewed_product" };

    /**
     * Gates the custom-metric list. Its value is exposed through the reference class below, so the
     * list can be shown or hidden. While it is false, getRequestParams sends none of that list's
     * entries.
     */
    @Widget(title = "Set Fields[custom Metric]", description = """
            Enable to set the optional field <b>Fields[custom Metric]</b>""")
    @ValueReference(FieldsCustomMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCustomMetricEnabled = false;

    /**
     * Marker type that links this toggle to the Effect on fieldsCustomMetric.
     */
    private static final class FieldsCustomMetricEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while fieldsCustomMetricEnabled is true. It starts with one row set to "created",
     * and each row becomes a separate fields[custom-metric] query parameter.
     */
    @Widget(title = "Fields[custom Metric]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCustomMetricEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Custom_MetricPersistor.class)
    Fields_Custom_Metric[] fieldsCustomMetric = new Fields_Custom_Metric[] { new Fields_Custom_Metric(
            Fields_Custom_MetricPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * The allowed custom-metric field names. The first one is the default row value.
     */
    private static final String[] FIELDS_CUSTOM_METRIC_VALUES = new String[] { "created", "definition",
            "definition.aggregation_method", "definition.metric_groups", "id", "name", "updated" };

    /**
     * Gates the mapped-metric field list, in the same way the custom-metric toggle gates its list.
     */
    @Widget(title = "Set Fields[mapped Metric]", description = """
            Enable to set the optional field <b>Fields[mapped Metric]</b>""")
    @ValueReference(FieldsMappedMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMappedMetricEnabled = false;

    private static final class FieldsMappedMetricEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while fieldsMappedMetricEnabled is true. It starts with one "id" row.
     */
    @Widget(title = "Fields[mapped Metric]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMappedMetricEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Mapped_MetricPersistor.class)
    Fields_Mapped_Metric[] fieldsMappedMetric = new Fields_Mapped_Metric[] { new Fields_Mapped_Metric(
            Fields_Mapped_MetricPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Only two choices exist here, so extra rows beyond two can only repeat them.
     */
    private static final String[] FIELDS_MAPPED_METRIC_VALUES = new String[] { "id", "updated" };

    /**
     * Gates the metric field list.
     */
    @Widget(title = "Set Fields[metric]", description = """
            Enable to set the optional field <b>Fields[metric]</b>""")
    @ValueReference(FieldsMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMetricEnabled = false;

    private static final class FieldsMetricEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while fieldsMetricEnabled is true. It starts with one "created" row.
     */
    @Widget(title = "Fields[metric]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMetricEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_MetricPersistor.class)
    Fields_Metric[] fieldsMetric = new Fields_Metric[] { new Fields_Metric(Fields_MetricPersistor.DEFAULT_ELEMENT_VALUE) };

    private static final String[] FIELDS_METRIC_VALUES = new String[] { "created", "id", "integration", "name",
            "updated" };

    /**
     * Gates the include list.
     */
    @Widget(title = "Set Include", description = """
            Enable to set the optional field <b>Include</b>""")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while includeEnabled is true. It starts with one "custom-metric" row, and each
     * row becomes a separate include query parameter.
     */
    @Widget(title = "Include", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

    private static final String[] INCLUDE_VALUES = new String[] { "custom-metric", "metric" };

    /**
     * Sent as the revision header on every request. The text widget rejects an empty value, and
     * validate repeats that check for settings loaded without the dialog.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores the identifier of one entry in MAPPERS. Its initial value is the identifier of
     * whichever mapper sorts first by priority, since the static initializer has already run when
     * an instance is built. The migration handles older stored formats.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The type of mapping.</li>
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
    @ChoicesProvider(GetMappedMetricNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by every instance and by the choices provider. It is filled and sorted once, in the
     * static block below.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec moves data.type, data.id, data.attributes, data.relationships and
        // data.links into columns 0 to 4 of row 0, matching the order of the five body columns.
        // For example, a reply whose data has type "mapped-metric" and id "revenue" yields one
        // row: "mapped-metric", "revenue", then three JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                .build());
        // The raw option, which puts the body and status in one row as the Result Format
        // description lists.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id, so the format choices can
        // grow beyond the two built-in mappers.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_mapped_metric"));
        // List.sort is stable, so mappers with equal priority keep the order they were added in.
        // The sort decides both the dropdown order and the default resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the Result Format dropdown from the same sorted MAPPERS list that getRequestParams
     * searches.
     */
    private static final class GetMappedMetricNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks only the three required strings, in the order id, revision, result format. The first
     * empty or null one throws, so only its message is reported. The optional arrays are not
     * checked.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }

        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");

        // The {id} placeholder is filled from the PATH param named id added next. For example, id
        // "revenue" targets the revenue mapping.
        builder.setPath("/api/mapped-metrics/{id}");

        builder.addParam(new Param(ParamType.PATH, "id", id));

        // Each row adds its own parameter under the same name. For example, rows "id" and "name"
        // give two fields[custom-metric] entries, and how they are joined on the wire is left to
        // the request builder. Query names use hyphens, while the config keys are camelCase.
        if (fieldsCustomMetricEnabled) {
            Arrays.stream(fieldsCustomMetric) //
                    .forEach(value -> builder.addParam(
                            new Param(ParamType.QUERY, "fields[custom-metric]", value.text)));
        }

        // The same rule as above applies, with the rows of fieldsMappedMetric sent under
        // fields[mapped-metric].
        if (fieldsMappedMetricEnabled) {
            Arrays.stream(fieldsMappedMetric) //
                    .forEach(value -> builder.addParam(
                            new Param(ParamType.QUERY, "fields[mapped-metric]", value.text)));
        }

        // Rows of fieldsMetric are sent as repeated fields[metric] parameters, only while the
        // toggle is on.
        if (fieldsMetricEnabled) {
            Arrays.stream(fieldsMetric) //
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[metric]", value.text)));
        }

        // Rows of include are sent as repeated include parameters, only while includeEnabled is
        // true.
        if (includeEnabled) {
            Arrays.stream(include) //
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }

        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // A GET carries no body, so no body type or content is set.
        builder.setBodyType(BodyType.NONE);

        // Declares the JSON:API media type expected in the reply, which the mappers then parse.
        builder.setResponseType("application/vnd.api+json");

        // Looks up the mapper whose identifier equals resultFormat in the same list the dropdown
        // offered. That ties the stored string to one concrete mapper.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
