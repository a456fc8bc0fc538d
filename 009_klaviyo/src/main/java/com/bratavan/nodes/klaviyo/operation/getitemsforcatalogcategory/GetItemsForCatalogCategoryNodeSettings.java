/*
 * Holds the dialog settings for the catalog-category items request and decides how its response
 * becomes a table. Each optional query parameter is paired with a boolean flag whose
 * BooleanReference drives a SHOW effect, so its input appears only while the flag is on. The model
 * reads each flag and value pair when it builds the query. Array-valued parameters are wrapped in
 * small WidgetGroup classes, each with a persistor that stores the array as a flat string array
 * and a choices provider that lists the allowed values. resultFormat selects one of two
 * ResponseMapper instances by identifier, and a migration gives settings saved without that key
 * the value raw_response.
 */
package com.bratavan.nodes.klaviyo.operation.getitemsforcatalogcategory;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetItemsForCatalogCategoryNodeSettings implements DefaultNodeSettings {

/**
 * Offers the two sort values; by the usual leading-minus convention, -created sorts by creation
 * time in descending order.
 */
private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
			return Arrays.asList(SORT_VALUES);
        }
    }
	/**
	 * Builds one dropdown entry per element of MAPPERS, in array order. The mapper's identifier is
	 * the stored value and its label is the text shown.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)//
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))//
                    .toList();
        }
    }
	/**
	 * Required. It starts as null, so validateSettings rejects the node until an id is entered,
	 * and the dialog also flags an empty text.
	 */
	@Widget(title = "Id", description = "The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;
	
	/**
	 * Stores Include[] under the single key include as a plain string array of each element's
	 * text, in order. load rebuilds one Include per stored string, so saving and loading keeps
	 * both the order and any duplicates. getConfigPaths reports that one key as the location this
	 * field occupies in the settings.
	 */
	private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // getStringArray throws InvalidSettingsException when the key is absent.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new)
                    .toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }
	/**
	 * Wraps one include value so that each array element gets its own dropdown. The no-argument
	 * constructor lets the framework create elements reflectively; the one-argument form is used
	 * by the persistor and the field default.
	 */
	static final class Include implements WidgetGroup {
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include() {
        }

        Include(String text) {
            super();
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;
    }
	/**
	 * Same scheme as IncludePersistor, under the key fieldsCatalogVariant.
	 */
	private static final class Fields_Catalog_VariantPersistor implements NodeSettingsPersistor<Fields_Catalog_Variant[]> {
        static String CONFIG_KEY = "fieldsCatalogVariant";

        @Override
        public Fields_Catalog_Variant[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Catalog_Variant::new)
                    .toArray(Fields_Catalog_Variant[]::new);
        }

        @Override
        public void save(Fields_Catalog_Variant[] obj, NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }
	/**
	 * Same wrapper as Include, restricted to the FIELDS_CATALOG_VARIANT_VALUES choices.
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

        Fields_Catalog_Variant(String text) {
            super();
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
        String text;
    }
	/**
	 * Same scheme as IncludePersistor, under the key fieldsCatalogItem.
	 */
	private static final class Fields_Catalog_ItemPersistor implements NodeSettingsPersistor<Fields_Catalog_Item[]> {
        static String CONFIG_KEY = "fieldsCatalogItem";

        @Override
        public Fields_Catalog_Item[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Catalog_Item::new)
                    .toArray(Fields_Catalog_Item[]::new);
        }

        @Override
        public void save(Fields_Catalog_Item[] obj, NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }
	/**
	 * Same wrapper as Include, restricted to the FIELDS_CATALOG_ITEM_VALUES choices.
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

        Fields_Catalog_Item(String text) {
            super();
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_ItemChoicesProvider.class)
        String text;
    }
	/**
	 * Off by default, so the prefilled array below is not sent until this flag is enabled.
	 */
	@Widget(title = "Set Fields[catalog Item]", description = "Enable to set the optional field <b>Fields[catalog Item]</b>")
	@ValueReference(FieldsCatalogItemEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogItemEnabled = false;
	
	private static final class FieldsCatalogItemEnabledRef implements BooleanReference {
	}
	/**
	 * Defaults to one element holding the first allowed value, external_id. The values go out as
	 * repeated fields[catalog-item] parameters.
	 */
	@Widget(title = "Fields[catalog Item]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Effect(predicate = FieldsCatalogItemEnabledRef.class, type = EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	@ArrayWidget
	@Persistor(Fields_Catalog_ItemPersistor.class)
	Fields_Catalog_Item[] fieldsCatalogItem =
			new Fields_Catalog_Item[] { new Fields_Catalog_Item(FIELDS_CATALOG_ITEM_VALUES[0]) };
	/**
	 * Allowed sparse-fieldset names for catalog items. Entry 0 supplies the default element above,
	 * so reordering the list changes that default.
	 */
	private static final String[] FIELDS_CATALOG_ITEM_VALUES = new String[] { "external_id", "title", "description",
			"price", "url", "image_full_url", "image_thumbnail_url", "images", "custom_metadata", "published",
			"created", "updated" };
	@Widget(title = "Set Fields[catalog Variant]", description = "Enable to set the optional field <b>Fields[catalog Variant]</b>")
	@ValueReference(FieldsCatalogVariantEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogVariantEnabled = false;
	
	private static final class FieldsCatalogVariantEnabledRef implements BooleanReference {
	}
	/**
	 * Defaults to one element holding external_id, the first variant value. The values go out as
	 * repeated fields[catalog-variant] parameters.
	 */
	@Widget(title = "Fields[catalog Variant]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	@ArrayWidget
	@Persistor(Fields_Catalog_VariantPersistor.class)
	Fields_Catalog_Variant[] fieldsCatalogVariant =
			new Fields_Catalog_Variant[] { new Fields_Catalog_Variant(FIELDS_CATALOG_VARIANT_VALUES[0]) };
	/**
	 * Variant fields are the item fields plus sku, inventory_policy and inventory_quantity; entry
	 * 0 is again the default.
	 */
	private static final String[] FIELDS_CATALOG_VARIANT_VALUES = new String[] { "external_id", "title", "description",
			"sku", "inventory_policy", "inventory_quantity", "price", "url", "image_full_url", "image_thumbnail_url",
			"images", "custom_metadata", "published", "created", "updated" };
	@Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;
	
	private static final class FilterEnabledRef implements BooleanReference {
	}
	/**
	 * Sent as a single filter parameter exactly as typed. The dialog does not check its syntax, so
	 * an invalid expression only shows up as a non-2xx response.
	 */
	@Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt><br/><tt>category.id</tt>: <tt>equals</tt><br/><tt>title</tt>: <tt>contains</tt><br/><tt>published</tt>: <tt>equals</tt>\n")
	@Effect(predicate = FilterEnabledRef.class, type = EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String filter = null;
	@Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;
	
	private static final class IncludeEnabledRef implements BooleanReference {
	}
	/**
	 * Defaults to one element holding variants, the only allowed value.
	 */
	@Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
	@Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	@ArrayWidget
	@Persistor(IncludePersistor.class)
	Include[] include = new Include[] { new Include(INCLUDE_VALUES[0]) };
	private static final String[] INCLUDE_VALUES = new String[] { "variants" };
	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;
	
	private static final class PageCursorEnabledRef implements BooleanReference {
	}
	/**
	 * Sent as page[cursor] exactly as typed; the cursor value itself is not checked or generated
	 * here.
	 */
	@Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
	@Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String pageCursor = null;
	@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;
	
	private static final class SortEnabledRef implements BooleanReference {
	}
	/**
	 * Defaults to created, entry 0 of SORT_VALUES.
	 */
	@Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
	@Effect(predicate = SortEnabledRef.class, type = EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = SORT_VALUES[0];
	private static final String[] SORT_VALUES = new String[] { "created", "-created" };
	/**
	 * Required and sent as the revision header; the default is prefilled, so validation fails only
	 * if the user clears it.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String revision = "2025-07-15";
	/**
	 * The default is the identifier of MAPPERS[0], the structured-table mapper.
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
	 * Settings saved before this key existed have no resultFormat. The matcher treats a null
	 * getString result as absent, and those settings load as raw_response rather than the
	 * structured default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                    ConfigMigration.builder(settings -> "raw_response")
                            .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }
	/**
	 * Array order is meaningful: index 0 is the dialog default and the choices list follows this
	 * order. The Jolt shift sends each element of data to rows[#2], the index of the element
	 * matched by *, so data[i] becomes row i. Its five fields fill columns 0 to 4, which match the
	 * five body columns by position. Type and Id are string columns; the other three hold JSON.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping(
                            """
                                    [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]","relationships":"rows[#2][4]"}}}}]""")
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build() };
	/**
	 * Picks the first mapper whose identifier equals resultFormat. An unknown identifier makes
	 * orElseThrow throw NoSuchElementException, in both configure and execute.
	 */
	ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)//
                .filter(m -> m.identifier().equals(resultFormat))//
                .findFirst().orElseThrow();
    }
	/**
	 * Checks only the three required values; the optional parameters are not checked, whether
	 * their flags are on or off.
	 */
	void validateSettings() throws InvalidSettingsException {
        if ((id == null) || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if ((revision == null) || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
	/**
	 * A fixed JSON:API media type, used both as the Accept header and as the type the mapper
	 * parses.
	 */
	String getResponseType() {
        return "application/vnd.api+json";
    }
}
