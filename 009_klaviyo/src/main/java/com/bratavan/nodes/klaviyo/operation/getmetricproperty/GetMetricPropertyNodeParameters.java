/*
 * Fetches one metric property by ID with an HTTP GET and turns the response into a table. Four
 * optional multi-value query options each pair a boolean toggle with an array of entries limited
 * to fixed choices. A dedicated persistor stores each array as a flat string array under its own
 * settings key. validate() checks the required text fields, and getRequestParams() builds the
 * request from the current values, adding query parameters for an array only while its toggle is
 * on. The static MAPPERS list is filled and sorted once when the class initializes; it supplies
 * the "Result Format" choices and is also passed to the builder to resolve the selected format.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricproperty;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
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

final class GetMetricPropertyNodeParameters implements HttpRequestNodeParameters {
    /**
     * Converts the Include[] field to and from a plain string array, so the stored settings hold
     * only the selected strings and not nested widget groups.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        /**
         * Used both when the key is missing on load and as the field's initial entry; it is the
         * first allowed choice, so with INCLUDE_VALUES = {"metric"} it is "metric".
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // The one-element default applies only when the key is absent, so a stored empty array
            // loads as zero entries. Each string is wrapped by the one-argument constructor; for
            // example, a stored {"metric"} becomes one Include whose text is "metric".
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Element order is kept, so the query parameters built later follow the order of the
            // entries in the array.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single settings path this persistor writes, which must match the
            // CONFIG_KEY used by load and save.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One entry of the Include array widget; wrapping the string in a WidgetGroup lets each entry
     * be shown as its own choice field.
     */
    static final class Include implements WidgetGroup {
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // The choices ignore the context and always return the fixed INCLUDE_VALUES list.
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        /**
         * The title and description are empty because the array field's own widget annotation
         * labels the whole list.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * The framework uses this to create blank entries; text stays null until a value is
         * chosen.
         */
        Include() {
        }

        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Same conversion as IncludePersistor, applied to the metric-property sparse fieldset array
     * under its own key.
     */
    private static final class Fields_Metric_PropertyPersistor
        implements NodeParametersPersistor<Fields_Metric_Property[]> {

        /**
         * First element of FIELDS_METRIC_PROPERTY_VALUES, which is "id".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_METRIC_PROPERTY_VALUES[0];

        static final String CONFIG_KEY = "fieldsMetricProperty";

        @Override
        public Fields_Metric_Property[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})).map(Fields_Metric_Property::new).toArray(Fields_Metric_Property[]::new);
        }

        @Override
        public void save(final Fields_Metric_Property[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One entry of the metric-property fieldset array; its choices are the five names in
     * FIELDS_METRIC_PROPERTY_VALUES.
     */
    static final class Fields_Metric_Property implements WidgetGroup {
        private static final class Fields_Metric_PropertyChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_METRIC_PROPERTY_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Metric_PropertyChoicesProvider.class)
        String text;

        Fields_Metric_Property() {
        }

        Fields_Metric_Property(final String text) {
            this.text = text;
        }
    }

    /**
     * Same conversion for the metric fieldset array; its default entry is "created", the first of
     * FIELDS_METRIC_VALUES.
     */
    private static final class Fields_MetricPersistor implements NodeParametersPersistor<Fields_Metric[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_METRIC_VALUES[0];

        static final String CONFIG_KEY = "fieldsMetric";

        @Override
        public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})).map(Fields_Metric::new).toArray(Fields_Metric[]::new);
        }

        @Override
        public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    static final class Fields_Metric implements WidgetGroup {
        private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_METRIC_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_MetricChoicesProvider.class)
        String text;

        Fields_Metric() {
        }

        Fields_Metric(final String text) {
            this.text = text;
        }
    }

    /**
     * Same conversion for the additional-fields array; its default is "sample_values", the only
     * allowed choice.
     */
    private static final class Additional_Fields_Metric_PropertyPersistor
        implements NodeParametersPersistor<Additional_Fields_Metric_Property[]> {

        static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_METRIC_PROPERTY_VALUES[0];

        static final String CONFIG_KEY = "additionalFieldsMetricProperty";

        @Override
        public Additional_Fields_Metric_Property[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})).map(Additional_Fields_Metric_Property::new).toArray(Additional_Fields_Metric_Property[]::new);
        }

        @Override
        public void save(final Additional_Fields_Metric_Property[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    static final class Additional_Fields_Metric_Property implements WidgetGroup {
        private static final class Additional_Fields_Metric_PropertyChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(ADDITIONAL_FIELDS_METRIC_PROPERTY_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Additional_Fields_Metric_PropertyChoicesProvider.class)
        String text;

        Additional_Fields_Metric_Property() {
        }

        Additional_Fields_Metric_Property(final String text) {
            this.text = text;
        }
    }

    /**
     * Required path parameter with no default, so it stays null when absent from loaded settings.
     * The non-empty widget check applies in the dialog, and validate() rejects the value at run
     * time.
     */
    @Widget(title = "Id", description = """
            The ID of the metric property
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id;

    /**
     * The toggle decides only whether the array is sent; the array is saved and kept even while
     * the toggle is off.
     */
    @Widget(title = "Set Additional Fields[metric Property]", description = "Enable to set the optional field <b>Additional Fields[metric Property]</b>")
    @ValueReference(AdditionalFieldsMetricPropertyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsMetricPropertyEnabled = false;

    /**
     * Marker type that links this toggle to the Effect on the array field below.
     */
    private static final class AdditionalFieldsMetricPropertyEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while its toggle is on, and it starts with one entry holding the persistor's
     * default value.
     */
    @Widget(title = "Additional Fields[metric Property]", description = """
            Request additional fields not included by default in the response. Supported values: 'sample_values'
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsMetricPropertyEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Additional_Fields_Metric_PropertyPersistor.class)
    Additional_Fields_Metric_Property[] additionalFieldsMetricProperty =
        {new Additional_Fields_Metric_Property(Additional_Fields_Metric_PropertyPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * The persistor's default reads index 0 of this list, so the list needs at least one value.
     */
    private static final String[] ADDITIONAL_FIELDS_METRIC_PROPERTY_VALUES = {"sample_values"};

    @Widget(title = "Set Fields[metric Property]", description = "Enable to set the optional field <b>Fields[metric Property]</b>")
    @ValueReference(FieldsMetricPropertyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMetricPropertyEnabled = false;

    private static final class FieldsMetricPropertyEnabledRef implements BooleanReference {
    }

    /**
     * Each entry becomes its own fields[metric-property] query parameter when its toggle is
     * enabled.
     */
    @Widget(title = "Fields[metric Property]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMetricPropertyEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Metric_PropertyPersistor.class)
    Fields_Metric_Property[] fieldsMetricProperty =
        {new Fields_Metric_Property(Fields_Metric_PropertyPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed names for the metric-property fieldset; "id" at index 0 is the default entry.
     */
    private static final String[] FIELDS_METRIC_PROPERTY_VALUES =
        {"id", "inferred_type", "label", "property", "sample_values"};

    @Widget(title = "Set Fields[metric]", description = "Enable to set the optional field <b>Fields[metric]</b>")
    @ValueReference(FieldsMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMetricEnabled = false;

    private static final class FieldsMetricEnabledRef implements BooleanReference {
    }

    /**
     * Each entry becomes its own fields[metric] query parameter when its toggle is enabled.
     */
    @Widget(title = "Fields[metric]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMetricEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_MetricPersistor.class)
    Fields_Metric[] fieldsMetric = {new Fields_Metric(Fields_MetricPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed names for the metric fieldset; "created" at index 0 is the default entry.
     */
    private static final String[] FIELDS_METRIC_VALUES = {"created", "id", "integration", "name", "updated"};

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Each entry becomes its own include query parameter when its toggle is enabled.
     */
    @Widget(title = "Include", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Only one relationship can be included, so every entry in the Include array can only be
     * "metric".
     */
    private static final String[] INCLUDE_VALUES = {"metric"};

    /**
     * Sent as a request header, not as a query parameter, and validate() requires it to be
     * non-empty.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * The stored value is a mapper identifier, not a display label. The migration converts older
     * stored forms, and the default is the identifier of the first mapper after MAPPERS is sorted.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Id:</b> The ID of the metric property</li>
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
    @ChoicesProvider(GetMetricPropertyNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Returns the same MAPPERS list that getRequestParams passes to the builder, so every offered
     * choice can be resolved at request time.
     */
    private static final class GetMetricPropertyNodeParametersResponseMapperChoicesProvider extends ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Shared by all instances and filled only by the static block below.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift moves the five members of the top-level "data" object into row 0, columns
        // 0 to 4, which matches the five body columns added below in the same order. For example,
        // data.id lands in rows[0][2] and becomes the "Id" string column, while attributes,
        // relationships and links become JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"attributes\":\"rows[0][1]\",\"id\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        // The raw-response option, which puts the body and status in a single row as described in
        // the Result Format help.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Adds any mappers contributed by extensions for this operation id; the result may add
        // none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_metric_property"));
        // Sorting by ascending priority sets both the order of the choices and the default format.
        // resultFormat's initializer reads MAPPERS.get(0) only when an instance is created, which
        // happens after this block has run.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks the three required strings in order and throws on the first one that is null or
     * empty, so each call reports at most one problem.
     */
    @Override
    public void validate() throws InvalidSettingsException { // NOSONAR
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
        // The {id} placeholder is filled by the PATH parameter added on the next line.
        builder.setPath("/api/metric-properties/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // A disabled toggle adds nothing, whatever the array holds. When enabled, each entry
        // becomes a separate query parameter with the same name, in array order.
        if (additionalFieldsMetricPropertyEnabled) {
            Arrays.stream(additionalFieldsMetricProperty).forEach(value ->
                builder.addParam(new Param(ParamType.QUERY, "additional-fields[metric-property]", value.text)));
        }
        if (fieldsMetricPropertyEnabled) {
            Arrays.stream(fieldsMetricProperty).forEach(value ->
                builder.addParam(new Param(ParamType.QUERY, "fields[metric-property]", value.text)));
        }
        // For example, with fieldsMetricEnabled true and entries "name" and "created", the builder
        // receives fields[metric]=name and then fields[metric]=created.
        if (fieldsMetricEnabled) {
            Arrays.stream(fieldsMetric).forEach(value ->
                builder.addParam(new Param(ParamType.QUERY, "fields[metric]", value.text)));
        }
        // Same rule for include; with the default single entry this adds include=metric.
        if (includeEnabled) {
            Arrays.stream(include).forEach(value ->
                builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }
        // The revision travels as a header on every request, whatever the optional toggles are set
        // to.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A GET request carries no body, so the body type is NONE.
        builder.setBodyType(BodyType.NONE);
        // The expected response media type is JSON:API, whose top-level "data" object is what the
        // table mapper's Jolt spec reads.
        builder.setResponseType("application/vnd.api+json");
        // Chooses the mapper in MAPPERS whose identifier matches resultFormat, the same list
        // offered as choices in the dialog.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
