/*
 * Holds the dialog settings for an operation that fetches custom metrics and picks how its
 * response becomes a table. Three optional string lists (include, metric fields, custom metric
 * fields) each pair a boolean toggle with an array that is shown only while the toggle is on. Each
 * array is stored by its persistor as one flat string array under a single key, and read back into
 * one-string wrapper objects. The node reads the chosen result format through getResponseMapper,
 * and validateSettings checks that the revision and the result format are filled in.
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetrics;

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

@SuppressWarnings("restriction")
class GetCustomMetricsNodeSettings implements DefaultNodeSettings {

    /**
     * Offers the fixed INCLUDE_VALUES as the dropdown options for each Include entry; the list is
     * a fixed-size view of that array, so it cannot grow.
     */
    private static final class IncludeChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(INCLUDE_VALUES);
        }
    }

    /**
     * Stores the Include array as a plain string array rather than as nested widget groups, so the
     * saved form is a flat list of the selected values.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

        /**
         * This key is also returned by getConfigPaths, so the load, save and config path always
         * name the same entry.
         */
        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string becomes one Include in the same order, so an empty stored array
            // loads as an empty Include array; if the key is absent, getStringArray throws
            // InvalidSettingsException.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Include::new)
                .toArray(i -> new Include[i]);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Only the text of each entry is written, so an array of two entries holding "metrics"
            // and "metrics" is saved as two identical strings with no deduplication.
            var stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {
                {CONFIG_KEY}
            };
        }
    }

    /**
     * Wraps one selected string so that the ArrayWidget can render each list element as its own
     * dropdown row; the no-argument constructor is there for the framework to create a new, empty
     * row.
     */
    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        Include() {
        }

        Include(final String text) {
            this.text = text;
        }
    }

    private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(FIELDS_METRIC_VALUES);
        }
    }

    /**
     * Same flat string array storage as IncludePersistor, under the key "fieldsMetric", for the
     * metric field list.
     */
    private static final class Fields_MetricPersistor implements NodeSettingsPersistor<Fields_Metric[]> {

        static String CONFIG_KEY = "fieldsMetric";

        @Override
        public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Fields_Metric::new)
                .toArray(i -> new Fields_Metric[i]);
        }

        @Override
        public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {
                {CONFIG_KEY}
            };
        }
    }

    static final class Fields_Metric implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_MetricChoicesProvider.class)
        String text;

        Fields_Metric() {
        }

        Fields_Metric(final String text) {
            this.text = text;
        }
    }

    private static final class Fields_Custom_MetricChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(FIELDS_CUSTOM_METRIC_VALUES);
        }
    }

    /**
     * Same flat string array storage as IncludePersistor, under the key "fieldsCustomMetric", for
     * the custom metric field list.
     */
    private static final class Fields_Custom_MetricPersistor implements NodeSettingsPersistor<Fields_Custom_Metric[]> {

        static String CONFIG_KEY = "fieldsCustomMetric";

        @Override
        public Fields_Custom_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Fields_Custom_Metric::new)
                .toArray(i -> new Fields_Custom_Metric[i]);
        }

        @Override
        public void save(final Fields_Custom_Metric[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {
                {CONFIG_KEY}
            };
        }
    }

    static final class Fields_Custom_Metric implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Custom_MetricChoicesProvider.class)
        String text;

        Fields_Custom_Metric() {
        }

        Fields_Custom_Metric(final String text) {
            this.text = text;
        }
    }

    /**
     * When false, the custom metric field array below is hidden, but it keeps its stored entries.
     */
    @Widget(title = "Set Fields[custom Metric]", description = "Enable to set the optional field <b>Fields[custom Metric]</b>")
    @ValueReference(FieldsCustomMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCustomMetricEnabled = false;

    private static final class FieldsCustomMetricEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[custom Metric]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCustomMetricEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Custom_MetricPersistor.class)
    Fields_Custom_Metric[] fieldsCustomMetric = {new Fields_Custom_Metric(FIELDS_CUSTOM_METRIC_VALUES[0])};

    /**
     * The order here is the order of the dropdown choices, and element zero is the default for new
     * settings.
     */
    private static final String[] FIELDS_CUSTOM_METRIC_VALUES = {
        "name", "created", "updated", "definition", "definition.aggregation_method", "definition.metric_groups"
    };

    @Widget(title = "Set Fields[metric]", description = "Enable to set the optional field <b>Fields[metric]</b>")
    @ValueReference(FieldsMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMetricEnabled = false;

    private static final class FieldsMetricEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[metric]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_MetricPersistor.class)
    Fields_Metric[] fieldsMetric = {new Fields_Metric(FIELDS_METRIC_VALUES[0])};

    private static final String[] FIELDS_METRIC_VALUES = {"name", "created", "updated", "integration"};

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(INCLUDE_VALUES[0])};

    private static final String[] INCLUDE_VALUES = {
        "metrics"
    };

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The ID of the custom metric</li>
        	<li><b>Attributes:</b> </li>
        	<li><b>Links:</b> </li>
        	<li><b>Relationships:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The array order sets both the default result format and the order of choices in the dialog;
     * getResponseMapper looks entries up by identifier, not by position.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody()
            .build()
    };

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
            throws StateComputationFailureException {
            // Each mapper's identifier is the stored value and its label is the shown text, so a
            // saved resultFormat stays valid as long as the identifiers in MAPPERS do not change.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }
    }

    /** Settings saved without a result format fall back to the raw response. */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Applies only when the stored settings have no resultFormat key, so any saved value,
            // even an unknown one, is kept as it is.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build());
        }
    }

    /**
     * Returns the first mapper whose identifier equals resultFormat. If nothing matches, including
     * when resultFormat is null, orElseThrow raises NoSuchElementException rather than returning
     * null.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier()
                .equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    /**
     * Checks the fields in order and stops at the first failure, so when both values are missing,
     * only the Revision message is reported.
     */
    void validateSettings() throws InvalidSettingsException {

        // Only checks for presence; the YYYY-MM-DD form named in the widget description is not
        // enforced here.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CRevision\u201D is required.");
        }

        // An empty format is caught here with a readable message; an unknown but non-empty format
        // is only caught later, when getResponseMapper fails.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }

    /**
     * Always the JSON:API media type, whichever result format is chosen.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
