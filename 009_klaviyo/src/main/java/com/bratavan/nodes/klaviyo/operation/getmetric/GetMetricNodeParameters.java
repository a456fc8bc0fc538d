/*
 * Holds the settings of a node that fetches one metric by its ID and turns them into an HTTP GET
 * request description. Each optional query setting pairs a boolean toggle with an array of
 * one-string widget groups. Each group's choices come from a fixed static list, and its persistor
 * stores the array as a flat string array. validate checks the required values first.
 * getRequestParams then adds path, query and header parameters and picks one of the sorted
 * response mappers by the chosen result format identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getmetric;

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

final class GetMetricNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the Include array under a single key as plain strings, so the wrapper objects never
     * appear in the saved settings.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the loaded array holds one element with the first allowed
            // choice; a saved empty array loads as an empty array.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})) //
                .map(Include::new) //
                .toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            // Each element contributes its text in array order, so saving and then loading returns
            // the same strings in the same order.
            final var stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single settings key this persistor owns, so the framework can tie that
            // path to the field.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wraps one string so the array widget can show each entry as its own dropdown. The
     * no-argument constructor serves the framework, and the other serves the persistor and the
     * field defaults.
     */
    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * Offers the fixed include list in its declared order.
         */
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include() {}

        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Same scheme as the include persistor, under its own key, with the first metric field name as
     * the default element.
     */
    private static final class Fields_MetricPersistor implements NodeParametersPersistor<Fields_Metric[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_METRIC_VALUES[0];

        static final String CONFIG_KEY = "fieldsMetric";

        @Override
        public Fields_Metric[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})) //
                .map(Fields_Metric::new) //
                .toArray(Fields_Metric[]::new);
        }

        @Override
        public void save(Fields_Metric[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj) //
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
     * One selectable metric field name inside the array widget.
     */
    static final class Fields_Metric implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_MetricChoicesProvider.class)
        String text;

        private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_METRIC_VALUES);
            }
        }

        Fields_Metric() {}

        Fields_Metric(final String text) {
            this.text = text;
        }
    }

    /**
     * Same scheme as the include persistor, under its own key, with the first flow field name as
     * the default element.
     */
    private static final class Fields_FlowPersistor implements NodeParametersPersistor<Fields_Flow[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_VALUES[0];

        static final String CONFIG_KEY = "fieldsFlow";

        @Override
        public Fields_Flow[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})) //
                .map(Fields_Flow::new) //
                .toArray(Fields_Flow[]::new);
        }

        @Override
        public void save(Fields_Flow[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj) //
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
     * One selectable flow field name inside the array widget.
     */
    static final class Fields_Flow implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_FlowChoicesProvider.class)
        String text;

        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_FLOW_VALUES);
            }
        }

        Fields_Flow() {}

        Fields_Flow(final String text) {
            this.text = text;
        }
    }

    // # Path Parameters

    @Widget(title = "Id", description = "Metric ID\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    // # Query Parameters

    @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;

    /**
     * The SHOW effect on fieldsFlow reads this reference, so the array is visible only while the
     * toggle is checked.
     */
    private static final class FieldsFlowEnabledRef implements BooleanReference {
    }

    /**
     * Hiding the array does not clear it. getRequestParams ignores it while the toggle is off, so
     * earlier choices return when the toggle is checked again.
     */
    @Widget(title = "Fields[flow]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_FlowPersistor.class)
    Fields_Flow[] fieldsFlow = {new Fields_Flow(Fields_FlowPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed flow field names. The first entry is the default element, so reordering this list
     * changes the default.
     */
    private static final String[] FIELDS_FLOW_VALUES = new String[]{
        "archived",
        "created",
        "id",
        "name",
        "status",
        "trigger_type",
        "updated"
    };

    /**
     * Controls whether fieldsMetric is shown and sent.
     */
    @Widget(title = "Set Fields[metric]", description = "Enable to set the optional field <b>Fields[metric]</b>")
    @ValueReference(FieldsMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMetricEnabled = false;

    /**
     * Read by the SHOW effect on fieldsMetric.
     */
    private static final class FieldsMetricEnabledRef implements BooleanReference {
    }

    /**
     * Kept while hidden, and skipped by getRequestParams unless fieldsMetricEnabled is true.
     */
    @Widget(title = "Fields[metric]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_MetricPersistor.class)
    Fields_Metric[] fieldsMetric = {new Fields_Metric(Fields_MetricPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed metric field names. The first entry is the default element.
     */
    private static final String[] FIELDS_METRIC_VALUES = new String[]{
        "created",
        "id",
        "integration",
        "name",
        "updated"
    };

    /**
     * Controls whether include is shown and sent.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
     * Read by the SHOW effect on include.
     */
    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Kept while hidden, and skipped by getRequestParams unless includeEnabled is true.
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Only one choice exists, so the default element and the only option are the same value.
     */
    private static final String[] INCLUDE_VALUES = new String[]{
        "flow-triggers"
    };

    // # Header Parameters

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    // # Results Format

    @Widget(title = "Result Format", description = """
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
    @ChoicesProvider(GetMetricNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // # Response Mappers

    private final static List<ResponseMapper> MAPPERS;
    static {
        // The mappers are built once per class load and shared by every parameters instance and
        // the choices provider.
        final var tmp = new ArrayList<ResponseMapper>();
        // The shift mapping moves data.type, data.id, data.attributes, data.relationships and
        // data.links into cells 0 to 4 of a single row. That order must match the five body
        // columns added below: Type and Id as strings, the other three as JSON.
        tmp.add(new TransformToTableMapper.Builder() //
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                .build());
        // The raw alternative emits the response body with the status, per the Result Format
        // description.
        tmp.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id, so the dialog may offer
        // more than two formats.
        tmp.addAll(ExtensionResponseMapper.matchingOperationId("get_metric"));
        // Sorts ascending by priority; List.sort is stable, so ties keep their insertion order.
        // The default resultFormat is whichever mapper lands first: if the table mapper had
        // priority 2 and the raw one 1, the raw one would become index 0 and so the default.
        tmp.sort(Comparator.comparing(ResponseMapper::priority));
        MAPPERS = tmp;
    }
    /**
     * Feeds the same MAPPERS list to the dialog, so every identifier offered there is one that
     * pickResponseMapper can find.
     */
    private static final class GetMetricNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The checks run in the order Id, Revision, Result Format, and the first failing one throws,
     * so only one message is reported at a time. They reject only null or empty strings.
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
        // A fresh builder per call keeps repeated calls independent of each other.
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/metrics/{id}");
        // Named id to match the placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));

        // Adds one query parameter per array element under the same name. For example, enabling
        // the toggle with the elements name and status adds two fields[flow] parameters in that
        // order.
        if (fieldsFlowEnabled) {
            Arrays.stream(fieldsFlow)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[flow]", value.text)));
        }
        // Same per-element expansion for metric fields, added after any flow fields.
        if (fieldsMetricEnabled) {
            Arrays.stream(fieldsMetric)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[metric]", value.text)));
        }
        // Same expansion for include; with the single allowed choice, duplicates arise only if the
        // user adds the entry more than once.
        if (includeEnabled) {
            Arrays.stream(include)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }

        // The revision is always sent as a header, whatever the toggles, and validate has already
        // ensured it is not empty.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // A GET request here carries no body, so none is configured.
        builder.setBodyType(BodyType.NONE);
        // Declares the JSON:API media type that the table mapping's data-rooted paths expect.
        builder.setResponseType("application/vnd.api+json");
        // Resolves the stored identifier against the sorted list; this is where the Result Format
        // choice takes effect.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        // The parameters are complete only after the mapper has been picked, so build comes last.
        return builder.build();
    }
}
