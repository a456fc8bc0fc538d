/*
 * Holds the dialog settings for the "Get Metric for Metric Property" node and turns them into one
 * HTTP request description. The Id and Revision text fields become a path parameter and a header.
 * An optional, toggle-gated array of sparse-fieldset names becomes repeated fields[metric] query
 * parameters. A static, priority-sorted list of response mappers provides the Result Format
 * choices and the default choice. The caller is expected to run validate() to reject empty
 * required values before getRequestParams() builds the GET request and attaches the chosen mapper.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricformetricproperty;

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
 * Node parameters for the "Get Metric for Metric Property" node.
 */
@SuppressWarnings("restriction")
/* default */ final class GetMetricForMetricPropertyNodeParameters implements HttpRequestNodeParameters {

    // ##### I D ####################################################################################

    @Widget(
        title = "Id",
        description = """
            The ID of the metric property
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    /* default */ String id = null;

    // ##### F I E L D S   [ M E T R I C ] ##########################################################

    /**
     * Persists the selected "Fields[metric]" values as a plain string array, falling back to the first
     * available value if the setting is absent.
     */
    private static final class Fields_MetricPersistor implements NodeParametersPersistor<Fields_Metric[]> {

        /**
         * Resolves to the first entry of FIELDS_METRIC_VALUES ("created"). It is the fallback when
         * no array is stored and the single element of the field's default value.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_METRIC_VALUES[0];

        /**
         * Settings key under which the selected names are stored as a string array. Renaming it
         * would stop existing saved settings from loading.
         */
        static final String CONFIG_KEY = "fieldsMetric";

        @Override
        public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, getStringArray returns a one-element array holding the
            // default, so loading old settings gives {"created"}. A stored {"id","name"} becomes
            // two Fields_Metric elements in the same order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Metric::new)
                    .toArray(Fields_Metric[]::new);
        }

        @Override
        public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
            // Saves only each element's text, in array order, so load() and save() round-trip
            // through a plain String[].
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor writes, so the framework can link that setting
            // to the field.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Wraps one selected field name so the array widget can show each element as its own
     * single-choice row.
     */
    static final class Fields_Metric implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_MetricChoicesProvider.class)
        String text;

        private static final class Fields_MetricChoicesProvider implements StringChoicesProvider
        {
            @Override
            public List<String> choices(NodeParametersInput context) {
                // Every row offers the same fixed five names, whatever the node's input.
                return Arrays.asList(FIELDS_METRIC_VALUES);
            }
        }

        Fields_Metric() {}

        /**
         * Used by load() and by the field default to wrap a stored name.
         */
        Fields_Metric(final String text) {
            this.text = text;
        }
    }

    /**
     * Besides controlling whether the array widget is shown, this flag decides in
     * getRequestParams() whether any fields[metric] query parameters are sent.
     */
    @Widget(
        title = "Set Fields[metric]",
        description = """
            Enable to set the optional field <b>Fields[metric]</b>
            """
    )
    @ValueReference(FieldsMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    /* default */ boolean fieldsMetricEnabled = false;

    /**
     * Marker type that links the checkbox value to the SHOW effect on fieldsMetric.
     */
    private static final class FieldsMetricEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while fieldsMetricEnabled is true. Its contents are kept when hidden but are
     * ignored when the request is built.
     */
    @Widget(
        title = "Fields[metric]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_MetricPersistor.class)
    /* default */ Fields_Metric[] fieldsMetric = {new Fields_Metric(Fields_MetricPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * The names offered in each fields[metric] row. Index 0 is also the default element, so
     * reordering this array changes that default.
     */
    private static final String[] FIELDS_METRIC_VALUES = {
        "created",
        "id",
        "integration",
        "name",
        "updated"
    };

    // ##### R E V I S I O N ########################################################################

    @Widget(
        title = "Revision",
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    /* default */ String revision = "2026-07-15";

    // ##### R E S U L T   F O R M A T ##############################################################

    @Widget(
            title = "Result Format",
            description = """
                        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                        and columns.</p>
                        <ul>
                        \t<li><b>Type:</b> </li>
                        \t<li><b>Id:</b> The Metric ID</li>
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
    @ChoicesProvider(GetMetricForMetricPropertyNodeParametersResponseMapperChoicesProvider.class)
    /* default */ String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once by the static block below. After sorting, element 0 supplies the default
     * resultFormat and the list is the full set of choices.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static
    {
        // The Jolt shift copies data.type, data.id, data.attributes, data.relationships and
        // data.links into row 0, columns 0 to 4. This matches the order of the five body columns
        // added below, so the spec and the columns must change together.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Raw Response mapper, which returns the response body as-is.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id, possibly none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_metric_for_metric_property"));
        // Sorts by ascending priority. List.sort is stable, so mappers with equal priority keep
        // the order in which they were added, and the lowest-priority mapper becomes the default
        // result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetMetricForMetricPropertyNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider
    {
        @Override
        public List<ResponseMapper> getResponseMappers()
        {
            // Returns the shared list itself, so the dialog offers exactly the mappers that
            // pickResponseMapper searches.
            return MAPPERS;
        }
    }

    // ##### I S   V A L I D ########################################################################

    @Override
    public void validate() throws InvalidSettingsException
    {
        // The checks run in field order and stop at the first failure, so when several fields are
        // empty only the Id message is reported.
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

    // ##### R E Q U E S T   P A R A M S ############################################################

    @Override
    public HttpRequestParams getRequestParams()
    {
        // Each call builds a fresh request from the current field values, so nothing carries over
        // between executions.
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        // The {id} placeholder has the same name as the PATH parameter added below.
        builder.setPath("/api/metric-properties/{id}/metric");

        // PATH PARAMS
        builder.addParam(new Param(ParamType.PATH, "id", id));

        // QUERY PARAMS
        if (fieldsMetricEnabled) {
            // Adds one query parameter per array element, all with the same name. For example,
            // {"id","name"} gives fields[metric]=id and fields[metric]=name.
            Arrays.stream(fieldsMetric).forEach(value -> builder.addParam(
                    new Param(ParamType.QUERY, "fields[metric]", value.text)));
        }

        // HEADER PARAMS
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // A GET request carries no body.
        builder.setBodyType(BodyType.NONE);
        // Declares the JSON:API media type for the response this operation returns.
        builder.setResponseType("application/vnd.api+json");

        // Looks up the mapper whose identifier equals resultFormat in the same list the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
