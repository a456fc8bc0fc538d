/*
 * Holds the dialog settings for the flow-message action request and decides how its response
 * becomes a table. The id, revision and result-format strings are plain fields checked by
 * validateSettings. The optional sparse-field list is shown only while its boolean toggle is on,
 * takes its dropdown choices from FIELDS_FLOW_ACTION_VALUES, and is stored by a custom persistor
 * as a flat string array. resultFormat stores only the identifier of one MAPPERS entry;
 * getResponseMapper resolves it at configure and execute time, and a migration fills it in for
 * settings saved without it.
 */
package com.bratavan.nodes.klaviyo.operation.getactionforflowmessage;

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

@SuppressWarnings("unused")
class GetActionForFlowMessageNodeSettings implements DefaultNodeSettings {

    /**
     * Instances start from the field initializers below, so id starts null and must be set before
     * configure passes.
     */
    GetActionForFlowMessageNodeSettings() {
    }

    /**
     * Stays null until the user enters a value, and validateSettings rejects it while null or
     * empty.
     */
    @Widget(title = "Id", description = "\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * While false, the model adds no fields[flow-action] parameters, and the Effect on
     * fieldsFlowAction hides that list.
     */
    @Widget(title = "Set Fields[flow Action]", description = """
        Enable to set the optional field <b>Fields[flow Action]</b>""")
    @ValueReference(FieldsFlowActionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowActionEnabled = false;

    /**
     * Links the toggle's value to the SHOW effect on the field list; the class has no members.
     */
    private static final class FieldsFlowActionEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to a single entry holding the first allowed value, "action_type". Static constants
     * are set before any instance exists, so reading FIELDS_FLOW_ACTION_VALUES here works even
     * though it is declared further down.
     */
    @Widget(title = "Fields[flow Action]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Effect(predicate = FieldsFlowActionEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    @ArrayWidget
    @Persistor(Fields_Flow_ActionPersistor.class)
    Fields_Flow_Action[] fieldsFlowAction = new Fields_Flow_Action[]{
        new Fields_Flow_Action(FIELDS_FLOW_ACTION_VALUES[0])};

    /**
     * Wraps one string so each array element appears in the dialog as a group with one dropdown.
     */
    static final class Fields_Flow_Action implements WidgetGroup {
        Fields_Flow_Action() {

        }

        Fields_Flow_Action(String text) {
            this.text = text;
        }

        /**
         * Holds the exact string the model sends as the query parameter value.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Flow_ActionChoicesProvider.class)
        String text;

        /**
         * Offers the whole fixed list for every element, so the same value can be chosen more than
         * once.
         */
        private static final class Fields_Flow_ActionChoicesProvider implements StringChoicesProvider {
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FLOW_ACTION_VALUES);
            }
        }
    }

    /**
     * Order matters: index 0 is the default for new settings, and the dialog lists the choices in
     * this order.
     */
    private final static String[] FIELDS_FLOW_ACTION_VALUES =
            {"action_type", "status", "created", "updated", "settings", "tracking_options", "tracking_options.add_utm",
                    "tracking_options.utm_params", "tracking_options.is_tracking_opens",
                    "tracking_options.is_tracking_clicks", "send_options", "send_options.use_smart_sending",
                    "send_options.is_transactional", "badge_options", "badge_options.badge_config",
                    "badge_options.value", "badge_options.set_from_property", "render_options",
                    "render_options.shorten_links", "render_options.add_org_prefix", "render_options.add_info_link",
                    "render_options.add_opt_out_language"};

    /**
     * Stores the list as a flat string array under one key instead of nested groups, e.g. two
     * elements "status" and "created" save as ["status","created"].
     */
    private static final class Fields_Flow_ActionPersistor implements NodeSettingsPersistor<Fields_Flow_Action[]> {

        @Override
        public Fields_Flow_Action[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Loading rebuilds one element per stored string through the single-argument
            // constructor, so an empty stored array gives an empty list.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Flow_Action::new)
                    .toArray(Fields_Flow_Action[]::new);
        }

        static String CONFIG_KEY = "fieldsFlowAction";

        @Override
        public void save(Fields_Flow_Action[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(o -> o.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key this field occupies, matching what save writes and load reads.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }


    /**
     * Sent as the revision header; validateSettings checks only that it is non-empty, not the
     * format described.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    /**
     * Holds a mapper identifier rather than a mapper object; the default is the identifier of
     * MAPPERS[0], the structured table.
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
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The Jolt shift copies data.type, data.id, data.attributes, data.links and data.relationships
     * into columns 0 to 4 of row 0. Those indexes line up with the five body columns added in the
     * same order, so reordering one without the other misplaces the values. The second mapper
     * returns the raw body.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder().useJoltMapping(
            "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).build(),
        new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * Lists the choices in MAPPERS order, using each mapper's identifier as the stored value and
     * its label as the shown text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
            throws StateComputationFailureException {

            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }
    }

    /**
     * When saved settings lack the resultFormat key, "raw_response" is loaded instead of the
     * default. getResponseMapper then needs a mapper whose identifier is exactly that string.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Scans MAPPERS for an exact identifier match and throws NoSuchElementException when none
     * matches.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only for presence; id and revision may still contain any characters.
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
     * Fixed media type used both as the accept header and as the type the mapper reads.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
