/*
 * Holds the dialog settings for a request that reads lists, and the choice of how its response
 * becomes a table. Each optional query parameter (sparse fieldsets, filter, include, page cursor,
 * sort) pairs a boolean flag with a value field, and the flag's reference drives a SHOW effect so
 * the value appears only while the flag is checked. Multi-value parameters are arrays of
 * one-string widget groups that custom persistors flatten to plain string arrays. The result
 * format names one of the static MAPPERS, which getResponseMapper resolves by identifier.
 * getResponseMapper only succeeds when resultFormat equals a mapper identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getlists;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

@SuppressWarnings("restriction")
class GetListsNodeSettings implements DefaultNodeSettings {

    /**
     * Defaults to false, so the Fields[flow] rows stay hidden for new nodes, and for saved
     * settings that lack this key because loadDefaultIfAbsent falls back to this default.
     */
    @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;

    private static final class FieldsFlowEnabledRef implements BooleanReference {
    }

    /**
     * Starts with a single row holding "name", the first entry of FIELDS_FLOW_VALUES. That array
     * is static, so it is filled before any instance is built, even though it is declared further
     * down.
     */
    @Widget(title = "Fields[flow]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_FlowPersistor.class)
    Fields_Flow[] fieldsFlow = new Fields_Flow[] { new Fields_Flow(FIELDS_FLOW_VALUES[0]) };

    /**
     * Wraps one string so that each array row renders as its own dropdown. The persistor and the
     * default value create rows through the text constructor.
     */
    static final class Fields_Flow implements WidgetGroup {

        /**
         * No-arg constructor for rows the framework creates itself; text stays null until a choice
         * is made.
         */
        Fields_Flow() {
        }

        Fields_Flow(String text) {
            this.text = text;
        }

        /**
         * Empty title and description keep the row down to its dropdown, with the array widget
         * supplying the surrounding label.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(value = Fields_FlowChoicesProvider.class)
        String text;

        /**
         * Returns the fixed FIELDS_FLOW_VALUES list, in declaration order, as the dropdown options
         * for every row.
         */
        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FLOW_VALUES);
            }
        }
    }

    /**
     * Stores the rows under the single key "fieldsFlow" as a string array instead of nested
     * groups. For example, rows holding "name" and "status" are saved as ["name", "status"] and
     * reload as two rows in the same order.
     */
    private static final class Fields_FlowPersistor implements NodeSettingsPersistor<Fields_Flow[]> {

        static String CONFIG_KEY = "fieldsFlow";

        @Override
        public Fields_Flow[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Builds one row per stored string, so a stored empty array yields an empty row array
            // rather than the one-row default.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Flow::new)
                    .toArray(i -> new Fields_Flow[i]);
        }

        @Override
        public void save(Fields_Flow[] obj, NodeSettingsWO settings) {
            // Keeps only each row's text. A row whose text was never set contributes a null entry.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the one key this persistor writes, so the framework can map the field to that
         * config entry.
         */
        public String[][] getConfigPaths() {
            return new String[][] {{ CONFIG_KEY }};
        }
    }

    /**
     * Dropdown options for Fields[flow]; index 0 also serves as the default row.
     */
    private static final String[] FIELDS_FLOW_VALUES = new String[] { "name", "status", "archived", "created", "updated",
            "trigger_type" };

    /**
     * Same gating pattern as fieldsFlowEnabled, here for the Fields[list] rows.
     */
    @Widget(title = "Set Fields[list]", description = "Enable to set the optional field <b>Fields[list]</b>")
    @ValueReference(FieldsListEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsListEnabled = false;

    private static final class FieldsListEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one row holding "name", the first entry of FIELDS_LIST_VALUES.
     */
    @Widget(title = "Fields[list]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsListEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_ListPersistor.class)
    Fields_List[] fieldsList = new Fields_List[] { new Fields_List(FIELDS_LIST_VALUES[0]) };

    /**
     * Same one-string row wrapper as Fields_Flow, but offers FIELDS_LIST_VALUES.
     */
    static final class Fields_List implements WidgetGroup {

        Fields_List() {
        }

        Fields_List(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(value = Fields_ListChoicesProvider.class)
        String text;

        private static final class Fields_ListChoicesProvider implements StringChoicesProvider {
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_LIST_VALUES);
            }
        }
    }

    /**
     * Same flattening as Fields_FlowPersistor, under the key "fieldsList".
     */
    private static final class Fields_ListPersistor implements NodeSettingsPersistor<Fields_List[]> {

        static String CONFIG_KEY = "fieldsList";

        @Override
        public Fields_List[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_List::new)
                    .toArray(i -> new Fields_List[i]);
        }

        @Override
        public void save(Fields_List[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {{ CONFIG_KEY }};
        }
    }

    /**
     * Index 0 is the default row for fieldsList.
     */
    private static final String[] FIELDS_LIST_VALUES = new String[] { "name", "created", "updated", "opt_in_process" };

    /**
     * Flag for the Fields[tag] rows; false keeps them hidden.
     */
    @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    private static final class FieldsTagEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one row holding "name".
     */
    @Widget(title = "Fields[tag]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag = new Fields_Tag[] { new Fields_Tag(FIELDS_TAG_VALUES[0]) };

    /**
     * Row wrapper for Fields[tag]. With only one choice available, every row can hold just "name"
     * or stay unset.
     */
    static final class Fields_Tag implements WidgetGroup {

        Fields_Tag() {
        }

        Fields_Tag(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(value = Fields_TagChoicesProvider.class)
        String text;

        private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
        }
    }

    /**
     * Same flattening as the other persistors, under the key "fieldsTag".
     */
    private static final class Fields_TagPersistor implements NodeSettingsPersistor<Fields_Tag[]> {

        static String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Tag::new)
                    .toArray(i -> new Fields_Tag[i]);
        }

        @Override
        public void save(Fields_Tag[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {{ CONFIG_KEY }};
        }
    }

    /**
     * A single option, so adding more rows can only repeat "name".
     */
    private static final String[] FIELDS_TAG_VALUES = new String[] { "name" };

    /**
     * Flag that shows or hides the free-text filter field.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Free text with a null default. The description lists the allowed field and operator pairs,
     * but nothing here checks the expression against them.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering"
            + "<br/>Allowed field(s)/operator(s):"
            + "<br/><tt>name</tt>: <tt>any</tt>, <tt>equals</tt>"
            + "<br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt>"
            + "<br/><tt>created</tt>: <tt>greater-than</tt>"
            + "<br/><tt>updated</tt>: <tt>greater-than</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    /**
     * Flag for the Include rows.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one row holding "flow-triggers", the first entry of INCLUDE_VALUES.
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] { new Include(INCLUDE_VALUES[0]) };

    /**
     * Row wrapper whose dropdown offers the related resources in INCLUDE_VALUES.
     */
    static final class Include implements WidgetGroup {

        Include() {
        }

        Include(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(value = IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
    }

    /**
     * Stores the Include rows as a string array under the key "include".
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(i -> new Include[i]);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {{ CONFIG_KEY }};
        }
    }

    /**
     * Index 0 is the default Include row.
     */
    private static final String[] INCLUDE_VALUES = new String[] { "flow-triggers", "tags" };

    /**
     * Flag for the page cursor text field.
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Free-text cursor with a null default, so it is unset until the user types one.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Flag for the sort dropdown.
     */
    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Single choice rather than an array, defaulting to "created", the first entry of SORT_VALUES.
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    /**
     * Offers SORT_VALUES in declaration order as the sort dropdown options.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        public List<String> choices(DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Each field appears twice; following the JSON:API convention, a leading minus asks for
     * descending order.
     */
    private static final String[] SORT_VALUES = new String[] { "created", "-created", "id", "-id", "name", "-name",
            "updated", "-updated" };

    /**
     * The dialog widget rejects an empty value, and validateSettings repeats the non-empty check
     * so a blank or null revision also fails outside the dialog.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Defaults to the identifier of MAPPERS[0], the structured-table mapper, so new nodes get the
     * parsed table.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following \
            formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> Primary key that uniquely identifies this list. Generated by Klaviyo.</li>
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
     * Turns MAPPERS into dropdown entries in array order, storing each mapper's identifier while
     * showing its label.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        // Settings saved without a result format fall back to the raw response
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when "resultFormat" is absent or null in the loaded settings;
            // the builder then supplies the stored identifier "raw_response" in its place.
            return Arrays.asList(
                    ConfigMigration.builder(settings -> "raw_response").withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Array order matters: index 0 is the default result format and the first dropdown entry. The
     * Jolt shift maps each element of the response's data array to one row of the rows array,
     * placing type, id, attributes, links and relationships at positions 0 to 4. Those positions
     * match the five body columns below in the order they are added, with the last three typed as
     * JSON cells.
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
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };

    /**
     * Does a linear search over MAPPERS for an exact identifier match. If resultFormat is null or
     * matches no identifier, equals never succeeds and orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only that both values are present. It does not check that resultFormat names one of
     * the MAPPERS, so a non-empty unknown value passes here and then fails in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fixed JSON:API media type, used whatever result format is chosen.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
