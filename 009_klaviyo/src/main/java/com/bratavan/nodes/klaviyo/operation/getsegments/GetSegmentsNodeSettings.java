/*
 * Holds the dialog settings for the segment request. Each optional query parameter has a boolean
 * toggle and a value field, and the dialog shows the value only while the toggle is on.
 * Multi-value parameters are arrays of one-field wrapper groups whose choices come from fixed
 * value lists. Each array has its own persistor that stores it as a flat string array under one
 * key. It also holds the revision header value and a result format identifier. The identifier
 * picks one of the two response mappers in MAPPERS, which supply both the output spec at configure
 * time and the table at execute time.
 */
package com.bratavan.nodes.klaviyo.operation.getsegments;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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

class GetSegmentsNodeSettings implements DefaultNodeSettings {

    /**
     * Offers the fixed SORT_VALUES list as the dropdown choices of the sort field.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Lists every mapper by identifier and label; the chosen identifier is what resultFormat
     * stores and what getResponseMapper later matches.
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

    /*
     * Array (multi-select) with custom Object
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string becomes one wrapper in the same order; an empty stored array
            // gives an empty array.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Include::new)
                    .toArray(i -> new Include[i]);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            // Saving is the inverse of load: only the text of each entry is written, so a load
            // after a save returns equal entries.
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key this field occupies in the saved settings.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{
                CONFIG_KEY
            }};
        }

    }

    /**
     * Wraps one include value so the array widget can render each entry as a dropdown over
     * INCLUDE_VALUES.
     */
    static final class Include implements WidgetGroup {

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * The no-argument form leaves text null; the one-argument form is used by the persistor's
         * load and by the field default.
         */
        Include() {
        }

        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Same flat string-array storage as IncludePersistor, under the key fieldsTag.
     */
    private static final class Fields_TagPersistor implements NodeSettingsPersistor<Fields_Tag[]> {

        static String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Tag::new)
                    .toArray(i -> new Fields_Tag[i]);
        }

