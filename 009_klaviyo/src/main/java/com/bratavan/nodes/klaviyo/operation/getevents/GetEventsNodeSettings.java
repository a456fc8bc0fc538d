/*
 * Holds the dialog settings for the events request and the two ways to turn its response into a
 * table. Each optional query parameter pairs a boolean toggle with a value field. The toggle's
 * BooleanReference drives an Effect that shows the value widget only while the toggle is on, and
 * the node model reads the same toggle to decide whether to send the value. Multi-valued
 * parameters are arrays of one-field widget groups that pick from fixed string lists, and each
 * array has a persistor that stores it as a flat string array under its own key. The result format
 * is saved as a mapper identifier, and getResponseMapper resolves it back to a mapper.
 */
package com.bratavan.nodes.klaviyo.operation.getevents;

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

/**
 * Node parameters for GetEvents.
 */
class GetEventsNodeSettings implements DefaultNodeSettings {

    /**
     * Offers the four entries of SORT_VALUES; entries with a leading minus are distinct values and
     * are sent unchanged.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {

        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Builds one dropdown entry per mapper from its identifier and label, in MAPPERS order, so the
     * first entry matches resultFormat's default.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    /**
     * Stores the include array as a plain string array under the key "include" rather than as
     * nested groups. load wraps each stored string back into an Include, and save unwraps each
     * element's text.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Stored order and duplicates are kept; each string becomes one element and, when
            // enabled, one include query parameter.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Include::new)
                    .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key this persistor reads and writes, so the framework can map the
         * setting to its stored path.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Wraps one string so the array widget can show a dropdown per row. The no-argument
     * constructor leaves text null; the other one serves the persistor and the field default.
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

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
    }

    /**
     * Same flat-array scheme as IncludePersistor, under the key "fieldsProfile".
     */
    private static final class Fields_ProfilePersistor implements NodeSettingsPersistor<Fields_Profile[]> {

        static String CONFIG_KEY = "fieldsProfile";

