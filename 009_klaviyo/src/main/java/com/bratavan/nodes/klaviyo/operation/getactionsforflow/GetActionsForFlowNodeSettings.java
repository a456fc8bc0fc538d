/*
 * Holds the dialog settings for one node: a required Id, optional sparse fieldset, filter, page
 * cursor, page size and sort values, the API revision and the result format. Each optional value
 * is paired with a boolean toggle whose BooleanReference drives an Effect, so the value widget is
 * shown only while its toggle is on. The result format string selects one entry of MAPPERS, which
 * getResponseMapper resolves for the caller, and validateSettings checks the required strings. The
 * framework persists most fields directly; the fieldset array uses its own persistor and the
 * result format has a migration for settings that lack it.
 */
package com.bratavan.nodes.klaviyo.operation.getactionsforflow;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetActionsForFlowNodeSettings implements DefaultNodeSettings {

    /**
     * Offers the fixed SORT_VALUES list as dropdown choices; because the list order is kept, the
     * first entry matches the field's default.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(DefaultNodeSettings.DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Builds one dropdown choice per mapper, using the mapper identifier as the stored value and
     * its label as the shown text, in MAPPERS order.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Stores the fieldset array as a flat string array under one key instead of as nested widget
     * groups, so only each element's text survives a save and load round trip.
     */
    private static final class Fields_Flow_ActionPersistor implements NodeSettingsPersistor<Fields_Flow_Action[]> {

        /**
         * Same key as the field name, so the stored layout matches what the framework would use
         * for a plain string array.
         */
        static String CONFIG_KEY = "fieldsFlowAction";

        @Override
        public Fields_Flow_Action[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string is wrapped in a new element; an empty stored array yields an
            // empty field array.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Flow_Action::new).toArray(Fields_Flow_Action[]::new);
        }

        @Override
        public void save(final Fields_Flow_Action[] obj, final NodeSettingsWO settings) {
            // A null text in any element is written as a null array entry, since the strings are
            // copied over unchanged.
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor owns, so the framework can map that path back
            // to the field.
            return new String[][] { new String[] { CONFIG_KEY } };
        }
    }

    /**
     * One element of the fieldset array widget; its only state is the selected field name.
     */
    static final class Fields_Flow_Action implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Flow_ActionChoicesProvider.class)
        String text;

        private static final class Fields_Flow_ActionChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(DefaultNodeSettings.DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FLOW_ACTION_VALUES);
            }
        }

        /**
         * Leaves text null; the other constructor is the one used by the persistor's load and by
         * the field default.
         */
        Fields_Flow_Action() {}

        Fields_Flow_Action(final String text) {
            this.text = text;
        }
    }

    @Widget(title = "Id", description = """
            
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Toggle for the fieldset array; turning it off only hides the array, and the array value is
     * still saved.
     */
    @Widget(title = "Set Fields[flow Action]", description = "Enable to set the optional field <b>Fields[flow Action]</b>")
    @ValueReference(FieldsFlowActionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowActionEnabled = false;

    private static final class FieldsFlowActionEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[flow Action]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowActionEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Fields_Flow_ActionPersistor.class)
    Fields_Flow_Action[] fieldsFlowAction = {new Fields_Flow_Action(FIELDS_FLOW_ACTION_VALUES[0])};

    /**
     * Static, so it is initialised when the class loads, before any instance initialiser reads
     * index 0 for the default above.
     */
    private static final String[] FIELDS_FLOW_ACTION_VALUES = {
            "action_type",
            "status",
            "created",
            "updated",
            "settings",
            "tracking_options",
            "tracking_options.add_utm",
            "tracking_options.utm_params",
            "tracking_options.is_tracking_opens",
            "tracking_options.is_tracking_clicks",
            "send_options",
            "send_options.use_smart_sending",
            "send_options.is_transactional",
            "badge_options",
            "badge_options.badge_config",
            "badge_options.value",
            "badge_options.set_from_property",
            "render_options",
            "render_options.shorten_links",
            "render_options.add_org_prefix",
            "render_options.add_info_link",
            "render_options.add_opt_out_language"
    };

    /**
     * Toggle that shows or hides the filter text; the filter string itself is free text and is not
     * checked against the allowed fields listed in its description.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    @Widget(title = "Filter", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt><br/><tt>action_type</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>created</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>updated</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = EffectType.SHOW)
    String filter = null;

    /**
     * Toggle for the pagination cursor; the cursor is kept as free text with no validation.
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page[cursor]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
    String pageCursor = null;

    /**
     * Toggle for the page size; while it is off the size stays hidden but keeps its value, 50
     * unless changed.
     */
    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page[size]", description = """
            Default: 50. Min: 1. Max: 50.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 50;

    /**
     * Lower bound of 1 for the page size input, returned as a double as the validation API
     * requires.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    /**
     * Upper bound of 50 for the page size input.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 50;
        }
    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    @Widget(title = "Sort", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    /**
     * Each sortable field appears twice; under the JSON:API sort convention a leading minus asks
     * for descending order, so "-created" sorts newest first.
     */
    private static final String[] SORT_VALUES = {
            "action_type",
            "-action_type",
            "created",
            "-created",
            "id",
            "-id",
            "status",
            "-status",
            "updated",
            "-updated"
    };

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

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
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The order matters: index 0 supplies the default result format, and the choices provider
     * lists the mappers in this order.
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
            new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Handles stored settings that have no result format: the matcher reads the key with a null
     * default, so a missing key matches and the loader supplies a fixed identifier.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                    ConfigMigration.builder(GetActionsForFlowNodeSettings.ResponseMapperMigration::inferSimpleResponseMapper)
                            .withMatcher(t -> ResponseMapperMigration.matchNullResultFormat(t.getString("resultFormat", null)))
                            .build()
            );
        }

        private static boolean matchNullResultFormat(String resultFormat) {
            return resultFormat == null;
        }

        /**
         * Ignores the settings it receives and always returns the same identifier, so every
         * matched setting loads with that mapper selected.
         */
        private static String inferSimpleResponseMapper(NodeSettingsRO settings) {
            return "raw_response"; // value stored in mapper identifier
        }
    }

    /**
     * Linear search over MAPPERS by identifier; a null or unknown resultFormat matches nothing and
     * orElseThrow then throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks the three required strings in a fixed order and throws on the first that is null or
     * empty, so a settings object with both Id and Revision empty reports only the Id; the
     * optional values and their toggles are not checked here.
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
     * JSON:API media type; it is a constant and does not depend on any setting.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }


}
