/*
 * Holds the dialog settings for the catalog-item categories request and turns them into
 * validation, a response mapper and a media type for the node model. Each optional query parameter
 * pairs a boolean enable flag with a value, linked through a BooleanReference so that the value
 * widget is shown only while the flag is set. The model reads the flag, not the value, to decide
 * whether to send the parameter. The field list is stored as a flat string array by its own
 * persistor. The result format is an identifier that selects one of two response mappers in both
 * configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getcategoriesforcatalogitem;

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

class GetCategoriesForCatalogItemNodeSettings
    implements
        DefaultNodeSettings {

    /**
     * Offers exactly the entries of SORT_VALUES as sort choices.
     */
    private final static class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(
                final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Builds one choice per mapper from its identifier and label, so the dialog options and
     * getResponseMapper's lookup use the same identifiers.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(
                final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(),
                        null))
                    .toList();
        }
    }

    /**
     * The id is null by default, so a new node fails validation until an id is entered.
     */
    @Widget(title = "Id", description = "The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Its ValueReference drives the SHOW effect on fieldsCatalogCategory, and settings without
     * this key load false.
     */
    @Widget(title = "Set Fields[catalog Category]", description = "Enable to set the optional field <b>Fields[catalog Category]</b>")
    @ValueReference(FieldsCatalogCategoryEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogCategoryEnabled = false;

    /**
     * This is a marker type only; it ties the flag above to the Effect on the field array.
     */
    private static final class FieldsCatalogCategoryEnabledRef
        implements
            BooleanReference {
    }

    /**
     * Defaults to one entry holding the first allowed value, "external_id". Storage goes through
     * the custom persistor, not the default per-field layout.
     */
    @Widget(title = "Fields[catalog Category]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogCategoryEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Fields_Catalog_CategoryPersistor.class)
    Fields_Catalog_Category[] fieldsCatalogCategory = {
        new Fields_Catalog_Category(FIELDS_CATALOG_CATEGORY_VALUES[0])};

    /**
     * Persistor class for fieldsCatalogCategory
     */
    private static final class Fields_Catalog_CategoryPersistor
        implements
            NodeSettingsPersistor<Fields_Catalog_Category[]> {

        /**
         * load and save must use this same key. getConfigPaths reports it as the only path this
         * field occupies in the stored settings.
         */
        static String CONFIG_KEY = "fieldsCatalogCategory";

        @Override
        public Fields_Catalog_Category[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // Each stored string becomes one entry. An empty stored array loads as zero entries,
            // and the model then sends no fields parameter even when the flag is enabled.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Fields_Catalog_Category::new)
                .toArray(Fields_Catalog_Category[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Category[] obj,
                final NodeSettingsWO settings) {
            // Only the text of each entry is kept, in array order, which is also the order of the
            // repeated query parameters.
            final var stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Each object is one row of the array widget: a single text chosen from
     * FIELDS_CATALOG_CATEGORY_VALUES. The no-argument constructor leaves text null.
     */
    static final class Fields_Catalog_Category implements WidgetGroup {

        private final static class Fields_Catalog_CategoryChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(
                    final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_CATEGORY_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_CategoryChoicesProvider.class)
        String text;

        Fields_Catalog_Category() {
        }

        Fields_Catalog_Category(final String text) {
            this.text = text;
        }
    }

    /**
     * Lists the allowed field names; index 0 also seeds the default array above.
     */
    private static final String[] FIELDS_CATALOG_CATEGORY_VALUES = new String[]{"external_id", "name", "updated"};

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * The filter is sent as a single parameter exactly as typed; the dialog does not check its
     * syntax.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt><br/><tt>item.id</tt>: <tt>equals</tt><br/><tt>name</tt>: <tt>contains</tt>\n")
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
     * One execution sends one request, so fetching another page means setting the cursor again and
     * executing again.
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
     * The sort value is limited to SORT_VALUES by its choices provider and defaults to the first
     * entry, "created".
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    /**
     * This is declared after sort but read in sort's initializer. That works because static fields
     * are set when the class loads, before any instance field is initialized; the same holds for
     * the MAPPERS and FIELDS_CATALOG_CATEGORY_VALUES arrays.
     */
    private static final String[] SORT_VALUES = new String[]{"created", "-created"};

    /**
     * The revision is sent as the revision header on every request; validation checks only that it
     * is non-empty, not its format.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Stores a mapper identifier; the default is the first mapper's, the structured table.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The \
        following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
        	<li><b>Attributes:</b> </li>
        	<li><b>Links:</b> </li>
        	<li><b>Relationships:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the \
        following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
                """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * When the stored settings have no resultFormat string, the value "raw_response" is loaded
     * instead of the structured default. getResponseMapper then needs a mapper that reports this
     * identifier.
     */
    private static final class ResponseMapperMigration
        implements
            NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(val -> "raw_response")
                .withMatcher(
                    settings -> settings.getString("resultFormat", null) == null)
                .build());
        }
    }

    /**
     * Index 0 uses a Jolt shift that sends each element of data to rows[i], where #2 is that
     * element's index. It places type, id, attributes, links and relationships in columns 0 to 4,
     * in the same order as the five body columns, so a data array of three items gives three rows.
     * Index 1 keeps the body unparsed.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .build(), new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Searches MAPPERS for the given identifier. An unknown or null resultFormat matches nothing,
     * and orElseThrow raises a NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat)).findFirst()
            .orElseThrow();
    }

    /**
     * Checks id, then revision, then result format, and reports only the first missing one; null
     * and empty values are treated alike.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id != null && !id.isEmpty()) {
            if (revision != null && !revision.isEmpty()) {
                if (resultFormat != null && !resultFormat.isEmpty()) {
                    return;
                } else {
                    throw new InvalidSettingsException(
                        "Value for “Result Format” is required.");
                }
            } else {
                throw new InvalidSettingsException(
                    "Value for “Revision” is required.");
            }
        } else {
            throw new InvalidSettingsException(
                "Value for “Id” is required.");
        }
    }

    /**
     * Returns a fixed media type that is sent as the accept header and passed to the mapper for
     * both spec and table, so the two always agree.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
