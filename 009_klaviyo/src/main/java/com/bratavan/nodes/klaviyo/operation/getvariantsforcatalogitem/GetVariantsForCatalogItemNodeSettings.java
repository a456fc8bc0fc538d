/*
 * Holds the dialog settings for the catalog-variant request and the lookup of the chosen response
 * mapper. Each optional query parameter is paired with a boolean flag whose reference drives a
 * SHOW effect, so the value widget appears only while the flag is on, and the node model reads the
 * value only then. Choice lists come from static arrays. The field array is stored as a flat
 * string array by a custom persistor, and the result format is stored as a mapper identifier that
 * getResponseMapper resolves against MAPPERS. The node model calls validateSettings,
 * getResponseMapper and getResponseType in both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getvariantsforcatalogitem;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node settings for Klaviyo Node.
 */
class GetVariantsForCatalogItemNodeSettings implements DefaultNodeSettings {
	
	/**
	 * Offers exactly the two entries of SORT_VALUES; the sort field defaults to the first of them.
	 */
	private static final class SortChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(DefaultNodeSettingsContext context) {
			return Arrays.asList(SORT_VALUES);
		}
	}

	
    /**
     * Builds one choice per mapper, with the identifier as the stored value and the label as the
     * display text, kept in MAPPERS order.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }
    

	/**
	 * Stores the field array under one key as plain strings instead of nested entry objects;
	 * getConfigPaths reports that single key as the only config path.
	 */
	private static final class Fields_Catalog_VariantPersistor implements NodeSettingsPersistor<Fields_Catalog_Variant[]>{
		static String CONFIG_KEY = "fieldsCatalogVariant";
		@Override
		public Fields_Catalog_Variant[] load(final NodeSettingsRO string) throws InvalidSettingsException {
			// Rebuilds one wrapper per stored string in the same order, so query parameters are
			// sent in the order they were saved.
			return Arrays.stream(string.getStringArray(CONFIG_KEY)).map(Fields_Catalog_Variant::new).toArray(Fields_Catalog_Variant[]::new); 
		}

		@Override
		public void save(final Fields_Catalog_Variant[] texts, final NodeSettingsWO settings) {
			// Only each entry's text is written, which is the inverse of load.
			String[] stringArray = Arrays.stream(texts).map(t -> t.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * Wraps one selected field name so that the array widget can show each entry as a dropdown
	 * limited to FIELDS_CATALOG_VARIANT_VALUES.
	 */
	@SuppressWarnings("serial")
	static final class Fields_Catalog_Variant implements WidgetGroup {

		@SuppressWarnings("hiding")
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
		String text;

		 static private final class Fields_Catalog_VariantChoicesProvider implements StringChoicesProvider {
		    @Override
		    public java.util.List<String> choices(final DefaultNodeSettingsContext context) {
	    		return Arrays.asList( FIELDS_CATALOG_VARIANT_VALUES);
	    	}
		}
		
		/**
		 * Leaves text null; used when an entry is created without a given value.
		 */
		Fields_Catalog_Variant() {
			super();
		}

		Fields_Catalog_Variant(String text) {
			super();
			this.text = text;
		}
		
	}
	
	/**
	 * Defaults to null, so a fresh node fails validateSettings until an id is entered; the text
	 * widget also flags an empty value in the dialog.
	 */
	@Widget(title="Id",
	description="The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. "
	+ "Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id =  null;

	/**
	 * Each *Enabled flag exposes its state through a BooleanReference, which the matching value
	 * field's SHOW effect reads; the same flag gates the query parameter in execute.
	 */
	@Widget(title="Set Fields[catalog Variant]",
	description="Enable to set the optional field <b>Fields[catalog Variant]</b>")
	@ValueReference(FieldsCatalogVariantEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogVariantEnabled =  false;
	private static final class FieldsCatalogVariantEnabledRef implements BooleanReference {}

	
	/**
	 * Starts with one entry holding the first allowed field, so enabling the flag without editing
	 * sends fields[catalog-variant]=external_id.
	 */
	@Widget(title="Fields[catalog Variant]",
	description="For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_Catalog_VariantPersistor.class)
	Fields_Catalog_Variant[] fieldsCatalogVariant =  new Fields_Catalog_Variant[] {new Fields_Catalog_Variant(FIELDS_CATALOG_VARIANT_VALUES[0])};
	/**
	 * The field initializer above can read this array because static fields are initialized when
	 * the class loads, before any instance is built; the same holds for SORT_VALUES and MAPPERS.
	 */
	private static final String[] FIELDS_CATALOG_VARIANT_VALUES = new String[] {
			"external_id","title","description","sku","inventory_policy","inventory_quantity","price","url","image_full_url","image_thumbnail_url","images","custom_metadata","published","created","updated"
	};

	@Widget(title="Set Filter",
	description="Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled =  false;
	private static final class FilterEnabledRef implements BooleanReference {}

	
	/**
	 * Sent verbatim as a single filter parameter; no syntax check is made on it here.
	 */
	@Widget(title="Filter",
	description="For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering"
	+ "<br/>Allowed field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt><br/><tt>item.id</tt>: <tt>equals</tt><br/><tt>sku</tt>: <tt>equals</tt><br/><tt>title</tt>: <tt>contains</tt><br/><tt>published</tt>: <tt>equals</tt>\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class, type = EffectType.SHOW)
	String filter =  null;

	@Widget(title="Set Page[cursor]",
	description="Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled =  false;
	private static final class PageCursorEnabledRef implements BooleanReference {}

	
	/**
	 * Passed through as page[cursor]; each execution sends exactly one request, so one cursor
	 * value yields one page.
	 */
	@Widget(title="Page[cursor]",
	description="For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
	String pageCursor =  null;

	@Widget(title="Set Sort",
	description="Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled =  false;
	private static final class SortEnabledRef implements BooleanReference {}

	
	/**
	 * Defaults to SORT_VALUES[0] and is restricted in the dialog to the two listed values.
	 */
	@Widget(title="Sort",
	description="For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = SORT_VALUES[0];
	private static final String[] SORT_VALUES = new String[] { "created","-created" };
	
	/**
	 * Sent as the revision header on every request; validateSettings rejects an empty value.
	 */
	@Widget(title="Revision",
	description="API endpoint revision (format: YYYY-MM-DD[.suffix])\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";
	
	/**
	 * Stores a mapper identifier rather than the mapper itself; the default is MAPPERS[0], the
	 * structured table.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The catalog variant ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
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
	 * The shift spec maps each element of data to one row: for data[i], the type, id, attributes,
	 * links and relationships values go to rows[i][0] through rows[i][4], matching the five body
	 * columns in the order they are added. For example, data[1].id lands in row 1, column Id. The
	 * second mapper returns the body unparsed.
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
	        new SimpleResponseMapper.Builder()
	            .withBody()
	            .build()
	    };

	/**
	 * Applies only when the loaded settings lack a resultFormat key: the value is then set to
	 * "raw_response" instead of the field's structured-table default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
            @Override
            public List<ConfigMigration<String>> getConfigMigrations() {
                return List.of(ConfigMigration.builder(settings -> "raw_response")
                        .withMatcher(t -> t.getString("resultFormat", null) == null).build());
            }
        }
	
    /**
     * Resolves resultFormat by exact identifier match; if nothing matches, orElseThrow throws
     * NoSuchElementException in configure or execute.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
    
    /**
     * Checks only the required text settings; enabled optional parameters are not checked for
     * empty values.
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
     * A single constant media type, used both as the accept header and as the format the mapper
     * reads or declares.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
	
}
