/*
 * Holds the dialog settings for the catalog-item categories request: the item id, the value of the
 * revision header, an optional JSON body and a result format. The result format is stored as a
 * string identifier, which getResponseMapper resolves against the static MAPPERS array. That array
 * has a single entry here. The choices provider fills the dropdown from the same array. The
 * migration supplies a value for saved settings that lack the key. The model calls
 * validateSettings from configure.
 */
package com.bratavan.nodes.klaviyo.operation.updatecategoriesforcatalogitem;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

/**
 * This is the settings implementation. Update Categories For Catalog Item
 * <pre>
 * Associates categories with an existing catalog item.
 * 
 * Replace a list of categories previously associated with a catalog item.
 * 
 * </pre>
 * 
 */
class UpdateCategoriesForCatalogItemNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers one dropdown entry per mapper. The mapper's identifier is the stored value and its
	 * label is the shown text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
    	@Override
    	public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
    			throws StateComputationFailureException {
    		return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
    	}
    }
    /**
     * Saved settings without a "resultFormat" key load "raw_response", and settings that have the
     * key are read as usual.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
    	@Override
    	public List<ConfigMigration<String>> getConfigMigrations() {
     		// getString with a null default returns null exactly when the key is absent, which is
     		// the case the matcher selects.
     		return Arrays.asList(ConfigMigration.builder((final NodeSettingsRO settings) -> "raw_response")
     				.withMatcher(t -> t.getString("resultFormat", null) == null)
     				.build());
    	}
    }
    

   
         /**
         * Catalog Item ID
         */
		
   		
		
				
		@Widget(title = "Id", description = "The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.\n")
	    @Migrate(loadDefaultIfAbsent = true)
	    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	    String id = null ;
	    
	    
	    
         /**
         * API endpoint revision (format: YYYY-MM-DD[.suffix])
         */
		
   		
		
				
		@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	    @Migrate(loadDefaultIfAbsent = true)
	    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	    String revision = "2025-07-15" ;
	    
	    
	    
		@Widget(title = "Body", description = "\n")
	    @Migrate(loadDefaultIfAbsent = true)
	    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	    String body = null ;
	    
	    
	    	/**
	    	 * The stored string must equal the identifier of one entry in MAPPERS, or
	    	 * getResponseMapper throws.
	    	 */
	    	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	
	/**
	 * The array is static, so it is initialised when the class loads, before any instance
	 * initialiser runs. That lets resultFormat read MAPPERS[0] even though the array is declared
	 * below it.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

		new SimpleResponseMapper.Builder()
			.build(),
	};

	/**
	 * Returns the first mapper whose identifier equals resultFormat. A null or unknown value
	 * matches none, and orElseThrow then raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * The checks run in the order id, revision, result format, and stop at the first missing
	 * value. The body is not checked here.
	 */
	void validateSettings() throws InvalidSettingsException {
		//Validate the mandatory settings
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
	 * The empty string reaches the mapper in both configure and execute.
	 */
	String getResponseType() {
		return "";
	}

}
