/*
 * Holds the dialog settings for a KNIME node that lists flows from a remote REST API. Each
 * optional query parameter is a checkbox plus a value field that the dialog shows only while the
 * checkbox is set. Multi-valued parameters are arrays of one-string widget groups whose dropdown
 * choices come from fixed string tables, and each array has a persistor that stores it as a plain
 * string array under its own key. The settings also hold the API revision and a result format;
 * validateSettings rejects empty values for these, and getResponseMapper resolves the format
 * against the MAPPERS table, throwing if nothing matches.
 */
package com.bratavan.nodes.klaviyo.operation.getflows;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.NumberInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * The framework builds the dialog and the saved configuration from the annotated fields, so the
 * field names double as configuration keys, for example "resultFormat", which the migration below
 * looks up by that exact name.
 */
@SuppressWarnings("restriction")
class GetFlowsNodeSettings implements DefaultNodeSettings {

    /**
     * Supplies the dropdown entries for the sort field, in the order they appear in SORT_VALUES.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        
        @Override
        public List<String> choices(DefaultNodeSettingsContext context) {
            // Arrays.asList wraps the static array as a fixed-size list backed by it, so the
            // entries are exactly SORT_VALUES with no sorting or filtering.
            return Arrays.asList(SORT_VALUES);
        }
        
    }

    /**
     * Turns each mapper into one dropdown choice, using its identifier as the stored value and its
     * label as the visible text. The choices follow the MAPPERS order, so the first entry matches
     * the default of resultFormat.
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
     * Stores the include array as a flat string array under the key "include" rather than as
     * nested widget groups. Only the text of each element is written, and load wraps each string
     * back into a new Include.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
        static String CONFIG_KEY = "include";
        
        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // A stored ["flow-actions", "tags"] loads as two Include objects in the same order,
            // and an empty stored array loads as an empty Include array.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(i -> new Include[i]);
        }
        
        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            // Saving keeps the array order, so the order of parameters in the dialog is the order
            // in which they are persisted.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
        
        /**
         * Names the one config path this persistor reads and writes, which is the same CONFIG_KEY
         * used by load and save.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }
    
    /**
     * Wraps one selected value so the array widget can give each row its own dropdown limited to
     * INCLUDE_VALUES.
     */
    static final class Include implements WidgetGroup {
        
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
            
        }

        /**
         * The title and description are left empty because the enclosing array field supplies the
         * label and help text.
         */
        @ChoicesProvider(IncludeChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;
        
        /**
         * Leaves text null; the single-argument constructor is the one the persistor and the field
         * default use.
         */
        Include() {}
        
        Include(String text) {
            this.text = text;
        }
    }
    
    /**
     * Follows the same scheme as IncludePersistor, under the key "fieldsTag".
     */
    private static final class Fields_TagPersistor implements NodeSettingsPersistor<Fields_Tag[]> {
        static String CONFIG_KEY = "fieldsTag";
        
        @Override
        public Fields_Tag[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Tag::new).toArray(i -> new Fields_Tag[i]);
        }
        
