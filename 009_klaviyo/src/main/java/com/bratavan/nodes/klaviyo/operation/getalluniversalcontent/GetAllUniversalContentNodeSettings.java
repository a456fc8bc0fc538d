/*
 * Holds the dialog settings that the node model reads when it builds the request and maps the
 * response. Every optional query parameter is paired with an Enabled boolean. Through a
 * BooleanReference and a SHOW effect, that boolean shows the value widget only when it is set. The
 * same boolean decides in the model whether the parameter is sent. The revision value is sent as a
 * header, and resultFormat selects one entry of MAPPERS through getResponseMapper. A custom
 * persistor stores the field list as a plain string array, and a migration supplies a result
 * format for settings that lack one.
 */
package com.bratavan.nodes.klaviyo.operation.getalluniversalcontent;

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

@SuppressWarnings("restriction")
class GetAllUniversalContentNodeSettings implements DefaultNodeSettings {

    /**
     * Offers the eight SORT_VALUES. Under the JSON:API convention, a leading minus, as in
     * "-created", sorts in descending order.
     */
    private final static class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Builds one choice per mapper, with the identifier as the stored value and the label as the
     * shown text. The order of MAPPERS is the order shown in the dialog.
     */
    private final static class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
            throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Stores the group array as a single flat string array under one key, keeping only each
     * entry's text. load wraps every string back into a group, so a saved ["name", "created"]
     * reloads as two entries in the same order.
     */
    private final static class Fields_Template_Universal_ContentPersistor
        implements NodeSettingsPersistor<Fields_Template_Universal_Content[]> {
        static String CONFIG_KEY = "fieldsTemplateUniversalContent";

        @Override
        public Fields_Template_Universal_Content[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                .map(Fields_Template_Universal_Content::new) //
                .toArray(Fields_Template_Universal_Content[]::new);
        }

        @Override
        public void save(final Fields_Template_Universal_Content[] obj, final NodeSettingsWO settings) {
            var stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key the persistor writes, so the framework knows which config path
         * backs this setting.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Marker types with no members. The boolean field tagged with a marker's ValueReference drives
     * the Effect predicate on the matching value field.
     */
    private static final class FieldsTemplateUniversalContentEnabledRef implements BooleanReference {
    }

    private static final class FilterEnabledRef implements BooleanReference {
    }

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * Together with the max validation, this keeps the page size in the closed range 1 to 100
     * stated in the widget description.
     */
    private final static class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    private final static class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100;
        }
    }

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Allowed sort keys. The first entry, "created", is the default for the sort field.
     */
    private static final String[] SORT_VALUES = {
        "created",
        "-created",
        "id",
        "-id",
        "name",
        "-name",
        "updated",
        "-updated"
    };

    /**
     * Matches settings that have no "resultFormat" string and loads the literal identifier
     * "raw_response" for them. Settings that already contain the key are loaded unchanged.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.<String>builder(s -> "raw_response") //
                .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Wraps one selectable field name so the array widget can show one dropdown per entry. The
     * no-argument constructor leaves text null; the String constructor is used by the persistor
     * and by the default value.
     */
    static final class Fields_Template_Universal_Content implements WidgetGroup {
        Fields_Template_Universal_Content() {
        }

        Fields_Template_Universal_Content(final String text) {
            this.text = text;
        }