        @Override
        public void save(Fields_Tag[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{
                CONFIG_KEY
            }};
        }

    }

    /**
     * One tag field entry, with its choices limited to FIELDS_TAG_VALUES.
     */
    static final class Fields_Tag implements WidgetGroup {

        private static final class Fields_TagChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TagChoicesProvider.class)
        String text;

        Fields_Tag() {
        }

        Fields_Tag(final String text) {
            this.text = text;
        }
    }

    /**
     * Same flat string-array storage as IncludePersistor, under the key fieldsSegment.
     */
    private static final class Fields_SegmentPersistor implements NodeSettingsPersistor<Fields_Segment[]> {

        static String CONFIG_KEY = "fieldsSegment";

        @Override
        public Fields_Segment[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Segment::new)
                    .toArray(i -> new Fields_Segment[i]);
        }

        @Override
        public void save(Fields_Segment[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{
                CONFIG_KEY
            }};
        }

    }

    /**
     * One segment field entry, with its choices taken from FIELDS_SEGMENT_VALUES.
     */
    static final class Fields_Segment implements WidgetGroup {

        private static final class Fields_SegmentChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_SEGMENT_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_SegmentChoicesProvider.class)
        String text;

        Fields_Segment() {
        }

        Fields_Segment(final String text) {
            this.text = text;
        }
    }

    /**
     * Same flat string-array storage as IncludePersistor, under the key fieldsFlow.
     */
    private static final class Fields_FlowPersistor implements NodeSettingsPersistor<Fields_Flow[]> {

        static String CONFIG_KEY = "fieldsFlow";

        @Override
        public Fields_Flow[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Flow::new)
                    .toArray(i -> new Fields_Flow[i]);
        }

        @Override
        public void save(Fields_Flow[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{
                CONFIG_KEY
            }};
        }

    }

    /**
     * One flow field entry, with its choices taken from FIELDS_FLOW_VALUES.
     */
    static final class Fields_Flow implements WidgetGroup {

        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FLOW_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_FlowChoicesProvider.class)
        String text;

        Fields_Flow() {
        }

        Fields_Flow(final String text) {
            this.text = text;
        }
    }

    /*
     * Query parameters
     */
    @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;

    /**
     * Marker linking the toggle, through ValueReference, to the value field's Effect, which shows
     * that field only while the toggle is true.
     */
    private static final class FieldsFlowEnabledRef implements BooleanReference {
    }

    /**
     * The default holds one entry, "name". The value is still saved while hidden, but the model
     * adds it to the query only when fieldsFlowEnabled is true.
     */
    @Widget(title = "Fields[flow]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_FlowPersistor.class)
    Fields_Flow[] fieldsFlow =
        new Fields_Flow[] {new Fields_Flow(FIELDS_FLOW_VALUES[0])};

    /**
     * The static arrays are initialised before any instance exists, so field defaults can index
     * them even though they are declared after those fields.
     */
    private static final String FIELDS_FLOW_VALUES[] = new String[] {"name", "status", "archived", "created", "updated",
        "trigger_type"};

    @Widget(title = "Set Fields[segment]", description = "Enable to set the optional field <b>Fields[segment]</b>")
    @ValueReference(FieldsSegmentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsSegmentEnabled = false;

    private static final class FieldsSegmentEnabledRef implements BooleanReference {
    }

    /**
     * The default is a single "name" entry, which is sent only while fieldsSegmentEnabled is true.
     */
    @Widget(title = "Fields[segment]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsSegmentEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_SegmentPersistor.class)
    Fields_Segment[] fieldsSegment =
        new Fields_Segment[] {new Fields_Segment(FIELDS_SEGMENT_VALUES[0])};

    /**
     * The dotted entry lets a nested part of the definition be requested as its own sparse field.
     */
    private static final String FIELDS_SEGMENT_VALUES[] = new String[] {"name", "definition",
        "definition.condition_groups",
        "created", "updated", "is_active", "is_processing", "is_starred"};

    @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    private static final class FieldsTagEnabledRef implements BooleanReference {
    }

    /**
     * The tag list has just one choice, so every entry of this array can only be "name".
     */
    @Widget(title = "Fields[tag]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag =
        new Fields_Tag[] {new Fields_Tag(FIELDS_TAG_VALUES[0])};

    private static final String FIELDS_TAG_VALUES[] = new String[] {"name"};

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Free text, null by default, that the model passes through verbatim as the filter parameter
     * whenever filterEnabled is set.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>name</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>created</tt>: <tt>greater-than</tt><br/><tt>updated</tt>: <tt>greater-than</tt><br/><tt>is_active</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>is_starred</tt>: <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * The default is one entry, "flow-triggers", the first of INCLUDE_VALUES, and each entry
     * becomes its own include parameter.
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include =
        new Include[] {new Include(INCLUDE_VALUES[0])};

    private static final String INCLUDE_VALUES[] = new String[] {"flow-triggers", "tags"};

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Free text, null by default, sent as page[cursor] only when pageCursorEnabled is set.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * The default is "created". Following the JSON:API convention, the minus-prefixed choices sort
     * in descending order.
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    private static final String SORT_VALUES[] = new String[] {"created", "-created", "id", "-id", "name", "-name",
        "updated", "-updated"};

    /**
     * The value is sent as the revision header. An empty value is blocked both by the widget's
     * validation and by validateSettings.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /*
     * Spec and Response mapper
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are \
            available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> </li>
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
     * Settings saved without a resultFormat key load as "raw_response" rather than taking the
     * field default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return List.of(ConfigMigration
                    .builder((settings) -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build());
        }
    }

    /**
     * The array's order matters: index 0 is the default result format, and index 1 returns the raw
     * body. The Jolt shift turns each element of the reply's data array into one row. Its type,
     * id, attributes, links and relationships go to cells 0 to 4, matching the five body columns
     * in the order they are added.
     */
    private static final ResponseMapper MAPPERS[] = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
                .useJoltMapping("""
						[{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]","relationships":"rows[#2][4]"}}}}]""")
                .addBodyColumn(
                        new DataColumnSpecCreator("Type", StringCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Id", StringCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Links", JSONCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE)
                                .createSpec())
                .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Picks the first mapper whose identifier equals resultFormat. An identifier that matches no
     * mapper makes orElseThrow throw NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(this.resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /*
     * Validation
     */
    void validateSettings() throws InvalidSettingsException {
        // The checks run in order, so a missing revision is reported even when the result format
        // is missing too.
        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * This fixed media type is sent as the accept header and also passed to the mapper for both
     * the spec and the table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
