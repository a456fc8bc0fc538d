/*
 * Holds the dialog settings for the bulk-delete-jobs request and the response-to-table logic the
 * node model calls. Each optional query parameter pairs a boolean toggle with a value field. The
 * toggle is referenced through an Effect, so the value is shown only while the toggle is enabled,
 * and the model sends it only then. The sparse-field list is stored through a custom persistor as
 * a plain string array. The result format is a string identifier drawn from MAPPERS, which
 * getResponseMapper resolves back to a mapper. The model calls validateSettings in configure
 * before it asks for that mapper.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletevariantsjobs;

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

class GetBulkDeleteVariantsJobsNodeSettings implements DefaultNodeSettings {
	
	/**
	 * Offers each mapper in MAPPERS by identifier and label, so the dialog lists only values that
	 * getResponseMapper can resolve.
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

    // fields[catalog-variant-bulk-delete-job]
    private static final class Fields_Catalog_Variant_Bulk_Delete_JobPersistor implements NodeSettingsPersistor<Fields_Catalog_Variant_Bulk_Delete_Job[]> {

    	/**
    	 * The whole element array is stored as one flat string array under this key, e.g.
    	 * ["status","errors"], rather than as one nested config per element.
    	 */
    	static String CONFIG_KEY = "fieldsCatalogVariantBulkDeleteJob";
    	
        @Override
        public Fields_Catalog_Variant_Bulk_Delete_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // load wraps each stored string in a new element object, keeping the order in which
            // the strings were saved.
            String[] stringArray = settings.getStringArray(CONFIG_KEY);
            return Arrays
            	.stream(stringArray)
            	.map(Fields_Catalog_Variant_Bulk_Delete_Job::new)
            	.toArray(l -> new Fields_Catalog_Variant_Bulk_Delete_Job[l]);
		}

        @Override
        public void save(Fields_Catalog_Variant_Bulk_Delete_Job[] obj, NodeSettingsWO settings) {
            // save is the inverse of load and writes only each element's text.
            String[] stringArray = Arrays.stream(obj).map(v -> v.text).toArray(l -> new String[l]);            
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
        
        @Override
        public String[][] getConfigPaths() {
            // Declares this single key as the only config path the persistor writes.
            return new String[][] {
            	new String[] {CONFIG_KEY}
            };
        }
        
    }

    /**
     * A one-field widget group, so the array widget can render each entry as a dropdown over the
     * allowed field names; the no-argument constructor leaves text null.
     */
    static final class Fields_Catalog_Variant_Bulk_Delete_Job implements WidgetGroup {

    	private static final class Fields_Catalog_Variant_Bulk_Delete_JobChoicesProvider implements StringChoicesProvider {
    		@Override
    		public List<String> choices(DefaultNodeSettingsContext context) {
                // Every entry draws its choices from
                // FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES.
                return Arrays.asList(FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES);
    		}
    	}
    
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Variant_Bulk_Delete_JobChoicesProvider.class)
        String text;
        
        Fields_Catalog_Variant_Bulk_Delete_Job() {}
        
        Fields_Catalog_Variant_Bulk_Delete_Job(String text) {
        	this.text = text;
        }
        
    }
    
    private static final class FieldsCatalogVariantBulkDeleteJobEnabledRef implements BooleanReference {}

    /**
     * Referenced by FieldsCatalogVariantBulkDeleteJobEnabledRef to show or hide the field list.
     * loadDefaultIfAbsent makes settings that lack this key load false instead of failing.
     */
    @Widget(title = "Set Fields[catalog Variant Bulk Delete Job]", description = "Enable to set the optional field <b>Fields[catalog Variant Bulk Delete Job]</b>")
    @ValueReference(FieldsCatalogVariantBulkDeleteJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantBulkDeleteJobEnabled = false;

    /**
     * The default is one entry holding the first allowed value, "status". The static array
     * declared below is initialised when the class loads, before any instance field initialiser
     * reads index 0.
     */
    @Widget(title = "Fields[catalog Variant Bulk Delete Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantBulkDeleteJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_Variant_Bulk_Delete_JobPersistor.class)
    Fields_Catalog_Variant_Bulk_Delete_Job[] fieldsCatalogVariantBulkDeleteJob = new Fields_Catalog_Variant_Bulk_Delete_Job[] {new Fields_Catalog_Variant_Bulk_Delete_Job(FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES[0])};
    
    /**
     * The order matters, because index 0 supplies the default entry above.
     */
    private static final String[] FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES = new String[] {
        "status",
        "created_at",
        "total_count",
        "completed_count",
        "failed_count",
        "completed_at",
        "errors",
        "expires_at"
    };
    
    private static final class FilterEnabledRef implements BooleanReference {}

    /**
     * Controls both the visibility of Filter and whether execute adds the filter query parameter.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    /**
     * Sent verbatim as the filter query parameter when enabled; the description names status with
     * equals as the accepted field and operator.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    private static final class PageCursorEnabledRef implements BooleanReference {}

    /**
     * Controls both the visibility of Page[cursor] and whether execute adds the page[cursor]
     * parameter.
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    /**
     * Sent unchanged as the page[cursor] query parameter when enabled.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    // Revision
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    
	/**
	 * Stores a mapper identifier rather than the mapper itself, defaulting to the first entry of
	 * MAPPERS, the structured table. The migration below handles settings that lack this key.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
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
	 * Index 0 uses a Jolt shift: for each element of data, #2 is that element's index in the
	 * array. Its type, id, attributes, links and relationships go to positions 0 to 4 of that row,
	 * matching the five body columns in order. For example, data[1].id lands in rows[1][1], the Id
	 * column of the second row. Index 1 returns the raw body in a single row.
	 */
	private static final ResponseMapper[] MAPPERS = {
		
			new TransformToTableMapper.Builder()
				.useJoltMapping("""
						[
						  {
						    "operation": "shift",
						    "spec": {
						      "data": {
						        "*": {
						          "type":          "rows[#2][0]",
						          "id":            "rows[#2][1]",
						          "attributes":    "rows[#2][2]",
						          "links":         "rows[#2][3]",
						          "relationships": "rows[#2][4]"
						        }
						      }
						    }
						  }
						]
						""")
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
	 * When saved settings contain no resultFormat, they load the identifier "raw_response" instead
	 * of the field default; getResponseMapper then looks that identifier up in MAPPERS.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String>{

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			
			return Arrays.asList(
					
				ConfigMigration.builder((settings) -> {
						return "raw_response";
				})
				.withMatcher(t -> t.getString("resultFormat", null) == null)
				.build()
				
			);
			
		}
		
	}
	
	
	/**
	 * A linear search by identifier. orElseThrow throws NoSuchElementException when the stored
	 * value matches no mapper, and configure and execute then fail with that exception.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst().orElseThrow();
	}

    /**
     * Checks only that the values are present; a non-empty but unknown result format passes here
     * and fails later in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
    }

    /**
     * A fixed JSON:API media type, used both as the accept header and as the type passed to the
     * mapper.
     */
    String getResponseType() {
		return "application/vnd.api+json";
	}

}