        private final static class Fields_Template_Universal_ContentChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES);
            }
        }

        @ChoicesProvider(Fields_Template_Universal_ContentChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;
    }

    /**
     * Field names offered for the sparse fieldset parameter. The first entry, "name", is the
     * default single selection.
     */
    private static final String[] FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES = {
        "name",
        "definition",
        "definition.content_type",
        "definition.type",
        "definition.data",
        "definition.data.content",
        "definition.data.display_options",
        "definition.data.display_options.show_on",
        "definition.data.display_options.visible_check",
        "definition.data.display_options.content_repeat",
        "definition.data.display_options.content_repeat.repeat_for",
        "definition.data.display_options.content_repeat.item_alias",
        "definition.data.styles",
        "definition.data.styles.background_color",
        "definition.data.styles.block_background_color",
        "definition.data.styles.block_border_color",
        "definition.data.styles.block_border_style",
        "definition.data.styles.block_border_width",
        "definition.data.styles.block_padding_bottom",
        "definition.data.styles.block_padding_left",
        "definition.data.styles.block_padding_right",
        "definition.data.styles.block_padding_top",
        "definition.data.styles.color",
        "definition.data.styles.extra_css_class",
        "definition.data.styles.font_family",
        "definition.data.styles.font_size",
        "definition.data.styles.font_style",
        "definition.data.styles.font_weight",
        "definition.data.styles.inner_padding_bottom",
        "definition.data.styles.inner_padding_left",
        "definition.data.styles.inner_padding_right",
        "definition.data.styles.inner_padding_top",
        "definition.data.styles.letter_spacing",
        "definition.data.styles.line_height",
        "definition.data.styles.mobile_stretch_content",
        "definition.data.styles.text_align",
        "definition.data.styles.text_decoration",
        "definition.data.styles.text_table_layout",
        "created",
        "updated",
        "screenshot_status",
        "screenshot_url"
    };

    @Widget(title = "Set Fields[template Universal Content]",
        description = "Enable to set the optional field <b>Fields[template Universal Content]</b>")
    @ValueReference(FieldsTemplateUniversalContentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateUniversalContentEnabled = false; //NOSONAR

    /**
     * Ignored by the model unless fieldsTemplateUniversalContentEnabled is true. An empty array
     * sends no fields parameter at all.
     */
    @ArrayWidget
    @Persistor(Fields_Template_Universal_ContentPersistor.class)
    @Widget(title = "Fields[template Universal Content]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTemplateUniversalContentEnabledRef.class, type = Effect.EffectType.SHOW)
    Fields_Template_Universal_Content[] fieldsTemplateUniversalContent = {
        new Fields_Template_Universal_Content(FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES[0])};

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false; //NOSONAR

    /**
     * Sent verbatim as the filter query parameter. The description lists the fields and operators
     * allowed in the expression.
     */
    @Widget(title = "Filter",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>"
            + "Allowed field(s)/operator(s):<br/>"
            + "<tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/>"
            + "<tt>name</tt>: <tt>any</tt>, <tt>equals</tt><br/>"
            + "<tt>created</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/>"
            + "<tt>updated</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/>"
            + "<tt>definition.content_type</tt>: <tt>equals</tt><br/>"
            + "<tt>definition.type</tt>: <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null; //NOSONAR

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false; //NOSONAR

    /**
     * Sent verbatim as page[cursor] when enabled.
     */
    @Widget(title = "Page[cursor]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null; //NOSONAR

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false; //NOSONAR

    /**
     * The default of 20 is only sent when pageSizeEnabled is true.
     */
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    @Widget(title = "Page[size]", description = "Default: 20. Min: 1. Max: 100.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    int pageSize = 20; //NOSONAR

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false; //NOSONAR

    /**
     * Must be one of SORT_VALUES, and is used only when sortEnabled is true.
     */
    @ChoicesProvider(SortChoicesProvider.class)
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    String sort = SORT_VALUES[0]; //NOSONAR

    /**
     * Sent as the revision request header. The dialog rejects an empty value, and validateSettings
     * repeats that check at configure time.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> The ID of the universal content</li>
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

    /**
     * Entry 0 is the structured-table mapper. Its Jolt shift sends each element of data, at index
     * #2, to one row, with type, id, attributes and links in columns 0 to 3. Those columns match
     * the four body columns added in the same order. For example, data[1].id lands in rows[1][1],
     * which is the Id column of the second row. Entry 1 returns the raw body.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder().useJoltMapping(
                """
                    [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]"}}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build(), //
        new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * Picks the first mapper whose identifier equals resultFormat. If no mapper matches,
     * orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only revision and resultFormat, rejecting both null and empty strings.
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
     * The JSON:API media type, used both as the Accept header and as the type the mapper reads and
     * builds its spec for.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