        @Override
        public Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Profile::new)
                    .toArray(Fields_Profile[]::new);
        }

        @Override
        public void save(final Fields_Profile[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One row of the profile field list, with choices from FIELDS_PROFILE_VALUES.
     */
    static final class Fields_Profile implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ProfileChoicesProvider.class)
        String text;

        Fields_Profile() {

        }

        Fields_Profile(final String text) {
            this.text = text;
        }

        private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_PROFILE_VALUES);
            }
        }
    }

    /**
     * Same flat-array scheme as IncludePersistor, under the key "fieldsMetric".
     */
    private static final class Fields_MetricPersistor implements NodeSettingsPersistor<Fields_Metric[]> {

        static String CONFIG_KEY = "fieldsMetric";

        @Override
        public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Metric::new)
                    .toArray(Fields_Metric[]::new);
        }

        @Override
        public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One row of the metric field list, with choices from FIELDS_METRIC_VALUES.
     */
    static final class Fields_Metric implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_MetricChoicesProvider.class)
        String text;

        Fields_Metric() {

        }

        Fields_Metric(final String text) {
            this.text = text;
        }

        private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_METRIC_VALUES);
            }
        }
    }

    /**
     * Same flat-array scheme as IncludePersistor, under the key "fieldsEvent".
     */
    private static final class Fields_EventPersistor implements NodeSettingsPersistor<Fields_Event[]> {

        static String CONFIG_KEY = "fieldsEvent";

        @Override
        public Fields_Event[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Event::new)
                    .toArray(Fields_Event[]::new);
        }

        @Override
        public void save(final Fields_Event[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One row of the event field list, with choices from FIELDS_EVENT_VALUES.
     */
    static final class Fields_Event implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_EventChoicesProvider.class)
        String text;

        Fields_Event() {

        }

        Fields_Event(final String text) {
            this.text = text;
        }

        private static final class Fields_EventChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_EVENT_VALUES);
            }
        }
    }

    /**
     * Defaults to false, and loadDefaultIfAbsent makes settings that lack this key load as false,
     * so no fields[event] parameter is sent for them.
     */
    @Widget(title = "Set Fields[event]", description = "Enable to set the optional field <b>Fields[event]</b>")
    @ValueReference(FieldsEventEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsEventEnabled = false;

    /**
     * Marker that links this toggle to the SHOW effect on fieldsEvent.
     */
    private static final class FieldsEventEnabledRef implements BooleanReference {}

    /**
     * The default is one row holding the first allowed value, "timestamp". While the toggle is off
     * the dialog hides the list, but its value is still saved.
     */
    @Widget(title = "Fields[event]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsEventEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_EventPersistor.class)
    Fields_Event[] fieldsEvent = new Fields_Event[] { new Fields_Event(FIELDS_EVENT_VALUES[0]) };

    /**
     * Declared after the field that reads it. This works because static fields are initialized
     * when the class loads, before any instance field initializer runs.
     */
    private static final String[] FIELDS_EVENT_VALUES = new String[] { "timestamp", "event_properties", "datetime", "uuid" };

    /**
     * Same toggle pattern as fieldsEventEnabled, for the fields[metric] parameter.
     */
    @Widget(title = "Set Fields[metric]", description = "Enable to set the optional field <b>Fields[metric]</b>")
    @ValueReference(FieldsMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMetricEnabled = false;

    private static final class FieldsMetricEnabledRef implements BooleanReference {}

    /**
     * The default row holds "name", the first entry of FIELDS_METRIC_VALUES.
     */
    @Widget(title = "Fields[metric]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_MetricPersistor.class)
    Fields_Metric[] fieldsMetric = new Fields_Metric[] { new Fields_Metric(FIELDS_METRIC_VALUES[0]) };

    private static final String[] FIELDS_METRIC_VALUES = new String[] { "name", "created", "updated", "integration" };

    /**
     * Same toggle pattern as fieldsEventEnabled, for the fields[profile] parameter.
     */
    @Widget(title = "Set Fields[profile]", description = "Enable to set the optional field <b>Fields[profile]</b>")
    @ValueReference(FieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileEnabled = false;

    private static final class FieldsProfileEnabledRef implements BooleanReference {}

    /**
     * The default row holds "email", the first of the 24 profile choices.
     */
    @Widget(title = "Fields[profile]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_ProfilePersistor.class)
    Fields_Profile[] fieldsProfile = new Fields_Profile[] { new Fields_Profile(FIELDS_PROFILE_VALUES[0]) };

    /**
     * Dotted entries such as "location.city" are separate choices from "location" and are sent
     * exactly as listed.
     */
    private static final String[] FIELDS_PROFILE_VALUES = new String[] { "email", "phone_number", "external_id", "first_name", "last_name", "organization", "locale", "title", "image", "created", "updated", "last_event_date", "location", "location.address1", "location.address2", "location.city", "location.country", "location.latitude", "location.longitude", "location.region", "location.zip", "location.timezone", "location.ip", "properties" };

    /**
     * Same toggle pattern as the other optional parameters, for filter.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {}

    /**
     * Free text sent as one filter parameter. Its syntax is not checked here; the description
     * lists the fields and operators it may use.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>metric_id</tt>: <tt>equals</tt><br/><tt>profile_id</tt>: <tt>equals</tt><br/><tt>profile</tt>: <tt>has</tt><br/><tt>datetime</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>timestamp</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    /**
     * Same toggle pattern as the other optional parameters, for include.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {}

    /**
     * The default row holds "attributions", the first of the three include choices.
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] { new Include(INCLUDE_VALUES[0]) };

    private static final String[] INCLUDE_VALUES = new String[] { "attributions", "metric", "profile" };

    /**
     * Same toggle pattern as the other optional parameters, for page[cursor].
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {}

    /**
     * Free text sent as one page[cursor] parameter; it picks which page the single request
     * returns.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Same toggle pattern as the other optional parameters, for sort.
     */
    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {}

    /**
     * A single choice from SORT_VALUES, defaulting to "datetime".
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    private static final String[] SORT_VALUES = new String[] { "datetime", "-datetime", "timestamp", "-timestamp" };

    /**
     * Sent as the revision header on every request. IsNotEmptyValidation flags an empty value in
     * the dialog, and validateSettings rejects it again at configure time.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Holds the identifier of one MAPPERS entry, by default the first, the structured table;
     * getResponseMapper turns it back into a mapper.
     */
    @Widget(
            title = "Result Format",
            description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" +
                    "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" +
                    "and columns.</p>\n" +
                    "<ul>\n\t<li><b>Type:</b> </li>\n" +
                    "\t<li><b>Id:</b> The Event ID</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Links:</b> </li>\n\t<li><b>Relationships:</b> </li>\n" +
                    "</ul>\n" +
                    "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" +
                    "<ul>\n" +
                    "\t<li><b>body:</b> Response body</li>\n" +
                    "\t<li><b>status:</b> HTTP status code</li>\n" +
                    "</ul>\n"
    )
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The Jolt shift spec walks each element of the body's data array and writes its type, id,
     * attributes, links and relationships to rows[#2][0] through rows[#2][4]. Here #2 is the
     * element's index in data, so each event becomes one row whose cells follow the order of the
     * addBodyColumn calls. For example, two events give rows[0] and rows[1] with five cells each:
     * Type and Id as strings, the other three as JSON.
     */
    private static final ResponseMapper[] MAPPERS = { new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder()
                    .withBody().build() };

    /**
     * When stored settings have no resultFormat string (getString with a null default returns
     * null), the loaded value becomes the fixed identifier "raw_response" rather than the field
     * default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                    ConfigMigration.builder(settings -> "raw_response")
                            .withMatcher(t -> t.getString("resultFormat", null) == null)
                            .build()
            );
        }
    }

    /**
     * Linear search of the two mappers by identifier. An identifier that matches none makes
     * orElseThrow raise NoSuchElementException, which fails configure or execute.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
                .orElseThrow();
    }

    /**
     * Checks the two required values. configure calls this before the mapper lookup, so a blank
     * result format gets this message instead of a lookup exception.
     */
    void validateSettings() throws InvalidSettingsException {
        if ( revision == null || revision.isEmpty() )
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        if ( resultFormat == null || resultFormat.isEmpty() )
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    }

    /**
     * Always the JSON:API media type. It serves as both the accept header and the type passed to
     * the mapper, which keeps the configure spec and the parsed response in step.
     */
    @SuppressWarnings("SameReturnValue")
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
