/*
 * Holds the dialog settings for the coupon update: the coupon id, the revision header value, an
 * optional JSON body and the result format. The result format is a string identifier, matched by
 * getResponseMapper against the two mappers in the static MAPPERS array. The choices provider
 * builds the dropdown from that array, and the migration fills in the format for saved settings
 * that lack it. getResponseType gives the media type that the model sends as its accept header and
 * passes to the mapper.
 */
package com.bratavan.nodes.klaviyo.operation.updatecoupon;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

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
 * This is the settings implementation. Update Coupon
 * <pre>
 * Updates an existing coupon.
 * 
 * </pre>
 * 
 */
class UpdateCouponNodeSettings implements DefaultNodeSettings {

	/**
	 * Each mapper becomes one dropdown choice, with its identifier stored and its label shown.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
    	@Override
    	public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
    			throws StateComputationFailureException {
    		return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
    	}
    }
    /**
     * Old settings with no "resultFormat" key get "raw_response", while new settings start from
     * MAPPERS[0].
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
    	@Override
    	public List<ConfigMigration<String>> getConfigMigrations() {
     		// getString returns the null default only when the key is missing, which is the case
     		// this matcher selects.
     		return Arrays.asList(ConfigMigration.builder((final NodeSettingsRO settings) -> "raw_response")
     				.withMatcher(t -> t.getString("resultFormat", null) == null)
     				.build());
    	}
    }
    

   
         /**
         * The internal id of a Coupon is equivalent to its external id stored within an
         * integration.
         * 
         */
		
   		
		
				
		@Widget(title = "Id", description = "The internal id of a Coupon is equivalent to its external id stored within an integration.\n")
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
	    	 * New settings default to the identifier of the table mapper. Any stored value must
	    	 * match an identifier in MAPPERS for getResponseMapper to succeed.
	    	 */
	    	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> The internal id of a Coupon is equivalent to its external id stored within an integration.</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Links:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	
	/**
	 * The array is static, so it exists before any instance initialiser runs, which lets
	 * resultFormat read MAPPERS[0] above it. The Jolt shift moves data.type, data.id,
	 * data.attributes and data.links to rows[0][0] through rows[0][3]. That gives one row whose
	 * cell positions match the four body columns in order. For example,
	 * {"data":{"type":"t","id":"i","attributes":{},"links":{}}} becomes Type "t", Id "i",
	 * Attributes {}, Links {}. The second mapper calls withBody, and the dialog text lists body
	 * and status columns for that format.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
			.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Type", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Id", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Attributes", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Links", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build(),
	};

	/**
	 * Scans MAPPERS and returns the first identifier match. A null or unmatched resultFormat makes
	 * orElseThrow raise NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * The checks stop at the first missing value, in the order id, revision, result format. The
	 * body is not required here.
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
	 * This value is used both as the request's accept header and as the mapper's response type.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}

}
