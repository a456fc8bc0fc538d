/*
 * Holds the dialog settings for the templates request and the helpers the node model uses to turn
 * them into a request and an output table. Each optional query parameter pairs a boolean toggle
 * with a value field. The toggle's BooleanReference drives a SHOW effect, so the value field
 * appears only while the toggle is on, and the model also reads the toggle to decide whether to
 * send the value. Choice lists come from static string arrays. The fields[template] list is
 * persisted as a plain string array through a custom persistor. The result format picks one of the
 * response mappers, which the model uses for both the output spec and the table.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplates;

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

class GetTemplatesNodeSettings implements DefaultNodeSettings {

    /**
     * A single list entry that wraps one string, so the array widget can render one row with a
     * choice list per selected field.
     */
    static final class Fields_Template implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TemplateChoicesProvider.class)
        String text;

        /**
         * Leaves text null, for the framework to instantiate entries when it builds or adds rows.
         */
        Fields_Template() {
            /* NOP */ }

        /**
         * Used for the default entry and by the persistor when it rebuilds entries from stored
         * strings.
         */
        Fields_Template(final String text) {
            this.text = text;
        }

        private static final class Fields_TemplateChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_TEMPLATE_VALUES);
            }
        }
    }

    /**
     * loadDefaultIfAbsent makes settings saved without this key load as false instead of failing.
     */
    @Widget(title = "Set Fields[template]", description = "Enable to set the optional field <b>Fields[template]</b>")
    @ValueReference(FieldsTemplateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateEnabled = false;

    private static final class FieldsTemplateEnabledRef implements BooleanReference {
    }

    /**
     * The default holds one entry, the first of FIELDS_TEMPLATE_VALUES (name), which is sent only
     * when the toggle is on.
     */
    @Widget(title = "Fields[template]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Persistor(Fields_TemplatePersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTemplateEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    Fields_Template[] fieldsTemplate = new Fields_Template[] { new Fields_Template(FIELDS_TEMPLATE_VALUES[0]) };

    /**
     * This array is static, so it is initialized at class loading, before any instance default
     * above reads it despite the textual order.
     */
    private static final String[] FIELDS_TEMPLATE_VALUES = { "name", //
            "editor_type", //
            "html", //
            "text", //
            "amp", //
            "created", //
            "updated" };

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Sent verbatim as the filter parameter; the expression syntax is not checked here and is left
     * to the server.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>name</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>created</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>updated</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Holds an opaque cursor string for the next page; the node sends one request per execution
     * and does not follow further pages.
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
     * The default is the first entry of SORT_VALUES, created.
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    private static final String[] SORT_VALUES = { "created", //
            "-created", //
            "id", //
            "-id", //
            "name", //
            "-name", //
            "updated", //
            "-updated" };

    /**
     * Sent as the revision header; the dialog rejects an empty value, and validateSettings rejects
     * it again at configure.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Stores the identifier of the chosen mapper, not its label; the default is the identifier of
     * MAPPERS[0], the structured table.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The ID of template</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Links:</b> </li>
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

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            // Each choice uses the mapper identifier as the stored value and its label as the text
            // shown in the dialog.
            return Arrays.stream(GetTemplatesNodeSettings.MAPPERS) //
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)) //
                    .toList();
        }
    }

    /**
     * Order matters, because index 0 is the default result format. The Jolt shift sends each
     * element of the response's data array to its own row, using the array index matched by the
     * asterisk, and sends its type, id, attributes and links to cells 0 to 3. Those cells line up
     * with the four body columns in the order they are added, so data with two templates yields
     * two rows.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            //
            new TransformToTableMapper.Builder() //
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\"}}}}]") //
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                    .build(),
            //
            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build()
            //
    };

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Settings stored without any resultFormat load as raw_response instead of the current
            // default, so they keep producing raw output.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response") //
                    .withMatcher(
                                    config -> config.getString("resultFormat", null) == null) //
                    .build());
        }
    }

    /**
     * Stores the entries as a flat string array, so the saved config holds plain strings rather
     * than nested entry objects.
     */
    private final static class Fields_TemplatePersistor implements NodeSettingsPersistor<Fields_Template[]> {

        static String CONFIG_KEY = "fieldsTemplate";

        @Override
        public Fields_Template[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Rebuilds one entry per stored string in order, so duplicates and order survive a
            // save and load round trip.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                    .map(Fields_Template::new) //
                    .toArray(Fields_Template[]::new);
        }

        @Override
        public void save(Fields_Template[] obj, NodeSettingsWO settings) {
            final var fieldsTemplate = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, fieldsTemplate);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single config key that load and save use.
            return new String[][] { { CONFIG_KEY } };
        }

    }

    ResponseMapper getResponseMapper() {
        // A linear search by identifier; if no mapper matches resultFormat, orElseThrow raises
        // NoSuchElementException, which configure and execute do not catch.
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst().orElseThrow();
    }

    /**
     * Only the two required values are checked; the optional parameters are left to the server.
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
     * The fixed media type serves as the accept header and also tells the mapper how to build the
     * spec and parse the body.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
