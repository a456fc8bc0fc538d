/*
 * Holds the dialog settings of the metrics request and decides how they are stored. Each optional
 * query parameter has a boolean flag. The flag's reference drives an Effect that shows the
 * parameter's widget only when the flag is on, and the node model reads the parameter only when
 * its flag is true. The three multi-value parameters are arrays of single-string widget groups,
 * each offered a fixed choice list and saved by a persistor as a flat string array. A static table
 * of two response mappers backs the Result Format choices, and getResponseMapper resolves the
 * stored identifier back to one of them.
 */
package com.bratavan.nodes.klaviyo.operation.getmetrics;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.layout.WidgetGroup;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetMetricsNodeSettings implements DefaultNodeSettings {

    /**
     * Stores the Include array as a plain string array under the key include rather than as nested
     * groups. Save and load are inverses, so an array of N entries round-trips through N strings
     * in the same order.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]>{
        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string is wrapped in a new Include through the one-argument constructor,
            // so an empty stored array loads as an empty Include array.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s->s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single config key this persistor reads and writes.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One selectable entry of the Include array. Its only state is the chosen text, which the node
     * model sends as one include parameter.
     */
    static final class Include implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider{
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                // The choices come from INCLUDE_VALUES, which holds one entry, so each row can
                // only pick flow-triggers.
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        /**
         * Leaves text null. The persistor and the field defaults use the one-argument constructor
         * instead.
         */
        Include() {

        }

        Include(String text) {
            this.text = text;
        }
    }

    /**
     * Uses the same flat string-array storage as IncludePersistor, under the key fieldsMetric.
     */
    private static final class Fields_MetricPersistor implements NodeSettingsPersistor<Fields_Metric[]>{
        static String CONFIG_KEY = "fieldsMetric";

        @Override
        public Fields_Metric[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Metric::new).toArray(Fields_Metric[]::new);
        }

        @Override
        public void save(Fields_Metric[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s->s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One entry of the metric field selection, chosen from FIELDS_METRIC_VALUES. Each entry
     * becomes one fields[metric] query parameter.
     */
    static final class Fields_Metric implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_MetricChoicesProvider.class)
        String text;

        private static final class Fields_MetricChoicesProvider implements StringChoicesProvider{
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_METRIC_VALUES);
            }
        }

        Fields_Metric() {

        }

        Fields_Metric(String text) {
            this.text = text;
        }
    }

    /**
     * Uses the same storage scheme for the flow field selection, under the key fieldsFlow.
     */
    private static final class Fields_FlowPersistor implements NodeSettingsPersistor<Fields_Flow[]>{
        static String CONFIG_KEY = "fieldsFlow";

        @Override
        public Fields_Flow[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Flow::new).toArray(Fields_Flow[]::new);
        }

        @Override
        public void save(Fields_Flow[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s->s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One entry of the flow field selection, chosen from FIELDS_FLOW_VALUES. Each entry becomes
     * one fields[flow] query parameter.
     */
    static final class Fields_Flow implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_FlowChoicesProvider.class)
        String text;

        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider{
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FLOW_VALUES);
            }
        }

        Fields_Flow() {

        }

        Fields_Flow(String text) {
            this.text = text;
        }
    }

    /**
     * Toggle for fields[flow]. Its reference class feeds the SHOW effect on the array below, and
     * loadDefaultIfAbsent makes stored settings without this key load as false.
     */
    @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;

    private static final class FieldsFlowEnabledRef implements BooleanReference {
    }

    /**
     * This field is hidden while the toggle is off, and the node model then ignores it, but it is
     * still saved. The default holds one entry, the first allowed value name, so turning the
     * toggle on without edits sends fields[flow]=name.
     */
    @Widget(title = "Fields[flow]", description = """
            For more information please visit \
            https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_FlowPersistor.class)
    Fields_Flow[] fieldsFlow = new Fields_Flow[]{new Fields_Flow(FIELDS_FLOW_VALUES[0])};

    /**
     * This array is static, so it is filled when the class is initialized, before any instance
     * field initializer runs. That is why the defaults above can index it even though it is
     * declared later.
     */
    private static final String[] FIELDS_FLOW_VALUES = new String[]{"name", "status", "archived", "created", "updated",
            "trigger_type"};

    @Widget(title = "Set Fields[metric]", description = "Enable to set the optional field <b>Fields[metric]</b>")
    @ValueReference(FieldsMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMetricEnabled = false;

    private static final class FieldsMetricEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[metric]", description = """
            For more information please visit \
            https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_MetricPersistor.class)
    Fields_Metric[] fieldsMetric = new Fields_Metric[]{new Fields_Metric(FIELDS_METRIC_VALUES[0])};

    /**
     * The first entry, name, is also the single default entry of fieldsMetric.
     */
    private static final String[] FIELDS_METRIC_VALUES = new String[]{"name", "created", "updated", "integration"};

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * The text is sent unchanged as one filter parameter when its toggle is on. The description
     * lists the field and operator pairs the endpoint accepts.
     */
    @Widget(title = "Filter", description = """
            For more information please visit \
            https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>\
            Allowed field(s)/operator(s):<br/>\
            <tt>integration.name</tt>: <tt>equals</tt><br/>\
            <tt>integration.category</tt>: <tt>equals</tt>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Include", description = """
            For more information please visit \
            https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[]{new Include(INCLUDE_VALUES[0])};

    /**
     * The only allowed include value, which is also the default entry of the include array.
     */
    private static final String[] INCLUDE_VALUES = new String[]{"flow-triggers"};

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * The cursor is sent as page[cursor]. The node makes one request per execution, so it returns
     * only the page this cursor selects.
     */
    @Widget(title = "Page[cursor]", description = """
            For more information please visit \
            https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Sent as the revision header on every request. The widget rejects an empty string, and
     * validateSettings repeats that check at configure time.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";


    /**
     * Stores the identifier of a mapper from MAPPERS. The default is the first one, the structured
     * table mapper.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The Metric ID</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Links:</b> </li>
            \t<li><b>Relationships:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Index order matters: MAPPERS[0] is the default result format, and the choice list keeps this
     * order. The Jolt shift takes each element of the response's data array and puts its type, id,
     * attributes, links and relationships at positions 0 to 4 of the row with that element's
     * index. These match the five body columns declared after it. The second mapper only adds the
     * response body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            // Each mapper becomes one choice, with its identifier as the stored value and its
            // label as the display text, in array order.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }

    }

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Settings that lack a resultFormat key are given the value raw_response, so they load
            // with that identifier rather than the field default.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    ResponseMapper getResponseMapper() {
        // Looks up the mapper by identifier in array order. A stored value that matches no mapper
        // makes orElseThrow raise NoSuchElementException, which reaches both configure and
        // execute.
        return Arrays.stream(MAPPERS).filter(m->m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Only presence is checked here. Whether resultFormat names a known mapper is left to
     * getResponseMapper, which fails on its own.
     */
    void validateSettings() throws InvalidSettingsException {
        if (revision==null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CRevision\u201D is required.");
        }

        if (resultFormat==null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }

    String getResponseType() {
        // Fixed JSON:API media type, used as the accept header and also passed to the mapper
        // together with the response.
        return "application/vnd.api+json";
    }

}
