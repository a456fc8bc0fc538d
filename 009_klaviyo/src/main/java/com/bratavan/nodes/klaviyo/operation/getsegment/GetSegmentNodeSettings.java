/*
 * Holds the dialog settings that shape the get-segment request and the choice of output table.
 * Each optional query option follows one pattern: a boolean toggle with a BooleanReference, a
 * static array of allowed values, an array field of one-string rows whose dropdown offers those
 * values, and a persistor that stores the rows as a flat string array. In the dialog the toggle
 * only shows or hides the rows; the node model reads it to decide whether the values are sent. The
 * result format picks one entry of MAPPERS by identifier. validateSettings and getResponseMapper
 * are what the node model calls before building output.
 */
package com.bratavan.nodes.klaviyo.operation.getsegment;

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
class GetSegmentNodeSettings implements DefaultNodeSettings {

    /**
     * Settings saved without this key load the default null, which validateSettings then rejects
     * as missing. The dialog also refuses an empty value.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Set Additional Fields[segment]", description = "Enable to set the optional field <b>Additional Fields[segment]</b>")
    @ValueReference(AdditionalFieldsSegmentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsSegmentEnabled = false;

    private static final class AdditionalFieldsSegmentEnabledRef implements BooleanReference {
    }

    /**
     * This array feeds both the dropdown choices and the default row.
     */
    private final static String[] ADDITIONAL_FIELDS_SEGMENT_VALUES = new String[] { "profile_count" };

