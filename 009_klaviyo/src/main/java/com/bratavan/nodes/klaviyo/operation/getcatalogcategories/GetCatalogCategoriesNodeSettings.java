/*
 * Holds the dialog settings that the node model reads to build the request. Each optional query
 * parameter is paired with a boolean flag, and a BooleanReference lets an Effect show the value
 * widget only while its flag is on. The field selection is a list of dropdown rows, saved by a
 * custom persistor as one flat string array. The result format selects one of two response
 * mappers, and the model reaches them through getResponseMapper, getResponseType and
 * validateSettings.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogcategories;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
class GetCatalogCategoriesNodeSettings implements DefaultNodeSettings {

    /**
     * Marker type that lets the Effect on fieldsCatalogCategory read this flag's value.
     */
    private static final class FieldsCatalogCategoryEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to off, and settings that lack this key load the default instead of failing.
     */
    @Widget(
        title = "Set Fields[catalog Category]",
        description = "Enable to set the optional field <b>Fields[catalog Category]</b>")
    @ValueReference(FieldsCatalogCategoryEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogCategoryEnabled = false;


    /**
     * Wrapper for one row of the array widget, so that each row gets its own dropdown; only text
     * is stored and sent.
     */
    static final class Fields_Catalog_Category implements WidgetGroup {

        private final static class Fields_Catalog_CategoryChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                // The dropdown offers exactly the three entries of FIELDS_CATALOG_CATEGORY_VALUES,
                // in that order.
                return Arrays.asList(FIELDS_CATALOG_CATEGORY_VALUES);
            }
        }

        @Widget(
            title = "",
            description = "")
        @ChoicesProvider(Fields_Catalog_CategoryChoicesProvider.class)
        String text;

        Fields_Catalog_Category() {}

        Fields_Catalog_Category(String text) {
            this.text = text;
        }
    }

    /**
     * Stores the rows as a single string array under one key rather than one nested entry per row,
     * and rebuilds the wrappers on load.
     */
    private static final class Fields_Catalog_CategoryPersistor implements NodeSettingsPersistor<Fields_Catalog_Category[]> {

        static String CONFIG_KEY = "fieldsCatalogCategory";

        @Override
        public Fields_Catalog_Category[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string becomes one row in order, so ["name","updated"] loads as two
            // rows.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                .map(Fields_Catalog_Category::new) //
                .toArray(Fields_Catalog_Category[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Category[] obj, final NodeSettingsWO settings) {
            // Only each row's text is written, keeping the row order that the model later uses for
            // the query parameters.
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one config key this persistor writes, so the framework can match the
            // field to its stored entry.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Shown only while the flag above is on, yet saved either way.
     */
    @Widget(
        title = "Fields[catalog Category]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogCategoryEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_CategoryPersistor.class)
    Fields_Catalog_Category[] fieldsCatalogCategory = { new Fields_Catalog_Category(FIELDS_CATALOG_CATEGORY_VALUES[0]) };

    /**
     * This is read by the instance initializer above, which is fine because static fields are set
     * when the class loads, before any instance is built.
     */
    private static final String[] FIELDS_CATALOG_CATEGORY_VALUES = new String[] {"external_id", "name", "updated"};

    private static final class FilterEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "Set Filter",
        description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    /**
     * Free text with no format check here; the description lists the fields and operators it may
     * use.
     */
    @Widget(
        title = "Filter",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt><br/><tt>item.id</tt>: <tt>equals</tt><br/><tt>name</tt>: <tt>contains</tt>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "Set Page[cursor]",
        description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    /**
     * The cursor is copied unchanged into the page[cursor] parameter.
     */
    @Widget(
        title = "Page[cursor]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    private static final class SortEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "Set Sort",
        description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    @Widget(
        title = "Sort",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    /**
     * Static, so it is already set when the sort initializer above reads it.
     */
    private static final String[] SORT_VALUES = new String[] {"created", "-created"};

    @Widget(
        title = "Revision",
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";


    /**
     * Offers one choice per mapper, storing the identifier and showing the label.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Settings saved without a resultFormat key load the value "raw_response" rather than the
     * field default, which is the first mapper.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder((final NodeSettingsRO t) -> "raw_response") //
                .withMatcher((final NodeSettingsRO t) -> t.getString("resultFormat", null) == null).build());
        }
    }

    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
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
     * The Jolt shift moves type, id, attributes, links and relationships of each data element to
     * positions 0 to 4 of one row, matching the five body columns added below in the same order.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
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
     * The first mapper whose identifier equals resultFormat is used; a value that matches none
     * throws NoSuchElementException, which validateSettings does not catch because it checks only
     * for emptiness.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst().orElseThrow();
    }

    /**
     * Called from configure, so empty values stop the node before any request is built.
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
     * A fixed media type that execute sends as the accept header and that both methods pass to the
     * mapper.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
