/*
 * Declares the dialog settings for the flow-messages request. There is a required id, four
 * optional query parameters (fields, filter, page cursor/size, sort), a required revision header
 * and a result format. Each optional parameter is paired with a boolean flag that shows or hides
 * its widget and tells the node model whether to send it. Fixed string arrays feed the dropdowns
 * for fields and sort, and `MAPPERS` supplies both the result-format choices and the mapper
 * lookup. A custom persistor stores the fields list as a flat string array, and a migration
 * supplies a result format for settings saved without one.
 */
package com.bratavan.nodes.klaviyo.operation.getflowactionmessages;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

@SuppressWarnings("restriction")
class GetFlowActionMessagesNodeSettings implements DefaultNodeSettings {

    // =====================================
    // Parameter: id
    // =====================================
    // Parameter: id - Widget
    @Widget(title = "Id", description = "\n")
    @TextInputWidget(
            minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    // =====================================
    // Parameter: fieldsFlowMessage
    // =====================================

    private static final class FieldsFlowMessageEnabledRef implements BooleanReference {
    }

    // Parameter: fieldsFlowMessage - Widget value
    @Widget(title = "Set Fields[flow Message]", description = "Enable to set the optional field <b>Fields[flow Message]</b>")
    @ValueReference(FieldsFlowMessageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowMessageEnabled = false;

    // Parameter: fieldsFlowMessage - Widget
    @Widget(title = "Fields[flow Message]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Effect(predicate = FieldsFlowMessageEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Flow_MessagePersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    Fields_Flow_Message[] fieldsFlowMessage =
        new Fields_Flow_Message[] {new Fields_Flow_Message(FIELDS_FLOW_MESSAGE_VALUES[0])};

    /**
     * Wraps one string so the array widget can show each selected field as its own row with a
     * dropdown. The no-argument constructor leaves `text` null.
     */
    static final class Fields_Flow_Message implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Flow_MessageChoicesProvider.class)
        String text;

        Fields_Flow_Message() {
        }

        Fields_Flow_Message(final String text) {
            this.text = text;
        }

        private static final class Fields_Flow_MessageChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                // `Arrays.asList` returns a fixed-size view over the static array, so every dialog
                // gets the same field names in declaration order.
                return Arrays.asList(FIELDS_FLOW_MESSAGE_VALUES);
            }
        }
    }

    /**
     * Although declared below the `fieldsFlowMessage` initializer, this static array is set up
     * when the class initializes, before any instance exists. The default list therefore holds a
     * single entry, "name".
     */
    private static final String[] FIELDS_FLOW_MESSAGE_VALUES = new String[] {"name", "channel", "content",
        "content.subject", "content.preview_text", "content.from_email", "content.from_label", "content.reply_to_email",
        "content.cc_email", "content.bcc_email", "content.body", "content.media_url", "content.title",
        "content.sound", "content.badge", "content.dynamic_image", "content.ios_link", "content.android_link",
        "content.on_open", "created", "updated"};

    /**
     * Persists the field list as one string array under a single key instead of one nested config
     * per entry.
     */
    private static final class Fields_Flow_MessagePersistor implements NodeSettingsPersistor<Fields_Flow_Message[]> {
        static String CONFIG_KEY = "fieldsFlowMessage";

        @Override
        public Fields_Flow_Message[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string becomes one entry in stored order. A stored empty array loads as
            // an empty list, which sends no fields parameter.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Flow_Message::new)
                .toArray(Fields_Flow_Message[]::new);
        }

        @Override
        public void save(final Fields_Flow_Message[] obj, final NodeSettingsWO settings) {
            // Only each entry's `text` is written, preserving order, so the query parameters in
            // `execute` follow the dialog's row order.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor reads and writes.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    // =====================================
    // Parameter: filter
    // =====================================
    private static final class FilterEnabledRef implements BooleanReference {
    }

    // Parameter: filter - Widget value
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    // Parameter: filter - Widget
    @Widget(title = "Filter", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt><br/><tt>name</tt>: <tt>contains</tt>, <tt>ends-with</tt>, <tt>equals</tt>, <tt>starts-with</tt><br/><tt>created</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>updated</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>
            """)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String filter = null;

    // =====================================
    // Parameter: pageCursor
    // =====================================
    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    // Parameter: pageCursor - Widget value
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    // Parameter: pageCursor - Widget
    @Widget(title = "Page[cursor]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
            """)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String pageCursor = null;

    // =====================================
    // Parameter: pageSize
    // =====================================
    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    // Parameter: pageSize - Widget value
    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    // Parameter: pageSize - Widget
    @Widget(title = "Page[size]", description = """
            Default: 50. Min: 1. Max: 50.
            """)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    int pageSize = 50;

    /**
     * The dialog widget rejects page sizes below 1; together with the maximum below, the allowed
     * range is 1 to 50, and the default is 50.
     */
    private static final class Page_SizeMinValidation
        extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    private static final class Page_SizeMaxValidation
        extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            // Upper bound of the page-size widget.
            return 50;
        }
    }

    // =====================================
    // Parameter: sort
    // =====================================
    private static final class SortEnabledRef implements BooleanReference {
    }

    // Parameter: sort - Widget value
    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    // Parameter: sort - Widget
    @Widget(title = "Sort", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting
            """)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    @Migrate(loadDefaultIfAbsent = true)
    String sort = SORT_VALUES[0];

    /**
     * Sort keys as offered in the dropdown, each appearing plain and with a leading "-".
     * `SORT_VALUES[0]` makes "created" the default.
     */
    private static final String[] SORT_VALUES =
        new String[] {"created", "-created", "id", "-id", "name", "-name", "updated", "-updated"};

    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    // =====================================
    // Parameter: revision
    // =====================================
    // Parameter: revision - Widget
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @TextInputWidget(
            minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    // =====================================
    // Parameter: resultFormat
    // =====================================
    // Parameter: resultFormat - Widget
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
     * Order matters: index 0, the structured table, is the default result format, and index 1
     * returns only the raw body. The Jolt shift sends element i of the response's `data` array to
     * `rows[i]`, putting type, id, attributes, links and relationships at positions 0 to 4. Those
     * positions match the five body columns added below, in the same order.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
        new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).build(), //
        new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * When loaded settings have no `resultFormat` string, the matcher fires and the value becomes
     * "raw_response" instead of the field default `MAPPERS[0].identifier()`. Settings that do
     * store a value are left as they are.
     */
    private static final class ResponseMapperMigration
        implements NodeSettingsMigration<String> {

        @Override
        public java.util.List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList( //
                ConfigMigration.builder(settings -> "raw_response") //
                    .withMatcher(
                        migrationSettings -> migrationSettings.getString("resultFormat", null) == null)
                    .build()
            //
            );
        }
    }

    private static final class ResponseMapperChoicesProvider
        implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettings.DefaultNodeSettingsContext context)
            throws StateComputationFailureException {
            // One choice per mapper, in `MAPPERS` order: the identifier is the stored value and
            // the label is what the dialog shows.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals `resultFormat`. If none matches,
        // including when `resultFormat` is null, `orElseThrow` raises `NoSuchElementException`.
        // Both `configure` and `execute` call this.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat))
            .findFirst().orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
        // Only presence is checked here: null or empty fails, while any other id string is
        // accepted and encoded later.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }

        // Revision is sent as a header on every request, so it must be non-empty.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        // This catches an empty format before `getResponseMapper` is called in `configure`.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    String getResponseType() {
        // A constant media type, used both as the `accept` header and as the type handed to the
        // mapper for spec and table creation.
        return "application/vnd.api+json";
    }
}