    /**
     * The default is one row holding the first allowed value. Switching the toggle on therefore
     * sends profile_count unless the rows are edited.
     */
    @Widget(title = "Additional Fields[segment]", description = "Request additional fields not included by default in the response. Supported values: 'profile_count'\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsSegmentEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Additional_Fields_SegmentPersistor.class)
    Additional_Fields_Segment[] additionalFieldsSegment = { new Additional_Fields_Segment(ADDITIONAL_FIELDS_SEGMENT_VALUES[0]) };

    /**
     * Wraps a single string so the array widget can render each row with its own dropdown.
     */
    final static class Additional_Fields_Segment implements WidgetGroup {

        private final static class Additional_Fields_SegmentChoicesProvider implements StringChoicesProvider {
            /**
             * Returns the same fixed list on every call, independent of the context.
             */
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(ADDITIONAL_FIELDS_SEGMENT_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Additional_Fields_SegmentChoicesProvider.class)
        String text;

        /**
         * A row made with this constructor has a null text until a value is set.
         */
        Additional_Fields_Segment() {
        }

        Additional_Fields_Segment(final String text) {
            this.text = text;
        }
    }

    /**
     * Replaces per-row nested storage with one string array under CONFIG_KEY. load rebuilds one
     * row per stored string, and an empty stored array gives an empty row array.
     */
    private static final class Additional_Fields_SegmentPersistor
            implements NodeSettingsPersistor<Additional_Fields_Segment[]> {

        static String CONFIG_KEY = "additionalFieldsSegment";

        @Override
        public Additional_Fields_Segment[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // NodeSettingsRO.getStringArray without a default throws InvalidSettingsException when
            // the key is absent.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Additional_Fields_Segment::new)
                    .toArray(Additional_Fields_Segment[]::new);
        }

        @Override
        public void save(final Additional_Fields_Segment[] obj, final NodeSettingsWO settings) {
            // Only each row's text is kept, in row order, so a load followed by a save round-trips
            // the same strings.
            String[] stringArray = Arrays.stream(obj).map(w -> w.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key this field occupies in the saved settings.
         */
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Drives the SHOW effect on fieldsFlow and tells the node model whether to send fields[flow].
     */
    @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;

    private static final class FieldsFlowEnabledRef implements BooleanReference {
    }

    /**
     * These are the six selectable names; the first, "name", becomes the default row.
     */
    private final static String[] FIELDS_FLOW_VALUES = new String[] { "name", "status", "archived", "created", "updated",
            "trigger_type" };

    /**
     * Each row becomes one fields[flow] query parameter when the toggle is on.
     */
    @Widget(title = "Fields[flow]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_FlowPersistor.class)
    Fields_Flow[] fieldsFlow = { new Fields_Flow(FIELDS_FLOW_VALUES[0]) };

    final static class Fields_Flow implements WidgetGroup {

        private final static class Fields_FlowChoicesProvider implements StringChoicesProvider {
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

    /**
     * Works like the other persistors, stored under "fieldsFlow".
     */
    private static final class Fields_FlowPersistor implements NodeSettingsPersistor<Fields_Flow[]> {

        static String CONFIG_KEY = "fieldsFlow";

        @Override
        public Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Flow::new)
                    .toArray(Fields_Flow[]::new);
        }

        @Override
        public void save(final Fields_Flow[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(w -> w.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Drives the SHOW effect on fieldsSegment and tells the node model whether to send
     * fields[segment].
     */
    @Widget(title = "Set Fields[segment]", description = "Enable to set the optional field <b>Fields[segment]</b>")
    @ValueReference(FieldsSegmentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsSegmentEnabled = false;

    private static final class FieldsSegmentEnabledRef implements BooleanReference {
    }

    /**
     * There are nine selectable values here, and only "name" is in the default row.
     */
    private final static String[] FIELDS_SEGMENT_VALUES = new String[] { "name", "definition",
            "definition.condition_groups", "created", "updated", "is_active", "is_processing", "is_starred",
            "profile_count" };

    /**
     * Each row becomes one fields[segment] query parameter when the toggle is on.
     */
    @Widget(title = "Fields[segment]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsSegmentEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_SegmentPersistor.class)
    Fields_Segment[] fieldsSegment = { new Fields_Segment(FIELDS_SEGMENT_VALUES[0]) };

    final static class Fields_Segment implements WidgetGroup {

        private final static class Fields_SegmentChoicesProvider implements StringChoicesProvider {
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
     * Stores the rows as a flat string array under "fieldsSegment".
     */
    private static final class Fields_SegmentPersistor implements NodeSettingsPersistor<Fields_Segment[]> {

        static String CONFIG_KEY = "fieldsSegment";

        @Override
        public Fields_Segment[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Segment::new)
                    .toArray(Fields_Segment[]::new);
        }

        @Override
        public void save(final Fields_Segment[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(w -> w.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Drives the SHOW effect on fieldsTag and tells the node model whether to send fields[tag].
     */
    @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    private static final class FieldsTagEnabledRef implements BooleanReference {
    }

    /**
     * A single allowed value, so each row can only hold "name".
     */
    private final static String[] FIELDS_TAG_VALUES = new String[] { "name" };

    /**
     * Each row becomes one fields[tag] query parameter when the toggle is on.
     */
    @Widget(title = "Fields[tag]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag = { new Fields_Tag(FIELDS_TAG_VALUES[0]) };

    final static class Fields_Tag implements WidgetGroup {

        private final static class Fields_TagChoicesProvider implements StringChoicesProvider {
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
     * Stores the rows as a flat string array under "fieldsTag".
     */
    private static final class Fields_TagPersistor implements NodeSettingsPersistor<Fields_Tag[]> {

        static String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Tag::new)
                    .toArray(Fields_Tag[]::new);
        }

        @Override
        public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(w -> w.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Drives the SHOW effect on include and tells the node model whether to send the include
     * parameter.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * There are two choices, and "flow-triggers" is the default row.
     */
    private final static String[] INCLUDE_VALUES = new String[] { "flow-triggers", "tags" };

    /**
     * Rows become repeated include parameters, one per selected value.
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(INCLUDE_VALUES[0]) };

    final static class Include implements WidgetGroup {

        private final static class IncludeChoicesProvider implements StringChoicesProvider {
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        Include() {
        }

        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the rows as a flat string array under "include".
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new)
                    .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(w -> w.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Sent unchanged as the revision request header. The dialog requires it to be non-empty, and
     * its format is not checked here.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * The instance initializer can read MAPPERS even though it is declared further down, because
     * static fields are set during class initialization, before any instance exists. The default
     * is therefore the structured-table mapper.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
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
    // Nodes saved without a result format load the raw response format
    @Migration(ResponseMapperMigration.class)
    // Show available response mappers in the dropdown menu
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    // Set default response mapper
    String resultFormat = MAPPERS[0].identifier();

    // Nodes saved without a result format load the raw response format
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        // Update existing nodes to raw format
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when the saved settings have no resultFormat key. The literal
            // must equal the identifier of one entry in MAPPERS, or getResponseMapper throws
            // later.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    // Show available response mappers in the dropdown menu
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        // Add available response mappers as dropdown options
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            // Gives one dropdown entry per mapper, in MAPPERS order, with the identifier as the
            // stored value and the label as the visible text.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    // Available response mappers
    // - "Structured Table" (using a Jolt transformation)
    // - "Raw Response" (using the SimpleResponseMapper)
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder().useJoltMapping("""
                    [
                      {
                    	"operation": "shift",
                    	"spec": {
                    	  "data": {
                    		"type": "rows[0][0]",
                    		"id": "rows[0][1]",
                    		"attributes": "rows[0][2]",
                    		"links": "rows[0][3]",
                    		"relationships": "rows[0][4]"
                    	  }
                    	}
                      }
                    ]
                    """)
                    .addBodyColumn(
                            new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build() };

    // Return the currently selected response mapper
    ResponseMapper getResponseMapper() {
        // Finds the first mapper whose identifier equals resultFormat exactly. An unknown value
        // throws NoSuchElementException. MAPPERS[0] shifts data.type, id, attributes, links and
        // relationships into row 0, columns 0 to 4, in the same order as its five body columns.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks run in the order id, revision, result format, and the first failure is reported. Only
     * null and empty fail, so whitespace passes, and a non-empty but unknown format is caught only
     * by getResponseMapper.
     */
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

    /**
     * This one constant serves both as the accept header and as the type the mapper uses for both
     * the spec and the table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
