/*
 * Holds the dialog settings for a node that reads one custom metric by its ID. Three optional
 * lists (custom metric fields, metric fields and include) share one pattern: a boolean toggle, an
 * Effect that shows the list only while the toggle is on, and an array of single-string groups.
 * Each group picks its value from a fixed static array, and a persistor stores the list as a plain
 * string array. The class also holds the required API revision and a result format that selects a
 * response mapper. validateSettings rejects empty required text, getResponseMapper resolves
 * resultFormat against MAPPERS, and getResponseType returns the JSON:API media type.
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetric;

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

@SuppressWarnings({"restriction", "deprecation"})
class GetCustomMetricNodeSettings implements DefaultNodeSettings {

    // Starts as null, so a fresh node is invalid until an ID is entered. The dialog enforces
    // non-empty input, and validateSettings checks again at run time, which also catches settings
    // loaded without this key.
    @Widget(title = "Id", description = "The ID of the custom metric\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    // The ValueReference exposes this flag as the predicate of the Effect on fieldsCustomMetric.
    // The list is shown only while the flag is true, and the false default keeps it hidden.
    @Widget(title = "Set Fields[custom Metric]", description = "Enable to set the optional field <b>Fields[custom Metric]</b>")
    @ValueReference(FieldsCustomMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCustomMetricEnabled = false;

    private static final class FieldsCustomMetricEnabledRef implements BooleanReference {}

    // Defaults to a single entry holding the first allowed value, index 0 of
    // FIELDS_CUSTOM_METRIC_VALUES, which is "name".
    @Widget(title = "Fields[custom Metric]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCustomMetricEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Custom_MetricPersistor.class)
    Fields_Custom_Metric[] fieldsCustomMetric = {new Fields_Custom_Metric(FIELDS_CUSTOM_METRIC_VALUES[0])};

    // Flattens the group array to a string array under one key and rebuilds it on load, so entry
    // order survives a save and load round trip.
    private static final class Fields_Custom_MetricPersistor implements NodeSettingsPersistor<Fields_Custom_Metric[]> {

        static String CONFIG_KEY = "fieldsCustomMetric";

        @Override
        public Fields_Custom_Metric[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // Wraps each stored string in a new group, in order. An empty stored array loads as an
            // empty list, and values outside the choice list are not checked here.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Custom_Metric::new)
                    .toArray(Fields_Custom_Metric[]::new);
        }

        @Override
        public void save(final Fields_Custom_Metric[] obj, final NodeSettingsWO settings) {
            // Writes each entry's text in order, so entries "name" and "created" are stored as
            // ["name", "created"].
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single path this persistor writes, the bare CONFIG_KEY, so it matches what
         * save stores.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    // These are the fixed dropdown choices, and index 0 is the default entry. As a static field it
    // is set at class load, so the instance initializer above can read it even though it is
    // declared later.
    private static final String[] FIELDS_CUSTOM_METRIC_VALUES = { "name","created","updated","definition","definition.aggregation_method","definition.metric_groups" };

    // Wraps one string so that ArrayWidget can render each list entry as its own row with a
    // dropdown.
    static final class Fields_Custom_Metric implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Custom_MetricChoicesProvider.class)
        String text;

        private static final class Fields_Custom_MetricChoicesProvider implements StringChoicesProvider {

            /**
             * Returns a fixed-size list view backed by the static array, with the same choices for
             * every context.
             */
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CUSTOM_METRIC_VALUES);
            }
        }

        /**
         * Leaves text null, so a group made this way has no selection until one is set.
         */
        Fields_Custom_Metric() {
        }

        Fields_Custom_Metric(final String text) {
            this.text = text;
        }
    }

    // Uses the same toggle-and-list pattern as the custom metric fields, but stores under the
    // separate key fieldsMetric.
    @Widget(title = "Set Fields[metric]", description = "Enable to set the optional field <b>Fields[metric]</b>")
    @ValueReference(FieldsMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMetricEnabled = false;

    private static final class FieldsMetricEnabledRef implements BooleanReference {}

    // Defaults to one entry, "name", the first of FIELDS_METRIC_VALUES, and is shown only while
    // fieldsMetricEnabled is true.
    @Widget(title = "Fields[metric]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_MetricPersistor.class)
    Fields_Metric[] fieldsMetric = {new Fields_Metric(FIELDS_METRIC_VALUES[0])};

    private static final class Fields_MetricPersistor implements NodeSettingsPersistor<Fields_Metric[]> {

        static String CONFIG_KEY = "fieldsMetric";

        @Override
        public Fields_Metric[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // Works like the custom metric loader: one Fields_Metric per stored string, in stored
            // order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Metric::new)
                    .toArray(Fields_Metric[]::new);
        }

        @Override
        public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    // Offers a different choice set from the custom metric fields, so the two lists cannot share
    // one provider.
    private static final String[] FIELDS_METRIC_VALUES = { "name","created","updated","integration" };

    static final class Fields_Metric implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_MetricChoicesProvider.class)
        String text;

        private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {

            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_METRIC_VALUES);
            }
        }

        Fields_Metric() {
        }

        Fields_Metric(final String text) {
            this.text = text;
        }
    }

    // Acts as the toggle for the include list. It follows the same Effect pattern under the key
    // include.
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {}

    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(INCLUDE_VALUES[0])};

    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // Rebuilds Include groups from the stored strings, preserving their order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Include::new)
                    .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    // With a single choice, any dropdown entry can only hold "metrics" or a value loaded unchecked
    // from settings.
    private static final String[] INCLUDE_VALUES = { "metrics" };

    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include() {
        }

        Include(final String text) {
            this.text = text;
        }
    }

    // Must be non-empty in both the dialog and validateSettings. Its format is not checked
    // anywhere in this class.
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    // Holds a mapper identifier, not a label. The default is the identifier of MAPPERS[0], the
    // structured table mapper.
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The ID of the custom metric</li>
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

    // Builds one choice per mapper in array order, using the identifier as the stored value and
    // the label as the shown text.
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(
                final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    /** Settings saved without a result format fall back to the raw response. */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when resultFormat is absent, because getString then returns
            // the null default. It supplies "raw_response" instead of the field's structured-table
            // default, and settings that already hold a value are left unchanged.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                            .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    // Array order matters: index 0 is the default format. The Jolt shift spec moves data.type,
    // data.id, data.attributes, data.links and data.relationships into row 0, columns 0 to 4.
    // These line up with the five body columns in the order they are added: two string cells, then
    // three JSON cells. The second mapper returns only the raw body.
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .build(),
        new SimpleResponseMapper.Builder().withBody().build()};

    // Searches MAPPERS in order and returns the first mapper whose identifier equals resultFormat.
    // If no identifier matches, orElseThrow throws NoSuchElementException rather than returning
    // null.
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

    // Checks id, revision and resultFormat in that order and throws on the first failure. A
    // whitespace-only value passes, because only null and isEmpty are tested.
    void validateSettings() throws InvalidSettingsException {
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

    // Returns a constant that does not depend on any setting.
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
