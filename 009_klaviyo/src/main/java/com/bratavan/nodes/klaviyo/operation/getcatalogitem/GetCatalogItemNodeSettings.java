/*
 * Holds the dialog settings for the catalog item request and supplies the model with what it
 * needs: the item id, the revision header, three optional lists of query values and the chosen
 * result mapper. Each optional list is shown in the dialog only while its boolean flag is on, and
 * it offers choices from a fixed string array. Each list is stored as a plain string array by its
 * own persistor. The result format string selects one entry of MAPPERS, which getResponseMapper
 * resolves at configure and execute time, after validateSettings has checked the required text
 * fields.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogitem;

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

class GetCatalogItemNodeSettings implements DefaultNodeSettings {

    /**
     * Choices are built from MAPPERS in array order, each with its identifier as the value and its
     * label as the shown text, so the default mapper at index 0 is listed first.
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
     * Stores the Include wrappers as a flat string array under one key rather than as nested
     * entries; load rebuilds one wrapper per stored string in the same order, so a save followed
     * by a load gives back the same texts.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
        static String CONFIG_KEY = "include";
        /**
         * getStringArray throws InvalidSettingsException when the key is absent.
         */
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Include::new)
                .toArray(Include[]::new);
        }
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Wraps one string so the array widget can edit entries one by one; the no-argument
     * constructor leaves text null.
     */
    static final class Include implements WidgetGroup {

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include() {
        }

        Include(final String text) {
            this.text = text;
        }

        /**
         * The empty title and description reduce each array row to a bare choice box limited to
         * INCLUDE_VALUES.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;
    }
  
    /**
     * Uses the same flat string array scheme as IncludePersistor, under the key
     * fieldsCatalogVariant.
     */
    private static final class Fields_Catalog_VariantPersistor implements NodeSettingsPersistor<Fields_Catalog_Variant[]> {
        static String CONFIG_KEY = "fieldsCatalogVariant";
        public Fields_Catalog_Variant[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Fields_Catalog_Variant::new)
                .toArray(Fields_Catalog_Variant[]::new);
        }
        public void save(final Fields_Catalog_Variant[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Wraps one catalog-variant field name, with choices taken from FIELDS_CATALOG_VARIANT_VALUES.
     */
    static final class Fields_Catalog_Variant implements WidgetGroup {

        private static final class Fields_Catalog_VariantChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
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
     * Uses the same flat string array scheme as IncludePersistor, under the key fieldsCatalogItem.
     */
    private static final class Fields_Catalog_ItemPersistor implements NodeSettingsPersistor<Fields_Catalog_Item[]> {
        static String CONFIG_KEY = "fieldsCatalogItem";
        public Fields_Catalog_Item[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Fields_Catalog_Item::new)
                .toArray(Fields_Catalog_Item[]::new);
        }
        public void save(final Fields_Catalog_Item[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Wraps one catalog-item field name, with choices taken from FIELDS_CATALOG_ITEM_VALUES.
     */
    static final class Fields_Catalog_Item implements WidgetGroup {

        private static final class Fields_Catalog_ItemChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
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
  
    /**
     * Required: validateSettings rejects null or empty, and the model encodes the value into the
     * request path. The null default makes a fresh node fail configure until an id is entered.
     */
    @Widget(title = "Id", description = "The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;
    

    /**
     * The flag both shows the list in the dialog, through the BooleanReference, and decides in
     * execute whether the list is sent; an unchecked flag keeps the list saved but unused.
     */
    @Widget(title = "Set Fields[catalog Item]", description = "Enable to set the optional field <b>Fields[catalog Item]</b>")
    @ValueReference(FieldsCatalogItemEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogItemEnabled = false;

    /**
     * This marker type links the flag to the Effect on the list below it.
     */
    private static final class FieldsCatalogItemEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one entry, external_id, the first allowed value. Static arrays are set when the
     * class loads, before any instance initializer runs, so FIELDS_CATALOG_ITEM_VALUES[0] is ready
     * even though it is declared later.
     */
    @Widget(title = "Fields[catalog Item]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogItemEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_ItemPersistor.class)
    Fields_Catalog_Item[] fieldsCatalogItem = new Fields_Catalog_Item[] { new Fields_Catalog_Item(FIELDS_CATALOG_ITEM_VALUES[0])};
    /**
     * Fixed field names offered in the dialog; changing index 0 changes the default entry.
     */
    private final static String[] FIELDS_CATALOG_ITEM_VALUES = new String[] { "external_id", "title", "description", "price", "url", "image_full_url", "image_thumbnail_url", "images", "custom_metadata", "published", "created", "updated"};
    @Widget(title = "Set Fields[catalog Variant]", description = "Enable to set the optional field <b>Fields[catalog Variant]</b>")
    @ValueReference(FieldsCatalogVariantEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantEnabled = false;

    private static final class FieldsCatalogVariantEnabledRef implements BooleanReference {
    }

    /**
     * Follows the same pattern as the item fields: it is shown while its flag is on and defaults
     * to external_id.
     */
    @Widget(title = "Fields[catalog Variant]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_VariantPersistor.class)
    Fields_Catalog_Variant[] fieldsCatalogVariant = new Fields_Catalog_Variant[] { new Fields_Catalog_Variant(FIELDS_CATALOG_VARIANT_VALUES[0])};
    private final static String[] FIELDS_CATALOG_VARIANT_VALUES = new String[] { "external_id", "title", "description", "sku", "inventory_policy", "inventory_quantity", "price", "url", "image_full_url", "image_thumbnail_url", "images", "custom_metadata", "published", "created", "updated"};
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] { new Include(INCLUDE_VALUES[0])};
    /**
     * This list holds a single value, so the include list defaults to variants and offers nothing
     * else.
     */
    private final static String[] INCLUDE_VALUES = new String[] { "variants"};
    /**
     * Sent unchanged as the revision header; only emptiness is checked, not the format.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    /**
     * Holds a mapper identifier rather than a label, and getResponseMapper matches it against
     * MAPPERS.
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
     * The Jolt shift copies data.type, data.id, data.attributes, data.links and data.relationships
     * to rows[0][0] through rows[0][4], matching the order of the addBodyColumn calls. For
     * example, a body {"data":{"type":"catalog-item","id":"x"}} gives one row that fills only Type
     * and Id. Index 1 is built with the response body.
     */
    private static final ResponseMapper[] MAPPERS = { 
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
                    .addBodyColumn(
                            new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * When saved settings have no resultFormat entry, the fixed identifier raw_response is loaded
     * instead of the current default; settings that have the entry load normally.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder((settings) -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build());
        }
    }

    /**
     * Searches MAPPERS in order; an identifier that matches no entry makes orElseThrow raise
     * NoSuchElementException, which the emptiness check in validateSettings does not catch.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
                .orElseThrow();
    }

    /**
     * Only the three required text fields are checked; the optional lists and their flags are not
     * checked here.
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
     * This single media type serves both as the accept header and as the type given to the mapper,
     * so the two stay in step.
     */
    String getResponseType() {
		return "application/vnd.api+json";
	}
}