        @Override
        public void save(Fields_Tag[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
        
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }
    
    /**
     * One row of the tag field list, restricted to FIELDS_TAG_VALUES.
     */
    static final class Fields_Tag implements WidgetGroup {
        
        private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
            
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
            
        }

        @ChoicesProvider(Fields_TagChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;
        
        Fields_Tag() {}
        
        Fields_Tag(String text) {
            this.text = text;
        }
    }
    
    /**
     * Follows the same scheme as IncludePersistor, under the key "fieldsFlowAction".
     */
    private static final class Fields_Flow_ActionPersistor implements NodeSettingsPersistor<Fields_Flow_Action[]> {
        static String CONFIG_KEY = "fieldsFlowAction";
        
        @Override
        public Fields_Flow_Action[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Flow_Action::new).toArray(i -> new Fields_Flow_Action[i]);
        }
        
        @Override
        public void save(Fields_Flow_Action[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
        
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }
    
    /**
     * One row of the flow-action field list, restricted to FIELDS_FLOW_ACTION_VALUES.
     */
    static final class Fields_Flow_Action implements WidgetGroup {
        
        private static final class Fields_Flow_ActionChoicesProvider implements StringChoicesProvider {
            
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FLOW_ACTION_VALUES);
            }
            
        }

        @ChoicesProvider(Fields_Flow_ActionChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;
        
        Fields_Flow_Action() {}
        
        Fields_Flow_Action(String text) {
            this.text = text;
        }
    }
    
    /**
     * Follows the same scheme as IncludePersistor, under the key "fieldsFlow".
     */
    private static final class Fields_FlowPersistor implements NodeSettingsPersistor<Fields_Flow[]> {
        static String CONFIG_KEY = "fieldsFlow";
        
        @Override
        public Fields_Flow[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Flow::new).toArray(i -> new Fields_Flow[i]);
        }
        
        @Override
        public void save(Fields_Flow[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
        
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }
    
    /**
     * One row of the flow field list, restricted to FIELDS_FLOW_VALUES.
     */
    static final class Fields_Flow implements WidgetGroup {
        
        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {
            
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FLOW_VALUES);
            }
            
        }

        @ChoicesProvider(Fields_FlowChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;
        
        Fields_Flow() {}
        
        Fields_Flow(String text) {
            this.text = text;
        }
    }
    
    /**
     * Checkbox that controls whether the flow-action field list is shown; loadDefaultIfAbsent
     * makes a configuration without this key load false instead of failing.
     */
    @Widget(title = "Set Fields[flow Action]", description = "Enable to set the optional field <b>Fields[flow Action]</b>")
    @ValueReference(FieldsFlowActionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowActionEnabled = false;
    private static final class FieldsFlowActionEnabledRef implements BooleanReference {}
    
    /**
     * The list stays hidden until the checkbox is ticked. Its default is a single row holding the
     * first table entry, "action_type".
     */
    @Widget(title = "Fields[flow Action]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowActionEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Flow_ActionPersistor.class)
    Fields_Flow_Action[] fieldsFlowAction = new Fields_Flow_Action[] { new Fields_Flow_Action(FIELDS_FLOW_ACTION_VALUES[0]) };
    /**
     * Twenty-two allowed names; the dotted ones name nested attributes, such as
     * "tracking_options.add_utm". Although declared after the field that reads entry zero, it is
     * static, so it is already set when any instance initializer runs.
     */
    private static final String[] FIELDS_FLOW_ACTION_VALUES = new String[]{ "action_type", "status", "created", "updated", "settings", "tracking_options", "tracking_options.add_utm", 
            "tracking_options.utm_params", "tracking_options.is_tracking_opens", 
            "tracking_options.is_tracking_clicks", "send_options", "send_options.use_smart_sending", 
            "send_options.is_transactional", "badge_options", "badge_options.badge_config", 
            "badge_options.value", "badge_options.set_from_property", "render_options", 
            "render_options.shorten_links", "render_options.add_org_prefix", 
            "render_options.add_info_link", "render_options.add_opt_out_language"};
            
    
    /**
     * Checkbox that controls whether the flow field list is shown.
     */
    @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;
    private static final class FieldsFlowEnabledRef implements BooleanReference {}
    
    /**
     * Defaults to a single row holding "name", the first of the six entries in FIELDS_FLOW_VALUES.
     */
    @Widget(title = "Fields[flow]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_FlowPersistor.class)
    Fields_Flow[] fieldsFlow = new Fields_Flow[] { new Fields_Flow(FIELDS_FLOW_VALUES[0]) };
    private static final String[] FIELDS_FLOW_VALUES = new String[]{ "name", "status", "archived", "created", "updated", "trigger_type"};
            
    
    /**
     * Checkbox that controls whether the tag field list is shown.
     */
    @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;
    private static final class FieldsTagEnabledRef implements BooleanReference {}
    
    /**
     * Because FIELDS_TAG_VALUES has one entry, every row of this list can only hold "name", and
     * the default is one such row.
     */
    @Widget(title = "Fields[tag]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag = new Fields_Tag[] { new Fields_Tag(FIELDS_TAG_VALUES[0]) };
    private static final String[] FIELDS_TAG_VALUES = new String[]{ "name"};
            
    
    /**
     * Checkbox that controls whether the free-text filter is shown.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;
    private static final class FilterEnabledRef implements BooleanReference {}
    
    /**
     * Plain text with no pattern or emptiness check, so the filter expression goes through exactly
     * as typed. It defaults to null until the user enters something.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt><br/><tt>name</tt>: <tt>contains</tt>, <tt>ends-with</tt>, <tt>equals</tt>, <tt>starts-with</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>archived</tt>: <tt>equals</tt><br/><tt>created</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>updated</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>trigger_type</tt>: <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;
            
    
    /**
     * Checkbox that controls whether the include list is shown.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;
    private static final class IncludeEnabledRef implements BooleanReference {}
    
    /**
     * Defaults to one row holding "flow-actions"; the only other choice is "tags".
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] { new Include(INCLUDE_VALUES[0]) };
    private static final String[] INCLUDE_VALUES = new String[]{ "flow-actions", "tags"};
            
    
    /**
     * Checkbox that controls whether the page cursor field is shown.
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;
    private static final class PageCursorEnabledRef implements BooleanReference {}
    
    /**
     * Free-text cursor value with no validation, null by default.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;
            
    
    /**
     * Checkbox that controls whether the page size field is shown.
     */
    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;
    private static final class PageSizeEnabledRef implements BooleanReference {}
    
    /**
     * The dialog limits the value to the range 1 to 50, and the default of 50 sits at the upper
     * bound. Entering 0 or 51 fails the min or max validation below.
     */
    @Widget(title = "Page[size]", description = "Default: 50. Min: 1. Max: 50.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 50;
            /**
             * Lower bound for the page size input; getMin returns a double even though the field
             * is an int.
             */
            private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
                @Override public double getMin() {
                    return 1;
                }
            }
            /**
             * Upper bound for the page size input, the same value as the field default.
             */
            private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
                @Override public double getMax() {
                    return 50;
                }
            }

            
    
    /**
     * Checkbox that controls whether the sort dropdown is shown.
     */
    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;
    private static final class SortEnabledRef implements BooleanReference {}
    
    /**
     * Single-choice dropdown that defaults to "created", the first entry of SORT_VALUES.
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];
    /**
     * Twelve entries: six field names, each listed once plain and once with a leading "-".
     */
    private static final String[] SORT_VALUES = new String[]{ "created", "-created", "id", "-id", "name", "-name", "status", "-status", 
            "trigger_type", "-trigger_type", "updated", "-updated"};
            
    /**
     * The dialog rejects an empty value through IsNotEmptyValidation, and validateSettings repeats
     * the check for null or empty when the node is configured.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    
    /**
     * Holds a mapper identifier rather than a mapper object. getResponseMapper resolves it, and
     * ResponseMapperMigration sets its value when a saved configuration lacks the key.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> </li>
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
     * Index order matters: entry zero is both the default of resultFormat and the first dropdown
     * choice. The first mapper uses a Jolt shift spec that turns each element of the JSON "data"
     * array into one row, putting type, id, attributes, links and relationships into positions 0
     * to 4. These positions line up with the five body columns added next: two string columns
     * followed by three JSON columns. The second mapper returns the response body without
     * splitting it into rows.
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
	    new SimpleResponseMapper.Builder()
	        .withBody()
	        .build()};

    /**
     * Supplies the resultFormat value for configurations saved without that key, instead of the
     * field default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
    	
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when getString finds no "resultFormat" entry, and in that
            // case the loaded value is the fixed string "raw_response". Whether that string names
            // an entry in MAPPERS decides whether getResponseMapper can resolve it later.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
            		.withMatcher(t -> t.getString("resultFormat", null) == null)
            		.build());
        }    	
    }

    /**
     * Scans MAPPERS in order and returns the first mapper whose identifier equals resultFormat.
     * The no-argument orElseThrow throws NoSuchElementException when none matches; that includes a
     * null resultFormat, since equals(null) is false for every identifier.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(this.resultFormat))
                .findFirst()
                .orElseThrow();
    }
    
    /**
     * Checks only that the two required text values are present. The optional parameters and the
     * page size range are left to the dialog validations.
     */
    void validateSettings() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // Only presence is checked here. A non-empty value that names no mapper passes this check
        // and fails later in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    /**
     * Always returns the JSON:API media type, whatever the settings hold.
     */
    String getResponseType() {
	    return "application/vnd.api+json";
    }
}
