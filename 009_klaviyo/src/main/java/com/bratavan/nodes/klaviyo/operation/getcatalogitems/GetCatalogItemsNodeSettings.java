/*
 * Holds the dialog settings for listing catalog items and the lookups the node model reads from
 * them. Each optional query parameter is a pair of fields. The first is a boolean whose
 * BooleanReference drives an Effect that shows or hides the value widget. The second is the value,
 * which the model sends only when the boolean is true. Multi-valued parameters are arrays of
 * one-string WidgetGroup entries, each entry with its own choices provider and a persistor that
 * stores the array as a plain string array. resultFormat picks one of MAPPERS by identifier, and
 * validateSettings checks the two required values before configure builds the output spec.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogitems;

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

class GetCatalogItemsNodeSettings implements DefaultNodeSettings {

    /**
     * Offers the two allowed sort values. Under the JSON:API convention, the leading minus gives
     * descending order.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Lists every mapper as a choice. Its identifier is the value stored in resultFormat, and its
     * label is shown in the dialog. No description is supplied.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS) //
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)) //
                    .toList();
        }
    }

    /**
     * Persists the Include array under one key as a string array, so only the text of each entry
     * is stored.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Include::new) //
                    .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // An empty array is saved as an empty string array and loads back as an empty array.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * Wraps one include value so that ArrayWidget can show each array entry as a dropdown over
     * INCLUDE_VALUES.
     */
    static final class Include implements WidgetGroup {

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        /**
         * The no-argument form leaves text null. The persistor and the field default use the
         * one-argument form.
         */
        Include() {
        }

        Include(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;
    }

    /**
     * Uses the same scheme as IncludePersistor, under the key fieldsCatalogVariant: one stored
     * string per entry, in order.
     */
    private static final class Fields_Catalog_VariantPersistor implements NodeSettingsPersistor<Fields_Catalog_Variant[]> {
        static String CONFIG_KEY = "fieldsCatalogVariant";

        @Override
        public Fields_Catalog_Variant[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Catalog_Variant::new) //
                    .toArray(Fields_Catalog_Variant[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Variant[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * Wraps one variant field name, chosen from FIELDS_CATALOG_VARIANT_VALUES.
     */
    static final class Fields_Catalog_Variant implements WidgetGroup {

        private static final class Fields_Catalog_VariantChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_VARIANT_VALUES);
            }
        }

        Fields_Catalog_Variant() {
        }

        Fields_Catalog_Variant(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
        String text;
    }

    /**
     * Uses the same scheme as IncludePersistor, under the key fieldsCatalogItem.
     */
    private static final class Fields_Catalog_ItemPersistor implements NodeSettingsPersistor<Fields_Catalog_Item[]> {
        static String CONFIG_KEY = "fieldsCatalogItem";

        @Override
        public Fields_Catalog_Item[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Catalog_Item::new) //
                    .toArray(Fields_Catalog_Item[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Item[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * Wraps one item field name, chosen from FIELDS_CATALOG_ITEM_VALUES.
     */
    static final class Fields_Catalog_Item implements WidgetGroup {

        private static final class Fields_Catalog_ItemChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_ITEM_VALUES);
            }
        }

        Fields_Catalog_Item() {
        }

        Fields_Catalog_Item(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_ItemChoicesProvider.class)
        String text;
    }

    @Widget(title = "Set Fields[catalog Item]", description = "Enable to set the optional field <b>Fields[catalog Item]</b>")
    @ValueReference(FieldsCatalogItemEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogItemEnabled = false;

    /**
     * Marker that the Effect on fieldsCatalogItem reads to show or hide that field.
     */
    private static final class FieldsCatalogItemEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one entry holding external_id, the first allowed value. Static arrays are filled
     * when the class initializes, before any instance exists, so this initializer reads a filled
     * array even though the array is declared further down.
     */
    @Widget(title = "Fields[catalog Item]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogItemEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_ItemPersistor.class)
    Fields_Catalog_Item[] fieldsCatalogItem = new Fields_Catalog_Item[] { new Fields_Catalog_Item(FIELDS_CATALOG_ITEM_VALUES[0]) };

    /**
     * Allowed names for the item fieldset. Index 0 gives the default entry.
     */
    private static final String[] FIELDS_CATALOG_ITEM_VALUES = new String[] { "external_id", "title", "description", "price",
            "url", "image_full_url", "image_thumbnail_url", "images", "custom_metadata", "published", "created", "updated" };

    /**
     * Off by default, so no fields[catalog-variant] parameter is sent.
     */
    @Widget(title = "Set Fields[catalog Variant]", description = "Enable to set the optional field <b>Fields[catalog Variant]</b>")
    @ValueReference(FieldsCatalogVariantEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantEnabled = false;

    private static final class FieldsCatalogVariantEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one entry holding the first allowed variant field name.
     */
    @Widget(title = "Fields[catalog Variant]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_VariantPersistor.class)
    Fields_Catalog_Variant[] fieldsCatalogVariant = new Fields_Catalog_Variant[] { new Fields_Catalog_Variant(FIELDS_CATALOG_VARIANT_VALUES[0]) };

    /**
     * Allowed names for the variant fieldset. Index 0 gives the default entry.
     */
    private static final String[] FIELDS_CATALOG_VARIANT_VALUES = new String[] { "external_id", "title", "description", "sku",
            "inventory_policy", "inventory_quantity", "price", "url", "image_full_url", "image_thumbnail_url", "images",
            "custom_metadata", "published", "created", "updated" };

    /**
     * When enabled, the model sends the filter text once, as the filter parameter.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Null by default, and it has no choices provider or validation, so any text can be entered.
     * The description lists the fields and operators the endpoint accepts.
     */
    @Widget(title = "Filter", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt><br/><tt>category.id</tt>: <tt>equals</tt><br/><tt>title</tt>: <tt>contains</tt><br/><tt>published</tt>: <tt>equals</tt>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    /**
     * Off by default, so no include parameter is sent.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one entry holding variants, the only allowed value.
     */
    @Widget(title = "Include", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] { new Include(INCLUDE_VALUES[0]) };

    private static final String[] INCLUDE_VALUES = new String[] { "variants" };

    /**
     * When enabled, pageCursor is sent once, as page[cursor].
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Free text that is null by default and has no validation.
     */
    @Widget(title = "Page[cursor]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Off by default, so the request carries no sort parameter.
     */
    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to created, the first entry of SORT_VALUES.
     */
    @Widget(title = "Sort", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    /**
     * Index 0 gives the default.
     */
    private static final String[] SORT_VALUES = new String[] { "created", "-created" };

    /**
     * Required. The dialog rejects an empty value through IsNotEmptyValidation, and
     * validateSettings repeats the check at configure time. The model sends the value as the
     * revision header.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Stores a mapper identifier. The default is the identifier of MAPPERS[0], the structured
     * table mapper.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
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
     * Applies only when getString with a null default finds no resultFormat value. In that case
     * the migration loads raw_response instead of the current default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList( //
                    ConfigMigration.builder(settings -> "raw_response") //
                    .withMatcher(t -> t.getString("resultFormat", null) == null) //
                    .build() //
                    );
        }
    }

    /**
     * Order matters, because index 0 supplies the default result format. The first mapper runs a
     * shift transform that turns each element of the data array into one row. Its type, id,
     * attributes, links and relationships go into the five body columns in that order, with Type
     * and Id as string cells and the other three as JSON cells. The second mapper is a
     * SimpleResponseMapper with a body column.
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
            new SimpleResponseMapper.Builder().withBody()
            .build() };

    /**
     * Returns the first mapper whose identifier equals resultFormat. If none matches, for example
     * when resultFormat is null or holds a value that is not among the identifiers, orElseThrow
     * throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Called from configure. A null or empty revision or result format raises
     * InvalidSettingsException with a message that names the field.
     */
    void validateSettings() throws InvalidSettingsException {
        if(revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * A fixed JSON:API media type. The model uses it as the accept header and passes it to the
     * mapper for both the spec and the table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }


}
