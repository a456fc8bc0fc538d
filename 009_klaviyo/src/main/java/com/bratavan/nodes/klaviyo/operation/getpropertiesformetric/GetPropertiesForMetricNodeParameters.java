/*
 * Holds the settings for a GET request that fetches the properties of a metric, checks them, and
 * converts them into HttpRequestParams for the shared request model. Two optional string arrays,
 * each gated by its own boolean flag, become repeated query parameters. Each array is stored
 * through a custom persistor that flattens its wrapper objects into a plain string array under one
 * settings key. The id fills the path, revision becomes a header, and resultFormat selects an
 * entry of the sorted static MAPPERS list that turns the response into a table.
 */
package com.bratavan.nodes.klaviyo.operation.getpropertiesformetric;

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

final class GetPropertiesForMetricNodeParameters
    implements HttpRequestNodeParameters {

    /**
     * Saves the fieldsMetricProperty array as one string array under CONFIG_KEY. On save each
     * wrapper is reduced to its text, and on load one wrapper is rebuilt per string.
     */
    private static final class Fields_Metric_PropertyPersistor
        implements NodeParametersPersistor<Fields_Metric_Property[]> {

        /**
         * The first allowed value, "id", serves both as the load fallback and as the single
         * element of the field's initial array.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_METRIC_PROPERTY_VALUES[0];

        static final String CONFIG_KEY = "fieldsMetricProperty";

        @Override
        public Fields_Metric_Property[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // If the key is absent, the varargs default yields a one-element array holding
            // DEFAULT_ELEMENT_VALUE. Settings without this key therefore load as ["id"] instead of
            // failing.
            final var value = settings.getStringArray(CONFIG_KEY,
                DEFAULT_ELEMENT_VALUE);
            return Arrays.stream(value).map(Fields_Metric_Property::new)
                .toArray(Fields_Metric_Property[]::new);
        }

        @Override
        public void save(final Fields_Metric_Property[] obj,
            final NodeSettingsWO settings) {
            // Element order is kept, and it is also the order in which getRequestParams later adds
            // the query parameters.
            final var value = Arrays.stream(obj)
                .map(element -> element.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, value);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single settings key that this persistor reads and writes.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wraps one field name so it can appear as a row of the array widget. The no-argument
     * constructor serves the parameters framework, and the text constructor serves the persistor
     * and the field defaults.
     */
    static final class Fields_Metric_Property implements WidgetGroup {

        Fields_Metric_Property() { /* NodeParameters */
        }

        Fields_Metric_Property(final String text) {
            this.text = text;
        }

        /**
         * Offers the fixed FIELDS_METRIC_PROPERTY_VALUES list, whatever the context.
         */
        private static final class Fields_Metric_PropertyChoicesProvider
            implements StringChoicesProvider {

            @Override
            public List<String> choices(
                final NodeParametersInput context) {
                return Arrays.asList(FIELDS_METRIC_PROPERTY_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Metric_PropertyChoicesProvider.class)
        String text;
    }

    /**
     * Works the same way as Fields_Metric_PropertyPersistor but under its own key. Its fallback is
     * "sample_values", the only allowed value.
     */
    private static final class Additional_Fields_Metric_PropertyPersistor
        implements
        NodeParametersPersistor<Additional_Fields_Metric_Property[]> {

        static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_METRIC_PROPERTY_VALUES[0];

        static final String CONFIG_KEY = "additionalFieldsMetricProperty";

        @Override
        public Additional_Fields_Metric_Property[] load(
            final NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key gives a one-element array of "sample_values", not an error.
            final var value = settings.getStringArray(CONFIG_KEY,
                DEFAULT_ELEMENT_VALUE);
            return Arrays.stream(value)
                .map(Additional_Fields_Metric_Property::new)
                .toArray(Additional_Fields_Metric_Property[]::new);
        }

        @Override
        public void save(final Additional_Fields_Metric_Property[] obj,
            final NodeSettingsWO settings) {
            final var value = Arrays.stream(obj)
                .map(element -> element.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, value);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * This is the row wrapper for the additional-fields array, built the same way as
     * Fields_Metric_Property.
     */
    static final class Additional_Fields_Metric_Property
        implements WidgetGroup {

        Additional_Fields_Metric_Property() { /* NodeParameters */
        }

        Additional_Fields_Metric_Property(final String text) {
            this.text = text;
        }

        private static final class Additional_Fields_Metric_PropertyChoicesProvider
            implements StringChoicesProvider {

            @Override
            public List<String> choices(
                final NodeParametersInput context) {
                return Arrays
                    .asList(ADDITIONAL_FIELDS_METRIC_PROPERTY_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Additional_Fields_Metric_PropertyChoicesProvider.class)
        String text;
    }

    /**
     * This is null by default, so validate rejects a new node until a metric id is set.
     */
    @Widget(title = "Id", description = "The ID of the metric\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * getRequestParams adds the additional-fields query parameters only when this flag is true.
     * The same flag drives the Effect that shows the array widget.
     */
    @Widget(title = "Set Additional Fields[metric Property]",
        description = "Enable to set the optional field <b>Additional Fields[metric Property]</b>")
    @ValueReference(AdditionalFieldsMetricPropertyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsMetricPropertyEnabled = false;

    /**
     * This marker type lets the Effect on the array refer to this boolean's value.
     */
    private static final class AdditionalFieldsMetricPropertyEnabledRef
        implements BooleanReference {
    }

    /**
     * Starts with one element, so turning the flag on sends
     * additional-fields[metric-property]=sample_values with no further input. While the flag is
     * off, the values stay saved but are ignored.
     */
    @Widget(title = "Additional Fields[metric Property]",
        description = "Request additional fields not included by default in the response. Supported values: 'sample_values'\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsMetricPropertyEnabledRef.class,
        type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add")
    @Persistor(Additional_Fields_Metric_PropertyPersistor.class)
    Additional_Fields_Metric_Property[] additionalFieldsMetricProperty = {
            new Additional_Fields_Metric_Property(
                Additional_Fields_Metric_PropertyPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * There is only one choice here, so it is also the persistor default.
     */
    private final static String[] ADDITIONAL_FIELDS_METRIC_PROPERTY_VALUES = {
            "sample_values" };

    /**
     * When this is false, the fields array below is hidden and left out of the request.
     */
    @Widget(title = "Set Fields[metric Property]",
        description = "Enable to set the optional field <b>Fields[metric Property]</b>")
    @ValueReference(FieldsMetricPropertyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMetricPropertyEnabled = false;

    private static final class FieldsMetricPropertyEnabledRef
        implements BooleanReference {
    }

    /**
     * Starts as ["id"]. Each element chosen becomes its own fields[metric-property] query
     * parameter once the flag is on.
     */
    @Widget(title = "Fields[metric Property]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMetricPropertyEnabledRef.class,
        type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add")
    @Persistor(Fields_Metric_PropertyPersistor.class)
    Fields_Metric_Property[] fieldsMetricProperty = {
            new Fields_Metric_Property(
                Fields_Metric_PropertyPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * These are the allowed names for fields[metric-property]; index 0 is the default element.
     */
    private final static String[] FIELDS_METRIC_PROPERTY_VALUES = { "id",
            "inferred_type", "label", "property", "sample_values" };

    /**
     * Sent as the revision header. The widget and validate both reject an empty value.
     */
    @Widget(title = "Revision",
        description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores a mapper identifier. The default is the identifier of the first mapper after sorting
     * by priority.
     */
    @Widget(title = "Result Format",
        description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                \t<li><b>Type:</b> </li>
                \t<li><b>Attributes:</b> </li>
                \t<li><b>Id:</b> The ID of the metric property</li>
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
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class ResponseMapperChoicesProvider extends
        NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The choices provider, the resultFormat default and pickResponseMapper all share this list
     * and its sorted order.
     */
    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec turns each element of data into one row of five columns. For example,
        // data[0].attributes goes to rows[0][1] and fills the JSON Attributes cell, while
        // data[0].id goes to rows[0][2] as the Id string.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("""
                    [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","attributes":"rows[#2][1]","id":"rows[#2][2]","relationships":"rows[#2][3]","links":"rows[#2][4]"}}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE)
                .createSpec())
            .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extension mappers registered under this operation id are added to the two built-in ones.
        MAPPERS.addAll(ExtensionResponseMapper
            .matchingOperationId("get_properties_for_metric"));
        // Ascending priority decides which mapper comes first and so becomes the default result
        // format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the id, revision and result format are checked, and only for null or empty. The two
        // optional arrays are not validated.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Result Format” is required.");
        }
    }

    /**
     * Adds the parameters in a fixed order: the path id, then the optional query arrays, then the
     * revision header. Each array element becomes a separate query parameter with the same name.
     * For example, the fields ["id","label"] with the flag on give two fields[metric-property]
     * parameters in that order. An enabled but empty array adds none.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/metrics/{id}/metric-properties");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        if (additionalFieldsMetricPropertyEnabled) {
            Arrays.stream(additionalFieldsMetricProperty)
                .forEach(value -> builder.addParam(new Param(ParamType.QUERY,
                    "additional-fields[metric-property]", value.text)));
        }
        if (fieldsMetricPropertyEnabled) {
            Arrays.stream(fieldsMetricProperty)
                .forEach(value -> builder.addParam(new Param(ParamType.QUERY,
                    "fields[metric-property]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Receives the full sorted list and the stored identifier, so the mapper is resolved by
        // identifier rather than by position.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
