/*
 * Holds the dialog settings for the mapped-metric lookup and the response mappers the model can
 * use. The id is picked from a fixed list of mapped-metric kinds, the revision is free text, and
 * the result format names one of two mappers: a Jolt table mapper with Type and Id columns, or a
 * mapper that returns the body as is. validateSettings requires all three values before configure
 * builds a spec. getResponseMapper resolves the stored format identifier to a mapper, and both
 * configure and execute rely on it.
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetricidformappedmetric;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetCustomMetricIdForMappedMetricNodeSettings implements DefaultNodeSettings {

    /**
     * Defaults to the first list entry; loadDefaultIfAbsent lets settings that lack this key still
     * load, taking that default.
     */
    @Widget(title = "Id", description = """
            The type of mapping.
            """)//
	    @Migrate(loadDefaultIfAbsent = true)
	    @ChoicesProvider(IdChoicesProvider.class)
    String id = ID_VALUES[0];
    
	
    /**
     * Feeds the dialog the same fixed array used for the default, so the offered choices and the
     * initial value stay in step.
     */
    private static final class IdChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(DefaultNodeSettingsContext context) {
            return Arrays.asList(ID_VALUES);
        }
    }
    
	/**
	 * Static fields are initialized before any instance exists, so ID_VALUES[0] is already set
	 * when the id initializer above runs.
	 */
	private static final String[] ID_VALUES = new String[] {
		 "added_to_cart" 
		,"cancelled_sales" 
		,"ordered_product" 
		,"refunded_sales" 
		,"revenue" 
		,"started_checkout" 
		,"viewed_product" 
	};
	

    /**
     * Sent as is in the revision request header; the widget refuses an empty entry, and
     * validateSettings repeats the check for loaded settings.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)//
	    @Migrate(loadDefaultIfAbsent = true)
	    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    

    /**
     * Stores a mapper identifier, not the mapper itself, so it must equal one of the MAPPERS
     * identifiers. The structured mapper's Jolt shift moves data.type and data.id from the
     * response into row 0, columns 0 and 1, which match the Type and Id columns.
     */
    @Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Structured Table:</b> Returns a parsed table with data split into rows
		and columns.</p>
		<ul>
			<li><b>Type:</b> </li>
			<li><b>Id:</b> The ID of the custom metric</li>
		</ul>
		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		<ul>
			<li><b>body:</b> Response body</li>
			<li><b>status:</b> HTTP status code</li>
		</ul>
			""")//
            @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Builds the dropdown from MAPPERS in array order, using each identifier as the stored value
     * and each label as the shown text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * When the stored resultFormat string is missing or null, the value "raw_response" is loaded
     * in place of the field's first-mapper default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(//
                ConfigMigration.builder(settings -> "raw_response")//
                    .withMatcher(t -> t.getString("resultFormat", null) == null)//
                    .build());
        }
    }

    // define the available ResponseMappers
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {//
            new TransformToTableMapper.Builder(). //
                    useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\"}}}]").//
                    addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()).
                    addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()).
                    build(),
            new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * Linear search by identifier; an unknown or null format finds nothing, and orElseThrow raises
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Requires each of the three values to be non-null and non-empty, checks them in field order
     * and stops at the first one missing; the content is not otherwise inspected.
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
     * Fixed JSON:API media type, used both as the accept header and to tell the mapper how to read
     * the body.
     */
    String getResponseType() {
	    return "application/vnd.api+json";
    }
}
