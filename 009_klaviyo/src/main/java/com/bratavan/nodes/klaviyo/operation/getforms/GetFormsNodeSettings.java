/*
 * Holds the dialog settings for a node that requests a list of forms. Each optional query
 * parameter (sparse fields, filter, page cursor, page size, sort) is paired with a boolean toggle
 * whose reference drives a SHOW effect, so the value widget appears only while its toggle is on.
 * The required revision string and the result format sit alongside them. validateSettings checks
 * the two required values, getResponseMapper picks one of the two mappers in MAPPERS by the stored
 * identifier, and getResponseType supplies a fixed media type. The fields array is stored as a
 * plain string array through its own persistor, and older saves that lack a result format are
 * migrated on load.
 */
package com.bratavan.nodes.klaviyo.operation.getforms;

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
 * All fields are package-private and read directly. Instance initializers here refer to static
 * arrays declared further down, which works because static initialization finishes before any
 * instance is built.
 */
class GetFormsNodeSettings implements DefaultNodeSettings {
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Set Fields[form]", description = "Enable to set the optional field <b>Fields[form]</b>")
    @ValueReference(FieldsFormEnabledRef.class)
    boolean fieldsFormEnabled = false;

    /**
     * Marker type that lets the Effect on fieldsForm read this toggle; it has no code of its own.
     */
    private static final class FieldsFormEnabledRef implements BooleanReference { }

    /**
     * Defaults to a single row holding the first allowed value, name. The custom persistor
     * replaces the default storage of this group array.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Fields[form]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Persistor(Fields_FormPersistor.class)
    @ArrayWidget
    @Effect(predicate = FieldsFormEnabledRef.class, type = Effect.EffectType.SHOW)
    Fields_Form[] fieldsForm = new Fields_Form[]{new Fields_Form(FIELDS_FORM_VALUES[0])};

    /**
     * One row of the fields list, wrapping a single string that the dialog offers as a choice from
     * FIELDS_FORM_VALUES.
     */
    static final class Fields_Form implements WidgetGroup {
        /**
         * Leaves text null; the persistor builds rows through the String constructor instead.
         */
        Fields_Form() {
        }

        Fields_Form(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_FormChoicesProvider.class)
        String text;

        private static final class Fields_FormChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                // Arrays.asList wraps the static array without copying, so its order is the
                // dropdown order, and index 0 is also the default row for fieldsForm.
                return Arrays.asList(FIELDS_FORM_VALUES);
            }
        }
    }

    /**
     * Flattens the rows to a String[] under one key, so the saved form is a plain list of field
     * names rather than one nested config per row.
     */
    private static final class Fields_FormPersistor implements NodeSettingsPersistor<Fields_Form[]> {
        static final String CONFIG_KEY = "fieldsForm";

        @Override
        public Fields_Form[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Rebuilds one row per stored string, keeping their order: {"name","status"} loads as
            // two rows, and an empty stored array yields no rows.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Fields_Form::new)
                .toArray(Fields_Form[]::new);
        }

        @Override
        public void save(final Fields_Form[] obj, final NodeSettingsWO settings) {
            // obj must be non-null; each row contributes its text in row order.
            final var stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key that save writes, so the framework can map this field to its
            // stored config.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Allowed sparse-field names; both the row dropdown and the fieldsForm default read from this
     * array.
     */
    private static final String[] FIELDS_FORM_VALUES = {
        "name",
        "status",
        "ab_test",
        "created_at",
        "updated_at",
    };

    /**
     * Same toggle pattern as fieldsFormEnabled; false by default keeps the filter widget hidden.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference { }

    /**
     * Free text in the filter syntax listed in the description. Nothing here checks its content,
     * and it stays null until the user enters one.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Filter",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>name</tt>: <tt>any</tt>, <tt>contains</tt>, <tt>equals</tt><br/><tt>ab_test</tt>: <tt>equals</tt><br/><tt>updated_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>created_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>status</tt>: <tt>equals</tt>\n")
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference { }

    /**
     * Cursor string for fetching a later page; it stays null until set and is hidden unless
     * pageCursorEnabled is true.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Page[cursor]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference { }

    /**
     * The two validation classes below bound this to 1 through 100 in the dialog. validateSettings
     * does not check it, so the limits apply only through the number widget.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Page[size]", description = "Default: 20. Min: 1. Max: 100.\n")
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    /**
     * getMin returns a double, so the bound 1 is compared against the int field as 1.0; getMax
     * does the same with 100.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100;
        }
    }

    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference { }

    /**
     * Defaults to created_at, the first entry of SORT_VALUES; only the four listed values are
     * offered.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Sort",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Pairs of ascending and descending keys. Under the JSON:API convention a leading minus
     * reverses the order, so -updated_at puts the most recently updated forms first.
     */
    private static final String[] SORT_VALUES = {
        "created_at", "-created_at",
        "updated_at", "-updated_at"};

    /**
     * Required: the minimum-length validation blocks an empty value in the dialog, and
     * validateSettings rejects null or empty again on the settings themselves.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Revision",
        description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * The stored value must equal the identifier of one entry in MAPPERS, because
     * getResponseMapper matches it exactly. The default is the structured-table mapper at index 0.
     */
    @Migration(ResponseMapperMigration.class)
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> ID of the form. Generated by Klaviyo.</li>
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
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Builds the dropdown from MAPPERS in array order, showing each mapper's label while storing
     * its identifier; no type is attached to the choices.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState (final DefaultNodeSettingsContext context)
                throws StateComputationFailureException  {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    /**
     * Settings saved without a result format fall back to the raw response.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires when the resultFormat key is missing or holds null, since
            // getString then returns the null default. Other saves load their stored value
            // unchanged.
            return Arrays.asList(
                ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build()
            );
        }
    }

    /**
     * Index 0 turns the response into a five-column table and index 1 returns the raw body; the
     * order matters because index 0 is the default. The shift spec sends each element of data to
     * rows[#2][n], where #2 is that element's array index. For example, data[1].id lands at
     * rows[1][1], so position n in the spec must match the n-th addBodyColumn: Type and Id are
     * strings, and the rest are JSON.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                // Jolt spec mapping each data entry to a table row
                .useJoltMapping("[" +
                    "{" +
                        "\"operation\":\"shift\"," +
                        "\"spec\":{\"data\":{\"*\":{" +
                            "\"type\":\"rows[#2][0]\"," +
                            "\"id\":\"rows[#2][1]\"," +
                            "\"attributes\":\"rows[#2][2]\"," +
                            "\"links\":\"rows[#2][3]\"," +
                            "\"relationships\":\"rows[#2][4]\"}" +
                        "}}" +
                    "}" +
                "]")
                // Add body columns/fields
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .build(),
            new SimpleResponseMapper.Builder()
                // Add body columns/fields
                .withBody()
                .build()
    };

    /**
     * Linear search by exact identifier. A stored value that matches no mapper makes orElseThrow
     * raise NoSuchElementException; validateSettings only checks for emptiness, so it does not
     * rule this out.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * Checks only the two required strings, in order, so a missing revision is reported before a
     * missing result format. Optional parameters and pageSize are not checked here.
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
     * Returns the JSON:API media type regardless of the settings.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
