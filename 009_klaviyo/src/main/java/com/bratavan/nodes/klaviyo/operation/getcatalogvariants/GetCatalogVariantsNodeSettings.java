/*
 * Holds the settings of the catalog-variants GET node, which KNIME's default dialog framework
 * persists and renders. Each optional query parameter pairs a "Set ..." boolean with a value
 * field. The value field is shown only while its boolean is on, and the model sends the value only
 * when the boolean is true. Fixed string arrays supply the dropdown choices for the field list and
 * the sort order. MAPPERS lists the response mappers, resultFormat stores the identifier of one of
 * them, and getResponseMapper resolves it. A custom persistor and several migrations control how
 * stored settings map onto these fields.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogvariants;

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
class GetCatalogVariantsNodeSettings implements DefaultNodeSettings {
    /**
     * Offers "created" for ascending and "-created" for descending order, in the order they appear
     * in SORT_VALUES.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Builds one dropdown entry per mapper. The identifier is the stored value and the label is
     * the text the user sees.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    /**
     * Stores the wrapper array as a flat string array under one key, so saved settings hold plain
     * strings rather than one nested group per element.
     */
    private static final class Fields_Catalog_VariantPersistor
            implements NodeSettingsPersistor<Fields_Catalog_Variant[]> {
        static String CONFIG_KEY = "fieldsCatalogVariant";

        @Override
        public Fields_Catalog_Variant[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Builds one wrapper per stored string, so a stored ["title", "sku"] loads as two
            // elements.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Catalog_Variant::new)
                    .toArray(Fields_Catalog_Variant[]::new);
        }

        @Override
        public void save(Fields_Catalog_Variant[] obj, NodeSettingsWO settings) {
            final String[] stringArray =
                    Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Tells the framework that this field occupies exactly the single config entry named by
         * CONFIG_KEY.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }
    /**
     * Wraps one field name so the array widget can render each element as a row with its own
     * dropdown of FIELDS_CATALOG_VARIANT_VALUES. The no-argument constructor lets the framework
     * create elements itself.
     */
    static final class Fields_Catalog_Variant implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_VariantChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_VARIANT_VALUES);
            }
        }

        Fields_Catalog_Variant() {
        }

        Fields_Catalog_Variant(String text) {
            this.text = text;
        }
    }

    /**
     * With the default false, no fields[catalog-variant] parameter is sent at all.
     */
    @Widget(title = "Set Fields[catalog Variant]", description = "Enable to set the optional field <b>Fields[catalog Variant]</b>")
    @ValueReference(FieldsCatalogVariantEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantEnabled = false;

    /**
     * Referenced by the Effect annotation on the value field, which shows that field only while
     * this flag is true.
     */
    private static final class FieldsCatalogVariantEnabledRef implements BooleanReference {
    }

    /**
     * The default is a single element holding the first entry of FIELDS_CATALOG_VARIANT_VALUES,
     * "external_id". It is sent only while the flag above is true.
     */
    @Widget(title = "Fields[catalog Variant]", description = "For more information please visit "
            + "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_VariantPersistor.class)
    Fields_Catalog_Variant[] fieldsCatalogVariant = new Fields_Catalog_Variant[] {new Fields_Catalog_Variant(
            FIELDS_CATALOG_VARIANT_VALUES[0])};

    /**
     * This array is declared after the field that reads element 0. That works because static
     * arrays are initialized when the class loads, before any instance field initializer runs.
     * Reordering the entries changes that default.
     */
    private static final String[] FIELDS_CATALOG_VARIANT_VALUES = {"external_id", "title", "description", "sku",
            "inventory_policy", "inventory_quantity", "price", "url", "image_full_url", "image_thumbnail_url", "images",
            "custom_metadata", "published", "created", "updated"};
    
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * The default is null. The value shown is used only when filterEnabled is true, and the model
     * sends it unchanged as the filter parameter.
     */
    @Widget(title = "Filter", description = "For more information please visit " +
    "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>" + 
    "Allowed field(s)/operator(s):<br/>" +
    "<tt>ids</tt>: <tt>any</tt><br/>" +
    "<tt>item.id</tt>: <tt>equals</tt><br/>" +
    "<tt>sku</tt>: <tt>equals</tt><br/>" +
    "<tt>title</tt>: <tt>contains</tt><br/>" +
    "<tt>published</tt>: <tt>equals</tt>\n" )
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
     * The default is null. The cursor is sent as page[cursor] only when pageCursorEnabled is true.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit " +
    "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n" )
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
     * The default is the first sort choice, "created". Values come only from SORT_VALUES through
     * the choices provider.
     */
    @Widget(title = "Sort", description = "For more information please visit "
            + "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    private static final String[] SORT_VALUES = {"created", "-created"};

    /**
     * Sent as the revision header. Emptiness is blocked twice: by the dialog's non-empty
     * validation and by validateSettings.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Stores a mapper identifier, not an array index. The default is the identifier of the first
     * mapper, the structured table.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The catalog variant ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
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
     * The first mapper's Jolt shift turns each element of the response's data array into one row.
     * Its type, id, attributes, links and relationships go to columns 0 to 4, and [#2] numbers
     * rows by the element's position in data. For example, data[1].id ends up in the Id column of
     * the second row. The column definitions follow the same order as those indices. The second
     * mapper returns the body as a single row.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\","
                            + "\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\","
                            + "\"relationships\":\"rows[#2][4]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build(),
    };

    /**
     * A stored configuration that has no resultFormat entry loads with the identifier
     * "raw_response" instead of the structured-table default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Searches the mappers by identifier. If the stored identifier matches none of them,
     * orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only for null or empty strings, so a value made of spaces passes. configure calls
     * this before building specs.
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
     * The same fixed media type is used as the Accept header and is passed to the mapper for both
     * building specs and building tables.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
